/*
 * Lets a user quickly invest an amount in one product from a dialog. When the view is built, two
 * background threads start. One fetches the product details and the user's balances, the other
 * fetches the interest calculation type, and both post their replies to mHandler so the fields are
 * filled on the main thread. A text watcher and the red-packet checkbox keep the amount, the
 * validity flag and the usable red-packet amount up to date. On confirm, if the balance (plus the
 * red packet) covers the amount, an account buy request goes out and its reply is handled by
 * mHandler; otherwise ConfirmPayActivity opens with the computed total interest.
 */
package com.zx.xrs.invest;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.setting.Repayment;
import com.zx.xrsa.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/*
* 功能描述：快速投标弹出框
*/
@SuppressLint({ "NewApi", "ValidFragment","ShowToast"})
public class QuickPayDialog extends DialogFragment {

	
	private TextView tv_accountmoney_quickpay = null;//余额
	private EditText et_quickpay_investmoney = null;//投资金额
	private TextView tv_redpackage_paymoney = null;//红包抵用金额
	private CheckBox cb_use_redpackage = null;//红包使用标志
	
	private TextView  btv_quickpayment_confirm = null;//确认
	private double account_money = 0;//账户金额
	private double account_paymoney = 0;//账户支付金额
	private double redpacket_money = 0;//红包抵用金额
	private String product_id = null;//产品ID
	private int total_period = 0;//投资周期
	// Set to 1 by the text watcher only for whole multiples of 100 that are at least 100.
	private int	allowInvest_flag = 0;//是否允许投资标志
	private int	invest_money = 0;//投资金额 
	private String product_name = null;//产品名称
	private String product_interest = null;//年化率
	private double accout_redpackage_money = 0;// 账户红包金额
	// 1 while the red-packet checkbox is checked, 0 otherwise; it chooses the branch taken in the
	// confirm handler.
	private int redpackeFlag = 0;//抵用红包标志
	private int PayFlag = 0;//账户支付标志
	// Holds the parsed reply of the latest product-info or buy request; the interest-type reply
	// goes into a local of the same name instead.
	private Map<String, Object>  info = null;
	// Stored as the text form of the server value and parsed as an int in CyberBankPay, which
	// returns early while it is still null.
	private String income_dual_type =null;
	private BigDecimal totalInterest = null;
	private Double left_mon = null;
	
	private Context context;
	
	public QuickPayDialog(){}
	
