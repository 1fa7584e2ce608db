/*
 * Lets the user pay for a transferred claim using the account balance plus an online-bank amount.
 * The amounts come from the launching Intent. The bound bank cards are then loaded on a worker
 * thread, and mHandler shows the amounts and the first card before it wires up the card picker and
 * the pay button. Pressing pay posts the order on another worker thread. A "000" reply opens the
 * Baofoo payment screen, and its outcome comes back in onActivityResult. band_card_id, list and
 * info are shared by the worker replies, the card popup and the payment request.
 */
package com.zx.xrs.creditassignment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import com.zx.xrs.invest.BankCardMsgAdapter;
import com.zx.xrs.invest.InvestSuccessDialog;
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

/**
 * 文件名：TransferCyberbankPayActivity.java
 * 
 * 功能描述：债权转让网银充值
 * 
 */

@SuppressLint({ "NewApi", "ShowToast", "InflateParams" })
public class TransferCyberbankPayActivity extends Activity {
	
	// These annotated views stay null until BindViewM.initBindView runs in init, so no code may
	// touch them before that call.
	@BindView(id = R.id.tv_accountbalance_money)
	private TextView tv_accountbalance_money = null;// 账户支付金额
	@BindView(id = R.id.rl_redpackage_layout)
	private RelativeLayout rl_redpackage_layout = null;// 红包
	@BindView(id = R.id.tv_bankcard_number)
	private TextView tv_bankcard_number = null;// 银行卡号码
	@BindView(id = R.id.tv_rechargemoney_number)
	private TextView tv_rechargemoney_number = null;// 充值金额
	@BindView(id = R.id.btn_recharge_pay)
	private Button btn_recharge_pay = null;// 确定充值
	@BindView(id = R.id.rl_recharge_way)
	private RelativeLayout rl_recharge_way = null;// 充值方式

	// Spinnner
	private PopupWindow popupWindow;
	private LinearLayout layout;
	private ListView lv_basemsg_spinner;
	
	

	
	

	// Values
	private String ptp_user_invest_assign_id = null;// 转让标ID
	private String account_pay_money = null;// 账户支付
	private String bank_pay_money = null;// 网银支付
	private String transferred_invest_amount = null;// 投资份额/购买金额

