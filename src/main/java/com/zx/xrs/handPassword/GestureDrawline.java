/*
 * Turns a drag over the nine points into an ordered code of point numbers and draws the path.
 * onTouchEvent hit-tests each down or move against the points' bounds and marks each new point
 * selected. On release it sends the code to the callback. In verify mode a mismatch turns the
 * chosen points red, which also colors the lines red. After release, input stays off until
 * clearDrawlineState runs its delayed reset.
 */
package com.zx.xrs.handPassword;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势连线：跟踪手指经过的点，画出连线，按经过顺序拼出点编号串（如"0125"）。
 * 验证模式下与密码比较，回调checkedSuccess/checkedFail；设置模式下回调onGestureCodeInput。
 * 抬手后不再接收手势，直到clearDrawlineState清除。
 */
public class GestureDrawline extends View {

	private List<GesturePoint> list; // 九个点
	private List<GesturePoint> lineList = new ArrayList<GesturePoint>(); // 已连上的点
	private StringBuilder passWordSb = new StringBuilder();
	private boolean isVerify;
	private String passWord;
	private GestureCallBack callBack;
	private boolean isDrawEnable = true;
	private float moveX, moveY; // 手指当前位置
	private boolean isTouching = false;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GestureDrawline(Context context, List<GesturePoint> list, boolean isVerify, String passWord,
			GestureCallBack callBack) {
		super(context);
		this.list = list;
		this.isVerify = isVerify;
		this.passWord = passWord;
		this.callBack = callBack;
		paint.setStyle(Paint.Style.STROKE);
		// Line width is 6 dp, which is 18 px at density 3.
		paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isDrawEnable) {
			// While disabled, touches are still consumed but change nothing.
			return true;
		}
		moveX = event.getX();
		moveY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			isTouching = true;
			GesturePoint point = getPointAt(moveX, moveY);
			// Only normal points can join, so no point appears twice in one code.
			if (point != null && point.getState() == Constants.POINT_STATE_NORMAL) {
				// 跨过中间未连的点时（如0到2经过1），先连上中间点
				if (!lineList.isEmpty()) {
					GesturePoint last = lineList.get(lineList.size() - 1);
					// Both sums are even only when the points are two steps apart along a row,
					// column or diagonal, and half of each sum gives the middle. From 0 to 8, sums
					// 2 and 2 give middle 1*3+1=4; from 0 to 1, the column sum is odd, so there is
					// no middle.
					int row = last.num / 3 + point.num / 3, col = last.num % 3 + point.num % 3;
					if (row % 2 == 0 && col % 2 == 0) {
						GesturePoint middle = list.get(row / 2 * 3 + col / 2);
						if (middle.getState() == Constants.POINT_STATE_NORMAL) {
							addPoint(middle);
						}
					}
				}
				addPoint(point);
			}
			break;
		case MotionEvent.ACTION_UP:
			isTouching = false;
			// A release that touched no point sends nothing and keeps input enabled.
			if (lineList.isEmpty()) {
				break;
			}
			// Input stays off until clearDrawlineState, so the finished path stays on screen.
			isDrawEnable = false;
			String inputCode = passWordSb.toString();
			if (!isVerify) {
				callBack.onGestureCodeInput(inputCode);
			} else if (inputCode.equals(passWord)) {
				callBack.checkedSuccess();
			} else {
				for (GesturePoint p : lineList) {
					p.setState(Constants.POINT_STATE_WRONG);
				}
				callBack.checkedFail();
			}
			break;
		}
		invalidate();
		return true;
	}

	private void addPoint(GesturePoint point) {
		point.setState(Constants.POINT_STATE_SELECTED);
		lineList.add(point);
		passWordSb.append(point.num);
	}

	private GesturePoint getPointAt(float x, float y) {
		for (GesturePoint p : list) {
			// Bounds are in the parent's coordinates; they match this view's touch coordinates
			// because it is laid out at the parent's origin.
			if (x >= p.getLeft() && x < p.getRight() && y >= p.getTop() && y < p.getBottom()) {
				return p;
			}
		}
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (lineList.isEmpty()) {
			return;
		}
		// After a failed check every point in lineList is red, so the first point's state picks
		// the color for all the lines.
		paint.setColor(lineList.get(0).getState() == Constants.POINT_STATE_WRONG ? Color.RED : 0xff0e95ef);
		for (int i = 1; i < lineList.size(); i++) {
			GesturePoint a = lineList.get(i - 1), b = lineList.get(i);
			canvas.drawLine(a.centerX(), a.centerY(), b.centerX(), b.centerY(), paint);
		}
		if (isTouching) {
			GesturePoint last = lineList.get(lineList.size() - 1);
			// The segment from the last point to the finger is drawn only while the finger is
			// down.
			canvas.drawLine(last.centerX(), last.centerY(), moveX, moveY, paint);
		}
	}

	/**
	 * 延时清除连线与点的状态，之后重新接收手势
	 */
	public void clearDrawlineState(long delayTime) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// Only points in lineList are reset, since no other point was changed.
				for (GesturePoint p : lineList) {
					p.setState(Constants.POINT_STATE_NORMAL);
				}
				lineList.clear();
				// A new builder starts the next code empty.
				passWordSb = new StringBuilder();
				isDrawEnable = true;
				invalidate();
			}
		}, delayTime);
	}

	public interface GestureCallBack {

		/** 设置模式：输入的手势串 */
		void onGestureCodeInput(String inputCode);

		/** 验证模式：手势与密码一致 */
		void checkedSuccess();

		/** 验证模式：手势与密码不一致 */
		void checkedFail();
	}

	/**
	 * 九宫格中的一个点，按状态（Constants.POINT_STATE_*）画成灰圈、蓝圈或红圈
	 */
	static class GesturePoint extends View {
		final int num; // 编号0-8，按行从左到右
		private int state = Constants.POINT_STATE_NORMAL;
		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		GesturePoint(Context context, int num) {
			super(context);
			this.num = num;
		}

		int getState() {
			return state;
		}

		void setState(int state) {
			this.state = state;
			invalidate();
		}

		float centerX() {
			return (getLeft() + getRight()) / 2f;
		}

		float centerY() {
			return (getTop() + getBottom()) / 2f;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// r is half the shorter side; the ring is drawn around (r, r), which is the center for
			// the square size GestureContentView gives each point.
			float r = Math.min(getWidth(), getHeight()) / 2f;
			paint.setColor(state == Constants.POINT_STATE_NORMAL ? Color.GRAY
					: state == Constants.POINT_STATE_SELECTED ? 0xff0e95ef : Color.RED);
			paint.setStyle(Paint.Style.STROKE);
			// Stroke width grows with size: a 100 px point gets r=50 and a 5 px stroke.
			paint.setStrokeWidth(r / 10);
			canvas.drawCircle(r, r, r * 0.9f, paint);
			if (state != Constants.POINT_STATE_NORMAL) {
				paint.setStyle(Paint.Style.FILL);
				// Selected and wrong points also get a filled dot with a radius of r/3.
				canvas.drawCircle(r, r, r / 3, paint);
			}
		}
	}
}
