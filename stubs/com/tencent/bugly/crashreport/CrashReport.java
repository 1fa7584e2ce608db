/*
 * Stand-in for an outside crash-report service that can't be had here: it reports nothing and only logs
 * that it was started.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

	public static void initCrashReport(Context context, String appId, boolean isDebug) {
		Log.d("CrashReport", "crash reporting stand-in, app id " + appId);
	}
}
