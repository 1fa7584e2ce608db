/*
 * Robolectric tests of the account tab and money: balances, capital detail, recharge, withdrawal
 * and messages, first as whole jobs through the screens and then as fee and refusal rules. Each
 * test starts logged out with fresh, creates its own user with user, and sets that user's real
 * name, withdrawal card and trading password straight in the backend State with set and card.
 * Logging in and SMS codes read the newest matching line from the backend console, so the screen
 * that prints it must already have been reached. Assertions read both the screen and State, which
 * the app and the test change together.
 */
package com.zx.xrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.HomeApi;
import backend.MoneyApi;
import backend.State;

import com.zx.xrsa.Phone;
import com.zx.xrsa.R;

/** The account tab and money: each job through the app's screens against the backend, then its rules. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

	/**
	 * Counts users made by user across the run, so each gets its own four-digit phone suffix.
	 */
	static int users;

	// ---- the jobs ----

	@Test
	public void accountTabShowsBalancesMasksRefreshesClearsMarksAndLinks() {
		Phone p = fresh();
		State.User u = user("1000.00", false, false, false);
		// Added before login, so the account tab opens with the unread-messages icon msg2.
		MoneyApi.message(u, "回款通知", "利息已到账");
		p.tap("re_account");
		// Logged out, the tab offers login in the earnings text and keeps withdrawal disabled.
		assertEquals("登录/注册", p.text("tv_yestoday"));
		assertFalse(p.view("my_account_apply").isEnabled());
		login(p.tap("tv_yestoday"), u);
		assertEquals("1000.00", p.text("account_apply_text"));
		assertEquals(R.drawable.msg2, shadowOf(p.view("account_message").getBackground()).getCreatedFromResId());
		TextView applyText = (TextView) p.view("account_apply_text");
		// The balance starts masked; the eye checkbox switches it to plain text.
		assertTrue(applyText.getTransformationMethod() instanceof PasswordTransformationMethod);
		p.tap("account_eye_checkBox");
		assertTrue(applyText.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		p.tap("btn_body_open");
		assertEquals("1000.00", p.text("tv_zichan_amount"));
		// Balance and status change in State behind a loaded screen; the account tab shows 1250.00
		// only after a pull-down refresh.
		u.balance = new BigDecimal("1250.00");
		u.info.put("account_staus", "1");
		p.tap("re_main");
		// The home check at VISIBLE runs before the account refresh and the GONE check after it;
		// this order is what the test relies on.
		assertEquals(View.VISIBLE, p.view("item11cycle").getVisibility());
		p.tap("re_account").pull("my_account_pull_view", "down");
		assertEquals("1250.00", p.text("account_apply_text"));
		p.tap("re_main");
		assertEquals(View.GONE, p.view("item11cycle").getVisibility());
		p.tap("re_account");
		// Each pair is a view to tap and the simple name of the activity it must open; back
		// returns to the account tab before the next pair.
		String[][] links = { { "account_yestoday_money", "CapitalInfoActivity" }, { "account_message", "InformationCentre" },
				{ "my_account_my_earnings", "MyEarningsActivity" }, { "my_account_apply", "ApplyExtractMoney_1" },
				{ "my_account_trading", "TradeRecordActivity" }, { "re_investrecord", "Invest_record" },
				{ "re_investrecord_h", "InvestRecordCurrent" }, { "my_account_set_safety", "SafetySettingActivity" },
				{ "IM", "PersonalSettingActivity" } };
		for (String[] l : links) {
			p.tap(l[0]);
			assertEquals(l[1], top(p));
			p.back();
		}
	}

	@Test
	public void capitalDetailAndItsRecordsFilterRefreshAndLoadMore() {
		Phone p = fresh();
		State.User u = Phone.backend.state().user("13800000001");
		login(p.tap("re_account").tap("tv_yestoday"), u);
		p.tap("account_yestoday_money");
		assertEquals(State.money(u.balance), p.text("tv_remainder_money"));
		// The income history section starts collapsed and opens when its header is tapped.
		assertEquals(View.GONE, p.view("income_history_linelayout").getVisibility());
		p.tap("incomehis_plinelayout");
		String due = p.text("tv_replacecollect_accrualm");
		p.tap("replacecollect_accrual_prelativeLayout");
		assertEquals(due + "元", p.text("item_planearn_head_money"));
		int all = rows(p, "my_planearn_list");
		// Spinner row 1 is the one-month filter, which must list fewer rows than all.
		p.tap("my_planearn_select").row("spinner_list_listView", 1);
		assertEquals("近一个月", p.text("my_planearn_select"));
		assertTrue(rows(p, "my_planearn_list") < all);
		// A pull-down refresh keeps the chosen filter.
		p.pull("ll_planearn_refreshview", "down");
		assertTrue(rows(p, "my_planearn_list") < all);
		p.back();
		String got = p.text("tV_hascollect_accrualm");
		p.tap("hascollect_accrual_prelativeLayout");
		assertEquals(got + "元", p.text("item_earnings_head_money"));
		// A first page holds ten rows; scrolling to the end and pulling up loads ten more.
		assertEquals(10, rows(p, "my_earnings_list"));
		p.scroll("my_earnings_list", "bottom").pull("ll_earnrecord_refreshview", "up");
		assertEquals(20, rows(p, "my_earnings_list"));
		p.back();
		BigDecimal other = new BigDecimal(p.text("tV_hascollect_othm")); // the referral fee and the packets opened
		assertTrue(other.compareTo(new BigDecimal(u.info("introd_amount"))) >= 0);
		// A 5.00 packet for this user, opened through the home tab, must raise the other-income
		// total by exactly 5.
		HomeApi.packet(Phone.backend.state(), "m1", "恭喜", "5.00", 1, u.id);
		p.back().tap("re_main").tap("imbtn_redbag").tap("apart_redbag").back();
		p.tap("re_account").tap("account_yestoday_money").tap("incomehis_plinelayout");
		assertEquals(State.money(other.add(new BigDecimal(5))), p.text("tV_hascollect_othm"));
		p.tap("rl_hascollect_othlayout");
		assertEquals(State.money(other.add(new BigDecimal(5))) + "元", p.text("item_earnings_head_money"));
		assertEquals("红包收益", p.text("item_earnings_type"));
		p.back().tap("otherinfo_plinelayout");
		assertEquals(u.info("user_integral"), p.text("tv_integral_money"));
		p.tap("rl_integral_layout");
		int n = 0;
		for (State.Point x : Phone.backend.state().points) {
			n += x.userId.equals(u.id) ? 1 : 0;
		}
		// Only the first page of point records loads, so the count is capped at ten.
		assertEquals(Math.min(n, 10), rows(p, "lv_integralrecord"));
	}

	@Test
	public void rechargeFromHomeGetsATradeNoAndUnpaidLeavesTheBalance() {
		Phone p = fresh();
		State.User u = user("300.00", false, false, false);
		login(p.tap("re_account").tap("tv_yestoday"), u).tap("re_main").tap("LayoutButton_FullMoney");
		p.type("ET_apply1", "1000");
		// The fee is 0.5% of 1000, that is 5.00, and the total 1005.00.
		assertEquals("5.00", p.text("ET_apply21"));
		assertEquals("1005.00", p.text("ET_apply3"));
		p.type("ET_name", "王五").type("ET_identity", idCard(u));
		p.tap("ET_bank_name_full1").row("spinner_list_listView", 1);
		p.type("ET_bank_cord", "6227000011112222333").tap("button_topup");
		// The payment screen was opened; back on FullMoneyVerify an unfinished payment leaves the
		// balance at 300.00.
		assertTrue(p.seen.contains("BaofooPayActivity"));
		assertEquals("FullMoneyVerify", top(p));
		assertTrue(((TextView) p.dialog().findViewById(android.R.id.message)).getText().toString().startsWith("支付未完成"));
		assertEquals("300.00", State.money(u.balance));
	}

	@Test
	public void withdrawFromTheAccountTabBindsTheCardSetsThePasswordAndLowersTheBalance() {
		Phone p = fresh();
		State.User u = user("5000.00", false, false, false);
		login(p.tap("re_account").tap("tv_yestoday"), u).tap("my_account_apply");
		assertEquals("ApplyExtractMoney_1", top(p));
		fillNewCard(p, u);
		p.tap("apply_extract_1_BTN_msg_cord").type("apply_extract_1_ET_bank_msg_cord", sms(u));
		p.type("apply_extract_1_ET_apply1", "1000");
		assertEquals("2.00", p.text("apply_extract_1_ET_apply21"));
		p.type("apply_extract_1_ET_extract_sum", "pay12345").type("apply_extract_1_ET_confirmPassword", "pay12345");
		p.tap("apply_extract_1_button_topup").dialog("确定");
		// 5000.00 less the 1000.00 withdrawn and its 2.00 fee gives 3998.00.
		assertEquals("3998.00", State.money(u.balance));
		// The first withdrawal also stores the trading password, the real name and one bound card.
		assertEquals("pay12345", u.info("account_passwd"));
		assertEquals("王五", u.info("user_real_name"));
		assertEquals(1, cards(u));
		p.tap("account_yestoday_money").tap("rewithdraw_plinelayout");
		assertEquals("1000.00", p.text("tV_withdrawing_money"));
		p.tap("tv_withdraw_btn");
		assertEquals("ApplyExtractMoney_6", top(p));
	}

	@Test
	public void messagesPageRefreshAndReadingOneClearsItsMark() {
		Phone p = fresh();
		State.User u = user("0.00", false, false, false);
		for (int i = 1; i <= 12; i++) {
			MoneyApi.message(u, "通知" + i, "内容" + i);
		}
		login(p.tap("re_account").tap("tv_yestoday"), u).tap("account_message");
		// Twelve messages: ten on the first page, all twelve after loading more, ten again after a
		// pull-down.
		assertEquals(10, rows(p, "information_centre_list"));
		p.scroll("information_centre_list", "bottom").pull("information_centre_list_layout", "up");
		assertEquals(12, rows(p, "information_centre_list"));
		p.scroll("information_centre_list", "top").pull("information_centre_list_layout", "down");
		assertEquals(10, rows(p, "information_centre_list"));
		assertEquals(View.VISIBLE, mark(p, 0));
		// Row 0 is the newest message; reading it clears only its own mark.
		p.row("information_centre_list", 0);
		assertEquals("通知12", p.text("information_details_title"));
		p.back();
		assertEquals(View.GONE, mark(p, 0));
		assertEquals(View.VISIBLE, mark(p, 1));
	}

	// ---- the rules ----

	@Test
	public void rechargeFeeIsHalfAPercentCappedAtAHundredInEachForm() {
		Phone p = fresh();
		// A named user without a recharge card sees ET_bank_name_full2 and the name prefilled.
		State.User u = user("0.00", true, false, false);
		login(p.tap("re_account").tap("tv_yestoday"), u).tap("re_main").tap("LayoutButton_FullMoney");
		assertTrue(p.view("ET_bank_name_full2").isShown());
		assertEquals(u.info("user_real_name"), p.text("ET_name"));
		p.back();
		// A recharge card added in State changes the form shown next time.
		card(u, false);
		p.tap("LayoutButton_FullMoney");
		p.type("ET_apply1", "30000");
		// 0.5% of 30000 would be 150.00, so the cap of 100.00 applies: total 30100.00.
		assertEquals("100.00", p.text("ET_apply21"));
		assertEquals("30100.00", p.text("ET_apply3"));
		p.tap("ET_bank_name_full3").row("spinner_list_listView", 0).tap("button_topup").back();
		p.type("ET_apply1", "19997");
		// 0.5% of 19997 is 99.985, shown as 99.98 with a total of 20096.98.
		assertEquals("99.98", p.text("ET_apply21"));
		assertEquals("20096.98", p.text("ET_apply3"));
		p.tap("button_topup");
		// Both attempts reach the backend console with their fee, yet no payment completes and the
		// balance stays 0.00.
		assertTrue(p.console().toString().contains("of 30000.00 yuan (fee 100.00)"));
		assertTrue(p.console().toString().contains("of 19997.00 yuan (fee 99.98)"));
		assertEquals("0.00", State.money(u.balance));
	}

	@Test
	public void withdrawalFeeFollowsTheTiersWithTheUpperBoundInTheNextTier() {
		Phone p = fresh();
		State.User u = user("60000.00", true, true, true);
		login(p.tap("re_account").tap("tv_yestoday"), u).tap("my_account_apply");
		p.type("apply_extract_6_ET_apply1", "19999.99");
		// 19999.99 is in the 2.00 tier, 20000 in the 5.00 tier and 50000 in the 10.00 tier: each
		// tier's upper bound belongs to the next one.
		assertEquals("2.00", p.text("apply_extract_6_ET_apply21"));
		p.type("apply_extract_6_ET_apply1", "50000");
		assertEquals("10.00", p.text("apply_extract_6_ET_apply21"));
		// An amount in no tier leaves no fee or actual amount from the last one.
		p.type("apply_extract_6_ET_apply1", "1000000");
		assertEquals("0.00", p.text("apply_extract_6_ET_apply3"));
		p.type("apply_extract_6_ET_apply1", "20000");
		assertEquals("5.00", p.text("apply_extract_6_ET_apply21"));
		p.type("apply_extract_6_ET_extract_sum", "pay12345").network(false).tap("apply_extract_6_button_topup");
		assertEquals("连接服务器超时", p.toast());
		// The password is typed again before the retry after the refused offline attempt.
		p.network(true).type("apply_extract_6_ET_extract_sum", "pay12345").tap("apply_extract_6_button_topup").dialog("确定");
		// 60000.00 less 20000 and its 5.00 fee gives 39995.00.
		assertEquals("39995.00", State.money(u.balance));
	}

	@Test
	public void theWithdrawFormFollowsRealNameCardAndTradingPassword() {
		Phone p = fresh();
		State.User u = user("100.00", false, false, false);
		login(p.tap("re_account").tap("tv_yestoday"), u);
		// Each row is real name, card and trading password; row i must open form
		// ApplyExtractMoney_(i+1), so, for example, {true, false, true} opens form 4.
		boolean[][] states = { { false, false, false }, { false, false, true }, { true, false, false }, { true, false, true },
				{ true, true, false }, { true, true, true } };
		for (int i = 0; i < states.length; i++) {
			set(u, states[i][0], states[i][1], states[i][2]);
			p.tap("my_account_apply");
			assertEquals("ApplyExtractMoney_" + (i + 1), top(p));
			p.back();
		}
	}

	@Test
	public void withdrawalsOverTheBalanceOrWithAWrongCodeOrPasswordAreRefused() {
		Phone p = fresh();
		State.User u = user("500.00", false, false, false);
		login(p.tap("re_account").tap("tv_yestoday"), u).tap("my_account_apply");
		fillNewCard(p, u);
		p.tap("apply_extract_1_BTN_msg_cord");
		String code = sms(u);
		// The first digit is changed ('1' becomes '2', any other becomes '1') so the code is
		// surely wrong.
		p.type("apply_extract_1_ET_bank_msg_cord", (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
		p.type("apply_extract_1_ET_apply1", "100");
		p.type("apply_extract_1_ET_extract_sum", "pay12345").type("apply_extract_1_ET_confirmPassword", "pay12345");
		p.tap("apply_extract_1_button_topup");
		assertEquals("短信验证码错误", p.toast());
		// A refused first withdrawal stores neither the password nor a card.
		assertEquals("", u.info("account_passwd"));
		assertEquals(0, cards(u));
		p.back();
		set(u, true, true, true);
		p.tap("my_account_apply").type("apply_extract_6_ET_apply1", "999999");
		// 999999 is cut to 498.00, which with the 2.00 fee of its tier makes up the 500.00
		// balance.
		assertEquals("498.00", p.text("apply_extract_6_ET_apply1"));
		p.type("apply_extract_6_ET_extract_sum", "wrong999").tap("apply_extract_6_button_topup");
		assertEquals("交易密码错误", p.toast());
		// Lowered in State behind the form, so only the backend can refuse.
		u.balance = new BigDecimal("400.00");
		p.type("apply_extract_6_ET_extract_sum", "pay12345").tap("apply_extract_6_button_topup");
		assertEquals("账户余额不足", p.toast());
		assertEquals("400.00", State.money(u.balance));
		u.dynamicPwd = "0"; // logged in on another phone meanwhile: the app can't log in again by itself
		p.type("apply_extract_6_ET_extract_sum", "pay12345").expire().tap("apply_extract_6_button_topup");
		assertEquals("登录异常，请重新登录", p.toast());
	}

	// ---- helpers ----

	/** A new user with this balance and state (real name, withdrawal card, trading password pay12345). */
	static State.User user(String balance, boolean named, boolean card, boolean pwd) {
		State s = Phone.backend.state();
		State.User u;
		try {
			// newUser declares a checked exception, which is rethrown unchecked; the recommender
			// is empty.
			u = s.newUser(s.nextUserId(), "1375550" + String.format("%04d", ++users), "abc123456", "");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		u.balance = new BigDecimal(balance);
		set(u, named, card, pwd);
		return u;
	}

	static void set(State.User u, boolean named, boolean card, boolean pwd) {
		u.info.put("user_real_name", named ? "赵六" : "");
		u.info.put("user_id_card", named ? idCard(u) : "");
		u.info.put("account_passwd", pwd ? "pay12345" : "");
		// Walks backwards so removing by index skips no card; every card of the user goes before
		// one may be added back.
		for (int i = Phone.backend.state().cards.size() - 1; i >= 0; i--) {
			if (Phone.backend.state().cards.get(i).userId.equals(u.id)) {
				Phone.backend.state().cards.remove(i);
			}
		}
		if (card) {
			card(u, true);
		}
	}

	/** The user's first card of this kind, added if there is none. */
	static State.Card card(State.User u, boolean withdraw) {
		for (State.Card c : Phone.backend.state().cards) {
			if (c.userId.equals(u.id) && c.withdraw == withdraw) {
				return c;
			}
		}
		State.Card c = new State.Card();
		// The id is built from the user id and the kind, so the cards made here stay distinct per
		// user and kind.
		c.id = "9" + u.id + (withdraw ? "1" : "0");
		c.userId = u.id;
		c.bank = "196";
		c.num = "6222000000000000" + u.id;
		c.fullName = "工商银行测试支行";
		c.withdraw = withdraw;
		Phone.backend.state().cards.add(c);
		return c;
	}

	static int cards(State.User u) {
		int n = 0;
		for (State.Card c : Phone.backend.state().cards) {
			n += c.userId.equals(u.id) ? 1 : 0;
		}
		return n;
	}

	/** The app started logged out (the backend forgets earlier tests' sessions). */
	static Phone fresh() {
		if (Phone.backend != null) {
			Phone.backend.dropSessions();
		}
		return new Phone().start(false);
	}

	static String top(Phone p) {
		return p.top().getClass().getSimpleName();
	}

	/** Logs in on the login screen shown (password and picture captcha), back at the account tab. */
	static Phone login(Phone p, State.User u) {
		// The captcha is the last one the login screen made the backend print; the Phone returned
		// is back on the account tab.
		p.type("login_name_edit", u.phone).type("login_password_edit", "abc123456");
		p.type("login_yanzhengma_edit", last("Captcha (oper_type 1): ")).tap("login_button");
		return p.tap("re_account");
	}

	static String sms(State.User u) {
		return last("SMS to " + u.phone + ": ");
	}

	/**
	 * Keeps the last matching line, so the newest value wins; null when no line matches.
	 */
	static String last(String prefix) {
		String v = null;
		for (String l : Phone.backend.console()) {
			if (l.startsWith(prefix)) {
				v = l.substring(prefix.length());
			}
		}
		return v;
	}

	/** Fills form 1's name, id card and new withdrawal card. */
	static void fillNewCard(Phone p, State.User u) {
		p.type("apply_extract_1_ET_name", "王五").type("apply_extract_1_ET_identity", idCard(u));
		p.tap("full_money_1_bankName").row("spinner_list_listView", 0);
		// Two rows are chosen in turn from the same spinner list for the city field.
		p.tap("apply_extract_1_ET_city").row("spinner_list_listView", 0).row("spinner_list_listView", 1);
		p.type("apply_extract_1_ET_bank_name", "海淀支行").type("apply_extract_1_ET_cord", "62220202" + u.phone);
	}

	/** A valid id card number of this user's own (17 digits and the ISO 7064 check character). */
	static String idCard(State.User u) {
		// The user id pads to five digits, so it must be numeric and at most 99999.
		String id = "110101199001" + String.format("%05d", Integer.parseInt(u.id));
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// Weight (2^(17-i)) mod 11 runs 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2;
			// for user "1", 11010119900100001 sums to 101, and 101 mod 11 = 2 gives 'X'.
			sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
		}
		return id + "10X98765432".charAt(sum % 11);
	}

	/** Rows of a list, without its header and the "no more" row. */
	static int rows(Phone p, String list) {
		ListView l = (ListView) p.view(list);
		int n = 0;
		// Header views are skipped; each row is built afresh by getView, and one counts unless it
		// holds a visible "no more" text.
		for (int i = l.getHeaderViewsCount(); i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			View more = v.findViewById(R.id.tv_earn_nomore_info) != null ? v.findViewById(R.id.tv_earn_nomore_info)
					: v.findViewById(R.id.tv_nomore_message);
			n += more != null && more.getVisibility() == View.VISIBLE ? 0 : 1;
		}
		return n;
	}

	/** The unread mark of a message row. */
	static int mark(Phone p, int row) {
		ListView l = (ListView) p.view("information_centre_list");
		// Builds the row afresh from the adapter and reads the visibility of its unread image.
		return l.getAdapter().getView(row, null, l).findViewById(R.id.item_information_centre_img).getVisibility();
	}
}
