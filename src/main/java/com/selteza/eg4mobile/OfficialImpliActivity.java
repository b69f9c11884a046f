/*
 * Shows a bar chart of implementation counts per year, built in onCreate from fixed values for
 * 2003 to 2020. The layout's toolbar serves as the action bar, and its up button goes back.
 * OfficialImpliTask sends a GetDashboard SOAP call with an action and a cluster code from its
 * execute arguments. It passes the response text to parsingImplementations, which reads the
 * "Table" array and reconfigures the same chart, or shows a toast when the response is empty, too
 * short or unparsable.
 */
package com.selteza.eg4mobile;

import android.app.ProgressDialog;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;
import com.selteza.eg4mobile.holder.Marker;
import com.selteza.eg4mobile.task.WebServiceApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class OfficialImpliActivity extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout flags let content draw under the status bar, whose colour is then made
        // transparent; both calls are skipped below API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.color_transparent));
        }
        setContentView(R.layout.activity_barchart);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has to run first, otherwise getSupportActionBar returns null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        BarChart barChart = findViewById(R.id.barchart);
        ArrayList<String> xSeries = new ArrayList<String>();
        List<BarEntry> entries = new ArrayList<BarEntry>();
            // Each entry's x value is the year and its y value the count, so the x axis runs in
            // year units from 2003 to 2020.
            entries.add(new BarEntry(2003, 1));
            entries.add(new BarEntry(2004, 17));
            entries.add(new BarEntry(2005, 28));
            entries.add(new BarEntry(2006, 192));
        entries.add(new BarEntry(2007, 56));
        entries.add(new BarEntry(2008, 165));
        entries.add(new BarEntry(2009, 99));
        entries.add(new BarEntry(2010, 411));
        entries.add(new BarEntry(2011, 698));
        entries.add(new BarEntry(2012, 827));
        entries.add(new BarEntry(2013, 485));

        entries.add(new BarEntry(2014, 116));
        entries.add(new BarEntry(2015, 250));
        entries.add(new BarEntry(2016, 412));
        entries.add(new BarEntry(2017, 558));
        entries.add(new BarEntry(2018, 200));
        entries.add(new BarEntry(2019, 500));
        entries.add(new BarEntry(2020, 200));
        BarDataSet bardataset = new BarDataSet(entries, "No Of Implementations");
        // Bars grow upward over 5000 ms with ease-in-out quartic timing.
        barChart.animateY(5000, Easing.EaseInOutQuart);
        BarData data = new BarData(bardataset);
        // Bar width is measured in x-axis units, so each bar fills half of the one-year gap
        // between neighbouring bars.
        data.setBarWidth(0.5f);
        bardataset.setColors(ColorTemplate.PASTEL_COLORS);
        barChart.setData(data);
    }
    @Override
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }
    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button acts like Back; the item is still passed to the superclass, and
        // its result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Runs the dashboard call off the UI thread; the first execute argument is the action and the
     * second the cluster code.
     */
    public class OfficialImpliTask extends AsyncTask<String, Void, SoapObject> {
        /**
         * Tied to this activity, so the task has to be created while the activity is alive.
         */
        private final ProgressDialog dialogue = new ProgressDialog(OfficialImpliActivity.this);
        public OfficialImpliTask(){}

        protected void onPreExecute() {
            dialogue.setMessage("Loading..");
            dialogue.show();
        }

        @Override
        protected SoapObject doInBackground(String... strings) {
            SoapObject request = new SoapObject("http://tempuri.org/", "GetDashboard");
            request.addProperty("action", strings[0]);
            request.addProperty("clustercode", strings[1]);

            return WebServiceApi.getXMLResult(request, "http://library.example/mobileservice/Service.svc?wsdl",
                    "http://tempuri.org/IService/GetDashboard");
        }

        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // The response is parsed before the dialog is closed, so the dialog stays up while the
            // chart is configured.
            parsingImplementations(result.toString());
            if (dialogue.isShowing()) {
                dialogue.dismiss();
            }
        }
    }
    /**
     * Parses the dashboard response the same way as the holdings list: the text after the first
     * '=' must be a JSON object with a "Table" array. An empty string, any exception, or fewer
     * than two rows each end in a different toast.
     */
    public void parsingImplementations(String jsn) {
        if (!jsn.equals(null)&&!jsn.isEmpty()&&!jsn.equals("")) {
            try {
                BarChart barChart = findViewById(R.id.barchart);
                ArrayList<String> xSeries = new ArrayList<String>();
                List<BarEntry> entries = new ArrayList<BarEntry>();
                String jsonTrim = jsn.substring(jsn.indexOf("=") + 1);
                JSONObject jsnobject = new JSONObject(jsonTrim);
                JSONArray jsonArray = jsnobject.getJSONArray("Table");
                // At least two rows are required; a single row is reported as no records.
                if (jsonArray.length()>1) {
                    BarDataSet bardataset = new BarDataSet(entries, "No Of Implementations");
                    barChart.animateY(5000, Easing.EaseInOutQuart);
                    BarData data = new BarData(bardataset);
                    bardataset.setColors(ColorTemplate.PASTEL_COLORS);
                    barChart.setData(data);
                    // Touch enables tap highlighting, and fit-bars pads the x range so the first
                    // and last bars are not cut off at the edges.
                    barChart.setTouchEnabled(true);
                    barChart.setFitBars(true);
                    // Marker inflated from custom_marker_view; its overrides return no offset and
                    // leave refreshContent and draw empty.
                    barChart.setMarker(new Marker(getApplicationContext(), R.layout.custom_marker_view) {
                        @Override
                        public MPPointF getOffset() {
                            return null;
                        }

                        @Override
                        public MPPointF getOffsetForDrawingAtPoint(float xPos, float yPos) {
                            return null;
                        }

                        @Override
                        public void refreshContent(Entry e, Highlight highlight) {

                        }

                        @Override
                        public void draw(Canvas canvas, float posx, float posy) {

                        }
                    });
                } else {
                    Toast.makeText(this, "No records found!..", Toast.LENGTH_LONG).show();
                }
            } catch (Exception b) {
                Toast.makeText(this, "Some error occured!..", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "Error getting data!..", Toast.LENGTH_LONG).show();
        }
    }
}
