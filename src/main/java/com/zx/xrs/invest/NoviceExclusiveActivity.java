/*
 * Shows one novice-exclusive investment product and lets a logged-in user buy it. Every onResume
 * re-checks login state through the local SQLite store, then fetches the product over HTTP,
 * flattens the JSON into the shared map field and writes it into the views. The buy button reads
 * the product id back out of that same map, checks the typed amount and posts the purchase. The
 * login button opens LoginActivity for a result, and onActivityResult re-applies the
 * login-dependent visibility when it returns.
 */
package com.zx.xrs.invest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.SQLite.SQLiteMethod;
import com.zx.xrs.bindview.BindView;
import com.zx.xrs.bindview.BindViewM;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.phone.ui.LoginActivity;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for both buttons; onClick tells them apart by view id.
 */
public class NoviceExclusiveActivity extends Activity implements
		View.OnClickListener {

	@BindView(id = R.id.tv_noviceexclusive_name)
	private TextView tv_noviceexclusive_name = null;
	@BindView(id = R.id.tv_productbid_term)
	private TextView tv_productbid_term = null;
	@BindView(id = R.id.tv_annualizedrate_num)
	private TextView tv_annualizedrate_num = null;
	@BindView(id = R.id.tv_noviceexclusive_am)
	private TextView tv_noviceexclusive_am = null;
	@BindView(id = R.id.tv_conbid_balance)
	private TextView tv_conbid_balance = null;
	@BindView(id = R.id.tv_return_time)
	private TextView tv_return_time = null;
	@BindView(id = R.id.et_invest_money)
	private EditText et_invest_money = null;
	@BindView(id = R.id.rl_noviciatebuy)
	private RelativeLayout rl_noviciatebuy = null;
	@BindView(id = R.id.tv_login_explain)
	private TextView tv_login_explain = null;
	@BindView(id = R.id.btn_confirm_investex)
	private Button btn_confirm_investex = null;
	@BindView(id = R.id.btn_login_regist)
	private Button btn_login_regist = null;

	/**
	 * These three views have no BindView annotation and are assigned only in initview; IfLogin
	 * dereferences two of them.
	 */
	private TextView tv_product_introduceinfo, tv_investmsg,tv_product_introducename;

	/**
	 * Reassigned on every IfLogin call by passing the current handle into
	 * CommonUtils.create_SQLite.
	 */
	SQLiteDatabase db;
	private Map<String, Object> map = null;// 新手专享数据源

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示标题栏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 设置竖屏
		setContentView(R.layout.activity_novice_exclusive);
		initview();
		// Must run after initview, because IfLogin calls setVisibility on fields that initview
		// fills.
		IfLogin();
		BindViewM.initBindView(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		IfLogin();
		// Runs on every resume, including the first one after onCreate and the return from
		// LoginActivity, so the product data is always refetched. A failed fetch yields null,
		// which JsonToMap turns into an empty map.
		map = JsonToMap(getHttpStr());
		NewProdectAdapter(map);
	}
	public void initview() {
		tv_noviceexclusive_name = (TextView) findViewById(R.id.tv_noviceexclusive_name);
		tv_noviceexclusive_am = (TextView) findViewById(R.id.tv_noviceexclusive_am);
		tv_conbid_balance = (TextView) findViewById(R.id.tv_conbid_balance);
		tv_return_time = (TextView) findViewById(R.id.tv_return_time);
		tv_annualizedrate_num = (TextView) findViewById(R.id.tv_annualizedrate_num);
		tv_productbid_term = (TextView) findViewById(R.id.tv_productbid_term);
		et_invest_money = (EditText) findViewById(R.id.et_invest_money);
		tv_product_introduceinfo = (TextView) findViewById(R.id.tv_product_introduceinfo);
		tv_product_introducename = (TextView) findViewById(R.id.tv_product_introducename);
		btn_login_regist = (Button) findViewById(R.id.btn_login_regist);
		btn_confirm_investex = (Button) findViewById(R.id.btn_confirm_investex);
		btn_login_regist.setOnClickListener(this);
		btn_confirm_investex.setOnClickListener(this);
		tv_login_explain = (TextView) findViewById(R.id.tv_login_explain);
		tv_investmsg = (TextView) findViewById(R.id.tv_investmsg);
		rl_noviciatebuy = (RelativeLayout) findViewById(R.id.rl_noviciatebuy);
	}

	/* 判断是否登录 */
	private void IfLogin() {
		db = CommonUtils.create_SQLite(getApplicationContext(), db);
		// A null or empty result from SQLiteMethod.querys means no logged-in user. Only that case
		// shows the login button and explanation and hides the buy area; any other value does the
		// reverse.
		if (SQLiteMethod.querys(db) == null || "".equals(SQLiteMethod.querys(db))) {
			// 空显示
			btn_login_regist.setVisibility(View.VISIBLE);
			btn_confirm_investex.setVisibility(View.GONE);
			tv_login_explain.setVisibility(View.VISIBLE);
			tv_product_introducename.setVisibility(View.VISIBLE);
			tv_product_introduceinfo.setVisibility(View.GONE);
			tv_investmsg.setVisibility(View.GONE);
			rl_noviciatebuy.setVisibility(View.GONE);

		} else {
			// 非空显示
			btn_login_regist.setVisibility(View.GONE);
			btn_confirm_investex.setVisibility(View.VISIBLE);
			tv_login_explain.setVisibility(View.GONE);
			tv_product_introducename.setVisibility(View.VISIBLE);
			tv_product_introduceinfo.setVisibility(View.VISIBLE);
			tv_investmsg.setVisibility(View.VISIBLE);
			rl_noviciatebuy.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm_investex:
			/* 确定买入 */
			Map<String, String> sendmodel = new HashMap<String, String>();
			// The map is empty when loading failed, so this guard keeps the id lookup below from
			// calling toString on null.
			if (map == null || map.get("ptp_inve_product_new_id") == null) {
				Toast.makeText(getApplicationContext(), "操作失败", 500).show();
				break;
			}
			String id = map.get("ptp_inve_product_new_id").toString();
			String mon = et_invest_money.getText().toString();			
			try {
				if (mon == null || "".equals(mon)) {
					Toast.makeText(getApplicationContext(),
							"投资金额不能为空", 500).show();
				} else {
					int money = Integer.valueOf(mon);
					// Accepts only whole hundreds from 100 to 1000 inclusive. For example, 300
					// passes, 250 fails because 250 % 100 = 50, and 1100 fails the upper bound.
					if (money<100||money%100!=0||money>1000) {
						Toast.makeText(getApplicationContext(),
								"投资金额有误！", 500).show();
					} else {
						sendmodel.put("ptp_inve_product_id", id);
						sendmodel.put("earned_amount", mon);
						// Sends the product id taken from the loaded map, not from the launching
						// Intent, together with the amount string exactly as typed.
						String str = HttpClientUtil.postMsg(
								getApplicationContext(),
								"/info/BuyNewProductForApp.app", sendmodel);
					
						Map<String,Object> map_ = HttpClientUtil.handleMsg(str,Map.class);
						// The server reports success with ret_code "000". Any other code shows the
						// server's ret_msg in a toast instead.
						if (((String) map_.get("ret_code")).equals("000")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(NoviceExclusiveActivity.this);
							builder.setTitle("提示");
							builder.setMessage("购买成功");
							builder.setPositiveButton("完成", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,int which) {
									Intent intentlist = new Intent();
									intentlist.putExtra("msg", 100);
									// Hands result code 0 and an extra msg = 100 back to whichever
									// screen started this one, then closes it.
									setResult(0, intentlist);
									finish();
									dialog.dismiss();
								}
							});	
							
							builder.create().show();
						} else {
							Toast.makeText(getApplicationContext(),(String) map_.get("ret_msg"), 500).show();
						}
						
					}
				}
			} catch (HttpException e) {
				Toast.makeText(getApplicationContext(), "操作失败", 500).show();
			}
			break;
		case R.id.btn_login_regist:
			/* 跳到登陆页面 */
			Intent intent_login = new Intent(getApplicationContext(),
					LoginActivity.class);
			// Request code 0 is the one onActivityResult checks before refreshing the login
			// layout.
			startActivityForResult(intent_login, 0);
			break;

		default:
			break;
		}
	}

	/* 返回的时候刷新界面 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the login request, code 0, triggers a refresh. onResume also calls IfLogin again
		// afterwards.
		if (requestCode == 0) {
			IfLogin();
		}
	}

	/*--------------------获取新手专享数据--------------------*/
	private String getHttpStr() {
		String str = null;
		Map<String, String> sendmodel = new HashMap<String, String>();
		// Passes on the product id that the launching Intent supplied under the same key.
		sendmodel.put("ptp_inve_product_id", getIntent().getStringExtra(
				"ptp_inve_product_id"));
		try {
			str = HttpClientUtil.getMsg(getApplicationContext(),
					"/info/getNewProductInfoForApp.dos", sendmodel);
		} catch (HttpException e) {
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
		// Null when either caught exception occurs, so callers must accept a null response.
		return str;
	}

	/**
	 * Takes a View so it can serve as a click handler; it only closes the screen.
	 */
	public void back(View view) {
		finish();
	}

	private Map<String, Object> JsonToMap(String str) {
		Map<String, Object> map = new HashMap<String, Object>();
		// A null response gives an empty map, which NewProdectAdapter treats as no data.
		if (str == null) {
			return map;
		}
		try {
			// If the string is not valid JSON, the constructor throws before any put, so the map
			// comes back empty. Nine keys are copied; left_mon and ptp_inve_product_new_id are not
			// displayed, and the latter is used only by the buy button.
			JSONObject jsonobject = new JSONObject(str);
			map.put("ptp_inve_product_new_id", CommonUtils.getValue(
					jsonobject, "ptp_inve_product_new_id"));
			map.put("pro_name",
					CommonUtils.getValue(jsonobject, "pro_name"));
			map.put("left_mon", CommonUtils.getValue(jsonobject, "left_mon"));
			map.put("income_dual_type",
					CommonUtils.getValue(jsonobject, "income_dual_type"));
			map.put("next_eamed_date",
					CommonUtils.getValue(jsonobject, "next_eamed_date"));
			map.put("product_interest",
					CommonUtils.getValue(jsonobject, "product_interest"));
			map.put("total_period",
					CommonUtils.getValue(jsonobject, "total_period"));
			map.put("new_cer_mon",
					CommonUtils.getValue(jsonobject, "new_cer_mon"));
			map.put("product_introduction",
					CommonUtils.getValue(jsonobject, "product_introduction"));
		} catch (JSONException e1) {
		}
		return map;
	}

	/* 新手专享适配器刷新 */
	private void NewProdectAdapter(Map<String, Object> data) {
		// An empty map is the single signal for any load failure, whether from the network, a null
		// response or bad JSON.
		if (data == null || data.isEmpty()) {
			Toast.makeText(getApplicationContext(), "data空", 1000).show();
		} else {
			// Each key read here is converted with toString, so it needs a non-null value in the
			// map.
			tv_noviceexclusive_name.setText(data.get("pro_name").toString());
			tv_conbid_balance.setText("还款方式 \n" + data.get("income_dual_type").toString());
			tv_return_time.setText("收益时间\n" + data.get("next_eamed_date").toString()+"起");
			tv_annualizedrate_num
					.setText(data.get("product_interest").toString());
			tv_productbid_term
					.setText(data.get("total_period").toString() + "\n期限");
			// The minimum amount from new_cer_mon appears only as a hint. The range actually
			// enforced on purchase is the fixed 100 to 1000 check in onClick.
			et_invest_money.setHint(data.get("new_cer_mon").toString());
			tv_product_introduceinfo.setText(data.get("product_introduction").toString());
			Log.i("=======",data.get("product_introduction").toString());		
	}
   }
}
