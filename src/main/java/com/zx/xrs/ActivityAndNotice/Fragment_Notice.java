/*
 * Shows paged system announcements with pull-to-refresh and load-more. onActivityCreated finds the
 * views, then fetches page 1; getHttpStr fetches the page in pager_ and hands the result to
 * updateUI, where flag 100 replaces the list and flag 200 appends a page. The static data holds
 * every row shown, while list holds only the most recently fetched page, which getView uses to
 * decide where the end-of-list marker goes. NoticeListener drives both modes and tells the refresh
 * control when each finishes.
 */
package com.zx.xrs.ActivityAndNotice;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.phone.ui.NoticeActivity;
import com.zx.xrs.pulltorefresh.PullToRefreshLayout;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统公告界面
 */
@SuppressLint("HandlerLeak")
public class Fragment_Notice extends Fragment {

	/** 数据源 **/
	public static List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	/**
	 * Rows of the latest fetched page only; getView compares its size with 10 to detect a short
	 * final page.
	 */
	public static List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	/** 页码 **/
	private int pager_ = 1;

	private int heightsize = 0;

	private int window_height = 0;

	private ListActivityAdapter Adapter = null;

	private ProgressDialog progressDialog = null;

	private String str = null;

	/** 列表控件 **/
	private ListView listview;

	/** 文本控件 **/
	private TextView message_text;

