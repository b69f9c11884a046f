// Stand-in for the MPAndroidChart library (v3.1 API): turns a value into its label text.
package com.github.mikephil.charting.formatter;

public class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
