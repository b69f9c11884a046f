/*
 * Binds OpenAccessModel rows into open_access_row views through OpenAccessHolder. Each row gets
 * labelled text, a description and "view more" button shown only when a description exists, PDF or
 * movie buttons chosen from the attachment name, and a logo loaded by Picasso. The logo URL joins
 * a fixed service path, the cluster code from ConstantString.sharedpreferences under
 * "ClustercodeKey", and the trimmed logo name. Every visibility and minimum size is set in both
 * branches of its check, because recycled holders would otherwise keep the previous row's
 * settings.
 */
package com.selteza.eg4mobile.adaptor;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selteza.eg4mobile.ConstantString;
import com.selteza.eg4mobile.R;
import com.selteza.eg4mobile.holder.OpenAccessHolder;
import com.selteza.eg4mobile.model.OpenAccessModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OpenAccessAdapter extends RecyclerView.Adapter<OpenAccessHolder>
{
    private Context context;
    private ArrayList<OpenAccessModel> arrayList;

    public OpenAccessAdapter(Context context, ArrayList<OpenAccessModel> arrayList)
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
    public void onBindViewHolder(OpenAccessHolder holder, int position) {

        OpenAccessModel oam = arrayList.get(position);

        holder.lbl_title.setText(oam.getTitle());
        // String concatenation turns a null value into the text "null", so a missing subject shows
        // as "Subject : null".
        holder.lbl_subject.setText("Subject : "+oam.getSubject());
        holder.lbl_keyword.setText("Keyword(s) : "+oam.getKeywords());
        holder.lbl_description.setText("Description : "+oam.getDescription());

        // TextUtils.isEmpty treats null and "" alike, so either hides the description and its
        // button together.
        if(TextUtils.isEmpty(oam.getDescription()))
        {
            holder.lbl_description.setVisibility(View.GONE);
            holder.btn_vw_more.setVisibility(View.GONE);
        }
        else
        {
            holder.lbl_description.setVisibility(View.VISIBLE);
            holder.btn_vw_more.setVisibility(View.VISIBLE);
        }


        holder.lbl_category.setText(oam.getCategory());


        // An empty or null attachment, or one neither PDF nor MP4, hides both buttons. Otherwise ".pdf"
        // is checked first, so a name containing both extensions shows the PDF button.
        if(TextUtils.isEmpty(oam.getAttachment()))
        {
            holder.btn_vw_pdf.setVisibility(View.GONE);;
            holder.btn_vw_movie.setVisibility(View.GONE);;
        }
        else
        {
            if(oam.getAttachment().contains(".pdf"))
            {
                holder.btn_vw_pdf.setVisibility(View.VISIBLE);
                holder.btn_vw_movie.setVisibility(View.GONE);
            }
            else if(oam.getAttachment().contains(".mp4"))
            {
                holder.btn_vw_pdf.setVisibility(View.GONE);
                holder.btn_vw_movie.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.btn_vw_pdf.setVisibility(View.GONE);
                holder.btn_vw_movie.setVisibility(View.GONE);
            }
        }

        // getLogo must be non-null because trim is called on it. For example, cluster code "abc"
        // and logo " x.png " give a path ending in "abc/ebooks/ir/x.png".
        String logo = "http://library-service.example/mobileservice/dfiles/digital_files/" + ConstantString.sharedpreferences.getString("ClustercodeKey","") +
                "/ebooks/ir/"+oam.getLogo().trim();

        // Picasso shows no_image while loading and ic_terrain_grey_24dp on failure; fit waits
        // until the view is measured and scales the image to its size.
        Picasso.get()
                .load(Uri.parse(logo))
                .placeholder(R.drawable.no_image)
                .error(R.drawable.ic_terrain_grey_24dp)
                .fit()
                .into(holder.img_open_access);

        // Only a row whose title equals this literal, ignoring case, gets a 200-pixel minimum
        // image size; every other row resets both minimums to 0 so a recycled view does not keep
        // them.
        if(oam.getTitle().equalsIgnoreCase("national digital library of india"))
        {
            holder.img_open_access.setMinimumWidth(200);
            holder.img_open_access.setMinimumHeight(200);
        }
        else
        {
            holder.img_open_access.setMinimumWidth(0);
            holder.img_open_access.setMinimumHeight(0);
        }

    }

    @Override
    public OpenAccessHolder onCreateViewHolder(ViewGroup parent, int type)
    {
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.open_access_row, parent, false);
        OpenAccessHolder itemHolder = new OpenAccessHolder(view);
        return itemHolder;
    }
}