	/** 刷新控件 **/
	private PullToRefreshLayout pulllistview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle saveInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notice, null);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();

		// initView must run first because updateUI uses listview and message_text.
		getHttpStr(100);
	}

	/**
	 * 接收页面
	 */
	public void updateUI(int flag) {
		switch (flag) {
		case 100:
			if (str != null && !str.equals("")) {
				listview.setVisibility(View.VISIBLE);
				message_text.setVisibility(View.GONE);

				// Both lists are cleared before data is replaced, then list receives the new first
				// page's rows so both start from the same content.
				list.clear();
				data.clear();

				data = JsonToList(str);
				list.addAll(data);

				Adapter = new ListActivityAdapter(data);

				listview.setAdapter(Adapter);
			} else {

				listview.setVisibility(View.GONE);
				message_text.setVisibility(View.VISIBLE);

			}

			break;

		case 200:
			// The new page replaces list while data keeps earlier pages and gains the new rows; an
			// empty str makes JSONArray throw, JsonToList catches it and returns no rows, so
			// nothing is appended.
			list.clear();

			list = JsonToList(str);

			data.addAll(list);

			Adapter = new ListActivityAdapter(data);
			listview.setAdapter(Adapter);

			// 数据更新
			Adapter.notifyDataSetChanged();

			// With ten rows per page, loading page 2 scrolls to row 7, three rows above the first
			// new row.
			if (str != null && !str.equals(""))
				listview.setSelection((pager_ - 1) * 10 - 3);

			break;
		}

	}

	/**
	 * Both flags fetch the page numbered pager_ on the calling thread before updateUI runs, so str
	 * is current when updateUI reads it.
	 */
	public void getHttpStr(int flag) {
		switch (flag) {
		case 100:
			str = getActivityList();
			updateUI(100);
			break;
		case 200:
			str = getActivityList();
			updateUI(200);
			break;
		}
	}

	public void initView() {
		pulllistview = (PullToRefreshLayout) getView().findViewById(
				R.id.refresh_view);

		message_text = (TextView) getView().findViewById(R.id.message_text);

		listview = (ListView) getView().findViewById(R.id.listview);

		pulllistview.setOnRefreshListener(new NoticeListener());

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int postion, long id) {

				Intent intent = new Intent();
				intent.setClass(getActivity(), NoticeActivity.class);
				intent.putExtra("type",
						CommonUtils.getO(data.get(postion), "ptp_infopage_head_id"));

				startActivity(intent);

			}
		});
	}

	/**
	 * 系统刷新事件
	 * 
	 */
	public class NoticeListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			Handler refresHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						// 千万别忘了告诉控件刷新完毕了哦！
						pullToRefreshLayout.refreshFinish(0);
						break;
					}
				}
			};

			// Resetting to page 1 before flag 100 makes the request ask for the first page; the
			// posted message then calls refreshFinish on this thread's looper after onRefresh
			// returns.
			pager_ = 1;

			getHttpStr(100);

			refresHandler.sendEmptyMessage(1);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			Handler loadHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						// 千万别忘了告诉控件加载完毕了哦！
						pullToRefreshLayout.loadmoreFinish(0);
						break;
					}
				}
			};

			// The page is incremented before the request and is rolled back when the response
			// is empty.
			pager_++;

			getHttpStr(200);

			if (str == null || str.equals(""))
				pager_--;

			loadHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * 转换json到map
	 * 
	 * @param str
	 * @return List<Map<String, Object>>
	 */
	private List<Map<String, Object>> JsonToList(String str) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

		try {
			JSONArray jsonArray = new JSONArray(str);
			for (int i = 0; i < jsonArray.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();

				JSONObject obj = jsonArray.getJSONObject(i);
				map.put("title", CommonUtils.getValue(obj, "title"));
				map.put("abstruct", CommonUtils.getValue(obj, "abstruct"));

				map.put("publish_date", CommonUtils.getValue(obj, "publish_date"));
				map.put("ptp_infopage_head_id", CommonUtils.getValue(obj, "ptp_infopage_head_id"));

				result.add(map);
			}

		} catch (JSONException e) {
		}

		return result;
	}

	/**
	 * 获取数据接口
	 * 
	 * @return String
	 */
	public String getActivityList() {
		String str = "";

		Map<String, String> sendmodel = new HashMap<String, String>();

		// Sent as the page parameter, so refresh and load-more requests differ only by pager_.
		sendmodel.put("page", pager_ + "");

		try {
			str = HttpClientUtil.getMsg(getActivity(),
					"/info/getSystemAnnListForApp.dos", sendmodel);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 取子布局高度
	 */
	public int GetWidth(LinearLayout view) {

		// UNSPECIFIED specs let the layout take its natural size; the method returns the measured
		// height.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		view.measure(w, h);

		int _height = view.getMeasuredHeight();

		return _height;
	}

	class ListActivityAdapter extends BaseAdapter {

		/**
		 * Holds the list passed in, which both updateUI branches pass as the static data, so
		 * clicks and rows read the same list.
		 */
		List<Map<String, Object>> data = null;

		public ListActivityAdapter(List<Map<String, Object>> data) {
			this.data = data;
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
			Map<String, Object> map = data.get(postion);
			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.notice_list, null);

				holder.title = (TextView) convertView
						.findViewById(R.id.text_title);
				holder.date = (TextView) convertView
						.findViewById(R.id.text_date);
				holder.message = (TextView) convertView
						.findViewById(R.id.text_msg);
				holder.zanwu = (TextView) convertView
						.findViewById(R.id.notice_zanwu);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.message.setText("\t\t" + CommonUtils.getO(map, "abstruct"));
			holder.title.setText(CommonUtils.getO(map, "title"));
			holder.date.setText("发布期间：" + CommonUtils.getO(map, "publish_date"));

			// Reset first because a recycled row may still show the marker from another position.
			holder.zanwu.setVisibility(View.GONE);

			// The marker shows only on the last row: when the latest page has 1 to 9 rows, or when
			// it has none, as after a load-more that returned nothing; a full page of 10 leaves it
			// hidden.
			if (list != null && list.size() > 0) {
				if (list.size() > 0 && list.size() < 10
						&& postion == data.size() - 1) {
					holder.zanwu.setVisibility(View.VISIBLE);
				}
			} else {
				if (postion == data.size() - 1) {
					holder.zanwu.setVisibility(View.VISIBLE);
				}
			}

			return convertView;
		}
	}

	public class ViewHolder {
		TextView title;
		TextView message;
		TextView date;
		TextView zanwu;
	}

}
