/*
 * Binds the transaction rows parsed by TradeRecordActivity to list items, reusing each item's
 * views through a ViewHolder kept in the view tag. A row whose map carries no_moer_msg is drawn as
 * the end-of-list notice instead of a record. For a record, setListViewInfo fills the texts. A
 * product id is padded to six digits and shown in blue, and tapping it opens a detail screen
 * chosen by invest_type; otherwise the remark is shown in gray.
 */
package com.zx.xrs.invest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zx.xrsa.R;
import com.zx.xrsa.ui.invest.ProductCurrentDetails_Activity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 交易记录列表的adapter
 */
public class TradeRecordAdapter extends BaseAdapter {
	/** 上下文 **/
	Context context;
	/** 绑定数据 **/
	List<Map<String, Object>> data = null;

	public TradeRecordAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// Includes the footer row when the activity added one.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_traderecord, null);
			holder.tv_traderecord_dric = (TextView) convertView
					.findViewById(R.id.tv_traderecord_dric);
			holder.tv_traderecord_remark = (TextView) convertView
					.findViewById(R.id.tv_traderecord_remark);
			holder.tv_traderecord_amount = (TextView) convertView
					.findViewById(R.id.tv_traderecord_amount);
			holder.tv_traderecord_opertype = (TextView) convertView
					.findViewById(R.id.tv_traderecord_opertype);
			holder.tv_traderecord_operdate = (TextView) convertView
					.findViewById(R.id.tv_traderecord_operdate);
			holder.tv_traderecord_brackets1 = (TextView) convertView
					.findViewById(R.id.tv_traderecord_brackets1);
			holder.tv_traderecord_brackets2 = (TextView) convertView
					.findViewById(R.id.tv_traderecord_brackets2);
			holder.tv_traderecord_nomore = (TextView) convertView
					.findViewById(R.id.tv_traderecord_nomore);
			// 对应于产品编号
			holder.tv_useforjudge = (TextView) convertView
					.findViewById(R.id.tv_useforjudge);
			
			holder.tv_trade_nomore_info = (TextView) convertView
					.findViewById(R.id.tv_trade_nomore_info);
			
			holder.rl_traderecord_layout = (RelativeLayout) convertView
					.findViewById(R.id.rl_traderecord_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// setDataToString returns the "" literal itself only for a missing key, so any row holding
		// no_moer_msg takes the footer branch. Both visibilities are set on every bind because a
		// recycled view may come from the other kind of row.
		if(setDataToString(data.get(position).get("no_moer_msg")) != ""){
			holder.rl_traderecord_layout.setVisibility(View.GONE);
			holder.tv_trade_nomore_info.setVisibility(View.VISIBLE);
		}
		else{
			holder.rl_traderecord_layout.setVisibility(View.VISIBLE);
			holder.tv_trade_nomore_info.setVisibility(View.GONE);
		}
		// 初始化ListView 数据
		setListViewInfo(holder, data.get(position));

		// A new listener is set on each bind so that it captures this position.
		holder.tv_traderecord_remark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String temp = "" + ((TextView) v).getText();
				// Only all-digit text, such as the padded product id, opens a detail screen.
				// parseInt drops the padding, so 000123 is passed as 123.
				if (temp.matches("[0-9]+")) {
					// 跳转到详细信息
					Intent intent = new Intent();
					Object type = data.get(position).get("invest_type");
					
					// invest_type 4 goes to ProductCurrentDetails_Activity; any other value, or a
					// missing one, goes to InvestdetailsActivity.
					if("4".equals(type)){
						intent.setClass(context,ProductCurrentDetails_Activity.class);
						intent.putExtra("ptp_inve_product_id", ""
								+ Integer.parseInt(temp));
						context.startActivity(intent);
					}
					else{
						intent.setClass(context,InvestdetailsActivity.class);
						intent.putExtra("ptp_inve_product_id", "" + Integer.parseInt(temp));
						context.startActivity(intent);
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * 初始化ListView 数据
	 */
	private void setListViewInfo(ViewHolder holder, Map<String, Object> map) {
		Resources resource = context.getResources();
		holder.tv_traderecord_dric.setText(setDataToString(map
				.get("oper_dric")));

		String temp = setDataToString(map
				.get("ptp_inve_product_id"));
		// 产品编号补足6位
		if (!"".equals(temp)) {
			while (temp.length() < 6) {
				temp = "0" + temp;
			}
			holder.tv_traderecord_remark.setText(temp);
		
			// 对应于产品编号
			holder.tv_useforjudge.setText(temp);

			ColorStateList csl = resource
					.getColorStateList(R.color.main_text_blue);
			holder.tv_traderecord_remark.setTextColor(csl);
			holder.tv_traderecord_brackets1.setVisibility(View.VISIBLE);
			holder.tv_traderecord_brackets2.setVisibility(View.VISIBLE);
		} else if (!"".equals(setDataToString(map.get("remark")))) {
			holder.tv_traderecord_remark.setText(setDataToString(map
					.get("remark")));

			ColorStateList csl = resource
					.getColorStateList(R.color.main_text_gray);

			holder.tv_traderecord_remark.setTextColor(csl);
			holder.tv_traderecord_brackets1.setVisibility(View.VISIBLE);
			holder.tv_traderecord_brackets2.setVisibility(View.VISIBLE);
		} else {
			// With neither value the texts and brackets are cleared, so a recycled view keeps
			// nothing from its previous row.
			holder.tv_traderecord_remark.setText("");
			holder.tv_useforjudge.setText("");
			holder.tv_traderecord_brackets1.setVisibility(View.GONE);
			holder.tv_traderecord_brackets2.setVisibility(View.GONE);
		}
		holder.tv_traderecord_amount.setText(setDataToString(map
				.get("oper_amount")));
		holder.tv_traderecord_opertype.setText(setDataToString(map
				.get("us_oper_type")));
		holder.tv_traderecord_operdate.setText(formatDate(setDataToString(map
				.get("oper_date"))));

	}

	/**
	 * 返回的对象以及对象转化为对应的String对象
	 * 
	 * @param data
	 * @return
	 */
	private String setDataToString(Object data) {
		// Turns null into an empty string and anything else into its text.
		return data == null ? "" : "" + data;
	}

	/**
	 * 封装ViewHolder
	 */
	public class ViewHolder {
		TextView tv_traderecord_dric;// 描述
		TextView tv_traderecord_remark;
		TextView tv_traderecord_amount;// 金额
		TextView tv_traderecord_opertype;// 操作类型
		TextView tv_traderecord_operdate;// 时间
		TextView tv_traderecord_brackets1, tv_traderecord_brackets2;// 括号
		TextView tv_traderecord_nomore;
		TextView tv_useforjudge;// 产品编号
		RelativeLayout rl_traderecord_layout;
		TextView tv_trade_nomore_info;
	}

	/**
	 * Splits a timestamp in the pattern yyyy-MM-dd HH:mm:ss into its date and its time on two
	 * lines. Empty input gives an empty string. Text that fails to parse gives null after the
	 * stack trace is printed.
	 */
	@SuppressLint("SimpleDateFormat")
	private String formatDate(String str) {
		if ("".equals(str)) {
			return "";
		}
		String time = null;
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sd2 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sd3 = new SimpleDateFormat("HH:mm:ss");
		try {
			Date date1 = sdf1.parse(str);
			String time_part1 = sd2.format(date1);
			String time_part2 = sd3.format(date1);
			time = time_part1 + "\n" +time_part2;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
}
