/*
 * Collects the details for binding a cash-withdrawal card (holder name, bank, province and city,
 * card number, branch name and an SMS code) and posts them to the server. On creation it fetches
 * the bank list, province list and existing card info synchronously on the calling thread, then
 * finds the views and wires listeners. Bank and location are picked from popup lists that store
 * numeric dictionary ids. Popup picks and edits in the watched fields all end in setClick, which
 * enables the bind button only when every id is chosen, the text fields are filled and the SMS
 * code has been validated. Sending an SMS code starts a three-minute countdown on its button.
 */
package com.zx.xrs.phone.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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

/*
 * 绑定提现卡的Activity
 */
public class TiXianKaActivity extends Activity implements View.OnClickListener,TextWatcher{
	//创建一个popupWindow对象
	private PopupWindow popupWindow;
	private TextView bankText, cityText;
	private InputMethodManager imm;
	private Button bindButton, duanxinButton;
	private TimeCount timeCount;//计时器
	/**
	 * list holds the server's "bank_card_list". The other three hold dictionary rows that the code
	 * reads through the "sys_dict_data_id" and "value_meaning" keys.
	 */
	private List<Map<String,Object>> bankNameList,bankShengList,bankCityList,list;//数据集合
	/**
	 * Builds the city label: a province pick stores "province|" and the city pick appends the city
	 * name, so picking X then Y shows "X|Y".
	 */
	private String string = "";//选中的item的名字
	/**
	 * Filled by getTixian before the name field is looked up. A non-empty value locks the field.
	 */
	private String name = null;//银行卡持卡人名字
	//获取edittext的string数据
	private EditText nameEditText,bankNameEditText,bankIdEditText,duanxinEditText;

