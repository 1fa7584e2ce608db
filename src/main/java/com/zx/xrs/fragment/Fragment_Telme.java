/*
 * Shows the fragment_telme layout as a fragment; it is inflated against the container without
 * being attached, and has no other behavior.
 */
package com.zx.xrs.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zx.xrsa.R;

/**
 * 关于我们-联系我们
 */
public class Fragment_Telme extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_telme, container, false);
	}
}
