/*
 * Read-only detail page for one current product, opened with its id in the "ptp_inve_product_id"
 * extra. Each onResume binds the views, wires the two entry rows and requests the product details.
 * CurrentDetailsListener passes the response text to the handler as code 200, and UpdateUI parses
 * it into mapStr and fills the labels. The request runs again on every return to this screen, so
 * the figures are refreshed each time.
 */
package com.zx.xrsa.ui.invest;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpListenerImpl;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.R;

import java.util.HashMap;
import java.util.Map;

public class ProductCurrentDetails_Activity extends Activity {

	private TextView product_name, product_interest, current_msg,
			current_invest, current_interest, product_introduction,
			roll_in_rule, roll_out_rule,
			trade_num, privilege_user_rile;
	private RelativeLayout reButton_assets_group, reButton_deal_record;
	private String product_id;
	/**
	 * Holds the last parsed details response; it is only written by UpdateUI.
	 */
	private Map<String, Object> mapStr = new HashMap<String, Object>();

	private Handler Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// Code 200 carries the raw response text that CurrentDetailsListener took from
			// "return_msg".
			case 200:
				Log.i("活期产品详情：", msg.obj.toString());
				UpdateUI(msg.obj.toString());

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.invest_current_product_details);
		product_id = getIntent().getStringExtra("ptp_inve_product_id");

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinding and requesting in onResume instead of onCreate reloads the details whenever
		// the user comes back, for example from the deal-record screen.
		setLayout();
	}

	private void UpdateUI(String str) {
		mapStr = HttpClientUtil.handleMsg(str,
				Map.class);
		// On a ret_code other than "000", only the server's ret_msg is shown as a toast, and any
		// earlier values stay on screen.
		if ("000".equals(CommonUtils.getO(mapStr, "ret_code"))) {
			product_name.setText(CommonUtils.getO(mapStr, "product_name"));
			product_interest.setText(CommonUtils.getO(mapStr,
					"product_interest"));
			current_invest.setText(CommonUtils.getO(mapStr,
					"current_invest_total_fmt") + "元");
			current_interest.setText(CommonUtils.getO(mapStr,
					"current_interest_total_fmt") + "元");
			// Combines the plan amount and supplier name with fixed lines saying that interest
			// starts the day after a transfer in, is calculated daily, and is paid in full when
			// transferring out.
			current_msg.setText(CommonUtils.getO(mapStr, "plan_amount_fmt")
					+ "元" + "\n\n" + CommonUtils.getO(mapStr, "supp_name")
					+ "\n\n" + "转入成功次日开始计息" + "\n\n" + "按日计算" + "\n\n"
					+ "转出时一次性支付利息");
			product_introduction.setText(CommonUtils.getO(mapStr,
					"product_introduction"));
			roll_in_rule.setText(CommonUtils.getO(mapStr, "roll_in_rule"));
			roll_out_rule.setText(CommonUtils.getO(mapStr, "roll_out_rule"));
			privilege_user_rile.setText(CommonUtils.getO(mapStr,
					"privilege_user_rile"));
			trade_num
					.setText(CommonUtils.getO(mapStr, "trade_num") + "人/次");
		} else {
			Toast.makeText(getApplicationContext(),
					CommonUtils.getO(mapStr, "ret_msg"), 500)
					.show();
		}
	}

	private void setLayout() {
		product_name = (TextView) findViewById(R.id.product_name);
		product_interest = (TextView) findViewById(R.id.product_interest);
		current_invest = (TextView) findViewById(R.id.current_invest_money);
		current_interest = (TextView) findViewById(R.id.current_interest);
		current_msg = (TextView) findViewById(R.id.current_msg);
		product_introduction = (TextView) findViewById(R.id.product_introduction);
		roll_in_rule = (TextView) findViewById(R.id.roll_in_rule);
		roll_out_rule = (TextView) findViewById(R.id.roll_out_rule);
		privilege_user_rile = (TextView) findViewById(R.id.privilege_user_rile);
		trade_num = (TextView) findViewById(R.id.trade_num);
		reButton_assets_group = (RelativeLayout) findViewById(R.id.reButton_assets_group);
		reButton_deal_record = (RelativeLayout) findViewById(R.id.reButton_deal_record);

		// This click listener does nothing, and the row is hidden at the end of setLayout.
		reButton_assets_group.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		reButton_deal_record.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProductCurrentDetails_Activity.this,
						CurrentDealRecord_Activity.class);
				// The deal-record screen receives the id under "product_id", not the
				// "ptp_inve_product_id" key this screen was opened with.
				intent.putExtra("product_id", product_id);
				startActivity(intent);
			}
		});
		// 查询活期产品的详情
		Map<String, String> sendmodel = new HashMap<String, String>();
		sendmodel.put("ptp_inve_product_id", product_id);

		HttpClientUtil.getMsgNew(getApplicationContext(),
				"/current/getCurrentInfoForApp.dos", sendmodel,
				new CurrentDetailsListener());
		// 隐藏资产共管入口
		reButton_assets_group.setVisibility(View.GONE);
	}

	/**
	 * Posts the response to Handler as code 200 so that UpdateUI touches the views only on the
	 * main thread.
	 */
	class CurrentDetailsListener extends HttpListenerImpl {
		public void onSuccess(Map<String, Object> map) {
			String str = map.get("return_msg").toString();
			Message msg = new Message();
			msg.obj = str;
			msg.what = 200;
			Handler.sendMessage(msg);
		};
	}

	public void back(View view) {
		finish();
	}
}
