/*
 * Shows one investment product and leads the user to invest in it, with the product chosen by the
 * "ptp_inve_product_id" intent extra. onCreate shows a blocking progress dialog and fetches the
 * product info on a background thread, then posts the raw reply to mHandler as message 1. On the
 * main thread the handler parses the reply, and setMsg fills the views and stores codes and counts
 * in fields that the click listeners read later. The invest button reflects login state, refreshed
 * again on every onResume through message 2. The row listeners are attached only inside setMsg, so
 * the rows do nothing until data has loaded.
 */
package com.zx.xrs.invest;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.SQLite.SQLiteMethod;
import com.zx.xrs.bindview.BindView;
import com.zx.xrs.bindview.BindViewM;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.phone.ui.AgreeMentActivity;
import com.zx.xrs.phone.ui.LoginActivity;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 进入立即投资Activity
 */
public class ProductBidActivity extends Activity{
	
	@BindView(id=R.id.tv_productbid_name)
	private TextView tv_productbid_name=null;
	@BindView(id=R.id.iv_icon1)
	private ImageView iv_icon1=null;
	@BindView(id=R.id.iv_icon2)
	private ImageView iv_icon2=null;
	@BindView(id=R.id.iv_icon3)
	private ImageView iv_icon3=null;
	@BindView(id=R.id.iv_icon4)
	private ImageView iv_icon4=null;
	@BindView(id=R.id.tv_annualizedrate_num)
	private TextView tv_annualizedrate_num=null;
	@BindView(id=R.id.tv_productbid_term)
	private TextView tv_productbid_term=null;
	@BindView(id=R.id.tv_investment_amount)
	private TextView tv_investment_amount=null;
	@BindView(id=R.id.tv_progress_number)
	private TextView tv_progress_number=null;
	@BindView(id=R.id.iv_progress_pic)
	private ImageView iv_progress_pic=null;
	@BindView(id=R.id.tv_plan_money)
	private TextView tv_plan_money=null;
	@BindView(id=R.id.tv_loweststandard_money)
	private TextView tv_loweststandard_money=null;
	@BindView(id=R.id.tv_repayment_style)
	private TextView tv_repayment_style=null;
	@BindView(id=R.id.tv_ensure_style)
	private TextView tv_ensure_style=null;
	@BindView(id=R.id.rl_agreement_template)
	private RelativeLayout rl_agreement_template = null;
	@BindView(id=R.id.btv_immediate_investment)
	private TextView btv_immediate_investment = null;
	//产品简介
	@BindView(id=R.id.rl_product_introduce)
	private RelativeLayout rl_product_introduce = null;
	@BindView(id=R.id.tv_productintr_msg)
	private TextView tv_productintr_msg=null;
	//审核资料
	@BindView(id=R.id.rl_audit_information)
	private RelativeLayout rl_audit_information = null;
	//投资记录
	@BindView(id=R.id.rl_investment_memo)
	private RelativeLayout rl_investment_memo = null;
	@BindView(id=R.id.tv_investment_number)
	private TextView tv_investment_number=null;
	//评论记录
	@BindView(id=R.id.rl_comment_memo)
	private RelativeLayout rl_comment_memo = null;
	@BindView(id=R.id.tv_comment_number)
	private TextView tv_comment_number=null;
	//成标与未成标
	@BindView(id=R.id.tv_standard_type)
	private TextView tv_standard_type=null;
	
