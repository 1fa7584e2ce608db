/*
 * Shows the gesture-password setting as a toggle and a change-password row, both driven by the
 * status and password stored in SQLite. Each onResume reloads that record, sets the toggle to
 * match, shows the row only when the status is on, and then attaches the listeners again.
 * Switching on launches GestureEditActivity with code 2. Switching off launches
 * GestureVerifyActivity with code 4 and the stored password, and tapping the row launches it with
 * code 3. Those screens change the record, and the reload when the user returns brings this screen
 * back in line.
 */
package com.zx.xrs.handPassword;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.zx.xrs.SQLite.SQLiteMethod;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.R;

import java.util.Map;

public class HandPasswordSelectActivity extends Activity {
	private SQLiteDatabase db=null;
	private RelativeLayout handPasswordUpdate;
	private Boolean handPasswordOpen=false;//默认未设置手势密码
	private String password;
	private ToggleButton mButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_hand_password_select);
	}
	@Override
	protected void onResume(){
		super.onResume();
		// Reloading here rather than in onCreate also puts the toggle back to the stored state
		// when the user leaves a gesture screen without finishing it.
		inIt();
	}
	/**
	 * 初始化数据
	 */
	private void inIt(){
		db=CommonUtils.create_SQLite(HandPasswordSelectActivity.this,db);
		//查询是否存在
		Map<String, Object> handPasswordInfo=SQLiteMethod.querysHandPassword(db);
		handPasswordUpdate=(RelativeLayout)this.findViewById(R.id.hand_password_update);
		handPasswordUpdate.setVisibility(View.GONE);
		mButton=(ToggleButton)this.findViewById(R.id.hand_password_select_mTogBtn);
		//如果sqlite中是1，则打开
		handPasswordOpen=CommonUtils.getO(handPasswordInfo, "hand_status").toString().equals("1")?true:false;
		password=CommonUtils.getO(handPasswordInfo, "hand_password").toString();
		if(handPasswordOpen){
			mButton.setChecked(true);
			handPasswordUpdate.setVisibility(View.VISIBLE);
		}else{
			mButton.setChecked(false);
			handPasswordUpdate.setVisibility(View.GONE);
		}
		//button .跳转设置手势密码
		mButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	if (isChecked) {  
            		// These guards make a setChecked that matches the stored state do nothing.
            		// This matters because the listener from an earlier onResume is still attached
            		// when the toggle is reset above.
            		if(!handPasswordOpen){
            			Intent setHandIntent=new Intent(HandPasswordSelectActivity.this,GestureEditActivity.class);
					    setHandIntent.putExtra("PARAM_INTENT_CODE", 2);
					    startActivity(setHandIntent);
            		}
            	}else{
            		if(handPasswordOpen){
            			Intent setHandIntent=new Intent(HandPasswordSelectActivity.this,GestureVerifyActivity.class);
					    setHandIntent.putExtra("PARAM_INTENT_CODE", 4);
					    setHandIntent.putExtra("password", password);
					    startActivity(setHandIntent);
            		}
            	}
            }
        });
		//修改密码
		handPasswordUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent setHandIntent=new Intent(HandPasswordSelectActivity.this,GestureVerifyActivity.class);
			    setHandIntent.putExtra("PARAM_INTENT_CODE", 3);
			    setHandIntent.putExtra("password", password);
			    startActivity(setHandIntent);
			}
		});
	}
	/**
	 * 返回
	 * @param v
	 */
	public void back(View v){
		finish();
	}
}
