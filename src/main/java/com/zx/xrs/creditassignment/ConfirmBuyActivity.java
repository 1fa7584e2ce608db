/*
 * Shows a credit-transfer share that the user may buy, loads its details from the server, and
 * checks the typed amount before payment. init binds the views, opens a loading dialog that can't
 * be cancelled, and sets the screen up for a logged-in or logged-out user. It then inflates the
 * transfer-info block and starts a background request whose reply reaches mHandler on the main
 * thread. setMsg fills the views and stores the remaining amount and the transfer ratio, which the
 * input watcher reads. The watcher keeps allowInvest_flag current on each edit, and the buy button
 * acts on that flag.
 */
package com.zx.xrs.creditassignment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.SQLite.SQLiteMethod;
import com.zx.xrs.bindview.BindView;
import com.zx.xrs.bindview.BindViewM;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.phone.ui.AgreeMentActivity;
import com.zx.xrs.phone.ui.LoginActivity;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/*
 * 确定购买
 */
@SuppressLint({ "ShowToast", "InflateParams" })
public class ConfirmBuyActivity extends Activity {

	// SQLite 数据库
	SQLiteDatabase db;

	// application/layout部分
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
	@BindView(id = R.id.et_invest_money)
	private TextView et_invest_money = null;
	@BindView(id = R.id.tv_expected_earning)
	private TextView tv_expected_earning = null;
	@BindView(id = R.id.btn_confirmbid_invest)
	private Button btn_confirmbid_invest = null;
	@BindView(id = R.id.tv_bid_agreement)
	private TextView tv_bid_agreement = null;

	@BindView(id = R.id.ll_cb_head_body)
	private LinearLayout ll_cb_head_body = null;
	@BindView(id = R.id.rl_cb_someinfo)
	private RelativeLayout rl_cb_someinfo = null;
	@BindView(id = R.id.tv_name)
	private TextView tv_name = null;
	@BindView(id = R.id.rl_conbid_input)
	private RelativeLayout rl_conbid_input = null;

	@BindView(id = R.id.tv_login_msg)
	private TextView tv_login_msg = null;

	@BindView(id = R.id.rl_agreement_msg)
	private RelativeLayout rl_agreement_msg = null;

	@BindView(id = R.id.tv_title_name)
	private TextView tv_title_name = null;

	@BindView(id = R.id.tv_transfer_coef)
	private TextView tv_transfer_coef = null;

	// ---------------------------------------------------

	// 申明标识TextView
	private TextView tv_transfer_repaymenttype = null;
	private TextView tv_overdue_condition = null;
	private TextView tv_next_repayment = null;

	// ---------------------------------------------------

	// 数据部分
	private String pro_name = null;
	// Id of the share being bought, taken from the launching Intent; it is sent in the request and
	// passed on to the payment screen.
	private String ptp_user_invest_assign_id = null;
	private String invest_money = null;
	// Result of the last amount check: 0 means empty or not a valid multiple, 1 means acceptable,
	// and 2 means more than the remaining amount.
	private int allowInvest_flag = 0;
	private String product_interest = null;

	// Remaining buyable amount parsed from rest_amount; it stays 0 until setMsg runs.
	private double amount_of_investment = 0d;

	// Transfer coefficient with its fraction cut off, forwarded as a string to
	// TransferConfirmPayActivity.
	private String transfer_ratio = null;

	// ----------------------------------------------------

