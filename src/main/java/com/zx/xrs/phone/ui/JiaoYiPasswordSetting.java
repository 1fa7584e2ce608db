/*
 * Runs a form for setting a trading password: a new password, its confirmation and a six-character
 * SMS code. The password is checked against the server when its field loses focus, and the SMS
 * code is checked once it reaches six characters. Both results land in the isPwdS and isDuan
 * flags, which setClick combines with local length and equality checks to enable the confirm
 * button. The expected order is: request an SMS code, type the password fields, enter the code,
 * then confirm, which saves through sendMessage and closes the screen after the success dialog.
 */
package com.zx.xrs.phone.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrs.setting.TimeCount;
import com.zx.xrsa.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public class JiaoYiPasswordSetting extends Activity implements View.OnClickListener,TextWatcher{
	private Button btn_queding,btn_message;
	private EditText editNewLogin,editQueRen,duanPwdEditText;
	private TimeCount  time;
	private InputMethodManager imm;
	private TimeCount timeCount;
	/**
	 * Both flags start false and are only read by setClick; editing the new password clears isPwdS
	 * until the server approves it again.
	 */
	private Boolean isDuan=false,isPwdS=false;//判断短信是否验证成功，密码是否符合标准。
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiaoyi_password);
		inIt();
	}
	/**
	 * The activity itself is the click listener for both buttons and the text watcher for all
	 * three fields, so afterTextChanged has to tell the fields apart.
	 */
	private void inIt() {
		editNewLogin=(EditText) findViewById(R.id.set_jiaoyi_set_password_edit);
		editQueRen=(EditText) findViewById(R.id.set_jiaoyi_set_password1_edit);
		duanPwdEditText = (EditText) findViewById(R.id.set_jiaoyi_set_duanxin_edit);
		btn_message=(Button) findViewById(R.id.set_jiaoyi_set_duanxin_button);
		btn_queding=(Button) findViewById(R.id.jiaoyi_setting_password_button);
		btn_message.setOnClickListener(this);
		btn_queding.setOnClickListener(this);
		editNewLogin.addTextChangedListener(this);
		editQueRen.addTextChangedListener(this);
		duanPwdEditText.addTextChangedListener(this);
		editNewLogin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Checks run only when focus leaves the field. Input under six characters is
				// rejected locally without a server call; otherwise the text is posted with
				// passwd_type "2". A null parsed reply is reported as a timeout.
				if (!hasFocus) {
					if (editNewLogin.getText().length()>=6) {
						Map<String, String> map=new HashMap<String, String>();
						map.put("passwd", editNewLogin.getText().toString());
						map.put("passwd_type", "2");
						try {
							String string=HttpClientUtil.postMsg(JiaoYiPasswordSetting.this, "/index/checkUserPwd.app", map);
							Map<String, String> maps=HttpClientUtil.handleMsg(string, Map.class);
							if (maps == null) {
								setToast("连接服务器超时");
							} else if (maps.get("ret_code").equals("000")) {
								isPwdS=true;
								Drawable drawable =getResources().getDrawable(R.drawable.duihao);
								drawable.setBounds(0, 0, 30, 30);
								editNewLogin.setCompoundDrawables(null, null, drawable, null);
								setClick();
							}else {
								isPwdS=false;
								Drawable drawable =getResources().getDrawable(R.drawable.chahao);
								drawable.setBounds(0, 0, 30, 30);
								editNewLogin.setCompoundDrawables(null, null, drawable, null);
								setToast(CommonUtils.getV(maps, "ret_msg"));
								setClick();
							}
						} catch (HttpException e) {
							setToast("错误！");
							e.printStackTrace();
						}
					}else {
						isPwdS=false;
						Drawable drawable =getResources().getDrawable(R.drawable.chahao);
						drawable.setBounds(0, 0, 30, 30);
						editNewLogin.setCompoundDrawables(null, null, drawable, null);
						// Only the six-character minimum is checked here; longer input is left to
						// the server check.
						setToast("交易密码应在6~18位之间");
						setClick();
					}
				}	
			}
		});
		editQueRen.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// This only sets the tick or cross icon. Whether the button is enabled is
					// still decided by setClick, which repeats the equality check.
					if (editNewLogin.getText().toString().equals(editQueRen.getText().toString())) {
						Drawable drawable =getResources().getDrawable(R.drawable.duihao);
						drawable.setBounds(0, 0, 30, 30);
						editQueRen.setCompoundDrawables(null, null, drawable, null);
					}else {
						setToast("两次输入密码不一致！");
						Drawable drawable =getResources().getDrawable(R.drawable.chahao);
						drawable.setBounds(0, 0, 30, 30);
						editQueRen.setCompoundDrawables(null, null, drawable, null);
					}					
				}		
			}
		});
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		btn_queding.setBackgroundResource(R.drawable.gray_stroke);
		btn_queding.setEnabled(false);
		// A 180000 ms countdown with 1000 ms steps, tied to the SMS button; it is started only
		// after a successful send.
		timeCount = new TimeCount(180000L, 1000L,btn_message);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch on the window outside the input fields hides the soft keyboard, if a focused
		// view with a window token exists.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	public void back(View view) {
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_jiaoyi_set_duanxin_button:
			// Clearing the code fires afterTextChanged with length 0, which removes the old icon
			// and makes setClick disable the confirm button.
			duanPwdEditText.setText("");
			// Disabled so the code cannot be requested twice. Every failure branch below
			// re-enables it; on success it stays disabled while the countdown runs.
			btn_message.setEnabled(false);
			//发送短信
			try {
				Map<String, String> map=new HashMap<String, String>();
				map.put("user_phone", "");
				map.put("oper_type", "15");
				// oper_type "15" is the same value sent when the code is validated in
				// afterTextChanged.
				String duanxinString=HttpClientUtil.getMsg(JiaoYiPasswordSetting.this, "/mobile/sms/sendSmsPwd.dos", map, 2);
				Map<String, String> maps=HttpClientUtil.handleMsg(duanxinString, Map.class);
				if (maps.get("ret_code").equals("000")) {
					timeCount.start();
					setToast("短信码发送成功");
				}else {
					btn_message.setEnabled(true);
					setToast(maps.get("ret_msg"));
				}
				
			} catch (HttpException e1) {
				btn_message.setEnabled(true);
				setToast("错误！");
				e1.printStackTrace();
			} catch (ConnectTimeoutException e) {
				btn_message.setEnabled(true);
				setToast("连接服务器超时");
				e.printStackTrace();
			}
			break;
		case R.id.jiaoyi_setting_password_button:
			//发送数据
				sendMessage();
			
			break;

		default:
			break;
		}
	}
	/**
	 * 保存交易密码
	 */
	private void sendMessage() {
		// Reached only through the confirm button, which setClick enables only after both server
		// checks have passed.
		Map<String, String> map=new HashMap<String, String>();
		map.put("account_passwd", editNewLogin.getText().toString());
		map.put("sms_pwd", duanPwdEditText.getText().toString());
		try {
			// The password is saved with a POST, as the password check is sent.
			String duanxinString=HttpClientUtil.postMsg(JiaoYiPasswordSetting.this, "/index/saveAccountPwd.app", map);
			Map<String, String> maps=HttpClientUtil.handleMsg(duanxinString, Map.class);
			if (maps.get("ret_code").equals("000")) {
				setToast(maps.get("ret_msg"));
				// On success a toast and a dialog are shown, and the dialog's button finishes the
				// activity. On failure only the server message is shown and the form stays as it
				// is.
				setDialog("设置成功", "设置交易密码成功！");	
			}else {
				setToast(maps.get("ret_msg"));
			}			
		} catch (HttpException e) {
			setToast("错误！");
			e.printStackTrace();
		}
	}
	private void setDialog(String name,String string) {
		AlertDialog.Builder dialog=new AlertDialog.Builder(JiaoYiPasswordSetting.this);
		dialog.setTitle(name).setMessage(string).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).create().show();
	}
	private void setToast(String s) {
		Toast.makeText(JiaoYiPasswordSetting.this, s, 500).show();
	}
	@Override
	public void afterTextChanged(Editable s) {
		// The Editable passed in is the field's own buffer, so reference equality picks out the
		// new-password field. Any edit there drops the earlier server approval.
		if (s == editNewLogin.getText()) {
			isPwdS=false;
		}
		setClick();
		//验证短信码
		if (duanPwdEditText.getText().length()==6&&!editNewLogin.isFocused()&&!editQueRen.isFocused()) {
			Map<String, String> map=new HashMap<String, String>();
			map.put("sms_pwd", duanPwdEditText.getText().toString());
			map.put("oper_type", "15");
			isDuan=false;
			setClick();
			try {
				String string=HttpClientUtil.getMsg(JiaoYiPasswordSetting.this, "/mobile/sms/validateSmsPwd.dos", map);
				Map<String, String> maps=HttpClientUtil.handleMsg(string, Map.class);
				if (maps.get("ret_code").equals("000")) {
					Drawable drawable =getResources().getDrawable(R.drawable.duihao);
					drawable.setBounds(0, 0, 30, 30);
					duanPwdEditText.setCompoundDrawables(null, null, drawable, null);
					isDuan=true;
					setToast("短信码验证成功");
					setClick();//判断确定按钮是否可点
				}else {
					isDuan=false;
					Drawable drawable =getResources().getDrawable(R.drawable.chahao);
					drawable.setBounds(0, 0, 30, 30);
					duanPwdEditText.setCompoundDrawables(null, null, drawable, null);
					setClick();
					setToast(maps.get("ret_msg"));
				}
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
			
		}else if (duanPwdEditText.getText().length()!=6) {
			duanPwdEditText.setCompoundDrawables(null, null, null, null);
		}

	}
	/**
	 * This method and onTextChanged are empty; they exist only to satisfy TextWatcher.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
	private void setClick() {
		// Example: "abc123" typed in both fields and approved by the server, plus a validated
		// six-character code, makes all six conditions true and the button turns blue and enabled.
		// Any single failing condition turns it gray and disabled.
		if (duanPwdEditText.getText().length()==6&&isDuan&&isPwdS&&editNewLogin.getText().length()>=6&&editQueRen.getText().length()>=6
				&&editNewLogin.getText().toString().equals(editQueRen.getText().toString())) {
			btn_queding.setBackgroundResource(R.drawable.blue_stroke);
			btn_queding.setEnabled(true);
		}else {
			btn_queding.setBackgroundResource(R.drawable.gray_stroke);
			btn_queding.setEnabled(false);
		}
	}
}
