/*
 * Screen with no title bar, locked to portrait, that shows the jianshezhong layout; back closes
 * it.
 */
package com.zx.xrs.phone.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zx.xrsa.R;

/**
 * 建设中页面
 */
public class JSZ extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.jianshezhong);
	}

	/**
	 * 关闭当前页面
	 * 
	 * @param v
	 */
	public void back(View v) {
		JSZ.this.finish();
	}
}
