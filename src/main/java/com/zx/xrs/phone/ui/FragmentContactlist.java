/*
 * Shows a paged list of investment products that the user can filter by product type, sort order
 * and whether a product can still be bought, and opens a detail screen for a tapped row. Network
 * calls run on plain background threads and report back through Dhandler, which applies the
 * results to the views. Start-up fetches the type filter list and checks the login in parallel;
 * the first page is requested only once the login check posts message 200. Each load reads the
 * current filter fields and pager, and setList merges the page into data, which row clicks read
 * from.
 */
package com.zx.xrs.phone.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

/*
 * 出借--投资列表界面
 */
@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
public class FragmentContactlist extends Fragment{
	
	// 实例化组件
	private PullToRefreshLayout pull_listview;
	private RelativeLayout _Re;
	private CheckBox check_ketou;
	private TextView message_text,tv_all_invest,tv_comprehensive;
	private ListView listview; // 投资列表
	private Drawable drawable1, drawable2; // 下拉箭头
	// 弹窗
	private PopupWindow pop = null; 
	// 可投 0---未加入，1---以加入
	private int flag_comprehensive = 0, flag_all_invest = 0, flag = 0; 
	/*
	 * 数据缓存
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	// data accumulates every row loaded since the last fresh load and is what row clicks read;
	// list first receives each newly fetched page, and after a load-more it is refilled with a
	// copy of data and handed to the adapter.
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(); 
	// 1-based page number sent as page; reset to 1 by every filter change and pull-down refresh,
	// and incremented by each load-more.
	private int pager = 1; // 初始加载页
	private MyAdapter adapter = null;  // 初始化
	private ProgressDialog progressDialog = null; // 实例化进度条
	// clist stays null until the background fetch in init fills it from the server; the position
	// chosen in either array is sent as the filter or sort code in getProductList.
	private String[] clist = null, comlist = { "综合排序", "利率从高到低","利率从低到高", "期限从长到短", "期限从短到长",
			"投资进度从快到慢", "投资进度从慢到快" }; // 第一列表单，大标

	SQLiteDatabase db = null;
	private Boolean isMain = false;

	private int heightsize = 0;
	private int window_height=0;
	
	public FragmentContactlist() {
	}

	// A true isMain shows the back icon in init. When the system re-creates the fragment it calls
	// the no-argument constructor, so isMain is then false.
	public FragmentContactlist(Boolean b) {
		isMain = b;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pull_listview, container, false);
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	private void init() {
		db = CommonUtils.create_SQLite(getActivity(), db);//创建本地数据库
		
		WindowManager wm = getActivity().getWindowManager();
		// Screen height in pixels, used by setList to work out how many rows fit on screen.
		window_height = wm.getDefaultDisplay().getHeight(); 
		if (isMain) {
			getView().findViewById(R.id.iv_back)
					.setVisibility(View.VISIBLE);
		}
		
		_Re = (RelativeLayout) getView().findViewById(R.id._Re);
		listview = (ListView) getView().findViewById(R.id.content_view);
		listview.setDividerHeight(0);
		message_text = (TextView) getView().findViewById(R.id.message_text);
		check_ketou = (CheckBox) getView().findViewById(R.id.check_ketou);
		tv_comprehensive = (TextView) getView().findViewById(R.id.pop_comprehensive);
		tv_all_invest = (TextView) getView().findViewById(R.id.pop_all);
		
		// 实例点击后下拉移动
		drawable1 = getResources().getDrawable(R.drawable.point_blue_xia);
		drawable2 = getResources().getDrawable(R.drawable.point_blue_shang);
		drawable1.setBounds(0, 0, 30, 30);
		drawable2.setBounds(0, 0, 30, 30);
		/*
		 * 刷新加载监听
		 */
		pull_listview = ((PullToRefreshLayout) getView().findViewById(
				R.id.refresh_view));
		pull_listview.setOnRefreshListener(new MyBigListener());

