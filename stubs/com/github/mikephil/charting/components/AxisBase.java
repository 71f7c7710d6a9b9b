/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no Maven repository here
 * serves: only the members the app calls, under the library's names. An axis: its label formatter, its lower bound
 * and its label spacing (the bar chart labels each bar, which is what a granularity of 1 with one label a bar asks for).
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private ValueFormatter formatter;
    private Float axisMinimum;
    private float granularity;
    private boolean granularityEnabled;
    private int labelCount = 6;

    public void setValueFormatter(ValueFormatter f) {
        formatter = f;
    }

    public ValueFormatter getValueFormatter() {
        return formatter;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    /** The set minimum, or the given data minimum when none is set. */
    public float getAxisMinimum(float dataMin) {
        return axisMinimum != null ? axisMinimum : dataMin;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    public void setLabelCount(int count) {
        labelCount = count;
    }
}
