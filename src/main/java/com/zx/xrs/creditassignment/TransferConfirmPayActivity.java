/*
 * Shows the confirm-payment screen for buying an assigned debt claim and sends the purchase. On
 * start, a worker thread fetches the interest and the user's balance, and mHandler receives the
 * reply as message 1 on the main thread. setMsg then computes the total and only afterwards
 * attaches the checkbox and button listeners. Each checkbox change runs operatePayMoney, which
 * splits the total between balance and online bank payment and sets payTypeFlag and
 * surplusWaitPayMoney, the state the confirm button reads. A confirmed payment either sends a
 * balance purchase request (message 2) or runs a bank-card check that routes to one of three
 * payment screens (messages 3 to 5).
 */
package com.zx.xrs.creditassignment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.bindview.BindView;
import com.zx.xrs.bindview.BindViewM;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.invest.InvestSuccessDialog;
import com.zx.xrs.phone.ui.QuickPayActivity;
import com.zx.xrs.phone.ui.QuickPayMore;
import com.zx.xrsa.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 确认收投
 */
@SuppressLint({ "ShowToast", "InflateParams" })
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TransferConfirmPayActivity extends Activity{
	
	SQLiteDatabase db;
	
	@BindView(id=R.id.tv_confirmpay_title)
	private TextView tv_confirmpay_title = null;               					 //标的名称
	
	@BindView(id=R.id.tv_investment_amount)
	private TextView tv_investment_amount = null;				   				 //受让金额--标题
	
	@BindView(id=R.id.tv_investment_amountm)
	private TextView tv_investment_amountm = null; 				   				 //受让金额--数值
	
	@BindView(id=R.id.tv_term)
	private TextView tv_term = null;                               				 //差额利息--标题
	
	@BindView(id=R.id.tv_term_time)
	private TextView tv_term_time = null;						   				 //差额利息--数值
	
	@BindView(id=R.id.tv_anticipated_interest)
	private TextView tv_anticipated_interest = null;			   				 //合计支付--标题
	
	@BindView(id=R.id.tv_anticipated_interestm)
	private TextView tv_anticipated_interestm = null;			   				 //合计支付--数值
	
	@BindView(id=R.id.tv_confirmpay_instruction)
	private TextView tv_confirmpay_instruction = null;			   				 //文字描述标签
	
	@BindView(id=R.id.ll_pay_layout)
	private LinearLayout ll_pay_layout = null;                   				 //支付布局 
	
	@BindView(id=R.id.rl_pay_layout)
	private RelativeLayout rl_pay_layout = null; 								 //支付布局 
	
	@BindView(id=R.id.btn_confirm_pay)
	private Button btn_confirm_pay = null;       								 //确认支付按钮
	
	// These four views are not bound by annotation; init fills them from the inflated transfer
	// payment layout, so they are null until init has run.
	private CheckBox cb_transfer_accountmoney = null;							 //账户余额复选框
	private TextView tv_transfer_accountbalancepay = null;						 //使用账户余额支付金额框
	private CheckBox cb_transfer_cyberbankmoney = null;							 //网银支付复选框
	private TextView tv_transfer_cyberbankpay = null;						 	 //使用网银支付金额框
	
	private String ptp_user_invest_assign_id = null;						     //债权转让投标编号 

	private String transferred_invest_amount = null;							 //转让额度
	
	// Set to 1 by the first accepted click and cleared only in onResume and onPayRequestFailed, so
	// after a success or a non-000 reply the button stays locked until the activity resumes.
	private int payFlag = 0;                                                     //支付标志
	
	Map<String,Object> info = null;											     //解析Easy请求到的数据
	
	private String return_code = null;									     	 //获取请求返回码
	
	private String pro_name = null;											 //标的名称
	
	// Set once in setMsg from the floored principal times ratio plus the interest; operatePayMoney
	// splits this amount between the two sources.
	private double total_money = 0.00D;											 //总支付金额
	
	private double account_money = 0.00D; 										 //用户账户余额
	
	// accountFlag and bankpayFlag mirror the two checkboxes as 1 or 0 and are written only by
	// their change listeners.
	private int accountFlag = 0;												 //账户余额支付标识
	
	private int bankpayFlag = 0;												 //网银支付标识
	
	private double account_pay_money = 0.00D; 								     //账户余额支付金额
	
	private double bank_pay_money = 0.00D; 									     //网银支付金额
	
	// The confirm button acts only when this is zero or below; it goes negative when the balance
	// alone exceeds the total and the bank box is unchecked.
	private double surplusWaitPayMoney = 0.00D; 							     //剩余待支付金额
	
	private String transfer_ratio = null;										 //转让系数
	
	// 0 routes the confirm click to accountPay and 1 to bankPay; operatePayMoney sets it whenever
	// the bank box is checked.
	private int payTypeFlag = 0;                                                 //支付类型标志
	
	private ProgressDialog progressDialog = null;                                //创建进度条对话框 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_confirmpay);
		
		init();
	}

	/**
	 * 初始化
	 */
	private void init(){
		BindViewM.initBindView(this);										     //绑定控件
		// The dialog cannot be cancelled by the user; it is dismissed in setMsg, after a non-000
		// reply to message 1, or when the fetch throws.
		progressDialog = ProgressDialog.show(this, null, "数据加载中...", true, false); //开启等待页面
		// The generic payment block is swapped for the transfer-specific one, whose checkboxes and
		// amount fields are looked up in the inflated view before it is attached.
		ll_pay_layout.removeView(rl_pay_layout);								 //移除原支付布局
		View view = LayoutInflater.from(this).inflate(R.layout.body_transferpay_layout, null);	//获取转让确认支付布局页面
		cb_transfer_accountmoney = (CheckBox)view.findViewById(R.id.cb_transfer_accountmoney);
		tv_transfer_accountbalancepay = (TextView)view.findViewById(R.id.tv_transfer_accountbalancepay);
		cb_transfer_cyberbankmoney = (CheckBox)view.findViewById(R.id.cb_transfer_cyberbankmoney);
		tv_transfer_cyberbankpay = (TextView)view.findViewById(R.id.tv_transfer_cyberbankpay);
		ll_pay_layout.addView(view);															 //向线性布局里添加新控件
		
		tv_investment_amount.setText("受让金额");                     								 //受让金额
		tv_term.setText("差额利息");																						//差额利息
		tv_anticipated_interest.setText("合计支付");               								     //合计支付
		tv_confirmpay_instruction.setText("合计支付金额 = 受让金额*转让系数+差额利息\n由于存在提前支付或收取利息,故合计支付金额可能与受让金额不等");
		
		// setMsg parses transferred_invest_amount and transfer_ratio as numbers, so a missing
		// extra makes that parsing throw on the main thread.
		Intent intent = this.getIntent();
		ptp_user_invest_assign_id = intent.getStringExtra("ptp_user_invest_assign_id");   //获取债权转让投标编号 
		transferred_invest_amount = intent.getStringExtra("transferred_invest_amount");   //获取转让额度
		pro_name = intent.getStringExtra("pro_name");                                     //获取标的名称
		transfer_ratio = intent.getStringExtra("transfer_ratio");						  //获取转让系数
		// The fetch starts last so that the IDs it sends have already been read from the Intent.
		obtinMsg();
	}
	
	/**
	 * 获取数据
	 */
	private void obtinMsg(){
		// Network I/O stays off the main thread; success returns through mHandler, and the failure
		// path posts a Runnable so the dialog and toast are touched on the main thread.
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					Map<String,String> sendmodel = new HashMap<String,String>();
					sendmodel.put("ptp_user_invest_assign_id", ptp_user_invest_assign_id); //债权转让投标编号 
					sendmodel.put("transferred_invest_amount", transferred_invest_amount); //转让额
					Log.i("Param value ---------->","ptp_user_invest_assign_id :"+ptp_user_invest_assign_id+"  transferred_invest_amount:"+transferred_invest_amount);
					String str = HttpClientUtil.getMsg(getApplicationContext(),"/index/getAssignInerest.app",sendmodel);	//发送请求获取服务器端利息计算数据
					Log.i("Result --------->", str);
			    	// Message 1 carries the raw response string, which handleMessage parses.
			    	Message msg = new Message();
			    	msg.what = 1;
			    	msg.obj = str;
			    	mHandler.sendMessage(msg);
				}catch(Exception e){
					e.printStackTrace();
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(getApplicationContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();	
	}
	
	/**
	 * 设置数值
	 */
	private void setMsg(Map<String,Object> info){
		tv_confirmpay_title.setText(pro_name);                 //标题
		tv_investment_amountm.setText(transferred_invest_amount+"元");
		// pay_interest is turned into text by concatenation, so Double.valueOf accepts either a
		// number or a numeric string from the parser.
		tv_term_time.setText(showFormatNum(Double.valueOf(info.get("pay_interest")+""))+"元");
		
		//受让金额*转让系数+ 差额利息
		Double ratio_temp = Double.valueOf(transfer_ratio)/100;
		Double temp = Double.valueOf(transferred_invest_amount)*ratio_temp;
		// Going through the double's string form keeps BigDecimal from seeing the full binary
		// expansion; ROUND_FLOOR drops digits past the cent, e.g. 985.678 becomes 985.67.
		String temp_money = new BigDecimal(temp+"").setScale(2, BigDecimal.ROUND_FLOOR).toString();
		// Both parts are cut to two decimals before adding, e.g. principal 985.67 plus interest
		// 3.456 (rounded to 3.46) gives 989.13.
		total_money = formatNum(Double.valueOf(temp_money))+formatNum(Double.valueOf(info.get("pay_interest")+"")); //总支付金额     
		// With nothing selected, the whole total is outstanding, so the confirm button stays
		// inactive until a selection covers it.
		surplusWaitPayMoney = total_money;                                         //为页面上跳转支付页面使用
		tv_anticipated_interestm.setText(showFormatNum(total_money)+"元");
		account_money = formatNum(Double.valueOf(info.get("user_account")+""));     //用户账户余额
		// Listeners are attached only once total_money and account_money are known, so no split is
		// ever computed from the initial zeros.
		setListener();
		progressDialog.dismiss();                                                  //关闭进度框
	}
	
	/**
	 * 设置监听事件
	 */
	private void setListener(){
		/*-------设置账户余额支付选择事件-------*/
		cb_transfer_accountmoney.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					  accountFlag = 1;
					  operatePayMoney();  //金额计算
				} else {
					  accountFlag = 0;
					  operatePayMoney();  //金额计算
				}
			}
		});
		/*------设置网银支付选择事件------*/
		cb_transfer_cyberbankmoney.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) { 
					  bankpayFlag = 1;
					  operatePayMoney();  //金额计算
				 } else {
					  bankpayFlag = 0;
					  operatePayMoney();  //金额计算
				 }
			}
		});
		/*------确认支付按钮事件------*/ 
		btn_confirm_pay.setOnClickListener(new View.OnClickListener(){
		@Override
			public void onClick(View v) {
				// A remaining amount of zero or less means the selection covers the total;
				// otherwise the click does nothing.
				if(!(surplusWaitPayMoney>0)){              //支付完成标志
					if(payFlag==0){                        //防止多次点击打开多次
						payFlag++;   
						if(payTypeFlag == 0){              //支付方式---账户余额支付
							accountPay();                  //账户余额支付方法
						}
						if(payTypeFlag == 1){              //支付方式---网银支付
							bankPay();                     //网银支付方法
						}
					}
				}
			}
		});
	}
	
	/**
	 * 账户余额支付
	 */
	private void accountPay(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					Map<String,String> sendmodel = new HashMap<String,String>();
					sendmodel.put("ptp_user_invest_assign_id",ptp_user_invest_assign_id); //债权投标编号 
					// The amount is sent in the double's own string form, which is not padded to
					// two decimals, e.g. 500.0.
					sendmodel.put("user_account",account_pay_money+"");                   //账户余额支付金额 
					sendmodel.put("transferred_invest_amount",transferred_invest_amount); //转让额
					Log.i("INFO","param value ---------->ptp_user_invest_assign_id :"+ptp_user_invest_assign_id+"accountPay :"+account_pay_money+"transferred_invest_amount"+transferred_invest_amount);
					String str = HttpClientUtil.postMsg(getApplicationContext(),"/index/accountBuyAssign.app",sendmodel); //发送请求进行余额支付功能
					Log.i("INFO","result value ---------->"+str);
			    	Message msg = new Message();
			    	msg.what = 2;
			    	msg.obj = str;
			    	// The reply is handled as message 2 on the main thread.
			    	mHandler.sendMessage(msg);                                                                            //发送消息
				}catch(Exception e){
					Log.e("ERROR","info ---------->"+e.toString());
					// Clears payFlag on the main thread so the user can try again.
					onPayRequestFailed();
					e.printStackTrace();
				}
			}
		}).start();	
	}
	
	/**
	 * 网银支付
	 */
	private void bankPay(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					Map<String,String> sendmodel = new HashMap<String,String>();
			    	// This route sends no amounts; they travel only in the Intent extras of
			    	// message 5.
			    	String str = HttpClientUtil.getMsg(getApplicationContext(),"/mobile/user/getBankCardNum.app",sendmodel);  //发送请求获取绑定信息
					Log.i("INFO 绑定银行卡信息:","result value ---------->"+str);
			    	Map<String,Object>info = HttpClientUtil.handleMsg(str, Map.class);
			    	// A missing pay_num throws here and lands in the catch, which unlocks payment.
			    	String pay_num = info.get("pay_num").toString();  //代付通道
					Message msg = new Message();
			    	// pay_num "0" leads to the quick-pay flow, chosen by real-name status; any
			    	// other value opens the online bank payment screen through message 5.
			    	if("0".equals(pay_num)){//判断支付方式
			    		str = HttpClientUtil.getMsg(getApplicationContext(),"/mobile/user/getRealNameVerifyInfo.app",new HashMap<String,String>());  //发送请求获取实名认证信息
			            Log.i("INFO 实名认证信息 :" , "result value ---------->"+str);
						info = HttpClientUtil.handleMsg(str, Map.class);
						// Concatenation turns an absent field into the text null, which takes the
						// message 4 branch.
						String is_realname_verify = info.get("is_realname_verify") +"";  //实名认证状态
						if("0".equals(is_realname_verify)){ //没有认证
							msg.what = 3;
							mHandler.sendMessage(msg);
						}else{                              //已认证
							msg.what = 4;
							mHandler.sendMessage(msg);
						}
			    	}else{
			    		msg.what = 5;
			    		mHandler.sendMessage(msg);
			    	}
				}catch(Exception e){
					Log.e("ERROR","info ---------->"+e.toString());
					onPayRequestFailed();
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 金额计算
	 */
	private void operatePayMoney(){
		// Example with total 989.13: with balance 500 and both boxes checked, 500.00 comes from
		// the balance, 489.13 goes by bank and payTypeFlag is 1; with balance 1200, 989.13 comes
		// from the balance and the bank box is unchecked.
		if(accountFlag == 1){                                      //账户余额标志为1表示选择了账户余额支付				
			boolean balanceWhether = account_money>=total_money;    
			account_pay_money = formatNum(balanceWhether ? total_money : account_money);        //使用账户余额支付金额
			tv_transfer_accountbalancepay.setText(account_pay_money==0 ? "0.00" : showFormatNum(account_pay_money));
			if((bankpayFlag == 1) && (balanceWhether == false)){                           //判断网银标志和账户余额在支付金额是否充足
				payTypeFlag = 1;
				// The box is already checked here, and setting a box to its current state fires no
				// change listener, so this does not recurse.
				cb_transfer_cyberbankmoney.setChecked(true);
				bank_pay_money = formatNum(total_money-account_money);
				tv_transfer_cyberbankpay.setText(showFormatNum(bank_pay_money));
				surplusWaitPayMoney = 0;
			} else if((bankpayFlag == 1) && (balanceWhether == true)){                 //判断网银标志和账户余额在支付金额是否充足
				payTypeFlag = 0;                                                       //支付方式---账户余额支付
				bank_pay_money = 0;
				// Unchecking fires the bank listener, which sets bankpayFlag to 0 and reruns this
				// method; that nested run takes the inner else branch and clears the bank amount
				// text, and then this branch sets the remainder to 0.
				cb_transfer_cyberbankmoney.setChecked(false);
				surplusWaitPayMoney = 0;
			} else{
				bank_pay_money = 0;
				tv_transfer_cyberbankpay.setText("0.00");
				// Without the bank box, the remainder is positive when the balance falls short and
				// zero or negative when it suffices; payTypeFlag keeps its previous value.
				surplusWaitPayMoney = total_money-account_money;                 
			}
		} else {
			//如果除网银支付外的其他支付方式都选择不使用，账户金额和网银支付金额都清0
			account_pay_money = 0;
			tv_transfer_accountbalancepay.setText("0.00");
			if(bankpayFlag == 1){                                                        //判断网银支付是否选中
				payTypeFlag = 1;                                                         //支付方式---网银支付
				// No-op on the box state, since bankpayFlag 1 means it is already checked.
				cb_transfer_cyberbankmoney.setChecked(true);
				bank_pay_money = total_money;
				tv_transfer_cyberbankpay.setText(showFormatNum(bank_pay_money));
				surplusWaitPayMoney = 0;
			} else {
				bank_pay_money = 0;
				payTypeFlag = 0;
				// bankpayFlag is 0 here, so the box is already unchecked and no listener fires.
				cb_transfer_cyberbankmoney.setChecked(false);
				surplusWaitPayMoney = total_money;
				tv_transfer_cyberbankpay.setText("0.00");
			}
		}
		// The button colour only signals readiness; the click handler checks surplusWaitPayMoney
		// again on its own.
		if(surplusWaitPayMoney > 0){                                  //当剩余待支付金额大于0时改变颜色
				btn_confirm_pay.setBackgroundResource(R.drawable.gray_stroke);    //确认支付按钮灰色
			} else {                                                      //当剩余待支付金额为0时改变颜色
				btn_confirm_pay.setBackgroundResource(R.drawable.blue_stroke);    //确认支付按钮蓝色 
		}
	}
	
	/**
	 * Unlocks payment again and tells the user, on the main thread, after a payment request fails.
	 */
	private void onPayRequestFailed() {
		// Callers run on worker threads, so both payFlag and the Toast are touched through the
		// main-thread handler.
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				payFlag = 0;
				Toast.makeText(getApplicationContext(), "支付请求失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 保留两位小数
	 */
	private double formatNum(double param) {
		// 定义转换数据的格式,两位小数
		DecimalFormat decimalFormat=new DecimalFormat("###0.00", new DecimalFormatSymbols(Locale.US));
		// US symbols give a dot separator that Double.valueOf can parse; DecimalFormat rounds
		// half-even by default, e.g. 3.456 gives "3.46" and 12.3 gives "12.30".
		String value = decimalFormat.format(param);
		return Double.valueOf(value);
	}
	
	private String showFormatNum(double param) {
		// Display only: it uses the default locale, so the separator can differ from formatNum's,
		// and it always shows two decimals, e.g. 5 shows as 5.00.
		DecimalFormat decimalFormat=new DecimalFormat("###0.00");
		String value = decimalFormat.format(param);
		return value;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Coming back from a payment or quick-pay screen unlocks the confirm button.
		payFlag = 0;      //重置支付标志,允许再次支付
	}
	
	/**
	 * 设置消息处理
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{

		// One Intent is reused by cases 3 to 5 and only its target class changes, so extras added
		// in case 5 stay on it.
		Intent intent = new Intent();
		@Override
		public void handleMessage(Message msg)
		{
			// The handler is created along with the activity on the main thread, so every case may
			// touch views.
			switch(msg.what)
			{
				case 1:	   //解析详细规则
					// info is overwritten by each reply and so holds only the latest response.
					info = HttpClientUtil.handleMsg(msg.obj.toString(), Map.class);//解析easy返回的数据  
					return_code = info.get("ret_code") +""; 
					// "000" marks success; with any other code the listeners are never attached,
					// so the page stays inert once the dialog closes.
					if("000".equals(return_code)){
						 setMsg(info);
					} else {
						 progressDialog.dismiss();
						 Toast.makeText(getApplicationContext(), info.get("ret_msg")+"",500).show();
				 	}
					break;
				case 2:	   //转让购买操作回调
					info = HttpClientUtil.handleMsg(msg.obj.toString(), Map.class);//解析easy返回的数据  
					return_code = info.get("ret_code") +""; 
					if("000".equals(return_code)){
						// The success dialog is shown while payFlag stays set.
						new InvestSuccessDialog(TransferConfirmPayActivity.this,2).show(getFragmentManager(),"InvestSuccessDialog");
					} else {
						Toast.makeText(getApplicationContext(), info.get("ret_msg")+"", 500).show();
				 	}
					break;
				case 3:   // 到快捷支付
		    		intent.setClass(TransferConfirmPayActivity.this, QuickPayMore.class);
		    		startActivity(intent);				
					break;
				case 4:	  // 快捷支付绑定
					intent.setClass(TransferConfirmPayActivity.this, QuickPayActivity.class);
		    		startActivity(intent);
					break;
				case 5:
					// Passes both split amounts as strings to the online bank payment screen.
					intent.setClass(TransferConfirmPayActivity.this, TransferCyberbankPayActivity.class);
					intent.putExtra("ptp_user_invest_assign_id", ptp_user_invest_assign_id);                        //债权转让投标编号 
					intent.putExtra("user_account", account_pay_money+"");                                          //账户余额支付金额
					intent.putExtra("add_account", bank_pay_money+"");                                              //网银支付金额
					intent.putExtra("transferred_invest_amount",transferred_invest_amount);						    //转让额
					startActivity(intent);
					break;
			}
		}
	};
    /**
     * 点击返回键页面
     */
    public void back(View v){
    	// Closes this screen without sending anything.
    	finish();
    }
}
