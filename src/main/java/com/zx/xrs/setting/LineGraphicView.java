/*
 * Draws a line chart onto the canvas in onDraw, using fields that setData replaces before it calls
 * invalidate. Each draw first lays horizontal grid lines with their values from 0 up to maxValue.
 * It then writes the x labels centred under their points, and finally draws the polyline with a
 * dot on each value. Labels and points share one horizontal step, taken from the longer of the two
 * lists, so they line up by index.
 */
package com.zx.xrs.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

/**
 * Line chart: y from 0 to maxValue with a grid line and label every averageValue, one point per
 * value, spaced evenly, with xRawDatas written under the points.
 */
public class LineGraphicView extends View {
	private ArrayList<Double> yRawData = new ArrayList<Double>();
	private ArrayList<String> xRawDatas = new ArrayList<String>();
	private int maxValue = 8;
	private int averageValue = 2;
	/**
	 * Pixels per dp, so the margins, stroke and dot radius below scale with screen density.
	 */
	private final float density;
	private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineGraphicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		gridPaint.setColor(Color.LTGRAY);
		textPaint.setColor(Color.GRAY);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
				getResources().getDisplayMetrics()));
		linePaint.setColor(Color.rgb(0x2a, 0x8c, 0xe6));
		linePaint.setStrokeWidth(2 * density);
	}

	/**
	 * The lists are kept, not copied, so later changes to them show on the next draw.
	 */
	public void setData(ArrayList<Double> yRawData, ArrayList<String> xRawDatas,
			int maxValue, int averageValue) {
		this.yRawData = yRawData;
		this.xRawDatas = xRawDatas;
		this.maxValue = maxValue;
		this.averageValue = averageValue;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Guards the divisions by maxValue and the grid loop, whose step would otherwise be zero
		// or negative.
		if (maxValue <= 0 || averageValue <= 0) {
			return;
		}
		float left = 36 * density, top = 10 * density;
		float right = getWidth() - 10 * density;
		float bottom = getHeight() - 20 * density;
		// Horizontal grid lines with their values on the left.
		for (int v = 0; v <= maxValue; v += averageValue) {
			// Maps a value to pixels with 0 at bottom and maxValue at top; with maxValue 8, v 2
			// lands a quarter of the way up.
			float y = bottom - (bottom - top) * v / maxValue;
			canvas.drawLine(left, y, right, y, gridPaint);
			canvas.drawText(String.valueOf(v), 4 * density, y + 4 * density, textPaint);
		}
		int count = Math.max(yRawData.size(), xRawDatas.size());
		// A single item has no spacing and sits at left; five items over 400 px give a step of 100
		// px.
		float stepX = count > 1 ? (right - left) / (count - 1) : 0;
		for (int i = 0; i < xRawDatas.size(); i++) {
			String label = xRawDatas.get(i);
			float x = left + stepX * i - textPaint.measureText(label) / 2;
			canvas.drawText(label, x, getHeight() - 4 * density, textPaint);
		}
		float lastX = 0, lastY = 0;
		for (int i = 0; i < yRawData.size(); i++) {
			float x = left + stepX * i;
			float y = (float) (bottom - (bottom - top) * yRawData.get(i) / maxValue);
			if (i > 0) {
				canvas.drawLine(lastX, lastY, x, y, linePaint);
			}
			canvas.drawCircle(x, y, 3 * density, linePaint);
			lastX = x;
			lastY = y;
		}
	}
}
