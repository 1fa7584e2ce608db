/*
 * Runs a withdrawal screen: on creation it fetches the user's withdrawal info, fills the fee, bank
 * card and expected-date views from that response, and waits for an amount and a trading password.
 * A listener on the amount field picks a fee tier from the fetched withdraw_standard list, clamps
 * the amount against the balance, and writes the fee and the amount to submit into shared fields
 * and views. The activity also watches both inputs and enables the submit button only when a card
 * id is set and both fields are non-empty. Submitting posts the form, then shows either a success
 * dialog that closes the screen or a toast.
 */
package com.zx.xrs.applyExtractMoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.zx.xrs.phone.ui.JiaoYiPasswordUpdate;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public class ApplyExtractMoney_6 extends Activity implements View.OnClickListener, TextWatcher{
	private String string = null;
	private Button button,chongzhiButton;
	private TextView bankNameText,dateText;
	private EditText applyEditText,tradingPassword;
	/**
	 * withdraw holds the fee tiers (min_money, max_money, fee_money) read in getApplyMessage;
	 * bankNameList holds the cards from the same response.
	 */
	private List<Map<String,Object>> list,withdraw,bankNameList;
	/**
	 * Balance parsed from user_account; it stays 0.0 when the response map is null.
	 */
	private double user;
	/**
	 * Parsed info response; when null, Init skips all response-driven setup and the amount
	 * listener returns at once.
	 */
	private Map<String,Object> map = null;
	private TextView free,msg,actualMoneyText;
	/**
	 * tiMoneyText is sent as withdraw_cost and freeType as privilege_type; freeType stays null
	 * when is_free is "0".
	 */
	private String tiMoneyText,freeType;
	private InputMethodManager imm;
	/**
	 * -1 means no card; setClick keeps the submit button disabled while it is negative.
	 */
	private int bankNameId=-1;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_extract_money_6);   
        Init();
	}
	private void Init() {
		// Runs first so that map is filled before the branches below read it.
		getApplyMessage();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		bankNameText=(TextView) findViewById(R.id.apply_extract_6_ET_bank);
		free = (TextView) findViewById(R.id.apply_extract_6_ET_apply21);
		msg = (TextView) findViewById(R.id.apply_extract_6_ET_apply22);
		applyEditText = (EditText) findViewById(R.id.apply_extract_6_ET_apply1);
		actualMoneyText=(TextView) findViewById(R.id.apply_extract_6_ET_apply3);
		dateText=(TextView) findViewById(R.id.apply_extract_6_ET_apply4);
		tradingPassword=(EditText) findViewById(R.id.apply_extract_6_ET_extract_sum);
		button = (Button) findViewById(R.id.apply_extract_6_button_topup);
		chongzhiButton=(Button) findViewById(R.id.apply_extract_6_BTN_reset);
		if (map!=null) {
			user = Double.parseDouble(map.get("user_account").toString());
			// is_free "0" means the fee depends on the amount and is set later by the listener;
			// "1" means free, by privilege_type 1 or 2, where type 2 also shows the remaining
			// certi_num.
			String _free=map.get("is_free").toString();
			if ("0".equals(_free)) {
				msg.setVisibility(View.GONE);
				free.setText("0.00");
				tiMoneyText = "0.00";
			}else if ("1".equals(_free)) {
				String _type=map.get("privilege_type").toString();
				if ("1".equals(_type)) {
					free.setText("本月首次提现免费");
					freeType="1";
					tiMoneyText = "0.00";
					msg.setVisibility(View.GONE);
				}else if ("2".equals(_type)) {
					String _num=map.get("certi_num").toString();
					msg.setVisibility(View.VISIBLE);
					msg.setText("("+"您还有"+_num+"次免费机会)");
					free.setText("充值券免费");
					tiMoneyText = "0.00";
					freeType="2";
				}
			}
			if (map.containsKey("bank_card_list")) {
				bankNameList=(List<Map<String, Object>>) map.get("bank_card_list");	
			}
			if (bankNameList!=null) {
				// Assumes at least one card; only the first card is shown, and its id becomes
				// bankNameId.
				bankNameText.setText(bankNameList.get(0).get("bank_full_name")+",	"+bankNameList.get(0).get("bank_card_num"));
				bankNameId=Integer.parseInt(bankNameList.get(0).get("ptp_user_bank_card_id").toString());
			}
			dateText.setText(CommonUtils.getO(map,"expect_date"));
		}
		// This listener is added before the activity's own watcher, so on each edit the fee and
		// clamp logic runs in onTextChanged and the button check follows in afterTextChanged.
		MoneyChange(applyEditText);
		applyEditText.setHint("提现范围:"+"0~" +CommonUtils.m2(user+"")+"之间");
		applyEditText.addTextChangedListener(this);
		tradingPassword.addTextChangedListener(this);
		chongzhiButton.setOnClickListener(this);
		bankNameText.setOnClickListener(this);
		button.setOnClickListener(this);
		// The button starts disabled until setClick sees a card and both fields filled.
		button.setBackgroundResource(R.drawable.gray_stroke);
		button.setEnabled(false);
	}
	
	/**
	 * Requests checkUserInfo4Withdraw with no parameters; on HttpException or a connect timeout,
	 * map and withdraw stay null.
	 */
	private void getApplyMessage() {
    	Map<String, String> sendmodel = new HashMap<String, String>();
    	try {
			String string = HttpClientUtil.getMsg(this,"index/checkUserInfo4Withdraw.app",sendmodel);
			map = HttpClientUtil.handleMsg(string, Map.class);
			if (map == null) {
				return;
			}
			withdraw=(List<Map<String, Object>>) map.get("withdraw_standard");
			System.out.println(map.get("withdraw_standard"));
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
	}
	
	public void MoneyChange(final EditText etrange){
		etrange.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String ranges =getTexts(etrange.getText().toString());
				// A lone "." cannot be parsed as a double, so it is ignored until more digits
				// follow.
				if (".".equals(ranges) || map == null) {return;}
				// Fee-bearing case: each edit re-selects the tier for the typed amount d and
				// checks it against the balance.
				if ("0".equals(map.get("is_free").toString())) {
					if(!"".equals(ranges)){
						double d = Double.parseDouble(ranges);
						double f;
						boolean matched = false;
						Iterator<Map<String, Object>> it = withdraw.iterator();
						while (it.hasNext()){
							Map<String, Object> map = it.next();
							// Tiers are half-open: min_money is included and max_money is not. An
							// amount equal to a tier's max falls into the next tier. If no tier
							// matches, the fee, tiMoneyText and the actual amount are reset to 0.00.
							if((d >= Double.parseDouble(map.get("min_money").toString())) && (d < Double.parseDouble(map.get("max_money").toString()))){
								matched = true;
								f = Double.parseDouble(map.get("fee_money").toString());
								free.setText(map.get("fee_money").toString());
								tiMoneyText= map.get("fee_money").toString();
								// Rewriting the field fires this listener again with the new
								// value, so the clamped amount is re-evaluated; with a balance of
								// 100, typing 150 becomes the balance formatted by CommonUtils.m2.
								if(d > user){
									if(user - f <= 0){
										setToast("账户余额不足");
										applyEditText.setText("");
									}else{
										applyEditText.setText(CommonUtils.m2("" + (user - 0)));
									}
								}else{
									if(user - f - d < 0){//可用余额-提现费用-提现金额小于0
										if(user - f <= 0){
											setToast("账户余额不够支付提现金额+提现费用");
											applyEditText.setText("");
										}else{
											// Example: balance 100, fee 2, typing 99 gives
											// 100-2-99<0, so the field becomes 98; on the re-fired
											// pass 100-2-98=0, and 98 is shown as the actual
											// amount.
											applyEditText.setText(CommonUtils.m2("" + (user - f)));
										}
									}else{
										// Since user-f-d>=0 here, d+f never exceeds user, so the
										// amount shown is d.
										if(Double.parseDouble(tiMoneyText)==0){//免费提现
											if (d+f>user) {
												actualMoneyText.setText(CommonUtils.m2("" + (user - f)));
											}else {
												actualMoneyText.setText(CommonUtils.m2("" + d));
											}
										}else {
											if (d+f>user) {
												actualMoneyText.setText(CommonUtils.m2("" + (user - f)));
											}else {
												actualMoneyText.setText(CommonUtils.m2("" + d));
											}
										}
									}
								}
							}
						}
						if (!matched) {
							free.setText("0.00");
							tiMoneyText="0.00";
							actualMoneyText.setText("0.00");
						}
					}else{
						free.setText("0.00");
						tiMoneyText="0.00";
						actualMoneyText.setText("0.00");
					}
				}else {
					// Free case: there is no fee, so an amount above the balance is replaced by
					// the balance and anything else is shown as the actual amount.
					if(!ranges.equals("")){
						if (Double.parseDouble(ranges)>user) {
							if (user<=0) {
								setToast("账户余额不足");
							}else {
								applyEditText.setText(CommonUtils.m2(user+""));
							}
						}else{
							if(!"".equals(ranges)){
								actualMoneyText.setText(CommonUtils.m2(ranges));
							}else{
								actualMoneyText.setText("0.00");
							}
						}
					}else {
						actualMoneyText.setText("0.00");
					}
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			public void afterTextChanged(Editable s) {
			}
		});
	}
	/**
	 * Returns the input unchanged, mapping null to "".
	 */
	public String getTexts(String string){
		String Str = string;
		if(Str == null || "".equals(Str)){
			Str = "";
		}
		return Str;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply_extract_6_BTN_reset:
			//重置交易密码
			Intent reset=new Intent(ApplyExtractMoney_6.this,JiaoYiPasswordUpdate.class);
			startActivity(reset);
			break;
		case R.id.apply_extract_6_button_topup:
			sendMessage();
			break;
		default:
			break;
		}
	}
	private void sendMessage() {
		// Disables the button first so a repeated tap cannot resubmit; setClick re-enables it on
		// the next edit of either field.
		button.setBackgroundResource(R.drawable.gray_stroke);
		button.setEnabled(false);
		// Only the exact strings "0" and "0.00" and an empty field are rejected; spellings such as
		// "0.0" pass through.
		if(applyEditText.getText().toString().equals("0")||applyEditText.getText().toString().equals("0.00")||applyEditText.getText().length()==0){//提现金额不能为0
			setToast("提现金额不能为0");
		}else {
			Map<String, String> map=null;
			try {
				map=new HashMap<String, String>();
				map.put("user_real_name","");
				map.put("user_id_card", "");
				map.put("bank_card_num", "");
				// bank_name and ptp_user_bank_card_id both carry bankNameId, and the other bank
				// fields go as empty strings.
				map.put("bank_name", bankNameId+"");
				map.put("bank_of_province", "");
				map.put("bank_of_city", "");
				map.put("bank_full_name", "");
				map.put("sms_pwd","");
				// The amount sent is the computed actual amount from actualMoneyText, not the raw
				// typed value.
				map.put("app_withdraw_amount",actualMoneyText.getText().toString());
				map.put("withdraw_cost",tiMoneyText);
				map.put("privilege_type",freeType);
				map.put("account_passwd",tradingPassword.getText().toString());
				map.put("ptp_user_bank_card_id",bankNameId+"");
				String string=HttpClientUtil.postMsg(this,"/index/saveCashWithdrawal.app",map);
				Map<String,String> maps=HttpClientUtil.handleMsg(string, Map.class);
				if (maps == null) {
					setToast("连接服务器超时");
				} else if (maps.get("ret_code").equals("000")) {
					setDialog("提现申请已成功。\n您可在【我的账户-交易记录】下查看。");
				}else {
					setToast(maps.get("ret_msg"));
				}
			} catch (HttpException e) {
				// An exception typed as the session-out marker gets a re-login toast; every other
				// HttpException reports a timeout.
				setToast("seesion_out".equals(e.getException_type()) ? "登录异常，请重新登录" : "连接服务器超时");
				e.printStackTrace();
			}
		}
		
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch outside the inputs hides the soft keyboard for whichever view holds focus.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }	
	
	public void back(View v) { 
		finish();
	}
	
	/**
	 * Pressing the dialog's OK button finishes the activity and returns to the previous screen.
	 */
	protected void setDialog(String texts){
        new AlertDialog.Builder(this)    
        .setTitle("提现成功")    
        .setMessage(texts)
        .setPositiveButton("确定"    
                , new DialogInterface.OnClickListener() {    
                    @Override
					public void onClick(DialogInterface dialog,    
                            int which) {  
                    	finish();
                    }    
                }
        ).create().show();
	}
	
	private void setToast(String text){
		Toast.makeText(this, text, 500).show();
	}
	@Override
	public void afterTextChanged(Editable s) {
		setClick();
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	private void setClick() {
		// Called after every edit of either field; the button is blue and enabled only when a card
		// exists and both the amount and the password are non-empty.
		if (bankNameId>=0&&!TextUtils.isEmpty(applyEditText.getText())&&!TextUtils.isEmpty(tradingPassword.getText())) {
			button.setBackgroundResource(R.drawable.blue_stroke);
			button.setEnabled(true);
		}else {
			button.setBackgroundResource(R.drawable.gray_stroke);
			button.setEnabled(false);
		}
    }
}
