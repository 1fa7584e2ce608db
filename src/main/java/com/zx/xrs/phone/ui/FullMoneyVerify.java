/*
 * Runs a recharge screen that picks one of three layouts from the server's account state and hands
 * the payment to the Baofoo SDK. onCreate fetches the user's recharge info synchronously, and
 * InfoPull parses it into map, sets flag to 1, 2 or 3 and calls the matching initview method. Each
 * initview binds the views, shows the fee rules and privilege and wires the bank popup and submit
 * button. afterTextChanged and setClick enable the button from flag and bankNameId. On submit a
 * SendHttpRequest method builds the parameters, sendHttp posts them and starts BaofooPayActivity,
 * and onActivityResult reports the outcome.
 */
package com.zx.xrs.phone.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baofoo.sdk.vip.BaofooPayActivity;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * The activity registers itself as a TextWatcher on its input fields, so any edit in them calls
 * afterTextChanged below to recheck whether the submit button may be enabled.
 */
public class FullMoneyVerify extends Activity implements TextWatcher{
	/**
	 * Popup rows, each holding "value_meaning" as the shown text and "sys_dict_data_id" as the id.
	 * getBankData fills it in states 1 and 2, and initview3 fills it from "bank_card_list" in
	 * state 3.
	 */
	List<Map<String, Object>> data =null;
	/**
	 * The parsed response of checkUserInfo4Recharge, read by every initview, every SendHttpRequest
	 * method and the fee watcher for keys such as "is_free" and "privilege_type".
	 */
	Map<String, Object> map = null;
	private TextView msg;
	// 手续费计算相关的布局
	private EditText etrange;
	private TextView free;
	private TextView money;
	private TextView feiyong;// 充值金额的规定

	/**获得bankName的Id*/
	private String bankNameId = "";

	/**
	 * Assigned only in InfoPull's three layout branches and used by onTouchEvent to hide the soft
	 * keyboard.
	 */
	private InputMethodManager imm;
	// 标记界面的状态码
	private int flag = 0;

	// 公共控件
	private Button button;
	/**
	 * In state 3 these three fields are never bound, and in state 2 etid is not bound, so only the
	 * checks for the current flag may read them.
	 */
	private EditText etname;
	private EditText etid;
	private EditText etcard;
	/**
	 * Shows the chosen bank. Because it also carries the activity's text watcher, setting its text
	 * from the popup triggers afterTextChanged.
	 */
	private Button etbank;

	// 宝付SDK提交返回
	private static String resultStr = "";

