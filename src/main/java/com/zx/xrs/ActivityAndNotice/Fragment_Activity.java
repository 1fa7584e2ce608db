/*
 * Shows a list of platform activities fetched from the server, each row with a title, a date range
 * and a network banner image. initView starts a Volley queue and image loader, shows a progress
 * dialog and fetches the JSON on a worker thread. That thread parses the result into the static
 * data list and posts message 100 to handler, which on the main thread either binds
 * ListActivityAdapter or shows the empty-message text. Row clicks open a notice page or a web page
 * depending on whether the row has a send_url, and onDestroyView stops the queue.
 */
package com.zx.xrs.ActivityAndNotice;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.phone.ui.AgreeMentActivity;
import com.zx.xrs.phone.ui.NoticeActivity;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台活动界面
 */
@SuppressLint("HandlerLeak")
public class Fragment_Activity extends Fragment {

	/** 数据源 **/
	public static List<Map<String, Object>> data = null;

	/**
	 * Built in initView from queue and a BitmapCache, and passed to every row's NetworkImageView
	 * to fetch and cache banners.
	 */
	ImageLoader mImageLoader;

	private RequestQueue queue = null;

	private ListActivityAdapter Adapter = null;

	private ProgressDialog progressDialog = null;

	private String str = null;

	/** 列表控件 **/
	private ListView listview;

