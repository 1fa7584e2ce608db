/*
 * Shows the signed-in user's account panel and friend list, caching both in SQLite. Each resume
 * runs initView, which checks login on a worker thread and posts code 1006 to the handler.
 * setIsLogin then either resets the page to the logged-out state or fills it from the account and
 * friend tables, going to the server on a worker thread only when a table is empty. Worker threads
 * reach the views only through handler message codes. The handler writes fetched rows to SQLite
 * and redraws from the table, so the list always shows what is stored.
 */
package com.zx.xrs.phone.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.SQLite.SQLiteFriendMethod;
import com.zx.xrs.SQLite.SQLiteMyAccountMethod;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrs.setting.NoScrollListView;
import com.zx.xrs.setting.SaveImageFileWay;
import com.zx.xrsa.MainActivity;
import com.zx.xrsa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public class FragmentFriend extends Fragment implements View.OnClickListener {

	private NoScrollListView listview;
	private ImageView iconRefresh;
	private ImageButton im_touxiang;
	private TextView me;
	private TextView tv_tuiguang;
	private TextView tv_rizi;
	private ImageButton im_erweima;

	/**
	 * Reassigned in initView from CommonUtils.create_SQLite; every table read and write in this
	 * class goes through it.
	 */
	SQLiteDatabase db = null;
	/**
	 * Written on the login-check thread before 1006 is posted, then read by setIsLogin on the
	 * handler's thread.
	 */
	boolean login = false;
	private String tuiguanString = "";
	private String riziString = "";
	/**
	 * Set only by the one-argument constructor; when true, initView shows the back arrow.
	 */
	private Boolean isMain = false;
	private Map<String, Object> userMap = new HashMap<String, Object>();
	/**
	 * Static, so every instance shares it. Worker threads fill it with the fetched friend list and
	 * handler case 1 reads it; it is null when the response carries no list.
	 */
	public static List<Map<String, Object>> data = null;
	public static List<Map<String, Object>> local = null;
	View view;
	private ListFriendAdapter Adapter = null;
	/**
	 * Shown while a server load or a remark save runs; the handler dismisses it after every
	 * message it handles.
	 */
	private ProgressDialog progressDialog = null;

	public FragmentFriend() {
	}

	public FragmentFriend(Boolean b) {
		this.isMain = b;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.friend, container, false);
		return view;
	}

	// 切换主页后刷新页面
	@Override
	public void onResume() {
		super.onResume();
		// Because this runs on each resume, returning to the page re-checks login and rebinds
		// every view.
		initView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	// 初始化页面元素及数据
	public void initView() {
		if (isMain) {
			getView().findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
		}

		listview = (NoScrollListView) getView().findViewById(
				R.id.friend_listview);
		iconRefresh = (ImageView) getView().findViewById(R.id.iv_detail);
		im_touxiang = (ImageButton) getView().findViewById(R.id.im_touxiang);
		me = (TextView) getView().findViewById(R.id.me);
		tv_tuiguang = (TextView) getView().findViewById(R.id.tv_tuiguang);
		tv_rizi = (TextView) getView().findViewById(R.id.tv_rizi);
		im_erweima = (ImageButton) getView().findViewById(R.id.im_erweima);

		// The current db is passed in and the result replaces it.
		db = CommonUtils.create_SQLite(getActivity(), db);
		iconRefresh.setOnClickListener(this);

		// The login check runs off the UI thread, and its outcome reaches the views only through
		// the handler.
		new Thread() {
			public void run() {
				String s = "";
				try {
					s = HttpClientUtil.checkLogin(getActivity());
				} catch (ConnectTimeoutException e) {
					handler.sendEmptyMessage(103);
					e.printStackTrace();
				}
				// "erro" posts 102, which shows a toast and restarts MainActivity.
				if (s.equals("erro")) {
					Log.i("登录异常", s);
					handler.sendEmptyMessage(102);
				} else if (s.equals("true")) {
					login = true;
					handler.sendEmptyMessage(1006);
				} else {
					login = false;
					handler.sendEmptyMessage(1006);
				}

			}
		}.start();
	}

	// 判断是否登录控制页面元素
	private void setIsLogin() {
		// The old adapter is dropped first, so stale rows are not shown while the page reloads.
		listview.setAdapter(null);
		// Logged out: default avatar, hidden list and QR button, and a clickable login label;
		// refresh is re-enabled and any loading dialog is closed.
		if (!login) {
			im_touxiang.setBackgroundResource(R.drawable.cs_toux);
			listview.setVisibility(View.GONE);
			me.setText("登录/注册");
			me.setEnabled(true);
			me.setOnClickListener(this);
			tv_tuiguang.setText("");
			tv_rizi.setText("");
			im_erweima.setVisibility(View.GONE);
			iconRefresh.setEnabled(true);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} else {
			listview.setVisibility(View.VISIBLE);
			me.setText("我");
			me.setEnabled(false);
			// Cache first: the account row and friend rows come from the local tables before any
			// network call.
			local = SQLiteFriendMethod.query(db);
			userMap = SQLiteMyAccountMethod.query(db);
			// With an account row cached, the panel is drawn at once and only the friend list may
			// need fetching.
			if (userMap != null && !userMap.isEmpty()) {
				setMessage(userMap);
				if (local != null && local.size() > 0) {
					setList(local);
				} else {
					if (getActivity() != null) {
						progressDialog = ProgressDialog.show(getActivity(),
								null, "数据加载中...", true, false);
					}
					new Thread() {
						public void run() {
							try {
								CommonUtils.sendRedPoint(getActivity(),
										"intro_msg_status");
								// The result is left in the static data field for handler case 1
								// to store and show.
								data = getfriendlist(getHttpResult());
								handler.sendEmptyMessage(1);
							} catch (ConnectTimeoutException e) {
								handler.sendEmptyMessage(103);
								e.printStackTrace();
							} catch (HttpException e) {
								// "seesion_out" posts 102. Any other HttpException still posts 1,
								// so case 1 runs, re-enables refresh and closes the dialog.
								if (e.getException_type().equals("seesion_out")) {
									e.printStackTrace();
									handler.sendEmptyMessage(102);
								} else {
									handler.sendEmptyMessage(1);
								}
								e.printStackTrace();
							}
						}
					}.start();
				}
			} else {
				// With no account row, the same endpoint is fetched twice. The first response
				// fills the account table and posts 3 to draw the panel; the second supplies the
				// friend list.
				new Thread() {
					public void run() {
						try {
							CommonUtils.sendRedPoint(getActivity(),
									"intro_msg_status");
							getUserInfo(getHttpResult());
							handler.sendEmptyMessage(3);
							data = getfriendlist(getHttpResult());
							handler.sendEmptyMessage(1);
						} catch (ConnectTimeoutException e) {
							handler.sendEmptyMessage(103);
							e.printStackTrace();
						} catch (HttpException e) {
							if (e.getException_type().equals("seesion_out")) {
								e.printStackTrace();
								handler.sendEmptyMessage(102);
							} else {
								handler.sendEmptyMessage(1);
							}
							e.printStackTrace();
						}
					}
				}.start();
			}
		}
	}

	// 设置个人信息面板
	private void setMessage(Map<String, Object> userMap) {
		// The nickname replaces the label text only when it is non-null and non-empty; otherwise
		// the earlier text stays.
		if (CommonUtils.getO(userMap, "nickname") != null
				&& !CommonUtils.getO(userMap, "nickname").equals("")) {
			me.setText(CommonUtils.getO(userMap, "nickname"));
		}
		Bitmap bitmap = SaveImageFileWay.GetLocalOrNetBitmap(CommonUtils
				.getO(userMap, "friend_head"));
		// A null bitmap falls back to the default avatar drawable.
		if (bitmap != null) {
			im_touxiang.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} else {
			im_touxiang.setBackgroundResource(R.drawable.cs_toux);
		}

		// The ptc and ptm values go into the invitation sentence; a ptc of 3 and a ptm of 15 read
		// as three friends invited and 15 yuan earned.
		tuiguanString = "您成功邀请" + CommonUtils.getO(userMap, "ptc") + "个好友，赚取推广费"
				+ CommonUtils.getO(userMap, "ptm") + "元。";
		riziString = CommonUtils.getO(userMap, "date");

		tv_tuiguang.setText(tuiguanString);
		tv_rizi.setText(riziString);
		im_erweima.setVisibility(View.VISIBLE);
		im_erweima.setOnClickListener(this);
		tv_tuiguang.setFocusable(true);
		tv_tuiguang.setFocusableInTouchMode(true);
		tv_tuiguang.requestFocus();
	}

	// 设置好友列表
	private void setList(List<Map<String, Object>> data) {
		// A fresh adapter is built on each call, so the list is rebound in full rather than
		// updated.
		Adapter = new ListFriendAdapter(data);
		listview.setAdapter(Adapter);
		iconRefresh.setEnabled(true);

	}

	// 处理后台线程发来的消息
	Handler handler = new Handler() {
		// The handler is created as a field, so it runs on the looper of the thread that built the
		// fragment, and the view calls here run on that thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Each friend's icon is fetched, and a failed fetch stores a null bitmap. The row
				// is inserted, and then the list is redrawn from the table rather than from the
				// response.
				if (data != null && data.size() > 0) {
					for (int i = 0; i < data.size(); i++) {
						Bitmap bt = null;
						try {
							bt = HttpClientUtil.getIconBitmap(getActivity(),
									CommonUtils.getO(data.get(i), "favicon_url"));
						} catch (HttpException e) {
						}
						SQLiteFriendMethod.insert(CommonUtils.getO(
								data.get(i), "ptp_user_id"), CommonUtils.getO(
								data.get(i), "nickname"), CommonUtils.getO(
								data.get(i), "remark"), CommonUtils.getO(
								data.get(i), "ptc"), CommonUtils.getO(
								data.get(i), "ptm"), bt, db);
					}
					setList(SQLiteFriendMethod.query(db));
				}

				// A load that brought no rows ends here too.
				iconRefresh.setEnabled(true);
				break;
			case 2:
				// Posted after a remark save, to redraw the list from the updated table.
				setList(SQLiteFriendMethod.query(db));
				break;
			case 3:
				// Posted after getUserInfo has stored the account row.
				setMessage(SQLiteMyAccountMethod.query(db));
				break;
			case 102:
				if (getActivity() != null) {
					Toast.makeText(getActivity().getApplicationContext(),
							"登录异常，请重新登录", Toast.LENGTH_LONG).show();
				}
				// Session trouble sends the user back to MainActivity.
				goToMain();
				break;
			case 103:
				if (getActivity() != null) {
					Toast.makeText(getActivity().getApplicationContext(),
							"连接服务器超时", 500).show();
				}
				iconRefresh.setEnabled(true);
				break;
			case 1006:
				setIsLogin();
				break;
			}
			// This runs for every code, including 1006, so a dialog shown in setIsLogin outlives
			// 1006 only when setIsLogin shows it afresh.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		};
	};

	// 获得好友关系列表
	private String getHttpResult() throws ConnectTimeoutException, HttpException {
		// A null sendmodel means the request carries no parameters.
		String Str = null;
		Map<String, String> sendmodel = null;
		try {
			Str = HttpClientUtil.getMsg(getActivity(),
					"/info/getUserFriendShipForApp.app", sendmodel);
		} catch (HttpException e) {
			// Only HostConnectException propagates. Other HttpExceptions are swallowed, and a
			// timeout posts 103, so in both cases callers receive a null Str.
			if (e.getException_type().equals("HostConnectException")) {
				throw e;
			}
		} catch (ConnectTimeoutException e) {
			handler.sendEmptyMessage(103);
			e.printStackTrace();
		}
		return Str;
	}

	// 获得用户个人信息
	private void getUserInfo(String str) throws HttpException {
		// A failed icon fetch leaves bitmap null, and the account row is still written under the
		// fixed id "1".
		Map<String, Object> MyMap = HttpClientUtil.handleMsg(str, Map.class);
		Bitmap bitmap = null;
		try {
			bitmap = HttpClientUtil.getIconBitmap(getActivity(),
					CommonUtils.getO(MyMap, "favicon_url"));
		} catch (HttpException e) {
			e.printStackTrace();
		}
		SQLiteMyAccountMethod.insert(
				"1",
				CommonUtils.getO(MyMap, "nickname"),
				CommonUtils.getO(MyMap, "create_timestamp"),
				CommonUtils.getO(MyMap, "cou"),
				CommonUtils.getO(MyMap, "introd_amount"), bitmap, db);
	}

	// 获得好友列表及好友信息
	private List<Map<String, Object>> getfriendlist(String str)
			throws HttpException {
		Map<String, Object> MyMap = HttpClientUtil.handleMsg(str, Map.class);
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		// When CommonUtils.getO gives "" for user_frisp_list, the method returns null, so handler
		// case 1 caches nothing.
		if (!"".equals(CommonUtils.getO(MyMap, "user_frisp_list"))) {
			data = (List<Map<String, Object>>) MyMap
					.get("user_frisp_list");
		} else {
			data = null;
		}
		return data;
	}

	/**
	 * Wraps a list of row maps. getCount reports 0 for a null list, so a null list draws an empty
	 * view.
	 */
	class ListFriendAdapter extends BaseAdapter {
		List<Map<String, Object>> list = null;

		public ListFriendAdapter(List<Map<String, Object>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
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
		public View getView(int position, View view, ViewGroup parent) {
			final Map<String, Object> map = list.get(position);
			ViewHolder holder = null;
			// Row views are recycled: the child lookups run once, and the holder rides on the
			// view's tag.
			if (view == null) {
				holder = new ViewHolder();
				view = getActivity().getLayoutInflater().inflate(
						R.layout.friend_details, null);
				holder.friend_head = (ImageButton) view
						.findViewById(R.id.friend_head);
				holder.friend_name = (TextView) view
						.findViewById(R.id.friend_name);
				holder.friend_remark = (TextView) view
						.findViewById(R.id.friend_remark);
				holder.friend_msg = (TextView) view
						.findViewById(R.id.friend_msg);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// An empty friend_head shows the default avatar; otherwise a local or network bitmap
			// is loaded.
			if (!(CommonUtils.getO(map, "friend_head").equals(""))) {
				Bitmap bitmap = SaveImageFileWay.GetLocalOrNetBitmap(CommonUtils
						.getO(map, "friend_head"));
				Drawable head = new BitmapDrawable(bitmap);
				holder.friend_head.setBackgroundDrawable(head);
			} else {
				holder.friend_head
						.setBackgroundResource(R.drawable.cs_toux);
			}

			holder.friend_name.setText(CommonUtils.getO(map, "nickname"));
			// A remark is shown in brackets; an empty one clears the text so a recycled row keeps
			// no old value.
			if ("".equals(CommonUtils.getO(map, "remark"))) {
				holder.friend_remark.setText("");
			} else {
				holder.friend_remark.setText("["
						+ CommonUtils.getO(map, "remark") + "]");
			}

			holder.friend_msg.setText("间接推广" + CommonUtils.getO(map, "ptc")
					+ "人，带来推广费" + CommonUtils.getO(map, "ptm") + "元。");

			// 备注修改功能
			holder.friend_head.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clicked) {
					final EditText input = new EditText(getActivity());
					input.setText(CommonUtils.getO(map, "remark"));
					input.setSingleLine(true);
					input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							12) });
					new AlertDialog.Builder(getActivity())
							.setTitle("备注：")
							.setView(input)
							.setPositiveButton("取消", null)
							.setNegativeButton("保存",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											progressDialog = ProgressDialog
													.show(getActivity(), null,
															"数据加载中...", true,
															false);
											Editable value = input.getText();
											// The request pairs the friend's ptp_user_id with the
											// new remark text.
											Map<String, String> sendmsg = new HashMap<String, String>();
											sendmsg.put("ptp_friend_id",
													CommonUtils.getO(map,
															"ptp_user_id"));
											sendmsg.put("remark",
													value.toString());
											try {
												String res = HttpClientUtil
														.postMsg(
																getActivity(),
																"/info/updateUserFriendRemark.app",
																sendmsg);
												Map<String, String> maphttp = HttpClientUtil
														.handleMsg(res,
																Map.class);
												Log.i("修改好友备注", String.valueOf(res));
												// A null parsed response is reported as a server
												// timeout.
												if (maphttp == null) {
													progressDialog.dismiss();
													Toast.makeText(getActivity(), "连接服务器超时", 500).show();
												} else if ("000".equals((String) maphttp
														.get("ret_code"))) {
													SQLiteFriendMethod.update(
															CommonUtils.getO(
																	map,
																	"ptp_user_id"),
															value.toString(), db);
													handler.sendEmptyMessage(2);
													dialog.dismiss();
												} else {
													// Any other code shows the server's ret_msg.
													Toast.makeText(
															getActivity(),
															maphttp
																	.get("ret_msg"),
															500).show();
													if (progressDialog != null) {
														progressDialog
																.dismiss();
													}
												}
											} catch (HttpException e) {
												if (progressDialog != null) {
													progressDialog.dismiss();
												}
											}
										}

									}).show();
				}
			});

			return view;
		}

	}

	public class ViewHolder {
		ImageButton friend_head;
		TextView friend_name;
		TextView friend_remark;
		TextView friend_msg;
	}

	// 按钮点击事件
	@Override
	public void onClick(View clicked) {
		switch (clicked.getId()) {
		case R.id.iv_detail: // 刷新
			// The button stays disabled until the load ends; wiping both tables makes setIsLogin
			// miss the cache and load from the server again.
			iconRefresh.setEnabled(false);
			// Both tables are emptied by name before reloading.
			SQLiteFriendMethod.deleteTableByDBName("xrs_user_friend", db);
			SQLiteMyAccountMethod.deleteTableByDBName(db);
			initView();
			break;
		case R.id.me: // 登录注册
			Intent intent_login = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent_login);
			break;
		case R.id.im_erweima: // 二维码
			Intent intent_qr = new Intent(getActivity(), Qr_codeActivity.class);
			startActivity(intent_qr);
			break;

		}
	}

	private void goToMain() {
		// A detached fragment has no activity to start from, so nothing happens.
		if (getActivity() == null) {
			return;
		}
		Intent intent = new Intent(getActivity(), MainActivity.class);
		intent.putExtra("msg", 400);
		// Starts MainActivity in a new task kept out of recents, with the integer extra "msg" set
		// to 400.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(intent);
	}

	public void back(View view) {
		// Finishes the hosting activity; the View parameter matches the shape of a click handler.
		getActivity().finish();
	}

}
