/*
 * Makes the core FixGridLayout inflatable under this package. The only constructor needs an
 * AttributeSet.
 */
package com.lorvatro.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Adds nothing to the core FixGridLayout. The constructor only forwards to it.
 */
public class FixGridLayout extends com.ixrelix.core.widget.FixGridLayout{

	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
