/*
 * Sends member feedback to a Save_Feedback SOAP call and shows the service's reply. Tapping submit
 * reads the feedback text from the activity's views. Empty text only shows a prompt; otherwise a
 * background task sends the member's name, email and mobile number from shared preferences
 * together with the trimmed text. The reply is parsed as JSON after its first "=", and the
 * "Status" of the first "Table1" row is shown in a toast.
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.selteza.eg4mobile.task.CloseKeyBoard;
import com.selteza.eg4mobile.task.WebServiceApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * The host activity must implement OnFragmentInteractionListener, because onAttach throws
 * otherwise.
 */
public class FeedbackFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    public static FeedbackFragment newInstance(String param1, String param2) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FeedbackFragment() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);

        ((AuthActivity) getActivity()).getSupportActionBar().setTitle("Feedback");

        Button btn_submit_feedback = view.findViewById(R.id.btn_submit_feedback);
        btn_submit_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is looked up through the activity, so it must be in the activity's
                // current view hierarchy when submit is tapped.
                TextView txt_keyword = getActivity().findViewById(R.id.lbl_keyword);
                txt_keyword.setOnEditorActionListener(new CloseKeyBoard());

                // All three checks test the same empty string; text made only of spaces passes
                // them and is sent trimmed to "".
                if (txt_keyword.getText().toString().isEmpty() || txt_keyword.getText().toString().length() == 0 || txt_keyword.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "Enter Feedback /Comments", Toast.LENGTH_LONG).show();
                    txt_keyword.requestFocus();

                } else {



                    // The arguments are positional: name, email, mobile number and feedback text,
                    // matching the order in which doInBackground adds the properties.
                    new feedbackTask().execute(ConstantString.sharedpreferences.getString("MembernameKey", null).trim(), ConstantString.sharedpreferences.getString("MemberemailKey", null).trim(), ConstantString.sharedpreferences.getString("MobilenumKey", null).trim(), txt_keyword.getText().toString().trim());
                }
                // Runs on both branches, so the field is cleared after a send and also after the
                // empty-text prompt.
                txt_keyword.setText("");
            }
        });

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

    public class feedbackTask extends AsyncTask<String, Void, SoapObject> {
        /**
         * Created when the task object is built, so the fragment must be attached to an activity
         * at that moment.
         */
        private final ProgressDialog dialogue = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            dialogue.setMessage("Loading..");
            dialogue.show();
        }

        @Override
        protected SoapObject doInBackground(String... strings) {

            SoapObject request = new SoapObject("http://tempuri.org/", "Save_Feedback");
            // Only the cluster code comes from shared preferences here; the member details arrive
            // as task arguments.
            request.addProperty("clustercode", ConstantString.sharedpreferences.getString("ClustercodeKey", "").toString());
            request.addProperty("mem_name", strings[0]);
            request.addProperty("mem_email", strings[1]);
            request.addProperty("mobile", strings[2]);
            request.addProperty("subject", strings[3]);


            // Runs off the UI thread; the reply goes to onPostExecute on the UI thread.
            return WebServiceApi.getXMLResult(request, "https://library-service.example/mobileservice/Service.svc?wsdl",
                    "http://tempuri.org/IService/Save_Feedback");
        }

        @Override
        protected void onPostExecute(SoapObject soapObject) {
            super.onPostExecute(soapObject);
            // If the fragment was removed while the request ran, only the dialog is closed and the
            // reply is not parsed.
            if (!isAdded()) {
                if (dialogue.isShowing()) {
                    dialogue.dismiss();
                }
                return;
            }
            // The reply is parsed before the dialog closes, so the toast appears while the dialog
            // is still up.
            parsingresult(soapObject.toString());
            if (dialogue.isShowing()) {
                dialogue.dismiss();
            }
        }
    }

    public void parsingresult(String response) {
        // An empty reply shows the data error toast and nothing else.
        if (!response.equals(null) && !response.isEmpty() && !response.equals(""))
        {
            try {

                // The JSON is all the text after the first "=".
                String jobj = response.substring(response.indexOf("=") + 1);
                JSONObject json_obj = new JSONObject(jobj);
                // A missing or non-array "Table1" throws, and the catch below shows the generic
                // error toast.
                JSONArray passResponse = json_obj.getJSONArray("Table1");

                if (!json_obj.equals(null)) {
                    // Only the first row is read; an empty "Table1" makes getJSONObject(0) throw,
                    // which also ends in the catch.
                    JSONObject json_data = passResponse.getJSONObject(0);
                    Toast.makeText(getActivity(), json_data.getString("Status"), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "Error getting data!..", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Some error occured!..", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), "Error getting data!..", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Implemented by the host activity; onButtonPressed forwards a Uri through it while the
     * fragment is attached.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
