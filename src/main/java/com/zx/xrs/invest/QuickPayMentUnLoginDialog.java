/*
 * Asks a user who is not logged in to log in before investing: the login button opens
 * LoginActivity, the close link dismisses the dialog, and onResume closes it on the first resume
 * after the dialog was first shown, such as returning from the login screen.
 */
package com.zx.xrs.invest;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zx.xrs.phone.ui.LoginActivity;
import com.zx.xrsa.R;

/*
* 功能描述：快速投标-未登录转向
*/
@SuppressLint({ "NewApi", "ValidFragment"})
public class QuickPayMentUnLoginDialog extends DialogFragment {
	
	
	private Button btn_quickpayment_login = null;
	private TextView btv_quickpayment_close = null;
	
	// The first onResume raises it to 1; the next onResume finds 1, resets it and dismisses, then
	// it rises to 1 again.
	int  close_flag = 0;
	
	private Context context;
	
	// The framework calls this when it builds the dialog again (after a rotation); onCreateView
	// then takes the activity as the context.
	public QuickPayMentUnLoginDialog(){
		
	}
	
	public QuickPayMentUnLoginDialog(Context context){
		this.context = context;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host activity always replaces any context given to the constructor.
		context = getActivity();
		this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//设置透明背景色
		View view = inflater.inflate(R.layout.dialog_quick_payment_unlogin, container,false);
		
		btn_quickpayment_login = (Button) view.findViewById(R.id.btn_quickpayment_login);
		btv_quickpayment_close = (TextView) view.findViewById(R.id.btv_quickpayment_close);
		
		btn_quickpayment_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				// The dialog stays open behind the login screen; onResume closes it on return.
				startActivity(intent);
				Log.i("Dialog Stop", "----------> 登陆");
			}
		});
		
		btv_quickpayment_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				Log.i("Dialog Stop", "----------> 关闭");
			}
		});
		
		return view;
	}
	
	// 从登录页返回时关闭弹窗
	@Override
	public void onResume() {
		super.onResume();
		if(close_flag==1){
			close_flag = 0;
			dismiss();
		}
		close_flag++;
	}
	
}
