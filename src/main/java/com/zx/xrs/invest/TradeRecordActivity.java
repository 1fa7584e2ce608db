/*
 * Shows the user's transaction records in a pull-to-refresh list, filtered by a time range and a
 * record type that are picked from two drop-down popups. Each fetch runs obtinMsg on a worker
 * thread, which posts the raw reply to mHandler. The handler parses the reply with JsonToList and
 * builds a new TradeRecordAdapter over the rows. The fields time_type, oper_type and page_size
 * hold the shared request state: the popups and pull-to-refresh reset page_size to 10, while
 * load-more grows it by 10. Every response therefore replaces the whole list rather than appending
 * a page, and a footer map holding no_moer_msg is added when no more rows are expected.
 */
package com.zx.xrs.invest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.bindview.BindView;
import com.zx.xrs.bindview.BindViewM;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.pulltorefresh.PullToRefreshLayout;
import com.zx.xrsa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeRecordActivity extends Activity {

	/**
	 * Option lists for the two popups, filled once by InitData; each map holds a display name and
	 * the value sent to the server.
	 */
	private List<Map<String, Object>> typeDataList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> recordDataList = new ArrayList<Map<String, Object>>();

	/**
	 * Request parameters that the worker thread in obtinMsg reads; page stays 1 in this class, so
	 * further rows come only from a larger page_size.
	 */
	private String time_type = "0";
	private int page = 1;
	private int page_size = 10;
	private String oper_type = "0";

	@BindView(id = R.id.tv_traderecord_alltime)
	private TextView tv_traderecord_alltime = null;
	@BindView(id = R.id.tv_traderecord_allrecord)
	private TextView tv_traderecord_allrecord = null;
	@BindView(id = R.id.lv_traderecord)
	private ListView lv_traderecord = null;
	@BindView(id = R.id.rl_traderecord_layout)
	private RelativeLayout rl_traderecord_layout = null;

	private PullToRefreshLayout pulllistview;

	private TradeRecordAdapter adapter = null;
	/**
	 * Replaced by each parsed response in mHandler; the adapter built from it keeps a reference to
	 * the same list.
	 */
	public static List<Map<String, Object>> data = null;
	/**
	 * Row count of the last response without the footer row; mHandler case 2 compares the next
	 * response against it to tell whether load-more brought anything new.
	 */
	private int lastPageSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_traderecord);

		// 绑定注入
		BindViewM.initBindView(this);
		lv_traderecord.setFooterDividersEnabled(false);
		/** 获得从外部传进来的参数值 **/
		String optype = getIntent().getStringExtra("optype");
		// Only 2 and 3 change the defaults: they preset the record-type filter and its label
		// before the first fetch, and 1 keeps oper_type 0. A non-numeric extra makes parseInt
		// throw.
		if (optype != null) {
			switch (Integer.parseInt(optype))
			{
			case 1:
				break;
			case 2:
				tv_traderecord_allrecord.setText("充值记录");
				oper_type = "2";
				break;
			case 3:
				tv_traderecord_allrecord.setText("提现记录");
				oper_type = "3";
				break;
			}
			Log.i("value ---------->", optype);
		}

		// 初始化数据
		InitData();
		// 刷新数据
		obtinMsg(1);

		// 点击事件
		tv_traderecord_alltime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPopupWindow(typeDataList, rl_traderecord_layout,
						tv_traderecord_alltime, 0);
			}
		});

		tv_traderecord_allrecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setPopupWindow(recordDataList, rl_traderecord_layout,
						tv_traderecord_allrecord, 1);
			}
		});
		/** 下拉刷新的view **/
		pulllistview = (PullToRefreshLayout) super
				.findViewById(R.id.ll_traderecord_refreshview);
		pulllistview.setOnRefreshListener(new MyBigListener());
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				List<Map<String, Object>> firstRows = JsonToList(String.valueOf(msg.obj));
				if (firstRows == null) {
					Toast.makeText(TradeRecordActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
					break;
				}
				data = firstRows;
				// Counted before the footer is added. Fresh queries ask for 10 rows, so fewer than
				// 10 means the server has no more.
				lastPageSize = data.size();
				if (data.size() < 10) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("no_moer_msg", "没有更多数据信息");
					data.add(map);
				}
				adapter = new TradeRecordAdapter(TradeRecordActivity.this, data);
				lv_traderecord.setAdapter(adapter);
				break;
			case 2:
				List<Map<String, Object>> moreRows = JsonToList(String.valueOf(msg.obj));
				if (moreRows == null) {
					Toast.makeText(TradeRecordActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
					break;
				}
				data = moreRows;
				// Load-more refetches every row with a bigger page_size, so an unchanged count
				// means nothing new arrived. Example: lastPageSize is 15 and the reply has 15
				// rows, so the footer is added and lastPageSize stays 15.
				if (lastPageSize == data.size()) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("no_moer_msg", "没有更多数据信息");
					data.add(map);
					// 减去多增加的这行数据：add("没有更多数据信息")
					lastPageSize = data.size() - 1;
				} else {
					lastPageSize = data.size();
				}
				adapter = new TradeRecordAdapter(TradeRecordActivity.this, data);
				lv_traderecord.setAdapter(adapter);
				// Scrolls to the first row of the newest batch of 10. Example: there were 10 rows
				// before and there are 20 now, so the selection is index 10.
				if(data.size() > 10)
				{
					lv_traderecord.setSelection(data.size() - 10);
				}
				else
				{
					lv_traderecord.setSelection(data.size());
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The request takes the field values as they are when the thread runs. flag picks msg.what,
	 * and any other flag leaves what at 0, which mHandler ignores. If anything in the block
	 * throws, only the stack trace is printed and no message is sent, so the current list stays on
	 * screen.
	 */
	private void obtinMsg(int flag) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> sendmodel = new HashMap<String, String>();
					sendmodel.put("time_type", time_type);
					sendmodel.put("page", page + "");
					sendmodel.put("page_size", page_size + "");
					sendmodel.put("oper_type", oper_type);

					Log.i("Param value ---------->", "time_type :" + time_type
							+ "  page: " + page + "  page_size:" + page_size
							+ "  oper_type:" + oper_type);

					String result = HttpClientUtil.getMsg(
							getApplicationContext(),
							"/info/getUserTransRecForApp.app", sendmodel);

					Log.i("result --------->", result);
					Message msg = new Message();
					if (flag == 1) {
						msg.what = 1;
					}
					if (flag == 2) {
						msg.what = 2;
					}
					msg.obj = result;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Expects a top-level JSON array. Keys missing from an element are left out of its map. On a
	 * parse error null is returned, and mHandler keeps the rows already shown.
	 */
	private List<Map<String, Object>> JsonToList(String str) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			JSONArray jsonArray = new JSONArray(str);
			for (int i = 0; i < jsonArray.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject obj = jsonArray.getJSONObject(i);
				if (obj.has("ptp_inve_product_id")) {
					map.put("ptp_inve_product_id",
							obj.getString("ptp_inve_product_id") + "");
				}
				if (obj.has("oper_date")) {
					map.put("oper_date", obj.getString("oper_date") + "");
				}
				if (obj.has("oper_dric")) {
					map.put("oper_dric", obj.getString("oper_dric") + "");
				}
				if (obj.has("oper_amount")) {
					map.put("oper_amount", obj.getString("oper_amount") + "");
				}
				if (obj.has("us_oper_type")) {
					map.put("us_oper_type", obj.getString("us_oper_type") + "");
				}
				if (obj.has("remark")) {
					map.put("remark", obj.getString("remark") + "");
				}
				if (obj.has("invest_type")) {
					map.put("invest_type", obj.getString("invest_type") + "");
				}
				// An element with none of the known keys still adds an empty map, which the
				// adapter shows as a blank record.
				list.add(map);
			}
		} catch (JSONException e) {
			Log.e("JsonToList", "unexpected reply", e);
			return null;
		}
		return list;
	}

	/**
	 * The time values 0 to 3 stand for all time, the last month, the last three months and the
	 * last year, as the labels say, and are sent as time_type.
	 */
	private void InitData() {
		// 0为全部，1为投资、2为充值、3为提现
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", "全部时间");
		map.put("value", "0");
		typeDataList.add(map);
		map = new HashMap<String, Object>();
		map.put("name", "近一个月");
		map.put("value", "1");
		typeDataList.add(map);
		map = new HashMap<String, Object>();
		map.put("name", "近三个月");
		map.put("value", "2");
		typeDataList.add(map);
		map = new HashMap<String, Object>();
		map.put("name", "近一年");
		map.put("value", "3");
		typeDataList.add(map);
		map = new HashMap<String, Object>();
		map.put("name", "全部记录");
		map.put("value", "0");
		recordDataList.add(map);
		map = new HashMap<String, Object>();
		map.put("name", "投资记录");
		map.put("value", "1");
		recordDataList.add(map);
		map = new HashMap<String, Object>();
		map.put("name", "充值记录");
		map.put("value", "2");
		recordDataList.add(map);
		map = new HashMap<String, Object>();
		map.put("name", "提现记录");
		map.put("value", "3");
		recordDataList.add(map);
	}

	private PopupWindow popupWindow;

	/**
	 * Builds a fresh popup on each click, as wide as layout and dropped below it. clickFlag 0
	 * makes the choice set time_type, and 1 makes it set oper_type. Either way page_size goes back
	 * to 10 and a fresh fetch starts.
	 */
	private void setPopupWindow(final List<Map<String, Object>> listInfo,
			RelativeLayout layout, final TextView textView, final int clickFlag) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.spinner_list_view, null);
		ListView listView = (ListView) view
				.findViewById(R.id.spinner_list_listView);

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				R.layout.list_spinner, opListToArray(listInfo));

		listView.setAdapter(arrayAdapter);
		int layoutWith = layout.getWidth();
		// The field is overwritten on each call, so the item listener dismisses the popup that was
		// shown most recently.
		popupWindow = new PopupWindow(textView);
		popupWindow.setWidth(layoutWith);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is needed together with outside-touchable for a tap outside to
		// close the popup on older Android versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(view);
		popupWindow.showAsDropDown(layout, 0, 0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				textView.setText(listInfo.get(arg2).get("name").toString());
				popupWindow.dismiss();
				if (clickFlag == 0) {
					time_type = listInfo.get(arg2).get("value").toString();
				}
				if (clickFlag == 1) {
					oper_type = listInfo.get(arg2).get("value").toString();
				}
				page_size = 10;
				obtinMsg(1);
			}
		});
	}

	/**
	 * Copies the name of each option, in order, into an array for the ArrayAdapter; a map without
	 * a name would make toString throw.
	 */
	private String[] opListToArray(List<Map<String, Object>> list) {
		List<String> ls = new ArrayList<String>();
		int i = 0, len = list.size();
		for (; i < len; ++i) {
			ls.add(list.get(i).get("name").toString());
		}
		Object[] obj = ls.toArray();
		String[] strs = new String[obj.length];
		for (i = 0; i < obj.length; ++i) {
			strs[i] = obj[i].toString();
		}
		return strs;
	}

	public void back(View v) {
		finish();
	}

	/*****************************************************************************
	 * 下拉刷新的buttonList监听
	 ***********************************************************************************/
	@SuppressLint("HandlerLeak")
	public class MyBigListener implements PullToRefreshLayout.OnRefreshListener {
		/**
		 * Both callbacks end the indicator by posting a message at once, so it closes without
		 * waiting for the background fetch.
		 */
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			Handler refresHandler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						pullToRefreshLayout.refreshFinish(0);
						break;

					}
				}
			};
			// 将加载数目设置在10条
			page_size = 10;
			obtinMsg(1);
			refresHandler.sendEmptyMessage(1);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// 加载操作
			Handler loadHandler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						pullToRefreshLayout.loadmoreFinish(0);
						break;
					}
				}
			};
			// Asks for 10 more rows from page 1; mHandler case 2 then decides whether anything new
			// came back.
			page_size = page_size + 10;
			obtinMsg(2);
			loadHandler.sendEmptyMessage(1);
		}
	}

}
