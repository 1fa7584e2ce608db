/*
 * Shows a product's verification-material screen. onCreate binds the section views, reads the
 * product id from the extra ptp_inve_product_id and starts obtinExamineInfo. That method fetches
 * the verification info on a background thread and posts the raw reply to mHandler as what 1,
 * where it is parsed into a Map on the main thread. A network failure is reported with a toast
 * through runOnUiThread instead of a message.
 */
package com.zx.xrs.invest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.bindview.BindView;
import com.zx.xrs.bindview.BindViewM;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrsa.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 审核资料
 */
public class ExamineInfoActivity extends Activity {
	
	/**
	 * Fields are filled by BindViewM.initBindView in onCreate from the id in each annotation. Each
	 * material section, such as idcard or marry, follows one pattern of row layout, icon1, date,
	 * detail and infoicon views.
	 */
	@BindView(id=R.id.tv_borrower_examinen)
	private TextView tv_borrower_examinen = null;
	
	@BindView(id=R.id.iv_borrower_icon)
	private ImageView iv_borrower_icon = null;
	
	@BindView(id=R.id.rl_idcard_layout)
	private RelativeLayout rl_idcard_layout = null;
	
	@BindView(id=R.id.iv_idcard_icon1)
	private ImageView iv_idcard_icon1 = null;
	
	@BindView(id=R.id.tv_idcard_date)
	private TextView tv_idcard_date = null;
	
	@BindView(id=R.id.tv_idcard_detail)
	private TextView tv_idcard_detail = null;
	
	@BindView(id=R.id.iv_idcard_infoicon)
	private ImageView iv_idcard_infoicon = null;
	
	@BindView(id=R.id.rl_householdregister_layout)
	private RelativeLayout rl_householdregister_layout = null;
	
	@BindView(id=R.id.iv_householdregister_icon1)
	private ImageView iv_householdregister_icon1 = null;
	
	@BindView(id=R.id.tv_householdregister_date)
	private TextView tv_householdregister_date = null;
	
	@BindView(id=R.id.tv_householdregister_detail)
	private TextView tv_householdregister_detail = null;
	
	@BindView(id=R.id.iv_householdregister_infoicon)
	private ImageView iv_householdregister_infoicon = null;
	
	@BindView(id=R.id.rl_drivinglicence_layout)
	private RelativeLayout rl_drivinglicence_layout = null;
	
	@BindView(id=R.id.iv_drivinglicence_icon1)
	private ImageView iv_drivinglicence_icon1 = null;
	
	@BindView(id=R.id.tv_drivinglicence_date)
	private TextView tv_drivinglicence_date = null;
	
	@BindView(id=R.id.tv_drivinglicence_detail)
	private TextView tv_drivinglicence_detail = null;
	
	@BindView(id=R.id.iv_drivinglicence_infoicon)
	private ImageView iv_drivinglicence_infoicon = null;
	
	@BindView(id=R.id.rl_creditinvestigation_layout)
	private RelativeLayout rl_creditinvestigation_layout = null;
	
	@BindView(id=R.id.iv_creditinvestigation_icon1)
	private ImageView iv_creditinvestigation_icon1 = null;
	
	@BindView(id=R.id.tv_creditinvestigation_date)
	private TextView tv_creditinvestigation_date = null;
	
	@BindView(id=R.id.tv_creditinvestigation_detail)
	private TextView tv_creditinvestigation_detail = null;
	
	@BindView(id=R.id.iv_creditinvestigation_infoicon)
	private ImageView iv_creditinvestigation_infoicon = null;
	
	@BindView(id=R.id.rl_marry_layout)
	private RelativeLayout rl_marry_layout = null;
	
	@BindView(id=R.id.iv_marry_icon1)
	private ImageView iv_marry_icon1 = null;
	
	@BindView(id=R.id.tv_marry_date)
	private TextView tv_marry_date = null;
	
