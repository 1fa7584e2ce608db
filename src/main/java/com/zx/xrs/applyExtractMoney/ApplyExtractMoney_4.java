/*
 * Collects and submits a withdrawal request. On creation it synchronously fetches a province list,
 * a bank list and the user's withdrawal info, then prefills the form from that info. A watcher on
 * the amount field looks up a fee tier, pulls the amount back to what the balance allows and shows
 * the actual amount. Bank, province and city are picked from drop-down lists that record
 * dictionary ids. Each text change in the watched fields and each list pick re-runs setClick,
 * which gates the submit button; submitting posts the form and reacts to the server's ret_code.
 */
package com.zx.xrs.applyExtractMoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.zx.xrs.phone.ui.JiaoYiPasswordUpdate;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrs.setting.TimeCount;
import com.zx.xrsa.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 提现申请：填写银行卡信息、短信码和交易密码后提交提现
 */
public class ApplyExtractMoney_4 extends Activity implements View.OnClickListener, TextWatcher {

	private InputMethodManager imm;
	private EditText cordEditText, zhEditText, smsEditText, applyEditText, tradingPassword;
	private TextView nameEditText, bankCityText, actualMoneyText, msg, dateText, free;
	private Button button, smsButton;
	private Button chongzhiButton;
	private TimeCount timeCount;
	private TextView bankNameText;
	/**
	 * Text being built by the pickers: a bank pick stores the bank name, a province pick stores
	 * "province|", and the following city pick appends the city name before it is shown.
	 */
	private String string = null;
	/**
	 * withdraw holds the fee tiers from withdraw_standard; each tier is read for min_money,
	 * max_money and fee_money.
	 */
	private List<Map<String, Object>> list, bankNameList, bankShengList, bankCityList, withdraw;
	private PopupWindow popupWindow;
	/**
	 * -1 means not chosen yet; setClick keeps the submit button disabled until all three are
	 * non-negative, and sendMessage sends them as they are.
	 */
	private int bankNameId = -1, bankShengId = -1, bankCityId = -1;
	/**
	 * Response of checkUserInfo4Withdraw; it stays null when that request throws or handleMsg
	 * returns null, and then Init skips all prefilling.
	 */
	private Map<String, Object> map = null;
	/**
	 * Account balance parsed from user_account; the amount watcher compares every entered amount
	 * against it.
	 */
	private Double user;
	/**
	 * Fee sent as withdraw_cost: "0.00" for free withdrawals, the matched tier's fee_money
	 * otherwise, and reset to "0.00" when no tier matches.
	 */
	private String tiMoneyText;
	/**
	 * Sent as privilege_type; set to "1" or "2" only for the two free-withdrawal cases.
	 */
	private String freeType;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_extract_money_4);
		Init();
	}

	/**
	 * The three fetches must run before the prefill below, because the prefill reads map and uses
	 * bankNameList to turn the saved card's bank id into a name.
	 */
	private void Init() {
		getShengFen();
		getBankName();
		getApplyMessage();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		nameEditText = (TextView) findViewById(R.id.apply_extract_4_ET_name);
		cordEditText = (EditText) findViewById(R.id.apply_extract_4_ET_cord);
		bankNameText = (TextView) findViewById(R.id.apply_extract_4_ET_bank);
		bankCityText = (TextView) findViewById(R.id.apply_extract_4_ET_city);
		zhEditText = (EditText) findViewById(R.id.apply_extract_4_ET_bank_name);
		smsEditText = (EditText) findViewById(R.id.apply_extract_4_ET_bank_msg_cord);
		smsButton = (Button) findViewById(R.id.apply_extract_4_BTN_msg_cord);
		free = (TextView) findViewById(R.id.apply_extract_4_ET_apply21);
		msg = (TextView) findViewById(R.id.apply_extract_4_ET_apply22);
		applyEditText = (EditText) findViewById(R.id.apply_extract_4_ET_apply1);
		actualMoneyText = (TextView) findViewById(R.id.apply_extract_4_ET_apply3);
		dateText = (TextView) findViewById(R.id.apply_extract_4_ET_apply4);
		tradingPassword = (EditText) findViewById(R.id.apply_extract_4_ET_extract_sum);
		button = (Button) findViewById(R.id.apply_extract_4_button_topup);
		chongzhiButton=(Button)findViewById(R.id.apply_extract_4_BTN_reset);
		// 180 s countdown with 1 s ticks bound to the SMS button; getSms starts it only after the
		// code is sent.
		timeCount = new TimeCount(180000L, 1000L, smsButton);
		if (map != null) {
			user = Double.parseDouble(map.get("user_account").toString());
			String _free = map.get("is_free").toString();
			// is_free "0" leaves the fee to the tier lookup in the amount watcher; "1" makes the
			// fee 0.00, with privilege_type 1 meaning a free first withdrawal each month and 2
			// meaning a voucher, whose remaining count certi_num is shown.
			if ("0".equals(_free)) {
				this.msg.setVisibility(View.GONE);
				this.free.setText("0.00");
				tiMoneyText="0.00";
			} else if ("1".equals(_free)) {
				String _type = map.get("privilege_type").toString();
				if ("1".equals(_type)) {
					this.free.setText("本月首次提现免费");
					freeType="1";
					tiMoneyText="0.00";
					this.msg.setVisibility(View.GONE);
				} else if ("2".equals(_type)) {
					String _num = map.get("certi_num").toString();
					this.msg.setVisibility(View.VISIBLE);
					this.msg.setText("(您还有" + _num + "次免费机会)");
					this.free.setText("充值券免费");
					tiMoneyText="0.00";
					freeType="2";
				}
			}
			// Only the first saved card is used for the prefill.
			List<Map<String, Object>> list = null;
			if (map.containsKey("bank_card_list")) {
				list = (List<Map<String, Object>>) map.get("bank_card_list");
			}
			if (list != null && list.size() > 0) {
				cordEditText.setText(list.get(0).get("bank_card_num").toString());
				// Finds the bank entry whose sys_dict_data_id equals the card's bank_name and
				// shows its value_meaning; bankNameId is taken from the card even when no entry
				// matches.
				for (int i = 0; bankNameList != null && i < bankNameList.size(); i++) {
					if (list.get(0).get("bank_name").toString().equals(bankNameList.get(i).get("sys_dict_data_id").toString())) {
						bankNameText.setText(bankNameList.get(i).get("value_meaning").toString());
					}
				}
				bankNameId = Integer.parseInt(list.get(0).get("bank_name").toString());
			}
			nameEditText.setText(CommonUtils.getO(map, "user_real_name"));
			nameEditText.setFocusable(false);
			dateText.setText(CommonUtils.getO(map, "expect_date"));
		}
		MoneyChange(applyEditText);
		// A null balance shows 0 as the upper bound of the hint.
		applyEditText.setHint("提现范围:0~" + CommonUtils.m2("" + (user == null ? 0 : user)) + "之间");
		nameEditText.addTextChangedListener(this);
		cordEditText.addTextChangedListener(this);
		zhEditText.addTextChangedListener(this);
		smsEditText.addTextChangedListener(this);
		applyEditText.addTextChangedListener(this);
		tradingPassword.addTextChangedListener(this);
		chongzhiButton.setOnClickListener(this);
		bankNameText.setOnClickListener(this);
		bankCityText.setOnClickListener(this);
		smsButton.setOnClickListener(this);
		button.setOnClickListener(this);
		// The button starts disabled; only setClick turns it on.
		button.setBackgroundResource(R.drawable.gray_stroke);
		button.setEnabled(false);
	}

	/**
	 * Sends no parameters; on an exception map keeps its earlier value, which is null on the first
	 * call.
	 */
	private void getApplyMessage() {
		Map<String, String> sendmodel = new HashMap<String, String>();
		try {
			String string = HttpClientUtil.getMsg(ApplyExtractMoney_4.this, "index/checkUserInfo4Withdraw.app", sendmodel);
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
	 * 根据输入的提现金额计算手续费和实际到账金额
	 */
	public void MoneyChange(final EditText etrange) {
		etrange.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A lone "." is skipped so the parse below never sees it.
				String ranges = getTexts(etrange.getText().toString());
				if (!".".equals(ranges) && map != null) {
					if ("0".equals(map.get("is_free").toString())) {
						if (!"".equals(ranges)) {
							double d = Double.parseDouble(ranges);
							boolean matched = false;
							for (Map<String, Object> maps : withdraw) {
								// Tiers include min_money and exclude max_money. An amount in no
								// tier resets the fee and actual amount to 0.00. Example: tier 0–100 with
								// fee 2, input 50 and balance 200 give a fee of 2 and an actual
								// amount of 50.00.
								if (d >= Double.parseDouble(maps.get("min_money").toString()) && d < Double.parseDouble(maps.get("max_money").toString())) {
									matched = true;
									double f = Double.parseDouble(maps.get("fee_money").toString());
									free.setText(maps.get("fee_money").toString());
									tiMoneyText=maps.get("fee_money").toString();
									// Rewriting the field fires this watcher again with the new
									// value. Example, balance 100, fee 2 and a tier covering 150,
									// 100 and 98: input 150 is above the balance, so the field
									// becomes 100; then 100 + 2 exceeds the balance, so it becomes
									// 98; then 98 + 2 fits and 98 is shown as the actual amount.
									if (d > user) {
										if (user - f <= 0) {
											setToast("账户余额不足");
											applyEditText.setText("");
										} else {
											applyEditText.setText(CommonUtils.m2(user - 0 + ""));
										}
									} else if ((user - f - d) < 0) {
										// Only when the balance cannot even cover the fee is the
										// field cleared instead of lowered.
										if (user - f <= 0) {
											setToast("账户余额不够支付提现金额+提现费用");
											applyEditText.setText("");
										} else {
											applyEditText.setText(CommonUtils.m2(user - f + ""));
										}
									} else {
										// Reached only when d + f does not exceed the balance, so
										// the actual amount shown is the entered amount d.
										if (Double.parseDouble(tiMoneyText) == 0) {
											if (d + f > user) {
												actualMoneyText.setText(CommonUtils.m2(user - f + ""));
											} else {
												actualMoneyText.setText(CommonUtils.m2(d + ""));
											}
										} else {
											if (d + f > user) {
												actualMoneyText.setText(CommonUtils.m2(user - f + ""));
											} else {
												actualMoneyText.setText(CommonUtils.m2(d + ""));
											}
										}
									}
								}
							}
							// An amount outside every tier, such as one at or above the highest
							// max_money, shows no fee and no actual amount.
							if (!matched) {
								free.setText("0.00");
								tiMoneyText="0.00";
								actualMoneyText.setText("0.00");
							}
						} else {
							free.setText("0.00");
							tiMoneyText="0.00";
							actualMoneyText.setText("0.00");
						}
					} else {
						// Free withdrawals have no fee: an amount above a positive balance is
						// replaced by the balance, which fires this watcher again and then shows
						// it as the actual amount.
						if (!ranges.equals("")) {
							if (Double.parseDouble(ranges) > user) {
								if (user <= 0) {
									setToast("账户余额不足");
								} else {
									applyEditText.setText(CommonUtils.m2("" + String.valueOf(user)));
								}
							} else {
								if (!"".equals(ranges)) {
									actualMoneyText.setText(CommonUtils.m2(ranges));
								} else {
									actualMoneyText.setText("0.00");
								}
							}
						} else {
							actualMoneyText.setText("0.00");
						}
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Turns null or "" into "" and returns any other string unchanged.
	 */
	public String getTexts(String string) {
		if (string != null && !"".equals(string)) {
			return string;
		} else {
			return "";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply_extract_4_BTN_reset:
			Intent resetIntent = new Intent(this, JiaoYiPasswordUpdate.class);
			startActivity(resetIntent);
			break;
		// Bank list as a single-level picker.
		case R.id.apply_extract_4_ET_bank:
			if (bankNameList != null) {
				setPopupWindow(bankNameList, bankNameText, true, true);
			}
			break;
		// Opens the province list first; picking a province then chains to the city list.
		case R.id.apply_extract_4_ET_city:
			if (bankShengList != null) {
				setPopupWindow(bankShengList, bankCityText, false, false);
			}
			break;
		case R.id.apply_extract_4_BTN_msg_cord:
			getSms();
			break;
		case R.id.apply_extract_4_button_topup:
			sendMessage();
			break;
		default:
			break;
		}
	}

	/**
	 * Clearing the city list and id first makes a new province pick require a new city pick, and
	 * leaves no city list when the request fails.
	 */
	private void getCity(int parentId) {
		bankCityList = null;
		bankCityId = -1;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("p_sys_dict_data_id", String.valueOf(parentId));
			String string = HttpClientUtil.getMsg(ApplyExtractMoney_4.this, "/sysmanage/getChildDictDataByPdictDataId.app", map);
			bankCityList = HttpClientUtil.handleMsg(string, List.class);
		} catch (HttpException e1) {
			e1.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the list the city picker shows first; a failed request leaves bankShengList null, so
	 * the city field does nothing on click.
	 */
	private void getShengFen() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("sys_dict_id", "19");
			String string = HttpClientUtil.getMsg(ApplyExtractMoney_4.this, "/sysmanage/wmsSysDictdataByDictId.app", map);
			bankShengList = HttpClientUtil.handleMsg(string, List.class);
		} catch (HttpException e1) {
			e1.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	private void getBankName() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("data_type", "2");
			String string = HttpClientUtil.getMsg(ApplyExtractMoney_4.this, "/index/getDictDataByType.app", map);
			bankNameList = HttpClientUtil.handleMsg(string, List.class);
		} catch (HttpException e1) {
			e1.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The field is cleared and the button disabled at once; the button comes back on a non-"000"
	 * ret_code or an exception, and otherwise the countdown controls it.
	 */
	private void getSms() {
		smsEditText.setText("");
		smsButton.setEnabled(false);
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_phone", "");
			map.put("oper_type", "6");
			String duanxinString = HttpClientUtil.getMsg(ApplyExtractMoney_4.this, "/mobile/sms/sendSmsPwd.dos", map, 2);
			Map<String, String> maps = HttpClientUtil.handleMsg(duanxinString, Map.class);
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
	 * The button is disabled on every tap and stays so until a text change or pick runs setClick
	 * again.
	 */
	private void sendMessage() {
		button.setBackgroundResource(R.drawable.gray_stroke);
		button.setEnabled(false);
		// Only "0", "0.00" and an empty field are rejected here; other spellings of zero go on to
		// the server.
		if (applyEditText.getText().toString().equals("0")
				||applyEditText.getText().toString().equals("0.00")
				||applyEditText.getText().length()==0) {
			setToast("提现金额不能为0");
		} else {
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_real_name", nameEditText.getText().toString());
				map.put("user_id_card", "");
				map.put("bank_card_num", cordEditText.getText().toString());
				map.put("bank_name", bankNameId + "");
				map.put("bank_of_province", bankShengId + "");
				map.put("bank_of_city", bankCityId + "");
				map.put("bank_full_name", zhEditText.getText().toString());
				map.put("sms_pwd", smsEditText.getText().toString());
				// The computed actual amount is sent, not the raw input.
				map.put("app_withdraw_amount", actualMoneyText.getText().toString());
				map.put("withdraw_cost",tiMoneyText);
				map.put("privilege_type",freeType);
				map.put("account_passwd",tradingPassword.getText().toString());
				map.put("ptp_user_bank_card_id","");
				String string = HttpClientUtil.postMsg(ApplyExtractMoney_4.this, "/index/saveCashWithdrawal.app", map);
				Map<String, String> maps = HttpClientUtil.handleMsg(string, Map.class);
				// A null parsed response is reported as a server timeout.
				if (maps == null) {
					setToast("连接服务器超时");
				} else if (maps.get("ret_code").equals("000")) {
					setDialog("提现申请已成功。\n您可在【我的账户-交易记录】下查看。");
				} else {
					setToast(maps.get("ret_msg"));
				}
			} catch (HttpException e1) {
				// An HttpException of type seesion_out is reported as a login problem, any other
				// as a timeout.
				setToast("seesion_out".equals(e1.getException_type()) ? "登录异常，请重新登录" : "连接服务器超时");
				e1.printStackTrace();
			}
		}
	}

	/**
	 * isBoolean and isBank select the role: true/true is the bank picker, false/false the province
	 * picker and true/false the city picker chained after it.
	 */
	private void setPopupWindow(final List<Map<String, Object>> list, final TextView textView, final Boolean isBoolean, final Boolean isBank) {
		View view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.spinner_list_view, null);
		LinearLayout layout2 = (LinearLayout) view.findViewById(R.id.spinner_list_listView_layout);
		layout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		ListView listView = (ListView) view.findViewById(R.id.spinner_list_listView);
		listView.setAdapter(new SimpleAdapter(this, list, R.layout.list_spinner, new String[] { "value_meaning" }, new int[] { R.id.list_spinner_text }));
		int layoutWith = textView.getWidth();
		// The list is as wide as its anchor field; the background drawable with outside touch lets
		// taps outside close it, as does a tap on the outer layout.
		popupWindow = new PopupWindow(textView);
		popupWindow.setWidth(layoutWith);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(view);
		popupWindow.showAsDropDown(textView, 10, 10);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isBoolean && isBank) {
					string = list.get(position).get("value_meaning").toString();
					textView.setText(string);
					textView.setTextColor(Color.parseColor("#99b4cb"));
					popupWindow.dismiss();
					popupWindow = null;
					bankNameId = Integer.parseInt(list.get(position).get("sys_dict_data_id").toString());
					setClick();
				} else if (!isBoolean && !isBank) {
					popupWindow.dismiss();
					popupWindow = null;
					// The province name is kept with a "|" separator but not shown; the field
					// shows text only once the city is chosen.
					string = list.get(position).get("value_meaning").toString() + "|";
					// getCity runs before the chained popup so that bankCityList is the new
					// province's children; if that request fails, no city list opens.
					getCity(Integer.parseInt(list.get(position).get("sys_dict_data_id").toString()));
					if (bankCityList != null) {
						setPopupWindow(bankCityList, bankCityText, true, false);
					}
					bankShengId = Integer.parseInt(list.get(position).get("sys_dict_data_id").toString());
					setClick();
				} else {
					string = string + list.get(position).get("value_meaning").toString();
					textView.setText(string);
					textView.setTextColor(Color.parseColor("#99b4cb"));
					popupWindow.dismiss();
					popupWindow = null;
					bankCityId = Integer.parseInt(list.get(position).get("sys_dict_data_id").toString());
					setClick();
				}
			}
		});
	}

	/**
	 * A touch on the activity that reaches here hides the soft keyboard of the focused view.
	 */
	public boolean onTouchEvent(android.view.MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	};

	public void back(View v) {
		finish();
	}

	/**
	 * Confirming the dialog closes the activity.
	 */
	protected void setDialog(String text) {
		new AlertDialog.Builder(this).setTitle("提现成功").setMessage(text).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).create().show();
	}

	private void setToast(String s) {
		Toast.makeText(this, s, 500).show();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Runs after each edit of the six watched fields.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		setClick();
	}

	/**
	 * All text fields must be non-empty and bank, province and city ids chosen; otherwise the
	 * button is greyed out and disabled.
	 */
	private void setClick() {
		if (!TextUtils.isEmpty(nameEditText.getText()) && bankNameId >= 0 && bankCityId >= 0 && bankShengId >= 0 && !TextUtils.isEmpty(cordEditText.getText())
				&& !TextUtils.isEmpty(zhEditText.getText()) && !TextUtils.isEmpty(smsEditText.getText()) && !TextUtils.isEmpty(applyEditText.getText())
				&& !TextUtils.isEmpty(tradingPassword.getText())) {
			button.setBackgroundResource(R.drawable.blue_stroke);
			button.setEnabled(true);
		} else {
			button.setBackgroundResource(R.drawable.gray_stroke);
			button.setEnabled(false);
		}
	}

}
