/*
 * Adapter that turns a list of string maps into rows showing a bank's full name and the card's
 * tail number, left-padded with zeros to at least four characters. getView reuses recycled rows
 * through a ViewHolder kept in the view tag, so findViewById runs only when a row is first
 * inflated.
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
import java.util.Map;

/**
 * 银行卡下拉列表的adapter：每行显示银行全称与卡号尾号
 * (bank_full_name, bank_card_num)，网银支付与债权转让网银支付共用
 */
public class BankCardMsgAdapter extends BaseAdapter {
	Context context;
	List<Map<String, String>> data = null;

	public BankCardMsgAdapter(Context context, List<Map<String, String>> data) {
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bank_card_msg, null);
			holder.tv_bank_card_name = (TextView) convertView.findViewById(R.id.tv_bank_card_name);
			holder.tv_bank_card_tail = (TextView) convertView.findViewById(R.id.tv_bank_card_tail);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder, so only the text is replaced below.
			holder = (ViewHolder) convertView.getTag();
		}
		// 尾号补足4位，与页面上显示的默认卡一致
		String tail = data.get(position).get("bank_card_num");
		// Shorter values get leading zeros, so "7" becomes "0007". Values of four or more
		// characters are shown whole, so "123456" stays "123456".
		while (tail.length() < 4) {
			tail = "0" + tail;
		}
		holder.tv_bank_card_name.setText(data.get(position).get("bank_full_name"));
		holder.tv_bank_card_tail.setText("尾号" + tail);
		return convertView;
	}

	class ViewHolder {
		TextView tv_bank_card_name;
		TextView tv_bank_card_tail;
	}
}
