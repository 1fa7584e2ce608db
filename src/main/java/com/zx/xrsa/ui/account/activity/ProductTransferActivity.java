/*
 * Lets the user move money out of a current-deposit product in three server round trips. On
 * creation it fetches the transferable amount, the button asks the server to price the entered
 * amount, and a confirm dialog triggers the actual transfer. Results reach the UI through the
 * handler: codes 101 and 102 show the fetched amount and decide whether the button may be enabled.
 * Code 103 submits the transfer using liximap, the field that the pricing step fills. The text
 * watcher caps the input at the shown amount and enables the button once there is input and the
 * fetch succeeded.
 */
package com.zx.xrsa.ui.account.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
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
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 转出 :活期
 */
public class ProductTransferActivity extends Activity {

	private Button button;
	private TextView turnMoney;
	private EditText turnEditText;
	// 键盘管理类,控制键盘开始和关闭管理
	private InputMethodManager imm;
	/**
	 * Holds the parsed response of the last pricing call; message 103 later reads the total,
	 * interest and detail from it, so the transfer sends the values from the most recent pricing
	 * response.
	 */
	private Map<String, Object> liximap = new HashMap<String, Object>();//存放利息和其他费用值
	/**
	 * Set only by setMsg: true after a successful amount fetch (101), false after a failed one
	 * (102); the text watcher enables the button only while it is true.
	 */
	private Boolean isCanEdit = false;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 101://获取我的活期产品可转出金额成功
				setMsg(msg.obj.toString(),true);//业务逻辑使布局改变
				break;
			// 102 still shows the returned amount text but leaves the button locked.
			case 102:
				setMsg(msg.obj.toString(),false);
				break;
			case 103://弹出对话框，确定转出之后
				sendTurnOutMsg(liximap);
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_product_transfer);
		inItView();
	}
	/**
	 * 初始化控件*/
	private void inItView() {
		//获取输入软键盘
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		//可转出控件
		turnMoney = (TextView) findViewById(R.id.product_transfer_can_turn_money);
		//编辑框控件
		turnEditText = (EditText) findViewById(R.id.product_transfer_turn_edit);
		//按钮控件
		button=(Button) findViewById(R.id.product_transfer_button);
		// The button starts grey and disabled; only the text watcher below turns it blue and
		// enabled.
		button.setBackgroundResource(R.drawable.gray_stroke);
		button.setEnabled(false);
		//发送请求，获取我的活期产品可转出金额
		getmsg();
		//获取利息和其他费用
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getGetTheInterest();
			}
		});
		//投资金额EditText控件
		turnEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				//检测到输入的数字大于可转出金额时，改为可转出额大小
				String turnMoneyText = turnMoney.getText().toString().replace(",", "");
				String turnEditStr=turnEditText.getText().toString();
				// Empty text or a lone "." counts as 0.00, so it never exceeds the cap.
				Double turnEditValue=0.00;
				//输入框里面不等于空值和点 and ""字符串无法转double会抛异常所以转成0.00
				if(!turnEditText.getText().toString().equals("")&&!turnEditText.getText().toString().equals("."))
					turnEditValue=Double.valueOf(turnEditStr);
				// Caps the input at the available amount after commas are removed: with "1,000.00"
				// shown, typing 1500 replaces the text with "1000.00". The setText re-enters this
				// watcher, and the second pass finds no excess.
				if (!TextUtils.isEmpty(turnEditText.getText())&&!TextUtils.isEmpty(turnMoney.getText())&&turnEditValue > Double.parseDouble(turnMoneyText)) {
					//把输入框里面的值设为可投资额
					turnEditText.setText(turnMoneyText);
				}
				//控制按钮的是否可点状态
				if (!TextUtils.isEmpty(turnEditText.getText())&&isCanEdit) {
					// Nothing in this activity disables the button again once this has run.
					button.setBackgroundResource(R.drawable.blue_stroke);
					button.setEnabled(true);
				}
			}
		});
	}
	
	/**
	 * 显示可转出金额
	 * @param value
	 */
	private void setMsg(String value,boolean b) {
		turnMoney.setText(value);
		//第二个参数决定输入金额后按钮是否可点
		isCanEdit=b;
	}
	
	/**
	 * 计算利息和费用*/
	private void getGetTheInterest() {
		//投资金额不可为空，单独的小数点视为空
		if (!TextUtils.isEmpty(turnEditText.getText())&&!".".equals(turnEditText.getText().toString())&&Double.valueOf(turnEditText.getText().toString())!=0) {
			// Reached only for non-empty input other than "." that parses to a non-zero value;
			// "0.00" parses to 0 and falls to the empty-amount toast instead.
			Map<String, String> sendmodel=new HashMap<String, String>();
			// 转出的金额
			sendmodel.put("chargeOut_am",turnEditText.getText().toString());
			try {
				String resultStr = HttpClientUtil.postMsg(this,"/info/calChargeOutDeal.app",sendmodel);
				// The response becomes the liximap field, so the confirm step submits these exact
				// values.
				liximap = HttpClientUtil.handleMsg(resultStr, Map.class);
			} catch (HttpException e) {
				e.printStackTrace();
				// Resetting liximap means the earlier pricing result is not kept after a failed
				// call.
				liximap = new HashMap<String, Object>();
				Toast.makeText(this, "网络异常", 500).show();
				return;
			}
			//返回码为000是处理成功
			if (CommonUtils.getO(liximap, "ret_code").equals("000")) {
				// 总共到账
				String chargeOut_all_fmt = CommonUtils.getO(liximap, "chargeOut_all_fmt").replace(",", "");
				// 利息
				String chargeOutInterest = CommonUtils.getO(liximap, "chargeOutInterest").replace(",", "");
				// 管理费
				String platform_fee = CommonUtils.getO(liximap, "platform_fee").replace(",", "");

				// Commas are stripped from the three amounts before they pass through
				// CommonUtils.m2 into the dialog message.
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle("确认转出吗？");
				dialog.setMessage("本次转出预计到账金额：\n" + "转出金额\t" + CommonUtils.m2(chargeOut_all_fmt)
						+ " + 应得利息\t" + CommonUtils.m2(chargeOutInterest) + " - 管理费\t" + CommonUtils.m2(platform_fee));
				dialog.setNegativeButton("取消", null)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// Posts 103 rather than calling sendTurnOutMsg directly;
										// the handler then runs it on the main looper with the
										// current liximap.
										handler.sendEmptyMessage(103);// 弹出对话框确定之后
									}
								}).create().show();
			} else {
				// A non-000 code shows the server's ret_msg and no dialog.
				Toast.makeText(this, CommonUtils.getO(liximap, "ret_msg"), 500).show();
			}
		}else {
			Toast.makeText(this, "转出金额不能为空！", 500).show();
		}
	}

	/**
	 * Submits the transfer with the total, interest and detail taken from the pricing response. On
	 * ret_code 000 it opens the success screen with the four returned dates and type "out", then
	 * finishes this activity so back does not return to the form.
	 */
	private void sendTurnOutMsg(Map<String, Object> liximap2) {

		Map<String, String> sendMap = new HashMap<String, String>();
		// 活期产品转出宝转出金额
		sendMap.put("chargeOutInvestTotal",CommonUtils.getO(liximap2, "chargeOutInvestTotal"));
		// 活期产品转出预计利息
		sendMap.put("chargeOutInterest", CommonUtils.getO(liximap2, "chargeOutInterest"));
		// 转出明细
		sendMap.put("chargeOutInvestDetail", CommonUtils.getO(liximap2, "chargeOutInvestDetail"));
		Map<String, Object> maps = new HashMap<String, Object>();
		try {//请求路径
			String resultStr = HttpClientUtil.postMsg(this, "/info/doChargeOutCurrPro.app", sendMap);
			System.out.println("活期产品转出（确定之后）" + resultStr);
			maps = HttpClientUtil.handleMsg(resultStr, Map.class);
		} catch (HttpException e) {
			e.printStackTrace();
			Toast.makeText(this, "网络异常", 500).show();
			return;
		}
		if (CommonUtils.getO(maps, "ret_code").equals("000")) {
			Intent intent = new Intent(ProductTransferActivity.this,DemandProductsOutSuccessActivity.class);
			intent.putExtra("type", "out");//表示转出
			intent.putExtra("preIncomeDate", CommonUtils.getO(maps, "preIncomeDate"));
			intent.putExtra("chargeOutDate", CommonUtils.getO(maps, "chargeOutDate"));
			intent.putExtra("chargeOutVerifyDate", CommonUtils.getO(maps, "chargeOutVerifyDate"));
			intent.putExtra("incomeDate", CommonUtils.getO(maps, "incomeDate"));
			startActivity(intent);
			finish();
		} else {
			Toast.makeText(this, CommonUtils.getO(maps, "ret_msg"), 500).show();
		}
	}
	
	/**
	 * Fetches the transferable amount once, from inItView, and hands it to the handler: 101 on
	 * ret_code 000, otherwise a ret_msg toast and 102. The curr_chargeOut_am_fmt text is sent
	 * either way. A timeout or other HttpException posts nothing, which leaves the amount blank
	 * and the button locked.
	 */
	private void getmsg() {
		Map<String, String> sendmodel=new HashMap<String, String>();
		Map<String, Object> map=new HashMap<String, Object>();
		try {
			 String resultString = HttpClientUtil.getMsg(this, "/info/getCurrProChargeOutDeta.app", sendmodel);
			 System.out.println(resultString);
			 map = HttpClientUtil.handleMsg(resultString, Map.class);
			 //可转出金额
			 Message message = new Message();
			 message.obj=CommonUtils.getO(map, "curr_chargeOut_am_fmt");
			 if (CommonUtils.getO(map, "ret_code").equals("000")) {
				message.what=101;
				handler.sendMessage(message);
			} else {
				Toast.makeText(this, CommonUtils.getO(map, "ret_msg"), 500).show();
				message.what=102;
				handler.sendMessage(message);
			}
		} catch (ConnectTimeoutException e) {
			Toast.makeText(this, "连接服务器超时", 500).show();
			e.printStackTrace();
		} catch (HttpException e) {
			Toast.makeText(this, "网络异常", 500).show();
			e.printStackTrace();
		}
	}
	
	/**
	 * 返回按钮的点击事件*/
	public void back(View view) {
		finish();
	}
	/**
	 * Activity.onTouchEvent only sees touches that no view consumed, so tapping empty space while
	 * typing hides the soft keyboard.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);//隐藏输入法软键盘
			}
		}
		return super.onTouchEvent(event);
	}
}
