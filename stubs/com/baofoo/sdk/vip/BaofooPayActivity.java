/*
 * Stand-in for the payment SDK's screen (an outside billing service that can't be had here).
 * It takes PAY_TOKEN and PAY_BUSINESS and always answers unpaid: PAY_RESULT is never "1".
 */
package com.baofoo.sdk.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BaofooPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("PAY_RESULT", "-1");
		data.putExtra("PAY_MESSAGE", "支付未完成：支付服务不可用 (" + getIntent().getStringExtra("PAY_TOKEN") + ")");
		setResult(RESULT_OK, data);
		finish();
	}
}