	/** 文本控件 **/
	private TextView message_text;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle saveInstanceState) {
		View view = inflater.inflate(R.layout.fragment_activity, null);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView calls getView(), so it runs here, after onCreateView has returned the inflated
		// layout.
		initView();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Stopping the queue halts pending image requests; it is nulled so a later initView builds
		// a fresh one.
		if (queue != null) {
			queue.stop();
			queue = null;
		}

		if (data == null)
			return;

		for (Map<String, Object> map : data) {
			Object obj = map.get("title_image");
			if (obj instanceof Bitmap) {
				((Bitmap) obj).recycle();
			}
		}
	}

	/**
	 * 加载视图
	 */
	public void initView() {
		queue = Volley.newRequestQueue(getActivity());
		BitmapCache cache = new BitmapCache();
		mImageLoader = new ImageLoader(queue, cache);

		message_text = (TextView) getView().findViewById(R.id.message_text);

		listview = (ListView) getView().findViewById(R.id.listview);
		listview.setDividerHeight(0);
		// Indeterminate and not cancelable, so the user waits until handler dismisses it.
		progressDialog = ProgressDialog.show(getActivity(),
				null, "数据加载中...", true, false);

		new Thread() {
			public void run() {

				str = getActivityList();

				// A null or empty response leaves data as it was, and the handler then shows
				// message_text instead of the list.
				if (str != null && !str.equals("")) {

					data = JsonToList(str);

				}

				// The worker thread only sets str and data; view changes are left to handler,
				// which runs on the thread it was created on.
				handler.sendEmptyMessage(100);
			}
		}.start();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int postion, long id) {

				Intent intent = new Intent();

				// Rows with an empty send_url open NoticeActivity with the row's
				// ptp_infopage_head_id; otherwise AgreeMentActivity receives type 800 and the URL.
				if (CommonUtils.getO(data.get(postion), "send_url").equals("")) {
					intent.setClass(getActivity(), NoticeActivity.class);
					intent.putExtra("type", CommonUtils.getO(data.get(postion),
							"ptp_infopage_head_id"));
				} else {
					intent.setClass(getActivity(), AgreeMentActivity.class);
					intent.putExtra("type", 800);
					intent.putExtra("url", CommonUtils.getO(data.get(postion), "send_url"));
				}

				startActivity(intent);

			}
		});
	}

	/**
	 * Created with the fragment, so it is bound to the looper of the thread that constructs the
	 * fragment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				if (str != null && !str.equals("")) {
					listview.setVisibility(View.VISIBLE);
					message_text.setVisibility(View.GONE);

					Adapter = new ListActivityAdapter();

					listview.setAdapter(Adapter);
				} else {

					listview.setVisibility(View.GONE);
					message_text.setVisibility(View.VISIBLE);

				}

				if (progressDialog != null)
					progressDialog.dismiss();
			}
		};
	};

	/**
	 * 转换json到map
	 * 
	 * @param str
	 * @return List<Map<String, Object>>
	 */
	private List<Map<String, Object>> JsonToList(String str) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

		try {
			// Expects a top-level JSON array; a parse failure is swallowed and the rows built
			// before it are returned, possibly none.
			JSONArray jsonArray = new JSONArray(str);
			for (int i = 0; i < jsonArray.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();

				JSONObject obj = jsonArray.getJSONObject(i);
				map.put("title", CommonUtils.getValue(obj, "title"));
				map.put("inforpage_date_range",
						CommonUtils.getValue(obj, "inforpage_date_range"));

				map.put("send_url", CommonUtils.getValue(obj, "send_url"));
				map.put("ptp_infopage_head_id",
						CommonUtils.getValue(obj, "ptp_infopage_head_id"));

				String imageurl = CommonUtils.getValue(obj, "title_image");
				// Stored as the URL string; NetworkImageView loads the bitmap later in getView.
				map.put("title_image", imageurl);
				
				result.add(map);
			}

		} catch (JSONException e) {
		}

		return result;
	}

	/**
	 * 获取数据接口
	 * 
	 * @return String
	 */
	public String getActivityList() {
		// Stays "" when getMsg throws a timeout or HttpException, which callers treat the same as
		// an empty result.
		String str = "";
		try {
			str = HttpClientUtil.getMsg(getActivity(),
					"/info/getPlatformActivilistForApp.dos", null);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return str;
	}

	class ListActivityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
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

			Map<String, Object> map = data.get(postion);

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.activity_list, null);

				holder.linearLayout = (LinearLayout) convertView
						.findViewById(R.id.Linear);
				holder.title = (TextView) convertView.findViewById(R.id.text_title);
				holder.date = (TextView) convertView.findViewById(R.id.text_date);
				holder.bg = (NetworkImageView) convertView
						.findViewById(R.id.text_drawable);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String url = data.get(postion).get("title_image").toString();

			WindowManager wm = (WindowManager) getActivity().getSystemService(
					Context.WINDOW_SERVICE);

			int width = wm.getDefaultDisplay().getWidth();
			wm.getDefaultDisplay().getHeight();
			holder.bg.setDefaultImageResId(R.drawable.icon_stub_);
			holder.bg.setErrorImageResId(R.drawable.icon_empty_);

			ViewGroup.LayoutParams para = holder.bg.getLayoutParams();
			// Keeps the banner at 5/12 of screen width; the division happens first, so a 1080 px
			// screen gives 1080 / 12 * 5 = 450 px.
			para.height = width / 12 * 5;
			holder.bg.setLayoutParams(para);

			try {
				// Any exception from loading is ignored, leaving the default or error image set
				// above.
				holder.bg.setImageUrl(url, mImageLoader);
			} catch (Exception e) {

			}

			holder.title.setText(CommonUtils.getO(map, "title"));
			holder.date.setText("活动期间："
					+ CommonUtils.getO(map, "inforpage_date_range"));
			return convertView;
		}

	}

	public class ViewHolder {

		LinearLayout linearLayout;
		TextView title;
		TextView date;
		NetworkImageView bg;

	}

	/**
	 * a cache for bitmap resources
	 * 
	 */
	@SuppressLint("NewApi")
	public class BitmapCache implements ImageLoader.ImageCache {

		private LruCache<String, Bitmap> mCache;

		public BitmapCache() {

			int maxMemory = (int) Runtime.getRuntime().maxMemory();
			// The limit is in bytes because sizeOf returns each bitmap's byte count; with a 64 MB
			// max heap the cache holds up to 8 MB, evicting least recently used bitmaps first.
			int cacheSize = maxMemory / 8;
			mCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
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
}
