/*
 * Hosts a three-tab screen: a ViewPager of three fragments, title tabs that change colour, and a
 * cursor image that slides under the selected tab. initView runs the three Init methods in order
 * while a progress dialog shows, then posts to handler, which closes the dialog. InitImageView
 * must come before InitViewPager because the page-change listener created there reads offset and
 * bmpWidth when it is constructed. Tab clicks switch the pager, and each page selection animates
 * the cursor and recolours the tabs.
 */
package com.zx.xrs.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import com.zx.xrsa.ui.transfer.TransferActivity.myPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zx.xrsa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于我们
 * 
 */
@SuppressLint("HandlerLeak")
public class AboutWe extends FragmentActivity {
	
	//页面控件
	private TextView tab_company,tab_partner,tab_telme;
	private ImageView imageview;
	private ViewPager viewpager;
	private List<Fragment> fragments ;

	//分页控制变量
	private static final int pageSize = 3;
	/**
	 * Left margin that centres the cursor bitmap within one tab slot.
	 */
	private int offset=0;/////////////图片移动的偏移量
	/**
	 * Page the cursor currently sits under, used as the start point of the next slide animation.
	 */
	private int currentpager=0;/////////////当前的pager的标号
	private int SelectedColor,unSelectedColor;//文本被选中颜色与未被选中颜色

	private int bmpWidth; //动画图片宽度
	private ProgressDialog progressDialog = null; //进度条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏  
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//设置布局
		setContentView(R.layout.aboutme);
		
		initView(); //初始化页面控件
	}
	
	
	private void initView(){
		
		//字体颜色
		SelectedColor = getResources().getColor(R.color.bg_white);
		unSelectedColor = getResources().getColor(R.color.bg_gray);
		
		//初始化控件信息并加载数据 加载过程引用进度条
		progressDialog = ProgressDialog.show(AboutWe.this, "提示", "正在努力加载... ...", true);
		// Setup touches views, so it runs here on the UI thread. The handler closes the dialog
		// only after all three init steps have finished.
		thread.run();
	}
	
	private Thread thread = new Thread() {
		public void run() {
			InitImageView();
			InitTextView();
			InitViewPager();
			// The message is queued, so the dialog is dismissed only on a later pass of the main
			// loop, after onCreate has returned.
			handler.sendEmptyMessage(0);
		}
	};
	
	/**
	 * Built during activity construction on the main thread, so it uses the main looper and
	 * handleMessage runs there.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			progressDialog.dismiss();
			
			Log.i("++++++", "" + msg);

			super.handleMessage(msg);
		}
	};

	/**
	 * 初始化ImageView
	 */
	private void InitImageView() {
		imageview = (ImageView) findViewById(R.id.cursors);
		bmpWidth = BitmapFactory.decodeResource(getResources(),
				R.drawable.tab_selected_bg).getWidth();// 获取图片宽度

		DisplayMetrics dm = new DisplayMetrics(); // 屏幕宽高
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w_screen = dm.widthPixels;
		// Example: a 1080-pixel-wide screen and a 200-pixel bitmap give (360 - 200) / 2 = 80, so
		// the cursor starts 80 pixels in; a bitmap wider than a third of the screen gives a
		// negative offset.
		int w_change = (w_screen / pageSize - bmpWidth) / 2;// 计算偏移量
		offset = w_change;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageview.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * 设置headerr标题
	 */
	private void InitTextView() {
		tab_company = (TextView) findViewById(R.id.tab_1);
		tab_partner = (TextView) findViewById(R.id.tab_2);
		tab_telme = (TextView) findViewById(R.id.tab_3);

		tab_company.setTextColor(SelectedColor);
		tab_partner.setTextColor(unSelectedColor);
		tab_telme.setTextColor(unSelectedColor);

		// 设置标题
		tab_company.setText("公司简介");
		tab_partner.setText("安全保障");
		tab_telme.setText("联系我们");

		// 设置单击事件
		tab_company.setOnClickListener(new MyOnClickListener(0));//0代表第一个
		tab_partner.setOnClickListener(new MyOnClickListener(1));//1代表第二个
		tab_telme.setOnClickListener(new MyOnClickListener(2));//2代表第三个

	}

	/**
	 * 初始化ViewPager，并且给ViewPager添加Fragment以及设置监听事件
	 */
	private void InitViewPager() {
		viewpager = (ViewPager) findViewById(R.id.vPager);
		fragments = new ArrayList<Fragment>();// 创建装Fragment的集合

		// 创建Fragment
		Fragment_Company fragment1 = new Fragment_Company();
		Fragment_Partner fragment2 = new Fragment_Partner();
		Fragment_Telme fragment3 = new Fragment_Telme();

		// 将Fragment加入集合中
		fragments.add(fragment1);
		fragments.add(fragment2);
		fragments.add(fragment3);

		viewpager.setAdapter(new myPagerAdapter(getSupportFragmentManager(),
				fragments));
		viewpager.setCurrentItem(0);// 初始状态选中第0个Fragment
		// The listener's step width is computed when it is constructed here, so offset and
		// bmpWidth must already have been set by InitImageView.
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());// 设置Fragment监听事件
	}
	
	/**
	 * 页面标题单击事件
	 * 
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}
		
		@Override
		public void onClick(View v) {
			
			// Colours are set at once on click and set again by onPageSelected when the pager
			// reports the new page.
			switch (index) {
			case 0:
				tab_company.setTextColor(SelectedColor);
				tab_partner.setTextColor(unSelectedColor);
				tab_telme.setTextColor(unSelectedColor);
				break;

			case 1:
				tab_partner.setTextColor(SelectedColor);
				tab_company.setTextColor(unSelectedColor);
				tab_telme.setTextColor(unSelectedColor);
				break;

			case 2:
				tab_telme.setTextColor(SelectedColor);
				tab_company.setTextColor(unSelectedColor);
				tab_partner.setTextColor(unSelectedColor);
				break;
			}
			viewpager.setCurrentItem(index);
		}
	}
	
	/**
	 * 页面切换监听事件
	 * 
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/////////////////////////////定义移动宽度，实现动态的三格移动//////////////////////////
		int one = offset * 2 + bmpWidth;// 两个相邻页面的偏移量
		int two = one * 2;

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int index) {
			
			// Slides in steps of one slot from the old page to the new one: going from page 0 to
			// page 2 with one = 360 moves from 0 to 720 pixels. currentpager is updated only after
			// the animation is built, so the start point is the old page.
			Animation animation = new TranslateAnimation(one * currentpager, one * index, 0, 0);// 实例化平移动画
			currentpager = index;// 记录当前页
			animation.setFillAfter(true);// 图片动滑动后将在当前位置停留不会回到初始位置
			animation.setDuration(300);// 控制动画的时间长度
			imageview.startAnimation(animation);// 开始动画

			switch (index) {
			case 0:
				tab_company.setTextColor(SelectedColor);
				tab_partner.setTextColor(unSelectedColor);
				tab_telme.setTextColor(unSelectedColor);
				break;

			case 1:
				tab_partner.setTextColor(SelectedColor);
				tab_company.setTextColor(unSelectedColor);
				tab_telme.setTextColor(unSelectedColor);
				break;

			case 2:
				tab_telme.setTextColor(SelectedColor);
				tab_company.setTextColor(unSelectedColor);
				tab_partner.setTextColor(unSelectedColor);
				break;
			}
			
		}
		
	}
	
	public void back(View v){
		this.finish();
	}
}
