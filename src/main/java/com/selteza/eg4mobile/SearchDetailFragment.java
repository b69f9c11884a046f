/*
 * Shows the catalogue details of one record, chosen by the fragment arguments, and lets the user
 * save that record's e-book files to the device. onCreateView reads cat_no, art_no and Isarticle
 * and starts DetailsTask. DetailsTask calls the GetSearchDetails SOAP operation, and its reply
 * goes to either the article parser or the book parser, which fill labels in the inflated view.
 * Only the book parser then starts get_fileslist_task, whose reply fills the file spinner. Picking
 * a file there starts downloadfiles_task, which base64-decodes the reply into the Downloads
 * folder. All three tasks check isAdded before touching the view, and the host activity must
 * implement OnFragmentInteractionListener or onAttach throws.
 */
package com.selteza.eg4mobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.selteza.eg4mobile.task.WebServiceApi;
import com.squareup.picasso.Callback;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link SearchDetailFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class SearchDetailFragment extends Fragment {

    /**
     * Host activity, cast in onAttach and cleared in onDetach, so it is non-null only while the
     * fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Root of the inflated layout, set in onCreateView. Each parser looks its labels up here, so
     * the parsers must only run after onCreateView.
     */
    private View view;
    /**
     * Bound in parsingdigfileslist and read again in its selection listener to get the chosen
     * position and file name.
     */
    public Spinner Spinner_file_list;
    /**
     * Catalogue number from the arguments. It is sent to GetSearchDetails, GetFileList and
     * Downloadfile, and is also used to bind the cover image.
     */
    public String cat_no = null;
    public String art_no = null;
    public  String isbn_no = null;
    /**
     * Read from the arguments and checked in DetailsTask.onPostExecute: true sends the reply to
     * parsingSearchdetailsarticle, false to parsingSearchdetailsbook.
     */
    public boolean Isarticle = false;
    /**
     * Set when the user picks a spinner entry and read by downloadfiles_task.onPostExecute when
     * the reply arrives, not when the request starts. A later pick made before the reply comes
     * back decides the file name and format that get written.
     */
    public String selected_file;
    public SearchDetailFragment() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_search_detail, container, false);
        // getArguments() must be non-null, and the parsers also read a "type" string from it. A
        // missing Isarticle key reads as false, which selects the book path.
        cat_no = getArguments().getString("cat_no");
        art_no = getArguments().getString("art_no");
        Isarticle = getArguments().getBoolean("Isarticle"); //getting flag to identify either loading for article or book
        // The array order matters: DetailsTask reads cat_no as arg0[0] and art_no as arg0[1].
        new DetailsTask().execute(new String[]{cat_no,art_no});


        return view;
    }


    public void parsingSearchdetailsbook(String result){   //for books

        // Guards against an empty reply text, and a blank reply gets the "Error getting data"
        // toast instead of parsing.
        if(!result.equals(null) && !result.isEmpty() && !result.equals("")) {
            try {

                TextView lbl_doctype, lbl_title, lbl_author, lbl_imprint, lbl_isbn, lbl_lang, lbl_edition, lbl_keywords, lbl_subject,
                        lbl_contributors, lbl_series, lbl_multivol, textView18;
                ImageView img_url;
                String responseStr = null;


                // If the text has no '=', indexOf returns -1 and the substring starts at 0, so the
                // whole text is parsed as JSON.
                responseStr = result.substring(result.indexOf("=") + 1); //the data Response is all that follows the first =


                //find table from string data
                JSONObject obj = new JSONObject(responseStr);
                // getJSONArray throws JSONException when "Table" is missing or not an array. That
                // lands in the catch below as a toast, and the layout switch and file-list request
                // are skipped.
                JSONArray m_jArry = obj.getJSONArray("Table");

                if (m_jArry.equals(null)) {
                    Toast.makeText(getActivity(), "Some error occured!..", Toast.LENGTH_LONG).show();

                } else     //if data found
                {

                    //assign controlers
                    textView18 = view.findViewById(R.id.textView18);
                    lbl_doctype = view.findViewById(R.id.lbl_doctype);
                    lbl_title = view.findViewById(R.id.lbl_title);
                    lbl_author = view.findViewById(R.id.lbl_author);
                    lbl_imprint = view.findViewById(R.id.lbl_imprint);
                    img_url = view.findViewById(R.id.btn_access_online);
                    lbl_isbn = view.findViewById(R.id.lbl_ISBN);
                    lbl_lang = view.findViewById(R.id.lbl_lang);
                    lbl_edition = view.findViewById(R.id.lbl_edition);
                    lbl_keywords = view.findViewById(R.id.lbl_book_keywords);
                    lbl_subject = view.findViewById(R.id.lbl_subject);
                    lbl_contributors = view.findViewById(R.id.lbl_contributers);
                    lbl_series = view.findViewById(R.id.lbl_book_series);
                    lbl_multivol = view.findViewById(R.id.lbl_multi_vol);

                    // Only row 0 is shown; any further rows are ignored. An empty array makes
                    // getJSONObject(0) throw, which ends in the catch toast.
                    final JSONObject res = m_jArry.getJSONObject(0);  // getting first row data


                    // org.json's getString returns the text "null" for a JSON null and throws for
                    // a missing key. That is why the checks below compare against "null", and why
                    // a missing column aborts the rest of the parse.
                    if (!res.getString("bib_code").isEmpty() || !res.getString("mat_code").isEmpty())  //formating string for michinical representation of data
                    {
                        String type = "";
                        if (!res.getString("bib_code").isEmpty()) {
                            if (res.getString("bib_code").equals("M"))
                                type = "Books and Monographs ";
                            else if (res.getString("bib_code").equals("S"))
                                type = "Serials";
                            else if (res.getString("bib_code").equals("X"))
                                type = "Non-Book Materials";
                        }

                        if (!res.getString("mat_code").isEmpty()) {
                            if (res.getString("mat_code").equals("A"))
                                type = type + "/ Annuals";
                            else if (res.getString("mat_code").equals("B"))
                                type = type + "/ Books";
                            else if (res.getString("mat_code").equals("C"))
                                type = type + "/ Cartographic Materials";
                            else if (res.getString("mat_code").equals("E"))
                                type = type + "/ Patents";
                            else if (res.getString("mat_code").equals("M"))
                                type = type + " Manuals";
                            else if (res.getString("mat_code").equals("N"))
                                type = type + "/ Newspapers";
                            else if (res.getString("mat_code").equals("O"))
                                type = type + "/ Others";
                            else if (res.getString("mat_code").equals("P"))
                                type = type + "/ Periodicals";
                            else if (res.getString("mat_code").equals("S"))
                                type = type + "/ Standards";
                            else if (res.getString("mat_code").equals("T"))
                                type = type + "/ Reports";
                            else if (res.getString("mat_code").equals("V"))
                                type = type + "/ Audio Visual Materials";
                            else if (res.getString("mat_code").equals("X"))
                                type = type + "/ Manuscripts";

                        }

                        // The doc_type_code is always appended. For example, bib_code "M",
                        // mat_code "B" and doc_type_code " AB " give "Books and Monographs /
                        // Books/ AB". With an empty bib_code and mat_code "P" the result starts
                        // with a slash: "/ Periodicals/ AB".
                        type = type + "/ " + res.getString("doc_type_code").trim();

                        lbl_doctype.setText(type);
                    }



                    // The title label is filled only when the trimmed title is neither empty nor
                    // the text "null", and is otherwise left as the layout set it.
                    if (! res.getString("title").isEmpty() && ! res.getString("title").trim().equals("null") && ! res.getString("title").trim().equals("")) //title
                        lbl_title.setText(res.getString("title").trim());


                    // For the "Journals" type the author line is never shown; otherwise it is
                    // shown only when the trimmed author is not a lone ";", empty or "null".
                    if (! getArguments().getString("type").equals("Journals")) { //author
                        if(TextUtils.equals(res.getString("author").trim() , ";") == false)
                        if (!  res.getString("author").trim().isEmpty()  && ! res.getString("author").trim().equals("null") && ! res.getString("author").trim().equals("")) {
                            lbl_author.setVisibility(View.VISIBLE);
                            lbl_author.setText("Author : " + res.getString("author").trim());
                        }


                    }

                    //end of author


                    //imprint
                    if (! res.getString("imprint").trim().isEmpty()  && ! res.getString("imprint").trim().equals("null") && ! res.getString("imprint").trim().equals("")) {
                        lbl_imprint.setVisibility(View.VISIBLE);
                        lbl_imprint.setText("Publ. By : " + res.getString("imprint").trim());
                    }
                    //end imprint

                    if (! res.getString("url").trim().isEmpty() && ! res.getString("url").trim().equals("null") && ! res.getString("url").trim().equals("")) { //access online
                        img_url.setVisibility(View.VISIBLE);

                        img_url.setOnClickListener(new View.OnClickListener() { //opening onbile browser on clickng on access online button

                            @Override
                            public void onClick(View v) {
                                Uri uri = null;
                                try {
                                    uri = Uri.parse(res.getString("url").trim());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        });

                    }

                    //ISBN
                    if (! res.getString("standard_no").trim().isEmpty() && ! res.getString("standard_no").trim().equals("null")
                            && ! res.getString("standard_no").trim().equals("") && ! res.getString("bib_code").equals("X")) {
                        lbl_isbn.setVisibility(View.VISIBLE);
                        lbl_isbn.setClickable(true);
                        lbl_isbn.setMovementMethod(LinkMovementMethod.getInstance());
                        // Hyphens are stripped and the value is uppercased for the link, so
                        // "978-0-12-345678-x" becomes "978012345678X". That form is both the link
                        // target on an ISBN lookup site and the visible text. LinkMovementMethod
                        // is what makes the anchor tappable.
                        String isbn1 = res.getString("standard_no").trim().replace("-", "").toUpperCase();
                        String text = "ISBN : <a href='https://isbnsearch.org/isbn/" + isbn1 + "'>" + isbn1 + "</a>";
                        lbl_isbn.setText(Html.fromHtml(text));  // initializing

                        // Unlike the link text, this keeps the hyphens and is only trimmed and
                        // uppercased.
                        isbn_no = res.getString("standard_no").trim().toUpperCase();  //isbn number initialization


                    }
                    //end of ISBN

                    //language
                    if (! res.getString("lang_code").trim().isEmpty() && ! res.getString("lang_code").trim().equals("null")
                            && ! res.getString("lang_code").trim().equals("") && ! res.getString("bib_code").equals("X")) {
                        lbl_lang.setVisibility(View.VISIBLE);
                        lbl_lang.setText(res.getString("lang_code").trim());
                    }
                    //end of language

                    if (! res.getString("edition").trim().isEmpty() && ! res.getString("edition").trim().equals("null")
                            && ! res.getString("edition").trim().equals("")) {
                        lbl_edition.setVisibility(View.VISIBLE);
                        lbl_edition.setText(res.getString("edition").trim());
                    }
                    //end of edition

                    String str_contributers = "";
                    // Contributors are appended in this fixed order, each with its own label.
                    // Emptiness is tested on the raw value and "null" on the trimmed one, and the
                    // values themselves are added untrimmed. For example, with only translator "A"
                    // set the text is " Tr by: A", which the trim below turns into "Tr by: A".
                    if(!TextUtils.isEmpty(res.getString("editor")) && ! res.getString("editor").trim().equals("null"))
                        str_contributers = "Edited by: " + res.getString("editor").toString(); //initializing


                    if(!TextUtils.isEmpty(res.getString("translator")) && ! res.getString("translator").trim().equals("null"))
                        str_contributers = str_contributers + " Tr by: " + res.getString("translator").toString();

                    if(!TextUtils.isEmpty(res.getString("illustrator")) && ! res.getString("illustrator").trim().equals("null"))
                        str_contributers = str_contributers + " Illus.: " + res.getString("illustrator").toString();


                    if(!TextUtils.isEmpty(res.getString("compiler")) && ! res.getString("compiler").trim().equals("null"))
                        str_contributers = str_contributers + " Compiled by: " + res.getString("compiler").toString();


                    if(!TextUtils.isEmpty(res.getString("revised_by")) && ! res.getString("revised_by").trim().equals("null"))
                        str_contributers = str_contributers + " Rev. by: " + res.getString("revised_by").toString();

                    if(!TextUtils.isEmpty(res.getString("commentators")) && ! res.getString("commentators").trim().equals("null"))
                        str_contributers = str_contributers + " Commentators: " + res.getString("commentators").toString();

                    if(!TextUtils.isEmpty(res.getString("producer")) && ! res.getString("producer").trim().equals("null"))
                        str_contributers = str_contributers + " Produced by: " + res.getString("producer").toString();

                    if(!TextUtils.isEmpty(res.getString("designer")) && ! res.getString("designer").trim().equals("null"))
                        str_contributers = str_contributers + " Designed by: " + res.getString("designer").toString();

                    if(!TextUtils.isEmpty(res.getString("manufacturer")) && ! res.getString("manufacturer").trim().equals("null"))
                        str_contributers = str_contributers + " Manufactured by: " + res.getString("manufacturer").toString();

                    if(!TextUtils.isEmpty(res.getString("photographer")) && ! res.getString("photographer").trim().equals("null"))
                        str_contributers = str_contributers + " Photographed by: " + res.getString("photographer").toString();

                    if(!TextUtils.isEmpty(res.getString("chairman")) && ! res.getString("chairman").trim().equals("null"))
                        str_contributers = str_contributers + " Chairman: " + res.getString("chairman").toString();

                    if(!TextUtils.isEmpty(res.getString("creator")) && ! res.getString("creator").trim().equals("null"))
                        str_contributers = str_contributers + " Creator: " + res.getString("creator").toString();

                    if(!TextUtils.isEmpty(res.getString("role_of_creator")) && ! res.getString("role_of_creator").trim().equals("null"))
                        str_contributers = str_contributers + " Role of Creator: " + res.getString("role_of_creator").toString();


                    if(!TextUtils.isEmpty(res.getString("corporate_author")) && ! res.getString("corporate_author").trim().equals("null"))
                        str_contributers = str_contributers + " Corporate Author: " + res.getString("corporate_author").toString();


                    // The label is shown only if at least one contributor field contributed text.
                    if(!TextUtils.isEmpty(str_contributers) && ! str_contributers.trim().equals("")) {
                        lbl_contributors.setVisibility(View.VISIBLE);
                        lbl_contributors.setText("Contributors : " + str_contributers.trim());

                    }

                    //end of contributors

                    //book series
                    String str_series = "";

                    // Series title "S" and editor "E" give "S / Series Editor: E". With only the
                    // editor set, the trim leaves "/ Series Editor: E".
                    if(!TextUtils.isEmpty(res.getString("series_title")) )
                        str_series = res.getString("series_title").toString();

                    if(!TextUtils.isEmpty(res.getString("series_editor")))
                        str_series = str_series + " / Series Editor: " + res.getString("series_editor").toString();

                    if (!TextUtils.isEmpty(str_series)) {
                        lbl_series.setVisibility(View.VISIBLE);
                        lbl_series.setText("Series : " + str_series.trim());
                    }

                    //end of book series


                    //keywords

                    if (! TextUtils.isEmpty(res.getString("keywords").trim()) && ! res.getString("keywords").trim().equals("null")) {
                        lbl_keywords.setVisibility(View.VISIBLE);
                        lbl_keywords.setText("Keywords : " + res.getString("keywords").trim());
                    }
                    //end of keyworks

                    //subject
                    if (! TextUtils.isEmpty(res.getString("sub_name").trim()) && ! res.getString("sub_name").trim().equals("null")) {
                        lbl_subject.setVisibility(View.VISIBLE);
                        lbl_subject.setText("Subject : " + res.getString("sub_name").trim());
                    }
                    //end of subject

                    //multi vol
                    if (! getArguments().getString("type").equals("Journals")) {
                        if (! TextUtils.isEmpty(res.getString("multi_vol").trim()) && ! res.getString("multi_vol").trim().equals("null")) {
                            lbl_multivol.setVisibility(View.VISIBLE);
                            lbl_multivol.setText("Multi. Vol.? : " + res.getString("multi_vol").trim());

                        }
                    }

                    // For journals the edition value and textView18 are hidden with INVISIBLE, so
                    // they keep their layout space.
                    if(getArguments().getString("type").equals("Journals")) {
                        lbl_edition.setVisibility(View.INVISIBLE);
                        textView18.setVisibility(View.INVISIBLE);
                    }



                    final ImageView imageView = view.findViewById(R.id.img_holding); //assign controller
                    imageView.setDrawingCacheEnabled(true);
                    imageView.buildDrawingCache(true);
                    // The cover is looked up by catalogue number and standard number. The view is
                    // made visible only when loading succeeds and a drawable is actually set; on
                    // error nothing changes.
                    ConstantString.BindImage(cat_no,res.getString("standard_no").trim(),imageView, new Callback()
                    {

                        @Override
                        public void onSuccess()
                        {
                            if (imageView.getDrawable() != null)
                            {
                                imageView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError(Exception ex) {

                        }
                    });




                }


                //changing layout for books
                ConstraintLayout bookslay = view.findViewById(R.id.layout_books);
                // Runs only when parsing reached this point without an exception; it shows the
                // book section and hides the article section.
                bookslay.setVisibility(View.VISIBLE);

                ConstraintLayout articlelay = view.findViewById(R.id.layout_articles);
                articlelay.setVisibility(View.GONE);

                // The file list is requested only after the details have been parsed, and only on
                // the book path.
                new get_fileslist_task().execute(new String[]{cat_no});  //call for ebook list interfacing




            } catch (Exception e) {
                // Any exception in the parse, such as a missing column, ends here with its message
                // as a toast; the steps after the failing line do not run.
                Toast.makeText(getActivity(),e.getMessage().toString(), Toast.LENGTH_LONG).show();

            }

        }
        else
        {
            Toast.makeText(getActivity(), "Error getting data!..", Toast.LENGTH_LONG).show();
        }
    }


    public void parsingSearchdetailsarticle(String result){//for article
        // Same reply handling as the book parser: the text after the first '=' is parsed and only
        // row 0 of "Table" is used.
        if(!result.equals(null) && !result.isEmpty() && !result.equals("")) {
            try {



                String responseStr = null;
                TextView detailstext, tv_source, tv_abstracts, lbl_keywords, tv_filename;
                ImageView img_url;

                responseStr = result.substring(result.indexOf("=") + 1); //the data Response is all that follows the first =


                //find table from string data
                JSONObject obj = new JSONObject(responseStr);
                final JSONArray m_jArry = obj.getJSONArray("Table");

                if (m_jArry.equals(null)) {
                    Toast.makeText(getActivity(), "Some error occured!..", Toast.LENGTH_LONG).show();

                } else     //if data found
                {

                    //assign controlers
                    detailstext = view.findViewById(R.id.lbl_details);
                    tv_source = view.findViewById(R.id.lbl_source);
                    img_url = view.findViewById(R.id.btn_access_online_article);
                    lbl_keywords = view.findViewById(R.id.lbl_article_keywords);
                    tv_abstracts = view.findViewById(R.id.lbl_article_abstracts);
                    tv_filename = view.findViewById(R.id.lbl_article_filename);

                    final JSONObject res = m_jArry.getJSONObject(0); // getting first row data


                    String artText = ""; //details initalizing
                    // Title "T", sub_title "S" and authors "A" give "T : S /By A". Each part is
                    // skipped when its trimmed value is empty or "null".
                    if (!res.getString("art_title").trim().equals("null") && !res.getString("art_title").trim().equals("")) //title
                        artText = res.getString("art_title").trim();

                    if (!res.getString("sub_title").trim().equals("null") && !res.getString("sub_title").trim().equals("")) //sub title
                        artText = artText + " : " + res.getString("sub_title").trim();

                    if (!res.getString("authors").trim().equals("null") && !res.getString("authors").trim().equals(""))  //author (s)
                        artText = artText + " /By " + res.getString("authors").trim();

                    if (!artText.isEmpty())
                        detailstext.setText(artText);

                    String source = ""; //source initalizing
                    // The source line joins journal fields with fixed separators in this order.
                    // For example, title "J", vol "4" and issue "2", with the others empty, give
                    // "J . 4 ( 2 ).".
                    if (!res.getString("title").trim().equals("null") && !res.getString("title").trim().equals("")) //journal title
                        source = res.getString("title").trim();

                    if (!res.getString("place_of_pub").trim().equals("null") && !res.getString("place_of_pub").trim().equals("")) //place of publication
                        source = source + " , " + res.getString("place_of_pub").trim();

                    if (!res.getString("year_of_pub").trim().equals("null") && !res.getString("year_of_pub").trim().equals(""))
                        source = source + " , " + res.getString("year_of_pub").trim();

                    if (!res.getString("standard_no").trim().equals("null") && !res.getString("standard_no").trim().equals(""))
                        source = source + " , ISBN: " + res.getString("standard_no").trim();

                    if (!res.getString("vol").trim().equals("null") && !res.getString("vol").trim().equals("")) //volume
                        source = source + " . " + res.getString("vol").trim();

                    if (!res.getString("issue").trim().equals("null") && !res.getString("issue").trim().equals("")) //issue
                        source = source + " ( " + res.getString("issue").trim() + " ).";

                    if (!res.getString("period").trim().equals("null") && !res.getString("period").trim().equals(""))
                        source = source + " ( " + res.getString("period").trim() + " ).";

                    if (!res.getString("art_year").trim().equals("null") && !res.getString("art_year").trim().equals(""))
                        source = source + " , " + res.getString("art_year").trim();

                    if (!res.getString("page").trim().equals("null") && !res.getString("page").trim().equals("")) //page
                        source = source + " , " + res.getString("page").trim() + " ).";

                    // The source label is shown only if at least one field contributed text.
                    if (!source.isEmpty()) {
                        tv_source.setVisibility(View.VISIBLE);
                        tv_source.setText("Source : " + source);
                    }

                    //abstracts

                    if (! res.getString("abstract").trim().isEmpty() && ! res.getString("abstract").trim().equals("null")
                            && ! res.getString("abstract").trim().equals("")) {
                        tv_abstracts.setVisibility(View.VISIBLE);
                        tv_abstracts.setText("Abstract : " + res.getString("abstract").trim());
                    }
                    //end of abstracts

                    //physical form
                    if (! res.getString("filename").trim().isEmpty() && ! res.getString("filename").trim().equals("null")
                            && ! res.getString("filename").trim().equals("")) {
                        tv_filename.setVisibility(View.VISIBLE);
                        String phy = "<a target ='_blank'  href='http://" + res.getString("filepath").trim() + "'>" +
                                res.getString("filename") + "</a>";
                        tv_filename.setText(Html.fromHtml(phy));
                    }
                    //end of physical form

                    if (! res.getString("url").trim().isEmpty() && ! res.getString("url").trim().equals("null") && ! res.getString("url").trim().equals("")) { //access online
                        img_url.setVisibility(View.VISIBLE);

                        img_url.setOnClickListener(new View.OnClickListener() { //opening onbile browser on clickng on access online button

                            @Override
                            public void onClick(View v) {
                                Uri uri = null;
                                try {
                                    uri = Uri.parse(res.getString("url").trim());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        });

                    }

                    //keywords
                    if (! res.getString("keywords").trim().isEmpty() && ! res.getString("keywords").trim().equals("null")
                            && ! res.getString("keywords").trim().equals("")) {
                        lbl_keywords.setVisibility(View.VISIBLE);
                        lbl_keywords.setText("Keywords : " + res.getString("keywords").trim());
                    }

                    //end of keywords

                    //changing layout for articles and series
                    ConstraintLayout bookslay = view.findViewById(R.id.layout_books);
                    bookslay.setVisibility(View.GONE);

                    ConstraintLayout articlelay = view.findViewById(R.id.layout_articles);
                    articlelay.setVisibility(View.VISIBLE);


                    // Only for the "News" type is an embedded base64 photo decoded into the image
                    // view; other article types leave it alone.
                    if (getArguments().getString("type").equals("News")) {  //if article of newspaper then show corresponding image

                        if (! res.getString("photo_file").trim().isEmpty() && ! res.getString("photo_file").trim().equals("null")
                                && ! res.getString("photo_file").trim().equals("")) {

                            //News Photo Loading
                            ImageView imageView = view.findViewById(R.id.img_holding);
                            imageView.setDrawingCacheEnabled(true);
                            imageView.buildDrawingCache(true);

                            // Invalid base64 makes Base64.decode throw IllegalArgumentException,
                            // which reaches the outer catch as a toast.
                            byte[] decodedString = Base64.decode(res.getString("photo_file").trim(), Base64.DEFAULT);

                            if (decodedString.length > 0) {
                                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                                // decodeByteArray returns null when the bytes are not an image it
                                // can read, and in that case the view keeps whatever it already
                                // showed.
                                if (bitmap != null) {
                                    imageView.setImageBitmap(bitmap);

                                }
                            }
                        }
                        // end of news photo loading
                    }



                }


            } catch (Exception e) {
                Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_LONG).show();

            }
        }
        else
        {
            Toast.makeText(getActivity(), "Error getting data!..", Toast.LENGTH_LONG).show();
        }
    }


    public void parsingdigfileslist(String result){  // for ebook file loading

        // Fills the e-book spinner from the GetFileList reply and wires each selection to a
        // download.
        if(!result.equals(null) && !result.isEmpty() && !result.equals("")) {
            try {

                HashMap<Integer, String> map = new HashMap<Integer, String>(); //dictionary

                String[] files;
                String responseStr = null;
                Spinner_file_list = view.findViewById(R.id.Spinner_file_list);  // assigns spinner controller

                responseStr = result.substring(result.indexOf("=") + 1);  //the data Response is all that follows the first =

                // A reply whose JSON text contains "null" anywhere is skipped whole, leaving the
                // spinner unfilled and with no toast.
                if (!responseStr.contains("null")) {

                    //find table from string data
                    JSONObject obj = new JSONObject(responseStr);
                    // The file names come from "Table1", not "Table" as in the details reply.
                    JSONArray m_jArry = obj.getJSONArray("Table1");  //table containing ebook file list

                    if (m_jArry.equals(null)) {

                        Toast.makeText(getActivity(), "No records found!..", Toast.LENGTH_LONG).show();


                    } else     //if data found
                    {
                        // One extra slot holds the prompt at index 0, so three file rows give a
                        // four-entry array with row i stored at index i + 1.
                        files = new String[m_jArry.length() + 1]; //spinners initializing

                        files[0] = "Read E-book";
                        map.put(0, "Read E-book");

                        // With no rows the adapter is never set, so the spinner keeps whatever
                        // visibility the layout gave it.
                        if (m_jArry.length() >= 1) //if file list found
                        {
                            for (int i = 0; i < m_jArry.length(); i++) { //looping through all files


                                JSONObject res = m_jArry.getJSONObject(i);  //getting each row data

                                // Each row must have a "Files" column; a missing one throws and
                                // ends in the generic catch toast.
                                files[i + 1] = res.getString("Files");

                            }

                            ArrayAdapter<String> spin_adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, files); //pop ups the file list in spinner for selection
                            spin_adapter.setDropDownViewResource(R.layout.spinner_item);
                            Spinner_file_list.setAdapter(spin_adapter);


                            // Position 0 is the "Read E-book" prompt, so only positions 1 and
                            // above start a download.
                            Spinner_file_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { //onchanging event

                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                    if (Spinner_file_list.getSelectedItemPosition() < 1) //showing warning if user didnot selected any file from list
                                        Toast.makeText(getActivity(), "Please Select File from list!", Toast.LENGTH_LONG).show();
                                    else {

                                        selected_file = Spinner_file_list.getSelectedItem().toString(); //taking name of selecting file from list
                                        // The task takes the file name as arg0[0] and the
                                        // catalogue number as arg0[1], and a new task is started
                                        // on each valid selection.
                                        new downloadfiles_task().execute(new String[]{selected_file, cat_no}); //sending download task with selecting file / e-book path in the library server
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> arg0) {
                                }
                            });

                            Spinner_file_list.setVisibility(View.VISIBLE);
                        }
                    }


                }
            } catch (Exception e) {
                // Any failure here shows a fixed message rather than the exception text.
                Toast.makeText(getActivity(), "Some error occured!..", Toast.LENGTH_LONG).show();

            }
        }
        else
        {
            Toast.makeText(getActivity(), "Error getting data!..", Toast.LENGTH_LONG).show();


        }
    }

    /**
     * Builds a file in the public Downloads folder for the given name. The name is rejected with
     * an IOException unless its canonical path lies strictly inside that folder, so a name such as
     * "../notes.pdf" throws instead of writing elsewhere.
     */
    private static File downloadTarget(String name) throws IOException {
        File base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File target = new File(base, name);
        String basePath = base.getCanonicalPath();
        // Appending the separator makes a sibling folder whose name merely begins with the
        // Downloads path fail the check.
        if (!target.getCanonicalPath().startsWith(basePath + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }

    /**
     * Forwards a URI to the host activity, and does nothing while the fragment is detached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener interface, or attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Fetches the e-book file names for one catalogue number and hands the reply text to
     * parsingdigfileslist.
     */
    public class get_fileslist_task extends AsyncTask<String, Void, SoapObject> {   //book file loading

        /**
         * The dialog is built when the task object is created, so the task must be constructed
         * while the fragment has an activity.
         */
        private final ProgressDialog dialogue = new ProgressDialog(getActivity());

        /**
         * Runs on the UI thread before doInBackground, so the dialog is up for the whole call.
         */
        protected void onPreExecute() {
            this.dialogue.setMessage("Loading..");
            this.dialogue.show();

        }

        /**
         * Runs off the UI thread: it builds the GetFileList request and returns the service
         * result.
         */
        @Override
        protected SoapObject doInBackground(String... arg0) {


            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "GetFileList";
            String SOAP_ACTION = "http://tempuri.org/IService/GetFileList";
            String URL = "http://catalogue.example/mobileservice/Service.svc?wsdl";

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            // The cluster code comes from shared preferences and is sent as empty text when it is
            // not stored.
            request.addProperty("clustercode", ConstantString.sharedpreferences.getString("ClustercodeKey","").toString());
            request.addProperty("cat_no", arg0[0]);



            return WebServiceApi.getXMLResult(request, URL, SOAP_ACTION);
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);

            // If the fragment is gone, only the dialog is dismissed and the reply is dropped,
            // since the parser needs the view and activity.
            if (!isAdded()) { //the screen was left before the reply came
                if (this.dialogue.isShowing())
                    this.dialogue.dismiss();
                return;
            }

            // Parsing runs before the dialog is dismissed, so the spinner is filled while the
            // dialog is still up.
            parsingdigfileslist(result.toString()); //calling display book file list Task


            if (this.dialogue.isShowing()) {
                this.dialogue.dismiss();
            }
        }


    }

    /**
     * Loads the full record for the catalogue and article numbers and sends it to the parser
     * chosen by Isarticle.
     */
    public class DetailsTask extends AsyncTask<String, Void, SoapObject> {

        private final ProgressDialog dialogue = new ProgressDialog(getActivity());

        protected void onPreExecute() {
            this.dialogue.setMessage("Loading..");
            this.dialogue.show();

        }

        /**
         * Sends the cluster and library codes from shared preferences along with cat_no and
         * art_no, in the order onCreateView passed them.
         */
        @Override
        protected SoapObject doInBackground(String... arg0) {
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "GetSearchDetails";
            String SOAP_ACTION = "http://tempuri.org/IService/GetSearchDetails";
            String URL = "http://catalogue.example/mobileservice/Service.svc?wsdl";

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("clustercode", ConstantString.sharedpreferences.getString("ClustercodeKey",""));
            request.addProperty("lib_code",ConstantString.sharedpreferences.getString("LibrarycodeKey",""));
            request.addProperty("cat_no",arg0[0]);
            request.addProperty("art_no",arg0[1]);


            return WebServiceApi.getXMLResult(request, URL, SOAP_ACTION);
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            // Leaving the screen before the reply arrives only closes the dialog; nothing is
            // parsed.
            if (!isAdded()) { //the screen was left before the reply came
                if (this.dialogue.isShowing())
                    this.dialogue.dismiss();
                return;
            }
             // Book parsing also starts get_fileslist_task, so for books a second loading dialog
             // follows this one.
             if(Isarticle)
                 parsingSearchdetailsarticle(result.toString());
             else
                 parsingSearchdetailsbook(result.toString());


            if (this.dialogue.isShowing()) {
                this.dialogue.dismiss();
            }
        }


    }

    /**
     * Downloads one chosen file as base64 text and writes it to the Downloads folder, then posts a
     * notification when the write succeeds.
     */
    public class downloadfiles_task extends AsyncTask<String, Void, SoapObject> {

        private final ProgressDialog dialogue = new ProgressDialog(getActivity());

        /**
         * The dialog is created and shown on the UI thread before the request runs.
         */
        protected void onPreExecute() {
            this.dialogue.setMessage("Downloading file...");
            this.dialogue.show();

        }

        @Override
        protected SoapObject doInBackground(String... arg0) {
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "Downloadfile";
            String SOAP_ACTION = "http://tempuri.org/IService/Downloadfile";
            String URL = "http://catalogue.example/mobileservice/Service.svc?wsdl";

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            if(ConstantString.sharedpreferences.getString("ClustercodeKey","").toString().equals("TRNG")) //training cluster is sent by its full name
                request.addProperty("clustercode", "TRAINING");
            else
                request.addProperty("clustercode", ConstantString.sharedpreferences.getString("ClustercodeKey", "").toString());

            // Takes the file name as arg0[0] and the catalogue number as arg0[1], matching the
            // array built in the spinner listener.
            request.addProperty("filename", arg0[0]);
            request.addProperty("cat_no",arg0[1]);


            // The blocking service call runs on the background thread; onPostExecute gets its
            // result.
            return WebServiceApi.getXMLResult(request, URL, SOAP_ACTION);
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);


            // Unlike the other tasks, the dialog is closed before the isAdded check, so it goes
            // away on both paths.
            if (this.dialogue.isShowing()) {
                this.dialogue.dismiss();
            }

            // Nothing is written if the fragment has already detached.
            if (!isAdded()) //the screen was left before the reply came
                return;

            // Called before any file is written.
            ConstantString.isStoragePermissionGranted(getActivity());  //checking storage permission

            if (!result.equals(null) && !result.equals("")) {

                boolean file_saved = false; //set once the file is written, for the download notification
                try{
                    OutputStream output = null;
                    // Keeps the text between the first '=' and the next '=' or ';'. For example,
                    // "R=QUJD;" yields "QUJD". A reply with no '=' throws
                    // ArrayIndexOutOfBoundsException, which the outer catch shows as a toast.
                    String responseStr = result.toString().split("=")[1].split(";")[0]; //getting response from library server after sucessful task execution



                    if (!responseStr.equals(null)) {

                        // The match is by substring anywhere in the name, and the image branch is
                        // tested first, so a name containing both "png" and "pdf" takes the image
                        // path. Names that match neither branch write nothing and raise no
                        // notification.
                        if (selected_file.contains("jpg") || selected_file.contains("png") || selected_file.contains("jpeg")) { //if e-book have an image
                            final byte[] decodedBytes = Base64.decode(responseStr, Base64.DEFAULT); //decoding to byte array
                            try {
                                // If the bytes cannot be decoded, bitmap is null and the compress
                                // call throws. That exception is not an IOException, so it reaches
                                // the outer catch.
                                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);   //converting to bitmap
                                File path = downloadTarget(selected_file); //saving to download folder in phone / device
                                FileOutputStream fOut = new FileOutputStream(path);

                                // The picture is re-encoded as JPEG at quality 100 and written
                                // under the selected name, whatever its extension.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                                fOut.close();
                                file_saved = true;
                            } catch (FileNotFoundException e) {
                                Toast toast = Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT);
                                toast.show();
                            } catch (IOException e) {
                                Toast toast = Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT);
                                toast.show();
                            }

                        } else if (selected_file.contains("pdf")) {

                            // The PDF bytes are written to the file unchanged.
                            File file = null;
                            final byte[] decodedBytes = Base64.decode(responseStr, Base64.DEFAULT);  //decoding to byte

                            try {

                                // Both the name check in downloadTarget and any failure while
                                // closing the streams are reported by the outer IOException catch
                                // below.
                                file = downloadTarget(selected_file);  //creating new file
                                InputStream input = null;


                                try {

                                    input = new ByteArrayInputStream(decodedBytes);
                                    output = new FileOutputStream(file); //file output

                                    int read;
                                    // The buffer is the decoded array itself, and it is as long as
                                    // the input, so the first read copies every byte and the next
                                    // read returns -1.
                                    byte[] buffer = decodedBytes;
                                    while ((read = input.read(buffer)) != -1) {
                                        output.write(buffer, 0, read);
                                    }

                                    output.flush();
                                    file_saved = true;

                                } catch (IOException e) {
                                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                } finally {
                                    if (input != null) {
                                        input.close();
                                    }
                                    if (output != null) {
                                        output.close();
                                    }

                                }
                            } catch (IOException e) {
                                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show(); // resolving the file or closing the streams failed
                            }


                        }
                    } else {
                        Toast.makeText(getActivity(), "Some error occured!..", Toast.LENGTH_LONG).show();
                    }


                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_LONG).show();

                }

                // The notification is posted only after one of the two write paths finished
                // without an exception.
                if (file_saved)
                    ConstantString.showNotification(getActivity(), selected_file, getActivity(),"Download Complete", "Tap to open downloaded file");

            } else {
                Toast.makeText(getActivity(), "Error getting data!..", Toast.LENGTH_LONG).show();
            }


        }
    }
}
