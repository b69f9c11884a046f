/*
 * Runs a searchable list of e-resources. Each search sends a GetEresources SOAP request on a
 * background task, reads the JSON after the first "=" in the reply and fills a RecyclerView from
 * its "Table" rows. The search text, the spinner label, the radio value and the action type become
 * request properties. The search text is also saved to shared preferences so that a recreated view
 * can send it again. Rows are kept in three parallel arrays and copied into the list model page by
 * page. Tapping a row opens DigilibDetailsActivity with the current radio value and that row's
 * catalogue number.
 */
package com.selteza.eg4mobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
 * Lists e-resources returned by the GetEresources SOAP call. It shows the first 25 rows and
 * appends the rest when the list is scrolled to its last item. A default query runs whenever the
 * view is created until a search has been submitted from the keyboard; after that the view runs
 * the last keyboard search again.
 */
public class DigilibFragment extends Fragment {
    private View view;
    private TextView txt_total;
    private Spinner spinner_searchin;
    private String selected_category;
    private TextView editText;
    /**
     * Parallel arrays that init fills from the last non-empty reply; index i in each of them
     * belongs to the same row. All three are replaced together on every successful search.
     */
    private String[] getCatno, getTitle, getISBNno;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    /**
     * Static, so this list, and the view and layout manager below, are shared by every instance of
     * the fragment and hold whatever was built last.
     */
    private static ArrayList<SearchModel> listArrayList;
    private static RecyclerView listRecyclerView;
    private ListView_Recycler_Adapter adapter;
    private String ActionType;
    private RelativeLayout bottomLayout;
    /**
     * Number of rows already copied into listArrayList; updateRecyclerView starts appending at
     * this index.
     */
    private int Itemsbound = 0;
    private String category;
    /**
     * Set by the first keyboard search; from then on onCreateView sends the saved search text
     * again instead of the empty default query.
     */
    private boolean isclicked = false;
    /**
     * Catalogue number of the row most recently opened in the details screen.
     */
    private String lastcat_no = null;
    // Lazy loading in the list
    private static LinearLayoutManager mLayoutManager;
    /**
     * Gate that the scroll listeners check before loading more rows; it starts as true.
     */
    private boolean userScrolled = true;
    /**
     * Written by the listener in implementScrollListener on each scroll event to compare the
     * visible range with the item count.
     */
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    private View popupView;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DigilibFragment.
     */
    public static DigilibFragment newInstance(String param1, String param2) {
        DigilibFragment fragment = new DigilibFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public DigilibFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreate(savedInstanceState);

        view = inflater.inflate(R.layout.fragment_digilib, container, false);
        // The default request sends an empty search string and radio value "0", with
        // selected_category as it stands (null before the spinner has reported a selection). Once
        // a search has been run, the saved text and the last category are sent instead.
        if (!isclicked) {
            new digilib_listTask().execute("", selected_category, "0", ActionType, "");
        } else {
            new digilib_listTask().execute(ConstantString.sharedpreferences.getString("Searchstringkey", ""), selected_category, category, ActionType, "");
        }
        //start radio
        final RadioGroup radio_grp = view.findViewById(R.id.radio_grp);

        //Search string
        editText = view.findViewById(R.id.txt_search_string);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a query. Returning false for any other
                // action leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    editText.clearFocus();
                    // Clearing focus and hiding the soft keyboard before the request lets the list
                    // and the progress dialog be seen.
                    InputMethodManager inputManager = (InputMethodManager)
                            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                    // Maps the checked button's label to the radio_selected value: "Book Uploaded"
                    // becomes "0" and any other label becomes "1". The value is kept in category,
                    // which is also what the details screen receives.
                    category = ((RadioButton) view.findViewById(radio_grp.getCheckedRadioButtonId())).getText().toString().trim();

                    if (category.equals("Book Uploaded")) {
                        category = "0";
                    } else {
                        category = "1";
                    }

                    // commit writes synchronously, so the text is stored under "Searchstringkey"
                    // before the task starts; onCreateView reads it back under that key.
                    ConstantString.Pref_editor = ConstantString.sharedpreferences.edit();
                    ConstantString.Pref_editor.putString("Searchstringkey", editText.getText().toString());
                    ConstantString.Pref_editor.commit();
                    isclicked = true;
                    new digilib_listTask().execute(editText.getText().toString(), selected_category, category, ActionType, "");
                    return true;
                }

