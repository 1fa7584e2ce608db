/*
 * Android screen where a user enters an amount to move into a current (demand) product and then
 * goes on to the payment screen. onCreate binds the views and starts a background login check,
 * which posts code 200, 400 or 1001 to Dhandler. Both login codes set islogin, switch the
 * logged-in and logged-out views, and request the product info. CurrentBid_listener forwards that
 * response as code 800, and UpdateUI parses it into mapStr. mapStr holds the limits that the
 * amount watcher, the all-in button and the limit dialog read, so it is empty until that response
 * has been handled.
 */
package com.zx.xrsa.ui.invest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpListenerImpl;
import com.zx.xrs.phone.ui.AgreeMentActivity;
import com.zx.xrs.phone.ui.LoginActivity;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public class ProductCurrentBid_Activity extends Activity implements
		View.OnClickListener {

	private TextView supp_name, product_interest, current_details,
			product_name, user_canpay, surplus_amount_format, award_rate,
			pp, textview2, msg_per;
	private Button current_button, login_button, Button_switchto;
	private boolean islogin = false;
	private LinearLayout NoLoginLayout, NoLoginLayout2, current_protocol;
	private EditText roll_surplus_amount_format;
	/**
	 * Parsed product-info response. It starts empty and is replaced on each code 800 message; the
	 * amount watcher, getAllMoney and the click handlers all read their limits from it.
	 */
	private Map<String, Object> mapStr = new HashMap<String, Object>();
	private String product_id;
	private InputMethodManager imm;

	/**
	 * Runs on the main thread, so the login thread and the HTTP listener post results here instead
	 * of touching views directly.
	 */
	private Handler Dhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				// The flag must be set before showLoginState, because the response it requests
				// reads the flag to decide the button state.
				islogin = true;
				showLoginState(200);
				break;
			case 400:
				islogin = false;
				showLoginState(400);
				break;
			case 800:
				// Code 800 carries the raw response text that CurrentBid_listener extracted from
				// the "return_msg" entry.
				Log.i("活期产品数据：", msg.obj.toString());
				UpdateUI(msg.obj.toString());
				break;
			case 1001:
				Toast.makeText(getApplicationContext(), "网络超时！", 500)
						.show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.invest_current_product_bid);
		product_id = getIntent().getStringExtra("ptp_inve_product_id");
		this.imm = ((InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		setLayout();
	}

	/**
	 * Hands the response to Dhandler as code 800 rather than updating views itself, so UpdateUI
	 * always runs on the main thread.
	 */
	class CurrentBid_listener extends HttpListenerImpl {
		public void onSuccess(Map<String, Object> map) {
			String str = map.get("return_msg").toString();
			Message msg = new Message();
			msg.obj = str;
			msg.what = 800;
			Dhandler.sendMessage(msg);
		};
	}

	/**
	 * Fills the product labels only when ret_code is "000"; any other code shows the server's
	 * ret_msg as a toast and leaves the labels unchanged.
	 */
	private void UpdateUI(String str) {
		mapStr = HttpClientUtil.handleMsg(str,
				Map.class);
		if ("000".equals(CommonUtils.getO(mapStr, "ret_code"))) {

			product_interest.setText(CommonUtils.getO(mapStr,
					"product_interest"));
			supp_name.setText("项目来源：" + CommonUtils.getO(mapStr, "supp_name"));
			user_canpay.setText("个人当前限额："
					+ CommonUtils.getO(mapStr, "roll_surplus_amount_fmt")
					+ "元");
			surplus_amount_format.setText(CommonUtils.getO(mapStr,
					"surplus_amount_fmt"));
			String is_limit_zx = CommonUtils.getO(mapStr, "is_limit_zx");
			String award = CommonUtils.getO(mapStr, "award_rate");
			// An empty award_rate hides the bonus label and leaves only "%" after the base rate.
			// Otherwise the suffix becomes "%+", so a base of 5 and an award of 1 read "5%+1%".
			if ("".equals(award)) {
				award_rate.setVisibility(View.GONE);
				msg_per.setText("%");
			} else {
				msg_per.setText("%+");
				award_rate.setVisibility(View.VISIBLE);
				award_rate.setText(CommonUtils.getO(mapStr, "award_rate") + "%");
			}
			// The button is only restyled when logged in; when logged out, showLoginState has
			// already hidden it.
			if (islogin) {
				if ("1".equals(is_limit_zx)) {
					current_button.setEnabled(true);
					current_button.setText("确认转入");
					current_button.setBackgroundColor(this.getResources()
							.getColor(R.color.invest_notes_blue));

				} else {
					current_button.setEnabled(false);
					current_button.setText("仅限星辰员工购买");
					current_button.setBackgroundColor(this.getResources()
							.getColor(R.color.qianhui));
				}

			}
		} else {
			Toast.makeText(getApplicationContext(),
					CommonUtils.getO(mapStr, "ret_msg"), 500)
					.show();
		}

	}

	/**
	 * Code 200 shows the amount input, the limit row and both transfer buttons, and hides the
	 * login button; any other code does the reverse. The product info is requested in both cases,
	 * so rates and limits still appear for a user who is not logged in.
	 */
	private void showLoginState(int rescode) {
		if (rescode == 200) {
			NoLoginLayout.setVisibility(View.VISIBLE);
			NoLoginLayout2.setVisibility(View.VISIBLE);
			Button_switchto.setVisibility(View.VISIBLE);
			current_button.setVisibility(View.VISIBLE);
			login_button.setVisibility(View.GONE);
		} else {
			NoLoginLayout.setVisibility(View.GONE);
			NoLoginLayout2.setVisibility(View.GONE);
			Button_switchto.setVisibility(View.GONE);
			current_button.setVisibility(View.GONE);
			login_button.setVisibility(View.VISIBLE);
		}
		// 查询活期产品的信息
		Map<String, String> sendmap = new HashMap<String, String>();
		sendmap.put("ptp_inve_product_id", product_id);
		HttpClientUtil.getMsgNew(getApplicationContext(),
				"/current/getCurrentTBInfo.dos", sendmap,
				new CurrentBid_listener());

	}

	private void setLayout() {
		pp = (TextView) findViewById(R.id.pp);
		pp.setText("?");
		textview2 = (TextView) findViewById(R.id.textView2);
		textview2.setBackgroundResource(R.drawable.invest_xianshi);

		product_interest = (TextView) findViewById(R.id.product_interest);
		award_rate = (TextView) findViewById(R.id.award_rate);
		supp_name = (TextView) findViewById(R.id.current_from);
		surplus_amount_format = (TextView) findViewById(R.id.surplus_amount_format);
		msg_per = (TextView) findViewById(R.id.msg_per);

		user_canpay = (TextView) findViewById(R.id.user_canpay);

		// 明细
		current_details = (TextView) findViewById(R.id.current_details);
		// 全部转入按钮
		Button_switchto = (Button) findViewById(R.id.Button_switchto);
		// 确认转入按钮
		current_button = (Button) findViewById(R.id.current_button);
		// 登录按钮
		login_button = (Button) findViewById(R.id.login_button);
		// 转入金额输入框
		roll_surplus_amount_format = (EditText) findViewById(R.id.roll_surplus_amount_format);
		// 登录后显示的布局
		NoLoginLayout = (LinearLayout) findViewById(R.id.NoLoginLayout);
		NoLoginLayout2 = (LinearLayout) findViewById(R.id.NoLoginLayout2);
		// 协议布局
		current_protocol = (LinearLayout) findViewById(R.id.current_protocol);

		current_details.setOnClickListener(this);
		current_protocol.setOnClickListener(this);
		NoLoginLayout2.setOnClickListener(this);
		Button_switchto.setOnClickListener(this);
		current_button.setOnClickListener(this);
		login_button.setOnClickListener(this);
		// checkLogin runs off the main thread, and only its result is passed to Dhandler. A
		// connect timeout posts 1001, which shows a toast, never calls showLoginState, and so
		// never loads the product info.
		new Thread() {
			public void run() {
				try {
					String str = HttpClientUtil
							.checkLogin(getApplicationContext());
					if ("true".equals(str)) {
						Dhandler.sendEmptyMessage(200);
					} else {
						Dhandler.sendEmptyMessage(400);
					}
				} catch (ConnectTimeoutException e) {
					Dhandler.sendEmptyMessage(1001);
				}

			};
		}.start();
		// Caps the typed amount at the smaller of the personal limit and the remaining product
		// amount.
		roll_surplus_amount_format.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Commas are stripped so the formatted limits parse as numbers, for example
				// "1,000.00" becomes "1000.00".
				String roll = roll_surplus_amount_format.getText().toString();
				String userString = CommonUtils.getO(mapStr,
						"roll_surplus_amount_fmt").replace(",", "");

				String surplus_amount = CommonUtils.getO(mapStr,
						"surplus_amount_fmt").replace(",", "");
				// Skips the check while the field is empty or holds only ".", and before the
				// limits have arrived, because parseDouble would throw on those strings.
				if (!roll.equals("") && !roll.equals(".")
						&& !TextUtils.isEmpty(roll_surplus_amount_format
								.getText()) && !userString.equals("")
						&& !surplus_amount.equals("")) {
					// Typing 1500 against a personal limit of 1000 and a remaining amount of 800
					// exceeds both limits, so the field is reset to "800".
					if (Double.parseDouble(roll) > Double
							.parseDouble(userString)
							|| Double.parseDouble(roll) > Double
									.parseDouble(surplus_amount)) {
						// setText inside afterTextChanged runs this watcher again, this time with
						// the capped value.
						roll_surplus_amount_format.setText(getAllMoney());
					}
				}
			}
		});

	}

	/** 获得限额与剩余额度最小的数值 ***/
	private String getAllMoney() {
		// The comparison parses the raw surplus_amount and roll_surplus_amount fields but returns
		// the matching raw string unchanged. With 800 and 500 it returns "500"; on a tie it
		// returns roll_surplus_amount.
		float surplus = Float.parseFloat(CommonUtils.getO(mapStr,
				"surplus_amount"));
		float roll_surplus = Float.parseFloat(CommonUtils.getO(mapStr,
				"roll_surplus_amount"));
		return surplus < roll_surplus ? CommonUtils.getO(mapStr,
				"surplus_amount") : CommonUtils.getO(mapStr,
				"roll_surplus_amount");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The login screen gets the product id and an activityResult flag, and this screen
		// finishes so it is not left behind the login screen.
		case R.id.login_button:
			// 跳转登录界面
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("ptp_inve_product_id", product_id);
			intent.putExtra("activityResult", 1);
			startActivity(intent);
			finish();
			break;
		case R.id.current_details:
			// 进入产品详情
			Intent intent_details = new Intent(this,
					ProductCurrentDetails_Activity.class);
			intent_details.putExtra("ptp_inve_product_id", product_id);
			startActivity(intent_details);
			break;
		// Explains that the current limit is the total limit minus what is already invested in
		// current products, and shows the total limit from the last response.
		case R.id.NoLoginLayout2:
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("提示：");
			dialog.setMessage("个人当前限额 = 个人总限额 - 个人已投活期产品金额" + "\n\n您当前的个人投资的总限额："
					+ CommonUtils.getO(mapStr, "org_max_invest_amount_fmt"));
			dialog.setNeutralButton("知道了", null);
			dialog.create().show();
			break;
		// Returns without changes until both raw limits are present, because getAllMoney parses
		// them as floats.
		case R.id.Button_switchto:
			// 全部转入点击按钮
			if ("".equals(CommonUtils.getO(mapStr, "surplus_amount"))
					|| "".equals(CommonUtils.getO(mapStr, "roll_surplus_amount"))) {
				break;
			}
			roll_surplus_amount_format.setText(getAllMoney());
			break;
		case R.id.current_button:
			// 确认转入按钮
			if (TextUtils.isEmpty(roll_surplus_amount_format.getText())
					|| ".".equals(roll_surplus_amount_format.getText().toString())) {
				Toast.makeText(getApplicationContext(), "转入金额不能为空",
						500).show();
				return;
			}
			// Empty input and a lone "." were rejected above, so a typical entry such as "12.5"
			// reaches this parse.
			float sur = Float.valueOf(roll_surplus_amount_format.getText()
					.toString());
			// A value such as "0" or "0.00" parses to zero, so the field is cleared and no payment
			// screen opens.
			if (sur == 0) {
				roll_surplus_amount_format.setText("");
				Toast.makeText(getApplicationContext(), "转入金额不能为0",
						500).show();
				return;
			}
			// The amount is passed on as the text the user typed, not the parsed float.
			Intent intent_pay = new Intent(this,
					InvestCurrentPayDetailsActivity.class);
			intent_pay.putExtra("product_id", product_id);
			intent_pay.putExtra("buy_amount", roll_surplus_amount_format
					.getText().toString());
			startActivity(intent_pay);
			break;
		case R.id.current_protocol:
			Intent protocol_intent = new Intent(this, AgreeMentActivity.class);
			protocol_intent.putExtra("url",
					"http://www.finance-portal.example/PTP/resources/html/protoc/current_product_proc.html");
			protocol_intent.putExtra("title", "活期产品投资托管协议");
			protocol_intent.putExtra("type", 101);
			startActivity(protocol_intent);
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that no child view consumes hides the soft keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if ((getCurrentFocus() != null)
					&& (getCurrentFocus().getWindowToken() != null))
				this.imm
						.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Closes the screen; it takes a View argument so it can serve as a click handler.
	 */
	public void back(View view) {
		finish();
	}
}
