/*
 * Pull-to-refresh listener that finishes both refresh and load-more with result 0 after five
 * seconds, posting a delayed message to a Handler on the calling thread.
 */
package com.zx.xrs.pulltorefresh;

import android.os.Handler;
import android.os.Message;

public class MyListener implements PullToRefreshLayout.OnRefreshListener
{
	
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout)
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
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout)
	{
		new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				pullToRefreshLayout.loadmoreFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}

}
