package com.zx.xrs.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pull down at the top of its content to refresh, pull up at the bottom to load more.
 */
public class PullToRefreshLayout extends PullBaseLayout {
	private OnRefreshListener mListener;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs, true);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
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
		if (mListener != null) {
			mListener.onLoadMore(this);
		}
	}

	/**
	 * 0 = success, anything else = failure.
	 */
	public void loadmoreFinish(int refreshResult) {
		loadFinish(refreshResult);
	}

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
