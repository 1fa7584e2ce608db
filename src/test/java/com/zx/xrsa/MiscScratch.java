package com.zx.xrsa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiscScratch {
	int n;
	void show(Phone p) {
		System.out.print(p.state(true));
		android.app.Activity a = p.top();
		if (a == null || a.getWindow().getDecorView().getWidth() == 0) return;
		android.view.View d = a.getWindow().getDecorView();
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(d.getWidth(), d.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		android.graphics.Canvas c = new android.graphics.Canvas(b);
		d.draw(c);
		android.app.Dialog dl = p.dialog();
		if (dl != null && dl.getWindow().getDecorView().getWidth() > 0) {
			android.view.View dv = dl.getWindow().getDecorView();
			c.drawColor(0x99000000);
			c.translate((b.getWidth() - dv.getWidth()) / 2f, (b.getHeight() - dv.getHeight()) / 2f);
			dv.draw(c);
		}
		try {
			java.io.FileOutputStream out = new java.io.FileOutputStream(String.format("/tmp/misc-scratch/%02d.png", ++n));
			b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("shot " + n);
		} catch (Exception e) { throw new RuntimeException(e); }
	}

	String captcha(Phone p) {
		String c = null;
		for (String l : Phone.backend.console()) if (l.startsWith("Captcha (oper_type 1)")) c = l.substring(l.indexOf(':') + 1).trim();
		return c;
	}

	@Test
	public void explore() throws Exception {
		Phone p = new Phone().start(false);
		show(p);
		if (!Boolean.getBoolean("nologin")) {
		p.tap("LayoutButton_card"); show(p);
		p.type("login_name_edit", "13800000001");
		p.type("login_password_edit", "abc123456");
		p.type("login_yanzhengma_edit", captcha(p));
		p.tap("login_button"); show(p);
		}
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
				else if (a[0].equals("edit")) { java.util.List<android.view.View> l = new java.util.ArrayList<android.view.View>(); p.collect(p.dialog().getWindow().getDecorView(), null, l); for (android.view.View v : l) if (v instanceof android.widget.EditText) ((android.widget.EditText) v).setText(a[1]); p.step(); }
				} catch (Throwable t) { t.printStackTrace(System.out); }
				System.out.println(">>> " + st);
				show(p);
			}
		}
	}
}
