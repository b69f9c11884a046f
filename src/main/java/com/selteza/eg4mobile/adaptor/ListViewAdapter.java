/*
 * Feeds SearchModel titles into search_list_row views for a framework AdapterView such as
 * ListView, using the view-holder pattern. A row is inflated only when the framework supplies no
 * recycled convertView. The holder that keeps its title TextView travels with the view as its tag.
 * Later calls reuse that holder and only reset the title text.
 */
package com.selteza.eg4mobile.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selteza.eg4mobile.R;
import com.selteza.eg4mobile.model.SearchModel;

import java.util.ArrayList;

public class ListViewAdapter extends BaseAdapter
{

    private Context context;
    private ArrayList<SearchModel> arrayList;

    public ListViewAdapter(Context context,
                           ArrayList<SearchModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever items shift and are not stable per
        // item.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SearchModel searchModel;
        // A null convertView means no view is available for reuse, so one is inflated and its
        // holder attached.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.search_list_row, parent, false);
            holder.list_title =  convertView.findViewById(R.id.list_title);

            convertView.setTag(holder);

        }

        else
        {
            // The tag is the holder stored when this view was first inflated, so the cast relies
            // on every recycled view having come from this adapter.
            holder = (ViewHolder) convertView.getTag();
        }

        searchModel = arrayList.get(position);

        holder.list_title .setText(searchModel.getTitle());

        return convertView;
    }

    private class ViewHolder {
        public TextView list_title, list_date, list_location;
        public ImageView list_imageView;

    }

}
