/*
 * Lists the investment records of one product: investor avatar, name, membership level, amount and
 * date. onCreate binds the annotated views through BindViewM, reads the product id and page size
 * from the intent, and starts obtinMsg. obtinMsg fetches page 1 on a worker thread, parses the
 * JSON array into maps in the static data list and posts to mHandler. The handler runs on the main
 * thread, sets a new adapter over data and shows the empty-state text only when data is empty.
 * Avatars load through a Volley ImageLoader backed by an in-memory LRU bitmap cache, and the
 * request queue is stopped in onDestroy.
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
import android.widget.ImageView;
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

/**
 * 项目详情中的投资记录Activity
 */
@SuppressLint({ "NewApi", "ViewHolder" })
public class InvestRecordActivity extends Activity {
	// 获取控件
	@BindView(id = R.id.lv_probid_investrecord)
	private ListView lv_probid_investrecord = null;
	@BindView(id = R.id.tv_investrecord_nomoreinfo)
	private TextView tv_investrecord_nomoreinfo = null;

	// Both are read from intent extras in onCreate and sent unchanged as request parameters.
	private String product_id = null;
	private String pageSize = null;
	// Static, so shared by all instances. The worker thread writes it, and it is read on the main
	// thread in mHandler and the adapter.
	public static List<Map<String, Object>> data = null;
	private ListAdapterScience adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
		setContentView(R.layout.activity_productbid_investrecord);

		BindViewM.initBindView(this);// 通过先通过注解器得到对象的属性，并赋值
		// 获取从向上个页面跳转过来的 传递的值
		Intent intent = this.getIntent();
		this.product_id = intent.getStringExtra("ptp_inve_product_id"); // 获取标的ID
		// 每页显示的项目数
		this.pageSize = intent.getStringExtra("pageSize");
		// 获取投资记录信息
		obtinMsg();

