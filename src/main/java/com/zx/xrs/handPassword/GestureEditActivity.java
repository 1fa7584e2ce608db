/*
 * Records a new gesture password by making the user draw it twice and then saving it to the
 * server. The drawing area is a GestureContentView built with false and an empty string, and it
 * reports each finished drawing through onGestureCodeInput. The first valid drawing is kept in
 * mFirstPassword and shown on the LockIndicator. The next drawing is compared with it, and a match
 * is sent by savePassword. The flag mIsFirstInput ties these steps together: it becomes false
 * after any accepted drawing and goes back to true only when the reset text is clicked.
 */
package com.zx.xrs.handPassword;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.SQLite.SQLiteMethod;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 手势编辑界面<br>
 * 
 */
public class GestureEditActivity extends Activity implements
		View.OnClickListener {
	public static final String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";

	public static final String PARAM_PHONE_NUMBER = "PARAM_PHONE_NUMBER"; 

	public static final String PARAM_IS_FIRST_ADVICE = "PARAM_IS_FIRST_ADVICE"; 


	private GestureContentView mGestureContentView; // 手势内容区
	private FrameLayout mGestureContainer;

	private String mParamPhoneNumber; // 电话号码
	private int mParamIntentCode; // 意图吗

	private String mParamSetUpcode = null; //新密码

	private TextView mTextTip; // 提示
	private TextView mTextReset; // 重新设置

	// 显示结果-9宫格
	private LockIndicator mLockIndicator;

	/**
	 * 是否是第一次输入
	 */
	private boolean mIsFirstInput = true;

	/**
	 * 从上一次绘制的
	 */
	private String mFirstPassword = null;

	/**
	 * 确认输入的
	 */
	private String mConfirmPassword = null;
	
	private SQLiteDatabase db=null;

	/**
	 * Set only by savePassword. It stays false when the server rejects the gesture and becomes
	 * true only on an HttpException. Only in that case does the screen stay open after a matching
	 * second drawing.
	 */
	private boolean mSaveFailed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_gesture_edit);


		setUpViews();
		setUpListeners();
	}

	/**
	 * 初始化控件
	 */
	private void setUpViews() {
		db=CommonUtils.create_SQLite(this, db);
		mTextReset = (TextView) findViewById(R.id.text_reset);

		mTextReset.setClickable(false);
		mLockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);

		mTextTip = (TextView) findViewById(R.id.text_tip);
		mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		mGestureContentView = new GestureContentView(this, false, "", new GestureDrawline.GestureCallBack() {

			@Override
			public void onGestureCodeInput(String inputCode) {
				// A drawing that is too short is cleared at once. The early return leaves
				// mIsFirstInput unchanged, so the user stays on the same step.
				if (!isInputPassValidate(inputCode)) {
					mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>最少链接4个点, 请重新输入</font>"));
					mGestureContentView.clearDrawlineState(0L);
					
					return;
				}
				// First step: keep the code, show it on the indicator, clear the board, and style
				// the reset text in blue with the reset label.
				if (mIsFirstInput) {
					mFirstPassword = inputCode;
					updateCodeList(inputCode);

					mGestureContentView.clearDrawlineState(0L);
					mTextReset.setClickable(true);
					mTextReset.setTextColor(getResources().getColor(
							R.color.main_text_blue));
					mTextReset.setText(getString(R.string.reset_gesture_code));
				} else {
					// Second step. After a mismatch mIsFirstInput stays false, so each later
					// drawing is compared again with the same mFirstPassword until reset is
					// clicked.
					if (inputCode.equals(mFirstPassword)) {
						mGestureContentView.clearDrawlineState(0L);
						savePassword(inputCode);

						if (!mSaveFailed) {
							finish();
						}
					} else {
						mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>与上一次绘制不一致，请重新绘制</font>"));
						// 左右移动动画
						Animation shakeAnimation = AnimationUtils.loadAnimation(
								GestureEditActivity.this, R.anim.shake);
						mTextTip.startAnimation(shakeAnimation);
						// 保持绘制的线，1.3秒后清除
						mGestureContentView.clearDrawlineState(1300L);
					}
				}
				// Reached after both accepted branches, so a valid first drawing always moves the
				// screen on to confirmation.
				mIsFirstInput = false;
				
			}

			@Override
			public void checkedSuccess() {
				
			}

			@Override
			public void checkedFail() {
				
			}
		});
		// 设置手势解锁显示到哪个布局里面
		mGestureContentView.setParentView(mGestureContainer);
		// Starts the indicator with an empty path so no point appears selected before the first
		// drawing.
		updateCodeList("");
	}

	// 保存到服务器
	private void savePassword(String password) {
		Map<String, String> send = new HashMap<String, String>();
		// is_open_gestures_passwd 0关闭，1开启
		send.put("is_open_gestures_passwd","1");
		send.put("gestures_passwd", password);
		// Reset before each request so that a failure from an earlier attempt does not keep the
		// screen open after a later attempt succeeds.
		mSaveFailed = false;
		try {
			String result = HttpClientUtil.postMsg(this, "/mobile/user/saveGesturesPwd.app", send);
			Map<String,Object> map = HttpClientUtil.handleMsg(result, Map.class);
			// Only a "000" reply updates the local gesture record with the new password and stores
			// isStartApp as true. Any other code just shows ret_msg.
			if(CommonUtils.getO(map, "ret_code").equals("000")){
				Toast.makeText(this, "设置成功", 500).show();
				SQLiteMethod.updateHandPassword("2","1",password,db);
				SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(this);
				final SharedPreferences.Editor e = sprefs.edit();
				e.putBoolean("isStartApp", true);
				e.commit();
			}else{
				Toast.makeText(this, CommonUtils.getO(map,"ret_msg").toString(), 500).show();
			}
		} catch (HttpException e) {
			e.printStackTrace();
			mSaveFailed = true;
			Toast.makeText(this, "保存失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * 添加界面监听器
	 */
	private void setUpListeners() {
		mTextReset.setOnClickListener(this);
	}

	/**
	 * 更新已经输入的密码
	 * 
	 * @param inputCode
	 */
	private void updateCodeList(String inputCode) {
		// 更新输入位置
		mLockIndicator.setPath(inputCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_reset: // 重新绘制
			// Sends the next valid drawing back to the first step and clears the indicator. The
			// old mFirstPassword remains until it is overwritten.
			mIsFirstInput = true;
			updateCodeList("");
			mTextTip.setText(getString(R.string.set_gesture_pattern));
			break;
		default:
			break;
		}
	}

	/**
	 * 检查用户输入手势密码是否合法
	 * 
	 * @param inputPassword
	 * @return
	 */
	private boolean isInputPassValidate(String inputPassword) {
		// The check uses string length only, for example a code of length 3 is rejected and one of
		// length 4 is accepted. Null and empty input are rejected as well.
		if (TextUtils.isEmpty(inputPassword) || inputPassword.length() < 4) {
			return false;
		}
		return true;
	}
	
	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish() ;
	}
}
