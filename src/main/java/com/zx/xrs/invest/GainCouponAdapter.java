/*
 * Adapter that shows one string per row from a list. It inflates item_gain_coupon only when no
 * recycled view is passed in, then sets that layout's single TextView to the item at the position.
 */
package com.zx.xrs.invest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zx.xrsa.R;

import java.util.List;

/**
 * 可领取抵扣卷列表的adapter，每行一条文字
 */
public class GainCouponAdapter extends BaseAdapter {
	Context context;
	List<String> data = null;

	public GainCouponAdapter(Context context, List<String> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gain_coupon, null);
		}
		// The lookup runs on every call because no holder is cached. A recycled row still holds
		// the same TextView, so its text is simply overwritten.
		TextView tv_gain_coupon_item = (TextView) convertView.findViewById(R.id.tv_gain_coupon_item);
		tv_gain_coupon_item.setText(data.get(position));
		return convertView;
	}
}
