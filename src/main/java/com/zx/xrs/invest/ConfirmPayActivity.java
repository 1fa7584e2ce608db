/*
 * Shows the summary of one investment and lets the user split its cost across a capped red packet,
 * the account balance and bank payment. onCreate reads the amounts from the launching Intent. Each
 * of the three check boxes sets a flag, and operatePayMoney turns those flags into per-source
 * amounts, the sum still unpaid and the confirm button's background. Confirm only goes ahead once
 * nothing is left unpaid. It then runs a network request on a new thread, and mHandler brings the
 * result back to the main thread to show the outcome or open the next payment screen.
 */
package com.zx.xrs.invest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.bindview.BindView;
import com.zx.xrs.bindview.BindViewM;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.phone.ui.QuickPayActivity;
import com.zx.xrs.phone.ui.QuickPayMore;
import com.zx.xrsa.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressLint({ "NewApi", "ShowToast" })
public class ConfirmPayActivity extends Activity {
	
	@BindView(id=R.id.tv_confirmpay_title)
	private TextView tv_confirmpay_title=null;
	
	@BindView(id=R.id.tv_investment_amountm)
	private TextView tv_investment_amountm=null;
	
	@BindView(id=R.id.tv_term_time)
	private TextView tv_term_time=null;
	
	@BindView(id=R.id.tv_anticipated_interestm)
	private TextView tv_anticipated_interestm=null;
	
	@BindView(id=R.id.tv_confirmpay_instruction)
	private TextView tv_confirmpay_instruction=null;
	
	@BindView(id=R.id.rl_cash_redpackage)
	private RelativeLayout rl_cash_redpackage=null;
	
	@BindView(id=R.id.tv_cash_redpackagem)
	private TextView tv_cash_redpackagem=null;
	
	@BindView(id=R.id.rl_gain_coupon)
	private RelativeLayout rl_gain_coupon=null;
	
	@BindView(id=R.id.tv_invest_moneytotal)
	private TextView tv_invest_moneytotal=null;
	
	@BindView(id=R.id.tv_accountbalance_pay)
	private TextView tv_accountbalance_pay=null;
	
	@BindView(id=R.id.tv_cashredpackage_pay)
	private TextView tv_cashredpackage_pay=null;
	
	@BindView(id=R.id.tv_cyberbank_pay)
	private TextView tv_cyberbank_pay=null;
	
	@BindView(id=R.id.cb_redpackage_money)
	private CheckBox cb_redpackage_money=null;
	
	
	@BindView(id=R.id.cb_account_money)
	private CheckBox cb_account_money=null;
	
	@BindView(id=R.id.cb_cyberbank_money)
	private CheckBox cb_cyberbank_money=null;
	
	@BindView(id=R.id.btn_confirm_pay)
	private Button btn_confirm_pay=null;
	
	private String product_id=null;  //产品编号
	// Once the red packet is checked, this holds only the part still to be covered by balance and
	// bank, because the red packet listener subtracts from it.
	private double invest_money   =0;    //共期投资额
	private double account_money  =0;    //账户余额
	private double redpacket_money=0;    //可使用红包金额额度
	// Red packet amount actually usable: the smaller of redpacket_money and the cap computed in
	// obtainCanUseRedpacketMoney. It is fixed once onCreate has set it.
	private double CanUseRedpacketMoney=0;
	private int    invest_time    =0;    // 周期时间
	// The order counts as fully covered when this is zero or below, and the confirm button does
	// nothing while it is positive.
	private double surplusWaitPayMoney=0;      //剩余需要支付的金额
	private int    redpackeFlag   =0;  //红包标示 0未使用   1  已使用
	private int    accountFlag    =0;   //账户标示   0 未使用   1 已使用   
	private int    bankpayFlag    =0;   //创易标示   0 未使用   1 已使用
	private int    payTypeFlag    =0;    //支付方式  0 账户余额支付  1：创易
	
	// Built by appending a double to a string, so it reads like "5000.0" rather than two fixed
	// decimals, and it is sent to the server in that form.
	private String accoutPayMoney=null;  //账户支付金额
	private String cyberBankPayMoney=null; //创易宝支付金额
	private double  redpacketPayMoney=0; //红包使用金额
	
