// Stand-in for MPAndroidChart's PieChart (com.github.PhilJay:MPAndroidChart, a renderer; not served here):
// a plain View that keeps the data and settings it is given, so that they can be read back.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;

public class PieChart extends View {
    private PieData data;
    private Typeface centerTextTypeface;
    private float centerTextSize;
    private boolean drawEntryLabels = true;
    private float entryLabelTextSize;
    private float holeRadius;
    private final Description description = new Description();
    private final Legend legend = new Legend();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /**
     * The text is dropped here; MPAndroidChart draws it in the hole's centre.
     */
    public void setCenterText(CharSequence text) {
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextTypeface = typeface;
    }

    public void setCenterTextSize(float sizeDp) {
        centerTextSize = sizeDp;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setEntryLabelTextSize(float sizeDp) {
        entryLabelTextSize = sizeDp;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }
}
