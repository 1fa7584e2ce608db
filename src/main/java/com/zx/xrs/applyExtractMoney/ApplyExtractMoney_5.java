/*
 * A withdrawal request screen that loads the user's bank data and withdrawal terms, works out the
 * fee and the amount actually paid out as the user types, and posts the request. Init makes two
 * blocking requests to fill the shared fields map, withdraw and bankNameList. It then reads the
 * balance (user), the free-withdrawal type and the first bank card from them, and those values
 * drive the listeners. The MoneyChange watcher keeps the amount, fee and actual amount consistent
 * on each edit. This activity's own TextWatcher decides whether the submit button is enabled, and
 * sendMessage posts the values the watcher left in the views and in tiMoneyText and freeType.
 */
package com.zx.xrs.applyExtractMoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * The activity is its own TextWatcher so one listener on the amount field and both password fields
 * can re-check the submit button after every edit.
 */
public class ApplyExtractMoney_5 extends Activity implements View.OnClickListener,
		TextWatcher {
	private TextView free, bankNameText, msg;
	private EditText applyEditText, tradingPassword, confirmPassword;
	private TextView actualMoneyText, dateText;

	private List<Map<String, Object>> list;
	private Button button;
	private List<Map<String, Object>> bankNameList;

	/**
	 * A value of -1 means no card is known; setClick keeps the button disabled until Init reads a
	 * card id from the first list entry.
	 */
	private int bankNameId = -1;
	/**
	 * Stays null when the request fails or the reply cannot be parsed; Init and the amount watcher
	 * then skip all account-dependent logic.
	 */
	private Map<String, Object> map = null;// 进入界面拿到当前账户信息
	private InputMethodManager imm;
	/**
	 * Holds "1" or "2" from privilege_type, stays null when withdrawal is not free, and is sent
	 * unchanged as privilege_type.
	 */
	private String freeType;
	/**
	 * Fee tiers, each with min_money, max_money and fee_money, used only when is_free is "0".
	 */
	private List<Map<String, Object>> withdraw;
	/**
	 * Account balance parsed from user_account; it is null whenever map is null.
	 */
	private Double user;
	/**
	 * Fee as text; it is shown to the user and sent as withdraw_cost.
	 */
	private String tiMoneyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_extract_money_5);
		Init();

	}

	private void Init() {
		// Both requests finish here, before any view is read, because the rest of Init depends on
		// the map and bankNameList they fill.
		getBankName();
		getApplyMessage();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		bankNameText = (TextView) findViewById(R.id.apply_extract_5_ET_bank);
		free = (TextView) findViewById(R.id.apply_extract_5_ET_apply21);
		msg = (TextView) findViewById(R.id.apply_extract_5_ET_apply22);
		applyEditText = (EditText) findViewById(R.id.apply_extract_5_ET_apply1);
		actualMoneyText = (TextView) findViewById(R.id.apply_extract_5_ET_apply3);
		dateText = (TextView) findViewById(R.id.apply_extract_5_ET_apply4);
		tradingPassword = (EditText) findViewById(R.id.apply_extract_5_ET_extract_sum);
		confirmPassword = (EditText) findViewById(R.id.apply_extract_5_ET_identity);
		button = (Button) findViewById(R.id.apply_extract_5_button_topup);
		if (map != null) {
			user = Double.parseDouble(map.get("user_account").toString());
			String _free = map.get("is_free").toString();
			//不免费
			if ("0".equals(_free)) {
				msg.setVisibility(View.GONE);
				free.setText("0.00");
				tiMoneyText = "0.00";
				//免费
			} else if ("1".equals(_free)) {
				String _type = map.get("privilege_type").toString();
				//免费本月首次
				if ("1".equals(_type)) {
					free.setText("本月首次提现免费");
					freeType = "1";
					tiMoneyText = "0.00";
					msg.setVisibility(View.GONE);
					//免费充值券
				} else if ("2".equals(_type)) {
					String _num = map.get("certi_num").toString();
					msg.setVisibility(View.VISIBLE);
					msg.setText("(您还有" + _num + "次免费机会)");
					free.setText("充值券免费");
					tiMoneyText = "0.00";
					freeType = "2";
				}
			}
			// A bank_card_list in the account reply replaces the dictionary list from getBankName;
			// without that key the dictionary list is used as the card list.
			if (map.containsKey("bank_card_list")) {
				bankNameList = (List<Map<String, Object>>) map
						.get("bank_card_list");
			}
			// Only the first card is shown and used, and its ptp_user_bank_card_id becomes
			// bankNameId, which lets setClick enable submission.
			if (bankNameList != null) {
				bankNameText.setText(bankNameList.get(0).get("bank_full_name")
						+ ",\t" + bankNameList.get(0).get("bank_card_num"));
				bankNameId = Integer.parseInt(bankNameList.get(0).get(
						"ptp_user_bank_card_id").toString());
			}
			dateText.setText(CommonUtils.getO(map, "expect_date"));
		}
		// The watcher added by MoneyChange is registered before this activity's listener. The hint
		// shows the range 0 to the formatted balance, or 0 when no balance was loaded.
		MoneyChange(applyEditText);
		applyEditText.setHint("提现范围:" + "0" + "~" + CommonUtils.m2("" + (user == null ? 0 : user)) + "之间");
		applyEditText.addTextChangedListener(this);
		tradingPassword.addTextChangedListener(this);
		confirmPassword.addTextChangedListener(this);
		bankNameText.setOnClickListener(this);
		button.setOnClickListener(this);
		// The button starts disabled and only setClick enables it, after a field changes.
		button.setBackgroundResource(R.drawable.gray_stroke);
		button.setEnabled(false);
	}

	private void getApplyMessage() {
		Map<String, String> sendmodel = new HashMap<String, String>();
		String string;
		try {
			string = HttpClientUtil.getMsg(ApplyExtractMoney_5.this,
					"index/checkUserInfo4Withdraw.app", sendmodel);
			map = HttpClientUtil.handleMsg(string, Map.class);
			// A null reply returns early, so withdraw stays null.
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
	 * Reformats the amount field and updates the fee and actual amount on each change. Setting
	 * applyEditText text inside the callback fires it again. For example, with balance 100 and a
	 * tier from 0 to 500 with fee 2, typing 99 gives 100-2-99 < 0, so the text becomes 98.00. On
	 * the next pass 100-2-98 = 0, so the actual amount shows 98.00.
	 */
	public void MoneyChange(final EditText etrange) {
		etrange.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

				String ranges = getTexts(etrange.getText().toString());
				// A lone "." is ignored so the user can start a decimal without it being parsed.
				if (".".equals(ranges) || map == null) {
				} else {
					// Tiered fees apply only when is_free is "0". For free withdrawals the fee
					// text set in Init is kept.
					if ("0".equals(map.get("is_free").toString())) {
						if (!"".equals(ranges)) {
							double d = Double.parseDouble(ranges);
							boolean matched = false;
							for (Map<String, Object> maps : withdraw) {
								// A tier matches when min_money <= amount < max_money; an amount
								// outside every tier resets the fee and the actual amount to
								// 0.00.
								if (d >= Double.parseDouble(maps.get("min_money").toString()) && d < Double.parseDouble(maps.get("max_money").toString())) {
									matched = true;
									double f= Double.parseDouble(maps.get("fee_money").toString());
									//提现费用
									free.setText(maps.get("fee_money").toString());
									tiMoneyText = maps.get("fee_money").toString();
									// An amount above the balance is replaced by the whole
									// balance, which triggers another pass. If the fee alone is at
									// least the balance, the field is cleared instead.
									if (d > user) {
										if (user - f <= 0) {
											setToast("账户余额不足");
											applyEditText.setText("");
										} else {
											applyEditText.setText(CommonUtils.m2(user - 0.0 + ""));
										}
									} else {
										// When the amount plus the fee exceeds the balance, the
										// amount is lowered to balance minus fee so the fee can
										// still be paid.
										if (user - f - d < 0) {
											if (user - f <= 0) {
												setToast("账户余额不够支付提现金额+提现费用");
												applyEditText.setText("");
											} else {
												applyEditText.setText(CommonUtils.m2(user - f + ""));
											}

										} else {
											if(Double.parseDouble(tiMoneyText) == 0){
												if(d + f > user){
													actualMoneyText.setText(CommonUtils.m2(user-f+""));
												}else{
													actualMoneyText.setText(CommonUtils.m2(d+""));
												}
											}else{
												//tiMoneyText != 0
												if(d + f > user){
													actualMoneyText.setText(CommonUtils.m2(user-f+""));
												}else{
													actualMoneyText.setText(CommonUtils.m2(d+""));
												}
											}
										}
									}
								}
							}
							// An amount that falls in no tier, such as one at or above the highest
							// max_money, resets the fee and actual amount.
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
						// Free withdrawals only cap the amount at the balance, and the actual
						// amount equals the typed amount.
						if (!ranges.equals("")) {
							if (Double.parseDouble(ranges) > user) {
								
								if (user <= 0.0) {
									setToast("账户余额不足");
								} else {
									applyEditText
											.setText(CommonUtils.m2("" + String.valueOf(user)));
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
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * Returns "" for null or empty input and otherwise returns the input unchanged.
	 */
	public String getTexts(String string) {
		String Str;
		if (string != null && !"".equals(string)) {
			Str = string;
		} else {
			Str = "";
		}
		return Str;
	}

	@Override
	public void onClick(View arg0) {
		// Only the submit button has a case, so a click on the bank text, which also uses this
		// listener, does nothing.
		switch (arg0.getId()) {
		case R.id.apply_extract_5_button_topup:
			sendMessage();
			break;
		}
	}

	// 获取开户银行
	private void getBankName() {
		// Asks for dictionary entries of data_type "2". Init keeps the result only if the account
		// reply has no bank_card_list.
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("data_type", "2");
			String string = HttpClientUtil.getMsg(ApplyExtractMoney_5.this,
					"/index/getDictDataByType.app", map);
			bankNameList = HttpClientUtil.handleMsg(string, List.class);
		} catch (HttpException e1) {
			e1.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
	}

	// 发送信息
	private void sendMessage() {
		// The button is disabled for the whole submission and is re-enabled only by a later edit
		// through setClick.
		button.setBackgroundResource(R.drawable.gray_stroke);
		button.setEnabled(false);
		// Only empty input, "0" and "0.00" are rejected; other zero forms such as "0.0" pass this
		// check.
		if (!applyEditText.getText().toString().equals("0")
				&& !applyEditText.getText().toString().equals("0.00")
				&& applyEditText.getText().length() != 0) {
			if (!confirmPassword.getText().toString()
					.equals(tradingPassword.getText().toString())) {
				setToast("两次输入交易密码不一致！");
			} else {
				try {
					Map<String, String> map = new HashMap<String, String>();
					// Most account fields go out blank. bank_name and ptp_user_bank_card_id both
					// carry bankNameId, and the amount is taken from the computed actual amount,
					// not the typed one.
					map.put("user_real_name", "");
					map.put("user_id_card", "");
					map.put("bank_card_num", "");
					map.put("bank_name", bankNameId+"");
					map.put("bank_of_province", "");
					map.put("bank_of_city", "");
					map.put("bank_full_name", "");
					map.put("sms_pwd", "");
					map.put("app_withdraw_amount", actualMoneyText.getText().toString());
					map.put("withdraw_cost", tiMoneyText);
					map.put("privilege_type", freeType);
					map.put("account_passwd", tradingPassword.getText()
							.toString());
					map.put("ptp_user_bank_card_id", bankNameId+"");
					String string = HttpClientUtil.postMsg(
							ApplyExtractMoney_5.this, "/index/saveCashWithdrawal.app",
							map);
					Map<String, String> maps = HttpClientUtil.handleMsg(string,
							Map.class);

					// A null parsed reply is reported as a timeout, and only ret_code "000" counts
					// as success.
					if (maps == null) {
						setToast("连接服务器超时");
					} else if (maps.get("ret_code").equals("000")) {
						setDialog("提现申请已成功。\n您可在【我的账户-交易记录】下查看。");
					} else {
						setToast(maps.get("ret_msg"));
					}
				} catch (HttpException e1) {
					// A session error type gets a re-login message and any other HttpException
					// gets the timeout message.
					setToast("seesion_out".equals(e1.getException_type()) ? "登录异常，请重新登录" : "连接服务器超时");
					e1.printStackTrace();
				}
			}
		} else {
			setToast("提现金额不能为0");
		}
	}


	// onTouch操作
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity hides the soft keyboard of the focused view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	public void back(View view) {
		finish();
	}

	protected void setDialog(String text) {
		new AlertDialog.Builder(ApplyExtractMoney_5.this).setTitle("提现成功").setMessage(text)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Confirming the success dialog closes the screen.
						finish();
					}
				}).create().show();
	}

	private void setToast(String s) {
		Toast.makeText(ApplyExtractMoney_5.this, s, 500).show();
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {

	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void afterTextChanged(Editable arg0) {
		// Every edit to the amount or either password re-checks whether submission is allowed.
		setClick();
	}

	private void setClick() {
		// Submission needs a known card and non-empty amount and password fields; matching
		// passwords and a non-zero amount are checked later in sendMessage.
		if (bankNameId >= 0
				&& !(TextUtils.isEmpty(applyEditText.getText())
						|| TextUtils.isEmpty(tradingPassword.getText()) || TextUtils
						.isEmpty(confirmPassword.getText()))) {
			button.setBackgroundResource(R.drawable.blue_stroke);
			button.setEnabled(true);
		} else {
			button.setBackgroundResource(R.drawable.gray_stroke);
			button.setEnabled(false);
		}
	}
}
