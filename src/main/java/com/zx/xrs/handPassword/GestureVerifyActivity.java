/*
 * Asks the user to draw the stored gesture password, then takes an action chosen by the intent
 * code. The expected pattern arrives in the "password" extra and goes to a GestureContentView
 * built with true. That view reports through checkedSuccess or checkedFail, and onGestureCodeInput
 * is left empty here. At the same time a background thread loads the account info into the shared
 * map field. It then posts to a Handler, which fills in the avatar and phone number on the UI
 * thread or reacts to session and connection errors. On success, code 1 marks the app as started,
 * code 3 opens GestureEditActivity, code 4 switches the gesture password off on the server, and
 * every code then closes this screen.
 */
package com.zx.xrs.handPassword;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.SQLite.SQLiteMethod;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.phone.ui.FragmentAccount;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.MainActivity;
import com.zx.xrsa.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class GestureVerifyActivity extends Activity implements View.OnClickListener {

	//放回layout
	private RelativeLayout mTopLayout;
	private ImageView mImgUserLogo; // 用户头像
	private TextView mTextPhoneNumber; // 电话号码

	// 手势密码继续区
	private FrameLayout mGestureContainer; 
	private GestureContentView mGestureContentView;

	private TextView mTextTip; // 提示：请绘制手势密码、密码错误
	private TextView mTextForget; // 忘记手势密码

	private long mExitTime = 0;
	private String mParamPhoneNumber; // 电话号码
	public static final String PARAM_PHONE_NUMBER = "PARAM_PHONE_NUMBER";
	public static final String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";
	/**
	 * 界面工作状态
	 */
	private int mParamIntentCode = 0; 
	/**
	 * The pattern the drawing must match, taken as-is from the intent and handed to
	 * GestureContentView.
	 */
	private String password;//密码
	 private Drawable drawable;
	/**
	 * Set only by AccountAdapter, so it is null until the account request finishes. It is
	 * forwarded to ForgetPassword as the "icon" extra.
	 */
	private String icon;//头像
	private SQLiteDatabase db=null;
	/**
	 * Replaced by the background thread and then read on the UI thread by the handler and the
	 * forget-password click. Until the account loads it is the empty map created here.
	 */
	private Map<String, String> map=new HashMap<String,String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_gesture_verify);

		
        ObtainExtraData();
		setUpViews();
		setUpListeners();
	}
    // 获取上一个传递的值
	private void ObtainExtraData() {
		// With no extra the code is 0, which matches no case in checkedSuccess, so a correct
		// drawing then only shows the toast and finishes.
		mParamIntentCode = getIntent().getIntExtra(PARAM_INTENT_CODE, 0);
		password=getIntent().getStringExtra("password");
	}

	/**
	 * 初始化控件
	 */
	private void setUpViews() {
		db=CommonUtils.create_SQLite(this, db);
		//布局
		mTopLayout=(RelativeLayout) findViewById(R.id.top_layout);
		//用户头像
		mImgUserLogo = (ImageView) findViewById(R.id.user_logo);
		
		//加载图片
		new Thread() {
    		// Runs the network call away from the UI thread. It stores the result in the map field
    		// before posting message 1, so the handler reads the loaded data.
    		public void run() {
				try {
					map=getAccount();
					handler.sendEmptyMessage(1);
				} catch (HttpException e) {
					// The exception type picks the message: "seesion_out" sends 102 (back to
					// main), and "HostConnectException" or a connect timeout sends 103 (timeout
					// toast). Any other HttpException type sends nothing.
					if(e.getException_type().equals("seesion_out")){
						handler.sendEmptyMessage(102);
					} else if (e.getException_type().equals("HostConnectException")) {
						handler.sendEmptyMessage(103);
					}
				} catch (ConnectTimeoutException e) {
					handler.sendEmptyMessage(103);
				}catch (Exception e) {
					e.printStackTrace();
					if(e instanceof HttpHostConnectException){
						new HttpException().setException_type("HostConnectException");
					}
				}
			};
		}.start();
		
		// 手机号
		mTextPhoneNumber = (TextView) findViewById(R.id.text_phone_number);
		// 提示
		mTextTip = (TextView) findViewById(R.id.text_tip);
		mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		// 忘记手势密码
		mTextForget = (TextView) findViewById(R.id.text_forget_gesture);

		// Code 3 means the old pattern must be confirmed before a new one is drawn, so the tip is
		// shown right away.
		if (mParamIntentCode == 3) {
			mTextTip.setVisibility(View.VISIBLE);
			mTextTip.setText("请输入原始手势密码！");
		}
		// 初始化一个手势面板
		mGestureContentView = new GestureContentView(this,true,password,
				new GestureDrawline.GestureCallBack() {

					@Override
					public void onGestureCodeInput(String inputCode) {

					}

					@Override
					public void checkedSuccess() {
						mGestureContentView.clearDrawlineState(0L);
						Toast.makeText(GestureVerifyActivity.this, "密码正确", 1000).show();
						// Intent codes: 1 stores isStartApp as true, 3 starts GestureEditActivity,
						// and 4 calls closeHand, which runs its request before finish. Any other
						// code falls through to finish.
						switch (mParamIntentCode){
							case 1:
								// 是否是启动app
								SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(GestureVerifyActivity.this);
								SharedPreferences.Editor e = sprefs.edit();
								e.putBoolean("isStartApp", true);
								e.commit();
								break;
							case 3: //重新绘制
								Intent setHandIntent=new Intent(GestureVerifyActivity.this, GestureEditActivity.class);
								startActivity(setHandIntent);
								break;
							case 4: //关闭手势密码
								closeHand();
								break;
						}
						finish();
					}

					@Override
					public void checkedFail() {
						// The wrong path stays drawn for 1300 ms before it is cleared, while the
						// red tip shakes.
						mGestureContentView.clearDrawlineState(1300L);
						mTextTip.setVisibility(View.VISIBLE);
						mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>密码错误</font>"));
						
						// 左右移动动画
						Animation shakeAnimation = AnimationUtils.loadAnimation(GestureVerifyActivity.this, R.anim.shake);
						mTextTip.startAnimation(shakeAnimation);
					}
				});

		// 设置手势解锁显示到哪个布局里面
		mGestureContentView.setParentView(mGestureContainer);
	}

	/**
	 * 添加界面监听器
	 */
	private void setUpListeners() {
		mTextForget.setOnClickListener(this);
	}

	/**
	 * 获取以*号来代替手机号的中间4位数
	 */
	private String getProtectedMobile(String phoneNumber) {
		String protectedNumber = "";
		// Masks digits 4 to 7, for example "12345678901" becomes "123****8901". Characters after
		// the eleventh are dropped. Null or shorter input gives "".
		if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() >= 11) {
			StringBuilder sb = new StringBuilder();
			sb.append(phoneNumber.subSequence(0, 3));
			sb.append("****");
			sb.append(phoneNumber.subSequence(7, 11));
			protectedNumber = sb.toString();
		}
		return protectedNumber;
	}
	  @SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text_forget_gesture: // 忘记手势密码
				Intent intent = new Intent(GestureVerifyActivity.this, ForgetPassword.class);
				intent.putExtra("icon", icon);
			    // Sends the current avatar icon and user_phone from the account map. Both depend
			    // on the background load having finished.
			    intent.putExtra("phone", CommonUtils.getV(map, "user_phone").toString());
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	  // 关闭手势密码
	  private void closeHand(){
			Map<String, String> send = new HashMap<String, String>();
			// is_open_gestures_passwd 0关闭，1开启
			send.put("is_open_gestures_passwd","0");
			send.put("gestures_passwd", "");
			// On "000" the local gesture record is cleared with an empty password. A rejection or
			// a network error only shows a toast, and the screen still finishes afterwards.
			try {
				String result = HttpClientUtil.postMsg(this, "/mobile/user/saveGesturesPwd.app", send);
				Map<String,Object> map = HttpClientUtil.handleMsg(result, Map.class);
				if(CommonUtils.getO(map, "ret_code").toString().equals("000")){
					SQLiteMethod.updateHandPassword("2","0","",db);
				}else{
					Toast.makeText(this, CommonUtils.getO(map,"ret_msg"), 500).show();
				}
			} catch (HttpException e) {
				e.printStackTrace();
				Toast.makeText(this, "关闭手势密码失败，请检查网络", Toast.LENGTH_LONG).show();
			}
			
		}
	  //请求头像数据
		@SuppressWarnings("unchecked")
		private Map<String, String> getAccount() throws HttpException, ConnectTimeoutException {
			Map<String, String> map=new HashMap<String,String>();
			Map<String ,String> sendmodel=null;
			// A GET with no parameters, which relies on the HttpClientUtil session for the user.
			// The parsed reply becomes the map that AccountAdapter reads.
			String result = HttpClientUtil.getMsg(this, "/info/getUserAccountInfo_v2.app" , sendmodel );
			map= HttpClientUtil.handleMsg(result,Map.class);
			System.out.println("--------------------"+map);
			return map;
		}
	 
	 //控件与数据绑定  
	   @SuppressWarnings("deprecation")
		public void AccountAdapter(Map<String, String> map) {
		
	    	icon=CommonUtils.getV(map, "favicon_url");
		    try {
				// Uses the same avatar fallback as ForgetPassword: the cs_toux drawable when there
				// is no bitmap or when HttpException is thrown.
				if (null != (HttpClientUtil.getIconBitmap(this,icon))) {
					drawable = new BitmapDrawable(HttpClientUtil.getIconBitmap(this,icon));
					mImgUserLogo.setBackgroundDrawable(drawable);
				}else{
					mImgUserLogo.setBackgroundResource(R.drawable.cs_toux);
				}
			} catch (HttpException e) {
				mImgUserLogo.setBackgroundResource(R.drawable.cs_toux);
			}
		   mTextPhoneNumber.setText(CommonUtils.getV(map, "user_phone").toString());
	   }
	   /**
	    * Created while the activity is constructed, so handleMessage runs on the UI thread.
	    * Message 1 binds the account data, 102 goes back to main, 103 shows a timeout toast, and
	    * other values are ignored.
	    */
	   Handler handler = new Handler(){ 
	    	 public void handleMessage(Message msg) { 
	    		 switch (msg.what){
	    		 case 1:
	    			 AccountAdapter(map);
	    			 break;
					   case 102:
						   //异常退出
						   goToMain();
					   break;
					   case  103:
						   Toast.makeText(GestureVerifyActivity.this,"连接服务器超时", 500).show();
					   break;
	    	 }
	    	 };  
	    	 }; 
	 //主界面
	 private void goToMain(){
		 Toast.makeText(this,"登录异常，请重新登录",Toast.LENGTH_LONG).show();
		 Intent intent=new Intent(this,MainActivity.class);
			// Same relaunch of MainActivity as in back and onKeyDown, with "msg" set to 400.
			intent.putExtra("msg", 400);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivity(intent);
		}
	 
	 //返回
	 public void back(View view) {
		 // When opened with code 1, back does not just close the screen. It sets
		 // FragmentAccount.initCount to 1 and relaunches MainActivity. Other codes simply finish.
		 if(mParamIntentCode==1){
			 FragmentAccount.initCount=1;
			 Intent intent=new Intent(this,MainActivity.class);
				intent.putExtra("msg", 400);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(intent);
				this.finish();
		 }else{
		    finish();
			}
		}
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key follows the same two paths as back(View) and returns false without
			// calling super.onKeyDown. Other keys go to the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				 if(mParamIntentCode==1){
					 FragmentAccount.initCount=1;
					 Intent intent=new Intent(this,MainActivity.class);
						intent.putExtra("msg", 400);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						startActivity(intent);
						this.finish();
				 }else{
				    finish();
					}
				return false;
			}

			return super.onKeyDown(keyCode, event);
		}
}
