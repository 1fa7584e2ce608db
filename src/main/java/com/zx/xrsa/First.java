/*
 * Sends the first launch to the guide screen and every later launch to the splash screen, using a
 * private preference flag that is cleared before the first hand-off.
 */
package com.zx.xrsa;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class First extends Activity{

	boolean isFirstIn=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inIt();
	}
	/**
	 * 首次启动进入引导页，否则进入启动页
	 * */
	private void inIt() {
		SharedPreferences preference=getSharedPreferences("is_first", MODE_PRIVATE);
		// Defaults to true when the key is absent, so a fresh install counts as a first launch.
		isFirstIn=preference.getBoolean("isFirstIn", true);
		if(!isFirstIn){
			startActivity(new Intent(this,SplashActivity.class));
			finish();
		} else {
			SharedPreferences.Editor editor=preference.edit();
			editor.putBoolean("isFirstIn", false);
			editor.commit();
			startActivity(new Intent(this,Welcome.class));
			finish();
		}
	}
}
