/*
 * Shows one announcement chosen by the "type" extra of the launching Intent. onCreate sends that
 * type to the server on a worker thread while a non-cancelable progress dialog is up. handler then
 * fills the title, date and HTML body from the reply. The thread writes the reply into str before
 * posting 100, so handler reads it only after it is set, and message 101 only closes the dialog.
 */
package com.zx.xrs.phone.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrsa.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 通告
 * 
 */
@SuppressLint("HandlerLeak")
public class NoticeActivity extends Activity {
	private TextView notice;// 内容标题
	private WebView webview;// 加载内容

	private TextView time;// 时间

	/**
	 * Written by the worker thread and read by handler on the main thread when message 100
	 * arrives.
	 */
	String str = null;
	Map<String, String> sendmodel = null;

	private ProgressDialog progressDialog = null;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.notice_details);

		notice = (TextView) findViewById(R.id.tv_notice);
		webview = (WebView) findViewById(R.id.webView);
		time = (TextView) findViewById(R.id.tv_time);

		// 取出公告类型
		Intent intent = getIntent();
		// Sent as is; a missing extra puts null into the request map.
		String type = intent.getStringExtra("type");

		sendmodel = new HashMap<String, String>();
		sendmodel.put("type", type);

		// Indeterminate and not cancelable; a message 100 or 101 dismisses it.
		progressDialog = ProgressDialog.show(NoticeActivity.this, null,
				"数据加载中...", true, false);
		new Thread() {
			public void run() {
				try {
					str = HttpClientUtil.getMsg(getApplicationContext(),
							"/getAnnouncementContentForApp.dos", sendmodel);
					// Sent on success. After an HttpException or a timeout message 101 is
					// sent instead, and the dialog is dismissed.
					handler.sendEmptyMessage(100);
				} catch (HttpException e) {
					handler.sendEmptyMessage(101);
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(101);
				}
			};

		}.start();

	}

	/** handler */
	private Handler handler = new Handler() {
		// Runs on the main thread because the handler is created while the activity is being
		// built.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 100) {
				Map<String, String> map = HttpClientUtil.handleMsg(str,
						Map.class);
				notice.setText(map.get("title"));
				time.setText(map.get("publish_date"));
				// The body is rendered as HTML with no base URL, so relative links inside it have
				// nothing to resolve against.
				webview.loadDataWithBaseURL(null, map.get("content"),
						"text/html", "utf-8", "");
				progressDialog.dismiss();
			} else if (msg.what == 101) {
				progressDialog.dismiss();
			}
		};
	};

	/**
	 * 返回按钮
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
	}

}