	@BindView(id=R.id.tv_marry_detail)
	private TextView tv_marry_detail = null;
	
	@BindView(id=R.id.iv_marry_infoicon)
	private ImageView iv_marry_infoicon = null;
	
	@BindView(id=R.id.rl_certificatdomicile_layout)
	private RelativeLayout rl_certificatdomicile_layout = null;
	
	@BindView(id=R.id.iv_certificatdomicile_icon1)
	private ImageView iv_certificatdomicile_icon1 = null;
	
	@BindView(id=R.id.tv_certificatdomicile_date)
	private TextView tv_certificatdomicile_date = null;
	
	@BindView(id=R.id.tv_certificatdomicile_detail)
	private TextView tv_certificatdomicile_detail = null;
	
	@BindView(id=R.id.iv_certificatdomicile_infoicon)
	private TextView iv_certificatdomicile_infoicon = null;
	
	@BindView(id=R.id.tv_company_examinen)
	private TextView tv_company_examinen = null;
	
	@BindView(id=R.id.tv_mortgage_examinen)
	private TextView tv_mortgage_examinen = null;
	
	@BindView(id=R.id.tv_agreement_examinen)
	private TextView tv_agreement_examinen = null;
	
	@BindView(id=R.id.iv_agreement_icon)
	private ImageView iv_agreement_icon = null;
	
	@BindView(id=R.id.iv_agreement_icon1)
	private ImageView iv_agreement_icon1 = null;
	
	@BindView(id=R.id.tv_agreement_date)
	private TextView tv_agreement_date = null;
	
	@BindView(id=R.id.tv_agreement_detail)
	private TextView tv_agreement_detail = null;
	
	@BindView(id=R.id.iv_agreement_infoicon)
	private ImageView iv_agreement_infoicon = null;
	
	/**
	 * Product id sent as ptp_inve_product_id; null if the launching intent lacks that extra.
	 */
	private String product_id = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because Android rejects window features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //设置不允许横屏显示.
		setContentView(R.layout.activity_examine_info);
		BindViewM.initBindView(this);
		// The extra key equals the request parameter name used in obtinExamineInfo.
		product_id = getIntent().getStringExtra("ptp_inve_product_id");
		obtinExamineInfo();
	}
	
	/**
	 * Returns a new LinearLayout with default settings, whose orientation is horizontal.
	 */
	private LinearLayout setLayout(String msg){
		LinearLayout linearLayout = new LinearLayout(this);
		
		return linearLayout;
	}
	
	/***
	 * 审核参数的获取
	 */
	private void obtinExamineInfo() {
		// The HTTP call must stay off the main thread; only the result string crosses back,
		// through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> sendmodel = new HashMap<String, String>();
					sendmodel.put("ptp_inve_product_id", product_id);
                    String str = HttpClientUtil.getMsg(ExamineInfoActivity.this.getApplicationContext(),
                    		"/info/getProductVerifyInfo.dos", sendmodel);
					Log.i("INFO", "result value ---------->" + str);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = str;
					// what 1 is the only case mHandler handles; other codes are ignored.
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					// On failure no message is posted, so the toast is the only sign and the views
					// keep what the layout gives them.
					Log.e("ERROR", "info ---------->" + e.toString());
					// Toast 只能在主线程显示
					ExamineInfoActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ExamineInfoActivity.this.getApplicationContext(), "网络出错,请稍后重新尝试", 500).show();
						}
					});
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The reply is parsed into a raw Map. This branch has no try block, so a parse
				// failure or a null reply propagates out of handleMessage.
				Map map = HttpClientUtil.handleMsg(msg.obj.toString(),Map.class);
				
				break;

			}
		};
	};
	
	/*************
	 * 返回按钮
	 * 
	 * @param v
	 */
	public void back(View v) {
		// Closes the screen; the View parameter matches the signature a layout onClick attribute
		// needs.
		finish();
	}
}
