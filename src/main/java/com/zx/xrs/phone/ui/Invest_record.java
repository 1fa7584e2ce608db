/*
 * Shows the signed-in user's investment records as a paged list with a status filter,
 * pull-to-refresh and load-more. Each load goes through initview, which shows a progress dialog
 * and starts a worker thread. That thread calls getHttp with the current flag and page, stores the
 * parsed rows in list, then posts message 1 (replace) or 2 (append) to handler. On the UI thread,
 * handler calls setmessage, which merges list into data and updates ListAdapter. ListAdapter draws
 * each row according to its verify_status. The fields flag, pager_, list and data are shared
 * between the filter popup, the refresh listener, the worker thread and the adapter.
 */
package com.zx.xrs.phone.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.invest.InvestdetailsActivity;
import com.zx.xrs.pulltorefresh.PullToRefreshLayout;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 投资记录
 */
public class Invest_record extends Activity {
	// 定义下拉键
	private LinearLayout layout;
	// 点击下拉框全部
	private RelativeLayout relativeLayout;
	// 投资记录列表
	private ListView listViews;
	// 来表示选中的值
	private TextView allText;
	// 来表示箭头
	private TextView viewTextView;
	// 下拉框
	private PopupWindow popupWindow;
	// 记录页数
	private int pager_ = 1;
	// 筛选
	private String flag = "";
	// 设置适配器
	private ListAdapter adapter = null;
	/**
	 * Set once by ListAdapter.getView to window_height divided by the measured row height, e.g.
	 * 1920 / 240 = 8.
	 */
	private int heightsize = 0;
	/**
	 * Screen height in pixels, read in setlayout before any row is built; getView divides it to
	 * get heightsize.
	 */
	private int window_height = 0;
	private PullToRefreshLayout pulllistview;
	/**
	 * Rows of the most recent page only; the worker thread replaces this reference with each
	 * response.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * All rows shown so far; the adapter holds this same list object, and item clicks index into
	 * it by position.
	 */
	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private TextView zanwu;
	private LinearLayout ll;
	/**
	 * Replaced on every initview call and dismissed by handler once setmessage has run.
	 */
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this order
		// cannot change.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.investrecord);
		setlayout();
		// First load: empty filter, replace mode (1), page 1.
		initview("", 1, 1);
	}

	/**
	 * 设置投资记录控件
	 */
	public void setlayout() {
		WindowManager wm = this.getWindowManager();
		window_height = wm.getDefaultDisplay().getHeight();
		// 刷新控件
		pulllistview = (PullToRefreshLayout) findViewById(R.id.refresh);
		layout = (LinearLayout) findViewById(R.id.investrecord_linearLayout);
		relativeLayout = (RelativeLayout) findViewById(R.id.investrecord_re);
		// 下拉框中的值
		allText = (TextView) findViewById(R.id.point);
		// 暂无数据提示
		zanwu = (TextView) findViewById(R.id.zanwu);
		ll = (LinearLayout) findViewById(R.id.ll);
		// 来表示箭头
		viewTextView = (TextView) findViewById(R.id.textView_view);
		// Tapping the filter bar flips the arrow icon and opens the status popup under layout.
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			// 点击更换箭头
			public void onClick(View arg0) {
				viewTextView.setBackgroundResource(R.drawable.point_blue_xia);
				// The order of these labels matters, because setPopupWindow maps each clicked
				// position to a verify_status code.
				setPopupWindow(layout, new String[] { "全部产品", "投标中", "复核中",
						"收益中", "已完成" }, allText, viewTextView);
			}
		});
		// 实现下拉刷新
		pulllistview.setOnRefreshListener(new MyBigListener());
		listViews = (ListView) findViewById(R.id.content_view);
		// position indexes data directly, which works because the adapter draws rows from the same
		// list.
		listViews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(Invest_record.this, InvestdetailsActivity.class);
				intent.putExtra("ptp_inve_product_id",
						CommonUtils.getO(data.get(position),
								"ptp_inve_product_id"));
				intent.putExtra("ptp_user_invest_id",
						CommonUtils.getO(data.get(position),
								"ptp_user_invest_id"));
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化view
	 * 
	 * @param verify_status
	 * @param empty 1为刷新，其他为加载更多
	 * @param pager
	 */

	private void initview(final String verify_status, final int empty,
			final int pager) {
		// Indeterminate and not cancelable, so the user cannot touch the list until handler
		// dismisses it.
		progressDialog = ProgressDialog.show(this, null, "数据加载中...", true,
				false);
		// Cleared on the UI thread before the worker assigns a new list, so setmessage never
		// merges a stale page.
		if (list != null) {
			list.clear();
		}
		// The request runs off the main thread because Android does not allow network calls on the
		// UI thread.
		new Thread() {
			public void run() {
				// The query uses the field flag, not verify_status. If getHttp failed, it passes
				// an empty string here.
				list = HttpClientUtil.handleMsg(getHttp(flag, pager),
						List.class);
				// Mode 1 tells setmessage to replace data; any other value tells it to append the
				// page.
				if (empty == 1) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}
			};
		}.start();
	}

	/**
	 * Created while the Activity is built on the main thread, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				
				System.out.println("刷新");
				setmessage(1);
				progressDialog.dismiss();
				break;
			case 2:
				setmessage(2);
				progressDialog.dismiss();
				break;
			}
		}
	};

	/**
	 * type 1 replaces data with list; type 2 appends list. For example, with 10 rows shown and
	 * page 2 returning 10, type 2 leaves 20 rows.
	 */
	public void setmessage(int type) {

		// A refresh or filter change starts from an empty data set.
		if (type == 1 && data != null) {
			data.clear();
		}
		if (list != null) {
			data.addAll(list);
		}
		// The empty-state text shows only when no rows are held at all after merging.
		if (data != null && data.size() > 0) {
			zanwu.setVisibility(View.GONE);

		} else {
			zanwu.setVisibility(View.VISIBLE);
		}
		// On append, the adapter flag is false when the new page came back empty. getView uses
		// that flag to show the end hint on the last row.
		if (type == 2) {
			if(list != null && list.size()>0){
				adapter.setData(data, true);
			}else{
				adapter.setData(data, false);
			}
		} else {
			// The adapter is built on the first load only; later loads pass the same data list
			// back through setData to trigger a redraw.
			if (adapter == null) {
				adapter = new ListAdapter(data, true);
				listViews.setAdapter(adapter);
			} else {
				adapter.setData(data, true);
			}
		}
	}

	/**
	 * 获取网络数据
	 * 
	 * @param flag
	 * @param pager
	 * @return
	 */

	private String getHttp(String flag, int pager) {

		// This empty string is returned when either exception below is caught.
		String Str = "";
		Map<String, String> sendmodel = new HashMap<String, String>();
		// The filter code ("" means every status), the page number, and an empty page_size are
		// sent as form parameters.
		sendmodel.put("verify_status", flag);
		sendmodel.put("page", pager + "");
		sendmodel.put("page_size", "");
		try {
			Str = HttpClientUtil.getMsg(getApplicationContext(),
					"/info/getUserInvestListForApp.app", sendmodel);
		} catch (HttpException e) {
			// 在子线程中调用，提示需切回主线程
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(Invest_record.this, "数据加载失败", 500).show();
				}
			});
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			// 在子线程中调用，提示需切回主线程
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(Invest_record.this, "连接服务器超时", 500).show();
				}
			});
			e.printStackTrace();
		}
		return Str;
	}

	/**
	 * Sets window alpha in the range 0.0–1.0. The popup sets it to 0.5 when it opens, and
	 * poponDismissListener restores it to 1.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * 设置下拉框
	 * 
	 * @param layout
	 * @param items
	 * @param textView
	 */
	private void setPopupWindow(LinearLayout layout, final String[] items,
			final TextView textView, final TextView viewText) {
		// Dims the screen while the popup is open.
		backgroundAlpha(0.5f);
		LinearLayout popupView = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.spinner_list_view, null);
		ListView listView = (ListView) popupView
				.findViewById(R.id.spinner_list_listView);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.list_spinner,
				items));
		// Matches the popup width to the anchor bar.
		int layoutWith = layout.getWidth();
		popupWindow = new PopupWindow(layout);
		popupWindow.setWidth(layoutWith);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background, outside-touchable and focusable are set together so that a touch outside
		// the popup dismisses it, which then triggers the dismiss listener.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new poponDismissListener());
		popupWindow.setFocusable(true);
		popupWindow.setContentView(popupView);
		popupWindow.showAtLocation(layout, Gravity.BOTTOM, 10, 10);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				textView.setText(items[position]);
				// Maps the menu position to the verify_status code: 0 → "" (all), 1 → "6", 2 →
				// "10", 3 → "7", 4 → "8". getView checks the same codes.
				switch (position) {
				case 0:
					flag = "";
					break;
				case 1:
					flag = "6";
					break;
				case 2:
					flag = "10";
					break;
				case 3:
					flag = "7";
					break;
				case 4:
					flag = "8";
					break;
				}
				// A new filter restarts paging, so a later load-more asks for page 2.
				pager_ = 1;
				initview(flag, 1, 1);
				popupWindow.dismiss();
				viewTextView.setBackgroundResource(R.drawable.point_blue_shang);
				// The popup is rebuilt on each open, so the old reference is dropped.
				popupWindow = null;
			}

		});

	}

	// 计算视图控件的高度
	public int GetWidth(LinearLayout view) {

		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		int height = view.getMeasuredHeight();
		return height;
	}

	/**
	 * Both callbacks start a load through initview, so each shows the progress dialog.
	 */
	public class MyBigListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			Handler refresHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.refreshFinish(0);

					}
				};
			};
			// Refresh resets paging and reloads page 1 in replace mode.
			pager_ = 1;
			initview(flag, 1, 1);
			// The finish message is sent right after the thread starts, so the pull header closes
			// while the progress dialog covers the load.
			refresHandler.sendEmptyMessage(1);
		}

		/**
		 * 实现上拉加载
		 */
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// 上拉加载操作
			Handler loadHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.loadmoreFinish(0);
					}
				}
			};
			// Advances the page before requesting it. For example, after a refresh pager_ is 1, so
			// the first load-more asks for page 2 in append mode.
			pager_++;
			initview(flag, 2, pager_);
			loadHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * 关闭当前页面
	 * 
	 * @param v
	 */
	public void back(View v) {
		Invest_record.this.finish();
	}

	// popwindow关闭时恢复背景透明度
	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}

	}

	/**
	 * datas is the list being drawn. xishu is false when the last append returned no rows, which
	 * lets getView mark the end of the list.
	 */
	class ListAdapter extends BaseAdapter {
		List<Map<String, Object>> datas = null;
		boolean xishu = true;

		public ListAdapter(List<Map<String, Object>> data, boolean xishu) {
			datas = data;
			this.xishu = xishu;
		}

		/**
		 * Swaps in the list and flag, then redraws. setmessage always passes the same data list.
		 */
		public void setData(List<Map<String, Object>> data, boolean xishu) {
			datas = data;
			this.xishu = xishu;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Looked up before the view branch, so every row, new or recycled, is rebound.
			Map<String, Object> map = datas.get(position);
			// Recycled rows reuse their ViewHolder from the tag; only new rows inflate the layout
			// and look up child views.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.invest_notes, null);
				holder.ll = (LinearLayout) convertView
						.findViewById(R.id.invest_notes_ll);
				// Computed from the first inflated row only; it stays fixed afterwards.
				if (heightsize == 0) {
					heightsize = window_height / GetWidth(holder.ll);
				}
				holder.view1 = convertView.findViewById(R.id.view_1);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.viewt = (TextView) convertView.findViewById(R.id.viewt);

				holder.investmon = (TextView) convertView
						.findViewById(R.id.investmon);
				holder.investjindu = (TextView) convertView
						.findViewById(R.id.investjindu);
				holder.investtime = (TextView) convertView
						.findViewById(R.id.investtime);

				holder.title1 = (TextView) convertView
						.findViewById(R.id.title1);
				holder.investjindutitle = (TextView) convertView
						.findViewById(R.id.investjindutitle);
				holder.investtimetitle = (TextView) convertView
						.findViewById(R.id.investtimetitle);
				holder.child_zanwu = (TextView) convertView
						.findViewById(R.id.child_zanwu);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(CommonUtils.getO(map, "pro_name"));
			// Each status code shown in the filter gets its own colour, tag and pair of labels.
			String verify_status = CommonUtils
					.getO(map, "verify_status");
			if ("6".equals(verify_status)) {
				// 这是投标中
				// 绿色的
				// 线条
				holder.view1
						.setBackgroundColor(Color.parseColor("#00c460"));
				holder.viewt.setText("投标中");
				holder.viewt.setTextColor(Color
						.parseColor("#00c460"));
				holder.viewt
						.setBackgroundResource(R.drawable.green);

				holder.title1.setText("投资金额");
				holder.investmon.setText(CommonUtils.getO(map,
						"invest_amount")
						+ "元");
				// 投资进度和时间
				holder.investjindutitle.setText("投资进度");
				holder.investjindu.setText(CommonUtils.getO(map,
						"per")
						+ "%");
				holder.investtimetitle.setText("投资时间");
				holder.investtime.setText(CommonUtils.getO(map,
						"buy_date"));
			} else if ("10".equals(verify_status)) {
				// 红色的
				// 线条
				holder.view1
						.setBackgroundColor(Color.parseColor("#ff3e01"));
				holder.viewt.setText("复核中");
				holder.viewt.setTextColor(Color
						.parseColor("#ff3e01"));
				holder.viewt
						.setBackgroundResource(R.drawable.orange);

				holder.title1.setText("投资金额");
				holder.investmon.setText(CommonUtils.getO(map,
						"invest_amount")
						+ "元");
				// 投资进度和时间
				holder.investjindutitle.setText("投资进度");
				holder.investjindu.setText(CommonUtils.getO(map,
						"per")
						+ "%");
				holder.investtimetitle.setText("投资时间");
				holder.investtime.setText(CommonUtils.getO(map,
						"buy_date"));
			} else if ("7".equals(verify_status)) {
				// 收益中

				if (!CommonUtils.getO(map,
						"complete_date").equals("")) {
					// 灰色
					holder.view1.setBackgroundColor(Color
							.parseColor("#e7e6eb"));
					// Status "7" with a non-empty complete_date is drawn as finished, with the
					// same texts as status "8".
					holder.viewt.setText("已完成");
					holder.viewt.setTextColor(Color.WHITE);
					holder.viewt
							.setBackgroundResource(R.drawable.gray);
					// 收益

					holder.title1.setText("累计利息");
					holder.investmon.setText(CommonUtils.getO(
							map, "earned_income") + "元");
					// 完成时间和用途
					// 完成途径
					holder.investjindutitle
							.setText("完成途径");
					holder.investjindu.setText(CommonUtils.getO(
							map, "complete_type"));
					// 完成时间
					holder.investtimetitle
							.setText("完成日期");
					holder.investtime.setText(CommonUtils
							.getO(map, "complete_date"));
				} else {
					// 收益中
					// 蓝色
					holder.view1.setBackgroundColor(Color
							.parseColor("#0f96f0"));
					// Without a complete_date, the row shows the remaining periods, the amount due
					// and the next payment.
					holder.viewt.setText("剩余"+CommonUtils
							.getO(map, "left_period")+"期");
					holder.viewt.setTextColor(Color
							.parseColor("#0f96f0"));
					holder.viewt
							.setBackgroundResource(R.drawable.blue);
					// 收益

					holder.title1.setText("待收本息");
					holder.investmon.setText(CommonUtils.getO(
							map, "due_mon") + "元");
					// 下期还款金额
					holder.investjindutitle
							.setText("下期还款金额");
					holder.investjindu.setText(CommonUtils.getO(
							map, "monthly_total_amount"));
					// 下期还款日期
					holder.investtimetitle
							.setText("下期还款日期");
					holder.investtime.setText(CommonUtils
							.getO(map, "next_eamed_date"));
				}

			} else if ("8".equals(verify_status)) {
				// 灰色
				holder.view1.setBackgroundColor(Color
						.parseColor("#e7e6eb"));
				holder.viewt.setText("已完成");
				holder.viewt.setTextColor(Color.WHITE);
				holder.viewt
						.setBackgroundResource(R.drawable.gray);
				// 收益
				holder.title1.setText("累计利息");
				holder.investmon.setText(CommonUtils.getO(map,
						"earned_income")
						+ "元");
				// 完成时间和用途
				// 完成途径
				holder.investjindutitle.setText("完成途径");
				holder.investjindu.setText(CommonUtils.getO(map,
						"complete_type"));
				// 完成时间
				holder.investtimetitle.setText("完成日期");
				holder.investtime.setText(CommonUtils.getO(map,
						"complete_date"));
			}

			// Integer division makes this true only from 20 rows up (20 / 10 = 2). Then the end
			// hint shows on the last row alone.
			if (data.size() / 10 > 1) {
				if (position < data.size() - 1) {
					holder.child_zanwu.setVisibility(View.GONE);
				} else {
					holder.child_zanwu.setVisibility(View.VISIBLE);
				}
			} else {
				// Under 20 rows, the hint shows on the last row only after an append returned
				// nothing. For example, with 15 rows and xishu false, row 14 shows it.
				if (xishu) {
					holder.child_zanwu.setVisibility(View.GONE);
				} else {
					if (position < data.size() - 1) {
						holder.child_zanwu.setVisibility(View.GONE);
					} else {
						holder.child_zanwu.setVisibility(View.VISIBLE);
					}
				}

			}

			return convertView;
		}
	}

	/**
	 * Caches one row's child views in the convertView tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		TextView child_zanwu;
		private TextView name;
		private TextView title1;
		private TextView investmon;
		private TextView investjindutitle;
		private TextView investjindu;
		private TextView investtimetitle;
		private TextView investtime;
		private View view1;
		private TextView viewt;
		private LinearLayout ll;
	}
}
