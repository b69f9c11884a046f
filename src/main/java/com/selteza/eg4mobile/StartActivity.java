/*
 * Signs a library member in across two screens inside one activity. The first screen accepts a
 * ten-character mobile number, saves it in shared preferences and swaps to the auth layout. The
 * auth layout loads clusters from a SOAP service, and each cluster choice loads that cluster's
 * libraries. Spinner choices and the member code are saved under preference keys, and the
 * background tasks read those keys back to build their requests. On sign-in, CheckuserexistTask
 * asks the service about the user; a "true" answer starts SendOTPTask, and a non-empty reply from
 * it opens OtpVerifyActivity and closes this activity.
 */
package com.selteza.eg4mobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selteza.eg4mobile.task.CloseKeyBoard;
import com.selteza.eg4mobile.task.WebServiceApi;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class StartActivity extends AppCompatActivity {
    Button button, button1;
    /**
     * Static so the async parse callbacks can reach them; both are looked up on the auth layout,
     * so they only refer to real views after that layout has been set.
     */
    public static Spinner cluster_spinner,lib_spinner;

    String wantPermission = android.Manifest.permission.READ_PHONE_STATE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from Lollipop on, so the window styling is skipped on
        // older devices.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().getDecorView().setSystemUiVisibility(  View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black_trans80));
        }
        setContentView(R.layout.activity_start);
        // Must follow setContentView, because the listener setup looks up views in the start
        // layout.
        addListenerOnButton();
    }

    /**
     * Binds the verify button of the first screen; a valid number moves the activity on to the
     * cluster, library and member-code screen.
     */
    public void addListenerOnButton() {
        final TextView txt_number=findViewById(R.id.txt_mobile_number);
        FloatingActionButton myButton =  findViewById(R.id.btn_verify_num);
        myButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String usernum=txt_number.getText().toString().trim();
                // The text is trimmed first, so input made only of spaces counts as empty.
                if (usernum.isEmpty() || usernum.length() == 0 || usernum.equals(""))
                {   Toast toast= Toast.makeText(getApplicationContext(), "Mobile number cannot be empty!", Toast.LENGTH_LONG);
                    toast.show();
                }else if(usernum.length() > 10 || usernum.length() < 10) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Mobile number is invalid!", Toast.LENGTH_LONG);
                    toast.show();
                }
                else {
                    // commit writes synchronously, so the number is stored before
                    // CheckuserexistTask and SendOTPTask later read "MobilenumKey".
                    ConstantString.Pref_editor = ConstantString.sharedpreferences.edit();
                    ConstantString.Pref_editor.putString("MobilenumKey", usernum);
                    ConstantString.Pref_editor.commit();
                    if (ConstantString.isNetworkAvailable(StartActivity.this)) {
                        // Replaces the whole view tree in the same activity; views from the start
                        // layout are gone, and every later findViewById targets the auth layout.
                        setContentView(R.layout.activity_auth);
                        // Starts the cluster download in the background and returns at once, so
                        // the sign-in listener below is bound while the spinners are still empty.
                        Bind_spinner_xml();
                        addListenerOnButton1();
                    } else {
                        Toast toast = Toast.makeText(getApplicationContext(), "Please check internet connectivity..", Toast.LENGTH_LONG);
                        toast.show();
                    }
                    }
            }
        });

    }
    /**
     * Binds the sign-in button of the auth screen; it checks the three inputs in order, cluster,
     * library, then member code, and stops at the first one missing.
     */
    public void  addListenerOnButton1(){
        final TextView txt_membercode=findViewById(R.id.txt_membercode);
        txt_membercode.setOnEditorActionListener(new CloseKeyBoard());
        final Spinner spinner_cluster=findViewById(R.id.Spinner_cluster);
        final Spinner spinner_library=findViewById(R.id.Spinner_Library);

        button1 = findViewById(R.id.btn_sign_in);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A spinner with no adapter yet returns null, which is mapped to the placeholder
                // text so the check below treats it as nothing chosen.
                String usercluster=spinner_cluster.getSelectedItem() == null ? "Select Cluster" : spinner_cluster.getSelectedItem().toString();
                String userlibrary=spinner_library.getSelectedItem() == null ? "Select Library" : spinner_library.getSelectedItem().toString();
                String usermembercode=txt_membercode.getText().toString().trim();
                // The compare uses the displayed text, and position 0 of both spinners shows
                // exactly these placeholder strings.
                if(usercluster.equals("Select Cluster")){

                    Toast toast = Toast.makeText(getApplicationContext(), "Please Select Cluster!", Toast.LENGTH_LONG);
                    toast.show();

                } else if(userlibrary.equals("Select Library")){

                    Toast toast = Toast.makeText(getApplicationContext(), "Please Select Library!", Toast.LENGTH_LONG);
                    toast.show();

                } else if (usermembercode.isEmpty() || usermembercode.length() == 0 || usermembercode.equals("")) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Member number cannot be empty!", Toast.LENGTH_LONG);
                    toast.show();

                } else
                    {ConstantString.Pref_editor = ConstantString.sharedpreferences.edit();
                     ConstantString.Pref_editor.putString("MembercodeKey", usermembercode);
                    ConstantString.Pref_editor.commit();
                    if (ConstantString.isNetworkAvailable(StartActivity.this)) {
                        // The task reads all four preference keys when it builds its request, so
                        // each of them must be committed before this call.
                        new CheckuserexistTask().execute();
                    } else {
                        Toast toast = Toast.makeText(getApplicationContext(), "Please check internet connectivity..", Toast.LENGTH_LONG);
                        toast.show();
                    }
            }
        }});
    }
    //Bind cluster
     public void Bind_spinner_xml() {
        // The single argument "cluster" becomes the "action" property of the GetCluster_Subject
        // request.
        if (ConstantString.isNetworkAvailable(StartActivity.this)) {
                   new ClustersTask().execute("cluster");
                                     } else {
                Toast toast = Toast.makeText(getApplicationContext(), "Please check internet connectivity..", Toast.LENGTH_LONG);
                toast.show();
            }

    }
    // fetching library list from the web service
    public void bindlibrary(final String clusterCode) {
        // Called from the cluster spinner listener with the chosen cluster code. Position 0 passes
        // the text "Select Cluster", which is sent to the service like any other code.
        lib_spinner = findViewById(R.id.Spinner_Library);
        if (ConstantString.isNetworkAvailable(StartActivity.this)) {
            new LibraryTask().execute(clusterCode);
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), "Please check internet connectivity..", Toast.LENGTH_LONG);
            toast.show();
        }
    }
    //Parsing library list
    public void parsingLibrarylist(String responseJson)
    {
        // Maps spinner position to library code, while the adapter shows the full names; the two
        // are tied by the same index.
        final HashMap<Integer,String> spinnerMap = new HashMap<>();
        // On an empty response a toast is shown and the spinner keeps whatever adapter it had.
        if (responseJson.equals(null) || responseJson.isEmpty() || responseJson.equals(""))
        {
            Toast toast = Toast.makeText(getApplicationContext(), "Error getting data!..", Toast.LENGTH_LONG);
            toast.show();
        }

        else {
           try {
                  // Keeps the text after the first '='. If there is no '=', indexOf gives -1, +1
                  // makes 0, and the whole string is parsed.
                  responseJson = responseJson.substring(responseJson.indexOf("=") + 1);

                  JSONObject jobj = new JSONObject(responseJson);
                  JSONArray jArray= jobj.getJSONArray("Table");
                  lib_spinner = findViewById(R.id.Spinner_Library);

                    // One slot more than the rows, for the placeholder. With 3 rows the array has
                    // 4 entries, and position 2 maps to row 1's "lib_name".
                    String[] spinnerArray = new String[jArray.length() + 1];
                    spinnerMap.put(0, "Select Library");
                    spinnerArray[0] = "Select Library";
                 for (int i = 0; i < jArray.length(); i++) {
                     JSONObject jObjitm = jArray.getJSONObject(i);
                     String lib_name_full = jObjitm.getString("lib_full_name");
                     String lib_name_code = jObjitm.getString("lib_name");
                     spinnerMap.put(i + 1, lib_name_code);
                     spinnerArray[i + 1] = lib_name_full;
                 }
                        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_item, spinnerArray);
                        adapter.setDropDownViewResource(R.layout.spinner_item);
                        lib_spinner.setAdapter(adapter);
                        // Each selection, including position 0, overwrites "LibrarycodeKey".
                        // Choosing the placeholder stores the text "Select Library" itself.
                        lib_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Takes the spinner's current position, which is the same value as
                                // the listener's position argument.
                                String s = spinnerMap.get(lib_spinner.getSelectedItemPosition());
                                ConstantString.Pref_editor = ConstantString.sharedpreferences.edit();
                                ConstantString.Pref_editor.putString("LibrarycodeKey",s);
                                ConstantString.Pref_editor.commit();
                                if (s.equals("Select Library")) {
                                    Toast toast = Toast.makeText(getApplicationContext(), "Please Select Library!", Toast.LENGTH_LONG);
                                    toast.show();
                                }

                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }

                        });
                    } catch (Exception e) {
                        // A malformed body, a missing "Table" array or a missing field all end
                        // here; the spinner is left as it was.
                        Toast toast = Toast.makeText(getApplicationContext(), "Some error occured!..", Toast.LENGTH_LONG);
                        toast.show();
                    }

                }    }
    //Parsing Cluster list
    public void parsingClusterList(String responseJson)
    {
        // Same scheme as parsingLibrarylist, with "cl_full_name" shown and "cl_name" stored. Each
        // selection also refreshes the library spinner.
        final HashMap<Integer,String> spinnerMap = new HashMap<>();
        if (responseJson.equals(null) || responseJson.isEmpty() || responseJson.equals(""))
        {
            Toast toast = Toast.makeText(getApplicationContext(), "Error getting data!..", Toast.LENGTH_LONG);
            toast.show();
        }

        else {
            try {
                responseJson = responseJson.substring(responseJson.indexOf("=") + 1);

                JSONObject jobj = new JSONObject(responseJson);
                JSONArray jArray= jobj.getJSONArray("Table");
                // Assigned only on a successful parse, so the static field stays unset if the
                // first cluster load fails.
                cluster_spinner=findViewById(R.id.Spinner_cluster);

                String[] spinnerArray = new String[jArray.length() + 1];
                spinnerMap.put(0, "Select Cluster");
                spinnerArray[0] = "Select Cluster";
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObjitm = jArray.getJSONObject(i);
                    String cluster_name_full = jObjitm.getString("cl_full_name");
                    String cluster_name_code = jObjitm.getString("cl_name");
                    spinnerMap.put(i + 1, cluster_name_code);
                    spinnerArray[i + 1] = cluster_name_full;
                }
                ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_item, spinnerArray);
                adapter.setDropDownViewResource(R.layout.spinner_item);
                cluster_spinner.setAdapter(adapter);
                cluster_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // A cluster pick writes "ClustercodeKey" but does not clear
                        // "LibrarycodeKey", which keeps the old library until the new list's
                        // listener writes again.
                        String s = spinnerMap.get(cluster_spinner.getSelectedItemPosition());
                        ConstantString.Pref_editor = ConstantString.sharedpreferences.edit();
                        ConstantString.Pref_editor.putString("ClustercodeKey",s);
                        ConstantString.Pref_editor.commit();
                        if (s.equals("Select Cluster")) {
                            Toast toast = Toast.makeText(getApplicationContext(), "Please Select Cluster!", Toast.LENGTH_LONG);
                            toast.show();
                        }
                        //fetching library on the basis of cluster
                        bindlibrary(s);

                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            } catch (Exception e) {
                Toast toast = Toast.makeText(getApplicationContext(), "Some error occured!..", Toast.LENGTH_LONG);
                toast.show();
            }

        }
    }
