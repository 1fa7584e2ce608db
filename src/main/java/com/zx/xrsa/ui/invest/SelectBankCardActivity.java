/*
 * Shows a selectable list whose row 0 is the account balance and whose other rows are quick-pay
 * bank cards fetched from the server, then hands the choice back to the calling screen as a
 * result. onResume rebuilds everything through inItView: a fresh list, a synchronous fetch in
 * getMsg that appends cards to that shared list field, the balance row at index 0, and an initial
 * check state taken from the "select" extra. Taps toggle the balance row on its own and allow at
 * most one card. The footer row starts the quick-pay setup, and its target depends on the
 * real-name check in getConfirmName. The confirm button turns the checked rows into result extras.
 */
package com.zx.xrsa.ui.invest;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.phone.ui.QuickPayActivity;
import com.zx.xrs.phone.ui.QuickPayMain;
import com.zx.xrs.phone.ui.QuickPayMore;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.R;
import com.zx.xrsa.ui.invest.adapter.SelectBankCardAdapter;
import com.zx.xrsa.util.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 银行卡选择界面
 * */
public class SelectBankCardActivity extends BaseActivity{
	private Button retButton;
	private TextView AdminButton;		//银行卡管理
	private Button button;//确定
	private List<BankCarBeen> list;	//银行卡列表
	private SelectBankCardAdapter selectBankCardAdapter;
	/**
	 * Read from the starting intent, with 0.00 as the default, and only passed on to the adapter.
	 */
	private Double accountBalance,needPay;			//账户余额  需付款金额
	/**
	 * Initial selection mode from the "select" extra, handled for 0 to 3. Any other value leaves
	 * every row unchecked.
	 */
	private int selectID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_select_bank_card);
		// Full width, height wrapped to the content, so the screen sizes itself like a dialog.
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);//大小自适应
	}
	@Override
	protected void onResume() {
		// Runs on every resume, so the card list is fetched again and the checked state is reset
		// from the intent extras. Toggles made before leaving the screen, for example to manage
		// cards, are lost.
		inItView();
		super.onResume();
	}
	//初始化界面
	private void inItView() {
		retButton=(Button)findViewById(R.id.select_bank_card_back_btn);
		AdminButton=(TextView)findViewById(R.id.select_bank_card_administration_text);
		button=(Button)findViewById(R.id.select_bank_card_button);
		accountBalance=getIntent().getDoubleExtra("accountBalance",0.00);
		needPay = getIntent().getDoubleExtra("needPay",0.00);
		selectID=getIntent().getIntExtra("select",0);
		System.out.println("selectID"+selectID);
		// Must exist before getMsg, which appends the fetched cards straight into this field.
		list = new ArrayList<BankCarBeen>();
		getMsg();
		//账户余额
		BankCarBeen bankCarBeen=new BankCarBeen("账户余额","","",false);
		// Inserted after the cards are appended, so the balance is index 0 and cards occupy
		// indices 1 to size-1. Its bank id is empty.
		list.add(0,bankCarBeen);
		switch (selectID) {
		//根据需要进行选中设置
		case 0://没有选定卡与账户余额 设定为快捷支付
			// With no cards, list.size() is 1 and modes 0 and 3 check nothing. Mode 1 then checks
			// only the balance.
			if (list.size()>1) {
				list.get(1).setIsChecked(true);
			}
			break;
		case 1://选择了快捷支付
			list.get(0).setIsChecked(true);
			if (list.size()>1) {
				list.get(1).setIsChecked(true);
			}
			break;
		case 2://选中了第一项 账户余额
			list.get(0).setIsChecked(true);
			break;
		case 3://默认选中第一条银行卡
			if (list.size()>1) {
				list.get(1).setIsChecked(true);
			}
			break;
		}
		ListView listView = (ListView) findViewById(R.id.select_bank_card_list);
		View footView = LayoutInflater.from(this).inflate(R.layout.item_select_bank_card_foot, null);
		// The same ListView survives repeated onResume calls, so the footer is added once. Its
		// adapter position equals list.size().
		if (listView.getFooterViewsCount()==0) {
			listView.addFooterView(footView, null, true);
		}
		selectBankCardAdapter=new SelectBankCardAdapter(list,accountBalance,needPay,this);
		listView.setAdapter(selectBankCardAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {//点击余额 选中或不选中
				if (position==0) {
					if (list.get(position).getIsChecked().equals(false)) {
						list.get(position).setIsChecked(true);
					}else{
						list.get(position).setIsChecked(false);
					}
					selectBankCardAdapter.notifyDataSetChanged();
				}
				// Card rows are exclusive. Tapping a checked card clears it, leaving no card
				// selected. Tapping another card clears every index from 1 up, then checks the
				// tapped one. Example: cards at 1 and 2 with 1 checked, tap 2, so 1 is cleared and
				// 2 is set. The balance row keeps its state.
				if (position==0||position==list.size()) {
				}else {//只能单选 
					if (list.get(position).getIsChecked().equals(true)) {
						list.get(position).setIsChecked(false);
					} else {
						for (int i = 0; i < list.size(); i++) {
							if (i != 0) {
								list.get(i).setIsChecked(false);
							}
						}
						list.get(position).setIsChecked(true);
					}
					selectBankCardAdapter.notifyDataSetChanged();
				}
				if (position==list.size()) {//点击快捷支付 建立链接
					// getConfirmName makes a blocking request. A verified user goes to
					// QuickPayActivity, anything else, including a failed request, goes to
					// QuickPayMore.
					if (getConfirmName()) {
						 Intent intent=new Intent(SelectBankCardActivity.this,QuickPayActivity.class);
						 startActivity(intent);
					}else {
						Intent intent=new Intent(SelectBankCardActivity.this,QuickPayMore.class);
						startActivity(intent);
					}			
				}
			}
		});
		retButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		AdminButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SelectBankCardActivity.this,QuickPayMain.class);
				startActivity(intent);
			}
		});
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {//传参数给下个页面及 是否选中账户余额 支付类型  选中银行卡名称 id
				String bankName="";
				String isAccount="";
				String bankID="";
				// isAccount is "1" or "0" from row 0. The last checked card supplies bankName as
				// "name(number)" and bankID. With no card checked, both stay empty strings.
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getIsChecked().equals(true)) {
						if (i==0) {
							//余额
							isAccount="1";
						}else {
							//银行卡
							bankName=list.get(i).getBankName()+"("+list.get(i).getBankNumber()+")";
							bankID=list.get(i).getBankId();
						}
					}else {
						if (i==0) {
							isAccount="0";
						}
					}
				}
				Intent returnIntent = new Intent();
				returnIntent.putExtra("bankName",bankName);  
				returnIntent.putExtra("bankID",bankID);
				returnIntent.putExtra("isAccount",isAccount);
				// The caller receives result code 0 together with these three extras.
				setResult(0, returnIntent);
				finish();
			}
		});
	}
	//获取银行卡列表
	private void getMsg() {
		List<BankCarBeen> cardList = new ArrayList<BankCarBeen>();
		try {
			Map<String, String> map = new HashMap<String, String>();
			String response = HttpClientUtil.getMsg(this,
					"/mobile/user/getQkPayCardInfo.app", map);
			Map<String, Object> cardMap = HttpClientUtil.handleMsg(
					response, Map.class);
			// Cards are added only when is_bind_pay_card is "1". Otherwise only the balance row
			// will be shown.
			if ((cardMap != null)
					&& (CommonUtils.getO(cardMap, "is_bind_pay_card").equals(
							"1"))) {
				List<Map<String, Object>> banks = (List<Map<String, Object>>) cardMap
						.get("cards");
				for (int i = 0; i < banks.size(); i++) {
					// Every card map must contain bank_full_name, bank_card_num and
					// ptp_user_bank_card_id, because toString is called on each lookup.
					BankCarBeen bankCarBeen = new BankCarBeen(banks.get(i).get("bank_full_name").toString(), banks.get(i).get("bank_card_num").toString(), banks.get(i).get("ptp_user_bank_card_id").toString(), false);
					list.add(bankCarBeen);
				}
			}

		} catch (HttpException httpException) {
			httpException.printStackTrace();
		} catch (ConnectTimeoutException connectTimeoutException) {
			connectTimeoutException.printStackTrace();
		}
	}
	//判断是否实名认证
	private Boolean getConfirmName() {
		String response = "";
		Boolean relat = false;
		Map<String, String> param = new HashMap<String, String>();
		try {
			response = HttpClientUtil.getMsg(this,
					"/mobile/user/getRealNameVerifyInfo.app", param);
			Map<String, String> verifyMap = HttpClientUtil
					.handleMsg(response, Map.class);
			if (verifyMap != null) {
				String verifyname = verifyMap.get("user_name");
				// 是否实名认证：1已认证，其他值为未认证
				if (verifyMap.get("is_realname_verify").equals("1")) {
					relat = true;
				} else {
					relat = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			relat = false;
		}
		return relat;
	}
}
