/*
 * Shows a paged list of investment products that the user can sort, filter and limit to buyable
 * items, and opens a detail or bid screen for a tapped row. Every reload goes through
 * getProductList, whose HTTP response product_listener hands to Dhandler, which parses it with
 * JsonToList and merges it with setList. The update field carries the mode: 200 replaces the list
 * with the page and 400 appends it. pager, the three flag fields and update are shared state that
 * each trigger (resume, checkbox, popups, pull gestures) sets before requesting. Filter labels are
 * loaded separately on a background thread into clist.
 */
package com.zx.xrsa.ui.invest;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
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
import com.zx.xrs.http.HttpListenerImpl;
import com.zx.xrs.invest.InvestdetailsActivity;
import com.zx.xrs.invest.NoviceExclusiveActivity;
import com.zx.xrs.invest.ProductBidActivity;
import com.zx.xrs.pulltorefresh.PullToRefreshLayout;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.R;
import com.zx.xrsa.ui.invest.adapter.ProductList_Adapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductList_Fragment extends Fragment{

	private TextView tv_comprehensive;
	private TextView tv_all_invest;
	private CheckBox check_ketou;
	private ListView listview;
	private PullToRefreshLayout pull_listview;
	private TextView message_text;
	
	
	/**
	 * Index chosen in the sort popup, sent as order_type_new; it equals the entry's position in
	 * comlist.
	 */
	private int flag_comprehensive=0;
	/**
	 * Index chosen in the filter popup, sent as pro_type.
	 */
	private int flag_all_invest=0;
	/**
	 * 1 while the check_ketou box is checked, sent as is_can_buy.
	 */
	private int flag=0;
	
	private PopupWindow pop = null;
	
	/**
	 * Accumulates every row shown so far; list holds the latest parsed page until setList merges
	 * it, after which list backs the adapter.
	 */
	private List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
	private List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	/**
	 * Page number sent to the server; reset to 1 by resume, the checkbox, the popups and
	 * pull-down, and incremented only by load-more.
	 */
	private int pager = 1 ;
	private ProductList_Adapter adapter = null;
	private ProgressDialog progressDialog = null;
	private String[] clist=null;
	private Boolean isMain = false;
	private String[] comlist = {"综合排序","利率从高到低","利率从低到高","期限从长到短","期限从短到长","投资进度从快到慢","投资进度从慢到快"};
	private RelativeLayout _Re;
	private int heightsize = 0;
	/**
	 * Display height in pixels, used by setList to place the scroll position after a load-more.
	 */
	private int window_height = 0;
	/**
	 * Mode read by Dhandler when it calls setList for the pending response: 200 replaces, 400
	 * appends.
	 */
	private int update=0;
	SQLiteDatabase db=null;
	
	public ProductList_Fragment(){
	}

	/**
	 * When true, init shows the iv_back view.
	 */
	public ProductList_Fragment(Boolean b){
		this.isMain = b;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pull_listview, container,
				false/* attachToRoot */);

		return view;
	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	

	@Override
	public void onResume() {
		super.onResume();
		init();
		
	}

	/**
	 * 设置显示在页面上的list
	 * @param empty
	 */
	private void setList(int empty){
		int updates = 0;
		// updates becomes 1 only for a full page (page_size is 10) and is passed to the adapter in
		// append mode.
		if(list.size()>=10&&list!=null){
			updates = 1;
		}
		if(list!=null&&list.size()>0){
			// Rows are appended in both modes, but replace mode clears and refills data just
			// below, so only append mode keeps earlier rows.
			data.addAll(list);
			message_text.setVisibility(View.GONE);
		}else{
			// The empty message is shown only when neither this page nor earlier pages returned
			// rows.
			if(data.size()<=0){
				message_text.setVisibility(View.VISIBLE);
			}
		}
		// Append mode rebuilds the adapter over every accumulated row and scrolls back toward the
		// first new row. Example: 10 old plus 10 new rows, a 1920-pixel display and an adapter row
		// height of 240 give selection 20-10-8 = 2.
		if(empty==400){
			list.clear();
			list.addAll(data);
			adapter = new ProductList_Adapter(getActivity(), list,updates);
			listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			listview.setSelection((list.size()-10)-(window_height/ProductList_Adapter.height));
		}else{
			// Replace mode reduces data to this page, so a later append builds on it.
			data.clear();
			data.addAll(list);
			adapter = new ProductList_Adapter(getActivity(), list,1);
			listview.setAdapter(adapter);
		}
		//点击进入详情
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent();
				// Rows come from JsonToList, so these keys are always present in the map.
				String product_id = list.get(position).get("ptp_inve_product_id").toString();
				String product_status = list.get(position).get("pro_type").toString();
				String product_verify = list.get(position).get("verify_status").toString();
				intent.putExtra("ptp_inve_product_id", product_id);
				// pro_type 3 opens with request code 100 so onActivityResult can reload. Type 4
				// and all other types open the bid screen when verify_status is 6 and the details
				// screen otherwise.
				if("3".equals(product_status)){
					//新手标
					intent.setClass(getActivity(), NoviceExclusiveActivity.class);
					startActivityForResult(intent, 100);
				}else{
					if("4".equals(product_status)){
						if("6".equals(product_verify))
							intent.setClass(getActivity(), ProductCurrentBid_Activity.class);
						else
							intent.setClass(getActivity(), ProductCurrentDetails_Activity.class);
						startActivity(intent);
						
					}else{
						if("6".equals(product_verify))
							intent.setClass(getActivity(), ProductBidActivity.class);
						else{
							intent.setClass(getActivity(), InvestdetailsActivity.class);
							intent.putExtra("ptp_user_invest_id", "");
						}
						startActivity(intent);
					}
					
				}
			
			}});
	}
	
	/**
	 * 从新手标页面返回后重新加载列表
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads in replace mode with the current pager value, which is not reset here.
		if(requestCode==100&&data!=null){
			initListView(200);
		}
	}
	
	private void initListView(int update){
		// Created only when the field is null.
		if(progressDialog==null)
			progressDialog = ProgressDialog.show(getActivity(), null, "数据加载中...", true, false);
		
		// Stored so Dhandler knows, when the response arrives, whether to replace or append.
		this.update = update;
		getProductList();
	}
	
	private void init(){
		
		// Returning to the tab loads page 1 again in replace mode, not the last load-more page.
		pager=1;
		update=200;
		getProductList();
		// Filter labels are fetched off the main thread because getCheckedList calls getMsg, which
		// returns its result directly; a timeout is reported through Dhandler as message 103.
		new Thread(){
			@Override
			public void run() {
				try {
					clist = getCheckedList();
				} catch (ConnectTimeoutException e) {
					Dhandler.sendEmptyMessage(103);
					e.printStackTrace();
				}
			}
		}.start();
		
		db=CommonUtils.create_SQLite(getActivity(), db);
		WindowManager wm=(WindowManager)getActivity().getWindowManager();
		window_height=wm.getDefaultDisplay().getHeight();
		
		if(isMain){
			getView().findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
		}
		_Re=(RelativeLayout)getView().findViewById(R.id._Re);
		listview = (ListView)getView().findViewById(R.id.content_view);
		listview.setDividerHeight(0);
		message_text = (TextView)getView().findViewById(R.id.message_text);
		
		check_ketou=(CheckBox)getView().findViewById(R.id.check_ketou);
		tv_comprehensive=(TextView)getView().findViewById(R.id.pop_comprehensive);
		tv_all_invest=(TextView)getView().findViewById(R.id.pop_all);
		pull_listview=(PullToRefreshLayout)getView().findViewById(R.id.refresh_view);
		pull_listview.setOnRefreshListener(new MyBigListener());
		
		
		// Toggling the box restarts at page 1 with is_can_buy set to 1 or 0, and replaces the
		// list.
		check_ketou.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				pager=1;
				if(isChecked){
					flag=1;
				}else{
					flag=0;
				}
					initListView(200);
			}
		});
		
		
		/**
		 * pop显示全部筛选条件
		 */
		tv_all_invest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clist is null until the background fetch in init returns labels, and a failed
				// fetch also leaves it null.
				if(clist==null)
					Toast.makeText(getActivity(), "服务器异常", 200).show();
				else
					setPopupWindow(clist,_Re,tv_all_invest,100);
				
			}
		});
		/**
		 * 显示全部的排列顺序
		 */
		tv_comprehensive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Code 200 makes the popup's selection update the sort index.
				setPopupWindow(comlist,_Re,tv_comprehensive,200);
				
			}
		});
		
	}
	private Handler Dhandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every message ends by dismissing the progress dialog, including 102, which
			// getCheckedList sends for an expired session and which has no case here.
			switch (msg.what) {
			case 1001:
				Log.i("投资列表数据：", msg.obj.toString());
				// Parsing and setList run here on the handler's thread rather than in the HTTP
				// listener.
				list = JsonToList(msg.obj.toString());
				setList(update);
				break;
			case 103:
				if(getActivity()!=null)
					Toast.makeText(getActivity().getApplicationContext(), "连接服务器超时", 500).show();
				break;
			}
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
		};
	};
	/**
	 * string转为list
	 * @param str
	 * @return
	 */
	private List<Map<String,Object>> JsonToList(String str){
		// Returns an empty list for null input. On malformed JSON it returns the rows parsed
		// before the error, since the exception is swallowed.
		List<Map<String,Object>> List = new ArrayList<Map<String,Object>>();
		try{
			if(str!=null){
				JSONArray jsonArray = new JSONArray(str);
				
				for(int i=0;i<jsonArray.length();i++){
					// Only these fifteen keys are copied; the item click handler relies on
					// pro_type, verify_status and ptp_inve_product_id.
					Map<String,Object> map = new HashMap<String,Object>();
					JSONObject obj = jsonArray.getJSONObject(i);
					map.put("pro_name", CommonUtils.getValue(obj, "pro_name"));
					map.put("base_interest", CommonUtils.getValue(obj, "base_interest"));
					map.put("award_interest", CommonUtils.getValue(obj, "award_interest"));
					map.put("pro_sectitle", CommonUtils.getValue(obj, "pro_sectitle"));
					map.put("product_interest", CommonUtils.getValue(obj, "product_interest"));
					map.put("inter_ann", CommonUtils.getValue(obj, "inter_ann"));
					map.put("plan_amount", CommonUtils.getValue(obj, "plan_amount"));
					map.put("total_period", CommonUtils.getValue(obj, "total_period"));
					map.put("pro_per", CommonUtils.getValue(obj, "pro_per"));
					map.put("left_mon", CommonUtils.getValue(obj, "left_mon"));
					map.put("pro_type", CommonUtils.getValue(obj, "pro_type"));
					map.put("ptp_inve_product_id", CommonUtils.getValue(obj, "ptp_inve_product_id"));
					map.put("product_range", CommonUtils.getValue(obj, "product_range"));
					map.put("is_certi_enable", CommonUtils.getValue(obj, "is_certi_enable"));
					map.put("verify_status", CommonUtils.getValue(obj, "verify_status"));
					List.add(map);
				}
				
				
				return List;
			}
		}catch(JSONException e){
		}
		return List;
	}
	
	
	
	private void getProductList(){
		// All request parameters come from shared fields the caller sets beforehand; page_size 10
		// matches the full-page test in setList.
		Map<String, String> sendmodel = new HashMap<String, String>();
		
		sendmodel.put("pro_type",flag_all_invest+"");
		sendmodel.put("order_type_new", flag_comprehensive+"");
		sendmodel.put("is_can_buy", flag+"");
		sendmodel.put("version", "30");
		sendmodel.put("page", pager+"");
		sendmodel.put("page_size", "10");
		HttpClientUtil.getMsgNew(getActivity(),"/info/getProductListForApp_v3.dos", sendmodel,new product_listener());
	}
	
	class product_listener extends HttpListenerImpl{
		@Override
		public void onSuccess(Map<String,Object> map) {
			// return_msg holds the JSON array text that JsonToList parses. It is posted as message
			// 1001 so the UI work happens on Dhandler.
			String str = map.get("return_msg").toString();
			Message msg = new Message();
			msg.obj = str;
			msg.what = 1001;
			Dhandler.sendMessage(msg);
		}
	}
	/**
	 * 创建可供选择的弹出框
	 * @param s
	 * @param layout
	 * @param textView
	 */
	private void setPopupWindow(final String[] s,final RelativeLayout layout,final TextView textView,final int count){
		
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.contactlist_spinner_list_view, null);
		LinearLayout layout2 = (LinearLayout) view.findViewById(R.id.contactlist_spinner_list_listView_layout);
		ListView listView = (ListView) view.findViewById(R.id.contactlist_spinner_list_listView);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_spinner, s);
		listView.setAdapter(adapter);
		int layoutWith = layout.getWidth();
		
		// The popup spans the bar's width and drops below it. A background drawable together with
		// outside-touchable and focusable lets a touch outside it or the back key close it.
		pop = new PopupWindow(textView);
		pop.setWidth(layoutWith);
		pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);

		pop.setContentView(view);
		pop.showAsDropDown(layout,0,0);

		
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				// The tapped position itself becomes the request value: with count 200, picking
				// the second sort entry sends order_type_new=1, and count 100 does the same for
				// pro_type.
				textView.setText(s[arg2]);
				if(count==100){
					flag_all_invest=arg2;
				}else if(count==200){
					flag_comprehensive=arg2;
				}
				
				if (pop != null) {
					pop.dismiss();
				}
				// A new filter or order restarts paging and replaces the list.
				pager=1;
				
				initListView(200);
				
				pop = null;
				
			}
		});
		// 点击空白处dismiss弹出框
		layout2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}
	
	
	
	
	private String[] getCheckedList()throws ConnectTimeoutException{
		Map<String, String> sendmodel = null;
		String[] CheckedList = null;
		try {
			// Runs on the background thread started in init.
			String result=HttpClientUtil.getMsg(getActivity(),"/info/getProListSelConForApp.dos", sendmodel);
			List<Map<String, String>> list=HttpClientUtil.handleMsg(result, List.class);
			if(list!=null){
				CheckedList=new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					Map<String, String> map=new HashMap<String, String>();
						map=list.get(i);
						String susername =map.get("selcon");
						
						// Each selcon value is split at commas and its second part kept as the
						// label, so "5,Label" gives "Label". The label's array position is the
						// index later sent as pro_type.
						CheckedList[i]=susername.split(",")[1];
				}
			}
		} catch (HttpException e) {
			// Only the seesion_out type is reported, as message 102; any other HttpException
			// leaves the result null. ConnectTimeoutException propagates to the caller in init.
			if(!e.getException_type().equals("HostConnectException")){
				if(e.getException_type().equals("seesion_out")){
					Dhandler.sendEmptyMessage(102);
				}
			}
		}
		return CheckedList;
	}
	
	/**
	 * Finishes the hosting activity.
	 */
	public void back(View view){
		getActivity().finish();
	}
	
	
	/**
	 * Pull-down reloads page 1 in replace mode; pull-up requests the next page in append mode.
	 */
	public class MyBigListener implements PullToRefreshLayout.OnRefreshListener {

		
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			Handler refresHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.refreshFinish(0);
					}
				}
			};
			pager=1;
			
			initListView(200);
			// The finish message is queued right after the request is issued, so the refresh
			// indicator is not tied to Dhandler receiving the response.
			refresHandler.sendEmptyMessage(1);
			
		}
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {

			// 上拉加载操作

			Handler loadHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.loadmoreFinish(0);
					}
				}
			};
			// Incremented before the request; if the next page is empty, setList keeps the rows
			// already shown.
			pager=pager+1;
			initListView(400);

			loadHandler.sendEmptyMessage(1);
		}
	}

	
	
	
}
