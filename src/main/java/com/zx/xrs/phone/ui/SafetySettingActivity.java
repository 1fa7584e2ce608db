/*
 * Shows the user's security status: real-name check, bank card, login password, trade password and
 * gesture password. inIt starts a background thread that fetches the settings and posts a message
 * to the handler. On the main thread the handler fills the labels through SafetySetAdapter and
 * then attaches the row listeners; failures post 103 or 104, which only show a toast. onResume
 * calls inIt again, so each return to the screen refetches. A tap on a row opens that item's
 * screen, choosing between set-up and update by the label text.
 */
package com.zx.xrs.phone.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.SQLite.SQLiteMethod;
import com.zx.xrs.handPassword.HandPasswordSelectActivity;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 安全设置界面
 */
public class SafetySettingActivity extends Activity implements OnClickListener{
	private RelativeLayout nameLayout,bankLayout,passwordLayout,jiaoyiLayout,shoushiLayout;
	private TextView nameTextView,bankTextView,passwordTextView,jiaoyiTextView,shoushiTextView;
	/**
	 * The worker thread replaces this map before sending message 1, and setMessage then reads it
	 * on the main thread.
	 */
	private Map<String, String> mapsMap = new HashMap<String, String>();
	private SQLiteDatabase db = null;
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views.
	 */
	Handler handler = new  Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				setMessage();
				break;
			case 103:
				Toast.makeText(SafetySettingActivity.this, "连接服务器超时", 500).show();
				break;
			case 104:
				Toast.makeText(SafetySettingActivity.this, "数据加载失败", 500).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置屏幕方向竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.activity_safety_setting);
		inIt();
	}

	private void inIt() {
		// Messages are handled only after inIt returns on the main thread, so the views below are
		// always looked up before setMessage uses them.
		new Thread() {
			public void run() {
				super.run();
				try {
					Map<String, String> data = getData();
					if (data != null) {
						mapsMap = data;
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(104);
					}
				} catch (ConnectTimeoutException e) {
					handler.sendEmptyMessage(103);
					e.printStackTrace();
				}
			}
		}.start();
		nameLayout = (RelativeLayout)findViewById(R.id.safety_set_name);
		bankLayout = (RelativeLayout)findViewById(R.id.safety_set_bank_card);
		passwordLayout = (RelativeLayout)findViewById(R.id.safety_set_password);
		jiaoyiLayout = (RelativeLayout)findViewById(R.id.safety_set_jiaoyi);
		shoushiLayout = (RelativeLayout)findViewById(R.id.safety_set_shoushi);
		
		nameTextView = (TextView)findViewById(R.id.safety_set_name_state);
		bankTextView = (TextView)findViewById(R.id.safety_set_bank_state);
		passwordTextView = (TextView)findViewById(R.id.safety_set_password_state);
		jiaoyiTextView = (TextView)findViewById(R.id.safety_set_jiaoyi_state);
		shoushiTextView = (TextView)findViewById(R.id.safety_set_shoushi_state);
		
	}
	
	/**
	 * Listeners are attached only after data arrives, so the rows ignore taps until a fetch
	 * succeeds.
	 */
	private void setMessage(){
		SafetySetAdapter(mapsMap);
		nameLayout.setOnClickListener(this);
		bankLayout.setOnClickListener(this);
		passwordLayout.setOnClickListener(this);
		jiaoyiLayout.setOnClickListener(this);
		shoushiLayout.setOnClickListener(this);
	}

	/**
	 * On an HttpException null is returned, so the rows keep their current state and a toast
	 * tells of the failure.
	 */
	private Map<String, String> getData() throws ConnectTimeoutException {
		Map<String, String> map = new HashMap<String, String>();
		String Str;
		Map<String, String> sendmodel = null;
		try {
			// A ConnectTimeoutException is not caught here and reaches the thread in inIt, which
			// posts 103.
			Str = HttpClientUtil.getMsg(this, "/mobile/user/getSecuritySet.app", sendmodel);
			map = HttpClientUtil.handleMsg(Str, Map.class);
		} catch (HttpException e) {
			e.printStackTrace();
			return null;
		}
		System.out.println("安全设置-----------"+map);
		return map;
	}
	
	/**
	 * The gesture row comes from hand_status in the local database and the other four from the
	 * server reply. Each row shows the set wording only for the value "1".
	 */
	public void SafetySetAdapter(Map<String, String> map){
		db = CommonUtils.create_SQLite(SafetySettingActivity.this, db);
		if(CommonUtils.getO(SQLiteMethod.querysHandPassword(db), "hand_status").toString().equals("1")){
			shoushiTextView.setText("已设定");
		}else{
			shoushiTextView.setText("未设定");
		}
		if (CommonUtils.getV(map, "is_realname_verify").toString().equals("1")) {
			nameTextView.setText("已认证");
		}else{
			nameTextView.setText("未认证");
		}
		if (CommonUtils.getV(map, "is_bind_bankcard").toString().equals("1")) {
			bankTextView.setText("已绑定");
		}else{
			bankTextView.setText("未绑定");
		}
		if (CommonUtils.getV(map, "is_set_userpwd").toString().equals("1")) {
			passwordTextView.setText("已设定");
		}else{
			passwordTextView.setText("未设定");
		}
		if (CommonUtils.getV(map, "is_set_accountpwd").toString().equals("1")) {
			jiaoyiTextView.setText("已设定");
		}else{
			jiaoyiTextView.setText("未设定");
		}
	}
	
	public void back(View view) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.safety_set_name://姓名
			// The label text acts as state: a verified name opens the audit screen, and anything
			// else opens the entry screen.
			if(nameTextView.getText().toString().equals("已认证")){
				Intent setName = new Intent(SafetySettingActivity.this, ConfirmNameAuditActivity.class);
				startActivity(setName);
			}else{
				Intent setNameIntent = new Intent(SafetySettingActivity.this,ConfirmNameActivity.class);
				startActivity(setNameIntent);
			}
			break;
		case R.id.safety_set_bank_card://银行卡
			Intent setBank = new Intent(SafetySettingActivity.this, BindBankCard.class);
			startActivity(setBank);
			break;
		case R.id.safety_set_password://登录密码
			Intent setPasswordIntent = new Intent(SafetySettingActivity.this, SetLoginPasswordActivity.class);
			startActivity(setPasswordIntent);
			break;
		case R.id.safety_set_jiaoyi://交易密码
			// The listener exists only after SafetySetAdapter has run, so the label here holds one
			// of the two wordings it sets.
			if(jiaoyiTextView.getText().toString().equals("已设定")){
				Intent updateJiaoYi = new Intent(SafetySettingActivity.this, JiaoYiPasswordUpdate.class);
				startActivity(updateJiaoYi);
			}else if(jiaoyiTextView.getText().toString().equals("未设定")){
				Intent setJiaoYi = new Intent(SafetySettingActivity.this, JiaoYiPasswordSetting.class);
				startActivity(setJiaoYi);
			}
			break;
		case R.id.safety_set_shoushi://手势 密码
			Intent shoushiIntent = new Intent(SafetySettingActivity.this, HandPasswordSelectActivity.class);
			startActivity(shoushiIntent);
			break;
		default:
			break;
		}
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on each resume, so changes made in the screens opened from here show on
		// return. On first start this follows onCreate's own call, so two fetches run.
		inIt();
	}
}
