/*
 * Shows a dropdown list of the given strings just below an anchor view, as wide as that view.
 * Picking an entry writes it into the target TextView and closes the window. The popupWindow field
 * acts as the open-window marker, so repeated calls to setPopupWindow do nothing while a window is
 * showing.
 */
package com.zx.xrs.setting;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zx.xrsa.R;

/**
 * 新建一个PopupWindows类
 */ 
public class NewPopupWindow
{
	private Context context;
	private String[] strings;
	private View view;
	private TextView textView;
	private PopupWindow popupWindow;

	public NewPopupWindow(Context context, String[] strings, View view,
			TextView tv)
	{
		this.context = context;
		this.strings = strings;
		this.view = view;
		this.textView = tv;
	}

	public void setPopupWindow()
	{
		// Builds and shows the list only while no window is held. The field is cleared whenever
		// the window is dismissed.
		if (popupWindow == null)
		{
			LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.spinner_list_view, null);
			ListView listView = (ListView) layout
					.findViewById(R.id.spinner_list_listView);
			listView.setAdapter(new ArrayAdapter<String>(context,
					R.layout.list_spinner, strings));

			// The width is read when the method is called, so the anchor must already be laid out.
			// Before layout getWidth returns 0.
			int layoutWith = view.getWidth();
			popupWindow = new PopupWindow(view);
			popupWindow.setWidth(layoutWith);
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// A non-null background is needed on older Android releases for outside touches and
			// the back key to dismiss the window.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setContentView(layout);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
			{
				@Override
				public void onDismiss()
				{
					popupWindow = null;
				}
			});

			// The window is shown before the item listener is attached. This is harmless because
			// no tap can arrive until the current call returns.
			popupWindow.showAsDropDown(view, 0, 0);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id)
				{
					// The position indexes the same array the adapter was built from, so it maps
					// directly to the tapped string.
					textView.setText(strings[position]);
					popupWindow.dismiss();
					popupWindow = null;
				}
			});
		}

	}
}
