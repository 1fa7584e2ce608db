/*
 * Shows the user's account funds: onCreate and onResume each start obtinMsg, which fetches the
 * amounts on a worker thread and hands the raw response to mHandler. mHandler parses it into a
 * map, or an empty map on failure, and passes it to setMsg. setMsg fills every amount label, with
 * a default where a value is missing, then calls setListener to wire the rows. Three header rows
 * expand and collapse their sections through the flag fields, and other rows open trade, earnings,
 * points or coupon screens. The withdraw button asks the server for the user's verification state
 * in goToApply and opens one of six application screens from the answer.
 */
package com.zx.xrs.capitaldetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zx.xrs.applyExtractMoney.ApplyExtractMoney_1;
import com.zx.xrs.applyExtractMoney.ApplyExtractMoney_2;
import com.zx.xrs.applyExtractMoney.ApplyExtractMoney_3;
import com.zx.xrs.applyExtractMoney.ApplyExtractMoney_4;
import com.zx.xrs.applyExtractMoney.ApplyExtractMoney_5;
import com.zx.xrs.applyExtractMoney.ApplyExtractMoney_6;
import com.zx.xrs.bindview.BindView;
import com.zx.xrs.bindview.BindViewM;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.invest.NoviceExclusiveActivity;
import com.zx.xrs.invest.TradeRecordActivity;
import com.zx.xrs.phone.ui.FullMoneyVerify;
import com.zx.xrs.phone.ui.MyEarningsActivity;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 
 *资金详情页面
 */
@SuppressLint({ "ShowToast", "NewApi" }) 
public class CapitalInfoActivity extends Activity {
	/**
	 * flag_recharge_withdraw为充值提现行的标志位（用来记录其行的隐藏与显示）
	 */
	int flag_recharge_withdraw = 0;
	/**
	 * flag_incomehis为收益历史行的标志位（用来记录其行的隐藏与显示）
	 */
	int flag_incomehis = 0;
	/**
	 * flag_otherinfo为其他信息行的标志位（用来记录其行的隐藏与显示）
	 */
	int flag_otherinfo = 0;
	/**
	 * tV_totalcapital_money为总金额数显示标签
	 */
	@BindView(id = R.id.tV_totalcapital_money) 
	private TextView tV_totalcapital_money = null;

	/**
	 * tV_totalcapital_name为总金额的名称标签
	 */
	@BindView(id = R.id.tV_totalcapital_name) 
	private TextView tV_totalcapital_name = null;

	/**
	 * tv_invest_money为普通债权标签的投资金额数显示标签
	 */
	@BindView(id = R.id.tv_invest_money) 
	private TextView tv_invest_money = null;

	/**
	 * tv_invest_money_h为活期金额的投资金额数显示标签
	 */
	@BindView(id = R.id.tv_invest_money_h) 
	private TextView tv_invest_money_h = null;
	/**
	 * tV_invest_name为普通债权标签的投资收益标签
	 */
	@BindView(id = R.id.tV_invest_name) 
	private TextView tV_invest_name = null;

	/**
	 * 
	 可用余额的金额标签
	 */
	@BindView(id = R.id.tv_remainder_money) 
	private TextView tv_remainder_money = null;
	/**
	 * 
	 可用余额的名称标签
	 */
	@BindView(id = R.id.tv_remainder_name) 
	private TextView tv_remainder_name = null;
	/**
	 * 
	 充值提现的点击行
	 */
	@BindView(id = R.id.rewithdraw_plinelayout) 
	private RelativeLayout rewithdraw_plinelayout = null;
	/**
	 * tV_rewi_name为充值提现的点击行上的标签
	 */
	@BindView(id = R.id.tV_rewi_name) 
	private TextView tV_rewi_name = null;
	/**
	 * ibtn_rewi为充值提现的点击行上的显示图标
	 */
	@BindView(id = R.id.ibtn_rewi) 
	private ImageView ibtn_rewi = null;
	/**
	 * tv_recharge_btn为充值行上的按钮
	 */
	@BindView(id = R.id.tv_recharge_btn) 
	private TextView tv_recharge_btn = null;
	/**
	 * tv_withdraw_btn为提现行上的按钮
	 */
	@BindView(id = R.id.tv_withdraw_btn) 
	private TextView tv_withdraw_btn = null;

