/*
 * Shows a red packet's blessing and, depending on the split status passed in by the caller, either
 * an open button or the already-opened state with a link to the recipient list. Opening posts the
 * packet id to the server on a worker thread and stores the raw reply in a shared field. It then
 * signals the main-thread handler, which forwards that reply to RedBag_RobList or updates the
 * views.
 */
package com.zx.xrs.phone.ui_Two;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrsa.R;

import java.util.HashMap;
import java.util.Map;

public class RedBag_OpenActivity extends Activity {
	private TextView zhufuyu, nothing, apartredbag,lookhandair;
	private Map<String, Object> data = new HashMap<String, Object>();
	/**
	 * Str holds the raw server reply; the worker thread writes it before sending message 100, and
	 * the handler reads it to pass on as the list extra.
	 */
	private String redbag_id, Str = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 设置竖屏
		setContentView(R.layout.apart_redbag);
		init();
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		zhufuyu = (TextView) findViewById(R.id.textView2);
		nothing = (TextView) findViewById(R.id.nothing);
		apartredbag = (TextView) findViewById(R.id.apart_redbag);
		lookhandair = (TextView) findViewById(R.id.LookHandAir);
		//从上个页面获取祝福语
		String lucky_msg = getIntent().getStringExtra("lucky_money_blessings");
		zhufuyu.setText(lucky_msg);
		String status = getIntent().getStringExtra("split_status");
		redbag_id = getIntent().getStringExtra("redbag_id");
		// Status "1" shows the empty notice and the view-list link, "2" shows only the open
		// button, and any other value leaves the layout's own visibility untouched.
		if (status.equals("1")) {
			nothing.setVisibility(View.VISIBLE);
			apartredbag.setVisibility(View.GONE);
			lookhandair.setVisibility(View.VISIBLE);
		} else if (status.equals("2")) {
			nothing.setVisibility(View.GONE);
			apartredbag.setVisibility(View.VISIBLE);
			lookhandair.setVisibility(View.GONE);
		}
		/*
		 * 拆红包
		 */
		apartredbag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request runs off the main thread, and its results come back only as handler
				// messages, so no view is touched from this thread.
				new Thread() {
					@Override
					public void run() {
						Map<String, String> sendapartMap = new HashMap<String, String>();
						sendapartMap.put("ptp_user_lucky_money_id", redbag_id);
						try {
							Str = HttpClientUtil.postMsg(
									getApplicationContext(),
									"/user/splitLuckyMoney.app", sendapartMap);
							System.out.println("红包返回值---------------->" + Str);
							data = HttpClientUtil.handleMsg(Str, Map.class);
							// Server split_status "1" opens the list with this response; any other
							// value switches to the empty state. On HttpException a failure
							// notice is shown and the screen stays as it is.
							if (data.get("split_status").equals("1")) {
								handler.sendEmptyMessage(100);
							} else {
								handler.sendEmptyMessage(404);
							}
						} catch (HttpException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(500);
						}
					}
				}.start();
			}
		});
		// Only the packet id is passed, so RedBag_RobList fetches the recipient list itself
		// instead of parsing a reply; this screen then closes.
		lookhandair.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RedBag_OpenActivity.this, RedBag_RobList.class);
				intent.putExtra("redbag_id", redbag_id);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * 网络请求的handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The handler is built while the activity is constructed on the main thread, so these
			// cases run there: 100 forwards the reply and closes, 404 switches to the
			// already-split state, and 500 shows a retry toast.
			switch (msg.what) {
			case 100:
				Intent intent_list = new Intent(RedBag_OpenActivity.this,
						RedBag_RobList.class);
				intent_list.putExtra("list", Str);
				startActivity(intent_list);
				finish();
				break;
			case 404:
				nothing.setVisibility(View.VISIBLE);
				apartredbag.setVisibility(View.GONE);
				lookhandair.setVisibility(View.VISIBLE);
				break;
			case 500:
				Toast.makeText(RedBag_OpenActivity.this, "拆红包失败，请重试",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
