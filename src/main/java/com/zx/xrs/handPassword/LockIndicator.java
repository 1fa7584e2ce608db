/*
 * Draws a 3×3 grid of dots for the digits in a path string: each digit 0–8 found in the path fills
 * its dot in blue, and the other dots are gray outlines. setPath stores the string and calls
 * invalidate to redraw.
 */
package com.zx.xrs.handPassword;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 手势密码的小九宫格示意图：已输入手势经过的点画成实心
 */
public class LockIndicator extends View {

	private String path = "";
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param path 点编号串，如"0125"
	 */
	public void setPath(String path) {
		this.path = path;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Using the shorter side keeps the grid square. For example, a 300×240 view gives a cell
		// of 80, with dot centres at 40, 120 and 200 and a radius of about 26.7.
		float cell = Math.min(getWidth(), getHeight()) / 3f;
		paint.setStrokeWidth(cell / 12);
		for (int i = 0; i < 9; i++) {
			// A digit counts once however often it appears, and characters outside '0'–'8' select
			// no dot.
			boolean selected = path.indexOf((char) ('0' + i)) >= 0;
			paint.setColor(selected ? 0xff0e95ef : Color.GRAY);
			paint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
			// Dot i sits in column i % 3 and row i / 3, so i = 5 is column 2, row 1.
			canvas.drawCircle(i % 3 * cell + cell / 2, i / 3 * cell + cell / 2, cell / 3, paint);
		}
	}
}
