/*
 * Loads the copies held for one catalogue entry from a SOAP service, lists them, and lets the
 * member ask for an inter-library loan or reserve the ticked copies. onCreateView resets the
 * shared list and selection, then starts HoldingsTask with the "cat_no" argument. Its result goes
 * to parsingHoldings, which fills HoldingList and wires up the adapter and the reserve button.
 * Checkbox callbacks keep Holdids as a comma-separated string of hold ids, which the reserve
 * button hands to ReservebooksTask, while an icon tap starts ILloanTask for one row. Each task
 * shows a progress dialog from onPreExecute until its result has been handled.
 */
package com.selteza.eg4mobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selteza.eg4mobile.adaptor.HoldingAdaptor;
import com.selteza.eg4mobile.model.HoldingModel;
import com.selteza.eg4mobile.task.WebServiceApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class MyHoldingFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Looked up through the host activity in parsingHoldings, not bound from the inflated view in
     * onCreateView.
     */
    RecyclerView recyclerView;
    /**
     * Backing list shared with the adapter; the row positions that adapter callbacks report are
     * used as indexes into it.
     */
    private List<HoldingModel> HoldingList = new ArrayList<>();
    private HoldingAdaptor holdAdapter;
    /**
     * Reused both for the row being built during parsing and for the row last tapped, so its value
     * reflects the most recent callback.
     */
    HoldingModel holdingModel;
    public String mParam1;
    public String mParam2;
    /**
     * Comma-separated hold ids of the ticked rows, with no leading or trailing comma; it is empty
     * when nothing is ticked and is reset on each onCreateView.
     */
    public String Holdids="";
    private OnFragmentInteractionListener mListener;

    public MyHoldingFragment() {

    }
    /**
     * Stores both values under ARG_PARAM1 and ARG_PARAM2 so they survive fragment recreation;
     * onCreate reads them back into mParam1 and mParam2.
     */
    public static MyHoldingFragment newInstance(String param1, String param2) {
        MyHoldingFragment fragment = new MyHoldingFragment();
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
        // Both are cleared before a new load, so recreating the view does not append a second copy
        // of every row or keep ids ticked in an earlier list.
        HoldingList.clear();
        Holdids = "";
        // Reads "cat_no" from the arguments, not the param keys, so the caller must supply
        // arguments containing it; the empty second value is sent as art_no.
        new HoldingsTask().execute(getArguments().getString("cat_no"),"");
        View rootView = inflater.inflate(R.layout.fragment_my_holding, container, false);
        return rootView;
    }

    /**
     * Fetches the holdings on a background thread and hands the response text to parsingHoldings
     * on the UI thread.
     */
    private class HoldingsTask extends AsyncTask<String, Void, SoapObject> {
        /**
         * Built when the task is constructed, so the fragment must already be attached to an
         * activity at that point.
         */
        private final ProgressDialog dialogue = new ProgressDialog(getActivity());
        public HoldingsTask(){}

        protected void onPreExecute() {
            dialogue.setMessage("Loading..");
            dialogue.show();
        }

        @Override
        protected SoapObject doInBackground(String... strings) {
            // Builds the GetHoldings call; clustercode and lib_code come from shared preferences
            // and fall back to empty strings when unset, and holding_type is always "0".
            SoapObject request = new SoapObject("http://tempuri.org/", "GetHoldings");
            request.addProperty("clustercode", ConstantString.sharedpreferences.getString("ClustercodeKey", ""));
            request.addProperty("lib_code", ConstantString.sharedpreferences.getString("LibrarycodeKey", ""));
            request.addProperty("cat_no", strings[0]);
            request.addProperty("art_no", strings[1]);
            request.addProperty("holding_type", "0");

            return WebServiceApi.getXMLResult(request, "http://library.example/mobileservice/Service.svc?wsdl",
                    "http://tempuri.org/IService/GetHoldings");
        }

        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // getActivity() returns null once the fragment is detached, so parsing is skipped and
            // only the dialog is closed.
            if (!isAdded()) {
                if (dialogue.isShowing()) {
                    dialogue.dismiss();
                }
                return;
            }
            parsingHoldings(result.toString());
            if (dialogue.isShowing()) {
                dialogue.dismiss();
            }
        }
    }
    /**
     * Turns the service response into list rows and wires up the list, its callbacks and the
     * reserve button. An empty response, an empty Table array, or any exception while parsing each
     * ends in its own toast instead of a list.
     */
    private void  parsingHoldings(String JSoap){
        if (!JSoap.equals(null)&&!JSoap.isEmpty()&&!JSoap.equals("")) {
            try {
                recyclerView = getActivity().findViewById(R.id.recycler_view_myholding);
                // Everything after the first '=' is parsed as JSON, so "Result={...}" leaves
                // "{...}"; with no '=' indexOf gives -1 and the whole string is used.
                String jsonTrim = JSoap.substring(JSoap.indexOf("=") + 1);
                JSONObject jsnobject = new JSONObject(jsonTrim);
                JSONArray jsonArray = jsnobject.getJSONArray("Table");
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject explrObject = jsonArray.getJSONObject(i);
                        // The first value is a 1-based serial for display, so the third row gets
                        // "3"; the other values come straight from the row's JSON fields, and a
                        // missing field throws and lands in the catch.
                        holdingModel = new HoldingModel(Integer.toString(i+1),
                                explrObject.getString("accession_no"), explrObject.getString("class_no"),
                                explrObject.getString("sta_name"),explrObject.getString("location"),explrObject.getString("hold_id"));
                        HoldingList.add(holdingModel);
                    }
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    recyclerView.setLayoutManager(mLayoutManager);
                    // Adapter callbacks pass the row position, which is used directly as an index
                    // into HoldingList.
                    holdAdapter = new HoldingAdaptor(getActivity(), HoldingList, new HoldingAdaptor.MyAdapterListener() {
                        @Override
                        public void iconImageOnClick(View caller, int transno) {
                            holdingModel = HoldingList.get(transno);
                            // Passes this copy's hold id, an empty title, its accession number and
                            // the doctype "books", in the order ILloanTask reads them.
                            new ILloanTask().execute(holdingModel.getHoldid(),"",holdingModel.getAccno(),"books");
                        }
                        @Override
                        public void checkboxOnClick(View view, int transno) {
                            holdingModel = HoldingList.get(transno);
                            // The checkbox has already changed state when this runs, so unchecked
                            // means the row was just cleared and its id is removed; for example
                            // "5,7,9" with 7 cleared becomes "5,9". If an id appears twice,
                            // List.remove drops only the first match.
                            if (!((CheckBox) view).isChecked()) {
                                List<String> ids = new ArrayList<>(Arrays.asList(Holdids.split(",")));
                                ids.remove(holdingModel.getHoldid());
                                Holdids = TextUtils.join(",", ids);
                            } else if(Holdids.equals("")){
                                Holdids = holdingModel.getHoldid();
                            }else{
                                Holdids = Holdids +","+holdingModel.getHoldid();
                            }


                        }
                    });
                    // Adds dividers between rows and also along the horizontal axis.
                    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
                    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL));
                    recyclerView.setAdapter(holdAdapter);
                    // The listener reads Holdids at click time, so it sends whatever is ticked
                    // when pressed, which may be an empty string.
                    Button reservebut=getActivity().findViewById(R.id.btn_reservebooks);
                    reservebut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new ReservebooksTask().execute(Holdids);
                        }
                    });

                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getActivity(), "No records found!..", Toast.LENGTH_LONG).show();
                }
            } catch (Exception b) {
                Toast.makeText(getActivity(), "Some error occured!..", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), "Error getting data!..", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Sends an inter-library loan request for one copy, filling member id, name and e-mail from
     * shared preferences; the four execute arguments are hold id, title, accession number and
     * doctype.
     */
    private class ILloanTask extends AsyncTask<String, Void, SoapObject> {
        private final ProgressDialog dialogue = new ProgressDialog(getActivity());
        public ILloanTask(){}

        protected void onPreExecute() {
            dialogue.setMessage("Loading..");
            dialogue.show();
        }

        @Override
        protected SoapObject doInBackground(String... strings) {
            SoapObject request = new SoapObject("http://tempuri.org/", "SendILLRequestMail");
            request.addProperty("clustercode", ConstantString.sharedpreferences.getString("ClustercodeKey", ""));
            request.addProperty("lib_code", ConstantString.sharedpreferences.getString("LibrarycodeKey", ""));
            request.addProperty("hold_id", strings[0]);
            request.addProperty("title", strings[1]);
            request.addProperty("mem_id", ConstantString.sharedpreferences.getString("MembercodeKey", ""));
            request.addProperty("mem_name", ConstantString.sharedpreferences.getString("MembernameKey", ""));
            request.addProperty("mem_email", ConstantString.sharedpreferences.getString("MemberemailKey", ""));
            request.addProperty("ill_req_acc_no", strings[2]);
            request.addProperty("doctype", strings[3]);
            request.addProperty("holding_type", "0");

            return WebServiceApi.getXMLResult(request, "https://library.example/mobileservice/Service.svc?wsdl",
                    "http://tempuri.org/IService/SendILLRequestMail");
        }

        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            if (!isAdded()) {
                if (dialogue.isShowing()) {
                    dialogue.dismiss();
                }
                return;
            }
            parseEmailResult(result.toString());
            if (dialogue.isShowing()) {
                dialogue.dismiss();
            }
        }
    }
    /**
     * Reserves every copy whose hold id is in the comma-separated string passed to execute, using
     * the member id stored under "MemberidKey".
     */
    private class ReservebooksTask extends AsyncTask<String, Void, SoapObject> {
        private final ProgressDialog dialogue = new ProgressDialog(getActivity());
        public ReservebooksTask(){}

        protected void onPreExecute() {
            dialogue.setMessage("Loading..");
            dialogue.show();
        }

        @Override
        protected SoapObject doInBackground(String... strings) {
            SoapObject request = new SoapObject("http://tempuri.org/", "ReserveSelectedbooks");
            request.addProperty("clustercode", ConstantString.sharedpreferences.getString("ClustercodeKey", ""));
            request.addProperty("lib_code", ConstantString.sharedpreferences.getString("LibrarycodeKey", ""));

            request.addProperty("hold_id", strings[0]);
            request.addProperty("mem_id", ConstantString.sharedpreferences.getString("MemberidKey", ""));
            request.addProperty("status", "Reserved");

            return WebServiceApi.getXMLResult(request, "https://library.example/mobileservice/Service.svc?wsdl",
                    "http://tempuri.org/IService/ReserveSelectedbooks");
        }

        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            if (!isAdded()) {
                if (dialogue.isShowing()) {
                    dialogue.dismiss();
                }
                return;
            }
            // The message shown is the second ';'-separated part of the response, so "a;b;c" shows
            // "b"; with fewer than two parts the generic error toast is shown instead.
            String[] temp = result.toString().split(";");
            String resultstring = temp.length > 1 ? temp[1] : "";
            if(resultstring.equals("")){
                Toast.makeText(getActivity(), "Error getting data!..", Toast.LENGTH_LONG).show();
            }
            else{
                Toast.makeText(getActivity(), resultstring, Toast.LENGTH_LONG).show();
            }

            if (dialogue.isShowing()) {
                dialogue.dismiss();
            }
        }
    }
    /**
     * Shows the text between the first and second ';' of the loan-request response, or a generic
     * error toast when the response has no ';'.
     */
    private void parseEmailResult(String jsn){
        if(jsn.contains(";"))
        {

            String[] temp = jsn.split(";");
            String resultstring = temp[1];
            Toast.makeText(getActivity(), resultstring, Toast.LENGTH_LONG).show();
        }
        else{
            Toast.makeText(getActivity(), "Some error occured!..", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Forwards a URI to the host activity; it does nothing before onAttach or after onDetach, when
     * mListener is null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; attaching to any other context fails at
        // once with a RuntimeException.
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
        // Cleared so the detached fragment keeps no reference to the activity.
        mListener = null;
    }
    /**
     * Contract the host activity implements to receive URIs from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
