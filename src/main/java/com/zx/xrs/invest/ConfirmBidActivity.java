/*
 * Shows a confirmation screen for bidding on one product. onCreate reads the product id, income
 * type, bid cap and agreement type from the Intent, blocks the screen with a progress dialog and
 * fetches product details on a background thread. The response reaches mHandler on the main
 * thread, and setMsg fills the views, stores the rate, term and balances, and only then attaches
 * the listeners. Each edit of the amount recomputes allowInvest_flag and the expected interest
 * through Repayment. The invest button checks that flag and the bid cap before handing the values
 * to ConfirmPayActivity.
 */
package com.zx.xrs.invest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.bindview.BindView;
import com.zx.xrs.bindview.BindViewM;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.phone.ui.AgreeMentActivity;
import com.zx.xrs.setting.Repayment;
import com.zx.xrsa.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**   
 * 确认投标界面，将投标数据更新到界面，并计算预期收益
 */
@SuppressLint("ShowToast")
public class ConfirmBidActivity extends Activity
{
	
	/**
	 * These views are used only after onCreate has called BindViewM.initBindView(this) on the
	 * inflated layout.
	 */
	@BindView(id = R.id.tv_productconbid_name)
	private TextView tv_productconbid_name = null;
	@BindView(id = R.id.tv_annualizedrate_num)
	private TextView tv_annualizedrate_num = null;
	@BindView(id = R.id.tv_productbid_term)
	private TextView tv_productbid_term = null;
	@BindView(id = R.id.tv_coninvestment_amount)
	private TextView tv_coninvestment_amount = null;
	@BindView(id = R.id.tv_conbid_balance)
	private TextView tv_conbid_balance = null;
	@BindView(id = R.id.tv_conbid_redpackage)
	private TextView tv_conbid_redpackage = null;
	/**
	 * Though typed as TextView, this is the amount input; textWatcher parses its text as a whole
	 * number.
	 */
	@BindView(id = R.id.et_invest_money)
	private TextView et_invest_money = null;
	@BindView(id = R.id.tv_expected_earning)
	private TextView tv_expected_earning = null;
	@BindView(id = R.id.btn_confirmbid_invest)
	private Button btn_confirmbid_invest = null;
	@BindView(id = R.id.ll_confirmbid_layout)
	private LinearLayout ll_confirmbid_layout = null;
	@BindView(id = R.id.tv_bid_agreement)
	private TextView tv_bid_agreement = null;
	
	
	private String product_id = null;		// 产品ID
	private String product_name = null;		// 产品名称
	
	// 收益计算参数
	private String income_dual_type = null;	// 收益计算方式
	private String product_interest = null;	// 年化收益率
	private String total_period = null; 	// 期限（几个月）
	
	/**
	 * Raw text of the amount field, refreshed on every edit and forwarded unchanged to
	 * ConfirmPayActivity.
	 */
	private String invest_money = null;
	/**
	 * Set by textWatcher from Repayment.CalculationInterest and forwarded as text through
	 * totalInterest + "".
	 */
	private BigDecimal totalInterest = null;
	private String account_money = null;
	private String redpacket_money = null;
	/**
	 * Set only in textWatcher; with 5000 available, "250" gives 0 (not a multiple of 100), "300"
	 * gives 1 and "6000" gives 2.
	 */
	private int allowInvest_flag = 0;		// 表示投资金额是否合法，2为大于可投金额，1为金额合法，0表示输入有误
	/**
	 * Parsed from left_mon with thousands separators removed, so "12,500" becomes 12500.0.
	 */
	private double amount_of_investment = 0d;// 可投金额
	/**
	 * Taken straight from the Intent; the invest button compares against it only when it is not
	 * the empty string.
	 */
	private String add_amount_max = null;	// 产品投标上限
	
	/**
	 * Also forwarded to AgreeMentActivity so it can pick which agreement to show.
	 */
	private int type = 0;									// 1表示债权转让协议
	
