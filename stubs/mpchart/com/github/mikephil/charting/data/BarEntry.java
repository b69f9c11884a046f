// Stand-in for the MPAndroidChart library (v3.1 API): a bar's data point.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
