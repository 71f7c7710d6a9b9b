/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no Maven repository here
 * serves: only the members the app calls, under the library's names. Base of chart components.
 */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
