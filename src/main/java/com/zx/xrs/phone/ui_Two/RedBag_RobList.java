/*
 * Shows who received shares of a red packet: the blessing, a summary line, the current user's own
 * share in a top row, and a ranked list of the other recipients. Data comes either from a packet
 * id, fetched from the server in init, or from a reply string handed over by the opening screen,
 * and both paths end in setLayout. setLayout fills the own row from the last entry of
 * lucky_user_list and lists the rest. Icons load on background threads that report back through
 * the handler or a download callback.
 */
package com.zx.xrs.phone.ui_Two;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrs.setting.NoScrollListView;
import com.zx.xrsa.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public class RedBag_RobList extends Activity {
	private NoScrollListView listview;
	private TextView zhufuyu, money, yuan, msg, red_msg, me_msg, im_topme,
			tv_telme, tv_timeme, moneyme;
	private ImageView im_iconme;
	private RelativeLayout top_me_Re;
	private Bitmap bitmap = null;
	private String iconUrl;
	/**
	 * Parsed form of the list extra, used when no packet id is supplied.
	 */
	private Map<String, Object> getIntentMap = new HashMap<String, Object>();
	/**
	 * Parsed viewLuckyMoneyUser reply, read by the handler when message 100 arrives.
	 */
	private Map<String, Object> getHttpMap = new HashMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 设置竖屏
		setContentView(R.layout.redbaglist);
		init();
	}

	private void init() {
		zhufuyu = (TextView) findViewById(R.id.zhufuyu);
		money = (TextView) findViewById(R.id.textView1);
		yuan = (TextView) findViewById(R.id.textView2);
		msg = (TextView) findViewById(R.id.msg);
		red_msg = (TextView) findViewById(R.id.red_msg);
		listview = (NoScrollListView) findViewById(R.id.listview);
		me_msg = (TextView) findViewById(R.id.me_msg);
		top_me_Re = (RelativeLayout) findViewById(R.id.top_me_Re);
		im_topme = (TextView) findViewById(R.id.im_topme);
		im_iconme = (ImageView) findViewById(R.id.im_iconme);
		tv_telme = (TextView) findViewById(R.id.tv_telme);
		tv_timeme = (TextView) findViewById(R.id.tv_timeme);
		moneyme = (TextView) findViewById(R.id.moneyme);
		String id = getIntent().getStringExtra("redbag_id");
		// A non-empty redbag_id triggers a server fetch; otherwise the list extra, a raw reply
		// from RedBag_OpenActivity, is parsed directly.
		if (id != null && !id.equals("")) {
			Map<String, String> sendlooktMap = new HashMap<String, String>();
			sendlooktMap.put("ptp_user_lucky_money_id", id);
			// This request runs inside onCreate on the main thread; the layout is filled
			// afterwards via message 100, and after either exception nothing is posted, so the
			// screen keeps its layout defaults.
			try {
				getHttpMap = HttpClientUtil.handleMsg(HttpClientUtil.getMsg(
						getApplicationContext(),
						"/user/viewLuckyMoneyUser.app", sendlooktMap),
						Map.class);
				handler.sendEmptyMessage(100);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			}
		} else {
			getIntentMap = HttpClientUtil.handleMsg(
					getIntent().getStringExtra("list"), Map.class);
			setLayout(getIntentMap);
		}
	}

	private void setLayout(Map<String, Object> getMap) {
		zhufuyu.setText(CommonUtils.getO(getMap, "lucky_money_blessings"));
		red_msg.setText(CommonUtils.getO(getMap, "lucky_money_stat"));
		List<Map<String, Object>> list = CommonUtils.getList(getMap,
				"lucky_user_list");
		// An empty split_amount means the user has no share, so the amount and own row are hidden;
		// otherwise the own row is filled from the last entry of lucky_user_list.
		if (CommonUtils.getO(getMap, "split_amount").equals("")) {
			money.setVisibility(View.INVISIBLE);
			yuan.setVisibility(View.INVISIBLE);
			msg.setVisibility(View.INVISIBLE);
			me_msg.setVisibility(View.GONE);
			top_me_Re.setVisibility(View.GONE);
		} else {
			money.setVisibility(View.VISIBLE);
			money.setText(CommonUtils.getO(getMap, "split_amount"));
			yuan.setVisibility(View.VISIBLE);
			msg.setVisibility(View.VISIBLE);
			me_msg.setVisibility(View.VISIBLE);
			top_me_Re.setVisibility(View.VISIBLE);
			im_topme.setText(list.get(list.size() - 1).get("user_sort")
					.toString());
			iconUrl = list.get(list.size() - 1).get("favicon_url").toString();
			// Message 1001 is sent even after an HttpException, which leaves bitmap null so
			// setMyIcon shows the default picture.
			new Thread() {
				@Override
				public void run() {
					try {
						bitmap = HttpClientUtil.getIconBitmap(
								RedBag_RobList.this, iconUrl);
					} catch (HttpException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(1001);
				}
			}.start();
			tv_telme.setText(list.get(list.size() - 1).get("user_phone")
					.toString());
			tv_timeme.setText(list.get(list.size() - 1).get("split_datetime")
					.toString());
			moneyme.setText(list.get(list.size() - 1).get("split_amount")
					.toString()
					+ "元");
		}
		// The last entry is dropped in both branches, so with four entries the rows show entries 0
		// to 2, and entry 3 appears only in the own row, if at all.
		list.remove(list.size() - 1);
		listview.setAdapter(new MyAdapter(RedBag_RobList.this, list));
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// Runs setLayout on the main thread once init has stored the fetched reply.
				setLayout(getHttpMap);
				break;
			case 1001:
				setMyIcon();
				break;
			default:
				break;
			}
		}
	};

	private void setMyIcon() {
		// A null bitmap, left by a failed download, falls back to the default avatar.
		if (bitmap == null) {
			im_iconme.setBackgroundResource(R.drawable.cs_toux);
		} else {
			im_iconme.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}

	/**
	 * Closes this screen; the View argument is not used.
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * Binds the remaining recipient entries to rows, reusing views through a Holder kept in each
	 * view's tag and lazily creating one ImageDownloader that all rows share.
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, Object>> list;
		private ImageDownloader mDownloader;

		public MyAdapter(Context context, List<Map<String, Object>> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list yields an empty list view instead of an exception.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.redbagdetails, null);
				holder.userSort = (TextView) convertView
						.findViewById(R.id.im_top);
				holder.userIcon = (ImageView) convertView
						.findViewById(R.id.im_icon);
				holder.userPhone = (TextView) convertView
						.findViewById(R.id.tv_tel);
				holder.splitDatetime = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.splitDmount = (TextView) convertView
						.findViewById(R.id.textView1);
				holder.bestText = (TextView) convertView
						.findViewById(R.id.textView_best);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Reset on every bind because a reused view may come from position 0, where the best
			// label was made visible.
			holder.bestText.setVisibility(View.GONE);
			// Positions 0 to 9 get the badges top1 to top10, and only position 0 shows the best
			// label.
			switch (position) {
			case 0:
				holder.userSort.setBackgroundResource(R.drawable.top1);
				holder.bestText.setVisibility(View.VISIBLE);
				break;
			case 1:
				holder.userSort.setBackgroundResource(R.drawable.top2);
				break;
			case 2:
				holder.userSort.setBackgroundResource(R.drawable.top3);
				break;
			case 3:
				holder.userSort.setBackgroundResource(R.drawable.top4);
				break;
			case 4:
				holder.userSort.setBackgroundResource(R.drawable.top5);
				break;
			case 5:
				holder.userSort.setBackgroundResource(R.drawable.top6);
				break;
			case 6:
				holder.userSort.setBackgroundResource(R.drawable.top7);
				break;
			case 7:
				holder.userSort.setBackgroundResource(R.drawable.top8);
				break;
			case 8:
				holder.userSort.setBackgroundResource(R.drawable.top9);
				break;
			case 9:
				holder.userSort.setBackgroundResource(R.drawable.top10);
				break;
			// Positions from 10 upward set no badge and clear whatever background the reused view
			// had.
			default:
				holder.userSort.setBackgroundResource(0);
				break;
			}
			// 下载头像
			String url = list.get(position).get("favicon_url").toString();
			// 下载之前绑定ImageView，防止ImageView绑定错位
			holder.userIcon.setTag(url);
			if (mDownloader == null) {
				mDownloader = new ImageDownloader();
			}
			// Each bind shows the default avatar first, so a recycled row never keeps the previous
			// recipient's picture while its own download is pending.
			holder.userIcon.setBackgroundResource(R.drawable.cs_toux);
			mDownloader.imageDownload(url, holder.userIcon, RedBag_RobList.this,
					new OnImageDownload() {

						@Override
						public void onDownloadSucc(Bitmap bitmap, String c_url,
								ImageView mimageView) {
							// 图片下载完之后再找到ListView对应的ImageView,如果下载完之后的url与当前的imageview绑定的不一样说明ListView当前有变化，不能贴上了
							ImageView imageView = (ImageView) listview
									.findViewWithTag(c_url);
							if (imageView != null && bitmap != null) {
								imageView.setBackgroundDrawable(new BitmapDrawable(
										bitmap));
								// Clearing the tag after the picture is applied stops a later
								// callback for the same URL from finding and redrawing this view.
								imageView.setTag("");
							}

						}

					});
			// 绑定数据
			holder.userPhone.setText(list.get(position).get("user_phone")
					.toString());
			holder.splitDatetime.setText(list.get(position)
					.get("split_datetime").toString());
			holder.splitDmount.setText(list.get(position).get("split_amount")
					.toString()
					+ "元");
			return convertView;
		}

		/**
		 * Caches a row's child views so getView looks them up only when it inflates a new row.
		 */
		class Holder {
			public TextView userSort;
			public ImageView userIcon;
			public TextView userPhone;
			public TextView splitDatetime;
			public TextView splitDmount;
			public TextView bestText;
		}
	}
}
