/*
 * Shows the cash red-packet layout in an untitled dialog with a transparent window background,
 * with no listeners or data of its own.
 */
package com.zx.xrs.invest;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zx.xrsa.R;

/*
* 功能描述：立即抢红包
*/
@SuppressLint("NewApi")
public class RedPackeageDialog extends DialogFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The transparent window background means only the shapes drawn by the inflated layout are
		// visible.
		this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//设置透明背景色
		View view = inflater.inflate(R.layout.dialog_cash_redpackage, container,false);
		
		return view;
	}
}
