/*
 * Lets a user change the login password in one of two modes: old password plus image captcha, or
 * an SMS code. Focus-loss listeners on the password fields call server endpoints to check the old
 * password and the new password, mark each field with a tick or cross icon, and record the results
 * in Boolean flags. The text watcher on the SMS-code and captcha fields validates them once they
 * reach a fixed length. Each check ends in setClick, which enables the confirm button from the
 * flags and field contents. sendMessage then posts the change for the active mode, and the label
 * toggles modes and resets fields.
 */
package com.zx.xrs.phone.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.setting.TimeCount;
import com.zx.xrsa.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public class SetLoginPasswordActivity extends Activity implements
		OnClickListener, TextWatcher {
	/**
	 * With String.matches the whole input must match, so this accepts only ASCII letters and
	 * digits with at least one of each, e.g. "abc123" (first branch) or "123abc" (second branch);
	 * "abcdef", "123456" and "abc_12" fail.
	 */
	public static String REGEX_NUMBER_CHAR = "^([a-zA-Z]+([a-zA-Z]*[0-9]+[a-zA-Z]*)+)|([0-9]+([a-zA-Z]+[0-9]*)+)$";
	private TextView textView;

	private LinearLayout dengluLayout;
	private EditText editLogin;
	private EditText editNewLogin;
	private EditText editQueRen;
	private EditText yzEditText;
	private Button btn_yanzheng; // 登录验证码

	private Button btn_queding;

	private LinearLayout duanxinLayout;
	private EditText duanPwdEditText;
	private EditText duanQueEditText;
	private EditText editDuanXin;
	private Button btn_message;
	private InputMethodManager imm;
	/**
	 * True while the old-password layout is shown; setClick and sendMessage pick their rules by
	 * it.
	 */
	private Boolean isDenglu = true;
	/**
	 * Set only after the server accepts the 6-character SMS code in afterTextChanged.
	 */
	private Boolean isDuan = false;
	/**
	 * Set only after the server accepts the 4-character image captcha.
	 */
	private Boolean isYz = false;
	/**
	 * Set when the server accepts the old password; cleared whenever that field regains focus.
	 */
	private Boolean isPwd = false;
	/**
	 * Server acceptance of the new password; both new-password listeners write it, but only the
	 * SMS-mode rule in setClick reads it.
	 */
	private Boolean isPwdS = false;
	/**
	 * Regex result for the new password, written by both new-password listeners; only the
	 * old-password rule in setClick reads it.
	 */
	private Boolean isPwdn = false;
	private TimeCount time;
	private TimeCount timeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_login_password);
		inIt();
	}

	private void inIt() {
		textView = (TextView) findViewById(R.id.set_login_text);
		dengluLayout = (LinearLayout) findViewById(R.id.set_login_denglu);
		editLogin = (EditText) findViewById(R.id.set_login_denglu_password_edit);
		editNewLogin = (EditText) findViewById(R.id.set_login_denglu_new_password_edit);
		editQueRen = (EditText) findViewById(R.id.set_login_denglu_new_password1_edit);
		yzEditText = (EditText) findViewById(R.id.set_login_denglu_duanxin_edit);
		btn_yanzheng = (Button) findViewById(R.id.set_login_denglu_duanxin_button);

		duanxinLayout = (LinearLayout) findViewById(R.id.set_login_duanxin);
		duanPwdEditText = (EditText) findViewById(R.id.set_login_duanxin_password_edit);
		duanQueEditText = (EditText) findViewById(R.id.set_login_duanxin_password1_edit);
		editDuanXin = (EditText) findViewById(R.id.set_login_duanxin_duanxin_edit);
		btn_message = (Button) findViewById(R.id.set_login_duanxin_duanxin_button);

		btn_queding = (Button) findViewById(R.id.setting_password_button);

		// Starts in old-password mode to match isDenglu being true.
		duanxinLayout.setVisibility(View.GONE);
		textView.setOnClickListener(this);
		btn_message.setOnClickListener(this);
		btn_queding.setOnClickListener(this);
		btn_yanzheng.setOnClickListener(this);
		// Both fields share one watcher, and afterTextChanged checks the lengths of both whichever
		// one changed.
		editDuanXin.addTextChangedListener(this);
		yzEditText.addTextChangedListener(this);

		// setCompoundDrawables draws using the drawable's own bounds, so every icon in this class
		// gets 30x30 bounds first or it would not be shown.
		Drawable drawable = getResources().getDrawable(R.drawable.message_);
		drawable.setBounds(0, 0, 30, 30);
		textView.setCompoundDrawables(null, null, drawable, null);
		// The captcha image has to be loaded before the user can type the 4 characters the watcher
		// waits for.
		setBitmap();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		timeCount = new TimeCount(180000, 1000, btn_message);
		// On losing focus, posts the old password with pwd_type "1"; a ret_code of "000" sets
		// isPwd and a tick, anything else a cross.
		editLogin.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("old_pwd", editLogin.getText().toString());
					map.put("pwd_type", "1");
					try {
						String msg = HttpClientUtil.postMsg(
								SetLoginPasswordActivity.this,
								"/mobile/user/validateUserOldpwd.app", map);
						@SuppressWarnings("unchecked")
						Map<String, String> maps = HttpClientUtil.handleMsg(
								msg, Map.class);
						if (maps.get("ret_code").equals("000")) {
							isPwd = true;
							Drawable duihao = getResources().getDrawable(
									R.drawable.duihao);
							duihao.setBounds(0, 0, 30, 30);
							editLogin.setCompoundDrawables(null, null, duihao,
									null);
							setClick();
						} else {
							isPwd = false;
							Drawable chahao = getResources().getDrawable(
									R.drawable.chahao);
							chahao.setBounds(0, 0, 30, 30);
							editLogin.setCompoundDrawables(null, null, chahao,
									null);
							setClick();
						}
					} catch (HttpException e) {
						setToast("错误！");
						e.printStackTrace();
					}
				} else {
					// Regaining focus drops the earlier result, so the old password is checked
					// again every time the user leaves the field.
					isPwd = false;
					editLogin.setCompoundDrawables(null, null, null, null);
					setClick();
				}
			}
		});
		// Only compares the two texts and sets an icon; no flag is written because setClick
		// compares the texts itself.
		editQueRen.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus == false) {
					if (editQueRen.getText().toString()
							.equals(editNewLogin.getText().toString())) {
						setClick();
						Drawable duihao = getResources().getDrawable(
								R.drawable.duihao);
						duihao.setBounds(0, 0, 30, 30);
						editQueRen.setCompoundDrawables(null, null, duihao,
								null);
					} else {
						setToast("两次输入密码不一致！");
						setClick();
						Drawable chahao = getResources().getDrawable(
								R.drawable.chahao);
						chahao.setBounds(0, 0, 30, 30);
						editQueRen.setCompoundDrawables(null, null, chahao,
								null);
					}

				}
			}
		});
		// An empty confirmation counts as a mismatch here, unlike the old-password-mode
		// confirmation listener.
		duanQueEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					if (duanQueEditText.getText().length() == 0
							|| !duanQueEditText.getText().toString()
									.equals(duanPwdEditText.getText()
											.toString())) {
						setToast("两次输入密码不一致！");
						setClick();
						Drawable chahao = getResources().getDrawable(
								R.drawable.chahao);
						chahao.setBounds(0, 0, 30, 30);
						duanQueEditText.setCompoundDrawables(null, null, chahao,
								null);
					} else {
						setClick();
						Drawable duihao = getResources().getDrawable(
								R.drawable.duihao);
						duihao.setBounds(0, 0, 30, 30);
						duanQueEditText.setCompoundDrawables(null, null, duihao,
								null);
					}

				}
			}
		});
		// Runs when the SMS-mode new password loses focus; under 6 characters it fails at once
		// without contacting the server.
		duanPwdEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					if (duanPwdEditText.getText().length() >= 6) {
						Map<String, String> map = new HashMap<String, String>();
						String pwd = duanPwdEditText.getText().toString();
						// The regex result is stored before the request so the server branch below
						// can require both checks for a tick.
						boolean isLetterString = pwd
								.matches(REGEX_NUMBER_CHAR);
						if (!isLetterString) {
							isPwdn = false;
							setClick();
						} else {
							isPwdn = true;
							setClick();
						}
						map.put("passwd", pwd);
						map.put("passwd_type", "1");
						try {
							String msg = HttpClientUtil.postMsg(
									SetLoginPasswordActivity.this,
									"/index/checkUserPwd.app", map);
							@SuppressWarnings("unchecked")
							Map<String, String> maps = HttpClientUtil.handleMsg(
									msg, Map.class);
							// A null reply leaves the icon unchanged and just marks the password
							// as not accepted.
							if (maps == null) {
								isPwdS = false;
								setClick();
							} else if (maps.get("ret_code").equals("000") && isPwdn) {
								isPwdS = true;
								Drawable duihao = getResources().getDrawable(
										R.drawable.duihao);
								duihao.setBounds(0, 0, 30, 30);
								duanPwdEditText.setCompoundDrawables(null, null,
										duihao, null);
								setClick();
							} else {
								isPwdS = false;
								Drawable chahao = getResources().getDrawable(
										R.drawable.chahao);
								chahao.setBounds(0, 0, 30, 30);
								duanPwdEditText.setCompoundDrawables(null, null,
										chahao, null);
								setToast(maps.get("ret_msg"));
								setClick();
							}
						} catch (HttpException e) {
							isPwdS = false;
							setClick();
							setToast("错误！");
							e.printStackTrace();
						}
					} else {
						isPwdS = false;
						Drawable chahao = getResources().getDrawable(
								R.drawable.chahao);
						chahao.setBounds(0, 0, 30, 30);
						duanPwdEditText.setCompoundDrawables(null, null, chahao,
								null);
						setToast("登录密码应在6~18位之间");
						setClick();
					}
				}
			}
		});
		// Same check as the SMS-mode listener, for the old-password mode. Here setClick reads
		// isPwdn, not isPwdS, so the button follows the regex result and the server reply only
		// chooses the icon and toast.
		editNewLogin.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					if (editNewLogin.getText().length() >= 6) {

						Map<String, String> map = new HashMap<String, String>();
						String pwd = editNewLogin.getText().toString();
						boolean isLetterString = pwd
								.matches(REGEX_NUMBER_CHAR);
						if (!isLetterString) {
							isPwdn = false;
							setClick();
						} else {
							isPwdn = true;
							setClick();
						}
						map.put("passwd", pwd);
						map.put("passwd_type", "1");
						try {
							String msg = HttpClientUtil.postMsg(
									SetLoginPasswordActivity.this,
									"/index/checkUserPwd.app", map);
							@SuppressWarnings("unchecked")
							Map<String, String> maps = HttpClientUtil.handleMsg(
									msg, Map.class);
							if (maps == null) {
								isPwdS = false;
								setClick();
							} else if (maps.get("ret_code").equals("000") && isPwdn) {
								isPwdS = true;
								Drawable duihao = getResources().getDrawable(
										R.drawable.duihao);
								duihao.setBounds(0, 0, 30, 30);
								editNewLogin.setCompoundDrawables(null, null,
										duihao, null);
								setClick();
							} else {
								isPwdS = false;
								Drawable chahao = getResources().getDrawable(
										R.drawable.chahao);
								chahao.setBounds(0, 0, 30, 30);
								editNewLogin.setCompoundDrawables(null, null,
										chahao, null);
								setToast(maps.get("ret_msg"));
								setClick();
							}
						} catch (HttpException e) {
							setToast("错误！");
							e.printStackTrace();
						}
					} else {
						isPwdS = false;
						Drawable chahao = getResources().getDrawable(
								R.drawable.chahao);
						chahao.setBounds(0, 0, 30, 30);
						editNewLogin.setCompoundDrawables(null, null, chahao,
								null);
						setToast("登录密码应在6~18位之间");
						setClick();
					}
				}
			}
		});
	}

	/**
	 * Fetches the captcha image for type "3" and shows it as the captcha button's background. The
	 * typed captcha is cleared only when a new image arrives, so an earlier entry is not matched
	 * against a new picture; on failure the old image and text stay.
	 */
	private void setBitmap() {
		Bitmap bitmap = null;
		try {
			bitmap = HttpClientUtil.getHttpBitmap(
					SetLoginPasswordActivity.this,
					"/mobile/captcha/sendCaptcha.dos", "3");
		} catch (HttpException e) {
			e.printStackTrace();
		}
		if (bitmap != null) {
			yzEditText.setText("");
			btn_yanzheng.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}

	}

	/**
	 * A touch on the empty background hides the soft keyboard; focus does not change, so no
	 * focus-loss check runs from this.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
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
		// Switches modes. The fields of the mode being entered are cleared, all password icons
		// removed and the confirm button disabled until setClick passes again; entering
		// old-password mode also reloads the captcha. The label then names the mode the next tap
		// will switch to.
		case R.id.set_login_text:

			if (isDenglu) {
				dengluLayout.setVisibility(View.GONE);
				duanxinLayout.setVisibility(View.VISIBLE);
				duanPwdEditText.setText("");
				duanQueEditText.setText("");
				editDuanXin.setText("");
				editNewLogin.setCompoundDrawables(null, null, null, null);
				duanPwdEditText.setCompoundDrawables(null, null, null, null);
				duanQueEditText.setCompoundDrawables(null, null, null, null);
				editQueRen.setCompoundDrawables(null, null, null, null);
				btn_queding.setBackgroundResource(R.drawable.gray_stroke);
				btn_queding.setEnabled(false);
				isDenglu = false;
				textView.setText("通过原始密码修改");
			} else {
				duanxinLayout.setVisibility(View.GONE);
				dengluLayout.setVisibility(View.VISIBLE);
				editLogin.setText("");
				editNewLogin.setText("");
				editQueRen.setText("");
				setBitmap();
				editNewLogin.setCompoundDrawables(null, null, null, null);
				duanPwdEditText.setCompoundDrawables(null, null, null, null);
				duanQueEditText.setCompoundDrawables(null, null, null, null);
				editQueRen.setCompoundDrawables(null, null, null, null);
				btn_queding.setBackgroundResource(R.drawable.gray_stroke);
				btn_queding.setEnabled(false);
				isDenglu = true;
				textView.setText("通过短信密码修改");
			}
			break;
		// Clears the SMS-code field and disables the send button at once so repeated taps cannot
		// send again during the request.
		case R.id.set_login_duanxin_duanxin_button:
			editDuanXin.setText("");
			btn_message.setEnabled(false);
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_phone", "");
				map.put("oper_type", "14");
				String msg = HttpClientUtil.getMsg(
						SetLoginPasswordActivity.this,
						"/mobile/sms/sendSmsPwd.dos", map, 2);
				@SuppressWarnings("unchecked")
				Map<String, String> handleMsg = HttpClientUtil.handleMsg(msg,
						Map.class);
				// The countdown starts only after the server confirms the send; on refusal or
				// exception the button is re-enabled so the user can retry.
				if (handleMsg.get("ret_code").equals("000")) {
					timeCount.start();
					setToast("短信码发送成功");
				} else {
					setToast(handleMsg.get("ret_msg"));
					btn_message.setEnabled(true);
				}
			} catch (HttpException e) {
				btn_message.setEnabled(true);
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				btn_message.setEnabled(true);
				e.printStackTrace();
			}
			break;
		// Tapping the captcha image fetches a new one.
		case R.id.set_login_denglu_duanxin_button:
			setBitmap();
			break;
		case R.id.setting_password_button:
			sendMessage();
			break;

		default:
			break;
		}
	}

	/**
	 * Submits the change for the active mode, checking again that password and confirmation match
	 * before sending.
	 */
	private void sendMessage() {
		if (isDenglu) {
			if (!editNewLogin.getText().toString()
					.equals(editQueRen.getText().toString())) {
				setToast("两次输入密码不一致！");
				setClick();
			} else {

				// Old-password mode sends old password, new password and captcha together, so the
				// server sees all three in one request.
				Map<String, String> map = new HashMap<String, String>();
				map.put("old_pwd", editLogin.getText().toString());
				map.put("new_pwd", editNewLogin.getText().toString());
				map.put("captcha", yzEditText.getText().toString());

				try {
					String msg = HttpClientUtil.postMsg(
							SetLoginPasswordActivity.this,
							"/mobile/user/updatePwdByOldpwd.app", map);
					System.out.println("-----------原始密码修改登录密码：" + msg);
					@SuppressWarnings("unchecked")
					Map<String, String> maps = HttpClientUtil.handleMsg(msg,
							Map.class);
					// On success the HTTP session is cleared before the dialog sends the user to
					// the login screen; the SMS branch below does not clear it.
					if (maps.get("ret_code").equals("000")) {
						HttpClientUtil.setSessionNull();
						setDialog("修改成功", "修改登录密码成功！");
					} else {
						setToast(maps.get("ret_msg"));
					}
				} catch (HttpException e) {
					e.printStackTrace();
				}
			}
		} else {
			if (!duanPwdEditText.getText().toString()
					.equals(duanQueEditText.getText().toString())) {
				setToast("两次输入密码不一致！");
				setClick();
			} else {

				// SMS mode sends the SMS code and new password; the confirmation field is only
				// compared locally.
				Map<String, String> map = new HashMap<String, String>();
				map.put("sms_pwd", editDuanXin.getText().toString());
				map.put("new_pwd", duanPwdEditText.getText().toString());

				try {
					String msg = HttpClientUtil.postMsg(
							SetLoginPasswordActivity.this,
							"/mobile/user/updatePwdBySms.app", map);
					System.out.println("-------------短信码修改登录密码：" + msg);
					@SuppressWarnings("unchecked")
					Map<String, String> maps = HttpClientUtil.handleMsg(msg,
							Map.class);
					if (maps.get("ret_code").equals("000")) {
						setDialog("修改成功", "修改登录密码成功！");
					} else {
						setToast(maps.get("ret_msg"));
					}
				} catch (HttpException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Shows a result dialog whose positive button opens LoginActivity.
	 */
	private void setDialog(String title, String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						
						Intent intent = new Intent(SetLoginPasswordActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				}).create().show();
	}

	/**
	 * Any pause finishes the activity, so leaving it, including via the dialog's LoginActivity,
	 * discards all typed input and flags.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}

	private void setToast(String msg) {
		Toast toast = Toast.makeText(this, msg, 500);
		toast.show();
	}

	/* 验证短信，登录密码验证码 */
	@Override
	public void afterTextChanged(Editable s) {
		// Runs first so the button reflects every edit, including a field dropping below its
		// required length.
		setClick();

		// Validates the SMS code once it is exactly 6 characters and none of the listed input
		// fields has focus; the code field itself is not listed, so typing the sixth digit there
		// triggers the request.
		if (editDuanXin.getText().length() == 6 && !duanPwdEditText.isFocused()
				&& !duanQueEditText.isFocused() && !editLogin.isFocused()
				&& !editNewLogin.isFocused() && !editQueRen.isFocused()
				&& !yzEditText.isFocused()) {

			Map<String, String> map = new HashMap<String, String>();
			map.put("sms_pwd", editDuanXin.getText().toString());
			map.put("oper_type", "14");
			// Cleared before the request so the button stays off while the code is being checked.
			isDuan = false;
			setClick();
			try {
				String msg = HttpClientUtil.getMsg(
						SetLoginPasswordActivity.this,
						"/mobile/sms/validateSmsPwd.dos", map);
				@SuppressWarnings("unchecked")
				Map<String, String> maps = HttpClientUtil.handleMsg(msg,
						Map.class);
				if (maps.get("ret_code").equals("000")) {
					Drawable duihao = getResources().getDrawable(
							R.drawable.duihao);
					duihao.setBounds(0, 0, 30, 30);
					editDuanXin.setCompoundDrawables(null, null, duihao, null);
					isDuan = true;
					setClick();
				} else {
					isDuan = false;
					Drawable chahao = getResources().getDrawable(
							R.drawable.chahao);
					chahao.setBounds(0, 0, 30, 30);
					editDuanXin.setCompoundDrawables(null, null, chahao, null);
					setClick();
				}
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
		} else {
			// Any length other than 6 removes the stale icon; the flag is left as it is.
			if (editDuanXin.getText().length() != 6) {
				editDuanXin.setCompoundDrawables(null, null, null, null);
			}
		}

		// Validates the captcha with oper_type "3" once it is exactly 4 characters and no
		// old-password-mode password field has focus.
		if (yzEditText.getText().length() == 4 && !editLogin.isFocused()
				&& !editNewLogin.isFocused() && !editQueRen.isFocused()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("captcha", yzEditText.getText().toString());
			map.put("oper_type", "3");
			try {
				String msg = HttpClientUtil.getMsg(
						SetLoginPasswordActivity.this,
						"/mobile/captcha/validateCaptcha.dos", map);
				@SuppressWarnings("unchecked")
				Map<String, String> maps = HttpClientUtil.handleMsg(msg,
						Map.class);
				if (maps.get("ret_code").equals("000")) {
					Drawable duihao = getResources().getDrawable(
							R.drawable.duihao);
					duihao.setBounds(0, 0, 30, 30);
					yzEditText.setCompoundDrawables(null, null, duihao, null);
					isYz = true;
					setClick();
				} else {
					isYz = false;
					Drawable chahao = getResources().getDrawable(
							R.drawable.chahao);
					chahao.setBounds(0, 0, 30, 30);
					yzEditText.setCompoundDrawables(null, null, chahao, null);
					setClick();
				}
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}

		} else {
			// Any length other than 4 removes the captcha icon.
			if (yzEditText.getText().length() != 4) {
				yzEditText.setCompoundDrawables(null, null, null, null);
			}

		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)

	{

	}

	/**
	 * Recomputes the confirm button. Old-password mode needs old, new and confirm each at least 6
	 * characters, new equal to confirm, a 4-character captcha, and isYz, isPwd and isPwdn true.
	 * SMS mode needs new and confirm at least 6 and equal, a 6-character code, and isDuan and
	 * isPwdS. E.g. SMS mode with "abc123" twice and an accepted code "123456" turns the button
	 * blue and enabled.
	 */
	private void setClick() {

		if (isDenglu) {
			if (editLogin.getText().length() >= 6
					&& isYz
					&& isPwd
					&& isPwdn
					&& editNewLogin.getText().length() >= 6
					&& editQueRen.getText().length() >= 6
					&& editNewLogin.getText().toString()
							.equals(editQueRen.getText().toString())
					&& yzEditText.getText().length() == 4) {
				btn_queding.setBackgroundResource(R.drawable.blue_stroke);
				btn_queding.setEnabled(true);
			} else {
				btn_queding.setBackgroundResource(R.drawable.gray_stroke);
				btn_queding.setEnabled(false);
			}
		} else if (!isDenglu) {
			if (duanPwdEditText.getText().length() >= 6
					&& isDuan
					&& isPwdS
					&& duanQueEditText.getText().length() >= 6
					&& duanPwdEditText.getText().toString()
							.equals(duanQueEditText.getText().toString())
					&& editDuanXin.getText().length() == 6) {
				btn_queding.setBackgroundResource(R.drawable.blue_stroke);
				btn_queding.setEnabled(true);
			} else {
				btn_queding.setBackgroundResource(R.drawable.gray_stroke);
				btn_queding.setEnabled(false);
			}
		}
	}
}
