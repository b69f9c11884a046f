/*
 * Row holder for a list item that turns taps on the row's layout into an OnItemClick callback
 * carrying the tapped adapter position. The callback is whichever listener was last passed to
 * setClickListener; until one is set, taps do nothing.
 */
package com.selteza.eg4mobile.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selteza.eg4mobile.R;

public class ListView_Holder extends RecyclerView.ViewHolder implements View.OnClickListener{

    public TextView list_title,list_cat_no, list_art_no, list_sl_no;
    public ImageView list_img;
    public RelativeLayout listLayout;
    private RecyclerView_OnclickListener.OnClickListener onClickListener;
    public ListView_Holder(@NonNull View itemView) {
        super(itemView);
        list_title=itemView.findViewById(R.id.list_title);
        list_cat_no=itemView.findViewById(R.id.list_catno);
        list_art_no=itemView.findViewById(R.id.list_artno);
        list_sl_no=itemView.findViewById(R.id.list_slno);
        listLayout=itemView.findViewById(R.id.list_layout);
        // Registers the holder itself as the layout's listener, so onClick below receives the
        // taps.
        listLayout.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        if (onClickListener != null) {
            // getAdapterPosition gives the row's current place in the adapter, which can differ
            // from the position it was bound at after inserts or removals.
            onClickListener.OnItemClick(view, getAdapterPosition());
        }

    }

    public void setClickListener(RecyclerView_OnclickListener.OnClickListener clickListener) {
        this.onClickListener = clickListener;
    }


}
