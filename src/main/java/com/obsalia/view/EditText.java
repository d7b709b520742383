/*
 * Offers only the two-argument constructor used by layout inflation, so it cannot be created from
 * a context alone.
 */
package com.obsalia.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 布局里使用的输入框，行为与系统 EditText 相同。
 */
public class EditText extends android.widget.EditText {

	public EditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
