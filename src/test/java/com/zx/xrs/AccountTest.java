package com.zx.xrs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.zx.xrsa.Phone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

	@Test
	public void explore() {
		Phone p = new Phone();
		p.show = true;
		p.start(false);
		p.tap("re_account");
		p.tap("tv_yestoday");
		p.tap("login_register_text");
		p.type("register_phone_edit", "13900000009");
		p.show = false;
		p.tap("register_duanxin_button");
		p.show = true;
		String code = null;
		for (String l : p.console()) if (l.startsWith("SMS to 13900000009")) code = l.substring(l.lastIndexOf(' ') + 1);
		p.type("register_password_edit", "abc12345");
		p.type("register_queren_edit", "abc12345");
		p.type("register_duanxin_edit", code);
		p.tap("register_check");
		p.tap("register_button");
		p.tap("tv_yestoday");
	}
}
