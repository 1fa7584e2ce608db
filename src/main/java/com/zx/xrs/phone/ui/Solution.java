/*
 * Displays one help answer for the id passed in the "ptp_infopage_head_id" extra. A worker thread
 * fetches it, stores the title and HTML content in fields and sends message 1, after which
 * setMessage fills the title and web view on the main thread. An HttpException sends 102, which
 * shows a re-login toast and opens MainActivity; a connect timeout sends 103, which only shows a
 * toast. Two layouts offer a customer-service screen or the phone dialer.
 */
package com.zx.xrs.phone.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.MainActivity;
import com.zx.xrsa.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public class Solution extends Activity{
	private WebView webView;
	private TextView titleTextView;
	private LinearLayout rengongLayout;
	private LinearLayout phoneLayout;
	private String title = "";
	/**
	 * Holds the HTML body from "content", not an address; setMessage loads it as data.
	 */
	private String url = "";
	/**
	 * The help entry id, copied from the intent and sent as the request parameter of the same
	 * name.
	 */
	private String num = "";
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setMessage();
				break;
			case 102:
				Toast.makeText(Solution.this, "登录异常，请重新登录", Toast.LENGTH_LONG).show();
				goToMain();
				break;
            case 103:
            	Toast.makeText(Solution.this, "连接服务器超时", 500).show();
                break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_solution);
		inIt();
	}
	
	private void inIt(){
		titleTextView = (TextView)findViewById(R.id.solution_title);
		webView = (WebView)findViewById(R.id.solution_message_web);
		rengongLayout = (LinearLayout)findViewById(R.id.solution_rg_kf);
		phoneLayout = (LinearLayout)findViewById(R.id.solution_phone_kf);
		
		num = getIntent().getStringExtra("ptp_infopage_head_id");
		
		rengongLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opens the customer-service screen with a fixed type extra.
				Intent intent = new Intent(Solution.this,CustomerServiceActivity.class);
				intent.putExtra("type", 700);
				startActivity(intent);
			}
		});
		
		phoneLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// ACTION_DIAL only fills in the dialer; the user still has to place the call.
				Intent intent = new Intent("android.intent.action.DIAL",Uri.parse("tel:4000000000"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		
		new Thread(){
			public void run() {
				
				try {
					Map<String , String> map = new HashMap<String, String>();
					map.put("ptp_infopage_head_id", num);
					String duanxinString = HttpClientUtil.getMsg(Solution.this, "/mobile/user/getHelpAnswerInfos.dos", map);
					Map<String , Object> maps = HttpClientUtil.handleMsg(duanxinString, Map.class);
					// When parsing yields null, title and url stay empty yet message 1 is still
					// sent, so the page renders blank.
					if (maps != null) {
						title = CommonUtils.getO(maps, "title");
						url = CommonUtils.getO(maps, "content");
					}
					// The fields are written before this send, so setMessage on the main thread
					// reads the fetched values.
					handler.sendEmptyMessage(1);
				} catch (HttpException e1) {
					handler.sendEmptyMessage(102);
					e1.printStackTrace();
					
				}catch(ConnectTimeoutException e){
				    handler.sendEmptyMessage(103);
				    e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 *修改信息
	 */
	private void setMessage(){
		titleTextView.setText(title);
		// A null base URL means the HTML string is rendered without a base for resolving relative
		// links.
		webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", "");
	}
	
	public void back(View view){
		finish();
	}
	/**
	 * 跳转到主页面
	 */
	private void goToMain(){
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("msg", 400);
		// 新任务启动，且不显示在最近任务列表中
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(intent);
	}
	
}
