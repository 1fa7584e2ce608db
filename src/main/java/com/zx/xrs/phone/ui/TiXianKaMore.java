/*
 * Form for binding a withdrawal card, which makes its HTTP calls synchronously and uses the
 * returned strings. inIt first loads the bank list, the province list and the current card info,
 * then wires five text fields, two drop-down rows, an SMS button and a submit button. Picking a
 * province fetches its cities and opens a second popup; the picks fill bankNameId, bankShengId and
 * bankCityId. Typing a six-digit SMS code validates it with the server and sets isYz. setClick
 * enables submit only when every field is filled, isYz is true and bank and city are picked. A
 * successful submit shows a dialog whose button finishes the activity.
 */
package com.zx.xrs.phone.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import com.zx.xrs.setting.TimeCount;
import com.zx.xrsa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public class TiXianKaMore extends Activity implements View.OnClickListener,TextWatcher {
	private Button duanxinbButton, button;
	private EditText nameEditText, idCardEditText, bankIdEditText,
			zhihangEditText, duanxinEditText;
	private RelativeLayout bankNameLayout, bankCityLayout;
	private TextView bankNameTextView, bankCityTextView;
	private PopupWindow popupWindow;
	/**
	 * Built in two steps: the province pick sets it to "Province|", and the city pick appends the
	 * city, giving "Province|City".
	 */
	private String selectedText = null;
	/**
	 * isYz is true only after the server accepted the current six-digit code, and any edit of the
	 * SMS field clears it. isBind comes from the server's card flag.
	 */
	private boolean isYz = false,isBind=false;
	private TimeCount timeCount;
	private List<Map<String, Object>> bankNameList, bankCityList, bankShengList;
	private InputMethodManager imm;
	private String name = null;
	private List<Map<String, Object>> list;
	/**
	 * -1 means not yet picked; setClick needs bankNameId and bankCityId to be at least 0.
	 */
	private int bankNameId = -1, bankShengId = -1, bankCityId = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixianka_more);
		inIt();
	}

	/**
	 * getTixian must run before the name check below, because it is the only place that sets name.
	 */
	private void inIt() {
		getBankName();
		getShengFen();
		getTixian();
		nameEditText = (EditText) findViewById(R.id.tixianka_more_name_edit);
		// name is filled only when the server reports identity verification as "1"; the field is
		// then locked to that value.
		if (name != null && !name.equals("")) {
			nameEditText.setText(name);
			nameEditText.setFocusable(false);
			nameEditText.setEnabled(false);
		} else {
			nameEditText.setFocusable(true);
			nameEditText.setEnabled(true);
		}
		idCardEditText = (EditText) findViewById(R.id.tixianka_more_bank_id_edit);
		bankIdEditText = (EditText) findViewById(R.id.tixianka_more_bank_editText);
		zhihangEditText = (EditText) findViewById(R.id.tixianka_more_zhihang_name);
		duanxinEditText = (EditText) findViewById(R.id.tixianka_more_edit_duanxin);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		duanxinbButton = (Button) findViewById(R.id.tixianka_more_button_duanxin);
		button = (Button) findViewById(R.id.tixianka_more_button);
		bankNameLayout = (RelativeLayout) findViewById(R.id.tixianka_more_bankName);
		bankCityLayout = (RelativeLayout) findViewById(R.id.tixianka_more_bankCity);
		bankNameTextView = (TextView) findViewById(R.id.tixianka_more_bank_name_text);
		bankCityTextView = (TextView) findViewById(R.id.tixianka_more_bank_city_text);
		nameEditText.addTextChangedListener(this);
		idCardEditText.addTextChangedListener(this);
		bankIdEditText.addTextChangedListener(this);
		zhihangEditText.addTextChangedListener(this);
		duanxinEditText.addTextChangedListener(this);
		// Submit starts disabled and becomes enabled only through setClick.
		button.setBackgroundResource(R.drawable.gray_stroke);
		button.setEnabled(false);
		bankNameLayout.setOnClickListener(this);
		bankCityLayout.setOnClickListener(this);
		duanxinbButton.setOnClickListener(this);
		button.setOnClickListener(this);
		if (list!=null && !isBind && bankNameList != null){
			for (int i = 0; i < bankNameList.size(); i++) {
				if (list.get(0).get("bank_name").toString().equals(bankNameList.get(i).get("sys_dict_data_id").toString())){
					bankNameTextView.setText(bankNameList.get(i).get("value_meaning").toString());
					bankIdEditText.setText(list.get(0).get("bank_card_num").toString());
				}
			}
		}
		// Constructed with a 180000 ms total, a 1000 ms step and the SMS button; started only
		// after a successful send.
		timeCount = new TimeCount(3 * 60000L, 1000L, duanxinbButton);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A touch that reaches the activity hides the soft keyboard of the focused view.
			if (this.getCurrentFocus() != null) {
				if (this.getCurrentFocus().getWindowToken() != null) {
					imm.hideSoftInputFromWindow(this.getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	public void back(View v) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tixianka_more_bankName:
			// getBankName substitutes an empty list on failure, so this popup opens empty.
			// getShengFen leaves bankShengList null on failure, so the city row then does nothing.
			if (bankNameList != null) {
				setPopupWindow(bankNameLayout, bankNameList, bankNameTextView, true,
						true);
			}
			break;
		case R.id.tixianka_more_bankCity:
			if (bankShengList != null) {
				setPopupWindow(bankCityLayout, bankShengList, bankCityTextView,
						false, false);
			}
			break;
		case R.id.tixianka_more_button_duanxin:
			// Clearing the code fires afterTextChanged, which resets isYz, so an old validation
			// cannot carry over to a new code.
			duanxinEditText.setText("");
			duanxinbButton.setEnabled(false);
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_phone", "");
				map.put("oper_type", "6");
				String duanxinString = HttpClientUtil.getMsg(this, "/mobile/sms/sendSmsPwd.dos", map, 2);
				Map<String, String> maps = HttpClientUtil.handleMsg(duanxinString, Map.class);
				// "000" means sent: the countdown starts and the button stays disabled. Any other
				// code re-enables it and shows the server's message.
				if (maps.get("ret_code").equals("000")) {
					timeCount.start();
					setToast("短信码发送成功");
				}else{
					duanxinbButton.setEnabled(true);
					setToast(maps.get("ret_msg"));
				}
			} catch (HttpException e1) {
				e1.printStackTrace();
				duanxinbButton.setEnabled(true);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				duanxinbButton.setEnabled(true);
			}
			break;
		case R.id.tixianka_more_button:
			sendMessage();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示popupwindow
	 */
	@SuppressWarnings("deprecation")
	private void setPopupWindow(RelativeLayout layout,
			final List<Map<String, Object>> list, final TextView textView,
			final Boolean isBoolean, final Boolean isBank) {
		// The two flags choose the mode: (true, true) picks a bank, (false, false) picks a
		// province, and (true, false) picks a city from bankCityList.
		View view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.spinner_list_view, null);
		ListView listView = (ListView) view
				.findViewById(R.id.spinner_list_listView);
		// Each row shows the "value_meaning" entry of its map; "sys_dict_data_id" of the picked
		// map becomes the stored id.
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.list_spinner, new String[] { "value_meaning" },
				new int[] { R.id.list_spinner_text });
		listView.setAdapter(adapter);
		// The popup is as wide as the row it drops down from.
		int layoutWith = layout.getWidth();
		popupWindow = new PopupWindow(layout);
		popupWindow.setWidth(layoutWith);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(view);
		popupWindow.showAsDropDown(layout, 0, 0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isBoolean && isBank) {
					selectedText = list.get(position).get("value_meaning")
							.toString();
					textView.setText(selectedText);
					textView.setTextColor(Color.parseColor("#99b4cb"));
					popupWindow.dismiss();
					popupWindow = null;
					bankNameId = Integer.parseInt(list.get(position)
							.get("sys_dict_data_id").toString());
					Log.i("bankNameId", bankNameId + "");
				} else if (!isBoolean && !isBank) {
					popupWindow.dismiss();
					popupWindow = null;
					// Province step: the city list is fetched synchronously, then this method
					// calls itself in city mode, anchored to the same row.
					selectedText = list.get(position).get("value_meaning")
							.toString()
							+ "|";
					getCity(Integer.parseInt(list.get(position)
							.get("sys_dict_data_id").toString()));
					setPopupWindow(bankCityLayout, bankCityList,
							bankCityTextView, true, false);
					bankShengId = Integer.parseInt(list.get(position)
							.get("sys_dict_data_id").toString());
					// Resetting the city keeps submit disabled until a city of the new province is
					// picked. Because a city pick always follows a province pick, a valid
					// bankCityId implies a valid bankShengId.
					bankCityId = -1;
					setClick();
					Log.i("bankShengId", bankShengId + "");
				} else {
					// City step: this appends to the "Province|" prefix set in the province step,
					// and the combined text is shown.
					selectedText += list.get(position).get("value_meaning")
							.toString();
					textView.setText(selectedText);
					textView.setTextColor(Color.parseColor("#99b4cb"));
					popupWindow.dismiss();
					popupWindow = null;
					bankCityId = Integer.parseInt(list.get(position)
							.get("sys_dict_data_id").toString());
					Log.i("bankCityId", bankCityId + "");
				}
			}
		});
	}

	/**
	 * 发送数据
	 */
	private void sendMessage() {
		// Submit is disabled before the request. After a failure it stays disabled until an edit
		// runs setClick again.
		button.setBackgroundResource(R.drawable.gray_stroke);
		button.setEnabled(false);
		try {
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_real_name", nameEditText.getText().toString());
			map.put("user_id_card", idCardEditText.getText().toString());
			map.put("bank_name", bankNameId + "");
			map.put("bank_card_num", bankIdEditText.getText().toString());
			map.put("bank_of_province", bankShengId + "");
			map.put("bank_of_city", bankCityId + "");
			map.put("bank_full_name", zhihangEditText.getText().toString());
			map.put("sms_pwd", duanxinEditText.getText().toString());
			String msg = HttpClientUtil.postMsg(this,
					"/index/bindCashWithdrawCardInfo.app", map);
			Map<String, String> maps = HttpClientUtil.handleMsg(msg, Map.class);
			// On success the dialog opens and the server message is also toasted; otherwise only
			// the message is shown.
			if (maps.get("ret_code").equals("000")) {
				setDialog("提现卡绑定成功。\n您可在【我的账户-绑定银行卡】下查看。");
				setToast(maps.get("ret_msg"));
			} else {
				setToast(maps.get("ret_msg"));
			}
		} catch (HttpException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 提示对话框
	 */
	protected void setDialog(String string) {
		new AlertDialog.Builder(this).setTitle("绑定成功").setMessage(string)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming the dialog closes the form.
						finish();
					}
				}).create().show();
	}

	/**
	 * 获取市 区
	 */
	private void getCity(int P_sys_dict_data_id) {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("p_sys_dict_data_id", String.valueOf(P_sys_dict_data_id));
			String msg = HttpClientUtil.getMsg(this,
					"/sysmanage/getChildDictDataByPdictDataId.app", map);
			// On failure an empty list is used, so the city popup opens empty.
			bankCityList = HttpClientUtil.handleMsg(msg, List.class);
		} catch (HttpException e1) {
			e1.printStackTrace();
			bankCityList = new ArrayList<Map<String, Object>>();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			bankCityList = new ArrayList<Map<String, Object>>();
		}
	}

	/**
	 * 获取省份 sys_dict_id写死为19
	 */
	private void getShengFen() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("sys_dict_id", "19");
			String msg = HttpClientUtil.getMsg(this,
					"/sysmanage/wmsSysDictdataByDictId.app", map);
			bankShengList = HttpClientUtil.handleMsg(msg, List.class);
		} catch (HttpException e1) {
			e1.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取银行名字 data_type=2
	 */
	private void getBankName() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("data_type", "2");
			String msg = HttpClientUtil.getMsg(this,
					"/index/getDictDataByType.app", map);
			bankNameList = (List<Map<String, Object>>) HttpClientUtil
					.handleMsg(msg, List.class);
			System.out.println(bankNameList);
		} catch (HttpException e1) {
			e1.printStackTrace();
			bankNameList = new ArrayList<Map<String, Object>>();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			bankNameList = new ArrayList<Map<String, Object>>();
		}
	}

	/**
	 * 获取提现卡信息
	 */
	private void getTixian() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			String duanxinString = HttpClientUtil.getMsg(this, "/index/getCashWithdrawCardInfo.app", map);
			Map<String, Object> maps = HttpClientUtil.handleMsg(duanxinString, Map.class);
			if (maps!=null) {
				// The response must contain "is_hava_withdraw_card" and "is_id_card_verify"; both
				// are compared as the string "1".
				isBind = maps.get("is_hava_withdraw_card").toString().equals("1");
				if (maps.get("is_id_card_verify").toString().equals("1")) {
				name = maps.get("user_real_name").toString();
				}
				if (isBind) {
					list = (List<Map<String, Object>>) maps.get("bank_card_list");
				}
			}else{
				list =null;
			}
		} catch (HttpException e1) {
			e1.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
	}

	private void setToast(String string) {
		Toast.makeText(this, string, 500).show();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The Editable passed in is the SMS field's own buffer only when that field changed, so
		// edits to the other fields keep isYz.
		if (s == duanxinEditText.getText()) {
			isYz = false;
		}
		setClick();
		// Validation runs only at exactly six characters while none of the other four fields is
		// focused. Typing the sixth digit sends one request; a seventh character makes the length
		// 7, so no request is sent and isYz stays false.
		if (duanxinEditText.getText().length() == 6
				&& !nameEditText.isFocused() && !idCardEditText.isFocused()
				&& !bankIdEditText.isFocused() && !zhihangEditText.isFocused()) {
			String phone = "";
			String duanxin = duanxinEditText.getText()
					.toString();
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_phone", phone);
			map.put("sms_pwd", duanxin);
			map.put("oper_type", "6");
			try {
				String duanxinString = HttpClientUtil.getMsg(this, "/mobile/sms/validateSmsPwd.dos", map);
				Map<String, String> maps = HttpClientUtil.handleMsg(duanxinString, Map.class);
				if (maps.get("ret_code").equals("000")) {
					isYz = true;
					Drawable drawable = getResources().getDrawable(
							R.drawable.duihao);
					// setCompoundDrawables uses the drawable's own bounds, so the 30 by 30 bounds
					// are set first or the mark would not show.
					drawable.setBounds(0, 0, 30, 30);
					duanxinEditText.setCompoundDrawables(null, null, drawable,
							null);
					setClick();
				} else {
					isYz = false;
					Drawable drawable = getResources().getDrawable(
							R.drawable.chahao);
					drawable.setBounds(0, 0, 30, 30);
					duanxinEditText.setCompoundDrawables(null, null, drawable,
							null);
					setClick();
					setToast(maps.get("ret_msg"));
				}
			} catch (HttpException e) {
				setToast("错误！");
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// setClick also runs from afterTextChanged, so it is evaluated twice per edit.
		setClick();
	}

	private void setClick() {
		// The province id is not checked here; it is implied by bankCityId as explained in the
		// city reset.
		if (!TextUtils.isEmpty(nameEditText.getText()) && isYz
				&& !TextUtils.isEmpty(idCardEditText.getText())
				&& !TextUtils.isEmpty(bankIdEditText.getText())
				&& !TextUtils.isEmpty(zhihangEditText.getText())
				&& !TextUtils.isEmpty(duanxinEditText.getText())
				&& bankNameId >= 0 && bankCityId >= 0) {
			button.setBackgroundResource(R.drawable.blue_stroke);
			button.setEnabled(true);
		} else {
			button.setBackgroundResource(R.drawable.gray_stroke);
			button.setEnabled(false);
		}
	}
}
