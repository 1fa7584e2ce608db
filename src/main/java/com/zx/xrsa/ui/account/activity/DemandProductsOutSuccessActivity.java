/*
 * Shows a confirmation screen for a finished transfer and fills four label/value rows from intent
 * extras. onCreate sets up a title-less portrait window and then calls inItView, which reads the
 * "type" extra once into b. That flag picks which label set and which extra keys fill the rows,
 * and it also decides what the bottom button does. For "out" the button only closes the screen;
 * otherwise it opens MainActivity with msg 100 in a new task kept out of recents, then closes.
 */
package com.zx.xrsa.ui.account.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zx.xrsa.MainActivity;
import com.zx.xrsa.R;
import com.zx.xrsa.util.BaseActivity;

public class DemandProductsOutSuccessActivity extends BaseActivity {
	private TextView title;
	private TextView congratulationsText;
	private TextView arrivalDateText;
	private TextView arrivalDateTime;

	private TextView successText;
	private TextView successDate;
	private TextView CwText;
	private TextView CwTime;
	private TextView AmountText;
	private TextView AmountTime;

	
	private Button button;
	/**
	 * The true default never reaches the click handler, because inItView overwrites it before any
	 * listener is attached.
	 */
	Boolean b = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.invest_current_product_success);
		inItView();
	}
	private void inItView() {
		title = (TextView) findViewById(R.id.invest_current_product_success_title);
		congratulationsText = (TextView) findViewById(R.id.invest_current_product_success_congratulations_text);
		arrivalDateText = (TextView) findViewById(R.id.invest_current_product_success_arrival_date_text);
		arrivalDateTime = (TextView) findViewById(R.id.invest_current_product_success_arrival_date_time);
		successText = (TextView) findViewById(R.id.invest_current_product_text_1);
		successDate = (TextView) findViewById(R.id.invest_current_product_time_1);
		CwText = (TextView) findViewById(R.id.invest_current_product_text_2);
		CwTime = (TextView) findViewById(R.id.invest_current_product_time_2);
		AmountText = (TextView) findViewById(R.id.invest_current_product_text_3);
		AmountTime = (TextView) findViewById(R.id.invest_current_product_time_3);
		button = (Button) findViewById(R.id.invest_current_product_success_button);
		// The launching intent must carry a "type" extra, since equals is called on it directly;
		// any value other than "out" selects the transfer-in layout.
		b=getIntent().getStringExtra("type").equals("out");
		
		if(b){
			title.setText("活期产品投标");
			congratulationsText.setText("恭喜您转出成功");
			arrivalDateText.setText("预计本次转出到账日期");
			successText.setText("转出成功");
			CwText.setText("财务确认");
			AmountText.setText("金额到账");
			// On the transfer-out path, all four value rows are dates taken from the extras named
			// below.
			arrivalDateTime.setText(getIntent().getStringExtra("preIncomeDate"));
			successDate.setText(getIntent().getStringExtra("chargeOutDate"));
			CwTime.setText(getIntent().getStringExtra("chargeOutVerifyDate"));
			AmountTime.setText(getIntent().getStringExtra("incomeDate"));
		}else{
			title.setText("活期产品投标");
			congratulationsText.setText("恭喜您转入成功");
			arrivalDateText.setText("预计本次转入收益（元/天）");
			successText.setText("转入成功");
			CwText.setText("开始计算收益");
			AmountText.setText("获取收益");
			// On the transfer-in path, the first value row shows a formatted daily income instead
			// of a date, while the other three rows are times.
			arrivalDateTime.setText(getIntent().getStringExtra("daily_income_fmt"));
			successDate.setText(getIntent().getStringExtra("roll_in_time"));
			CwTime.setText(getIntent().getStringExtra("income_begin_time"));
			AmountTime.setText(getIntent().getStringExtra("income_time"));
		}
		
		
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(b){
					finish();
				}else{
					Intent intent=new Intent(DemandProductsOutSuccessActivity.this,MainActivity.class);
					intent.putExtra("msg", 100);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					startActivity(intent);
					finish();
				}
				
				
			}
		});
	}
	
	/**
	 * Closes the screen with no navigation. The single View parameter matches the signature
	 * Android needs for click handlers declared in layout XML.
	 */
	public void back(View view){
		finish();
	}
}
