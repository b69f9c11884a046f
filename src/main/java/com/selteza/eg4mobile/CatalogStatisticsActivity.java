/*
 * Shows a bar chart of catalogue counts per year for the signed-in cluster. onCreate starts
 * CatalogStatisticsTask, which shows a progress dialog and calls GetDashboard off the UI thread
 * with the action and the cluster code. It then hands the reply text to parsingCatalogs, which
 * either builds the chart or shows a toast.
 */
package com.selteza.eg4mobile;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.selteza.eg4mobile.task.WebServiceApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Bar chart of the cluster's catalogue records per year, from GetDashboard.
 */
public class CatalogStatisticsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Lollipop on, the layout extends under a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_transparent));
        }
        setContentView(R.layout.activity_barchart);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The cluster code is read through ConstantString.sharedpreferences, which this activity
        // does not set, so an earlier screen must have set it. A missing key sends an empty code.
        new CatalogStatisticsTask().execute("catalogstatistics", ConstantString.sharedpreferences.getString("ClustercodeKey", ""));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public class CatalogStatisticsTask extends AsyncTask<String, Void, SoapObject> {
        private final ProgressDialog dialogue = new ProgressDialog(CatalogStatisticsActivity.this);

        protected void onPreExecute() {
            dialogue.setMessage("Loading..");
            dialogue.show();
        }

        @Override
        protected SoapObject doInBackground(String... strings) {
            SoapObject request = new SoapObject("http://tempuri.org/", "GetDashboard");
            request.addProperty("action", strings[0]);
            request.addProperty("clustercode", strings[1]);
            return WebServiceApi.getXMLResult(request, "http://library-service.example/mobileservice/Service.svc?wsdl",
                    "http://tempuri.org/IService/GetDashboard");
        }

        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // Parsing runs before the dialog is dismissed. parsingCatalogs catches its own errors,
            // so the dismissal below is still reached.
            parsingCatalogs(result.toString());
            if (dialogue.isShowing()) {
                dialogue.dismiss();
            }
        }
    }

    public void parsingCatalogs(String jsn) {
        try {
            // Parses the text after the first "=" as a JSON object and takes its "Table" array. A
            // failure reply from WebServiceApi has no "=", so indexOf gives -1 and substring(0)
            // keeps the whole text. Parsing that text throws, and the catch shows the error toast.
            JSONArray jsonArray = new JSONObject(jsn.substring(jsn.indexOf("=") + 1)).getJSONArray("Table");
            if (jsonArray.length() == 0) {
                Toast.makeText(this, "No records found!..", Toast.LENGTH_LONG).show();
                return;
            }
            List<BarEntry> entries = new ArrayList<BarEntry>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject row = jsonArray.getJSONObject(i);
                // Each row gives one bar: {"year":"2019","catalogs":"350"} becomes an entry at x
                // 2019 with height 350. A non-numeric value throws and ends in the error toast.
                entries.add(new BarEntry(Float.parseFloat(row.getString("year")), Float.parseFloat(row.getString("catalogs"))));
            }
            BarChart barChart = findViewById(R.id.barchart);
            BarDataSet bardataset = new BarDataSet(entries, "No Of Catalogs");
            // Bars grow up from the axis over five seconds.
            barChart.animateY(5000, Easing.EaseInOutQuart);
            BarData data = new BarData(bardataset);
            // Bar width is measured in x-axis units, here years, so each bar covers half a year.
            data.setBarWidth(0.5f);
            bardataset.setColors(ColorTemplate.PASTEL_COLORS);
            barChart.setData(data);
        } catch (Exception b) {
            Toast.makeText(this, "Some error occured!..", Toast.LENGTH_LONG).show();
        }
    }
}