		check_ketou.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked sends Is_can_buy=1; either way the list restarts from page 1 as a fresh
				// load.
				if (isChecked) {
					flag = 1;
				}else{
					flag = 0;
				}
				pager = 1;
				initListView(true);
			}
		});

		tv_all_invest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// clist is null while its fetch is still running or after it failed, so the type
				// menu cannot open then.
				if (clist == null) {
					Toast.makeText(getActivity(), "服务器异常", 200).show();
				} else {
					// 100 and 200 tell the popup which filter field its selection sets.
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
		/*
		 * 数据加载
		 */
		new Thread() {
			// Runs in parallel with the login check below; a timeout only shows the timeout toast
			// and leaves clist null.
			public void run() {
				try {
					clist = getCheckedList();
				} catch (ConnectTimeoutException e) {
					Dhandler.sendEmptyMessage(103);
					e.printStackTrace();
				}
			}
		}.start();

		new Thread() {
			public void run() {
				try {
					// Message 200, which starts the first page load, is posted only after
					// checkLogin returns; if it times out, no list is requested until the user
					// refreshes or changes a filter.
					HttpClientUtil.checkLogin(getActivity()); //检查登录
					Dhandler.sendEmptyMessage(200);
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/*
	 * Json解析
	 */
	private List<Map<String, Object>> JsonToList(String str) {
		// A null string yields an empty list. Malformed JSON stops parsing at the bad element and
		// returns the rows built so far, so a failure midway gives a partial page rather than an
		// error.
		List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();
		try {
			if (str != null) {
				JSONArray jsonArray = new JSONArray(str);
				for (int i = 0; i < jsonArray.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject obj = jsonArray.getJSONObject(i);
					// Every row gets the same nine keys read with CommonUtils.getValue; the click
					// handler in setList reads pro_type, verify_status and ptp_inve_product_id
					// from them.
					map.put("pro_name", CommonUtils.getValue(obj,"pro_name")); // 标名称
					map.put("product_interest", CommonUtils.getValue(obj,"product_interest")); // 利率
					map.put("total_period", CommonUtils.getValue(obj,"total_period")); // 期限
					map.put("plan_amount", CommonUtils.getValue(obj,"plan_amount")); // 总额
					map.put("pro_type", CommonUtils.getValue(obj,"pro_type")); // 标类型
					map.put("ptp_inve_product_id",CommonUtils.getValue(obj,"ptp_inve_product_id")); // 标ID
					map.put("product_range",CommonUtils.getValue(obj,"product_range")); // 范围
					map.put("verify_status",CommonUtils.getValue(obj,"verify_status")); // 拟发布标的状态

					map.put("pro_per", CommonUtils.getValue(obj,"pro_per")); // 进度

					List.add(map);
				}
				return List;
			}
		} catch (JSONException e) {

		}
		return List;
	}

	private String getProductList()
			throws ConnectTimeoutException {
		// Stays null when the server call raises HttpException, which JsonToList then turns into
		// an empty page.
		String result = null;
		Map<String, String> sendmodel = new HashMap<String, String>();
		// pro_type and order_type_new carry the positions picked in the clist and comlist popups,
		// and Is_can_buy the checkbox flag.
		sendmodel.put("pro_type", flag_all_invest + ""); // 全部，定期，逐利
		sendmodel.put("order_type_new", flag_comprehensive + ""); // 排序
		sendmodel.put("Is_can_buy", flag + ""); // 是否可投
		sendmodel.put("version", "20");
		sendmodel.put("page", pager + "");
		// Pages hold 10 rows; setList passes 1 to MyAdapter on load-more only when a page is this
		// full.
		sendmodel.put("page_size", "10");
		try {
			result = HttpClientUtil.getMsg(getActivity(), "/info/getProductListForApp.dos", sendmodel);
		} catch (HttpException e) {
		}

		return result;
	}

	/*
	 * 初始列表
	 */
	private void initListView(final boolean empty) {
		// The dialog is created only on the first load; the handler dismisses it without clearing
		// the field, so later loads run without a visible dialog.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(getActivity(), null, "数据加载中...",
					true, false);
		}
		new Thread() {
			public void run() {
				try {
					// On a timeout 1001 is still posted, so setList runs and the dialog is dismissed.
					// list then keeps its previous contents on a fresh load, and is emptied on
					// load-more so that no row is appended twice.
					list = JsonToList(getProductList());
				} catch (ConnectTimeoutException e) {
					Dhandler.sendEmptyMessage(103);
					e.printStackTrace();
					if (!empty) {
						list = new ArrayList<Map<String, Object>>();
					}
				}
				// arg1 carries the mode to Dhandler: 1 for a fresh load, 2 for load-more.
				Message msg = new Message();
				if (empty) {
					msg.arg1 = 1;
				} else {
					msg.arg1 = 2;
				}
				msg.what = 1001;
				Dhandler.sendMessage(msg);
			}
		}.start();
	}

	/*
	 * listView数据填充
	 */
	private void setList(boolean empty) {

		// update is 1 only when the new page has 10 or more rows.
		int update = (list.size() >= 10 && list != null) ? 1 : 0;
		if (list != null && list.size() > 0) {
			data.addAll(list);
			// The empty-list message is hidden only when rows arrived; a load that returns nothing
			// leaves it as it was.
			message_text.setVisibility(View.GONE);
		}
		// On load-more with 20 rows in data and a new page of 10, data grows to 30 and list is
		// then refilled with all 30 rows for the new adapter.
		if (empty == false) {
			list.clear();
			list.addAll(data);
			adapter = new MyAdapter(getActivity(), list, update);
			listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
			// Scrolls so the newest rows sit near the bottom: with 30 rows and
			// window_height/MyAdapter.height equal to 8, the selection is row 30-8-8 = 14.
			listview.setSelection(list.size()-8-window_height/MyAdapter.height); 
			Log.i("2.0投资列表ViewSize", "FragmentSize:"+window_height/MyAdapter.height+"\nwindow_height:"+window_height
					+"\nMyAdapter.height:"+MyAdapter.height
					+"\nlist长度"+list.size());
			
		} else {
			// A fresh load replaces data with just the new page, so data and list hold the same
			// rows and the adapter is built with update 1.
			data.clear();
			data.addAll(list);
			adapter = new MyAdapter(getActivity(), list, 1);
			listview.setAdapter(adapter);
		}
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The row is read from data, which holds what the adapter shows while a load in
				// progress refills list. pro_type "3" opens the novice page for a result. A
				// non-null result reloads the list (see onActivityResult).
				if ("3".equals(data.get(position).get("pro_type").toString())) {
					intent.setClass(getActivity(), NoviceExclusiveActivity.class);
					intent.putExtra("ptp_inve_product_id", data.get(position).get("ptp_inve_product_id").toString());
					startActivityForResult(intent, 100);
				} else {
					// Other products go to the bid screen when verify_status is "6", otherwise to
					// the details screen with an empty ptp_user_invest_id.
					if (data.get(position).get("verify_status").toString().equals("6")) {
						intent.setClass(getActivity(), ProductBidActivity.class);
						intent.putExtra("ptp_inve_product_id", data.get(position).get("ptp_inve_product_id").toString());
					} else {
						intent.setClass(getActivity(), InvestdetailsActivity.class);
						intent.putExtra("ptp_inve_product_id", data.get(position).get("ptp_inve_product_id").toString());
						intent.putExtra("ptp_user_invest_id", "");
					}
					startActivity(intent);
				}
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the novice page (request 100) that return an Intent trigger a fresh
		// reload.
		if (requestCode == 100 && data != null) {
			initListView(true);
		}
	}
	
	/*
	 * 弹窗
	 */
	private void setPopupWindow(final String[] s, RelativeLayout layout, // 第一类型条目
			final TextView textView, final int count) {
		// 弹窗布局控件
		View view = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.contactlist_spinner_list_view, null);
		
		LinearLayout l = (LinearLayout) view
				.findViewById(R.id.contactlist_spinner_list_listView_layout);
		ListView listView = (ListView) view
				.findViewById(R.id.contactlist_spinner_list_listView);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(),
				R.layout.list_spinner, s));
		// The popup is as wide as the filter bar and fills the height below it.
		int layoutWith = layout.getWidth(); // 第一行的布局宽度
		pop = new PopupWindow(textView); 
		pop.setWidth(layoutWith);
		pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT); 
		// A background drawable together with outside touch and focus lets a tap outside or the
		// back key dismiss the popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setContentView(view);
		// 显示的位置，根据xoff、yoff定位
		
		pop.showAsDropDown(layout, 0, 0);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the picked position; it is stored as the filter or sort code according
				// to count, the list restarts at page 1, and pop is cleared so the next tap builds
				// a new popup.
				textView.setText(s[arg2]);// 取得弹出的内容来给控件
				if (count == 100) {
					flag_all_invest = arg2;
				} else if (count == 200) {
					flag_comprehensive = arg2;
				}
				if (pop != null) {
					pop.dismiss();
				}
				pager = 1;
				initListView(true);
				pop = null;
			}
		});

		// Taps on the popup's area outside its list rows dismiss it without changing any filter.
		l.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}

	/*
	 * 得到投资中心筛选条件列表
	 */
	private String[] getCheckedList()
			throws ConnectTimeoutException {
		// The request carries no parameters.
		Map<String, String> sendmodel = null;
		String[] CheckedList = null;
		try {
			// 得到筛选字符串
			String result = HttpClientUtil.getMsg(getActivity(), "/info/getProListSelConForApp.dos",
					sendmodel);
			// 转化成list列表
			List<Map<String, String>> list = HttpClientUtil.handleMsg(result,
					List.class);
			if (list != null) {
				CheckedList = new String[list.size()];
				// Each entry's selcon is split on commas and the second part becomes the menu
				// label, so "x,y" gives "y".
				for (int i = 0; i < list.size(); i++) {
					Map<String, String> map = new HashMap<String, String>();
					// 按逗号分隔，取第二项作为条目名称
					CheckedList[i] = list.get(i).get("selcon").split(",")[1];
				}
			}
		} catch (HttpException e) {
			// Only a session-out error sends 102, which returns the user to MainActivity; other
			// HTTP errors leave the result null.
			if (!e.getException_type().equals("HostConnectException")) {
				if (e.getException_type().equals("seesion_out")) {
					Dhandler.sendEmptyMessage(102);
				}
			}
		}
		return CheckedList;
	}

	/*
	 * 信息处理Handler
	 */
	private Handler Dhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Background threads post here: 200 after the login check, 1001 with a loaded page,
			// 102 on session expiry and 103 on a timeout.
			switch (msg.what) {
			case 200:
				initListView(true);
				break;
			case 1001:
				if (msg.arg1 == 1) { // 新请求
					setList(true);
				} else {// 加载更多
					setList(false);
				}
				break;
			case 102:
				goToMain();
				break;
			case 103:
				if (getActivity() != null) {
					Toast.makeText(getActivity().getApplicationContext(),
							"连接服务器超时", 500).show();
				}
				break;
			default:
				break;
			}
			// The progress dialog is dismissed after every message, whatever its code.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	};

	private void goToMain() {
		if (getActivity() != null) {
			Toast.makeText(getActivity().getApplicationContext(), "登录异常，请重新登录",
					Toast.LENGTH_LONG).show();
		}
		// msg 400 is passed to MainActivity; the flags start it in a new task and keep that task
		// out of the recents list.
		Intent intent = new Intent(getActivity(), MainActivity.class);
		intent.putExtra("msg", 400);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(intent);
	}

	/*
	 * 自定义上拉下拉监听
	 */
	public class MyBigListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			final Handler refresHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						// 千万别忘了告诉控件刷新完毕了哦！
						pullToRefreshLayout.refreshFinish(0);
					}
				}
			};
			// pager is reset before the load; the refresh indicator is finished right away, since
			// initListView returns before the data arrives.
			pager = 1; 
			initListView(true);
			refresHandler.sendEmptyMessage(1);

		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {

			// 加载操作
			final Handler loadHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						// 千万别忘了告诉控件加载完毕了哦！
						pullToRefreshLayout.loadmoreFinish(0);
					}
				}
			};
			// As with refresh, the load-more indicator finishes at once while the next page is
			// still loading in the background.
			pager++; // 加载下一页
			initListView(false);
			loadHandler.sendEmptyMessage(1);
		}
	}
	
	/*
	 * 返回
	 */
	public void back(View view){
		// Closes the host activity.
		getActivity().finish();
	}
}
