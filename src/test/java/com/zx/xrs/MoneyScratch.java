package com.zx.xrs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.zx.xrsa.Phone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoneyScratch {

	static String last(String prefix) {
		String code = null;
		for (String l : Phone.backend.console()) if (l.startsWith(prefix)) code = l.substring(l.lastIndexOf(' ') + 1);
		return code;
	}

	@Test
	public void explore() {
		Phone p = new Phone();
		p.show = true;
		p.start(false);
		p.tap("re_account");
		p.tap("tv_yestoday");
		p.type("login_name_edit", "13800000001");
		p.type("login_password_edit", "abc123456");
		p.type("login_yanzhengma_edit", last("Captcha (oper_type 1)"));
		p.tap("login_button");
		p.tap("re_account");
		p.tap("account_eye_checkBox");
		p.tap("btn_body_open");
		p.tap("account_yestoday_money");
		p.tap("rewithdraw_plinelayout");
		p.tap("incomehis_plinelayout");
		p.tap("otherinfo_plinelayout");
		p.tap("replacecollect_accrual_prelativeLayout");
		p.tap("my_planearn_select");
		p.row("spinner_list_listView", 1);
		p.back();
		p.tap("hascollect_accrual_prelativeLayout");
		p.pull("ll_earnrecord_refreshview", "up");
		p.back();
		p.tap("rl_integral_layout");
		p.back();
		p.tap("tv_recharge_btn");
		p.back();
		p.tap("tv_withdraw_btn");
		p.tap("apply_extract_1_ET_city");
		p.row("spinner_list_listView", 0);
		p.row("spinner_list_listView", 1);
		p.tap("full_money_1_bankName");
		p.row("spinner_list_listView", 2);
	}
}
