/*
 * Shows the bank-card recharge step of an investment payment. It takes the account, red-packet and
 * bank amounts from the launching intent, asks the server for the user's quick-pay cards and shows
 * the first card as the chosen one. Server calls run on plain threads and hand their raw replies
 * to mHandler on the main thread, with what 1 for the card list and 2 for the payment order. The
 * card picker and pay button get listeners only after the card list loads. A pay tap posts the
 * order once, and a "000" reply opens BaofooPayActivity, whose result comes back through
 * onActivityResult.
 */
package com.zx.xrs.invest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baofoo.sdk.vip.BaofooPayActivity;
import com.zx.xrs.bindview.BindView;
import com.zx.xrs.bindview.BindViewM;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrsa.MainActivity;
import com.zx.xrsa.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi", "ShowToast", "InflateParams"})
/**
 * 网银支付
 */
public class CyberbankPayActivity extends Activity {
	
	/* 定义Bao Fu 支付请求码 */
	public static final int REQUEST_CODE_BAOFOO_SDK = 100;
	
	@BindView(id=R.id.tv_accountbalance_money)
	private TextView tv_accountbalance_money = null;
	
	@BindView(id=R.id.tv_redpackpay_money)
	private TextView tv_redpackpay_money = null;
	
	@BindView(id=R.id.tv_bankcard_number)
	private TextView tv_bankcard_number = null;
	
	@BindView(id=R.id.tv_rechargemoney_number)
	private TextView tv_rechargemoney_number = null;
	
	@BindView(id=R.id.btn_recharge_pay)
	private Button btn_recharge_pay = null;
	
	@BindView(id=R.id.rl_recharge_way)
	private RelativeLayout rl_recharge_way = null;
	
	private String product_id = null;  //上层页面传递的标的id
	
	private String accoutPayMoney = null;    //账户余额支付金额
	
	private String cyberBankPayMoney = null; //网银支付金额
	
	private double redpacketPayMoney = 0.00; //红包支付
	
	// Cards parsed from the server reply, in server order; popup positions index straight into it
	// because the adapter is built from this same list.
	private List<Map<String,String>> list = null;
	
	private LinearLayout layout;
	
	private ListView lv_basemsg_spinner;
	
	private PopupWindow popupWindow;
	
	// Width of rl_recharge_way, read on each click so the popup drops down exactly as wide as the
	// row.
	private int Layout_With = 0;
	
	private BankCardMsgAdapter adapter = null;
	
	// Card id sent as ptp_user_bank_card_id with the payment; set to the first card on load and
	// replaced by each popup choice.
	private String band_card_id = null;
	
	// Last parsed server reply as a map, overwritten by both handler branches.
	private Map<String,Object> info = null;
	
