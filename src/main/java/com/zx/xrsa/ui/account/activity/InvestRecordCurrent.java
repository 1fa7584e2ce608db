/*
 * Shows the user's holding in the current product together with a profit line chart, and reloads
 * everything each time the screen resumes. onResume calls inItView, which resets the lists, binds
 * the views, gives the chart an empty placeholder scale and starts getMsg. getMsg fetches data on
 * a worker thread into the shared map field, then signals mHandler with 101, 102 or 103. On 101,
 * setMessage runs on the main thread: it fills the texts, enables or disables turn-out, builds
 * chart points and picks a y-axis scale. On 102 the user is sent to MainActivity with a re-login
 * toast; on 103 a timeout toast appears.
 */
package com.zx.xrsa.ui.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrs.setting.LineGraphicView;
import com.zx.xrsa.MainActivity;
import com.zx.xrsa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public class InvestRecordCurrent extends Activity implements OnClickListener {

	private TextView holdMoneyText, personalMoney, yesterdayProfit,
			allProfit, haveCastNumber;
	private RelativeLayout haveCast;
	private Button turnInButton, turnOutButton;
	private LineGraphicView charts;//折线图

	private List<Map<String, Object>> list;
	/**
	 * Written by the worker thread in getMsg and read on the main thread only after message 101
	 * arrives.
	 */
	private Map<String, Object> map;
	private ArrayList<Double> yList;
	private ArrayList<String> xRawDatas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_invest_record_current);
	}

	@Override
	protected void onResume() {
		super.onResume();
		inItView();
	}

	private void inItView() {
		// The lists are recreated on every resume, so chart points from an earlier load do not
		// pile up.
		list = new ArrayList<Map<String, Object>>();
		yList = new ArrayList<Double>();
		xRawDatas = new ArrayList<String>();
		holdMoneyText = (TextView) findViewById(R.id.invest_record_current_hold_number);
		personalMoney = (TextView) findViewById(R.id.invest_record_current_personal_text);
		yesterdayProfit = (TextView) findViewById(R.id.invest_record_current_yesterday_money);
		allProfit = (TextView) findViewById(R.id.invest_record_current_all_money);
		haveCast = (RelativeLayout) findViewById(R.id.invest_record_current_have_cast);
		haveCastNumber = (TextView) findViewById(R.id.invest_record_current_have_cast_number);
		turnInButton = (Button) findViewById(R.id.invest_record_current_turn_in_button);
		turnOutButton = (Button) findViewById(R.id.invest_record_current_turn_out_button);
		charts = (LineGraphicView) findViewById(R.id.invest_record_current_charts);
		// The chart starts with empty data and a fixed 8/2 scale until setMessage replaces both.
		charts.setData(yList, xRawDatas, 8, 2);
		charts.setEnabled(false);
		getMsg();
	}

	private void getMsg() {
		// The network call runs off the main thread, and every UI change goes through mHandler.
		new Thread() {
			public void run() {
				Map<String, String> sendmodel = new HashMap<String, String>();
				try {
					String response = HttpClientUtil.getMsg(InvestRecordCurrent.this,
							"/info/getMyCurrProInfo.app", sendmodel, 2);
					map = HttpClientUtil.handleMsg(response, Map.class);
					mHandler.sendEmptyMessage(101);
				} catch (ConnectTimeoutException e) {
					mHandler.sendEmptyMessage(103);
					e.printStackTrace();
				} catch (HttpException e) {
					mHandler.sendEmptyMessage(102);
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs where views
	 * may be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				setMessage();
				break;
			case 102:
				goToMain();
				break;
			case 103:
				Toast.makeText(InvestRecordCurrent.this, "连接服务器超时", 500).show();
				break;
			default:
				break;
			}
		}
	};

	private void setMessage() {
		System.out.println(map);
		holdMoneyText.setText(CommonUtils.getO(map, "incing_curr_am_fmt"));
		personalMoney.setText(CommonUtils.getO(map, "left_cbuy_am_fmt"));
		yesterdayProfit.setText(CommonUtils.getO(map, "yesinc_am_fmt") + "\t元");
		allProfit.setText(CommonUtils.getO(map, "curr_all_inc_fmt") + "\t元");

		// Commas are stripped before parsing, so "1,000.00" becomes "1000.00" and enables
		// turn-out. "0.00" parses to zero, which grays the button and removes its listener. An
		// empty text takes the enabled branch.
		String holdMoney = holdMoneyText.getText().toString().replace(",", "");
		if (holdMoney != null && !holdMoney.equals("") && Double.parseDouble(holdMoney) == 0) {
			turnOutButton.setBackgroundResource(R.drawable.gray_stroke);
			turnOutButton.setOnClickListener(null);
		} else {
			turnOutButton.setBackgroundResource(R.drawable.stroke);
			turnOutButton.setOnClickListener(this);
		}
		// If the response lacks "curr_inc_list", list stays the empty list made in inItView and no
		// points are added.
		if (map != null) {
			if (map.containsKey("curr_inc_list")) {
				list = (List<Map<String, Object>>) map.get("curr_inc_list");
			}
		}

		// 折线图数据
		for (int i = 0; i < list.size(); i++) {
			// Every entry must hold a numeric "inc_amount_fmt" and an "inc_date"; the entries
			// become the y values and x labels in the same order.
			yList.add(Double.valueOf(list.get(i).get("inc_amount_fmt")
					.toString()));
			xRawDatas.add(list.get(i).get("inc_date").toString());
		}
		
		if(yList!=null&&yList.size()>0){
			Double maxDouble = yList.get(0);
			Double minDouble = yList.get(0);
			int oneDivided = 1;
			for(Double data : yList){
				if(maxDouble < data){
					maxDouble = data;
				}
				if(minDouble > data){
					minDouble = data;
				}
			}
			
			// A maximum within 0.0001 of zero is shown as eight zero points on the default 8/2
			// scale.
			if(maxDouble > -0.0001 && maxDouble < 0.0001){
				yList.clear();
				for(int i = 0; i < 8; i++){
					yList.add(0.0);
				}
				charts.setData(yList, xRawDatas, 8, 2);
			}else{
				if(maxDouble-minDouble == 0 && maxDouble == 0){
					oneDivided = 1;
				}else if(maxDouble-minDouble == 0 && maxDouble != 0){
					// All values equal and non-zero: for example, 10 gives (int)(11/4)+1 = 3, and
					// the ceiling below is (int)(12) = 12.
					oneDivided = (int)((maxDouble+1)/4)+1;
				}else{
					// The cast truncates the range before the integer division by 4: max 25.5 and
					// min 3 give (int)22.5 = 22, then 22/4 = 5, plus 1 = 6; the ceiling is
					// (int)27.5 = 27.
					oneDivided = (int)(maxDouble - minDouble)/4+1;
				}
				charts.setData(yList, xRawDatas, (int)(maxDouble+2), oneDivided);
			}
		}
		
		// Forces a redraw so the chart shows the data and scale set above.
		charts.invalidate();
		// These listeners are attached only after a successful load, so the screen is not
		// clickable until then.
		haveCast.setOnClickListener(this);
		turnInButton.setOnClickListener(this);
	}

	/**
	 * Only the two buttons have cases here; a click on haveCast matches nothing and does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invest_record_current_turn_in_button:
			Intent touzi=new Intent(InvestRecordCurrent.this, MainActivity.class);
			touzi.putExtra("msg", 100);
			touzi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivity(touzi);
			break;
		case R.id.invest_record_current_turn_out_button:
			// Opens the transfer screen without extras; this screen stays on the stack, and
			// onResume reloads the data when it returns.
			Intent turnOutIntent = new Intent(this,
				ProductTransferActivity.class);
				startActivity(turnOutIntent);
			break;
		}
	}
	public void back(View view){
		finish();
	}
	
/**
 * Used for message 102 (HttpException). It shows a login error and opens MainActivity with msg
 * 400, but does not finish this activity.
 */
private void goToMain(){
		
		Toast.makeText(this, "登录异常，请重新登录", Toast.LENGTH_LONG).show();
		Intent intent=new Intent(this,MainActivity.class);
		intent.putExtra("msg", 400);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(intent);
	}
}
