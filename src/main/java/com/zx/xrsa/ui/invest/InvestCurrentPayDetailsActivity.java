/*
 * Lets the user pay for a current product with account balance, a bank card or both. On creation
 * it reads the product id and amount from the intent and asks the server for pay info. The reply
 * comes through product_listener and the Handler into setMsg, which fills the screen and picks a
 * default payment method. isAccount and bankID are shared by setMsg, the card selector's result
 * and the pay button. The button posts the balance/card split, then opens either the SDK payment
 * activity or the success screen. onActivityResult handles both the selector (request 1) and the
 * SDK request code.
 */
package com.zx.xrsa.ui.invest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baofoo.sdk.vip.BaofooPayActivity;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.http.HttpListenerImpl;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.R;
import com.zx.xrsa.ui.account.activity.DemandProductsOutSuccessActivity;
import com.zx.xrsa.util.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvestCurrentPayDetailsActivity extends BaseActivity{
	private TextView backButton;
	private TextView accountName;
	private RelativeLayout payWayLayout;
	private TextView payWayTextView;
	private TextView needPayText;
	private Button button;
	/**
	 * Cards from the pay-info reply, in server order; the first one becomes the default card when
	 * the balance is short.
	 */
	private List<BankCarBeen> list;
	private Double needMoney = 0.0;					//需要支付的钱
	private Double accountMoney = 0.0;				//账户余额
	private String bankID = "";						//银行卡ID
	private String productID = "";					//产品ID
	/**
	 * True when the balance takes part in the payment; together with bankID it picks the
	 * selector's select code and the split the pay button posts.
	 */
	private Boolean isAccount = false;				//账户余额状态
	/**
	 * Parsed from the buy_amount extra; 0.0 when that extra is missing or empty.
	 */
	private Double inturnMoney;						//投资金额
	private Map<String, Object>	map = new HashMap<String, Object>();
	/**
	 * Reply of the pay request, kept so the SDK result branch can still read its income fields
	 * after the SDK returns.
	 */
	private Map<String, Object> returnMap = new HashMap<String, Object>();
	/**
	 * Kept apart from request code 1, which is used for the card selector.
	 */
	public static final int REQUEST_CODE_BAOFOO_SDK	= 100;		// 宝付回调
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
		setContentView(R.layout.invest_current_pay_details);
		// Width fills the screen and height wraps the content, so the layout does not take the
		// full screen height.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		// Views are bound before the pay-info request starts, so they exist when the reply fills
		// them.
		inItView();
	}
	
	private void inItView(){
		backButton = (TextView)findViewById(R.id.invest_current_pay_details_back);
		accountName = (TextView)findViewById(R.id.invest_current_pay_details_phone);
		payWayLayout = (RelativeLayout)findViewById(R.id.invest_current_pay_details_pay_way);
		payWayTextView = (TextView)findViewById(R.id.invest_current_pay_details_bank_name);
		needPayText = (TextView)findViewById(R.id.invest_current_pay_details_money);
		button = (Button)findViewById(R.id.invest_current_pay_details_button);
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the positive button finishes; the negative button has a null listener, so
				// it just dismisses the dialog.
				new AlertDialog.Builder(InvestCurrentPayDetailsActivity.this)
				.setMessage("确定要放弃支付？")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create().show();
			}
		});
		getMsg();
	}
	
	private void getMsg(){
		productID = getIntent().getStringExtra("product_id");
		String buy_amount = getIntent().getStringExtra("buy_amount");
		// A non-numeric amount would throw NumberFormatException from Double.valueOf.
		if(buy_amount==null||buy_amount.equals("")){
			inturnMoney = 0.0;
		}else{
			inturnMoney = Double.valueOf(buy_amount);
		}
		Map<String, String> sendmodel = new HashMap<String, String>();
		sendmodel.put("ptp_inve_product_id", productID);
		// Sent in Double's string form, e.g. "100" becomes "100.0".
		sendmodel.put("buy_amount",""+inturnMoney);
		HttpClientUtil.getMsgNew(this, "/current/getPayInfo.app", sendmodel, new product_listener());
	}
	
	 
	//接收数据
	class product_listener extends HttpListenerImpl {
		@Override
		public void onSuccess(Map<String, Object> map) {
			// Only the raw return_msg string is passed on; it is parsed later on the handler side.
			String str = map.get("return_msg").toString();
			Message msg = new Message();
			msg.obj = str;
			msg.what = 1001;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * setMsg runs on that thread.
	 */
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg){
			String str;
			// 1001 is the only message code acted on; others are ignored.
			switch (msg.what){
				case 1001:
					str = msg.obj.toString();
					Log.i("活期产品购买：", msg.obj.toString());
					// Replaces the field map with the parsed reply.
					map = HttpClientUtil.handleMsg(str, Map.class);
					setMsg(map);
					break;
			}
		}
	};
	@SuppressWarnings("unchecked")
	private void setMsg(Map<String, Object> map){
		System.out.println(map);
		// Any ret_code other than "000" shows ret_msg and closes the screen.
		if(CommonUtils.getO(map, "ret_code").equals("000")){
			list =new ArrayList<BankCarBeen>();
			// A reply with no cards leaves list empty.
			if(CommonUtils.getList(map, "cards")!=null){
				for(Map<String, Object> cardsMap : CommonUtils.getList(map, "cards")){
					BankCarBeen bankCarBeen = new BankCarBeen(cardsMap.get("bank_name").toString(),cardsMap.get("bank_card_num").toString(),cardsMap.get("ptp_user_bank_card_id").toString(),false);
					list.add(bankCarBeen);
				}
			}
			accountName.setText(CommonUtils.getO(map, "user_phone"));			//用户手机号
			// Empty values keep the previous balance and amount, which are 0.0 on first load.
			if(!CommonUtils.getO(map, "user_amount").equals("")){
				accountMoney = Double.valueOf(CommonUtils.getO(map, "user_amount"));	//账户余额
			}
			if(!CommonUtils.getO(map, "pay_amount").equals("")){
				needMoney = Double.valueOf(CommonUtils.getO(map, "pay_amount"));		//需要支付的钱
			}
			// Choosing the default: if the balance covers the amount, balance only is used and
			// bankID stays empty. If there are no cards, nothing is chosen and the button is
			// disabled. Otherwise the first card is used. E.g. balance 50, due 80,
			// bank_card_amount "2": the first card is chosen, isAccount stays false, and the whole
			// 80 is posted as recharge.
			if(accountMoney >= needMoney){
				payWayTextView.setText("账户余额");
				button.setBackgroundResource(R.drawable.blue_stroke);
				button.setEnabled(true);
				isAccount = true;
			}else if(CommonUtils.getO(map, "bank_card_amount").equals("0")&&accountMoney < needMoney){
				payWayTextView.setText("请选择");
				button.setBackgroundResource(R.drawable.gray_stroke);
				button.setEnabled(false);
				isAccount = false;
				bankID = "";
			}else{
				button.setBackgroundResource(R.drawable.blue_stroke);
				button.setEnabled(true);
				// The label shows the bank name with the card number in parentheses.
				String string = list.get(0).getBankName()+"("+list.get(0).getBankNumber()+")";
				bankID = list.get(0).getBankId();
				payWayTextView.setText(string);						//支付方式
			}
			needPayText.setText(CommonUtils.getO(map, "pay_amount_fmt"));			//需要支付金额
			payWayLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(InvestCurrentPayDetailsActivity.this,SelectBankCardActivity.class);
					intent.putExtra("accountBalance", accountMoney);
					intent.putExtra("needPay", needMoney);
					// Select codes passed to the selector: 1 means balance plus card, 2 balance
					// only, 3 card only, 0 nothing chosen.
					if(isAccount&&bankID!=null&&!bankID.equals("")){
						intent.putExtra("select", 1);
					}else if(isAccount&&(bankID==null||bankID.equals(""))){
						intent.putExtra("select", 2);
					}else if(!isAccount&&bankID!=null&&!bankID.equals("")){
						intent.putExtra("select", 3);
					}else{
						intent.putExtra("select", 0);
					}
					// The choice comes back in onActivityResult under request code 1.
					startActivityForResult(intent, 1);
				}
			});
			button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The button is disabled while the request runs and re-enabled on every path
					// that does not leave the screen.
					button.setBackgroundResource(R.drawable.gray_stroke);
					button.setEnabled(false);
					Map<String, String> sendmodel = new HashMap<String, String>();
					sendmodel.put("ptp_inve_product_id", productID);
					sendmodel.put("pay_amount",""+String.valueOf(needMoney));
					if(isAccount&&(bankID.equals("")||bankID==null)){				//扣除全部账户余额进行支付
						sendmodel.put("user_pay_amount", ""+String.valueOf(needMoney));
						sendmodel.put("recharge_pay_amount", "0");
					}else if(isAccount&&!bankID.equals("")&&bankID!=null&&needMoney > accountMoney ){		//账户余额+其他
						sendmodel.put("user_pay_amount", ""+String.valueOf(accountMoney));
						sendmodel.put("recharge_pay_amount", ""+(needMoney-accountMoney));
					}else if(isAccount&&!bankID.equals("")&&bankID!=null&&accountMoney >= needMoney ){	//全部账户余额进行支付
						sendmodel.put("user_pay_amount", ""+String.valueOf(needMoney));
						sendmodel.put("recharge_pay_amount", "0");
					}else if(!isAccount&&!bankID.equals("")&&bankID!=null){								//银行卡余额进行支付
						sendmodel.put("user_pay_amount", "0");
						sendmodel.put("recharge_pay_amount", ""+String.valueOf(needMoney));
					}else if(!isAccount&&(bankID.equals("")||bankID==null)){
						Toast.makeText(InvestCurrentPayDetailsActivity.this, "请选择支付方式", 500).show();
						button.setBackgroundResource(R.drawable.blue_stroke);
						button.setEnabled(true);
						return;
					}
					// Sent even when empty, as in the balance-only case.
					sendmodel.put("ptp_user_bank_card_id", bankID);						//银行卡ID
					System.out.println(sendmodel);
					try {
						// postMsg returns the reply string directly, so the branching below
						// follows right after the call.
						String result = HttpClientUtil.postMsg(InvestCurrentPayDetailsActivity.this,
								"/current/rollForApp.app", sendmodel, 2);
						returnMap = HttpClientUtil.handleMsg(result, Map.class);
						Log.i("活期产品支付：", String.valueOf(result));
						// Success with a card and a positive recharge opens the SDK with tradeNo
						// as the token. Success with a zero recharge on balance goes straight to
						// the success screen. Any other reply shows ret_msg and re-enables the
						// button.
						if(CommonUtils.getO(returnMap, "ret_code").equals("000")&&bankID!=null&&!bankID.equals("")&&Double.parseDouble(sendmodel.get("recharge_pay_amount"))>0){
							// 调用宝付支付
							Intent intent = new Intent(InvestCurrentPayDetailsActivity.this,BaofooPayActivity.class);
							intent.putExtra("PAY_TOKEN", CommonUtils.getO(returnMap, "tradeNo"));
							intent.putExtra("PAY_BUSINESS", true);
							startActivityForResult(intent, REQUEST_CODE_BAOFOO_SDK);
						}else if(CommonUtils.getO(returnMap, "ret_code").equals("000")&&Double.parseDouble(sendmodel.get("recharge_pay_amount")) == 0.0&&isAccount){
							Intent intent = new Intent(InvestCurrentPayDetailsActivity.this,DemandProductsOutSuccessActivity.class);
							intent.putExtra("type", "in");
							intent.putExtra("daily_income_fmt", CommonUtils.getO(returnMap, "daily_income_fmt"));  //预计收益
							intent.putExtra("roll_in_time", CommonUtils.getO(returnMap, "roll_in_time"));  //支付时间
							intent.putExtra("income_begin_time", CommonUtils.getO(returnMap, "income_begin_time"));//收益开始时间
							intent.putExtra("income_time", CommonUtils.getO(returnMap, "income_time"));	//收益时间
							startActivity(intent);
							finish();
						}else{
							Toast.makeText(InvestCurrentPayDetailsActivity.this, CommonUtils.getO(returnMap, "ret_msg"), 500).show();
							button.setBackgroundResource(R.drawable.blue_stroke);
							button.setEnabled(true);
						}
					} catch (HttpException e) {
						// On an HttpException the button is re-enabled so the user can retry.
						button.setBackgroundResource(R.drawable.blue_stroke);
						button.setEnabled(true);
							e.printStackTrace();
					}
				}
			});
		}else{
			Toast.makeText(this, CommonUtils.getO(map, "ret_msg"), 500).show();
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 0, which is the value of Activity.RESULT_CANCELED, is taken as a
		// returned choice from the selector.
		if(requestCode == 1&&resultCode==0&&data!=null){
			String name = data.getStringExtra("bankName");
			bankID = data.getStringExtra("bankID");
			// Only "1" means the balance takes part; any other value clears isAccount.
			isAccount = data.getStringExtra("isAccount").equals("1") ? true : false;
			// The label follows the choice: card plus balance, balance only, card only, or a
			// prompt. In the prompt case the button state is left unchanged.
			if(isAccount&&name!=null&&!name.equals("")){
				payWayTextView.setText(name+"+账户余额");
				button.setBackgroundResource(R.drawable.blue_stroke);
				button.setEnabled(true);
			}else if(isAccount&&(name==null || name.equals(""))){
				payWayTextView.setText("账户余额");
				button.setBackgroundResource(R.drawable.blue_stroke);
				button.setEnabled(true);
			}else if(!isAccount&&name!=null&&!name.equals("")){
				payWayTextView.setText(name);
				button.setBackgroundResource(R.drawable.blue_stroke);
				button.setEnabled(true);
			}else{
				payWayTextView.setText("请选择");
			}
		}
		// Checked separately from the selector block, so each request code reaches only its own
		// branch.
		if (requestCode==REQUEST_CODE_BAOFOO_SDK){				// 宝付支付回调
			String result = "";
			String msg = "";
			// With no extras the payment is treated as cancelled and result stays empty, so the
			// button is re-enabled below.
			if (data != null && data.getExtras() != null) {
			    result = data.getExtras().getString("PAY_RESULT");//支付结果，1为成功
			    msg = data.getExtras().getString("PAY_MESSAGE");//支付信息
			}else{
			    msg = "支付已被取消";
			}
			AlertDialog dialog = new AlertDialog(this) {
			};
			dialog.setMessage(msg);
			dialog.show();
			// Only "1" counts as success; the success screen reads its income fields from
			// returnMap saved by the pay request.
			if(("1").equals(result)){
				Intent intent = new Intent(InvestCurrentPayDetailsActivity.this,DemandProductsOutSuccessActivity.class);
				intent.putExtra("type", "in");
				intent.putExtra("daily_income_fmt", CommonUtils.getO(returnMap, "daily_income_fmt"));  //预计收益
				intent.putExtra("roll_in_time", CommonUtils.getO(returnMap, "roll_in_time"));  //支付时间
				intent.putExtra("income_begin_time", CommonUtils.getO(returnMap, "income_begin_time"));//收益开始时间
				intent.putExtra("income_time", CommonUtils.getO(returnMap, "income_time"));	//收益时间
				startActivity(intent);
				finish();
			}else{
				button.setBackgroundResource(R.drawable.blue_stroke);
				button.setEnabled(true);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
