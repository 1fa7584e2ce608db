/*
 * Shows further information about one product, such as a user id, registration time, publish and
 * overdue counts, and three descriptive texts. onCreate reads the product id and starts one worker
 * thread that requests the data and posts the raw response string to mHandler. The handler parses
 * that string on the main thread and passes the resulting map to setMsg, which writes each field
 * into its TextView. The request is made once per creation. If it throws, nothing is posted and
 * the views stay as the layout defines them.
 */
package com.zx.xrs.invest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zx.xrs.bindview.BindView;
import com.zx.xrs.bindview.BindViewM;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrsa.R;

import java.util.HashMap;
import java.util.Map;

public class MoreInformationActivity extends Activity {
	@BindView(id = R.id.tv_mi_userid)
	private TextView tv_mi_userid = null;
	@BindView(id = R.id.tv_mi_rgtime)
	private TextView tv_mi_rgtime = null;
	@BindView(id = R.id.tv_mi_publisht)
	private TextView tv_mi_publisht = null;
	@BindView(id = R.id.tv_mi_successt)
	private TextView tv_mi_successt = null;
	@BindView(id = R.id.tv_mi_payofft)
	private TextView tv_mi_payofft = null;
	@BindView(id = R.id.tv_mi_overduet)
	private TextView tv_mi_overduet = null;
	@BindView(id = R.id.tv_mi_serioust)
	private TextView tv_mi_serioust = null;
	@BindView(id = R.id.tv_mi_staystillt)
	private TextView tv_mi_staystillt = null;
	@BindView(id = R.id.tv_mortgage1)
	private TextView tv_mortgage1 = null;
	@BindView(id = R.id.tv_mortgage2)
	private TextView tv_mortgage2 = null;
	@BindView(id = R.id.tv_mortgage3)
	private TextView tv_mortgage3 = null;
	private String product_id = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置屏幕状态为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_more_information);
		BindViewM.initBindView(this);

		// Read before the thread starts, so the worker sees the id from the launching Intent.
		product_id = getIntent().getStringExtra("ptp_inve_product_id");
		new Thread(new Runnable() {
			public void run() {
				try {

					Map<String, String> sendmodel = new HashMap<String, String>();
					sendmodel.put("ptp_inve_product_id", product_id);

					Log.i("Param value --------->", "ptp_inve_product_id :"
							+ product_id);

					String str = HttpClientUtil.getMsg(getApplicationContext(),
							"/info/getProMoreInfoForApp.dos", sendmodel);
					Log.i("Result value ---------->", str);
					// The message carries only the response string in obj; the handler ignores
					// what, so every message it gets is treated as a response.
					Message msg = new Message();
					msg.obj = str;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The parsed map goes to setMsg, which calls get on it directly without a null check.
			Map<String, Object> info = HttpClientUtil.handleMsg(
					msg.obj.toString(), Map.class);
			setMsg(info);

		}
	};

	/**
	 * Missing keys show as empty text through setDataToString; numeric counts get the "次" suffix,
	 * and the three HTML fields fall back to "无".
	 */
	public void setMsg(Map<String, Object> map) {

		tv_mi_userid.setText("ID : " + setDataToString(map.get("user_code")));
		tv_mi_rgtime.setText("注册时间 : "
				+ setDataToString(map.get("create_timestamp")));
		tv_mi_publisht.setText(setDataToString(map.get("allPubTimes")) + "次");
		tv_mi_successt.setText(setDataToString(map.get("succPubTimes")) + "次");
		tv_mi_payofft.setText(setDataToString(map.get("comPubTimes")) + "次");		
		tv_mi_overduet.setText(setDataToString(map.get("ovdu_times")) + "次");
		tv_mi_serioust.setText(setDataToString(map.get("ser_ovdu_times")) + "次");
		tv_mi_staystillt.setText(setDataToString(map.get("res_mon")));
		// Example: guarantees_info null or "" gives "无"; a value such as "<b>x</b>" is rendered by
		// Html.fromHtml as styled text.
		tv_mortgage1.setText("".equals(setDataToString(map.get("guarantees_info"))) ? "无" : Html
				.fromHtml(setDataToString(map.get("guarantees_info"))));
		tv_mortgage2.setText("".equals(setDataToString(map
				.get("assure_info"))) ? "无" : Html.fromHtml(setDataToString(map
				.get("assure_info"))));
		tv_mortgage3.setText("".equals(setDataToString(map.get("excResInfo"))) ? "无" : Html.fromHtml(setDataToString(map
				.get("excResInfo"))));

	}

	/**
	 * Turns null into "" and anything else into its toString form, so an Integer 3 becomes "3".
	 */
	private String setDataToString(Object data) {
		return data == null ? "" : data + "";
	}

	public void back(View v) {
		finish();
	}
}
