/*
 * Binds HoldingModel rows into the holding_list_row layout through its own holder, filling five
 * text fields per row. Taps on the row's button go to a MyAdapterListener with the row's current
 * adapter position. The listener interface also declares checkboxOnClick, but this adapter only
 * calls iconImageOnClick. The caller's list is kept as given, so positions index it directly.
 */
package com.selteza.eg4mobile.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selteza.eg4mobile.R;
import com.selteza.eg4mobile.model.HoldingModel;

import java.util.List;

public class OtherHoldingAdaptor extends RecyclerView.Adapter<OtherHoldingAdaptor.otherHoldingViewHolder> {

    private LayoutInflater mInflater;
    private List<HoldingModel> holdingModelList;
    /**
     * Must be non-null before a button is tapped, as the handler calls it without a check.
     */
    public MyAdapterListener monClickListener;
    public OtherHoldingAdaptor(Context context, List<HoldingModel> holdingModelList, MyAdapterListener iconImageButton) {
        this.mInflater = LayoutInflater.from(context);
        this.holdingModelList = holdingModelList;
        this.monClickListener=iconImageButton;

    }

    @NonNull
    @Override
    public otherHoldingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.holding_list_row, parent, false);
        return new otherHoldingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(otherHoldingViewHolder holder, int position) {

        // Entries are read by index, so the list needs an entry at every position below
        // getItemCount.
        HoldingModel otherHoldingModel = holdingModelList.get(position);
        holder.Sl_no.setText(otherHoldingModel.getSl_no());
        holder.Accno.setText(otherHoldingModel.getAccno());
        holder.Status.setText(otherHoldingModel.getStatus());
        holder.Location.setText(otherHoldingModel.getLocation());
        holder.Holdid.setText(otherHoldingModel.getHoldid());

        // The handler is replaced on each bind, and the position is read at tap time, so a
        // recycled or shifted row reports its current index, or -1 while it is being removed.
        holder.iconImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monClickListener.iconImageOnClick(view, holder.getAdapterPosition());

            }
        });

    }

    @Override
    public int getItemCount() {
        // The list must be non-null, as its size is read directly.
        return holdingModelList.size();
    }

    public class otherHoldingViewHolder extends RecyclerView.ViewHolder {
        public TextView Sl_no, Accno,ClassBookNo , Status, Location, Holdid;
        public CheckBox checkBox;
        public Button iconImageButton;



        /**
         * Looks up the five text views and the button by id once per holder, so binding only sets
         * values.
         */
        otherHoldingViewHolder(View view) {
            super(view);
            Sl_no = view.findViewById(R.id.Sl_No);
            Accno = view.findViewById(R.id.Accno);
            Status = view.findViewById(R.id.Status);
            Location = view.findViewById(R.id.Location);
            Holdid = view.findViewById(R.id.Holdid);
            iconImageButton =view.findViewById(R.id.Emailrequest);

        }
    }

    /**
     * Callbacks take the tapped view and the row's adapter position.
     */
    public interface MyAdapterListener {
        void iconImageOnClick(View v, int position);
        void checkboxOnClick(View view, int adapterPosition);

    }
}
