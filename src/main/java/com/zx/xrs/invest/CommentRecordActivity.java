/*
 * Shows the first page of comments for a product. onCreate binds annotated views, reads the
 * product id and page size from the intent, creates a Volley queue and an image loader backed by
 * an in-memory bitmap cache, then starts obtinMsg. obtinMsg fetches on a background thread and
 * hands the reply string to mHandler, which parses it with JsonToList into the shared static data
 * list, builds a new adapter over it and toggles the no-more-info text. Each row shows an avatar
 * loaded through the Volley loader, the user code, a shortened comment and the creation time.
 */
package com.zx.xrs.invest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.zx.xrs.bindview.BindView;
import com.zx.xrs.bindview.BindViewM;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrsa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CommentRecordActivity extends Activity {

	@BindView(id = R.id.lv_probid_commentrecord)
	private ListView lv_probid_commentrecord = null;
	@BindView(id = R.id.tv_commentrecord_nomoreinfo)
	private TextView tv_commentrecord_nomoreinfo = null;

	private String product_id = null;
	private String pageSize = null;
	private ListAdapterScience Adapter = null;
	ImageLoader mImageLoader;
	private RequestQueue queue = null;
	/**
	 * Static, so every instance shares it and it outlives the activity. Each adapter keeps the
	 * list it was built with.
	 */
	public static List<Map<String, Object>> data = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_productbid_commentrecord);
		// The annotated view fields are set up here, before obtinMsg can lead to mHandler using
		// them.
		BindViewM.initBindView(this);
		Intent intent = getIntent();
		this.product_id = intent.getStringExtra("ptp_inve_product_id");
		this.pageSize = intent.getStringExtra("pageSize");

		// The queue and loader must exist before any row is drawn, since getView hands
		// mImageLoader to each avatar view.
		this.queue = Volley.newRequestQueue(this);
		this.mImageLoader = new ImageLoader(queue, new BitmapCache());
		obtinMsg();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue halts its dispatchers once the screen is gone.
		if (queue != null) {
			queue.stop();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// 字符串转json,然后显示在listView中
			data = JsonToList(String.valueOf(msg.obj));
			// data is assigned before the adapter is built because the adapter copies the static
			// reference when it is constructed.
			Adapter = new ListAdapterScience();
			lv_probid_commentrecord.setAdapter(Adapter);
			if (data.size() == 0) {
				tv_commentrecord_nomoreinfo.setVisibility(View.VISIBLE);
			} else {
				tv_commentrecord_nomoreinfo.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * 获取评论内容的方法
	 */
	private void obtinMsg() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> sendmodel = new HashMap<String, String>();
					sendmodel.put("ptp_inve_product_id", product_id);
					// Only page 1 is requested, with the page size taken from the intent.
					sendmodel.put("page", "1");
					sendmodel.put("page_size", pageSize);
					Log.i("Param value ---------->", "product_id :"
							+ product_id + "  page_size: " + pageSize);
					String str = HttpClientUtil.getMsg(
							getApplicationContext(),
							"/info/getProCommListForApp.dos", sendmodel);
					Log.i("result --------->", str);
					Message msg = new Message();
					msg.obj = str;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception still reaches the handler, which then shows the empty-list
					// text.
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * 字符串转json
	 * 
	 * @param str
	 * @return
	 */
	private List<Map<String, Object>> JsonToList(String str) {
		// Each array element becomes a map with the same five keys, all read as strings.
		List<Map<String, Object>> List1 = new ArrayList<Map<String, Object>>();
		try {
			JSONArray jsonArray = new JSONArray(str);
			for (int i = 0; i < jsonArray.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject obj = jsonArray.getJSONObject(i);

				// getString throws when a key is missing; the catch then returns the maps built so
				// far, so if the third element lacks a key the list holds two entries.
				map.put("user_code", obj.getString("user_code").toString());
				map.put("favicon_url", obj.getString("favicon_url").toString());
				map.put("comment_content", obj.getString("comment_content")
						.toString());
				map.put("create_time", obj.getString("create_time").toString());
				map.put("user_level", obj.getString("user_level").toString());

				List1.add(map);
			}
			return List1;
		} catch (JSONException e) {

		}
		return List1;
	}

	/**
	 * 文本取一定字数的方法
	 */
	private String opText(Object obj) {
		// Text longer than 45 characters is cut to its first 45 plus "...": a 50-character comment
		// shows 45 characters and the dots, and null gives an empty string.
		String result;
		if (obj != null && obj.toString().length() > 45) {
			result = obj.toString().substring(0, 45) + "...";
		} else if (obj != null) {
			result = obj.toString();
		} else {
			result = "";
		}
		return result;
	}

	/**
	 * 自定义缓存图片
	 */
	public class BitmapCache implements ImageLoader.ImageCache {
		private LruCache<String, Bitmap> mCache;

		public BitmapCache() {
			// The cache limit is one eighth of the heap limit in bytes; with a 64 MB limit it
			// holds 8 MB of bitmaps.
			int maxMemory = (int) Runtime.getRuntime().maxMemory();
			int cacheSize = maxMemory / 8;
			mCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Entries are weighed in bytes to match that limit; a 100-pixel-high bitmap
					// with 400 bytes per row counts as 40,000.
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
		}

		@Override
		public Bitmap getBitmap(String url) {
			return mCache.get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			mCache.put(url, bitmap);
		}
	}

	/**
	 * Lisview显示
	 */
	class ListAdapterScience extends BaseAdapter {
		// The list this adapter was built with; later loads by other instances leave it alone.
		private List<Map<String, Object>> data = CommentRecordActivity.data;

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int postion) {
			return data.get(postion);
		}

		@Override
		public long getItemId(int postion) {
			return postion;
		}

		@Override
		public View getView(int postion, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.listitem_commentrecord_probid, null);
				/**
				 * 初始化listview各项数据
				 */
				holder.iv_headsculpture = (NetworkImageView) convertView
						.findViewById(R.id.iv_headsculpture_comment);
				holder.tv_commentpersone_name = (TextView) convertView
						.findViewById(R.id.tv_commentpersone_name);
				holder.tv_comment_info = (TextView) convertView
						.findViewById(R.id.tv_comment_info);
				holder.tv_item_commentdate = (TextView) convertView
						.findViewById(R.id.tv_item_commentdate);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			/**
			 * 对初始化的数据进行赋值
			 */
			String temp = data.get(postion).get("favicon_url") + "";
			// The URL above had "" appended, so a missing URL becomes the text "null" rather than
			// null. The placeholder shows while loading and again on error, and a throw from
			// setImageUrl is swallowed so the row still binds.
			holder.iv_headsculpture.setDefaultImageResId(R.drawable.cs_toux);
			holder.iv_headsculpture.setErrorImageResId(R.drawable.cs_toux);
			try {
				holder.iv_headsculpture.setImageUrl(temp, mImageLoader);
			} catch (Exception e) {
			}
			// Maps from JsonToList always hold user_code and create_time, so these toString calls
			// have a value.
			holder.tv_commentpersone_name.setText(data.get(postion)
					.get("user_code").toString());
			holder.tv_comment_info.setText(opText(data.get(postion).get(
					"comment_content")));
			holder.tv_item_commentdate.setText(data.get(postion)
					.get("create_time").toString());
			return convertView;
		}
	}

	/**
	 * listview各项的控件
	 */
	public class ViewHolder {
		/**
		 * The four row views are found once per inflated row and kept in its tag.
		 */
		private NetworkImageView iv_headsculpture = null;
		private TextView tv_commentpersone_name = null;
		private TextView tv_comment_info = null;
		private TextView tv_item_commentdate = null;
	}

	/**
	 * 返回按钮
	 */
	public void back(View v) {
		this.finish();
	}
}
