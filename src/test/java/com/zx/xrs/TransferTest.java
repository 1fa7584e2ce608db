/*
 * Drives the credit-transfer screens end to end through Phone against the backend's shared State.
 * Each test seeds offers, holdings or purchases with TransferApi, then taps through the app and
 * checks both the views and the balances and invest records in State. phone() must come first in
 * every test: it drops old sessions, starts the app, sets s and claim, and calls keep() to
 * snapshot State. restore() runs after each test and puts State back, so the tests can share one
 * backend. Some rules are checked by posting straight to backend endpoints with HttpClientUtil and
 * reading the ret_code of the JSON reply.
 */
package com.zx.xrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrsa.Phone;

import backend.State;
import backend.TransferApi;

/** Credit transfers (the transfer list, buying a claim, a product's transfer history, applying to transfer a holding). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransferTest {

	/**
	 * Amount for direct purchases, one step of the 100-yuan multiple rule.
	 */
	static final BigDecimal HUNDRED = new BigDecimal(100);
	/**
	 * Set by phone(); fresh(), holding() and keep() all read it, so phone() has to run before
	 * them.
	 */
	State s;
	State.Invest claim; // the seeded claim on the transfer list (a holding of 13800000002)

	@Test
	public void theListPagesTheClaimsOnOfferAndARowOpensItsPage() throws Exception {
		Phone p = phone();
		State.User seller = fresh();
		// These eleven offers, together with what is already on offer, make up the 12 rows the
		// list reaches after loading more: a first page of 10 and a second of 2.
		for (int i = 0; i < 11; i++) {
			TransferApi.offer(s, holding(seller, "1000"), "97");
		}
		p.tap("LayoutButton_transfer");
		assertEquals(10, count(p, "lv_transferlist"));
		// Bounded at three pulls so that a list that never loads fails on the next assertion
		// instead of looping forever.
		for (int i = 0; i < 3 && count(p, "lv_transferlist") == 10; i++) {
			p.pull("ll_transferlist_refreshview", "up"); // the first drag may only scroll to the end
		}
		assertEquals(12, count(p, "lv_transferlist"));
		p.pull("ll_transferlist_refreshview", "up");
		assertEquals(13, count(p, "lv_transferlist")); // and the row telling there is no more
		for (int i = 0; i < 3 && count(p, "lv_transferlist") == 13; i++) {
			p.pull("ll_transferlist_refreshview", "down"); // the first drag may only scroll to the top
		}
		// A refresh drops back to the first page only.
		assertEquals(10, count(p, "lv_transferlist"));
		// The network is off for this one pull only; network(true) runs after the pull's step, so
		// later steps are online again.
		p.network(false).pull("ll_transferlist_refreshview", "down").network(true);
		assertEquals("网络出错,请重新尝试", p.toast());
		// Every live thread's stack is searched, so the check fails if any thread is still inside
		// the error listener once step() has returned.
		for (StackTraceElement[] t : Thread.getAllStackTraces().values()) {
			assertFalse(Arrays.toString(t).contains("HttpListenerImpl.onError")); // the request's thread has ended
		}
		// The top row is one of the new 97% offers.
		assertEquals("转让系数97%", p.text("tv_transferlist_coef"));
		p.row("lv_transferlist", 0);
		assertEquals("ConfirmBuyActivity", top(p));
		assertEquals("转让系数97%", p.text("tv_transfer_coef"));
		// The eleven holdings were made alike (1000 each, offered at 97), so the remainder of the
		// one eleven places from the end of s.invests stands for the top row's remainder.
		assertEquals("可投金额" + s.invests.get(s.invests.size() - 11).info.get("assign_rest") + "元", p.text("tv_coninvestment_amount"));
	}

	@Test
	public void buyingAShareFromTheBalanceMovesItToTheBuyerAndTheMoneyToTheSeller() throws Exception {
		Phone p = phone();
		State.User me = s.user("13800000001"), seller = s.userById(claim.userId);
		// Snapshots taken before buying, compared after payment.
		BigDecimal rest = new BigDecimal(claim.info.get("assign_rest")), mine = me.balance, his = seller.balance;
		// The price the confirm screen should show for a 500 share.
		BigDecimal total = TransferApi.total(s, claim, new BigDecimal(500));
		p.tap("LayoutButton_transfer").row("lv_transferlist", 0);
		assertEquals("登录/注册", p.text("btn_confirmbid_invest")); // logged out, it offers log-in
		p.tap("btn_confirmbid_invest");
		// Logging in from here returns to the share page rather than to MainActivity.
		enter(p, me.phone);
		assertEquals("ConfirmBuyActivity", top(p));
		p.type("et_invest_money", "500").tap("btn_confirmbid_invest");
		assertEquals("TransferConfirmPayActivity", top(p));
		assertEquals(State.money(total) + "元", p.text("tv_anticipated_interestm"));
		// The phone is turned between paying and closing the success screen, so the success screen
		// must survive being recreated.
		p.tap("cb_transfer_accountmoney").tap("btn_confirm_pay").rotate().tap("btv_investsuccess_confirm");
		assertEquals("TransferListActivity", top(p)); // also after a turn of the phone
		// The remainder on the list has dropped by exactly the 500 bought.
		assertEquals(State.money(rest.subtract(new BigDecimal(500))) + "元\n可投金额", p.text("tv_transferlist_amount"));
		assertEquals(mine.subtract(total), me.balance);
		// The fee is 0.5% of the 500 face amount (2.50), not of the total paid.
		assertEquals(his.add(total).subtract(new BigDecimal("2.50")), seller.balance); // less the 0.5% transfer fee
		// The newest invest is the buyer's share.
		State.Invest bought = s.invests.get(s.invests.size() - 1);
		assertEquals(me.id, bought.userId);
		assertEquals("500.00", bought.info.get("assign_amount"));
	}

	@Test
	public void aBankCardShareGoesToThePaymentStandInWhichLeavesItUnpaid() throws Exception {
		Phone p = phone();
		State.User me = s.user("13800000001");
		BigDecimal mine = me.balance, total = TransferApi.total(s, claim, new BigDecimal(300));
		String rest = claim.info.get("assign_rest");
		logIn(p, me.phone);
		p.tap("LayoutButton_transfer").row("lv_transferlist", 0).type("et_invest_money", "300").tap("btn_confirmbid_invest");
		p.tap("cb_transfer_cyberbankmoney").tap("btn_confirm_pay");
		// Card data is entered and the bank picked from the spinner's second row before binding.
		assertEquals("QuickPayMore", top(p)); // no card yet: bind one first
		p.type("quick_pay_more_name", "李小红").type("quick_pay_more_id", "110105199001011013");
		p.tap("quick_pay_more_bank").row("spinner_list_listView", 1);
		p.type("quick_pay_more_bank_id", "6222020200112233445").tap("quick_pay_more_button").dialog("确定");
		// With a card now bound, paying goes on to the card payment page.
		p.tap("btn_confirm_pay");
		assertEquals("TransferCyberbankPayActivity", top(p));
		assertEquals(State.money(total), p.text("tv_rechargemoney_number"));
		// The tail is the last four digits of the card number typed above.
		assertEquals("中国建设银行 , 尾号3445", p.text("tv_bankcard_number"));
		p.tap("btn_recharge_pay");
		assertTrue(((TextView) p.dialog().findViewById(android.R.id.message)).getText().toString().startsWith("支付未完成"));
		// The backend only logs a pending card payment, so nothing is debited and nothing is
		// bought.
		assertTrue(p.console().toString().contains("waits for a card payment of " + State.money(total)));
		assertEquals(mine, me.balance);
		assertEquals(rest, claim.info.get("assign_rest"));

		p.offlineAt = "TransferCyberbankPayActivity"; // no card list: the loading dialog goes, with a word
		// Two backs lead to the confirm-pay page; paying again opens the card page, now offline.
		p.back().back().tap("btn_confirm_pay");
		assertEquals("数据加载失败", p.toast());
		assertNull(p.dialog());
	}

	@Test
	public void aProductsTransferHistoryShowsThePurchasesAndLoadsMore() throws Exception {
		Phone p = phone();
		State.User other = fresh(), me = s.user("13800000001");
		// Enough for the eleven purchases of 100 below.
		other.balance = new BigDecimal(10000);
		for (int i = 0; i < 11; i++) {
			// i % 9 + 1 keeps the day a single digit from 1 to 9, so every backdated time stays a
			// well-formed string.
			TransferApi.buy(s, other, claim, HUNDRED).time = "2016-05-0" + (i % 9 + 1) + " 10:00:00";
		}
		// Bought last and not backdated, so it is the newest and must be the first row (buyer
		// 0001, today's date).
		TransferApi.buy(s, me, claim, HUNDRED);
		logIn(p, me.phone);
		p.tap("re_account").tap("re_investrecord").row("content_view", 0).tap("rl_transfer_memo");
		assertEquals("TransferRecordActivity", top(p));
		// Twelve purchases: a first page of 10, then 2 more after loading.
		assertEquals(10, count(p, "lv_transferrecord"));
		assertEquals("138****0002", p.text("transfer_name"));
		assertEquals("138****0001", p.text("transfer_to_name"));
		assertEquals("100.00", p.text("transferred_invest_amount_format"));
		assertEquals(State.now().substring(0, 10), p.text("apply_date_format"));
		for (int i = 0; i < 3 && count(p, "lv_transferrecord") == 10; i++) {
			p.pull("ll_transferrecord_refreshview", "up");
		}
		assertEquals(12, count(p, "lv_transferrecord"));
	}

	@Test
	public void aHoldingIsPutOnTheTransferListOrOfferedToThePlatform() throws Exception {
		Phone p = phone();
		State.User u = fresh();
		// h2 is backdated, so h comes first in the record (row 0) and h2 second (row 1).
		State.Invest h = holding(u, "3000"), h2 = holding(u, "2000");
		h2.time = "2016-05-01 10:00:00";
		logIn(p, u.phone);
		p.tap("re_account").tap("re_investrecord").row("content_view", 0).tap("btn_transfer");
		assertEquals("TransferActivity", top(p));
		assertEquals("债权转让", p.text("tab_1"));
		assertEquals("平台回购", p.text("tab_2"));
		String full = p.text("estimate");
		// The coefficient is changed to 95; the estimate must differ from the one at the default.
		p.tap("btn_change").type("xishu", "95").tap("btn_change");
		assertNotEquals(full, p.text("estimate"));
		p.tap("btn_sure").dialog("确定");
		assertEquals("申请成功", p.toast());
		// Applying stores the chosen coefficient on the holding.
		assertEquals("95", h.info.get("assign_coef"));
		p.tap("re_main").tap("LayoutButton_transfer");
		assertEquals("转让系数95%", p.text("tv_transferlist_coef")); // the newest claim comes first
		assertEquals(h.info.get("assign_rest") + "元\n可投金额", p.text("tv_transferlist_amount"));

		// The second holding, h2, goes to the platform buyback tab instead.
		p.back().tap("re_account").tap("re_investrecord").row("content_view", 1).tap("btn_transfer");
		p.tap("tab_2").tap("btn_sure_").dialog("确定");
		assertEquals("申请成功", p.toast());
		p.tap("re_account").tap("re_investrecord").row("content_view", 1);
		assertEquals("平台回购进行中...", p.text("tv_tras"));
		// Once buyback is under way the transfer button is hidden.
		assertEquals(View.GONE, p.view("btn_transfer").getVisibility());
	}

	// ---- the rules ----

	@Test
	public void aShareIsBoughtInStepsOf100OrWholeAndNeverOverTheRemainder() throws Exception {
		Phone p = phone();
		String rest = claim.info.get("assign_rest");
		logIn(p, "13800000001");
		p.tap("LayoutButton_transfer").row("lv_transferlist", 0);
		// 150 is neither a multiple of 100 nor the whole remainder.
		p.type("et_invest_money", "150").tap("btn_confirmbid_invest");
		assertEquals("受让金额为 100 元的整数倍或全额", p.toast());
		// 99900 is over the remainder.
		p.type("et_invest_money", "99900").tap("btn_confirmbid_invest");
		assertEquals("受让金额不可大于可投金额", p.toast());
		assertEquals("ConfirmBuyActivity", top(p));
		p.type("et_invest_money", ".").tap("btn_confirmbid_invest"); // a lone point is no amount
		assertEquals("受让金额为 100 元的整数倍或全额", p.toast());
		// The quote endpoint repeats the rules: 003 for 150, 004 for 100 over the remainder, 000
		// for a valid 100.
		assertEquals("003", interest("150"));
		assertEquals("004", interest(new BigDecimal(rest).add(HUNDRED).toPlainString()));
		assertEquals("000", interest("100"));
		// The whole remainder is accepted even when it is not a multiple of 100.
		p.type("et_invest_money", rest).tap("btn_confirmbid_invest");
		assertEquals("TransferConfirmPayActivity", top(p));

		p.offlineAt = "ConfirmBuyActivity"; // no share data: the loading dialog goes, with a word
		// Two backs return to the list; reopening the row now fails offline.
		p.back().back().row("lv_transferlist", 0);
		assertEquals("数据加载失败", p.toast());
		assertNull(p.dialog());
	}

	@Test
	public void theWholeRemainderCostsItsCutPriceWithTheInterestAndEndsTheSellersHolding() throws Exception {
		Phone p = phone();
		State.User me = s.user("13800000001");
		BigDecimal mine = me.balance, rest = new BigDecimal(claim.info.get("assign_rest"));
		logIn(p, me.phone);
		p.tap("LayoutButton_transfer").row("lv_transferlist", 0).type("et_invest_money", rest.toPlainString());
		p.tap("btn_confirmbid_invest");
		// The interest is read off the screen, so only its sign is checked and the total is built
		// from it.
		BigDecimal interest = new BigDecimal(p.text("tv_term_time").replace("元", ""));
		// The price is 98% of the remainder floored to cents, plus interest; for example 1234.57
		// gives 1209.8786, floored to 1209.87.
		BigDecimal total = rest.multiply(new BigDecimal("0.98")).setScale(2, RoundingMode.FLOOR).add(interest);
		assertTrue(interest.signum() > 0);
		assertEquals(State.money(total) + "元", p.text("tv_anticipated_interestm"));
		Map<String, String> pay = new HashMap<String, String>();
		pay.put("ptp_user_invest_assign_id", claim.id);
		pay.put("transferred_invest_amount", rest.toPlainString());
		// A balance claim one cent short of the total is refused with 005 and leaves the balance
		// untouched.
		pay.put("user_account", total.subtract(new BigDecimal("0.01")).toPlainString());
		assertEquals("005", new JSONObject(HttpClientUtil.postMsg(RuntimeEnvironment.getApplication(), "/index/accountBuyAssign.app", pay)).getString("ret_code"));
		assertEquals(mine, me.balance);
		p.tap("cb_transfer_accountmoney").tap("btn_confirm_pay");
		p.tap("btv_investsuccess_confirm");
		assertEquals(mine.subtract(total), me.balance);
		// Selling the whole remainder ends the seller's holding: status 8 and a completion type
		// are set.
		assertEquals("8", claim.status);
		assertEquals("债权转让", claim.info.get("complete_type"));
		assertEquals(1, count(p, "lv_transferlist")); // only the row telling there is no more
		p.back().back().back().row("lv_transferlist", 0); // the list below still offers the share, sold out now
		assertEquals("数据加载失败", p.toast());
		assertNull(p.dialog());
	}

	@Test
	public void theCoefficientStaysWithin1And100AndABoughtShareGoesOnlyToPeople() throws Exception {
		Phone p = phone();
		State.User u = fresh();
		u.balance = new BigDecimal(1000);
		// Buying 100 of the claim gives u a holding of its own, the first row of its record.
		State.Invest share = TransferApi.buy(s, u, claim, HUNDRED);
		logIn(p, u.phone);
		p.tap("re_account").tap("re_investrecord").row("content_view", 0).tap("btn_transfer");
		assertEquals(View.GONE, p.view("viewpager_ll").getVisibility()); // assign_type 1: the single form
		// The field clamps above 100 to 100 and below 1 to 1.
		p.tap("btn_change").type("xishu", "150");
		assertEquals("100", p.text("xishu"));
		p.type("xishu", "0");
		assertEquals("1", p.text("xishu"));
		// The backend refuses 0, 101 and 9.5 with 003; the coefficient is the assertion's message.
		for (String coef : new String[] { "0", "101", "9.5" }) {
			assertEquals(coef, "003", release(share, "1", coef));
		}
		// Platform buyback (type 2) is refused with 004 for a bought share.
		assertEquals("004", release(share, "2", ""));
		// assign_status stays empty, so none of the refused releases changed the share.
		assertEquals("", share.info("assign_status"));
	}

	// ---- helpers ----

	/** The app from its start (logged out); the state is put back after the test. */
	Phone phone() {
		// Phone.backend is static and outlives test instances, so sessions from an earlier test
		// are dropped first.
		if (Phone.backend != null) {
			Phone.backend.dropSessions();
		}
		// false marks the app as not on its first run.
		Phone p = new Phone().start(false);
		s = Phone.backend.state();
		// JUnit makes a new instance per test, so claim starts null and ends as the invest with id
		// 12, or stays null if there is none.
		for (State.Invest v : s.invests) {
			claim = "12".equals(v.id) ? v : claim;
		}
		// The snapshot is taken before the test changes anything.
		keep();
		return p;
	}

	/**
	 * Taps sign-in and asserts the log-in lands on MainActivity.
	 */
	static void logIn(Phone p, String phone) {
		p.tap("LayoutButton_sign");
		enter(p, phone);
		assertEquals("MainActivity", top(p));
	}

	static void enter(Phone p, String phone) {
		// The last captcha line printed since this phone started wins; with none, null is typed.
		String captcha = null;
		for (String l : p.console()) {
			// The code is the text after the first colon, trimmed.
			captcha = l.startsWith("Captcha (oper_type 1):") ? l.substring(l.indexOf(':') + 1).trim() : captcha;
		}
		p.type("login_name_edit", phone).type("login_password_edit", "abc123456").type("login_yanzhengma_edit", captcha);
		p.tap("login_button");
	}

	/** A new user (password abc123456) with no holdings. */
	State.User fresh() throws Exception {
		// The phone number is 139 plus the id zero-padded to 8 digits, for example id 7 gives
		// 13900000007.
		String id = s.nextUserId();
		return s.newUser(id, "139" + String.format("%08d", Integer.parseInt(id)), "abc123456", "");
	}

	/** A new earning holding of u in product 105. */
	State.Invest holding(State.User u, String amount) {
		// Appends a holding of the given amount in product 105 with status 7.
		return s.invest(u, "105", "7", new BigDecimal(amount));
	}

	/**
	 * Asks the backend for the interest on buying amount of claim, returning only its ret_code.
	 */
	String interest(String amount) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		q.put("ptp_user_invest_assign_id", claim.id);
		q.put("transferred_invest_amount", amount);
		return new JSONObject(HttpClientUtil.getMsg(RuntimeEnvironment.getApplication(), "/index/getAssignInerest.app", q))
				.getString("ret_code");
	}

	/**
	 * Posts a release of holding v with the given assign type and coefficient, returning its
	 * ret_code.
	 */
	String release(State.Invest v, String type, String coef) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		q.put("ptp_user_invest_id", v.id);
		q.put("assign_type", type);
		q.put("transfer_coef", coef);
		return new JSONObject(HttpClientUtil.postMsg(RuntimeEnvironment.getApplication(), "/index/releaseCreditor.app", q))
				.getString("ret_code");
	}

	/**
	 * Counts every row the adapter holds, the end-of-list row included, hence 13 for 12 claims.
	 */
	static int count(Phone p, String list) {
		return ((AdapterView<?>) p.view(list)).getCount();
	}

	static String top(Phone p) {
		return p.top().getClass().getSimpleName();
	}

	// ---- putting the shared backend state back ----

	List<State.Invest> invests;
	/**
	 * List sizes at the snapshot; restore() cuts each list back to them, so anything a test
	 * appends is dropped.
	 */
	int users, trades, cards;
	/**
	 * Old values per object: a user maps to {balance, info copy}, an invest to {amount, info copy,
	 * status}.
	 */
	final Map<Object, Object[]> was = new HashMap<Object, Object[]>();

	void keep() {
		// A copy of the list itself; the invests in it are the live objects.
		invests = new ArrayList<State.Invest>(s.invests);
		users = s.users.size();
		trades = s.trades.size();
		cards = s.cards.size();
		for (State.User u : s.users) {
			// info is copied so later changes to the live map leave the snapshot alone.
			was.put(u, new Object[] { u.balance, new HashMap<String, String>(u.info) });
		}
		for (State.Invest v : s.invests) {
			was.put(v, new Object[] { v.amount, new HashMap<String, String>(v.info), v.status });
		}
	}

	@After
	@SuppressWarnings("unchecked")
	public void restore() {
		// phone() was never called, so there is nothing to undo.
		if (invests == null) {
			return;
		}
		// Keeps only the invests that existed at the snapshot.
		s.invests.retainAll(invests);
		s.users.subList(users, s.users.size()).clear();
		s.trades.subList(trades, s.trades.size()).clear();
		s.cards.subList(cards, s.cards.size()).clear();
		// Values are written back into the same objects, so references such as claim see the old
		// values again.
		for (Map.Entry<Object, Object[]> e : was.entrySet()) {
			Map<String, String> info = e.getKey() instanceof State.User ? ((State.User) e.getKey()).info : ((State.Invest) e.getKey()).info;
			info.clear();
			info.putAll((Map<String, String>) e.getValue()[1]);
			if (e.getKey() instanceof State.User) {
				((State.User) e.getKey()).balance = (BigDecimal) e.getValue()[0];
			} else {
				((State.Invest) e.getKey()).amount = (BigDecimal) e.getValue()[0];
				((State.Invest) e.getKey()).status = (String) e.getValue()[2];
			}
		}
	}
}
