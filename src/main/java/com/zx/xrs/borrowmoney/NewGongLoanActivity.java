/*
 * Shows the fragment_new_gong_loan layout and nothing more; the view is inflated against the
 * container without being attached to it.
 */
package com.zx.xrs.borrowmoney;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zx.xrsa.R;

/**
 * 借款-新公贷（BorrowMoneyActivity的第5页）
 */
public class NewGongLoanActivity extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_new_gong_loan, container, false);
	}
}
