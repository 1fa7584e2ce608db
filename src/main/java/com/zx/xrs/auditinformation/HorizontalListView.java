/*
 * Builds every adapter view at once when the data changes, with no recycling, and places them side
 * by side from a scroll offset. The data set observer, the gesture detector and setSelection only
 * change mDataChanged, mOffset or the selection and request a layout. onLayout does all the
 * building, measuring, clamping and placing. Every touch goes to the detector, so children never
 * receive touches themselves.
 */
package com.zx.xrs.auditinformation;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays all of its adapter's views in one row that scrolls sideways by drag. A tap on a view is
 * reported to the OnItemClickListener with the view's position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * The child index that setSelection scrolls to and getSelectedView returns; -1 means none.
	 */
	private int mSelected = -1;
	private boolean mScrollToSelected = false;
	private boolean mDataChanged = false;
	/**
	 * How far the row is scrolled, in pixels from its left end; onLayout clamps it.
	 */
	private int mOffset = 0;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private final GestureDetector mDetector;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event lets the detector see the scroll and tap events that
				// follow.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which raises the offset and
				// shifts the row left.
				mOffset += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						// Child index equals adapter position, because onLayout adds one child per
						// item in order.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		mOffset = 0;
		mObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return mSelected >= 0 && mSelected < getChildCount() ? getChildAt(mSelected) : null;
	}

	/**
	 * Scrolls the row so that the view at position starts at the left edge, as far as the row
	 * allows.
	 */
	@Override
	public void setSelection(int position) {
		mSelected = position;
		mScrollToSelected = true;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		int height = bottom - top;
		if (mDataChanged) {
			mDataChanged = false;
			removeAllViewsInLayout();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			if (mScrollToSelected && i == mSelected) {
				// The offset becomes the selected view's left edge, the sum of the widths before
				// it.
				mOffset = total;
			}
			total += child.getMeasuredWidth();
		}
		mScrollToSelected = false;
		// Clamps to 0..total minus visible width: 1000 px of children in a 400 px row allow
		// 0..600, and a row wider than its children stays at 0.
		mOffset = Math.max(0, Math.min(mOffset, total - (right - left)));
		int x = -mOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return mDetector.onTouchEvent(ev);
	}
}