	private List<Map<String, String>> list = null;// 银行卡列表
	// Read from rl_recharge_way on each click, just before showWindow uses it, so the popup always
	// matches the row's current width.
	private int Layout_With = 0;// 控件的宽度
	private BankCardMsgAdapter adapter = null;// 银行卡列表适配器
	private String band_card_id = null;// 绑定卡的ID
	private Map<String, Object> info = null;// 接口返回数据
	// Only 0 lets a payment be sent; the first tap raises it to 1 and nothing resets it, so each
	// screen instance submits at most once.
	private int pay_flag = 0;// 支付按钮点击次数
	private ProgressDialog progressDialog = null;// 加载框
	// The request code for the Baofoo screen, checked in onActivityResult to pick out its result.
	public static final int REQUEST_CODE_BAOFOO_SDK = 100;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.activity_cyberbank_pay);
		init();

	}

	/**
	 * 构件初始并赋值
	 */
	private void init() {
		BindViewM.initBindView(this);
		
		
		// Not cancelable, so the user waits until handler case 1 dismisses it, whether loading
		// succeeded or failed.
		progressDialog = ProgressDialog.show(this, null, "数据加载中...", true,
				false);

		rl_redpackage_layout.setVisibility(View.GONE);// 此处不显示红包

		Intent intent = getIntent();
		// The four extras are kept as strings. Two of them are later parsed as doubles for
		// display, and all four are sent with the payment.
		ptp_user_invest_assign_id = intent.getStringExtra("ptp_user_invest_assign_id");
		account_pay_money = intent.getStringExtra("user_account");
		bank_pay_money = intent.getStringExtra("add_account");
		transferred_invest_amount = intent.getStringExtra("transferred_invest_amount");
		
		obtainBankCardInfo();

	}

	/**
	 * 获取银行卡信息
	 */
	private void obtainBankCardInfo() {
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, String> sendmodel = new HashMap<String, String>();
					// The request has no parameters. Its raw reply goes to handler case 1.
					String str = HttpClientUtil.getMsg(getApplicationContext(),
							"/mobile/user/getQkPayCardInfo.app", sendmodel);

					Log.i("INFO", "result value ---------->" + str);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = str;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					Log.e("ERROR", "info ---------->" + e.toString());
					e.printStackTrace();
					// An empty message has a null obj, so case 1 throws at msg.obj.toString(),
					// shows the load-failure toast and still dismisses the progress dialog.
					mHandler.sendEmptyMessage(1);
				}

			}
		}).start();
	}

	/**
	 * 付款充值
	 */
	private void CyberbankPay() {
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, String> sendmodel = new HashMap<String, String>();
					sendmodel.put("ptp_user_invest_assign_id", ptp_user_invest_assign_id);// 转让标ID
					sendmodel.put("user_account", account_pay_money);// 账户支付
					sendmodel.put("add_account", bank_pay_money);// 网银支付
					// Concatenating with "" turns a null extra into the text "null" instead of a
					// null value.
					sendmodel.put("transferred_invest_amount", transferred_invest_amount+"");// 投资份额/购买金额
					sendmodel.put("ptp_user_bank_card_id", band_card_id);// 绑定卡ID

					
					Log.i("Param Value --------->",
							"ptp_user_invest_assign_id:"+ptp_user_invest_assign_id
							
							+"  user_account:"+account_pay_money
							+"  add_account:"+bank_pay_money
							+"  transferred_invest_amount:"+transferred_invest_amount
							+"  ptp_user_bank_card_id:"+band_card_id);

					// Only a reply is forwarded to the handler. If this call throws, the catch
					// below just logs, so pay_flag stays 1 and the button does nothing more.
					String str = HttpClientUtil.postMsg(
							getApplicationContext(),
							"/index/baofooBuyAssign.app", sendmodel, 1);
					Log.i("INFO", "result value ---------->" + str);
					Message msg = new Message();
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

	/**
	 * 监听
	 */
	private void setListener() {

		// Called only from handler case 1 after a card was parsed, so these listeners exist only
		// when there is a default card.
		rl_recharge_way.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The width is measured at click time, when layout has surely run, rather than in
				// init.
				Layout_With = rl_recharge_way.getWidth();
				showWindow(rl_recharge_way, tv_bankcard_number);
			}
		});
		btn_recharge_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pay_flag == 0) {

					CyberbankPay();
					pay_flag++;
					// The grey background is the only sign that the button is now inactive.
					btn_recharge_pay
							.setBackgroundResource(R.drawable.gray_stroke);

				}

			}
		});
	}

	/**
	 * 处理宝付支付返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_BAOFOO_SDK) {
			String msg = "";
			// 从data获取支付结果状态等
			String result = "";
			// Missing data or extras count as a cancelled payment. In that case result stays empty
			// and the success dialog is skipped.
			if (data != null && data.getExtras() != null) {
				result = data.getExtras().getString("PAY_RESULT");
				msg = data.getExtras().getString("PAY_MESSAGE");
			} else {
				msg = "支付已被取消";
			}
			// The plain message dialog always appears. For result "1" the success dialog is shown
			// on top of it.
			AlertDialog dialog = new AlertDialog(this) {
			};
			dialog.setMessage(msg);
			dialog.show();
			if ("1".equals(result)) {// 1 成功
				InvestSuccessDialog dia = new InvestSuccessDialog(this, 2);
				dia.show(getFragmentManager(),
						"InvestSuccessDialog");
			}
		}

	}

	// **********************************************************************
	// hander***********************************************************************//

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 显示账户支付金额和网银支付金额
				tv_accountbalance_money.setText(formatNum(Double
						.valueOf(account_pay_money)));

				tv_rechargemoney_number.setText(formatNum(Double
						.valueOf(bank_pay_money)));

				try {
					info = HttpClientUtil.handleMsg(msg.obj.toString(), Map.class);
					list = JsonToList(info.get("cards").toString());
					// The first card becomes the default card sent with the payment. No reply, a
					// reply that doesn't parse or no card ends in the catch below.
					band_card_id = list.get(0).get("ptp_user_bank_card_id")
							.toString();
					// 显示第一个银行卡
					tv_bankcard_number.setText(list.get(0).get("bank_full_name")
							+ " , 尾号"
							+ formatNumber(list.get(0).get("bank_card_num")));
					adapter = new BankCardMsgAdapter(
							TransferCyberbankPayActivity.this, list);

					setListener();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "数据加载失败", 500).show();
				}
				progressDialog.dismiss();

				break;
			case 2:
				try {
					info = HttpClientUtil
							.handleMsg(msg.obj.toString(), Map.class);
					// Appending "" turns a missing ret_code into "null", so it falls through to
					// the error toast.
					String code = info.get("ret_code") + "";
					if ("000".equals(code)) {

						// 进入宝付支付
						String tradeNo = info.get("tradeNo") + "";
						// The trade number from the order reply becomes the SDK's pay token, and
						// the result comes back to onActivityResult.
						Intent payintent = new Intent(
								TransferCyberbankPayActivity.this,
								BaofooPayActivity.class);
						payintent.putExtra("PAY_TOKEN", tradeNo);
						payintent.putExtra("PAY_BUSINESS", true);
						startActivityForResult(payintent, REQUEST_CODE_BAOFOO_SDK);

					} else {
						Toast.makeText(getApplicationContext(),
								"" + info.get("ret_msg"), 500).show();
					}
				} catch (Exception e) {
					// A reply that cannot be parsed sends the user to TransferListActivity. This
					// screen stays open underneath.
					Toast.makeText(getApplicationContext(), "网络出错,请稍后继续尝试!",
							500).show();
					Intent intent = new Intent();
					intent.setClass(TransferCyberbankPayActivity.this,
							TransferListActivity.class);
					startActivity(intent);
				}

				break;

			default:
				break;
			}
		}
	};

	// **********************************************************************
	// 默认的方法***********************************************************************//

	/**
	 * 关闭Activity
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * 处理Json to List
	 * 
	 * @param str
	 * @return
	 */
	private List<Map<String, String>> JsonToList(String str) {
		// Each element must carry all four string keys. getString throws on a missing key, which
		// ends the loop and keeps only the cards read so far. A string that is not a JSON array
		// yields an empty list, which makes handler case 1 fail at list.get(0).
		List<Map<String, String>> List1 = new ArrayList<Map<String, String>>();
		try {
			JSONArray jsonArray = new JSONArray(str);
			for (int i = 0; i < jsonArray.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONObject obj = jsonArray.getJSONObject(i);
				map.put("bank_full_name", obj.getString("bank_full_name")
						.toString());
				map.put("bank_name", obj.getString("bank_name").toString());
				map.put("bank_card_num", obj.getString("bank_card_num")
						.toString());
				map.put("ptp_user_bank_card_id",
						obj.getString("ptp_user_bank_card_id").toString());

				List1.add(map);
			}

		} catch (JSONException e) {

		}
		return List1;
	}

	/**
	 * 显示spinner
	 * 
	 * @param position
	 * @param txt
	 */
	public void showWindow(View position, TextView txt) {
		// A new layout and PopupWindow are built on every click. The list reuses the adapter made
		// in handler case 1.
		layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.spinner_list_view, null);// 得到加载view
		lv_basemsg_spinner = (ListView) layout
				.findViewById(R.id.spinner_list_listView);
		lv_basemsg_spinner.setAdapter(adapter);

		popupWindow = new PopupWindow(position);
		popupWindow.setWidth(Layout_With);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that setOutsideTouchable takes effect and a tap outside
		// closes the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);// 点击外部区域可关闭
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout); // 导入布局
		popupWindow.showAsDropDown(position, 0, 0); // 显示在控件下方
		lv_basemsg_spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Here position is the tapped row, which shadows the method's view parameter. It
				// indexes the same list the adapter shows, so the label and band_card_id stay in
				// step.
				txt.setText(list.get(position).get("bank_full_name")
						+ " , 尾号" + formatNumber(list.get(position).get("bank_card_num")));
				band_card_id = list.get(position).get("ptp_user_bank_card_id")
						.toString();
				popupWindow.dismiss();
				popupWindow = null;
			}

		});
	}

	/**
	 * 格式化银行卡后四位
	 * 
	 * @param num
	 * @return
	 */
	private String formatNumber(String num) {

		// "####" prints the parsed number with no fraction digits and no grouping, and the switch
		// pads it to four digits. For example, "12" becomes 12.0, then "12", then "0012", and
		// "5678" is returned as it is. Values of five or more digits come back whole and unpadded.
		// Text that is not a number throws NumberFormatException.
		NumberFormat nf = new DecimalFormat("####");
		Double d = Double.valueOf(num);
		String str = nf.format(d);
		switch (str.length()) {
		case 1:
			str = "000" + str;
			break;
		case 2:
			str = "00" + str;
			break;
		case 3:
			str = "0" + str;
			break;

		}

		return str;
	}

	/**
	 * 货币
	 * 
	 * @param param
	 */
	private String formatNum(double param) {
		// Always prints two decimals and at least one integer digit. For example, 1234.5 becomes
		// "1234.50" and 0.5 becomes "0.50", with no thousands separators.
		DecimalFormat decimalFormat = new DecimalFormat("###0.00");
		return decimalFormat.format(param);

	}
}
