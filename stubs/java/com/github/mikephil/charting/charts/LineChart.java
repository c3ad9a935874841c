/*
 * Stand-in for the chart library com.github.mikephil.charting (not served by any registry
 * here), a plain renderer: horizontal grid lines with y labels, the x labels, and each data
 * set as a line through its entries with circles. Without entries it shows the no-data text.
 * animateX reveals the lines from left to right, animateY raises them from the bottom.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.util.ArrayList;

public class LineChart extends View {

    public static final int PAINT_YLABEL = 5;
    public static final int PAINT_XLABEL = 6;

    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint yLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint xLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();

    private final XLabels xLabels = new XLabels();
    private final YLabels yLabels = new YLabels();
    private LineData data;
    private String noDataText = "No chart data available.";
    /**
     * Empty by default, so nothing is drawn at the bottom right until a description is set, unlike
     * the library, whose default description is the text "Description".
     */
    private String description = "";
    private boolean drawVerticalGrid = true;
    private boolean drawGridBackground = true;
    private boolean touchEnabled = true;
    private boolean startAtZero = true;
    private float highlightLineWidth = 1f;
    private int maxVisibleValueCount = 100;
    private int highlightIndex = -1;
    private float phaseX = 1f;
    private float phaseY = 1f;

    private final float density;
    private float left, top, right, bottom, yMin, yMax;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = getResources().getDisplayMetrics().density;
        float textSize = 10 * getResources().getDisplayMetrics().scaledDensity;
        gridPaint.setColor(Color.GRAY);
        gridPaint.setStrokeWidth(1f);
        for (Paint p : new Paint[] { yLabelPaint, xLabelPaint, valuePaint, infoPaint }) {
            p.setColor(Color.BLACK);
            p.setTextSize(textSize);
        }
        yLabelPaint.setTextAlign(Paint.Align.RIGHT);
        infoPaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(Color.rgb(240, 240, 240));
    }

    /** The paint of the y labels (PAINT_YLABEL) or the x labels (PAINT_XLABEL); else null. */
    public Paint getPaint(int which) {
        switch (which) {
        case PAINT_YLABEL:
            return yLabelPaint;
        case PAINT_XLABEL:
            return xLabelPaint;
        default:
            return null;
        }
    }

    public void setGridColor(int color) {
        gridPaint.setColor(color);
    }

    /** Grid line width in pixels, kept between 0.1 and 3. */
    public void setGridWidth(float width) {
        gridPaint.setStrokeWidth(Math.max(0.1f, Math.min(3f, width)));
    }

    public void setValueTextColor(int color) {
        valuePaint.setColor(color);
    }

    /** Text drawn at the bottom right; empty for none. */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setDrawVerticalGrid(boolean enabled) {
        drawVerticalGrid = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** With touch, a touched x position gets a highlight line. */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
        if (!enabled) {
            highlightIndex = -1;
        }
    }

    /** If false, the y range is that of the data instead of reaching down (or up) to zero. */
    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public void setHighlightLineWidth(float width) {
        highlightLineWidth = width;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /** Values are written beside their points only while there are fewer entries than this. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public XLabels getXLabels() {
        return xLabels;
    }

    public YLabels getYLabels() {
        return yLabels;
    }

    public void setData(LineData data) {
        this.data = data;
        highlightIndex = -1;
        invalidate();
    }

    public void animateX(int durationMillis) {
        animate(durationMillis, true);
    }

    public void animateY(int durationMillis) {
        animate(durationMillis, false);
    }

    private void animate(int durationMillis, final boolean x) {
        if (durationMillis <= 0) {
            setPhase(x, 1f);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPhase(x, (Float) animation.getAnimatedValue());
            }
        });
        setPhase(x, 0f);
        animator.start();
    }

    private void setPhase(boolean x, float phase) {
        if (x) {
            phaseX = phase;
        } else {
            phaseY = phase;
        }
        invalidate();
    }

    /**
     * Any touch only moves the highlight to the nearest x index; the library also drags and
     * pinch-zooms the chart.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || data.getXVals().isEmpty()) {
            return false;
        }
        int count = data.getXVals().size();
        float step = count > 1 ? (right - left) / (count - 1) : 1f;
        highlightIndex = Math.max(0, Math.min(count - 1, Math.round((event.getX() - left) / step)));
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, infoPaint);
            return;
        }
        yMin = startAtZero ? Math.min(0f, data.getYMin()) : data.getYMin();
        yMax = startAtZero ? Math.max(0f, data.getYMax()) : data.getYMax();
        if (yMax == yMin) {
            yMin -= 1f;
            yMax += 1f;
        }
        int labelCount = Math.max(2, yLabels.getLabelCount());
        float pad = 8 * density;
        float textHeight = xLabelPaint.getTextSize();
        boolean labelsAtBottom = xLabels.getPosition() == XLabels.XLabelPosition.BOTTOM;
        left = pad + Math.max(yLabelPaint.measureText(label(yMin)), yLabelPaint.measureText(label(yMax))) + pad;
        ArrayList<String> xVals = data.getXVals();
        float lastLabel = xVals.isEmpty() ? 0 : xLabelPaint.measureText(xVals.get(xVals.size() - 1));
        right = getWidth() - pad - (xLabels.isCenterXLabelTextEnabled() ? lastLabel / 2 : lastLabel);
        top = pad + textHeight / 2 + (labelsAtBottom ? 0 : textHeight + pad);
        bottom = getHeight() - pad - (labelsAtBottom ? textHeight + pad : 0);

        if (drawGridBackground) {
            canvas.drawRect(left, top, right, bottom, backgroundPaint);
        }
        // Labels split yMin..yMax into equal steps, unlike the library, which rounds the step to a
        // readable interval.
        for (int i = 0; i < labelCount; i++) {
            float value = yMin + (yMax - yMin) * i / (labelCount - 1);
            float y = yPixel(value);
            canvas.drawLine(left, y, right, y, gridPaint);
            canvas.drawText(label(value), left - pad, y + textHeight / 3, yLabelPaint);
        }
        xLabelPaint.setTextAlign(xLabels.isCenterXLabelTextEnabled() ? Paint.Align.CENTER : Paint.Align.LEFT);
        float labelY = labelsAtBottom ? bottom + pad + textHeight : pad + textHeight;
        for (int i = 0; i < xVals.size(); i++) {
            float x = xPixel(i);
            if (drawVerticalGrid) {
                canvas.drawLine(x, top, x, bottom, gridPaint);
            }
            canvas.drawText(xVals.get(i), x, labelY, xLabelPaint);
        }

        canvas.save();
        canvas.clipRect(0, 0, left + (right - left) * phaseX + pad, getHeight());
        boolean drawValues = data.getEntryCount() < maxVisibleValueCount;
        for (LineDataSet set : data.getDataSets()) {
            drawDataSet(canvas, set, drawValues);
        }
        canvas.restore();
        if (!TextUtils.isEmpty(description)) {
            infoPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, right, getHeight() - pad, infoPaint);
            infoPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, boolean drawValues) {
        ArrayList<Entry> entries = set.getYVals();
        linePaint.setStrokeWidth(set.getLineWidth());
        for (int i = 1; i < entries.size(); i++) {
            float x0 = xPixel(entries.get(i - 1).getXIndex()), y0 = yPixel(entries.get(i - 1).getVal());
            float x1 = xPixel(entries.get(i).getXIndex()), y1 = yPixel(entries.get(i).getVal());
            Path segment = new Path();
            segment.moveTo(x0, y0);
            if (set.isDrawCubicEnabled()) {
                segment.cubicTo((x0 + x1) / 2, y0, (x0 + x1) / 2, y1, x1, y1);
            } else {
                segment.lineTo(x1, y1);
            }
            linePaint.setColor(set.getColor(i - 1));
            canvas.drawPath(segment, linePaint);
        }
        pointPaint.setColor(set.getCircleColor());
        for (Entry e : entries) {
            float x = xPixel(e.getXIndex()), y = yPixel(e.getVal());
            if (set.isDrawCirclesEnabled()) {
                canvas.drawCircle(x, y, set.getCircleSize(), pointPaint);
            }
            if (drawValues) {
                canvas.drawText(label(e.getVal()), x, y - set.getCircleSize() - 4 * density, valuePaint);
            }
        }
        // Only a vertical line marks the highlight, while the library draws a horizontal line
        // through the value as well.
        if (highlightIndex >= 0) {
            pointPaint.setColor(set.getHighLightColor());
            pointPaint.setStrokeWidth(highlightLineWidth);
            canvas.drawLine(xPixel(highlightIndex), top, xPixel(highlightIndex), bottom, pointPaint);
        }
    }

    private float xPixel(int index) {
        int count = data.getXVals().size();
        return count > 1 ? left + (right - left) * index / (count - 1) : (left + right) / 2;
    }

    /** While animating along y, values rise from the bottom of the range to their place. */
    private float yPixel(float value) {
        float shown = yMin + (value - yMin) * phaseY;
        return bottom - (bottom - top) * (shown - yMin) / (yMax - yMin);
    }

    private static String label(float value) {
        return String.format("%.1f", value);
    }
}