	/**
	 * v_vertical_line为充值提现间的垂直线
	 */
	@BindView(id = R.id.v_vertical_line) 
	private View v_vertical_line = null;
	/**
	 * incomehis_plinelayout为收益历史的点击行
	 */
	@BindView(id = R.id.incomehis_plinelayout) 
	private RelativeLayout incomehis_plinelayout = null;

	/**
	 * tV_incomehis_name为收益历史的点击行上的标签
	 */
	@BindView(id = R.id.tV_incomehis_name) 
	private TextView tV_incomehis_name = null;

	/**
	 * ibtn_incomehis为收益历史的点击行上的显示图标
	 */
	@BindView(id = R.id.ibtn_incomehis) 
	private ImageView ibtn_incomehis = null;

	/**
	 * tv_loanhis为收益历史的点击行上的按钮
	 */
	@BindView(id = R.id.tv_loanhis) 
	private TextView tv_loanhis = null;
	/**
	 * otherinfo_plinelayout为其他信息的点击行
	 */
	@BindView(id = R.id.otherinfo_plinelayout) 
	private RelativeLayout otherinfo_plinelayout = null;

	/**
	 * tV_otherinfo_name为其他信息的点击行上的标签
	 */
	@BindView(id = R.id.tV_otherinfo_name) 
	private TextView tV_otherinfo_name = null;

	/**
	 * ibtn_other_info 为其他信息的点击行上的显示图标
	 */
	@BindView(id = R.id.ibtn_other_info) 
	private ImageView ibtn_other_info = null;

	/**
	 * recharge_withdraw_linelayout为充值行与提现行的总布局
	 */
	@BindView(id = R.id.recharge_withdraw_linelayout) 
	private LinearLayout recharge_withdraw_linelayout = null;

	/**
	 * 
	充值行的相对布局
	 */
	@BindView(id = R.id.rechargetltal_prelativeLayout) 
	private RelativeLayout rechargetltal_prelativeLayout = null;

	/**
	 * ibtn_rechargetotal_msg为充值行的标签图标
	 */
	@BindView(id = R.id.ibtn_rechargetotal_msg) 
	private ImageView ibtn_rechargetotal_msg = null;

	/**
	 * tV_rechargetotal_money为充值行的金额数
	 */
	@BindView(id = R.id.tV_rechargetotal_money) 
	private TextView tV_rechargetotal_money = null;

	/**
	 * tV_rechargetotal_name为充值行的标签
	 */
	@BindView(id = R.id.tV_rechargetotal_name) 
	private TextView tV_rechargetotal_name = null;

	/**
	 * tV_recharging_name为充值中的标签
	 */
	@BindView(id = R.id.tV_recharging_name) 
	private TextView tV_recharging_name = null;

	/**
	 * tV_recharging_money为充值中的金额数
	 */
	@BindView(id = R.id.tV_recharging_money) 
	private TextView tV_recharging_money = null;

	/**
	 * 
	提现行的相对布局
	 */
	@BindView(id = R.id.withdraw_prelativeLayout) 
	private RelativeLayout withdraw_prelativeLayout = null;

	/**
	 * ibtn_withdrawtotal_msg为提现行的标签图标
	 */
	@BindView(id = R.id.ibtn_withdrawtotal_msg) 
	private ImageView ibtn_withdrawtotal_msg = null;

	/**
	 * btn_withdrawtotal_money为提现行的金额数
	 */
	@BindView(id = R.id.btn_withdrawtotal_money) 
	private TextView btn_withdrawtotal_money = null;

	/**
	 * btn_withdrawtotal_name为提现行的标签
	 */
	@BindView(id = R.id.btn_withdrawtotal_name) 
	private TextView btn_withdrawtotal_name = null;

	/**
	 * tV_withdrawing_name为提现中的标签
	 */
	@BindView(id = R.id.tV_withdrawing_name) 
	private TextView tV_withdrawing_name = null;

	/**
	 * tV_withdrawing_money为提现中的金额数
	 */
	@BindView(id = R.id.tV_withdrawing_money) 
	private TextView tV_withdrawing_money = null;

