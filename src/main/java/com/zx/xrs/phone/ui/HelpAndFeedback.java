/*
 * Shows the help home screen: a greeting chosen by the hour, five entry tiles, and a list of help
 * topics loaded from the server on a background thread. The thread stores the parsed result in the
 * list field and posts a code to handler. Handler runs on the UI thread and either builds the
 * adapter and attaches every click listener through setMessage, shows a toast, or sends the user
 * to MainActivity to log in again. Entries open HelpList with a title and module id, or open
 * Feedback; topics open Solution. Clicking the help_feedback_re header toggles the topic list
 * between three rows and its full height.
 */
package com.zx.xrs.phone.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrsa.MainActivity;
import com.zx.xrsa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 帮助与反馈
 * 
 */
@SuppressLint("HandlerLeak")
public class HelpAndFeedback extends Activity implements OnClickListener {

	/**
	 * Header that toggles the topic list; it only reacts to clicks once setMessage has run.
	 */
	private RelativeLayout re;
	private TextView hello;
	private TextView button;
	/**
	 * Each tile listens for clicks on both its layout and its text view, and both open the same
	 * screen.
	 */
	private LinearLayout accountLayout, investmentLayout, loanLayout,
			termLayout, feedLayout;
	private ListView listView;
	private View view;
	/**
	 * Visible while the list is collapsed; inIt sets its height to half the display height.
	 */
	private LinearLayout heightLayout;
	private LinearLayout smallLayout;
	private TextView accountText, investmentText, loanText, termText, feedText;
	/**
	 * True while the topic list is sized to all its rows; only clicks on re change it.
	 */
	private boolean isOpen = false;

