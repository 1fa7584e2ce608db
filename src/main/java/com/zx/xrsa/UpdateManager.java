/*
 * checkUpdate fetches version data off the main thread and passes the map to a handler only when
 * ret_code is "000". The handler compares the server's version_code with the installed
 * versionCode. If the server's is higher, it shows a dialog whose confirm button opens
 * download_url with ACTION_VIEW.
 */
package com.zx.xrsa;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.zx.xrs.setting.CommonUtils;

import java.util.Map;

/**
 * 版本更新：向服务器查询最新版本，比本机新时提示下载
 */
public class UpdateManager {

	private Context mContext;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdate() {
		new Thread() {
			@Override
			public void run() {
				try {
					Map<String, Object> map = new ParseWebService().fetchAppVersion(mContext);
					if (map != null && "000".equals(CommonUtils.getO(map, "ret_code"))) {
						handler.obtainMessage(1, map).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs UpdateManager, so
	 * the dialog is built there and not on the fetch thread.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			try {
				int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
				// A non-numeric version_code makes parseInt throw; the catch only logs it and no
				// dialog appears.
				if (Integer.parseInt(CommonUtils.getO(map, "version_code")) > versionCode) {
					showNoticeDialog(CommonUtils.getO(map, "version_name"), CommonUtils.getO(map, "download_url"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void showNoticeDialog(String versionName, final String url) {
		new AlertDialog.Builder(mContext).setTitle("软件版本更新").setMessage("发现新版本 " + versionName + "，是否下载更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
