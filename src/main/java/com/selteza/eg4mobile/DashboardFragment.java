/*
 * Shows a dashboard with three navigation buttons and four animated counters filled from a SOAP
 * web service. onCreateView wires the buttons and, when a network is available, starts the inner
 * DashboardActivity task with action "dashboard" and an empty cluster code. The task calls
 * GetDashboard off the UI thread, then hands the result's string form to parsingDashboard. That
 * method strips everything up to the first '=', parses the rest as JSON, and animates the four
 * counts from the first row of "Table". The host activity must implement
 * OnFragmentInteractionListener, which onAttach enforces.
 */
package com.selteza.eg4mobile;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import com.selteza.eg4mobile.task.WebServiceApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link DashboardFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link DashboardFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DashboardFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled from the arguments in onCreate, and stay null when no arguments were set.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;

    public DashboardFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DashboardFragment.
     */
    public static DashboardFragment newInstance(String param1, String param2) {
        // The values go into the argument Bundle rather than fields, because the framework
        // restores arguments when it recreates the fragment.
        DashboardFragment fragment = new DashboardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_dashboard, container, false);

        Button btnimpl=v.findViewById(R.id.btn_dash_implementation);
        btnimpl.setOnClickListener(this);
        Button btncat=v.findViewById(R.id.btn_dash_catalogs);
        btncat.setOnClickListener(this);
        Button btntrainig=v.findViewById(R.id.btn_dash_trainings);
        btntrainig.setOnClickListener(this);

        // Without a network the task is not started, so the counters keep whatever the layout
        // shows and only a toast appears.
        if (ConstantString.isNetworkAvailable(getActivity())) {
            // The two strings become params[0] and params[1] in doInBackground, sent as the
            // "action" and "clustercode" properties.
            new DashboardActivity().execute("dashboard", "");
        } else {
            Toast.makeText(getActivity(), "Please check internet connectivity..", Toast.LENGTH_LONG).show();
        }
        return  v;
    }

    /**
     * Forwards the URI to the host only while attached, and is a no-op after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the listener fails fast with a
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

    @Override
    public void onClick(View v) {
        // Each of the three button ids opens its own activity, and clicks from any other view fall
        // through with no effect.
        switch(v.getId()){
            case R.id.btn_dash_implementation:

                Intent implItent=new Intent(getActivity(), OfficialImpliActivity.class);
                startActivity(implItent);
                break;
            case R.id.btn_dash_catalogs:
                Intent impRecord=new Intent(getActivity(), CatalogStatisticsActivity.class);
                startActivity(impRecord);
                break;
            case R.id.btn_dash_trainings:
                Intent trainig=new Intent(getActivity(), TrainingchartActivity.class);
                startActivity(trainig);
                break;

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

    /**
     * Inner task that calls the GetDashboard SOAP operation on a background thread, then passes
     * the result's string form to parsingDashboard on the UI thread.
     */
    public class DashboardActivity extends AsyncTask<String, Void, SoapObject> {
        /**
         * Built with the fragment's current activity when the task object is constructed, so the
         * task must be created while the fragment is attached.
         */
        private final ProgressDialog dialogue = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected SoapObject doInBackground(String... params) {
            // The namespace, the operation name and the two property names must match what the
            // service expects for GetDashboard.
            SoapObject soaprequest = new SoapObject("http://tempuri.org/", "GetDashboard");
            soaprequest.addProperty("action",params[0]);
            soaprequest.addProperty("clustercode",params[1]);
            return WebServiceApi.getXMLResult(soaprequest, "http://library-service.example/mobileservice/Service.svc?wsdl",
                    "http://tempuri.org/IService/GetDashboard");
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // The response can arrive after the fragment is detached, when getActivity() would be
            // null and the view lookups in parsingDashboard would fail.
            if (!isAdded()) {
                return;
            }

            // parsingDashboard depends on this string form containing an '=' before the JSON
            // payload.
            parsingDashboard(result.toString());

            if (dialogue.isShowing()) {
                dialogue.dismiss();
            }

        }

    }
    public void parsingDashboard(String result)
    {
        // An empty response skips parsing and shows the "Error getting data" toast instead.
        if(!result.equals(null)&&!result.isEmpty() && !result.equals("")){
            try {


                // The labels are looked up in the activity's view hierarchy rather than in the
                // inflated view, so the fragment's layout must already be attached.
                TextView lbl_dash_libraries=getActivity().findViewById(R.id.dash_libraries);
                TextView lbl_dash_catalogs=getActivity().findViewById(R.id.dash_catalogs);
                TextView lbl_dash_holdings=getActivity().findViewById(R.id.dash_holdings);
                TextView lbl_dash_members=getActivity().findViewById(R.id.dash_members);


                // The JSON is taken as all the text after the first '='. For example, "x={...}"
                // yields "{...}". With no '=', the whole text fails to parse, and the catch below
                // shows the generic error toast.
                result = result.substring(result.indexOf("=") + 1);
                JSONObject json = new JSONObject(result);
                // Only the first element of the "Table" array is used, and any further rows are
                // ignored.
                JSONArray posts = json.getJSONArray("Table");
                if (posts.length() >= 1)
                {
                    JSONObject post = posts.getJSONObject(0);

                    // Each count arrives as a string and is parsed to int. For example, lib_count
                    // "120" animates the label through whole numbers from 0 to 120 over 5000 ms. A
                    // non-numeric value throws NumberFormatException, which the catch below turns
                    // into the generic error toast.
                    ValueAnimator animatorlibraries = ValueAnimator.ofInt(0, (Integer.parseInt(post.getString("lib_count"))));
                    animatorlibraries.setDuration(5000);
                    animatorlibraries.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            lbl_dash_libraries.setText(animation.getAnimatedValue().toString());
                        }
                    });
                    animatorlibraries.start();

                    // Same pattern as the libraries counter, driven by cat_count.
                    ValueAnimator animatorCatalogs = ValueAnimator.ofInt(0, (Integer.parseInt(post.getString("cat_count"))));
                    animatorCatalogs.setDuration(5000);
                    animatorCatalogs.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            lbl_dash_catalogs.setText(animation.getAnimatedValue().toString());
                        }
                    });
                    animatorCatalogs.start();

                    // Same pattern, driven by hold_count.
                    ValueAnimator animatorholdings = ValueAnimator.ofInt(0, (Integer.parseInt(post.getString("hold_count"))));
                    animatorholdings.setDuration(5000);
                    animatorholdings.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            lbl_dash_holdings.setText(animation.getAnimatedValue().toString());
                        }
                    });
                    animatorholdings.start();

                    // Same pattern, driven by members_count.
                    ValueAnimator animatormembers = ValueAnimator.ofInt(0, (Integer.parseInt(post.getString("members_count"))));
                    animatormembers.setDuration(5000);
                    animatormembers.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            lbl_dash_members.setText(animation.getAnimatedValue().toString());
                        }
                    });
                    animatormembers.start();




                } else {
                    // Reached when "Table" exists but is empty.
                    Toast.makeText(getActivity(), "No records found!..",Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                // Catches JSON errors such as a missing key or a non-JSON payload, and number
                // parsing errors, all reported with one message.
                Toast.makeText(getActivity(), "Some error occured!..",Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(getActivity(), "Error getting data!..",Toast.LENGTH_LONG).show();
        }

    }
}
