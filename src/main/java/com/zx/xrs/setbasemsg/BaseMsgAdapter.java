package com.zx.xrs.setbasemsg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zx.xrsa.R;

import java.util.ArrayList;

/**
 * 基本信息下拉框的adapter，每行一个选项
 */
public class BaseMsgAdapter extends BaseAdapter {
	Context context;
	ArrayList<String> data = null;

	public BaseMsgAdapter(Context context, ArrayList<String> data) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_basemsg_spinner, null);
		}
		TextView tv_basemsg_item = (TextView) convertView.findViewById(R.id.tv_basemsg_item);
		tv_basemsg_item.setText(data.get(position));
		return convertView;
	}
}
