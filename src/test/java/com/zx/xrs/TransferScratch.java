package com.zx.xrs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.zx.xrsa.Phone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransferScratch {
	@Test
	public void explore() throws Exception {
		Phone p = new Phone();
		p.start(false);
		TransferTest.logIn(p, "13800000001");
		p.show = true;
		p.tap("re_main");
		p.tap("LayoutButton_transfer");
		p.row("lv_transferlist", 0);
		p.type("et_invest_money", "300");
		p.tap("btn_confirmbid_invest");
		p.tap("cb_transfer_accountmoney");
		p.tap("btn_confirm_pay");
		p.tap("btv_investsuccess_confirm");
		p.back(); p.back(); p.back(); p.back();
		p.tap("re_account");
		p.tap("re_investrecord");
		p.row("content_view", 0);
		p.tap("rl_transfer_memo");
		p.back();
		p.tap("btn_transfer");
		p.back(); p.back();
		p.row("content_view", 3);
		p.tap("btn_transfer");
		p.tap("tab_2");
	}
}
