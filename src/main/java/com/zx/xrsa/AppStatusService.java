/*
 * Polls once a second, through a handler made on the service's thread, whether the top activity's
 * name starts with the app's package prefix. If it does not, the check stores isStartApp as false
 * in the default shared preferences. The runnable reposts itself on each run, so onDestroy has to
 * remove it to end the loop.
 */
package com.zx.xrsa;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.zx.xrs.setting.CommonUtils;

/**
 * 监测应用是否退到后台：前台不是本应用的页面时记下 isStartApp=false，回到前台时由 PopHandPassword 验证手势密码
 */
public class AppStatusService extends Service {

	private Handler handler = new Handler();

	private Runnable check = new Runnable() {
		@Override
		public void run() {
			if (!CommonUtils.getTopActivity(AppStatusService.this).startsWith("com.zx.xrs")) {
				PreferenceManager.getDefaultSharedPreferences(AppStatusService.this).edit()
						.putBoolean("isStartApp", false).commit();
			}
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		handler.postDelayed(check, 1000);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(check);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
