/*
 * Shows a product's repayment schedule as a paged list with pull-to-refresh and pull-to-load-more.
 * onCreate finds the views, reads the product id from the intent and fetches page 1. A refresh
 * resets to page 1 and a load-more asks for the next page. getHttp calls getMap, which sends the
 * product id, the page and a page size of 15 to the repayment-list endpoint and parses the reply;
 * getHttp then switches between the list container and the empty-state text and rebuilds the
 * adapter. Rows size their four cells to the measured widths of the header labels so the columns
 * line up.
 */
package com.zx.xrs.invest;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.pulltorefresh.PullToRefreshLayout;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public class HKViewActivity extends Activity {
	private ListView listview;
	private String id;
	private ListAdapterScience adapter;
	/**
	 * Static, so shared by every instance of this activity: list holds only the latest page
	 * fetched by load-more, and data holds all rows shown. A failed fetch leaves whichever one was
	 * assigned null.
	 */
	public static List<Map<String, Object>> list = null;
	public static List<Map<String, Object>> data = null;
	private PullToRefreshLayout pulllistview;
	/**
	 * Number of the last page requested; it starts at 1 and a refresh resets it to 1.
	 */
	private int pager = 1;
	private TextView invest_time;
	/**
	 * Natural widths of the four header labels, measured once in initview and applied to the
	 * matching cell of each row in getView.
	 */
	private int width_time;
	private int width_money;
	private int width_status;
	private int width_date;
	private TextView invest_money;
	private TextView invest_status;
	private TextView invest_date;
	private TextView zanwu;
	private LinearLayout ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏

		this.setContentView(R.layout.invest_record);
		// 初始化控件
		initview();

		// The id must be set before getHttp, because getMap sends it as ptp_inve_product_id.
		// initview must run first too, because getHttp changes ll, zanwu and listview.
		id = getIntent().getStringExtra("ptp_inve_product_id");

		// 获取回款信息
		getHttp(1, pager);

	}

	public void initview() {
		pulllistview = (PullToRefreshLayout) findViewById(R.id.refresh);
		ll = (LinearLayout) findViewById(R.id.ll);
		zanwu = (TextView) findViewById(R.id.zanwu);
		listview = (ListView) findViewById(R.id.content_view);
		invest_time = (TextView) findViewById(R.id.invest_time);
		invest_money = (TextView) findViewById(R.id.invest_money);
		invest_status = (TextView) findViewById(R.id.invest_status);
		invest_date = (TextView) findViewById(R.id.invest_date);

		// 设置上下拉监听
		pulllistview.setOnRefreshListener(new Listener());
		// Measured here, before any adapter exists, so the widths are ready when getView first
		// inflates a row.
		width_time = GetWidth(invest_time);
		width_money = GetWidth(invest_money);
		width_status = GetWidth(invest_status);
		width_date = GetWidth(invest_date);

	}

	/**
	 * LIstView 操作监听器
	 */
	public class Listener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

			// The Handler binds to the looper of the thread running onRefresh, so refreshFinish
			// runs as a later message, after getHttp below has already returned and the list has
			// been rebuilt.
			Handler refresHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.refreshFinish(0);
					}
				}
			};
			// A refresh always starts over from page 1, and getHttp in mode 1 clears both lists.
			pager = 1;
			getHttp(1, pager);
			refresHandler.sendEmptyMessage(1);

		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			Handler loadHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.loadmoreFinish(0);
					}

				}
			};
			// The page advances before the fetch and steps back when the fetch fails.
			pager++;
			getHttp(2, pager);
			// Only a null list steps the page back. An empty but successful page keeps it
			// advanced: if page 2 comes back empty, pager stays 2 and the next load-more asks for
			// page 3.
			if (list == null) {
				pager--;
			}
			loadHandler.sendEmptyMessage(1);

		}
	}

	@SuppressWarnings("unchecked")
	private void getHttp(int empty, int pager) {
		if (empty == 1) {
			if (data != null) {
				data.clear();

			}
			if (list != null) {
				list.clear();
			}
			// If this fetch fails, data becomes null, so the empty-state text is shown and the
			// adapter reports no rows.
			data = getMap(pager);

		} else {
			if (list != null) {
				list.clear();
			}
			list = getMap(pager);

			// 请求失败时结果为 null
			if (data != null && list != null) {
				// addAll copies the page's rows into data, so clearing list on the next load-more
				// does not remove them from data.
				data.addAll(list);
			}
		}

		// Example: a first page of 3 rows shows ll and hides zanwu; a null or empty data does the
		// reverse.
		if ((data != null) && (data.size() > 0)) {
			ll.setVisibility(View.VISIBLE);
			zanwu.setVisibility(View.GONE);
		} else {
			zanwu.setVisibility(View.VISIBLE);
			ll.setVisibility(View.GONE);
		}
		// A new adapter is set after every fetch, so the ListView is rebound to the current data
		// list each time.
		adapter = new ListAdapterScience(data);
		listview.setAdapter(adapter);
	}

	/**
	 * 获取回款集合信息
	 * 
	 * @param pager
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private List<Map<String, Object>> getMap(int pager) {
		// Stays null when HttpException or ConnectTimeoutException is caught; callers treat null
		// as a failed fetch.
		List<Map<String, Object>> lists = null;
		Map<String, String> send = new HashMap<String, String>();
		send.put("ptp_inve_product_id", id);
		// The page is sent as its decimal string, so pager 3 becomes "3", and 15 rows are asked
		// for per page.
		send.put("page", pager + "");
		send.put("page_size", "15");
		String Str;
		try {
			Str = HttpClientUtil.getMsg(getApplicationContext(), "/info/getProRepayListForApp.dos", send);
			lists = HttpClientUtil.handleMsg(Str, List.class);
		} catch (HttpException e) {
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}

		return lists;
	}

	/**
	 * getCount and getItem read the static data field, while getView reads datas, the list passed
	 * in. getHttp always passes data, so both refer to the same list until the next mode-1 fetch
	 * assigns a new one and sets a new adapter.
	 */
	class ListAdapterScience extends BaseAdapter {
		List<Map<String, Object>> datas = null;

		public ListAdapterScience(List<Map<String, Object>> data) {
			datas = data;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int postion) {
			return data.get(postion);
		}

		@Override
		public long getItemId(int postion) {
			return postion;
		}

		@Override
		public View getView(int postion, View convertView, ViewGroup parent) {
			Map<String, Object> map = datas.get(postion);
			ViewHolder holder;
			// Only a newly inflated row gets its cell widths set. A recycled row keeps the widths
			// it was created with, and the holder in its tag saves repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.invest_record_details, null);
				holder.invest_time_notes = (TextView) convertView.findViewById(R.id.invest_people_notes);
				holder.invest_money_notes = (TextView) convertView.findViewById(R.id.invest_money_notes);
				holder.invest_status_notes = (TextView) convertView.findViewById(R.id.invest_status_notes);
				holder.invest_date_notes = (TextView) convertView.findViewById(R.id.invest_date_notes);
				holder.child_zanwu = (TextView) convertView.findViewById(R.id.child_zanwu);
				holder.invest_time_notes.setWidth(width_time);
				holder.invest_money_notes.setWidth(width_money);
				holder.invest_status_notes.setWidth(width_status);
				holder.invest_date_notes.setWidth(width_date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each cell shows the map value for its key through CommonUtils.getO.
			holder.invest_time_notes.setText(CommonUtils.getO(map, "eamed_date"));
			holder.invest_money_notes.setText(CommonUtils.getO(map, "to_repay"));
			holder.invest_status_notes.setText(CommonUtils.getO(map, "repay_status"));
			holder.invest_date_notes.setText(CommonUtils.getO(map, "act_eamed_date"));
			// child_zanwu is hidden on every row but the last.
			if (postion < (data.size() - 1)) {
				// Example: with 4 rows, positions 0 to 2 take this branch and only position 3
				// shows child_zanwu.
				holder.child_zanwu.setVisibility(View.GONE);
			} else {
				holder.child_zanwu.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

	public class ViewHolder {
		TextView invest_time_notes;
		TextView invest_money_notes;
		TextView invest_status_notes;
		TextView invest_date_notes;
		TextView child_zanwu;
	}

	/**
	 * 获取TextView的宽度
	 */
	public int GetWidth(TextView v) {
		// UNSPECIFIED specs let the view take its natural size, so the 0 sizes are ignored and
		// getMeasuredWidth returns the width the label's text needs.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
		int width = v.getMeasuredWidth();
		return width;
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void back(View v) {
		this.finish();
	}

}
