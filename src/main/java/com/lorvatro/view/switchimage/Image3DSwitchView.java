/*
 * Places its Image3DView children side by side with the current one centred, and scrolls them with
 * a horizontal drag. The current image steps whenever the scroll passes a full image step. Each
 * step re-centres the new current image and shifts the scroll back by one step, so nothing moves
 * on screen. On release a Scroller animates toward the next, previous or same image, and
 * computeScroll makes the final step when it ends. After each change every child gets its position
 * and the scroll through setRotateData.
 */
package com.lorvatro.view.switchimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 3D图片切换：Image3DView 子视图排成一圈，当前图片居中，左右各两张（Image3DView 的位置0-4，2为中间），
 * 左右滑动切换，停稳后回调 onImageSwitch(当前图片序号)。
 * 默认按子视图顺序排入位置0-4，即第三张居中。
 */
public class Image3DSwitchView extends ViewGroup {

	public interface OnImageSwitchListener {
		void onImageSwitch(int currentImage);
	}

	/**
	 * 本视图的宽度，Image3DView 计算位置时读取
	 */
	public static int mWidth;

	/**
	 * 图片间距，与 Image3DView 的宽度加20一致
	 */
	private static final int IMAGE_GAP = 20;
	private static final int SNAP_DURATION = 300;
	/**
	 * 快速滑动换图的最小速度（dp/秒）
	 */
	private static final int MIN_FLING_VELOCITY = 400;

	/**
	 * Index of the centred child. Setters may put it out of range; layout wraps it into
	 * 0..count-1.
	 */
	private int mCurrentImage = 2;
	/**
	 * 子视图只是两张图片的重复（A、B、A、B…），回调的序号取 mCurrentImage % 2
	 */
	private boolean isLessThreePicture;
	private OnImageSwitchListener mListener;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinFlingVelocity;
	private float mDownX;
	private float mLastX;
	private boolean isDragging;
	/**
	 * 正在滑向的图片：1 下一张，-1 上一张，0 回到当前
	 */
	private int mSnapDirection;

	public Image3DSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Example: at density 2 a fling must reach 800 px per second.
		mMinFlingVelocity = (int) (MIN_FLING_VELOCITY * getResources().getDisplayMetrics().density);
	}

	public void setmListener(OnImageSwitchListener listener) {
		mListener = listener;
	}

	public void setCurrentImage(int currentImage) {
		mCurrentImage = currentImage;
		requestLayout();
	}

	public void setLessThreePicture(boolean isLessThreePicture) {
		this.isLessThreePicture = isLessThreePicture;
	}

	/**
	 * 不经动画直接换到下一张，不回调
	 */
	public void scrollToNext2() {
		// No bound check is needed: layoutImages wraps the index, so from the last child it goes
		// to 0.
		mCurrentImage++;
		requestLayout();
	}

	/**
	 * 释放各图片的位图
	 */
	public void clear() {
		for (int i = 0; i < getChildCount(); i++) {
			((Image3DView) getChildAt(i)).recycleBitmap();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		// The height is the tallest child plus padding; the width is what the parent offers.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Written on every layout, so with several instances the static holds the last laid-out
		// width.
		mWidth = getWidth();
		layoutImages();
	}

	/**
	 * 当前图片居中，其余按相对位置左右排开
	 */
	private void layoutImages() {
		int count = getChildCount();
		if (count == 0)
			return;
		// Negatives wrap too: -1 with five children becomes 4.
		mCurrentImage = (mCurrentImage % count + count) % count;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Example: a 300 px child in a 1080 px view with offset -1 has left (1080-300)/2 - 320
			// = 70.
			int left = (getWidth() - w) / 2 + getOffset(i) * (w + IMAGE_GAP);
			int top = (getHeight() - h) / 2;
			child.layout(left, top, left + w, top + h);
			((Image3DView) child).initImageViewBitmap();
		}
		refreshImages();
	}

	/**
	 * 第 i 张图相对当前图片的位置，-count/2 .. count/2
	 */
	private int getOffset(int i) {
		int count = getChildCount();
		// Example with five children and current 2: child 0 gives 3, which is above 2 and becomes
		// -2. With four children the offsets run from -1 to 2.
		int offset = ((i - mCurrentImage) % count + count) % count;
		if (offset > count / 2)
			offset -= count;
		return offset;
	}

	private int getStep() {
		// Uses the current child's laid-out width, so the step is only 20 before the first layout.
		return getChildAt(mCurrentImage).getWidth() + IMAGE_GAP;
	}

	private void refreshImages() {
		for (int i = 0; i < getChildCount(); i++) {
			Image3DView child = (Image3DView) getChildAt(i);
			// Adding 2 maps offsets -2..2 onto the positions Image3DView uses.
			child.setRotateData(getOffset(i) + 2, getScrollX());
			child.invalidate();
		}
	}

	/**
	 * 当前图片前进 direction 张，画面不动
	 */
	private void moveCurrent(int direction) {
		int count = getChildCount();
		mCurrentImage = ((mCurrentImage + direction) % count + count) % count;
		// The new current image lies one step further along in the layout, so the scroll drops by
		// one step and the images stay under the finger.
		scrollBy(-direction * getStep(), 0);
		layoutImages();
		// Fires on every step, including steps made mid-drag in onTouchEvent.
		if (mListener != null)
			mListener.onImageSwitch(isLessThreePicture ? mCurrentImage % 2 : mCurrentImage);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			// A touch while the snap still runs is taken at once, so it can stop the animation.
			isDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop)
				isDragging = true;
			break;
		}
		return isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getChildCount() == 0)
			return false;
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a running snap where it is; the drag continues from that scroll position.
			mScroller.forceFinished(true);
			mDownX = mLastX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			// A finger moving left scrolls right, toward the next image.
			scrollBy((int) (mLastX - event.getX()), 0);
			mLastX = event.getX();
			// 拖过一整张时换当前图片
			while (getScrollX() >= getStep())
				moveCurrent(1);
			while (getScrollX() <= -getStep())
				moveCurrent(-1);
			refreshImages();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			// The velocity is in px per second and negative for a leftward fling. Example with a
			// 320 px step and no fling: scrollX 200 is past 160 and snaps to the next image;
			// scrollX 100 snaps back.
			if (velocity < -mMinFlingVelocity || (velocity <= mMinFlingVelocity && getScrollX() > getStep() / 2))
				mSnapDirection = 1;
			else if (velocity > mMinFlingVelocity || getScrollX() < -getStep() / 2)
				mSnapDirection = -1;
			else
				mSnapDirection = 0;
			// Animates from the current scroll to +step, -step or 0.
			mScroller.startScroll(getScrollX(), 0, mSnapDirection * getStep() - getScrollX(), 0, SNAP_DURATION);
			// The tracker is recycled on each release and obtained again on the next event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			isDragging = false;
			invalidate();
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			// The step is made only when the animation ends at ±step. moveCurrent then shifts the
			// scroll back to 0.
			if (mScroller.isFinished() && mSnapDirection != 0) {
				moveCurrent(mSnapDirection);
				mSnapDirection = 0;
			}
			refreshImages();
			// Keeps frames coming until the Scroller reports no further change.
			postInvalidate();
		}
	}
}
