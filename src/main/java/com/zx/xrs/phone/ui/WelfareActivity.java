/*
 * Shows seven welfare-article rows. Clicking a row opens AgreeMentActivity with type 600 and that
 * row's link and title, and back closes the screen. The activity is itself the click listener for
 * all seven rows, so a single switch on the view id picks the extras.
 */
package com.zx.xrs.phone.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;

import com.zx.xrsa.R;

public class WelfareActivity extends Activity implements OnClickListener {

	// 植树节
	private static final String url1 = "http://mp.weixin.qq.com/s?__biz=MzAwMjE5NTgwMA==&mid=206885409&idx=1&sn=3e952e17c6f1f593d9c81edb7d0436a2#rd";
	// 荣登辽沈晚报，植树倡导低碳出行
	private static final String url2 = "http://mp.weixin.qq.com/s?__biz=MzAwMjE5NTgwMA==&mid=206909983&idx=1&sn=da2a7dd80be16f06c830779c828448ec#rd";
	// 传承雷锋精神
	private static final String url3 = "http://mp.weixin.qq.com/s?__biz=MzAwMjE5NTgwMA==&mid=208676835&idx=1&sn=94e0ead38404333a7440f82cebc4e182#rd";
	// 成立爱心志愿者联盟
	private static final String url4 = "http://mp.weixin.qq.com/s?__biz=MzAwMjE5NTgwMA==&mid=210711157&idx=1&sn=7121c227070895fce7dc868bbae49073#rd";
	// 雷锋俱乐部
	private static final String url5 = "http://mp.weixin.qq.com/s?__biz=MzAwMjE5NTgwMA==&mid=400271567&idx=2&sn=10dc6be9b0925f706d9c5dfafdbb12cc#rd";
	// “爱心公益” 献爱敬老院
	private static final String url6 = "http://mp.weixin.qq.com/s?__biz=MzAwMjE5NTgwMA==&mid=400481692&idx=1&sn=cc389e000aa85e22bb0b2ef9d7163391#wechat_redirect";
	// 为104岁老人祝寿
	private static final String url7 = "http://mp.weixin.qq.com/s?__biz=MzAwMjE5NTgwMA==&mid=401373311&idx=2&sn=92e824cabb5afcc7f7eb3827faf1cb17#rd";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView so the window is built without a title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.welfare);
		// The lookups must follow setContentView, because before the layout is inflated they find
		// nothing.
		RelativeLayout re1 = (RelativeLayout) findViewById(R.id.re1);
		RelativeLayout re2 = (RelativeLayout) findViewById(R.id.re2);
		RelativeLayout re3 = (RelativeLayout) findViewById(R.id.re3);
		RelativeLayout re4 = (RelativeLayout) findViewById(R.id.re4);
		RelativeLayout re5 = (RelativeLayout) findViewById(R.id.re5);
		RelativeLayout re6 = (RelativeLayout) findViewById(R.id.re6);
		RelativeLayout re7 = (RelativeLayout) findViewById(R.id.re7);

		re1.setOnClickListener(this);
		re2.setOnClickListener(this);
		re3.setOnClickListener(this);
		re4.setOnClickListener(this);
		re5.setOnClickListener(this);
		re6.setOnClickListener(this);
		re7.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One intent is built for every click. Only the url and title extras differ between rows,
		// while type 600 stays the same.
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), AgreeMentActivity.class);
		intent.putExtra("type", 600);
		switch (v.getId()) {
		case R.id.re1:
			intent.putExtra("url", url1);
			intent.putExtra("title", "星河集团植树节");
			break;
		case R.id.re2:
			intent.putExtra("url", url2);
			intent.putExtra("title", "荣登辽沈晚报，植树倡导低碳出行");
			break;
		case R.id.re3:
			intent.putExtra("url", url3);
			intent.putExtra("title", "传承雷锋精神");
			break;
		case R.id.re4:
			intent.putExtra("url", url4);
			intent.putExtra("title", "成立爱心志愿者联盟");
			break;
		case R.id.re5:
			intent.putExtra("url", url5);
			intent.putExtra("title", "沈阳星河雷锋俱乐部");
			break;
		case R.id.re6:
			intent.putExtra("url", url6);
			intent.putExtra("title", "“爱心公益” 献爱敬老院");
			break;
		case R.id.re7:
			intent.putExtra("url", url7);
			intent.putExtra("title", "为104岁老人祝寿");
			break;

		// Only the seven rows register this listener, so this branch is reached only if another
		// view is given it, and the activity then starts without url or title extras.
		default:
			break;
		}
		// Starting from the application context works here only because no activity result is
		// needed from the article screen.
		startActivity(intent);
	}

	public void back(View view) {
		finish();
	}
}
