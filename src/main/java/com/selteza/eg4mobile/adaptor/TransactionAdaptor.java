/*
 * Shows a list of loan transactions in a RecyclerView, one row per TransactionModel. The inflater
 * is made once from the given Context and reused for every row. Each holder caches its nine
 * TextViews, so binding only copies the model's strings into them. The list is kept as passed,
 * without a copy, so a caller that changes it must notify the adapter itself.
 */
package com.selteza.eg4mobile.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selteza.eg4mobile.R;
import com.selteza.eg4mobile.model.TransactionModel;

import java.util.List;

public class TransactionAdaptor extends RecyclerView.Adapter<TransactionAdaptor.MyViewHolder> {
    private LayoutInflater mInflater;
    private List<TransactionModel> transactionModelList;

    public TransactionAdaptor(Context context, List<TransactionModel> transactionModellist) {
        mInflater = LayoutInflater.from(context);
        this.transactionModelList = transactionModellist;
    }

    @Override
    public TransactionAdaptor.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.transaction_list_row, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Copies each model field into its TextView as given; dates are shown as stored text, with no
     * formatting.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final TransactionModel transactionModel = transactionModelList.get(position);
        holder.Slno.setText(transactionModel.getSlno());
        holder.Title.setText(transactionModel.getTitle());
        holder.AccessionNo.setText(transactionModel.getAccessionNo());
        holder.Status.setText(transactionModel.getStatus());
        holder.IssueDate.setText(transactionModel.getIssueDate());
        holder.DueDate.setText(transactionModel.getDueDate());
        holder.ReturnDate.setText(transactionModel.getReturnDate());
        holder.ReserveDate.setText(transactionModel.getReserveDate());
        holder.RenewDate.setText(transactionModel.getRenewDate());
    }

    @Override
    public int getItemCount() {
        // The count always follows the caller's list, because the adapter holds that same list
        // object.
        return transactionModelList.size();
    }

    /**
     * Holder that looks up the row's nine TextViews once at creation, so binding a recycled row
     * skips findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView Slno, AccessionNo, Title, Status, IssueDate, DueDate, ReturnDate, ReserveDate, RenewDate;

        MyViewHolder(View view) {
            super(view);
            Slno = view.findViewById(R.id.Slno);
            AccessionNo = view.findViewById(R.id.AccessionNo);
            Title = view.findViewById(R.id.Title);
            Status = view.findViewById(R.id.Status);
            IssueDate = view.findViewById(R.id.IssueDate);
            DueDate = view.findViewById(R.id.DueDate);
            ReturnDate = view.findViewById(R.id.ReturnDate);
            ReserveDate = view.findViewById(R.id.ReserveDate);
            RenewDate = view.findViewById(R.id.RenewDate);
        }
    }
}
