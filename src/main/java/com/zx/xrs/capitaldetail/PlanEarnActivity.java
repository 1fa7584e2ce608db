/*
 * Shows the user's plan income: a header with the total earned plus a list of income records,
 * filtered by a time range and grown by pull-up loading. Each fetch runs obtinMsg on a background
 * thread, which posts the raw JSON to mHandler on the UI thread; message 1 rebuilds the list from
 * scratch and message 2 is a load-more result. The time filter, page_size and lastPageSize are
 * fields shared by the popup, the refresh listener and the handler, so they must be set before
 * obtinMsg reads them. page stays at 1 throughout, and paging is done by asking for a larger first
 * page each time.
 */
package com.zx.xrs.capitaldetail;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.invest.InvestdetailsActivity;
import com.zx.xrs.pulltorefresh.PullToRefreshLayout;
import com.zx.xrs.pulltorefresh.PullToRefreshLayout.OnRefreshListener;
import com.zx.xrsa.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该界面用于计划的预期收益和实际收益
 */
public class PlanEarnActivity extends Activity {

	/**
	 * Used only to set the popup width and as the anchor that the popup drops down from.
	 */
	private LinearLayout layout; // 主 布局
	private PopupWindow popupWindow; // 弹出窗


	/** view控件 **/
	private TextView shouyi = null; // 显示金额
	private TextView textView; // 下拉框
	private ListView listView;
	
	private PullToRefreshLayout pulllistview;	
	private MyAdapter adapter = null;
	/**
	 * Holds the rows last parsed by mHandler; it is replaced on every response rather than
	 * appended to.
	 */
	public static List<Map<String,Object>> data = null;
	/** 字段参数 **/
	private String time_type="0"; // 时间类型
	/**
	 * page is only ever reset to 1; load-more adds 10 to page_size instead, so each request
	 * re-fetches every row shown so far.
	 */
	private int page = 1, page_size = 10; //当前页数,每页条数	
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>(); // 条件列表数据	
	/**
	 * Row count of the previous response, compared by the load-more branch to tell when the server
	 * has no new rows.
	 */
	private int lastPageSize = 0; // 上次加载的数据条数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 设置页面固定为纵向
		setContentView(R.layout.activity_plan_earn);		

		listView = (ListView) findViewById(R.id.my_planearn_list); //布局ID
		textView = (TextView) findViewById(R.id.my_planearn_select); // 下拉框
		layout = (LinearLayout) findViewById(R.id.my_planearn_layout); // 主布局
		listView.setFooterDividersEnabled(false);//listView去除尾部分隔线
		
		
		//初始化listView头部
		View v = LayoutInflater.from(this).inflate(
				R.layout.item_plan_earn_head, null);		
		
		shouyi = (TextView) v.findViewById(R.id.item_planearn_head_money); // 总收益
		
		// The header takes list position 0, so data rows start at position 1 in ListView
		// coordinates.
		listView.addHeaderView(v);

		// Must run before the popup can be opened, because setPopupWindow builds its choices from
		// dataList.
		InitData();// 初始化数据

