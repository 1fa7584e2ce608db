/*
 * Base ViewGroup that places its XML content between a generated header and footer and shifts all
 * three by pullY during a drag. dispatchTouchEvent sees every touch before the content does. Once
 * a pull begins, it sends the content a cancel and keeps the gesture. On release it either snaps
 * to ±threshold and calls onPullDown or onPullUp, or springs back to 0. refreshFinish or
 * loadFinish must then be called to show the result, and a second later hide resets the layout
 * unless a new pull is in progress.
 */
package com.zx.xrs.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gesture and layout shared by PullToRefreshLayout and PullToRefreshLayoutNoUp. The first child
 * from XML is the content; a header above it and a footer below it show the state. A drag pulls
 * the content by half the finger's travel; released past the header height it starts a refresh
 * (down, content at its top) or a load-more (up, content at its bottom, when upAllowed).
 */
abstract class PullBaseLayout extends ViewGroup {
	/**
	 * INIT accepts pulls, REFRESHING and LOADING pass moves through to the content, and DONE waits
	 * for hide.
	 */
	private static final int INIT = 0, REFRESHING = 1, LOADING = 2, DONE = 3;
	private final boolean upAllowed;
	private final int threshold;
	private final TextView header, footer;
	private View content;
	private int state = INIT;
	private float pullY = 0, lastY;
	private boolean pulling = false;

	PullBaseLayout(Context context, AttributeSet attrs, boolean upAllowed) {
		super(context, attrs);
		this.upAllowed = upAllowed;
		// The header and footer height is also the release distance: 60 dp, which is 180 px at
		// density 3.
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		header = makeText(context, "下拉刷新");
		footer = makeText(context, "上拉加载更多");
	}

	private TextView makeText(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		tv.setText(text);
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The content is taken before the header and footer are added, so child 0 is the XML
		// content.
		content = getChildAt(0);
		addView(header);
		addView(footer);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int t = MeasureSpec.makeMeasureSpec(threshold, MeasureSpec.EXACTLY);
		// The content gets exactly this layout's size, while the header and footer get the
		// threshold height.
		content.measure(w, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		header.measure(w, t);
		footer.measure(w, t);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// At rest pullY is 0, so the header sits just above the visible area and the footer just
		// below it. With pullY = 90, all three move down 90 px.
		int y = (int) pullY, w = r - l, h = b - t;
		header.layout(0, y - threshold, w, y);
		content.layout(0, y, w, y + h);
		footer.layout(0, y + h, w, y + h + threshold);
	}

	private boolean canPullDown() {
		if (content instanceof Pullable) {
			return ((Pullable) content).canPullDown();
		}
		// Without Pullable, the content is at its top when it can no longer scroll up.
		return !content.canScrollVertically(-1);
	}

	private boolean canPullUp() {
		if (content instanceof Pullable) {
			return ((Pullable) content).canPullUp();
		}
		return !content.canScrollVertically(1);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Halving the finger delta adds resistance, so a 120 px drag moves the content 60 px.
			float dy = (ev.getY() - lastY) / 2;
			lastY = ev.getY();
			if (state == REFRESHING || state == LOADING) {
				break;
			}
			// A pull in progress keeps its direction. Clamping at 0 stops a downward pull from
			// turning into an upward one within the same gesture.
			if (pullY > 0 || (pullY == 0 && dy > 0 && canPullDown())) {
				pullY = Math.max(0, pullY + dy);
			} else if (upAllowed && (pullY < 0 || (pullY == 0 && dy < 0 && canPullUp()))) {
				pullY = Math.min(0, pullY + dy);
			} else if (!pulling) {
				break;
			}
			if (!pulling) {
				// The content loses this gesture once the pull starts.
				pulling = true;
				state = INIT;
				// A pending hide is dropped so the earlier reset does not run during this pull.
				removeCallbacks(hide);
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			header.setText(pullY >= threshold ? "释放立即刷新" : "下拉刷新");
			footer.setText(-pullY >= threshold ? "释放立即加载" : "上拉加载更多");
			requestLayout();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!pulling) {
				break;
			}
			pulling = false;
			// A release at or past the threshold holds the header fully in view while the refresh
			// runs.
			if (pullY >= threshold) {
				state = REFRESHING;
				pullY = threshold;
				header.setText("正在刷新...");
				onPullDown();
			} else if (pullY <= -threshold) {
				state = LOADING;
				pullY = -threshold;
				footer.setText("正在加载...");
				onPullUp();
			} else {
				pullY = 0;
			}
			requestLayout();
			return true;
		}
		// Events not consumed above reach the content normally.
		return super.dispatchTouchEvent(ev);
	}

	abstract void onPullDown();

	abstract void onPullUp();

	/**
	 * 0 = success, anything else = failure. The result stays readable for a second, then the
	 * content slides back.
	 */
	public void refreshFinish(int refreshResult) {
		header.setText(refreshResult == 0 ? "刷新成功" : "刷新失败");
		state = DONE;
		// hide acts only if the state is still DONE and no finger is pulling; otherwise the reset
		// is skipped.
		postDelayed(hide, 1000);
	}

	void loadFinish(int loadResult) {
		footer.setText(loadResult == 0 ? "加载成功" : "加载失败");
		state = DONE;
		postDelayed(hide, 1000);
	}

	private final Runnable hide = new Runnable() {
		@Override
		public void run() {
			if (state == DONE && !pulling) {
				state = INIT;
				pullY = 0;
				header.setText("下拉刷新");
				footer.setText("上拉加载更多");
				requestLayout();
			}
		}
	};
}
