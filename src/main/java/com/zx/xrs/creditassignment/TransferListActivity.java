/*
 * Lists transferable claims from the server in a pull-to-refresh ListView. Every load, whether
 * first, pull-down or pull-up, requests page 1 with a growing page_size and replaces the whole
 * list. obtinMsg sends the request, and its callback passes the raw JSON text, or null on error,
 * to mHandler with the load flag as what. mHandler stops the matching animation, parses the text
 * with JsonToList, adds a no-more row when needed and refreshes the adapter. Tapping a row that
 * has an assign id opens ConfirmBuyActivity with that id.
 */
package com.zx.xrs.creditassignment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zx.xrs.bindview.BindView;
import com.zx.xrs.bindview.BindViewM;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpListenerImpl;
import com.zx.xrs.pulltorefresh.PullToRefreshLayout;
import com.zx.xrsa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 债权转让列表：可购买的转让债权，点击进入确认购买
 */
@SuppressLint("HandlerLeak")
public class TransferListActivity extends Activity {

	// 页面控件
	@BindView(id = R.id.lv_transferlist)
	private ListView lv_transferlist = null;
	/**
	 * Both fields are filled by BindViewM.initBindView in onCreate and stay null until then.
	 */
	@BindView(id = R.id.ll_transferlist_refreshview)
	private PullToRefreshLayout pulllistview = null;

	/**
	 * Replaced by a new list on each result; the adapter reads this field on every call, so it
	 * follows the swap.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private TransferListAdapter adapter = null;

	// 分页控制变量：page 固定为 1，加载更多时 page_size 加 10，重新取整个列表
	private int page = 1;
	private int page_size = 10;
	private int lastPageSize = 0; // 上次返回的记录条数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_transfer_list);

		// Must come after setContentView, since the bound views are looked up in the content view.
		BindViewM.initBindView(this);

		adapter = new TransferListAdapter();
		lv_transferlist.setAdapter(adapter);
		lv_transferlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// "没有更多"一行没有债权id
				Object assignId = data.get(position).get("ptp_user_invest_assign_id");
				// Skips the no-more row, whose map holds only the no_moer_msg key.
				if (assignId != null) {
					Intent intent = new Intent(TransferListActivity.this, ConfirmBuyActivity.class);
					intent.putExtra("ptp_user_invest_assign_id", assignId.toString());
					startActivity(intent);
				}
			}
		});
		pulllistview.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// A pull-down goes back to the first 10 rows.
				page_size = 10;
				obtinMsg(2);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Requests page 1 again with 10 more rows than before: 10, then 20, then 30.
				page_size = page_size + 10;
				obtinMsg(3);
			}
		});

		obtinMsg(1);
	}

	// 获取列表 flag: 1 首次加载, 2 下拉刷新, 3 上拉加载
	private void obtinMsg(final int flag) {
		Map<String, String> sendmodel = new HashMap<String, String>();
		// Sent as strings; after one load more, for example, page is 1 and page_size is 20.
		sendmodel.put("page", page + "");
		sendmodel.put("page_size", page_size + "");

		HttpClientUtil.getMsgNew(getApplicationContext(), "/info/getAssignListForApp_v3.dos", sendmodel,
				new HttpListenerImpl() {
					@Override
					public void onSuccess(Map<String, Object> maps) {
						// The flag travels as what, so mHandler knows which animation to stop;
						// return_msg holds the JSON array text.
						mHandler.obtainMessage(flag, maps.get("return_msg").toString()).sendToTarget();
					}

					@Override
					public void onError(Map<String, Object> retErrorMap) {
						// 出错时也要结束刷新状态
						mHandler.obtainMessage(flag, null).sendToTarget();
						super.onError(retErrorMap);
					}
				});
	}

	// 转换结果集合
	private List<Map<String, Object>> JsonToList(String result) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			// A malformed array, or an item missing any of the six keys, throws; the list then
			// holds only the items read before that point.
			JSONArray array = new JSONArray(result);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				// Every value is kept as a string, including the numeric ones.
				map.put("ptp_user_invest_assign_id", obj.getString("ptp_user_invest_assign_id"));
				map.put("pro_name", obj.getString("pro_name"));
				map.put("product_interest", obj.getString("product_interest"));
				map.put("left_period", obj.getString("left_period"));
				map.put("rest_amount", obj.getString("rest_amount"));
				map.put("transfer_coef", obj.getString("transfer_coef"));
				list.add(map);
			}
		} catch (JSONException e) {
		}
		return list;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				// Passes 1 when the request failed and 0 when it succeeded; a first load (what 1)
				// has no animation to stop.
				pulllistview.refreshFinish(msg.obj == null ? 1 : 0);
			} else if (msg.what == 3) {
				pulllistview.loadmoreFinish(msg.obj == null ? 1 : 0);
			}
			// A failed request leaves the current list on screen unchanged.
			if (msg.obj == null) {
				return;
			}
			data = JsonToList(msg.obj.toString());
			// 首次不足10条，或加载更多后条数没有增加，显示"没有更多数据信息"
			boolean noMore = msg.what == 3 ? data.size() == lastPageSize : data.size() < page_size;
			// Saved before the no-more row is added, so the next comparison counts only real rows.
			lastPageSize = data.size();
			if (noMore) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("no_moer_msg", "没有更多数据信息");
				data.add(map);
			}
			adapter.notifyDataSetChanged();
		}
	};

	// 列表适配器
	class TransferListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated and looked up once, then reused through the holder kept in the
			// tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(TransferListActivity.this).inflate(R.layout.listitem_transferlist,
						parent, false);
				holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_transferlist_item);
				holder.pro_name = (TextView) convertView.findViewById(R.id.tv_transferlist_name);
				holder.product_interest = (TextView) convertView.findViewById(R.id.tv_transferlist_interest);
				holder.left_period = (TextView) convertView.findViewById(R.id.tv_transferlist_period);
				holder.rest_amount = (TextView) convertView.findViewById(R.id.tv_transferlist_amount);
				holder.transfer_coef = (TextView) convertView.findViewById(R.id.tv_transferlist_coef);
				holder.nomore = (TextView) convertView.findViewById(R.id.tv_transferlist_nomore);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> map = data.get(position);
			// Both branches set both visibilities, because a reused row may last have shown the
			// other kind.
			if (map.get("no_moer_msg") != null) {
				holder.ll_item.setVisibility(View.GONE);
				holder.nomore.setVisibility(View.VISIBLE);
			} else {
				holder.ll_item.setVisibility(View.VISIBLE);
				holder.nomore.setVisibility(View.GONE);
				holder.pro_name.setText("" + map.get("pro_name"));
				// Each stored string gets its unit and a caption on a second line.
				holder.product_interest.setText(map.get("product_interest") + "%\n年化收益");
				holder.left_period.setText(map.get("left_period") + "个月\n剩余期限");
				holder.rest_amount.setText(map.get("rest_amount") + "元\n可投金额");
				holder.transfer_coef.setText("转让系数" + map.get("transfer_coef") + "%");
			}
			return convertView;
		}

		class ViewHolder {
			LinearLayout ll_item;
			TextView pro_name, product_interest, left_period, rest_amount, transfer_coef, nomore;
		}
	}

	public void back(View v) {
		this.finish();
	}
}
