package com.zx.xrsa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CurrentScratch {
	void pr(Phone p) { System.out.print(p.state(true)); }

	@Test
	public void explore() throws Exception {
		Phone p = new Phone().start(false);
		p.tap("re_contact_list"); p.tap("pop_all"); pr(p);
		p.row("contactlist_spinner_list_listView", 3); pr(p);
		p.row("content_view", 0); pr(p);
		p.tap("login_button"); pr(p);
		String cap = null;
		for (String l : Phone.backend.console()) if (l.startsWith("Captcha (oper_type 1)")) cap = l.substring(l.indexOf(':') + 1).trim();
		p.type("login_name_edit", "13800000001"); p.type("login_password_edit", "abc123456"); p.type("login_yanzhengma_edit", cap);
		p.tap("login_button"); pr(p);
		p.type("roll_surplus_amount_format", "12000"); pr(p);
		p.tap("current_button"); pr(p);
		p.tap("invest_current_pay_details_pay_way"); pr(p);
		p.row("select_bank_card_list", 1); pr(p);
		p.type("quick_pay_more_name", "张三").type("quick_pay_more_id", "110101199003071233").tap("quick_pay_more_bank"); pr(p);
		p.row("spinner_list_listView", 0).type("quick_pay_more_bank_id", "6222020200112233445").tap("quick_pay_more_button"); pr(p);
		p.dialog("确定"); pr(p);
		p.back(); pr(p);
		p.row("select_bank_card_list", 0); pr(p);
		p.tap("select_bank_card_button"); pr(p);
		p.tap("invest_current_pay_details_button"); pr(p);
		System.out.println(Phone.backend.state().user("zhangsan").balance);
	}
}
