/*
 * Shows a form with five selector rows and a confirm button that opens CapitalInfoActivity.
 * Tapping a row stores that row's width and then opens a popup list directly below it, sized to
 * the row. Picking an item writes its text into that row's TextView and closes the popup. All five
 * rows share one list and one adapter, so each offers the same seven entries.
 */
package com.zx.xrs.setbasemsg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zx.xrs.bindview.BindView;
import com.zx.xrs.bindview.BindViewM;
import com.zx.xrs.capitaldetail.CapitalInfoActivity;
import com.zx.xrsa.R;

import java.util.ArrayList;

public class  BaseMsgActivity extends Activity {
	
	/**
	 * Fields marked with BindView are filled by BindViewM.initBindView from the given ids.
	 */
	@BindView(id = R.id.sp_msg_education)
	private LinearLayout sp_msg_education;
	@BindView(id = R.id.tv_select_education)
	private TextView tv_select_education;
	@BindView(id = R.id.sp_msg_marriage)
	private LinearLayout sp_msg_marriage;
	@BindView(id = R.id.tv_select_marriage)
	private TextView tv_select_marriage;
	@BindView(id = R.id.sp_msg_company)
	private LinearLayout sp_msg_company;
	@BindView(id = R.id.tv_select_company)
	private TextView tv_select_company;
	@BindView(id = R.id.sp_msg_post)
	private LinearLayout sp_msg_post;
	@BindView(id = R.id.tv_select_post)
	private TextView tv_select_post;
	@BindView(id = R.id.sp_msg_income)
	private LinearLayout sp_msg_income;
	@BindView(id = R.id.tv_select_income)
	private TextView tv_select_income;
	@BindView(id = R.id.et_address)
	private TextView et_address;
	@BindView(id = R.id.btn_msg_confirm)
	private Button btn_msg_confirm;
	
	
	private ArrayList<String> list = null;
	private LinearLayout layout;
	private BaseMsgAdapter adapter = null;
	private ListView lv_basemsg_spinner;
	private PopupWindow popupWindow;
	/**
	 * Set in each row's click handler just before showWindow, which reads it as the popup width.
	 */
	private int Layout_With = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basemsg);
		// Runs after setContentView, which puts the views with these ids into the activity's
		// layout.
		BindViewM.initBindView(this);
		list = new ArrayList<String>();
		list.add("第一条数据");
		list.add("第二条数据");
		list.add("第三条数据");
		list.add("第四条数据");
		list.add("第五条数据");
		list.add("第六条数据");
		list.add("第七条数据");
		adapter = new BaseMsgAdapter(BaseMsgActivity.this, list);
		sp_msg_education.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Layout_With = sp_msg_education.getWidth();
				showWindow(sp_msg_education,tv_select_education);
			}
		});
		sp_msg_marriage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Layout_With = sp_msg_marriage.getWidth();
				showWindow(sp_msg_marriage,tv_select_marriage);
			}
		});
		sp_msg_company.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Layout_With = sp_msg_company.getWidth();
				showWindow(sp_msg_company,tv_select_company);
			}
		});
		sp_msg_post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Layout_With = sp_msg_post.getWidth();
				showWindow(sp_msg_post,tv_select_post);
			}
		});
		sp_msg_income.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Layout_With = sp_msg_income.getWidth();
				showWindow(sp_msg_income,tv_select_income);
			}
		});
		btn_msg_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BaseMsgActivity.this, CapitalInfoActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * A new popup and list view are built on every call, and the popup field always refers to the
	 * latest one.
	 */
	public void showWindow(View position,final TextView txt) {
		layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.basemsg_spinner, null);
		lv_basemsg_spinner = (ListView) layout.findViewById(R.id.lv_basemsg_spinner);
		lv_basemsg_spinner.setAdapter(adapter);
		popupWindow = new PopupWindow(position);
		popupWindow.setWidth(Layout_With);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The background drawable, together with outside-touchable and focusable, lets a touch
		// outside the popup or the back key close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		popupWindow.showAsDropDown(position, 0, 0);
		
		
		lv_basemsg_spinner.setOnItemClickListener(new  AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// arg2 is the tapped row's position, which indexes the same list the adapter
				// shows.
				txt.setText(list.get(arg2));
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		
	}
	
	

	/**
	 * Returning true makes the inflated menu visible.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
