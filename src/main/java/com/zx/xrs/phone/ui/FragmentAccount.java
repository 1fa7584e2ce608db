/*
 * Builds the account tab: each resume shows a blocking progress dialog, asks the server on a
 * worker thread whether the user is logged in, and then shows either the logged-out layout or the
 * fetched account figures. Worker threads never touch views; they post integer codes to handler,
 * which runs setIsLogin or AccountAdapter on the UI thread. The map field carries fetched data
 * from the worker to handler case 1, and isDenglu carries the login result to setIsLogin and
 * onClick. Rows open related screens, the withdrawal row picks one of six ApplyExtractMoney
 * screens from three server flags, and an eye checkbox masks or shows the amounts.
 */
package com.zx.xrs.phone.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.applyExtractMoney.ApplyExtractMoney_1;
import com.zx.xrs.applyExtractMoney.ApplyExtractMoney_2;
import com.zx.xrs.applyExtractMoney.ApplyExtractMoney_3;
import com.zx.xrs.applyExtractMoney.ApplyExtractMoney_4;
import com.zx.xrs.applyExtractMoney.ApplyExtractMoney_5;
import com.zx.xrs.applyExtractMoney.ApplyExtractMoney_6;
import com.zx.xrs.capitaldetail.CapitalInfoActivity;
import com.zx.xrs.handPassword.PopHandPassword;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.invest.TradeRecordActivity;
import com.zx.xrs.pulltorefresh.PullToRefreshLayoutNoUp;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.MainActivity;
import com.zx.xrsa.R;
import com.zx.xrsa.ui.account.activity.InvestRecordCurrent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class FragmentAccount extends Fragment implements View.OnClickListener{
	private CheckBox eyecBox;
	private TextView yestodayText, yestodayMoney, phoneText,
			zichan, zichanAmount, re_invest_number, yesTextView,
			applyTextView,re_invest_number_h,yesTextView_h;
	private ImageButton messageButton,touX;
	private String nickname,is_nickname_verify;
	private Button bodyOpenButton;
	private RelativeLayout re_invest_record,re_invest_record_h,tradingLayout,myEarningsLayout,applyLayout,setSafetyLayout;
	/**
	 * True while the total-asset label and amount are expanded; only the btn_body_open click
	 * toggles it.
	 */
	private boolean isOpen=false;
	private boolean isDenglu =false;// 是否登录
	private SQLiteDatabase db=null;
	private ProgressDialog progressDialog=null;
	/**
	 * Written by the account worker thread in setIsLogin and read by handler case 1, which runs
	 * only after that thread posts message 1.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private String icon;
	private PullToRefreshLayoutNoUp pullToRefreshLayout;
	private LinearLayout bgLayout;
	private boolean loaded=false;
	/**
	 * Static, so the count is shared by every instance in the process and survives re-creation of
	 * this fragment.
	 */
	public static int initCount=0;
	private boolean spB = true ;
	/**
	 * Set only through the one-argument constructor; when true, initView makes the iv_back arrow
	 * visible.
	 */
	private Boolean isMain = false;
	
	
	public FragmentAccount() {
	}

	public FragmentAccount (Boolean main) {
		isMain = main;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.myaccount, container,false);
		return view;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the host activity exists, so getActivity() can be handed to the database
		// helper here.
		db=CommonUtils.create_SQLite(getActivity(),db);//创建数据库
	}
	
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		
		// The whole load runs again on every resume, including the login check and the account
		// fetch.
		initView();
		
		Log.i("\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\", "FragmentAccount-onResume");
	}
	
	public void initView ( ) {
		// The hand-password check is skipped only when the count is exactly 1: the first call sees
		// 0 and runs it, the second sees 1 and skips it, and the third sees 2 and runs it again.
		if (initCount!=1) {
			PopHandPassword.yzHandPassword(getActivity());
		}
		initCount++;
		// Indeterminate and not cancelable, so the user can't dismiss it; it closes only through
		// handler cases 1, 102 and 103, the logged-out branch, onPause or AccountAdapter.
		progressDialog = ProgressDialog.show(getActivity(), null, "数据加载中...", true, false);
		
		new Thread() {
			public void run() {
				String string = "";
				try {
					string = HttpClientUtil.checkLogin(getActivity());
				} catch (ConnectTimeoutException e ) {
					// After a timeout string is still empty, so execution continues: 103 shows the
					// timeout toast, then the else branch posts 1006 with isDenglu false and the
					// logged-out layout appears.
					handler.sendEmptyMessage(103);
					e.printStackTrace();
				}
				// The reply "erro" goes to handler case 102, which sends the user to MainActivity
				// instead of drawing this screen.
				if(string.equals("erro")){
					handler.sendEmptyMessage(102);
				}else{
					// Only the exact reply "true" counts as logged in; any other text, including
					// an empty one, gives the logged-out layout.
					isDenglu = string.equals("true")? true:false ;
					handler.sendEmptyMessage(1006);
				}
			}; 
		}.start();
		
		if (isMain) {
			getView().findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
		}
		

		
		// 下拉刷新
		pullToRefreshLayout = (PullToRefreshLayoutNoUp) getView().findViewById(R.id.my_account_pull_view);
		eyecBox=(CheckBox) getView().findViewById(R.id.account_eye_checkBox);
		yestodayText=(TextView) getView().findViewById(R.id.tv_yestoday);
		yestodayMoney=(TextView) getView().findViewById(R.id.account_yestoday_money);
		phoneText=(TextView) getView().findViewById(R.id.account_phone_text);
		zichan=(TextView) getView().findViewById(R.id.tv_zhichan);
		zichanAmount=(TextView) getView().findViewById(R.id.tv_zichan_amount);
		re_invest_number=(TextView) getView().findViewById(R.id.account_investrecord_number);
		re_invest_number_h=(TextView) getView().findViewById(R.id.account_h_investrecord_number);
		yesTextView=(TextView) getView().findViewById(R.id.account_investrecord_yesterday_number);
		yesTextView_h=(TextView) getView().findViewById(R.id.account_h_investrecord_yesterday_number);
		applyTextView=(TextView) getView().findViewById(R.id.account_apply_text);
		messageButton=(ImageButton) getView().findViewById(R.id.account_message);
		bodyOpenButton=(Button) getView().findViewById(R.id.btn_body_open);
		touX=(ImageButton) getView().findViewById(R.id.IM);
		bgLayout=(LinearLayout) getView().findViewById(R.id.account_bg_linearLayout);
		re_invest_record =(RelativeLayout) getView().findViewById(R.id.re_investrecord);
		re_invest_record_h =(RelativeLayout) getView().findViewById(R.id.re_investrecord_h);
		tradingLayout = (RelativeLayout) getView().findViewById(R.id.my_account_trading);
		myEarningsLayout = (RelativeLayout) getView().findViewById(R.id.my_account_my_earnings);
		applyLayout = (RelativeLayout) getView().findViewById(R.id.my_account_apply);
		setSafetyLayout = (RelativeLayout) getView().findViewById(R.id.my_account_set_safety);
		
		
		// Everything starts hidden. handler runs on the UI thread that is executing this method,
		// so message 1006 is handled only after all the lookups above and these resets have
		// finished.
		yestodayText.setVisibility(View.GONE);
		phoneText.setVisibility(View.GONE);
		yestodayMoney.setVisibility(View.GONE);
		messageButton.setVisibility(View.GONE);
		bodyOpenButton.setBackgroundResource(R.drawable.account_point_down);
		bodyOpenButton.setVisibility(View.GONE);
		eyecBox.setVisibility(View.GONE);
		zichan.setVisibility(View.GONE);
		zichanAmount.setVisibility(View.GONE);
		re_invest_number.setVisibility(View.GONE);
		re_invest_number_h.setVisibility(View.GONE);
		yesTextView.setVisibility(View.GONE);
		yesTextView_h.setVisibility(View.GONE);
		applyTextView.setVisibility(View.GONE);
	}
	/**
	 * 隐藏显示不同控件
	 */
	private void setIsLogin(){
		 // Runs only from handler case 1006, so every view field has already been bound by
		 // initView.
		 if (isDenglu) {
				yestodayText.setText("昨日收益（元）");
				yestodayText.setVisibility(View.VISIBLE);
				phoneText.setVisibility(View.VISIBLE);
				yestodayMoney.setVisibility(View.VISIBLE);
				messageButton.setVisibility(View.VISIBLE);
				bodyOpenButton.setVisibility(View.VISIBLE);
				eyecBox.setVisibility(View.VISIBLE);
				re_invest_number.setVisibility(View.VISIBLE);
				re_invest_number_h.setVisibility(View.VISIBLE);
				yesTextView.setVisibility(View.VISIBLE);
				yesTextView_h.setVisibility(View.VISIBLE);
				applyTextView.setVisibility(View.VISIBLE);
				touX.setEnabled(true);
				re_invest_record.setEnabled(true);
				re_invest_record_h.setEnabled(true);
				tradingLayout.setEnabled(true);
				myEarningsLayout.setEnabled(true);
				applyLayout.setEnabled(true);
				setSafetyLayout.setEnabled(true);
				
				// The account request runs off the UI thread; its outcome comes back as message 1,
				// 102 or 103.
				new Thread() {
					public void run() {
						try {
							// 推送状态更新
							CommonUtils.sendRedPoint(getActivity(),"account_staus");
							// map is assigned before message 1 is sent, so handler case 1 always
							// reads the reply from this run.
							map = getAccount();
							handler.sendEmptyMessage(1);
						} catch (HttpException e) {
							// Only the "seesion_out" type leads to the main screen; an unreachable
							// server, or any other failure, posts the timeout message, which closes
							// the progress dialog.
							if (e.getException_type().equals("seesion_out")) {
								handler.sendEmptyMessage(102);
							} else {
								handler.sendEmptyMessage(103);
							}
						} catch (ConnectTimeoutException e) {
							handler.sendEmptyMessage(103);
						} catch (Exception e) {
							e.printStackTrace();
							if (e instanceof HttpHostConnectException) {
								new HttpException().setException_type("HostConnectException");
							}
							handler.sendEmptyMessage(103);
						}
						
					}

				}.start();
			} else {
				// No second request starts when logged out, so the dialog from initView is closed
				// here.
				if  (progressDialog != null) {
					progressDialog.dismiss();
				}
				
				yestodayText.setText("登录/注册");
				yestodayText.setVisibility(View.VISIBLE);
				phoneText.setVisibility(View.GONE);
				yestodayMoney.setVisibility(View.GONE);
				messageButton.setVisibility(View.GONE);
				bodyOpenButton.setBackgroundResource(R.drawable.account_point_down);
				bodyOpenButton.setVisibility(View.GONE);
				eyecBox.setVisibility(View.GONE);
				zichan.setVisibility(View.GONE);
				zichanAmount.setVisibility(View.GONE);
				re_invest_number.setVisibility(View.GONE);
				re_invest_number_h.setVisibility(View.GONE);
				yesTextView.setVisibility(View.GONE);
				yesTextView_h.setVisibility(View.GONE);
				applyTextView.setVisibility(View.GONE);
				touX.setEnabled(false);
				touX.setBackgroundResource(R.drawable.cs_toux);
				re_invest_record.setEnabled(false);
				re_invest_record_h.setEnabled(false);
				tradingLayout.setEnabled(false);
				myEarningsLayout.setEnabled(false);
				applyLayout.setEnabled(false);
				setSafetyLayout.setEnabled(false);
			}
		 // Applies the current checkbox state, because initView may have rebound the text views;
		 // checked shows plain digits, unchecked masks them as password dots.
		 if(eyecBox.isChecked()){
			 re_invest_number.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			 re_invest_number_h.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			 yesTextView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());		
			 yesTextView_h.setTransformationMethod(HideReturnsTransformationMethod.getInstance());	
			 applyTextView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			 zichanAmount.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		 }else{
			 re_invest_number.setTransformationMethod(PasswordTransformationMethod.getInstance());
			 re_invest_number_h.setTransformationMethod(PasswordTransformationMethod.getInstance());
			 yesTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());		
			 yesTextView_h.setTransformationMethod(PasswordTransformationMethod.getInstance());	
			 applyTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());
			 zichanAmount.setTransformationMethod(PasswordTransformationMethod.getInstance());
		 }
		
		// Listeners are set again on each load; each call replaces the previous listener rather
		// than adding a new one.
		pullToRefreshLayout.setOnRefreshListener(new THISListenerNoUp());
		yestodayText.setOnClickListener(this);
		bodyOpenButton.setOnClickListener(this);
		eyecBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Same masking rule as above, applied when the user toggles the eye checkbox.
				if(isChecked){
					 re_invest_number.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					 re_invest_number_h.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					 yesTextView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());		
					 yesTextView_h.setTransformationMethod(HideReturnsTransformationMethod.getInstance());	
					 applyTextView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					 zichanAmount.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					 re_invest_number.setTransformationMethod(PasswordTransformationMethod.getInstance());
					 re_invest_number_h.setTransformationMethod(PasswordTransformationMethod.getInstance());
					 yesTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());		
					 yesTextView_h.setTransformationMethod(PasswordTransformationMethod.getInstance());	
					 applyTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());
					 zichanAmount.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		touX.setOnClickListener(this);
		re_invest_record.setOnClickListener(this);
		re_invest_record_h.setOnClickListener(this);
		tradingLayout.setOnClickListener(this);
		myEarningsLayout.setOnClickListener(this);
		applyLayout.setOnClickListener(this);
		setSafetyLayout.setOnClickListener(this);
		messageButton.setOnClickListener(this);
		yestodayMoney.setOnClickListener(this);
	}
	
	/**
	 * Posts a request with a null parameter map and parses the reply into a string map;
	 * HttpException and ConnectTimeoutException pass through to the caller's catch blocks.
	 */
	private Map<String, String> getAccount() throws HttpException, ConnectTimeoutException {
		Map<String, String> map = new HashMap<String, String>();
		Map<String, String> sendmodel = null ;
		String str=HttpClientUtil.getMsg(getActivity(),"/info/getUserAccountInfo_v2.app", sendmodel);
		Map<String, String> maps = HttpClientUtil.handleMsg(str, Map.class);
		System.out.println("--------------------"+maps);
		return maps;
	}
	
	
	/**
	 * Must run on the UI thread, which handler case 1 guarantees; it fills every figure from map
	 * and closes the dialog.
	 */
	public void AccountAdapter(Map<String, String> map) {
		
		// A znx_message_status of "1" selects the msg2 icon; any other value selects msg.
		if (CommonUtils.getV(map, "znx_message_status").equals("1")) {
			messageButton.setBackgroundResource(R.drawable.msg2);
		} else {
			messageButton.setBackgroundResource(R.drawable.msg);
		}
		
		icon = CommonUtils.getV(map,"favicon_url");
		try{
			// A null bitmap and an HttpException both fall back to the default avatar cs_toux.
			if (HttpClientUtil.getIconBitmap(getActivity(), icon)!=null) {
				Drawable drawable = new BitmapDrawable(HttpClientUtil.getIconBitmap(getActivity(), icon));
				touX.setBackgroundDrawable(drawable);
			} else {
				touX.setBackgroundResource(R.drawable.cs_toux);
			}
		} catch (HttpException e){
			touX.setBackgroundResource(R.drawable.cs_toux);
		}
		
		phoneText.setText(CommonUtils.getV(map, "user_phone").toString());
		if (map != null) {
			// A missing last_income key shows "0.00" instead of an empty label.
			if (map.containsKey("last_income")) {
				yestodayMoney.setText(map.get("last_income").toString());
			} else {
				yestodayMoney.setText("0.00");
			}
		}
		zichanAmount.setText(CommonUtils.getV(map, "user_all_am").toString());
		re_invest_number.setText(CommonUtils.getV(map, "user_inve_am").toString());
		re_invest_number_h.setText(CommonUtils.getV(map, "curr_incing_am").toString());
		yesTextView.setText("昨日\t+"+CommonUtils.getV(map, "pro_yesinc_am").toString());
		yesTextView_h.setText("昨日\t+"+CommonUtils.getV(map, "curr_yesinc_am").toString());
		applyTextView.setText( CommonUtils.getV(map, "ava_amount").toString());
		nickname = CommonUtils.getV(map,"nickname").toString();
		is_nickname_verify = CommonUtils.getV(map,"is_nickname_verify").toString();

		
		// handler case 1 also dismisses the dialog; calling dismiss twice on the same dialog is
		// harmless.
		if ( progressDialog != null ) {
			progressDialog.dismiss();
		}

	}
	
	/**
	 * Codes: 1 means account data is ready, 102 means a login or session error, 103 means a
	 * timeout or other failure, and 1006 means the login state is known.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
	
			case 1:
				AccountAdapter(map);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			// Dismissed after goToMain so the dialog doesn't stay over the screen while
			// MainActivity starts.
			case 102:
				goToMain();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 103:
				// The fragment may be detached when a late message arrives, and getActivity() then
				// returns null.
				if(getActivity() != null) {
					Toast.makeText(getActivity().getApplicationContext(), "连接服务器超时", 500).show();
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			// Leaves the dialog open when logged in, since the account fetch that setIsLogin
			// starts closes it later.
			case 1006:
				setIsLogin();
				break;
			default:
				break;
			}
			
		}

	};
	/**
	 * 获取申请提现用户信息
	 */
	private Map<String , Object> getApplyExtractInformation() {
		// Runs on the caller's thread, which is the UI thread when called from a click. It returns
		// null after an HttpException or a timeout, and shows a toast only for a
		// HostConnectException type or a timeout.
		Map<String, Object> map = null;
		Map<String, String> sendmodel = new HashMap<String, String>();
		
		try{
			String string=HttpClientUtil.getMsg( getActivity(),"index/checkUserInfo4Withdraw.app", sendmodel);
			map = HttpClientUtil.handleMsg(string, Map.class);
			
		} catch(HttpException e){
			if (e.getException_type().equals("HostConnectException")) {
				Toast.makeText(getActivity(), "服务器异常", 200).show();
			}
		} catch (ConnectTimeoutException e) {
			Toast.makeText(getActivity(), "连接服务器超时", 500).show();
			e.printStackTrace();
		} 
		return map;
	}

	
	/**
	 * Returns quietly when detached. Otherwise it shows a re-login toast and starts MainActivity
	 * with extra msg set to 400.
	 */
	private void goToMain() {
		if (getActivity() == null) {
			return;
		}
		Toast.makeText(getActivity().getApplicationContext(), "登录异常，请重新登录" , Toast.LENGTH_LONG).show();
		Intent intent = new Intent(getActivity(), MainActivity.class);
		intent.putExtra("msg", 400);
		// FLAG_ACTIVITY_NEW_TASK with FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS starts MainActivity in a
		// task and keeps it out of the recent-apps list.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) ;
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		// Every destination except the login and the expand toggle is disabled while logged out,
		// because setIsLogin calls setEnabled(false) on those rows and on the avatar.
		switch (v.getId()) {
		case R.id.account_message:
			Intent i = new Intent( getActivity(), InformationCentre.class);
			startActivity(i);
			break;
		case R.id.IM:
			Intent Intent = new Intent(getActivity(), PersonalSettingActivity.class);
			startActivity(Intent);
			break;
		case R.id.tv_yestoday:
			// tv_yestoday is the login prompt only when logged out; when logged in it is just a
			// label and the click does nothing.
			if (!isDenglu) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.account_yestoday_money:
			Intent intentcapital= new Intent(getActivity(), CapitalInfoActivity.class);
			startActivity(intentcapital);
			break;

		case R.id.btn_body_open:
			// Toggles the total-asset row and the arrow icon between the expanded and collapsed
			// states.
			if(!isOpen){
				zichan.setVisibility(View.VISIBLE);
				zichanAmount.setVisibility(View.VISIBLE);
				bodyOpenButton.setBackgroundResource(R.drawable.account_point_on);
				isOpen=true;
			}
			else{
				zichan.setVisibility(View.GONE);
				zichanAmount.setVisibility(View.GONE);
				bodyOpenButton.setBackgroundResource(R.drawable.account_point_down);
				isOpen=false;
			}
			break;
		case R.id.re_investrecord_h:
			Intent intent_invest_h= new Intent(getActivity(), InvestRecordCurrent.class);
			startActivity(intent_invest_h);

			break;	
		case R.id.re_investrecord:
			Intent intent_invest= new Intent(getActivity(), Invest_record.class);
			startActivity(intent_invest);

			break;	
		case R.id.my_account_trading:
			Intent tradIntent = new Intent(getActivity(),TradeRecordActivity.class);
			startActivity(tradIntent);
		
			break;	
		case R.id.my_account_my_earnings:
			Intent myEarningsIntent = new Intent(getActivity(),MyEarningsActivity.class);
			myEarningsIntent.putExtra("Income_type", "0");
			startActivity(myEarningsIntent);
		
			break;	
		case R.id.my_account_apply:
			// Makes a network request on the UI thread before choosing a screen.
			goToApply();
			break;	
		case R.id.my_account_set_safety:
			Intent setSafetyIntent = new Intent(getActivity(),SafetySettingActivity.class);
			startActivity(setSafetyIntent);
		
			break;	

		default:
			break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Closes the dialog from initView so it isn't left showing after the fragment leaves the
		// foreground.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	
	}
	/**
	 * Maps three "1"/other flags to a screen. When the ID is unverified but a withdrawal card is
	 * present, no branch matches and nothing opens. A null info map also opens nothing.
	 */
	private void goToApply() {
		// 检查用户信息
		Map<String,Object> infoMap = getApplyExtractInformation();
		// Example: is_id_card_verify "1", is_hava_withdraw_card "0" and account_passwd "1" fail
		// the first two tests and match the third, which opens ApplyExtractMoney_4.
		if (infoMap != null) {
			// 身份证已验证，有提现卡，有交易密码
			if (CommonUtils.getO(infoMap, "is_id_card_verify").equals("1") && CommonUtils.getO(infoMap, "is_hava_withdraw_card").equals("1") && CommonUtils.getO(infoMap, "account_passwd").equals("1")) {
				Intent applyExtract = new Intent(getActivity(), ApplyExtractMoney_6.class) ;
				startActivity(applyExtract);
			} 
			// 身份证已验证，有提现卡，交易密码未设置
			else if (CommonUtils.getO(infoMap, "is_id_card_verify").equals("1") && CommonUtils.getO(infoMap, "is_hava_withdraw_card").equals("1") && !CommonUtils.getO(infoMap, "account_passwd").equals("1")) {
				Intent applyExtract = new Intent(getActivity(), ApplyExtractMoney_5.class);
				startActivity(applyExtract);
			} 
			// 身份证已验证，无提现卡，交易密码已设置
			else if (CommonUtils.getO(infoMap, "is_id_card_verify").equals("1") && !CommonUtils.getO(infoMap, "is_hava_withdraw_card").equals("1") && CommonUtils.getO(infoMap, "account_passwd").equals("1")) {
				Intent applyExtract = new Intent(getActivity(), ApplyExtractMoney_4.class);
				startActivity(applyExtract);
			} 
			// 身份证已验证，无提现卡，交易密码未设置
			else if (CommonUtils.getO(infoMap, "is_id_card_verify").equals("1") && !CommonUtils.getO(infoMap, "is_hava_withdraw_card").equals("1") && !CommonUtils.getO(infoMap, "account_passwd").equals("1")) {
				Intent applyExtract = new Intent(getActivity(), ApplyExtractMoney_3.class);
				startActivity(applyExtract);
			} 
			// 身份证未验证，无提现卡，交易密码已设置
			else if (!CommonUtils.getO(infoMap, "is_id_card_verify").equals("1") && !CommonUtils.getO(infoMap, "is_hava_withdraw_card").equals("1") && CommonUtils.getO(infoMap, "account_passwd").equals("1")) {
				Intent applyExtract = new Intent(getActivity(), ApplyExtractMoney_2.class);
				startActivity(applyExtract);
			} 
			// 身份证未验证，无提现卡，交易密码未设置
			else if (!CommonUtils.getO(infoMap, "is_id_card_verify").equals("1") && !CommonUtils.getO(infoMap, "is_hava_withdraw_card").equals("1") && !CommonUtils.getO(infoMap, "account_passwd").equals("1")) {
				Intent applyExtract = new Intent(getActivity(), ApplyExtractMoney_1.class);
				startActivity(applyExtract);
			} 
		}
	}
	
	/**
	 * Pull-down refresh repeats the full initView load; there is no separate refresh path.
	 */
	public class THISListenerNoUp implements PullToRefreshLayoutNoUp.OnRefreshListenerNoUp {

		@Override
		public void onRefresh(final PullToRefreshLayoutNoUp pullToRefreshLayout) {
			// 下拉刷新操作
			Handler refresHandler =new Handler() {
				public void handleMessage(android.os.Message msg) {
					if(msg.what==1){
						pullToRefreshLayout.refreshFinish(0);
					}}};
					// initView only starts the background threads, so refreshFinish(0) is queued
					// at once and the pull indicator closes without waiting for the data. Each
					// refresh also counts toward initCount.
					initView();
					refresHandler.sendEmptyMessage(1);
		}
		
		   

		@Override
		public void onLoadMore(PullToRefreshLayoutNoUp pullToRefreshLayout) {
			// 加载操作
			Handler loadHandler=new Handler(){
				public void handleMessage(android.os.Message msg) {
					
				};
			};
			loadHandler.sendEmptyMessageDelayed(0, 5000);
			
		}

	}
	/**
	 * Finishes the host activity.
	 */
	public void back(View v) {
		getActivity().finish();
	}

	
}
