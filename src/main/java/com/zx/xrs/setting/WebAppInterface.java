package com.zx.xrs.setting;

import android.content.Context;

/**
 * Object a WebView page reaches as "Android". It offers the page no methods yet.
 */
public class WebAppInterface {
	Context mContext;

	public WebAppInterface(Context context) {
		mContext = context;
	}
}
