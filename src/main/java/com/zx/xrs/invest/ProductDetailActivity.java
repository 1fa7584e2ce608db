/*
 * Shows a product detail screen: it inflates the activity_confirmbid layout and fills the
 * annotated fields from it through BindViewM. The only wired behaviour is the introduction row,
 * which opens MoreInformationActivity; the other bound views are neither filled nor given
 * listeners here.
 */
package com.zx.xrs.invest;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zx.xrs.bindview.BindView;
import com.zx.xrs.bindview.BindViewM;
import com.zx.xrsa.R;

/**
 * 投资详情Activity
 */

public class ProductDetailActivity extends Activity {

	@BindView(id=R.id.tv_productdetail_name)
	private TextView tv_productdetail_name=null;
	@BindView(id=R.id.tv_annualizedrate_num)
	private TextView tv_annualizedrate_num=null;
	@BindView(id=R.id.tv_productbid_term)
	private TextView tv_productbid_term=null;
	@BindView(id=R.id.tv_raise_amount)
	private TextView tv_raise_amount=null;
	@BindView(id=R.id.tv_already_waitmoney)
	private TextView tv_already_waitmoney=null;	
	@BindView(id=R.id.tv_overplus_time)
	private TextView tv_overplus_time=null;	
	//产品简介
	@BindView(id=R.id.rl_productdet_introduce)
	private RelativeLayout rl_productdet_introduce = null;
	@BindView(id=R.id.tv_productdet_msg)
	private TextView tv_productdet_msg=null;	
	//审核资料
	@BindView(id=R.id.rl_audit_informationdet)
	private RelativeLayout rl_audit_informationdet=null;
	//投资记录
	@BindView(id=R.id.rl_investment_memodet)
	private RelativeLayout rl_investment_memodet = null;
	@BindView(id=R.id.tv_investment_numberdet)
	private TextView tv_investment_numberdet=null;
	//评论记录
	@BindView(id=R.id.rl_comment_memodet)
	private RelativeLayout rl_comment_memodet = null;
	@BindView(id=R.id.tv_comment_numberdet)
	private TextView tv_comment_numberdet=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Every id in the @BindView annotations above must exist in this layout for the binding to
		// find its view.
		setContentView(R.layout.activity_confirmbid);
		// 注入
		BindViewM.initBindView(this);
		
		//产品简介/风控措施
		rl_productdet_introduce.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ProductDetailActivity.this, MoreInformationActivity.class);
				// Unlike ProductBidActivity, this intent carries no ptp_inve_product_id extra.
				startActivity(intent);	
			}
		});
		

	}
	
	
	
}
