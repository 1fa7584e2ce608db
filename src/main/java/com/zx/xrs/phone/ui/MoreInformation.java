/*
 * Shows and edits a user's extra profile details: highest degree, marital status, trade, post,
 * monthly income and home address. Each time the screen is created or resumed, a background thread
 * fetches the saved profile together with the choice lists for each field, then posts message 1 so
 * setMessage fills the views on the main thread. Tapping a row opens a dropdown built from that
 * row's list, and the pick stores the entry's numeric id. The submit button posts the five ids and
 * the address, then closes the screen when the server reports success.
 */
package com.zx.xrs.phone.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**更多资料
 *
 */
public class MoreInformation extends Activity implements View.OnClickListener{
	/**
	 * Tappable rows that open the pickers; their click listeners are attached only in setMessage,
	 * after a fetch attempt has ended.
	 */
	private RelativeLayout xueliLayout;
	private RelativeLayout hunyinLayout;
	private RelativeLayout hangyeLayout;
	private RelativeLayout zhiweiLayout;
	private RelativeLayout shouruLayout;
	private TextView xueliTextView;
	private TextView hunyinTextView;
	private TextView zhiweiTextView;
	private TextView hangyeTextView;
	private TextView shouruTextView;
	private EditText addressEditText;
	private Button button;
	private PopupWindow popupWindow;
	/**
	 * Choice lists from the profile response; each entry holds "sys_dict_data_id" and the display
	 * text "value_meaning"; they stay null until a fetch returns them.
	 */
	private List<Map<String, Object>> xueliList;
	private List<Map<String, Object>> hunyinList;
	private List<Map<String, Object>> zhiweiList;
	private List<Map<String, Object>> hangyeList;
	private List<Map<String, Object>> shouruList;
	/**
	 * Chosen dictionary ids per field; -1 means nothing known or picked, and is sent as "-1" on
	 * submit.
	 */
	private int xueliId = -1;
	private int hunyinId = -1;
	private int hangyeId = -1;
	private int zhiweiId = -1;
	private int shouruId = -1;
	private int id = -1;
	/**
	 * Last profile response; written by the fetch thread and read by setMessage once message 1
	 * arrives.
	 */
	private Map<String, Object> maps = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_information);
		inIt();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// inIt also runs here, so on first start both onCreate and onResume fetch, and every
		// return to the screen reloads the saved values.
		inIt();
	}
	private void inIt() {
		// The request runs off the main thread; message 1 is sent whether or not it succeeded, so
		// the rows always become clickable.
		new Thread(){
			public void run() {
				getInformation();
				handler.sendEmptyMessage(1);
			};
		}.start();
		xueliLayout = (RelativeLayout) findViewById(R.id.more_information_xueli);
		hunyinLayout = (RelativeLayout) findViewById(R.id.more_information_hunyin);
		zhiweiLayout = (RelativeLayout) findViewById(R.id.more_information_zhiwei);
		addressEditText = (EditText) findViewById(R.id.more_information_address);
		hangyeLayout = (RelativeLayout) findViewById(R.id.more_information_hangye);
		shouruLayout = (RelativeLayout) findViewById(R.id.more_information_shouru);
		xueliTextView = (TextView) findViewById(R.id.more_information_xueli_text);
		hunyinTextView = (TextView) findViewById(R.id.more_information_hunyin_text);
		zhiweiTextView = (TextView) findViewById(R.id.more_information_zhiwei_text);
		hangyeTextView = (TextView) findViewById(R.id.more_information_hangye_text);
		shouruTextView = (TextView) findViewById(R.id.more_information_shouru_text);
		button = (Button) findViewById(R.id.more_information_button);
		button.setOnClickListener(this);
	}
	/**
	 * Built as a field of the activity, so it runs handleMessage on the main thread where views
	 * may be changed.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 1){
				setMessage();
			}
		};
	};
	/**
	 * For each field, finds the list entry whose id string equals the saved value and shows its
	 * text; e.g. saved "highest_degree" "3" matching an entry with id "3" sets xueliId to 3 and
	 * shows that entry's value_meaning.
	 */
	private void setMessage() {
		if(maps != null)
		{
			//最高学历
			if(!CommonUtils.getO(maps, "highest_degree").toString().equals("")&&xueliList!=null){
				// The loop does not stop at a match, so if ids repeat the last matching entry
				// wins.
				for(int i=0;i<xueliList.size();i++){
					if(xueliList.get(i).get("sys_dict_data_id").toString().equals(maps.get("highest_degree").toString()))
					{
						xueliId = Integer.parseInt(xueliList.get(i).get("sys_dict_data_id").toString());
						xueliTextView.setText(xueliList.get(i).get("value_meaning").toString());
					}
				}
			}
			//婚姻状况
			if(!CommonUtils.getO(maps, "marital_status").toString().equals("")&&hunyinList!=null){
				for(int i=0;i<hunyinList.size();i++){
					if(hunyinList.get(i).get("sys_dict_data_id").toString().equals(maps.get("marital_status").toString()))
					{
						hunyinId = Integer.parseInt(hunyinList.get(i).get("sys_dict_data_id").toString());
						hunyinTextView.setText(hunyinList.get(i).get("value_meaning").toString());
					}
				}
			}
			//现家庭住址
			if(!CommonUtils.getO(maps, "present_address").toString().equals("")){
				// The address is free text, so it is copied without a list lookup.
				addressEditText.setText(maps.get("present_address").toString());
			}
			//工作职位
			if(!CommonUtils.getO(maps, "user_post").toString().equals("")&&zhiweiList!=null){
				for(int i=0;i<zhiweiList.size();i++){
					if(zhiweiList.get(i).get("sys_dict_data_id").toString().equals(maps.get("user_post").toString()))
					{
						zhiweiId = Integer.parseInt(zhiweiList.get(i).get("sys_dict_data_id").toString());
						zhiweiTextView.setText(zhiweiList.get(i).get("value_meaning").toString());
					}
				}
			}
			//工作行业
			if(!CommonUtils.getO(maps, "company_trade").toString().equals("")&&hangyeList!=null){
				for(int i=0;i<hangyeList.size();i++){
					if(hangyeList.get(i).get("sys_dict_data_id").toString().equals(maps.get("company_trade").toString()))
					{
						hangyeId = Integer.parseInt(hangyeList.get(i).get("sys_dict_data_id").toString());
						hangyeTextView.setText(hangyeList.get(i).get("value_meaning").toString());
					}
				}
			}
			//月收入
			if(!CommonUtils.getO(maps, "monthly_income").toString().equals("")&&shouruList!=null){
				for(int i=0;i<shouruList.size();i++){
					if(shouruList.get(i).get("sys_dict_data_id").toString().equals(maps.get("monthly_income").toString()))
					{
						shouruId = Integer.parseInt(shouruList.get(i).get("sys_dict_data_id").toString());
						shouruTextView.setText(shouruList.get(i).get("value_meaning").toString());
					}
				}
			}
		}
		// The picker rows get click listeners only after a fetch attempt has finished, whether or
		// not it succeeded; setPopupWindow refuses a list that did not arrive.
		xueliLayout.setOnClickListener(this);
		hunyinLayout.setOnClickListener(this);
		hangyeLayout.setOnClickListener(this);
		zhiweiLayout.setOnClickListener(this);
		shouruLayout.setOnClickListener(this);
	}
	//点击后退
	public void back(View view)
	{
		finish();
	}
	//获得已经填写的信息
	private Map<String, Object> getInformation() {
		//发送信息
		try {
			// Sends an empty parameter map; the server identifies the user by means outside this
			// method.
			Map<String,String> map=new HashMap<String, String>();
			String msg = HttpClientUtil.getMsg(this, "/info/getUserInfoDetail.app", map);
			// If handleMsg gives null, the gets below throw and the empty catch swallows it,
			// leaving the lists as they were.
			maps = HttpClientUtil.handleMsg(msg, Map.class);
			//把信息赋值给List然后添加到监听器中
			try{
				xueliList = (List<Map<String, Object>>) maps.get("degree_list");
				hunyinList = (List<Map<String, Object>>) maps.get("marital_list");
				hangyeList = (List<Map<String, Object>>) maps.get("trade_list");
				zhiweiList = (List<Map<String, Object>>) maps.get("post_list");
				shouruList = (List<Map<String, Object>>) maps.get("income_list");
			}catch(Exception e){}
		} catch (HttpException e) {
			// Errors are only logged; maps and the lists keep their earlier values.
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
		return maps;
	}
	//提交信息
	protected void sendMessage() {
		// Greyed and disabled while the post runs, so repeated taps cannot start a second submit.
		button.setBackgroundResource(R.drawable.gray_stroke);
		button.setEnabled(false);
		try {
			Map<String,String> map=new HashMap<String, String>();
			// Ids are sent as decimal strings; a field never loaded or picked goes out as "-1".
			map.put("highest_degree", xueliId+"");
			map.put("marital_status", hunyinId+"");
			map.put("present_address", addressEditText.getText().toString());
			map.put("user_post", zhiweiId+"");
			map.put("company_trade", hangyeId+"");
			map.put("monthly_income", shouruId+"");
			String msg = HttpClientUtil.postMsg(this, "/info/updateUserInfoDetail.app", map);
			Map<String, Object> maps = HttpClientUtil.handleMsg(msg, Map.class);
			// A null reply gets a generic failure toast; ret_code "000" shows the server's message
			// and closes the screen; any other code shows the message briefly and stays.
			if(maps == null){
				Toast.makeText(this, "提交失败", Toast.LENGTH_LONG).show();
			}else if(maps.get("ret_code").toString().equals("000")){
				Toast.makeText(this, maps.get("ret_msg").toString(), Toast.LENGTH_LONG).show();
				finish();
			}else{
				Toast.makeText(this, maps.get("ret_msg").toString(), Toast.LENGTH_SHORT).show();
			}
		} catch (HttpException e) {
			Toast.makeText(this, "提交失败", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		// A failed submit leaves the screen open, so the button is enabled again; after a success
		// the screen is already finishing.
		button.setBackgroundResource(R.drawable.blue_stroke);
		button.setEnabled(true);
	}
	//监听事件
	@Override
	public void onClick(View v) {
		// Each row passes its own list, label and a key 1 to 5 that tells setPopupWindow which id
		// field to set.
		switch (v.getId()) {
		case R.id.more_information_xueli:
			setPopupWindow(xueliLayout, xueliList, xueliTextView,1);
			break;
		case R.id.more_information_hunyin:
			setPopupWindow(hunyinLayout, hunyinList, hunyinTextView, 2);
			break;
		case R.id.more_information_hangye:
			setPopupWindow(hangyeLayout, hangyeList, hangyeTextView, 3);
			break;
		case R.id.more_information_zhiwei:
			setPopupWindow(zhiweiLayout, zhiweiList, zhiweiTextView, 4);
			break;
		case R.id.more_information_shouru:
			setPopupWindow(shouruLayout, shouruList, shouruTextView, 5);
			break;
		case R.id.more_information_button:
			sendMessage();
			break;
		default:
			break;
		}
	}
	//设置弹出窗体
	private void setPopupWindow(RelativeLayout rl,final List<Map<String, Object>> list,final TextView tv,final int key) {
		// No list when the fetch failed: nothing to pick from.
		if (list == null) {
			Toast.makeText(this, "数据加载失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// Dropdown content is a ListView whose rows show each entry's "value_meaning".
		View view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.spinner_list_view,null);
		final ListView listView = (ListView) view.findViewById(R.id.spinner_list_listView);
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, list, R.layout.list_spinner, 
				new String[]{"value_meaning"}, new int[]{R.id.list_spinner_text});
		listView.setAdapter(simpleAdapter);
		// The popup takes the row's width so the dropdown lines up under it.
		int width = rl.getWidth();
		popupWindow = new PopupWindow(rl);
		popupWindow.setWidth(width);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable plus outside-touchable lets a tap outside the popup close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(view);
		popupWindow.showAsDropDown(rl, 0, 0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The picked text is shown in a fixed colour, and the popup is closed and released
				// before the id is stored.
				tv.setText(list.get(position).get("value_meaning").toString());
				tv.setTextColor(Color.parseColor("#99b4cb"));
				popupWindow.dismiss();
				popupWindow =  null;
				// Key picks the field; e.g. key 3 from the trade row stores the entry's id into
				// hangyeId.
				switch(key)
				{
				case 1:
					xueliId = Integer.parseInt(list.get(position).get("sys_dict_data_id").toString());
					break;
				case 2:
					hunyinId = Integer.parseInt(list.get(position).get("sys_dict_data_id").toString());
					break;
				case 3:
					hangyeId = Integer.parseInt(list.get(position).get("sys_dict_data_id").toString());
					break;
				case 4:
					zhiweiId = Integer.parseInt(list.get(position).get("sys_dict_data_id").toString());
					break;
				case 5:
					shouruId = Integer.parseInt(list.get(position).get("sys_dict_data_id").toString());
					break;
				}
			}
		});
	}
}
