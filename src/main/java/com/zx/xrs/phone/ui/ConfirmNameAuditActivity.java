/*
 * Shows the user's real-name verification details. A worker thread fetches the name, ID number and
 * status, then reports to the main-thread Handler with 1 (show data), 102 (session expired) or 103
 * (timeout or other error). setMessage fills the text, picks the status image and only then
 * enables the two buttons that open SecondActivity. An expired session sends the user to
 * MainActivity to log in again.
 */
package com.zx.xrs.phone.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrsa.MainActivity;
import com.zx.xrsa.R;
import com.zx.xrsa.SecondActivity;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 查看实名认证信息
 *
 */
public class ConfirmNameAuditActivity extends Activity implements OnClickListener{
	private TextView textView;
	private ImageView imageView;
	private Button accountButton,touziButton;
	private String name,idString,state;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_name_audit);
		inIt();
	}

	private void inIt() {
		
		new Thread(){
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				try {
					String msg = HttpClientUtil.getMsg(ConfirmNameAuditActivity.this, "/mobile/user/getRealNameVerifyInfo.app", map);
					Map<String, String> result = HttpClientUtil.handleMsg(msg, Map.class);
					if (result != null) {
						name = result.get("user_name");
						idString = result.get("user_id_card");
						state = result.get("is_realname_verify");
					}else {
						// An empty reply still ends in message 1, so the screen shows blank fields
						// rather than an error.
						name = "";
						idString = "";
						state = "";
					}
				} catch (HttpException e) {
					e.printStackTrace();
					// Returns early so message 1 is not also sent after an error.
					handler.sendEmptyMessage(HttpException.SESSION_OUT.equals(e.getException_type()) ? 102 : 103);
					return;
				} catch (ConnectTimeoutException e) {
					handler.sendEmptyMessage(103);
					e.printStackTrace();
					return;
				}
				handler.sendEmptyMessage(1);
			}
		}.start();
		imageView = (ImageView)findViewById(R.id.image);
		textView = (TextView)findViewById(R.id.confirm_name_text);
		accountButton = (Button)findViewById(R.id.confirm_audit_account_button);
		touziButton = (Button)findViewById(R.id.confirm_audit_touzi_button);
	}
	
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				setMessage();
				break;
			case 102:
				goToMain();
				break;
			case 103: // 超时
				Toast.makeText(ConfirmNameAuditActivity.this, "连接服务器超时", 500).show();
				break;
			default:
				break;
			}
		};
	};

	
	private void setMessage() {
		textView.setText("认证信息："+name+"  ，身份证尾号"+idString );
		// Constant-first equals gives false for a null state, which shows the unverified image.
		if ("1".equals(state)) {
			imageView.setBackgroundResource(R.drawable.confirmnameaudit);
		} else {
			imageView.setBackgroundResource(R.drawable.confirmnameaudit_); 
		}
		// Buttons only react once the data is shown.
		accountButton.setOnClickListener(this);
		touziButton.setOnClickListener(this);
	}
	
	/**
	 * 返回
	 * @param view
	 */
	public void back(View view){
		finish();
	}


	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.confirm_audit_account_button: 
			intent.setClass(this, SecondActivity.class);
			// SecondActivity gets 300 from the account button and 100 from the invest button, as
			// its "msg" extra.
			intent.putExtra("msg", 300);
			startActivity(intent);
			break;
		case R.id.confirm_audit_touzi_button: 
			intent.putExtra("msg", 100);
			intent.setClass(this, SecondActivity.class); 
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}

	
	private void goToMain(){
		Toast.makeText(this, "登录异常，请重新登录", 500).show();
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("msg", 400);
		// NEW_TASK with EXCLUDE_FROM_RECENTS; this activity is not finished here and stays on its
		// own stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(intent);
	}

}
