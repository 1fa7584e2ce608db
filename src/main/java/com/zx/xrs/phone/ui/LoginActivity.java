/*
 * Login screen with two modes: a fixed password checked with an image captcha, and a phone number
 * checked with an SMS code. Every edit to any input field re-runs the checks, and the server calls
 * are made directly inside the text callback. The server's verdicts are stored in the flags isYz,
 * isPhone and isDuan, and setClick reads them to decide whether the login button is enabled.
 * Pressing login sends the credentials through HttpClientUtil.login, and on success loginSuccess
 * stores the returned data in SQLite and closes the screen. A static handler lets a message with
 * what 1 close the screen from elsewhere.
 */
package com.zx.xrs.phone.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.SQLite.SQLiteMethod;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrs.setting.TimeCount;
import com.zx.xrsa.R;
import com.zx.xrsa.ui.invest.ProductCurrentBid_Activity;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * The activity is its own click and text listener, so one onClick serves every registered view and
 * one afterTextChanged serves all five edit fields. That is why afterTextChanged re-checks every
 * field, not only the one that changed.
 */
public class LoginActivity extends Activity implements View.OnClickListener, TextWatcher {

	private TextView registerText;
	private LinearLayout dengluLayout;
	private EditText nameEditText, passwordEditText, yanzhengmaEditText, phoneEditText, duanxinEditText;
	private Button button, yzButton, duanxinButton;
	/**
	 * True means fixed-password mode and false means SMS mode; only a click on login_text1 flips
	 * it.
	 */
	private Boolean isDengLu = true;
	private SQLiteDatabase db = null;
	/**
	 * These hold the last server verdict for the captcha, the SMS code and whether the phone can
	 * receive SMS; setClick combines them with the field lengths.
	 */
	private boolean isYz = false, isDuan = false, isPhone = false;
	private TextView textView;
	private InputMethodManager imm;
	private TimeCount time;
	private LinearLayout duanxinLayout;
	/**
	 * This is static and reassigned in each onCreate, so it always points at the most recently
	 * created instance.
	 */
	public static Handler myMessageHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_login);
		myMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					LoginActivity.this.finish();
					break;
				}
				super.handleMessage(msg);
			}
		};

		inIt();
	}

	/**
	 * Fixed-password mode is shown first by hiding the SMS layout, which matches the initial
	 * isDengLu of true. Both buttons start gray and disabled until the text checks enable them.
	 */
	private void inIt() {

		registerText = (TextView) findViewById(R.id.login_register_text);
		dengluLayout = (LinearLayout) findViewById(R.id.login_mima);
		nameEditText = (EditText) findViewById(R.id.login_name_edit);
		passwordEditText = (EditText) findViewById(R.id.login_password_edit);
		yanzhengmaEditText = (EditText) findViewById(R.id.login_yanzhengma_edit);
		yzButton = (Button) findViewById(R.id.login_yanzhengma_button);
		setBitmap();
		imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		duanxinLayout = (LinearLayout) findViewById(R.id.login_duanxin);
		phoneEditText = (EditText) findViewById(R.id.login_phone_edit);
		duanxinEditText = (EditText) findViewById(R.id.login_duanxin_edit);
		duanxinButton = (Button) findViewById(R.id.login_duanxinma_button);
		textView = (TextView) findViewById(R.id.login_text1);
		Drawable drawable = getResources().getDrawable(R.drawable.message_);
		// setCompoundDrawables draws using bounds that are already set, so each icon here is given
		// 30x30 bounds first.
		drawable.setBounds(0, 0, 30, 30);
		textView.setCompoundDrawables(null, null, drawable, null);
		button = (Button) findViewById(R.id.login_button);
		duanxinLayout.setVisibility(View.GONE);
		// The countdown lasts 180000 ms, which is three minutes, and ticks every 1000 ms on the
		// SMS button.
		time = new TimeCount(180000, 1000, duanxinButton);

		textView.setOnClickListener(this);
		registerText.setOnClickListener(this);
		yzButton.setOnClickListener(this);
		duanxinButton.setOnClickListener(this);
		duanxinButton.setBackgroundResource(R.drawable.stroke_duanxin_gray);
		duanxinButton.setTextColor(Color.parseColor("#ffffff"));
		duanxinButton.setEnabled(false);
		button.setOnClickListener(this);
		button.setBackgroundResource(R.drawable.gray_stroke);
		button.setEnabled(false);

		nameEditText.addTextChangedListener(this);
		passwordEditText.addTextChangedListener(this);
		yanzhengmaEditText.addTextChangedListener(this);

		phoneEditText.addTextChangedListener(this);
		duanxinEditText.addTextChangedListener(this);
	}

	/**
	 * This fetches a new captcha image. If the request throws or returns null, the old image and
	 * the typed text are kept. On success the typed answer is cleared; through the watcher its
	 * length becomes 0, so the captcha icon is removed and setClick disables login.
	 */
	private void setBitmap() {
		// 设置验证码
		Bitmap bm = null;
		try {
			bm = HttpClientUtil.getHttpBitmap(this, "/mobile/captcha/sendCaptcha.dos", "1");
		} catch (HttpException e1) {
			e1.printStackTrace();
		}
		if (bm != null) {

			yanzhengmaEditText.setText("");
			yzButton.setBackgroundDrawable(new BitmapDrawable(bm));
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumed reach this method; a press on empty space hides
		// the soft keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	public void back(View view) {
		LoginActivity.this.finish();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.login_text1:
			// Clearing the fixed-mode fields fires the watcher while isDengLu is still true, so
			// the button also goes gray through setClick.
			if (isDengLu) {// 切换到短信登录
				yanzhengmaEditText.setText("");
				duanxinLayout.setVisibility(View.VISIBLE);
				dengluLayout.setVisibility(View.GONE);
				textView.setText("固定密码登录");
				nameEditText.setText("");
				passwordEditText.setText("");
				yanzhengmaEditText.setCompoundDrawables(null, null, null, null);
				if (button.isEnabled()) {
					button.setBackgroundResource(R.drawable.stroke_duanxin_gray);
					button.setEnabled(false);
				}
				isDengLu = false;

			} else {// 切换到固定密码登录
				duanxinLayout.setVisibility(View.GONE);
				dengluLayout.setVisibility(View.VISIBLE);
				// A new captcha is fetched because the old image may no longer match the server's
				// current one.
				setBitmap();
				textView.setText("短信密码登录");
				phoneEditText.setText("");
				duanxinEditText.setText("");
				if (time != null) {
					// onFinish is called directly to end the countdown before the lines below
					// reset the SMS button to its gray, disabled "获取短信码" state.
					time.onFinish();
				}
				duanxinButton.setText("获取短信码");
				duanxinButton.setEnabled(false);
				duanxinButton.setTextColor(Color.parseColor("#ffffff"));
				duanxinButton.setBackgroundResource(R.drawable.stroke_duanxin_gray);
				duanxinEditText.setCompoundDrawables(null, null, null, null);
				if (button.isEnabled()) {
					button.setBackgroundResource(R.drawable.stroke_duanxin_gray);
					button.setEnabled(false);
				}
				isDengLu = true;
			}

			break;
		case R.id.login_yanzhengma_button:// 点击刷新验证码
			setBitmap();
			break;
		case R.id.login_duanxinma_button:
			// The button is disabled before the request so a second tap cannot send a second SMS.
			// On success the countdown starts. On failure the button stays disabled until the
			// phone check in afterTextChanged enables it again.
			duanxinEditText.setText("");
			duanxinButton.setEnabled(false);
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_phone", phoneEditText.getText().toString());
				map.put("oper_type", "8");
				String response = HttpClientUtil.getMsg(this, "/mobile/sms/sendSmsPwd.dos", map, 2);
				Map<String, String> data = HttpClientUtil.handleMsg(response, Map.class);
				String retCode = data.get("ret_code");
				if (retCode.equals("000")) {
					time.start();
					setToast("短信码发送成功");
				} else {
					setToast(data.get("ret_msg"));
				}

			} catch (HttpException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
			break;
		case R.id.login_button:
			// Login is disabled while the request runs. On failure, setBitmap clears the captcha
			// field, which keeps the button disabled until a new captcha is validated.
			button.setBackgroundResource(R.drawable.gray_stroke);
			button.setEnabled(false);

			if (isDengLu) {
				try {
					final String flag = yanzhengmaEditText.getText().toString();
					final String name = nameEditText.getText().toString();
					final String passwd = passwordEditText.getText().toString();

					// The captcha text is passed as the first argument and the name and password
					// after it.
					Map<String, Object> data = HttpClientUtil.login(getApplicationContext(), flag,
							name, passwd);
					if ("000".equals((String) data.get("ret_code"))) {
						Log.i("静态登录", "成功");
						// The label "静态登录" or the empty string from SMS login reaches
						// SQLiteMethod.insert as the activity argument.
						loginSuccess(name, (String) data.get("dynamic_pwd"), "静态登录",
								CommonUtils.getO(data, "is_open_gestures_passwd").toString(),
								CommonUtils.getO(data, "gestures_passwd").toString());
					} else {
						setToast((String) data.get("ret_msg"));
						setBitmap();
					}

				} catch (HttpException e) {
					e.printStackTrace();
					setBitmap();
					setToast("登录故障");
				}

			} else if (!isDengLu) {
				try {
					String duanxin = duanxinEditText.getText().toString();
					String phone = phoneEditText.getText().toString();
					// SMS login uses the same call with an empty captcha, the phone as the name
					// and the SMS code as the password.
					Map<String, Object> data = HttpClientUtil.login(getApplicationContext(), "",
							phone, duanxin);

					if ("000".equals((String) data.get("ret_code"))) {

						Log.i("动态登录", "成功");

						loginSuccess(phone, (String) data.get("dynamic_pwd"), "",
								CommonUtils.getO(data, "is_open_gestures_passwd").toString(),
								CommonUtils.getO(data, "gestures_passwd").toString());

					} else {
						setToast(data.get("ret_msg").toString());
						setBitmap();
					}
				} catch (HttpException e) {
					e.printStackTrace();
					setBitmap();
					setToast("登录故障");
				}
			}
			break;
		case R.id.login_register_text:
			Intent intent1 = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent1);
			break;
		}

	}

	/**
	 * 函数名称 : loginSuccess 参数 : @param name 参数 : @param dynamicPwd 参数 : @param activity
	 * 使用说明 ：登录成功后跳转
	 * 
	 * @return : void
	 */
	private void loginSuccess(String name, String dynamicPwd, String activity, String hand_status,
			String hand_password) {
		// Credentials are written under the key "1" and gesture-password data under "2".
		// isStartApp is set only when some gesture data is present.
		db = CommonUtils.create_SQLite(this, db);
		SQLiteMethod.insert("1", name, dynamicPwd, activity, db);
		// 没有手势密码信息时，插到数据库的值为空
		if (hand_status == null && hand_password == null) {
			SQLiteMethod.insertHandPasswod("2", "", "", db);
		} else {
			// 保存手势密码状态和手势密码
			SQLiteMethod.insertHandPasswod("2", hand_status, hand_password, db);

			SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor e = sprefs.edit();
			e.putBoolean("isStartApp", true);
			e.commit();
		}
		// A caller that sent activityResult 1 gets the product bid screen reopened with its
		// forwarded ptp_inve_product_id. Either way this screen finishes.
		if (getIntent().getIntExtra("activityResult", 0) == 1) {
			Intent intent = new Intent(this, ProductCurrentBid_Activity.class);
			intent.putExtra("ptp_inve_product_id",
					getIntent().getStringExtra("ptp_inve_product_id"));
			startActivity(intent);
			LoginActivity.this.finish();
		} else {
			LoginActivity.this.finish();
		}
	}

	private void setToast(String text) {
		Toast.makeText(this, text, 500).show();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Three independent checks follow, for phone, SMS code and captcha. Each one calls the
		// server only when its field has the exact length it needs, and clears that field's icon
		// otherwise.
		setClick();// 判断按钮的click
		// The phone is checked only at 11 characters and only while none of the other four fields
		// has focus. In practice that means edits made in the phone field itself.
		if (phoneEditText.getText().length() == 11 && !duanxinEditText.isFocused()
				&& !nameEditText.isFocused() && !passwordEditText.isFocused()
				&& !yanzhengmaEditText.isFocused()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_phone", phoneEditText.getText().toString());

			try {
				String response = HttpClientUtil.getMsg(this,
						"/mobile/register/validatePhone.dos", map);
				Map<String, String> data = HttpClientUtil
						.handleMsg(response, Map.class);
				String retCode = data.get("ret_code");
				// ret_code "000" from validatePhone is handled as an unregistered number, and any
				// other code as registered. For example, a reply of "000" shows the cross icon,
				// clears isPhone and shows the "not registered" toast.
				if (!retCode.equals("000")) {
					// The SMS button is not re-enabled while a countdown is running, so retyping
					// the phone cannot bypass the three-minute wait.
					if (!time.isStart()) {
						duanxinButton.setEnabled(true);
						duanxinButton.setTextColor(Color.parseColor("#0e95ef"));
						duanxinButton
								.setBackgroundResource(R.drawable.stroke_duanxin);// 边框背景
					}
					isPhone = true;

					Drawable drawable = getResources().getDrawable(R.drawable.duihao);

					drawable.setBounds(0, 0, 30, 30);
					phoneEditText.setCompoundDrawables(null, null, drawable, null);
					setClick();
				} else {
					isPhone = false;
					Drawable drawable = getResources().getDrawable(R.drawable.chahao);

					drawable.setBounds(0, 0, 30, 30);
					phoneEditText.setCompoundDrawables(null, null, drawable, null);
					duanxinButton.setEnabled(false);
					duanxinButton.setTextColor(Color.parseColor("#ffffff"));
					duanxinButton.setBackgroundResource(R.drawable.stroke_duanxin_gray);
					setClick();
					setToast("手机号码没有注册");
				}

			} catch (HttpException e) {
				setToast("错误！");
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
		}
		if (phoneEditText.getText().length() != 11) {
			phoneEditText.setCompoundDrawables(null, null, null, null);
		}
		// There is no focus condition here, so an edit in either the phone or the SMS field
		// re-validates once both lengths match. For example, a phone of 11 characters plus a code
		// of 6 triggers the check.
		if (duanxinEditText.getText().length() == 6 && phoneEditText.getText().length() == 11) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_phone", phoneEditText.getText().toString());
			map.put("sms_pwd", duanxinEditText.getText().toString());
			map.put("oper_type", "8");
			try {
				String response = HttpClientUtil.getMsg(this,
						"/mobile/sms/validateSmsPwd.dos", map);
				Map data = HttpClientUtil.handleMsg(response, Map.class);
				String retCode = (String) data.get("ret_code");
				if (retCode.equals("000")) {
					Drawable drawable = getResources().getDrawable(R.drawable.duihao);

					drawable.setBounds(0, 0, 30, 30);
					duanxinEditText.setCompoundDrawables(null, null, drawable, null);
					isDuan = true;
					setToast("短信码验证成功");
					setClick();
				} else {

					isDuan = false;

					Drawable drawable = getResources().getDrawable(R.drawable.chahao);

					drawable.setBounds(0, 0, 30, 30);
					duanxinEditText.setCompoundDrawables(null, null, drawable, null);
					setClick();
					setToast((String) data.get("ret_msg"));
				}
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
		} else if (duanxinEditText.getText().length() != 6) {
			duanxinEditText.setCompoundDrawables(null, null, null, null);
		}

		// The captcha is checked at four characters unless the name or password field has focus.
		if (yanzhengmaEditText.getText().length() == 4 && !nameEditText.isFocused()
				&& !passwordEditText.isFocused()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("captcha", yanzhengmaEditText.getText().toString());
			map.put("oper_type", "1");
			try {
				String response = HttpClientUtil.getMsg(this,
						"/mobile/captcha/validateCaptcha.dos", map);
				Map data = HttpClientUtil.handleMsg(response, Map.class);
				String retCode = (String) data.get("ret_code");
				if (retCode.equals("000")) {

					Drawable drawable = getResources().getDrawable(R.drawable.duihao);

					drawable.setBounds(0, 0, 30, 30);
					yanzhengmaEditText.setCompoundDrawables(null, null, drawable, null);
					isYz = true;
					setToast("验证码校验成功");
					setClick();
				} else {
					isYz = false;

					Drawable drawable = getResources().getDrawable(R.drawable.chahao);

					drawable.setBounds(0, 0, 30, 30);
					yanzhengmaEditText.setCompoundDrawables(null, null, drawable, null);

					setToast((String) data.get("ret_msg"));
				}
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}

		} else if (yanzhengmaEditText.getText().length() != 4) {
			yanzhengmaEditText.setCompoundDrawables(null, null, null, null);
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// This runs before afterTextChanged, so setClick runs twice per edit. The later calls pick
		// up the flags that the server replies changed.
		setClick();// 判断按钮的click

	}

	/**
	 * 函数名称 : setClick 参数 : 使用说明 ：改变button的点击事件
	 * 
	 * @return : void
	 */
	private void setClick() {
		// In fixed mode, login needs a name, a password, a four-character captcha and a true isYz.
		// For example, name "a", password "b" and captcha "1234" with isYz true give the blue
		// enabled button; captcha "123" gives gray.
		if (isDengLu) {
			if (TextUtils.isEmpty(nameEditText.getText()) || !isYz
					|| TextUtils.isEmpty(passwordEditText.getText())
					|| yanzhengmaEditText.getText().length() != 4) {

				button.setBackgroundResource(R.drawable.gray_stroke);
				button.setEnabled(false);

			} else {
				button.setBackgroundResource(R.drawable.blue_stroke);
				button.setEnabled(true);
			}
		} else if (!isDengLu) {
			// In SMS mode, login needs an 11-character phone, a 6-character code, a true isDuan
			// and a true isPhone.
			if (phoneEditText.getText().length() != 11 || !isDuan || !isPhone
					|| duanxinEditText.getText().length() != 6) {
				button.setBackgroundResource(R.drawable.gray_stroke);
				button.setEnabled(false);
			} else {
				button.setBackgroundResource(R.drawable.blue_stroke);
				button.setEnabled(true);
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false;
		// Only the first back event is handled here, with the same navigation as loginSuccess, and
		// returning true consumes it. Auto-repeated back events fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		
			if (getIntent().getIntExtra("activityResult", 0) == 1) {
				Intent intent = new Intent(this, ProductCurrentBid_Activity.class);
				intent.putExtra("ptp_inve_product_id",
						getIntent().getStringExtra("ptp_inve_product_id"));
				startActivity(intent);
				LoginActivity.this.finish();
			} else {
				LoginActivity.this.finish();
			}
		

			bool = true;
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}
}
