/*
 * Runs a library catalogue search against a SOAP web service and shows the results in pages.
 * onCreateView reads the cluster code, library code, search text and collection from shared
 * preferences and starts SearchTask sorted by title; the sort spinner starts the same task sorted
 * by title or year. On the main thread, init copies the reply's JSON Table array into parallel
 * title, catalogue and article arrays. populatRecyclerView then shows the first 10 rows, and the
 * scroll listener appends the rest when the user drags to the end. Tapping a row opens
 * SearchDetailsActivity for that record.
 */
package com.selteza.eg4mobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selteza.eg4mobile.adaptor.ListView_Recycler_Adapter;
import com.selteza.eg4mobile.model.SearchModel;
import com.selteza.eg4mobile.task.RecyclerTouchListener;
import com.selteza.eg4mobile.task.WebServiceApi;
import com.yalantis.filter.widget.Filter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link LinearLayoutFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LinearLayoutFragment extends Fragment {

    private View view;
    private RecyclerView listRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private RelativeLayout bottomLayout;
    private ListView_Recycler_Adapter adapter;
    /**
     * Rows handed to the adapter; the list grows page by page and is built again from scratch for
     * each new result.
     */
    private ArrayList<SearchModel> listArrayList;
    private Filter mFilter;
    private String[] mTitles;
    private int[] mColors;
    private OnFragmentInteractionListener mListener;

    /**
     * Number of rows already in listArrayList, which is also the index of the first record not yet
     * shown; it stays 0 until a result is displayed.
     */
    private int Itemsbound = 0;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Parallel arrays filled by init with one slot per record in the reply, so index i in each
     * array refers to the same record.
     */
    public String[] getTitle;
    public String[] getCatno;
    public String[] getSlno;
    public String[] getArtno;
    /**
     * Gate for loading more rows: it is cleared when the list bottom is reached and set again only
     * when the user starts a drag, so reaching the end once triggers one load.
     */
    private boolean userScrolled=true;
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Search inputs read from shared preferences in onCreateView and reused by the sort spinner,
     * so every request in this fragment sends the same values.
     */
    public String collection = null;
    public String clustercode = null;
    public String lib_code = null;
    public String search_string = null;

    public LinearLayoutFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LinearLayoutFragment.
     */
    public static LinearLayoutFragment newInstance(String param1, String param2) {
        // The arguments go into a Bundle so the framework can restore them when it recreates the
        // fragment; onCreate reads them back.
        LinearLayoutFragment fragment = new LinearLayoutFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are absent when the fragment is built with the empty constructor, and then
        // both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_linear_layout, container, false);
        // A missing preference key yields an empty string, which is sent to the service as it is.
        clustercode = ConstantString.sharedpreferences.getString("ClustercodeKey", "");
        lib_code = ConstantString.sharedpreferences.getString("LibrarycodeKey", "");
        search_string = ConstantString.sharedpreferences.getString("Searchstringkey", "");
        collection = ConstantString.sharedpreferences.getString("collectionkey", "");

        // The first request sorts by title; its reply arrives on the main thread in
        // SearchTask.onPostExecute, which drives parsing and display.
        new SearchTask().execute(clustercode, lib_code, search_string, collection, "title");

        setupSort();

        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host fails at attach time with
        // a RuntimeException.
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
        // Dropped on detach so that onButtonPressed does nothing while the fragment has no host.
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
     * Copies each record's title, catalogue number and article number into the parallel arrays and
     * shows the record count. It then prepares the RecyclerView and layout manager that
     * populatRecyclerView and the scroll listener use afterwards.
     */
    private void init(JSONArray jsonArray) {
        TextView txt_view_total_books = getActivity().findViewById(R.id.txt_total);
        String total = "Total Records : " + jsonArray.length();
        txt_view_total_books.setText(total);

        // The arrays are sized to the full reply, e.g. 35 records give 35 slots, even though only
        // the first 10 are shown at first.
        getTitle = new String[jsonArray.length()];
        getCatno = new String[jsonArray.length()];
        getArtno = new String[jsonArray.length()];


        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonArray.getJSONObject(i);
            } catch (JSONException exp) {
                exp.printStackTrace();
            }
            try {
                String titl = jsonObject.getString("art_title");
                String catno = jsonObject.getString("cat_no");
                String artno = null;
                // An article number that is empty or the literal text "null" is not kept, so that
                // record's slot in getArtno stays null.
                if (!jsonObject.getString("art_no").isEmpty() && !jsonObject.getString("art_no").equals("null")) {
                    artno = jsonObject.getString("art_no");
                }


                getTitle[i] = titl;
                getCatno[i] = catno;
                if (!jsonObject.getString("art_no").isEmpty() && !jsonObject.getString("art_no").equals("null")) {
                    getArtno[i] = artno;
                }

            } catch (JSONException exp) {
                // A record missing one of the keys is logged and skipped before any of its slots
                // are assigned, so all three stay null while the loop goes on.
                exp.printStackTrace();
            }
        }

        bottomLayout = view.findViewById(R.id.loadItemsLayout_recyclerView);
        mLayoutManager = new LinearLayoutManager(getActivity());
        listRecyclerView = view.findViewById(R.id.linear_recyclerview);
        // A fixed size lets the RecyclerView skip measuring itself again when rows are added to
        // the adapter.
        listRecyclerView.setHasFixedSize(true);
        listRecyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Entry point for a search reply. It extracts the JSON object, and when the Table array has
     * rows it runs init, populatRecyclerView and implementScrollListener in that order, since each
     * needs what the previous one set up; otherwise it shows a toast.
     */
    public void parsingSearchlist(String result) {
        if (!result.equals(null) && !result.isEmpty() && !result.equals("")) {
            try {
                String responseJson = null;
                JSONArray jsonArray = null;
                JSONObject jsonObject = null;
                // The JSON payload is everything after the first '='
                responseJson = result.substring(result.indexOf("=") + 1);
                // With no '=' in the text, indexOf returns -1, so the whole reply is parsed as
                // JSON.
                jsonObject = new JSONObject(responseJson);
                jsonArray = jsonObject.getJSONArray("Table");
                if (jsonArray.length() > 0) {
                    init(jsonArray);
                    populatRecyclerView();
                    implementScrollListener();
                } else {
                    Toast.makeText(getActivity(), "No records found!..", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Any failure in parsing or display, including a reply without a Table array, ends
                // here with a generic toast.
                Toast.makeText(getActivity(), "Some error occured!..", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), "Error getting data!..", Toast.LENGTH_LONG).show();
        }
    }

//for populating recyclerview
    private void populatRecyclerView() {
        // A new list replaces the old one, so a re-sorted result starts again from the first page.
        listArrayList = new ArrayList<SearchModel>();
        // Only the first 10 records are added here; with 35 records, rows for indices 0 to 9 are
        // created and the other 25 are left for updateRecyclerView.
        if(getCatno.length > 10){
            for (int i = 0; i < 10; i++) {
                if(!getArtno.equals(null))
                {
                    // The first argument is the 1-based row number as text, so index 0 becomes
                    // "1".
                    listArrayList.add(new SearchModel(Integer.toString(i+1), getCatno[i], getArtno[i], getTitle[i], ""));

                }else {
                    listArrayList.add(new SearchModel(Integer.toString(i+1), getCatno[i], "", getTitle[i], ""));

                }

            }
        }else{
            for (int i = 0; i < getCatno.length; i++) {
                if(!getArtno.equals(null))
                {
                    listArrayList.add(new SearchModel(Integer.toString(i+1), getCatno[i], getArtno[i], getTitle[i], ""));

                }else {
                    listArrayList.add(new SearchModel(Integer.toString(i+1), getCatno[i], "", getTitle[i], ""));

                }
            }
        }

        //Number of items
        Itemsbound = listArrayList.size();

        this.adapter = new ListView_Recycler_Adapter(getActivity(), listArrayList);
        // Tapping a row opens SearchDetailsActivity with that row's catalogue and article numbers,
        // and passes the current collection value as IsArticle.
        listRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), listRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view1, int position) {
                SearchModel model = listArrayList.get(position);

                Intent i = new Intent(getActivity(), SearchDetailsActivity.class);
                i.putExtra("cat_no", model.getCat_no());
                i.putExtra("art_no", model.getArt_no());
                i.putExtra("IsArticle", collection);
                startActivity(i);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        listRecyclerView.setAdapter(this.adapter);
        adapter.notifyDataSetChanged();
    }

    //Implement scroll listener
    private void implementScrollListener() {
        // Clearing first keeps a single scroll listener, even though each new result, such as one
        // after a sort change, calls this method again.
        listRecyclerView.clearOnScrollListeners();
        listRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
                // This AbsListView constant has the same value as RecyclerView's dragging state,
                // so the flag is armed again when the user drags the list.
                if(newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
                    userScrolled = true;}

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                // The end is reached when the first visible position plus the visible count equals
                // the item count; e.g. with 10 items and rows 4 to 9 on screen, 4 + 6 = 10.
                if (userScrolled && (visibleItemCount + pastVisiblesItems) == totalItemCount) {
                    userScrolled = false;

                    updateRecyclerView();
                }
            }
        });
    }


    //Method for repopulating recycler view
    private void updateRecyclerView() {
        // Only results with more than 10 records get more rows, which matches the first-page limit
        // in populatRecyclerView.
        if(getCatno.length >10) {

            // Show Progress Layout
            bottomLayout.setVisibility(View.VISIBLE);
            // The rows are added after 300 ms through a Handler on the main thread, while the
            // bottom progress layout is visible.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int index = Itemsbound;
                    int end ;
                    // With 35 records and 10 shown, end is 10 + (35 - 10) = 35, so the remaining
                    // records are appended in one step; when all are already shown, index equals
                    // end and nothing is added.
                    if((getCatno.length)== Itemsbound + (getCatno.length - Itemsbound))
                    {
                        end = Itemsbound + (getCatno.length - Itemsbound);
                    }
                    else
                    {
                       end = Itemsbound + 100;
                    }

                        for (int i = index; i < end; i++) {
                            if(!getArtno.equals(null))
                            {
                                listArrayList.add(new SearchModel(Integer.toString(i+1), getCatno[i], getArtno[i], getTitle[i], ""));
                            }else {
                                listArrayList.add(new SearchModel(Integer.toString(i+1), getCatno[i], "", getTitle[i], ""));
                            }
                        }

                        //Update number of items
                        Itemsbound = listArrayList.size();
                        // The next scroll to the end starts from the updated Itemsbound.
                        adapter.notifyDataSetChanged();
                        // Hide Progress layout
                        bottomLayout.setVisibility(View.GONE);

                }
            }, 300);
        }
    }

    private void setupSort() {
        // setup sort spinner
        final Spinner shortSpinner = view.findViewById(R.id.spinner_sort);
        // The spinner choices come from the sort_types array; position 0 sorts by title and every
        // other position sorts by year.
        ArrayAdapter shortAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.sort_types, android.R.layout.simple_spinner_item);
        shortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        shortSpinner.setAdapter(shortAdapter);

        shortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if( i == 0){
                    // Each selection starts a new request with the stored search inputs, and its
                    // reply replaces the list through parsingSearchlist.
                    new SearchTask().execute(clustercode, lib_code, search_string, collection, "title");
                }else{
                    new SearchTask().execute(clustercode, lib_code, search_string, collection, "year");
                }
                shortAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        //end setup sort spinner
    }

    //Task for search result
    public class SearchTask extends AsyncTask<String, Void, SoapObject> {
        /**
         * The dialog is built when the task is constructed, so the fragment must be attached at
         * that point for getActivity to supply a context.
         */
        private final ProgressDialog dialogue = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            this.dialogue.setMessage("Loading..");
            this.dialogue.show();
        }

        @Override
        protected SoapObject doInBackground(String... params) {
            // Parameters are read by position: cluster code, library code, search text,
            // collection, and the sort key sent as short_by.
            SoapObject request = new SoapObject("http://tempuri.org/", "GetSearchResult");
            //Search
            request.addProperty("clustercode", params[0]);
            request.addProperty("lib_code", params[1]);
            request.addProperty("search_string", params[2]);
            request.addProperty("collection", params[3]);
            request.addProperty("short_by", params[4]);

            // The SOAP call runs here on the background thread, and its SoapObject is handed to
            // onPostExecute.
            return WebServiceApi.getXMLResult(request, "http://library-service.example/mobileservice/Service.svc?wsdl"
                    , "http://tempuri.org/IService/GetSearchResult");
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);

            if (!isAdded()) { // the screen was left before the reply came
                if (this.dialogue.isShowing())
                    this.dialogue.dismiss();
                return;
            }

            // Parsing updates views, so it runs here on the main thread, before the dialog is
            // dismissed.
            parsingSearchlist(result.toString());

            if (this.dialogue.isShowing()) {
                this.dialogue.dismiss();
            }
        }
    }

}
