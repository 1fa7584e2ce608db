/*
 * Reuses GainCouponAdapter unchanged for the base-info drop-down by passing the context and option
 * strings straight to it.
 */
package com.zx.xrs.setbasemsg;

import android.content.Context;

import com.zx.xrs.invest.GainCouponAdapter;

import java.util.ArrayList;

/**
 * 基本信息下拉框的adapter，每行一个选项（与抵扣卷列表同样的一行文字）
 */
public class BaseMsgAdapter extends GainCouponAdapter {

	public BaseMsgAdapter(Context context, ArrayList<String> data) {
		super(context, data);
	}
}
