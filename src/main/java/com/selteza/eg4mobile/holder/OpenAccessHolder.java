/*
 * Holder for an open-access entry row: it looks up an image, five text labels and five buttons
 * once and exposes them as public fields for the adapter to fill and wire. When its onClick is
 * invoked, it forwards the clicked view and the holder's adapter position to the OnItemClick
 * callback, if one is set.
 */
package com.selteza.eg4mobile.holder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selteza.eg4mobile.R;

public class OpenAccessHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView lbl_title, lbl_subject, lbl_keyword, lbl_description, lbl_category;
    public ImageView img_open_access;
    public RelativeLayout listLayout;
    private RecyclerView_OnclickListener.OnClickListener onClickListener;
    public Button btn_vw_pdf, btn_vw_movie, btn_access_online, btn_vw_more, btn_vw_less;

    /**
     * Every lookup runs once here so later binding reuses the views; the buttons are only found
     * and are not given listeners here.
     */
    public OpenAccessHolder(@NonNull View itemView) {
        super(itemView);
        img_open_access = itemView.findViewById(R.id.img_open_access);
        lbl_title = itemView.findViewById(R.id.lbl_title);
        lbl_subject = itemView.findViewById(R.id.lbl_subject);
        lbl_keyword = itemView.findViewById(R.id.lbl_keyword);
        lbl_description = itemView.findViewById(R.id.lbl_description);
        lbl_category = itemView.findViewById(R.id.lbl_category);
        btn_vw_pdf = itemView.findViewById(R.id.btn_vw_pdf);
        btn_vw_movie = itemView.findViewById(R.id.btn_vw_movie);
        btn_access_online = itemView.findViewById(R.id.btn_access_online);
        btn_vw_more = itemView.findViewById(R.id.btn_vw_more);
        btn_vw_less = itemView.findViewById(R.id.btn_vw_less);
    }


    @Override
    public void onClick(View v) {
        // With no callback set, the click is dropped.
        if (onClickListener != null) {
            onClickListener.OnItemClick(v, getAdapterPosition());
        }
    }
}
