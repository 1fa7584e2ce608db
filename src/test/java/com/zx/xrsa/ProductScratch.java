package com.zx.xrsa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductScratch {
	void pr(Phone p) { System.out.print(p.state(true)); }

	@Test
	public void explore() throws Exception {
		Phone p = new Phone().start(false);
		p.tap("re_account"); p.tap("tv_yestoday"); pr(p);
		String cap = null;
		for (String l : Phone.backend.console()) if (l.startsWith("Captcha (oper_type 1)")) cap = l.substring(l.indexOf(':') + 1).trim();
		p.type("login_name_edit", "13800000001"); p.type("login_password_edit", "abc123456"); p.type("login_yanzhengma_edit", cap);
		p.tap("login_button"); pr(p);
		p.tap("re_contact_list"); pr(p);
	}
}
