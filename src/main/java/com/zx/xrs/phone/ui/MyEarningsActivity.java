/*
 * Shows a list of income records with a running total in a header row, filtered by a time range
 * picked from a drop-down. obtinMsg fetches on a worker thread and posts the raw reply to
 * mHandler, which runs on the main thread, parses income_list into row maps and rebuilds MyAdapter
 * every time. Paging keeps page at 1 and widens page_size by 10, so each load-more refetches every
 * row so far. lastPageSize keeps the last row count so the handler can decide when to append a "no
 * more data" marker row. Tapping a numeric product id opens one of two detail screens, chosen by
 * the row's invest_type.
 */
package com.zx.xrs.phone.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.invest.InvestdetailsActivity;
import com.zx.xrs.pulltorefresh.PullToRefreshLayout;
import com.zx.xrsa.R;
import com.zx.xrsa.ui.invest.ProductCurrentDetails_Activity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyEarningsActivity extends Activity {

	private TextView shouyi = null;
	private ListView listView;
	private LinearLayout layout;
	private TextView textView;
	private PopupWindow popupWindow;
	private PullToRefreshLayout pulllistview;
	private MyAdapter adapter = null;
	/**
	 * Sent as time_type on every request; "0" matches the first InitData entry, the all-time
	 * range.
	 */
	private String time_type = "0";
	/**
	 * Never changed in this class, so every request asks for the first page and page_size alone
	 * controls how many rows come back.
	 */
	private int page = 1;
	private int page_size = 10;
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	/**
	 * Holds the rows last handed to the adapter; the product-id click listeners read invest_type
	 * from it by row position.
	 */
	public static List<Map<String, Object>> data = null;
	// 用来存储记录每次最后数据的条数
	private int lastPageSize = 0;
	// 收益类型
	private String  Income_type=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.activity_my_earnings);
		
		Income_type=getIntent().getStringExtra("Income_type");
		
		listView = (ListView) findViewById(R.id.my_earnings_list);
		textView = (TextView) findViewById(R.id.my_earnings_select);
		layout = (LinearLayout) findViewById(R.id.my_earnings_layout);
		listView.setFooterDividersEnabled(false);
		View v = LayoutInflater.from(this).inflate(
				R.layout.item_my_earnings_head, null);
		shouyi = (TextView) v.findViewById(R.id.item_earnings_head_money);
		// The header holds the total text and sits above the income rows, so it is added before
		// any adapter is set.
		listView.addHeaderView(v);
		// Fills the drop-down choices before the click listener below can open the popup.
		this.InitData();
		textView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				setPopupWindow(dataList, textView);
			}
		});
		// Initial full load; flag 1 also sets the total in the header.
		obtinMsg(1);

		/** 获取刷新加载控件并设置相应事件 */
		pulllistview=(PullToRefreshLayout) super.findViewById(R.id.ll_earnrecord_refreshview);
		pulllistview.setOnRefreshListener(new MyBigListener());
}


	/**
	 * Builds the request from the current time_type, page, page_size and Income_type when the
	 * thread runs, so callers change those fields first. A reply is posted as message 1 or 2 by
	 * flag, and any exception posts 3.
	 */
	private void obtinMsg(final int flag) {
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, String> sendmodel = new HashMap<String, String>();
					sendmodel.put("time_type", time_type);
					sendmodel.put("page", page + "");
					sendmodel.put("page_size", page_size + "");
					sendmodel.put("income_type", Income_type);
					Log.i("Param value ---------->", "time_type :" + time_type
							+ "  page: " + page + "  page_size:" + page_size+ "  income_type:"+Income_type);
					String str = HttpClientUtil.getMsg(
							getApplicationContext(),
							"/info/getUserIncomeRecForApp.app", sendmodel);
					Log.i("result --------->", str);
					Message msg = new Message();
					// A flag other than 1 or 2 leaves what at 0, which mHandler ignores.
					if (flag == 1) {
						msg.what = 1;
					}
					if (flag == 2) {
						msg.what = 2;
					}
					msg.obj = str;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					// error 调试信息
					e.printStackTrace();
					mHandler.sendEmptyMessage(3);
				}
			}
		}).start();
	}
	/** 领取收益列表显示 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Map<String, Object> datas = HttpClientUtil.handleMsg(
						msg.obj.toString(), Map.class);
				// When sum_income is missing the header shows "0.00元".
				Object temp = datas.get("sum_income");
				if (temp != null) {
					shouyi.setText(temp + "元");
				} else {
					shouyi.setText("0.00元");
				}
				data = JsonToList(msg.obj.toString());
				// 判断如果返回的大小行数不够显示10行，则显示没有更多数据提示行
				lastPageSize = data.size();
				// Example: 7 rows come back, so the marker row is appended, the adapter gets 8
				// rows and lastPageSize stays 7. Exactly 10 rows add no marker; the next load-more
				// makes that call.
				if (data.size() < 10) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("no_moer_msg", "没有更多数据信息");
					data.add(map);
				}
				
				adapter = new MyAdapter(MyEarningsActivity.this, data);
				listView.setAdapter(adapter);
				break;
			case 2:
				datas = HttpClientUtil
						.handleMsg(msg.obj.toString(), Map.class);
				data = JsonToList(msg.obj.toString());
			
				//判断如果本次数据的总行数等于上次加载后的列表行数 则显示没有更多数据
				if(lastPageSize ==data.size()){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("no_moer_msg", "没有更多数据信息");
					data.add(map);
					// The marker is left out of the count, so a later reply with the same number
					// of real rows still compares equal.
					lastPageSize=data.size()-1;
				}else{
					
					lastPageSize=data.size();
				}

				adapter = new MyAdapter(MyEarningsActivity.this, data);
				listView.setAdapter(adapter);
				// Scrolls to where the newly added rows begin: with 25 rows it selects position
				// 15.
				if (data.size() > 10) {
					listView.setSelection(data.size() - 10);
				} else {
					listView.setSelection(data.size());
				}

				break;
			case 3:
				// Sent by obtinMsg when the request or posting throws.
				Toast.makeText(MyEarningsActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/** 初始化list查询数据 */
	private void InitData() {
		// Each entry pairs a label shown in the popup with the time_type value sent to the server.
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("name", "全部时间");
		map1.put("value", "0");
		dataList.add(map1);

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("name", "近一个月");
		map2.put("value", "1");
		dataList.add(map2);

		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("name", "近三个月");
		map4.put("value", "2");
		dataList.add(map4);

		Map<String, Object> m5 = new HashMap<String, Object>();
		m5.put("name", "近一年");
		m5.put("value", "3");
		dataList.add(m5);
	}

	/**
	 * Every field is stored as a String. oper_date is stored under the key oper_data, which is the
	 * key getView reads. Fields missing from an item are left out and show as empty text.
	 */
	private List<Map<String, Object>> JsonToList(String str) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			JSONObject object = new JSONObject(str);
			String ss = object.get("income_list").toString();
			JSONArray jsonArray = new JSONArray(ss);
			for (int i = 0; i < jsonArray.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject item = jsonArray.getJSONObject(i);
				if (item.has("oper_desc")) {
					map.put("oper_desc",
							"" + item.getString("oper_desc"));
				}
				if (item.has("income_amount")) {
					map.put("income_amount",
							"" + item.getString("income_amount"));
				}
				if (item.has("oper_date")) {
					map.put("oper_data",
							"" +item.getString("oper_date"));
				}
				if (item.has("ptp_inve_product_id")) {
					map.put("ptp_inve_product_id",
							"" + item.getString("ptp_inve_product_id"));
				}
				if (item.has("invest_type")) {
					map.put("invest_type",
							"" + item.getString("invest_type"));
				}
				list.add(map);
			}
		} catch (JSONException e) {
			// Rows parsed before the error are still returned; a reply without income_list gives
			// an empty list.
			Log.i("Error info --------->", e.toString());
		}
		return list;
	}

	/**
	 * 创建下拉的popupwindow
	 * 
	 * @param listInfo
	 *            list列表的值
	 * @param textView
	 *            绑定list列表值的对象
	 */
	private void setPopupWindow(final List<Map<String, Object>> listInfo,
			final TextView textView) {
		// These locals hide the fields of the same names; this.layout below still means the
		// activity's field.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.spinner_list_view, null);
		ListView listView = (ListView) layout
				.findViewById(R.id.spinner_list_listView);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.list_spinner, opListToArray(listInfo));
		listView.setAdapter(adapter);
		// Makes the popup as wide as the layout it drops down from.
		int layoutWith = this.layout.getWidth();

		popupWindow = new PopupWindow(textView);
		popupWindow.setWidth(layoutWith);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable lets the outside-touch setting close the popup on a tap outside
		// it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

		popupWindow.setContentView(layout);
		popupWindow.showAsDropDown(this.layout, 0, 0);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int index,
					long arg3) {
				// index lines up with listInfo because opListToArray keeps its order.
				textView.setText(listInfo.get(index).get("name").toString());
				popupWindow.dismiss();
				time_type = listInfo.get(index).get("value").toString();
				// A new range starts again at 10 rows, and flag 1 replaces the list and the total.
				page_size = 10;
				obtinMsg(1);
				popupWindow = null;
			}
		});
	}

	/**
	 * Collects each entry's "name" in list order for the ArrayAdapter.
	 */
	private String[] opListToArray(List<Map<String, Object>> list) {
		List<String> ls = new ArrayList<String>();
		for (int i = 0, len = list.size(); i < len; i++) {
			ls.add(list.get(i).get("name").toString());
		}
		Object[] obj = ls.toArray();
		String[] strs = new String[obj.length];
		for (int i = 0; i < obj.length; i++) {
			strs[i] = obj[i].toString();
		}
		return strs;
	}

	class MyAdapter extends BaseAdapter {
		private List<Map<String, Object>> list;
		private Context context;

		public MyAdapter(Context context, List<Map<String, Object>> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list shows no rows.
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

		@SuppressLint({ "InlinedApi", "ViewHolder" })
		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			Holder holder;
			// A recycled row view already holds its Holder, so the findViewById lookups run only
			// once per view.
			if (view == null) {
				holder = new Holder();
				view = LayoutInflater.from(context).inflate(
						R.layout.item_my_earnings, null);
				holder.rl_earn_layout=(RelativeLayout)view.findViewById(R.id.rl_earn_layout);
				holder.time = (TextView) view
						.findViewById(R.id.item_earnings_time);
				holder.type = (TextView) view
						.findViewById(R.id.item_earnings_type);
				holder.money = (TextView) view
						.findViewById(R.id.item_earnings_money);
				holder.number = (TextView) view
						.findViewById(R.id.item_earnings_number);
				
				/**  用来无数据提示信息 */
				holder.tv_cue_nomore=(TextView) view.findViewById(R.id.tv_cue_nomore);
				holder.tv_earn_nomore_info=(TextView) view.findViewById(R.id.tv_earn_nomore_info);
				
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}

			// The marker row has no date, so it gets "" here.
			holder.time.setText(formatDate(setDataToString(list.get(position)
					.get("oper_data"))));
			holder.type.setText(setDataToString(list.get(position).get(
					"oper_desc")));
			holder.money.setText(setDataToString(list.get(position).get(
					"income_amount")));
			holder.number.setText(setDataToString(list.get(position).get(
					"ptp_inve_product_id")));
			
			/** 判断是否显示提示行 true：显示  false:隐藏*/
			if(setDataToString(list.get(position).get("no_moer_msg"))!=""){
				holder.rl_earn_layout.setVisibility(View.GONE);
				holder.tv_earn_nomore_info.setVisibility(View.VISIBLE);
			}else{
				holder.rl_earn_layout.setVisibility(View.VISIBLE);
				holder.tv_earn_nomore_info.setVisibility(View.GONE);
			}
			
			holder.number.setOnClickListener(new View.OnClickListener() {
				@Override
				/**投资id超链接  页面跳转*/
				public void onClick(View arg0) {
					String temp = "" + ((TextView) arg0).getText();
					// The click does nothing unless the id text is all digits.
					if (temp.matches("[0-9]+")) {
						// invest_type "4" opens the current-product detail screen, and every other
						// value opens the investment detail screen.
						if("4".equals(data.get(position).get("invest_type"))){
							   Intent intent=new Intent();
			                	intent.setClass(context, ProductCurrentDetails_Activity.class);
			                	// parseInt drops leading zeros, turning "007" into "7"; a digit
			                	// string beyond int range throws NumberFormatException.
			                	intent.putExtra("ptp_inve_product_id", ""+Integer.parseInt(temp));
			                	context.startActivity(intent);
						}else{
						//页面跳转
		                	Intent intent=new Intent();
		                	intent.setClass(context, InvestdetailsActivity.class);
		                	intent.putExtra("ptp_inve_product_id", ""+Integer.parseInt(temp));
		                	context.startActivity(intent);
						}
					}

				}

			});

			return view;
		}

		class Holder {
			public TextView time;
			public TextView type;
			public TextView money;
			public TextView number;
			public TextView  tv_cue_nomore;
			public RelativeLayout  rl_earn_layout;
			public TextView tv_earn_nomore_info;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String formatDate(String date) {
		String ss = "";
		if ("".equals(date))
			return ss;
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date1 = sdf1.parse(date);
			ss = sdf2.format(date1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ss;
	}

	// 判断字符是否有数据，null 显示""
	private String setDataToString(Object data) {
		if (data == null) {
			return "";
		} else {
			return data + "";
		}
	}
	
	
	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
	}
	
	
	/** 手动刷新加载监听器 */
	@SuppressLint("HandlerLeak")
	public class MyBigListener implements PullToRefreshLayout.OnRefreshListener{

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			
			Handler refresHandler= new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(msg.what==1){
						pullToRefreshLayout.refreshFinish(0);
					}
				}
			};
			
			/** 重置page_size并加载数据 */
			page_size = 10;
			obtinMsg(1);
			// Finishes the pull animation as soon as the fetch thread starts, without waiting for
			// the reply.
			refresHandler.sendEmptyMessage(1);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			
			Handler loadHandler= new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(msg.what==1){
						pullToRefreshLayout.loadmoreFinish(0);
					}
				}
			};
			
			// Example: after one load-more page_size goes from 10 to 20, and the whole first 20
			// rows are refetched.
			page_size += 10;
			obtinMsg(2);
			// Ends the load-more animation right after the fetch thread starts, not when the reply
			// arrives.
			loadHandler.sendEmptyMessage(1);
		}}

	
}
