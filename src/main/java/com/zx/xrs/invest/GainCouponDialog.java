/*
 * Shows a dialog with no title and a transparent window, holding a ListView of strings drawn by
 * GainCouponAdapter. The context and items come only from the two-argument constructor and are
 * read in onCreateView. The item click listener is empty, so taps do nothing.
 */
package com.zx.xrs.invest;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zx.xrsa.R;

import java.util.List;

@SuppressLint({"NewApi", "ValidFragment"})
/**
 * 可领取抵扣卷
 */
public class GainCouponDialog extends DialogFragment{
	
	private Context context;
	
	private ListView lv_gain_coupon = null;
	
	private List<String> listItems = null;
	
	// Public no-arg constructor the framework uses when it recreates the fragment; context and
	// listItems stay null then.
	public GainCouponDialog(){}
	
	public GainCouponDialog(Context context , List<String> listItems){
		this.context = context;
		this.listItems = listItems;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Transparent window background, so only the inflated layout's own drawing shows.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// attachToRoot is false because the dialog attaches the returned view itself.
		View view = inflater.inflate(R.layout.dialog_gain_coupon, container,false);
		lv_gain_coupon = (ListView)view.findViewById(R.id.lv_gain_coupon);
		GainCouponAdapter adapter = new GainCouponAdapter(context, listItems);
		lv_gain_coupon.setAdapter(adapter);
		lv_gain_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
			}
			
		});
		return view;
	}
	
	
}