//CheckuserExist Async task
    public class CheckuserexistTask extends AsyncTask<String, Void, SoapObject > {

        /**
         * Built when the task is created, on the UI thread, against the activity, so it belongs to
         * the activity window.
         */
        private final ProgressDialog dialogue =
                new ProgressDialog(StartActivity.this);

        /**
         * Runs on the UI thread before doInBackground, so the dialog is up for the whole network
         * call.
         */
        protected void onPreExecute() {
            dialogue.setMessage("Loading..");
            dialogue.show();
        }

        @Override
        protected SoapObject doInBackground(String... params) {
            String METHOD_NAME = "CheckUserExist";
            String SOAP_ACTION = "http://tempuri.org/IService/"+METHOD_NAME;
            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
            try
                    {
                             // Missing keys fall back to "", so the request is still sent with
                             // empty properties.
                             request.addProperty("clustercode", ConstantString.sharedpreferences.getString("ClustercodeKey", "").toString());
                             request.addProperty("library", ConstantString.sharedpreferences.getString("LibrarycodeKey", "").toString());
                             request.addProperty("membercode", ConstantString.sharedpreferences.getString("MembercodeKey", "").toString());
                             request.addProperty("mobilenumber", ConstantString.sharedpreferences.getString("MobilenumKey", "").toString());
                    }
            catch(Exception e)
                  {
                            Toast toast = Toast.makeText(getApplicationContext(), "Some error occured!..", Toast.LENGTH_LONG);
                            toast.show();
                   }
            return WebServiceApi.getXMLResult(request, "https://library-service.example/mobileservice/Service.svc?wsdl", SOAP_ACTION);
        }

        @Override
        protected void onPostExecute(SoapObject result) {

            super.onPostExecute(result);

            // Dismissed before parsing, so the dialog closes even when the reply cannot be parsed.
            if ((dialogue != null) && dialogue.isShowing()) {
                dialogue.dismiss();
                }

            try
                {
                        // Strips up to the first '=' as the list parsers do. Only the first row's
                        // "exists" is read, and only the exact lowercase text "true" counts as an
                        // existing user.
                        String responseJson = result.toString().substring(result.toString().indexOf("=") + 1);
                        JSONObject jobj = new JSONObject(responseJson);
                        JSONArray jArray = jobj.getJSONArray("Table");
                        JSONObject jObjitm = jArray.getJSONObject(0);
                        String userexist = jObjitm.getString("exists");
                        if(userexist.equals("true")){
                           // The device's ANDROID_ID setting is passed on and sent as the
                           // "macaddress" property of the SendOTP request.
                           String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                           new SendOTPTask().execute(android_id);
                        }
                        else
                            {
                             Toast toast = Toast.makeText(getApplicationContext(), "Incorrect info. or user doesn't exists, Contact system administrator..!", Toast.LENGTH_LONG);
                             toast.show();
                             }
                    }
            catch(Exception e)
                {
                     Toast toast = Toast.makeText(getApplicationContext(), "Some error occured!..", Toast.LENGTH_LONG);
                     toast.show();
                 }

        }
    }

      // SendOtp Async task
    public class SendOTPTask
            extends AsyncTask<String, Void, SoapObject > {
        private final ProgressDialog dialogue =
                new ProgressDialog(StartActivity.this);

        protected void onPreExecute() {
            dialogue.setMessage("Loading..");
            dialogue.show();
        }

        @Override
        protected SoapObject doInBackground(String... params)
        {
            String METHOD_NAME = "SendOTP";
            String SOAP_ACTION = "http://tempuri.org/IService/"+METHOD_NAME;
            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
             // Sends the cluster, member code, device id and mobile number; the library code is
             // not part of this request.
             request.addProperty("clustercode", ConstantString.sharedpreferences.getString("ClustercodeKey", ""));
             request.addProperty("mem_id", ConstantString.sharedpreferences.getString("MembercodeKey", ""));
             request.addProperty("macaddress", params[0]);
              request.addProperty("strMobileno", ConstantString.sharedpreferences.getString("MobilenumKey", ""));
             return WebServiceApi.getXMLResult(request, "https://library-service.example/mobileservice/Service.svc?wsdl", SOAP_ACTION);
             }

        @Override
        protected void onPostExecute(SoapObject result)
        {
            super.onPostExecute(result);
            if ((dialogue != null) && dialogue.isShowing()) {
                dialogue.dismiss();}
            try {
                // The reply content is not inspected: any non-empty text moves on to OTP entry.
                if (!TextUtils.isEmpty(result.toString()))
                {
                    Intent intent = new Intent(StartActivity.this, OtpVerifyActivity.class);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so Back from
                    // OtpVerifyActivity does not return here.
                    finish();
                }
            }

            catch(Exception e)
            {
                Toast toast = Toast.makeText(getApplicationContext(), "Some error occured!..", Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    // ClusterTask async task
    public class ClustersTask
            extends AsyncTask<String, Void, SoapObject > {
        private final ProgressDialog dialogue =
                new ProgressDialog(StartActivity.this);

        protected void onPreExecute() {
            dialogue.setMessage("Loading..");
            dialogue.show();
        }

        @Override
        protected SoapObject doInBackground(String... params)
        {
            String METHOD_NAME = "GetCluster_Subject";
            String SOAP_ACTION = "http://tempuri.org/IService/"+METHOD_NAME;
            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
            // params[0] is the "cluster" string passed by Bind_spinner_xml.
            request.addProperty("action", params[0]);
            return WebServiceApi.getXMLResult(request, "http://library-service.example/mobileservice/Service.svc?wsdl", SOAP_ACTION);
        }

        @Override
        protected void onPostExecute(SoapObject result)
        {
            super.onPostExecute(result);
            // An empty reply only raises a toast; otherwise parsing fills the cluster spinner and
            // sets up its cascade.
            if (TextUtils.isEmpty(result.toString()))
            {
                Toast toast = Toast.makeText(getApplicationContext(), "Error getting data!..", Toast.LENGTH_LONG);
                toast.show();
            }
             else
                 {
                   parsingClusterList(result.toString());
                 }

            // Dismissed after parsing, so the dialog stays up until the spinner has its adapter.
            if ((dialogue != null) && dialogue.isShowing()) {
                dialogue.dismiss();
            }
        }
    }
    // Library Task async task
    public class LibraryTask
            extends AsyncTask<String, Void, SoapObject > {
        private final ProgressDialog dialogue =
                new ProgressDialog(StartActivity.this);

        protected void onPreExecute() {
            dialogue.setMessage("Loading..");
            dialogue.show();
        }

        @Override
        protected SoapObject doInBackground(String... params)
        {
            String METHOD_NAME = "GetLibrary";
            String SOAP_ACTION = "http://tempuri.org/IService/"+METHOD_NAME;
            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
            // params[0] is the cluster code given to bindlibrary, which may be the placeholder
            // text.
            request.addProperty("cluster", params[0]);
            return WebServiceApi.getXMLResult(request, "http://library-service.example/mobileservice/Service.svc?wsdl", SOAP_ACTION);
        }

        @Override
        protected void onPostExecute(SoapObject result)
        {
            super.onPostExecute(result);
            // Passed on without its own emptiness check; parsingLibrarylist handles the empty case
            // and shows the toast.
            parsingLibrarylist(result.toString());

            if ((dialogue != null) && dialogue.isShowing()) {
                dialogue.dismiss();
            }
        }
    }



}
