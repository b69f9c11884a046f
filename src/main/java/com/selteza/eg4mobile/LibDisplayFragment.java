/*
 * Shows a library's racks and the books on a chosen rack, using a SOAP service. onCreateView reads
 * the cluster and library codes from shared preferences and starts LoDListTask with action "list".
 * The task's result text goes to parsingLoDList, which reads the shared action_type field to
 * decide whether to fill the horizontal rack list or the vertical book list. Tapping a rack sets
 * action_type to "booklist" and reruns the task with that rack's name; tapping a book opens a
 * full-screen detail popup. Because action_type is read only when the response arrives, it must be
 * set before each task is started.
 */
package com.selteza.eg4mobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selteza.eg4mobile.adaptor.RackBookAdaptor;
import com.selteza.eg4mobile.adaptor.RacksAdaptor;
import com.selteza.eg4mobile.model.Racks;
import com.selteza.eg4mobile.model.Racks_book;
import com.selteza.eg4mobile.task.RecyclerTouchListener;
import com.selteza.eg4mobile.task.WebServiceApi;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class LibDisplayFragment extends Fragment {


    private RecyclerView rv_racks, rv_books;

    /**
     * Static, so every instance of this fragment shares them; each non-empty response replaces
     * both with new lists.
     */
    private static List<Racks_book> racksBookList;
    private static List<Racks> racksList;


    private RackBookAdaptor rackBookAdaptor;
    private RacksAdaptor racksAdaptor;

    private OnFragmentInteractionListener mListener;

    /**
     * Set to true once parsingSpinnerList has attached its adapter and selection listener.
     */
    private boolean isbind=false;
    /**
     * action_type picks the branch in parsingLoDList: "list" fills racks, any other value fills
     * books. clustercode and lib_code are set once in onCreateView and sent with every later
     * request.
     */
    private  String clustercode=null, lib_code=null, rack_no=null,action_type=null,selected_location=null;
    View view;
    private Spinner spinner_location;
    /**
     * Holds the current book-detail popup so a new tap can dismiss the one already showing.
     */
    private PopupWindow mPopupWindow;

    View popupView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ((AuthActivity) getActivity()).getSupportActionBar().setTitle("Library on Display");
         view = inflater.inflate(R.layout.fragment_lib_display, container, false);
        // A missing key yields an empty string, and the request is still sent with it.
        clustercode = ConstantString.sharedpreferences.getString("ClustercodeKey","");
        lib_code = ConstantString.sharedpreferences.getString("LibrarycodeKey","");

       action_type="list";
        // The argument order must match doInBackground: clustercode, lib_code, rack_no (empty
        // here), then action_type.
        new LoDListTask().execute(clustercode,lib_code,"",action_type);
        return view;
    }

    /**
     * Turns the service reply into list rows. It cuts off the text up to the first '=', parses the
     * rest as a JSON object and walks its "Table" array. It then binds the rack or book recycler,
     * depending on action_type.
     */
    public void parsingLoDList(String result) {


        if (!result.equals(null) && !result.isEmpty() && !result.equals("")) {

            try {

                // The JSON payload is everything after the first '='
                String responseJson = result.substring(result.indexOf("=") + 1);


                // If there is no '=', indexOf gives -1 and substring(0) keeps the whole string.
                JSONObject jsonObject = new JSONObject(responseJson);

                // getJSONArray throws when "Table" is absent, which ends in the outer catch and
                // its error toast.
                JSONArray cdlArray = jsonObject.getJSONArray("Table");

                if (cdlArray.length() > 0) {

                    // Both lists are rebuilt for each non-empty reply, so rows from earlier
                    // replies never pile up.
                    racksList = new ArrayList<>();
                    racksBookList = new ArrayList<>();


                    for (int i = 0; i < cdlArray.length(); i++) {
                        JSONObject obj = null;
                        try {
                            obj = cdlArray.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The match ignores case, so "LIST" also counts as a rack row. A rack
                        // takes its name from physical_location and its second field from jyear,
                        // with a fixed rack drawable.
                        if(action_type.equalsIgnoreCase("list")){
                        racksList.add(new Racks(obj.getString("physical_location"), obj.getString("jyear"), R.drawable.book_rack));
                        }
                        else{

                            String Token=obj.getString("cat_no");
                            String ISBN=obj.getString("standard_no");
                            // Every ".0" is removed from the catalogue number, so "1234.0" becomes
                            // "1234" before it is used in the file path.
                            Token=Token.replace(".0","");
                            String imageurl=null;
                            // The token appears twice, as the folder name and as the file-name
                            // prefix, so each extension below is tried on that same prefix.
                            String paths="https://files.example/mobile/dfiles/digital_files/"+ConstantString.sharedpreferences.getString("ClustercodeKey","")+"/ebooks/"+Token+"/"+Token;

                            // Try each known cover photo extension, then fall back to the ISBN cover service
                            if (ConstantString.exists(paths + "_coverphoto.jpg")) {
                                imageurl = paths + "_coverphoto.jpg";
                            } else  if (ConstantString.exists(paths + "_coverphoto.gif")) {
                                imageurl = paths + "_coverphoto.gif";
                            }else  if (ConstantString.exists(paths + "_coverphoto.png")) {
                                imageurl = paths + "_coverphoto.png";
                            }else  if (ConstantString.exists(paths + "_coverphoto.jpeg")) {
                                imageurl = paths + "_coverphoto.jpeg";
                            }else  if (ConstantString.exists(paths + "_coverphoto.bmp")) {
                                imageurl = paths + "_coverphoto.bmp";
                            }else if (ConstantString.exists(paths + "_coverphoto.tif")) {
                                imageurl = paths + "_coverphoto.tif";
                            }else if (ConstantString.exists(paths + "_coverphoto.tiff")) {
                                imageurl = paths + "_coverphoto.tiff";
                            }
                            else {
                                // getString gives the text "null" for a JSON null, so that value
                                // is excluded as well as an empty one.
                                if(!TextUtils.isEmpty(ISBN)&& !ISBN.equals("null")) {
                                    // Hyphens are removed from the ISBN, so "12-34" becomes "1234"
                                    // in the cover URL.
                                    imageurl = "https://covers.openlibrary.org/b/isbn/"+ISBN.replace("-","") +"-S.jpg?default=false";
                                    // The ISBN cover is kept only when the exists check passes;
                                    // otherwise the row has no image URL.
                                    if(!ConstantString.exists(imageurl))
                                        imageurl=null;
                                }
                                else
                                    imageurl=null;
                            }


                            // The imprint line is built from the publisher, then " at " place,
                            // then " in " year, each part only when present. For example,
                            // publisher "P", place "C" and year "Y" give "P at C in Y", and an
                            // empty place gives "P in Y".
                            String inprintlist=obj.getString("pub_name");
                            if(!obj.getString("pub_place").isEmpty())
                                inprintlist +=" at " + obj.getString("pub_place");
                            if(!obj.getString("year_of_pub").isEmpty())
                                inprintlist +=" in " + obj.getString("year_of_pub");

                            // The raw cat_no is stored, not the trimmed token, and the library
                            // code comes from the fragment rather than the row. The argument order
                            // must match the Racks_book constructor.
                            racksBookList.add(new Racks_book(obj.getString("cat_no"),lib_code, obj.getString("title"),obj.getString("author"),obj.getString("year_of_pub")
                                    ,imageurl,obj.getString("editor"),inprintlist,obj.getString("lang_name")
                                    ,obj.getString("edition"),obj.getString("sub_name"),obj.getString("format_code"),obj.getString("mtrl_type"),obj.getString("url"),obj.getString("standard_no")));
                        }


                    }

                    // In rack mode the book list is hidden. In book mode it is shown, and the rack
                    // list stays on screen so another rack can be picked.
                    if(action_type=="list") {
                        setRacks_recycler(racksList);
                        rv_books = view.findViewById(R.id.rv_books);
                        rv_books.setVisibility(View.GONE);
                    }
                    else {
                        setBooks_recycler(racksBookList);
                        rv_books = view.findViewById(R.id.rv_books);
                        rv_books.setVisibility(View.VISIBLE);
                    }

                } else {
                    // With an empty Table only the book list is hidden; the rack list keeps its
                    // previous rows.
                    Toast.makeText(getActivity(), "No records found!..", Toast.LENGTH_LONG).show();
                    rv_books = view.findViewById(R.id.rv_books);
                    rv_books.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                // Any failure while parsing or binding ends here. Rows read before the failure
                // stay in the lists.
                Toast.makeText(getActivity(), "Some error occured!..", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), "Error getting data!..", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Fills the location spinner from a reply in the same "Table" format. It keeps a
     * position-to-location map, and choosing an entry reruns the rack query filtered by that
     * location. The spinner is looked up in the activity, not in this fragment's view.
     */
    public void parsingSpinnerList(String result) {

        final HashMap<Integer, String> spinnerMap = new HashMap<Integer, String>();

        if (!result.equals(null) && !result.isEmpty() && !result.equals("")) {

            try {

                String responseJson = result.substring(result.indexOf("=") + 1);

                JSONObject jsonObject = new JSONObject(responseJson);

                String[] strName = null;
                JSONArray cdlArray = jsonObject.getJSONArray("Table");
                spinner_location = getActivity().findViewById(R.id.spinner_rack_list);
                // strName and spinnerMap hold the same text at each index, so the map turns a
                // selected position back into its location.
                strName = new String[cdlArray.length()];
                for (int i = 0; i < cdlArray.length(); i++) {
                    JSONObject obj = null;
                    obj = cdlArray.getJSONObject(i);
                    strName[i] = obj.getString("physical_location");
                    String strcode = obj.getString("physical_location");
                    spinnerMap.put(i, strcode);
                }
                ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, strName);
                stringArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
                spinner_location.setAdapter(stringArrayAdapter);


                spinner_location.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                        selected_location = spinnerMap.get(spinner_location.getSelectedItemPosition());
                        // action_type is reset before starting the task, so the reply is parsed as
                        // racks even after a book list has been shown.
                        action_type="list";
                        new LoDListTask().execute(clustercode,lib_code,selected_location,action_type);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {



                    }
                });

            isbind=true;

            } catch (Exception ex) {
                Toast.makeText(getActivity(), "Some error occured!..", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), "Error getting data!..", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Binds racks to a horizontal recycler with a new adapter. A tap switches to book mode for
     * that rack. The click handler reads the list passed in here, not the static field.
     */
    private void setRacks_recycler(final List<Racks> racksList) {

        rv_racks = view.findViewById(R.id.rv_racks);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rv_racks.setLayoutManager(layoutManager);
        racksAdaptor = new RacksAdaptor(getActivity(), racksList);

        rv_racks.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), rv_racks, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Racks _racksBook = racksList.get(position);

                // This must be set before execute, because parsingLoDList reads action_type only
                // when the reply comes back.
                action_type="booklist";

                // The rack's name is sent as the rack_no parameter.
                new LoDListTask().execute(clustercode,lib_code,_racksBook.getName(),action_type);


            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        rv_racks.setAdapter(racksAdaptor);


    }

    /**
     * Binds books to a vertical recycler. Tapping a row inflates a new detail view and shows it in
     * a full-screen PopupWindow built from that row's model.
     */
    private void setBooks_recycler(final List<Racks_book> racksBookList){

            rv_books = view.findViewById(R.id.rv_books);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            rv_books.setLayoutManager(layoutManager);
            rackBookAdaptor = new RackBookAdaptor(getActivity(), racksBookList);

            rv_books.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), rv_books, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, final int position) {
                    final Racks_book racksBookModel = racksBookList.get(position);


                    LayoutInflater inflater = (LayoutInflater) getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    // Inflate the custom layout/view
                    popupView = inflater.inflate(R.layout.lib_display_details,null);

                    // Closes any popup still showing, so only one detail window is open at a time.
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    // Initialize a new instance of popup window
                    mPopupWindow = new PopupWindow(
                            popupView,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );
                    mPopupWindow.dismiss();
                    ImageView img_cover =popupView.findViewById(R.id.img_cover);
                    ImageView img_webAccess =popupView.findViewById(R.id.img_btn_webAccess);
                    TextView txtClose = popupView.findViewById(R.id.txt_close);
                    TextView txt_edition = popupView.findViewById(R.id.txt_edition);
                    TextView txt_language = popupView.findViewById(R.id.txt_language);
                    TextView lbl_material_type = popupView.findViewById(R.id.lbl_material_type);
                    TextView lbl_title = popupView.findViewById(R.id.lbl_title);
                    TextView txt_author = popupView.findViewById(R.id.txt_author);
                    TextView lbl_publisher = popupView.findViewById(R.id.lbl_publisher);
                    TextView lbl_subject = popupView.findViewById(R.id.lbl_subject);
                    TextView lbl_ISBN = popupView.findViewById(R.id.lbl_ISBN);

                    TextView lbl_keyword = popupView.findViewById(R.id.lbl_keyword);
                    TextView lbl_multi_vol = popupView.findViewById(R.id.lbl_multi_vol);

                    // The close text dismisses the popup stored in the field, which at that moment
                    // is the one built just above.
                    txtClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPopupWindow.dismiss();
                        }
                    });

                    // The web-access icon appears only when the book has an online link. INVISIBLE
                    // hides it but keeps its space in the layout. A tap opens the trimmed link
                    // with ACTION_VIEW.
                    if(!racksBookModel.getOnlineAccess().isEmpty()) {
                        img_webAccess.setVisibility(View.VISIBLE);
                        img_webAccess.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                  Uri uri = null;
                                      try {
                                          uri = Uri.parse(racksBookModel.getOnlineAccess().trim());
                                      } catch (Exception e) {
                                          e.printStackTrace();
                                      }
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                            }
                        });
                    }else
                        img_webAccess.setVisibility(View.INVISIBLE);

                    // Picasso shows no_image while loading and the terrain drawable if loading
                    // fails. fit() scales the image to the ImageView's size.
                    Picasso.get()
                            .load(racksBookList.get(position).getImageUrl())
                            .error(R.drawable.ic_terrain_grey_24dp)
                            .placeholder(R.drawable.no_image)
                            .fit()
                            .into(img_cover);

                    // Each field sets its text and becomes visible only when it is non-empty;
                    // empty fields keep the layout's own visibility.
                    if(!racksBookModel.getEdition().isEmpty()) {
                        txt_edition.setText(racksBookModel.getEdition());
                        txt_edition.setVisibility(View.VISIBLE);
                    }

                    if(!racksBookModel.getLanguage().isEmpty()) {
                        txt_language.setText(racksBookModel.getLanguage());
                        txt_language.setVisibility(View.VISIBLE);
                    }
                    if(!racksBookModel.getType().isEmpty()) {
                        lbl_material_type.setText(racksBookModel.getType());
                        lbl_material_type.setVisibility(View.VISIBLE);
                    }
                     if(!racksBookModel.getTitle().isEmpty()) {
                        lbl_title.setText(racksBookModel.getTitle());
                        lbl_title.setVisibility(View.VISIBLE);
                    }
                    if(!racksBookModel.getAuthor().isEmpty()) {
                        txt_author.setText(racksBookModel.getAuthor());
                        txt_author.setVisibility(View.VISIBLE);
                    }

                    // The view ids do not match their content: lbl_publisher shows contributors,
                    // lbl_subject shows the imprint, lbl_keyword shows the subject and
                    // lbl_multi_vol shows the format.
                    if(!racksBookModel.getContributors().isEmpty()) {
                        lbl_publisher.setText("Contibuters :  " + racksBookModel.getContributors());
                        lbl_publisher.setVisibility(View.VISIBLE);
                    }

                    if(!racksBookModel.getImprint().isEmpty()) {
                        lbl_subject.setText("Imprint :  " + racksBookModel.getImprint());
                        lbl_subject.setVisibility(View.VISIBLE);
                    }

                    if(!racksBookModel.getISBN().isEmpty()) {
                        lbl_ISBN.setText("ISBN :  " + racksBookModel.getISBN());
                        lbl_ISBN.setVisibility(View.VISIBLE);
                    }

                    if(!racksBookModel.getSubject().isEmpty()) {
                        lbl_keyword.setText("Subject :  " + racksBookModel.getSubject());
                        lbl_keyword.setVisibility(View.VISIBLE);
                    }
                    if(!racksBookModel.getFormat().isEmpty()) {
                        lbl_multi_vol.setText("Format :  " + racksBookModel.getFormat());
                        lbl_multi_vol.setVisibility(View.VISIBLE);
                    }


                    // Set an elevation value for popup window
                    mPopupWindow.setElevation(10.0f);

                    // Set the location of the window on the screen
                    mPopupWindow.showAtLocation(rv_books, Gravity.CENTER, 0,0);
                    // These flags are set after showAtLocation, so update() is needed to apply
                    // them to the window that is already showing.
                    mPopupWindow.setOutsideTouchable(true);
                    mPopupWindow.setFocusable(true);
                    mPopupWindow.update();

                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));

            rv_books.setAdapter(rackBookAdaptor);

        }


    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Runs one GetLibraryonDisplay call per execute. An AsyncTask runs only once, so every request
     * creates a new instance. Its progress dialog is built from getActivity() when the task is
     * created, so the fragment must be attached at that point.
     */
    public class LoDListTask extends AsyncTask<String,Void,SoapObject> {


        private final ProgressDialog dialogue = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            dialogue.setMessage("Loading..");
            dialogue.show();

        }


        /**
         * Copies the four positional parameters into the SOAP request by name, then hands it to
         * WebServiceApi with the endpoint and SOAP action.
         */
        @Override
        protected SoapObject doInBackground(String... params) {

            String NAMESPACE = "http://tempuri.org/";
            String URL = "http://library-service.example/mobileservice/Service.svc?wsdl";
            String SOAP_ACTION = "http://tempuri.org/IService/GetLibraryonDisplay";
            String METHOD = "GetLibraryonDisplay";

            SoapObject request = new SoapObject(NAMESPACE, METHOD);

            request.addProperty("clustercode", params[0]);
            request.addProperty("lib_code", params[1]);
            request.addProperty("rack_no", params[2]);
            request.addProperty("action_type", params[3]);

            return WebServiceApi.getXMLResult(request,URL,SOAP_ACTION);
        }

        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // If the fragment is no longer attached, it only closes the dialog and skips parsing,
            // because parsing uses getActivity() and the inflated view.
            if (!isAdded()) {
                if (dialogue.isShowing())
                    dialogue.dismiss();
                return;
            }
            // The SOAP object's string form is what parsingLoDList scans for the first '='.
            parsingLoDList(result.toString());

            if (dialogue.isShowing())
                dialogue.dismiss();

        }
    }

    /**
     * Callback contract for a host that wants to receive a Uri from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
