/*
 * Drives the sign-up screen, where the phone, password, confirmation, SMS code and optional
 * referrer fields feed checks that gate the register button. Each text change goes through
 * afterTextChanged, which checks the phone number and the SMS code with the server and stores the
 * answers in isPhone and isYz. The password focus listener sets isPwd, and setClick reads all
 * three flags plus the field lengths to enable or disable registration. The SMS button starts a
 * TimeCount countdown on success. yanZheng submits the registration, stores the returned code in
 * SQLite and closes the screen.
 */
package com.zx.xrs.phone.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.SQLite.SQLiteMethod;
import com.zx.xrs.capture.CaptureActivity;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrs.setting.TimeCount;
import com.zx.xrsa.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 注册界面
 */
public class RegisterActivity extends Activity implements OnClickListener,TextWatcher{
	private TextView xieyiTextView,loginText;
	private Button registButton,erweimaButton,duanxinButton;
	private InputMethodManager imm;
	private EditText querenEditText,passwordEditText,phoneEditText,duanxinEditText,tuijianEditText;
	private CheckBox  xieyiBox;
	/**
	 * Used with String.matches, so the whole text must fit one branch and contain both letters and
	 * digits: "abc123" and "12ab" pass, while "abcdef" and "123456" fail.
	 */
	public static String REGEX_NUMBER_CHAR = "^([a-zA-Z]+([a-zA-Z]*[0-9]+[a-zA-Z]*)+)|([0-9]+([a-zA-Z]+[0-9]*)+)$";//验证为大小写字母与数字组合的正则式
	private SQLiteDatabase db = null;
	private TimeCount timeCount;
	private LinearLayout tuijianLayout;
	/**
	 * isPhone and isYz are set only from server replies, and isPwd only when the password field
	 * loses focus; setClick needs all three true.
	 */
	private boolean isYz = false ,isPhone = false ,isPwd = false;
	/**
	 * Decides whether yanZheng signals LoginActivity after a successful registration; it is false
	 * only when the screen was opened with a user_phone extra.
	 */
	private boolean iscome  =true;//true表示不是从其他界面过来的
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 设置屏幕方向竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_register);
		inIt();
	}

	private void inIt() {
		tuijianLayout = (LinearLayout)findViewById(R.id.register_tuijian_layout);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		//注册按钮
		registButton = (Button)findViewById(R.id.register_button);
		// Registration starts disabled, and setClick turns it on only once every check passes.
		registButton.setEnabled(false);
		registButton.setBackgroundResource(R.drawable.gray_stroke);
		//短信按钮
		duanxinButton = (Button)findViewById(R.id.register_duanxin_button);
		// The SMS button stays gray until the server accepts the phone number in afterTextChanged.
		duanxinButton.setEnabled(false);
		duanxinButton.setTextColor(Color.parseColor("#ffffff"));
		duanxinButton.setBackgroundResource(R.drawable.stroke_duanxin_gray);
		//推荐人按钮扫二维码
		erweimaButton = (Button)findViewById(R.id.register_referee_button);
		//手机号
		phoneEditText = (EditText)findViewById(R.id.register_phone_edit);
		//密码
		passwordEditText = (EditText)findViewById(R.id.register_password_edit);
		//确认密码
		querenEditText = (EditText)findViewById(R.id.register_queren_edit);
		//短信验证码
		duanxinEditText = (EditText)findViewById(R.id.register_duanxin_edit);
		//推荐人手机号
		tuijianEditText = (EditText)findViewById(R.id.register_referee_edit);
		//推荐人按钮
		erweimaButton = (Button)findViewById(R.id.register_referee_button);
		//同意协议
		xieyiBox = (CheckBox)findViewById(R.id.register_check);
		//协议标题
		xieyiTextView = (TextView)findViewById(R.id.register_check_text);
		SpannableString sp = new SpannableString(xieyiTextView.getText());
		// The span runs from just after the first 《 to just before the first 》, so only the
		// agreement title is tappable; the label text must hold both brackets in that order for
		// these bounds to be valid.
		sp.setSpan(new NoLineClickSpan(), xieyiTextView.getText().toString().indexOf("《")+1, xieyiTextView.getText().toString().indexOf("》"),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Without LinkMovementMethod the ClickableSpan would not receive taps.
		xieyiTextView.setMovementMethod(LinkMovementMethod.getInstance());
		xieyiTextView.setText(sp);
		//返回登录界面string
		loginText = (TextView)findViewById(R.id.register_login_text);
		
		// 180000 ms with 1000 ms ticks gives a three-minute countdown bound to the SMS button;
		// afterTextChanged checks its isStart before re-enabling that button.
		timeCount = new TimeCount(180000, 1000, duanxinButton);
		
		// A user_phone extra means the referrer is already known, so it is filled in and its row
		// hidden; otherwise the row is shown empty for typing or scanning.
		if(this.getIntent().getStringExtra("user_phone" )!= null){//不是null扫二维码进入
			iscome = false;
			tuijianEditText.setText(this.getIntent().getStringExtra("user_phone"));
			tuijianLayout.setVisibility(View.GONE);
		}else{//直接登录进入
			iscome = true;
			tuijianEditText.setText("");
			tuijianLayout.setVisibility(View.VISIBLE);
		}
		
		querenEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only marks the confirmation with a tick or cross and sets no flag, because
				// setClick compares the two passwords itself.
				if(!hasFocus){
					if(passwordEditText.getText().toString().equals(querenEditText.getText().toString())){
						Drawable drawable = getResources().getDrawable(R.drawable.duihao);
						drawable.setBounds(0, 0, 30, 30);
						querenEditText.setCompoundDrawables(null, null, drawable, null);
					}else{
						setToast("两次输入密码不一致！");
						Drawable drawable = getResources().getDrawable(R.drawable.chahao);
						drawable.setBounds(0, 0, 30, 30);
						querenEditText.setCompoundDrawables(null, null, drawable, null);
					}
				}
			}
		});
		
		// The referrer field is not watched, so edits there never rerun setClick or the server
		// checks.
		phoneEditText.addTextChangedListener(this);
		passwordEditText.addTextChangedListener(this);
	    querenEditText.addTextChangedListener(this);
	    duanxinEditText.addTextChangedListener(this);
	    passwordEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					// A password passes with at least six characters that match the
					// letter-and-digit pattern. isPwd changes only here, so an edit made later
					// keeps the old flag until focus leaves the field again.
					if(passwordEditText.getText().length()>=6 && (passwordEditText.getText().toString().matches(REGEX_NUMBER_CHAR))){
						isPwd = true;
						Drawable drawable = getResources().getDrawable(R.drawable.duihao);
						drawable.setBounds(0, 0, 30, 30);
						passwordEditText.setCompoundDrawables(null, null, drawable, null);
					}else{
						isPwd = false;
						setToast("密码只能是6~18位的大小写字母和数字组合");
						Drawable drawable = getResources().getDrawable(R.drawable.chahao);
						drawable.setBounds(0, 0, 30, 30);
						passwordEditText.setCompoundDrawables(null, null, drawable, null);
					}
				}
			}
		});
	    
	    // setClick does not read the box, so ticking it only re-evaluates the other conditions;
	    // yanZheng checks the box at submit time.
	    xieyiBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setClick();
			}
		});
		duanxinButton.setOnClickListener(this);
		erweimaButton.setOnClickListener(this);
		registButton.setOnClickListener(this);
		erweimaButton.setOnClickListener(this);
		loginText.setOnClickListener(this);
		
		Log.i("扫码电话号",tuijianEditText.getText().toString());
	}
	
	/**
	 * Draws the agreement title in the link colour with no underline, and a tap on it opens
	 * AgreeMentActivity.
	 */
	private class NoLineClickSpan extends ClickableSpan {    
		@Override    
		public void updateDrawState(TextPaint ds) {    
		    ds.setColor(ds.linkColor);    
		    ds.setUnderlineText(false);  
		}    
		
		@Override    
		public void onClick(View widget) {
			Intent intent = new Intent(RegisterActivity.this,AgreeMentActivity.class);
			intent.putExtra("type", 666);
			startActivity(intent);
		}    
	} 
	
	public void back(View view){
		finish();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes arrive here, so tapping empty space hides the soft
		// keyboard of the focused view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_duanxin_button://短信验证码
			// The old code is cleared and the button disabled before the request, so it can't be
			// pressed twice. The countdown starts only on ret_code "000". On any other ret_code the
			// button stays off until the phone number passes validation again.
			if(!TextUtils.isEmpty(phoneEditText.getText())){
				duanxinEditText.setText("");
				duanxinButton.setEnabled(false);
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("user_phone", String.valueOf(phoneEditText.getText().toString()));
					map.put("oper_type", 7+"");
					// oper_type 7 matches the value the SMS validation in afterTextChanged sends
					// for the same phone.
					String duanxinString = HttpClientUtil.getMsg(this, "/mobile/sms/sendSmsPwd.dos", map,2);
					Map<String, String> maps = HttpClientUtil.handleMsg(duanxinString, Map.class);
					if(CommonUtils.getV(maps, "ret_code").equals("000")){
						timeCount.start();
						setToast("短信码发送成功");
					}else{
						setToast(CommonUtils.getV(maps, "ret_msg"));
					}
				} catch (HttpException e) {
					duanxinButton.setEnabled(true);
					setToast("错误！");
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					duanxinButton.setEnabled(true);
					setToast("错误！");
					e.printStackTrace();
				}
			}
			// An empty number sends nothing and only prompts for one.
			if(TextUtils.isEmpty(phoneEditText.getText())){
				setToast("请输入手机号码");
			}

			break;
		case R.id.register_referee_button://推荐人扫二维码,在输入框显示信息
			erweima();
			break;
		case R.id.register_button://注册，完成后退出此界面，跳到登录界面
			yanZheng();
			break;
		case R.id.register_login_text://返回登录界面
			this.finish();
			break;
		default:
			break;
		}
	}
	
	private void erweima() {
		Intent QRintent = new Intent(this, CaptureActivity.class);
		// Request code 0 is the value onActivityResult matches to put the scanned text into the
		// referrer field.
		startActivityForResult(QRintent, 0);
	}
	//扫描二维码返回界面，结果显示在对应的输入框中
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the scan returns no Intent, the referrer field keeps its current text.
		if (data != null) {
			if (requestCode == 0) {
				tuijianEditText.setText(data.getStringExtra("msg"));
			}
		}
	}
	
	private void yanZheng() {
		// Disabled at once so repeated taps can't send twice. It comes back on only through
		// setClick after a later text change or a failed request.
		registButton.setEnabled(false);
		registButton.setBackgroundResource(R.drawable.gray_stroke);
		// The password match and the agreement box are checked again here, since the box is not
		// part of setClick.
		if(!passwordEditText.getText().toString().equals(querenEditText.getText().toString())){
			setToast("两次输入的密码不一致！请重新输入");
		}else if(!xieyiBox.isChecked()){
			setToast("请勾选网站服务协议！");
		}else{
		String phoneString = phoneEditText.getText().toString();
		String passwordString = passwordEditText.getText().toString();
		String duanxinString = duanxinEditText.getText().toString();
		String tuijianString = tuijianEditText.getText().toString();
		try {
			// Sends the phone, password, SMS code and referrer; only a ret_code of "000" counts as
			// success.
			Map<String, Object> map = HttpClientUtil.register(this,phoneString, passwordString,duanxinString,tuijianString);
			if ("000".equals(map.get("ret_code"))) {
				db = CommonUtils.create_SQLite(this, db);
				// Saves the dynamic_pwd from the reply together with the phone number, then writes
				// a record through insertHandPasswod.
				SQLiteMethod.insert("1", phoneEditText.getText().toString(), CommonUtils.getO(map, "dynamic_pwd"), "注册验证码", db);
				SQLiteMethod.insertHandPasswod("2", "0", "", db);
				setToast("注册成功！");
				this.finish();
				// finish only schedules the close, so this still runs. LoginActivity's handler
				// gets message 1 only when the screen was not opened with a user_phone extra.
				if(iscome){
				LoginActivity.myMessageHandler.sendEmptyMessage(1);
				}
			} else {
				// After a non-"000" reply the button stays gray until a text change reruns
				// setClick.
				setToast(map.get("ret_msg").toString());
			}
		} catch (HttpException e) {
			setToast("错误！");
			e.printStackTrace();
			// Re-evaluates the button so that after a transport failure the user can submit again
			// without editing.
			setClick();
		}
		}
	}

	private void setToast(String s) {
		Toast.makeText(this, s, 500).show();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Compares the Editable by identity to find which field changed. A phone edit drops an
		// earlier SMS-code success, so the code must be validated again for the new number.
		if (s == phoneEditText.getText()) {
			isYz = false;
		}
		setClick();
		// A tick or cross is cleared whenever a field leaves its full length: six characters for
		// the code, eleven for the phone.
		if(duanxinEditText.getText().length()!=6){
			duanxinEditText.setCompoundDrawables(null, null, null, null);
		}
		if(phoneEditText.getText().length()!=11){
			phoneEditText.setCompoundDrawables(null, null, null, null);
		}
		// Validates the code only when it has six characters, the phone has eleven, and the phone
		// and password fields are unfocused, which normally means the code field is being typed
		// in.
		if (duanxinEditText.getText().length() == 6 && phoneEditText.getText().length() == 11 && !passwordEditText.isFocused() && !querenEditText.isFocused() && !phoneEditText.isFocused()) {
			Map<String, String> map = new HashMap<String, String>();
			String phone = phoneEditText.getText().toString();
			String duanxin = duanxinEditText.getText().toString();
			map.put("user_phone", phone);
			map.put("sms_pwd",duanxin);
			map.put("oper_type",7+"");
			try {
				String string = HttpClientUtil.getMsg(this, "/mobile/sms/validateSmsPwd.dos", map);
				Map<String, String> maps = HttpClientUtil.handleMsg(string, Map.class);
				// Both branches update isYz and rerun setClick, so the button follows the server
				// answer.
				if(maps.get("ret_code").equals("000")){
					isYz = true;
					Drawable drawable = getResources().getDrawable(R.drawable.duihao);
					drawable.setBounds(0, 0, 30, 30);
					duanxinEditText.setCompoundDrawables(null, null, drawable, null);
					setClick();
				}else{
					isYz = false;
					Drawable drawable = getResources().getDrawable(R.drawable.chahao);
					drawable.setBounds(0, 0, 30, 30);
					duanxinEditText.setCompoundDrawables(null, null, drawable, null);
					setClick();
					setToast(maps.get("ret_msg"));
				}
			} catch (HttpException e) {
				setToast("错误！");
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
		}
		
		// Focus in the phone field is not excluded, so this runs on each change made while the
		// number has eleven characters and is being typed.
		if (phoneEditText.getText().length() == 11 && !passwordEditText.isFocused() && !querenEditText.isFocused() && !duanxinEditText.isFocused() && !tuijianEditText.isFocused()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_phone", String.valueOf(phoneEditText.getText().toString()));
			try {
				String string = HttpClientUtil.getMsg(this, "/mobile/register/validatePhone.dos", map);
				Map<String, String> maps = HttpClientUtil.handleMsg(string, Map.class);
				if(maps.get("ret_code").equals("000")){
					// While a countdown runs, the SMS button stays disabled even for an accepted
					// number.
					if(!timeCount.isStart()){
					duanxinButton.setEnabled(true);
					duanxinButton.setTextColor(Color.parseColor("#0e95ef"));
					duanxinButton.setBackgroundResource(R.drawable.stroke_duanxin);
					}
					isPhone = true;
					Drawable drawable = getResources().getDrawable(R.drawable.duihao);
					drawable.setBounds(0, 0, 30, 30);
					phoneEditText.setCompoundDrawables(null, null, drawable, null);
					setClick();
				}else{
					// A rejected number also grays out the SMS button and shows the server's
					// ret_msg.
					isPhone = false;
					Drawable drawable = getResources().getDrawable(R.drawable.chahao);
					drawable.setBounds(0, 0, 30, 30);
					phoneEditText.setCompoundDrawables(null, null, drawable, null);
					duanxinButton.setEnabled(false);
					duanxinButton.setTextColor(Color.parseColor("#ffffff"));
					duanxinButton.setBackgroundResource(R.drawable.stroke_duanxin_gray);
					setClick();
					setToast(maps.get("ret_msg"));
				}
			} catch (HttpException e) {
				setToast("错误！");
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		setClick();
	}
	
	/**
	 * Enables registration only when the phone has 11 characters, the code has 6, all three flags
	 * are true, and both passwords have at least six characters and are equal. For example, a
	 * matching pair "abc123" with isPhone and isPwd true but isYz false keeps the button gray.
	 */
	private void setClick(){
		if(phoneEditText.getText().length() == 11 && duanxinEditText.getText().length()==6 && isYz && isPhone && isPwd &&passwordEditText.getText().length()>=6 && querenEditText.getText().length()>=6 && passwordEditText.getText().toString().equals(querenEditText.getText().toString())){
			registButton.setEnabled(true);
			registButton.setBackgroundResource(R.drawable.blue_stroke);
		}else{
			registButton.setEnabled(false);
			registButton.setBackgroundResource(R.drawable.gray_stroke);
		}
	}
}
