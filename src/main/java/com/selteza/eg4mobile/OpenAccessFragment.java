/*
 * Shows a paged list of open-access resources fetched from a SOAP web service. onCreateView starts
 * open_access_listTask with category "All" when the network is available, and its onPostExecute
 * hands the response text to parsinglist. parsinglist reads the "Table" JSON array and calls init,
 * populatRecyclerView and implementScrollListener in that order. init fills parallel string
 * arrays, one slot per row, and populatRecyclerView shows at most ten rows. The scroll listener
 * then calls updateRecyclerView to append up to ten more each time the user drags to the end.
 * Itemsbound records how many rows listArrayList already holds.
 */
package com.selteza.eg4mobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selteza.eg4mobile.adaptor.OpenAccessAdapter;
import com.selteza.eg4mobile.holder.OpenAccessHolder;
import com.selteza.eg4mobile.model.OpenAccessModel;
import com.selteza.eg4mobile.task.RecyclerTouchListener;
import com.selteza.eg4mobile.task.WebServiceApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class OpenAccessFragment extends Fragment {

    private RecyclerView listRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private OpenAccessAdapter adapter;
    private PopupWindow mPopupWindow;
    /**
     * Static, so every instance of this fragment shares it. Each populatRecyclerView call replaces
     * it, and the row click handler reads it by adapter position.
     */
    private static ArrayList<OpenAccessModel> listArrayList;
    /**
     * Number of rows already copied from the arrays into listArrayList, which is also the index
     * where the next page starts.
     */
    private int Itemsbound = 0;
    private RelativeLayout bottomLayout;
    /**
     * Parallel arrays: index i in each refers to the same JSON row. The description and attachment
     * slots stay null when the field is empty or holds the text "null".
     */
    private String[] getTitle, getCatno, getSubject, getKeywords, getDescription, getUploadedBy, getCategory, getURL, getAttachment, getLogo;
    /**
     * Starts true, is set again when a touch drag begins, and is cleared when a page load starts.
     * Reaching the list end therefore triggers one load until the user drags again.
     */
    private boolean userScrolled = true;
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisiblesItems;
    private View view;
    private View popupView;

    private OnFragmentInteractionListener mListener;

    public OpenAccessFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // onPostExecute runs on the main thread, so it cannot run before this method returns. By
        // the time parsinglist uses them, view and listRecyclerView are already set.
        if (ConstantString.isNetworkAvailable(getActivity())) {

            // The single parameter becomes the "category" property of the SOAP request.
            String[] params = new String[]{"All"};
            new open_access_listTask().execute(params);

        } else
            Toast.makeText(getActivity(), "Please check internet connectivity..", Toast.LENGTH_LONG).show();

        view = inflater.inflate(R.layout.fragment_open_access, container, false);

        listRecyclerView = view.findViewById(R.id.rw_open_access);

        return view;
    }

    // PARSES THE SERVICE RESPONSE AND LOADS THE LIST
    private void parsinglist(String result) {

        if (!result.equals(null) && !result.isEmpty() && !result.equals("")) {

            try {
                // indexOf gives -1 when there is no "=", so substring(0) keeps the whole text.
                // Otherwise only the text after the first "=" is parsed as JSON.
                String resultString = result.substring(result.indexOf("=") + 1);

                JSONObject obj = new JSONObject(resultString);
                JSONArray ja = obj.getJSONArray("Table");

                // init must run first, because it builds the arrays and the layout manager that
                // populatRecyclerView and the scroll listener read.
                if (ja.length() > 0) {
                    init(ja);
                    populatRecyclerView();
                    implementScrollListener();
                } else {
                    listRecyclerView.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "No records found!..", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                // Any parse failure, such as a missing "Table" key, ends here with a toast and
                // leaves the list unset.
                Toast.makeText(getActivity(), "Some error occured!..", Toast.LENGTH_LONG).show();
            }

        } else
            Toast.makeText(getActivity(), "Error getting data!..", Toast.LENGTH_LONG).show();
    }

    // PARSING
    private void init(JSONArray ja) {

        // All ten arrays have length ja.length(), so updateRecyclerView can bound every index by
        // getTitle.length alone.
        getTitle = new String[ja.length()];
        getCatno = new String[ja.length()];
        getSubject = new String[ja.length()];
        getKeywords = new String[ja.length()];
        getDescription = new String[ja.length()];
        getUploadedBy = new String[ja.length()];
        getCategory = new String[ja.length()];
        getURL = new String[ja.length()];
        getAttachment = new String[ja.length()];
        getLogo = new String[ja.length()];

        for (int i = 0; i < ja.length(); i++) {

            JSONObject jo = null;
            try {
                jo = ja.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A missing key throws JSONException at that field. The later slots of row i stay null
            // and the loop goes on with the next row.
            try {
                getTitle[i] = jo.getString("res_title").trim();
                getCatno[i] = jo.getString("id").trim();
                getSubject[i] = jo.getString("sub_name").trim();
                getKeywords[i] = jo.getString("res_keywords").trim();

                // The empty and "null" checks run on the untrimmed text; only the stored value is
                // trimmed.
                if (!jo.getString("res_desc").isEmpty() && !jo.getString("res_desc").equals("null"))
                    getDescription[i] = jo.getString("res_desc").trim();

                getUploadedBy[i] = jo.getString("user_code").trim();
                getCategory[i] = jo.getString("res_sub_title").trim();
                getURL[i] = jo.getString("res_url").trim();

                //Getting attachment file.
                if (!jo.getString("file_name").isEmpty() && !jo.getString("file_name").equals("null")) {
                    getAttachment[i] = jo.getString("file_name").trim();
                }
                getLogo[i] = jo.getString("logo_file_name").trim();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // These views are set up here rather than in onCreateView. bottomLayout is the loading row
        // that updateRecyclerView shows and hides.
        bottomLayout = view.findViewById(R.id.loadItemsLayout_recyclerView);
        mLayoutManager = new LinearLayoutManager(getActivity());

        listRecyclerView.setHasFixedSize(true);
        listRecyclerView.setLayoutManager(mLayoutManager);
    }

    private void populatRecyclerView() {

        listArrayList = new ArrayList<>();

        // First page holds at most ten rows. With 25 rows, indices 0 to 9 are added; with 7 rows,
        // all 7 are added.
        if (getCatno.length > 10) {
            for (int i = 0; i < 10; i++) {
                // The first model argument is always an empty string, and the getCatno values are
                // not passed to the model.
                listArrayList.add(new OpenAccessModel("", getTitle[i], getSubject[i], getKeywords[i], getDescription[i], getUploadedBy[i], getCategory[i], getURL[i], getAttachment[i], getLogo[i]));
            }

        } else {

            for (int i = 0; i < getCatno.length; i++) {
                listArrayList.add(new OpenAccessModel("", getTitle[i], getSubject[i], getKeywords[i], getDescription[i], getUploadedBy[i], getCategory[i], getURL[i], getAttachment[i], getLogo[i]));
            }
        }

        // With 25 rows this gives Itemsbound = 10, so the next page starts at index 10.
        Itemsbound = listArrayList.size();
        adapter = new OpenAccessAdapter(getActivity(), listArrayList);

        //Add click handling to RecyclerView items.
        listRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), listRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                // Looks up the row in listArrayList, which holds the same model objects the
                // adapter displays.
                final OpenAccessModel openAccessModel = listArrayList.get(position);
                // Wraps the tapped row's view to reach its buttons. The listeners below are
                // attached when the row is tapped, not when the adapter binds it.
                final OpenAccessHolder mainHolder = new OpenAccessHolder(view);

                mainHolder.btn_access_online.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opens the record's res_url in whatever app handles ACTION_VIEW for that
                        // URI.
                        Uri uri = Uri.parse(openAccessModel.getURL());
                        Intent in = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(in);
                    }
                });

                mainHolder.btn_vw_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // "View more" lets the description wrap and swaps which toggle button is
                        // visible. "View less" below reverses both steps.
                        mainHolder.lbl_description.setSingleLine(false);
                        mainHolder.btn_vw_more.setVisibility(View.GONE);
                        mainHolder.btn_vw_less.setVisibility(View.VISIBLE);

                    }
                });

                mainHolder.btn_vw_less.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        mainHolder.lbl_description.setSingleLine(true);
                        mainHolder.btn_vw_more.setVisibility(View.VISIBLE);
                        mainHolder.btn_vw_less.setVisibility(View.GONE);

                    }
                });

                // Rows with a null or empty attachment get no attachment listener. A name
                // containing ".pdf" anywhere wires the PDF button; any other name wires the movie
                // button. Both open WebViewActivity with the same built URL under the key "uri".
                if (!TextUtils.isEmpty(openAccessModel.getAttachment())) {

                    if (openAccessModel.getAttachment().contains(".pdf")) {

                        mainHolder.btn_vw_pdf.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The file URL is a fixed base path plus the stored cluster code,
                                // the "/ebooks/ir/" folder and the attachment file name.
                                String base_url = "http://library-service.example/mobileservice/dfiles/digital_files/" + ConstantString.sharedpreferences.getString("ClustercodeKey", "") + "/ebooks/ir/";
                                String uri = base_url + openAccessModel.getAttachment();
                                Intent nI = new Intent(getActivity(), WebViewActivity.class);
                                Bundle b = new Bundle();
                                b.putString("uri", uri);

                                nI.putExtras(b);
                                startActivity(nI);

                            }
                        });
                    } else {

                        mainHolder.btn_vw_movie.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                String base_url = "http://library-service.example/mobileservice/dfiles/digital_files/" + ConstantString.sharedpreferences.getString("ClustercodeKey", "") + "/ebooks/ir/";
                                String uri = base_url + openAccessModel.getAttachment();
                                Intent nI = new Intent(getActivity(), WebViewActivity.class);
                                Bundle b = new Bundle();
                                b.putString("uri", uri);

                                nI.putExtras(b);
                                startActivity(nI);
                            }
                        });
                    }
                }

            }

            // Long presses are ignored.
            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // The adapter is attached only after the touch listener is registered, and
        // notifyDataSetChanged then draws the first page.
        listRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void implementScrollListener() {
        listRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Compares against the AbsListView constant, whose value equals RecyclerView's
                // dragging state, so the flag is set when the user starts a drag.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                    userScrolled = true;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                // The end is reached when the first visible position plus the number of visible
                // children equals the item count. For example, first visible 4 plus 6 children
                // equals 10 items, which triggers a load.
                if (userScrolled && (visibleItemCount + pastVisiblesItems) == totalItemCount) {
                    userScrolled = false;
                    updateRecyclerView();
                }
            }
        });
    }

    // Method for repeating task - dynamic loading of RecyclerView items.
    private void updateRecyclerView() {

        // Lists of ten rows or fewer were shown in full on the first page, so they never load
        // more.
        if (getTitle.length > 10) {
            bottomLayout.setVisibility(View.VISIBLE);

            // Handler to show the loading layout for a while before adding the next items
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Computes min(Itemsbound + 10, getTitle.length). With 25 rows and Itemsbound
                    // 20, the remainder 5 is under 10, so the limit is 25. Once every row is
                    // loaded the limit equals Itemsbound, and the run adds nothing.
                    int nextLimit = (getTitle.length - Itemsbound) < 10 ? Itemsbound + (getTitle.length - Itemsbound) : Itemsbound + 10;

                    for (int i = Itemsbound; i < nextLimit; i++) {
                        listArrayList.add(new OpenAccessModel("", getTitle[i], getSubject[i], getKeywords[i], getDescription[i], getUploadedBy[i], getCategory[i], getURL[i], getAttachment[i], getLogo[i]));
                    }

                    // update data in our adapter
                    Itemsbound = listArrayList.size();
                    // Itemsbound now equals the list size, so the next end-of-list scroll
                    // continues from here.
                    adapter.notifyDataSetChanged();
                    bottomLayout.setVisibility(View.GONE);
                }
            }, 3000);
        }
    }

    //This AsyncTask class is responsible for loading data on background thread while the UI is busy. - Open Access
    public class open_access_listTask extends AsyncTask<String, Void, SoapObject> {

        /**
         * The dialog is built when the task is constructed, using the current activity, so the
         * task must be created while the fragment is attached.
         */
        private final ProgressDialog dialogue = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {

            dialogue.setMessage("Loading..");
            dialogue.show();
        }

        @Override
        protected SoapObject doInBackground(String... arg0) {

            // Calls the service's GetOpenaccess operation with the cluster and library codes
            // stored in shared preferences.
            SoapObject request = new SoapObject("http://tempuri.org/", "GetOpenaccess");
            request.addProperty("clustercode", ConstantString.sharedpreferences.getString("ClustercodeKey", ""));
            request.addProperty("lib_code", ConstantString.sharedpreferences.getString("LibrarycodeKey", ""));
            request.addProperty("category", arg0[0]);

            return WebServiceApi.getXMLResult(request, "http://library-service.example/mobileservice/Service.svc?wsdl", "http://tempuri.org/IService/GetOpenaccess");
        }

        @Override
        protected void onPostExecute(SoapObject result) {

            super.onPostExecute(result);
            // If the fragment was detached during the request, only the dialog is closed and the
            // result is dropped. parsinglist needs the activity and the views.
            if (!isAdded()) {
                if (dialogue.isShowing())
                    dialogue.dismiss();
                return;
            }
            // The text form of the SoapObject is what parsinglist cuts at the first "=". Parsing
            // happens before the dialog is dismissed.
            parsinglist(result.toString());
            if (dialogue.isShowing())
                dialogue.dismiss();
        }
    }

    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }

}
