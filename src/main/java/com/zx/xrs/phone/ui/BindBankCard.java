/*
 * Shows how many quick-pay and withdrawal cards the user has and sends each tap to the screen that
 * fits. A background thread fetches the card counts, then the real-name status, into fields shared
 * with the UI thread. If the counts arrived, it posts message 1 to the main-thread Handler, and
 * setMessage fills the labels and enables the two tap targets. inIt runs from both onCreate and
 * onResume, so the first launch starts two fetches and each return to the screen refreshes the
 * data.
 */
package com.zx.xrs.phone.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 绑定银行卡
 *
 */
public class BindBankCard extends Activity implements OnClickListener{
	
	private RelativeLayout quickPayLayout,tixianLayout;
	private TextView quickTextView,tixianTextView;
	/**
	 * Set by the worker thread and read in onClick; it stays false until the status request
	 * succeeds.
	 */
	private boolean isConfirmName = false;
	private String nameString;
	private int quick,tixian;
	/**
	 * True only when the last card-count request returned a result; it gates the UI update.
	 */
	private boolean countLoaded;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_bank);
		inIt();
	}

	private void inIt() {
		// Network calls run off the main thread; all view work goes back through runOnUiThread or
		// the handler.
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					getMessage();
					// Skipped when getMessage throws a timeout, because the exception jumps
					// straight to the catch.
					getConfirmName();
				
				} catch (ConnectTimeoutException e) {
					// Toast 只能在主线程显示
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(BindBankCard.this, "连接服务器超时", 500).show();
						}
					});
					e.printStackTrace();
				}
				
				// After a timeout or an empty reply countLoaded is false, so the labels are not
				// touched and the tap targets stay without listeners.
				if (countLoaded) {
					handler.sendEmptyMessage(1);
				}
			}
			
		}.start();
		// Safe to look up after starting the thread, because the handler's message is handled on
		// the main thread only after this method returns.
		quickTextView = (TextView)findViewById(R.id.bind_bank_quick_text);
		tixianTextView = (TextView)findViewById(R.id.bind_bank_tixian_text);
		quickPayLayout = (RelativeLayout)findViewById(R.id.bind_bank_quick_pay);
		tixianLayout = (RelativeLayout)findViewById(R.id.bind_bank_tixianka);
	}
	
	/**
	 * Created during field init on the main thread, so it uses the main looper and setMessage runs
	 * where views may be touched.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setMessage();
				break;
			default:
				break;
			}
		};
	};
	
	private void setMessage() {
		quickTextView.setText("快捷支付卡\n("+quick+"张)");
		tixianTextView.setText("提现卡\n("+tixian+"张)");
		
		// Listeners are attached only here, so taps before the counts load do nothing.
		quickPayLayout.setOnClickListener(this);
		tixianLayout.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		inIt();
	}
	@Override
	public void onClick(View v) {
		Intent quickIntent;
		switch (v.getId()) {
		case R.id.bind_bank_quick_pay:
			// With cards go to the list screen; with none, verified users go to adding a card and
			// others to the alternative screen, e.g. quick=0 and isConfirmName=false opens
			// QuickPayMore.
			if (quick>0) {
				quickIntent = new Intent(BindBankCard.this,QuickPayMain.class);
				startActivity(quickIntent);
			}else {
				if(isConfirmName){
					quickIntent = new Intent(BindBankCard.this,QuickPayActivity.class);
					startActivity(quickIntent);
				}else {
					quickIntent = new Intent(BindBankCard.this,QuickPayMore.class);
					startActivity(quickIntent);
				}
			}
			break;
		case R.id.bind_bank_tixianka:
			if (tixian>0) {
				quickIntent = new Intent(BindBankCard.this,TiXianKaMain.class);
				startActivity(quickIntent);
			}else {
				if(isConfirmName){
					quickIntent = new Intent(BindBankCard.this,TiXianKaActivity.class);
					startActivity(quickIntent);
				}else {
					quickIntent = new Intent(BindBankCard.this,TiXianKaMore.class);
					startActivity(quickIntent);
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void getMessage() throws ConnectTimeoutException{
		try {
			// Reset first so a flag left from an earlier run cannot trigger an update when this
			// request fails.
			countLoaded = false;
			Map<String, String> params = new HashMap<String, String>();
			String msg = HttpClientUtil.getMsg(BindBankCard.this,"/mobile/user/getBankCardNum.app", params);
			Map<String, Object> result = HttpClientUtil.handleMsg(msg, Map.class);
			if (result != null) {
				// A missing key leaves the previous count in place instead of zeroing it.
				if (CommonUtils.getO(result, "withdraw_num")!=null) {
					tixian = Integer.parseInt(CommonUtils.getO(result, "withdraw_num"));
				}
				if (CommonUtils.getO(result, "pay_num")!=null) {
					quick = Integer.parseInt(CommonUtils.getO(result, "pay_num"));
				}
				countLoaded = true;
			}
		} catch (HttpException e) {
			e.printStackTrace();
		}
	}
	
	private void getConfirmName() throws ConnectTimeoutException{
		Map<String, String> map = new HashMap<String, String>();
		try {
			String msg = HttpClientUtil.getMsg(BindBankCard.this, "/mobile/user/getRealNameVerifyInfo.app", map);
			Map<String, String> result = HttpClientUtil.handleMsg(msg, Map.class);
			if (result != null) {
				nameString = result.get("user_name");
				// Verified only when the server flag is exactly "1".
				isConfirmName = result.get("is_realname_verify").equals("1");
			} else {
				nameString = "";
				isConfirmName = false;
			}
		} catch (HttpException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 返回
	 * @param view
	 */
	public void back(View view){
		finish();
	}

}
