/*
 * Shows a bar chart of training counts per year, 2005 to 2020, under a toolbar with an up arrow
 * that goes back. The values are fixed in code, and everything is built once in onCreate. The
 * steps run from entries, to data set, to BarData with styling and a value formatter, to the
 * chart, followed by the legend, a marker and a final redraw.
 */
package com.selteza.eg4mobile;

import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;
import com.selteza.eg4mobile.holder.Marker;

import java.util.ArrayList;
import java.util.List;

public class TrainingchartActivity extends AppCompatActivity {
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().getDecorView().setSystemUiVisibility(  View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_transparent));
        }

        setContentView(R.layout.activity_trainingchart);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The support action bar exists only after setSupportActionBar, so this call has to come
        // after it. The home button then arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        BarChart chart = findViewById(R.id.barchart);

        // The x value is the year and y is the number of trainings, so bars sit one x unit apart.
        List<BarEntry> entries = new ArrayList<>();
        entries.add(new BarEntry(2005, 5));
        entries.add(new BarEntry(2006,6));
        entries.add(new BarEntry(2007, 9));
        entries.add(new BarEntry(2008, 11));
        entries.add(new BarEntry(2009, 15));
        entries.add(new BarEntry(2010, 15));
        entries.add(new BarEntry(2011, 20));
        entries.add(new BarEntry(2012, 20));
        entries.add(new BarEntry(2013, 17));
        entries.add(new BarEntry(2014, 5));
        entries.add(new BarEntry(2015, 10));
        entries.add(new BarEntry(2016, 13));
        entries.add(new BarEntry(2017, 15));
        entries.add(new BarEntry(2018, 8));
        entries.add(new BarEntry(2019, 7));
        entries.add(new BarEntry(2020, 1));

        // The legend is drawn outside the plot area at the bottom left, in one horizontal row.
        Legend legend = chart.getLegend();
        // modify the position
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        // apply styling
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setFormSize(9f);
        legend.setTextSize(11f);
        legend.setXEntrySpace(4f);
        BarDataSet dataset = new BarDataSet(entries, "No Of Trainings");
        chart.animateY(30);

        BarData data = new BarData(dataset);

        ValueFormatter custom = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The default text is the plain float, so 15f gives "15.0" and becomes "15 ". All
                // ".0" parts are replaced, which suits these whole-number values.
                return super.getFormattedValue(value).replace(".0"," ");
            }
        };

        data.setValueTextSize(10f);
        data.setValueTypeface(Typeface.SANS_SERIF);
        // The width is in x-axis units. With years one unit apart, 0.5 leaves a gap as wide as
        // each bar.
        data.setBarWidth(0.5f);
        data.setValueFormatter(custom);
        // A 5000 ms bounce animation of the bar heights, set up before the data is attached.
        chart.animateY(5000, Easing.EaseOutBounce);

        // Bars take the template colours in turn, starting again once the list runs out.
        dataset.setColors(ColorTemplate.LIBERTY_COLORS);
        chart.getMarkerView();
        chart.setData(data);
        chart.setTouchEnabled(true);
        // Pads the x range by half a bar width at each end, so the 2005 and 2020 bars are not
        // clipped.
        chart.setFitBars(true);

        // All four overrides are empty or return null, so highlighting a bar draws no marker
        // content.
        IMarker markerView = new Marker(getApplicationContext(), R.layout.custom_marker_view) {
            @Override
            public void refreshContent(Entry e, Highlight highlight) {

            }


            @Override
            public void draw(Canvas canvas, float posX, float posY) {

            }

            @Override
            public MPPointF getOffset() {
                return null;
            }

            @Override
            public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
                return null;
            }
        };

        chart.setMarker(markerView);

        // Requests a redraw so the chart shows the data and settings applied above.
        chart.invalidate();
    }


    @Override
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the toolbar's up arrow is handled; it acts like Back and then still calls the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