	private RelativeLayout bankLayout,cityLayout;
	/**
	 * Set only by afterTextChanged after the server accepts the code. setClick requires it.
	 */
	private boolean isYz = false;//是否验证成功
	private boolean isBind = false;//是否绑定卡
	/**
	 * -1 means "not chosen yet". setClick requires all three to be >= 0, so -1 can never be
	 * posted.
	 */
	private int bankNameId = -1,bankShengId = -1,bankCityId = -1;//发送请求时的数据
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixianka);
		inIt();
	}
	@Override
	protected void onDestroy() {
		// Stops pending onTick/onFinish callbacks from updating the button after the screen is
		// gone.
		timeCount.cancel();
		super.onDestroy();
	}
	private void inIt() {
		// These three requests must finish before the code below reads name, list and
		// bankNameList. A failed request only prints the stack trace and leaves its field null.
		getBankName();
		getShengFen();
		getTixian();
		nameEditText = (EditText) findViewById(R.id.tixianka_name);
		if(name != null && !name.equals("")){
			nameEditText.setText(name);
			nameEditText.setFocusable(false);
			nameEditText.setEnabled(false);
		}else{
			nameEditText.setFocusable(true);
			nameEditText.setEnabled(true);
		}
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		bankIdEditText = (EditText)findViewById(R.id.tixianka_bank_editText);
		bankLayout = (RelativeLayout)findViewById(R.id.tixianka_bankName);
		cityLayout = (RelativeLayout) findViewById(R.id.tixianka_bankCity);
		bankNameEditText = (EditText)findViewById(R.id.tixianka_zhihang_name);
		duanxinEditText = (EditText)findViewById(R.id.tixianka_edit_duanxin);
		// 开户行和所在城市的显示文本
		bankText = (TextView)findViewById(R.id.tixianka_bank_name_text);
		cityText = (TextView)findViewById(R.id.tixianka_bank_city_text);
		// 验证码按钮
		duanxinButton = (Button) findViewById(R.id.tixianka_button_duanxin);
		// 绑定按钮
		bindButton = (Button) findViewById(R.id.tixianka_button);
		bankIdEditText.addTextChangedListener(this);
		bankNameEditText.addTextChangedListener(this);
		duanxinEditText.addTextChangedListener(this);
		// 3*60*1000 ms total with 1000 ms ticks gives about 180 per-second updates.
		timeCount = new TimeCount(3*60*1000,1000,duanxinButton);
		bankLayout.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		duanxinButton.setOnClickListener(this);
		bindButton.setOnClickListener(this);
		// Binding starts disabled and stays that way until setClick finds every field valid.
		bindButton.setBackgroundResource(R.drawable.gray_stroke);
		bindButton.setEnabled(false);
		// Prefills only when the server reports no withdraw card bound and returns cards, using
		// the first card. Its "bank_name" holds a dictionary id, so for "5" the row whose
		// sys_dict_data_id is "5" supplies the label, and bankNameId becomes 5.
		if(list != null && !isBind && bankNameList != null){
			if(list.size() > 0){
				for(int i = 0;i < bankNameList.size();i++){
					if(list.get(0).get("bank_name").toString().equals(bankNameList.get(i).get("sys_dict_data_id").toString())){
						bankText.setText(bankNameList.get(i).get("value_meaning").toString());
						bankNameId = Integer.parseInt(list.get(0).get("bank_name").toString());
						bankIdEditText.setText(list.get(0).get("bank_card_num").toString());
					}
				}
			}
		}
	}
	private void getTixian() {
		try {
			Map<String,String>map = new HashMap<String,String>();
			String duanxinString = HttpClientUtil.getMsg(TiXianKaActivity.this, "/index/getCashWithdrawCardInfo.app", map);
			Map<String, Object> maps = HttpClientUtil.handleMsg(duanxinString, Map.class);
			if(maps != null){
				// "1" means a card is already bound. If the parsed map is null, list is cleared.
				// On an exception the fields keep their previous values.
				isBind = maps.get("is_hava_withdraw_card").toString().equals("1")?true:false;
				name = maps.get("user_real_name").toString();
				list = (List<Map<String, Object>>) maps.get("bank_card_list");
			}else{
				list = null;
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取行政区数据
	 */
	private void getCity(int pDictDataId) {
		// Cleared first so a failed request leaves null, and the province handler then skips the
		// city popup instead of showing an earlier province's cities.
		bankCityList = null;
		try {
			Map<String,String>map = new HashMap<String,String>();
			map.put("p_sys_dict_data_id",String.valueOf(pDictDataId));
			String string = HttpClientUtil.getMsg(TiXianKaActivity.this, "/sysmanage/getChildDictDataByPdictDataId.app", map);
			bankCityList = HttpClientUtil.handleMsg(string, List.class);
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取省份数据
	 */
	private void getShengFen() {
		try {
			Map<String,String>map = new HashMap<String,String>();
			map.put("sys_dict_id","19");
			String string = HttpClientUtil.getMsg(TiXianKaActivity.this, "/sysmanage/wmsSysDictdataByDictId.app", map);
			bankShengList = HttpClientUtil.handleMsg(string, List.class);
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取银行名数据
	 */
	private void getBankName() {
		try {
			Map<String,String>map = new HashMap<String,String>();
			map.put("data_type","2");
			String string = HttpClientUtil.getMsg(TiXianKaActivity.this, "/index/getDictDataByType.app", map);
			bankNameList = HttpClientUtil.handleMsg(string, List.class);
			System.out.println(bankNameList);
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the soft keyboard when a touch lands on an area no view consumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null) {
				if (getCurrentFocus().getWindowToken() != null) {
					imm.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}
	/**
	 * 返回功能
	 * @param view
	 */
	public void back(View view) {
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tixianka_bankName://开户行
			// Flag pairs choose the popup mode: (true, true) is bank, (false, false) is province,
			// and (true, false) is city.
			if(bankNameList != null) setPopupWindow(bankLayout, bankNameList,bankText,true,true);
			break;
		case R.id.tixianka_bankCity://所在城市
			if(bankShengList != null) setPopupWindow(cityLayout, bankShengList, cityText,false,false);
			break;
		case R.id.tixianka_button_duanxin://验证码按钮
			// Clearing the code makes afterTextChanged drop the status icon and makes setClick
			// disable binding, because the length is no longer 6.
			duanxinEditText.setText("");
			// Disabled to block repeat sends. Every failure path re-enables it, while on success
			// TimeCount keeps it disabled until onFinish.
			duanxinButton.setEnabled(false);
			try {
				Map<String,String>map = new HashMap<String,String>();
				map.put("user_phone","");
				map.put("oper_type","6");
				String duanxinString = HttpClientUtil.getMsg(TiXianKaActivity.this, "/mobile/sms/sendSmsPwd.dos", map, 2);
				Map<String, String> maps = HttpClientUtil.handleMsg(duanxinString, Map.class);
				// "000" is the success code this screen checks in every response.
				if(maps.get("ret_code").equals("000")){
					timeCount.start();
					setToast("短信码发送成功");
				}else{
					duanxinButton.setEnabled(true);
					setToast(maps.get("ret_msg"));
				}
			} catch (HttpException e) {
				duanxinButton.setEnabled(true);
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				duanxinButton.setEnabled(true);
				e.printStackTrace();
			}
			break;
		case R.id.tixianka_button://绑定提现卡
			sendMessage();
			break;
		default:
			break;
		}
	}
	private void sendMessage() {
		// Disabled before posting. If the server rejects the request, the button stays disabled
		// until a later edit or pick runs setClick again.
		bindButton.setBackgroundResource(R.drawable.gray_stroke);
		bindButton.setEnabled(false);
		try {
			Map<String,String>map = new HashMap<String,String>();
			map.put("user_real_name",nameEditText.getText().toString());
			// Ids are sent as decimal strings.
			map.put("bank_name",bankNameId+"");
			map.put("bank_card_num",bankIdEditText.getText().toString());
			map.put("bank_of_province",bankShengId+"");
			map.put("bank_of_city",bankCityId+"");
			map.put("bank_full_name",bankNameEditText.getText().toString());
			map.put("sms_pwd",duanxinEditText.getText().toString());
			String string = HttpClientUtil.postMsg(TiXianKaActivity.this, "/index/bindCashWithdrawCardInfo.app",map);
			Map<String, String> maps = HttpClientUtil.handleMsg(string, Map.class);
			if(CommonUtils.getV(maps, "ret_code").equals("000")){
				// Confirming the dialog closes this screen.
				setDialog("提现卡绑定成功。\n您可在【我的账户-绑定银行卡】下查看。");
			}else{
				setToast(maps.get("ret_msg"));
			}
		} catch (HttpException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shows a dropdown anchored under layout, at the same width, listing each row's
	 * "value_meaning". The popupWindow field tracks only the most recent popup, and the item
	 * handler dismisses it and nulls it out.
	 */
	private void setPopupWindow(final RelativeLayout layout,final List<Map<String,Object>> list,final TextView textView,final Boolean isBoolean,final Boolean isBank){
		// 获取自定义布局文件spinner_list_view.xml的视图
		LinearLayout customView = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.spinner_list_view, null);
		ListView listView = (ListView)customView.findViewById(R.id.spinner_list_listView);
		SimpleAdapter moneyAdapter = new SimpleAdapter(TiXianKaActivity.this,
				list,
				R.layout.list_spinner, new String[] { "value_meaning" },
				new int[] { R.id.list_spinner_text });
		listView.setAdapter(moneyAdapter);
		//获取要显示popupWindow的宽度 
		int layoutWith = layout.getWidth();
		// Uses layout as its first content, which setContentView then replaces with the inflated
		// list.
		popupWindow = new PopupWindow(layout);
		// 设置popupWindow显示区域
		popupWindow.setWidth(layoutWith);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());// 支持点击Back键收起
		popupWindow.setOutsideTouchable(true);// 点击外部可收起
		popupWindow.setFocusable(true);
		popupWindow.setContentView(customView);// 装载spinner_list_view.xml布局文件

		popupWindow.showAsDropDown(layout, 0, 0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Bank mode: shows the name, records its id and re-checks the bind button.
				if(isBoolean && isBank){
					string = list.get(arg2).get("value_meaning").toString();
					textView.setText(string);
					textView.setTextColor(Color.parseColor("#99b4cb"));
					popupWindow.dismiss();
					popupWindow = null;
					bankNameId =  Integer.parseInt(list.get(arg2).get("sys_dict_data_id").toString());
					setClick();
					Log.i("bankNameId", bankNameId+"");
				}else if(!isBoolean && !isBank){
					popupWindow.dismiss();
					popupWindow = null;
					string = list.get(arg2).get("value_meaning").toString()+"|";
					getCity(Integer.parseInt(list.get(arg2).get("sys_dict_data_id").toString()));
					// If the city fetch fails, no popup appears, but the province id below is
					// still recorded.
					if(bankCityList != null) setPopupWindow(cityLayout, bankCityList, cityText, true,false);
					bankShengId = Integer.parseInt(list.get(arg2).get("sys_dict_data_id").toString());
					// Resetting the city forces a fresh city pick, so binding stays disabled until
					// the new province's city is chosen.
					bankCityId = -1;
					setClick();
					Log.i("bankShengId", bankShengId+"");
				}else{
					// City mode: appends the city name to the "province|" prefix that the province
					// pick left in string.
					string =string+list.get(arg2).get("value_meaning").toString();
					textView.setText(string);
					textView.setTextColor(Color.parseColor("#99b4cb"));
					popupWindow.dismiss();
					popupWindow = null;
					bankCityId = Integer.parseInt(list.get(arg2).get("sys_dict_data_id").toString());
					setClick();
					Log.i("bankCityId", bankCityId+"");
				}
			}
		});
	}
	/**
	 * The title is fixed to success text, because this is only called after a "000" bind response.
	 */
	protected void setDialog(String meassge) {
		new AlertDialog.Builder(this)
		.setTitle("绑定成功")
		.setMessage(meassge).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).create().show();
	}
	private void setToast(String messge) {
		Toast.makeText(this,messge,500).show();
	}
	@Override
	public void afterTextChanged(Editable s) {
		// All three watched fields share this watcher. Validation runs only when the code has
		// exactly six characters and none of the other edit fields has focus. While the user types
		// in the card number or branch field, this branch is skipped and the status icon is
		// cleared.
		if(duanxinEditText.getText().length() == 6 && !nameEditText.isFocused() && !bankIdEditText.isFocused() && !bankNameEditText.isFocused()){
			Map<String,String>map = new HashMap<String,String>();
			String duanxin = duanxinEditText.getText().toString();
			map.put("user_phone","");
			map.put("sms_pwd",duanxin);
			map.put("oper_type", "6");
			// Cleared before the request so binding stays disabled while validating and after a
			// thrown exception.
			isYz = false;
			setClick();
			try {
				String string = HttpClientUtil.getMsg(TiXianKaActivity.this,"/mobile/sms/validateSmsPwd.dos", map);
				Map<String, String> maps = HttpClientUtil.handleMsg(string, Map.class);
				if(maps.get("ret_code").equals("000")){
					isYz = true;
					setClick();
					Drawable drawable = getResources().getDrawable(R.drawable.duihao);
					// setCompoundDrawables draws with the drawable's own bounds, so a 30x30 px box
					// is set first. Without bounds the icon would not show.
					drawable.setBounds(0, 0, 30, 30);
					duanxinEditText.setCompoundDrawables(null, null, drawable, null);										
				}else{
					isYz = false;
					setClick();
					Drawable drawable = getResources().getDrawable(R.drawable.chahao);
					drawable.setBounds(0, 0, 30, 30);
					duanxinEditText.setCompoundDrawables(null, null, drawable, null);
					setToast(maps.get("ret_msg"));
				}
			} catch (HttpException e) {
				// Only HttpException shows a message. A timeout just leaves isYz false and binding
				// disabled.
				setToast("错误！");
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
		}else{
			duanxinEditText.setCompoundDrawables(null, null, null, null);
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Re-evaluates the button on every edit in the watched fields. afterTextChanged runs next
		// and may change isYz.
		setClick();
	}
	private void setClick(){
		// Every condition must hold. For example, a chosen bank and province with bankCityId still
		// -1 keep the button gray and disabled.
		if(isYz && bankNameId >= 0 && bankShengId >= 0 && bankCityId >= 0 && !TextUtils.isEmpty(bankIdEditText.getText()) && !TextUtils.isEmpty(bankNameEditText.getText()) && duanxinEditText.getText().length() == 6){
			bindButton.setBackgroundResource(R.drawable.blue_stroke);
			bindButton.setEnabled(true);
		}else{
			bindButton.setBackgroundResource(R.drawable.gray_stroke);
			bindButton.setEnabled(false);
		}
	}
	/* 
	 * 定义一个倒计时的内部类 
	 */  
	class TimeCount extends CountDownTimer {
		private Button button;
		public TimeCount(long millisInFuture, long countDownInterval,Button button) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			this.button = button;
		}      
		@Override  
		public void onFinish() {// 计时完毕时触发
			button.setText("重新验证");
			button.setTextColor(Color.parseColor("#0e95ef"));
			button.setBackgroundResource(R.drawable.stroke_duanxin);
			button.setEnabled(true);
		}      
		@Override  
		public void onTick(long millisUntilFinished){// 计时过程显示
			// Disabled again on every tick, so the button stays locked for the whole countdown.
			button.setEnabled(false);
			button.setTextColor(Color.parseColor("#ffffff"));
			button.setBackgroundResource(R.drawable.stroke_duanxin_gray);
			// Integer division of the remaining milliseconds gives whole seconds, for example
			// 179500 ms shows "179秒".
			button.setText(millisUntilFinished /1000+"秒");            
		}  
	}
}
