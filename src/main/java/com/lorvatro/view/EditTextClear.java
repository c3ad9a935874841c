/*
 * Exposes the core library's EditTextClear under this package, passing each constructor straight
 * to the matching superclass constructor.
 */
package com.lorvatro.view;

import android.content.Context;
import android.util.AttributeSet;

public class EditTextClear extends com.ixrelix.core.widget.EditTextClear{

	public EditTextClear(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EditTextClear(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextClear(Context context) {
		super(context);
	}

}
