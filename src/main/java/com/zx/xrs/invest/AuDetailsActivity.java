/*
 * Shows a product's verification images. onCreate fetches the image list for the product id passed
 * in the intent, builds parallel url and item_id arrays, and picks the entry whose id matches the
 * passed subitem_id as the starting position. initUI then sizes the preview to the screen width
 * and fills the horizontal thumbnail strip from the same data list. A tap on a thumbnail loads
 * that entry's bitmap into the preview and marks it selected in the adapter. data, the arrays and
 * selectedPosition are shared by these steps, so initUI must run after the arrays are filled.
 */
package com.zx.xrs.invest;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zx.xrs.auditinformation.HorizontalListView;
import com.zx.xrs.auditinformation.HorizontalListViewAdapter;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public class AuDetailsActivity extends Activity {
	HorizontalListView hListView;

	ImageView previewImg;
	View olderSelectView = null;
	// 存储从网络获取到的所有图片
	private List<Map<String, Object>> data = null;

	public String[] url = null;
	public String[] item_id = null;
	public int selectedPosition = 0; // 选中位置
	private String id, subitem_id;
	HorizontalListViewAdapter hListViewAdapter;

	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this call stays
		// ahead of it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 强制为竖屏

		super.onCreate(savedInstanceState);
		setContentView(R.layout.auditinformation_image);
		this.id = getIntent().getStringExtra("id");
		this.subitem_id = getIntent().getStringExtra("subitem_id");

		data = getHttp();
		// getHttp returns null when the request fails, and an empty list leaves nothing to show;
		// in both cases the activity closes at once instead of reaching url[0].
		if (data == null || data.isEmpty()) {
			Toast.makeText(this, "数据加载失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		url = new String[data.size()];
		item_id = new String[data.size()];
		
		// The two arrays stay index-aligned with data and with the adapter's rows, so a row
		// position is also an index into url. When several entries share the id the last match
		// wins; with no match the preview starts at position 0.
		for (int i = 0; i < data.size(); i++) {
			url[i] = CommonUtils.getO(data.get(i), "subitem_url");
			item_id[i] = CommonUtils.getO(data.get(i), "subitem_id");
			if(item_id[i].equals(this.subitem_id) ){
				this.selectedPosition=i;
			}
		}
		
		
		
		// initUI must come before the preview load because it assigns previewImg.
		initUI();
		// A failed download throws HttpException, which is swallowed and leaves the preview
		// without a background.
		try {
			Bitmap icon = HttpClientUtil.getIconBitmap(
					this.getApplicationContext(), url[selectedPosition]);
			previewImg.setBackgroundDrawable(new BitmapDrawable(icon));
		} catch (HttpException e) {
		}

	}

	/**
	 * ImageLoader本地缓存
	 */
	public void configImageLoader() {
		// Options use stub, empty-URI and error drawables and cache both in memory and on disk.
		// The config lowers thread priority, keeps one size per image in memory, names disk files
		// by MD5 and serves the newest queued task first; init applies it to the shared
		// ImageLoader instance.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_stub)
				.showImageForEmptyUri(R.drawable.icon_empty)
				.showImageOnFail(R.drawable.icon_error).cacheInMemory(true)
				.cacheOnDisc(true).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		ImageLoader.getInstance().init(config);
	}

	private List<Map<String, Object>> getHttp() {
		List<Map<String, Object>> list =null;
		Map<String, String> send = new HashMap<String, String>();
		// The product id from the intent is the only request parameter.
		send.put("ptp_inve_product_id", this.id);
		try {
			String Str = HttpClientUtil.getMsg(this.getApplicationContext(),
					"/info/getProductVerifyImg.dos", send);
			list = HttpClientUtil.handleMsg(Str, List.class);
			
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}

		// Null when either exception was caught, which onCreate treats as a failed load.
		return list;

	}

	/**
	 * 初始化数据及各个空间
	 */
	public void initUI() {
		hListView = (HorizontalListView) findViewById(R.id.horizon_listview);
		previewImg = (ImageView) findViewById(R.id.image_preview);

		// The aspect ratio comes from the view's unconstrained measured size: 300 by 200 gives bl
		// 1.5, and on a 1080-pixel-wide screen the preview becomes 1080 by 720.
		int width = GetWidth(previewImg, 1);
		int height = GetWidth(previewImg, 2);
		float bl = (float) width / height;
		@SuppressWarnings("deprecation")
		float srceenW = getWindowManager().getDefaultDisplay().getWidth();
		android.view.ViewGroup.LayoutParams params = previewImg
				.getLayoutParams();

		params.height = (int) (srceenW / bl);
		params.width = (int) srceenW;

		previewImg.setLayoutParams(params);

		hListViewAdapter = new HorizontalListViewAdapter(
				getApplicationContext(), data);
		hListView.setAdapter(hListViewAdapter);
		hListView.setSelection(selectedPosition);
		
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// position indexes url directly because the adapter was built from the same
					// data list the arrays were filled from.
					Bitmap icon= HttpClientUtil.getIconBitmap(AuDetailsActivity.this.getApplicationContext(), url[position]);
					previewImg.setBackgroundDrawable(new BitmapDrawable(icon));
					
					
				} catch (HttpException e) {
				}
				// The selected index is updated even when the preview load failed, and
				// notifyDataSetChanged redraws the strip to show it.
				hListViewAdapter.setSelectIndex(position);
				hListViewAdapter.notifyDataSetChanged();

			}

		});

	}

	/**
	 * param type==1:取组件宽度 type=2:取组件高度
	 * 
	 * @param iv
	 * @param type
	 * @return
	 */
	public int GetWidth(ImageView iv, int type) {

		// UNSPECIFIED specs with size 0 let the view report its natural size from its content and
		// background rather than a parent limit.
		int iw = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int ih = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		iv.measure(iw, ih);

		int tempWidth = iv.getMeasuredWidth();
		int tempHeight = iv.getMeasuredHeight();

		if (type == 1) {

			return tempWidth;

		}
		// Any type other than 1 or 2 yields 0.
		if (type == 2) {
			tempWidth = tempHeight;
			return tempWidth;
		} else {
			return 0;

		}

	}

	public void back(View v) {
		this.finish();

	}

}
