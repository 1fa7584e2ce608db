/*
 * Real-name verification form with name, ID number and a 4-character image captcha. The captcha
 * image is fetched as a bitmap and shown as the background of the captcha button; tapping it
 * fetches a new one. When the captcha field reaches 4 characters the server checks it, and isYz
 * records the outcome. setClick enables submit only when isYz is true, both other fields are
 * filled and the captcha is 4 characters long. Submitting posts all three values; success shows a
 * dialog that closes the screen, failure loads a new captcha. The HTTP calls are made directly
 * from these UI callbacks.
 */
package com.zx.xrs.phone.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrsa.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 实名认证
 *
 */
public class ConfirmNameActivity extends Activity implements OnClickListener,
		TextWatcher {
	private EditText nameEditText, personEditText, yzEditText;
	private Button yzButton, submitButton;
	/**
	 * Result of the last server captcha check; it feeds setClick.
	 */
	private boolean isYz = false;
	private InputMethodManager imm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_name);
		inIt();
	}

	private void inIt() {
		nameEditText = (EditText) findViewById(R.id.confirm_name_edit);
		personEditText = (EditText) findViewById(R.id.confirm_number_edit);
		yzEditText = (EditText) findViewById(R.id.confirm_duanxin_edit);
		yzButton = (Button) findViewById(R.id.confirm_yanzhengma_button);
		submitButton = (Button) findViewById(R.id.confirm_button);
		
		nameEditText.addTextChangedListener(this);
		personEditText.addTextChangedListener(this);
		yzEditText.addTextChangedListener(this);
		imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		yzButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		// Submit starts gray and disabled until setClick finds the form complete.
		submitButton.setBackgroundResource(R.drawable.gray_stroke);
		submitButton.setEnabled(false);
		setBitmap();
	}
	

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_yanzhengma_button:
			setBitmap();
			break;
		case R.id.confirm_button:
			submitMessage();
			break;
		default:
			break;
		}

	}

	private void setBitmap() {
		Bitmap bitmap = null;
		try {
			bitmap = HttpClientUtil.getHttpBitmap(this,
					"/mobile/captcha/sendCaptcha.dos", "2");
		} catch (HttpException e) {
			e.printStackTrace();
		}
		if (bitmap != null) {
			// Clearing the field fires the TextWatcher: onTextChanged disables submit and
			// afterTextChanged removes the tick or cross, so an answer typed for the old image
			// cannot be sent.
			yzEditText.setText("");
			yzButton.setBackgroundDrawable(new BitmapDrawable((bitmap)));
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The shared watcher also fires for the name and ID fields; the focus check keeps edits
		// there from sending the captcha again, e.g. typing the 4th captcha character sends one
		// request while later name edits send none.
		if (yzEditText.getText().length() == 4 && !nameEditText.isFocused() && !personEditText.isFocused()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("captcha", yzEditText.getText().toString());
			map.put("oper_type", "2");
			try {
				String msg = HttpClientUtil.getMsg(this,
						"/mobile/captcha/validateCaptcha.dos", map);

				Map<String, String> result = HttpClientUtil
						.handleMsg(msg, Map.class);
				if (result == null) {
					setToast("连接服务器超时");
				} else if (result.get("ret_code").equals("000")) {
					isYz = true;
					Drawable drawable = getResources().getDrawable(R.drawable.duihao);
					// setCompoundDrawables draws nothing without bounds, so a 30x30 box is set
					// here.
					drawable.setBounds(0, 0, 30, 30);
					yzEditText.setCompoundDrawables(null, null, drawable, null);
					setToast("验证码校验成功");
					// Called again because onTextChanged ran setClick before isYz was updated by
					// this check.
					setClick();
				} else {
					isYz = false;
					Drawable drawable = getResources().getDrawable(R.drawable.chahao);
					drawable.setBounds(0, 0, 30, 30);
					yzEditText.setCompoundDrawables(null, null, drawable, null);
					setToast(result.get("ret_msg"));
					setClick();
				}
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				Toast.makeText(this, "连接服务器超时", 500).show();
				e.printStackTrace();
			}
		} else if (yzEditText.getText().length() != 4){
			// Only the icon is cleared; isYz keeps its value, but the length test in setClick
			// still keeps submit disabled.
			yzEditText.setCompoundDrawables(null, null, null, null);
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every edit of any of the three fields, so the button state follows the form.
		setClick();
	}

	/**
	 * 判断按钮是否可点击
	 */
	private void setClick() {
		// Example: isYz true, name "A", ID filled and captcha "ab1" (3 chars) leaves submit gray
		// and disabled until the 4th character.
		if (isYz && !TextUtils.isEmpty(nameEditText.getText()) && !TextUtils.isEmpty(personEditText.getText()) && (yzEditText.getText().length() == 4) ) {
			submitButton.setBackgroundResource(R.drawable.blue_stroke);
			submitButton.setEnabled(true);
		} else {
			submitButton.setBackgroundResource(R.drawable.gray_stroke);
			submitButton.setEnabled(false);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 隐藏软键盘
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	private void setToast(String text) {
		Toast.makeText(this, text, 500).show();
	}

	/**
	 * Pressing the positive button finishes the activity, returning to the previous screen.
	 */
	protected void setDialog(String text) {
		new AlertDialog.Builder(this)
		.setTitle("申请成功")
		.setMessage(text)
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						finish();
					}
				}).create().show();
	}

	/**
	 * 提交信息
	 */
	private void submitMessage() {
		// Disabled during the request; after a null result it stays disabled until a field edit
		// runs setClick again.
		submitButton.setBackgroundResource(R.drawable.gray_stroke);
		submitButton.setEnabled(false);
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_name", nameEditText.getText().toString());
			map.put("user_id_card", personEditText.getText().toString());
			map.put("captcha", yzEditText.getText().toString());

			String msg = HttpClientUtil.postMsg(ConfirmNameActivity.this,
					"/mobile/user/realNameVerify.app", map);
			Map<String, String> result = HttpClientUtil
					.handleMsg(msg, Map.class);
			if (result == null) {
				setToast("连接服务器超时");
			} else if (result.get("ret_code").equals("000")) {
				setDialog("实名认证申请成功。\n您可在【我的账户-实名认证】下查看。");
				
			} else {
				setToast(result.get("ret_msg"));
				// A new image clears the captcha field, which disables submit until a new code is
				// typed and checked.
				setBitmap();
			}

		} catch (HttpException e1) {
			// A session-out exception type asks the user to log in again; any other exception type
			// shows the timeout message.
			setToast("seesion_out".equals(e1.getException_type()) ? "登录异常，请重新登录" : "连接服务器超时");
			e1.printStackTrace();
		}

	}

}
