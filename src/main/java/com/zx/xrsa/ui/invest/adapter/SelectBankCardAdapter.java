/*
 * Renders the payment choices for a purchase: row 0 is the account balance and later rows are bank
 * cards. getView recycles row views through a tagged Holder. For each checked row it works out
 * that row's payment from needPay and accountBalance, which are fixed at construction. Unchecked
 * rows hide the amount text.
 */
package com.zx.xrsa.ui.invest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.R;
import com.zx.xrsa.ui.invest.BankCarBeen;

import java.util.List;

/**
 * 选择银行卡适配器
 */
public class SelectBankCardAdapter extends BaseAdapter {
	private List<BankCarBeen> list;
	private Double accountBalance;
	private Double needPay;
	private Context context;
	/**
	 * Reassigned on every getView call, so it only refers to the row being bound at that moment.
	 */
	Holder holder = null;

	public SelectBankCardAdapter(List<BankCarBeen> list, Double accountBalance,
			Double needPay, Context context) {
		super();
		this.list = list;
		this.accountBalance = accountBalance;
		this.needPay = needPay;
		this.context = context;
	}

	@Override
	public int getCount() {
		return null == list ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_select_bank_card, null);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.item_select_bank_card_radioButton);
			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.item_select_bank_card_nameText);
			holder.textView = (TextView) convertView
					.findViewById(R.id.item_select_bank_card_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.checkBox.setChecked(list.get(position).getIsChecked());
		//选中的项需要计算支付金额
		if (list.get(position).getIsChecked().equals(true)) {
			// A card row checked together with the balance row pays only the shortfall. With
			// needPay 1000 and balance 300 the card shows 700; with balance 1200 it shows 0.00.
			if ((list.get(0).getIsChecked().equals(true)) && position != 0) {
				if (needPay > accountBalance) {
					//需要卡支付
					holder.textView.setText("支付\t"
							+ CommonUtils.m2(String.valueOf(needPay
									- accountBalance)));
				} else {
					holder.textView.setText("支付\t0.00");
				}
			} else {
				// The balance row pays the lesser of balance and needPay, e.g. 300 of 1000, and
				// shows the balance when the two are equal. A checked card row with the balance
				// row unchecked pays the full needPay.
				if ((list.get(0).getIsChecked().equals(true)) && position == 0) {
					//使用余额支付
					if(accountBalance > needPay){
						//余额够，支付金额为投资金额
						holder.textView.setText("支付\t"+CommonUtils.m2(String.valueOf(needPay)));
					}else{
						//不够支付，只能支付有的
						holder.textView.setText("支付\t"+CommonUtils.m2(String.valueOf(accountBalance)));
					}
					
				}else{
					holder.textView.setText("支付\t"
							+ CommonUtils.m2(String.valueOf(needPay)));
				}

			}
			
			holder.textView.setVisibility(View.VISIBLE);
		}else{
			//不符合支付的情况
			holder.textView.setVisibility(View.GONE);
		}
		// Row 0 shows only its name; card rows append the card number in parentheses.
		if (position == 0) {
			holder.nameTextView.setText(list.get(position).getBankName());
		} else {
			holder.nameTextView.setText(list.get(position).getBankName() + "("
					+ list.get(position).getBankNumber() + ")");
		}

		return convertView;
	}

	static class Holder {
		public CheckBox checkBox;
		public TextView nameTextView;
		public TextView textView;
	}

}
