/*
 * Lists the user's bound withdrawal cards and links to two screens of SecondActivity. inIt fetches
 * card info from "/index/getCashWithdrawCardInfo.app" on a background thread and stores
 * "bank_card_list" in list. It then posts message 1 to handler, which runs setMessage on the main
 * thread to build MyAdapter and attach the button listeners. inIt runs from both onCreate and
 * onResume, so the first launch sends two requests. An HttpException is only logged, so no adapter
 * is set and the buttons get no listeners.
 */
package com.zx.xrs.phone.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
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

@SuppressLint("ResourceAsColor")
public class TiXianKaMain extends Activity implements View.OnClickListener{
	private ListView listView;
	private Button myAccountButton,touziButton;
	private TextView textView;
	/**
	 * Written by the fetch thread and read by setMessage only after message 1 is handled; null
	 * when the response did not parse into a map.
	 */
	private List<Map<String, Object>> list;
	private String name = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_pay_main);
		setTitle(R.string.title_tixianka);
		inIt();
	}

	/**
	 * The thread is started before the views are looked up. This works because the handler runs on
	 * the main thread, and that thread cannot process message 1 until this method has returned and
	 * every view below is assigned.
	 */
	private void inIt() {
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					Map<String, String> map = new HashMap<String, String>();
					String duanxinString = HttpClientUtil.getMsg(TiXianKaMain.this, "/index/getCashWithdrawCardInfo.app", map);
					Map<String, Object> maps = HttpClientUtil.handleMsg(duanxinString, Map.class);
					if (maps!=null) {
						// Unchecked cast of the parsed JSON; if "bank_card_list" is absent the
						// list is null and the adapter shows zero rows.
						list = (List<Map<String, Object>>) maps.get("bank_card_list");
					}else{
						list =null;
					}
					// Sent even when maps is null, so setMessage still runs and attaches the
					// button listeners to an empty list.
					handler.sendEmptyMessage(1);
				} catch (HttpException e1) {
					e1.printStackTrace();
				} catch (ConnectTimeoutException e) {
					handler.sendEmptyMessage(103);
					e.printStackTrace();
				}
			}
		}.start();
		name = getIntent().getStringExtra("name");
		// This local shadows the textView field; only the field is hidden below.
		TextView textView = (TextView) findViewById(R.id.quick_Pay_iv_back);
		textView.setText("提现卡");
		this.textView = (TextView) findViewById(R.id.quick_pay_main_text);
		this.textView.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.quick_pay_main_list);
		myAccountButton = (Button) findViewById(R.id.quick_pay_main_account);
		touziButton = (Button) findViewById(R.id.quick_pay_main_touzi);
	}
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	Handler handler =new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setMessage();
				break;
			// A connect timeout shows a toast; this case falls through into default, which does
			// nothing more.
			case 103:
				Toast.makeText(TiXianKaMain.this, "连接服务器超时", 500).show();
			default:
				break;
			}
		};
	};
	private void setMessage() {
		// A new adapter replaces the old one on every successful fetch, including each onResume.
		listView.setAdapter(new MyAdapter(list));
		myAccountButton.setOnClickListener(this);
		touziButton.setOnClickListener(this);
	}
	public void back(View v) {
		this.finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume follows onCreate, so every return to this screen refetches and rebuilds the
		// list.
		inIt();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quick_pay_main_account:
			//我的账户
			Intent account=new Intent(this,SecondActivity.class);
			// Both buttons open SecondActivity; only the "msg" extra differs, 300 here and 100 for
			// the other button.
			account.putExtra("msg", 300);
			startActivity(account);
			break;
		case R.id.quick_pay_main_touzi:
			//去投资
			Intent touzi=new Intent(this,SecondActivity.class);
			touzi.putExtra("msg", 100);
			startActivity(touzi);
			break;
		default:
			break;
		}
	}
	
	class MyAdapter extends BaseAdapter{
		private List<Map<String, Object>> list;
		public MyAdapter(List<Map<String, Object>> list) {
			super();
			this.list=list;
		}
		@Override
		public int getCount() {
			// A null list yields zero rows, so getView is never asked to read a null list.
			return list==null?0:list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Row views are recycled; the Holder stored in the tag saves repeating the child
			// lookups.
			if(convertView==null){
				holder=new Holder();
				convertView=LayoutInflater.from(TiXianKaMain.this).inflate(R.layout.item_quick_pay_main, null);
				holder.relativeLayout=(RelativeLayout) findViewById(R.id.item_quick_pay_layout_re);
				holder.imageView=(ImageView) convertView.findViewById(R.id.item_quick_pay_img);
				holder.bankName=(TextView) convertView.findViewById(R.id.item_quick_pay_bank);
				holder.bankId=(TextView) convertView.findViewById(R.id.item_quick_pay_id);
				holder.button=(TextView) convertView.findViewById(R.id.item_quick_pay_main_button);
				convertView.setTag(holder);
			}else{
				holder=(Holder) convertView.getTag();
			}
			// The key is "b" plus the card's bank_name value: 199 gives "b199", and a missing
			// value gives "bnull", which matches no entry.
			String bankCode = "b"+list.get(position).get("bank_name");
			// The table is rebuilt on every getView call. A code with no entry sets no image.
			Map<String,Integer> map = new HashMap<String,Integer>();
			map.put("b196", R.drawable.b196);
			map.put("b197", R.drawable.b197);
			map.put("b198", R.drawable.b198);
			map.put("b199", R.drawable.b199);
			map.put("b200", R.drawable.b200);
			map.put("b201", R.drawable.b201);
			map.put("b202", R.drawable.b202);
			map.put("b203", R.drawable.b203);
			map.put("b204", R.drawable.b204);
			map.put("b205", R.drawable.cs_toux);
			map.put("b206", R.drawable.b206);
			map.put("b207", R.drawable.b207);
			map.put("b208", R.drawable.b208);
			map.put("b209", R.drawable.b209);
			map.put("b210", R.drawable.b210);
			map.put("b866", R.drawable.b866);
			map.put("b867", R.drawable.b867);
			map.put("b868", R.drawable.b868);
			map.put("b869", R.drawable.b869);
			map.put("b870", R.drawable.b870);
			map.put("b871", R.drawable.b871);
			map.put("b872", R.drawable.b872);
			map.put("b873", R.drawable.b873);
			map.put("b874", R.drawable.b874);
			Integer bankRes = map.get(bankCode);
			if(bankRes!=null){
				holder.imageView.setBackgroundResource(bankRes);
			}
			//按银行设置背景色
			if(bankCode.equals("b199")||
			   bankCode.equals("b202")||
			   bankCode.equals("b204")||
			   bankCode.equals("b210")){
				// Four codes get green, five get blue, and every other code, including unmapped
				// ones, falls to the red in the else branch.
				convertView.setBackgroundColor(Color.parseColor("#009661"));
			}else if(bankCode.equals("b198")||
					 bankCode.equals("b206")||
					 bankCode.equals("b207")||
					 bankCode.equals("b208")||
					 bankCode.equals("b869")){
				convertView.setBackgroundColor(Color.parseColor("#1a66a4"));
			}else{
				convertView.setBackgroundColor(Color.parseColor("#c74f58"));
			}
			// Each item must contain bank_full_name and bank_card_num, since toString is called on
			// them.
			holder.bankName.setText(list.get(position).get("bank_full_name").toString());
			// Only the stored card number is shown after the mask: "1234" renders as
			// "****\t****\t****\t***\t1234".
			holder.bankId.setText("****\t****\t****\t***\t"+list.get(position).get("bank_card_num").toString());
			// The per-row button is hidden on every row.
			holder.button.setVisibility(View.INVISIBLE);
			return convertView;
		}
		class Holder{
			public ImageView imageView;
			public TextView bankName;
			public TextView bankId;
			public TextView button;
			public RelativeLayout relativeLayout;
		}
	}

}
