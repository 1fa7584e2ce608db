/*
 * Shows a paged, filterable list of investment products and opens a detail screen when a row is
 * tapped. Each load runs on a background thread: it fetches one page over HTTP, parses it into row
 * maps in the shared list field, then posts message 1001 to Dhandler. Dhandler runs setList on the
 * main thread, which either replaces or appends to data and rebinds the adapter. The two filter
 * popups, the checkbox and the page counter together build each request. Timeouts and expired
 * sessions come back through Dhandler as codes 103 and 102, and every message it handles dismisses
 * the progress dialog.
 */
package com.zx.xrs.phone.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.invest.InvestdetailsActivity;
import com.zx.xrs.invest.NoviceExclusiveActivity;
import com.zx.xrs.invest.ProductBidActivity;
import com.zx.xrs.pulltorefresh.MyAdapter;
import com.zx.xrs.pulltorefresh.PullToRefreshLayout;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.MainActivity;
import com.zx.xrsa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentInvestment extends Fragment {

	private ListView listview;
	private TextView message_text;
	private PullToRefreshLayout pull_listview;
	// 按钮TextView
	private TextView tv_comprehensive, tv_all_invest;
	// 下拉图标
	private Drawable drawable1, drawable2;
	private CheckBox check_ketou;
	// PopupWindow_标示
	private int flag_comprehensive = 0;
	/**
	 * Position picked in the clist popup, sent as pro_type, so clist order must match the server's
	 * type codes.
	 */
	private int flag_all_invest = 0;
	/**
	 * Set from check_ketou just before each request and sent as sort: 1 when checked, else 0.
	 */
	private int flag = 0;
	private RelativeLayout _Re;
	private PopupWindow pop = null;

	/**
	 * Rows currently shown; item clicks index into it, so it must stay in step with the adapter.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * Holds the page just fetched, and after setList the adapter's backing rows.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Page number sent with page_size 10; it starts at 1, and load-more increments it before
	 * fetching.
	 */
	private int pager = 1;
	private MyAdapter adapter = null;

	private ProgressDialog progressDialog = null;
	/**
	 * Product-type labels filled by a background thread in init; it stays null if that fetch
	 * fails.
	 */
	private String[] clist = null;
	private Boolean isMain = false;

	private String[] comlist = { "综合排序", "利率从高到低", "利率从低到高", "期限从短到长", "期限从长到短", "投资进度从快到慢",
			"投资进度从慢到快" };

	/**
	 * Created on the main thread, so workers post here to touch views and the dialog.
	 */
	private Handler Dhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				if (msg.arg1 == 1) {
					setList(true);
				} else {
					setList(false);
				}
				break;
			case 103:
				if (getActivity() != null) {
					Toast.makeText(getActivity().getApplicationContext(),
							"连接服务器超时", 500).show();
				}
				break;
			case 102:
				goToMain();
				break;
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		};
	};

	public FragmentInvestment() {
	}

	/**
	 * True makes init show the back icon.
	 */
	public FragmentInvestment(Boolean b) {
		isMain = b;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pull_listview, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	private void init() {
		if (isMain) {
			getView().findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
		}
		_Re = (RelativeLayout) getView().findViewById(R.id._Re);
		listview = (ListView) getView().findViewById(R.id.content_view);
		listview.setDividerHeight(0);// 隐藏ListView分隔线
		message_text = (TextView) getView().findViewById(R.id.message_text);
		check_ketou = (CheckBox) getView().findViewById(R.id.check_ketou);
		tv_comprehensive = (TextView) getView().findViewById(
				R.id.pop_comprehensive);
		tv_all_invest = (TextView) getView().findViewById(R.id.pop_all);
		drawable1 = getResources().getDrawable(R.drawable.point_blue_xia);
		drawable2 = getResources().getDrawable(R.drawable.point_blue_shang);
		drawable1.setBounds(0, 0, 30, 30);
		drawable2.setBounds(0, 0, 30, 30);

		pull_listview = (PullToRefreshLayout) getView().findViewById(
				R.id.refresh_view);
		pull_listview.setOnRefreshListener(new MyBigListener());

		tv_all_invest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clist == null) {
					Toast.makeText(getActivity(), "服务器异常", 200).show();
				} else {
					setPopupWindow(clist, _Re, tv_all_invest, 100);
				}
			}
		});
		tv_comprehensive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPopupWindow(comlist, _Re, tv_comprehensive, 200);
			}
		});
		// Filter labels are fetched off the main thread; a timeout is reported as 103 and clist
		// stays null.
		new Thread() {
			@Override
			public void run() {
				try {
					clist = getCheckedList();
				} catch (ConnectTimeoutException e) {
					Dhandler.sendEmptyMessage(103);
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * A null string gives an empty list. On a JSONException the rows parsed before the bad element
	 * are returned, so a page can come back short rather than failing.
	 */
	private List<Map<String, Object>> JsonToList(String str) {
		List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();
		try {
			if (str != null) {
				JSONArray jsonArray = new JSONArray(str);
				for (int i = 0; i < jsonArray.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject obj = (JSONObject) jsonArray.getJSONObject(i);
					map.put("pro_name", CommonUtils.getValue(obj, "pro_name"));
					map.put("product_interest",
							CommonUtils.getValue(obj, "product_interest"));
					map.put("total_period",
							CommonUtils.getValue(obj, "total_period"));
					map.put("left_mon", CommonUtils.getValue(obj, "left_mon"));
					map.put("pro_type", CommonUtils.getValue(obj, "pro_type"));
					map.put("ptp_inve_product_id", CommonUtils.getValue(obj,
							"ptp_inve_product_id"));
					map.put("product_range",
							CommonUtils.getValue(obj, "product_range"));
					map.put("verify_status",
							CommonUtils.getValue(obj, "verify_status"));
					List.add(map);
				}
				return List;
			}
		} catch (JSONException e) {
			return List;
		}
		return List;
	}

	/** 获取产品列表(获取数据接口) */
	private String getProductList() throws ConnectTimeoutException {
		String result = null;
		// The checkbox is read on the worker thread, at request time rather than at tap time.
		if (check_ketou.isChecked()) {
			flag = 1;
		} else {
			flag = 0;
		}
		Map<String, String> sendmodel = new HashMap<String, String>();
		sendmodel.put("pro_type", flag_all_invest + "");
		sendmodel.put("order_type", flag_comprehensive + "");
		sendmodel.put("sort", flag + "");
		sendmodel.put("page", pager + "");
		sendmodel.put("page_size", "10");
		try {
			result = HttpClientUtil.getMsg(getActivity(),
					"/info/getProductListForApp.dos", sendmodel);
		} catch (HttpException e) {
			// An expired session sends 102, but this method still returns null, so the caller
			// parses an empty page and sends 1001 as well.
			if ("seesion_out".equals(e.getException_type())) {
				Dhandler.sendEmptyMessage(102);
			}
		}
		return result;
	}

	/** 初始化活动列表 */
	private void initListView(final boolean empty) {
		// Not cancelable; it closes only when Dhandler receives a message.
		progressDialog = ProgressDialog.show(getActivity(), null, "数据加载中...",
				true, false);
		new Thread() {
			public void run() {
				try {

					list = JsonToList(getProductList());
				} catch (ConnectTimeoutException e) {
					Dhandler.sendEmptyMessage(103);
					e.printStackTrace();
					if (!empty) {
						list = new ArrayList<Map<String, Object>>();
					}
				}
				// The result message is sent even after a timeout, so the dialog still gets
				// dismissed; list then keeps its previous rows when replacing, and is emptied
				// when appending so no row is added twice.
				Message msg = new Message();
				if (empty) {
					msg.arg1 = 1;
				} else {
					msg.arg1 = 2;

				}
				msg.what = 1001;
				Dhandler.sendMessage(msg);
			};
		}.start();
	}

	private void setList(boolean empty) {
		// An empty page leaves data untouched and keeps message_text as it is.
		if (list != null && list.size() > 0) {
			data.addAll(list);
			message_text.setVisibility(View.GONE);
		}
		// Appending: data already holds the old rows plus the new page, and list is refilled with
		// all of it. For example, 10 shown plus 10 fetched gives 20 rows, and the selection moves
		// to row 10, the first new one.
		if (!empty) {
			list.clear();
			list.addAll(data);
			adapter = new MyAdapter(getActivity(), list, 0);
			listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			listview.setSelection(list.size() - 10);
		} else {
			// Replacing: data was just extended with list, so it is cleared and refilled, leaving
			// exactly the fetched page.
			data.clear();
			data.addAll(list);
			adapter = new MyAdapter(getActivity(), list, 0);
			listview.setAdapter(adapter);
		}

		// 设置监听
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The row is read from data, which holds what the adapter shows while a load in
				// progress refills list. Type "3" products open with a request code, so the list
				// reloads when that screen returns data.
				if ("3".equals(data.get(position).get("pro_type").toString())) {
					intent.setClass(getActivity(),
							NoviceExclusiveActivity.class);
					intent.putExtra("ptp_inve_product_id", data.get(position)
							.get("ptp_inve_product_id").toString());
					startActivityForResult(intent, 100);
				} else {
					// String.valueOf turns a missing status into "null", so such rows open the
					// details screen.
					if ("6".equals(String.valueOf(data.get(position)
							.get("verify_status")))) {// 正在投标
						intent.setClass(getActivity(), ProductBidActivity.class);
						intent.putExtra("ptp_inve_product_id", data
								.get(position).get("ptp_inve_product_id")
								.toString());
					} else {
						intent.setClass(getActivity(),
								InvestdetailsActivity.class);
						intent.putExtra("ptp_inve_product_id", data
								.get(position).get("ptp_inve_product_id")
								.toString());
						intent.putExtra("ptp_user_invest_id", "");
					}
					startActivity(intent);
				}
			}
		});
	}

	/** 设置是否刷新页面 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads in replace mode only when the result carries an Intent; pager is left unchanged.
		if (requestCode == 100 && data != null) {
			initListView(true);
		}
	}

	// 点击弹出框
	private void setPopupWindow(final String[] s, RelativeLayout layout,
			final TextView textView, final int count) {
		View view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.spinner_list_view, null);
		ListView listView = (ListView) view
				.findViewById(R.id.spinner_list_listView);
		listView.setAdapter(new ArrayAdapter(getActivity(),
				R.layout.list_spinner, s));
		// The popup is as wide as the filter bar, and showAsDropDown places it directly below that
		// bar.
		int layoutWith = layout.getWidth();
		// popwindow
		pop = new PopupWindow(textView);
		pop.setWidth(layoutWith);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that, with outside touch enabled, a tap outside
		// dismisses the popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setContentView(view);
		pop.showAsDropDown(layout, 0, 0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The chosen label replaces the button text, and its index becomes the filter
				// value through count: 100 sets the type filter, 200 the sort order.
				textView.setText(s[arg2]);
				if (count == 100) {
					flag_all_invest = arg2;
				} else if (count == 200) {
					flag_comprehensive = arg2;
				}
				pop.dismiss();
				// A new filter restarts paging at 1 and replaces the list instead of appending.
				pager = 1;
				initListView(true);
				pop = null;
			}
		});
	}

	// 获取产品类型筛选条件
	private String[] getCheckedList() throws ConnectTimeoutException {
		// The request is sent with no parameters.
		Map<String, String> sendmodel = null;
		try {
			String result = HttpClientUtil.getMsg(getActivity(),
					"/info/getProListSelConForApp.dos", sendmodel);
			List<Map<String, String>> list = HttpClientUtil.handleMsg(result,
					List.class);
			String[] CheckedList = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, String> hashmap = new HashMap<String, String>();
				// Each selcon value is split on commas and the second part becomes the label, so
				// "x,Label" gives "Label". A value without a comma throws out of this thread.
				CheckedList[i] = list.get(i).get("selcon").split(",")[1];
			}
			return CheckedList;
		} catch (HttpException e) {
			// A host-connect failure is ignored; both failure branches return null.
			if (e.getException_type().equals("HostConnectException")) {
			} else if (e.getException_type().equals("seesion_out")) {
				Dhandler.sendEmptyMessage(102);
			}
		}
		return null;
	}

	private void goToMain() {
		// Worker messages can arrive after the fragment has detached, so a null activity aborts
		// the redirect.
		if (getActivity() == null) {
			return;
		}
		Toast.makeText(getActivity().getApplicationContext(), "登录异常，请重新登录",
				Toast.LENGTH_LONG).show();
		Intent intent = new Intent(getActivity(), MainActivity.class);
		// MainActivity gets 400 under "msg" and starts in a new task excluded from recents.
		intent.putExtra("msg", 400);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(intent);
	}

	public void back(View view) {
		getActivity().finish();
	}

	/**
	 * Bridges pull gestures to initListView: refresh reloads page 1, load-more appends the next
	 * page.
	 */
	public class MyBigListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			final Handler refresHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					// 表示刷新成功
					case 1:
						pullToRefreshLayout.refreshFinish(0);
						break;
					default:
						break;
					}
				};
			};
			// Pull-to-refresh restarts paging and replaces the shown rows.
			pager = 1;
			initListView(true);
			// Sent right after the worker starts, so the refresh indicator closes before the data
			// arrives; the progress dialog covers the wait instead.
			refresHandler.sendEmptyMessage(1);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// 加载操作
			final Handler loadHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					// 表示加载成功
					case 1:
						pullToRefreshLayout.loadmoreFinish(0);
						break;
					default:
						break;
					}
				};
			};
			// The page advances before the fetch, and a failed or empty page does not roll it
			// back.
			pager++;
			initListView(false);
			// Like onRefresh, this closes the load-more indicator without waiting for setList.
			loadHandler.sendEmptyMessage(1);
		}

	}
}
