package com.zx.xrs.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pull down at the top of its content to refresh; an upward pull does nothing, so onLoadMore is
 * never called.
 */
public class PullToRefreshLayoutNoUp extends PullBaseLayout {
	private OnRefreshListenerNoUp mListener;

	public PullToRefreshLayoutNoUp(Context context, AttributeSet attrs) {
		super(context, attrs, false);
	}

	public void setOnRefreshListener(OnRefreshListenerNoUp listener) {
		mListener = listener;
	}

	@Override
	void onPullDown() {
		if (mListener != null) {
			mListener.onRefresh(this);
		}
	}

	@Override
	void onPullUp() {
	}

	public interface OnRefreshListenerNoUp {
		void onRefresh(PullToRefreshLayoutNoUp pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayoutNoUp pullToRefreshLayout);
	}
}
