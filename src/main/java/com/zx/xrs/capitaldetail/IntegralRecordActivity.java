/*
 * Shows the user's points records in a list that pages by growing the request size instead of the
 * page number. onCreate binds the views and starts the first fetch. obtinMsg runs the HTTP call on
 * a worker thread and posts the raw JSON to mHandler, which parses it with JsonToList and rebuilds
 * the adapter on the main thread. Pull-down resets page_size to 10 and refetches, while pull-up
 * adds 10 to page_size and refetches, so each load-more response holds every record so far.
 * lastPageSize carries the previous row count between responses so the handler can tell when no
 * new rows arrived and append the end-of-list marker row.
 */
package com.zx.xrs.capitaldetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

public class IntegralRecordActivity extends Activity{
	
	@BindView(id=R.id.tv_integralrecord_nomoreinfo)private TextView tv_integralrecord_nomoreinfo = null;
	@BindView(id=R.id.lv_integralrecord)private ListView lv_integralrecord = null;
	@BindView(id=R.id.ll_integral_recored)private LinearLayout ll_integral_recored = null; 
	
	private PullToRefreshLayout pulllistview;//上下刷新
	private IntegralRecordAdapter adapter = null;
	/**
	 * Nothing shown ever changes this, so every request asks for page 1 and the row count is set
	 * by page_size alone.
	 */
	private int page = 1;//当前页码
	/**
	 * Grows by 10 on each pull-up and is reset to 10 on pull-down; the worker thread reads it when
	 * it builds the request.
	 */
	private int page_size = 10;//分页10条
	/**
	 * Row count of the previous response without the marker row, compared with the next load-more
	 * response to detect that nothing new came back.
	 */
	private int lastPageSize = 0;
	/**
	 * Static, so the list outlives this activity instance; each response replaces it instead of
	 * adding to it.
	 */
	public static List<Map<String, Object>> data = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏 
		setContentView(R.layout.activity_integral_record);
		BindViewM.initBindView(this);
		
		lv_integralrecord.setFooterDividersEnabled(false);
		
		//获取积分记录的消息
		obtinMsg(1);
		
		//上下拉刷新
		pulllistview = (PullToRefreshLayout) super.findViewById(R.id.ll_integralrecord_refreshview);
		pulllistview.setOnRefreshListener(new MyBigListener());	
	}

	
	/**
	 * Runs on the main thread, which owns the list view; the worker thread in obtinMsg only posts
	 * here. A null parse result leaves the current list and adapter untouched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){	
		public void handleMessage(Message msg) { 
			switch(msg.what){
			case 1://首次获取
				List<Map<String, Object>> first = JsonToList(msg.obj.toString());//json转换为list
				if(first == null) break;
				data = first;
				lastPageSize = data.size();//保存最后一页的数据大小
				// Fewer than 10 rows means the server has no more, e.g. 7 rows give lastPageSize 7
				// plus an eighth row keyed no_moer_msg, which the adapter draws as the end-of-list
				// notice.
				if(data.size()<10){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("no_moer_msg", "没有更多数据信息");
					data.add(map);
				}
				adapter = new IntegralRecordAdapter(IntegralRecordActivity.this,data);
				lv_integralrecord.setAdapter(adapter);//进行绑定数据
				break;
			case 2://向后刷新
				List<Map<String, Object>> more = JsonToList(msg.obj.toString());//json转换为list
				if(more == null) break;
				data = more;
				//判断是不是最后一页,如果是最后一页则添加没有更多数据的提示
				if(lastPageSize == data.size()){ //说明是空信息，已经浏览过了最后一页
					// Example: the first load gave 10 rows, pull-up asks for 20 and gets 10 again,
					// so the marker makes 11 rows and lastPageSize becomes 11 - 1 = 10, still the
					// real row count.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("no_moer_msg", "没有更多数据信息");
					data.add(map);
					lastPageSize = data.size()-1;
				}else{
					lastPageSize = data.size();
				}
				adapter = new IntegralRecordAdapter(IntegralRecordActivity.this,data);
				lv_integralrecord.setAdapter(adapter);//进行绑定数据
				//修改listview的选中位置
				if(data.size()>10){
					lv_integralrecord.setSelection(data.size()-10);
				}else{
					lv_integralrecord.setSelection(data.size());
				}
				break;
			default:
			}
		}
	};
	
	/**
	 *获取数据 
	 * @param flag 
	 * 			1：首次页面加载；
	 * 			2：刷新或加载更多；
	 * 			3：无对应处理
	 */
	private void obtinMsg(final int flag) {	
		// Network work stays off the main thread; on any exception nothing is posted, so the list
		// keeps its previous contents.
		new Thread(new Runnable() {
			public void run() {
				try {
					//发送的数据
					Map<String, String> sendmodel = new HashMap<String, String>();
					sendmodel.put("page", String.valueOf(page));
					sendmodel.put("page_size", String.valueOf(page_size));
			
					Log.i("Param value ---------->","  page: "+page+"  page_size:"+ page_size);
					String result = HttpClientUtil.getMsg(IntegralRecordActivity.this.getApplicationContext(), "/info/getUserIntegralRecForApp.app",sendmodel);
					Log.i("result --------->", result);
					Message msg = new Message();
					// flag is copied into msg.what unchanged for 1 to 3; mHandler has no case for
					// 3, so such a response is dropped, and any other flag leaves what at 0, which
					// is ignored too.
					if(flag == 1){
						msg.what =1;
					}
					if(flag == 2){
						msg.what =2;
					}
					if(flag == 3){
						msg.what =3;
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
	 * 分解数据为List
	 * @param jsstr 未处理的json数据
	 * @return list
	 */
	private List<Map<String,Object>> JsonToList(String jsstr){
		// Each array element becomes a map with the three keys the adapter reads, all kept as
		// strings.
		List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();//临时列表保存解析的内容
		try {
			// Expects a top-level JSON array. On malformed input or a missing key, null is
			// returned so the caller keeps its current list. A valid result may be empty.
			JSONArray jarr=new JSONArray(jsstr);//数组
			for (int i = 0; i < jarr.length(); i++) {
				Map<String,Object> map=new HashMap<String, Object>();
				//取出数据
				JSONObject obj=jarr.getJSONObject(i);
				
				map.put("oper_desc", obj.getString("oper_desc"));//对应数据
				map.put("oper_amount", obj.getString("oper_amount"));//对应数据
				map.put("oper_date", obj.getString("oper_date"));//对应数据
				
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}
	
	/**监听上下拉刷新
	 * 	实现更多数据的数据加载
	 */
	@SuppressLint("HandlerLeak")
	public class MyBigListener implements PullToRefreshLayout.OnRefreshListener {
		
		/**
		 * 刷新事件--刷新时间内加载数据数据
		 */
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			// 完成刷新，不然一直是刷新的状态
			Handler refresHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.refreshFinish(0);
					}
				}
			};
			//页大小置10，获取最新数据
			page_size = 10;
			//查询首页数据
			obtinMsg(1);
			refresHandler.sendEmptyMessage(1);
		}
		
		/**
		 * 加载事件--加载更多
		 */
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// 上拉加载操作
			// 完成加载，不然一直是加载的状态
			Handler loadHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.loadmoreFinish(0);
					}
				}
			};
			//添加页大小
			page_size = page_size + 10;
			//查询向后数据
			obtinMsg(2);
			loadHandler.sendEmptyMessage(1);
		}
	}
	
	
	/**
	 * 点击左按钮返回此页
	 * @param v 当前控件
	 */
	public void back(View v){
		IntegralRecordActivity.this.finish();
	}
}
