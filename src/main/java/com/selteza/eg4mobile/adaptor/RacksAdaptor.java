/*
 * Binds Racks entries into racks_row views, setting an image from a resource id plus year and name
 * text for each row. Entries are read from the list given to the constructor by position on every
 * bind.
 */
package com.selteza.eg4mobile.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selteza.eg4mobile.R;
import com.selteza.eg4mobile.model.Racks;

import java.util.List;

public class RacksAdaptor extends RecyclerView.Adapter<RacksAdaptor.RackViewHolder> {

    Context context;
    List<Racks> racksList;

    public RacksAdaptor(Context context, List<Racks> racksList)
    {
        this.context = context;
        this.racksList = racksList;
    }

    @NonNull
    @Override
    public RackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.racks_row,parent,false);
        return new RackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RackViewHolder holder, int position) {
        // setImageResource takes a resource id, so each entry's image comes from app resources
        // rather than a network URL.
        holder.rackImage.setImageResource(racksList.get(position).getImageUrl());
        holder.year.setText(racksList.get(position).getYear());
        holder.name.setText(racksList.get(position).getName());


        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, as its size is read directly.
        return racksList.size();
    }

    public static final class RackViewHolder extends RecyclerView.ViewHolder
    {
        ImageView rackImage;
        TextView name,year;

        /**
         * The image is found under the id book_Image within racks_row; each view is looked up once
         * per holder.
         */
        public RackViewHolder(@NonNull View itemView) {
            super(itemView);

            rackImage=itemView.findViewById(R.id.book_Image);
            year=itemView.findViewById(R.id.year);
            name=itemView.findViewById(R.id.name);
        }
    }
}
