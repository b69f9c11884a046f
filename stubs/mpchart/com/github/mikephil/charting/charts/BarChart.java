// Stand-in for the MPAndroidChart library (v3.1 API): a plain View that keeps its data and draws one filled bar per entry, scaled to the largest y.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private BarData data;
    private IMarker marker;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public IMarker getMarker() {
        return marker;
    }

    public IMarker getMarkerView() {
        return marker;
    }

    /** Touch highlighting is not supported by this stand-in. */
    public void setTouchEnabled(boolean enabled) {
    }

    /**
     * Ignored here, while MPAndroidChart adds half a bar width to each end of the x range so the
     * outer bars show whole.
     */
    public void setFitBars(boolean enabled) {
    }

    /** No animation: the chart is simply redrawn. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        invalidate();
    }

    /**
     * Unlike MPAndroidChart, this draws only the bars, with no axes, labels or legend. It ignores
     * the entries' x values and gives any bar whose y is zero or negative no height.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        int count = 0;
        float max = 0f;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                max = Math.max(max, set.getEntryForIndex(i).getY());
                count++;
            }
        }
        if (count == 0 || max <= 0f) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        float slot = width / count;
        float bar = slot * Math.min(1f, Math.max(0.05f, data.getBarWidth()));
        int k = 0;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++, k++) {
                BarEntry e = set.getEntryForIndex(i);
                float h = height * Math.max(0f, e.getY()) / max;
                float x = left + k * slot + (slot - bar) / 2f;
                paint.setColor(set.getColor(i));
                canvas.drawRect(x, top + height - h, x + bar, top + height, paint);
            }
        }
    }
}
