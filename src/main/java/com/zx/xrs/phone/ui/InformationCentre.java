/*
 * Shows a paged list of messages fetched from the server, with pull-down refresh and pull-up
 * load-more. Each load shows a progress dialog and starts a background thread, which fetches one
 * page of JSON, turns it into row maps in list, and posts a message to handler on the main thread.
 * Code 1001 merges the page into data and rebuilds the adapter, 102 sends the user to MainActivity
 * with a login error toast, and 103 shows a timeout toast. pager_ tracks the last requested page
 * and is rolled back when a load-more fails. Tapping a row opens InformationDetails with that
 * row's fields.
 */
package com.zx.xrs.phone.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.pulltorefresh.PullToRefreshLayout;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.MainActivity;
import com.zx.xrsa.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//信息中心
public class InformationCentre extends Activity{

	//关于上拉加载
	private PullToRefreshLayout pullToRefreshLayout;
	private ListView listView;
	/**
	 * pager_ is set to 1 on resume and refresh, raised before each load-more, and lowered again by
	 * handler when that load-more fails with 102 or 103.
	 */
	private int pager_=1;
	private TextView message_text;
	
	/**
	 * Holds every row loaded since the last page-1 load; the append path copies it back into list
	 * for display.
	 */
	public List<Map<String, Object>> data=new ArrayList<Map<String,Object>>();
	private MyAdapter adapter;
	/**
	 * The background thread writes the fetched page here, and setListMessage then reads it on the
	 * main thread; after merging, this same object backs the adapter and the click listener.
	 */
	private List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
	private ProgressDialog progressDialog=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//强制为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_information_centre);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Init runs on every resume, including on return from the details screen, so pages loaded
		// earlier are replaced by a fresh page 1.
		Init();
	}
	//初始化控件
	private void Init() {
		
		pullToRefreshLayout=(PullToRefreshLayout) findViewById(R.id.information_centre_list_layout);
		
		listView=(ListView) findViewById(R.id.information_centre_list);
		message_text=(TextView) findViewById(R.id.information_centre_message_text);
		
		pullToRefreshLayout.setOnRefreshListener(new MyBigListener());
		
		
		//初始化
		pager_=1;
		// empty=true selects the replace path in setListMessage instead of appending.
		initListView("1", true);
	}
	
	//返回按钮点击事件
	public void back(View view){
		finish();
	}
	//在后台线程中加载列表数据
	private void initListView(final String page,final boolean empty){
		
		// Dismissed by setListMessage, by the 102 and 103 handler branches, or by the next load.
		if(progressDialog!=null){
			// Dismissing the old dialog first keeps overlapping loads from leaving a dialog on
			// screen with no reference to it.
			progressDialog.dismiss();
		}
		progressDialog=ProgressDialog.show(this, null, "正在努力加载... ...", true);
		Log.i("-------", "Contactlist-dialog打印信息");
		
			final Thread thread=new Thread(){
				// Only ConnectTimeoutException and HttpException are caught here; each outcome is
				// reported to handler with arg1 1 for replace or 2 for append.
				public void run(){
					try{
						// The null page size is ignored, because getProductList always sends "10".
						list = JsonToList(getProductList(page,null));//获取服务器数据
						Message msg=new Message();
							if(empty){
								msg.arg1=1;
							}else{
								msg.arg1=2;
							}
							msg.what=1001;
							handler.sendMessage(msg);
					}catch(ConnectTimeoutException e){
						// obtainMessage passes the same 1/2 flag in arg1, so the handler knows
						// whether to undo the pager_ increment.
						handler.sendMessage(handler.obtainMessage(103, empty?1:2, 0));
						e.printStackTrace();
					}catch(HttpException e){
						handler.sendMessage(handler.obtainMessage(102, empty?1:2, 0));
						e.printStackTrace();
					}
				};
			};
			thread.start();
	}
	//向列表设置数据，新加载时调用
	private void setListMessage(Boolean empty) {
		
		if(list!=null&&list.size()>0){
			// On either path, a non-empty page is appended to data and the empty-list message is
			// hidden.
			data.addAll(list);
			message_text.setVisibility(View.GONE);
		}
		
    	if(!empty){
    		// offset is the number of new rows; after list is refilled with all of data,
    		// list.size()-offset is the index of the first new row. Example: 10 rows shown and 10
    		// fetched gives data 20, offset 10, selection 10.
    		int offset=0;
    		if(list!=null&&list.size()>0){
    			offset=list.size();
    		}
    		list.clear();
    		list.addAll(data);
    		adapter = new MyAdapter(list);
    		listView.setAdapter(adapter);
    		listView.setSelection(list.size()-offset);
    	}else{
    		// Replace path: data is reset to just this page, undoing the append above, so it
    		// restarts from page 1.
    		data.clear();
    		data.addAll(list);
    		adapter = new MyAdapter(list);
    		listView.setAdapter(adapter);
    	}
    	
    	// 为listview添加监听，以进行点击后查看详情
 		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

 			@Override
 			public void onItemClick(AdapterView<?> parent, View view,
 					final int position, long id) {
 				Intent intent=new Intent(InformationCentre.this, InformationDetails.class);
 				// Rows are read from list at click time, so position matches the rows the adapter
 				// is showing.
 				intent.putExtra("title", list.get(position).get("msg_subject").toString());
 				intent.putExtra("msg", list.get(position).get("msg_content").toString());
 				// The sender name travels under the key "date" and is shown in the details
 				// screen's date view.
 				intent.putExtra("date", list.get(position).get("send_ptp_user_name").toString());
 				intent.putExtra("num",  list.get(position).get("ptp_platform_msg_id").toString());
 				intent.putExtra("time",  list.get(position).get("create_timestamp_str").toString());
 				startActivity(intent);
 				
 			}

 		});
    	
    	if(progressDialog!=null){
    		progressDialog.dismiss();
    	}
	}
	
	//下拉刷新与上拉加载
	public class MyBigListener implements PullToRefreshLayout.OnRefreshListener {

		/**
		 * The handler's message is handled on the next pass of the main loop, so refreshFinish
		 * runs without waiting for the network load; the progress dialog covers the load instead.
		 */
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			Handler refresHandler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(msg.what==1){
						pullToRefreshLayout.refreshFinish(0);
					}
				}
			};
			initListView("1",true);
			// pager_ is reset only after the load has started, which is harmless because page "1"
			// is passed explicitly.
			InformationCentre.this.pager_=1;
			refresHandler.sendEmptyMessage(1);
		}
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// 加载操作
			Handler loadHandler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(msg.what==1){
						pullToRefreshLayout.loadmoreFinish(0);
					}
				}
			};
			
		    // The page number is raised before the request; on failure the handler rolls it back,
		    // e.g. 3 becomes 4, then returns to 3 after a timeout.
		    InformationCentre.this.pager_++;
			initListView(pager_+"",false);
			
			loadHandler.sendEmptyMessage(1);
		}
	}
	/**
	 * page_size is ignored and the request always asks for 10 rows per page.
	 */
	private String getProductList(String page,String page_size) throws ConnectTimeoutException, HttpException {
		Map<String,String> sendmodel = new HashMap<String, String>();
		sendmodel.put("page", page+"");
		sendmodel.put("page_size", "10");
		// Both exceptions propagate to the loading thread, which turns them into handler messages
		// 103 and 102.
		return HttpClientUtil.getMsg(this, "mobile/user/getInfoCenter.app", sendmodel);
	}
	/**
	 * Expects a top-level JSON array and copies six named fields of each object into a map. Null
	 * input gives an empty list, and a JSONException is swallowed, so the rows parsed before the
	 * bad element are still returned.
	 */
	private List<Map<String, Object>> JsonToList(String JsonString) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			if(JsonString!=null){
				JSONArray array = new JSONArray(JsonString);
				JSONObject o=null;
				for(int i = 0;i<array.length();i++){
					Map<String, Object> map = new HashMap<String, Object>();
					
					o=array.getJSONObject(i);
					map.put("msg_subject",  CommonUtils.getValue(o, "msg_subject"));
					map.put("msg_content",  CommonUtils.getValue(o, "msg_content"));
					map.put("send_ptp_user_name",  CommonUtils.getValue(o, "send_ptp_user_name"));
					map.put("create_timestamp_str",  CommonUtils.getValue(o, "create_timestamp_str"));
					map.put("ptp_platform_msg_id", CommonUtils.getValue(o, "ptp_platform_msg_id"));
					map.put("read_status",  CommonUtils.getValue(o, "read_status"));
					
					list.add(map);
				}
			}
		}catch(JSONException e){}
		return list;
	}
  //界面的跳转，统一的跳转都放到这个里面
  	private void goToMain(){
  		//1、提示对话框，告诉客户登录异常，请重新登录
  		Toast.makeText(this, "登录异常，请重新登录", Toast.LENGTH_LONG).show();
		
  		// Opens MainActivity in a new task that is kept out of recents, with extra msg set to 400.
  		Intent intetn=new Intent(InformationCentre.this, MainActivity.class);
		intetn.putExtra("msg", 400);
      	//在新任务中打开，且不显示在最近任务中
      	intetn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
      			Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      	startActivity(intetn);
  		
		//隐藏Dialog框
		if(progressDialog!=null){
			progressDialog.dismiss();// 关闭进度条对话框
		}
  		
  	}
 // 更新ListView的Handler
  	private Handler handler = new Handler() {
  		@Override
  		public void handleMessage(final android.os.Message msg) {
  			switch (msg.what) {
  			case 1001:
  				if(msg.arg1==1){
  					setListMessage(true);
  				}else{
  					setListMessage(false);
  				}
  				
  				break;
  			case 102:
  				// arg1 2 marks a failed load-more, so the page counter goes back and the next pull
  				// asks for the same page again.
  				if(msg.arg1==2){
  					pager_--;
  				}
  				goToMain();
  				break;
  			case 103:
  				if(msg.arg1==2){
  					pager_--;
  				}
  				Toast.makeText(InformationCentre.this,  "连接服务器超时", 500).show();
  				if(progressDialog!=null){
  					progressDialog.dismiss();
  				}
  				
  				break;
  			
  			}
  		}
  	};
	
  	/**
  	 * Renders rows from the list reference passed to it, which is the activity's list field at the
  	 * time the adapter is built.
  	 */
  	class MyAdapter extends BaseAdapter{

		private List<Map<String, Object>> list;
		

		public MyAdapter(List<Map<String, Object>> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list is shown as zero rows.
			return list==null?0:list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Holder holder;
			// New rows inflate the layout and cache their views in a Holder tag; recycled rows
			// reuse that tag and skip the findViewById calls.
			if(convertView==null){
				holder=new Holder();
				convertView=LayoutInflater.from(InformationCentre.this).inflate(R.layout.item_information_centre, null);
				holder.name=(TextView) convertView.findViewById(R.id.item_information_centre_name);
				holder.message=(TextView) convertView.findViewById(R.id.item_information_centre_message);
				holder.date=(TextView) convertView.findViewById(R.id.item_information_centre_person);
				holder.time=(TextView) convertView.findViewById(R.id.item_information_centre_time);
				holder.img=(TextView) convertView.findViewById(R.id.item_information_centre_img);
				holder.text=(TextView) convertView.findViewById(R.id.item_information_message_text);
				convertView.setTag(holder);
			}else{
				holder=(Holder) convertView.getTag();
			}
			
			holder.name.setText(list.get(position).get("msg_subject").toString());
			holder.message.setText(list.get(position).get("msg_content").toString());
			holder.date.setVisibility(View.GONE);
			String s=list.get(position).get("create_timestamp_str").toString();
			holder.time.setText(formatDate(s));
			
			// Rows whose read_status is "0" show the img view with a shake animation; all others
			// hide it, which also resets recycled rows.
			if(list.get(position).get("read_status").toString().equals("0")){
				//加载一个晃动的动画
				Animation shakeAnim = AnimationUtils.loadAnimation(InformationCentre.this, R.anim.shake_y);
				holder.img.startAnimation(shakeAnim);
				holder.img.setVisibility(View.VISIBLE);
			}else{
				holder.img.setVisibility(View.GONE);
			}
			
			
			// Only the last row shows the text view, e.g. position 9 of 10 rows.
			if(list!=null&&position!=list.size()-1){
				holder.text.setVisibility(View.GONE);
			}else{
				holder.text.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
  		
		
  	}
  	class Holder{//用来存储控件内容，便于从屏幕剔除后进行复用
  		public TextView name;
  		public TextView message;
  		public TextView date;
  		public TextView time;
  		public TextView img;
  		public TextView text;
  	}
  	
	//根据返回的数据得到日期、时间等文本信息

	@SuppressLint("SimpleDateFormat")
	private String formatDate(String timestamp) {
		// An empty timestamp returns "". A value in yyyy-MM-dd HH:mm:ss form returns the date
		// part, a newline, then the time part. Any other value fails to parse and returns null,
		// because timeStr was set to null before the parse.
		String timeStr = "";

		if ("".equals(timestamp)) {
			return timeStr;
		} else {
			timeStr = null;
			String time_part1 = null;
			String time_part2 = null;
			SimpleDateFormat DT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat D = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat T = new SimpleDateFormat("HH:mm:ss");
			Date date1 = null;
			try {
				date1 = DT.parse(timestamp);
				time_part1 = D.format(date1);
				time_part2 = T.format(date1);
				timeStr = time_part1 + "\n" + time_part2;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return timeStr;
	}
}
