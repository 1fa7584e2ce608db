package com.zx.xrsa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiscScratch {
	void show(Phone p) { System.out.print(p.state(true)); }

	String captcha(Phone p) {
		String c = null;
		for (String l : Phone.backend.console()) if (l.startsWith("Captcha (oper_type 1)")) c = l.substring(l.indexOf(':') + 1).trim();
		return c;
	}

	@Test
	public void explore() throws Exception {
		Phone p = new Phone().start(false);
		show(p);
		p.tap("LayoutButton_card"); show(p);
		p.type("login_name_edit", "13800000001");
		p.type("login_password_edit", "abc123456");
		p.type("login_yanzhengma_edit", captcha(p));
		p.tap("login_button"); show(p);
		String[] jobs = System.getProperty("jobs", "").split(",");
		for (String j : jobs) {
			if (j.length() == 0) continue;
			for (String st : j.split(";")) {
				String[] a = st.split(":", 3);
				try {
				if (a[0].equals("tap")) p.tap(a[1]);
				else if (a[0].equals("row")) p.row(a[1], Integer.parseInt(a[2]));
				else if (a[0].equals("type")) p.type(a[1], a[2]);
				else if (a[0].equals("dialog")) p.dialog(a[1]);
				else if (a[0].equals("back")) p.back();
				} catch (Throwable t) { t.printStackTrace(System.out); }
				System.out.println(">>> " + st);
				show(p);
			}
		}
	}
}
