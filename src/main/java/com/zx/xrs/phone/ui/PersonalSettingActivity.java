/*
 * Activity for the account's avatar, nickname and phone number, with entry points to more details
 * and logout. Each network action runs on its own thread and reports to one main-thread handler by
 * message code: 1 shows loaded info, 2 a failure toast, 3 a new avatar, 4 a new nickname, 5 a
 * finished logout, 102 an expired session and 103 a timeout. Worker threads write the fields map
 * and headBitmap before sending the message that makes the handler read them.
 */
package com.zx.xrs.phone.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.SQLite.SQLiteFriendMethod;
import com.zx.xrs.SQLite.SQLiteMethod;
import com.zx.xrs.SQLite.SQLiteMyAccountMethod;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.MainActivity;
import com.zx.xrsa.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 个人设置：头像、昵称、手机号，更多资料，退出登录
 */
@SuppressLint("HandlerLeak")
public class PersonalSettingActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code that marks the picture-picker result in onActivityResult.
	 */
	private static final int REQUEST_IMAGE = 1;

	private ImageView headImage;
	private TextView nicknameText, phoneText, moreText;
	private Button logoutButton;
	private SQLiteDatabase db = null;
	private ProgressDialog progressDialog = null;
	/** 账户信息 **/
	private Map<String, String> map = null;
	/**
	 * Set by the loading or upload thread before the message that displays it is sent.
	 */
	private Bitmap headBitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_personal_setting);
		inIt();
		getUserInfo();
	}

	private void inIt() {
		// The database opened here is used later by the handler to clear cached tables.
		db = CommonUtils.create_SQLite(this, db);
		headImage = (ImageView) findViewById(R.id.personal_setting_head);
		nicknameText = (TextView) findViewById(R.id.personal_setting_nickname);
		phoneText = (TextView) findViewById(R.id.personal_setting_phone);
		moreText = (TextView) findViewById(R.id.personal_setting_more);
		logoutButton = (Button) findViewById(R.id.personal_setting_logout);
		headImage.setOnClickListener(this);
		nicknameText.setOnClickListener(this);
		moreText.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
	}

	// 获取头像、昵称和手机号
	private void getUserInfo() {
		new Thread() {
			@SuppressWarnings("unchecked")
			public void run() {
				try {
					String str = HttpClientUtil.getMsg(PersonalSettingActivity.this, "/info/getUserAccountInfo_v2.app", null);
					map = HttpClientUtil.handleMsg(str, Map.class);
					// The avatar is fetched only after map is stored. If this fetch throws a
					// non-session HttpException, map is already set and message 1 still shows the
					// nickname and phone.
					headBitmap = HttpClientUtil.getIconBitmap(PersonalSettingActivity.this, CommonUtils.getV(map, "favicon_url"));
					handler.sendEmptyMessage(1);
				} catch (ConnectTimeoutException e) {
					// Timeouts go to code 103, which only shows a toast.
					handler.sendEmptyMessage(103);
				} catch (HttpException e) {
					// 没有头像地址时也显示昵称和手机号
					if ("seesion_out".equals(e.getException_type())) {
						handler.sendEmptyMessage(102);
					} else if (map != null) {
						handler.sendEmptyMessage(1);
					} else {
						// With no account data at all, the empty text gives the generic failure
						// toast.
						handler.obtainMessage(2, "").sendToTarget();
					}
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_setting_head:
			// ACTION_GET_CONTENT with an image type lets the user pick any picture. The choice
			// returns to onActivityResult tagged with REQUEST_IMAGE.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_IMAGE);
			break;
		case R.id.personal_setting_nickname:
			setNickname();
			break;
		case R.id.personal_setting_more:
			startActivity(new Intent(this, MoreInformation.class));
			break;
		case R.id.personal_setting_logout:
			logout();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and results without a URI are ignored.
		if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			uploadHead(data.getData());
		}
	}

	// 上传选中的图片作为头像
	private void uploadHead(final Uri uri) {
		// The dialog cannot be cancelled, so it stays until the handler dismisses it on the reply.
		progressDialog = ProgressDialog.show(this, null, "头像上传中...", true, false);
		new Thread() {
			@SuppressWarnings("unchecked")
			public void run() {
				try {
					InputStream is = getContentResolver().openInputStream(uri);
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					String str = HttpClientUtil.sendHttpBitmap(PersonalSettingActivity.this, "/mobile/user/uploadHeadImg.app", bitmap);
					Map<String, String> maps = HttpClientUtil.handleMsg(str, Map.class);
					if ("000".equals(CommonUtils.getV(maps, "ret_code"))) {
						// headBitmap is replaced only when the server accepts the upload.
						headBitmap = bitmap;
						handler.obtainMessage(3, CommonUtils.getV(maps, "ret_msg")).sendToTarget();
					} else {
						handler.obtainMessage(2, CommonUtils.getV(maps, "ret_msg")).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, whether in opening, decoding or uploading, ends in code 2
					// with this fixed message.
					handler.obtainMessage(2, "头像上传失败").sendToTarget();
				}
			}
		}.start();
	}

	// 输入昵称，检查可用后提交
	private void setNickname() {
		final EditText input = new EditText(this);
		// The field starts with the nickname from the loaded account info.
		input.setText(CommonUtils.getV(map, "nickname"));
		input.setHint("请输入昵称");
		input.setSingleLine(true);
		new AlertDialog.Builder(this).setTitle("设置昵称").setView(input).setNegativeButton("取消", null)
				.setPositiveButton("保存", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Leading and trailing spaces are trimmed before the availability check.
						final String nickname = input.getText().toString().trim();
						progressDialog = ProgressDialog.show(PersonalSettingActivity.this, null, "数据加载中...", true, false);
						new Thread() {
							@SuppressWarnings("unchecked")
							public void run() {
								Map<String, String> sendmodel = new HashMap<String, String>();
								sendmodel.put("nickname", nickname);
								try {
									String str = HttpClientUtil.postMsg(PersonalSettingActivity.this, "/index/checkUserNickname.app", sendmodel);
									Map<String, String> maps = HttpClientUtil.handleMsg(str, Map.class);
									// The update request is sent only after the check returns
									// "000". Otherwise maps still holds the check's reply, so the
									// user sees the check's ret_msg.
									if ("000".equals(CommonUtils.getV(maps, "ret_code"))) {
										str = HttpClientUtil.postMsg(PersonalSettingActivity.this, "/info/updateUserNick.app", sendmodel);
										maps = HttpClientUtil.handleMsg(str, Map.class);
									}
									if ("000".equals(CommonUtils.getV(maps, "ret_code"))) {
										// map is null if the first load failed. Updating the local
										// copy makes the dialog open with the new name next time.
										if (map != null) {
											map.put("nickname", nickname);
										}
										handler.obtainMessage(4, nickname).sendToTarget();
									} else {
										handler.obtainMessage(2, CommonUtils.getV(maps, "ret_msg")).sendToTarget();
									}
								} catch (HttpException e) {
									if ("seesion_out".equals(e.getException_type())) {
										handler.sendEmptyMessage(102);
									} else {
										handler.obtainMessage(2, "").sendToTarget();
									}
								}
							}
						}.start();
					}
				}).show();
	}

	// 退出登录
	private void logout() {
		progressDialog = ProgressDialog.show(this, null, "正在退出...", true, false);
		new Thread() {
			public void run() {
				try {
					// Code 5 follows only a true result; a false result and an HttpException both
					// give the same failure toast.
					if (HttpClientUtil.logout(PersonalSettingActivity.this)) {
						handler.sendEmptyMessage(5);
					} else {
						handler.obtainMessage(2, "退出登录失败").sendToTarget();
					}
				} catch (HttpException e) {
					handler.obtainMessage(2, "退出登录失败").sendToTarget();
				}
			}
		}.start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// progressDialog holds the last dialog shown, so any reply closes the dialog its
			// action opened.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				nicknameText.setText("昵称：" + CommonUtils.getV(map, "nickname"));
				phoneText.setText("手机号：" + CommonUtils.getV(map, "user_phone"));
				if (headBitmap != null) {
					headImage.setImageBitmap(headBitmap);
				}
				break;
			case 2:
				String ret_msg = msg.obj.toString();
				Toast.makeText(PersonalSettingActivity.this, "".equals(ret_msg) ? "操作失败" : ret_msg, 500).show();
				break;
			case 3:
				headImage.setImageBitmap(headBitmap);
				// 好友页缓存的头像、昵称和好友列表作废，下次重新获取
				SQLiteFriendMethod.deleteTableByDBName("xrs_user_friend", db);
				SQLiteMyAccountMethod.deleteTableByDBName(db);
				Toast.makeText(PersonalSettingActivity.this, "头像设置成功", 500).show();
				break;
			case 4:
				nicknameText.setText("昵称：" + msg.obj);
				SQLiteFriendMethod.deleteTableByDBName("xrs_user_friend", db);
				SQLiteMyAccountMethod.deleteTableByDBName(db);
				Toast.makeText(PersonalSettingActivity.this, "昵称设置成功", 500).show();
				break;
			case 5:
				// 清除本地用户
				SQLiteMethod.delete(1, db);
				SQLiteMethod.delete(2, db);
				SQLiteFriendMethod.deleteTableByDBName("xrs_user_friend", db);
				SQLiteMyAccountMethod.deleteTableByDBName(db);
				// The session is cleared after the local tables. The main screen then opens on the
				// account page and this screen closes.
				HttpClientUtil.setSessionNull();
				goToMain(300);
				finish();
				break;
			case 102:
				// An expired session opens the home page without finishing this screen.
				Toast.makeText(PersonalSettingActivity.this, "登录异常，请重新登录", Toast.LENGTH_LONG).show();
				goToMain(400);
				break;
			case 103:
				Toast.makeText(PersonalSettingActivity.this, "连接服务器超时", 500).show();
				break;
			default:
				break;
			}
		}
	};

	// 回到主界面，300 为账户页，400 为首页
	private void goToMain(int page) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("msg", page);
		// The page code travels to MainActivity in the "msg" extra.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(intent);
	}

	public void back(View view) {
		finish();
	}
}