	// 请求码
	public static final int REQUEST_CODE_BAOFOO_SDK = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The request runs before any layout is set, so no views exist until InfoPull chooses one.
		String str = getHttpResult();
		InfoPull(str);
	}

	private String getHttpResult() {
		String msg = "";
		try {
			// Returns an empty string when either exception is caught, and the toast is the only
			// sign of the failure.
			msg = HttpClientUtil.getMsg(getApplicationContext(),"/index/checkUserInfo4Recharge.app", null);
		} catch (HttpException h) {
			Toast.makeText(FullMoneyVerify.this, "服务器连接异常", 500).show();
		} catch (ConnectTimeoutException e) {
			Toast.makeText(FullMoneyVerify.this, "连接服务器超时", 500).show();
			e.printStackTrace();
		}

		return msg;
	}

	/**
	 * 从http中取出所需数据
	 */
	private void InfoPull(String text) {
		// If the response cannot be parsed into a map, the activity closes without showing a
		// layout.
		map = HttpClientUtil.handleMsg(text, Map.class);
		if (map == null) {
			finish();
			return;
		}
		// For both keys, a value other than "0" or "1" matches no branch, so no layout is set and
		// flag stays 0, which both button-check switches ignore.
		String verify = map.get("is_id_card_verify").toString();
		String card = map.get("is_hava_zf_card").toString();

		// 判断认证的等级，做不同的界面加载与方法获取
		if ("0".equals(verify)) { // 未实名
			this.setContentView(R.layout.full_money_verify_1);
			imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
			// flag selects which required-field rule afterTextChanged and setClick apply.
			flag = 1;
			initview1();
		} else if ("1".equals(verify)) {// 实名认证
			if ("0".equals(card)) { // 未绑定宝付卡
				this.setContentView(R.layout.full_money_verify_2);
				imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
				flag = 2;
				initview2();
			} else if ("1".equals(card)) { // 绑定 宝付卡
				this.setContentView(R.layout.full_money_verify_3);
				imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
				flag = 3;
				initview3();

			}
		}
	}

	/**
	 * 未实名的界面信息
	 */
	private void initview1() {
		etname = (EditText) findViewById(R.id.ET_name);
		etid = (EditText) findViewById(R.id.ET_identity);
		etcard = (EditText) findViewById(R.id.ET_bank_cord);
		etbank = (Button) findViewById(R.id.ET_bank_name_full1);
		etrange = (EditText) findViewById(R.id.ET_apply1);
		free = (TextView) findViewById(R.id.ET_apply21);
		msg = (TextView) findViewById(R.id.ET_apply22);
		money = (TextView) findViewById(R.id.ET_apply3);
		button = (Button) findViewById(R.id.button_topup);
		feiyong = (TextView) findViewById(R.id.TV_feiyong);
		
		// Runs before the bank button can be tapped and guarantees data is non-null for the popup.
		getBankData();//获得银行类别信息放造data中

		// 设置按钮的初始状态以及未点击的监听事件
		button.setBackgroundColor(Color.parseColor("#d1d4d3"));
		// The button stays disabled and grey until afterTextChanged or setClick finds every
		// required input filled.
		button.setEnabled(false);
		etname.addTextChangedListener(this);
		etid.addTextChangedListener(this);
		etcard.addTextChangedListener(this);
		etbank.addTextChangedListener(this);
		etrange.addTextChangedListener(this);

		// 充值金额的设置
		etrange.setHint(map.get("charge_range").toString());
		feiyong.setText(map.get("charge_standard").toString());
		// With "0", no privilege applies: the fee starts at "0.00" and MoneyChange fills it in.
		// With "1", a label replaces the fee, and for privilege_type "2" msg shows the remaining
		// free-use count from "certi_num".
		String _free = map.get("is_free").toString();
		// 特权的设置
		if ("0".equals(_free)) {
			msg.setVisibility(View.GONE);
			free.setText("0.00");
		} else if ("1".equals(_free)) {
			String _type = map.get("privilege_type").toString();
			if ("1".equals(_type)) {
				free.setText("首充免费");
				msg.setVisibility(View.GONE);
			} else if ("2".equals(_type)) {
				String _num = map.get("certi_num").toString();
				msg.setVisibility(View.VISIBLE);
				msg.setText("(您还有" + _num + "次免费机会)");
				free.setText("充值券免费");
			}
		}
		// 设置手续费计算
		MoneyChange(etrange);

		etbank.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same button is both the popup's anchor and the view whose text changes on
				// selection.
				setPopupWindow(etbank, data, etbank);
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendHttpRequest_1();
			}
		});

	}

	/**
	 * Asks the dictionary endpoint for data_type "1". An HttpException only prints a stack trace
	 * and a timeout shows a toast. After either failure, or a null parse, data becomes an empty
	 * list, so the popup opens with no rows.
	 */
	private void getBankData() {
		String str;
		try{
			Map<String, String> sendmsg = new HashMap<String, String>();
			sendmsg.put("data_type", "1");
			str = HttpClientUtil.getMsg(FullMoneyVerify.this, "/index/getDictDataByType.app", sendmsg);
			data = HttpClientUtil.handleMsg(str,List.class);
		}catch (HttpException e1) {
			e1.printStackTrace();
		} catch (ConnectTimeoutException e) {
			Toast.makeText(FullMoneyVerify.this, "连接服务器超时", 500).show();
			e.printStackTrace();
		}
		if (data == null) {
			data = new ArrayList<Map<String, Object>>();
		}
	}

	/**
	 * 发送请求充值
	 */
	private void SendHttpRequest_1() {
		Map<String, String> sendmsg = new HashMap<String, String>();
		sendmsg.put("user_real_name", getTexts(etname.getText().toString()));
		sendmsg.put("user_id_card", getTexts(etid.getText().toString()));
		sendmsg.put("bankName", getTexts(bankNameId));
		sendmsg.put("bankNum", getTexts(etcard.getText().toString()));
		// Left empty because this state enters a new card rather than choosing a bound one.
		sendmsg.put("ptp_user_bank_card_id", "");
		sendmsg.put("recharge", getTexts(etrange.getText().toString()));
		// With a privilege, the cost sent is "0" along with privilege_type. Otherwise it is the
		// fee text MoneyChange wrote into free, such as the formatted 5 for an amount of 1000.
		if ("1".equals(getTexts(map.get("is_free").toString()))) {
			sendmsg.put("recharge_cost", getTexts("0"));
			sendmsg.put("privilege_type",
					getTexts(map.get("privilege_type").toString()));
		} else {
			sendmsg.put("recharge_cost", getTexts(free.getText().toString()));
		}
		sendHttp(sendmsg);
	}

	/**
	 * State 2: identity is verified but no card is bound. The name comes from the server and is
	 * locked, and no ID field is bound.
	 */
	private void initview2() {
		etname = (EditText) findViewById(R.id.ET_name);
		etcard = (EditText) findViewById(R.id.ET_bank_cord);
		etrange = (EditText) findViewById(R.id.ET_apply1);
		etbank = (Button) findViewById(R.id.ET_bank_name_full2);
		free = (TextView) findViewById(R.id.ET_apply21);
		msg = (TextView) findViewById(R.id.ET_apply22);
		money = (TextView) findViewById(R.id.ET_apply3);
		button = (Button) findViewById(R.id.button_topup);
		feiyong = (TextView) findViewById(R.id.TV_feiyong);

		getBankData();

		// 设置按钮的初始状态以及未点击的监听事件
		button.setBackgroundColor(Color.parseColor("#d1d4d3"));
		button.setEnabled(false);
		etcard.addTextChangedListener(this);
		etbank.addTextChangedListener(this);
		etrange.addTextChangedListener(this);

		etname.setText(map.get("user_real_name").toString());
		etname.setEnabled(false);

		etrange.setHint(map.get("charge_range").toString());
		// 判断是否含有特权
		String _free = map.get("is_free").toString();

		feiyong.setText(map.get("charge_standard").toString());
		if ("0".equals(_free)) {
			msg.setVisibility(View.GONE);
			free.setText("0.00");
		} else if ("1".equals(_free)) {
			String _type = map.get("privilege_type").toString();
			msg.setVisibility(View.VISIBLE);
			if ("1".equals(_type)) {
				free.setText("首充免费");
				msg.setVisibility(View.GONE);
			} else if ("2".equals(_type)) {
				String _num = map.get("certi_num").toString();
				msg.setVisibility(View.VISIBLE);
				msg.setText("(您还有" + _num + "次免费机会)");
				free.setText("充值券免费");
			}
		}
		MoneyChange(etrange);

		etbank.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setPopupWindow(etbank, data, etbank);
			}
		});
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SendHttpRequest_2();

			}
		});
	}

	/**
	 * 发送请求充值
	 */
	private void SendHttpRequest_2() {
		// Unlike state 1, no name or ID number is sent, only the new card, the chosen bank and the
		// amount.
		Map<String, String> sendmsg = new HashMap<String, String>();
		sendmsg.put("bankName", getTexts(bankNameId));
		sendmsg.put("bankNum", getTexts(etcard.getText().toString()));
		sendmsg.put("ptp_user_bank_card_id", "");
		sendmsg.put("recharge", getTexts(etrange.getText().toString()));
		if ("1".equals(getTexts(map.get("is_free").toString()))) {
			sendmsg.put("recharge_cost", getTexts("0"));
			sendmsg.put("privilege_type",
					getTexts(map.get("privilege_type").toString()));
		} else {
			sendmsg.put("recharge_cost", getTexts(free.getText().toString()));
		}

		sendHttp(sendmsg);
	}

	private void initview3() {
		// Bound cards come from the first response. Their entries use bank_full_name,
		// bank_card_num and ptp_user_bank_card_id, so they are remapped on each click before
		// display.
		data = (List<Map<String, Object>>) map.get("bank_card_list");
		etbank = (Button) findViewById(R.id.ET_bank_name_full3);
		etrange = (EditText) findViewById(R.id.ET_apply1);
		free = (TextView) findViewById(R.id.ET_apply21);
		msg = (TextView) findViewById(R.id.ET_apply22);
		money = (TextView) findViewById(R.id.ET_apply3);
		button = (Button) findViewById(R.id.button_topup);
		feiyong = (TextView) findViewById(R.id.TV_feiyong);

		// 设置按钮的初始状态以及未点击的监听事件
		button.setBackgroundColor(Color.parseColor("#d1d4d3"));
		button.setEnabled(false);
		etbank.addTextChangedListener(this);
		etrange.addTextChangedListener(this);

		// 充值规定的设置
		String _free = map.get("is_free").toString();
		feiyong.setText(map.get("charge_standard").toString());
		etrange.setHint(map.get("charge_range").toString());
		if ("0".equals(_free)) {
			msg.setVisibility(View.GONE);
			free.setText("0.00");
		} else if ("1".equals(_free)) {
			String _type = map.get("privilege_type").toString();
			if ("1".equals(_type)) {
				free.setText("首充免费");
				msg.setVisibility(View.GONE);
			} else if ("2".equals(_type)) {
				String _num = map.get("certi_num").toString();
				msg.setText("(您还有" + _num + "次免费机会)");
				free.setText("充值券免费");
			}
		}

		MoneyChange(etrange);

		etbank.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds the popup rows on each tap. For example, an entry with bank_full_name X
				// and bank_card_num 1234 shows "X,卡尾号1234", and its card id becomes bankNameId
				// when picked. The loop variable shadows the field map without changing it.
				List<Map<String, Object>> data_son = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> map : data) {
					Map<String, Object> map_son = new HashMap<String, Object>();
					map_son.put("value_meaning", map.get("bank_full_name")+ ",卡尾号" + map.get("bank_card_num"));
					map_son.put("sys_dict_data_id",map.get("ptp_user_bank_card_id"));
					data_son.add(map_son);
				}
				setPopupWindow(etbank, data_son, etbank);
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendHttpRequest_3();
			}
		});

	}

	/**
	 * Holds the open popup so the item listener can dismiss it; it is cleared after a choice.
	 */
	private PopupWindow popupWindow;

	/**
	 * 弹出下拉列表框的方法
	 * 
	 * @param layout
	 *            绑定弹出框的对象
	 * @param list_data
	 *            每一项的信息
	 * @param textView
	 *            点击完成后要跟着变化的View
	 */
	private void setPopupWindow(Button layout, 
			final List<Map<String, Object>> list_data,final Button textView) {

		// The list uses a SimpleAdapter that shows only "value_meaning" in each row, and the popup
		// takes the anchor button's width.
		LinearLayout layoutview = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.spinner_list_view, null);
		final ListView listView = (ListView) layoutview
				.findViewById(R.id.spinner_list_listView);
		SimpleAdapter adapter = new SimpleAdapter(this, list_data,
				R.layout.list_spinner, new String[] { "value_meaning" },
				new int[] { R.id.list_spinner_text });
		listView.setAdapter(adapter);
		int layoutWith = layout.getWidth();

		popupWindow = new PopupWindow(layout);
		popupWindow.setWidth(layoutWith);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// The background drawable, together with the outside-touchable and focusable settings,
		// lets a touch outside the list close the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layoutview);
		popupWindow.showAsDropDown(layout, 0, 0);

		// 为列表项添加监听事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Setting the text fires afterTextChanged while bankNameId still holds the old
				// value, so setClick is called after the id is updated to recheck the button.
				textView.setText(list_data.get(position).get("value_meaning").toString());
				popupWindow.dismiss();
				popupWindow = null;
				// In state 3 this holds ptp_user_bank_card_id, because the click handler remapped
				// the card entries.
				bankNameId = list_data.get(position).get("sys_dict_data_id").toString();
				setClick();

			}
		});
	}

	/**
	 * 发送请求充值
	 */
	private void SendHttpRequest_3(){
		Map<String, String> sendmsg = new HashMap<String, String>();
			// In state 3 the selected id is a bound card id, so it goes under
			// ptp_user_bank_card_id rather than bankName.
			sendmsg.put("ptp_user_bank_card_id", getTexts(bankNameId));
			sendmsg.put("recharge", getTexts(etrange.getText().toString()));
			if ("1".equals(getTexts(map.get("is_free").toString()))) {
				sendmsg.put("recharge_cost", getTexts("0"));
				sendmsg.put("privilege_type", getTexts(map.get("privilege_type").toString()));
			} else {
				sendmsg.put("recharge_cost", getTexts(free.getText().toString()));
					}
			sendHttp(sendmsg);
	}

	/**
	 * 向服务器发送请求充值并根据结果做处理，调用宝付支付方法
	 */
	private void sendHttp(Map<String, String> sendmsg){
			try{
			String result = HttpClientUtil.postMsg(getApplicationContext(),
					"/index/baofooRecharge.app", sendmsg, 1);
			// The literal "505" returned by postMsg is treated as a connection failure before any
			// parsing.
			if (result.equals("505")) {
				Toast.makeText(getApplicationContext(), "服务器连接异常", 500).show();
			} else {
				Map<String, String> resultMap = HttpClientUtil.handleMsg(result,Map.class);
				// ret_code "000" means the order was created. Its tradeNo is passed as PAY_TOKEN,
				// and the SDK's answer returns through onActivityResult under
				// REQUEST_CODE_BAOFOO_SDK.
				if ("000".equals((String) resultMap.get("ret_code"))) {
					String tradeNo = resultMap.get("tradeNo");
					if (tradeNo != null && !"".equals(tradeNo)) {
						Intent payintent = new Intent(this,BaofooPayActivity.class);
						payintent.putExtra("PAY_TOKEN", tradeNo);
						payintent.putExtra("PAY_BUSINESS", true);
						startActivityForResult(payintent,REQUEST_CODE_BAOFOO_SDK);
						}else {
						Toast.makeText(getApplicationContext(), "操作失败！", 500).show();
					}
				} else {
					// Any other code shows the server's own ret_msg.
					Toast.makeText(getApplicationContext(), resultMap.get("ret_msg"), 500).show();
				}
			}}catch (HttpException h) {
				Toast.makeText(getApplicationContext(), "服务器连接异常", 500).show();
			}
		}
	
	public void back(View view) {
		this.finish();
	}

	/**
	 * 空值转为空字符串
	 */
	public String getTexts(String text) {
		// Returns the text unchanged unless it is null or empty, in which case it returns "".
		// Callers use this so null never goes into the request map.
		String btext = "";
		if (text!=null && !"".equals(text)){
			btext = text;
		}
		return btext;
	}

	public void MoneyChange(final EditText etrange) {
		// Adds a second watcher on the amount field beside the activity's own, so each edit
		// updates both the fee display and the button state.
		TextWatcher watch = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String ranges = getTexts(etrange.getText().toString());
				// A lone "." is skipped because new BigDecimal(".") would throw, while an input
				// like "1." parses.
				if (".".equals(ranges)) {
				} else {
					// Without a privilege, the fee is 0.5% of the amount capped at 100. For 1000
					// the fee is 5 and the total 1005. For 30000 the raw fee is 150, so the fee
					// shown is 100 and the total 30100. An amount of exactly 20000 gives 100,
					// which is not above the cap, so it takes the uncapped branch with the same
					// value.
					if ("0".equals(map.get("is_free").toString())) {
						if (!"".equals(ranges)) {
							BigDecimal dd = new BigDecimal(ranges);
							BigDecimal numm = dd.multiply(new BigDecimal(
									"0.005"));
							if (numm.compareTo(new BigDecimal("100")) > 0) {
								free.setText(CommonUtils.m2("100"));
								money.setText(CommonUtils.m2(dd.add(new BigDecimal("100")).toString()));
							} else {
								free.setText(CommonUtils.m2(numm.toString()));
								money.setText(CommonUtils.m2(numm.add(dd).toString()));
							}
						} else {
							free.setText("0.00");
							money.setText("0.00");
						}

					} else {
						// With a privilege, the total equals the amount and the privilege label in
						// free is left untouched.
						if (!"".equals(ranges)) {
							money.setText(CommonUtils.m2(ranges));
						} else {
							money.setText("0.00");
						}
					}
				}
			}

		

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

		etrange.addTextChangedListener(watch);
	}

	/**
	 * 处理宝付支付页面返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_BAOFOO_SDK) {
			String result = "";
			String msg = "";
			// A missing result or missing extras is treated as a cancellation with an empty
			// result.
			if (null != data && null != data.getExtras()) {
				result = data.getExtras().getString("PAY_RESULT");
				msg = data.getExtras().getString("PAY_MESSAGE");

			} else {
				msg = "支付已被取消";
			}
			// 提示框信息弹出
			AlertDialog dialog = new AlertDialog(this) {
			};
			// The dialog above is an anonymous subclass because AlertDialog's constructor is
			// protected.
			dialog.setMessage(msg);
			dialog.show();

			// Only PAY_RESULT "1" closes the screen; any other result leaves it open so the user
			// can try again.
			if ("1".equals(result)) {
				finish();
			}
		}
	}

	/**
	 * 中为了使按钮根据输入框前的变化而进行改变按钮状态
	 * */
	@Override
	public void afterTextChanged(Editable s) {
		// Required inputs per state: state 1 needs the name, ID number, card number, a chosen bank
		// and an amount; state 2 needs the card number, an amount and a bank; state 3 needs a bank
		// and an amount. The button turns blue and is enabled when all are present, and grey and
		// disabled otherwise.
		switch (flag) {
		case 1:
			if(!TextUtils.isEmpty(etname.getText()) && !TextUtils.isEmpty(etid.getText()) && !TextUtils.isEmpty(etcard.getText())
					&&!"".equals(bankNameId)&&!TextUtils.isEmpty(etrange.getText())){
				button.setBackgroundColor(Color.parseColor("#0e95ef"));
				button.setEnabled(true);
			}else {
				button.setBackgroundColor(Color.parseColor("#d1d4d3"));
				button.setEnabled(false);
			}
			break;
		case 2:
			if(!TextUtils.isEmpty(etcard.getText()) && !TextUtils.isEmpty(etrange.getText())&&!"".equals(bankNameId)){
				button.setBackgroundColor(Color.parseColor("#0e95ef"));
				button.setEnabled(true);
			}else {
				button.setBackgroundColor(Color.parseColor("#d1d4d3"));
				button.setEnabled(false);
			}
			break;
		case 3:
			if(!"".equals(bankNameId)&&!TextUtils.isEmpty(etrange.getText())){
				button.setBackgroundColor(Color.parseColor("#0e95ef"));
				button.setEnabled(true);
			}else {
				button.setBackgroundColor(Color.parseColor("#d1d4d3"));
				button.setEnabled(false);
			}
			break;
		default:
			break;
		}		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * 为了在选择了银行之后能够改变按钮的状态
	 * */
	private void setClick(){
		// Applies the same rules as afterTextChanged after a popup choice, so both switches must
		// change together.
		switch (flag) {
		case 1:
			if(!TextUtils.isEmpty(etname.getText()) && !TextUtils.isEmpty(etid.getText()) && !TextUtils.isEmpty(etcard.getText())
					&&!"".equals(bankNameId)&&!TextUtils.isEmpty(etrange.getText())){
				button.setBackgroundColor(Color.parseColor("#0e95ef"));
				button.setEnabled(true);
			}else {
				button.setBackgroundColor(Color.parseColor("#d1d4d3"));
				button.setEnabled(false);
			}
			break;
		case 2:
			if(!TextUtils.isEmpty(etcard.getText()) && !TextUtils.isEmpty(etrange.getText())&&!"".equals(bankNameId)){
				button.setBackgroundColor(Color.parseColor("#0e95ef"));
				button.setEnabled(true);
			}else {
				button.setBackgroundColor(Color.parseColor("#d1d4d3"));
				button.setEnabled(false);
			}
			break;
		case 3:
			if(!"".equals(bankNameId)&&!TextUtils.isEmpty(etrange.getText())){
				button.setBackgroundColor(Color.parseColor("#0e95ef"));
				button.setEnabled(true);
			}else {
				button.setBackgroundColor(Color.parseColor("#d1d4d3"));
				button.setEnabled(false);
			}
			break;
		default:
			break;
		}		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch down that reaches the activity hides the keyboard of whichever view holds focus.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.getCurrentFocus() != null) {
				if (this.getCurrentFocus().getWindowToken() != null) {
					imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}
}
