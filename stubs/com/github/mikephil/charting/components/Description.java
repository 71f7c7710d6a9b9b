/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no Maven repository here
 * serves: only the members the app calls, under the library's names. The chart's description label (not drawn when disabled).
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
