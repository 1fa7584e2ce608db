/*
 * Robolectric tests of the product list and investing: browsing and paging, a fixed-term product's
 * pages, buying with balance and red packet, the bank-card path, the new-user product, my
 * investments and trade records. Jobs run through the screens; the rules test also posts to the
 * backend directly through HttpClientUtil in the session the screens logged into. Helpers make or
 * reset users in the backend State, log in with the newest captcha from the console, and read list
 * rows as the adapter's Maps. The setup clears the static session first, so each test's app starts
 * logged out.
 */
package com.zx.xrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.setting.Repayment;
import com.zx.xrsa.Phone;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.State;

/** Products and fixed-term investing through the app's screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

	@Before
	public void freshProcess() {
		if (Phone.backend != null) {
			// The session lives in HttpClientUtil's static state and would otherwise carry a login
			// into the next test.
			HttpClientUtil.setSessionNull(); // a new app process holds no session cookie
		}
	}

	// ---- jobs ----

	@Test
	public void browseLoadMoreRefreshAndOpenAProduct() {
		Phone p = new Phone().start(false).tap("re_contact_list");
		int all = state().products.size();
		// The first page holds ten products; pulling up loads the rest until all are listed.
		assertEquals(10, rows(p, "content_view").size());
		pullUntil(p, "refresh_view", "content_view", all);
		assertEquals(all, rows(p, "content_view").size());
		p.row("content_view", all - 1).back(); // back on the list: page 1 again, each product once
		assertEquals(10, rows(p, "content_view").size());
		pullUntil(p, "refresh_view", "content_view", all);
		for (int i = 0; i < 4 && count(p, "content_view") > 10; i++) {
			p.pull("refresh_view", "down"); // the first pulls scroll the list back to its top
		}
		assertEquals(10, rows(p, "content_view").size());

		// index loads more pages if product 102 is not yet listed.
		p.row("content_view", index(p, "102"));
		assertEquals("ProductBidActivity", last(p));
		assertEquals("稳盈3月-016", p.text("tv_productbid_name"));
		assertEquals("登录/注册", p.text("btv_immediate_investment")); // logged out
	}

	@Test
	public void fixedTermPageAndItsExtras() {
		Phone p = new Phone().start(false).tap("re_contact_list");
		p.row("content_view", index(p, "103"));
		assertEquals("12.00", p.text("tv_annualizedrate_num"));
		assertEquals("先息后本按月还款", p.text("tv_repayment_style"));

		p.tap("rl_product_introduce");
		assertEquals("ID : BJ00215", p.text("tv_mi_userid"));
		p.back().tap("rl_audit_information").row("List_audit", 0).tap("查看");
		assertEquals("AuDetailsActivity", last(p));
		assertEquals(5, count(p, "horizon_listview")); // the verified items' pictures
		p.back().back().tap("rl_investment_memo");
		// The investment record list must match every investment the backend holds for product
		// 103.
		assertEquals(investsIn("103").size(), count(p, "lv_probid_investrecord"));
		p.back().tap("rl_comment_memo");
		assertEquals("一年期利率不错，先投一点试试。", p.text("tv_comment_info"));
		p.back().tap("rl_agreement_template");
		assertEquals("借款及三方服务协议书", p.text("web_tv"));

		p.back().back().row("content_view", index(p, "105")); // repaying: the details page
		assertEquals("InvestdetailsActivity", last(p));
		assertEquals(android.view.View.VISIBLE, p.view("iv_icon2").getVisibility()); // title badge "2": 有
		p.tap("rl_investment_see");
		assertEquals(15, count(p, "content_view")); // 24 monthly repayments, 15 a page
		pullUntil(p, "refresh", "content_view", 24);
		assertEquals(24, count(p, "content_view"));

		p.offlineAt = "AuDetailsActivity"; // no network as the pictures open: back on the audit list
		// The failed load leaves the app on the audit list rather than the pictures screen.
		p.back().back().row("content_view", index(p, "103")).tap("rl_audit_information").row("List_audit", 0).tap("查看");
		assertEquals("数据加载失败", p.toast());
		assertEquals("AuditInformation", p.top().getClass().getSimpleName());
	}

	@Test
	public void investFromBalanceWithRedPacket() throws Exception {
		Phone p = logIn("13600000003", "5000", "20.00");
		State.User u = state().user("13600000003");
		BigDecimal sold = state().product("102").sold;
		p.tap("re_contact_list").row("content_view", index(p, "102")).tap("btv_immediate_investment");
		p.type("et_invest_money", "1000");
		assertEquals("预计到期收益21.25元", p.text("tv_expected_earning")); // 1000 at 8.5% for 3 months
		p.tap("btn_confirmbid_invest").tap("cb_redpackage_money").tap("cb_account_money");
		// 1000 × 0.1% × 3 months is 3.00 from the packet; the balance pays the other 997.00.
		assertEquals("3.00", p.text("tv_cashredpackage_pay")); // 0.1% a month of 1000, within the packet of 20
		assertEquals("997.00", p.text("tv_accountbalance_pay"));
		p.tap("btn_confirm_pay");
		assertEquals("确定", p.text("btv_investsuccess_confirm"));

		// 5000 less 997 leaves 4003; the packet 20.00 less 3.00 leaves 17.00; sold rises by the
		// full 1000.
		assertEquals(0, new BigDecimal("4003").compareTo(u.balance));
		assertEquals("17.00", u.info("user_certi_am"));
		assertEquals(0, sold.add(new BigDecimal(1000)).compareTo(state().product("102").sold));
		assertEquals(1, investsOf(u, "102").size());
		assertEquals(0, new BigDecimal(1000).compareTo(investsOf(u, "102").get(0).amount));

		p.tap("btv_investsuccess_confirm").tap("re_account").tap("my_account_trading"); // job 7 sees it
		Map<?, ?> top = rows(p, "lv_traderecord").get(0);
		assertEquals("投资稳盈3月-016", top.get("oper_dric"));
		assertEquals("-1000.00", top.get("oper_amount"));
	}

	@Test
	public void bankCardShareBindsACardFirstAndThePaymentStandInLeavesItUnbought() throws Exception {
		// With nothing in balance or packet, only the bank-card choice can pay.
		Phone p = logIn("13600000004", "0", "0");
		State.User u = state().user("13600000004");
		BigDecimal sold = state().product("102").sold;
		p.tap("re_contact_list").row("content_view", index(p, "102")).tap("btv_immediate_investment");
		p.type("et_invest_money", "1000").tap("btn_confirmbid_invest").tap("cb_cyberbank_money");
		assertEquals("1000.00", p.text("tv_cyberbank_pay"));
		p.tap("btn_confirm_pay");
		assertEquals("QuickPayMore", last(p)); // no card, no real name
		u.info.put("user_real_name", "赵六");
		u.info.put("user_id_card", "110101199001011234");
		p.back().tap("btn_confirm_pay");
		assertEquals("QuickPayActivity", last(p)); // no card, real name known

		// A card put straight into State lets the next tap find one and open the card payment
		// screen.
		State.Card c = new State.Card();
		c.id = "9004";
		c.userId = u.id;
		c.bank = "1";
		c.num = "6222020200001234";
		c.fullName = "中国工商银行";
		state().cards.add(c);
		p.back().tap("btn_confirm_pay");
		assertEquals("CyberbankPayActivity", last(p));
		// The screen shows the bank name and the last four digits of num.
		assertEquals("中国工商银行 , 尾号1234", p.text("tv_bankcard_number"));
		p.tap("btn_recharge_pay");
		assertTrue(p.seen.contains("BaofooPayActivity"));
		assertTrue(message(p).startsWith("支付未完成"));
		// An unfinished payment records no investment and leaves sold as it was.
		assertEquals(0, investsOf(u, null).size());
		assertEquals(0, sold.compareTo(state().product("102").sold));

		p.offlineAt = "CyberbankPayActivity"; // no card list: a word, and the screen stays
		p.back().back().tap("btn_confirm_pay");
		assertEquals("数据加载失败", p.toast());
		assertEquals("CyberbankPayActivity", p.top().getClass().getSimpleName());
	}

	@Test
	public void newUserProductOffersLogInThenSellsOnce() throws Exception {
		Phone p = new Phone().start(false);
		// Created before the product page is opened, so its login form accepts this phone.
		newUser("13600000005", "0", "0");
		p.tap("re_contact_list").row("content_view", index(p, "101"));
		assertEquals("NoviceExclusiveActivity", last(p));
		p.tap("btn_login_regist");
		p.type("login_name_edit", "13600000005").type("login_password_edit", "abc123456");
		p.type("login_yanzhengma_edit", captcha(p)).tap("login_button");
		assertEquals("1000.00", hint(p)); // the new-user money
		p.type("et_invest_money", "300").tap("btn_confirm_investex");
		assertEquals("购买成功", message(p));
		p.dialog("完成");
		State.User u = state().user("13600000005");
		assertEquals(1, investsOf(u, "101").size());
		assertEquals(0, BigDecimal.ZERO.compareTo(u.balance)); // new-user money, not the balance

		p.row("content_view", index(p, "101"));
		// After one purchase the new-user money is spent, and a second buy is refused by the
		// backend with the count still 1.
		assertEquals("0.00", hint(p));
		p.type("et_invest_money", "300").tap("btn_confirm_investex");
		assertEquals("新手专享每位用户仅可购买一次", p.toast());
		assertEquals(1, investsOf(u, "101").size());
	}

	@Test
	public void myInvestmentsFilterPagingAndAHolding() throws Exception {
		// A null balance leaves the existing user untouched and logs in as it is.
		Phone p = logIn("13800000001", null, null);
		State.User u = state().user("13800000001");
		p.tap("re_account").tap("re_investrecord");
		assertEquals(10, count(p, "content_view"));
		int all = investsOf(u, null).size();
		pullUntil(p, "refresh", "content_view", all);
		assertEquals(all, count(p, "content_view"));

		// Spinner row 3 keeps only holdings with verify_status "7".
		p.tap("investrecord_re").row("spinner_list_listView", 3); // 收益中
		List<Map<?, ?>> earning = rows(p, "content_view");
		assertEquals(holdings(u, "7"), earning.size());
		for (Map<?, ?> m : earning) {
			assertEquals("7", m.get("verify_status"));
		}
		p.row("content_view", 0);
		assertEquals("InvestdetailsActivity", last(p));
		assertEquals(earning.get(0).get("pro_name"), p.text("tv_productbid_name"));
		// The details page shows the first row's product name and its left_period.
		assertEquals(earning.get(0).get("left_period"), p.text("_mon"));
	}

	@Test
	public void tradeRecordsLoadMoreAndFilters() throws Exception {
		Phone p = logIn("13800000001", null, null);
		State.User u = state().user("13800000001");
		p.tap("re_account").tap("my_account_trading");
		assertEquals(10, rows(p, "lv_traderecord").size());
		int all = 0;
		for (State.Trade t : state().trades) {
			all += t.userId.equals(u.id) ? 1 : 0;
		}
		// At most twenty rows are expected, the first two pages; pullUntil stops as soon as that
		// many are listed.
		pullUntil(p, "ll_traderecord_refreshview", "lv_traderecord", Math.min(all, 20));
		assertEquals(Math.min(all, 20), rows(p, "lv_traderecord").size());

		p.tap("tv_traderecord_allrecord").row("spinner_list_listView", 1); // 投资记录
		for (Map<?, ?> m : rows(p, "lv_traderecord")) {
			assertEquals("投资", m.get("us_oper_type"));
		}
		p.tap("tv_traderecord_alltime").row("spinner_list_listView", 1); // 近一个月
		// Thirty-one days back in yyyy-MM-dd, which compares as a string in date order, so every
		// row's date must sort after it.
		String since = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - 31L * 86400000));
		for (Map<?, ?> m : rows(p, "lv_traderecord")) {
			assertTrue(m.get("oper_date").toString().compareTo(since) > 0);
		}
	}

	// ---- rules ----

	@Test
	public void listFiltersSendTypeCanBuyAndOrderAndRowsOpenByTypeAndStatus() {
		Phone p = new Phone().start(false).tap("re_contact_list");
		p.tap("pop_all").row("contactlist_spinner_list_listView", 1); // 定期理财
		for (Map<?, ?> m : rows(p, "content_view")) {
			assertEquals("1", m.get("pro_type"));
		}
		// With check_ketou and rate ordering, only type "1" products with status "6" remain, each
		// rate no lower than the next.
		p.tap("check_ketou").tap("pop_comprehensive").row("contactlist_spinner_list_listView", 1); // 利率从高到低
		List<Map<?, ?>> list = rows(p, "content_view");
		int onSale = 0;
		for (State.Product x : state().products) {
			onSale += "1".equals(x.type) && "6".equals(x.status) ? 1 : 0;
		}
		assertEquals(onSale, list.size());
		for (int i = 0; i < list.size(); i++) {
			assertEquals("6", list.get(i).get("verify_status"));
			// Rate is base plus award interest, compared with compareTo so scale does not matter.
			assertTrue(i == 0 || rate(list.get(i - 1)).compareTo(rate(list.get(i))) >= 0);
		}

		p.tap("check_ketou").tap("pop_all").row("contactlist_spinner_list_listView", 0); // all again
		String[][] opens = { { "104", "InvestdetailsActivity" }, { "103", "ProductBidActivity" },
				{ "101", "NoviceExclusiveActivity" }, { "201", "ProductCurrentBid_Activity" } };
		for (String[] o : opens) {
			p.row("content_view", index(p, o[0]));
			assertEquals(o[0], o[1], last(p));
			p.back();
		}
	}

	@Test
	public void amountStepsAndLimitsAreRefusedOnScreenAndByTheBackend() throws Exception {
		Phone p = logIn("13600000008", "5000", "20.00");
		p.tap("re_contact_list").row("content_view", index(p, "102")).tap("btv_immediate_investment");
		p.type("et_invest_money", "250").tap("btn_confirmbid_invest");
		assertEquals("请输入正确的投资金额", p.toast());
		// The amount left to sell, truncated to whole yuan, plus 100.
		String beyond = state().product("102").plan.subtract(state().product("102").sold).toBigInteger().add(java.math.BigInteger.valueOf(100)).toString();
		p.type("et_invest_money", beyond).tap("btn_confirmbid_invest");
		assertEquals("投资金额不可大于可投金额", p.toast());
		assertEquals("ConfirmBidActivity", last(p));

		assertEquals("003", buy("102", "150", "0")); // off the steps
		assertEquals("003", buy("102", "50", "0")); // under 100
		assertEquals("005", buy("102", "5100", "0")); // more than the balance
		State.Product big = state().product("103");
		assertEquals("004", buy("103", big.plan.subtract(big.sold).add(new BigDecimal(100)).toPlainString(), "0")); // more than is left
		assertEquals("006", buy("102", "900", "100")); // a red packet over 0.1% a month
		assertEquals("001", buy("104", "1000", "0")); // not on sale
		// The new-user product is posted directly with 1100 to earn, past the 1000.00 new-user
		// money the screen offered.
		Map<String, String> m = new HashMap<String, String>();
		m.put("ptp_inve_product_id", "101");
		m.put("earned_amount", "1100");
		assertEquals("003", code(HttpClientUtil.postMsg(RuntimeEnvironment.getApplication(), "/info/BuyNewProductForApp.app", m)));
		// None of the refused purchases moved money or recorded an investment.
		assertEquals(0, new BigDecimal("5000").compareTo(state().user("13600000008").balance));
		assertEquals(0, investsOf(state().user("13600000008"), null).size());

		p.offlineAt = "ConfirmBidActivity"; // no product data: the loading dialog goes, with a word
		p.back().tap("btv_immediate_investment");
		assertEquals("数据加载失败", p.toast());
		assertNull(p.dialog());
	}

	@Test
	public void expectedInterestFollowsTheRepaymentType() {
		// 12000 × 1% a month × 12 months is 1440.00 for both types 263 and 261.
		assertEquals(new BigDecimal("1440.00"), Repayment.CalculationInterest(12000, 12, 12, 263)); // interest monthly
		assertEquals(new BigDecimal("1440.00"), Repayment.CalculationInterest(12000, 12, 12, 261));
		assertEquals(new BigDecimal("794.28"), Repayment.CalculationInterest(12000, 12, 12, 262)); // 12 x 1066.19 - 12000
		// The monthly installment for type 262, which, times twelve and less the principal, gives
		// the 794.28 above.
		assertEquals(new BigDecimal("1066.19"), Repayment.CalculationRepayment(12000, 12, 12, 262));
	}

	// ---- helpers ----

	static State state() {
		return Phone.backend.state();
	}

	/** Adds a user with this balance and red packet to the backend (a new user of its own). */
	static State.User newUser(String phone, String balance, String redPacket) throws Exception {
		State s = state();
		// Locks the State while the user is looked up, made and set, so these steps run as one
		// against other code locking the same object.
		synchronized (s) {
			State.User u = s.user(phone);
			// An existing user with this phone is reused, and its balance and packet are reset to
			// the given values.
			if (u == null) {
				u = s.newUser(s.nextUserId(), phone, "abc123456", "");
			}
			u.balance = new BigDecimal(balance);
			u.info.put("user_certi_am", redPacket);
			return u;
		}
	}

	/** Logs in through the account tab (a new user first when balance is given). */
	static Phone logIn(String phone, String balance, String redPacket) throws Exception {
		Phone p = new Phone().start(false);
		if (balance != null) {
			newUser(phone, balance, redPacket);
		}
		p.tap("re_account").tap("tv_yestoday");
		p.type("login_name_edit", phone).type("login_password_edit", "abc123456");
		return p.type("login_yanzhengma_edit", captcha(p)).tap("login_button");
	}

	static String captcha(Phone p) {
		List<String> lines = p.console();
		for (int i = lines.size() - 1; i >= 0; i--) {
			if (lines.get(i).startsWith("Captcha (oper_type 1): ")) {
				// 23 is the length of "Captcha (oper_type 1): "; scanning from the end gives the
				// newest captcha, and none fails the test.
				return lines.get(i).substring(23);
			}
		}
		throw new AssertionError("no captcha");
	}

	static String last(Phone p) {
		return p.seen.get(p.seen.size() - 1);
	}

	static String message(Phone p) {
		return ((android.widget.TextView) p.dialog().findViewById(android.R.id.message)).getText().toString();
	}

	static String hint(Phone p) {
		return String.valueOf(((android.widget.TextView) p.view("et_invest_money")).getHint());
	}

	static int count(Phone p, String list) {
		return ((AdapterView<?>) p.view(list)).getAdapter().getCount();
	}

	/** The rows of a list as the adapter holds them, without an end-of-list row. */
	static List<Map<?, ?>> rows(Phone p, String list) {
		AdapterView<?> v = (AdapterView<?>) p.view(list);
		List<Map<?, ?>> out = new ArrayList<Map<?, ?>>();
		for (int i = 0; i < v.getAdapter().getCount(); i++) {
			Map<?, ?> m = (Map<?, ?>) v.getAdapter().getItem(i);
			if (!m.containsKey("no_moer_msg")) {
				out.add(m);
			}
		}
		return out;
	}

	/** The product's row in the list, loading more pages while it is not there. */
	static int index(Phone p, String productId) {
		// Checks, then pulls up, at most four times; the index found skips only an end row, which
		// comes last, so it is also the adapter position.
		for (int pulls = 0; pulls < 4; pulls++) {
			List<Map<?, ?>> list = rows(p, "content_view");
			for (int i = 0; i < list.size(); i++) {
				if (productId.equals(list.get(i).get("ptp_inve_product_id"))) {
					return i;
				}
			}
			p.pull("refresh_view", "up");
		}
		throw new AssertionError("no product " + productId + " in the list");
	}

	/** Pulls up (a few times: the first may only scroll the list to its end) until the list holds n rows. */
	static void pullUntil(Phone p, String layout, String list, int n) {
		// Stops after four pulls even if fewer than n rows have loaded, leaving the caller's
		// assertion to fail.
		for (int i = 0; i < 4 && count(p, list) < n; i++) {
			p.pull(layout, "up");
		}
	}

	static BigDecimal rate(Map<?, ?> m) {
		return new BigDecimal(m.get("base_interest").toString()).add(new BigDecimal(m.get("award_interest").toString()));
	}

	static List<State.Invest> investsOf(State.User u, String productId) {
		List<State.Invest> out = new ArrayList<State.Invest>();
		for (State.Invest v : state().invests) {
			// A null productId matches every product of the user.
			if (v.userId.equals(u.id) && (productId == null || productId.equals(v.productId))) {
				out.add(v);
			}
		}
		return out;
	}

	static List<State.Invest> investsIn(String productId) {
		List<State.Invest> out = new ArrayList<State.Invest>();
		for (State.Invest v : state().invests) {
			if (v.productId.equals(productId)) {
				out.add(v);
			}
		}
		return out;
	}

	static int holdings(State.User u, String status) {
		int n = 0;
		for (State.Invest v : investsOf(u, null)) {
			n += status.equals(v.status) ? 1 : 0;
		}
		return n;
	}

	/** accountBuy.app as ConfirmPayActivity posts it, in the logged-in session; the answer's ret_code. */
	static String buy(String pid, String account, String red) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		m.put("pid", pid);
		m.put("accountPay", account);
		m.put("redEnvelope", red);
		m.put("incomeDualType", "1");
		// Posts with the same session the screens logged in, so the backend checks this user's
		// balance and packet.
		return code(HttpClientUtil.postMsg(RuntimeEnvironment.getApplication(), "/index/accountBuy.app", m));
	}

	static String code(String answer) throws Exception {
		// Throws if the answer is not JSON or has no ret_code.
		return new JSONObject(answer).getString("ret_code");
	}
}
