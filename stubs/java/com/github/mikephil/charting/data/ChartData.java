/*
 * Stand-in for the chart library com.github.mikephil.charting (not served by any registry
 * here): the x labels of a chart and its data sets, with the range of their values.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public abstract class ChartData {

    private final ArrayList<String> xVals;
    private final ArrayList<LineDataSet> dataSets;

    protected ChartData(ArrayList<String> xVals, ArrayList<LineDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public ArrayList<String> getXVals() {
        return xVals;
    }

    public ArrayList<LineDataSet> getDataSets() {
        return dataSets;
    }

    public int getEntryCount() {
        int count = 0;
        for (LineDataSet set : dataSets) {
            count += set.getYVals().size();
        }
        return count;
    }

    /** The smallest value of all sets (0 when there is none). */
    public float getYMin() {
        // Recomputed on every call, so later changes to the entries count, unlike the library,
        // which caches the range when the data is built.
        float min = Float.MAX_VALUE;
        for (LineDataSet set : dataSets) {
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
            }
        }
        return min == Float.MAX_VALUE ? 0f : min;
    }

    /** The largest value of all sets (0 when there is none). */
    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (LineDataSet set : dataSets) {
            for (Entry e : set.getYVals()) {
                max = Math.max(max, e.getVal());
            }
        }
        return max == -Float.MAX_VALUE ? 0f : max;
    }
}
