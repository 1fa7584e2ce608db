/*
 * Gives one inflated item per map. Each item shows a picture fetched by
 * HttpClientUtil.getIconBitmap from the map's subitem_url value and cached in mIcons by position.
 * If no picture is available, the error icon is shown.
 */
package com.zx.xrs.auditinformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.R;

import java.util.List;
import java.util.Map;

/**
 * One thumbnail per map, from its "subitem_url". The item at the select index gets a blue frame.
 * Each picture is fetched once, on first show, and kept.
 */
public class HorizontalListViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> mData;
	private Bitmap[] mIcons;
	private int selectIndex = -1;

	public HorizontalListViewAdapter(Context context, List<Map<String, Object>> data) {
		mContext = context;
		mData = data;
		// Bitmap cache slots, one per item in the list as given at construction.
		mIcons = new Bitmap[data.size()];
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.horizontal_list_item, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.img_list_item);
		if (mIcons[position] == null) {
			try {
				// The fetch runs inside getView; an HttpException leaves the slot null, so the
				// next getView for this position tries again.
				mIcons[position] = HttpClientUtil.getIconBitmap(mContext,
						CommonUtils.getO(mData.get(position), "subitem_url"));
			} catch (HttpException e) {
			}
		}
		if (mIcons[position] != null) {
			image.setImageBitmap(mIcons[position]);
		} else {
			image.setImageResource(R.drawable.icon_error);
		}
		// Non-selected views are set back to transparent, so a reused view drops an old highlight.
		convertView.setBackgroundColor(position == selectIndex ? 0xFF0E95EF : 0);
		return convertView;
	}

	/**
	 * Takes effect only when getView runs again, for example after notifyDataSetChanged.
	 */
	public void setSelectIndex(int index) {
		selectIndex = index;
	}
}
