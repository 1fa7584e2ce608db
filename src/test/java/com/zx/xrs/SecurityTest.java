package com.zx.xrs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.zx.xrsa.Phone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecurityTest {

	static String last(Phone p, String prefix) {
		String v = null;
		for (String l : Phone.backend.console()) {
			if (l.startsWith(prefix)) {
				v = l.substring(l.lastIndexOf(' ') + 1);
			}
		}
		return v;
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
		p.type("login_yanzhengma_edit", last(p, "Captcha (oper_type 1)"));
		p.tap("login_button");
		p.tap("my_account_set_safety");
		p.tap("safety_set_name");
		p.type("confirm_name_edit", "张三");
		p.type("confirm_number_edit", "11010519491231002X");
		p.type("confirm_duanxin_edit", last(p, "Captcha (oper_type 2)"));
		p.tap("confirm_button");
		p.dialog("确定");
		p.tap("safety_set_name");
		p.back();
		p.tap("safety_set_bank_card");
		p.tap("bind_bank_quick_pay");
		p.tap("quick_pay_bank");
		p.row("spinner_list_listView", 1);
		p.type("quick_pay_bank_card", "6222020200112233445");
		p.tap("quick_pay_button");
		p.dialog("确定");
		p.tap("bind_bank_quick_pay");
		p.back();
		p.tap("bind_bank_tixianka");
		p.tap("tixianka_bankName");
		p.row("spinner_list_listView", 2);
		p.tap("tixianka_bankCity");
		p.row("spinner_list_listView", 0);
		p.row("spinner_list_listView", 1);
		p.type("tixianka_zhihang_name", "北京海淀支行");
		p.type("tixianka_bank_editText", "6228480012345678901");
		p.tap("tixianka_button_duanxin");
		p.type("tixianka_edit_duanxin", last(p, "SMS to 13800000001"));
		p.tap("tixianka_button");
		p.dialog("确定");
		p.tap("bind_bank_tixianka");
		p.back();
		p.back();
	}

	static Phone login(String user, String pwd) {
		Phone p = new Phone();
		p.start(false);
		p.tap("re_account");
		p.tap("tv_yestoday");
		p.type("login_name_edit", user);
		p.type("login_password_edit", pwd);
		p.type("login_yanzhengma_edit", last(p, "Captcha (oper_type 1)"));
		p.tap("login_button");
		return p;
	}

	@Test
	public void explore2() {
		Phone p = login("13800000002", "abc123456");
		p.show = true;
		p.tap("my_account_set_safety");
		p.tap("safety_set_password");
		p.type("set_login_denglu_password_edit", "abc123456");
		p.type("set_login_denglu_new_password_edit", "abc654321");
		p.type("set_login_denglu_new_password1_edit", "abc654321");
		p.type("set_login_denglu_duanxin_edit", last(p, "Captcha (oper_type 3)"));
		p.tap("setting_password_button");
		p.dialog("确定");
		p.type("login_name_edit", "13800000002");
		p.type("login_password_edit", "abc123456");
		p.type("login_yanzhengma_edit", last(p, "Captcha (oper_type 1)"));
		p.tap("login_button");
		p.type("login_password_edit", "abc654321");
		p.type("login_yanzhengma_edit", last(p, "Captcha (oper_type 1)"));
		p.tap("login_button");
		p.tap("safety_set_jiaoyi");
		p.type("set_jiaoyi_set_password_edit", "trade123");
		p.type("set_jiaoyi_set_password1_edit", "trade123");
		p.tap("set_jiaoyi_set_duanxin_button");
		p.type("set_jiaoyi_set_duanxin_edit", last(p, "SMS to 13800000002"));
		p.tap("jiaoyi_setting_password_button");
		p.dialog("确定");
		p.tap("safety_set_shoushi");
		p.tap("hand_password_select_mTogBtn");
		p.gesture("gesture_container", "012");
		p.gesture("gesture_container", "0124");
		p.gesture("gesture_container", "0124");
		p.back();
		p.back();
		p.home();
		p.gesture("gesture_container", "0125");
		p.gesture("gesture_container", "0124");
	}
}
