/*
 * Stand-in for the chart library com.github.mikephil.charting (not served by any registry
 * here): the data of a line chart with one data set.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;

public class LineData extends ChartData {

    public LineData(ArrayList<String> xVals, LineDataSet set) {
        super(xVals, new ArrayList<LineDataSet>(Collections.singletonList(set)));
    }
}
