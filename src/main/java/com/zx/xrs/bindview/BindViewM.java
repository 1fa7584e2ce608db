package com.zx.xrs.bindview;

import android.app.Activity;

import java.lang.reflect.Field;

/**
 * Fills the activity's own fields marked @BindView with the views of their ids. Call it after
 * setContentView.
 */
public class BindViewM {

	public static void initBindView(Activity activity) {
		for (Field field : activity.getClass().getDeclaredFields()) {
			BindView bindView = field.getAnnotation(BindView.class);
			if (bindView == null) {
				continue;
			}
			field.setAccessible(true);
			try {
				field.set(activity, activity.findViewById(bindView.id()));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
}
