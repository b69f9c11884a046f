/*
 * Runs a catalogue search screen where a text box, a collection spinner and a sort spinner drive a
 * SOAP call, and the records in the reply are listed in a RecyclerView that grows as the user
 * scrolls. Each search goes through SearchTask, whose onPostExecute passes the reply text to
 * parsingSearchlist. That method strips the prefix, reads the "Table" array, then calls init,
 * populatRecyclerView and initScrollListener in that order. init fills parallel arrays that the
 * list rows and loadMore later read by index, so it must run before either of them. The search
 * text and chosen collection are saved to shared preferences, and the cluster and library codes
 * are read from there.
 */
package com.selteza.eg4mobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * The host activity must implement OnFragmentInteractionListener, or onAttach throws. The whole
 * current result set is kept in memory and shown to the user in pages.
 */
public class SearchFragment extends Fragment {

    /**
     * These two keys are written by newInstance and read back by onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private View view;

    private RecyclerView listRecyclerView;
    private ArrayList<SearchModel> listArrayList;
    private LinearLayoutManager mLayoutManager;

    /**
     * Parallel arrays with one slot per record of the last reply, filled by init and read by
     * position when list rows are built.
     */
    private String[] getTitle, getCatno, getArtno, getSlno;
    /**
     * collection holds the service value ("Main", "Article", "Journals" or "News") that onClick
     * maps from the spinner label. The two codes are read from shared preferences in onCreateView.
     */
    private String collection = null, clustercode = null, lib_code = null;
    /**
     * Set true by the first user search. After that, onCreateView no longer starts its default
     * search when the view is rebuilt.
     */
    private boolean isclicked = false ;
    private String search_string = null;

    private TextView editText;
    private ListView_Recycler_Adapter adapter;

    private Spinner spinner_collection;
    /**
     * The raw spinner label, updated on each selection and mapped to a service value only when a
     * search starts.
     */
    private String selected_collection;
    private RelativeLayout bottomLayout;
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisiblesItems;

    private boolean userScrolled = false;
    /**
     * Keeps loadMore from running again on repeated scroll callbacks. It stays true from the
     * scroll trigger until loadMore, or the runnable it posts, clears it.
     */
    private boolean isLoading = false;
    /**
     * The number of rows shown after the first page, set by populatRecyclerView.
     */
    private int Itemsbound = 0;

    public SearchFragment() {

    }

