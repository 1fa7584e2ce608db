/*
 * Shows the transfer history of one product, whose id arrives in the launching intent as
 * ptp_inve_product_id, in a pull-to-refresh list. obtinMsg sends that id with page and page_size
 * to the server, and its success callback posts the returned text to mHandler tagged 1 for a first
 * or refreshed load or 2 for a load-more. mHandler parses the JSON into rows, appends an
 * end-of-list marker row when no further records are expected, and installs a fresh
 * TransferRecordAdapter. Loading more grows page_size by 10 instead of advancing page, so each
 * load re-fetches the whole list from the start.
 */
package com.zx.xrs.creditassignment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
 * 转让记录页面
 * 
 */
public class TransferRecordActivity extends Activity{

	// 页面控件
	@BindView(id = R.id.tv_transferrecord_nomoreinfo)
	private TextView tv_transferrecord_nomoreinfo = null; // 已显示全部信息
	@BindView(id = R.id.lv_transferrecord)
	private ListView lv_transferrecord = null; // 转让记录listview
	private TransferRecordAdapter adapter = null; // 显示listview
	/**
	 * Replaced wholesale by each successful response, and the adapter is handed this same list,
	 * marker row included.
	 */
	public static List<Map<String, Object>> data = null;
	private PullToRefreshLayout pulllistview;

	// 分页控制变量
	private int page = 1; // 页数
	/**
	 * Grows by 10 on each load-more and drops back to 10 on refresh, so it sets how many records
	 * the single page returns.
	 */
	private int page_size = 10; // 每页返回条数
	/**
	 * Count of real records from the last response, not counting the marker row; load-more
	 * compares against it to tell whether the server had anything new.
	 */
	private int lastPageSize = 0; // 上一页记录条数

	// 接收到的页面参数
	private String ptp_inve_product_id = null; // 项目ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
		
		setContentView(R.layout.activity_transfer_record);
		
		BindViewM.initBindView(this);

		// 获得上页面参数
		Intent tomsgdetial = super.getIntent();
		// Read before the first request, which sends it as a parameter; getStringExtra gives null
		// if the intent lacks this extra.
		ptp_inve_product_id = tomsgdetial.getStringExtra("ptp_inve_product_id");

		// 获取转让记录 page=1,page_size=10
		obtinMsg(1);
		
		pulllistview = (PullToRefreshLayout) super.findViewById(R.id.ll_transferrecord_refreshview);
		pulllistview.setOnRefreshListener(new MyBigListener());
	}
	
	// 获取页面数据
	private void obtinMsg(final int flag) {

		// 设置接受参数
		Map<String, String> sendmodel = new HashMap<String, String>();
		sendmodel.put("ptp_inve_product_id", ptp_inve_product_id);
		sendmodel.put("page", page+"");
		sendmodel.put("page_size", page_size+"");

		Log.i("Param value ---------->", "ptp_inve_product_id:" + ptp_inve_product_id + "  page: " + page + "  page_size:" + page_size);
		
		HttpClientUtil.getMsgNew(getApplicationContext(), "/info/getProAssignHis.dos",sendmodel, new HttpListenerImpl() {
					@Override
					public void onSuccess(Map<String, Object> maps) {
						
						String returnMsg = maps.get("return_msg").toString();
						Log.i("转让记录返回值 ---------->", returnMsg);
							
						// A flag other than 1 or 2 leaves what at 0, which the handler's default
						// branch ignores.
						Message msg = new Message();
						if(flag==1){
							msg.what = 1;
						}
						if(flag==2){
							msg.what = 2;
						}
						msg.obj = returnMsg;
						mHandler.sendMessage(msg);

					}
				});

	}
	// 转换结果集合
	private List<Map<String, Object>> JsonToList(String result){
		// Expects a JSON array of objects that each hold the four keys. On a parse error or a
		// missing key, null is returned so the caller keeps its current list.
		List<Map<String, Object>> data = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(result);
			JSONObject obj;
			Map<String,Object> map;
			for(int i=0;i<array.length();i++){
				map = new HashMap<String,Object>();
				obj = array.getJSONObject(i);
				map.put("transfer_name", "" + obj.getString("transfer_name"));
				map.put("transfer_to_name", "" + obj.getString("transfer_to_name"));
				map.put("transferred_invest_amount_format", "" + obj.getString("transferred_invest_amount_format"));
				map.put("apply_date_format", "" + obj.getString("apply_date_format"));
				data.add(map);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return data;
	}

	
	// 处理从服务器获取数据后的显示
	@SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				List<Map<String, Object>> first = JsonToList(msg.obj.toString());
				// On a parse failure the handler keeps the previous list and adapter untouched.
				if (first == null) break;
				data = first;
				// 存储上一页记录条数来比较
				lastPageSize = data.size();
				
				// Fewer than 10 records means the first page was not full, so a row holding only
				// no_moer_msg is appended, which the adapter renders as the end notice. Example: 7
				// records give lastPageSize 7 and 8 rows.
				if (data.size() < 10) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("no_moer_msg", "没有更多数据信息");
					data.add(map);
				}

				adapter = new TransferRecordAdapter(TransferRecordActivity.this, data);
				lv_transferrecord.setAdapter(adapter);

				break;
			case 2:
				List<Map<String, Object>> more = JsonToList(msg.obj.toString());
				if (more == null) break;
				data = more;

				// 如果记录条数没有增加，则添加没有更多数据的提示
				if (lastPageSize == data.size()) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("no_moer_msg", "没有更多数据信息");
					data.add(map);
					lastPageSize = data.size() - 1;
				} else {
					lastPageSize = data.size();
				}

				adapter = new TransferRecordAdapter(TransferRecordActivity.this, data);
				lv_transferrecord.setAdapter(adapter);

				// 设置定位
				if (data.size() > 10) {
					lv_transferrecord.setSelection(data.size() - 10);
				} else {
					lv_transferrecord.setSelection(data.size());
				}

				break;

			default:
				break;
			}

		}

	};


	/**
	 * 返回按钮点击方法
	 * @param v
	 */
	public void back(View v) {
		this.finish();
	}
	
	/**
	 * 监听上拉加载和下拉刷新
	 * 
	 */
	@SuppressLint("HandlerLeak")
    public class MyBigListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		// 下拉刷新
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			Handler refreshHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// 千万别忘了告诉控件刷新完毕了哦！
					if(msg.what == 1){
						pullToRefreshLayout.refreshFinish(0);
					}
				}
				
			};
			
			// Reset so a refresh goes back to requesting only the first 10 records.
			page_size = 10;
			obtinMsg(1);
			// The finish message is posted right after obtinMsg returns, not from the response
			// callback, so closing the refresh header is not tied to when the data arrives.
			refreshHandler.sendEmptyMessage(1);
		}

		@Override
		// 上拉加载
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {

			// 加载操作
			Handler loadHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// 千万别忘了告诉控件加载完毕了哦！
					if(msg.what == 1){
						pullToRefreshLayout.loadmoreFinish(0);
					}
				}
			};
			// Each load-more asks page 1 for 10 more records than last time (10, then 20, then
			// 30), and the handler receives the full, longer list.
			page_size = page_size + 10;
			obtinMsg(2);
			loadHandler.sendEmptyMessage(1);
		}
	}


}
