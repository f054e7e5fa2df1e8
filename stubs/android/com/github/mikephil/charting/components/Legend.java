// Stand-in for MPAndroidChart's Legend (not served here): the legend settings a chart is given.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendForm {
        /**
         * Only CIRCLE here; the library also offers SQUARE, LINE and others.
         */
        CIRCLE
    }

    private boolean enabled = true;
    private LegendForm form;
    private float textSize;
    private float formSize;
    private float formToTextSpace;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setFormSize(float size) {
        formSize = size;
    }

    public void setFormToTextSpace(float space) {
        formToTextSpace = space;
    }
}
