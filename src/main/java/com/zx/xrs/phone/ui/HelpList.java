/*
 * Lists the questions of one help category, chosen by the caller through the title and
 * ptp_info_module_id extras. A worker thread fetches the raw reply into Str and signals handler.
 * On the UI thread, setMessage parses the reply into groups. FirstListAdapter shows each group as
 * a heading above a nested list of questions supplied by SecondAdapter. setPullLvHeight gives each
 * nested list a fixed pixel height: three rows when the group has more than three questions.
 * Tapping a question opens Solution with its id, and any HttpException sends the user back to log
 * in.
 */
package com.zx.xrs.phone.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.JsonParese.HelpParese;
import com.zx.xrs.JsonParese.HelpParesedetails;
import com.zx.xrs.JsonParese.Parese;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrsa.MainActivity;
import com.zx.xrsa.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 帮助下的问题列表
 * 
 */
@SuppressLint("HandlerLeak")
public class HelpList extends Activity {

	private ListView listView;

	private TextView titleText;
	/**
	 * Parsed groups; stays null until a non-empty reply has been parsed.
	 */
	private List<HelpParese> ExpandableList = null;
	/**
	 * Raw server reply. It is written on the worker thread and read by setMessage after the code-1
	 * message arrives.
	 */
	private String Str = "";
	/**
	 * Module id taken from the intent and sent as ptp_info_module_id in the request.
	 */
	private String num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_help_list);

		initview();
	}

	private void initview() {
		listView = (ListView) findViewById(R.id.help_list_list);
		titleText = (TextView) findViewById(R.id.help_list_title_text);
		titleText.setText(getIntent().getStringExtra("title"));
		// Read before the thread starts, because getMessage sends it.
		num = getIntent().getStringExtra("ptp_info_module_id");
		new Thread() {
			@Override
			public void run() {
				try {
					getMessage();
					handler.sendEmptyMessage(1);
				} catch (ConnectTimeoutException e) {
					handler.sendEmptyMessage(103);
					e.printStackTrace();
				} catch (HttpException e) {
					// Every HttpException here leads to re-login; its type is not checked.
					handler.sendEmptyMessage(102);
					e.printStackTrace();
				}

			}
		}.start();
	}

	private void getMessage() throws ConnectTimeoutException, HttpException {
		Map<String, String> send = new HashMap<String, String>();//请求

		send.put("inforpage_range", "1");
		send.put("ptp_info_module_id", num);
		// Only stores the reply; parsing happens later on the UI thread.
		Str = HttpClientUtil.getMsg(getApplicationContext(),"/mobile/user/getSubHelpInfos.dos",send);
	}

	/**
	 *设置消息
	 */
	private void setMessage() {
		//解析
		if ("".equals(Str) || Str == null) {
			// An empty or null reply hides the list instead of being parsed.
			listView.setVisibility(View.GONE);
		} else {
			// Each HelpParese carries an item name and a list of HelpParesedetails subitems.
			ExpandableList = Parese.getHelpExList(Str);
			listView.setAdapter(new FirstListAdapter(ExpandableList,
					HelpList.this));
		}
	}
	// listView 适配器
	class FirstListAdapter extends BaseAdapter {
		private List<HelpParese> list;
		private Context context;
		public FirstListAdapter(List<HelpParese> items, Context context) {
			this.list = items;
			this.context = context;
		}

		@Override
		public int getCount() {

			return list == null ? 0 : list.size();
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
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_help_list_first, null);
				holder.textView = (TextView) convertView
						.findViewById(R.id.item_help_list_first_text);
				holder.listView = (ListView) convertView
						.findViewById(R.id.item_help_list_first_list);
				holder.button = (Button) convertView
						.findViewById(R.id.item_help_list_first_button);
				holder.one = (LinearLayout) convertView
						.findViewById(R.id.item_help_list_linearLayout);
				holder.two = (LinearLayout) convertView
						.findViewById(R.id.item_help_list_layout_);
				holder.three = (LinearLayout) convertView
						.findViewById(R.id.item_help_list_layout_button);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.textView.setText(list.get(position).getItem_name());
			// A new inner adapter is made on every bind, so a recycled row always shows its
			// current group's subitems.
			SecondAdapter adapter = new SecondAdapter(context, list
					.get(position).getSubitems());
			System.out.println(list.get(position).getSubitems());
			holder.listView.setAdapter(adapter);
			// Three cases by subitem count. More than three shows the nested list clipped to three
			// rows, shows the button and adds a click listener on one. One to three shows all rows
			// and hides the button. None or null hides two entirely.
			if ((list.get(position).getSubitems() != null && list.get(position)
					.getSubitems().size() != 0)) {
				if (list.get(position).getSubitems().size() > 3) {
					holder.two.setVisibility(View.VISIBLE);
					setPullLvHeight(holder.listView, 3, adapter);
					holder.one.setOnClickListener(new ItemHelpListListener(
							holder, adapter));
					holder.button.setVisibility(View.VISIBLE);
				} else {
					holder.two.setVisibility(View.VISIBLE);
					setPullLvHeight(holder.listView, 0, adapter);
					holder.button.setVisibility(View.GONE);
				}
			} else {
				holder.two.setVisibility(View.GONE);
			}
			// The button listener is attached in every case, even when the button is hidden.
			holder.button.setOnClickListener(new ItemHelpListButtonListener(
					holder, adapter));

			return convertView;
		}
		// 复用优化中的过度操作 防止重复调用findViewById()
		class Holder {
			public TextView textView;
			public Button button;
			public ListView listView;
			public LinearLayout one;
			public LinearLayout two;
			public LinearLayout three;
		}
	}

	// 内部适配器 listView
	class SecondAdapter extends BaseAdapter {
		private List<HelpParesedetails> list;
		private Context context;

		public SecondAdapter(Context context, List<HelpParesedetails> items) {
			this.list = items;
			this.context = context;
		}

		@Override
		public int getCount() {

			return list == null ? 0 : list.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			SecondHolder holder;
			if (convertView == null) {
				holder = new SecondHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_help_list_two, null);
				holder.re = (RelativeLayout) convertView
						.findViewById(R.id.item_list_two_re);
				holder.subitem_name = (TextView) convertView
						.findViewById(R.id.item_help_list_two_text);

				convertView.setTag(holder);
			} else {
				holder = (SecondHolder) convertView.getTag();
			}
			holder.subitem_name.setText(list.get(position).getSubitem_name());
			// The listener is rebuilt on each bind and captures the final position, so a recycled
			// row opens the subitem it currently shows.
			holder.re.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Uses the same extra key that HelpAndFeedback sends to Solution.
					Intent au_intent = new Intent(getApplicationContext(),
							Solution.class);
					au_intent.putExtra("ptp_infopage_head_id", list
							.get(position).getSubitem_id());

					startActivity(au_intent);
				}
			});

			return convertView;
		}

		// 复用优化中的过度操作 防止重复调用findViewById()
		class SecondHolder {
			public TextView subitem_name;
			public RelativeLayout re;

		}
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Sizes the list the same way as in HelpAndFeedback, but takes the adapter explicitly because
	 * each group has its own. For example, acount 0 with two 50-pixel rows and a 1-pixel divider
	 * gives 100 + 1 = 101.
	 */
	private void setPullLvHeight(ListView pull, int acount, SecondAdapter adapter) {
		int len = adapter.getCount();
		int height = 0;
		for (int i = 0; i < (acount == 3 ? acount : len); i++) {
			View listItem = adapter.getView(i, null, pull);
			listItem.measure(0, 0);
			height += listItem.getMeasuredHeight();
		}
		LayoutParams params = pull.getLayoutParams();
		params.height = height
				+ (pull.getDividerHeight() * ((acount == 3 ? acount : len) - 1));
		pull.setLayoutParams(params);
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setMessage();
				break;
			case 102:
				goToMain();
				break;

			// A timeout shows only a toast, and the list gets no adapter.
			case 103:
				Toast.makeText(HelpList.this, "连接服务器超时", 500).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 提示登录异常 重新登录
	 */
	private void goToMain() {
		// Same as in HelpAndFeedback: MainActivity starts in a new task with msg 400, and this
		// activity is not finished here.
		Toast.makeText(this, "登录异常，请重新登录", Toast.LENGTH_LONG).show();
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("msg", 400);
		intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
