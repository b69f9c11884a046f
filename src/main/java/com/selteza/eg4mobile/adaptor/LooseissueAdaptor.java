/*
 * Binds LooseissueModel rows into looseissue_list_row views, filling seven text fields per row.
 * Checkbox taps go to a MyAdapterListener given by the caller, together with the row's current
 * adapter position. The adapter keeps the caller's list as given, so that position indexes the
 * same list. The caller decides what a check means.
 */
package com.selteza.eg4mobile.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selteza.eg4mobile.R;
import com.selteza.eg4mobile.model.LooseissueModel;

import java.util.List;

public class LooseissueAdaptor extends RecyclerView.Adapter<LooseissueAdaptor.looseissueViewHolder> {

    private LayoutInflater mInflater;
    private List<LooseissueModel> looseissueModelList;

    /**
     * Must be non-null before a checkbox is tapped, as the handler calls it without a check.
     */
    public MyAdapterListener monClickListener;

    public LooseissueAdaptor(Context context, List<LooseissueModel> looseissueModelList, MyAdapterListener iconImageButton)
    {

        this.mInflater = LayoutInflater.from(context);
        this.looseissueModelList = looseissueModelList;
        this.monClickListener=iconImageButton;
    }

    @NonNull
    @Override
    public looseissueViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.looseissue_list_row, parent, false);
        return new looseissueViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final looseissueViewHolder holder, int position) {

        LooseissueModel looseissueModel = looseissueModelList.get(position);
        holder.Sl_no.setText(looseissueModel.getSl_no());
        holder.Itemno.setText(looseissueModel.getItemno());
        holder.Status.setText(looseissueModel.getStatus());
        holder.Issuedate.setText(looseissueModel.getIssuedate());
        holder.Issueno.setText(looseissueModel.getIssueno());
        holder.vol.setText(looseissueModel.getVol());
        holder.Holdid.setText(looseissueModel.getHoldid());

        // The checkbox's checked state is not set in this method; only its click handler is, and
        // it is replaced on each bind so a recycled row reports its new position.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, so it stays right after items shift and is -1
                // (NO_POSITION) for a row being removed.
                monClickListener.checkboxOnClick(view, holder.getAdapterPosition());

            }
        });


    }

    @Override
    public int getItemCount() {
        // The list must be non-null, as its size is read directly.
        return looseissueModelList.size();
    }

    public class looseissueViewHolder extends RecyclerView.ViewHolder {
        public TextView Sl_no, Itemno, Status, Issuedate, Issueno, vol, Holdid;
        public CheckBox checkBox;



        looseissueViewHolder(View view) {
            super(view);
            Sl_no = view.findViewById(R.id.Sl_No);
            Itemno = view.findViewById(R.id.itemno);
            Status = view.findViewById(R.id.Status);
            Issuedate = view.findViewById(R.id.issuedate);
            Issueno = view.findViewById(R.id.issueno);
            vol = view.findViewById(R.id.vol);
            Holdid = view.findViewById(R.id.Holdid);
            checkBox=view.findViewById(R.id.checkbox_looseissue);

        }
    }

    /**
     * Receives the tapped checkbox and the row's adapter position at the moment of the tap.
     */
    public interface MyAdapterListener {
        void checkboxOnClick(View view, int adapterPosition);

    }

}
