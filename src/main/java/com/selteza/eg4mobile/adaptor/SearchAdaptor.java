/*
 * Feeds a RecyclerView with search results held in searchModelList, showing each as a title row
 * and, while the paging flag is set, the last entry as a progress row. Callers append pages
 * through add or addAll, bracket loading with addLoadingFooter and removeLoadingFooter, and empty
 * the list with clear. Each of these changes sends the matching insert or remove notification, so
 * the view stays in step with the list. While binding, every occurrence of the saved search string
 * in a title is painted gray. getFilter builds a case-insensitive title filter whose result is
 * stored in searchListFiltered.
 */
package com.selteza.eg4mobile.adaptor;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selteza.eg4mobile.ConstantString;
import com.selteza.eg4mobile.R;
import com.selteza.eg4mobile.model.SearchModel;

import java.util.ArrayList;
import java.util.List;

public class SearchAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Backing list for positions and counts; when the loading footer is present, it is the last
     * element here.
     */
    private List<SearchModel> searchModelList;
    private List<SearchModel> searchListFiltered;
    private static final int ITEM = 0;
    private static final int LOADING = 1;
    /**
     * True while the last list entry is a placeholder footer; getItemViewType reads it to pick
     * LOADING for that position.
     */
    private boolean isLoadingAdded = false;
    private LayoutInflater mInflater;
    private Context context;


    /**
     * Starts with an empty list, so getItemCount is 0 until add or addAll is called.
     */
    public SearchAdaptor(Context context) {
        this.context = context;
        searchModelList = new ArrayList<>();
    }


    /**
     * Inflates the row layout for ITEM and the progress layout for LOADING; any other view type
     * leaves the holder null.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        mInflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ITEM:
                View v1 = mInflater.inflate(R.layout.search_list_row, parent, false);
                viewHolder = new SearchVH(v1);
                break;
            case LOADING:
                View v2 = mInflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingVH(v2);
                break;
        }

        return viewHolder;
    }

    /**
     * ITEM rows get their title with the saved search string highlighted, and LOADING rows need no
     * binding. The model is read before the type check, so the footer's empty SearchModel is
     * fetched too.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SearchModel searchModel = searchModelList.get(position);
        switch (getItemViewType(position)) {
            case ITEM:
                ((SearchVH) holder).Title.setText(searchModel.getTitle());
                String newString = "";
                SpannableStringBuilder str = null;
                // Reads the search string saved under Searchstringkey, or an empty string when
                // none is stored, which selects the plain branch below.
                newString = ConstantString.sharedpreferences.getString("Searchstringkey", "");
                if (newString.length() > 0) {

                    String inspectedString = searchModel.getTitle();
                    // indexOf is case-sensitive, so a saved "java" leaves "Java" unmarked.
                    // Example: title "aaa" with key "aa" gives a hit at 0, then the next search
                    // from 1 hits at 1, then the search from 2 returns -1, so spans 0-2 and 1-3
                    // are both grayed.
                    int indexOfKeyword = searchModel.getTitle().indexOf(newString);
                    // Create a spannable from the title
                    str = new SpannableStringBuilder(searchModel.getTitle());
                    // Now loop through the original string
                    while (indexOfKeyword >= 0) {
                        // Set the color of the matched text to gray
                        str.setSpan(new ForegroundColorSpan(Color.rgb(158, 158, 158)), indexOfKeyword, indexOfKeyword + newString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        inspectedString = searchModel.getTitle();
                        // Stepping one past the last hit, not the key length, is what lets
                        // overlapping matches be found, and the loop still ends once indexOf
                        // returns -1.
                        indexOfKeyword++;
                        indexOfKeyword = inspectedString.indexOf(newString, indexOfKeyword);
                    }
                    ((SearchVH) holder).Title.setText(str);
                } else {
                    // With no saved search string the title is parsed as HTML, so tags in it
                    // render as formatting rather than as literal text.
                    String myString = searchModel.getTitle();
                    ((SearchVH) holder).Title.setText(Html.fromHtml(myString));
                }

                break;
            case LOADING:
                break;
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return searchModelList == null ? 0 : searchModelList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the final position can be LOADING, and only while isLoadingAdded is set; with 5
        // entries and the flag on, position 4 is the footer and 0-3 are items.
        return (position == searchModelList.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    /**
     * Appends at the end and notifies just that position, so the view can show the new row without
     * a full refresh.
     */
    public void add(SearchModel r) {
        searchModelList.add(r);
        notifyItemInserted(searchModelList.size() - 1);
    }

    /**
     * Adds items one at a time through add, so each gets its own insertion notice; the parameter
     * shadows the field, and only the argument is iterated.
     */
    public void addAll(List<SearchModel> searchModelList) {
        for (SearchModel result : searchModelList) {
            add(result);
        }
    }

    /**
     * Finds the first equal element via indexOf; an element not in the list is ignored and sends
     * no notification.
     */
    public void remove(SearchModel r) {
        int position = searchModelList.indexOf(r);
        if (position > -1) {
            searchModelList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Resets the footer flag first, then removes from the front until the list is empty, sending
     * one remove notification per entry.
     */
    public void clear() {
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * The flag is set before add, so by the time the insertion is notified the new last position
     * already reports LOADING.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new SearchModel());
    }

    /**
     * Clears the flag and drops the last entry as the footer; the list must be non-empty, since
     * position -1 would make getItem throw.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;

        int position = searchModelList.size() - 1;
        SearchModel searchModel = getItem(position);

        if (searchModel != null) {
            searchModelList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public SearchModel getItem(int position) {
        return searchModelList.get(position);
    }

    /**
     * Holder for a result row; only Title is looked up from the layout.
     */
    protected class SearchVH extends RecyclerView.ViewHolder {
        public TextView Title, Sl_no;

        SearchVH(View view) {
            super(view);
            Title = view.findViewById(R.id.Title);
        }
    }

    protected class LoadingVH extends RecyclerView.ViewHolder {

        public LoadingVH(View itemView) {
            super(itemView);
        }
    }


    @Override
    public Filter getFilter() {
        // Each call returns a new Filter; the Android Filter class runs performFiltering on a
        // worker thread and publishResults on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                // An empty constraint keeps every entry by pointing at the backing list itself
                // rather than at a copy.
                if (charString.isEmpty()) {
                    searchListFiltered = searchModelList;
                } else {
                    List<SearchModel> filteredList = new ArrayList<>();
                    for (SearchModel searchModel : searchModelList) {
                        // Case-insensitive substring test: the constraint "NET" keeps the title
                        // "Networks".
                        if (searchModel.getTitle().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(searchModel);
                        }
                    }
                    searchListFiltered = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = searchListFiltered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Stores the filtered list and asks the view to redraw every row.
                searchListFiltered = (ArrayList<SearchModel>) results.values;

                notifyDataSetChanged();

            }


        };
    }


}
