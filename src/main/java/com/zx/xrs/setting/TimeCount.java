/*
 * Runs a countdown on a verification-code button. Each tick disables the button, shows the
 * remaining whole seconds in the gray style and sets isStart. Finishing re-enables the button,
 * restores its text, color and background, and clears isStart, so callers can ask isStart()
 * whether a countdown is in progress.
 */
package com.zx.xrs.setting;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.Button;

import com.zx.xrsa.R;

/** 用于计算验证码的请求时间 **/
public class TimeCount extends CountDownTimer {


	private Button button;
	/**
	 * Starts false and becomes true only after the first tick, so it reads false between start()
	 * and that first tick.
	 */
	private Boolean isStart;

	public TimeCount(long millisInFuture, long countDownInterval,
			Button button) {
		super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		this.button = button;
		isStart = false;
	}

	@Override
	public void onFinish() {// 计时完毕时触发
		button.setText("重新验证");
		button.setEnabled(true);
		isStart = false;
		button.setTextColor(Color.parseColor("#0e95ef"));
		button.setBackgroundResource(R.drawable.stroke_duanxin);
		cancel();
	}

	public Boolean isStart(){
		return isStart;
	}
	@Override
	public void onTick(long millisUntilFinished) {// 计时过程显示
		button.setEnabled(false);
		isStart = true;
		// Integer division truncates the remaining time, so 59999 ms shows "59秒".
		button.setText(millisUntilFinished / 1000 + "秒");
		button.setTextColor(Color.parseColor("#ffffff"));
		button.setBackgroundResource(R.drawable.stroke_duanxin_gray);

	}

}
