/*
 * Horizontal pager. Every child is measured to the layout's full size and laid out side by side,
 * child i at i times the width, and the view scrolls between them. mCurScreen is the screen shown
 * or being animated to, and the Scroller's animation advances in computeScroll.
 * onInterceptTouchEvent takes a gesture from the children once a horizontal drag passes the touch
 * slop. onTouchEvent then follows the finger and, on release, snaps to a neighbour on a fling or
 * to the nearest screen.
 */
package com.ixrelix.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分屏：每个子控件占一屏，左右滑动或 scrollToScreen 切换，切换时通知 OnViewChangeListener
 */
public class ScrollLayout extends ViewGroup {
    /**
     * Fling threshold in pixels per second, because the velocity is computed per 1000 ms on
     * release.
     */
    private static final int SNAP_VELOCITY = 600;
    private final Scroller mScroller;
    private final int mTouchSlop;
    private VelocityTracker mVelocityTracker;
    private int mCurScreen = 0;
    private float mLastMotionX;
    private boolean mDragging;
    private boolean isScroll = true;
    private OnViewChangeListener mOnViewChangeListener;

    public interface OnViewChangeListener {
        void OnViewChange(int view);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** false 时不能用手势滑动 */
    public void setIsScroll(boolean isScroll) {
        this.isScroll = isScroll;
    }

    public void SetOnViewChangeListener(OnViewChangeListener listener) {
        mOnViewChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces every child to exactly this layout's size, so each screen fills one full page.
        int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(widthSpec, heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // Re-aligns the scroll to the current screen after a size change, but not while an
        // animation runs, which would cut the animation short.
        if (mScroller.isFinished()) {
            scrollTo(mCurScreen * width, 0);
        }
    }

    public void scrollToScreen(int whichScreen) {
        // Clamps to a valid index. With no children the upper bound is -1, and the result is 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = whichScreen * getWidth() - getScrollX();
        // The duration in ms equals the distance in pixels, so moving 1080 px takes 1080 ms.
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
        mCurScreen = whichScreen;
        invalidate();
        // The listener fires as the scroll starts, even when the screen index did not change.
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.OnViewChange(mCurScreen);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            // Each frame asks for another until the Scroller reports that it is finished.
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isScroll) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                // A touch during an animation is taken at once, so the finger can catch the moving
                // page.
                mDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // The reference x is reset here so onTouchEvent measures movement from where the
                // drag began.
                if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
                    mDragging = true;
                    mLastMotionX = ev.getX();
                }
                break;
            default:
                // Up, cancel and any other action end the drag, so the next gesture starts clean.
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isScroll) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a running animation where it is, so the page stays under the finger.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left gives a positive delta and scrolls right. The result is
                // clamped between the first and the last screen.
                int deltaX = (int) (mLastMotionX - ev.getX());
                mLastMotionX = ev.getX();
                int maxX = (getChildCount() - 1) * getWidth();
                scrollTo(Math.max(0, Math.min(getScrollX() + deltaX, maxX)), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                // Positive velocity means the finger moved right, toward the previous screen.
                if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
                    scrollToScreen(mCurScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
                    scrollToScreen(mCurScreen + 1);
                } else {
                    // A slow release snaps to the nearest screen. With width 1000, scrollX 1400
                    // gives (1400 + 500) / 1000 = 1 and scrollX 1600 gives 2. Math.max avoids
                    // dividing by zero before the first layout.
                    scrollToScreen((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
                }
                // The tracker is released here, and the next event obtains a new one.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDragging = false;
                break;
            default:
                break;
        }
        // Consumes every event, so this layout keeps the whole gesture even when no child took
        // ACTION_DOWN.
        return true;
    }
}
