// Stand-in for the MPAndroidChart library (v3.1 API): a labelled list of bar entries with their colours.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet implements IBarDataSet {
    private static final int DEFAULT_COLOR = 0xFF8CC4F0;
    private final List<BarEntry> entries;
    private final String label;
    private int[] colors = {DEFAULT_COLOR};

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<BarEntry>() : entries;
        this.label = label;
    }

    public void setColors(int... colors) {
        // Null or empty gives one default colour here; MPAndroidChart throws on null, and on
        // colour reads after empty.
        this.colors = colors == null || colors.length == 0 ? new int[] {DEFAULT_COLOR} : colors.clone();
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public BarEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public int getColor(int index) {
        return colors[index % colors.length];
    }

    @Override
    public String getLabel() {
        return label;
    }
}