	/**
	 * Read once from the intent and forwarded unchanged to every child screen.
	 */
	private String product_id = null;
	private String income_dual_type = null;
	private String  investPsersonNum= null; //投资人数
	private String commentPersonNum = null;
	private String add_amount_max = null;
	/**
	 * invest_type and dual_type are filled by setMsg, as "" when the key is absent, and together
	 * decide whether an agreement type can be computed.
	 */
	private String invest_type = null;  //是否是可转让
	private String dual_type = null;	//还款方式
	private ProgressDialog progressDialog=null;
	/**
	 * Reassigned on every IfLogin call from whatever CommonUtils.create_SQLite returns.
	 */
	SQLiteDatabase db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_productbid);
		
		// 注入
		BindViewM.initBindView(this);
		//等待对话框
		progressDialog = ProgressDialog.show(ProductBidActivity.this, null, "数据加载中...", true, false);

		// If the extra is missing this is null, and null is sent as the request parameter.
		product_id = getIntent().getStringExtra("ptp_inve_product_id");
		// 开启线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> sendmodel = new HashMap<String, String>();
					//服务端的接口,参数的名称
					Log.i("Param value ---------->", "product_id :"+product_id);
					sendmodel.put("ptp_inve_product_id", product_id);
					//HTTP请求方式
					String str = HttpClientUtil.getMsg(ProductBidActivity.this
							.getApplicationContext(),
							"/info/getProductInfoForApp.dos", sendmodel);
					Log.i("result --------->", str);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = str;
					// mHandler was created on the main thread, so handleMessage and all view
					// updates run there, not on this worker thread.
					mHandler.sendMessage(msg);
					
				} catch (Exception e) {
					e.printStackTrace();
					// This message carries no obj, so msg.obj.toString() in the handler throws;
					// that catch then shows the network-error toast and dismisses the dialog.
					mHandler.sendEmptyMessage(1);
				}
			}

		}).start();
		
		
	}
	
	//设置监听器
	private void setListener(){
		//产品简介/风控措施
		rl_product_introduce.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ProductBidActivity.this, MoreInformationActivity.class);
				intent.putExtra("ptp_inve_product_id", product_id);
				startActivity(intent);	
			}
		});
		
		
		
		//审核资料
		rl_audit_information.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ProductBidActivity.this, AuditInformation.class);
				intent.putExtra("ptp_inve_product_id", product_id);
				startActivity(intent);	
			}
		});

		//投资记录
		rl_investment_memo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ProductBidActivity.this, InvestRecordActivity.class);
				intent.putExtra("ptp_inve_product_id", product_id);
				// Carries the investor count as text, which is "" if the server omitted it.
				intent.putExtra("pageSize", investPsersonNum);
				startActivity(intent);
			}
		});
				
		//评论记录
		rl_comment_memo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ProductBidActivity.this, CommentRecordActivity.class);
				intent.putExtra("ptp_inve_product_id", product_id);
				intent.putExtra("pageSize", commentPersonNum);
				startActivity(intent);
			}
		});
		
		//投资协议模板
		rl_agreement_template.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without this guard obtAgreement would call Integer.parseInt on an empty
				// dual_type and throw; transferable products ("1") skip the check because they
				// never parse it.
				if(!"1".equals(invest_type) && (dual_type == null || "".equals(dual_type))) return;
				Intent intent = new Intent();
				intent.setClass(ProductBidActivity.this, AgreeMentActivity.class);
				intent.putExtra("type", obtAgreement());
				startActivity(intent);
			}
		});

		

	}
	
	
	@Override
	public void onResume(){
		super.onResume();
		
		// onResume also runs right after onCreate, before the data arrives; message 2 only
		// refreshes the button, so coming back from LoginActivity switches it to the invest
		// action.
		Message msg = new Message();
		msg.what = 2;
		mHandler.sendMessage(msg);
	}
	
	
	//为控件设置数据
	private void setMsg(Map<String,Object> map){
		//为产品名称赋值
		tv_productbid_name.setText(formatString(setDataToString(map.get("pro_name"))));
		// left_mon, plan_amount and is_com are read with toString() directly, so a missing key
		// throws here and ends up in the handler's catch as the network-error toast.
		income_dual_type = setDataToString(map.get("income_dual_type"));  //还款方式
		//为icons赋值
		setIcon(setDataToString(map.get("is_guarantees")),setDataToString(map.get("financing_guarantee")),
				setDataToString(map.get("title_picture_att")),income_dual_type);
		//为投资期限赋值
		tv_productbid_term.setText(map.get("total_period")+"\n期限");
		//为年利率赋值
		tv_annualizedrate_num.setText(setDataToString(map.get("product_interest")));
		//剩余资金
		tv_investment_amount.setText("剩余"+map.get("left_mon").toString()+"元");
		//设置投资进度
		tv_progress_number.setText(map.get("per")+"%");
		// For example per 40 shows blue and 40.5 shows white; a non-numeric per makes
		// Double.valueOf throw.
		if(map.get("per") != null && Double.valueOf(map.get("per").toString())<=40){
			tv_progress_number.setTextColor(getResources().getColor(R.color.main_text_blue));
		}else{
			tv_progress_number.setTextColor(getResources().getColor(R.color.main_text_white));
		}
		//为已投进度图片赋值
		setAlreadyInvestProgressPic(setDataToString(map.get("per")));
		//当前目标金额
		tv_plan_money.setText(map.get("plan_amount").toString()+" 元");
		//起投金额
		tv_loweststandard_money.setText(setDataToString(map.get("lowest_plan_amount"))+" 元");
		//还款方式
		String temp = setDataToString(map.get("income_dual_type"));
		// "0" leaves the text blank, 261 and 262 get their own labels, and any other value,
		// including "", shows the pay-at-maturity label.
		tv_repayment_style.setText("0".equals(temp)?"":
								 "261".equals(temp)?"先息后本按月还款":
								 "262".equals(temp)?"等额本息按月还款":"期满还款付息");
		//保障方式
		temp = setDataToString(map.get("financing_guarantee"));
		// Only "256" means principal protection; any other value except "0", even "", shows
		// principal-and-interest protection.
		tv_ensure_style.setText("0".equals(temp)? "":
							    "256".equals(temp)?"本金保障计划":"本息保障计划");
		//为产品简介赋值
		tv_productintr_msg.setText(setDataToString(map.get("product_introduction")));
		//为投资人数赋值
		investPsersonNum = setDataToString(map.get("invest_cou"));
		tv_investment_number.setText(investPsersonNum+"人已加入");
		//为评论条数赋值
		commentPersonNum = setDataToString(map.get("comment_cou"));
		tv_comment_number.setText(commentPersonNum+"条评论");
		//成标与未成标的赋值
		tv_standard_type.setText(map.get("is_com").toString().equals("0")?" ( 未成标 )":" ( 已成标 )");
		//追加投资额度上限
		add_amount_max = setDataToString(map.get("add_amount_max"));
		//用于打印协议的判断
		invest_type = setDataToString(map.get("invest_type"));  //是否是可转让
		// Holds the same value as income_dual_type and is what the agreement guard and
		// obtAgreement test.
		dual_type = setDataToString(map.get("income_dual_type"));	//还款方式
		//设置监听器
		setListener();
		//关闭对话框
		progressDialog.dismiss();
	}

	/**
	 * Case 1 parses and fills the screen; any exception from parsing or setMsg is turned into a
	 * toast. Case 2 only refreshes the button.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
				case 1:
					try {
						Map<String, Object> map = HttpClientUtil.handleMsg(msg.obj.toString(), Map.class);
						setMsg(map);
						// Runs after setMsg so the button reflects login state once the data is
						// shown.
						setButtonInfo(IfLogin());
					} catch (Exception e) {
						Toast.makeText(ProductBidActivity.this, "网络出错,请重新尝试", Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
					}
					break;
				case 2:
					setButtonInfo(IfLogin());
					break;
				default:
					break;
			}
		}
	};
	
	
	//为几个图标(是否担保，保障方式，优惠标，还款方式)上icon
	private void setIcon(String is_guarantees,String financing_guarantee,String title_picture_att,String income_dual_type){
		// HashMap iteration order is unspecified, so which badge lands in which ImageView follows
		// hash order, not argument order.
		Map<String,Object> map = new HashMap<String, Object>();
		//将担保代码，保障方式代码，附件标签，解析代码放到map里面
		map.put("is_guarantees", is_guarantees);
		map.put("financing_guarantee", financing_guarantee);
		map.put("title_picture_att", title_picture_att);
		map.put("income_dual_type", income_dual_type);
		//将imageview放到里面
		List<ImageView> list = new ArrayList<ImageView>();
		list.add(iv_icon1);
		list.add(iv_icon2);
		list.add(iv_icon3);
		list.add(iv_icon4);
		//记录初始的icon坐标
		int iconNum = 0;
		Iterator<Entry<String, Object>> iter = map.entrySet().iterator();
		while(iter.hasNext()){
			Entry<String, Object> e = iter.next();
			//如果value为空或者得到的是"0"（表示没有担保）就跳过，继续循环
			if("0".equals(e.getValue()) || e.getValue() == null || "".equals(e.getValue())) continue;
			//如果得到的是是否担保,就设置担保标签
			if("is_guarantees".equals(e.getKey()))
				list.get(iconNum).setImageResource(R.drawable.di);
			//如果得到的事保障方式，就设置保障标签
			if("financing_guarantee".equals(e.getKey()))
				list.get(iconNum).setImageResource("256".equals(financing_guarantee)?R.drawable.ben:R.drawable.xi);
			//如果是标题，就设置是否是优惠标,如果得到的是1，就是为无优惠，反之
			if("title_picture_att".equals(e.getKey()))
				list.get(iconNum).setImageResource("1".equals(title_picture_att)?R.drawable.wu:R.drawable.you);
			//如果是还款方式,设置对应的标签
			if("income_dual_type".equals(e.getKey()))
				list.get(iconNum).setImageResource("261".equals(income_dual_type)?R.drawable.xian:
													"262".equals(income_dual_type)?R.drawable.deng:R.drawable.man);
			// The index advances only for entries that got an icon, so badges are packed from
			// iv_icon1 onward. With at most four entries it never passes index 3, and unused slots
			// keep their layout image.
			iconNum++;
		}
	}
	
	//为已经项目进度图片赋值
	private void setAlreadyInvestProgressPic(String progressNum){
		// progressNum may be empty, which counts as 0, or fractional, which is truncated. For
		// example, 37 gives 37/10 = 3, which is picArray[3].
		int number = "".equals(progressNum) ? 0 : (int) Double.parseDouble(progressNum);
		//设置图片组
		int[] picArray = {R.drawable.invest_progress00,
						  R.drawable.invest_progress01,
						  R.drawable.invest_progress02,
						  R.drawable.invest_progress03,
						  R.drawable.invest_progress04,
						  R.drawable.invest_progress05,
						  R.drawable.invest_progress06,
						  R.drawable.invest_progress07,
						  R.drawable.invest_progress08,
						  R.drawable.invest_progress09,
						  R.drawable.invest_progress10};
		//如果除数为0,说明投资进度小于10%,否则反之
		if(number/10 == 0 && number%10 != 0)
			iv_progress_pic.setImageResource(picArray[1]);
		else
			iv_progress_pic.setImageResource(picArray[number/10]);
	
	}
	
	//获得投资协议模板的类型
	private int obtAgreement(){
		// A transferable product yields 1; otherwise the repayment code is used as the type, so
		// "262" gives 262. A non-integer code throws NumberFormatException.
		int type;
		//当为可转让的时候
		if("1".equals(invest_type)){
			type = 1;
		}else{
			type = Integer.parseInt(dual_type);
		}
		return type;
	}
	
	//将Object转为String
	private String setDataToString(Object data) {
		// Every caller relies on this never returning null, which is why formatString and the
		// equals checks need no null test.
		return data == null?"":""+data;
	}
	
	//判断用户是否已登陆
	private int  IfLogin(){
		// The user counts as logged in when SQLiteMethod.querys returns something other than null
		// or an empty string; the query runs twice.
		db = CommonUtils.create_SQLite(this.getApplicationContext(), db);
		if(SQLiteMethod.querys(db) == null || "".equals(SQLiteMethod.querys(db))) return 0;
		else return 1;
	}
	
	/**
	 * setOnClickListener replaces the previous listener, so repeated calls from onResume do not
	 * stack handlers; flags other than 0 and 1 leave the button unchanged.
	 */
	private void setButtonInfo(int flag){
		System.out.println(flag);
		//如果返回0说明用户未登陆
		if(flag == 0){
			btv_immediate_investment.setText("登录/注册");
			btv_immediate_investment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ProductBidActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			});		
		}
	
		//用户已登录
		if(flag == 1){
			btv_immediate_investment.setText("立即投资");
			btv_immediate_investment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same guard as the agreement row: without a transferable flag or a repayment
					// code, no type can be computed.
					if(!"1".equals(invest_type) && (dual_type == null || "".equals(dual_type))) return;
					Intent intent = new Intent();
					
					intent.setClass(ProductBidActivity.this,ConfirmBidActivity.class);
					intent.putExtra("ptp_inve_product_id", product_id);
					intent.putExtra("income_dual_type", income_dual_type);	//还款方式
					intent.putExtra("type", obtAgreement());
					// Passes "" when there is no top-up limit, otherwise the limit with two
					// decimals.
					intent.putExtra("add_amount_max", opAddAmountMax(add_amount_max));
					
					startActivity(intent);
				}
			});			
		}
	}
	
	 /** 处理追加投资额度上限,为空或为0时返回空串
	  * @param obj
	  * @return   
	  */
	private String opAddAmountMax(Object obj){
		String str = "";
		// For example "5000" gives "5000.00", while null, "" and "0" give "". Non-numeric text
		// makes Double.valueOf throw inside the click handler.
		if(obj!=null && !"".equals(obj.toString())){
		    double value = Double.valueOf(obj.toString());
		       if (value != 0.0) {
		        str = formatNum(value);
			}
		}else{
			str = "";
		}
		return str;
	}
		
	/**
	 * 名称长度超过15时,在第15个字符后换行显示
	 * @param str
	 * @return
	 */
	private String formatString(String str) {
		String result = str;
		// Names of 15 characters or fewer are returned as they are. A 20-character name becomes
		// its first 15 characters, a newline, then the last 5.
		if(str.length() >= 7) {
			if(str.length() > 15) {
				result = str.substring(0, 15);
				result += "\n" + str.substring(15, str.length());
			}
		}
		return result;
	}

	public void back(View v) {
		finish();
	}
	
	/**
	 * 格式化,精确到小数点后2位
	 * @param param
	 * @return
	 */
	private String formatNum(double param){
		// The pattern always prints two decimals and no grouping, so 1234.5 becomes "1234.50".
		DecimalFormat dblFormat = new DecimalFormat("###0.00");
		return dblFormat.format(param);
	}
}
