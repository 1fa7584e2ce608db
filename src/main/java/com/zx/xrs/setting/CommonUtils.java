/*
 * Static helpers shared by the app's screens. They launch the Baofoo payment activity for a
 * result, throttle repeated clicks, measure a layout's natural size, check network and external
 * storage state, format numeric strings, and read JSON objects and maps without throwing on
 * missing or null entries. create_SQLite opens the app database and stores the handle in the
 * static HttpClientUtil.db field, so that class works with the same database. The nested TimeCount
 * drives a button's text and enabled state while a countdown runs.
 */
package com.zx.xrs.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baofoo.sdk.vip.BaofooPayActivity;
import com.zx.xrs.SQLite.DatabaseHelper;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrsa.R;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类
 */
public class CommonUtils {
	// 宝付SDK使用设置
	public static void SetBaoFuSDK_Method(Activity activity, String tradeNo) {
		// 代码调用宝付
		Intent payintent = new Intent(activity, BaofooPayActivity.class);
		// The trade token goes to the SDK under PAY_TOKEN. The outcome comes back to the calling
		// activity's onActivityResult with request code 100 (REQUEST_CODE_BAOFOO_SDK), so that
		// activity must handle this code.
		payintent.putExtra("PAY_TOKEN", tradeNo);
		payintent.putExtra("PAY_BUSINESS", true);
		activity.startActivityForResult(payintent, REQUEST_CODE_BAOFOO_SDK);
		// 代码调用宝付结束
	}

	// 宝付SDK使用设置结束

	public static final int REQUEST_CODE_BAOFOO_SDK = 100;

	/** 距上次点击不足3秒时返回false **/
	public static boolean isClickAllowed(long lastClickTime) {// 防止按钮的快速点击
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A zero or negative difference counts as allowed. With lastClickTime 0, the difference is
		// the whole epoch time, so the first click always passes; a click 1500 ms after the last
		// one returns false.
		if (0 < timeD && timeD < 3000) {
			return false;
		}
		return true;

	}

	/**
	 * Both measure specs are UNSPECIFIED, so the layout reports its natural size, unconstrained by
	 * any parent. The method returns the measured height when flag is 0 and the measured width for
	 * any other flag.
	 */
	public static int GetMeasured(LinearLayout view, int flag) {
		int height_, width_;
		/** 计算高度用的 **/
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		/**************/
		view.measure(w, h);
		height_ = view.getMeasuredHeight();
		width_ = view.getMeasuredWidth();
		if (flag == 0) {

		} else {
			height_ = width_;

		}
		return height_;
	}

	/**
	 * Posts status_type to the user status endpoint. An HttpException is swallowed, so callers get
	 * no signal that the update failed.
	 */
	public static void sendRedPoint(Context context, String status_type) {
		Map<String, String> sendmodel = new HashMap<String, String>();
		sendmodel.put("status_type", status_type);
		try {
			HttpClientUtil.postMsg(context,
					"/mobile/user/updateUserStatus.app", sendmodel);

		} catch (HttpException e) {
		}
	}

	/**
	 * Returns false when the context is null, when there is no active network, or when the active
	 * network is not available.
	 */
	public static boolean isNetWorkConnected(Context context) {
		if (context != null) {
			// 获取手机联网属性
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				// 判断是否联网
				return mNetworkInfo.isAvailable();
			}
		}

