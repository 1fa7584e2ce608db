/*
 * Lets the user bind a bank card for quick payment by sending a name, a bank picked from a server
 * dictionary and a card number to the server. During creation, inIt fetches the bank dictionary
 * and the user's quick-pay info on the calling thread, then wires the views. A fetched real name
 * locks the name field, and an unbound user's first stored card can prefill the form. Both text
 * fields and the bank picker lead to setClick, which enables the submit button only when a name, a
 * chosen bank id and a card number are all present. A successful bind shows a dialog whose confirm
 * button closes the activity.
 */
package com.zx.xrs.phone.ui;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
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
 * 绑定快捷支付卡的页面
 */
public class QuickPayActivity extends Activity implements View.OnClickListener,
		TextWatcher {
	
	/**
	 * Cards from getQkPayCardInfo; stays null when the request throws or the server returns
	 * nothing.
	 */
	private List<Map<String, Object>> list;
	/**
	 * Real name from the server; a non-empty value makes the name field read-only.
	 */
	private String name = null;
	private EditText nameEditText;
	private RelativeLayout bankName;
	/**
	 * Bank dictionary entries, each read through sys_dict_data_id (the id later sent as bank_name)
	 * and value_meaning (the label shown); null if the request failed.
	 */
	private List<Map<String, Object>> bankNameList;
	private TextView textView;
	private EditText bankCard;
	private Button button;
	private PopupWindow popupWindow;
	/**
	 * Dictionary id of the chosen bank; -1 means none, and setClick keeps the button disabled
	 * while it is negative.
	 */
	private int bankNameId = -1;
	/**
	 * True only when is_bind_pay_card is "1"; a bound user gets no prefill.
	 */
	private boolean isBind = false;
	/**
	 * Used by onTouchEvent to hide the soft keyboard.
	 */
	private InputMethodManager imm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_pay);
		inIt();
	}

	private void inIt() {
		// Both requests finish before any view is looked up, because the name lock and the prefill
		// below read name, list and bankNameList.
		getBankName();
		getQuickPay();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		nameEditText = (EditText) findViewById(R.id.quick_pay_name);
		if (name != null && !name.equals("")) {
			nameEditText.setText(name);
			nameEditText.setFocusable(false);
			nameEditText.setEnabled(false);
			
		}else {
			nameEditText.setFocusable(true);
			nameEditText.setEnabled(true);
		}
		bankName = (RelativeLayout) findViewById(R.id.quick_pay_bank);
		textView = (TextView) findViewById(R.id.quick_pay_bank_name_text);
		bankCard = (EditText) findViewById(R.id.quick_pay_bank_card);
		button = (Button) findViewById(R.id.quick_pay_button);
		// Starts disabled; setClick re-evaluates it after every text change and bank choice.
		button.setBackgroundResource(R.drawable.gray_stroke);
		button.setEnabled(false);
		
		button.setOnClickListener(this);
		bankName.setOnClickListener(this);
		nameEditText.addTextChangedListener(this);
		bankCard.addTextChangedListener(this);
		
		// Prefill applies only when the user is not bound, the server returned cards and the bank
		// dictionary arrived, and only the first card is read. Its bank_name is matched against each
		// dictionary entry's sys_dict_data_id. A match fills the bank label, bankNameId and card
		// number, and enables the button.
		if (list != null && !list.isEmpty() && isBind == false && bankNameList != null) {
			for (int i = 0; i < bankNameList.size(); i++) {
				if (list.get(0).get("bank_name").equals(bankNameList.get(i).get("sys_dict_data_id"))) {
					textView.setText(bankNameList.get(i).get("value_meaning").toString());
					bankNameId = Integer.parseInt(list.get(0).get("bank_name").toString());
					button.setBackgroundResource(R.drawable.blue_stroke);
					button.setEnabled(true);
					// The listeners were added above, so this setText fires afterTextChanged and
					// runs setClick with the card field now filled.
					bankCard.setText(list.get(0).get("bank_card_num").toString());
				}
			}
		}
	
	}
	
	/**
	 * 获取用户的快捷支付信息，判断是否已经绑定快捷支付卡
	 */
	private void getQuickPay() {
		try {
			Map<String, String> paras = new HashMap<String, String>();
			String str = HttpClientUtil.getMsg(this,
					"/mobile/user/getQkPayCardInfo.app", paras);
			Map<String, Object> map = HttpClientUtil.handleMsg(str, Map.class);
			if (map != null) {
				// Any value other than "1" counts as not bound.
				isBind = map.get("is_bind_pay_card").toString().equals("1") ? true : false;
				name = map.get("user_real_name").toString();
				list = (List<Map<String, Object>>) map.get("cards");
			} else {
				list = null;
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
	}
	
	private void getBankName() {
		
		try {
			Map<String, String> paras = new HashMap<String, String>();
			paras.put("data_type", "1");
			String str = HttpClientUtil.getMsg(this,
					"/index/getDictDataByType.app", paras);
			bankNameList = HttpClientUtil.handleMsg(
					str, List.class);
			System.out.println(bankNameList);
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
			
	}
	
	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quick_pay_bank://点击选择银行
			// The dictionary is fetched only once, at creation, so a failed fetch keeps this
			// branch until the activity is recreated.
			if (bankNameList == null) {
				setToast("获取银行列表失败，请稍后重试");
				break;
			}
			setPopupWindow(bankName,bankNameList,textView);
			
			break;
		case R.id.quick_pay_button:
			if(TextUtils.isEmpty(nameEditText.getText())){
				setToast("请输入姓名");
			}else if (TextUtils.isEmpty(bankCard.getText())) {
				setToast("请输入银行卡号");
			}else {
				// bankNameId is not checked here; only setClick or the prefill can enable the
				// button, and both need a chosen bank.
				sendMessage();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that no child view consumes hides the keyboard of the focused window.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null){
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	
	private void sendMessage() {
		// The button stays disabled during and after the request until setClick runs again after a
		// text change or a bank choice.
		button.setBackgroundResource(R.drawable.gray_stroke);
		button.setEnabled(false);
		try {
			Map<String, String> paras = new HashMap<String, String>();
			paras.put("user_name", nameEditText.getText().toString());
			// The ID card number is always sent empty.
			paras.put("user_id_card","");
			paras.put("bank_name", String.valueOf(bankNameId));
			paras.put("bank_card_num", bankCard.getText().toString());
			String str = HttpClientUtil.postMsg(this,
					"/mobile/user/bindQkPayCard.app", paras);
			Map<String, String> map = HttpClientUtil.handleMsg(str, Map.class);
			if (map == null) {
				setToast("连接服务器超时");
			} else if (CommonUtils.getV(map, "ret_code").equals("000")) {
				setDialog("快捷支付卡绑定成功。\n您可在【我的账户-绑定银行卡】下查看。");
			}else {
				setToast(CommonUtils.getV(map, "ret_msg"));
			}	
		} catch (HttpException e) {
			// The exception's type chooses between a re-login message and a timeout message.
			setToast("seesion_out".equals(e.getException_type()) ? "登录异常，请重新登录" : "连接服务器超时");
			e.printStackTrace();
		}
	}

	/**
	 * Shows the dictionary as a dropdown under the bank row, as wide as that row, with each item
	 * labelled by its value_meaning.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	private void setPopupWindow(RelativeLayout view, final List<Map<String, Object>> list, final TextView textView){
		//获取自定义布局
		View view2 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.spinner_list_view, null);
		final ListView listView = (ListView) view2.findViewById(R.id.spinner_list_listView);
		listView.setAdapter(new SimpleAdapter(this, list, R.layout.list_spinner, 
				new String[]{"value_meaning"}, new int[]{R.id.list_spinner_text}));
	
		int layoutWith = view.getWidth();
		// The view given here is only the constructor argument; setContentView below replaces it
		// with view2.
		popupWindow = new PopupWindow(view); 	
		popupWindow.setWidth(layoutWith);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that, together with setOutsideTouchable, a touch outside
		// dismisses the window.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(view2);
		popupWindow.showAsDropDown(view, 0, 0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
					// Picking an item shows its label, stores its id and rechecks the button; for
					// example, an id "197" sets bankNameId to 197.
					textView.setText(list.get(position).get("value_meaning").toString());
					textView.setTextColor(Color.parseColor("#99b4cb"));
					popupWindow.dismiss();
					popupWindow = null;
					bankNameId = Integer.parseInt(list.get(position).get("sys_dict_data_id").toString());
					setClick();
					Log.i("bankNameId", String.valueOf(bankNameId));
			}
		});
	}
	
	/**
	 * Reached only after a successful bind; confirming ends the activity and returns to the
	 * previous screen.
	 */
	protected void setDialog(String str) {
		new AlertDialog.Builder(QuickPayActivity.this).setTitle("绑定成功")
		.setMessage(str).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		})
		.create().show();
	}
	
	private void setToast(String str){
		Toast.makeText(this, str, 500).show();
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

	/**
	 * Disabled and grey if the name is empty, no bank is chosen (id below 0) or the card number is
	 * empty; otherwise blue and enabled.
	 */
	private void setClick() {
		if (TextUtils.isEmpty(nameEditText.getText()) || bankNameId < 0 || TextUtils.isEmpty(bankCard.getText())) {
			button.setBackgroundResource(R.drawable.gray_stroke);
			button.setEnabled(false);
		}else {
			button.setBackgroundResource(R.drawable.blue_stroke);
			button.setEnabled(true);
		}
		
	}

}
