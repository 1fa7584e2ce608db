/*
 * Binds the record maps built by the activity to list rows, reusing inflated rows through a
 * ViewHolder kept in each view's tag. A row whose map has a non-empty no_moer_msg value is drawn
 * as the end-of-list notice with the record layout hidden. Every other row shows its oper_desc,
 * oper_date and oper_amount values, with the date cut to day precision by formatDate.
 */
package com.zx.xrs.capitaldetail;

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

@SuppressLint("InflateParams")
public class IntegralRecordAdapter extends BaseAdapter{
	
	Context context = null;
	/**
	 * Held by reference, not copied; the activity builds a new adapter for each response instead
	 * of changing this list in place.
	 */
	List<Map<String, Object>> data = null;
			
	public IntegralRecordAdapter(Context context,List<Map<String, Object>> data){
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
		ViewHolder holder;
		// convertView is null when the list has no recycled row to offer, so the layout is
		// inflated and its children cached once, and later reuse skips findViewById.
		if (convertView==null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_integralrecord, null);
			holder.rl_integral_layout = (RelativeLayout) convertView.findViewById(R.id.rl_integral_layout);
			holder.tv_integral_optype = (TextView)convertView.findViewById(R.id.tv_integral_optype);
			holder.tv_integral_opdate = (TextView)convertView.findViewById(R.id.tv_integral_opdate);
			holder.tv_integral_opamount = (TextView)convertView.findViewById(R.id.tv_integral_opamount);
			holder.tv_nomore_message = (TextView)convertView.findViewById(R.id.tv_nomore_message);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A missing key yields "" through setDataToString, so only the marker row added by the
		// activity takes the first branch. Both visibilities are set in each branch because a
		// recycled view may last have shown the other kind of row.
		String temp = setDataToString(data.get(position).get("no_moer_msg"));
		if(!"".equals(temp)){
			holder.rl_integral_layout.setVisibility(View.GONE);
			holder.tv_nomore_message.setVisibility(View.VISIBLE);
		}else{
			holder.rl_integral_layout.setVisibility(View.VISIBLE);
			holder.tv_nomore_message.setVisibility(View.GONE);
			//赋值
			holder.tv_integral_optype.setText(""+data.get(position).get("oper_desc"));
			holder.tv_integral_opdate.setText(formatDate(""+data.get(position).get("oper_date")));//只取年月日
			holder.tv_integral_opamount.setText(""+data.get(position).get("oper_amount"));
		}
		
		return convertView;
	}
	
	public class ViewHolder {
		TextView tv_integral_optype = null;
		TextView tv_integral_opdate = null;
		TextView tv_integral_opamount = null;
		RelativeLayout rl_integral_layout = null;	
		public TextView tv_nomore_message;
	}
	
	//将Object值转换为String
	private String setDataToString(Object data){	
		if(data == null){
			return "";
		}else{
			return "" + data;
		}
	}
	
	/**
	 * 将时间字符串格式化，只保留到天数
	 * @param str 原始时间
	 * @return 
	 */
	@SuppressLint("SimpleDateFormat")
	private String formatDate(String str){
		// Parsing stops once the pattern is matched and ignores what follows, so a value with a
		// time part keeps only year, month and day. If parsing fails, the stack trace is printed
		// and null is returned.
		String pat1 = "yyyy-MM-dd";
		SimpleDateFormat sdf1 = new SimpleDateFormat(pat1);
		String time_part1 = null;
		try {
			Date data1 = sdf1.parse(str);
			time_part1 = sdf1.format(data1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time_part1;
	}
}
