/*
 * Stand-in for the chart library com.github.mikephil.charting (not served by any registry
 * here): how many y labels (and horizontal grid lines) a chart draws.
 */
package com.github.mikephil.charting.utils;

public class YLabels {

    private int labelCount = 6;

    public void setLabelCount(int labelCount) {
        this.labelCount = labelCount;
    }

    public int getLabelCount() {
        return labelCount;
    }
}