	/**
	 * income_history_linelayout为收益历史的总布局
	 */
	@BindView(id = R.id.income_history_linelayout) 
	private LinearLayout income_history_linelayout = null;

	/**
	 * replacecollect_principal_prelativeLayout为待收本金行的相对布局
	 */
	@BindView(id = R.id.replacecollect_principal_prelativeLayout) 
	private RelativeLayout replacecollect_principal_prelativeLayout = null;

	/**
	 * ibtn_replacecollect_principal为待收本金行的标签图标
	 */
	@BindView(id = R.id.ibtn_replacecollect_principal) 
	private ImageView ibtn_replacecollect_principal = null;

	/**
	 * tv_replacecollect_principalm为待收本金行的额数
	 */
	@BindView(id = R.id.tv_replacecollect_principalm) 
	private TextView tv_replacecollect_principalm = null;

	/**
	 * tv_replacecollect_principaln为待收本金行的标签
	 */
	@BindView(id = R.id.tv_replacecollect_principaln) 
	private TextView tv_replacecollect_principaln = null;

	/**
	 * replacecollect_accrual_prelativeLayout为待收应计利息行的相对布局
	 */
	@BindView(id = R.id.replacecollect_accrual_prelativeLayout) 
	private RelativeLayout replacecollect_accrual_prelativeLayout = null;

	/**
	 * ibtn_replacecollect_accrual为待收应计利息行的标签图标
	 */
	@BindView(id = R.id.ibtn_replacecollect_accrual) 
	private ImageView ibtn_replacecollect_accrual = null;

	/**
	 * tv_replacecollect_accrualm为待收应计利息行的额数
	 */
	@BindView(id = R.id.tv_replacecollect_accrualm) 
	private TextView tv_replacecollect_accrualm = null;

	/**
	 * tv_replacecollect_accrualn为待收应计利息行的标签
	 */
	@BindView(id = R.id.tv_replacecollect_accrualn) 
	private TextView tv_replacecollect_accrualn = null;

	/**
	 * hascollect_principal_prelativeLayout为已收本金行的相对布局
	 */
	@BindView(id = R.id.hascollect_principal_prelativeLayout) 
	private RelativeLayout hascollect_principal_prelativeLayout = null;

	/**
	 * ibtn_hascollect_principal为已收本金行的标签图标
	 */
	@BindView(id = R.id.ibtn_hascollect_principal) 
	private ImageView ibtn_hascollect_principal = null;

	/**
	 * tv_hascollect_principalm为已收本金行的额数
	 */
	@BindView(id = R.id.tv_hascollect_principalm) 
	private TextView tv_hascollect_principalm = null;

	/**
	 * tv_hascollect_principaln为已收本金行的标签
	 */
	@BindView(id = R.id.tv_hascollect_principaln) 
	private TextView tv_hascollect_principaln = null;

	/**
	 * hascollect_accrual_prelativeLayout为已收利息行的相对布局
	 */
	@BindView(id = R.id.hascollect_accrual_prelativeLayout) 
	private RelativeLayout hascollect_accrual_prelativeLayout = null;

	/**
	 * ibtn_hascollect_accrual已收利息行的标签图标
	 */
	@BindView(id = R.id.ibtn_hascollect_accrual) 
	private ImageView ibtn_hascollect_accrual = null;

	/**
	 * tV_hascollect_accrualm已收利息行的额数
	 */
	@BindView(id = R.id.tV_hascollect_accrualm) 
	private TextView tV_hascollect_accrualm = null;

	/**
	 * tV_hascollect_accrualn已收利息行的标签
	 */
	@BindView(id = R.id.tV_hascollect_accrualn) 
	private TextView tV_hascollect_accrualn = null;

	/**
	 * rl_hascollect_othlayout为其他行的相对布局
	 */
	@BindView(id = R.id.rl_hascollect_othlayout) 
	private RelativeLayout rl_hascollect_othlayout = null;

	/**
	 * tV_hascollect_othm为其他行的额数
	 */
	@BindView(id = R.id.tV_hascollect_othm) 
	private TextView tV_hascollect_othm = null;

	/**
	 * body_ohter_linelayout为其他信息的总布局
	 */
	@BindView(id = R.id.body_ohter_linelayout) 
	private LinearLayout body_ohter_linelayout = null;

