/*
 * Lets the user offer an investment for transfer. onResume reads the investment id from the
 * launching intent and fetches its details on a worker thread through getHttp, then posts message
 * 800 so initView fills the screen on the handler's thread. initView shows the figures and the
 * expected receivable, which is the remaining principal plus accrued interest minus the fee, and
 * then watches the coefficient field to rescale the principal share. The change button switches
 * that field between read-only and editable. The confirm button posts the id and coefficient,
 * closing with the paid result when the code is "000" and otherwise toasting the server message.
 */
package com.zx.xrs.phone.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.bindview.BindView;
import com.zx.xrs.bindview.BindViewM;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.R;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

@SuppressLint("NewApi")
public class TransferApplication extends Activity {
	/**
	 * Result codes handed to the calling activity: 0 when the user leaves through back, 1 after
	 * the success dialog is confirmed.
	 */
	private static final int RESULTCODE_BACK = 0;
	private static final int RESULTCODE_PAYSUCCESS = 1;

	// 项目名称
	@BindView(id = R.id.tv_productbid_name)
	private TextView invest_name;

	// 投资详情
	@BindView(id = R.id.itemtz)
	private TextView tz;
	@BindView(id = R.id.itemnh)
	private TextView nh;
	@BindView(id = R.id.itemqx)
	private TextView qx;

	// 回款概要
	@BindView(id = R.id.yhbx)
	private TextView yhbx;
	@BindView(id = R.id.dhbx)
	private TextView dhbx;
	@BindView(id = R.id.xyhkr)
	private TextView xyhkr;

	// 转让系数
	@BindView(id = R.id.xishu)
	private EditText xishu;
	@BindView(id = R.id.btn_change)
	private TextView btn_change;

	// 预计应收金额
	@BindView(id = R.id.yingshou)
	private TextView yingshou;

	// 提示信息
	@BindView(id = R.id.ps_msg)
	private TextView ps_msg;

	// 确认申请
	@BindView(id = R.id.btn_sure)
	private Button btn_sure;

	/**
	 * Read from the intent extra on every onResume, then sent both to the detail request and to
	 * the transfer request.
	 */
	private String invest_id = null;
	// 应收本金,应计利息,交易手续费,真实要收入的钱
	private BigDecimal due_principal = BigDecimal.ZERO;
	private BigDecimal interest = BigDecimal.ZERO;
	private BigDecimal ass_fee = BigDecimal.ZERO;
	/**
	 * Expected receivable at a full coefficient of 100, i.e. due_principal + interest - ass_fee,
	 * computed once in initView and reused when the field is clamped above 100.
	 */
	private BigDecimal shoulemoney = BigDecimal.ZERO;

	/**
	 * Edit mode of the coefficient field: 0 means read-only with the label "修改", and 1 means
	 * editable with the label "完成". Each click on btn_change flips it.
	 */
	private int flag = 0;

