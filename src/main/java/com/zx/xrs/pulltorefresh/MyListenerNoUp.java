/*
 * Listener for the no-up layout: refresh finishes with result 0 after five seconds, while the
 * load-more message arrives after the same delay and its handler takes no action.
 */
package com.zx.xrs.pulltorefresh;

import android.os.Handler;
import android.os.Message;

public class MyListenerNoUp implements PullToRefreshLayoutNoUp.OnRefreshListenerNoUp
{
	
	@Override
	public void onRefresh(final PullToRefreshLayoutNoUp pullToRefreshLayout)
	{
		new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				pullToRefreshLayout.refreshFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayoutNoUp pullToRefreshLayout)
	{
		new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}

}
