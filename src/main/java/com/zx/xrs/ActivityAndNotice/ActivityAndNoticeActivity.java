/*
 * Hosts two tab pages, a platform activity list and a system notice list, in a ViewPager with a
 * sliding cursor image under two text tabs. onCreate sets up the window and layout, then initView
 * builds the cursor position, the tab labels and the pager in that order. Tab clicks and page
 * swipes both recolour the tabs, and swipes also animate the cursor; both paths share
 * currentpager, offset and bmpWidth.
 */
package com.zx.xrs.ActivityAndNotice;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import com.zx.xrsa.ui.transfer.TransferActivity.myPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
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
 * 平台活动
 */
@SuppressLint("Recycle")
public class ActivityAndNoticeActivity extends FragmentActivity {

	/**
	 * fragment页面
	 */
	private List<Fragment> fragments;
	/**
	 * 滑动条
	 */
	private ImageView imageview;
	/**
	 * 滑动条图片的宽度
	 */
	private int bmpWidth;
	/**
	 * 动画图片偏移量
	 */
	private int offset = 0;
	/**
	 * 当前页卡编号
	 */
	private int currentpager = 0;
	/**
	 * ViewPager
	 */
	private ViewPager viewpager;

	/** 平台活动tab **/
	private TextView tab_activity;
	/** 系统公告tab **/
	private TextView tab_notice;
	/** 页卡个数 **/
	private static final int pageSize = 2;

	/** 选中与未选中的颜色 **/
	private int SelectedColor, unSelectedColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or Android throws because the
		// feature is requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_notice);

		initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/**
	 * 绘制视图
	 *
	 */
	private void initView() {

		// Colours are read first because InitTextView applies them immediately, and InitImageView
		// must run before InitViewPager because the page listener reads offset and bmpWidth when
		// it is constructed.
		SelectedColor = this.getResources().getColor(R.color.bg_white);
		unSelectedColor = this.getResources().getColor(R.color.bg_gray);

		// 加载动画
		InitImageView();

		// 加载文字视图
		InitTextView();

		// 加载页卡
		InitViewPager();
	}

	/**
	 * 顶部tab视图动画
	 */
	private void InitImageView() {
		imageview = (ImageView) findViewById(R.id.cursors);
		bmpWidth = BitmapFactory.decodeResource(getResources(),
				R.drawable.tab_selected_bg).getWidth();// 获取图片宽度

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screen = dm.widthPixels;// 获取分辨率宽度
		// Centres the cursor image inside the first tab's half of the screen; with a 1080 px
		// screen and a 200 px image this gives (540 - 200) / 2 = 170 px.
		offset = (screen / pageSize - bmpWidth) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageview.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * 加载文本视图
	 */
	private void InitTextView() {
		tab_activity = (TextView) findViewById(R.id.tab_1);
		tab_notice = (TextView) findViewById(R.id.tab_2);

		tab_activity.setTextColor(SelectedColor);
		tab_notice.setTextColor(unSelectedColor);

		tab_activity.setText("平台活动");
		tab_notice.setText("系统公告");

		tab_activity.setOnClickListener(new MyOnClickListener(0));
		tab_notice.setOnClickListener(new MyOnClickListener(1));
	}

	/**
	 * 填充viewpager
	 */
	private void InitViewPager() {
		viewpager = (ViewPager) findViewById(R.id.vPager);
		fragments = new ArrayList<Fragment>();

		fragments.add(new Fragment_Activity());
		fragments.add(new Fragment_Notice());

		viewpager.setAdapter(new myPagerAdapter(getSupportFragmentManager(),
				fragments));
		viewpager.setCurrentItem(0);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 点击事件
	 */
	private class MyOnClickListener implements View.OnClickListener {

		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Index 0 highlights the activity tab and 1 the notice tab; setCurrentItem then moves
			// the pager, which fires onPageSelected for the cursor animation when the page
			// actually changes.
			switch (index) {
			case 0:
				tab_activity.setTextColor(SelectedColor);
				tab_notice.setTextColor(unSelectedColor);
				break;
			case 1:
				tab_notice.setTextColor(SelectedColor);
				tab_activity.setTextColor(unSelectedColor);
				break;
			}
			viewpager.setCurrentItem(index);
		}

	};

	/**
	 * 动画监听
	 * 
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Distance between the cursor's positions on adjacent tabs, one margin on each side plus
		 * the image; with offset 170 and width 200 it is 540, half of a 1080 px screen.
		 */
		int one = offset * 2 + bmpWidth;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			// Slides from the current page's slot to the new one, e.g. page 0 to 1 moves from 0 to
			// one; currentpager is updated afterwards so the next swipe starts here, and
			// setFillAfter keeps the cursor at the end point instead of snapping back.
			Animation animation = new TranslateAnimation(one * currentpager,
					one * index, 0, 0);
			currentpager = index;
			animation.setFillAfter(true);
			animation.setDuration(300);
			imageview.startAnimation(animation);
			switch (index) {
			case 0:
				tab_activity.setTextColor(SelectedColor);
				tab_notice.setTextColor(unSelectedColor);
				break;
			case 1:
				tab_notice.setTextColor(SelectedColor);
				tab_activity.setTextColor(unSelectedColor);
				break;
			}
		}
	}

	/**
	 * 返回事件
	 */
	public void back(View view) {
		finish();
	}
}
