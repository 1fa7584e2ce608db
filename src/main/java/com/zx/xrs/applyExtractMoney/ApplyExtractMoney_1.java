/*
 * Lets the user withdraw account balance to a bank card. On creation it loads the bank-name list,
 * the province list and the user's withdrawal terms through synchronous HTTP calls, then fills the
 * fee and expected-date labels from those terms. A watcher on the amount field recomputes the fee
 * from the withdraw_standard tiers and the actual amount, pulling the field back within the
 * balance. Bank, province and city are picked from drop-down popups that record dictionary ids.
 * Each edit or pick reruns setClick, which enables submit only when every field is filled and all
 * three ids are chosen; submitting posts the form and shows a success dialog.
 */
package com.zx.xrs.applyExtractMoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrs.setting.TimeCount;
import com.zx.xrsa.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 提现至银行卡界面
 */
public class ApplyExtractMoney_1 extends Activity implements View.OnClickListener,
		TextWatcher {
	private EditText zhEditText, smsEditText, tradingPassword, confirmPassword,
			nameEditText, idEntityEditText, cordEditText, applyEditText;
	private Button smsButton, button;
	private List<Map<String, Object>> bankNameList, bankShengList,
			bankCityList, list;
	private PopupWindow popupWindow;
	private TextView bankNameText, bankCityText, free, msg, dateText,
			actualMoneyText;
	private InputMethodManager imm;
	private String string = null;
	/**
	 * Dictionary ids of the chosen bank, province and city; -1 means not chosen yet, and setClick
	 * keeps submit disabled while any id is below zero.
	 */
	private int bankNameId = -1, bankShengId = -1, bankCityId = -1;
	private TimeCount timeCount;
	/**
	 * Withdrawal terms returned by checkUserInfo4Withdraw; it stays null when that request fails,
	 * and both Init and the amount watcher skip their fee logic in that case.
	 */
	private Map<String, Object> map = null;
	private List<Map<String, Object>> withdraw;
	/**
	 * Account balance from user_account; it stays 0.0 when the terms could not be loaded.
	 */
	private double user;
	/**
	 * tiMoneyText is sent as withdraw_cost and freeType as privilege_type; freeType is only set
	 * when is_free is "1" with privilege_type "1" or "2", so otherwise it is sent as null.
	 */
	private String tiMoneyText, freeType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_extract_money_1);
		Init();
	}

	/**
	 * The three network loads run before the view setup because the block below reads map, and the
	 * popups opened by clicks need the bank and province lists.
	 */
	private void Init() {
		getShengFen();
		getBankName();
		getApplyMessage();
		imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		nameEditText = (EditText) findViewById(R.id.apply_extract_1_ET_name);
		idEntityEditText = (EditText) findViewById(R.id.apply_extract_1_ET_identity);
		cordEditText = (EditText) findViewById(R.id.apply_extract_1_ET_cord);
		bankNameText = (TextView) findViewById(R.id.full_money_1_bankName);
		bankCityText = (TextView) findViewById(R.id.apply_extract_1_ET_city);
		zhEditText = (EditText) findViewById(R.id.apply_extract_1_ET_bank_name);
		smsEditText = (EditText) findViewById(R.id.apply_extract_1_ET_bank_msg_cord);
		smsButton = (Button) findViewById(R.id.apply_extract_1_BTN_msg_cord);
		free = (TextView) findViewById(R.id.apply_extract_1_ET_apply21);
		msg = (TextView) findViewById(R.id.apply_extract_1_ET_apply22);
		applyEditText = (EditText) findViewById(R.id.apply_extract_1_ET_apply1);
		actualMoneyText = (TextView) findViewById(R.id.apply_extract_1_ET_apply3);
		dateText = (TextView) findViewById(R.id.apply_extract_1_ET_apply4);
		tradingPassword = (EditText) findViewById(R.id.apply_extract_1_ET_extract_sum);
		confirmPassword = (EditText) findViewById(R.id.apply_extract_1_ET_confirmPassword);
		button = (Button) findViewById(R.id.apply_extract_1_button_topup);
		// 1000 * 3 * 60 = 180000 ms in total, with a 1000 ms step, tied to the SMS button.
		timeCount = new TimeCount(1000 * 3 * 60, 1000, smsButton);
		if (map != null) {
			String _free = map.get("is_free").toString();
			user = Double.parseDouble(map.get("user_account")
					.toString());// 用户金额
			// is_free "0" means the fee depends on the amount, so it starts at 0.00 and the amount
			// watcher fills it in; is_free "1" means the withdrawal is free, either as the month's
			// first withdrawal or by using a voucher.
			if ("0".equals(_free)) {
				msg.setVisibility(View.GONE);
				free.setText("0.00");
				tiMoneyText = "0.00";
			} else if ("1".equals(_free)) {
				String _type = map.get("privilege_type").toString();
				if ("1".equals(_type)) {
					free.setText("本月首次提现免费");
					freeType = "1";// 免费
					tiMoneyText = "0.00";// 免费后费用为0
					msg.setVisibility(View.GONE);
				} else if ("2".equals(_type)) {
					String _num = map.get("certi_num").toString();
					msg.setVisibility(View.VISIBLE);
					msg.setText("(您还有" + _num + "次免费机会)");// 免费次数
					free.setText("提现券免费");
					tiMoneyText = "0.00";// 免费后费用为0
					freeType = "2";
				}
			}

			dateText.setText(CommonUtils.getO(map, "expect_date"));// 预计到账时间
		}
		// The amount watcher is attached before the shared watcher below, so on each edit the fee
		// and actual amount are recomputed before setClick runs.
		MoneyChange(applyEditText);

		applyEditText.setHint("提现范围:0~"
				+ CommonUtils.m2(user + "") + "之间");
		nameEditText.addTextChangedListener(this);
		idEntityEditText.addTextChangedListener(this);
		cordEditText.addTextChangedListener(this);
		zhEditText.addTextChangedListener(this);
		smsEditText.addTextChangedListener(this);
		applyEditText.addTextChangedListener(this);
		tradingPassword.addTextChangedListener(this);
		confirmPassword.addTextChangedListener(this);
		bankNameText.setOnClickListener(this);
		bankCityText.setOnClickListener(this);
		smsButton.setOnClickListener(this);
		button.setOnClickListener(this);
		// Submit starts disabled; only setClick, run after edits and popup picks, can enable it.
		button.setBackgroundResource(R.drawable.gray_stroke);
		button.setEnabled(false);
	}
	/**
	 * Runs synchronously and stores the parsed reply in map and the fee tiers in withdraw; on a
	 * network error both keep their old values.
	 */
	private void getApplyMessage() {
		Map<String, String> sendmodel = new HashMap<String, String>();
		try {
			String string = HttpClientUtil.getMsg(this,
					"index/checkUserInfo4Withdraw.app", sendmodel);
			map = HttpClientUtil.handleMsg(string, Map.class);
			if (map == null) {
				return;
			}
			withdraw = (List<Map<String, Object>>) map.get("withdraw_standard");
			System.out.println(map.get("withdraw_standard"));
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 金额改变
	 * 
	 * @param etrange
	 */
	public void MoneyChange(final EditText etrange) {
		// Changing applyEditText inside this listener fires it again, so a clamped amount is
		// itself re-checked; for example, with a balance of 300, a fee of 2 and an entry of 500,
		// the field becomes 300, then 298, and 298 then shows as the actual amount.
		etrange.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String ranges = getTexts(etrange.getText().toString());
				// A lone "." cannot be parsed as a number, so input is ignored until a digit
				// follows.
				if (".".equals(ranges) || map == null) {
					return;
				}

				// When is_free is "0" the fee comes from the withdraw_standard tiers. A tier
				// matches when min_money <= amount < max_money, so an amount equal to max_money
				// falls into the next tier. If no tier matches, the fee and actual amount are reset
				// to 0.00.
				if ("0".equals(map.get("is_free").toString())) {
					if (!"".equals(ranges)) {
						double d = Double.parseDouble(ranges);
						boolean matched = false;
						for (Map<String, Object> maps : withdraw) {
							if (d >= Double.parseDouble(maps.get("min_money")
									.toString())// 最小金额
									&& d < Double.parseDouble(maps.get(
											"max_money").toString())) {// 最大金额
								matched = true;
								double f = Double.parseDouble(maps.get(
										"fee_money").toString());
								free.setText(maps.get("fee_money").toString());
								tiMoneyText = maps.get("fee_money").toString();
								// An amount above the balance is replaced by the balance, or
								// cleared with a warning when the fee takes up the whole balance.
								if (d > user) {
									if (user - f <= 0) {
										setToast("账户余额不足");
										applyEditText.setText("");
									} else {
										applyEditText.setText(CommonUtils
												.m2(user - 0 + ""));
									}
								} else if (user - f - d < 0) {
									if (user - f <= 0) {
										setToast("账户余额不够支付提现金额+提现费用");
										applyEditText.setText("");
									} else {
										applyEditText.setText(CommonUtils
												.m2(user - f + ""));
									}
								} else {
									// Here amount plus fee fits the balance, so the actual amount
									// shown is the entered amount.
									if (Double.parseDouble(tiMoneyText) == 0) {// 该用户享有免费待遇
										if (d + f > user) {// 用户期望提现金额超出用户账户余额
											actualMoneyText.setText(CommonUtils
													.m2(user - f + ""));
										} else {
											actualMoneyText
													.setText(CommonUtils
															.m2(d + ""));
										}
									} else {
										if (d + f > user) {// 用户期望提现金额超出用户账户余额
											actualMoneyText.setText(CommonUtils
													.m2(user - f + ""));
										} else {
											actualMoneyText
													.setText(CommonUtils
															.m2(d + ""));
										}
									}
								}
							}
						}
						if (!matched) {
							free.setText("0.00");
							tiMoneyText = "0.00";
							actualMoneyText.setText("0.00");
						}
					} else {
						free.setText("0.00");
						tiMoneyText = "0.00";
						actualMoneyText.setText("0.00");
					}
				} else {
					// Free withdrawal: there is no fee, so the actual amount is the entered
					// amount, and an entry above the balance is replaced by the balance.
					if (ranges.equals("")) {
						actualMoneyText.setText("0.00");
					} else {
						if (Double.parseDouble(ranges) > user) {
							// With a zero or negative balance no clamp is possible, so the user
							// only gets a warning and the entry stays.
							if (user <= 0) {
								setToast("账户余额不足");
							} else {
								applyEditText.setText(CommonUtils.m2(user
										+ ""));
							}
						} else {
							if (!"".equals(ranges)) {
								actualMoneyText.setText(CommonUtils
										.m2(ranges));
							} else {
								actualMoneyText.setText("0.00");
							}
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
		});
	}

	/**
	 * Returns "" for null or empty input and the input unchanged otherwise, so callers never
	 * receive null.
	 */
	public String getTexts(String string) {
		String Str = "";
		if (string == null || "".equals(string)) {
			Str = "";
		} else {
			Str = string;
		}
		return Str;
	}

	@Override
	public void onClick(View view) {
		// Each list is checked for null because its load may have failed; the city list opens only
		// through the province popup.
		switch (view.getId()) {
		case R.id.full_money_1_bankName:
			if (bankNameList != null) {
				setPopupWindow(bankNameList, bankNameText, true, true);
			}
			break;
		case R.id.apply_extract_1_ET_city:
			if (bankShengList != null) {
				setPopupWindow(bankShengList, bankCityText, false, false);
			}
			break;
		case R.id.apply_extract_1_BTN_msg_cord:
			getSms();
			break;
		case R.id.apply_extract_1_button_topup:
			sendMessage();
			break;
		}
	}

	/**
	 * 获取市
	 * 
	 * @param dictId
	 */
	private void getCity(int dictId) {
		try {
			Map<String, String> map = new HashMap<>();
			// Cleared first so that a failed request leaves no list from the previous province,
			// and the province handler then skips the city popup.
			bankCityList = null;
			map.put("p_sys_dict_data_id", String.valueOf(dictId));
			String string = HttpClientUtil.getMsg(this,
					"/sysmanage/getChildDictDataByPdictDataId.app", map);
			bankCityList = HttpClientUtil.handleMsg(string, List.class);
		} catch (HttpException e1) {
			e1.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取省份
	 */
	private void getShengFen() {
		try {
			Map<String, String> map = new HashMap<>();
			// Fetches dictionary 19, which fills the province list used by the city field.
			map.put("sys_dict_id", "19");
			String string = HttpClientUtil.getMsg(this,
					"/sysmanage/wmsSysDictdataByDictId.app", map);
			bankShengList = HttpClientUtil.handleMsg(string, List.class);
		} catch (HttpException e1) {
			e1.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取银行名称
	 */
	private void getBankName() {
		try {
			Map<String, String> map = new HashMap<>();
			// data_type "2" selects the bank-name list shown in the bank popup.
			map.put("data_type", "2");
			String string = HttpClientUtil.getMsg(this,
					"/index/getDictDataByType.app", map);
			bankNameList = HttpClientUtil.handleMsg(string, List.class);
		} catch (HttpException e1) {
			e1.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取短信验证码
	 */
	private void getSms() {
		// The button stays disabled while the request runs and on success; every failure path
		// turns it back on so the user can retry.
		smsEditText.setText("");
		smsButton.setEnabled(false);
		try {
			Map<String, String> map = new HashMap<>();
			map.put("user_phone", "");
			map.put("oper_type", "6");
			String duanxinString = HttpClientUtil.getMsg(this,
					"/mobile/sms/sendSmsPwd.dos", map, 2);
			Map<String, String> maps = HttpClientUtil.handleMsg(duanxinString,
					Map.class);
			// ret_code "000" means success in every reply this screen checks, for both the SMS
			// send and the withdrawal.
			if (maps.get("ret_code").equals("000")) {
				timeCount.start();
				setToast("短信码发送成功");
			} else {
				smsButton.setEnabled(true);
				setToast(maps.get("ret_msg"));
			}
		} catch (HttpException e1) {
			smsButton.setEnabled(true);
			e1.printStackTrace();
		} catch (ConnectTimeoutException e) {
			smsButton.setEnabled(true);
			e.printStackTrace();
		}
	}

	/**
	 * 提现
	 */
	private void sendMessage() {
		// Submit is disabled at once so a second tap cannot resend; only a later edit or pick that
		// runs setClick enables it again.
		button.setBackgroundResource(R.drawable.gray_stroke);
		button.setEnabled(false);
		// Rejects an empty amount and the exact strings "0" and "0.00"; other spellings of zero
		// pass this check.
		if(!applyEditText.getText().toString().equals("0")
				&& !applyEditText.getText().toString()
						.equals("0.00")
				&& applyEditText.getText().length() != 0){
		// Trading password and confirmation must match before anything is sent.
		if (!confirmPassword.getText().toString()
				.equals(tradingPassword.getText().toString())) {
			setToast("两次输入交易密码不一致！");
		} else {
			try {
				Map<String, String> map = new HashMap<>();
				map.put("user_real_name", nameEditText.getText()
						.toString());// 姓名
				map.put("user_id_card", idEntityEditText.getText()
						.toString());// 身份证号
				map.put("bank_card_num", cordEditText.getText().toString());// 银行卡号
				map.put("bank_name", bankNameId + "");// 银行卡类型
				map.put("bank_of_province", bankShengId + "");// 开户省份
				map.put("bank_of_city", bankCityId + "");// 开户城市
				map.put("bank_full_name", zhEditText.getText()
						.toString());// 开户支行
				map.put("sms_pwd", smsEditText.getText().toString());// 短信验证码
				map.put("app_withdraw_amount",
						actualMoneyText.getText().toString());// 用户申请提现金额
				// The fee last set by the amount watcher or Init, sent as withdraw_cost.
				map.put("withdraw_cost", tiMoneyText); // 扣除费用
				map.put("privilege_type", freeType);
				map.put("account_passwd", tradingPassword.getText().toString());// 交易密码
				map.put("ptp_user_bank_card_id", "");
				String string = HttpClientUtil.postMsg(this,
						"/index/saveCashWithdrawal.app", map);
				Map<String, String> maps = HttpClientUtil.handleMsg(string,
						Map.class);
				// A null parsed reply is reported to the user as a server timeout.
				if (maps == null) {
					setToast("连接服务器超时");
				} else if (maps.get("ret_code").equals("000")) {
					setDialog("提现申请已成功。\n您可在【我的账户-交易记录】下查看。");
				} else {
					setToast(maps.get("ret_msg"));
				}
			} catch (HttpException e1) {
				// The exception type "seesion_out" triggers the login prompt; any other
				// HttpException is reported as a timeout.
				setToast("seesion_out".equals(e1.getException_type()) ? "登录异常，请重新登录" : "连接服务器超时");
				e1.printStackTrace();
			}
		}
	}else{
		setToast("提现金额不能为0");
	}
	}

	/**
	 * 下拉框
	 * 
	 * @param list
	 *            数据
	 * @param textView
	 *            赋值
	 * @param isBoolean
	 *            与isBank一起区分银行、省份、城市
	 * @param isBank
	 *            判断是否是银行
	 */
	private void setPopupWindow(final List<Map<String, Object>> list,
			final TextView textView, final Boolean isBoolean,
			final Boolean isBank) {
		// Builds a one-off popup list for the given data, shown under textView and as wide as it,
		// with each row showing value_meaning.
		LinearLayout popLayout = (LinearLayout) LayoutInflater.from(ApplyExtractMoney_1.this)
				.inflate(R.layout.spinner_list_view, null);
		LinearLayout inviteFG = (LinearLayout) popLayout
				.findViewById(R.id.spinner_list_listView_layout);
		inviteFG.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		ListView listView = (ListView) popLayout
				.findViewById(R.id.spinner_list_listView);
		SimpleAdapter spinnerListAdapter = new SimpleAdapter(ApplyExtractMoney_1.this,
				list, R.layout.list_spinner,
				new String[] { "value_meaning" },
				new int[] { R.id.list_spinner_text });
		listView.setAdapter(spinnerListAdapter);
		int layoutWith = textView.getWidth();
		popupWindow = new PopupWindow(textView);
		popupWindow.setWidth(layoutWith);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable set together with outside-touchable and focusable lets a touch
		// outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// 设置popupWindow的内容view
		popupWindow.setContentView(popLayout);
		popupWindow.showAsDropDown(textView, 10, 10);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The two flags pick the mode: true/true for bank, false/false for province,
				// true/false for city.
				if (isBoolean && isBank) {
					string = list.get(position).get("value_meaning")
							.toString();
					textView.setText(string);
					textView.setTextColor(Color.parseColor("#99b4cb"));
					popupWindow.dismiss();
					popupWindow = null;
					bankNameId = Integer.parseInt(list.get(position)
							.get("sys_dict_data_id").toString());
					setClick();
					Log.i("bankNameId", bankNameId + "");
				} else if (!isBoolean && !isBank) {
					popupWindow.dismiss();
					popupWindow = null;
					string = list.get(position).get("value_meaning")
							.toString() + "|";
					getCity(Integer.parseInt(list.get(position)
							.get("sys_dict_data_id").toString()));
					if (bankCityList != null) {
						setPopupWindow(bankCityList, bankCityText, true, false);
					}
					bankShengId = Integer.parseInt(list.get(position)
							.get("sys_dict_data_id").toString());
					// The city is reset on each province pick, so submit stays disabled until a
					// city of the new province is chosen.
					bankCityId = -1;
					setClick();
					Log.i("bankShengId", bankShengId + "");
				} else {
					// The city name is appended to the saved province text, so the city field
					// reads like "province|city".
					string += list.get(position).get("value_meaning")
							.toString();
					textView.setText(string);
					textView.setTextColor(Color.parseColor("#99b4cb"));
					popupWindow.dismiss();
					popupWindow = null;
					bankCityId = Integer.parseInt(list.get(position)
							.get("sys_dict_data_id").toString());
					setClick();
					Log.i("bankCityId", bankCityId + "");
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch-down on the activity, outside any consuming view, hides the soft keyboard of the
		// focused field.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	// 返回
	public void back(View view) {
		finish();
	}

	protected void setDialog(String mess) {
		// Closes the whole screen once the user confirms the success message.
		new AlertDialog.Builder(this).setTitle("提现成功")
				.setMessage(mess)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create().show();
	}

	private void setToast(String string) {
		Toast.makeText(ApplyExtractMoney_1.this, string, 500).show();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Shared by all eight input fields, so every edit re-checks whether submit can be enabled.
		setClick();
	}

	private void setClick() {
		// Submit is enabled only when all eight text fields are non-empty and bank, province and
		// city ids are all zero or above.
		if (TextUtils.isEmpty(nameEditText.getText())
				|| bankNameId < 0
				|| bankCityId < 0
				|| bankShengId < 0
				|| TextUtils.isEmpty(idEntityEditText.getText())
				|| TextUtils.isEmpty(cordEditText.getText())
				|| TextUtils.isEmpty(zhEditText.getText())
				|| TextUtils.isEmpty(smsEditText.getText())
				|| TextUtils.isEmpty(applyEditText.getText())
				|| TextUtils.isEmpty(tradingPassword.getText())
				|| TextUtils.isEmpty(confirmPassword.getText())) {
			button.setBackgroundResource(R.drawable.gray_stroke);
			button.setEnabled(false);
		} else {
			button.setBackgroundResource(R.drawable.blue_stroke);
			button.setEnabled(true);
		}
	}
}