                return false;
            }
        });

        // Changing the radio reruns the search at once with the current text. radio_E_book sends
        // "0" and radio_E_book_sub sends "1". The value is kept in category for later taps.
        radio_grp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                RadioButton btn = group.findViewById(checkedId);
                // Only the two known button ids start a search; any other checked id just returns.
                if (btn.isChecked()) {
                    switch (checkedId) {
                        case R.id.radio_E_book:
                            category = "0";
                            new digilib_listTask().execute(editText.getText().toString(), selected_category, "0", ActionType, "");
                            break;
                        case R.id.radio_E_book_sub:
                            category = "1";
                            new digilib_listTask().execute(editText.getText().toString(), selected_category, "1", ActionType, "");
                            break;
                    }
                }
            }
        });
        // Bound after the first task is started, so that first request carries selected_category
        // from before this listener could set it.
        bindSpinner_search(view);
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * A host activity that does not implement OnFragmentInteractionListener makes attach fail with
     * a RuntimeException.
     */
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

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /*Binding Spinners*/
    protected void bindSpinner_search(View view) {
        HashMap<Integer, String> HashMap_name = new HashMap<>();
        String[] Spinner_array = new String[]{"All", "Author", "Keywords", "Publisher", "Title"};
        HashMap_name.put(0, "All");
        HashMap_name.put(1, "Author");
        HashMap_name.put(2, "Keywords");
        HashMap_name.put(3, "Publisher");
        HashMap_name.put(4, "Title");
        spinner_searchin = view.findViewById(R.id.Spinner_Searchin);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, Spinner_array);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner_searchin.setAdapter(adapter);
        spinner_searchin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item label is stored as it is and sent as the request's category property.
                // For example, picking "Author" sends "Author".
                selected_category = spinner_searchin.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * execute takes five strings in a fixed order: search text, category, radio value, action type
     * and catalogue number. doInBackground maps them by position to the SOAP properties.
     */
    public class digilib_listTask extends AsyncTask<String, Void, SoapObject> {
        /**
         * The dialog is created when the task object is built, so getActivity must return an
         * activity at that moment.
         */
        private final ProgressDialog dialogue = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            dialogue.setMessage("Loading..");
            dialogue.show();
        }

        @Override
        protected SoapObject doInBackground(String... strings) {

            SoapObject request = new SoapObject("http://tempuri.org/", "GetEresources");
            // Cluster and library codes are read from shared preferences and default to the empty
            // string when they are absent.
            request.addProperty("clustercode", ConstantString.sharedpreferences.getString("ClustercodeKey", "").toString());
            request.addProperty("lib_code", ConstantString.sharedpreferences.getString("LibrarycodeKey", "").toString());
            request.addProperty("search_string", strings[0]);
            request.addProperty("category", strings[1]);
            request.addProperty("radio_selected", strings[2]);
            request.addProperty("actiontype", strings[3]);
            // Every call in this class passes "" for cat_no.
            request.addProperty("cat_no", strings[4]);

            // Runs off the UI thread; the SoapObject it returns is handed to onPostExecute on the
            // UI thread.
            return WebServiceApi.getXMLResult(request, "http://library-service.example/mobileservice/Service.svc?wsdl",
                    "http://tempuri.org/IService/GetEresources");
        }

        @Override
        protected void onPostExecute(SoapObject soapObject) {
            super.onPostExecute(soapObject);
            // A fragment that was left meanwhile only closes the dialog.
            if (!isAdded()) {
                if (dialogue.isShowing()) {
                    dialogue.dismiss();
                }
                return;
            }
            // The reply is parsed and the list rebuilt before the dialog closes, so the dialog
            // covers the whole update.
            parsingdigiliblist(soapObject.toString());

            if (dialogue.isShowing()) {
                dialogue.dismiss();
            }

        }
    }

    /**
     * Everything after the first "=" is treated as JSON, so R={"a":"b=c"} gives {"a":"b=c"}. When
     * there is no "=", the whole text is parsed and throws into the catch below.
     */
    public void parsingdigiliblist(String response) {
        // An empty reply only shows a toast and leaves the current list as it is.
        if (!response.equals(null) && !response.isEmpty() && !response.equals(""))
        {
            try {
                String jobj = response.substring(response.indexOf("=") + 1);
                JSONObject json_obj = new JSONObject(jobj);
                // getJSONArray throws when "Table" is missing or is not an array. That exception
                // lands in the catch below and shows the generic error toast.
                JSONArray passResponse = json_obj.getJSONArray("Table");
                // txt_total is found through the activity's view hierarchy, not through this
                // fragment's view.
                txt_total = getActivity().findViewById(R.id.txt_total);
                listRecyclerView = view.findViewById(R.id.linear_recyclerview);
                // The order matters: init fills the arrays and installs the layout manager,
                // populatRecyclerView builds the first page and the adapter from those arrays, and
                // only then can the scroll listener page through them.
                if (passResponse.length() > 0) {
                    init(passResponse);
                    populatRecyclerView();
                    initScrollListener();
                    txt_total.setVisibility(View.VISIBLE);
                    listRecyclerView.setVisibility(View.VISIBLE);

                } else {
                    // With no rows, the total and the list are hidden, so the previous results are
                    // no longer shown.
                    txt_total.setVisibility(View.GONE);
                    listRecyclerView.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "No records found!..", Toast.LENGTH_LONG).show();
                }
                editText.clearFocus();

            } catch (Exception e) {
                Toast.makeText(getActivity(), "Some error occured!..", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), "Error getting data!..", Toast.LENGTH_LONG).show();
        }
    }

    private void init(JSONArray array) {
        TextView txt_total = getActivity().findViewById(R.id.txt_total);
        // Shows the full row count, not the page size. For example, 60 rows show "Total Records :
        // 60" while only 25 are listed.
        txt_total.setText("Total Records : " + array.length());
        getTitle = new String[array.length()];
        getCatno = new String[array.length()];
        getISBNno = new String[array.length()];

        for (int i = 0; i < array.length(); i++) {
            JSONObject json_data = null;
            try {
                json_data = array.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // getString throws when a key is missing. Because the three assignments come after all
            // three reads, one missing field leaves all three slots for that row null, and later
            // rows still load.
            try {
                String Title = json_data.getString("title");
                String Catno = json_data.getString("cat_no");
                String ISBNno = json_data.getString("standard_no");

                getTitle[i] = Title;
                getCatno[i] = Catno;
                getISBNno[i] = ISBNno;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        bottomLayout = view.findViewById(R.id.loadItemsLayout_recyclerView);
        // A new LinearLayoutManager is installed on every non-empty search, and the static
        // mLayoutManager then refers to it.
        mLayoutManager = new LinearLayoutManager(getActivity());
        listRecyclerView = view.findViewById(R.id.linear_recyclerview);
        listRecyclerView.setHasFixedSize(true);
        listRecyclerView.setLayoutManager(mLayoutManager);
    }

    private void populatRecyclerView() {

        // Builds the first page of at most 25 items, numbered from "1". For example, 60 rows give
        // items "1" to "25", and 10 rows give all ten.
        listArrayList = new ArrayList<SearchModel>();
        int i = 0;
        if (getCatno.length > 25) {
            for (i = 0; i < 25; i++) {
                listArrayList.add(new SearchModel(Integer.toString(i + 1), getCatno[i], "", getTitle[i], getISBNno[i]));
            }
        } else {
            for (i = 0; i < getCatno.length; i++) {
                listArrayList.add(new SearchModel(Integer.toString(i + 1), getCatno[i], "", getTitle[i], getISBNno[i]));
            }
        }
        // Marks where the next page starts; it equals the array length when everything fit on the
        // first page.
        Itemsbound = listArrayList.size();

        adapter = new ListView_Recycler_Adapter(getActivity(), listArrayList);

        listRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                listRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // position indexes listArrayList, the same list the adapter shows, so appended
                // pages are reachable too.
                final SearchModel model = listArrayList.get(position);
                Intent intent = new Intent(getActivity(), DigilibDetailsActivity.class);
                // category is empty or null until a radio change or a keyboard search sets it, so
                // in that case the details screen receives "0".
                if (TextUtils.isEmpty(category)) {
                    intent.putExtra("category", "0");
                } else {
                    intent.putExtra("category", category);
                }
                intent.putExtra("cat_no", model.getCat_no());
                lastcat_no = model.getCat_no();
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // Attach the adapter to the recyclerview to populate items
        listRecyclerView.setAdapter(adapter);

        // Tells the adapter to redraw the freshly built page.
        adapter.notifyDataSetChanged();
    }

    private void implementScrollListener() {
        listRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // AbsListView's touch-scroll constant has the same value, 1, as RecyclerView's
                // dragging state, so this check fires when the user starts dragging the list.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    userScrolled = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                // The last item is on screen when the first visible index plus the visible child
                // count equals the item count; for example, 8 children starting at index 17 of 25
                // items gives 25. Clearing the flag blocks further loads until the next drag.
                if (userScrolled && (visibleItemCount + pastVisiblesItems) == totalItemCount) {
                    userScrolled = false;
                    updateRecyclerView();
                }
            }
        });
    }
    private void initScrollListener() {
        listRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Fires when the last completely visible position is the final index of
                // listArrayList, such as position 24 of 25 items. The flag is set back to true
                // straight after, so every scroll event at the bottom calls updateRecyclerView
                // again.
                if (userScrolled && linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == listArrayList.size() - 1) {
                    //bottom of list!
                    updateRecyclerView();
                    userScrolled = true;
                }
            }
        });
    }
    private void updateRecyclerView() {
        // Only results with more than 25 rows are paged; otherwise the first page already holds
        // them all.
        if (getCatno.length > 25) {
            bottomLayout.setVisibility(View.VISIBLE);
            // The append runs 100 ms later through a Handler tied to the current (UI) thread,
            // while the bottom loading layout is shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int end = 0;
                    // The right-hand side reduces to getCatno.length, so end becomes the array
                    // length and all the remaining rows are added at once. For example, 60 rows
                    // with 25 shown add items 26 to 60.
                    if (getCatno.length == (Itemsbound + (getCatno.length - Itemsbound))) {
                        end = Itemsbound + (getCatno.length - Itemsbound);
                    } else {
                        end = Itemsbound + 100;
                    }
                    // When Itemsbound already equals the array length, this loop adds nothing and
                    // the list stays as it is.
                    for (int i = Itemsbound; i < end; i++) {
                        listArrayList.add(new SearchModel(Integer.toString(i + 1), getCatno[i], "", getTitle[i], getISBNno[i]));
                    }
                    Itemsbound = listArrayList.size();
                    adapter.notifyDataSetChanged();
                    bottomLayout.setVisibility(View.GONE);
                }
            }, 100);
        }
    }
}
