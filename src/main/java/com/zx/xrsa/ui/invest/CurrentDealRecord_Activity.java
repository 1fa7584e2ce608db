/*
 * Shows a product's transaction records in a pull-to-refresh list, fifteen per page, for the
 * product_id passed in the launching intent. Each request goes through getHttpStr, and
 * DealRecordListener passes the response's return_msg text to the handler as message 200. UpdateUI
 * then parses it and rebuilds the adapter. Refresh resets pager to 1 and replaces the rows, while
 * load more increments pager and appends to data. Header widths measured once in setLayout size
 * each row's columns so they line up.
 */
package com.zx.xrsa.ui.invest;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpListenerImpl;
import com.zx.xrs.pulltorefresh.PullToRefreshLayout;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 投资人——活期产品——详情——交易记录表
 */
public class CurrentDealRecord_Activity extends Activity {

	private ListView listview;
	private TextView invest_people, invest_money, invest_time, invest_status,
			zanwu;
	private LinearLayout ll;
	private PullToRefreshLayout pulllistview;
	private String product_id;
	/**
	 * Last requested page; refresh sets it to 1 and each load more adds one before requesting.
	 */
	private int pager = 1;
	private DealRecordAdapter adapter;

	// 参数
	private int width_people, width_money, width_time, width_status;
	/**
	 * Static, so data and list are shared by every instance of this activity and keep their
	 * contents between launches. data holds all rows shown so far; list holds only the newest
	 * response's rows.
	 */
	private static List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(); // 本次请求返回的记录
	/**
	 * true for refresh (replace rows), false for load more (append); read by UpdateUI when the
	 * response arrives.
	 */
	private boolean isupdate = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.invest_current_product_dealrecord);
		// 获取产品ID
		product_id = getIntent().getStringExtra("product_id");
		setLayout();
		// 获取数据
		getHttpStr(1);
	}

	private Handler Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 200:
				Log.i("活期产品交易记录：", msg.obj.toString());
				UpdateUI(msg.obj.toString());
				break;

			default:
				break;
			}
		}
	};

	// 刷新页面信息
	private void UpdateUI(String str) {
		System.out.println("活期产品交易记录" + str);
		Map<String, Object> map = HttpClientUtil.handleMsg(str, Map.class);

		// Handles only ret_code 000; otherwise it toasts ret_msg and leaves the list untouched.
		if ("000".equals(CommonUtils.getO(map, "ret_code"))) {
			// 刷新或加载，将LIST覆盖为空
			if (list != null) {
				// Clears the previous list object before replacing it; if the response has no
				// Rows, list stays that cleared object and reads as empty.
				list.clear();
			}

			if (map.get("Rows") != null && map.containsKey("Rows")) {
				list = (List<Map<String, Object>>) map.get("Rows");
			}

			// 获取数据
			if (isupdate) {
				// 刷新或加载，将DATA覆盖为空
				if (data != null) {
					data.clear();
				}

				// 按初始化LIST中获得的数据来
				if (list != null && list.size() > 0) {
					// Only a non-empty page shows the table and hides the empty notice; an empty
					// refresh leaves both visibility states as they were.
					data.addAll(list);
					ll.setVisibility(View.VISIBLE);
					zanwu.setVisibility(View.GONE);
				}

				// 数据准备完毕，开始读入
				List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
				lists = list;
				// On refresh the adapter is bound to list itself, whose contents match data at
				// this point.
				adapter = new DealRecordAdapter(lists);
				listview.setAdapter(adapter);

			} else {
				// 加载更多，用data重建adapter
				data.addAll(list);
				// Load more appends and rebinds to data, so the view shows every page fetched;
				// e.g. pages of 15 and 7 give 22 rows.
				adapter = new DealRecordAdapter(data);
				listview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					CommonUtils.getO(map, "ret_msg"), 500).show();
		}
	}

	// 初始化控件
	private void setLayout() {
		pulllistview = (PullToRefreshLayout) findViewById(R.id.refresh);
		ll = (LinearLayout) findViewById(R.id.ll);
		zanwu = (TextView) findViewById(R.id.zanwu);
		listview = (ListView) findViewById(R.id.content_view); // 列表显示控件
		invest_people = (TextView) findViewById(R.id.invest_people);
		invest_money = (TextView) findViewById(R.id.invest_money);
		invest_time = (TextView) findViewById(R.id.invest_time);
		invest_status = (TextView) findViewById(R.id.invest_status);
		pulllistview.setOnRefreshListener(new Listener());

		// 测量表头宽度，列表各列与之对齐
		width_people = GetWidth(invest_people);
		width_money = GetWidth(invest_money);
		width_time = GetWidth(invest_time);
		width_status = GetWidth(invest_status);
	}

	public class Listener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			Handler refresHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					if (msg.what == 1) {
						pullToRefreshLayout
								.refreshFinish(0);
					}
				}
			};

			// The stop message is sent right after getHttpStr returns, not from the response
			// callback, so stopping the spinner is not tied to the response arriving.
			pager = 1;
			isupdate = true;
			getHttpStr(pager);
			refresHandler.sendEmptyMessage(1); // 停刷
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// 加载更多操作
			Handler loadHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout
								.loadmoreFinish(0);
					}
				}
			};

			// pager stays advanced even if this page comes back empty.
			pager = pager + 1;
			isupdate = false;
			getHttpStr(pager);
			loadHandler.sendEmptyMessage(1); // 停刷
		}
	}

	/**
	 * Requests page pagers of fifteen records for product_id; the reply arrives through
	 * DealRecordListener, not as a return value.
	 */
	private void getHttpStr(int pagers) {
		Map<String, String> sendmodel = new HashMap<String, String>();

		// 产品id
		sendmodel.put("ptp_inve_product_id", product_id);

		// 页数
		sendmodel.put("page", String.valueOf(pagers));

		// 每页显示记录数量
		sendmodel.put("page_size", 15 + "");

		Log.i("活期交易记录pager：", pagers + "");

		HttpClientUtil.getMsgNew(getApplicationContext(), "/current/getCurrentTradeInfoForApp.dos", sendmodel, new DealRecordListener());
	}

	class DealRecordListener extends HttpListenerImpl {
		public void onSuccess(Map<String, Object> map) {
			// Forwards only return_msg as text; UpdateUI parses it again with handleMsg.
			String str = map.get("return_msg").toString();

			Message msg = new Message();
			msg.obj = str;
			msg.what = 200;
			Handler.sendMessage(msg);
		}
	}

	/**
	 * Measures the view with both specs UNSPECIFIED and returns the resulting natural width in
	 * pixels.
	 */
	public int GetWidth(TextView view) {
		int width = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(width, height);
		int _width = view.getMeasuredWidth();
		return _width;
	}

	// 子列表的适配器
	class DealRecordAdapter extends BaseAdapter {

		/**
		 * Keeps the list passed in without copying, so later changes to that list appear after
		 * notifyDataSetChanged or rebinding.
		 */
		List<Map<String, Object>> datas = null;

		public DealRecordAdapter(List<Map<String, Object>> data) {
			datas = data;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int postion) {
			return datas.get(postion);
		}

		@Override
		public long getItemId(int postion) {

			return postion;
		}

		public View getView(int postion, View view, ViewGroup arg2) {
			ViewHolder holder;
			Map<String, Object> map = datas.get(postion);

			// Rows are inflated once and reused through the ViewHolder tag; column widths are set
			// only at inflation.
			if (view == null) {
				holder = new ViewHolder();
				view = getLayoutInflater().inflate(
						R.layout.invest_record_details, null);
				holder.invest_people_notes = (TextView) view
						.findViewById(R.id.invest_people_notes);
				holder.invest_money_notes = (TextView) view
						.findViewById(R.id.invest_money_notes);
				// Field names and view ids differ here: the time field holds invest_status_notes
				// and the status field holds invest_date_notes; setText below goes by the fields.
				holder.invest_time_notes = (TextView) view
						.findViewById(R.id.invest_status_notes);
				holder.invest_status_notes = (TextView) view
						.findViewById(R.id.invest_date_notes);
				holder.child_zanwu = (TextView) view.findViewById(R.id.child_zanwu);

				holder.invest_people_notes.setWidth(width_people);
				holder.invest_money_notes.setWidth(width_money);
				holder.invest_time_notes.setWidth(width_time);
				holder.invest_status_notes.setWidth(width_status);
				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();
			}

			// 控制「暂无记录」显示
			if (list != null && list.size() > 0 && !"".equals(list)) {
				// The empty-records marker depends on the newest response, not on this row. When
				// that response had no rows, only the last row shows it; e.g. a load more
				// returning nothing after 15 rows shows it under position 14.
				holder.child_zanwu.setVisibility(View.GONE);
			} else {
				if (postion == datas.size() - 1) {
					holder.child_zanwu.setVisibility(View.VISIBLE);
				} else {
					holder.child_zanwu.setVisibility(View.GONE);
				}
			}

			// 设置各列内容
			holder.invest_people_notes.setText(CommonUtils.getO(map, "invest_user"));
			holder.invest_money_notes.setText(CommonUtils.getO(map, "earned_amount_fmt"));
			holder.invest_time_notes.setText(CommonUtils.getO(map, "app_date"));
			holder.invest_status_notes.setText(CommonUtils.getO(map, "state"));
			return view;
		}
	}

	/**
	 * Caches a row's five text views so reused rows skip repeated findViewById calls.
	 */
	public class ViewHolder {
		TextView invest_people_notes, invest_money_notes, invest_time_notes,
				invest_status_notes, child_zanwu;
	}

	/**
	 * Closes this screen.
	 */
	public void back(View view) {
		finish();// 关闭当前活动
	}

}
