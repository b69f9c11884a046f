/*
 * Binds SearchModel rows into search_list_row views through ListView_Holder, filling title,
 * catalogue, article and serial fields. It colours red the first place where the saved search
 * string occurs in each title. That string is read from ConstantString.sharedpreferences under
 * "Searchstringkey" on every bind, so the highlight follows whatever value was last saved there.
 */
package com.selteza.eg4mobile.adaptor;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selteza.eg4mobile.ConstantString;
import com.selteza.eg4mobile.R;
import com.selteza.eg4mobile.holder.ListView_Holder;
import com.selteza.eg4mobile.model.SearchModel;

import java.util.ArrayList;

public class ListView_Recycler_Adapter extends RecyclerView.Adapter<ListView_Holder>
{
    private Context context;
    private ArrayList<SearchModel> arrayList;

    public ListView_Recycler_Adapter(Context context, ArrayList<SearchModel> arrayList)
    {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return arrayList != null ? arrayList.size() : 0;
    }

    @Override
    public void onBindViewHolder(ListView_Holder holder, int position)
    {
        SearchModel searchModel = arrayList.get(position);
        // Lowercased so the match below ignores case; a missing key falls back to the given
        // default.
        String sub_str = ConstantString.sharedpreferences.getString("Searchstringkey","").toLowerCase();

        holder.list_title.setText(searchModel.getTitle());

        String title = searchModel.getTitle().toLowerCase();
        // Indexes found in the lowercased copy are applied to the displayed title. For example,
        // title "Data Science" and search "sci" give startPos 5 and endPos 8, so "Sci" turns red.
        if(title.contains(sub_str))
        {
            int startPos = title.indexOf(sub_str);
            int endPos = startPos + sub_str.length();
            // A new Spannable is built from the text just set and then set back, because plain
            // text set on the view cannot carry a colour span.
            Spannable spanText = Spannable.Factory.getInstance().newSpannable(holder.list_title.getText());
            spanText.setSpan(new ForegroundColorSpan(Color.RED), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // <--  make text red in color

            holder.list_title.setText(spanText);
        }
        holder.list_cat_no.setText(searchModel.getCat_no());
        holder.list_art_no.setText(searchModel.getArt_no());

        holder.list_sl_no.setText(searchModel.getSl_no());
    }

    @Override
    public ListView_Holder onCreateViewHolder(ViewGroup parent, int type)
    {
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.search_list_row, parent, false);
        ListView_Holder itemHolder = new ListView_Holder(view);
        return itemHolder;
    }
}
