/*
 * Stand-in for the chart library com.github.mikephil.charting (not served by any registry
 * here): an entry as the app creates it for its line chart.
 */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
