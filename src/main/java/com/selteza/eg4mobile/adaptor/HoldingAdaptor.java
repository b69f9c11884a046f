/*
 * Binds a list of HoldingModel rows into holding_list_row views for a RecyclerView. Each row gets
 * five text fields, and taps on its button and checkbox go to a MyAdapterListener supplied by the
 * caller. The adapter keeps the caller's list reference as given rather than a copy. A position
 * passed to the listener therefore indexes that same list. The adapter does no work on a tap
 * itself; it only reports the tapped view and the row's position at that moment.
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

public class HoldingAdaptor extends RecyclerView.Adapter<HoldingAdaptor.HoldingViewHolder> {

    private LayoutInflater mInflater;
    private List<HoldingModel> holdingModelList;
    /**
     * Must be non-null before any row is tapped, since both click handlers call it without a
     * check.
     */
    public MyAdapterListener monClickListener;

    public HoldingAdaptor(Context context, List<HoldingModel> holdingModelList, MyAdapterListener iconImageButton) {

        this.mInflater = LayoutInflater.from(context);
        this.holdingModelList = holdingModelList;
        this.monClickListener=iconImageButton;
    }

    @NonNull
    @Override
    public HoldingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.holding_list_row, parent, false);
        return new HoldingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HoldingViewHolder holder, int position) {

        // The list must be non-null and hold an entry at every position below getItemCount,
        // because entries are read directly by index.
        HoldingModel holdingModel = holdingModelList.get(position);
        holder.Sl_no.setText(holdingModel.getSl_no());
        holder.Accno.setText(holdingModel.getAccno());
        holder.Status.setText(holdingModel.getStatus());
        holder.Location.setText(holdingModel.getLocation());
        holder.Holdid.setText(holdingModel.getHoldid());

        // Handlers are reassigned on every bind because holders are recycled across rows.
        // getAdapterPosition is read at click time instead of capturing position, so the reported
        // index stays correct after items shift, though it is RecyclerView.NO_POSITION (-1) while
        // the row is being removed.
        holder.iconImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monClickListener.iconImageOnClick(view, holder.getAdapterPosition());

            }
        });

        holder.checkBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                monClickListener.checkboxOnClick(view, holder.getAdapterPosition());

            }
        });

    }

    @Override
    public int getItemCount()
    {
        // The row count tracks the list's size directly, so the list must be non-null.
        return holdingModelList.size();
    }

    public class HoldingViewHolder extends RecyclerView.ViewHolder {
        public TextView Sl_no, Accno, ClassBookNo, Status, Location, Holdid;

        public Button iconImageButton;
        public CheckBox checkBox;


        /**
         * Looks up each child once, when the holder is created, so binding only sets text and
         * listeners.
         */
        HoldingViewHolder(View view) {
            super(view);
            Sl_no = view.findViewById(R.id.Sl_No);
            Accno = view.findViewById(R.id.Accno);
            Status = view.findViewById(R.id.Status);
            Location = view.findViewById(R.id.Location);
            Holdid = view.findViewById(R.id.Holdid);
            iconImageButton =view.findViewById(R.id.Emailrequest);
            checkBox=view.findViewById(R.id.checkbox_holdings);

        }
    }

    /**
     * Receives the tapped view and the adapter position current at click time, one method for the
     * button and one for the checkbox.
     */
    public interface MyAdapterListener {
        void iconImageOnClick(View v, int position);
        void checkboxOnClick(View view, int adapterPosition);

    }

}