	// The product id is also put in the arguments bundle so that an instance rebuilt through the
	// no-argument constructor can read it back in onCreateView.
	public QuickPayDialog(Context context,String product_id){
		this.context = context;
		this.product_id = product_id;
		Bundle args = new Bundle();
		args.putString("product_id", product_id);
		setArguments(args);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A null context means the fragment was rebuilt by the framework, so both values come from
		// the activity and the arguments.
		if (context == null) {
			context = getActivity();
			product_id = getArguments().getString("product_id");
		}
		this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//设置透明背景色
		View view = inflater.inflate(R.layout.dialog_quick_payment, container,false);
		tv_accountmoney_quickpay = (TextView)view.findViewById(R.id.tv_accountmoney_quickpay);
		et_quickpay_investmoney = (EditText) view.findViewById(R.id.et_quickpay_investmoney);
		tv_redpackage_paymoney = (TextView) view.findViewById(R.id.tv_redpackage_paymoney);
		btv_quickpayment_confirm = (TextView) view.findViewById(R.id.btv_quickpayment_confirm);
		cb_use_redpackage = (CheckBox) view.findViewById(R.id.cb_use_redpackage);
		
		// The watcher updates invest_money and allowInvest_flag on every edit, so the confirm
		// handler reads already-parsed values.
		et_quickpay_investmoney.addTextChangedListener(textWatcher);
		
		//快速投标确定按钮
		btv_quickpayment_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// left_mon is set only by setMsg from the product info reply, and invest_money
				// holds the whole number parsed from the amount field, or 0 when it is empty.
				if(left_mon == null){
					return;
				}
				// The remaining capacity is checked before the multiple-of-100 rule, e.g. with
				// left_mon 500 an amount of 600 shows the limit message even though 600 is
				// otherwise valid.
				if(left_mon<invest_money){
					Toast.makeText(context, "投资金额不可大于可投金额", 500).show();
				}else if(allowInvest_flag == 1){
					if(redpackeFlag == 1){
						
						// redpacket_money is the value last set by the watcher or checkbox; e.g.
						// balance 80, red packet 30 and amount 100 pass, and the account pays 100
						// - 30 = 70.
						if((account_money+redpacket_money)>=invest_money){
							account_paymoney = invest_money-redpacket_money;
							// PayFlag is reset only when the request fails, so otherwise later
							// taps on this path do nothing.
							if(PayFlag == 0){
								accountMoneyPay();
								PayFlag ++;
							}
						}else{
							CyberBankPay();
						}
						
					}else{
						// Zeroed so that the buy request sends no red-packet amount when the box
						// is unchecked.
						redpacket_money = 0;
						if(account_money>=invest_money){
							account_paymoney = invest_money;
							if(PayFlag == 0){
								accountMoneyPay();
								PayFlag ++;
							}
						}else{
							CyberBankPay();
						}
					}
				}else{
					Toast.makeText(context, "请输入正确的投资金额", 500).show();
				}
			}
		});
		
		
		//是否使用红包选择
		cb_use_redpackage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					redpackeFlag = 1;
					// With an empty amount field there is nothing to base the cap on, so only zero
					// is shown.
					if("".equals(et_quickpay_investmoney.getText()+"")){
						tv_redpackage_paymoney.setText("0.00");
					}else{
						redpacket_money = obtainCanUseRedpacketMoney();
						// The amount is shown with two decimals, e.g. 12.0 becomes "12.00" and
						// 3.5 becomes "3.50".
						tv_redpackage_paymoney.setText(new DecimalFormat("######0.00").format(redpacket_money));
					}
				}else{
					// Unchecking resets only the display and flag; redpacket_money is cleared when
					// confirm takes the no-red-packet branch.
					tv_redpackage_paymoney.setText("0.00");
					redpackeFlag = 0;
				}
				
			}
		});
		//获取账户金额信息
		obtinMsg();
		obtinIncomeDualType();
		return view;
	}
	
	//获取相关金额信息
	private void obtinMsg(){
		// Any exception is only printed, so left_mon stays null and confirm taps keep returning
		// early.
		new Thread(new Runnable() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				try{
					Map<String,String> sendmodel = new HashMap<String,String>();
	                sendmodel.put("ptp_inve_product_id", product_id);
					
					Log.i("Param value --------->","ptp_inve_product_id:"+product_id);
					
					String str = HttpClientUtil.getMsg(context, "/info/getInveProInfoForApp.app", sendmodel);
					Log.i("Result -------->",str);
					Message msg = new Message();
					msg.what =1;
					msg.obj = str;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	
	// Commas are stripped before numeric parsing, e.g. "1,200.50" becomes 1200.5; total_period
	// keeps the digits before the first 个, so that character must be present; a missing key
	// becomes "" and Double.valueOf throws on it.
	private void setMsg(Map<String, Object> map){
		product_name = setDataToString(map.get("pro_name"));
		product_interest = setDataToString(map.get("product_interest"));
		String  temp = setDataToString(map.get("total_period"));
		left_mon = Double.valueOf(setDataToString(map.get("left_mon")).replaceAll(",", ""));
		total_period = Integer.parseInt(temp.substring(0,temp.indexOf("个")));
		temp = setDataToString(map.get("ava_amount")).replaceAll(",", "");
		
		account_money = Double.valueOf(temp);
		tv_accountmoney_quickpay.setText(temp);
		accout_redpackage_money  = Double.valueOf(setDataToString(map.get("user_certi_am")));
	}
	//账户自动投资
	private void accountMoneyPay(){
		// Sends the product id, the account part, the red-packet part and a fixed income type of
		// "1"; the doubles go as their string form, e.g. 70.0, and the reply reaches mHandler as
		// what 2.
		new Thread(new Runnable() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				try {
					 
					Map<String, String> sendmodel = new HashMap<String, String>();
					sendmodel.put("pid", product_id);
					//账户支付金额
					sendmodel.put("accountPay", account_paymoney+"");
					//红包金额
					sendmodel.put("redEnvelope", redpacket_money+"");
					
					sendmodel.put("incomeDualType", "1");
					Log.i("INFO", "param value ----------> "+" product_id :" + product_id + "  accountPay :"+account_paymoney
							+"  redEnvelope" + redpacket_money);
					//获取投资信息
					String  info = HttpClientUtil.postMsg(context, "/index/accountBuy.app", sendmodel);
					Log.i("INFO", "result value ---------->"+info);
					Message msg = new Message();
					msg.what =2;
					msg.obj = info;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					Log.e("ERROR", "info ---------->"+e.toString());
					e.printStackTrace();
					// The reset and message run through mHandler so that PayFlag and the toast are
					// touched on the main thread, letting the next confirm tap send again.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							PayFlag = 0;
							Toast.makeText(context, "投资请求失败，请重试", 500).show();
						}
					});
				}
			}
		}).start();
	}
	//获取计算利息方式类型
	private void obtinIncomeDualType(){
		// Fetches the interest calculation type from a second endpoint and hands the reply to
		// mHandler as what 3.
		new Thread(new Runnable() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				try {
					Map<String,String> sendmodel = new HashMap<String,String>();
					Log.i("Param value ---------->", "product_id :"+product_id);
					sendmodel.put("ptp_inve_product_id", product_id);
					String str = HttpClientUtil.getMsg(context, "/info/getProductInfoForApp.dos", sendmodel);
					Log.i("result --------->", str);
					Message msg = new Message();
					msg.what =3;
					msg.obj = str;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					Log.e("ERROR", "info ---------->"+e.toString());
					e.printStackTrace();
				}
			}
		}).start();
	}
	//网银投资
	private void CyberBankPay(){
		// Total interest needs the rate from the product info and the type from the second
		// request.
		if(product_interest == null || income_dual_type == null){
			return;
		}
		//计算总利息
			totalInterest = Repayment.CalculationInterest(Double
					.valueOf(invest_money), Double
					.valueOf(product_interest),
					total_period,Integer.parseInt(income_dual_type));
			
			Intent intent = new Intent();
			intent.setClass(context, ConfirmPayActivity.class);
			intent.putExtra("product_id", product_id);
			intent.putExtra("product_name", product_name);
			// The raw field text is passed, not the parsed invest_money.
			intent.putExtra("invest_money", et_quickpay_investmoney.getText().toString());
			intent.putExtra("total_period", total_period+"");
			intent.putExtra("total_interest", totalInterest.toString());
			// Recomputed whether or not the box is checked; redpackeFlag travels with it so the
			// next screen can tell if it applies.
			intent.putExtra("redpacket_money", obtainCanUseRedpacketMoney()+"");
			intent.putExtra("account_money", account_money+"");
			intent.putExtra("redpackeFlag", redpackeFlag);
			dismiss();
			startActivity(intent);
	
	}
	
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Both values are reset first, so an empty field leaves amount 0 and the flag off.
			invest_money = 0;
			allowInvest_flag = 0;
			if(!"".equals(""+et_quickpay_investmoney.getText())){
				// Integer.parseInt throws NumberFormatException for text that is not a whole
				// number within int range.
				invest_money = Integer.parseInt(et_quickpay_investmoney.getText().toString());
				// For example 300 sets the flag, while 250 and 50 do not.
				if(invest_money>=100  && invest_money%100==0){
					allowInvest_flag = 1;
				}else{
					allowInvest_flag = 0;
				}
				//选择使用红包后，动态评算更新可用的无限抵用金额
				if(invest_money>=100 && redpackeFlag==1){
					redpacket_money = obtainCanUseRedpacketMoney();
					tv_redpackage_paymoney.setText(new DecimalFormat("######0.00").format(redpacket_money));
				}else{
					redpacket_money = 0;
					tv_redpackage_paymoney.setText("0.00");
				}
				
			}
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:// 如果是情况1的话  解析产品相关信息  
				info = HttpClientUtil.handleMsg(msg.obj.toString(), Map.class);
				setMsg(info);
				break;
			case 2://如果是情况2的话 开始投标
				
				info = HttpClientUtil.handleMsg(msg.obj.toString(), Map.class);
				String code = ""+info.get("ret_code");
				// The dialog is dismissed either way; only the code "000" leads to the success
				// dialog, any other code shows the server's ret_msg.
				if("000".equals(code)){
					dismiss();
					InvestSuccessDialog dialog = new InvestSuccessDialog(context,1);
					dialog.show(getFragmentManager(), "InvestSuccessDialog");
				}else{
					dismiss();
					Toast.makeText(context, info.get("ret_msg")+"", 500).show();
				}
				
				break;
			case 3:
				Map<String, Object>  info = HttpClientUtil.handleMsg(msg.obj.toString(), Map.class);
				// A missing key becomes the text "null" through the concatenation.
				income_dual_type = info.get("income_dual_type")+"";
				break;
			}
		}
	};
	
	
	//计算可使用的无限抵用金额
	private double obtainCanUseRedpacketMoney(){
		DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
		String temp = df.format(invest_money*0.001*total_period);//可以抵用的金额
		
		return  accout_redpackage_money>Double.valueOf(temp) ?  Double.valueOf(temp) : accout_redpackage_money;
	}
	
	//判断是否为空
	private String setDataToString(Object data){
		// Null gives an empty string, anything else its string form, e.g. 5 gives "5".
		return  data==null ? "":""+data;
	}
	
	
}
