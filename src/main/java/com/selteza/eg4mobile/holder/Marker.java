package com.selteza.eg4mobile.holder;

import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;

/**
 * Chart marker that shows the given layout over a selected bar; the charts override how it is
 * filled and drawn.
 */
public class Marker extends MarkerView {

    public Marker(Context context, int layoutResource) {
        super(context, layoutResource);
    }
}
