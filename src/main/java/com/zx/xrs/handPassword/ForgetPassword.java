/*
 * Lets the user give up a forgotten gesture password by proving their account password to the
 * server instead. The screen shows the avatar and phone number passed in through the intent extras
 * "icon" and "phone". It keeps the submit button disabled until the password field holds six or
 * more characters. A tap posts the typed password. On the server's "000" reply it clears the local
 * gesture-password record through SQLiteMethod and then opens MainActivity. The database handle is
 * opened once in onCreate and is then used by the click handler.
 */
package com.zx.xrs.handPassword;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.SQLite.SQLiteMethod;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.MainActivity;
import com.zx.xrsa.R;

import java.util.HashMap;
import java.util.Map;

public class ForgetPassword extends Activity {

	private EditText password;
	private Button button;
	private TextView phone;
	private InputMethodManager imm;
	private String icon;
	private ImageView icon_tou;
	private String phoneNum;
	/**
	 * Opened through CommonUtils in onCreate and passed to SQLiteMethod only after a successful
	 * server check.
	 */
	private SQLiteDatabase db=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_forget_hand_password);
		
		db=CommonUtils.create_SQLite(this, db);
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		icon=getIntent().getStringExtra("icon");
		phoneNum=getIntent().getStringExtra("phone");
		
		icon_tou=(ImageView) this.findViewById(R.id.forget_hand_password_user_logo);
		phone=(TextView) this.findViewById(R.id.forget_hand_password_text_phone_number);
		password =(EditText) this.findViewById(R.id.forget_hand_password_edit);
		button =(Button) this.findViewById(R.id.forget_hand_password_button);

		// The button starts disabled and grey, and only the text watcher below can enable it, so
		// an empty field can never be submitted.
		button.setEnabled(false);
		button.setBackgroundResource(R.drawable.gray_stroke);
		
		try {
			// If there is no bitmap for the icon, or fetching it throws HttpException, the avatar
			// falls back to the cs_toux drawable. The bitmap is requested a second time when
			// building the drawable.
			if (null != (HttpClientUtil.getIconBitmap(this, icon))) {
				Drawable drawable = new BitmapDrawable(
						HttpClientUtil.getIconBitmap(this, icon));
				icon_tou.setBackgroundDrawable(drawable);
			} else {
				icon_tou.setBackgroundResource(R.drawable.cs_toux);
			}
		} catch (HttpException e1) {
			icon_tou.setBackgroundResource(R.drawable.cs_toux);
		}
		
		phone.setText(phoneNum);
		
		password.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
                // The check uses length only, for example "12345" (5) keeps the button grey and
                // "123456" (6) enables it. Any later edit runs this check again, which also
                // re-enables the button after a rejected attempt.
                if (password.getText().length() >=6)
                {
                	button.setEnabled(true);
    				button.setBackgroundResource(R.drawable.blue_stroke);
                }
                else
                {
                	button.setEnabled(false);
                	button.setBackgroundResource(R.drawable.gray_stroke);
                }
			}
		});
		
		//点击按钮 
		button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Disabled at once so repeated taps cannot post twice. When the server answers
				// with a ret_code other than "000", the button stays disabled until the text
				// changes. Only the HttpException path below turns it back on.
				button.setEnabled(false);
				button.setBackgroundResource(R.drawable.gray_stroke);

	    		Map<String, String> sendMap =new HashMap<String, String>();
	    		sendMap.put("user_passwd", password.getText().toString());
	    		Map<String, Object>   map =new HashMap<String,Object>();
	    		try {
	    			String json=HttpClientUtil.postMsg(ForgetPassword.this, "/mobile/user/isClearGesturesPasswd.app", sendMap);
	    			map=HttpClientUtil.handleMsg(json, Map.class);
	    			if (CommonUtils.getO(map, "ret_code").toString().equals("000")){
	    				// Success clears the locally stored gesture state, storing an empty
	    				// password, before moving on. On failure the server's ret_msg is shown and
	    				// nothing local changes.
	    				SQLiteMethod.updateHandPassword("2","0","",db);
	    				goToMain();
	    			}else {
	    				String s=CommonUtils.getO(map, "ret_msg");
	    				Toast.makeText(ForgetPassword.this, s, 500).show();
	    			}
					
				} catch (HttpException e) {
					e.printStackTrace();
					button.setEnabled(true);
					button.setBackgroundResource(R.drawable.blue_stroke);
					Toast.makeText(ForgetPassword.this, "网络出错,请重新尝试", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}
	//主界面
	private void goToMain() {
		Toast.makeText(ForgetPassword.this, "验证成功！", Toast.LENGTH_LONG).show();
		 
		Intent intent=new Intent(ForgetPassword.this,MainActivity.class);
		intent.putExtra("msg", 400);
		// NEW_TASK with EXCLUDE_FROM_RECENTS, plus the "msg" extra of 400, is the same launch that
		// GestureVerifyActivity uses to return to MainActivity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(intent);
		}

	public void back(View view) {
		finish();
		}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that reach the activity itself, and not its child views, get here. On
		// ACTION_DOWN they hide the soft keyboard when a focused view with a window token exists.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		return super.onTouchEvent(event);
		}

}
