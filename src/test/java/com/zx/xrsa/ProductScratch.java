package com.zx.xrsa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductScratch {
	void pr(Phone p) { System.out.print(p.state(true)); shot(p); }
	int n;
	void shot(Phone p) {
		try {
			android.app.Activity a = p.top();
			android.view.View d = a.getWindow().getDecorView();
			android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(d.getWidth(), d.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
			d.draw(new android.graphics.Canvas(b));
			java.io.FileOutputStream o = new java.io.FileOutputStream("/tmp/bld-product/s" + (++n) + ".png");
			b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); o.close();
			System.out.println("shot /tmp/bld-product/s" + n + ".png");
		} catch (Exception e) { System.out.println(e); }
	}
	void login(Phone p) {
		p.tap("re_account"); p.tap("tv_yestoday");
		String cap = null;
		for (String l : Phone.backend.console()) if (l.startsWith("Captcha (oper_type 1)")) cap = l.substring(l.indexOf(':') + 1).trim();
		p.type("login_name_edit", "13800000001"); p.type("login_password_edit", "abc123456"); p.type("login_yanzhengma_edit", cap);
		p.tap("login_button");
	}

	@Test
	public void explore() throws Exception {
		Phone p = new Phone().start(false);
		login(p);
		p.tap("re_contact_list");
		p.row("content_view", 1);
		p.tap("btv_immediate_investment"); pr(p);
		p.type("et_invest_money", "250"); p.tap("btn_confirmbid_invest"); pr(p);
		p.type("et_invest_money", "1000"); pr(p);
		p.tap("btn_confirmbid_invest"); pr(p);
		p.tap("cb_redpackage_money"); p.tap("cb_account_money"); pr(p);
		p.tap("btn_confirm_pay"); pr(p);
		System.out.println("BAL " + Phone.backend.state().user("13800000001").balance + " SOLD " + Phone.backend.state().product("102").sold);
		p.tap("btv_investsuccess_confirm"); pr(p);
	}
}
