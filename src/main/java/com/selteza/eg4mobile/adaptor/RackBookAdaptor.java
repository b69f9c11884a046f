/*
 * Binds Racks_book entries into book_list_row views, showing library name, title, author, a
 * shortened year and a cover image that Picasso loads from the entry's image URL. Entries are read
 * from the given list by position on each bind. getYear must return non-null. When the year is
 * neither empty nor "null", it must be at least two characters long, or dropping its last two
 * characters throws.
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
import com.selteza.eg4mobile.model.Racks_book;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RackBookAdaptor extends RecyclerView.Adapter<RackBookAdaptor.RackBookViewHolder> {

    Context context;
    List<Racks_book> racksBookList;

    public RackBookAdaptor(Context context, List<Racks_book> racksBookList)
    {
        this.context = context;
        this.racksBookList = racksBookList;
    }

    @NonNull
    @Override
    public RackBookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.book_list_row,parent,false);
        return new RackBookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RackBookViewHolder holder, int position) {


        holder.library_name.setText(racksBookList.get(position).getLibraryName());
        holder.name.setText(racksBookList.get(position).getTitle());
        holder.author.setText(racksBookList.get(position).getAuthor());
        // Empty years and the literal text "null" show no year. Otherwise the last two characters
        // are dropped, so "2019.0" becomes "2019".
        if(!racksBookList.get(position).getYear().isEmpty()  && !racksBookList.get(position).getYear().equalsIgnoreCase("null") )
        holder.year.setText(racksBookList.get(position).getYear().substring(0,racksBookList.get(position).getYear().length() - 2));
        else
        holder.year.setText("");
        // Shows no_image while loading and ic_terrain_grey_24dp if the load fails; fit scales the
        // image to the view once it is measured.
        Picasso.get().load(racksBookList.get(position).getImageUrl()).error(R.drawable.ic_terrain_grey_24dp).placeholder(R.drawable.no_image).fit().into(holder.book_Image);
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, as its size is read directly.
        return racksBookList.size();
    }

    /**
     * Static, so holders keep no reference to the adapter; the package-private fields are filled
     * once here and read on each bind.
     */
    public static final class RackBookViewHolder extends RecyclerView.ViewHolder
    {
        ImageView book_Image;
        TextView name,author,year,library_name;

        public RackBookViewHolder(@NonNull View itemView) {
            super(itemView);

            book_Image=itemView.findViewById(R.id.book_Image);
            library_name=itemView.findViewById(R.id.library_name);
            author=itemView.findViewById(R.id.author);
            year=itemView.findViewById(R.id.year);
            name=itemView.findViewById(R.id.name);
        }
    }
}
