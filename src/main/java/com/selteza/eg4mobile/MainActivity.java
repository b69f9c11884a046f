/*
 * Runs the sign-in flow. A returning user is sent on to AuthActivity; a new user goes through
 * mobile number entry, cluster and library choice, a member code check and an OTP request. Each
 * screen is swapped in with setContentView on this same activity, and each value is committed to
 * the "EG4prefs" preferences held in ConstantString. The four AsyncTask subclasses call the SOAP
 * service through WebServiceApi and read their request fields back from those preferences, so a
 * value must be committed before the task that sends it starts.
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
import com.selteza.eg4mobile.model.Clustersinfo;
import com.selteza.eg4mobile.task.CloseKeyBoard;
import com.selteza.eg4mobile.task.WebServiceApi;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    Button button;
    Button button1;
    String wantPermission = "android.permission.READ_PHONE_STATE";
    /**
     * Set when the cluster and library lists are parsed, so the anonymous selection listeners read
     * the spinner of the screen now shown.
     */
    public static Spinner cluster_spinner;
    public static Spinner lib_spinner;
    public static List<Clustersinfo> clusters;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_transparent));
        }
        setContentView(R.layout.activity_main);
        // The preferences object goes into a static field so the background tasks and other
        // screens, such as MainFragment, read the same store opened here.
        ConstantString.sharedpreferences = getSharedPreferences("EG4prefs", MODE_PRIVATE);
        if (ConstantString.sharedpreferences.contains("MembernameKey")) {
            // Because && binds tighter than ||, the start screen is shown when either the saved
            // member name or the saved mobile number is empty. The user skips straight to
            // AuthActivity only when both are non-empty.
            if (ConstantString.sharedpreferences.getString("MembernameKey", "").isEmpty() && ConstantString.sharedpreferences.getString("MembernameKey", "").equals("") || ConstantString.sharedpreferences.getString("MobilenumKey", "").isEmpty() && ConstantString.sharedpreferences.getString("MobilenumKey", "").equals(""))
            {
                setContentView(R.layout.activity_start1);
                addListenerOnButton();
            } else {
                Intent i = new Intent(this, AuthActivity.class);
                startActivity(i);
                // finish removes this activity from the back stack, so Back from AuthActivity does
                // not return to number entry.
                finish();
                Toast.makeText(getApplicationContext(),"Welcome : "+ConstantString.sharedpreferences.getString("MembernameKey",""), Toast.LENGTH_LONG).show();
            }
        } else {
            // No member name key has been saved yet, so this is treated as a first run and the
            // number entry screen is shown.
            setContentView(R.layout.activity_start1);
            addListenerOnButton();
        }
    }

    /**
     * Wires the first screen. The floating button validates the typed number, commits it as
     * MobilenumKey and, when a network is available, switches this activity to the cluster,
     * library and member code screen.
     */
    public void addListenerOnButton() {

        final TextView txt_number = findViewById(R.id.txt_mobile_number);
        FloatingActionButton button = findViewById(R.id.btn_verify_num);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String member_number = txt_number.getText().toString().trim();
                if (member_number.isEmpty() || member_number.length() == 0 || member_number.equals("") || member_number == null) {
                    Toast.makeText(getApplicationContext(), "Mobile number cannot be empty!", Toast.LENGTH_LONG).show();
                } else if (member_number.length() > 10 || member_number.length() < 10) {
                    Toast.makeText(getApplicationContext(), "Mobile number is invalid!", Toast.LENGTH_LONG).show();
                } else {
                    // A fresh editor is taken for each write, and commit writes synchronously, so
                    // MobilenumKey is stored before CheckuserexistTask and SendOTPTask read it
                    // later.
                    ConstantString.Pref_editor = ConstantString.sharedpreferences.edit();

                    ConstantString.Pref_editor.putString("MobilenumKey", member_number);
                    ConstantString.Pref_editor.commit();

                    if(ConstantString.isNetworkAvailable(MainActivity.this)) {
                        // The new layout replaces the whole view tree. Bind_spinner_xml and
                        // addListenerOnButton1 must run after it so they can find Spinner_cluster,
                        // Spinner_Library and the sign-in views.
                        setContentView(R.layout.activity_auth);
                        Bind_spinner_xml();
                        addListenerOnButton1();
                    }else{
                        Toast.makeText(getApplicationContext(), "Please check internet connectivity..", Toast.LENGTH_LONG).show();

                    }
                }
            }


        });
    }

    /**
     * Wires the second screen. The sign-in button requires a cluster and a library other than the
     * placeholder, plus a typed member code, then commits the code and starts the existence check.
     */
    public void addListenerOnButton1() {
        final TextView txt_membercode = findViewById(R.id.txt_membercode);
        txt_membercode.setOnEditorActionListener (new CloseKeyBoard());
        final Spinner spinner_cluster = findViewById(R.id.Spinner_cluster);
        final Spinner spinner_library = findViewById(R.id.Spinner_Library);
        button1 = findViewById(R.id.btn_sign_in);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A spinner with no adapter or no items returns null here. That case is treated
                // like the placeholder entry, so the check below still asks for a selection.
                String cluster = spinner_cluster.getSelectedItem() == null ? "Select Cluster" : spinner_cluster.getSelectedItem().toString();
                String library = spinner_library.getSelectedItem() == null ? "Select Library" : spinner_library.getSelectedItem().toString();
                String member_code = txt_membercode.getText().toString().trim();
                // The spinner shows full names, so this compares against the placeholder text at
                // position 0. The actual codes were already saved by the listeners set in
                // parsingClusterList and parsingLibrarylist.
                if (cluster.equals("Select Cluster")) {
                    Toast.makeText(getApplicationContext(), "Please Select Cluster!", Toast.LENGTH_LONG).show();

                } else if (library.equals("Select Library")) {
                    Toast.makeText(getApplicationContext(), "Please Select Library!", Toast.LENGTH_LONG).show();

                } else if (member_code.isEmpty() || member_code.length() == 0 || member_code.equals("") || member_code == null) {
                    Toast.makeText(getApplicationContext(), "Member number cannot be empty!", Toast.LENGTH_LONG).show();

                } else {
                    // Only the member code is written here; the cluster, library and mobile keys
                    // were stored earlier. CheckuserexistTask reads all four from preferences, so
                    // this commit must come before execute.
                    ConstantString.Pref_editor = ConstantString.sharedpreferences.edit();
                    ConstantString.Pref_editor.putString("MembercodeKey", member_code);
                    ConstantString.Pref_editor.commit();
                    if(ConstantString.isNetworkAvailable(MainActivity.this)) {
                        new CheckuserexistTask().execute();
                    }else{

                        Toast.makeText(getApplicationContext(), "Please check internet connectivity..", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }


    /**
     * Starts the cluster download, passing "cluster" as the GetCluster_Subject action. The reply
     * reaches parsingClusterList through ClustersTask.
     */
    public void Bind_spinner_xml() {
        if(ConstantString.isNetworkAvailable(this)) {
            new ClustersTask().execute("cluster");
        }else{
            Toast.makeText(getApplicationContext(), "Please check internet connectivity..", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * clusterCode is the cluster code (cl_name) picked in the cluster spinner, sent as the
     * "cluster" property of GetLibrary.
     */
    public void bindlibrary(String clusterCode) {
        // Assigned here so the field points at the current screen's spinner even before
        // LibraryTask returns and parsingLibrarylist sets it again.
        lib_spinner = findViewById(R.id.Spinner_Library);
        if(ConstantString.isNetworkAvailable(this)) {
            new LibraryTask().execute(clusterCode);
        }else{
            Toast.makeText(getApplicationContext(), "Please check internet connectivity..", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Fills the library spinner from a GetLibrary reply. Any parse failure leaves the spinner as
     * it was and shows a generic error toast.
     */
    public void parsingLibrarylist(String response) {
        final HashMap<Integer, String> spinnermap = new HashMap<>();
        if (response.equals(null) || response.isEmpty() || response.equals("")) {
            Toast.makeText(getApplicationContext(), "Error getting data!..", Toast.LENGTH_LONG).show();
        } else {
            try {
                // The JSON payload follows the '=' in the SOAP result text
                String responseJson = response.substring(response.indexOf("=") + 1);
                // If the text has no '=', indexOf returns -1 and the substring starts at 0, so the
                // whole text is parsed as JSON.
                JSONObject jobj = new JSONObject(responseJson);
                JSONArray jsonArray = jobj.getJSONArray("Table");

                lib_spinner = findViewById(R.id.Spinner_Library);

                String spinnerArray[];
                // One extra slot holds the placeholder. For example, three rows in "Table" give an
                // array of four, with the rows at positions 1 to 3.
                spinnerArray = new String[jsonArray.length() + 1];

                spinnermap.put(0, "Select Library");
                spinnerArray[0] = "Select Library";
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String lib_name_full = jsonObject.getString("lib_full_name");
                    String lib_name_code = jsonObject.getString("lib_name");

                    // spinnermap ties each spinner position to the short lib_name code, while
                    // spinnerArray holds lib_full_name for display. Position 0 maps to the
                    // placeholder text itself.
                    spinnermap.put(i + 1, lib_name_code);

                    spinnerArray[i + 1] = lib_name_full;
                }
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerArray);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                lib_spinner.setAdapter(spinnerArrayAdapter);
                lib_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // The code is saved, not the displayed name. Choosing position 0 stores
                        // the text "Select Library" as LibrarycodeKey, which the sign-in check
                        // catches through the displayed item.
                        String itemval = spinnermap.get(lib_spinner.getSelectedItemPosition());
                        ConstantString.Pref_editor = ConstantString.sharedpreferences.edit();
                        ConstantString.Pref_editor.putString("LibrarycodeKey", itemval);
                        ConstantString.Pref_editor.commit();
                        if (itemval.equals("Select Library")) {
                            Toast.makeText(getApplicationContext(), "Please Select Library!", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "Some error occured!..", Toast.LENGTH_LONG).show();
            }
        }

    }
    /**
     * Fills the cluster spinner from a GetCluster_Subject reply using the same scheme as
     * parsingLibrarylist: placeholder at position 0, cl_full_name shown, cl_name codes kept in
     * spinnermap.
     */
    public void parsingClusterList(String response) {
        final HashMap<Integer, String> spinnermap = new HashMap<>();
        if (response.equals(null) || response.isEmpty() || response.equals("")) {

            Toast.makeText(getApplicationContext(), "Error getting data!..", Toast.LENGTH_LONG).show();

        } else {
        try {
            // The JSON payload follows the '=' in the SOAP result text
            String responseJson = response.substring(response.indexOf("=") + 1);
            JSONObject jobj = new JSONObject(responseJson);
            JSONArray jsonArray = jobj.getJSONArray("Table");

            cluster_spinner = findViewById(R.id.Spinner_cluster);

            String spinnerArray[];
            spinnerArray = new String[jsonArray.length() + 1];

            spinnermap.put(0, "Select Cluster");
            spinnerArray[0] = "Select Cluster";
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String cluster_name_full = jsonObject.getString("cl_full_name");
                String cluster_name_code = jsonObject.getString("cl_name");

                spinnermap.put(i + 1, cluster_name_code);


                spinnerArray[i + 1] = cluster_name_full;
            }
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerArray);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cluster_spinner.setAdapter(spinnerArrayAdapter);
            cluster_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Same position-to-code lookup. For example, the second row of "Table" sits at
                    // position 2 and yields its cl_name.
                    String itemval = spinnermap.get(cluster_spinner.getSelectedItemPosition());
                    ConstantString.Pref_editor = ConstantString.sharedpreferences.edit();
                    ConstantString.Pref_editor.putString("ClustercodeKey", itemval);
                    ConstantString.Pref_editor.commit();
                    if (itemval.equals("Select Cluster")) {
                        Toast.makeText(getApplicationContext(), "Please Select Cluster!", Toast.LENGTH_LONG).show();
                    }
                    // Runs for every selection, so each cluster change reloads the library list
                    // and replaces the earlier library choices. With the placeholder selected, the
                    // text "Select Cluster" is sent as the cluster code.
                    bindlibrary(itemval);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

        } catch (Exception ex) {

            Toast.makeText(getApplicationContext(), "Some error occured!..", Toast.LENGTH_LONG).show();

        }
      }
    }
    /**
     * Asks the service whether the stored cluster, library, member code and mobile number belong
     * to a known member. A "true" answer chains into SendOTPTask.
     */
    public class CheckuserexistTask extends AsyncTask<String, Void, SoapObject> {
        /**
         * Each task instance owns its own progress dialog. It is shown in onPreExecute and
         * dismissed once the result arrives.
         */
        private final ProgressDialog dialogue = new ProgressDialog(MainActivity.this);

        @Override
        protected void onPreExecute() {
            this.dialogue.setMessage("Loading..");
            this.dialogue.show();
        }

        @Override
        protected SoapObject doInBackground(String... params) {
            SoapObject request = new SoapObject("http://tempuri.org/", "CheckUserExist");
            try {
                // All four values come from preferences and reflect the last commits made by the
                // screens and spinner listeners. A missing key is sent as an empty string.
                request.addProperty("clustercode", ConstantString.sharedpreferences.getString("ClustercodeKey", "").toString());
                request.addProperty("library", ConstantString.sharedpreferences.getString("LibrarycodeKey", "").toString());
                request.addProperty("membercode", ConstantString.sharedpreferences.getString("MembercodeKey", "").toString());
                request.addProperty("mobilenumber", ConstantString.sharedpreferences.getString("MobilenumKey", "").toString());
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "Some error occured!..", Toast.LENGTH_LONG).show();
            }
            return WebServiceApi.getXMLResult(request, "https://library-service.example/mobileservice/Service.svc?wsdl", "http://tempuri.org/IService/CheckUserExist");
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            if (dialogue.isShowing()) {
                dialogue.dismiss();
            }
            try {
                String response = result.toString();
                // Only the first row of "Table" is read, and its "exists" field must be exactly
                // the string "true". Anything else, including "True", shows the not-found toast.
                String responseJson = response.substring(response.indexOf("=") + 1);
                JSONObject jobj = new JSONObject(responseJson);
                JSONArray jsonArray = jobj.getJSONArray("Table");
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                String exists = jsonObject.getString("exists");
                if (exists.equals("true")) {
                    // The device's Android ID is what SendOTPTask sends as its "macaddress"
                    // property.
                    String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    new SendOTPTask().execute(androidId);
                } else {
                    Toast.makeText(getApplicationContext(), "Incorrect info. or user doesn't exists, Contact system administrator..!", Toast.LENGTH_LONG).show();

                }
            } catch (Exception ex) {
                // A null result or JSON without the expected fields ends up here.
                Toast.makeText(getApplicationContext(), "Some error occured!..", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Requests an OTP for the stored member and mobile number. On any non-empty reply it opens
     * OtpVerifyActivity and closes this activity.
     */
    public class SendOTPTask extends AsyncTask<String, Void, SoapObject> {
        private final ProgressDialog dialogue = new ProgressDialog(MainActivity.this);

        @Override
        protected void onPreExecute() {
            this.dialogue.setMessage("Loading..");
            this.dialogue.show();
        }

        @Override
        protected SoapObject doInBackground(String... params) {
            SoapObject request = new SoapObject("http://tempuri.org/", "SendOTP");
            request.addProperty("clustercode", ConstantString.sharedpreferences.getString("ClustercodeKey", "").toString());
            request.addProperty("mem_id", ConstantString.sharedpreferences.getString("MembercodeKey", "").toString());
            // params[0] is the Android ID passed by CheckuserexistTask.
            request.addProperty("macaddress", params[0]);
            request.addProperty("strMobileno", ConstantString.sharedpreferences.getString("MobilenumKey", "").toString());
            return WebServiceApi.getXMLResult(request, "https://library-service.example/mobileservice/Service.svc?wsdl", "http://tempuri.org/IService/SendOTP");
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            if (dialogue.isShowing()) {
                dialogue.dismiss();
            }

            try {

                // The reply content is not parsed; any non-empty text counts as success.
                if (!TextUtils.isEmpty(result.toString())) {
                    Intent i = new Intent(MainActivity.this, OtpVerifyActivity.class);
                    startActivity(i);
                    finish();

                }
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "Some error occured!..", Toast.LENGTH_LONG).show();

            }
        }
    }
    /**
     * Loads the libraries of one cluster; params[0] is the cluster code passed by bindlibrary.
     */
    public class LibraryTask extends AsyncTask<String, Void, SoapObject> {
        private final ProgressDialog dialogue = new ProgressDialog(MainActivity.this);

        @Override
        protected void onPreExecute() {
            this.dialogue.setMessage("Loading..");
            this.dialogue.show();
        }

        @Override
        protected SoapObject doInBackground(String... params) {
            SoapObject request = new SoapObject("http://tempuri.org/", "GetLibrary");
            request.addProperty("cluster", params[0]);
            return WebServiceApi.getXMLResult(request, "https://library-service.example/mobileservice/Service.svc?wsdl", "http://tempuri.org/IService/GetLibrary");
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // Parsing runs before the dialog is dismissed, so the spinner is already filled when
            // the dialog closes.
            parsingLibrarylist(result.toString());
            if (dialogue.isShowing()) {
                dialogue.dismiss();
            }
        }
    }
    /**
     * Loads the cluster list; params[0] is the action string, "cluster" when called from
     * Bind_spinner_xml.
     */
    public class ClustersTask extends AsyncTask<String, Void, SoapObject> {
        private final ProgressDialog dialogue = new ProgressDialog(MainActivity.this);

        @Override
        protected void onPreExecute() {
            this.dialogue.setMessage("Loading..");
            this.dialogue.show();
        }

        @Override
        protected SoapObject doInBackground(String... params) {
            SoapObject request = new SoapObject("http://tempuri.org/", "GetCluster_Subject");
            request.addProperty("action", params[0]);
            return WebServiceApi.getXMLResult(request, "https://library-service.example/mobileservice/Service.svc?wsdl", "http://tempuri.org/IService/GetCluster_Subject");
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            String response = result.toString();
            // An empty reply is reported here, so parsingClusterList receives only non-empty text.
            if (TextUtils.isEmpty(response))
            {
                Toast.makeText(getApplicationContext(), "Error getting data!..", Toast.LENGTH_LONG).show();
            }else{
                parsingClusterList(response);
            }
            if (dialogue.isShowing()) {
                dialogue.dismiss();
            }
        }
    }


}
