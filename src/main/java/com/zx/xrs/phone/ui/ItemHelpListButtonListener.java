/*
 * Click handler for a help-list entry: it resizes the holder's inner ListView to the summed height
 * of all adapter items and hides holder.three.
 */
package com.zx.xrs.phone.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 帮助中心收起
 */
public class ItemHelpListButtonListener implements View.OnClickListener {

	private HelpList.FirstListAdapter.Holder holder;
	private HelpList.SecondAdapter adapter;

	public ItemHelpListButtonListener(HelpList.FirstListAdapter.Holder holder,
			HelpList.SecondAdapter adapter) {
		this.holder = holder;
		this.adapter = adapter;
	}

	public void onClick(View v) {
		setPullLvHeight(holder.listView, 0, adapter);
		holder.three.setVisibility(View.GONE);
	}
	
	/**
	 * 重新设置listview高度
	 * @param pull
	 */
	private void setPullLvHeight(ListView pull,int acount,HelpList.SecondAdapter adapter) {
		int totalHeight = 0;
		int len = adapter.getCount();
		// Called here with 0, so every adapter item is measured; 3 would measure only the first
		// three items.
		if(acount==3){
			len = acount;
		}
        for (int i = 0; i < len; i++) {
            View listItem = adapter.getView(i, null, pull);
    		//测量子项高度
            listItem.measure(0, 0); 
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = pull.getLayoutParams();
        // Adds one divider between each pair of rows. For example, 4 rows of 50px with 2px
        // dividers give 200 + 3 × 2 = 206.
        params.height = totalHeight + (pull.getDividerHeight() * (pull.getCount() - 1));
        pull.setLayoutParams(params);
    }


}
