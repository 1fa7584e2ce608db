/*
 * Makes an ImageView that stretches its picture to fill its bounds, and hands the url to the
 * shared ImageLoader to display in it.
 */
package com.zx.xrs.CycleViewPager;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 生成轮播用的ImageView，图片由ImageLoader按地址加载（ImageLoader须已初始化）
 */
public class ViewFactory {

	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage(url, imageView);
		return imageView;
	}
}