	// ProgressDialog
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_confirmbid);

		init();
	}

	private void init() {
		// The @BindView fields are used straight after this call, so it must run after
		// setContentView and before anything else in init.
		BindViewM.initBindView(this);

		progressDialog = ProgressDialog.show(this, null, "数据加载中...", true, false);

		tv_title_name.setText("确认购买");
		tv_transfer_coef.setVisibility(android.view.View.VISIBLE);
		tv_expected_earning.setVisibility(android.view.View.INVISIBLE);

		ptp_user_invest_assign_id = this.getIntent().getStringExtra("ptp_user_invest_assign_id");

		tv_bid_agreement.setText("《债权转让及受让协议》");

		// The login layout is applied here and again in onResume, so coming back from
		// LoginActivity switches the screen to buying mode.
		setdisplayInfo(IfLogin());

		// setView must run before the reply arrives, because setMsg writes into the three
		// TextViews that setView inflates.
		setView();

		obtinMsg();
	}
	
	private void obtinMsg(){
		// The network call runs off the main thread, and its result is handed to mHandler, which
		// was created on the main thread, so the views are only touched there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> sendmodel = new HashMap<>();
					sendmodel.put("ptp_user_invest_assign_id", ptp_user_invest_assign_id);

					Log.i("Param value ---------->", "ptp_user_invest_assign_id :" + ptp_user_invest_assign_id);
					String str = HttpClientUtil.getMsg(getApplicationContext(), "/info/getAssignProInfo.dos",
							sendmodel);
					Log.i("Result --------->", str);
					Message msg = new Message();
					msg.obj = str;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// An empty message has no obj, so handleMessage passes String.valueOf(null),
					// which is the text "null", and the rest_amount check below then reports the
					// failure.
					mHandler.sendEmptyMessage(0);
				}
			}

		}).start();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			Map<String, Object> info = HttpClientUtil.handleMsg(String.valueOf(msg.obj), Map.class);
			// An error reply (a share sold out meanwhile) carries no rest_amount.
			if (info == null || info.get("rest_amount") == null) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "数据加载失败", 500).show();
				return;
			}
			setMsg(info);
		};
	};

	private void setMsg(Map<String, Object> map) {

		pro_name = setDataToString(map.get("pro_name"));
		tv_productconbid_name.setText(pro_name);

		product_interest = setDataToString(map.get("product_interest"));
		tv_annualizedrate_num.setText(product_interest);

		tv_productbid_term.setText(setDataToString(map.get("left_period") + "个月\n剩余期限"));
		tv_coninvestment_amount.setText("可投金额" + setDataToString(map.get("rest_amount")) + "元");

		// Grouping commas are stripped before parsing, so "1,500.00" becomes 1500.0, which is the
		// upper bound used by the amount check.
		amount_of_investment = Double.valueOf(setDataToString(map.get("rest_amount")).replaceAll(",", ""));

		String temp = setDataToString(map.get("income_dual_type"));

		// Maps the repayment code to its label: 262 gives equal principal and interest, 261 gives
		// interest first then principal, and any other value, including a missing one, gives
		// repayment at maturity.
		tv_transfer_repaymenttype
				.setText(("262".equals(temp) ? "等额本息"
						: "261".equals(temp) ? "先息后本" : "期满还本付息") + "\n还款方式");
		
		temp = setDataToString(map.get("overdueTimes"));

		// Only the exact string "0" counts as no overdue; any other value is shown as a count of
		// overdue times.
		tv_overdue_condition.setText(("0".equals(temp) ? "无逾期" : "逾期" + temp + "次") + "\n逾期情况");

		tv_next_repayment.setText(setDataToString(map.get("next_eamed_date")) + "\n下一还款日");

		temp = setDataToString(map.get("transfer_coef"));

		// Truncates rather than rounds, so "98.90" becomes "98" both on screen and in
		// transfer_ratio.
		if (temp.contains("."))
			temp = temp.substring(0, temp.indexOf("."));

		transfer_ratio = temp;

		tv_transfer_coef.setText("转让系数" + temp + "%");

		// The agreement link is enabled only after the data has loaded.
		setListener();

		// The loading dialog was created as not cancelable; it is dismissed here, or by mHandler when
		// no product data came back.
		progressDialog.dismiss();
	}

	private void setListener() {
		tv_bid_agreement.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ConfirmBuyActivity.this, AgreeMentActivity.class);
				// The number 900 is the agreement type read by AgreeMentActivity.
				intent.putExtra("type", 900);
				startActivity(intent);
			}
		});
	}

	private void setView() {

		tv_name.setText("购买信息");

		rl_cb_someinfo.setVisibility(View.GONE);

		et_invest_money.setHint("受让金额为100元的整数倍或全额");
		// Allows digits and a decimal point, which is why the watcher has to handle a lone "."
		// itself.
		et_invest_money.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		View view = LayoutInflater.from(this).inflate(R.layout.body_transfer_info, null);

		tv_transfer_repaymenttype = (TextView) view.findViewById(R.id.tv_transfer_repaymenttype);
		tv_overdue_condition = (TextView) view.findViewById(R.id.tv_overdue_condition);
		tv_next_repayment = (TextView) view.findViewById(R.id.tv_next_repayment);

		ll_cb_head_body.addView(view);

	}

	/*
	 * 判断是否登录 1 -- 已经登录 0 -- 未登录
	 */
	private int IfLogin() {

		db = CommonUtils.create_SQLite(this.getApplicationContext(), db);

		// Any non-empty result from SQLiteMethod.querys counts as logged in; the query is run
		// twice, once for the null test and once for the empty test.
		return (SQLiteMethod.querys(db) != null && !"".equals(SQLiteMethod.querys(db))) ? 1 : 0;

	}

	private void setdisplayInfo(int flag) {
		// 未登录
		if (flag == 0) {

			btn_confirmbid_invest.setText("登录/注册");

			rl_conbid_input.setVisibility(View.GONE);
			rl_agreement_msg.setVisibility(View.GONE);
			tv_login_msg.setVisibility(View.VISIBLE);

			btn_confirmbid_invest.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ConfirmBuyActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			});

		}

		// 已登录
		if (flag == 1) {

			btn_confirmbid_invest.setText("确认购买");

			rl_conbid_input.setVisibility(View.VISIBLE);
			rl_agreement_msg.setVisibility(View.VISIBLE);
			tv_login_msg.setVisibility(View.GONE);

			btn_confirmbid_invest.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Acts only on the flag the watcher last computed; the amount is not re-parsed
					// here.
					if (allowInvest_flag == 0) {
						Toast.makeText(getApplicationContext(), "受让金额为 100 元的整数倍或全额", 500).show();
					} else if (allowInvest_flag == 2) {
						Toast.makeText(getApplicationContext(), "受让金额不可大于可投金额", 500).show();
					} else {
						Intent intent = new Intent();
						intent.setClass(ConfirmBuyActivity.this, TransferConfirmPayActivity.class);
						intent.putExtra("pro_name", pro_name);
						intent.putExtra("ptp_user_invest_assign_id", ptp_user_invest_assign_id);
						// Forwards the raw text as typed, not the rounded value the watcher
						// checked.
						intent.putExtra("transferred_invest_amount", invest_money);
						intent.putExtra("transfer_ratio", transfer_ratio);

						startActivity(intent);
					}

				}
			});

			// Text checks are only attached in the logged-in branch, because the input row is
			// hidden otherwise.
			et_invest_money.addTextChangedListener(textWatcher);

		}

	}

	/*
	 * 输入框内容监听
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		/**
		 * This method is called to notify you that, within <code>s</code>, the
		 * <code>count</code> characters beginning at <code>start</code> have
		 * just replaced old text that had length <code>before</code>. It is an
		 * error to attempt to make changes to <code>s</code> from this callback.
		 *
		 * @param s
		 * @param start
		 * @param before
		 * @param count
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Reads the field rather than s; both hold the same text inside this callback.
			invest_money = et_invest_money.getText().toString();

			// An empty field or a lone "." would make Double.valueOf throw, so both are treated as
			// invalid before parsing.
			if (invest_money == null || "".equals(invest_money) || ".".equals(invest_money)) {

				allowInvest_flag = 0;
			} else {

				// The value is rounded to two decimals first, so 199.999 becomes 200.0, which
				// passes the multiple-of-100 test.
				double temp = formatNum(Double.valueOf(invest_money));

				if (temp > amount_of_investment) {
					allowInvest_flag = 2;
				} else if (temp != 0 && ((temp >= 100 && temp % 100 == 0) || (temp == amount_of_investment))) {
					allowInvest_flag = 1;
				} else {
					allowInvest_flag = 0;
				}

			}

		}

		/**
		 * This method is called to notify you that, within <code>s</code>, the
		 * <code>count</code> characters beginning at <code>start</code> are
		 * about to be replaced by new text with length <code>after</code>. It is
		 * an error to attempt to make changes to <code>s</code> from this
		 * callback.
		 *
		 * @param s
		 * @param start
		 * @param count
		 * @param after
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		/**
		 * This method is called to notify you that, somewhere within
		 * <code>s</code>, the text has been changed. It is legitimate to make
		 * further changes to <code>s</code> from this callback, but be careful
		 * not to get yourself into an infinite loop, because any changes you
		 * make will cause this method to be called again recursively.
		 *
		 * @param s
		 */
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private String setDataToString(Object data) {
		// Turns null into an empty string so that label building and equals checks never see null.
		return data == null ? "" : data + "";
	}

	private double formatNum(double param) {
		// Locale.US fixes the decimal separator as ".", so the formatted text can always be parsed
		// back by Double.valueOf; for example, 123.456 becomes "123.46" and then 123.46.
		DecimalFormat decimalFormat = new DecimalFormat("###0.00", new DecimalFormatSymbols(Locale.US));
		return Double.valueOf(decimalFormat.format(param));
	}

	/**
	 * 屏幕触摸事件 用于隐藏键盘
	 *
	 * @param ev
	 * @return
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a finger-down event is checked; it hides the keyboard and then dispatches as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// Other events follow the default Activity path: the window gets them first, then
		// onTouchEvent.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Returns true only when an EditText has focus and the touch falls outside its on-screen
		// bounds.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// The comparisons are strict, so a touch exactly on the field's edge counts as outside
			// and hides the keyboard.
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		setdisplayInfo(IfLogin());		
	}

	// Click handler for the back control, presumably named in the layout XML; it closes this
	// screen.
	public void back(View v) {
		this.finish();
	}
}
