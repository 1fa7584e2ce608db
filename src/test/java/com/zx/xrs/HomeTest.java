/*
 * Drives the home tab and the screens it opens through the Phone harness. The tests use the
 * backend's HomeApi and State to seed red packets, set unread flags and fix the date. They act
 * through taps, pulls, shakes and looper idling, and check the top activity, view texts and
 * visibility, and users' balances. Some tests set HomeApi.today, and the @After method puts it
 * back to null after every test. The helpers build list and grid item views straight from their
 * adapters, log in as the seed user and write QR pictures.
 */
package com.zx.xrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zx.xrsa.Phone;
import com.zx.xrsa.R;

import backend.HomeApi;
import backend.State;

/** The home tab and its own screens (notices, activities, red packets, sign-in) against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

	@After
	public void realDate() {
		HomeApi.today = null;
	}

	@Test
	public void homeTabShowsBannersNoticesMarksAndOpensItsTiles() throws Exception {
		if (Phone.backend != null) {
			Phone.backend.dropSessions(); // a new user: no log-in left from an earlier test
		}
		Phone p = new Phone().start(false);
		assertEquals(5, ((ViewPager) p.view("cycle_viewpager")).getAdapter().getCount()); // 3 banners and 2 copies
		assertEquals(3, ((android.view.ViewGroup) p.view("cycle_viewpager_indicator")).getChildCount());
		// The shown notice has to be one of the seeded titles; which one depends on how far the
		// cycle has run.
		assertTrue(Phone.backend.state().seed.getJSONArray("notices").toString().contains("\"" + p.text("tv_visible") + "\""));
		assertEquals("登录/注册", p.text("item_11"));
		// Logged out, the first two tiles lead to LoginActivity; the test checks them again after
		// logging in.
		String[][] tiles = { { "LayoutButton_FullMoney", "LoginActivity" }, { "LayoutButton_card", "LoginActivity" },
				{ "LayoutButton_transfer", "TransferListActivity" }, { "LayoutButton_help", "HelpAndFeedback" },
				{ "LayoutButton_borrow", "BorrowMoneyActivity" }, { "LayoutButton_AboutWe", "AboutWe" } };
		for (String[] t : tiles) {
			p.tap(t[0]);
			// The tile id is the failure message, naming the tile that opened the wrong screen.
			assertEquals(t[0], t[1], p.top().getClass().getSimpleName());
			p.back();
		}

		// The QR scan opens registration with the scanned referrer.
		p.tap("erweima").camera(qr("13800000002"));
		assertEquals("RegisterActivity", p.top().getClass().getSimpleName());
		assertEquals("13800000002", p.text("register_referee_edit"));
		p.back();

		// Logged in, the marks follow the user's unread flags and the tiles open their screens.
		State.User u = Phone.backend.state().user("13800000001");
		String[] flags = { "account_staus", "invest_status", "intro_msg_status", "invest_assign_status", "certi_status" };
		String[] marks = { "item11cycle", "item21cycle", "item22cycle", "item12cycle", "item41cycle" };
		// Odd indices get "1" and even ones "0", so marks 1 and 3 should show and the other three
		// stay hidden.
		for (int i = 0; i < flags.length; i++) {
			u.info.put(flags[i], i % 2 == 1 ? "1" : "0"); // the hidden friend and account tabs clear their own flags
		}
		logIn(p);
		assertEquals("账户", p.text("item_11"));
		for (int i = 0; i < marks.length; i++) {
			assertEquals(marks[i], i % 2 == 1 ? View.VISIBLE : View.GONE, p.view(marks[i]).getVisibility());
		}
		p.tap("LayoutButton_FullMoney");
		assertEquals("FullMoneyVerify", p.top().getClass().getSimpleName());
		p.back().tap("LayoutButton_card");
		assertEquals("RedgiftActivity", p.top().getClass().getSimpleName());
	}

	@Test
	public void aRedPacketIsSplitOnceIntoTheBalance() throws Exception {
		Phone p = new Phone().start(false);
		State.User u = Phone.backend.state().user("13800000001");
		// A 10.00 packet of three shares for this user, added before login so the home tab offers
		// it.
		HomeApi.packet(Phone.backend.state(), "t1", "新年快乐", "10.00", 3, u.id);
		logIn(p);
		// Read after login, so only the split can change it from here.
		BigDecimal before = u.balance;
		p.tap("imbtn_redbag");
		assertEquals("RedBag_OpenActivity", p.top().getClass().getSimpleName());
		assertEquals("新年快乐", p.text("textView2"));
		p.tap("apart_redbag");
		assertEquals("RedBag_RobList", p.top().getClass().getSimpleName());
		BigDecimal got = new BigDecimal(p.text("textView1"));
		// The share amount varies, so only its range is checked: above zero and at most the
		// packet's 10.00.
		assertTrue(got.signum() > 0 && got.compareTo(new BigDecimal("10.00")) <= 0);
		assertEquals(before.add(got), u.balance);
		assertEquals(got + "元", p.text("moneyme"));
		assertEquals(1, ((AdapterView<?>) p.view("listview")).getCount());
		// The split list shows the phone masked in the middle: 13800000001 becomes 138****0001.
		assertEquals("138****0001", p.text("tv_tel"));

		// Back home the button leads to the list only; the balance stays.
		p.back().tap("imbtn_redbag");
		assertEquals("RedBag_RobList", p.top().getClass().getSimpleName());
		// toPlainString matches the plain amount on the list screen, which shows no "元".
		assertEquals(got.toPlainString(), p.text("textView1"));
		assertEquals(before.add(got), u.balance);
	}

	@Test
	public void signingInOnceADayAndShakingForACardTurn() throws Exception {
		// Fixes the backend's date so the month header and the day's sign-in are predictable.
		HomeApi.today = "2016-06-15";
		Phone p = new Phone().start(false);
		logIn(p);
		p.tap("LayoutButton_sign");
		assertEquals("SignActivity", p.top().getClass().getSimpleName());
		assertEquals("2016年06月", p.text("date"));
		String days = p.text("month_sign_in_time"), points = p.text("user_integral");
		// The first sign-in of the day gives 1 point and leaves 1 card turn.
		assertEquals("1积分", p.text("income_context"));
		assertEquals("1", p.text("left_times"));

		// A second sign-in that day adds nothing.
		p.back().tap("LayoutButton_sign");
		// Both texts have to equal those from the first visit exactly.
		assertEquals(days, p.text("month_sign_in_time"));
		assertEquals(points, p.text("user_integral"));

		// Shaking turns a card, which spends the day's turn.
		p.shake();
		assertEquals("Sign_Dialog", p.top().getClass().getSimpleName());
		String won = p.text("zi");
		assertTrue(won, won.matches("摇一摇结果：\\d+积分"));
		p.tap("finish");
		assertEquals("SignActivity", p.top().getClass().getSimpleName());
		assertEquals("0", p.text("left_times"));
		// Strips the non-digits, so "摇一摇结果：5积分" gives 5, and the new total has to be the old
		// points plus that.
		int n = Integer.parseInt(won.replaceAll("\\D", ""));
		assertEquals("可用积分：" + (Integer.parseInt(points.replaceAll("\\D", "")) + n), p.text("user_integral"));
		p.shake();
		// A second shake the same day shows the used-up message instead of a card.
		assertEquals("今天的翻牌机会已用完，明天再来吧", p.text("zi"));
	}

	@Test
	public void activitiesAndNoticesOpenTheirPagesAndPage() throws Exception {
		Phone p = new Phone().start(false);
		p.tap("LayoutButton_activity");
		assertEquals("ActivityAndNoticeActivity", p.top().getClass().getSimpleName());
		// Row 0 opens the in-app notice screen, and row 1 opens a web page under /PTP/page/.
		assertEquals(2, ((AdapterView<?>) p.view("listview")).getCount());
		p.row("listview", 0);
		assertEquals("NoticeActivity", p.top().getClass().getSimpleName());
		assertEquals("五月签到送好礼", p.text("tv_notice"));
		p.back().row("listview", 1);
		assertEquals("AgreeMentActivity", p.top().getClass().getSimpleName());
		assertTrue(((android.webkit.WebView) p.view("webView1")).getUrl().endsWith("/PTP/page/activity32.htm"));
		p.back().tap("tab_2");
		AdapterView<?> notices = (AdapterView<?>) p.view("listview");
		// Notices come ten per page, and one pull up has to bring the count to twelve.
		assertEquals(10, notices.getCount());
		assertEquals(View.GONE, zanwu(notices, 9)); // a full page: more may come
		// Retries at most three times and stops as soon as the count changes.
		for (int i = 0; i < 3 && notices.getCount() == 10; i++) {
			p.pull("refresh_view", "up"); // the first drag may only scroll to the end
		}
		assertEquals(12, notices.getCount());
		assertEquals(View.VISIBLE, zanwu(notices, 11)); // "no more" under the last
		for (int i = 0; i < 3 && notices.getCount() == 12; i++) {
			p.pull("refresh_view", "down"); // a refresh starts from the top
		}
		// A refresh drops the second page and shows only the first ten again.
		assertEquals(10, notices.getCount());
		p.row("listview", 0);
		assertEquals("平台系统升级公告", p.text("tv_notice"));
		assertEquals("2016-05-03", p.text("tv_time"));
	}

	// ---- the rules ----

	@Test
	public void eachHomeNoticeOpensItsPageOrItsUrl() throws Exception {
		Phone p = new Phone().start(false);
		JSONArray notices = Phone.backend.state().seed.getJSONArray("notices");
		for (int i = 0; i < notices.length(); i++) {
			JSONObject n = notices.getJSONObject(i);
			// Notices cycle on a timer, so the main looper idles 4 seconds at a time until the
			// wanted title shows, with at most as many tries as there are notices.
			for (int wait = 0; wait < notices.length() && !p.text("tv_visible").equals(n.getString("title")); wait++) {
				shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
			}
			p.tap("notice");
			// An empty url opens the notice screen with its title; otherwise the web view loads
			// the backend's base url followed by that path.
			if (n.getString("url").length() == 0) {
				assertEquals("NoticeActivity", p.top().getClass().getSimpleName());
				assertEquals(n.getString("title"), p.text("tv_notice"));
			} else {
				assertEquals("AgreeMentActivity", p.top().getClass().getSimpleName());
				assertEquals(Phone.backend.url() + n.getString("url"), ((android.webkit.WebView) p.view("webView1")).getUrl());
			}
			p.back();
		}
	}

	@Test
	public void aPacketWithNoShareLeftOrTakenMeanwhileGivesNothing() throws Exception {
		Phone p = new Phone().start(false);
		State s = Phone.backend.state();
		State.User u = s.user("13800000001");
		// Seeds a one-share 5.00 packet whose only share is already split, so none is left for
		// this user.
		HomeApi.packet(s, "t2", "手慢无", "5.00", 1, u.id).splits.add(new String[] { "2", "5.00", "2016-05-02 10:00:00" });
		logIn(p);
		BigDecimal before = u.balance;
		p.tap("imbtn_redbag");
		assertEquals(View.VISIBLE, p.view("nothing").getVisibility());
		assertEquals(View.GONE, p.view("apart_redbag").getVisibility());
		p.tap("LookHandAir");
		assertEquals("RedBag_RobList", p.top().getClass().getSimpleName());
		// This user took nothing, so their message and own row are hidden while the list still
		// holds the one split.
		assertEquals(View.INVISIBLE, p.view("msg").getVisibility());
		assertEquals(View.GONE, p.view("top_me_Re").getVisibility());
		assertEquals(1, ((AdapterView<?>) p.view("listview")).getCount());
		assertEquals("5.00元", p.text("textView1"));

		// The last share goes to someone else while the packet is open: splitting gives nothing.
		HomeApi.Packet q = HomeApi.packet(s, "t3", "先到先得", "5.00", 1, u.id);
		p.back().tap("imbtn_redbag");
		assertEquals(View.VISIBLE, p.view("apart_redbag").getVisibility());
		// The share is taken after the packet screen opened, so the app only finds out when
		// splitting.
		q.splits.add(new String[] { "3", "5.00", "2016-05-02 10:00:00" });
		p.tap("apart_redbag");
		assertEquals("RedBag_OpenActivity", p.top().getClass().getSimpleName());
		assertEquals(View.VISIBLE, p.view("nothing").getVisibility());
		// Getting nothing leaves the balance unchanged.
		assertEquals(before, u.balance);
	}

	@Test
	public void theCalendarStartsOnTheMonthsFirstWeekdayFromSunday() throws Exception {
		Phone p = new Phone().start(false);
		logIn(p);
		// month, blank cells before day 1 (Sunday first), days
		String[][] months = { { "2016-05-20", "0", "31" }, { "2016-02-10", "1", "29" }, { "2016-10-05", "6", "31" },
				{ "2015-02-10", "0", "28" } };
		// Each grid holds the blank cells before day 1 plus one cell per day; February 2016 starts
		// on a Monday, so 1 blank and 29 days give 30 cells.
		for (String[] m : months) {
			HomeApi.today = m[0];
			p.tap("LayoutButton_sign");
			GridView grid = (GridView) p.view("gridView2");
			int blanks = Integer.parseInt(m[1]), days = Integer.parseInt(m[2]);
			assertEquals(m[0], blanks + days, grid.getAdapter().getCount());
			assertEquals(m[0], "1", cell(grid, blanks));
			assertEquals(m[0], m[2], cell(grid, blanks + days - 1));
			if (blanks > 0) {
				// The cell just before day 1 has to be empty.
				assertEquals(m[0], "", cell(grid, blanks - 1));
			}
			// The header is the date's year and month, so 2016-02-10 gives 2016年02月.
			assertEquals(m[0].substring(0, 4) + "年" + m[0].substring(5, 7) + "月", p.text("date"));
			p.back();
		}
	}

	// ---- helpers ----

	static int zanwu(AdapterView<?> notices, int position) {
		// Builds the row view straight from the adapter, so rows that are not on screen can be
		// checked too.
		return notices.getAdapter().getView(position, null, notices).findViewById(R.id.notice_zanwu).getVisibility();
	}

	static String cell(GridView grid, int position) {
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.tv)).getText().toString();
	}

	/** Logs in as the seed user through the sign tile's log-in screen, back on the home tab. */
	static void logIn(Phone p) {
		p.tap("LayoutButton_sign");
		assertEquals("LoginActivity", p.top().getClass().getSimpleName());
		String captcha = null;
		// Goes through every line and keeps the last match, which is the newest captcha.
		for (String l : p.console()) {
			if (l.startsWith("Captcha (oper_type 1):")) {
				// Takes the text after the first colon and trims the leading space.
				captcha = l.substring(l.indexOf(':') + 1).trim();
			}
		}
		p.type("login_name_edit", "13800000001").type("login_password_edit", "abc123456").type("login_yanzhengma_edit", captcha);
		p.tap("login_button");
		assertEquals("MainActivity", p.top().getClass().getSimpleName());
	}

	/** A picture of a QR code holding text. */
	static String qr(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage im = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				// Set bits become black and unset ones white; m.get takes x then y, so the loop
				// order does not change the picture.
				im.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
			}
		}
		File f = File.createTempFile("home-qr", ".png");
		f.deleteOnExit();
		ImageIO.write(im, "png", f);
		return f.getPath();
	}
}
