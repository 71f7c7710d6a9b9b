/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no Maven repository here
 * serves: only the members the app calls, under the library's names. A labelled data set with one colour.
 */
package com.github.mikephil.charting.data;

public abstract class BaseDataSet<T extends Entry> {
    private final String label;
    private int color = 0xFF8CEAFF;

    public BaseDataSet(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
