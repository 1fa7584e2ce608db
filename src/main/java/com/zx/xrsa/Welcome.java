/*
 * Guide pager over three full-screen images that an inline PagerAdapter builds on demand. The
 * start button changes visibility only when the pager reports a page selected, and it shows on the
 * last page alone. Tapping it opens MainActivity and finishes this screen.
 */
package com.zx.xrsa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

/**
 * 引导页，首次启动时显示，最后一页进入主页
 */
public class Welcome extends Activity {

	private int[] pages = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		final View start = findViewById(R.id.btn_start);
		ViewPager pager = (ViewPager) findViewById(R.id.vp_guide);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page is its ImageView itself, so the key returned by instantiateItem is
				// compared by identity.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(Welcome.this);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setImageResource(pages[position]);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes pages the pager lets go of, balancing the addView in instantiateItem so
				// views do not pile up in the container.
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With three pages only position 2 shows the button; swiping back hides it again
				// with INVISIBLE, which keeps its space in the layout.
				start.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.INVISIBLE);
			}
		});
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Welcome.this, MainActivity.class));
				finish();
			}
		});
	}
}