    private ProgressDialog progressDialog = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_confirmbid);
		BindViewM.initBindView(this);
		// The dialog is indeterminate and non-cancelable, so the screen stays blocked until setMsg
		// or the failure branch in mHandler dismisses it.
		progressDialog = ProgressDialog.show(this, null, "数据加载中...", true, false);
		
		// 接收项目ID
		Intent intent = getIntent();
		product_id = intent.getStringExtra("ptp_inve_product_id");
		income_dual_type = intent.getStringExtra("income_dual_type");
		add_amount_max = intent.getStringExtra("add_amount_max");
		type = intent.getIntExtra("type", 0);
		
		// For any other type the agreement label keeps the layout's text.
		if(type == 1) {
			tv_bid_agreement.setText("《债权转让及三方服务协议书》");
		}
		
		// 调用接口传递ptp_inve_product_id这个参数过去,参数类型是String
		new Thread(new Runnable() {
			public void run()
			{
				try
				{
					Map<String,String> sendmodel=new HashMap<String,String>();
					sendmodel.put("ptp_inve_product_id", product_id);
					Log.i("Param value ---------->", "ptp_inve_product_id:"+product_id);
					String str = HttpClientUtil.getMsg(getApplicationContext(), "/info/getInveProInfoForApp.app", sendmodel);
					Log.i("Result --------->", str);
					Message msg = new Message();
					msg.obj = str;
					// On an exception an empty message is sent instead, whose null obj reaches
					// handleMsg as the text "null" via String.valueOf.
					mHandler.sendMessage(msg);
				} catch (Exception e)
				{
					e.printStackTrace();
					mHandler.sendEmptyMessage(0);
				}
			};
		}).start();
	}
	
	
	/**
	 * Called only from setMsg, so neither the button nor the watcher can act before
	 * product_interest, total_period and amount_of_investment are set.
	 */
	private void setListener()
	{
		btn_confirmbid_invest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Checks run in order: format, available amount, then bid cap; e.g. a cap of
				// "1000" and an input of "2000" within the available amount shows the cap as
				// "1000.00".
				if(allowInvest_flag == 0) {// 输入金额有误
					Toast.makeText(getApplicationContext(), "请输入正确的投资金额", 500).show();
				} else if(allowInvest_flag == 2) {	// 投资金额大于可投金额
					Toast.makeText(getApplicationContext(), "投资金额不可大于可投金额", 500).show();
				} else if(!"".equals(add_amount_max) && Double.valueOf(invest_money) > Double.valueOf(add_amount_max)) {	// 输入金额太大
					Toast.makeText(getApplicationContext(), "投资金额需小于等于产品投标上限("+
						formatNum(Double.parseDouble(add_amount_max))+")元", 500).show();
				} else {
					// account_money reaches the next screen with commas already stripped by
					// setMsg.
					Intent intent = new Intent();
					intent.setClass(ConfirmBidActivity.this, ConfirmPayActivity.class);
					intent.putExtra("product_id", product_id);
					intent.putExtra("product_name", product_name);
					intent.putExtra("invest_money", invest_money);
					intent.putExtra("total_period", total_period);
					intent.putExtra("total_interest", totalInterest + "");
					intent.putExtra("redpacket_money", redpacket_money);
					intent.putExtra("account_money", account_money);
					startActivity(intent);
				}
			}
		});
		
		tv_bid_agreement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(ConfirmBidActivity.this, AgreeMentActivity.class);
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});
		et_invest_money.addTextChangedListener(textWatcher);
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// On ACTION_DOWN the keyboard is hidden when the touch falls outside the focused EditText,
		// and the event is still dispatched normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev))
			{
				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null)
				{
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev))
		{
			return true;
		}
		// Reached only when no view in the window consumed the event.
		return onTouchEvent(ev);
	}
	
	
	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its
	 * bounds; the comparison is strict, so with left 40 and width 200, x = 240 counts as outside.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event)
	{
		if (v != null && (v instanceof EditText))
		{
			int[] l =
				{ 0, 0 };
			v.getLocationInWindow(l);
			// Bounds are taken in window coordinates so they match the event's coordinates.
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom)
			{
				// 点击EditText的事件，忽略它。
				return false;
			}
			else
			{
				return true;
			}
		}
		// 如果焦点不是EditText则忽略
		return false;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg)
		{	
			// A null map from the parse is treated as a failed load and shown as a toast.
			Map<String, Object> map = HttpClientUtil.handleMsg(String.valueOf(msg.obj), Map.class);
			if (map == null) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "数据加载失败", 500).show();
				return;
			}
			setMsg(map);
		};
	};
	
	private void setMsg(Map<String, Object> map)
	{
		
		product_name = setDataToString(map.get("pro_name"));
		tv_productconbid_name.setText(product_name);				// 项目名称
		
		product_interest = setDataToString(map.get("product_interest"));
		tv_annualizedrate_num.setText(product_interest);			// 年化收益率
		
		total_period = setDataToString(map.get("total_period"));
		// Keeps only the text before the first "个", so "12个月" becomes "12", which textWatcher
		// later passes to Integer.parseInt.
		total_period = total_period.substring(0, total_period.indexOf("个"));
		tv_productbid_term.setText(total_period + "个月\n期限");			// 期限
		
		amount_of_investment = Double.valueOf(setDataToString(map.get("left_mon")).replaceAll(",", ""));		// 可投金额
		tv_coninvestment_amount.setText("可投金额" + setDataToString(map.get("left_mon")) + "元");	
		
		// Separators are removed before display and forwarding, so "1,234.50" becomes "1234.50".
		account_money = setDataToString(map.get("ava_amount")).replaceAll(",", "");
		tv_conbid_balance.setText(account_money + "元\n账户余额");	// 账户余额
		
		redpacket_money = setDataToString(map.get("user_certi_am"));
		// A "0" is appended only to one-decimal amounts, so "3.0" shows as "3.00" and "12.35" stays.
		tv_conbid_redpackage.setText((redpacket_money.matches("\\d+\\.\\d") ? redpacket_money + "0" : redpacket_money) + "元\n红包现金");// 红包现金
		
		setListener();
		// The dialog was created non-cancelable, so it blocks input until this point, or until
		// mHandler finds that no product data came back.
		progressDialog.dismiss();
	}
	
	
	private TextWatcher textWatcher = new TextWatcher() {  
		
	    public void onTextChanged(CharSequence s, int start, int before, int count){
	    	// Reads the field itself rather than s; both hold the same new text.
	    	invest_money = et_invest_money.getText().toString();
	    	if(invest_money == null || "".equals(invest_money)) {
	    		allowInvest_flag = 0;
	    		tv_expected_earning.setText("预计到期收益0.00元");
	    		return;
	    	}
	    	int temp = Integer.parseInt(invest_money);
			// This branch returns early, so the expected-earning text keeps the value from the
			// previous edit.
			if(temp > amount_of_investment) {
				allowInvest_flag = 2;	// 大于可投金额
		    	return;
			} else if(temp < 100 || temp % 100 != 0) {	// 投资金额有误
				allowInvest_flag = 0;
			} else {
				allowInvest_flag = 1;
			}
			// The rate, term and income type strings from setMsg and the Intent are parsed again
			// on every edit.
			totalInterest = Repayment.CalculationInterest(Double.valueOf(invest_money), Double.valueOf(product_interest),
					Integer.parseInt(total_period), Integer.parseInt(income_dual_type));
	
			tv_expected_earning.setText("预计到期收益"+String.valueOf(totalInterest)+"元");
	    }
	
	  
	    public void beforeTextChanged(CharSequence s, int start, int count, int after){
	    	
	    }
	  
	    public void afterTextChanged(Editable s){
	    	
	    }
	};
	
	
	/**
	 * 回车键事件，隐藏软键盘
	 * 
	 * @param event 
	 * @return
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Enter is consumed on both key down and key up, so views never receive it; the only
		// effect is to hide the keyboard.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
		{
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager.isActive())
			{
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Takes a View so it can serve as a click handler; it only closes the screen.
	 */
	public void back(View v) {
		finish();
	}
	
	
	/**
	 * Maps null to the empty string and anything else to its string form, so callers can chain
	 * string calls on the result.
	 */
	private String setDataToString(Object data)
	{
		if(data == null) {
			return "";
		}
		return data + "";
	}
	
	
	/**
	 * Always gives two decimals and at least one integer digit, e.g. 1000 becomes "1000.00" and
	 * 0.5 becomes "0.50".
	 */
	private String formatNum(double param) {
		DecimalFormat df = new DecimalFormat("###0.00");
		return df.format(param);
	}
}
