package com.zx.xrs.phone.ui_Two;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a picture on its own thread and hands it to the callback on the UI thread.
 */
public class ImageDownloader {

	/**
	 * download is called only when a bitmap was read; a failed fetch leaves the view as it is.
	 */
	public void imageDownload(final String url, final ImageView imageView,
			final Activity activity, final OnImageDownload download) {
		new Thread() {
			public void run() {
				Bitmap bitmap = null;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(6000);
					conn.setReadTimeout(6000);
					InputStream is = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				if (bitmap == null) {
					return;
				}
				final Bitmap result = bitmap;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						download.onDownloadSucc(result, url, imageView);
					}
				});
			}
		}.start();
	}
}
