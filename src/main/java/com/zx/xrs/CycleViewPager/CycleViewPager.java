/*
 * Runs an image carousel inside a fragment. setData builds one indicator dot per real picture and
 * hands the caller's ImageViews to a ViewPager. onPageSelected keeps currentPosition and the dots
 * in step. A Runnable on the handler steps one page forward every time ms while wheeling is on. In
 * cycle mode, toInfoIndex maps page indexes to picture indexes, and a page that settles on a copy
 * jumps to its real page without animation. onCreateView must run before setData or setWheel,
 * since they use the views and handler it creates.
 */
package com.zx.xrs.CycleViewPager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zx.xrsa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播控件（放在布局的fragment标签里）。循环时，传入的图片首尾各多一张：
 * 第一张是最后一张图的复制，最后一张是第一张图的复制，停在复制页上时无动画地跳到原图。
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private ImageView[] indicators;
	private LinearLayout indicatorLayout; // 指示点
	private ViewPager viewPager;
	private ImageCycleViewListener mImageCycleViewListener;
	private CycleViewPagerHandler handler;
	private int time = 5000; // 轮播间隔，毫秒
	private int currentPosition = 0; // 当前页在ViewPager中的下标
	private boolean isScrolling = false; // 手指是否在拖动
	/**
	 * Must be set before setData: it decides the dot count, the start page and the copy-page
	 * mapping.
	 */
	private boolean isCycle = false;
	private boolean isWheel = false;
	private long releaseTime = 0; // 手指上次离开的时间

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_cycle_viewpager, null);
		viewPager = (ViewPager) view.findViewById(R.id.cycle_viewpager);
		indicatorLayout = (LinearLayout) view.findViewById(R.id.cycle_viewpager_indicator);
		handler = new CycleViewPagerHandler(getActivity());
		return view;
	}

	/**
	 * 轮播：每隔time毫秒翻到下一页，手指刚拖动过时等满一个间隔再翻
	 */
	final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Steps only when wheeling, not dragging, and the last release was more than time-500
			// ms ago; with time 5000, a release 3 s ago makes this tick skip.
			if (isWheel && !isScrolling && System.currentTimeMillis() - releaseTime > time - 500) {
				// Leaves a copy page first, so the step forward starts from a real page.
				jumpFromCopy();
				// The modulo wraps the last page to 0; with 5 views, position 4 goes to 0.
				viewPager.setCurrentItem((currentPosition + 1) % imageViews.size(), true);
			}
			// Reschedules itself on every run, even a skipped one, so the loop lasts until
			// removeCallbacks in setWheel or onDestroy.
			handler.postDelayed(runnable, time);
		}
	};

	/**
	 * 设置数据；循环时views比list多首尾两张
	 */
	public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
		mImageCycleViewListener = listener;
		infos = list;
		imageViews = views;
		indicatorLayout.removeAllViews();
		// Dot size in pixels is 8 dp scaled by density: at density 2, that is 16 px dots with 8 px
		// margins on each side.
		int dot = (int) (8 * getResources().getDisplayMetrics().density);
		// In cycle mode the two copy pages get no dot, so 5 views give 3 dots.
		indicators = new ImageView[isCycle ? views.size() - 2 : views.size()];
		for (int i = 0; i < indicators.length; i++) {
			indicators[i] = new ImageView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dot, dot);
			params.setMargins(dot / 2, 0, dot / 2, 0);
			indicatorLayout.addView(indicators[i], params);
		}
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(new ViewPagerAdapter());
		// In cycle mode it starts on page 1, the first real picture, because page 0 is the copy of
		// the last.
		currentPosition = isCycle ? 1 : 0;
		viewPager.setCurrentItem(currentPosition, false);
		// Dot 0 is the first real picture in both modes.
		setIndicator(0);
	}

	/**
	 * 页下标换成图片（infos）下标：循环时去掉开头的复制页
	 */
	private int toInfoIndex(int position) {
		if (!isCycle) {
			return position;
		}
		// Shifts by one and wraps: with 3 pictures, page 0 (copy of the last) gives 2, pages 1-3
		// give 0-2, and page 4 (copy of the first) gives 0.
		return (position - 1 + infos.size()) % infos.size();
	}

	private void setIndicator(int selectedPosition) {
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setBackgroundResource(i == selectedPosition ? R.drawable.cycle_point_selected
					: R.drawable.cycle_point_gray);
		}
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		// Removing first keeps at most one pending Runnable, so repeated calls do not make the
		// carousel tick faster.
		handler.removeCallbacks(runnable);
		if (isWheel) {
			handler.postDelayed(runnable, time);
		}
	}

	public void setTime(int time) {
		this.time = time;
	}

	/**
	 * 指示点居中（默认在右下角）
	 */
	public void setIndicatorCenter() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		indicatorLayout.setLayoutParams(params);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the self-rescheduling Runnable so it no longer runs after the fragment is
		// destroyed.
		handler.removeCallbacks(runnable);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			isScrolling = true;
		} else if (state == ViewPager.SCROLL_STATE_IDLE) {
			// The release time feeds the delay check in the Runnable; the copy jump waits until
			// the swipe has fully settled.
			releaseTime = System.currentTimeMillis();
			isScrolling = false;
			jumpFromCopy();
		}
	}

	/**
	 * 停在复制页上时无动画地跳到它复制的那一页
	 */
	private void jumpFromCopy() {
		// With 5 views, max is 4: page 0 jumps to 3, the last real picture, and page 4 jumps to 1,
		// the first.
		int max = imageViews.size() - 1;
		if (isCycle && currentPosition == 0) {
			viewPager.setCurrentItem(max - 1, false);
		} else if (isCycle && currentPosition == max) {
			viewPager.setCurrentItem(1, false);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		currentPosition = arg0;
		setIndicator(toInfoIndex(arg0));
	}

	/**
	 * 页面适配器：直接返回传入的ImageView，点击时回调所在图片
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Uses the caller's ImageView at this index rather than inflating one; destroyItem
			// later takes it back out of the container.
			ImageView v = imageViews.get(position);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 回调的位置与页下标对齐：循环时第一张图为1
					int index = toInfoIndex(position);
					mImageCycleViewListener.onImageClick(infos.get(index), isCycle ? index + 1 : index, v);
				}
			});
			container.addView(v);
			return v;
		}
	}

	/**
	 * 轮播图点击事件
	 */
	public static interface ImageCycleViewListener {

		void onImageClick(ADInfo info, int position, View imageView);
	}
}
