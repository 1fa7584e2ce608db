package com.zx.xrsa.thirdLib.way.swipeback;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The layout a SwipeBackActivityBase hands out. Nothing implements that interface, so it holds
 * no swipe handling.
 */
public class SwipeBackLayout extends FrameLayout {

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
