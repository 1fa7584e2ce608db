/*
 * Feeds the transfer-record rows built by TransferRecordActivity into a list view. Each row map is
 * either a record with four text fields or a marker holding only no_moer_msg, and getView tells
 * them apart by that key, showing either the record layout or the end-of-list notice inside the
 * same item view. Item views are inflated once and their child views cached in a ViewHolder stored
 * as the view's tag.
 */
package com.zx.xrs.creditassignment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zx.xrsa.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 转让记录适配器
 */
@SuppressLint("InflateParams")
public class TransferRecordAdapter extends BaseAdapter {
	/**
	 * Held by reference, so it is the very list the activity built, and getCount counts the marker
	 * row as an ordinary row.
	 */
	List<Map<String, Object>> data = null;// 这个list中的数据是该适配器提供显示的全部数据
	Context context;

	// 适配器的构造方法，提供Context
	public TransferRecordAdapter(Context cot, List<Map<String, Object>> data) {
		this.context = cot;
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

		ViewHolder viewHolder;

		// A recycled view already carries its holder as its tag, so findViewById runs only when a
		// view is first inflated.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_transferrecord, null );
			viewHolder.rl_transfer_layout = (RelativeLayout)convertView.findViewById(R.id.rl_transfer_layout);
			viewHolder.transfer_name = (TextView) convertView.findViewById(R.id.transfer_name);
			viewHolder.transfer_to_name = (TextView) convertView.findViewById(R.id.transfer_to_name);
			viewHolder.transferred_invest_amount_format = (TextView) convertView.findViewById(R.id.transferred_invest_amount_format);
			viewHolder.apply_date_format = (TextView) convertView.findViewById(R.id.apply_date_format);
			viewHolder.tv_nomore_message = (TextView) convertView.findViewById(R.id.tv_nomore_message);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// no_moer_msg不为空时，显示"没有更多数据信息"
		String temp = setDataToString(data.get(position).get("no_moer_msg"));
		if (!"".equals(temp)) {
			viewHolder.rl_transfer_layout.setVisibility(View.GONE);
			viewHolder.tv_nomore_message.setVisibility(View.VISIBLE);
		} else {
			// Both branches set both visibilities because a recycled view may last have shown the
			// other kind of row.
			viewHolder.rl_transfer_layout.setVisibility(View.VISIBLE);
			viewHolder.tv_nomore_message.setVisibility(View.GONE);
			
			viewHolder.transfer_name.setText("" + data.get(position).get("transfer_name"));
			viewHolder.transfer_to_name.setText("" + data.get(position).get("transfer_to_name"));
			viewHolder.transferred_invest_amount_format.setText("" + data.get(position).get("transferred_invest_amount_format"));
			viewHolder.apply_date_format.setText(formatDate("" + data.get(position).get("apply_date_format")));
		} 
		

		return convertView;
	}

	// 数据转换
	private String setDataToString(Object data) {
		if (data == null) {
			return "";
		}
		return "" + data;
	}

	// 时间格式转换
	@SuppressLint("SimpleDateFormat")
	private String formatDate(String time) {

		// Keeps only the leading yyyy-MM-dd part: parse reads from the start of the text and
		// ignores whatever follows the matched pattern, so a trailing time part is dropped, while
		// text that does not start with a parsable date makes the method return null.
		String pat1 = "yyyy-MM-dd";

		SimpleDateFormat sdf1 = new SimpleDateFormat(pat1); // 实例化模板对象
		Date d = null;
		try {
			d = sdf1.parse(time); // 将给定的字符串中的日期提取出来
			String time_part1 = sdf1.format(d);
			return time_part1;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	// 缓存控件对象
	public class ViewHolder {
		TextView transfer_name = null;  // 转让人用户名
		TextView transfer_to_name = null; // 受让人用户名
		TextView transferred_invest_amount_format = null; // 转让金额
		TextView apply_date_format = null; // 转让时间
		RelativeLayout rl_transfer_layout = null;//正常显示
		// 没有更多信息提示
		TextView tv_nomore_message = null; 

	}

}
