/*
 * Stand-in for the chart library com.github.mikephil.charting (not served by any registry
 * here): the entries of one line and how it is drawn.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;

public class LineDataSet {

    private final ArrayList<Entry> yVals;
    private int[] colors = { Color.rgb(140, 234, 255) };
    private float lineWidth = 1f;
    private boolean drawCircles = true;
    private boolean drawCubic = false;
    private float circleSize = 4f;
    private int circleColor = Color.rgb(140, 234, 255);
    private int fillColor = Color.rgb(140, 234, 255);
    private int highLightColor = Color.rgb(255, 187, 115);

    /** The label is the set's name in a legend, which this stand-in does not draw. */
    public LineDataSet(ArrayList<Entry> yVals, String label) {
        this.yVals = yVals;
    }

    public ArrayList<Entry> getYVals() {
        return yVals;
    }

    /** One colour for the whole line. */
    public void setColor(int color) {
        colors = new int[] { color };
    }

    /** Colours for the line's segments, used in turn. */
    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }

    /**
     * Stored as pixels as given, unlike the library, which clamps the width (below 0.2 becomes
     * 0.5, above 10 becomes 10) and converts it from dp.
     */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setDrawCubic(boolean drawCubic) {
        this.drawCubic = drawCubic;
    }

    public boolean isDrawCubicEnabled() {
        return drawCubic;
    }

    /**
     * Taken as pixels here; the library converts the size from dp.
     */
    public void setCircleSize(float circleSize) {
        this.circleSize = circleSize;
    }

    public float getCircleSize() {
        return circleSize;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public int getCircleColor() {
        return circleColor;
    }

    /** The colour under the line when filled; this stand-in draws lines unfilled. */
    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setHighLightColor(int highLightColor) {
        this.highLightColor = highLightColor;
    }

    public int getHighLightColor() {
        return highLightColor;
    }
}
