/*
 * Shows one message whose title, body, sender and time arrive as intent extras. If the message id
 * extra is non-empty, a background thread posts that id to the server as ptp_platform_msg_id. No
 * result of that post reaches the screen.
 */
package com.zx.xrs.phone.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrsa.R;

import java.util.HashMap;
import java.util.Map;

//信息详情
public class InformationDetails  extends Activity{
	//标题，信息，发件人，时间，信息id
	private TextView title,message,date,time;
	/**
	 * Defaults to "", so without an intent no server call is made.
	 */
	private String num="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//强制为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_information_details);
		inIt();
	}
	//初始化
	private void inIt() {
		title=(TextView) findViewById(R.id.information_details_title);
		message=(TextView) findViewById(R.id.information_details_message);
		date=(TextView) findViewById(R.id.information_details_date);
		time=(TextView) findViewById(R.id.information_details_time);
		
		Intent intent=getIntent();
		if(intent!=null){
			title.setText(intent.getStringExtra("title"));
			message.setText(intent.getStringExtra("msg"));
			date.setText(intent.getStringExtra("date"));
			time.setText(intent.getStringExtra("time"));
			num=intent.getStringExtra("num");
		}
		//记录读取详情
		if(!num.equals("")){
			Thread thread =new Thread(){
				public void run(){
					Map<String, String> map=new HashMap<String, String>();
					String s="";
					map.put("ptp_platform_msg_id", num);
					try {
						// On HttpException the stack trace is printed and the thread ends without
						// parsing.
						s=HttpClientUtil.postMsg(InformationDetails.this, "/mobile/user/updateInfoCenter.app", map);
					} catch (HttpException e) {
						e.printStackTrace();
						return;
					}
					
					// handleMsg parses the response body.
					Map res=HttpClientUtil.handleMsg(s, Map.class);
					if (res != null) {
						((String) res.get("ret_code")).equals("000");
					}
				};
			};
			thread.start();
		}
	}
	//返回按钮点击事件
	public void back(View view){
		finish();
	}
}