	/**
	 * Written by the worker thread in onResume and read by initView after message 800 arrives, so
	 * it must be assigned before the message is sent.
	 */
	Map<String, Object> map = null;

	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the activity,
	 * which lets initView touch views safely when the worker thread posts 800.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 800:
				initView();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the no-title window feature cannot be applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.transfer_application);
		// Runs after setContentView so the annotated fields can be resolved against the inflated
		// layout; both click listeners below depend on btn_sure and btn_change being set.
		BindViewM.initBindView(this);

		btn_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!TextUtils.isEmpty(xishu.getText())) {
					Map<String, String> send = new HashMap<String, String>();
					send.put("ptp_user_invest_id", invest_id);
					send.put("transfer_coef", xishu.getText().toString());

					String str = "";
					try {
						str = HttpClientUtil.postMsg(getApplicationContext(),
								"/index/releaseCreditor.app", send);
					} catch (HttpException e) {

					}
					// No answer, or "" when HttpException is caught, leaves map null.
					Map<String, Object> map = HttpClientUtil.handleMsg(str,
							Map.class);
					if (map != null) {
						// Only "000" counts as success; any other code shows ret_msg from the same
						// reply.
						if (((String) map.get("ret_code")).equals("000")) {
							new AlertDialog.Builder(TransferApplication.this)
									.setTitle("提示信息")
									.setMessage("转让成功")
									.setNegativeButton(
											"完成",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													// The result is set before finish so the caller
													// receives code 1 rather than the default.
													setResult(RESULTCODE_PAYSUCCESS);
													finish();
												}
											}).show();
						} else {
							Toast.makeText(
									TransferApplication.this
											.getApplicationContext(),
									(String) map.get("ret_msg"), 500).show();
						}
					}
				} else {
					Toast.makeText(TransferApplication.this.getApplicationContext(),
							"本金转让系数不能为空", 500).show();
				}
			}
		});

		btn_change.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (flag == 0) {
					flag = 1;
					btn_change.setText("\t完成");
					xishu.setBackgroundResource(R.drawable.blue_side);
					xishu.setEnabled(true);
					xishu.setSelection(xishu.getText().length());
				} else if (flag == 1) {
					flag = 0;
					btn_change.setText("\t修改");
					xishu.setBackgroundColor(Color.WHITE);
					xishu.setEnabled(false);
					// Leaving edit mode with an empty field writes "0". The watcher sees 0 and
					// rewrites it to "1", so a coefficient of 1 ends up shown.
					if (TextUtils.isEmpty(xishu.getText())) {
						xishu.setText("0");
					}
				}
			}
		});

	}

	protected void onResume() {
		super.onResume();
		// Reloaded on each resume, so the fetch below always uses the id from the current intent.
		invest_id = getIntent().getStringExtra("ptp_user_invest_id");
		new Thread() {
			public void run() {
				String result = getHttp(invest_id);
				// Replaces the shared map before signalling, so initView reads this response and
				// not an earlier one.
				map = HttpClientUtil.handleMsg(result, Map.class);
				handler.sendEmptyMessage(800);
			}
		}.start();
	}

	private void initView() {
		invest_name.setText(CommonUtils.getO(map, "pro_name"));
		tz.setText(CommonUtils.getO(map, "org_amount") + "元");
		nh.setText(CommonUtils.getO(map, "product_interest") + "%");
		qx.setText(CommonUtils.getO(map, "rest_period") + "个月");

		yhbx.setText("已还本息\t" + CommonUtils.getO(map, "all_earned_amount") + "元");
		dhbx.setText("待还本息\t" + CommonUtils.getO(map, "due_amount") + "元");
		xyhkr.setText("下一还款日\t" + CommonUtils.getO(map, "next_eamed_date"));

		// The default coefficient is 100, meaning the full remaining principal, which matches the
		// shoulemoney figure shown just below.
		xishu.setText("100");
		due_principal = CommonUtils.getBigDecimal(map, "due_principal");
		interest = CommonUtils.getBigDecimal(map, "interest");
		ass_fee = CommonUtils.getBigDecimal(map, "ass_fee");
		// Example: principal 10000, interest 50 and fee 20 give 10030.
		shoulemoney = due_principal.add(interest).subtract(ass_fee);
		// 预计应收显示的值
		yingshou.setText(CommonUtils.m4(shoulemoney.toString()) + "元");
		// 提示信息
		ps_msg.setText("（待收本金" + CommonUtils.m4(due_principal.toString())
				+ "元 + 应计息金额" + CommonUtils.m4(interest.toString())
				+ "元 - 交易手续费" + CommonUtils.m4(ass_fee.toString()) + "元）");

		// setText calls made inside this watcher fire it again with the new text, so the clamping
		// branches finish by passing through the 1–100 branch.
		xishu.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

				if (!TextUtils.isEmpty(xishu.getText())) {
					String gettext = xishu.getText().toString();
					int number = Integer.parseInt(gettext);
					// Values above 100 are reset to 100. The re-fired watcher then recomputes with
					// 100, which equals shoulemoney.
					if (number > 100) {
						xishu.setText("100");
						yingshou.setText(CommonUtils
								.m4(shoulemoney.toString()) + "元");
						ps_msg.setText("（待收本金"
								+ CommonUtils.m4(due_principal.toString())
								+ "元 + 应计息金额"
								+ CommonUtils.m4(interest.toString())
								+ "元 - 交易手续费"
								+ CommonUtils.m4(ass_fee.toString()) + "元）");
					} else if (number > 0 && number <= 100) {
						// The principal is scaled by the percentage. Example: 10000 × 80 / 100 =
						// 8000, and with interest 50 and fee 20 the receivable is 8030. Dividing
						// by 100 always terminates, so no scale or rounding mode is needed.
						BigDecimal due = due_principal
								.multiply(new BigDecimal(number))
								.divide(new BigDecimal(100));
						BigDecimal money = due.add(interest).subtract(ass_fee);
						yingshou.setText(CommonUtils.m4(money.toString()) + "元");
						ps_msg.setText("（待收本金" + due + "元 + 应计息金额"
								+ CommonUtils.m4(interest.toString())
								+ "元 - 交易手续费"
								+ CommonUtils.m4(ass_fee.toString()) + "元）");
					} else if (number <= 0) {
						// Zero or negative input is raised to 1, the smallest coefficient this
						// branch accepts.
						xishu.setText("1");
						BigDecimal due = due_principal
								.multiply(new BigDecimal(1))
								.divide(new BigDecimal(100));
						BigDecimal money = due.add(interest).subtract(ass_fee);
						yingshou.setText(CommonUtils.m4(money.toString()) + "元");
						ps_msg.setText("（待收本金" + due + "元 + 应计息金额"
								+ CommonUtils.m4(interest.toString())
								+ "元 - 交易手续费"
								+ CommonUtils.m4(ass_fee.toString()) + "元）");
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}

	/**
	 * Performs a blocking GET of the transfer details for the given id and is called only from the
	 * worker thread in onResume.
	 */
	public String getHttp(String invest_id) {
		String Str = "";
		Map<String, String> sendmodel = new HashMap<String, String>();
		sendmodel.put("ptp_user_invest_id", invest_id);
		try {
			Str = HttpClientUtil.getMsg(getApplicationContext(),
					"/info/getToAssignInfo.app", sendmodel);
		} catch (HttpException e) {

		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
		// Returns "" when either exception was caught, so callers receive an empty string instead
		// of an exception.
		return Str;
	}

	/**
	 * Bound from the layout; it reports code 0 so the caller can tell a cancel apart from a
	 * completed transfer.
	 */
	public void back(View view) {
		setResult(RESULTCODE_BACK);
		finish();
	}

}