	private int payFlag=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 强制为竖屏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_confirmpay);

		// Sits between setContentView and the first use of the BindView fields, which are null
		// until then.
		BindViewM.initBindView(this);

		// Double.valueOf throws on a missing or non-numeric amount extra, and Integer.parseInt
		// does the same for total_period, so any of these ends onCreate with an exception.
		Intent intent = getIntent();
		product_id=intent.getStringExtra("product_id");
		invest_money=Double.valueOf(intent.getStringExtra("invest_money"));
		account_money=Double.valueOf(intent.getStringExtra("account_money"));
		redpacket_money=Double.valueOf(intent.getStringExtra("redpacket_money"));
		tv_confirmpay_title.setText(intent.getStringExtra("product_name"));
		tv_investment_amountm.setText(intent.getStringExtra("invest_money")+"元");
		invest_time=Integer.parseInt(intent.getStringExtra("total_period"));
		tv_term_time.setText(invest_time+"个月");
		tv_anticipated_interestm.setText(intent.getStringExtra("total_interest")+"元");
		tv_invest_moneytotal.setText(intent.getStringExtra("invest_money")+"元");
		// Must follow the reads of invest_money, invest_time and redpacket_money, which the cap is
		// computed from.
		CanUseRedpacketMoney=obtainCanUseRedpacketMoney();
		surplusWaitPayMoney=invest_money;
		
		//增益券
		rl_gain_coupon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Toast.makeText(getApplicationContext(), "无可使用增益券", 500).show();
			}
		});
		
		//红包使用标示
		cb_redpackage_money.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking the box takes the usable red packet off invest_money, and unchecking
				// adds it back, so operatePayMoney always sees the reduced amount. Example: 10000
				// with 120 usable leaves 9880.
				if(isChecked){
					redpackeFlag=1;   
					redpacketPayMoney=CanUseRedpacketMoney;
					invest_money=invest_money-CanUseRedpacketMoney;
					tv_cashredpackage_pay.setText(formatNum(CanUseRedpacketMoney));
					operatePayMoney();
				}else{
					redpackeFlag=0;
					redpacketPayMoney=0;
					invest_money=invest_money+CanUseRedpacketMoney;
					tv_cashredpackage_pay.setText("0.00");
					operatePayMoney();
				}
			}
		});
		
		// Comes after the red packet listener is registered, so this programmatic check deducts
		// the red packet just as a tap would.
		if(intent.getIntExtra("redpackeFlag", 0)==1)
		cb_redpackage_money.setChecked(true);
		
		//账户余额
		cb_account_money.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					accountFlag=1;
					operatePayMoney();
				}else{
					accountFlag=0;
					operatePayMoney();
				}
			}
		});
		
		//网银标识
		cb_cyberbank_money.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					bankpayFlag=1;
					operatePayMoney();
				}else{
					bankpayFlag=0;
					operatePayMoney();
				}
			}
		});
		
		//确认支付  
		btn_confirm_pay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(surplusWaitPayMoney>0){
					return;
				}else{
					
					// payFlag allows one submission per visit. onResume resets it, so the button
					// works again after returning from a launched screen. If a request thread
					// throws, an error message is shown and the button is unlocked.
					if(payFlag==0){
						payFlag=payFlag+1;
					}else{
						return;
					}
					// Route 0 buys directly, from the balance plus the red packet.
					if(payTypeFlag==0){
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Map<String, String> sendmodel = new HashMap<String, String>();
									sendmodel.put("pid", product_id);
									sendmodel.put("accountPay", accoutPayMoney+"");   
									sendmodel.put("redEnvelope", redpacketPayMoney+"");
									sendmodel.put("incomeDualType", "1");
									
									Log.i("INFO", "param value ---------->product_id :"+product_id+"accountPay :"+accoutPayMoney+"redEnvelope"+redpacketPayMoney);
									String result = HttpClientUtil
											.postMsg(getApplicationContext(),
													"/index/accountBuy.app", sendmodel);
									Log.i("INFO", "result value ---------->"
											+ result);
									
									Message msg = new Message();
									msg.what = 1;
									msg.obj = result;
									mHandler.sendMessage(msg);
								} catch (Exception e) {
									Log.e("ERROR", "info ---------->" + e.toString());
									e.printStackTrace();
									onRequestFailed();
								}

							}
						}).start();
					}
					
					if(payTypeFlag==1){
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									String result=null;
									Map<String, String> sendmodel = new HashMap<String, String>();
									// Any exception in this chain, including a missing pay_num
									// key, lands in the catch block, which unlocks the button
									// through onRequestFailed.
									result = HttpClientUtil.getMsg(getApplicationContext(), "/mobile/user/getBankCardNum.app", sendmodel);
									Log.i("INFO 绑定银行卡信息:", "result value ---------->"+ result);
									Map map=HttpClientUtil.handleMsg(result, Map.class);
									String pay_num=map.get("pay_num").toString();
									Message msg = new Message();
									// A pay_num of "0" leads to the real-name check. Any other
									// value goes straight to bank payment as message 4.
									if("0".equals(pay_num)){
									     result=HttpClientUtil.getMsg(getApplicationContext(), "/mobile/user/getRealNameVerifyInfo.app", new HashMap<String,String>());
										 Log.i("INFO 实名认证信息 :", "result value ---------->"+result);
									      Map<String,Object> msgMap=HttpClientUtil.handleMsg(result, Map.class);
									      // Appending "" turns a missing value into "null", which
									      // is not "0", so that case is sent as message 3.
									      String is_realname_verify=msgMap.get("is_realname_verify")+"";
									    	if("0".equals(is_realname_verify)){
											   msg.what = 2;    //绑定实名认证方式
											   mHandler.sendMessage(msg);
									    	}else{
									    		msg.what = 3;   //绑定银行卡方式
												mHandler.sendMessage(msg);
									    	}
									}else{
										msg.what = 4;   //创易支付方式
										mHandler.sendMessage(msg);
									}
						
								} catch (Exception e) {
									Log.e("ERROR", "info ---------->" + e.toString());
									e.printStackTrace();
									onRequestFailed();
								}
							
							}
						}).start();
					}
					
				}
				
			}
		});
	}
	

    public void back(View v) {
        finish();
    }
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// A single Intent is reused for every launch. setClass replaces its target, but extras put
		// in case 4 stay on it for any later case 2 or 3 launch.
		Intent intent = new Intent();
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try{
					// A ret_code of "000" opens the success dialog. Any other code shows the
					// server's ret_msg, and a reply that fails to parse shows the network error
					// toast.
					Map<String,Object> infoMap= HttpClientUtil.handleMsg(msg.obj.toString(), Map.class);
					String result_code=""+infoMap.get("ret_code");
					if("000".equals(result_code)){
						InvestSuccessDialog myDialog = new InvestSuccessDialog(ConfirmPayActivity.this,0);
			 			myDialog.show(getFragmentManager(),"InvestSuccessDialog");
					}else{
						 Toast.makeText(getApplicationContext(), infoMap.get("ret_msg")+"" , 500).show();
					}
				}catch(Exception e){
					 Toast.makeText(ConfirmPayActivity.this, "网络出错,请重新尝试", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				 intent.setClass(ConfirmPayActivity.this,QuickPayMore.class);   //实名认证快捷支付
				 startActivity(intent);
				 break;
			case 3:
				 intent.setClass(ConfirmPayActivity.this,QuickPayActivity.class);   //绑定银行卡
				 startActivity(intent);
				 break;
			case 4:
				 intent.setClass(ConfirmPayActivity.this,CyberbankPayActivity.class);   //网银支付
				 // Passes the split worked out in operatePayMoney so the bank payment screen
				 // charges the same amounts.
				 intent.putExtra("product_id", product_id);
				 intent.putExtra("accoutPayMoney", accoutPayMoney);
				 intent.putExtra("cyberBankPayMoney", cyberBankPayMoney);
				 intent.putExtra("redpacketPayMoney", redpacketPayMoney);
				 startActivity(intent);
				 break;
			default:
				break;
			}
			

		}
	};
	
	/**
	 * 计算可使用红包金额
	 */
	private double obtainCanUseRedpacketMoney(){
		// Cap is 0.1% of the amount per month, rounded to two places. Example: 10000 over 12
		// months gives 120.00, so a red packet of 200 is limited to 120, while one of 50 stays 50.
		DecimalFormat    df   =new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));   
		String temp=df.format(invest_money*0.001*invest_time*1);
		double redpacketMoney= redpacket_money>Double.valueOf(temp)?Double.valueOf(temp):redpacket_money;
		return  redpacketMoney;
	}
	
	// Reads the three flags and the red-packet-reduced invest_money, then writes the balance and
	// bank amounts, payTypeFlag, surplusWaitPayMoney and the button background. It is called from
	// every check box listener and can re-enter itself through the bank check box.
	private void operatePayMoney(){
		if(accountFlag==1){ //账户余额是否使用标示
			// Example: 9880 due with a balance of 5000 gives temp 0 and a balance share of 5000.0.
			int temp=account_money>=invest_money?1:0;   //账户余额是够足够支付金额  1表示可支付，0表示不能够支付
			accoutPayMoney=(account_money>=invest_money?invest_money:account_money)+"";
			tv_accountbalance_pay.setText(formatNum(account_money>=invest_money?invest_money:account_money));
			if(bankpayFlag==1 && temp==0 ){  //创易标示使用且账户余额不够足够支付金额
				payTypeFlag=1;
				// The bank box is already checked on this path, and CompoundButton only notifies
				// its listener when the state changes, so this causes no re-entry.
				cb_cyberbank_money.setChecked(true);
				// Continuing the example: 9880 minus 5000 gives a bank share of "4880.00", sent
				// with payTypeFlag 1.
				cyberBankPayMoney=formatNum(invest_money-account_money);
				tv_cyberbank_pay.setText(cyberBankPayMoney);
				surplusWaitPayMoney=0;
			}else if(bankpayFlag==1 && temp==1 ){  //创易标示使用且账户余额够足够支付金额
				payTypeFlag=0;
				cyberBankPayMoney="0.0";
				// This uncheck fires the bank listener, which re-enters this method with
				// bankpayFlag 0. That inner call clears tv_cyberbank_pay, and this call then
				// resets the surplus to 0.
				cb_cyberbank_money.setChecked(false);
				surplusWaitPayMoney=0;
			}else{  //无创易标示 
				cyberBankPayMoney="0.0";
				tv_cyberbank_pay.setText("0.00");
				// Zero or negative when the balance covers everything, which leaves the button
				// usable. payTypeFlag keeps whatever value it had before.
				surplusWaitPayMoney=invest_money-account_money;
			}
		}else{
			 accoutPayMoney="0.0";
			 tv_accountbalance_pay.setText("0.00");
			if(bankpayFlag==1){ //创易标示
				payTypeFlag=1;
			    // When the box is already checked this changes nothing. The full remaining amount
			    // then goes to the bank.
			    cb_cyberbank_money.setChecked(true);
			    cyberBankPayMoney=formatNum(invest_money);
				tv_cyberbank_pay.setText(formatNum(invest_money));
				surplusWaitPayMoney=0;
			}else{
				cyberBankPayMoney="0.0";
				payTypeFlag=0;
				// Nothing is paid from either source, so the whole reduced amount stays unpaid.
				cb_cyberbank_money.setChecked(false);
				surplusWaitPayMoney=invest_money;
				tv_cyberbank_pay.setText("0.00");
			}
		}
		
		// Gray shows the order is still not covered, and blue that confirm will submit.
		if(surplusWaitPayMoney>0){
			btn_confirm_pay.setBackgroundResource(R.drawable.gray_stroke);    //按钮颜色
		}else{
			btn_confirm_pay.setBackgroundResource(R.drawable.blue_stroke);    //按钮颜色
		}
			
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs every time the screen returns to the foreground, including the first time after
		// onCreate.
		payFlag=0;
	}
	
	private String formatNum(double param){
		// Always gives two decimals with a dot whatever the device locale. Example: 1234.5 becomes
		// "1234.50".
		DecimalFormat decimalFormat = new DecimalFormat("###0.00", new DecimalFormatSymbols(Locale.US));
		return decimalFormat.format(param);
	}
	
	private void onRequestFailed(){
		// Called from worker threads, so the reset and toast are posted to mHandler's thread,
		// which is the main thread it was created on.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				payFlag=0;
				Toast.makeText(ConfirmPayActivity.this, "网络出错,请重新尝试", Toast.LENGTH_SHORT).show();
			}
		});
	}
		
}
