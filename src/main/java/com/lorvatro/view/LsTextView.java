/*
 * Text view that switches to the number typeface only when its text at construction is all digits
 * and the lsnum flag is on. The flag comes from the boolean constructor or from index 1 of the
 * LsTypeFace styled attributes.
 */
package com.lorvatro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.utils.LSUtil;
import com.ixrelix.core.utils.StringUtil;

/**
 * 自定义字体控件
 *
 * 支持的字体类型
 * lsfont:lsnum="true"  数字字体
 *
 */
public class LsTextView extends com.ixrelix.core.widget.LsTextView{
	private boolean lsnum = false;


	public LsTextView(Context context) {
		super(context);
		init(null);
	}

	public LsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public LsTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}


	public LsTextView(Context context, boolean islsnum) {
		super(context);
		lsnum = islsnum;
		init(null);
	}

	private void init(AttributeSet attrs) {
			// The check runs once at construction, so text set later never changes the typeface.
			if(getText()!=null&& StringUtil.isAllNumber(getText().toString())){
				if (attrs!=null) {
					TypedArray a = getContext().obtainStyledAttributes(attrs,
							R.styleable.LsTypeFace, 0, 0);
					// Only the XML path reads the attribute; the boolean constructor passes null
					// attrs and so keeps its own flag.
					lsnum = a.getBoolean(1,
							false);

					a.recycle();
				}

				// Skipped in the layout editor, where isInEditMode is true.
				if (getContext()!=null&&!isInEditMode() && lsnum) {
					setTypeface(LSUtil.getTypefaceLsnum(getContext()));
				}
			}
	}
}
