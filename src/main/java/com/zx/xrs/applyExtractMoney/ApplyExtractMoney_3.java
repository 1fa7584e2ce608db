/*
 * A withdrawal form screen that moves money from the user's account balance to a bank card. On
 * creation it fetches provinces, banks and the user's withdrawal data, then prefills the name, the
 * first saved card and the fee rule. A watcher on the amount field looks up the fee tier, clamps
 * the amount to the balance and shows the fee and the actual amount. Drop-down popups pick the
 * bank, then a province followed by its city, and store their ids. Every edit and pick calls
 * setClick, which enables submit only once all fields and ids are set; submit posts the form with
 * the computed amount and fee.
 */
package com.zx.xrs.applyExtractMoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

public class ApplyExtractMoney_3 extends Activity implements View.OnClickListener,TextWatcher{
	/**
	 * Withdrawal data returned by getApplyMessage; it stays null if that fetch fails, which skips
	 * the prefill in Init and makes the amount watcher do nothing.
	 */
	private Map<String, Object> map;
	private List<Map<String, Object>> bankNameList,bankShengList,bankCityList;
	/**
	 * Fee tiers from withdraw_standard; each entry holds min_money, max_money and fee_money.
	 */
	private List<Map<String, Object>> withdraw;
	private EditText nameEditText,smsEditText, cordEditText, zhEditText, applyEditText, tradingPassword,confirmPassword;
	private PopupWindow popupWindow;
	/**
	 * tiMoneyText is the fee that is shown and sent as withdraw_cost. freeType is sent as
	 * privilege_type and is set only for privilege types 1 and 2, so it stays null otherwise.
	 */
	private String selectedText = null, freeType, tiMoneyText;
	private TextView bankNameText, bankCityText,msg, actualMoneyText,free,dateText;
	private Double user;
	private Button button;
	private Button smsButton;
	private List<Map<String, Object>> list;
	/**
	 * -1 means nothing has been picked yet; setClick keeps submit disabled while any of these is
	 * negative.
	 */
	private int bankNameId = -1, bankShengId = -1, bankCityId = -1;
	private TimeCount timeCount;
	private InputMethodManager imm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_extract_money_3);
		Init();
	}

	/**
	 * The three fetches run first and each returns before the next starts, so bankNameList and map
	 * are filled before the prefill below reads them.
	 */
	private void Init() {
		//获取省份
		getShengFen();
		//获取银行名称
		getBankName();
		//获取申请信息
		getApplyMessage();
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		nameEditText = (EditText) findViewById(R.id.apply_extract_3_ET_name);
		cordEditText = (EditText) findViewById(R.id.apply_extract_3_ET_cord);
		bankNameText = (TextView) findViewById(R.id.apply_extract_3_ET_bank);
		bankCityText = (TextView) findViewById(R.id.apply_extract_3_ET_city);
		zhEditText = (EditText) findViewById(R.id.apply_extract_3_ET_bank_name);
		smsEditText = (EditText) findViewById(R.id.apply_extract_3_ET_bank_msg_cord);
		smsButton = (Button) findViewById(R.id.apply_extract_3_BTN_msg_cord);
		free = (TextView) findViewById(R.id.apply_extract_3_ET_apply21);
		msg = (TextView) findViewById(R.id.apply_extract_3_ET_apply22);
		applyEditText = (EditText) findViewById(R.id.apply_extract_3_ET_apply1);
		actualMoneyText = (TextView) findViewById(R.id.apply_extract_3_ET_apply3);
		dateText = (TextView) findViewById(R.id.apply_extract_3_ET_apply4);
		tradingPassword = (EditText) findViewById(R.id.apply_extract_3_ET_extract_sum);
		confirmPassword = (EditText) findViewById(R.id.apply_extract_3_ET_identity);
		button = (Button) findViewById(R.id.apply_extract_3_button_topup);
		// Started only in getSms, after the server confirms the code was sent.
		timeCount = new TimeCount(180000L, 1000L, smsButton);
		if (map != null) {
			user = Double.parseDouble(map.get("user_account").toString());
			String _free = (map.get("is_free").toString());
			// A value of 0 means a fee applies and is computed per tier in MoneyChange; 1 means a
			// free withdrawal of the given privilege type.
			if("0".equals(_free)){
				msg.setVisibility(View.GONE);
				free.setText("0.00");
				tiMoneyText = "0.00";
			}else if("1".equals(_free)){
				String _type = map.get("privilege_type").toString();
				if("1".equals(_type)){
					free.setText("本月首次提现免费");
					freeType = "1";
					tiMoneyText = "0.00";
					msg.setVisibility(View.GONE);
				}else if("2".equals(_type)){
					String _num = map.get("certi_num").toString();
					msg.setVisibility(View.VISIBLE);
					msg.setText("(您还有"+_num+"次免费机会)");
					free.setText("充值券免费");
					tiMoneyText = "0.00";
					freeType = "2";
				}
			}

			List<Map<String, Object>> list = null;
			if (map.containsKey("bank_card_list")) {
				list = (List<Map<String, Object>>) map.get("bank_card_list");
			}

			// Only the first saved card is used. Its bank_name holds a dictionary id, which is
			// matched against sys_dict_data_id to show the bank's display name.
			if (list != null && list.size() > 0) {
				cordEditText.setText(list.get(0).get("bank_card_num")
						.toString());
				for (int i = 0; bankNameList != null && i < bankNameList.size(); i++) {
					if (list
							.get(0)
							.get("bank_name")
							.toString()
							.equals(bankNameList.get(i)
									.get("sys_dict_data_id")
									.toString())) {
						bankNameText.setText(bankNameList
								.get(i).get("value_meaning")
								.toString());
					}
				}
				// Taken from the card even if no bank name matched, so the bank counts as chosen
				// for setClick.
				bankNameId = Integer.parseInt(list.get(0).get("bank_name").toString());
			}
			
			nameEditText.setText(CommonUtils.getO(map, "user_real_name"));
			nameEditText.setFocusable(false);
			dateText.setText(CommonUtils.getO(map, "expect_date"));
		}
		
		// This watcher is added before the activity's own watcher at the next block, and it is
		// added even when map is null; it then returns early on each change.
		MoneyChange(applyEditText);
		// Falls back to 0 in the hint when the withdrawal data did not load.
		applyEditText.setHint("提现范围:0~" + CommonUtils.m2(""+(user == null ? 0 : user)) + "之间");
		
		nameEditText.addTextChangedListener(this);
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
		
		// Submit starts disabled; only setClick enables it.
		button.setBackgroundResource(R.drawable.gray_stroke);
		button.setEnabled(false);
	}

	// 获取提现申请信息
	private void getApplyMessage() {
		Map<String, String> sendmodel = new HashMap<String, String>();
		try {
			String response = HttpClientUtil.getMsg(this,
					"index/checkUserInfo4Withdraw.app", sendmodel);
			// Fields read from this map in Init are assumed present; a missing key there would
			// throw on toString.
			map = HttpClientUtil.handleMsg(response, Map.class);
			if (map == null) {
				return;
			}
			withdraw = (List<Map<String,Object>>) map.get("withdraw_standard");
			System.out.println(map.get("withdraw_standard"));
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
	}
	
   /**
    * Each call to setText inside this watcher runs onTextChanged again with the new text, so a
    * clamp settles over nested calls. Example with balance 100 and a tier [0,1000) with fee 2:
    * typing 150 is over the balance, so the text becomes m2 of 100; that call finds 100 - 2 - 100
    * < 0 and sets m2 of 98; that call passes both checks and shows 98 as the actual amount.
    */
   public void MoneyChange(final EditText etrange){
	   etrange.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				String ranges = getTexts(etrange.getText().toString());
				// A lone "." cannot be parsed as a double, so the watcher waits for more input.
				if(".".equals(ranges) || map == null){
					return;
				}
				
				if ("0".equals(map.get("is_free").toString())) {
					if(!"".equals(ranges)){
						double money = Double.parseDouble(ranges);
						boolean inTier = false;
						// continue skips only the rest of the current tier; later tiers are still
						// checked and a later match would overwrite the fee.
						for (Map<String, Object> maps : withdraw) {
							// Tiers are half-open: min_money counts as inside, max_money does not.
							// If no tier matches, the amount is capped at the balance, or else the
							// fee and actual amount are reset to 0.00.
							if(money >= Double.parseDouble(maps.get("min_money").toString()) && money < Double.parseDouble(maps.get("max_money").toString())){
								double fee = Double.parseDouble(maps.get("fee_money").toString());
								inTier = true;
								free.setText(maps.get("fee_money").toString());
								tiMoneyText = maps.get("fee_money").toString();
								if(money > user){
									if((user - fee) <= 0.0){
										setToast("账户余额不足");
										applyEditText.setText("");
										continue;
									}
									applyEditText.setText(CommonUtils.m2(""+((user - 0.00))));
									continue;
								}
								if((user - fee - money) < 0.0){
									if((user - fee) <= 0.0){
										setToast("账户余额不够支付提现金额+提现费用");
										applyEditText.setText("");
										continue;
									}
									applyEditText.setText(CommonUtils.m2(""+((user - fee))));
									continue;
								}
								// tiMoneyText was just set to this tier's fee, so this tests fee
								// == 0. Either way the actual amount is money, or the balance
								// minus the fee when money plus fee exceed the balance.
								if (Double.parseDouble(tiMoneyText) == 0) {// 提现手续费为零
									if (money + fee > user) {// 如果输入金额＋手续费＞账户余额，实际提现显示账户余额减手续费
										actualMoneyText.setText(CommonUtils.m2(""+(user - fee)));
										continue;
									} else {
										actualMoneyText.setText(CommonUtils.m2(""+(money)));
										continue;
									}
								} else {
									if (money + fee > user) {
										actualMoneyText.setText(CommonUtils.m2(""+((user - fee))));
										continue;
									} else {
										actualMoneyText.setText(CommonUtils.m2(""+(money)));
										continue;
									}
								}
							}
						}
						  
						// With no matching tier, an amount within the balance shows fee and actual
						// amount as 0.00. An amount over the balance is clamped to the balance, or
						// cleared when the balance is not positive.
						if (!inTier) {
							if (money <= user) {
								free.setText("0.00");
								tiMoneyText = "0.00";
								actualMoneyText.setText("0.00");
							} else if (user <= 0.0) {
								setToast("账户余额不足");
								applyEditText.setText("");
							} else {
								applyEditText.setText(CommonUtils.m2(""+user));
							}
						}
					}else{
						 free.setText("0.00");
						 tiMoneyText = "0.00";
						 actualMoneyText.setText("0.00");
					 }
					 
				} else {
					  // Free withdrawals deduct no fee, so the actual amount equals the input. An
					  // over-balance input is clamped to the balance; if the balance is not
					  // positive, only a message is shown and the text is left as it is.
					  if (!ranges.equals("")) {
					        double rangezuida = Double.parseDouble(ranges);
					        if (rangezuida > user) {
						          if (user <= 0) {
							            setToast("账户余额不足");
						          } else {
							            applyEditText.setText(CommonUtils.m2(""+String.valueOf(user)));
						           }
					         } else {
					        	  if(!"".equals(ranges)){
					        	  	actualMoneyText.setText(CommonUtils.m2(ranges));
					        	  }else{
					        		  actualMoneyText.setText("0.00");
					        	  }
						}
					} else {
						actualMoneyText.setText("0.00");
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
   }



	/**
	 * Returns "" for null or empty input and the input unchanged otherwise.
	 */
	public String getTexts(String string) {
		String text = "";
		if(string != null && !"".equals(string)){
			text = string;
		}
		return text;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply_extract_3_ET_bank:
			if (bankNameList != null) {
				setPopupWindow(bankNameList, bankNameText, true, true);
			}
			break;
		// The city field first opens the province list; picking a province then opens that
		// province's cities.
		case R.id.apply_extract_3_ET_city:
			if (bankShengList != null) {
				setPopupWindow(bankShengList, bankCityText, false, false);
			}
			break;
		case R.id.apply_extract_3_BTN_msg_cord:
			getSms();
			break;
		case R.id.apply_extract_3_button_topup:
			sendMessage();
			break;
		default:
			break;
		}
	}
	
	//获取市
		private void getCity(int sysDictDataId){
			// Cleared first so that a failed fetch does not reopen the previous province's cities.
			bankCityList = null;
			try {
				Map<String,String> map = new HashMap<String,String>();
				map.put("p_sys_dict_data_id", String.valueOf(sysDictDataId));
				String response = HttpClientUtil.getMsg(this,
						"/sysmanage/getChildDictDataByPdictDataId.app", map);
				bankCityList = HttpClientUtil.handleMsg(response, List.class);
			} catch (HttpException e1) {
				e1.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
			
		}
		
	// 获取省份
	private void getShengFen(){
		try {
			Map<String,String> map = new HashMap<String,String>();
			map.put("sys_dict_id", "19");
			String response = HttpClientUtil.getMsg(this,
					"/sysmanage/wmsSysDictdataByDictId.app", map);
			bankShengList = HttpClientUtil.handleMsg(response, List.class);
		} catch (HttpException e1) {
			e1.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
	}
	
	//获取银行信息
	private void getBankName(){
		try {
			Map<String,String> map = new HashMap<String,String>();
			map.put("data_type", "2");
			String response = HttpClientUtil.getMsg(this,
					"/index/getDictDataByType.app", map);
			bankNameList = HttpClientUtil.handleMsg(response, List.class);
		} catch (HttpException e1) {
			e1.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
	}
		
// 获取短信验证码
	private void getSms() {
		// The button is disabled before the request so repeated taps cannot send several codes. It
		// is re-enabled here only when the request fails or is rejected.
		smsEditText.setText("");
		smsButton.setEnabled(false);
		try {
			Map<String,String> map = new HashMap<String,String>();
			map.put("user_phone", "");
			map.put("oper_type", "6");
			String duanxinString = HttpClientUtil.getMsg(this,
					"/mobile/sms/sendSmsPwd.dos", map, 2);
			Map<String,String> maps = HttpClientUtil.handleMsg(duanxinString, Map.class);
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

	// 提现申请请求
	private void sendMessage() {
		// Submit is disabled for the attempt and becomes enabled again only when a later edit or
		// pick calls setClick.
		button.setBackgroundResource(R.drawable.gray_stroke);
		button.setEnabled(false);
		// Only the literal texts "0", "0.00" and empty are rejected here.
		if (applyEditText.getText().toString().equals("0")
				|| (applyEditText.getText().toString().equals("0.00"))||applyEditText.getText().length()==0) {
			setToast("提现金额不能为0");
		} else {
			if (!confirmPassword.getText().toString().equals(tradingPassword.getText().toString())) {
				setToast("两次输入交易密码不一致！");
			} else {
				try {
					Map<String,String> map = new HashMap<String,String>();
					map.put("user_real_name", nameEditText.getText().toString());
					map.put("user_id_card", "");
					map.put("bank_card_num", cordEditText.getText().toString());
					map.put("bank_name", bankNameId + "");
					map.put("bank_of_province", bankShengId + "");
					map.put("bank_of_city", bankCityId + "");
					map.put("bank_full_name", zhEditText.getText().toString());
					map.put("sms_pwd", smsEditText.getText().toString());
					// The computed actual amount is sent, not the typed amount.
					map.put("app_withdraw_amount", actualMoneyText.getText().toString());
					map.put("withdraw_cost", tiMoneyText);
					map.put("privilege_type", freeType);
					map.put("account_passwd", tradingPassword.getText().toString());
					map.put("ptp_user_bank_card_id", "");
					String response = HttpClientUtil.postMsg(this,"/index/saveCashWithdrawal.app", map);
					Map<String,String> maps = HttpClientUtil.handleMsg(response, Map.class);
					if (maps == null) {
						setToast("连接服务器超时");
					} else if (maps.get("ret_code").equals("000")) {
						setDialog("提现申请已成功。\n您可在【我的账户-交易记录】下查看。");
					} else {
						setToast(maps.get("ret_msg"));
					}

				} catch (HttpException e1) {
					// An exception type of seesion_out produces the re-login message; any other
					// HttpException is reported as a timeout.
					setToast("seesion_out".equals(e1.getException_type()) ? "登录异常，请重新登录" : "连接服务器超时");
					e1.printStackTrace();
				}

			}
		}
	}



	// 下拉框
	private void setPopupWindow(final List<Map<String, Object>> list,
			final TextView textView,final Boolean isBoolean,final Boolean isBank) {
		// The flag pairs choose the mode: (true,true) picks a bank, (false,false) picks a
		// province, and (true,false) picks a city. The city mode depends on selectedText still
		// holding the province prefix.
		View view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.spinner_list_view, null);
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.spinner_list_listView_layout);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		ListView listView = (ListView) view
				.findViewById(R.id.spinner_list_listView);
		listView.setAdapter(new SimpleAdapter(this, list,
				R.layout.list_spinner, new String[] { "value_meaning" },
				new int[] { R.id.list_spinner_text }));
		// The popup is given the field's width so the list lines up under it.
		int layoutWith = textView.getWidth();
		popupWindow = new PopupWindow(textView);
		popupWindow.setWidth(layoutWith);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable together with outside-touchable lets a tap outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(view);
		popupWindow.showAsDropDown(textView, 10, 10);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parents, View view,
					int position, long id) {
				if(isBoolean && isBank){
					selectedText = list.get(position).get("value_meaning").toString();
					textView.setText(selectedText);
					textView.setTextColor(Color.parseColor("#99b4cb"));
					popupWindow.dismiss();
					popupWindow = null;
					bankNameId = Integer.parseInt(list.get(position).get("sys_dict_data_id").toString());
					setClick();
					Log.i("bankNameId", bankNameId+"");
				}else if(!isBoolean && !isBank){
					// The field is cleared before the nested setPopupWindow call, because that
					// call assigns the new city popup to it; doing it afterwards would drop the
					// reference to the new popup.
					popupWindow.dismiss();
					popupWindow = null;
					// Keeps the province name with a separator so the city pick can append to it,
					// e.g. "P|C". The field text itself changes only when a city is picked.
					selectedText = list.get(position).get("value_meaning").toString()+"|";
					getCity(Integer.parseInt(list.get(position).get("sys_dict_data_id").toString()));
					if (bankCityList != null) {
						setPopupWindow(bankCityList, bankCityText,true,false);
					}
					bankShengId = Integer.parseInt(list.get(position).get("sys_dict_data_id").toString());
					// Choosing a province voids any earlier city, so submit stays disabled until a
					// city from this province is picked.
					bankCityId = -1;
					setClick();
					Log.i("bankShengId", bankShengId+"");
				}else{
					selectedText = selectedText+list.get(position).get("value_meaning").toString();
					textView.setText(selectedText);
					textView.setTextColor(Color.parseColor("#99b4cb"));
					popupWindow.dismiss();
					popupWindow = null;
					bankCityId = Integer.parseInt(list.get(position).get("sys_dict_data_id").toString());
					setClick();
					Log.i("bankCityId", bankCityId+"");
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by a child view land here, so tapping empty space closes the
		// keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 点击任意位置隐藏键盘
			if (this.getCurrentFocus() != null
					&& this.getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	
	public void back(View v) {
		finish();
	}

	protected void setDialog(String msg) {
		new AlertDialog.Builder(this).setTitle("提现成功").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming the success dialog closes the screen.
						finish();
					}
				}).create().show();
	}
	
	private void setToast(String msg){
		Toast.makeText(this, msg, 500).show();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every watched field re-checks submit readiness after each edit.
		setClick();
	}
	
	/**
	 * Called after every edit and every popup pick, so the button state always reflects the latest
	 * input and selections.
	 */
	private void setClick(){
		if ((!TextUtils.isEmpty(nameEditText.getText())) && (bankNameId >= 0)
				&& (bankCityId >= 0) && (bankShengId >= 0)
				&& (!TextUtils.isEmpty(cordEditText.getText()))
				&& (!TextUtils.isEmpty(zhEditText.getText()))
				&& (!TextUtils.isEmpty(smsEditText.getText()))
				&& (!TextUtils.isEmpty(applyEditText.getText()))
				&& (!TextUtils.isEmpty(tradingPassword.getText()))
				&& (!TextUtils.isEmpty(confirmPassword.getText()))) {
			button.setBackgroundResource(R.drawable.blue_stroke);
			button.setEnabled(true);
		} else {
			button.setBackgroundResource(R.drawable.gray_stroke);
			button.setEnabled(false);
		}
	}
	


}