	/**
	 * Each row is a map that is read by the keys "title" and "ptp_infopage_head_id".
	 */
	private List<Map<String, Object>> list;
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_help_and_feedback);
		// Must be set before the loading thread starts. When the request throws, getData never
		// assigns list, so MyAdapter is then given this empty list and shows zero rows.
		list = new ArrayList<Map<String, Object>>();

		inIt();
	}

	private void inIt() {

		re = (RelativeLayout) findViewById(R.id.help_feedback_re);
		hello = (TextView) findViewById(R.id.help_and_feedback_hello_text);

		button = (TextView) findViewById(R.id.help_feedback_button);

		accountLayout = (LinearLayout) findViewById(R.id.help_feedback_account_problem);

		investmentLayout = (LinearLayout) findViewById(R.id.help_feedback_investment_issues);

		loanLayout = (LinearLayout) findViewById(R.id.help_feedback_borrowing_problem);

		termLayout = (LinearLayout) findViewById(R.id.help_feedback_noun_interpretation);

		feedLayout = (LinearLayout) findViewById(R.id.help_feedback_feedback);

		listView = (ListView) findViewById(R.id.help_feedback_list);

		view = findViewById(R.id.help_feedback_view);

		view.setVisibility(View.GONE);

		accountText = (TextView) findViewById(R.id.help_feedback_account_text);

		investmentText = (TextView) findViewById(R.id.help_feedback_investment_text);

		loanText = (TextView) findViewById(R.id.help_feedback_borrowing_text);

		termText = (TextView) findViewById(R.id.help_feedback_noun_text);

		feedText = (TextView) findViewById(R.id.help_feedback_feedback_text);

		// 设置各入口上方的图标
		Drawable accountdDrawable = getResources().getDrawable(
				R.drawable.help_account_question);
		// setCompoundDrawables draws nothing without bounds, so every icon gets fixed 100x100
		// bounds before it is attached.
		accountdDrawable.setBounds(0, 0, 100, 100);
		accountText.setCompoundDrawables(null, accountdDrawable, null, null);

		Drawable investmentdDrawable = getResources().getDrawable(
				R.drawable.help_touzi_question);
		investmentdDrawable.setBounds(0, 0, 100, 100);
		investmentText.setCompoundDrawables(null, investmentdDrawable, null,
				null);

		Drawable loanDrawable = getResources().getDrawable(
				R.drawable.help_jiekuan_question);
		loanDrawable.setBounds(0, 0, 100, 100);
		loanText.setCompoundDrawables(null, loanDrawable, null, null);

		Drawable termdDrawable = getResources().getDrawable(
				R.drawable.help_jieshi_question);
		termdDrawable.setBounds(0, 0, 100, 100);
		termText.setCompoundDrawables(null, termdDrawable, null, null);

		Drawable feeddDrawable = getResources().getDrawable(
				R.drawable.help_things);
		feeddDrawable.setBounds(0, 0, 100, 100);
		feedText.setCompoundDrawables(null, feeddDrawable, null, null);

		// The greeting follows the device clock at creation time and is not refreshed later.
		hello.setText("客官，" + getTime() + "！您遇到下面这些问题了吗？");

		heightLayout = (LinearLayout) findViewById(R.id.help_feedback_height_linearLayout);
		WindowManager winManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		LayoutParams layoutParams = heightLayout.getLayoutParams();
		// Half the display height in pixels; for example, a 1920-pixel display gives 960.
		layoutParams.height = winManager.getDefaultDisplay().getHeight() / 2;

		smallLayout = (LinearLayout) findViewById(R.id.help_feedback_small_linearLayout);
		// Stays hidden until the list is expanded.
		smallLayout.setVisibility(View.GONE);

		// The request runs off the main thread and reports back only through handler codes: 1 for
		// loaded, 102 for re-login, 103 for timeout, 104 for other request errors.
		new Thread() {
			@Override
			public void run() {
				try {
					// getData assigns list on this worker thread; the message sent right after it
					// lets the UI thread read the new value.
					getData();
					handler.sendEmptyMessage(1);
				} catch (ConnectTimeoutException e) {
					handler.sendEmptyMessage(103);
					e.printStackTrace();
				} catch (HttpException e) {
					// Only the "seesion_out" type leads to re-login. Any other HttpException shows
					// an error message and still attaches the click listeners.
					if (e.getException_type().equals("seesion_out")) {
						handler.sendEmptyMessage(102);
					} else {
						handler.sendEmptyMessage(104);
					}
					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * Buckets the current local hour: 0–5, 6–10, 11–12 and 13–17 each get their own greeting, and
	 * 18–23 falls through to the evening one. For example, hour 12 gives the noon greeting and
	 * hour 18 the evening greeting.
	 */
	private String getTime() {
		Time t = new Time();
		t.setToNow(); // 取得系统时间。
		int hour = t.hour;
		if (hour < 6 && hour >= 0)
			return "凌晨好";
		else if (hour < 11 && hour >= 6)
			return "上午好";
		else if (hour < 13 && hour >= 11)
			return "中午好";
		else if (hour < 18 && hour >= 13)
			return "下午好";
		else
			return "晚上好";
	}

	/**
	 * Sends inforpage_range=1 to the help-info endpoint and parses the reply. If either call
	 * throws, list keeps its previous value.
	 */
	private void getData() throws ConnectTimeoutException, HttpException {

		Map<String, String> map = new HashMap<String, String>();
		map.put("inforpage_range", "1");
		String responseMsg = HttpClientUtil.getMsg(this,
				"/mobile/user/getHelpInfos.dos", map);
		// The result is a raw List; setMessage and the item click both treat each element as a
		// map.
		list = HttpClientUtil.handleMsg(responseMsg, List.class);

	}

	/**
	 * Runs on the UI thread once loading ends. All listeners are attached here, so taps made
	 * before loading finishes do nothing, and adapter is never null inside onClick.
	 */
	private void setMessage() {
		// The adapter wraps the same list object, so a row position indexes both of them.
		adapter = new MyAdapter(list);
		listView.setAdapter(adapter);

		// With more than three topics the list starts at the height of three rows. With three or
		// fewer it keeps its layout height.
		if (adapter.getCount() > 3) {
			setPullLvHeight(listView, 3);
		}

		re.setOnClickListener(this);
		accountLayout.setOnClickListener(this);
		investmentLayout.setOnClickListener(this);
		loanLayout.setOnClickListener(this);
		termLayout.setOnClickListener(this);
		feedLayout.setOnClickListener(this);

		accountText.setOnClickListener(this);
		investmentText.setOnClickListener(this);
		loanText.setOnClickListener(this);
		termText.setOnClickListener(this);
		feedText.setOnClickListener(this);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent solution = new Intent(HelpAndFeedback.this,
						Solution.class);
				// arg2 is the clicked row's position in list; its id is passed on as a string.
				solution.putExtra("ptp_infopage_head_id", list.get(arg2)
						.get("ptp_infopage_head_id").toString());
				startActivity(solution);

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Expanding shows view and smallLayout, hides heightLayout and sizes the list to every
		// row. Collapsing reverses this, and shrinks the list back to three rows only when more
		// than three exist.
		case R.id.help_feedback_re:
			if (isOpen) {
				if (adapter.getCount() > 3) {
					setPullLvHeight(listView, 3);
				}
				view.setVisibility(View.GONE);
				heightLayout.setVisibility(View.VISIBLE);
				smallLayout.setVisibility(View.GONE);
				button.setBackgroundResource(R.drawable.account_point_down);
				isOpen = false;
			} else {
				view.setVisibility(View.VISIBLE);
				heightLayout.setVisibility(View.GONE);
				smallLayout.setVisibility(View.VISIBLE);
				button.setBackgroundResource(R.drawable.account_point_on);
				setPullLvHeight(listView, 0);
				isOpen = true;
			}
			break;

		// Module ids 10 to 13 tell HelpList which category to request. Each tile and its text view
		// send the same id.
		case R.id.help_feedback_account_problem:
			Intent account = new Intent(this, HelpList.class);
			account.putExtra("title", "账户问题");
			account.putExtra("ptp_info_module_id", "10");
			startActivity(account);
			break;
		case R.id.help_feedback_investment_issues:
			Intent investment = new Intent(this, HelpList.class);
			investment.putExtra("title", "投资问题");
			investment.putExtra("ptp_info_module_id", "11");
			startActivity(investment);
			break;
		case R.id.help_feedback_borrowing_problem:
			Intent borrowing = new Intent(this, HelpList.class);
			borrowing.putExtra("title", "借款问题");
			borrowing.putExtra("ptp_info_module_id", "12");
			startActivity(borrowing);
			break;
		case R.id.help_feedback_noun_interpretation:
			Intent noun = new Intent(this, HelpList.class);
			noun.putExtra("title", "名词解释");
			noun.putExtra("ptp_info_module_id", "13");
			startActivity(noun);
			break;
		// Feedback receives only a title and no module id.
		case R.id.help_feedback_feedback:
			Intent feedback = new Intent(this, Feedback.class);
			feedback.putExtra("title", "意见反馈");
			startActivity(feedback);
			break;
		case R.id.help_feedback_account_text:
			Intent accountText = new Intent(this, HelpList.class);
			accountText.putExtra("title", "账户问题");
			accountText.putExtra("ptp_info_module_id", "10");
			startActivity(accountText);
			break;
		case R.id.help_feedback_investment_text:
			Intent investmentText = new Intent(this, HelpList.class);
			investmentText.putExtra("title", "投资问题");
			investmentText.putExtra("ptp_info_module_id", "11");
			startActivity(investmentText);
			break;
		case R.id.help_feedback_borrowing_text:
			Intent borrowingText = new Intent(this, HelpList.class);
			borrowingText.putExtra("title", "借款问题");
			borrowingText.putExtra("ptp_info_module_id", "12");
			startActivity(borrowingText);
			break;
		case R.id.help_feedback_noun_text:
			Intent nounText = new Intent(this, HelpList.class);
			nounText.putExtra("title", "名词解释");
			nounText.putExtra("ptp_info_module_id", "13");
			startActivity(nounText);
			break;
		case R.id.help_feedback_feedback_text:
			Intent feedbackText = new Intent(this, Feedback.class);
			feedbackText.putExtra("title", "意见反馈");
			startActivity(feedbackText);
			break;
		default:
			break;
		}

	}

	class MyAdapter extends BaseAdapter {
		private List<Map<String, Object>> list;

		public MyAdapter(List<Map<String, Object>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {

			// A null list counts as zero rows.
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
			// A row is inflated only when no recycled view is passed in; otherwise the Holder
			// stored in the view's tag is reused.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(HelpAndFeedback.this).inflate(
						R.layout.item_help_feedback, null);
				holder.textView = (TextView) convertView
						.findViewById(R.id.item_help_feedback_text);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Each row shows the value stored under the "title" key of its map.
			holder.textView.setText(list.get(position).get("title").toString());
			return convertView;
		}

		public class Holder {
			public TextView textView;
		}
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Sets the list height from measured rows. With acount 3 the first three rows are summed;
	 * otherwise all rows are summed. For example, three 60-pixel rows, a 2-pixel divider and 5
	 * rows in total give 180 + 2*2 = 184.
	 */
	private void setPullLvHeight(ListView pull, int acount) {
		int len = adapter.getCount();
		int height = 0;
		for (int i = 0; i < (acount == 3 ? acount : len); i++) {
			View listItem = adapter.getView(i, null, pull);
			// measure(0, 0) passes unspecified specs, so each row reports its natural height.
			listItem.measure(0, 0);
			height += listItem.getMeasuredHeight();
		}
		LayoutParams params = pull.getLayoutParams();
		// The divider term counts only the rows that were measured.
		params.height = height
				+ (pull.getDividerHeight() * ((acount == 3 ? acount : len) - 1));
		// Applying the params gives the ListView a fixed pixel height.
		pull.setLayoutParams(params);
	}

	@SuppressLint("HandlerLeak")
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

			// A timeout shows only a toast. setMessage is not called, so no listeners are attached
			// and the list gets no adapter.
			case 103:
				Toast.makeText(HelpAndFeedback.this, "连接服务器超时", 500).show();
				break;
			case 104:
				Toast.makeText(HelpAndFeedback.this, "获取数据失败", 500).show();
				setMessage();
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
		// Starts MainActivity in a new task, kept out of recents, with msg 400 as an extra. This
		// activity itself is not finished here.
		Toast.makeText(this, "登录异常，请重新登录", Toast.LENGTH_LONG).show();
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("msg", 400);
		intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

}
