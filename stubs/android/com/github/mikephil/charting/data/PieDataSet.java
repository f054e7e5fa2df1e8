// Stand-in for MPAndroidChart's PieDataSet (not served here): the slices.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet {
    private final List<PieEntry> values;
    private boolean drawValues = true;

    public PieDataSet(List<PieEntry> values, String label) {
        this.values = values;
    }

    public List<PieEntry> getValues() {
        return values;
    }

    /**
     * Ignored here; the library colours the slices with these.
     */
    public void setColors(int... colors) {
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }
}
