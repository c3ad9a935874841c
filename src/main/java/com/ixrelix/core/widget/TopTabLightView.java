/*
 * Draws one filled bar, one tab wide, at a fractional tab position. selectTopTab moves that
 * position either at once or through a 200 ms ValueAnimator that redraws on every frame.
 */
package com.ixrelix.core.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 顶部选项卡下的指示条：宽度为一个选项卡，停在选中的选项卡下
 */
public class TopTabLightView extends View {
    private static final int LIGHT_COLOR = 0xffffb300;
    private final Paint paint = new Paint();
    private int tabCount = 2;
    /** 指示条的位置，以选项卡为单位 */
    private float position = 0;
    private boolean showAnimation = true;
    private ValueAnimator animator;

    public TopTabLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(LIGHT_COLOR);
    }

    public void setTopTabCount(int count) {
        tabCount = count;
        invalidate();
    }

    public void setShowAnimation(boolean showAnimation) {
        this.showAnimation = showAnimation;
    }

    public void selectTopTab(int index) {
        if (animator != null) {
            // Cancelling leaves position where the old animation stopped, so the new animation
            // starts from the bar's current place and does not jump.
            animator.cancel();
        }
        if (!showAnimation) {
            position = index;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(position, index);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Float division keeps fractional tab widths.
        float tabWidth = getWidth() / (float) tabCount;
        // Example: width 720 and 3 tabs give tabWidth 240, so position 1.5 in mid-animation draws
        // from 360 to 600.
        canvas.drawRect(position * tabWidth, 0, (position + 1) * tabWidth, getHeight(), paint);
    }
}
