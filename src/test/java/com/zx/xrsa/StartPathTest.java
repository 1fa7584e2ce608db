/*
 * Tests the app's two start paths through Phone under Robolectric. A first run shows Welcome, and
 * its start button leads to MainActivity. A later run passes through SplashActivity to
 * MainActivity, whose notice line cycles the backend's notice titles and whose four tabs select
 * one icon at a time.
 */
package com.zx.xrsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPathTest {

	@Test
	public void firstRunShowsWelcomeThenMain() {
		Phone p = new Phone().start(true);
		assertTrue(p.top() instanceof Welcome);
		p.tap("btn_start");
		assertTrue(p.top() instanceof MainActivity);
		// The stack holds only MainActivity, so Welcome is no longer on it.
		assertEquals(1, p.stack.size());
	}

	@Test
	public void laterRunShowsSplashThenMainWithNoticesAndTabs() throws Exception {
		Phone p = new Phone().start(false);
		assertTrue(p.top() instanceof MainActivity);
		assertTrue(p.seen.contains("SplashActivity"));
		assertFalse(p.seen.contains("Welcome"));

		// The notice line shows each title the backend holds in turn (over 15 characters cut to 15 + "...").
		JSONArray notices = Phone.backend.state().seed.getJSONArray("notices");
		Set<String> expected = new HashSet<String>(), shown = new HashSet<String>();
		for (int i = 0; i < notices.length(); i++) {
			String t = notices.getJSONObject(i).getString("title");
			// A 20-character title becomes its first 15 characters plus "...".
			expected.add(t.length() > 15 ? t.substring(0, 15) + "..." : t);
		}
		for (int i = 0; i < notices.length(); i++) {
			// One reading every 4 seconds, once per notice; comparing sets ignores order and
			// repeated titles.
			shown.add(p.text("tv_visible"));
			p.looper.idleFor(4, TimeUnit.SECONDS);
		}
		assertEquals(expected, shown);

		String[] tabs = { "main", "contact_list", "friend", "account" };
		// Ends on main so the last check leaves the first tab selected; each tap must select only
		// its own ib_ icon.
		for (String tab : new String[] { "contact_list", "friend", "account", "main" }) {
			p.tap("re_" + tab);
			for (String t : tabs) {
				assertEquals(t.equals(tab), p.view("ib_" + t).isSelected());
			}
		}
		assertTrue(p.top() instanceof MainActivity);
	}
}
