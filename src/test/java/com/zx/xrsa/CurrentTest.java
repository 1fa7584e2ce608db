/*
 * Runs the current product through the app's screens with Phone against the backend: the details
 * and trade-record pages, rolling in from the balance, the holding's amounts and seven-day chart,
 * rolling out, and the limit and payment-way rules. Each test starts a new Phone, logs in on the
 * log-in screen with the captcha the backend printed, and reaches the product page with
 * bidScreen(). Expected figures are worked from the product's 5.2% rate over 365 days and its 10%
 * fee. Tests that change product 201's sold amount or the card list put them back in finally
 * blocks.
 */
package com.zx.xrsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.phone.ui.AgreeMentActivity;
import com.zx.xrs.setting.LineGraphicView;
import com.zx.xrsa.ui.account.activity.DemandProductsOutSuccessActivity;
import com.zx.xrsa.ui.account.activity.InvestRecordCurrent;
import com.zx.xrsa.ui.invest.CurrentDealRecord_Activity;
import com.zx.xrsa.ui.invest.InvestCurrentPayDetailsActivity;
import com.zx.xrsa.ui.invest.ProductCurrentBid_Activity;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.State;

/**
 * The current product (201, 5.20% a year, personal limit 50000, fee 10% of the interest) through the app's screens against
 * the backend replacement. Holdings are the roll-ins of backend/current.json: lisi 23800 in 8 lots, user 3 7700 in 7 lots
 * (oldest 1500 58 days ago, then 2600 50 days ago), zhangsan 6000.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrentTest {

	/**
	 * Clears the session cookie so a new Phone does not start logged in as the previous test's
	 * user.
	 */
	@Before
	public void freshProcess() {
		// Before the backend has been started there is nothing to clear.
		if (Phone.backend != null) {
			HttpClientUtil.setSessionNull(); // a new app process holds no session cookie
		}
	}

	// ---- jobs ----

	@Test
	public void detailsAndTradeRecordsLoadMorePages() {
		Phone p = bidScreen(new Phone().start(false));
		assertEquals(View.VISIBLE, p.view("login_button").getVisibility()); // logged out: no amount, no roll-in button
		assertEquals(View.GONE, p.view("current_button").getVisibility());
		p.tap("current_details");
		assertEquals("活期宝", p.text("product_name"));
		assertEquals("5.20", p.text("product_interest"));
		// The count is the number before its unit suffix.
		int trades = Integer.parseInt(p.text("trade_num").replace("人/次", ""));
		assertTrue(trades >= 18);

		p.tap("reButton_deal_record");
		assertTrue(p.top() instanceof CurrentDealRecord_Activity);
		// The first page holds 15 records.
		assertEquals(15, rows(p).size());
		p.pull("refresh", "up"); // load more adds the next page under the first
		List<Map<String, Object>> all = rows(p);
		// Two pages of 15 at most; with 18 trades the list holds all 18.
		assertEquals(Math.min(trades, 30), all.size());
		for (int i = 1; i < all.size(); i++) { // newest first across the pages
			// The dates are compared as strings, which matches date order for strings in one fixed
			// format.
			assertTrue(all.get(i - 1).get("app_date").toString().compareTo(all.get(i).get("app_date").toString()) >= 0);
		}
		p.pull("refresh", "down");
		// Refreshing drops back to the first page.
		assertEquals(15, rows(p).size());
	}

	@Test
	public void rollInFromBalanceMovesItIntoTheHolding() {
		// The log-in button on the product page leads to the log-in screen.
		Phone p = bidScreen(new Phone().start(false)).tap("login_button");
		logIn(p, "13800000001");
		assertTrue(p.top() instanceof ProductCurrentBid_Activity); // back on the product after logging in
		assertEquals("确认转入", p.text("current_button"));
		p.tap("current_protocol");
		assertTrue(p.top() instanceof AgreeMentActivity);
		assertEquals("活期产品投资托管协议", p.text("web_tv"));
		p.back();

		// user_canpay is the personal room left, so 50000 minus it is the holding; for example
		// 44,000.00 gives 6000.00.
		BigDecimal held = new BigDecimal(50000).subtract(yuan(p.text("user_canpay"))); // limit = 50000 - holding
		State.User u = Phone.backend.state().user("13800000001");
		BigDecimal balance = u.balance;
		p.type("roll_surplus_amount_format", "1000").expire().tap("current_button"); // the pay page logs in again
		assertEquals("账户余额", p.text("invest_current_pay_details_bank_name")); // the balance covers it
		// The amount is shown with grouping and two decimals.
		assertEquals("1,000.00", p.text("invest_current_pay_details_money"));
		p.tap("invest_current_pay_details_button");

		assertTrue(p.top() instanceof DemandProductsOutSuccessActivity);
		LocalDate today = LocalDate.now();
		assertEquals("恭喜您转入成功", p.text("invest_current_product_success_congratulations_text"));
		// 1000 × 0.052 / 365 = 0.1424…, shown as 0.14.
		assertEquals("0.14", p.text("invest_current_product_success_arrival_date_time")); // 1000 * 5.2% / 365 a day
		assertTrue(p.text("invest_current_product_time_1").startsWith(today.toString()));
		// The next two dates are one and two days after today.
		assertEquals(today.plusDays(1).toString(), p.text("invest_current_product_time_2"));
		assertEquals(today.plusDays(2).toString(), p.text("invest_current_product_time_3"));
		assertEquals(balance.subtract(new BigDecimal(1000)), u.balance);

		p.tap("invest_current_product_success_button").tap("re_account").tap("re_investrecord_h");
		// The holding has grown by exactly the 1000 rolled in.
		assertEquals(held.add(new BigDecimal(1000)), yuan(p.text("invest_record_current_hold_number")));
	}

	@Test
	public void holdingShowsAmountsAndSevenDaysOfIncome() throws Exception {
		Phone p = logIn(new Phone().start(false).tap("re_account").tap("tv_yestoday"), "lisi");
		assertEquals("昨日\t+3.39", p.text("account_h_investrecord_yesterday_number")); // the account tab's figure
		p.tap("re_investrecord_h");
		assertTrue(p.top() instanceof InvestRecordCurrent);
		assertEquals("23,800.00", p.text("invest_record_current_hold_number"));
		// 50000 − 23800 = 26200 of personal room left.
		assertEquals("26,200.00", p.text("invest_record_current_personal_text"));
		// 23800 × 0.052 / 365 = 3.3906…, shown as 3.39.
		assertEquals("3.39\t元", p.text("invest_record_current_yesterday_money")); // 23800 * 5.2% / 365
		assertEquals("121.38\t元", p.text("invest_record_current_all_money")); // each lot from the day after it came

		// the 2500 of 5 days ago earns from 4 days ago on
		LineGraphicView chart = (LineGraphicView) p.view("invest_record_current_charts");
		// Read by reflection from the chart: (23800 − 2500) × 0.052 / 365 = 3.0345… gives 3.03
		// before the 2500 starts earning.
		assertEquals(Arrays.asList(3.03, 3.03, 3.03, 3.39, 3.39, 3.39, 3.39), field(chart, "yRawData"));
		List<String> days = new ArrayList<String>();
		// Labels for the seven days before today, oldest first, as month-day.
		for (int i = 7; i >= 1; i--) {
			days.add(LocalDate.now().minusDays(i).format(DateTimeFormatter.ofPattern("MM-dd")));
		}
		assertEquals(days, field(chart, "xRawDatas"));
	}

	@Test
	public void rollOutPaysPrincipalAndInterestLessFeeIntoBalance() {
		Phone p = logIn(new Phone().start(false).tap("re_account").tap("tv_yestoday"), "13800000003");
		p.tap("re_investrecord_h").tap("invest_record_current_turn_out_button");
		assertEquals("7,700.00", p.text("product_transfer_can_turn_money"));
		p.type("product_transfer_turn_edit", "9999"); // more than the holding becomes the holding
		assertEquals("7700.00", p.text("product_transfer_turn_edit"));

		State.User u = Phone.backend.state().user("13800000003");
		BigDecimal balance = u.balance;
		// Of the amounts below, 1500 × 0.052 × 57 / 365 = 12.18 and 500 × 0.052 × 49 / 365 = 3.49,
		// together 15.67; the fee is 1.567, rounded to 1.57.
		p.type("product_transfer_turn_edit", "2000").tap("product_transfer_button");
		// the oldest lots first: 1500 for 57 days and 500 of the next for 49 days at 5.2%; the fee 10% of that
		assertEquals("本次转出预计到账金额：\n转出金额\t2000.00 + 应得利息\t15.67 - 管理费\t1.57",
				((android.widget.TextView) p.dialog().findViewById(android.R.id.message)).getText().toString());
		p.dialog("确定");

		assertTrue(p.top() instanceof DemandProductsOutSuccessActivity);
		assertEquals("恭喜您转出成功", p.text("invest_current_product_success_congratulations_text"));
		assertEquals(LocalDate.now().toString(), p.text("invest_current_product_success_arrival_date_time"));
		assertTrue(p.text("invest_current_product_time_3").startsWith(LocalDate.now().toString()));
		// 2000 + 15.67 − 1.57 = 2014.10 reaches the balance.
		assertEquals(balance.add(new BigDecimal("2014.10")), u.balance);
		p.tap("invest_current_product_success_button"); // back on the holding, which reloads
		// 7700 − 2000 = 5700 remains held.
		assertEquals("5,700.00", p.text("invest_record_current_hold_number"));
	}

	// ---- rules ----

	@Test
	public void amountsAreKeptWithinThePersonalAndProductLimits() {
		Phone p = logIn(new Phone().start(false).tap("re_account").tap("tv_yestoday"), "13800000001");
		State.Product product = Phone.backend.state().product("201");
		BigDecimal sold = product.sold;
		try {
			product.sold = product.plan.subtract(new BigDecimal(3000)); // less left in the product than the personal limit
			bidScreen(p);
			p.type("roll_surplus_amount_format", "99999");
			// The field clamps to the product's remaining 3000, lower than the personal limit.
			assertEquals("3000.00", p.text("roll_surplus_amount_format"));
			// A lone point counts as an empty amount.
			p.type("roll_surplus_amount_format", ".").tap("current_button");
			assertEquals("转入金额不能为空", p.toast());
			p.type("roll_surplus_amount_format", "");
			// This button fills in the largest allowed amount, again 3000.
			p.tap("Button_switchto");
			assertEquals("3000.00", p.text("roll_surplus_amount_format"));

			product.sold = product.plan.subtract(new BigDecimal(2000)); // others bought meanwhile
			p.type("roll_surplus_amount_format", "2500").tap("current_button");
			// The pay page checks the product's room again, refuses the 2500 and returns to the
			// product page.
			assertEquals("转入金额超过产品剩余额度2,000.00元", p.toast());
			assertTrue(p.top() instanceof ProductCurrentBid_Activity);
			assertTrue(p.seen.contains("InvestCurrentPayDetailsActivity"));
		} finally {
			// Restored even when an assertion fails, since State is shared with later tests.
			product.sold = sold;
		}
	}

	@Test
	public void cardShareGoesToThePaymentServiceAndBuysNothing() {
		Phone p = logIn(new Phone().start(false).tap("re_account").tap("tv_yestoday"), "lisi");
		State s = Phone.backend.state();
		State.User u = s.user("lisi");
		State.Card card = new State.Card();
		card.id = "c201";
		card.userId = u.id;
		card.bank = "1";
		card.num = "6222020200199887766";
		card.fullName = "中国工商银行";
		s.cards.add(0, card); // a quick-pay card bound before (the first of the user's)
		BigDecimal balance = u.balance, sold = s.product("201").sold;
		try {
			// One more than the balance by 300, so the balance alone cannot pay it.
			bidScreen(p).type("roll_surplus_amount_format", balance.add(new BigDecimal(300)).toPlainString());
			p.tap("current_button");
			assertEquals("中国工商银行(7766)", p.text("invest_current_pay_details_bank_name")); // the balance is short
			// Row 0 turns the balance on as well, splitting the payment.
			p.tap("invest_current_pay_details_pay_way").row("select_bank_card_list", 0); // balance and card
			ListView rows = (ListView) p.view("select_bank_card_list");
			// The balance row pays the whole balance and the card row the 300 left over.
			assertEquals("支付\t" + State.money(balance), text(rows.getChildAt(0), "item_select_bank_card_text"));
			assertEquals("支付\t300.00", text(rows.getChildAt(1), "item_select_bank_card_text"));
			p.tap("select_bank_card_button");
			assertEquals("中国工商银行(7766)+账户余额", p.text("invest_current_pay_details_bank_name"));
			p.tap("invest_current_pay_details_button");

			// The card part is handed to the payment activity, which returns to the pay page
			// without success.
			assertTrue(p.seen.contains("BaofooPayActivity"));
			assertTrue(p.top() instanceof InvestCurrentPayDetailsActivity);
			assertTrue(p.view("invest_current_pay_details_button").isEnabled()); // the user may pay again
			assertTrue(p.console().toString().contains("waits for the card payment of 300.00"));
			assertFalse(p.seen.contains("DemandProductsOutSuccessActivity"));
			// Neither the balance nor the product's sold amount moved.
			assertEquals(balance, u.balance);
			assertEquals(sold, s.product("201").sold);
		} finally {
			// The card is removed so later tests see the user's cards as before.
			s.cards.remove(card);
		}
	}

	@Test
	public void payingWithNoWayChosenIsRefused() {
		Phone p = logIn(new Phone().start(false).tap("re_account").tap("tv_yestoday"), "13800000001");
		State.User u = Phone.backend.state().user("13800000001");
		BigDecimal balance = u.balance, sold = Phone.backend.state().product("201").sold;
		bidScreen(p).type("roll_surplus_amount_format", "100").tap("current_button");
		// Row 0 toggles the balance off, leaving no way to pay.
		p.tap("invest_current_pay_details_pay_way").row("select_bank_card_list", 0).tap("select_bank_card_button"); // balance off
		assertEquals("请选择", p.text("invest_current_pay_details_bank_name"));
		p.tap("invest_current_pay_details_button");
		assertEquals("请选择支付方式", p.toast());
		assertTrue(p.top() instanceof InvestCurrentPayDetailsActivity);
		// Refusal leaves the balance and the product untouched.
		assertEquals(balance, u.balance);
		assertEquals(sold, Phone.backend.state().product("201").sold);
	}

	// ---- helpers ----

	/** From the main screen: the product tab, filtered to current products, the current product's row. */
	static Phone bidScreen(Phone p) {
		// Row 3 of the filter list and then the first product row are expected to lead to the
		// current product.
		p.tap("re_contact_list").tap("pop_all").row("contactlist_spinner_list_listView", 3).row("content_view", 0);
		assertTrue(p.top() instanceof ProductCurrentBid_Activity);
		return p;
	}

	/** On the log-in screen: password and the captcha the backend printed. */
	static Phone logIn(Phone p, String name) {
		String captcha = null;
		// The last matching line wins, so the newest captcha printed is used.
		for (String line : p.console()) {
			// The prefix includes the space, so the substring is exactly the code.
			if (line.startsWith("Captcha (oper_type 1): ")) {
				captcha = line.substring("Captcha (oper_type 1): ".length());
			}
		}
		p.type("login_name_edit", name).type("login_password_edit", "abc123456").type("login_yanzhengma_edit", captcha);
		// Returns after the step that follows the tap.
		return p.tap("login_button");
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> rows(Phone p) {
		// Reads the adapter's items as maps, so pages that are loaded but not on screen are
		// counted too.
		ListView list = (ListView) p.view("content_view");
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add((Map<String, Object>) list.getAdapter().getItem(i));
		}
		return out;
	}

	/** "个人当前限额：44,000.00元" or "6,000.00" as an amount. */
	static BigDecimal yuan(String text) {
		// Everything but digits and points is stripped, so a grouped amount such as 44,000.00
		// becomes 44000.00; setScale(2) matters because BigDecimal.equals compares scale.
		return new BigDecimal(text.replaceAll("[^0-9.]", "")).setScale(2);
	}

	static String text(View row, String idName) {
		// The id is looked up by name within the given row, not on the whole screen.
		return ((android.widget.TextView) row.findViewById(row.getResources().getIdentifier(idName, "id",
				row.getContext().getPackageName()))).getText().toString();
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField finds only fields declared on the object's own class, not inherited
		// ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
