/*
 * Toggles a help entry's inner ListView between showing only its first three items and showing all
 * of them. On each click, getListHeight compares the list's current height with the full height of
 * all items. The result decides which height setPullLvHeight applies and whether holder.three is
 * shown.
 */
package com.zx.xrs.phone.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 帮助中心li的子项点击事件
 */
public class ItemHelpListListener implements View.OnClickListener {

	private HelpList.FirstListAdapter.Holder holder;
	private HelpList.SecondAdapter adapter;

	public ItemHelpListListener(HelpList.FirstListAdapter.Holder holder,
			HelpList.SecondAdapter adapter) {
		this.holder = holder;
		this.adapter = adapter;
	}

	public void onClick(View v) {
		// If the list is already at full height, it shrinks to three rows and shows holder.three;
		// otherwise it expands to all rows and hides it.
		if(getListHeight(holder.listView, adapter)){
			setPullLvHeight(holder.listView,3,adapter);
			holder.three.setVisibility(View.VISIBLE);
		}else{
			setPullLvHeight(holder.listView,0,adapter);
			holder.three.setVisibility(View.GONE);
		}
	}

	/**
	 * 重新设置listview高度
	 * @param pull
	 */
	private void setPullLvHeight(ListView pull,int acount,HelpList.SecondAdapter adapter) {
		int totalHeight = 0;
		int len = adapter.getCount();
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
        // With three rows, 2 dividers are added. For example, 3 × 50px plus 2 × 2px gives 154.
        params.height = totalHeight + (pull.getDividerHeight() * ((acount==3 ? len : pull.getCount()) - 1));
        pull.setLayoutParams(params);
    }
	
	// 当前高度不小于全部展开的高度时返回true
	private Boolean getListHeight(ListView pull,HelpList.SecondAdapter adapter) {
		int totalHeight = 0;
		int len = adapter.getCount();
        for (int i = 0; i < len; i++) {
            View listItem = adapter.getView(i, null, pull);
    		//测量子项高度
            listItem.measure(0, 0); 
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = pull.getLayoutParams();
        // Uses the same sum as a full expansion. Any height at or above it counts as expanded and
        // returns true.
        if(params.height<(totalHeight + (pull.getDividerHeight() * (pull.getCount() - 1)))){
        	return false;
        }else{
        	return true;
        }
    }

}
