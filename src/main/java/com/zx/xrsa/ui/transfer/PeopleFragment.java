/*
 * Shows an estimate for transferring an investment's principal to other buyers and submits that
 * request. parseBundle must run first: it finds the views in the hosting activity and copies the
 * amounts and investment id from the arguments. setLayout then parses those amounts into
 * BigDecimal fields and shows them. An editable coefficient, unlocked and relocked by a toggle
 * button, scales the principal in the estimate. A confirm dialog posts the id and coefficient to
 * the server and returns to MainActivity on success.
 */
package com.zx.xrsa.ui.transfer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.MainActivity;
import com.zx.xrsa.R;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 名下转让-个人认购Fragmeng
 * 
 */
public class PeopleFragment extends Fragment {
	private TextView due_principal, interest, ass_fee, estimate, btn_change;// UI元素，投资本金，利息，转让管理费，预估到账金额，转让系数修改按钮
	private EditText xishu;// 转让系数
	/**
	 * 0 means the coefficient field is locked and 1 means it is being edited; the change button
	 * toggles between them.
	 */
	private int flag = 0;// 转让系数是否可以修改标示
	private Button btn_sure;// 申请按钮
	private Map<String, Object> mapStr = new HashMap<String, Object>();// 保存上个页面传递过来的信息的map容器
	private String ptp_id = "";
	/**
	 * Parsed once in setLayout and reused by the coefficient watcher to recompute the estimate.
	 */
	BigDecimal due_principal_bd, interest_bd, ass_fee_bd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle saveInstanceState) {
		View view = inflater.inflate(R.layout.debt_people, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Order matters: setLayout reads the views and the map that parseBundle fills.
		parseBundle();// 解析Bundle
		setLayout();// 设置布局等其他操作
	}

	/**
	 * 解析Bundle
	 */
	private void parseBundle() {
		// 页面元素获取
		due_principal = (TextView) this.getActivity().findViewById(
				R.id.due_principal);
		interest = (TextView) this.getActivity().findViewById(R.id.interest);
		ass_fee = (TextView) this.getActivity().findViewById(R.id.ass_fee);
		estimate = (TextView) this.getActivity().findViewById(R.id.estimate);
		xishu = (EditText) this.getActivity().findViewById(R.id.xishu);
		btn_change = (TextView) this.getActivity().findViewById(
				R.id.btn_change);
		btn_sure = (Button) this.getActivity().findViewById(R.id.btn_sure);
		// 解析bundle
		Bundle bundle = getArguments();
		// The raw amounts must be plain decimal strings, since setLayout passes them to new
		// BigDecimal; the _format values are only shown as text.
		mapStr.put("due_principal", bundle.getString("due_principal"));
		mapStr.put("due_principal_format",
				bundle.getString("due_principal_format"));
		mapStr.put("interest", bundle.getString("interest"));
		mapStr.put("interest_format",
				bundle.getString("interest_format"));
		mapStr.put("ass_fee", bundle.getString("ass_fee"));
		mapStr.put("ass_fee_format", bundle.getString("ass_fee_format"));
		ptp_id = bundle.getString("ptp_user_invest_id");
	}

	/**
	 * 发送Http请求
	 */
	private void sendHttp() {
		//申请债权转让
		if (!TextUtils.isEmpty(xishu.getText())) {// 判断系数是否为空
			// assign_type 1 marks this kind of transfer, and the coefficient is sent exactly as
			// typed.
			Map<String, String> map = new HashMap<String, String>();// Http请求实体
			map.put("ptp_user_invest_id", ptp_id);// 投资ID
			map.put("assign_type", "1");// 债权转让类型
			map.put("transfer_coef", xishu.getText().toString());// 转让系数
			Map<String, Object> retmap = new HashMap<String, Object>();

			try {
				String str = HttpClientUtil.postMsg(this.getActivity(),
						"/index/releaseCreditor.app", map);
				retmap = HttpClientUtil.handleMsg(str, Map.class);
				if (retmap != null) {
					// Only ret_code 000 counts as success; any other code shows the server's
					// ret_msg, and a null parsed reply or an HttpException shows a generic retry
					// message.
					if ("000".equals(retmap.get("ret_code"))) {// 000代表请求正确
						Toast.makeText(this.getActivity(), "申请成功", 500).show();
						// 返回到主页
						Intent intent = new Intent(this.getActivity(),
								MainActivity.class);
						// MainActivity receives msg 300, and the flags start it as a new task kept
						// out of recents; then this activity is closed.
						intent.putExtra("msg", 300);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						startActivity(intent);
						this.getActivity().finish();
					} else {// 请求失败提示信息
						Toast.makeText(this.getActivity(),
								(String) retmap.get("ret_msg"), 500).show();
					}
				} else {
					Toast.makeText(this.getActivity(), "服务器异常，请稍后重试！",
							500).show();
				}
			} catch (HttpException e) {
				Toast.makeText(this.getActivity(), "服务器异常，请稍后重试！", 500)
						.show();
			}

		} else {// 转让系数为空情况
			Toast.makeText(this.getActivity(), "转让系数不能为空", 500).show();
		}
	}

	/**
	 * 弹出确认框处理选择
	 */
	private void showDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle("申请确认");
		dialog.setMessage("确认通过[债权转让]方式提前赎回投资金额？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The request is sent only after the user confirms.
				sendHttp();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.create();
		dialog.show();
	}

	/**
	 * 设置Layout及其他操作
	 */
	private void setLayout() {
		due_principal_bd = new BigDecimal((String) mapStr.get("due_principal"));
		interest_bd = new BigDecimal((String) mapStr.get("interest"));
		ass_fee_bd = new BigDecimal((String) mapStr.get("ass_fee"));
		
		due_principal.setText("1. 投资本金（"
				+ (String) mapStr.get("due_principal_format") + "元）全部转让：");
		interest.setText("2. 差额利息：" + (String) mapStr.get("interest_format")
				+ "元");
		ass_fee.setText("3. 转让管理费："
				+ (String) mapStr.get("ass_fee_format") + "元");
		// The first estimate assumes the whole principal is transferred, e.g. 10000 + 50 interest
		// - 20 fee = 10030.
		BigDecimal est = (due_principal_bd.add(interest_bd)).subtract(ass_fee_bd);//预估到账=投资本金+差额利息-转让管理费
		estimate.setText(CommonUtils.m2(est.toString()));

		// 申请
		btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 弹出对话框确认并判断是否发送Http请求
				showDialog();
			}
		});

		// 修改按钮监听
		btn_change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 　修改按钮组成
				if (flag == 0) {// 初始不可修改
					flag = 1;// 改为可以修改
					btn_change.setText("\t完成");
					xishu.setBackgroundResource(R.drawable.blue_side);
					xishu.setEnabled(true);
					// 光标置尾
					xishu.setSelection(xishu.getText().length());

				} else if (flag == 1) {// 可以修改
					flag = 0;// 恢复不可修改
					btn_change.setText("\t修改");
					xishu.setBackgroundColor(Color.WHITE);
					xishu.setEnabled(false);
					// 确定后判断是否为空，为空则系数置0
					if (TextUtils.isEmpty(xishu.getText())) {
						// Setting 0 re-enters the text watcher, which turns it into 1, so an
						// emptied field ends as 1.
						xishu.setText("0");
					}
				}
			}
		});

		// === EditText键盘监听
		xishu.addTextChangedListener(new TextWatcher() {//对等于0的情况判断

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// Each change is parsed as a whole-number percentage of the principal; the
				// watcher's own setText calls re-enter this method with the new text.
				if (!TextUtils.isEmpty(xishu.getText())) {
					String gettext = xishu.getText().toString();// 获取字符串
					int number = Integer.parseInt(gettext);// 转化为int类型
					// Above 100 the text is replaced by 100. That nested call first writes the
					// 100% estimate with m4, then this call overwrites it with m2.
					if (number > 100) {// >100,按100算
						xishu.setText("100");
						BigDecimal due = (due_principal_bd.add(interest_bd)).subtract(ass_fee_bd);//预估
						estimate.setText(CommonUtils.m2(due.toString()));
						
					} else if (number > 0 && number <= 100) {// >0并且小于100
						// 得到转让后剩余的本金
						BigDecimal due = (due_principal_bd.multiply(new BigDecimal(number))).divide(new BigDecimal(100));
						// The scaled principal divides exactly by 100, so no rounding mode is
						// needed. Coefficient 80 on principal 10000 with interest 50 and fee 20
						// gives 8000 + 50 - 20 = 8030.
						BigDecimal money = (due.add(interest_bd))
								.subtract(ass_fee_bd);
						estimate.setText(CommonUtils.m4(money.toString()));
						
					} else if (number <= 0) {// <0或者=0
						// Zero or negative values become 1, and the estimate uses 1% of the
						// principal.
						xishu.setText("1");
					
						BigDecimal due = (due_principal_bd.multiply(new BigDecimal(1))).divide(new BigDecimal(100));
						BigDecimal money = (due.add(interest_bd))
								.subtract(ass_fee_bd);//减去转让管理费才得到预计金额
						estimate.setText(CommonUtils.m4(money.toString()));
						
					}

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
}
