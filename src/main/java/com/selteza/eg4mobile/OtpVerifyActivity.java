/*
 * Verifies the one-time password a member types. The button handler rejects an empty entry or a
 * missing network, then runs VerifyOTPTask. The task sends the stored cluster code, member code
 * and mobile number with the OTP to VerifyOTP. A reply with rows stores the member's and library's
 * details in "EG4prefs" and replaces this screen with AuthActivity, while an empty reply means a
 * wrong OTP.
 */
package com.selteza.eg4mobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selteza.eg4mobile.task.WebServiceApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Checks the OTP that SendOTP sent to the member's mobile. A match stores the member and library
 * details and opens the home screen.
 */
public class OtpVerifyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verify);
        // The task reads the cluster code, member code and mobile number that earlier sign-in
        // steps stored under these preferences.
        ConstantString.sharedpreferences = getSharedPreferences("EG4prefs", MODE_PRIVATE);
        final TextView txt_otp = findViewById(R.id.txt_otp);
        Button button = findViewById(R.id.btn_verify_otp);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is trimmed, so one made only of spaces counts as empty.
                String otp = txt_otp.getText().toString().trim();
                if (otp.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "OTP cannot be empty!", Toast.LENGTH_LONG).show();
                } else if (ConstantString.isNetworkAvailable(OtpVerifyActivity.this)) {
                    new VerifyOTPTask().execute(otp);
                } else {
                    Toast.makeText(getApplicationContext(), "Please check internet connectivity..", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public class VerifyOTPTask extends AsyncTask<String, Void, SoapObject> {
        private final ProgressDialog dialogue = new ProgressDialog(OtpVerifyActivity.this);

        @Override
        protected void onPreExecute() {
            this.dialogue.setMessage("Loading..");
            this.dialogue.show();
        }

        @Override
        protected SoapObject doInBackground(String... params) {
            SoapObject request = new SoapObject("http://tempuri.org/", "VerifyOTP");
            request.addProperty("clustercode", ConstantString.sharedpreferences.getString("ClustercodeKey", ""));
            request.addProperty("mem_id", ConstantString.sharedpreferences.getString("MembercodeKey", ""));
            request.addProperty("otp", params[0]);
            request.addProperty("strMobileno", ConstantString.sharedpreferences.getString("MobilenumKey", ""));
            return WebServiceApi.getXMLResult(request, "https://library-service.example/mobileservice/Service.svc?wsdl", "http://tempuri.org/IService/VerifyOTP");
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // The dialog is dismissed first, so it is gone before any toast or the next screen
            // appears.
            if (dialogue.isShowing()) {
                dialogue.dismiss();
            }
            try {
                // A failure reply has no "=", so the whole text is parsed; it is not JSON and
                // throws into the error toast. A field missing from the first row also throws,
                // before anything is committed.
                JSONArray jsonArray = new JSONObject(result.toString().substring(result.toString().indexOf("=") + 1)).getJSONArray("Table");
                if (jsonArray.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Incorrect OTP!..", Toast.LENGTH_LONG).show();
                    return;
                }
                // Only the first row is read. Its "mem_id" is stored as MemberidKey, beside the
                // member code already kept under MembercodeKey.
                JSONObject member = jsonArray.getJSONObject(0);
                ConstantString.Pref_editor = ConstantString.sharedpreferences.edit();
                ConstantString.Pref_editor.putString("MembernameKey", member.getString("mem_name"));
                ConstantString.Pref_editor.putString("MemberemailKey", member.getString("mem_email"));
                ConstantString.Pref_editor.putString("MemberidKey", member.getString("mem_id"));
                ConstantString.Pref_editor.putString("LibNamekey", member.getString("lib_full_name"));
                ConstantString.Pref_editor.putString("LibParentBodykey", member.getString("lib_parent_body"));
                // commit writes synchronously, so AuthActivity and its fragments find the values
                // as soon as they start.
                ConstantString.Pref_editor.commit();
                startActivity(new Intent(OtpVerifyActivity.this, AuthActivity.class));
                // finish drops this screen, so Back from the home screen does not return to OTP
                // entry.
                finish();
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "Some error occured!..", Toast.LENGTH_LONG).show();
            }
        }
    }
}
