/*
 * Shows the signed-in member's library transactions as a numbered list. When the view is created,
 * bind_trans_grid reads the cluster, library and member codes from the shared preferences in
 * ConstantString and starts TransactionTask. That task shows a progress dialog, calls the
 * GetTransactionDetails SOAP operation off the main thread, and hands the result text to
 * parsingTransactionist on the main thread. parsingTransactionist takes the JSON after the first
 * '=', builds one TransactionModel per row of its "Table" array into transactionList, and binds a
 * TransactionAdaptor to the recycler view. The host activity must be an AuthActivity and implement
 * OnFragmentInteractionListener, or attaching or creating the view fails.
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

import com.selteza.eg4mobile.adaptor.TransactionAdaptor;
import com.selteza.eg4mobile.model.TransactionModel;
import com.selteza.eg4mobile.task.WebServiceApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link TransactionFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class TransactionFragment extends Fragment {
    /**
     * Bundle keys used by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private RecyclerView recyclerView;
    private TransactionAdaptor mAdapter;
    /**
     * Backing list handed to the adapter; bind_trans_grid clears it before each fetch so a second
     * load does not add onto the rows of the first.
     */
    private List<TransactionModel> transactionList = new ArrayList<>();

    private OnFragmentInteractionListener mListener;

    public TransactionFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TransactionFragment.
     */
    public static TransactionFragment newInstance(String param1, String param2) {
        // Arguments go into a Bundle rather than constructor parameters because the system
        // recreates fragments through the empty constructor and restores only the arguments.
        TransactionFragment fragment = new TransactionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was made with the plain constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate the layout for this fragment
        ((AuthActivity) getActivity()).getSupportActionBar().setTitle("Transactions");
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_transaction, container, false);
        // parsingTransactionist looks up txt_total and recycler_view_trans through getActivity(),
        // not through this view, so both must be in the activity's hierarchy by the time the task
        // finishes.
        bind_trans_grid(view);
        return view;
    }
    public void bind_trans_grid(View view) {
        // A missing key yields an empty string, which is sent to the service unchanged.
        String clustercode = ConstantString.sharedpreferences.getString("ClustercodeKey", "");
        String libcode = ConstantString.sharedpreferences.getString("LibrarycodeKey", "");
        String MemberCode = ConstantString.sharedpreferences.getString("MembercodeKey", "");
        transactionList.clear();
        // The order matters: doInBackground reads params[0] as cluster, params[1] as library and
        // params[2] as member code.
        new TransactionTask().execute(clustercode, libcode, MemberCode);
    }
    /**
     * Forwards a Uri to the host activity; does nothing while the fragment is detached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing fast here means every later use of mListener can assume the right interface.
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
        // Cleared so the fragment stops referring to the activity once detached.
        mListener = null;
    }

    /**
     * Runs on the main thread from onPostExecute; empty input shows "Error getting data", and any
     * exception during parsing or binding, such as malformed JSON or a missing "Table" or field,
     * is caught and shown as a generic error toast.
     */
    public void parsingTransactionist(String result) {
        if (!result.equals(null) && !result.isEmpty() && !result.equals("")) {
            try {
                TextView txtTotal = getActivity().findViewById(R.id.txt_total);
                recyclerView = getActivity().findViewById(R.id.recycler_view_trans);
                // the JSON payload follows the first '=' of the SOAP result text
                String res = result.substring(result.indexOf("=") + 1);
                // If the text has no '=', indexOf gives -1 and substring(0) keeps the whole
                // string, so the parse is attempted on the full result.
                JSONObject JsonResponse = new JSONObject(res);
                JSONArray Jarray = JsonResponse.getJSONArray("Table");
                if (!Jarray.equals(null)) {
                    // The total is the row count, so a "Table" with 3 rows shows "Total : 3".
                    txtTotal.setText("Total : " + Jarray.length());
                    int i =0;
                    TransactionModel transaction = null;

                    while (i < Jarray.length())
                    {
                        JSONObject Jasonobject = Jarray.getJSONObject(i);
                        // ++i both advances the loop and supplies the 1-based serial number, so
                        // the first row gets "1" and the last of n rows gets n; getString throws
                        // if any of the eight fields is absent, which sends control to the catch.
                        transaction = new TransactionModel(Integer.toString(++i),
                                Jasonobject.getString("accessionno"),
                                Jasonobject.getString("title"),
                                Jasonobject.getString("status"),
                                Jasonobject.getString("issuedate"),
                                Jasonobject.getString("duedate"),
                                Jasonobject.getString("returndate"),
                                Jasonobject.getString("reservedate"),
                                Jasonobject.getString("renewdate"));
                        transactionList.add(transaction);
                    }
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    // The adapter is created only after all rows have parsed, so the list appears
                    // in one step.
                    mAdapter = new TransactionAdaptor(getActivity(),transactionList);
                    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL));
                    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),DividerItemDecoration.HORIZONTAL));
                    recyclerView.setAdapter(mAdapter);

                }
                else
                {Toast.makeText(getActivity(), "Some error occured!..", Toast.LENGTH_LONG).show();}
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Some error occured!..", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), "Error getting data!..", Toast.LENGTH_LONG).show();
        }
    }
    public class TransactionTask extends AsyncTask<String, Void, SoapObject> {

        /**
         * The dialog is built from getActivity() when the task object is constructed, so the task
         * must be created while the fragment is attached.
         */
        private final ProgressDialog dialogue = new ProgressDialog(getActivity());
        protected void onPreExecute() {
            dialogue.setMessage("Loading..");
            dialogue.show();
        }
        @Override
        protected SoapObject doInBackground(String... params) {
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "GetTransactionDetails";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("clustercode", params[0]);
            request.addProperty("lib_code", params[1]);
            request.addProperty("member_code", params[2]);

            // The returned SoapObject becomes text in onPostExecute through toString(), and that
            // text is what parsingTransactionist splits at '='.
            return WebServiceApi.getXMLResult(request, "https://library-service.example/mobileservice/Service.svc?wsdl","http://tempuri.org/IService/GetTransactionDetails");
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // If the fragment was removed while the call ran, only the dialog is closed and the
            // result is dropped, since parsing needs getActivity().
            if (!isAdded()) {
                if (dialogue.isShowing()) {
                    dialogue.dismiss();
                }
                return;
            }
            // Parsing runs before the dismiss so the loading dialog stays visible until the list
            // is bound.
            parsingTransactionist(result.toString());
            if (dialogue.isShowing()) {
                dialogue.dismiss();
            }
        }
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

}