		// 下拉框事件监听
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setPopupWindow(dataList, textView);
			}
		});
		
		// First load uses the initial values: time_type "0", page 1 and page_size 10.
		obtinMsg(1);
		
		pulllistview = (PullToRefreshLayout) super
				.findViewById(R.id.ll_planearn_refreshview);
		pulllistview.setOnRefreshListener(new MyBigListener());
				
	}
	
	/**发送HTTP请求
	 * @param flag 1:表示发送的消息为刷新消息
	 *          2:表示发送的消息是加载更多
	 * */
	private void obtinMsg(final int flag) {

		// The network call must stay off the UI thread; the result reaches the views only through
		// mHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {					

					Map<String, String> sendmodel = new HashMap<String, String>();

					sendmodel.put("time_type", time_type);
					sendmodel.put("page", page+"");
					sendmodel.put("page_size", page_size+"");				

					Log.i("Param value ---------->","time_type :"+time_type+"  page: "+page+"  page_size:"+page_size);
					// All four values are read when the thread runs, so changing them just before
					// obtinMsg is what makes a filter or load-more take effect.
					String str = HttpClientUtil.getMsg(
							getApplicationContext(),
							"/info/getUserIncomePlanForApp.app", sendmodel);
					Log.i("result --------->", str);
					
					Message msg = new Message();
					
					// Any flag other than 1 or 2 leaves what at 0, which mHandler ignores.
					if (flag == 1){
						msg.what = 1;
					}
					if (flag ==2){
						msg.what = 2;						
					}								

					msg.obj = str;
					mHandler.sendMessage(msg);

				} catch (Exception e) {

					// On any failure no message is sent, so the list and total on screen stay as
					// they were.
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** 初始化条件数据 */
	private void InitData() {

		// The "value" strings become time_type in the request; their order matches the popup rows,
		// so a clicked position maps straight to a filter.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", "全部时间");
		map.put("value", "0");
		dataList.add(map);

		map = new HashMap<String, Object>();
		map.put("name", "近一个月");
		map.put("value", "1");
		dataList.add(map);

		map = new HashMap<String, Object>();
		map.put("name", "近三个月");
		map.put("value", "2");
		dataList.add(map);

		map = new HashMap<String, Object>();
		map.put("name", "近一年");
		map.put("value", "3");
		dataList.add(map);
		
	}

	
	/**解析收益理财详情JSON数据
	 * @param str 刚服务器端返回的带解析的JSON数据
	 * */
	private List<Map<String, Object>> JsonToList(String str) {

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		try {
			JSONObject Jobj = new JSONObject(str); // 总的Json数据
			// On a JSONException, for example a missing income_list, the list parsed so far is
			// returned, which may be empty.
			String temp = Jobj.get("income_list").toString(); // 收益列表
			JSONArray ja = new JSONArray(temp);

			for (int i = 0; i < ja.length(); i++) {

				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject job = ja.getJSONObject(i);

				// Server fields are renamed to the keys the adapter reads: income_type,
				// interest_amount, eamed_date and ptp_inve_product_id.
				map.put("oper_desc", job.getString("income_type") + "");
				map.put("income_amount", job.getString("interest_amount") + "");
				map.put("oper_data", job.getString("eamed_date") + "");
				map.put("ptp_inve_product_id", job.getString("ptp_inve_product_id") +"");
				list.add(map);
			}

		} catch (JSONException e) {
			Log.i("Error info --------->", e.toString());
		}
		return list;
	}

	/** 设置下拉框数据 */
	private void setPopupWindow(final List<Map<String, Object>> listInfo,
			final TextView textView) {
		View view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.spinner_list_view, null);
		ListView listView = (ListView) view
				.findViewById(R.id.spinner_list_listView);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.list_spinner, opListToArray(listInfo));
		listView.setAdapter(adapter);
		// Reads the laid-out width, so the popup matches the main layout only once it has been
		// measured.
		int layoutWith = layout.getWidth();
		popupWindow = new PopupWindow(textView);
		popupWindow.setWidth(layoutWith);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable together with outside-touchable lets a tap outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(view);
		popupWindow.showAsDropDown(layout, 0, 0);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				textView.setText(listInfo.get(position).get("name").toString());
				popupWindow.dismiss();
				// 引进新数据
				time_type = listInfo.get(position).get("value").toString();
				// Changing the filter shrinks the page back to 10 rows and reloads as a refresh,
				// so the total is also recomputed for the new range.
				page_size = 10;
				obtinMsg(1);
				popupWindow = null;
			}

		});
	}

	/** List转换Array */
	private String[] opListToArray(List<Map<String, Object>> list) {
		List<String> ls = new ArrayList<String>();
		// Copies each "name" in order, so array index i matches dataList index i.
		int i = 0, len = list.size();
		for (; i < len; i++) {
			ls.add(list.get(i).get("name").toString());
		}
		Object[] obj = ls.toArray();
		String[] strs = new String[obj.length];
		for (i = 0; i < obj.length; i++) {
			strs[i] = obj[i].toString();
		}
		return strs;
	}

	/** 将Object类型的参数转换成String类型的参数 */
	private String setDataToString(Object data) {
		// Null becomes the literal empty string, which later hides empty fields and marks rows
		// without the end-of-list key.
		return data == null ? "" : "" + data;
	}

	/** 日期格式化 */
	@SuppressLint("SimpleDateFormat")
	private String formatDate(String date) {
		String s = "";
		// Parsing then reformatting keeps only the leading date, so a value with a time after the
		// date shows just the date; empty or unparsable input yields "".
		if (!"".equals(date)) {
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");

			try {
				s = sdf1.format(sdf1.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return s;
	}

	/**
	 * 处理HTTP请求返回的数据
	 * */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				// The response is parsed twice: once as a map for the total, and again by
				// JsonToList for the rows.
				Map<String, Object> map = HttpClientUtil.handleMsg(msg.obj.toString(), Map.class);

				Object temp = map.get("sum_inte_amount");

				if (temp != null) {					
					shouyi.setText(temp + "元");					
				} else {					
					shouyi.setText("0.00元");										
				}
				data = JsonToList(msg.obj.toString());
				lastPageSize = data.size();
				// Fewer than 10 rows on a fresh load means everything fits in one page, so a
				// marker row carrying no_moer_msg is appended; with 7 rows the list shows 8 items.
				if (data.size() < 10) {
					Map<String, Object> map1 = new HashMap<String, Object>();
					map1.put("no_moer_msg", "没有更多数据信息");
					data.add(map1);
				}
				adapter = new MyAdapter(PlanEarnActivity.this, data);
				listView.setAdapter(adapter);
				break;

			case 2:

				Map<String,Object> map3=HttpClientUtil.handleMsg(msg.obj.toString(), Map.class);
				
				data = JsonToList(msg.obj.toString());
				// An equal count means the larger request brought nothing new; for example, if 20
				// rows come back for page_size 20 and again for page_size 30, the marker is added.
				if (lastPageSize == data.size()) {
					Map<String, Object> map1 = new HashMap<String, Object>();
					map1.put("no_moer_msg", "没有更多数据信息");
					data.add(map1);
					// Subtracts the marker row so the stored count still counts only real rows.
					lastPageSize = data.size()-1;
				} else {
					lastPageSize = data.size();
				}
				adapter = new MyAdapter(PlanEarnActivity.this, data);
				listView.setAdapter(adapter);
				/** 显示结果控制 */
				if (data.size() > 10) {
					// Scrolls close to where the new rows begin; with 25 items the selection goes
					// to position 15, otherwise it goes to the end.
					listView.setSelection(data.size() - 10);
				} else {
					listView.setSelection(data.size());
				}
				break;

			default:
				break;
			}
		}
	};
	
  
	/**
	 * Binds each map in data to one row; a map holding no_moer_msg is drawn as the end-of-list
	 * text instead of an income record.
	 */
	class MyAdapter extends BaseAdapter {

		/** context 上下文对象 **/
		private Context context;
		/** list list集合 **/
		private List<Map<String, Object>> list;	


		/** 有参构造方法 **/
		public MyAdapter(Context context, List<Map<String, Object>> list) {
			this.context = context;			
			this.list = list;
			
		}

		@Override
		public int getCount() {

			// A null list is shown as empty instead of failing.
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
		public View getView(final int position, View converView, ViewGroup parent) {
									
			Holder holder;
			
			// Rows are recycled through the Holder tag, so every branch below must set visibility
			// both ways or a recycled row keeps its old state.
			if (converView == null) {
				
				holder = new Holder();
				converView = LayoutInflater.from(context).inflate(R.layout.item_my_earnings,
						null);				
				
				holder.rl_earn_layout=(RelativeLayout) converView.findViewById(R.id.rl_earn_layout);
				holder.time = (TextView) converView.findViewById(R.id.item_earnings_time);
				holder.type = (TextView) converView.findViewById(R.id.item_earnings_type);
				holder.money = (TextView) converView.findViewById(R.id.item_earnings_money);
				holder.number=(TextView) converView.findViewById(R.id.item_earnings_number);
				holder.tv_cue_nomore=(TextView)converView.findViewById(R.id.tv_cue_nomore);	
				holder.tv_earn_nomore_info=(TextView) converView.findViewById(R.id.tv_earn_nomore_info);				
				converView.setTag(holder);
				
			} else {
				holder = (Holder) converView.getTag();				
			}
			
			// Keys missing from a row, such as on the marker row, display as empty text.
			holder.time.setText(formatDate(setDataToString(list.get(position)
					.get("oper_data"))));
			holder.type.setText(setDataToString(list.get(position).get(
					"oper_desc")));
			holder.money.setText(setDataToString(list.get(position).get(
					"income_amount")));
			holder.number.setText(setDataToString(list.get(position).get(
					"ptp_inve_product_id")));
			
			//处理没有更多数据信息
			if(setDataToString(list.get(position).get("no_moer_msg"))!=""){
				// Marker rows hide the whole record layout and show only the end-of-list text.
				holder.rl_earn_layout.setVisibility(View.GONE);
				holder.tv_earn_nomore_info.setVisibility(View.VISIBLE);				
			}else{
				holder.rl_earn_layout.setVisibility(View.VISIBLE);
				holder.tv_earn_nomore_info.setVisibility(View.GONE);
			}

			
			// A new listener is attached on each bind so that a recycled view opens the product of
			// its current row.
			holder.number.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String temp = "" + ((TextView) v).getText();
					// Only all-digit text opens the details screen, so an empty number does
					// nothing.
					if (temp.matches("[0-9]+")) {
						Intent intent = new Intent();
						intent.setClass(context, InvestdetailsActivity.class);
						// Parsing and reprinting strips leading zeros, so "007" is passed on as
						// "7".
						intent.putExtra("ptp_inve_product_id",
								Integer.parseInt(temp) + "");
						context.startActivity(intent);
					}
				}
			});			
			return converView;
		}

		/**
		 * Caches the row's child views, so findViewById runs once per inflated row and not on
		 * every bind.
		 */
		class Holder {

			public RelativeLayout rl_earn_layout;
			public TextView time, type, money, number;
			public TextView tv_cue_nomore;
			public TextView tv_earn_nomore_info;
		}
	}
	
	/** 上拉、下拉控件接口实现 */
	@SuppressLint("HandlerLeak")
	public class MyBigListener implements OnRefreshListener {		
			
		/**
		 * Pull-down resets paging to its first state and runs the same path as the first load.
		 */
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			
			// 下拉刷新操作
			Handler refresHandler = new android.os.Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {

						pullToRefreshLayout.refreshFinish(0);
					}
				}
			};

			page=1;
			page_size = 10;
			obtinMsg(1);
			// The finish message is sent as soon as the request thread starts, so the refresh
			// indicator closes without waiting for the response.
			refresHandler.sendEmptyMessage(1);		
		}		

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {

			// 加载操作
			Handler loadHandler = new android.os.Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {

						pullToRefreshLayout.loadmoreFinish(0);
					}
				}
			};
			
			// Widens the single page by 10 rows, from 10 to 20 and then to 30, instead of asking
			// for the next page.
			page_size = page_size + 10;
			obtinMsg(2);
			loadHandler.sendEmptyMessage(1);
		}
	}
	
	/** 返回按钮监听器 */
	public void back(View view) {
		// Closing the activity returns to the previous screen on the back stack.
		PlanEarnActivity.this.finish();
	}
}