		return false;
	}

	/**
	 * Returns null when the context is null or when no network is active, so callers must
	 * null-check the result.
	 */
	public static NetworkInfo getActiveNetworkInfo(Context context) {

		NetworkInfo info = null;
		if (context != null) {
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			info = connMgr.getActiveNetworkInfo();
		}

		return info;

	}

	public static boolean isConnectMyServer() {
		return true;

	}

	/**
	 * Only the MEDIA_MOUNTED state counts. A read-only mount or removed media returns false.
	 */
	public static boolean isExitsSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	/**
	 * 返回字符串
	 * 
	 * @param context
	 * @param resId
	 * @return string
	 */
	static String getStrng(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	/**
	 * Returns the default display's width in pixels.
	 */
	public static int calcScreenSize(WindowManager wm) {
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;
		int mScreenHeight = dm.heightPixels;
		return mScreenWidth;
	}

	/**
	 * Asks for just one running task, the foreground one, and returns the class name of its top
	 * activity. Returns an empty string when no task is reported.
	 */
	public static String getTopActivity(Context context) {
		String activityName = "";
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = mActivityManager
				.getRunningTasks(1);
		if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
			activityName = (runningTaskInfos.get(0).topActivity)
					.getClassName();
		}
		return activityName;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getNowTime() {
		// The pattern embeds the Chinese year, month and day markers and ends in trailing spaces,
		// which callers receive unchanged.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy年MM月dd日    HH:mm:ss     ");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		return str;
	}

	// 使用数据库
	public static SQLiteDatabase create_SQLite(Context context,
			SQLiteDatabase db) {
		// Opens the database file QueenSQLite.db at schema version 2. The db argument is
		// overwritten, so whatever value the caller passes has no effect on the result.
		DatabaseHelper dbHelper = new DatabaseHelper(context, "QueenSQLite.db",
				null, 2);

		db = dbHelper.getReadableDatabase();
		/* 使用HttpClientUtil中的数据库 */
		HttpClientUtil.db = db;

		return db;
	}

	/**
	 * Always shows two decimals and keeps a leading zero: "0.5" becomes "0.50" and "3" becomes
	 * "3.00". A non-numeric string throws NumberFormatException from the BigDecimal constructor.
	 */
	public static String m2(String str) {
		DecimalFormat df = new DecimalFormat("#0.00");
		System.out.println(df.format(new java.math.BigDecimal(str)));
		return df.format(new java.math.BigDecimal(str));
	}

	/**
	 * Drops the fraction using DecimalFormat's default half-even rounding: "2.5" becomes "2" and
	 * "3.5" becomes "4".
	 */
	public static String m1(String str) {
		DecimalFormat df = new DecimalFormat("#");
		System.out.println(df.format(new java.math.BigDecimal(str)));
		return df.format(new java.math.BigDecimal(str));
	}

	/**
	 * Keeps at most one fraction digit and drops a trailing zero: "2.50" becomes "2.5" and "2.0"
	 * becomes "2".
	 */
	public static String m3(String str) {
		DecimalFormat df = new DecimalFormat("#.#");
		System.out.println(df.format(new java.math.BigDecimal(str)));
		return df.format(new java.math.BigDecimal(str));
	}

	/**
	 * Adds thousands grouping and exactly two decimals: "1234567.8" becomes "1,234,567.80". The
	 * separators come from the default locale.
	 */
	public static String m4(String str) {
		DecimalFormat df = new DecimalFormat("###,##0.00");
		return df.format(new java.math.BigDecimal(str));
	}

	/****************** JSON解析字段时候的类型转换保护措施 *******************/
	/** 防止JSON返回参数缺失崩溃 **/
	public static String getValue(JSONObject obj, String fieldname) {
		String value = "";
		// isNull is true both for a missing key and for an explicit JSON null. getString converts
		// numbers and booleans to their text form.
		if (obj.isNull(fieldname)) {
			value = "";
		} else {
			try {
				value = obj.getString(fieldname);
			} catch (JSONException e) {
				value = "";
			}
		}
		return value;
	}

	/** 防止MAP返回参数缺失崩溃 **/
	public static String getV(Map<String, String> map, String param) {
		// A null map, a missing key and a null value all yield an empty string. Any other value is
		// returned through toString.
		String value = "";
		if (map != null) {
			if (!map.containsKey(param)) {
				value = "";
			} else {
				Object obj = map.get(param);
				if (obj == null) {
					value = "";
				} else {
					value = obj.toString();
				}
			}

		}
		return value;
	}

	/** 防止MAPObject返回参数缺失崩溃 **/
	public static String getO(Map<String, Object> map, String param) {
		// Same rules as getV, for maps whose values are arbitrary objects.
		String value = "";
		if (map != null) {
			if (!map.containsKey(param)) {
				value = "";
			} else {
				Object obj = map.get(param);
				if (obj == null) {
					value = "";
				} else {
					value = obj.toString();
				}
			}
		}
		return value;
	}

	/** 防止MAPList返回参数缺失崩溃 **/
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> getList(Map<String, Object> map,
			String param) {
		List<Map<String, Object>> value = null;
		if (map != null) {
			if (!map.containsKey(param)) {
				value = null;
			} else {
				Object obj = map.get(param);
				if (obj == null) {
					value = null;
				} else {
					// The cast checks only that the value is a List, so any other type throws
					// ClassCastException here. The element types are not checked until the caller
					// uses them.
					value = (List<Map<String, Object>>) obj;
				}
			}
		}
		return value;
	}

	/** 防止BigDecimal转换崩溃 **/
	public static BigDecimal getBigDecimal(Map<String, Object> map, String param) {
		// A null map returns null, while a missing key or a null value returns ZERO. Callers
		// therefore still need a null check when the map itself may be absent.
		BigDecimal value = null;
		if (map != null) {
			if (!map.containsKey(param)) {
				value = BigDecimal.ZERO;
			} else {
				Object raw = map.get(param);
				// The value goes through its string form, so Integer 10 gives 10 and "1.5" gives
				// 1.5. A non-numeric value throws NumberFormatException.
				BigDecimal obj = raw == null ? null : new BigDecimal(String.valueOf(raw));
				if (obj == null) {
					value = BigDecimal.ZERO;
				} else {
					value = obj;
				}
			}
		}
		return value;
	}

	/********************************************************/
	/** 用于计算验证码的请求时间 **/
	class TimeCount extends CountDownTimer {
		/**
		 * As a non-static inner class, it can only be created through a CommonUtils instance.
		 */
		private Button button;

		public TimeCount(long millisInFuture, long countDownInterval,
				Button button) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			this.button = button;
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			button.setText("重新验证");
			button.setEnabled(true);
			button.setBackgroundResource(R.drawable.corners_qianlan);

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			button.setEnabled(false);
			// Integer division truncates the remaining time, so 59999 ms shows "59秒".
			button.setText(millisUntilFinished / 1000 + "秒");

		}

	}
}
