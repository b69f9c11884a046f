/*
 * Shows the loose issues of one catalogue entry and lets the member reserve a chosen set.
 * onCreateView starts LooseissueTask with the cat_no argument. On the main thread, its reply
 * becomes LooseissueModel rows shown with checkboxes, or a no-data message when the Table array is
 * empty. Checkbox clicks keep Holdids as a comma-separated list of hold ids, and the reserve
 * button sends that string with ReservebooksTask, whose reply text is shown in a toast. The
 * cluster code, library code and member id come from shared preferences.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selteza.eg4mobile.adaptor.LooseissueAdaptor;
import com.selteza.eg4mobile.model.LooseissueModel;
import com.selteza.eg4mobile.task.WebServiceApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class LooseIssueFragment extends Fragment{
    private OnFragmentInteractionListener mListener;
    private LooseissueAdaptor looseissueAdapter;
    private View view;
    RecyclerView recyclerView;
    /**
     * Rows given to the adapter; the list is cleared in onCreateView so a recreated view does not
     * keep rows from an earlier load.
     */
    private List<LooseissueModel> LooseissueList = new ArrayList<>();
    LooseissueModel looseissueModel;
    /**
     * Comma-separated hold ids of the checked rows, e.g. "A,B"; empty when nothing is checked.
     */
    public  String Holdids="";



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view=inflater.inflate(R.layout.fragment_loose_issue, container, false);

        // Both are reset before the request because the fragment object can outlive its view and
        // would otherwise keep the old rows and selection.
        LooseissueList.clear();
        Holdids = "";
        // Requires arguments that hold cat_no; the loaded rows arrive later in
        // LooseissueTask.onPostExecute.
        new LooseissueTask().execute(getArguments().getString("cat_no"));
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
        // The host activity must implement the listener; otherwise attaching throws a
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

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Parses the loose-issue reply and sets up the list, the no-data text and the reserve button.
     * All three views come from the inflated layout, so this must run after onCreateView.
     */
    private void parsingLooseissues(String result) {
        if (!result.equals(null) && !result.isEmpty() && !result.equals("")) {
            try {
                //Reference to widgets
                recyclerView=view.findViewById(R.id.recycler_view_looseissue);
                TextView tx_noloosebook = view.findViewById(R.id.txt_loosenodata);
                Button Btn_reserve = view.findViewById(R.id.btn_reservelooseissue);

                // The JSON is all the text after the first '='.
                String responseJson = result.substring(result.indexOf("=") + 1);
                JSONArray jsonArray = null;
                // With no '=' in the text, indexOf gives -1 and the whole reply is parsed.
                JSONObject jsonObject = new JSONObject(responseJson);
                jsonArray = jsonObject.getJSONArray("Table");

                if (!jsonArray.equals(null)) {
                    // An empty Table hides the list and the reserve button and shows the no-data
                    // text, instead of a toast.
                    if(jsonArray.length()< 1){
                        recyclerView.setVisibility(view.GONE);
                        tx_noloosebook.setVisibility(view.VISIBLE);
                        Btn_reserve.setVisibility(view.GONE);
                    }else{

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            // Row numbers are 1-based text, and copy_id is passed in both the
                            // second and the last position.
                            looseissueModel = new LooseissueModel(
                                    Integer.toString(i + 1),
                                    jsonObject1.getString("copy_id"),
                                    jsonObject1.getString("sta_name"),
                                    jsonObject1.getString("iss_date"),
                                    jsonObject1.getString("issue_no"),
                                    jsonObject1.getString("vol_no"),
                                    jsonObject1.getString("copy_id")

                            );

                            LooseissueList.add(looseissueModel);
                        }

                        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                        looseissueAdapter = new LooseissueAdaptor(getActivity(), LooseissueList, new LooseissueAdaptor.MyAdapterListener() {
                            @Override
                            public void checkboxOnClick(View v, int position) {
                                looseissueModel=LooseissueList.get(position);
                                // Checking a row appends its hold id to the list; unchecking removes it.
                                if (!((CheckBox) v).isChecked()) {
                                    // Unchecking splits the string, removes the id and joins the
                                    // rest, e.g. "A,B,C" minus B gives "A,C"; only the first
                                    // matching id is removed.
                                    List<String> ids = new ArrayList<>(Arrays.asList(Holdids.split(",")));
                                    ids.remove(looseissueModel.getHoldid());
                                    Holdids = TextUtils.join(",", ids);
                                } else if(Holdids.equals(""))
                                {
                                    // The first id is stored without a leading comma, so a single
                                    // selection is just that id.
                                    Holdids=looseissueModel.getHoldid();
                                }else
                                {
                                    Holdids=Holdids+","+looseissueModel.getHoldid();
                                }
                            }
                        });


                        // Dividers are drawn in both the vertical and the horizontal direction.
                        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
                        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL));
                        recyclerView.setAdapter(looseissueAdapter);

                        recyclerView.setVisibility(view.VISIBLE);
                        tx_noloosebook.setVisibility(view.GONE);
                        Btn_reserve.setVisibility(view.VISIBLE);
                        // The button sends whatever Holdids holds at click time, including an
                        // empty string when nothing is checked.
                        Btn_reserve.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new ReservebooksTask().execute(Holdids);
                            }
                        });
                    }
                }
                else {
                    Toast.makeText(getActivity(), "No records found!..", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Any error ends here with a generic toast, including a reply without a Table
                // array or a row missing one of the keys.
                Toast.makeText(getActivity(), "Some error occured!..", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), "Error getting data!..", Toast.LENGTH_LONG).show();
        }
    }

    private class LooseissueTask extends AsyncTask<String, Void, SoapObject> {
        /**
         * The dialog is built at construction, so the task must be created while the fragment is
         * attached.
         */
        private final ProgressDialog dialogue = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            this.dialogue.setMessage("Loading..");
            this.dialogue.show();
        }

        @Override
        protected SoapObject doInBackground(String... params) {
            SoapObject request = new SoapObject("http://tempuri.org/", "GetLooseissue");

            // Missing preference keys are sent as empty strings.
            request.addProperty("clustercode", ConstantString.sharedpreferences.getString("ClustercodeKey", ""));
            request.addProperty("lib_code", ConstantString.sharedpreferences.getString("LibrarycodeKey", ""));
            request.addProperty("cat_no", params[0]);

            return WebServiceApi.getXMLResult(request, "http://library-service.example/mobileservice/Service.svc?wsdl"
                    , "http://tempuri.org/IService/GetLooseissue");
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // When the fragment is no longer attached, only the dialog is closed and the reply is
            // dropped, because parsing would touch views and getActivity.
            if (!isAdded()) {
                if (this.dialogue.isShowing()) {
                    this.dialogue.dismiss();
                }
                return;
            }

            // Runs on the main thread, before the dialog is dismissed, because parsing updates
            // views.
            parsingLooseissues(result.toString());

            if (this.dialogue.isShowing()) {
                this.dialogue.dismiss();
            }
        }
    }

    private class ReservebooksTask extends AsyncTask<String, Void, SoapObject> {
        private final ProgressDialog dialogue = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            this.dialogue.setMessage("Loading..");
            this.dialogue.show();
        }

        @Override
        protected SoapObject doInBackground(String... params) {
            // hold_id carries the whole comma-separated selection in one property, along with the
            // member id and a fixed Reserved status.
            SoapObject request = new SoapObject("http://tempuri.org/", "ReserveSelectedbooks");
            request.addProperty("clustercode", ConstantString.sharedpreferences.getString("ClustercodeKey", ""));
            request.addProperty("lib_code", ConstantString.sharedpreferences.getString("LibrarycodeKey", ""));
            request.addProperty("hold_id", params[0]);
            request.addProperty("mem_id", ConstantString.sharedpreferences.getString("MemberidKey", ""));
            request.addProperty("status", "Reserved");

            return WebServiceApi.getXMLResult(request, "https://library-service.example/mobileservice/Service.svc?wsdl"
                    , "http://tempuri.org/IService/ReserveSelectedbooks");
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            if (!isAdded()) {
                if (this.dialogue.isShowing()) {
                    this.dialogue.dismiss();
                }
                return;
            }

            // The part between the first and second ';' is shown to the user; a reply without it,
            // or with it empty, shows the error.
            String[] splited = result.toString().split(";");
            // For example, a reply text of "x;Done;y" shows "Done", and text with no ';' gives an
            // empty message.
            String Message = splited.length > 1 ? splited[1] : "";
            if (Message.equals("")) {
                Toast.makeText(getActivity(), "Error getting data!..", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), ""+Message, Toast.LENGTH_LONG).show();
            }

            if (this.dialogue.isShowing()) {
                this.dialogue.dismiss();
            }
        }
    }
}