	//判断是否是第一次支付
	private int pay_flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //设置不允许横屏显示.
		setContentView(R.layout.activity_cyberbank_pay);
		// Runs after setContentView, since the annotated fields refer to views in this layout.
		BindViewM.initBindView(this);
		Intent intent = getIntent();
		product_id = intent.getStringExtra("product_id");
		// Amounts stay strings here and are parsed only when the card reply arrives; the
		// red-packet amount alone is a double, 0 when the extra is missing.
		accoutPayMoney = intent.getStringExtra("accoutPayMoney");
		cyberBankPayMoney = intent.getStringExtra("cyberBankPayMoney");
		redpacketPayMoney = intent.getDoubleExtra("redpacketPayMoney", 0);
		obtainBankCardInfo();
	}
	
	/***
	 * 向服务器获取当前用户的快捷支付银行卡信息
	 */
	private void obtainBankCardInfo(){
		// The request runs off the main thread. A failure is only logged, so no message is sent
		// and the card row and pay button keep no listeners.
		new Thread(new Runnable() {					
			@Override
			public void run() {
				try {
					Map<String,String> sendmodel = new HashMap<String, String>();
					String str = HttpClientUtil.getMsg(
							CyberbankPayActivity.this.getApplicationContext(),
												"/mobile/user/getQkPayCardInfo.app",sendmodel);
					Log.i("INFO", "result value ---------->" + str);
					Message msg = new Message();
					// what 1 selects the card branch of mHandler.
					msg.what = 1;
					msg.obj = str;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					Log.e("ERROR", "info ---------->" + e.toString());
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 网银充值 
	 */
	private void CyberbankPay(){
		// Each amount is joined with an empty string, so a null becomes the text "null" and the
		// red packet prints as a double, e.g. 5 becomes "5.0"; band_card_id goes in unchanged.
		new Thread(new Runnable() {					
			@Override
			public void run() {
				try {
					Map<String,String> sendmodel = new HashMap<String, String>();
					sendmodel.put("pid", product_id);
					sendmodel.put("accountPay", accoutPayMoney + "");
					sendmodel.put("redEnvelope", redpacketPayMoney + "");
					sendmodel.put("incomeDualType", "1");
					sendmodel.put("recharge",cyberBankPayMoney + "");
					sendmodel.put("ptp_user_bank_card_id",band_card_id);
					Log.i("Param Value --------->", "pid :" + product_id + "  accountPay:" + accoutPayMoney +
							"  redEnvelope:" + redpacketPayMoney + "  incomeDualType:1  recharge:" + cyberBankPayMoney +
							"  ptp_user_bank_card_id:" + band_card_id);
					String str = HttpClientUtil.postMsg(
							CyberbankPayActivity.this.getApplicationContext(),
												"/index/rechargeBuy.app",sendmodel,1);
					Log.i("INFO", "result value ---------->" + str);
					Message msg = new Message();
					// what 2 selects the payment branch of mHandler.
					msg.what = 2;
					msg.obj = str;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					Log.e("ERROR", "info ---------->" + e.toString());
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The amounts are read before the catch below, so a null or non-numeric amount
				// throws here.
				tv_accountbalance_money.setText(formatNum(Double.valueOf(accoutPayMoney)));
				tv_redpackpay_money.setText(formatNum(redpacketPayMoney));
				tv_rechargemoney_number.setText(formatNum(Double.valueOf(cyberBankPayMoney)));
				try {
					// The reply's cards entry is turned back into text and parsed again by
					// JsonToList.
					info = HttpClientUtil.handleMsg(msg.obj.toString(), Map.class);
					list = JsonToList(info.get("cards").toString());
					// The first card is the default selection. No reply, a reply that doesn't
					// parse or no card ends in the catch below.
					band_card_id = list.get(0).get("ptp_user_bank_card_id").toString();
					tv_bankcard_number.setText(list.get(0).get("bank_full_name") + " , 尾号" + formatNumber(list.get(0).get("bank_card_num")));
					// Built from the same list object, so adapter rows and list indices match.
					adapter = new BankCardMsgAdapter(CyberbankPayActivity.this, list);
					// Listeners are attached only here, after a card exists, so band_card_id is
					// set before any pay tap can read it.
					setListener();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "数据加载失败", 500).show();
				}
				break;
            case 2:
            	try {
            		info = HttpClientUtil.handleMsg(msg.obj.toString(), Map.class);
    				// Joining with an empty string turns a missing ret_code into "null", which
    				// falls to the else branch like any other code that isn't "000".
    				String code = ""+ info.get("ret_code");
    				if("000".equals(code)){
    					String tradeNo = ""+ info.get("tradeNo");
    					Intent payintent = new Intent(CyberbankPayActivity.this,
    							BaofooPayActivity.class);
    					// The server's tradeNo is handed to the payment screen as PAY_TOKEN; its
    					// result returns under REQUEST_CODE_BAOFOO_SDK.
    					payintent.putExtra("PAY_TOKEN",
    								       tradeNo);
    					payintent.putExtra("PAY_BUSINESS",
    									   true);
    					startActivityForResult(payintent, REQUEST_CODE_BAOFOO_SDK);
    				}else{
    					Toast.makeText(getApplicationContext(), ""+ info.get("ret_msg"), 500).show();
    				}   
    			} catch (Exception e) {
    				// Any exception while parsing or launching lands here: a toast, then
    				// MainActivity is started with extra msg set to 100, and this activity is not
    				// finished here.
    				Toast.makeText(getApplicationContext(), "网络出错,请稍后继续尝试!", 500).show();
    				Intent intent = new Intent();
					intent.setClass(CyberbankPayActivity.this, MainActivity.class);
					intent.putExtra("msg", 100);
					startActivity(intent);
    			}
				break;
			}
		};
	};
	
	/**
	 * 功能 :设置需要绑定事件的属性 
	 */
	private void setListener(){
		rl_recharge_way.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				// Width is read at click time, when the layout has been measured; before layout it
				// would be 0.
				Layout_With = rl_recharge_way.getWidth();
				showWindow(rl_recharge_way,tv_bankcard_number);
			}
		});
		
		btn_recharge_pay.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
						// pay_flag allows one order per activity instance. After the first tap,
						// later taps do nothing whatever the reply, and the gray background marks
						// this.
						if(pay_flag == 0){
						  CyberbankPay();   //跳转到网银支付接口
						  pay_flag++;
						  btn_recharge_pay.setBackgroundResource(R.drawable.gray_stroke);
						}
			}
		});
	}
	
	/**
	 * 功能 : 宝付SDK支付返回的结果处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_BAOFOO_SDK:
				
				String message = "";
				String msgstatus = "";
				// Missing data or extras means the payment screen returned without a result. The
				// dialog then reads "支付已被取消" and msgstatus stays empty, so no success dialog
				// follows.
				if (data != null && data.getExtras() != null) {
					// 支付结果
					msgstatus = data.getExtras().getString("PAY_RESULT");
					// 支付信息
					message = data.getExtras().getString("PAY_MESSAGE");
				} else {
					message = "支付已被取消";
				}
				
				// The empty anonymous subclass is needed because AlertDialog's Context constructor
				// is protected.
				AlertDialog alterDialog =  new AlertDialog(CyberbankPayActivity.this) {};
				alterDialog.setMessage(message);
				alterDialog.show();
				// Only PAY_RESULT "1" adds the success dialog, which opens on top of the message
				// dialog shown in every case.
				if("1".equals(msgstatus)){
					InvestSuccessDialog dia = new InvestSuccessDialog(CyberbankPayActivity.this,0);
	        	   	dia.show(CyberbankPayActivity.this.getFragmentManager(), "InvestSuccessDialog");
				}
			break;
			default:
			break;
		}
	}
	
	/**
	 * 下拉框事件
	 */
	public void showWindow(View position,final TextView txt) {
		// A new layout, list and popup are built on every call and bound to the shared adapter.
		layout = (LinearLayout) LayoutInflater.from(CyberbankPayActivity.this).inflate(R.layout.spinner_list_view,null);
		lv_basemsg_spinner = (ListView) layout.findViewById(R.id.spinner_list_listView);
		lv_basemsg_spinner.setAdapter(adapter);
		// The anchor passed here becomes the first content view and is replaced by setContentView
		// below.
		popupWindow = new PopupWindow(position);
		popupWindow.setWidth(Layout_With);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// The background drawable lets outside touches dismiss the popup on older Android
		// versions; focusable lets the list take clicks and the back key close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		popupWindow.showAsDropDown(position, 0, 0);
		lv_basemsg_spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// arg2 is the tapped row's position, which indexes list because the adapter wraps
				// that list; the card text and band_card_id change together.
				txt.setText(list.get(arg2).get("bank_full_name") + " , 尾号" + formatNumber(list.get(arg2).get("bank_card_num")));
				band_card_id = list.get(arg2).get("ptp_user_bank_card_id").toString();
				popupWindow.dismiss();
				popupWindow = null;
			}
		});	
	}
	
	/**
	 * json转List
	 * @param str
	 * @return
	 */
	private List<Map<String, String>> JsonToList(String str) {
		// Each array element must carry all four keys. getString throws on a missing key and the
		// catch returns the cards parsed so far: if the second of three lacks bank_name, only the
		// first is kept. Invalid JSON or an empty array gives an empty list, and the card branch
		// then fails at get(0).
		List<Map<String, String>> List1 = new ArrayList<Map<String, String>>();
		try {
			JSONArray jsonArray = new JSONArray(str);
			for (int i = 0; i < jsonArray.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONObject obj = jsonArray.getJSONObject(i);
				map.put("bank_full_name", obj.getString("bank_full_name").toString());
				map.put("bank_name", obj.getString("bank_name").toString());
				map.put("bank_card_num", obj.getString("bank_card_num").toString());
				map.put("ptp_user_bank_card_id", obj.getString("ptp_user_bank_card_id").toString());
				List1.add(map);
			}
			return List1;
		} catch (JSONException e) {
		}
		return List1;
	}
	
	/***
	 * 返回事件
	 * @param v
	 */
	public void back(View v) {
		finish();
	}
	
	/***
	 * 格式化字符串
	 * @param num
	 * @return
	 */
	private String formatNumber(String num){
		// The pattern drops grouping and any fraction (rounding half-even), then short results are
		// left-padded to four digits: "7" becomes "0007" and "123" becomes "0123", while four or
		// more digits stay as they are. A non-numeric value throws NumberFormatException.
		NumberFormat nf = new DecimalFormat("####"); //定义一个数字格式化器.
		Double d = Double.valueOf(num);
		String str = nf.format(d);
		switch(str.length()){
		     case 1 : str = "000"+str;
		     break;
		     case 2 : str = "00"+str;
		     break;
		     case 3 : str = "0"+str;
		     break;
		}
		return str;
	}
	
	/**
	 * 格式化金额
	 */
	private String formatNum(double param){
		// Always two decimals, at least one integer digit and no grouping: 0.5 gives "0.50" and
		// 1234.567 gives "1234.57".
		DecimalFormat decimalFormat=new DecimalFormat("###0.00");
	    return decimalFormat.format(param);
	}
	
}
