/*
 * Callback that receives a downloaded bitmap with its URL and target ImageView.
 */
package com.zx.xrs.phone.ui_Two;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownload {
	/**
	 * 回调方法定义
	 *
	 */
	public void onDownloadSucc(Bitmap bitmap,String url,ImageView imageView);

}
