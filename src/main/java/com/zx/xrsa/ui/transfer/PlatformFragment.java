/*
 * Shows what the platform would pay to buy back an investment in full and submits that request
 * after confirmation. parseBundle must run before setLayout: it finds the views in the hosting
 * activity and copies the amounts, expected date and investment id from the arguments. setLayout
 * then parses and displays those values. There is no user input here, so the estimate is computed
 * once and the request carries only the id and type.
 */
package com.zx.xrsa.ui.transfer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
 * 名下转让-电子债权转让Fragment
 * 
 */
public class PlatformFragment extends Fragment {

	private TextView due_principal, interest, platform_fee, yingshou, time;//UI变量
	private Button btn_sure;//确定按钮
	/**
	 * Investment id read from the arguments and posted as ptp_user_invest_id.
	 */
	private String ptp_id = "";//标的编码
	/**
	 * Holds the raw amounts for arithmetic and the _fmt/_format strings that are only displayed.
	 */
	private Map<String, Object> mapStr = new HashMap<String, Object>();//容器，装载投资本金，利息等等
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState){
		View view = inflater.inflate(R.layout.debt_platform, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// setLayout reads the views and map entries set here, so this must come first.
		parseBundle();//解析Bundle
		setLayout();//设置布局等其他操作
	}
	
	
	/**
	 * 弹出确认框处理选择
	 */
	private void showDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle("申请确认");
		dialog.setMessage("确认通过[平台回购]方式提前赎回投资金额？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Nothing is posted unless the user confirms.
				sendHttp(); //发送Http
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
	 * 解析Bundle
	 */
	private void parseBundle() {
		//页面元素获取
		due_principal = (TextView) this.getActivity().findViewById(R.id.due_principal_);
		interest = (TextView) this.getActivity().findViewById(R.id.interest_);
		platform_fee = (TextView) this.getActivity().findViewById(R.id.platform_fee);
		yingshou = (TextView) this.getActivity().findViewById(R.id.yingshou);
		time = (TextView) this.getActivity().findViewById(R.id.time);
		btn_sure = (Button) this.getActivity().findViewById(R.id.btn_sure_);
		//解析bundle
		Bundle bundle = getArguments();
		// due_principal, interest and platform_fee must be plain decimal strings because setLayout
		// passes them to new BigDecimal.
		mapStr.put("due_principal", bundle.getString("due_principal"));
		mapStr.put("due_principal_format", bundle.getString("due_principal_format"));
		mapStr.put("interest", bundle.getString("interest"));
		mapStr.put("interest_format", bundle.getString("interest_format"));
		mapStr.put("platform_fee", bundle.getString("platform_fee"));
		mapStr.put("platform_fee_fmt", bundle.getString("platform_fee_fmt"));
		mapStr.put("expect_date", bundle.getString("expect_date"));
		ptp_id = bundle.getString("ptp_user_invest_id");
	}
	
	
	
	/**
	 * 设置Layout及其他操作
	 */
	private void setLayout(){
		// Kept as locals, since the estimate is computed once and never changes after display.
		BigDecimal due_principal_bd = new BigDecimal((String) mapStr.get("due_principal"));
		BigDecimal interest_bd = new BigDecimal((String) mapStr.get("interest"));
		BigDecimal platform_fee_bd = new BigDecimal((String) mapStr.get("platform_fee"));
		
		due_principal.setText("1. 投资本金（"
				+ (String) mapStr.get("due_principal_format") + "元）全额赎回。");
		interest.setText("2. 差额利息：" + (String) mapStr.get("interest_format")
				+ "元");
		platform_fee.setText("3. 转让管理费："
				+ (String) mapStr.get("platform_fee_fmt") + "元");
		time.setText("5. 金额预计到账时间：" + (String) mapStr.get("expect_date"));
		// Example: 10000 principal + 50 interest - 20 fee gives 10030, formatted by
		// CommonUtils.m2.
		BigDecimal est = (due_principal_bd.add(interest_bd)).subtract(platform_fee_bd);//预估到账=投资本金+差额利息-转让管理费
		yingshou.setText(CommonUtils.m2(est.toString()));
		
		//确定
		btn_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog();//提示框
			}
		});
		
	}
	
	/**
	 * 发送Http申请转让
	 */
	private void sendHttp(){
		
		//申请平台转让项目
		Map<String, String> map = new HashMap<String, String>();//Http请求实体
		map.put("ptp_user_invest_id", ptp_id);//标ID
		// No transfer_coef is sent for this type.
		map.put("assign_type", "2");//2为平台转让
		Map<String, Object> retmap = new HashMap<String, Object>();
		
		//提交信息给服务器
		try{
			String str = HttpClientUtil.postMsg(this.getActivity(), "/index/releaseCreditor.app", map);
			// Logs the raw reply, or the text null if none came back.
			Log.i("平台转让提交返回信息：", String.valueOf(str));
			retmap = HttpClientUtil.handleMsg(str, Map.class);
			if(retmap != null){//是否返回正常
				// Only ret_code 000 is success; other codes show ret_msg, and a null parsed reply
				// or an HttpException shows a generic retry message.
				if("000".equals(retmap.get("ret_code"))){// 请求成功代码
					Toast.makeText(this.getActivity(), "申请成功", 500)
					.show();
					//跳转至主页
					Intent intent = new Intent(this.getActivity(),
							MainActivity.class);
					// Returns to MainActivity with msg 300 as a new task excluded from recents,
					// then closes this activity.
					intent.putExtra("msg", 300);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					startActivity(intent);
					this.getActivity().finish();
				}else{// 提示失败信息
					Toast.makeText(this.getActivity(), (String) retmap.get("ret_msg"),
							500).show();

				}
			}else{// 服务器异常情况
				Toast.makeText(this.getActivity(), "服务器异常，请稍后重试！", 500)
				.show();
			}
		}catch (HttpException e) {
			// 服务器异常情况2
			Toast.makeText(this.getActivity(), "服务器异常，请稍后重试！", 500).show();
		}
	}
}