	/**
	 * rl_integral_layout为我的积分行的相对布局
	 */
	@BindView(id = R.id.rl_integral_layout) 
	private RelativeLayout rl_integral_layout = null;

	/**
	 * tv_integral_money为我的积分行的额数
	 */
	@BindView(id = R.id.tv_integral_money) 
	private TextView tv_integral_money = null;

	/**
	 * rl_redpackage_layout为红包行的相对布局
	 */
	@BindView(id = R.id.rl_redpackage_layout) 
	private RelativeLayout rl_redpackage_layout = null;

	/**
	 * tV_redpackage_money为红包行的额数
	 */
	@BindView(id = R.id.tV_redpackage_money) 
	private TextView tV_redpackage_money = null;

	/**
	 * rl_newcoupons_layout为新手红包行的相对布局
	 */
	@BindView(id = R.id.rl_newcoupons_layout) 
	private RelativeLayout rl_newcoupons_layout = null;

	/**
	 * btn_newcoupons_money为新手红包行的按钮
	 */
	@BindView(id = R.id.btn_newcoupons_money) 
	private TextView btn_newcoupons_money = null;

	/**
	 * ibtn_newcoupons_msg为新手红包行的图标
	 */
	@BindView(id = R.id.ibtn_newcoupons_msg) 
	private ImageView ibtn_newcoupons_msg = null;

