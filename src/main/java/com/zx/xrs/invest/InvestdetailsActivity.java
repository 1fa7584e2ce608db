/*
 * Shows the detail screen for one investment and lets the user open related screens from it.
 * onCreate binds the views and installs click listeners. Each listener reads the shared id and
 * count fields only when it is clicked. onResume re-reads both ids from the launching Intent,
 * shows a blocking progress dialog and fetches the detail through getHttp on a worker thread. The
 * parsed result goes into map, and the thread reports success or failure to the main-thread
 * handler with message 800 or 801. On 800, initView fills every view from map and stores the
 * investment and comment counts that two of the listeners forward.
 */
package com.zx.xrs.invest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.bindview.BindView;
import com.zx.xrs.bindview.BindViewM;
import com.zx.xrs.creditassignment.TransferRecordActivity;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.R;
import com.zx.xrsa.ui.transfer.TransferActivity;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 投资详情
 * 
 */
public class InvestdetailsActivity extends Activity {
	/**
	 * Each annotated field starts as null and is filled by BindViewM.initBindView with the layout
	 * view whose id the annotation names.
	 */
	@BindView(id = R.id.tv_productbid_name)
	private TextView tv_productbid_name = null;
	@BindView(id = R.id.iv_icon1)
	private ImageView iv_icon1 = null;
	@BindView(id = R.id.iv_icon2)
	private ImageView iv_icon2 = null;
	@BindView(id = R.id.iv_icon3)
	private ImageView iv_icon3 = null;
	@BindView(id = R.id.iv_icon4)
	private ImageView iv_icon4 = null;
	@BindView(id = R.id.tv_annualizedrate_num)
	private TextView tv_annualizedrate_num = null;
	@BindView(id = R.id.tv_productbid_term)
	private TextView tv_productbid_term = null;
	@BindView(id = R.id.tv_investment_amount)
	private TextView tv_investment_amount = null;
	@BindView(id = R.id.rl_product_introduce)
	private RelativeLayout rl_product_introduce = null;
	@BindView(id = R.id.tv_productintr_msg)
	private TextView tv_productintr_msg = null;
	@BindView(id = R.id.rl_audit_information)
	private RelativeLayout rl_audit_information = null;
	@BindView(id = R.id.rl_investment_memo)
	private RelativeLayout rl_investment_memo = null;
	@BindView(id = R.id.rl_investment_see)
	private RelativeLayout rl_investment_see = null;
	@BindView(id = R.id.tv_investment_number)
	private TextView tv_investment_number = null;
	@BindView(id = R.id.rl_comment_memo)
	private RelativeLayout rl_comment_memo = null;
	@BindView(id = R.id.tv_comment_number)
	private TextView tv_comment_number = null;
	/**
	 * The two ids are set in onResume and the two counts in initView; all four stay null until
	 * then, and the listeners pass whatever value they hold at click time.
	 */
	private String product_id = null;
	private String invest_id = null;
	private String investPsersonNum = null;
	private String commentPersonNum = null;
	//债权转让
	@BindView(id = R.id._money)
	private TextView _money;
	@BindView(id = R.id._mon)
	private TextView _mon;
	@BindView(id = R.id.title_money)
	private TextView title_money;
	@BindView(id = R.id.title_mon)
	private TextView title_mon;
	@BindView(id = R.id.lin_tras)
	private LinearLayout lin_tras;
	@BindView(id = R.id.tv_tras)
	private TextView tv_tras;
	//转让按钮
	@BindView(id = R.id.btn_transfer)
	private Button btn_transferl;
	//转让记录
	@BindView(id = R.id.rl_transfer_memo)
	private RelativeLayout rl_transfer_memo;
	SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置屏幕状态为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.investdetailss);
		// Must run before the listeners below are attached, because every setOnClickListener call
		// dereferences a bound field.
		BindViewM.initBindView(this);

		// product_id is still null here, since onResume assigns it later; the listener reads the
		// field only when clicked, so it gets the id of the current load.
		rl_product_introduce.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(InvestdetailsActivity.this, MoreInformationActivity.class);
				intent.putExtra("ptp_inve_product_id", product_id);
				startActivity(intent);

			}
		});

		rl_audit_information.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(InvestdetailsActivity.this, AuditInformation.class);
				intent.putExtra("ptp_inve_product_id", product_id);
				startActivity(intent);

			}
		});

		rl_investment_memo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(InvestdetailsActivity.this, InvestRecordActivity.class);
				intent.putExtra("ptp_inve_product_id", product_id);
				// Forwards the investor count from the latest successful load as a String; before
				// the first load finishes, this extra is null.
				intent.putExtra("pageSize", investPsersonNum);
				startActivity(intent);

			}
		});

		rl_investment_see.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(InvestdetailsActivity.this, HKViewActivity.class);
				intent.putExtra("ptp_inve_product_id", product_id);
				startActivity(intent);

			}
		});

		rl_comment_memo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(InvestdetailsActivity.this, CommentRecordActivity.class);
				intent.putExtra("ptp_inve_product_id", product_id);
				intent.putExtra("pageSize", commentPersonNum);
				startActivity(intent);

			}
		});
		//债权转让按钮跳转
		btn_transferl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(InvestdetailsActivity.this, TransferActivity.class);
				intent.putExtra("ptp_user_invest_id", invest_id);
				// Request code 100 is the only one onActivityResult reacts to.
				startActivityForResult(intent, 100);
			}
		});
		rl_transfer_memo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(InvestdetailsActivity.this, TransferRecordActivity.class);
				intent.putExtra("ptp_inve_product_id", product_id);
				startActivity(intent);

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from the transfer screen closes this screen as well; any other result
		// returns here, and onResume then reloads the data.
		if (requestCode == 100) {
			// 在这个resultcode里面处理返回过来的数据
			switch (resultCode) {
			case 1:
				finish();
				break;
			}
		}
	}

	public void onResume() {
		super.onResume();
		// Reading the ids in onResume rather than onCreate means every return to this screen,
		// including from the transfer flow, triggers a new request.
		product_id = getIntent().getStringExtra("ptp_inve_product_id");
		invest_id = getIntent().getStringExtra("ptp_user_invest_id");
		// The dialog cannot be cancelled by the user; only message 800 or 801 dismisses it.
		progressDialog = ProgressDialog.show(this, null, "数据加载中...", true, false);
		// The network call runs off the main thread; map is written here and read only in the
		// handler after the message arrives, so the message send orders the two.
		new Thread() {
			public void run() {
				String result = getHttp(product_id, invest_id);
				map = HttpClientUtil.handleMsg(result, Map.class);
				// On failure initView is skipped, so the views keep whatever the previous
				// successful load or the layout put there.
				handler.sendEmptyMessage(map == null ? 801 : 800);
				
			};
		}.start();
	}

	private ProgressDialog progressDialog = null;
	/**
	 * Built with no Looper argument while the Activity is being created, so it is tied to the main
	 * thread and handleMessage can touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Fills the views before dismissing the dialog, so the user never sees the empty
			// layout without the dialog over it.
			case 800:
				initView();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 801:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(InvestdetailsActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};
	Map<String, Object> map = null;

	private void initView() {
		// Each badge is hidden when its code is not one of the values listed. The title badge, as on
		// the product page, is 无 for "1" and 有 for any other code but "0" or none.
		String icon1 = CommonUtils.getO(map, "financing_guarantee");
		if (icon1.equals("257")) {
			iv_icon1.setBackgroundResource(R.drawable.xi);
		} else if (icon1.equals("256")) {
			iv_icon1.setBackgroundResource(R.drawable.ben);
		} else {
			iv_icon1.setVisibility(View.GONE);
		}

		String icon2 = CommonUtils.getO(map, "title_picture_att");
		if (icon2.equals("1")) {
			iv_icon2.setBackgroundResource(R.drawable.wu);
		} else if (!icon2.equals("0") && !icon2.equals("")) {
			iv_icon2.setBackgroundResource(R.drawable.you);
		} else {
			iv_icon2.setVisibility(View.GONE);
		}

		String icon3 = CommonUtils.getO(map, "income_dual_type");
		if (icon3.equals("261")) {
			iv_icon3.setBackgroundResource(R.drawable.xian);
		} else if (icon3.equals("262")) {
			iv_icon3.setBackgroundResource(R.drawable.deng);
		} else if (icon3.equals("263")) {
			iv_icon3.setBackgroundResource(R.drawable.man);
		} else {
			iv_icon3.setVisibility(View.GONE);
		}

		String icon4 = CommonUtils.getO(map, "is_guarantees");
		if (icon4.equals("1")) {
			iv_icon4.setBackgroundResource(R.drawable.di);
		} else {
			iv_icon4.setVisibility(View.GONE);
		}

		String bidname = CommonUtils.getO(map, "pro_name");
		// Names longer than 20 characters are split after the 21st: a 25-character name shows 21
		// characters, a newline, then the last 4; a 21-character name ends with an empty second
		// line.
		if (bidname.length() > 20) {
			tv_productbid_name.setText(bidname.substring(0, 21) + "\n" + bidname.substring(21));
		} else {
			tv_productbid_name.setText(bidname);
		}
		
		tv_annualizedrate_num.setText(CommonUtils.getO(map, "product_interest"));
		tv_productbid_term.setText(CommonUtils.getO(map, "total_period") + "\n期限");
		tv_investment_amount.setText("筹集资金" + CommonUtils.getO(map, "plan_amount") + "元");
		tv_productintr_msg.setText(CommonUtils.getO(map, "product_introduction"));

		// Kept in a field because the comment-record listener forwards it as pageSize; the
		// investor count below is kept for the same reason.
		commentPersonNum = CommonUtils.getO(map, "comment_cou");
		tv_comment_number.setText(commentPersonNum + "条评论");

		investPsersonNum = CommonUtils.getO(map, "invest_cou");
		tv_investment_number.setText(investPsersonNum + "人已加入");
		
		_money.setText(CommonUtils.getO(map, "al_res_mon"));
		_mon.setText(CommonUtils.getO(map, "left_peri"));
		// The transfer button appears only when is_enable_assign is exactly "1"; every other
		// value, including an empty one, hides it.
		if(CommonUtils.getO(map, "is_enable_assign").equals("1")){
			btn_transferl.setVisibility(View.VISIBLE);
		}else{
			btn_transferl.setVisibility(View.GONE);
		}
		// Status "1" means a transfer is running and "3" means a platform buyback is running; any
		// other status hides the banner.
		if(CommonUtils.getO(map, "assign_status").equals("1")){
			lin_tras.setVisibility(View.VISIBLE);
			tv_tras.setText("债权转让进行中...");
		}else if(CommonUtils.getO(map, "assign_status").equals("3")){
			lin_tras.setVisibility(View.VISIBLE);
			tv_tras.setText("平台回购进行中...");
		}else {
			lin_tras.setVisibility(View.GONE);
		}
		
	}

	/**
	 * @category 获得数据
	 * @param id
	 * @param invest_id
	 * @return
	 */
	public String getHttp(String id, String invest_id) {
		// Stays empty when either caught exception occurs, so the caller receives "" and leaves
		// the outcome to HttpClientUtil.handleMsg.
		String Str = "";
		Map<String, String> sendmodel = new HashMap<String, String>();
		sendmodel.put("ptp_inve_product_id", id);
		sendmodel.put("ptp_user_invest_id", invest_id);
		try {
			Str = HttpClientUtil.getMsg(getApplicationContext(),
					"/info/getProCheInfoForApp.dos", sendmodel);
			Log.i("产品详情：", Str);
		} catch (HttpException e) {
			Log.e("产品详情：", "request failed", e);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
		return Str;
	}

	/**
	 * The View parameter matches the signature Android requires for a layout onClick handler.
	 */
	public void back(View v) {
		finish();
	}
}
