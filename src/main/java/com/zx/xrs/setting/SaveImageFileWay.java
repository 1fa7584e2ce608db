package com.zx.xrs.setting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zx.xrsa.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stores head pictures as PNG files in the app's files folder and reads them back.
 */
public class SaveImageFileWay {

	/**
	 * Writes bitmap to name.png and returns the file's path, or "" when there is no bitmap or
	 * the file cannot be written.
	 */
	public static String saveMyBitmap(Bitmap bitmap, String name) {
		if (bitmap == null) {
			return "";
		}
		File file = new File(MyApp.getContext().getFilesDir(), name + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return file.getAbsolutePath();
	}

	/**
	 * Loads an http(s) URL over the network, anything else as a local file path. Returns null
	 * when nothing can be read.
	 */
	public static Bitmap GetLocalOrNetBitmap(String url) {
		if (url == null || url.equals("")) {
			return null;
		}
		if (!url.startsWith("http")) {
			return BitmapFactory.decodeFile(url);
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(6000);
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
