/*
 * An EditText whose right compound drawable is a clear icon. A TextWatcher and onFocusChanged both
 * call showClear, which shows the icon only while the field has focus and holds text. onTouchEvent
 * empties the field when a touch ends over the icon. Clearing fires the watcher again, which hides
 * the icon.
 */
package com.ixrelix.core.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.ixrelix.core.R;

/**
 * 输入框：有焦点且有文字时右边显示删除按钮，点它清空文字
 */
public class EditTextClear extends EditText {
    private Drawable mClearDrawable;

    public EditTextClear(Context context) {
        super(context);
        init();
    }

    public EditTextClear(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextClear(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressWarnings("deprecation")
    private void init() {
        mClearDrawable = getResources().getDrawable(R.drawable.ic_del);
        // setCompoundDrawables draws each drawable with its current bounds, so without the
        // intrinsic size set here the icon would not appear.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showClear(hasFocus() && s.length() > 0);
            }
        });
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        showClear(focused && length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area is the strip covered by the right padding, which includes the drawable's
        // width. Only ACTION_UP clears, and returning true means EditText never sees that release.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void showClear(boolean show) {
        // The field is still null while the EditText constructor runs, so a call that arrives from
        // there does nothing.
        if (mClearDrawable == null) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        // The left, top and bottom drawables are passed back unchanged, so only the right slot is
        // replaced.
        setCompoundDrawables(drawables[0], drawables[1], show ? mClearDrawable : null, drawables[3]);
    }
}
