/*
 * Stand-in for the chart library com.github.mikephil.charting (not served by any registry
 * here): where and how a chart draws its x labels.
 */
package com.github.mikephil.charting.utils;

public class XLabels {

    public enum XLabelPosition {
        TOP, BOTTOM
    }

    private boolean centerXLabelText = false;
    private XLabelPosition position = XLabelPosition.TOP;

    /** Centre each label on its x position instead of starting it there. */
    public void setCenterXLabelText(boolean centerXLabelText) {
        this.centerXLabelText = centerXLabelText;
    }

    public boolean isCenterXLabelTextEnabled() {
        return centerXLabelText;
    }

    public void setPosition(XLabelPosition position) {
        this.position = position;
    }

    public XLabelPosition getPosition() {
        return position;
    }
}
