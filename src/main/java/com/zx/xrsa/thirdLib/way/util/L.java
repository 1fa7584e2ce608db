package com.zx.xrsa.thirdLib.way.util;

import android.util.Log;

/**
 * Short name for debug logging.
 */
public class L {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
