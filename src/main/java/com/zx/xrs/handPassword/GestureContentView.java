/*
 * Holds nine GesturePoint views in a 3x3 grid plus one GestureDrawline that covers the whole area.
 * The drawline receives the touches and reports results through the callback. onMeasure sizes the
 * points from the shorter side, onLayout centers each point in its cell, and clearDrawlineState
 * passes a delayed reset on to the drawline.
 */
package com.zx.xrs.handPassword;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码区：3x3个点，上面盖一层GestureDrawline接收手势并画线
 */
public class GestureContentView extends ViewGroup {

	private List<GestureDrawline.GesturePoint> list = new ArrayList<GestureDrawline.GesturePoint>();
	private GestureDrawline gestureDrawline;

	/**
	 * @param isVerify 是否为验证模式（否则为设置模式）
	 * @param passWord 验证模式下要比对的手势串
	 */
	public GestureContentView(Context context, boolean isVerify, String passWord,
			GestureDrawline.GestureCallBack callBack) {
		super(context);
		// Points are numbered 0-8 row by row, and that number is what the gesture string records.
		for (int i = 0; i < 9; i++) {
			GestureDrawline.GesturePoint point = new GestureDrawline.GesturePoint(context, i);
			list.add(point);
			addView(point);
		}
		gestureDrawline = new GestureDrawline(context, list, isVerify, passWord, callBack);
		// Added last, so it is drawn above the points and is offered touches before them.
		addView(gestureDrawline);
	}

	/**
	 * 铺满父布局加入；父布局宽高相近时九宫格近似正方形
	 */
	public void setParentView(FrameLayout parent) {
		parent.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 每个点的直径为格子短边的一半
		int size = Math.min(getMeasuredWidth(), getMeasuredHeight()) / 6;
		int pointSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		for (GestureDrawline.GesturePoint point : list) {
			point.measure(pointSpec, pointSpec);
		}
		gestureDrawline.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 3x3个格子，点在格子中心
		int blockWidth = (r - l) / 3, blockHeight = (b - t) / 3;
		for (GestureDrawline.GesturePoint point : list) {
			// For point 5 in 200 px cells with a 100 px point: column 2 gives left 400+50=450, and
			// row 1 gives top 200+50=250.
			int left = point.num % 3 * blockWidth + (blockWidth - point.getMeasuredWidth()) / 2;
			int top = point.num / 3 * blockHeight + (blockHeight - point.getMeasuredHeight()) / 2;
			point.layout(left, top, left + point.getMeasuredWidth(), top + point.getMeasuredHeight());
		}
		// Sharing the parent's origin lets the drawline compare its touch positions directly with
		// the points' bounds.
		gestureDrawline.layout(0, 0, r - l, b - t);
	}

	/**
	 * 延时清除已画的手势
	 */
	public void clearDrawlineState(long delayTime) {
		gestureDrawline.clearDrawlineState(delayTime);
	}
}
