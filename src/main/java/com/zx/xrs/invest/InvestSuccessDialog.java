/*
 * Confirms a successful investment, then moves the user on. Tapping the confirm button or
 * cancelling the dialog opens TransferListActivity when close_flag is 2, and otherwise opens
 * MainActivity with the extra msg set to 100. skip_flag stops the cancel path from navigating
 * after the button already did.
 */
package com.zx.xrs.invest;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zx.xrs.creditassignment.TransferListActivity;
import com.zx.xrsa.MainActivity;
import com.zx.xrsa.R;

/**
 * The constructor sets the context and close_flag. close_flag is also kept in the arguments, so a
 * dialog built again after a rotation reads it there and takes its activity as the context.
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class InvestSuccessDialog extends DialogFragment {

	private TextView btv_investsuccess_confirm = null; // 按钮:确定

	private Context context;

	private int close_flag = 0;

	// Stays 0 until the confirm button is tapped; onCancel navigates only while it is still 0.
	private int skip_flag = 0;

	public InvestSuccessDialog() {
	}

	public InvestSuccessDialog(Context context, int close_flag) {
		super();
        this.context = context;
        this.close_flag = close_flag;
        Bundle args = new Bundle();
        args.putInt("close_flag", close_flag);
        setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getActivity is non-null here because onCreateView runs while the fragment is attached.
		// Both fields are overwritten even when the constructor already set them.
		context = getActivity();
		close_flag = getArguments().getInt("close_flag");
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The transparent window background leaves the inflated layout to supply the whole visible
		// background.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 背景透明

        View view = inflater.inflate(R.layout.dialog_investsuccess, container, false);
        btv_investsuccess_confirm = (TextView) view.findViewById(R.id.btv_investsuccess_confirm);

		// 确定按钮
		btv_investsuccess_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Set before dismiss, so the cancel path does not navigate a second time.
				skip_flag = 1; // 防止因手动操作而多次跳转
				if (close_flag == 2) {
					dismiss(); // 关闭自身
					Intent intent = new Intent(); // 跳转
					intent.setClass(context, TransferListActivity.class);
					startActivity(intent);
					Log.i("Dialog Stop", "----------> 确认关闭");
				} else {
					dismiss(); // 关闭自身
					Intent intent = new Intent(); // 跳转
					intent.setClass(context, MainActivity.class);
					intent.putExtra("msg", 100);
					startActivity(intent);
					Log.i("Dialog Stop", "----------> 确认关闭");
				}

			}
		});
		return view;

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// 如果没有手动点击过确认按钮,而手动后退键返回,则对close_flag进行操作
		if (skip_flag == 0) {
			if (close_flag == 2) {
				dismiss(); // 关闭自身
				Intent intent = new Intent(); // 跳转
				intent.setClass(context, TransferListActivity.class);
				startActivity(intent);
				Log.i("Dialog Stop", "----------> 确认关闭");
			} else {
				Intent intent = new Intent(); // 跳转
				intent.setClass(context, MainActivity.class);// 跳转
				// Unlike the button path, this start adds FLAG_ACTIVITY_NEW_TASK and
				// FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS to the intent.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				intent.putExtra("msg", 100);
				startActivity(intent);
				Log.i("Dialog Stop", "----------> 确认关闭");
			}
		}
	}
}