		// The queue and loader are created after obtinMsg starts. Rows are bound only after
		// mHandler runs on the main thread, which cannot happen until onCreate returns, so
		// mImageLoader is set by the time getView uses it.
		mQueue = Volley.newRequestQueue(this);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());// 创建ImageLoader
	}

	@Override
	protected void onDestroy() {
		if (mQueue != null) {
			// Stopping the queue ends request handling, so avatar loads still queued do not run
			// after the activity is gone.
			mQueue.stop();
		}
		super.onDestroy();
	}

	/**
	 * 获取标的详情服务器数据
	 */
	private void obtinMsg() {
		// The request runs off the main thread. On any exception an empty list is posted, so the
		// empty-state text is shown.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 访问接口获取标的投资记录信息
					Map<String, String> sendmodel = new HashMap<String, String>();
					Log.i("Param value ---------->", "product_id :" + product_id + "  " + "page_size: " + pageSize);
					sendmodel.put("ptp_inve_product_id", product_id);
					// The page is fixed at "1", so only the first page_size records are ever
					// requested.
					sendmodel.put("page", "1");
					sendmodel.put("page_size", pageSize);
					String str = HttpClientUtil.getMsg(getApplicationContext(), "/info/getProInveListForApp.dos", sendmodel);// 后台接口返回标的信息
					Log.i("result --------->", str);

					// 将服务器传递过来的字符串转换为List集合
					data = JsonToList(str);
					Message msg = new Message();
					msg.obj = str;
					// mHandler is a field created with the activity on the main thread, so
					// sendMessage hands control back to the UI thread. handleMessage reads the
					// static data rather than msg.obj.
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					Log.e("InvestRecordActivity", "load invest records failed", e);
					data = new ArrayList<Map<String, Object>>();
					mHandler.sendMessage(new Message());
				}
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 接口投资记录数据，绑定信息
			adapter = new ListAdapterScience();
			lv_probid_investrecord.setAdapter(adapter);
			// data is never null here, because the success path and the failure path both assign a
			// list before posting.
			if (data.size() != 0) {
				tv_investrecord_nomoreinfo.setVisibility(View.GONE);
			} else {
				tv_investrecord_nomoreinfo.setVisibility(View.VISIBLE);
			}
		}
	};

	// Adapter
	class ListAdapterScience extends BaseAdapter {
		// The list this adapter was built with; later loads by other instances leave it alone.
		private List<Map<String, Object>> data = InvestRecordActivity.data;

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

		private ListView mListView;

		@SuppressLint("InflateParams")
		@Override
		public View getView(int postion, View convertView, ViewGroup parent) {
			if (mListView == null)
				mListView = (ListView) parent;

			ViewHolder holder;
			// A row is inflated only when no recycled view is passed. The holder stored in its tag
			// keeps the six child views, so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.listitem_investrecord_probid, null);
				// Component initialization
				holder.iv_headsculpture = (NetworkImageView) convertView.findViewById(R.id.iv_headsculpture);
				holder.tv_investpersone_name = (TextView) convertView.findViewById(R.id.tv_investpersone_name);
				holder.tv_levelname = (TextView) convertView.findViewById(R.id.tv_levelname);
				holder.iv_levelpic = (ImageView) convertView.findViewById(R.id.iv_levelpic);
				holder.tv_item_investmoney = (TextView) convertView.findViewById(R.id.tv_item_investmoney);
				holder.tv_item_investdate = (TextView) convertView.findViewById(R.id.tv_item_investdate);
				// The settings holder,view
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			// Data population
			setHeadsculptureAndLevelInfo(holder, data.get(postion).get("favicon_url") + "", data.get(postion).get("user_level") + "");
			// These keys are always present, because JsonToList puts all five keys into every map
			// it builds.
			holder.tv_investpersone_name.setText(data.get(postion).get("user_code").toString()); // Name
			holder.tv_item_investmoney.setText(data.get(postion).get("invest_amount").toString()); // 投资额
			holder.tv_item_investdate.setText(data.get(postion).get("buy_date").toString()); // 投资时间

			// Image loading methods to get online portrait
			String url = data.get(postion).get("favicon_url") + "";// 得到用户的头像url地址
			// Volley shows the default image until the download finishes and the error image if it
			// fails, so both cases fall back to the same placeholder avatar.
			holder.iv_headsculpture.setDefaultImageResId(R.drawable.cs_toux);
			holder.iv_headsculpture.setErrorImageResId(R.drawable.cs_toux);
			try {
				// Any exception from setImageUrl is caught and ignored, so one bad URL does not
				// stop the row from being returned.
				holder.iv_headsculpture.setImageUrl(url, mImageLoader);
			} catch (Exception e) {

			}
			return convertView;
		}

	}

	/*
	 * Component object encapsulation
	 */
	public class ViewHolder {
		private NetworkImageView iv_headsculpture = null;
		private TextView tv_investpersone_name = null;
		private TextView tv_levelname = null;
		private ImageView iv_levelpic = null;
		private TextView tv_item_investmoney = null;
		private TextView tv_item_investdate = null;
	}

	/**
	 * Filling headsculpture and memberlevel information method
	 */
	private void setHeadsculptureAndLevelInfo(ViewHolder viewholder, String headsculpture, String userLevel) {
		// 初始化,默认为铜卡图片
		int vip_card_picID = R.drawable.vip_card_tong;
		// Starts with the bronze picture and an empty name. A level outside 1 to 7 keeps both, so
		// level 9 shows an empty name with the bronze picture.
		String vip_card_name = "";
		// 获得该会员等级相关信息

		switch (Integer.parseInt(userLevel)) {
		// Each of levels 1 to 7 sets both the name and the picture; level 2 uses the same picture
		// as the default.
		case 1:
			vip_card_name = "VIP卡";
			vip_card_picID = R.drawable.vip_card_pt;
			break;
		case 2:
			vip_card_name = "铜卡";
			vip_card_picID = R.drawable.vip_card_tong;
			break;
		case 3:
			vip_card_name = "银卡";
			vip_card_picID = R.drawable.vip_card_yin;
			break;
		case 4:
			vip_card_name = "白金卡";
			vip_card_picID = R.drawable.vip_card_whitegold;
			break;
		case 5:
			vip_card_name = "金卡";
			vip_card_picID = R.drawable.vip_card_gold;
			break;
		case 6:
			vip_card_name = "黑钻卡";
			vip_card_picID = R.drawable.vip_card_blackz;
			break;
		case 7:
			vip_card_name = "钻石卡";
			vip_card_picID = R.drawable.vip_card_z;
			break;
		}

		// 填充各控件
		viewholder.tv_levelname.setText(vip_card_name);
		// 获得该会员等级图片

		viewholder.iv_levelpic.setBackgroundResource(vip_card_picID);
	}
	/*
	 * 解析用户账号信息,并放到List集合当中
	 */
	private List<Map<String, Object>> JsonToList(String str) {
		// Declared outside the try, so the catch path returns the rows added before the error. For
		// example, if the third object lacks buy_date, the first two maps are returned.
		List<Map<String, Object>> List1 = new ArrayList<Map<String, Object>>();

		try {
			JSONArray jsonarray = new JSONArray(str);
			for (int i = 0; i < jsonarray.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject object = jsonarray.getJSONObject(i);
				// getString throws JSONException when a key is missing, which ends the whole parse
				// at that object; each value is stored as a string.
				map.put("user_code", object.getString("user_code").toString());
				map.put("invest_amount", object.getString("invest_amount").toString()); // 投资额
				map.put("buy_date", object.getString("buy_date").toString());
				map.put("user_level", object.getString("user_level").toString());
				map.put("favicon_url", object.getString("favicon_url").toString());
				List1.add(map);

			}
			return List1;
		} catch (JSONException e) {

		}
		return List1;
	}

// ---------------Volley加载头像图片相关内容------------------//

	ImageLoader mImageLoader;
	private RequestQueue mQueue = null;

	// An ImageLoader.ImageCache that keeps decoded bitmaps in memory by URL. getBitmap returns
	// null for a URL that is not cached, so the loader then fetches it.
	public class BitmapCache implements ImageLoader.ImageCache {
		private LruCache<String, Bitmap> mCache;

		public BitmapCache() {
			int maxSize = 8;
			// For the cache size will use 1/8 of the application memory mCache
			int maxMemory = (int) Runtime.getRuntime().maxMemory();
			// Example: with a 256 MB heap limit, cacheSize is 32 MB, counted in bytes.
			int cacheSize = maxMemory / maxSize;

			mCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Entries are sized in bytes to match the byte-valued cacheSize, so the least
					// recently used bitmaps are evicted once the total passes the limit. Example:
					// a 100 by 100 ARGB_8888 bitmap has 400 row bytes and counts as 40000.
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

// ---------------Volley加载头像图片相关内容------------------//

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void back(View v) {
		this.finish();
	}

}
