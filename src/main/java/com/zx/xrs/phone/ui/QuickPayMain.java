/*
 * Lists the user's bound quick-pay cards, lets each one be deleted, and links to the add-card
 * screen and to other sections. inIt fetches the cards on a background thread and posts to the
 * main-thread handler. Message 1 binds the list through MyAdapter, and 103 shows a timeout toast.
 * inIt runs from both onCreate and onResume, so the list is fetched again whenever the activity
 * returns to the front. Each row's delete control opens a confirmation dialog, and only a delete
 * the server confirms removes the row from the adapter's list.
 */
package com.zx.xrs.phone.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrsa.R;
import com.zx.xrsa.SecondActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public class QuickPayMain extends Activity implements View.OnClickListener{
	private TextView textView;
	private ListView listView;
	/**
	 * Written by the worker thread in getQuickPay and read on the main thread by setMessage after
	 * message 1 arrives.
	 */
	private List<Map<String, Object>> list;
	private Button myAccountButton;
	private Button touziButton;
	
	/**
	 * Created on the main thread, so handleMessage runs there, where views may be touched.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 103:
				Toast.makeText(QuickPayMain.this, "连接服务器超时", 500).show();
				break;
			case 1:
				setMessage();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_pay_main);
		inIt();
	}
	
	private void inIt() {
		new Thread(){
			public void run() {
				try {
					getQuickPay();
					// getQuickPay handles HttpException itself, so only a connect timeout reaches
					// 103; otherwise message 1 is sent and the list shows whatever list holds.
					handler.sendEmptyMessage(1);
				} catch (ConnectTimeoutException e) {
					handler.sendEmptyMessage(103);
					e.printStackTrace();
				}
			};
		}.start();
		// These lookups come after the thread starts, but the handler runs setMessage only after
		// the current main-thread work, including this method, has finished.
		textView = (TextView) findViewById(R.id.quick_pay_main_text);
		listView = (ListView) findViewById(R.id.quick_pay_main_list);
		myAccountButton = (Button) findViewById(R.id.quick_pay_main_account);
		touziButton = (Button) findViewById(R.id.quick_pay_main_touzi);

	}
	
	private void setMessage(){
		// A new adapter is built for each fetch; the click listeners are attached only once data
		// has arrived.
		listView.setAdapter(new MyAdapter(list));
		textView.setOnClickListener(this);
		myAccountButton.setOnClickListener(this);
		touziButton.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate as well, so the cards are fetched again each time the activity comes
		// to the front, such as after returning from QuickPayActivity.
		inIt();
	}
	
	
	public void back(View view) {
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quick_pay_main_text://添加快捷支付卡
			Intent intent = new Intent(this,QuickPayActivity.class);
			startActivity(intent);
			break;
		case R.id.quick_pay_main_account:
			
			Intent intent3 = new Intent(this, SecondActivity.class);
			intent3.putExtra("msg", 300);
			startActivity(intent3);
			
			break;
		case R.id.quick_pay_main_touzi:
			
			Intent intent2 = new Intent(this, SecondActivity.class);
			intent2.putExtra("msg", 100);
			startActivity(intent2);
			
			break;
		default:
			break;
		}
	}

	/**
	 * 获取用户的快捷支付卡
	 * @throws ConnectTimeoutException 
	 */
	private void getQuickPay() throws ConnectTimeoutException {
		try {
			Map<String, String> paras = new HashMap<String, String>();
			String str = HttpClientUtil.getMsg(this,
					"/mobile/user/getQkPayCardInfo.app", paras);
			Map<String, Object> map = HttpClientUtil.handleMsg(str, Map.class);
			if (map != null) {

				// Only cards is read here; a response without that key leaves list null, which
				// shows as no rows.
				list = (List<Map<String, Object>>) map.get("cards");
			} else {
				list = null;
			}
		} catch (HttpException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除已经绑定的快捷支付卡
	 * @param id
	 * @return true when the server deleted the card
	 */
	private boolean deleteQuick(String id) {
		// Returns false when there is no answer, when a code other than "000" comes back, or on an
		// HttpException; only "000" returns true.
		try {
			Map<String, String> paras = new HashMap<String, String>();
			paras.put("ptp_user_bank_card_id", id);
			String str = HttpClientUtil.postMsg(this,
					"/mobile/user/deleteQkPayCard.app", paras);
			Map<String, String> map = HttpClientUtil.handleMsg(str, Map.class);
			// Both outcomes show the server's ret_msg; no answer shows a timeout.
			if (map == null) {
				setToast("连接服务器超时");
			} else if (map.get("ret_code").equals("000")) {
				setToast(map.get("ret_msg"));
				return true;
			}else {
				setToast(map.get("ret_msg"));
			}
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	private void setToast(String str){
		Toast.makeText(this, str, 500).show();
		
	}
	
	class MyAdapter extends BaseAdapter{

		private List<Map<String, Object>> list;
		
		public MyAdapter(List<Map<String, Object>> list) {
			this.list = list;
		}
		
		@Override
		public int getCount() {
			// A null list from a failed fetch yields zero rows instead of throwing.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Holder keeps the row's views in the recycled view's tag, so the lookups run once per
			// inflated row.
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(QuickPayMain.this).inflate(R.layout.item_quick_pay_main, null);
				holder.relativeLayout = (RelativeLayout) findViewById(R.id.item_quick_pay_layout_re);
				holder.imageView = (ImageView) convertView.findViewById(R.id.item_quick_pay_img);
				holder.bankName = (TextView) convertView.findViewById(R.id.item_quick_pay_bank);
				holder.bankId = (TextView) convertView.findViewById(R.id.item_quick_pay_id);
				holder.button = (TextView) convertView.findViewById(R.id.item_quick_pay_main_button);
				convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}
			// The key is "b" plus bank_name; for example, bank_name 196 gives "b196". A bank_name
			// with no key here sets no picture.
			String text = "b" + list.get(position).get("bank_name");
			Map<String, Integer> id = new HashMap<String, Integer>();
			id.put("b196", R.drawable.b196);
			id.put("b197", R.drawable.b197);
			id.put("b198", R.drawable.b198);
			id.put("b199", R.drawable.b199);
			id.put("b200", R.drawable.b200);
			id.put("b201", R.drawable.b201);
			id.put("b202", R.drawable.b202);
			id.put("b203", R.drawable.b203);
			id.put("b204", R.drawable.b204);
			id.put("b205", R.drawable.cs_toux);
			id.put("b206", R.drawable.b206);
			id.put("b207", R.drawable.b207);
			id.put("b208", R.drawable.b208);
			id.put("b209", R.drawable.b209);
			id.put("b210", R.drawable.b210);
			id.put("b866", R.drawable.b866);
			id.put("b867", R.drawable.b867);
			id.put("b868", R.drawable.b868);
			id.put("b869", R.drawable.b869);
			id.put("b870", R.drawable.b870);
			id.put("b871", R.drawable.b871);
			id.put("b872", R.drawable.b872);
			id.put("b873", R.drawable.b873);
			id.put("b874", R.drawable.b874);
			Integer bankRes = id.get(text);
			if (bankRes != null) {
				holder.imageView.setBackgroundResource(bankRes);
			}
			// The row background is picked by key group: one colour for four keys, another for
			// five, and a third for every other key.
			if (text.equals("b199") || text.equals("b202") || text.equals("b204") || text.equals("b210")) {
				convertView.setBackgroundColor(Color.parseColor("#009661"));
			}else if (text.equals("b198") || text.equals("b206") || text.equals("b207") || text.equals("b208") || text.equals("b869")) {
				convertView.setBackgroundColor(Color.parseColor("#1a66a4"));
			}else {
				convertView.setBackgroundColor(Color.parseColor("#c74f58"));
			}
			holder.bankName.setText(list.get(position).get("bank_full_name").toString());
			// Only bank_card_num is shown after four masked groups, exactly as the server sent it.
			holder.bankId.setText("****\t****\t****\t***\t" + list.get(position).get("bank_card_num").toString());
			// A fresh listener on each bind carries this row's current position, which changes
			// after a delete.
			holder.button.setOnClickListener(new MyListener(position));
			return convertView;
		}
	
		class MyListener implements View.OnClickListener{
			private int position;
			public MyListener(int position) {
				this.position = position;
			}
			@Override
			public void onClick(View v) {
				// Deletion happens only after the user confirms; the cancel button does nothing.
				setDialog("确定要删除已绑定的快捷支付卡吗？");
			}
			protected void setDialog(String str) {
				new AlertDialog.Builder(QuickPayMain.this).setTitle("删除快捷支付卡")
				.setMessage(str).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The position was captured at bind time. notifyDataSetChanged rebinds the
						// rows so later listeners get the shifted positions. A card the server did
						// not delete stays.
						if (deleteQuick(list.get(position).get("ptp_user_bank_card_id").toString())) {
							list.remove(position);
							notifyDataSetChanged();
						}
					}
				}).setNegativeButton("取消", null)
				.create().show();
			}

		}
	
		class Holder {
			public ImageView imageView;
			public TextView bankName;
			public TextView bankId;
			public TextView button;
			public RelativeLayout relativeLayout;
		}

	}
}