	// Id of the novice product from the last response, kept as a field so the novice coupon row's
	// listener reads the newest value at click time; it is "" rather than null once any response
	// has been handled.
	private String product_id = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_capitaldetail);
		// Runs after setContentView so the annotated view fields can be resolved against this
		// layout; every later method dereferences them, and they start as null.
		BindViewM.initBindView(this);
		// On a first launch onResume follows onCreate and calls obtinMsg again, so two requests go
		// out and setMsg runs once for each response that arrives.
		obtinMsg();// 异步获取个人账户资金信息
	}

	/**
	 * obtinMsg()方法通过获取服务器上数据获取用户的资金信息
	 */
	private void obtinMsg() {
		// The request runs off the main thread, and the thread must not touch views, so the
		// response string is passed to mHandler, which handles it on the main thread.
		new Thread(new Runnable() {
			public void run() {
				String result = null;

				try {
					// Empty parameter map: the amounts request sends no fields of its own.
					Map<String, String> sendmodel = new HashMap<String, String>();
					result = HttpClientUtil
							.getMsg(getApplicationContext(),
									"/info/getUserAmountDetail.app",
									sendmodel);
					Log.i("INFO", "result value ---------->" + result);
					// If getMsg returns null, msg.obj is null; handleMessage then fails on
					// toString, catches it and still calls setMsg with an empty map, so every
					// label shows its default.
					Message msg = new Message();
					msg.obj = result;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					Log.e("ERROR", "info ---------->" + e.toString());
					e.printStackTrace();
				}
			}
		}).start();
	}

	// Attaches all click handlers; it is called only from setMsg, so rows respond only after a
	// response has been handled, and each later response replaces the earlier listeners without
	// resetting the flag fields.
	private void setListener() {
		rewithdraw_plinelayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Toggle with the flag as state: 0 means collapsed, so a click shows the section
				// and the recharge and withdraw buttons, turns the arrow up and stores 1; the next
				// click reverses all of it and stores 0.
				if (flag_recharge_withdraw == 0) {
					recharge_withdraw_linelayout.setVisibility(View.VISIBLE);
					tv_recharge_btn.setVisibility(View.VISIBLE);
					tv_withdraw_btn.setVisibility(View.VISIBLE);
					v_vertical_line.setVisibility(View.VISIBLE);
					ibtn_rewi.setBackgroundResource(R.drawable.partproduct_up);
					flag_recharge_withdraw = 1;
				} else if (flag_recharge_withdraw == 1) {
					recharge_withdraw_linelayout.setVisibility(View.GONE);
					tv_recharge_btn.setVisibility(View.GONE);
					tv_withdraw_btn.setVisibility(View.GONE);
					v_vertical_line.setVisibility(View.GONE);
					ibtn_rewi.setBackgroundResource(R.drawable.partproduct_down);
					flag_recharge_withdraw = 0;
				}
			}
		});

		incomehis_plinelayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Same two-state toggle for the income history section; the flag only ever holds 0
				// or 1.
				if (flag_incomehis == 0) {
					income_history_linelayout.setVisibility(View.VISIBLE);
					ibtn_incomehis
							.setBackgroundResource(R.drawable.partproduct_up);
					flag_incomehis = 1;
				} else if (flag_incomehis == 1) {
					income_history_linelayout.setVisibility(View.GONE);
					ibtn_incomehis
							.setBackgroundResource(R.drawable.partproduct_down);
					flag_incomehis = 0;
				}
			}
		});

		otherinfo_plinelayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Same two-state toggle for the other-info section.
				if (flag_otherinfo == 0) {
					body_ohter_linelayout.setVisibility(View.VISIBLE);
					ibtn_other_info
							.setBackgroundResource(R.drawable.partproduct_up);
					flag_otherinfo = 1;
				} else if (flag_otherinfo == 1) {
					body_ohter_linelayout.setVisibility(View.GONE);
					ibtn_other_info
							.setBackgroundResource(R.drawable.partproduct_down);
					flag_otherinfo = 0;
				}
			}
		});

		// The recharge button opens FullMoneyVerify with no extras.
		tv_recharge_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(CapitalInfoActivity.this, FullMoneyVerify.class);
				startActivity(intent);
			}
		});

		tv_withdraw_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Withdrawal does not open a screen directly; goToApply first asks the server
				// which steps the user still has to complete.
				goToApply();
			}
		});

		rechargetltal_prelativeLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(CapitalInfoActivity.this,
						TradeRecordActivity.class);
				// TradeRecordActivity gets the record type as a string extra: "2" for this
				// recharge row and "3" for the withdraw row below.
				intent.putExtra("optype", "2");
				startActivity(intent);
			}
		});

		withdraw_prelativeLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(CapitalInfoActivity.this,
						TradeRecordActivity.class);
				intent.putExtra("optype", "3");
				startActivity(intent);
			}
		});

		replacecollect_principal_prelativeLayout
				.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {

					}
				});

		replacecollect_accrual_prelativeLayout
				.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						Intent intent = new Intent();
						// The accrued-interest-due row opens PlanEarnActivity with no extras.
						intent.setClass(CapitalInfoActivity.this,
								PlanEarnActivity.class);
						startActivity(intent);
					}
				});

		hascollect_principal_prelativeLayout
				.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {

					}
				});

		hascollect_accrual_prelativeLayout
				.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(CapitalInfoActivity.this, MyEarningsActivity.class);
						// MyEarningsActivity gets Income_type "1" from the received-interest row
						// and "2" from the other-income row below.
						intent.putExtra("Income_type", "1");
						startActivity(intent);
						
					}
				});
		
		rl_hascollect_othlayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(CapitalInfoActivity.this, MyEarningsActivity.class);
				intent.putExtra("Income_type", "2");
				startActivity(intent);
			}
		});

		rl_integral_layout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// The points row opens IntegralRecordActivity with no extras.
				intent.setClass(CapitalInfoActivity.this,
						IntegralRecordActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 
	 * setMsg(Map<String,Object> info)方法对后台返回的资金信息进行解析和处理，并显示在资金详情界面
	 */
	private void setMsg(Map<String, Object> info) {
		// Each amount uses the same rule: setDataToString turns a missing or null key into "", and
		// "" is shown as "0.00"; otherwise the value's own string form is shown unformatted, so a
		// stored 12.5 appears as "12.5", not "12.50".
		tV_totalcapital_money
				.setText(("".equals(setDataToString(info.get("user_all_am"))) ? "0.00"
						: setDataToString(info.get("user_all_am"))));

		tv_invest_money
				.setText(("".equals(setDataToString(info.get("user_inve_am"))) ? "0.00"
						: setDataToString(info.get("user_inve_am"))));

		tv_invest_money_h
				.setText(("".equals(setDataToString(info.get("curr_inve_am"))) ? "0.00"
						: setDataToString(info.get("curr_inve_am"))));

		tv_remainder_money
				.setText(("".equals(setDataToString(info
						.get("available_amount"))) ? "0.00"
						: setDataToString(info.get("available_amount"))));

		tV_rechargetotal_money
				.setText(("".equals(setDataToString(info
						.get("recharge_amount"))) ? "0.00"
						: setDataToString(info.get("recharge_amount"))));

		tV_recharging_money
				.setText(("".equals(setDataToString(info.get("rechargeAmount"))) ? "0.00"
						: setDataToString(info.get("rechargeAmount"))));

		btn_withdrawtotal_money
				.setText(("".equals(setDataToString(info
						.get("withdraw_amount"))) ? "0.00"
						: setDataToString(info.get("withdraw_amount"))));

		tV_withdrawing_money
				.setText(("".equals(setDataToString(info.get("withdrawAmount"))) ? "0.00"
						: setDataToString(info.get("withdrawAmount"))));

		tv_replacecollect_principalm
				.setText(("".equals(setDataToString(info.get("sum_due_pri"))) ? "0.00"
						: setDataToString(info.get("sum_due_pri"))));

		tv_replacecollect_accrualm
				.setText(("".equals(setDataToString(info.get("sum_due_int"))) ? "0.00"
						: setDataToString(info.get("sum_due_int"))));

		// Unlike the other amounts, al_pri has no "0.00" fallback, so a missing key leaves this
		// label empty.
		tv_hascollect_principalm
				.setText(setDataToString(info.get("al_pri")));

		tV_hascollect_accrualm
				.setText(("".equals(setDataToString(info.get("income_amount"))) ? "0.00"
						: setDataToString(info.get("income_amount"))));

		// Points are whole counts, so their fallback is "0" rather than "0.00".
		tv_integral_money
		.setText(("".equals(setDataToString(info.get("user_integral"))) ? "0"
		: setDataToString(info.get("user_integral"))));

		tV_redpackage_money
		.setText(("".equals(setDataToString(info.get("all_ca_cer"))) ? "0.00"
		: setDataToString(info.get("all_ca_cer"))));

		tV_hascollect_othm
				.setText(("".equals(setDataToString(info.get("sum_income"))) ? "0.00"
						: setDataToString(info.get("sum_income"))));

		// The novice coupon amount chooses the row's mode: "0.00" or a missing value shows a
		// used/expired label with no icon and no click action; any other value is shown and makes
		// the row open the novice product.
		final String temp = setDataToString(info.get("all_new_cer"));
		if ("0.00".equals(temp) || "".equals(temp)) {
			btn_newcoupons_money.setText("已使用/已过期");
		
			ibtn_newcoupons_msg.setVisibility(View.GONE);
			// Clearing the listener matters when an earlier response had attached one, since
			// setMsg runs again on every resume.
			rl_newcoupons_layout.setOnClickListener(null);
		} else {
			btn_newcoupons_money.setText(temp);
			rl_newcoupons_layout.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(CapitalInfoActivity.this,
							NoviceExclusiveActivity.class);
					// product_id is read when the row is clicked, not when the listener is made,
					// so it sees the value assigned a few lines below.
					intent.putExtra("ptp_inve_product_id", product_id);
					startActivity(intent);

				}
			});

		}

		// Assigned after the listener is created on purpose: the listener reads the field at click
		// time, so it still gets this value; a missing key stores "".
		product_id = setDataToString(info.get("ptp_inve_product_id"));

		// Listeners are (re)attached only here, after the labels are filled, so a click never acts
		// before data has arrived.
		setListener();

	}

	// Created as a field initializer on the thread that builds the activity, so it uses that
	// thread's looper and handleMessage runs on the main thread, where views may be changed.
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			Map<String, Object> info = null;
			try {
				// Parses the response string into a map; an empty or malformed body, or a null
				// msg.obj, ends up in the catch below.
				info = HttpClientUtil.handleMsg(msg.obj.toString(), Map.class);
			} catch (Exception e) {
				Log.i("Error info ---------->", e.toString());

			}
			// setMsg is always called, with an empty map on failure, so defaults are shown and
			// listeners attached even when parsing fails.
			setMsg((null == info ? new HashMap<String, Object>() : info));
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetching again on every resume refreshes the amounts after the user returns from
		// recharge, withdrawal or record screens.
		obtinMsg();
	}

	// Public, with a single View parameter, which is the form an android:onClick layout attribute
	// requires; it just closes this screen.
	public void back(View view) {
		this.finish();
	}

	// Maps null to "" and any other object to its toString through string concatenation; setMsg
	// depends on "" to mean a missing value.
	private String setDataToString(Object data) {
		return null == data ? "" : data + "";
	}

	private String formatNum(double pai) {
		DecimalFormat df = new DecimalFormat("###0.00");
		return df.format(pai);
	}

	
	/**
	 * 
	 * 根据实名认证、提现银行卡和交易密码的状态跳转到对应的提现申请页面
	 */
	private void goToApply() {
		// The check request runs synchronously on the calling thread, which here is the click
		// handler on the main thread, and blocks until it returns; a null result ends the method
		// with no screen opened.
		Map<String, Object> applyMap = getApplyExtractInformation();
		if (applyMap != null) {
			// Three server flags, each compared to "1", choose the screen: all three set opens
			// ApplyExtractMoney_6, id and card without password opens _5, id and password without
			// card opens _4, id only opens _3, password only opens _2 and none opens _1.
			if (CommonUtils.getO(applyMap, "is_id_card_verify").equals("1")
					&& CommonUtils.getO(applyMap, "is_hava_withdraw_card")
							.equals("1")
					&& CommonUtils.getO(applyMap, "account_passwd").equals("1")) {
				Intent applyExtract;
				applyExtract = new Intent(this, ApplyExtractMoney_6.class);
				startActivity(applyExtract);
				return;
			} else if (CommonUtils.getO(applyMap, "is_id_card_verify").equals(
					"1")
					&& CommonUtils.getO(applyMap, "is_hava_withdraw_card")
							.equals("1")
					&& !CommonUtils.getO(applyMap, "account_passwd").equals("1")) {
				Intent applyExtract;
				applyExtract = new Intent(this, ApplyExtractMoney_5.class);
				startActivity(applyExtract);
				return;
			} else if (CommonUtils.getO(applyMap, "is_id_card_verify").equals(
					"1")
					&& !CommonUtils.getO(applyMap, "is_hava_withdraw_card")
							.equals("1")
					&& CommonUtils.getO(applyMap, "account_passwd").equals("1")) {
				Intent applyExtract;
				applyExtract = new Intent(this, ApplyExtractMoney_4.class);
				startActivity(applyExtract);
				return;
			} else if (CommonUtils.getO(applyMap, "is_id_card_verify").equals(
					"1")
					&& !CommonUtils.getO(applyMap, "is_hava_withdraw_card")
							.equals("1")
					&& !CommonUtils.getO(applyMap, "account_passwd").equals("1")) {
				Intent applyExtract;
				applyExtract = new Intent(this, ApplyExtractMoney_3.class);
				startActivity(applyExtract);
				return;
			} else if (!CommonUtils.getO(applyMap, "is_id_card_verify").equals(
					"1")
					&& !CommonUtils.getO(applyMap, "is_hava_withdraw_card")
							.equals("1")
					&& CommonUtils.getO(applyMap, "account_passwd").equals("1")) {
				Intent applyExtract;
				applyExtract = new Intent(this, ApplyExtractMoney_2.class);
				startActivity(applyExtract);
				return;
			} else if (!CommonUtils.getO(applyMap, "is_id_card_verify").equals(
					"1")
					&& !CommonUtils.getO(applyMap, "is_hava_withdraw_card")
							.equals("1")
					&& !CommonUtils.getO(applyMap, "account_passwd").equals("1")) {
				Intent applyExtract;
				applyExtract = new Intent(this, ApplyExtractMoney_1.class);
				startActivity(applyExtract);
				return;
			}
		}
	}
	
	/**
	 * 
	 * 从服务器获取用户提现前的校验信息，失败时返回null
	 */
	private Map<String, Object> getApplyExtractInformation() {
		// Stays null when one of the two caught exceptions is thrown, which tells goToApply to do
		// nothing.
		Map<String, Object> maps = null;
		Map<String, String> sendmodel = new HashMap<String, String>();
		try {
			String string = HttpClientUtil.getMsg(CapitalInfoActivity.this,
					"index/checkUserInfo4Withdraw.app", sendmodel);
			maps = HttpClientUtil.handleMsg(string, Map.class);

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
		return maps;
	}


}
