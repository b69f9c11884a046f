/*
 * Lists the copies held for one catalogue record and lets the user send an inter-library loan
 * request for a chosen copy. onCreateView reads "cat_no" from the arguments and starts
 * HoldingsTask. Its result goes to parsingHoldings, which turns the "Table1" JSON array into
 * numbered HoldingModel rows. Tapping a row's icon starts ILloanTask with that row's hold id and
 * accession number, and parseEmailResult shows the server's reply. The host activity must
 * implement OnFragmentInteractionListener, or onAttach throws.
 */
package com.selteza.eg4mobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selteza.eg4mobile.adaptor.OtherHoldingAdaptor;
import com.selteza.eg4mobile.model.HoldingModel;
import com.selteza.eg4mobile.task.WebServiceApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class OtherHoldingFragment extends Fragment{

    RecyclerView recyclerView;
    HoldingModel holdingModel;
    private OtherHoldingAdaptor holdAdapter;
    /**
     * Cleared in onCreateView before each load, so a recreated view does not add rows after the
     * previous ones.
     */
    private List<HoldingModel> HoldingList = new ArrayList<>();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public OtherHoldingFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the values under "param1" and "param2", which onCreate copies into fields.
     * onCreateView reads a separate "cat_no" key, so the arguments must also carry that key.
     */
    public static OtherHoldingFragment newInstance(String param1, String param2) {

        OtherHoldingFragment fragment = new OtherHoldingFragment();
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        String catNo = getArguments().getString("cat_no");
        // The second value becomes the "art_no" property and is left empty here.
        String[] params = new String[]{catNo, ""};//Empty article number
        HoldingList.clear();
        new HoldingsTask().execute(params);

        return inflater.inflate(R.layout.fragment_other_holding, container, false);
    }

    //PARSING SEARCH DETAILS - BOOK
    private void parsingHoldings(String result) {

        if (!result.equals(null) && !result.isEmpty() && !result.equals("")) {

            try {
                // The views are looked up through the activity, not the fragment's own view. They
                // must already be in the activity's view hierarchy when the response arrives.
                recyclerView = getActivity().findViewById(R.id.recycler_view_otherholding);
                TextView noDataView = getActivity().findViewById(R.id.txt_nodata);
                // Keeps only the text after the first "=", or the whole text if there is none, and
                // parses it as JSON.
                result = result.substring(result.indexOf("=") + 1);
                JSONObject obj = new JSONObject(result);
                JSONArray json = obj.getJSONArray("Table1");

                if (!json.equals(null)) {
                    // An empty array hides the list and shows the no-data text instead.
                    if (json.length() < 1) {
                        recyclerView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    } else {
                        for (int i = 0; i < json.length(); i++) {

                            JSONObject jo = json.getJSONObject(i);

                            // Row numbers start at 1, so i = 0 is labelled "1". The other fields
                            // come straight from the JSON keys.
                            holdingModel = new HoldingModel(Integer.toString(1 + i)
                                    , jo.getString("accession_no"), jo.getString("class_no"), jo.getString("sta_name")
                                    , jo.getString("location"), jo.getString("hold_id"));

                            HoldingList.add(holdingModel);
                        }

                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        holdAdapter = new OtherHoldingAdaptor(getActivity(), HoldingList, new OtherHoldingAdaptor.MyAdapterListener() {

                            @Override
                            public void iconImageOnClick(View v, int position) {

                                holdingModel = HoldingList.get(position);
                                // Arguments map to arg0[0..3] in ILloanTask: hold id, a one-space
                                // title, accession number, and document type "books".
                                new ILloanTask().execute(holdingModel.getHoldid(), " ", holdingModel.getAccno(), "books");

                            }

                            @Override
                            public void checkboxOnClick(View v, int position) {

                            }
                        });
                        // Adds both a vertical and a horizontal divider decoration to the list.
                        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
                        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL));
                        recyclerView.setAdapter(holdAdapter);
                        recyclerView.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(getActivity(), "No records found!..", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                Toast.makeText(getActivity(), "Some error occured!..", Toast.LENGTH_LONG).show();
            }

        } else
            Toast.makeText(getActivity(), "Error getting data!..", Toast.LENGTH_LONG).show();
    }

    //CHECKING EMAIL RESULTS
    private void parseEmailResult(String result) {

        String msg;

        // Expects a reply of ";"-separated parts and shows the second one. For example, "1;Request
        // sent" shows "Request sent". A reply with no ";" shows the generic error.
        if (result.contains(";")) {

            String[] parts = result.split(";");
            msg = parts[1];
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), "Some error occured!..", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // The host activity is the only listener source, so attaching to an activity that does not
        // implement the interface fails at once.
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
        // Cleared on detach so onButtonPressed does nothing while the fragment is detached.
        mListener = null;
    }

    public void onButtonPressed(Uri uri) {

        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    //This AsyncTask class is responsible for loading data on background thread while the UI is busy. - Search details - Checking holdings of book.
    private class HoldingsTask extends AsyncTask<String, Void, SoapObject> {

        /**
         * Built with the activity at construction time, so the task must be created while the
         * fragment is attached.
         */
        private final ProgressDialog dialogue = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {

            dialogue.setMessage("Loading..");
            dialogue.show();
        }

        @Override
        protected SoapObject doInBackground(String... arg0) {

            SoapObject request = new SoapObject("http://tempuri.org/", "GetSearchDetails");
            request.addProperty("clustercode", ConstantString.sharedpreferences.getString("ClustercodeKey", ""));
            request.addProperty("lib_code", ConstantString.sharedpreferences.getString("LibrarycodeKey", ""));
            request.addProperty("cat_no", arg0[0]);
            request.addProperty("art_no", arg0[1]);
            // A holding_type of "1" requests the holdings listing; the ILL request below sends
            // "0".
            request.addProperty("holding_type", "1");

            return WebServiceApi.getXMLResult(request, "http://library-service.example/mobileservice/Service.svc?wsdl", "http://tempuri.org/IService/GetSearchDetails");
        }

        @Override
        protected void onPostExecute(SoapObject result) {

            super.onPostExecute(result);
            // If the fragment was detached, only the dialog is closed. parsingHoldings needs
            // getActivity() to find the views.
            if (!isAdded()) {
                if (dialogue.isShowing())
                    dialogue.dismiss();
                return;
            }
            parsingHoldings(result.toString());

            if (dialogue.isShowing())
                dialogue.dismiss();
        }
    }

    //This AsyncTask class is responsible for loading data on background thread while the UI is busy. - ILL Request
    private class ILloanTask extends AsyncTask<String, Void, SoapObject> {

        private final ProgressDialog dialogue = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {

            dialogue.setMessage("Loading..");
            dialogue.show();
        }

        @Override
        protected SoapObject doInBackground(String... arg0) {

            SoapObject request = new SoapObject("http://tempuri.org/", "SendILLRequestMail");
            request.addProperty("clustercode", ConstantString.sharedpreferences.getString("ClustercodeKey", ""));
            request.addProperty("lib_code", ConstantString.sharedpreferences.getString("LibrarycodeKey", ""));
            request.addProperty("hold_id", arg0[0]);//Holdid
            request.addProperty("title", arg0[1]);// Title of article; blank for "books".
            // Member id, name and email come from shared preferences, so only the hold, title,
            // accession and type values are passed in.
            request.addProperty("mem_id", ConstantString.sharedpreferences.getString("MembercodeKey", ""));
            request.addProperty("mem_name", ConstantString.sharedpreferences.getString("MembernameKey", ""));
            request.addProperty("mem_email", ConstantString.sharedpreferences.getString("MemberemailKey", ""));
            request.addProperty("ill_req_acc_no", arg0[2]);//Accession number
            request.addProperty("doctype", arg0[3]);
            request.addProperty("holding_type", "0");

            return WebServiceApi.getXMLResult(request, "https://library-service.example/mobileservice/Service.svc?wsdl", "http://tempuri.org/IService/SendILLRequestMail");
        }

        @Override
        protected void onPostExecute(SoapObject result) {

            super.onPostExecute(result);
            // Same detach guard as HoldingsTask: the reply is dropped if the fragment is no longer
            // added.
            if (!isAdded()) {
                if (dialogue.isShowing())
                    dialogue.dismiss();
                return;
            }
            //CHECKING EMAIL RESULTS
            parseEmailResult(result.toString());

            if (dialogue.isShowing())
                dialogue.dismiss();
        }
    }
}
