/*
 * Account screen with a full-screen, untitled, portrait-only window. One button toggles whether
 * the asset label and amount are shown, swapping its own icon, and tapping the avatar opens
 * PersonalSettingActivity.
 */
package com.zx.xrs.phone.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zx.xrsa.R;

/**我的账户
 *
 */
public class MyAccount extends Activity implements View.OnClickListener {
	private Button bodyOpenButton;
	private ImageButton touX;
	private TextView zichan;
	private TextView zichanAmount;
	/**
	 * False means the asset views are treated as hidden, so the first tap shows them.
	 */
	private boolean isOpen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window flags and the no-title request are set before setContentView, which Android
		// requires for requestWindowFeature.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.myaccount);
		inIt();
	}
	private void inIt() {
		bodyOpenButton = (Button) findViewById(R.id.btn_body_open);
		touX = (ImageButton) findViewById(R.id.IM);
		zichan = (TextView) findViewById(R.id.tv_zhichan);
		zichanAmount = (TextView) findViewById(R.id.tv_zichan_amount);
		bodyOpenButton.setOnClickListener(this);
		touX.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_body_open:
			// Each tap flips isOpen; the views and the button icon follow it, GONE removing the
			// asset views from layout.
			if (!isOpen) {
				zichan.setVisibility(View.VISIBLE);
				zichanAmount.setVisibility(View.VISIBLE);
				bodyOpenButton.setBackgroundResource(R.drawable.account_point_on);
				isOpen = true;
			} else {
				zichan.setVisibility(View.GONE);
				zichanAmount.setVisibility(View.GONE);
				bodyOpenButton.setBackgroundResource(R.drawable.account_point_down);
				isOpen = false;
			}
			break;
		case R.id.IM:
			// The avatar button opens the personal settings screen on top of this one, which stays
			// in the back stack.
			Intent intent = new Intent(this, PersonalSettingActivity.class);
			startActivity(intent);
			break;
		}

	}
}