    /**
     * Stores the two strings in the arguments bundle so they survive recreation of the fragment.
     */
    public static SearchFragment newInstance(String param1, String param2) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Builds the view, wires search to the keyboard action and binds the collection spinner.
     * Unless a user search has already run, it then starts a default title-sorted search of "Main"
     * with empty search text.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_search, container, false);

        //Set RecyclerView
        listRecyclerView = view.findViewById(R.id.linear_recyclerview);

        editText = view.findViewById(R.id.txt_search_string);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is handled. Returning false for any other
                // action leaves it to the text view's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    editText.clearFocus();
                    // The soft keyboard is hidden before the search so it does not cover the
                    // results. onClick reads from this.view, so the argument passed to it is not
                    // used.
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    onClick(view);
                    handled = true;
                }
                return handled;
            }
        });
        bindSpinner_collection(view);

        clustercode = ConstantString.sharedpreferences.getString("ClustercodeKey", "");
        lib_code = ConstantString.sharedpreferences.getString("LibrarycodeKey", "");

        if (!isclicked) {
            collection = "Main";
            // The arguments are, in order, cluster code, library code, search text, collection and
            // sort key, which match params[0] to params[4] in doInBackground.
            new SearchTask().execute(clustercode, lib_code, "", collection, "title");
        }

        return view;
    }

    /**
     * Fills the spinner with four labels, and its listener copies each chosen label into
     * selected_collection for onClick to map.
     */
    private void bindSpinner_collection(View view) {
        HashMap<String, String> hmap = new HashMap<String, String>();
        String[] spinnerArray = {"Books & Monographs", "Journals", "Articles", "News Items"};
        hmap.put("0", "Books & Jounrals");
        hmap.put("2", "Journals");
        hmap.put("1", "Articles");
        hmap.put("3", "News Items");

        spinner_collection = view.findViewById(R.id.Spinner_Collection);
        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinner_collection.setAdapter(spinnerArrayAdapter);

        spinner_collection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selected_collection = spinner_collection.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });
    }

    /**
     * Forwards the Uri only while a host is attached, because onDetach sets mListener to null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Starts a user search. It trims the text box, maps the spinner label, saves both values,
     * shows the sort bar and the list, runs the search and then builds the sort spinner. Any
     * exception thrown along the way ends in a generic error toast.
     */
    public void onClick(View view) {
        try {
            search_string = ((TextView) this.view.findViewById(R.id.txt_search_string)).getText().toString().trim();
            if (!search_string.isEmpty() && !search_string.equals(null) && !search_string.equals("")) {
                // The mapping is: "Articles" becomes "Article", "News Items" becomes "News",
                // "Journals" stays the same, and any other label, such as "Books & Monographs",
                // becomes "Main".
                collection = selected_collection;
                if (collection.equals("Articles")) {
                    collection = "Article";
                } else if (collection.equals("Journals")) {
                    collection = "Journals";
                } else if (collection.equals("News Items")) {
                    collection = "News";
                } else {
                    collection = "Main";
                }
                //SharedPreferences
                ConstantString.Pref_editor = ConstantString.sharedpreferences.edit();
                ConstantString.Pref_editor.putString("Searchstringkey", search_string);
                ConstantString.Pref_editor.putString("collectionkey", collection);
                // commit writes synchronously, so the saved values are stored before the request
                // is sent.
                ConstantString.Pref_editor.commit();

                isclicked = true;

                this.view.findViewById(R.id.lt_sort).setVisibility(View.VISIBLE);
                listRecyclerView.setVisibility(View.VISIBLE);
                new SearchTask().execute(clustercode, lib_code, search_string, collection, "title");
                setupSort();
            } else {
                Toast.makeText(getContext(), "Please Enter Text!", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(getContext(), "Some error occured...!", Toast.LENGTH_LONG).show();
        }
    }

    private void init(JSONArray jsonarray) {
        JSONObject jsonobject = null;

        // txt_total is looked up in the activity, not in this fragment's view. With 40 records,
        // for example, it reads "Total Records : 40".
        TextView txt_total = getActivity().findViewById(R.id.txt_total);
        String total = "Total Records : " + jsonarray.length();
        txt_total.setText(total);

        // All three arrays are replaced on each search, so loadMore and the row builders always
        // see the latest reply.
        getTitle = new String[jsonarray.length()];
        getCatno = new String[jsonarray.length()];
        getArtno = new String[jsonarray.length()];

        for (int i = 0; i < jsonarray.length(); i++) {
            try {
                jsonobject = jsonarray.getJSONObject(i);
            } catch (JSONException e) {
                jsonobject = null;
                e.printStackTrace();
            }
            try {
                // A missing key raises a JSONException, which is caught for each record. That
                // record's remaining slots stay null and the loop moves on to the next record.
                String gettitle = jsonobject.getString("art_title");
                String getCatNo = jsonobject.getString("cat_no");
                getTitle[i] = gettitle;
                getCatno[i] = getCatNo;
                // art_no stays null when empty or "null"
                getArtno[i] = jsonobject.getString("art_no").isEmpty() || jsonobject.getString("art_no").equals("null") ? null : jsonobject.getString("art_no");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The bottom loading bar and a new LinearLayoutManager are set up here for each result set
        // that is received.
        bottomLayout = view.findViewById(R.id.loadItemsLayout_recyclerView);
        mLayoutManager = new LinearLayoutManager(getActivity());
        listRecyclerView = view.findViewById(R.id.linear_recyclerview);
        listRecyclerView.setHasFixedSize(true);
        listRecyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Empty input gives an error toast. A reply whose "Table" array is empty hides the sort bar
     * and the list and shows a no-records toast, and any parse failure gives a generic toast.
     */
    public void parsingSearchlist(String responsedata) {
        String result = null;

        if (!responsedata.equals(null) && !responsedata.isEmpty() && !responsedata.equals("")) {
            try {
                // Drop the part before the first '='; the rest, with any later '=', is the JSON
                result = responsedata.substring(responsedata.indexOf("=") + 1);
                // For the reply a={"Table":[]}, indexOf returns 1 and the text parsed is
                // {"Table":[]}. With no '=' at all, indexOf returns -1, so the whole string is
                // parsed.
                JSONObject json_main = new JSONObject(result);
                JSONArray json_array = json_main.getJSONArray("Table");
                // Order matters here: the scroll listener reads listArrayList and the arrays, so
                // both must be filled first.
                if (json_array.length() > 0) {
                    init(json_array);
                    populatRecyclerView();
                    initScrollListener();
                } else {
                    view.findViewById(R.id.lt_sort).setVisibility(View.GONE);
                    listRecyclerView.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "No records found!..", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                Toast.makeText(getActivity(), "Some error occured!..", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), "Error getting data!..", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the first page of at most 25 rows, with 1-based row numbers as strings. With 40
     * records rows 1 to 25 are shown, and with 12 records all 12 are shown. It then binds tap
     * handling and installs a new adapter.
     */
    private void populatRecyclerView() {
        listArrayList = new ArrayList<>();

        if(getCatno.length>25){
            for (int i = 0; i < 25; i++) {
                if(!getArtno.equals(null)) {
                    listArrayList.add(new SearchModel(Integer.toString(i + 1), getCatno[i], getArtno[i], getTitle[i], ""));
                }else{
                    listArrayList.add(new SearchModel(Integer.toString(i + 1), getCatno[i], "", getTitle[i], ""));
                }
            }
        }else{
            for (int i = 0; i < getCatno.length; i++) {
                if(!getArtno.equals(null)) {
                    listArrayList.add(new SearchModel(Integer.toString(i + 1), getCatno[i], getArtno[i], getTitle[i], ""));
                }else{
                    listArrayList.add(new SearchModel(Integer.toString(i + 1), getCatno[i], "", getTitle[i], ""));
                }
            }
        }

        Itemsbound = listArrayList.size();
        adapter = new ListView_Recycler_Adapter(getActivity(), listArrayList);

        // A tap looks up listArrayList by its position. The detail screen receives the row's
        // cat_no and art_no, plus the current collection value as IsArticle.
        listRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), listRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                SearchModel model = listArrayList.get(position);
                Intent intent = new Intent(getActivity(), SearchDetailsActivity.class);
                // CLEAR_TOP together with SINGLE_TOP reuses an existing SearchDetailsActivity in
                // the task instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("cat_no", model.getCat_no());
                intent.putExtra("art_no", model.getArt_no());
                intent.putExtra("IsArticle", collection);
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        listRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initScrollListener() {
        // Clearing first means only one scroll listener stays attached across repeated searches.
        listRecyclerView.clearOnScrollListeners();
        listRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (!isLoading) {
                    // Loading starts only when the last item is fully visible. isLoading blocks
                    // repeat calls until loadMore, or the runnable that it posts, clears it.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == listArrayList.size() - 1) {
                        isLoading = true;
                        loadMore();
                    }
                }
            }
        });
    }

    /**
     * Appends up to 100 rows per call, 100 ms after the end of the list is reached, and shows
     * bottomLayout while it waits. With 230 records and 25 shown, successive calls add rows
     * 26–125, 126–225 and then 226–230.
     */
    private void loadMore() {
        try {
            // With 10 or fewer rows, nothing is posted and isLoading is cleared at once.
            if (getCatno.length <= 10) {
                isLoading = false;
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
                // Handler() binds to the current thread's looper, and onScrolled runs on the UI
                // thread, so the runnable can safely touch the adapter.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listArrayList.size() < getCatno.length) {
                            int size = listArrayList.size();
                            adapter.notifyItemRemoved(size);

                            int index = size + 100;
                            // For the last batch the expression equals getCatno.length. With size
                            // 225 and 230 records, index drops from 325 to 230.
                            if (index > getCatno.length) {
                                index = (getCatno.length - size) + size;
                            }
                            for (int i = size; i < index; i++) {
                                if(!getArtno.equals(null)) {
                                    listArrayList.add(new SearchModel(Integer.toString(i + 1), getCatno[i], getArtno[i], getTitle[i], ""));
                                }else{
                                    listArrayList.add(new SearchModel(Integer.toString(i + 1), getCatno[i], "", getTitle[i], ""));
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // Once every record is shown, the runnable only clears isLoading and hides
                        // the bar.
                        isLoading = false;
                        bottomLayout.setVisibility(View.GONE);
                    }
                }, 100);
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Some error occured!..", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the sort labels from the sort_types array resource. Choosing position 0 reruns the
     * current search sorted by "title", and any other position sorts by "year", reusing the saved
     * search text and collection.
     */
    private void setupSort() {
        Spinner spinner = view.findViewById(R.id.spinner_sort);
        // Create an ArrayAdapter using the string array and a default spinner layout
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.sort_types, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.spinner_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    new SearchTask().execute(clustercode, lib_code, search_string, collection, "title");
                } else {
                    new SearchTask().execute(clustercode, lib_code, search_string, collection, "year");
                }
                // adapter here is the local spinner adapter, which hides the list adapter field of
                // the same name.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });
    }

    /**
     * Makes one GetSearchResult call off the UI thread and hands the reply to parsingSearchlist on
     * the UI thread, with a progress dialog shown in between. Each search needs a new instance,
     * because an AsyncTask can run only once.
     */
    public class SearchTask extends AsyncTask<String, Void, SoapObject> {
        /**
         * The dialog is built when the task is constructed, so the fragment must be attached at
         * that point to supply the activity context.
         */
        private final ProgressDialog dialogue = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            this.dialogue.setMessage("Loading..");
            this.dialogue.show();
        }

        @Override
        protected SoapObject doInBackground(String... params) {
            SoapObject request = new SoapObject("http://tempuri.org/", "GetSearchResult");
            request.addProperty("clustercode", params[0]);
            request.addProperty("lib_code", params[1]);
            request.addProperty("search_string", params[2]);
            request.addProperty("collection", params[3]);
            // The service receives the sort key under the name short_by, and the callers send
            // either "title" or "year".
            request.addProperty("short_by", params[4]);
            return WebServiceApi.getXMLResult(request, "http://library-service.example/mobileservice/Service.svc?wsdl", "http://tempuri.org/IService/GetSearchResult");
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            if (!isAdded()) { // the screen was left before the reply came
                if (this.dialogue.isShowing())
                    this.dialogue.dismiss();
                return;
            }
            // parsingSearchlist splits the reply's string form at its first '='.
            SearchFragment.this.parsingSearchlist(result.toString());
            // The dialog is dismissed only after parsing, so it stays visible while the rows are
            // built.
            if (this.dialogue.isShowing())
                this.dialogue.dismiss();
        }
    }
}
