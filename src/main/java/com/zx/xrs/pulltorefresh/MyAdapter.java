/*
 * Binds each investment product, given as a map of string keys, to one inflated row of a list, and
 * reuses rows through a holder stored as the view's tag. getView fills the text fields, picks
 * backgrounds and a status stamp from the pro_type, product_range and verify_status codes, and
 * attaches a button listener. On click, that listener either opens the novice product screen or
 * shows a quick-pay dialog that depends on whether the local SQLite store returns a user. The
 * update flag decides whether the last row shows the footer message.
 */
package com.zx.xrs.pulltorefresh;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zx.xrs.SQLite.SQLiteMethod;
import com.zx.xrs.invest.NoviceExclusiveActivity;
import com.zx.xrs.invest.QuickPayDialog;
import com.zx.xrs.invest.QuickPayMentUnLoginDialog;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.R;

import java.util.List;
import java.util.Map;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class MyAdapter extends BaseAdapter {
	
	// Static, so it is shared by every adapter instance; it keeps the first row's measured height,
	// and stays 0 until a first row is inflated.
	public static int height = 0;
	List<Map<String, Object>> data = null;

	Context context;
	SQLiteDatabase db = null;
	// Controls the footer text in getView: 0 shows message_text only on the last row, 1 hides it
	// on every row, and any other value leaves it as the recycled row had it.
	int update = 0;

	public MyAdapter(Context context, List<Map<String, Object>> data,int update) {
		this.context = context;
		this.data = data;
		this.update = update;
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
	@SuppressLint("NewApi")
	@Override
	public View getView( final int position, View convertView,
			ViewGroup parent) {
		// Kept in a field because the button listener later reads db to look up the logged-in
		// user.
		db = CommonUtils.create_SQLite(context, db);
		ViewHolder holder = null;
		// Only newly inflated rows look up their children; recycled rows get the same holder back
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.invest_details, null);
			
			holder.de_layout = (LinearLayout) convertView.findViewById(R.id.de_layout);
			if(height==0){
				height = GetWidth(holder.de_layout);
			}
			holder.product_range = (TextView) convertView
					.findViewById(R.id.product_range);
			holder.pro_name = (TextView) convertView.findViewById(R.id.pro_name);
			holder.plan_amount = (TextView) convertView
					.findViewById(R.id.plan_amount);
			holder.product_interest = (TextView) convertView
					.findViewById(R.id.product_interest);
			holder.total_period = (TextView) convertView
					.findViewById(R.id.total_period);
			holder.verify_status = (ImageView) convertView.findViewById(R.id.verify_status);
			holder.pro_per = (TextView) convertView.findViewById(R.id.pro_per);
			holder.message_text = (TextView) convertView.findViewById(R.id.message_text);
			holder.button = (Button) convertView.findViewById(R.id.button);
			convertView.setTag(holder);
			
		} 
		else {
			holder = (ViewHolder) convertView.getTag();
		}
			if (data != null && !"".equals(data)) {
				if (data.get(position) !=null && !"".equals(data.get(position))){
					// Each row map needs non-null values for every key read below, because
					// toString is called on each one.
					final String _pro_type = data.get(position).get("pro_type").toString();
				holder.de_layout.setVisibility(View.VISIBLE);
				holder.plan_amount.setText(data.get(position).get("plan_amount").toString() + "元");
				String _product_range = data.get(position).get("product_range").toString();
				// Type "3" gets the novice background and hides the amount; other types take their
				// background from product_range, and codes other than "1" or "2" keep the recycled
				// row's background.
				if("3".equals(_pro_type)){
					holder.product_range.setBackgroundResource(R.drawable.newhand);
					holder.plan_amount.setVisibility(View.INVISIBLE);
				}else{
					holder.plan_amount.setVisibility(View.VISIBLE);
					if("1".equals(_product_range)){
						holder.product_range.setBackgroundResource(R.drawable.blueview);
					}else if("2".equals(_product_range)){
						holder.product_range.setBackgroundResource(R.drawable.phone);
					}
				}
				String name = data.get(position).get("pro_name").toString();
				// Names of 15 or more characters are cut to their first 15 plus "...", so a
				// 20-character name shows 15 characters and an exact 15-character name also gets
				// the dots.
				if(name.length()>=15){
					holder.pro_name.setText(name.substring(0, 15) + "...");
				}else{
					holder.pro_name.setText(name);
				}
				holder.product_interest.setText(data.get(position)
						.get("product_interest").toString());
				holder.total_period.setText(data.get(position)
						.get("total_period").toString());
				
				holder.pro_per.setText("投资进度\t" 
						+ data.get(position).get("pro_per")	.toString() + "%");
				String verify_status = data.get(position).get("verify_status").toString();
				// Codes 7, 8 and 10 replace the range background, hide the button and progress,
				// and show a stamp image; 6 shows button and progress, and any other code shows
				// only the button.
				if(verify_status.equals("6")){
					holder.button.setVisibility(View.VISIBLE);
					holder.pro_per.setVisibility(View.VISIBLE);
					holder.verify_status.setVisibility(View.GONE);
				}else if(verify_status.equals("7")){
					holder.product_range.setBackgroundResource(R.drawable.qianblueview);
					holder.button.setVisibility(View.GONE);
					holder.pro_per.setVisibility(View.GONE);
					holder.verify_status.setVisibility(View.VISIBLE);
					holder.verify_status.setImageResource(R.drawable.overprint_syz);
				}else if(verify_status.equals("8")){
					holder.product_range.setBackgroundResource(R.drawable.qianblueview);
					holder.button.setVisibility(View.GONE);
					holder.pro_per.setVisibility(View.GONE);
					holder.verify_status.setVisibility(View.VISIBLE);
					holder.verify_status.setImageResource(R.drawable.overprint_ywc);
				}else if(verify_status.equals("10")){
					holder.product_range.setBackgroundResource(R.drawable.qianblueview);
					holder.button.setVisibility(View.GONE);
					holder.pro_per.setVisibility(View.GONE);
					holder.verify_status.setVisibility(View.VISIBLE);
					holder.verify_status.setImageResource(R.drawable.overprint_fhz);
				}else{
					holder.button.setVisibility(View.VISIBLE);
					holder.pro_per.setVisibility(View.GONE);
					holder.verify_status.setVisibility(View.GONE);
				}
				
				// A new listener is set on every bind, so a recycled button opens the product at
				// its current position; the casts require context to be an Activity.
				holder.button.setOnClickListener(new View.OnClickListener() {
					@SuppressLint("NewApi")
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public void onClick(View v) {
						String id = data.get(position).get("ptp_inve_product_id").toString();
						Intent intent = new Intent();
						if("3".equals(_pro_type)){
							intent.setClass(context, NoviceExclusiveActivity.class);
							intent.putExtra("ptp_inve_product_id",id);
							((Activity) context).startActivityForResult(intent, 100);
						}else{
							String user = SQLiteMethod.querys(db);
							if(user != null && !"".equals(user)){
								QuickPayDialog dialog = new QuickPayDialog(context,id);
								dialog.show(((Activity)context).getFragmentManager(), "QuickPayDialog");
							}else{
								QuickPayMentUnLoginDialog dialog = new QuickPayMentUnLoginDialog(context);
								dialog.show(((Activity)context).getFragmentManager(), "QuickPayMentUnLoginDialog");
							}
						}
					}
				});
			}else{
				holder.de_layout.setVisibility(View.GONE);
			}
			// This switch runs only when the row's map is non-null.
			switch (update) {
			   case 0:
					if(position == data.size()-1){
						holder.message_text.setVisibility(View.VISIBLE);
					}
					else
						holder.message_text.setVisibility(View.GONE);
			    break;
			   case 1:
					holder.message_text.setVisibility(View.GONE);
			    break;
			  }
		}else{
			// With no data list, the row hides its details and shows only the footer message.
			holder.de_layout.setVisibility(View.GONE);
			holder.message_text.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	// Measures the layout with no size limit in either direction and returns its measured height,
	// not its width.
	public int GetWidth(LinearLayout view){
		int w = View.MeasureSpec.makeMeasureSpec(0,
		     View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
		     View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		int _height = view.getMeasuredHeight();
		return _height;
	}

	// Caches the row's child views so rebinding skips findViewById.
	public class ViewHolder {
		LinearLayout de_layout;
		TextView product_range;
		TextView pro_name;
		TextView plan_amount;
		TextView product_interest;
		TextView total_period;
		ImageView verify_status;
		TextView pro_per;
		TextView message_text;
		Button button;
	}
}
