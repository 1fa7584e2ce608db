/*
 * Shows the fragment_new_li_loan layout and nothing more; the view is inflated against the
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
 * 借款-新丽贷（BorrowMoneyActivity的第4页）
 */
public class NewLiLoanActivity extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_new_li_loan, container, false);
	}
}
