/*
 * Collects a user's name, ID card number, bank and card number, and posts them to bind a quick-pay
 * card. On create, inIt first fetches the user's quick-pay status and the bank dictionary over
 * HTTP, then wires the views; a verified real name is locked into its field. The bank is picked
 * from a drop-down popup built from the dictionary list, which stores the chosen dictionary id in
 * bankNameId. Text edits and bank picks run setClick, which enables the submit button only when
 * every field is filled and a bank is chosen; a successful bind shows a dialog that closes the
 * activity.
 */
package com.zx.xrs.phone.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.ViewGroup.LayoutParams;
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

public class QuickPayMore extends Activity implements View.OnClickListener,
		TextWatcher {
	private EditText nameEditText;
	private EditText idEditText;// 身份证id
	private RelativeLayout bankLayout;
	private TextView bankText;
	private EditText bankIdEdit;// 银行卡id
	private Button button;
	/**
	 * Card maps from the "cards" entry of the status response; assigned only when the user is
	 * reported as bound.
	 */
	private List<Map<String, Object>> list;
	/**
	 * Dictionary entries keyed by "sys_dict_data_id" and "value_meaning"; null until getBankName
	 * succeeds.
	 */
	private List<Map<String, Object>> bankNameList;
	private PopupWindow popupWindow;
	private InputMethodManager imm;
	private String name = null;
	/**
	 * -1 means no bank chosen; setClick treats any negative value as not chosen.
	 */
	private int bankNameId = -1;
	/**
	 * True only when the status response's "is_bind_pay_card" reads "1".
	 */
	private Boolean isBind = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_pay_more);
		inIt();
	}

	private void inIt() {
		// Both fetches run before the views are set up because name, list, isBind and bankNameList
		// are read further down.
		getQuickPayMessage();
		getBankName();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		nameEditText = (EditText) findViewById(R.id.quick_pay_more_name);
		idEditText = (EditText) findViewById(R.id.quick_pay_more_id);
		bankLayout = (RelativeLayout) findViewById(R.id.quick_pay_more_bank);
		bankText = (TextView) findViewById(R.id.quick_pay_more_bank_text);
		bankIdEdit = (EditText) findViewById(R.id.quick_pay_more_bank_id);
		button = (Button) findViewById(R.id.quick_pay_more_button);
		// name is filled only when "is_realname_verify" is "1"; the field is then locked so the
		// server's name is sent as is.
		if (name != null && !name.equals("")) {
			nameEditText.setText(name);
			nameEditText.setFocusable(false);
			nameEditText.setEnabled(false);
		} else {
			nameEditText.setFocusable(true);
			nameEditText.setEnabled(true);
		}
		// The button starts disabled; only the prefill below or setClick can enable it.
		button.setBackgroundResource(R.drawable.gray_stroke);
		button.setEnabled(false);
		bankLayout.setOnClickListener(this);
		button.setOnClickListener(this);
		if (list != null && !isBind && bankNameList != null) {
			for (int i = 0; i < bankNameList.size(); i++) {
				// Object equals is used, so a card matches a dictionary entry only when both
				// values have the same type and content.
				if (list.get(0).get("bank_name")
						.equals(bankNameList.get(i).get("sys_dict_data_id"))) {
					bankText.setText(bankNameList.get(i).get("value_meaning")
							.toString());
					// The card's bank code string is parsed into the id sent on submit, e.g. "3"
					// becomes 3.
					bankNameId = Integer.parseInt(list.get(0).get("bank_name")
							.toString());
					button.setBackgroundResource(R.drawable.blue_stroke);
					button.setEnabled(true);
					bankIdEdit.setText(list.get(0).get("bank_card_num")
							.toString());
				}
			}
		}
		// Listeners are attached after the prefill so the setText calls above do not trigger
		// setClick.
		nameEditText.addTextChangedListener(this);
		idEditText.addTextChangedListener(this);
		bankIdEdit.addTextChangedListener(this);
	}

	/**
	 * On HttpException or timeout, bankNameList keeps its old value (null at first), which onClick
	 * checks before opening the popup.
	 */
	private void getBankName() {
		try {
			String url = "/index/getDictDataByType.app";
			Map<String, String> params = new HashMap<String, String>();
			params.put("data_type", "1");
			String jsonStr = HttpClientUtil.getMsg(this, url, params);
			bankNameList = HttpClientUtil.handleMsg(jsonStr, List.class);
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On failure isBind stays false and name and list stay null, so the form opens empty and
	 * editable.
	 */
	private void getQuickPayMessage() {
		try {
			String url = "/mobile/user/getQkPayCardInfo.app";
			Map<String, String> params = new HashMap<String, String>();
			String jsonStr = HttpClientUtil.getMsg(this, url, params);
			Map<String, Object> resultMap = HttpClientUtil
					.handleMsg(jsonStr, Map.class);
			if (resultMap != null) {
				isBind = resultMap.get("is_bind_pay_card").toString()
						.equals("1");
				if (resultMap.get("is_realname_verify").toString().equals("1"))
					name = resultMap.get("user_real_name").toString();
				if (isBind)
					list = (List<Map<String, Object>>) resultMap.get("cards");
			} else {
				list = null;
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
	}

	public void back(View v) {
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 触摸屏幕自动隐藏软键盘
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quick_pay_more_bank:
			// Retries the dictionary fetch once, lazily, in case it failed during inIt.
			if (bankNameList == null)
				getBankName();
			if (bankNameList == null) {
				setToast("获取银行列表失败，请稍后重试");
				break;
			}
			setPopWindow(bankLayout, bankNameList, bankText);
			break;
		case R.id.quick_pay_more_button:
			sendMessage();
			break;
		default:
			break;
		}
	}

	private void sendMessage() {
		// The button is disabled before the request so repeat taps do not send it twice. It stays
		// disabled after a rejected bind until a field edit or a bank pick runs setClick; an HTTP
		// error enables it again.
		button.setBackgroundResource(R.drawable.gray_stroke);
		button.setEnabled(false);
		try {
			String url = "/mobile/user/bindQkPayCard.app";
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_name", nameEditText.getText().toString());
			params.put("user_id_card", idEditText.getText().toString());
			// The id goes out as a decimal string, e.g. 3 becomes "3".
			params.put("bank_name", bankNameId + "");
			params.put("bank_card_num", bankIdEdit.getText().toString());
			String jsonStr = HttpClientUtil.postMsg(this, url, params);
			Map<String, String> resultMap = HttpClientUtil
					.handleMsg(jsonStr, Map.class);
			// A "000" ret_code means the bind succeeded; any other code shows the server's
			// ret_msg.
			if (CommonUtils.getV(resultMap, "ret_code").equals("000")) {
				setDialog("快捷支付卡绑定成功。\n您可在【我的账户-绑定银行卡】下查看。");
			} else {
				setToast(CommonUtils.getV(resultMap, "ret_msg"));
			}
		} catch (HttpException e) {
			e.printStackTrace();
			setToast("绑定失败，请稍后重试");
			setClick();
		}
	}

	/**
	 * Builds a fresh drop-down each time, listing each entry's "value_meaning" under the bank row.
	 */
	private void setPopWindow(RelativeLayout relativeLayout,
			final List<Map<String, Object>> list, final TextView textView) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.spinner_list_view, null);
		ListView listView = (ListView) layout
				.findViewById(R.id.spinner_list_listView);
		listView.setAdapter(new SimpleAdapter(this, list,
				R.layout.list_spinner, new String[] { "value_meaning" },
				new int[] { R.id.list_spinner_text }));
		// The popup takes the anchor row's current width so the list lines up with it.
		int relativeLayoutwith = relativeLayout.getWidth();
		popupWindow = new PopupWindow(relativeLayout);
		popupWindow.setWidth(relativeLayoutwith);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that outside touches and the back key can dismiss the
		// popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		popupWindow.showAsDropDown(relativeLayout, 0, 0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				textView.setText(list.get(position).get("value_meaning")
						.toString());
				textView.setTextColor(Color.parseColor("#99b4cb"));
				popupWindow.dismiss();
				popupWindow = null;
				// The picked entry's dictionary id becomes the bank code for submit, and setClick
				// then re-checks whether the button can be enabled.
				bankNameId = Integer.parseInt(list.get(position)
						.get("sys_dict_data_id").toString());
				Log.i("bankNameId", bankNameId + "");
				setClick();
			}
		});
	}

	private void setToast(String stringToast) {
		Toast.makeText(this, stringToast, 500).show();
	}

	/**
	 * The dialog's single button finishes the activity, returning the user to the previous screen.
	 */
	protected void setDialog(String str) {
		Dialog doalog = new AlertDialog.Builder(this).setTitle("绑定成功")
				.setMessage(str)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create();
		doalog.show();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// One handler serves all three fields, so any edit re-checks the whole form.
		setClick();
	}

	private void setClick() {
		// TextUtils.isEmpty is true for null or zero length; a field holding only spaces counts as
		// filled.
		if (TextUtils.isEmpty(nameEditText.getText())
				|| TextUtils.isEmpty(idEditText.getText()) || bankNameId < 0
				|| TextUtils.isEmpty(bankIdEdit.getText())) {
			button.setBackgroundResource(R.drawable.gray_stroke);
			button.setEnabled(false);
		} else {
			button.setBackgroundResource(R.drawable.blue_stroke);
			button.setEnabled(true);
		}
	}
}
