/*
 * Builds the rows of the certificate list from maps produced by RedgiftActivity's JSON parsing. A
 * map holding the no_moer_msg key becomes the end-of-list row; any other map becomes a card with
 * an icon chosen by certi_type, a two-line source label, an expiry line and, for type 1, an
 * amount. Cards of types other than 0 and 1, and type-1 cards worth at least 5, open a
 * ShareRedgiftDialog on click with the row's id, amount and type. The context must be an Activity,
 * since the constructor and the click handler cast it to one.
 */
package com.zx.xrs.cardpacket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zx.xrsa.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

@SuppressLint({"InflateParams", "NewApi","ViewHolder"})
public class RedgiftAdapter extends BaseAdapter{
	Context context;
	List<Map<String, Object>> data = null;
	// Left padding in pixels for the type-1 amount text, computed once from the screen width.
	private int width = 0;
	
	public RedgiftAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
		
		DisplayMetrics dMetrics = new DisplayMetrics(); 
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        // Example: a screen 1080 pixels wide gives 1080 / 3.5 = 308.57, truncated to 308.
        width = (int) (dMetrics.widthPixels / 3.5);
	}
	
	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	// A new row is inflated on each call, so every row starts from the layout defaults; its holder
	// is stored as the view tag.
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.listitem_redgift, null);

		holder.rl_redgift_layout = (RelativeLayout) view.findViewById(R.id.rl_redgift_layout);
		holder.iv_redgift_pic = (ImageView) view.findViewById(R.id.iv_redgift_pic);
		holder.tv_getway_name = (TextView) view.findViewById(R.id.tv_getway_name);
		holder.tv_redgift_time = (TextView) view.findViewById(R.id.tv_redgift_time);
        holder.tv_redgift_amount = (TextView) view.findViewById(R.id.tv_redgift_amount);
		holder.tv_redgift_nomore_info = (TextView) view.findViewById(R.id.tv_redgift_nomore_info);
		view.setTag(holder);
		
		if(data.get(position).get("no_moer_msg") != null){
		    holder.rl_redgift_layout.setVisibility(View.GONE);
		    holder.tv_redgift_nomore_info.setVisibility(View.VISIBLE);
		}else{
		    holder.rl_redgift_layout.setVisibility(View.VISIBLE);
            holder.tv_redgift_nomore_info.setVisibility(View.GONE);
            setListViewInfo(holder, data.get(position));
            
            // Card rows must carry certi_type as an integer string, and clickable ones also need
            // ptp_user_certi_id and ava_amount. Example: type 1 with amount 4.5 gets no listener,
            // type 1 with 5 does, type 0 never does, type 3 always does.
            final int type = Integer.parseInt(data.get(position).get("certi_type").toString());
            if((type != 0 && type != 1) || (type == 1 && Double.valueOf(data.get(position).get("ava_amount").toString()) >= 5)){
                // The values are captured now, so the dialog receives what the row held when it
                // was built.
                final String cid = data.get(position).get("ptp_user_certi_id").toString();
                final String amount = data.get(position).get("ava_amount").toString();
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareRedgiftDialog dialog = new ShareRedgiftDialog(context);
                        Bundle args = new Bundle();
                        args.putString("amount", amount);
                        args.putString("cid", cid);
                        args.putInt("type", type);
                        dialog.setArguments(args);
                        // The dialog is shown through the host activity's fragment manager, which
                        // is why the context is cast to Activity.
                        dialog.show(((Activity) context).getFragmentManager(), "RedPackeageDialog");
                    }
                });
            }
		}
		
		return view;
	}
	
	// Types outside 0 to 5 leave pic null, which clears the icon background; types 2 and 3 share
	// one icon.
	private void setListViewInfo(ViewHolder holder, Map<String, Object> map){
        Resources resource = context.getResources();
        Integer certi_type = Integer.parseInt(map.get("certi_type").toString());
        
        Drawable pic = null;
        switch (certi_type) {
			case 0:
				pic = resource.getDrawable(R.drawable.xinshouliquan); break; //新手专属优惠
			case 1:
				pic = resource.getDrawable(R.drawable.hongbao); break; //红包
			case 2:
				pic = resource.getDrawable(R.drawable.tixian); break; //提现券--抵扣现金
			case 3:
				pic = resource.getDrawable(R.drawable.tixian); break; //电话费券
			case 4:
				pic = resource.getDrawable(R.drawable.choujiang); break; //抽奖券
			case 5:
				pic = resource.getDrawable(R.drawable.chongzhi); break; //充值优惠券
		}
        holder.iv_redgift_pic.setBackground(pic);
        
        // A non-empty get_way_msg is split into two lines of up to two characters each. A shorter
        // value shows what it has. Example: "ABCDEF" shows "AB\nCD".
        String temp = setDataToString(map.get("get_way_msg"));
        if(!"".equals(temp)){
            int len = temp.length();
            holder.tv_getway_name.setText(temp.substring(0, Math.min(2, len))+"\n"+temp.substring(Math.min(2, len), Math.min(4, len)));
        }else{
            // Fallback label used when the source name is missing or empty.
            holder.tv_getway_name.setText("平台\n发放");
        }
        
        // The end date is shown as stored, after the label.
        holder.tv_redgift_time.setText("有效期至"+setDataToString(map.get("valid_end_date")));
        // Only type-1 rows get an amount; the padding pushes it width pixels right and 50 pixels
        // down.
        if(certi_type == 1){
            holder.tv_redgift_amount.setPadding(width, 50, 0, 0);
            holder.tv_redgift_amount.setText("¥" + setDataToString(map.get("ava_amount")));
        }
    }
	
	// null becomes an empty string; anything else uses its string form.
	private String setDataToString(Object data){
	    return data == null ? "" : data + "";
	}
	
	// Splits a value in yyyy-MM-dd HH:mm:ss form into its date and time on two lines. Empty input
	// gives an empty string; text that fails to parse prints a stack trace and gives null.
	@SuppressLint("SimpleDateFormat")
    private String formatDate(String str) {
        String s;
        if ("".equals(str)) {
            s = "";
        } else {
            s = null;
            SimpleDateFormat sdf1 = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat sd2 = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sd3 = new SimpleDateFormat("HH:mm:ss");
            try {
                Date date  = sdf1.parse(str);
                String time_part1 = sd2.format(date); //时间的日期部分
                String time_part2 = sd3.format(date);  //时间的时分秒部分
                s = time_part1+"\n"+time_part2;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return s;
    }

	// Holds the view references of one row.
	public class ViewHolder {
		private RelativeLayout rl_redgift_layout            = null;
		private ImageView iv_redgift_pic                    = null;
		private TextView tv_getway_name                     = null;
		private TextView tv_redgift_time                    = null;
		private TextView tv_redgift_amount                  = null;
		private TextView tv_redgift_nomore_info             = null;
	}
}
