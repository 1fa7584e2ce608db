/*
 * Stands for the backend paths of credit transfers: the claims on offer (TransferListActivity), a claim's page
 * (ConfirmBuyActivity), buying a share from the balance or ordering it for a bank card (TransferConfirmPayActivity,
 * TransferCyberbankPayActivity), a product's transfer history (TransferRecordActivity) and applying to transfer a
 * holding to people or to the platform (TransferActivity, PeopleFragment, PlatformFragment). Part of the replacement
 * backend: a claim lives on the seller's holding in State.invests (info assign_status 1 on offer, 2 sold out, 3 platform
 * buy-back; assign_coef, assign_rest the principal still on offer, assign_time) and its id is the holding's id; a bought
 * share becomes the buyer's holding (info assign_from, assign_seller, assign_amount). Seeded from backend/transfer.json.
 */
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransferApi {

	/** The transfer fee the seller pays on the principal sold, and the platform's buy-back fee. */
	static final BigDecimal ASSIGN_FEE = new BigDecimal("0.005"), PLATFORM_FEE = new BigDecimal("0.02");
	/** Days until the platform pays for a holding it buys back. */
	static final int BUY_BACK_DAYS = 3;

	static void register(final Backend b) {
		final State s = b.state();
		try {
			JSONArray seed = new JSONObject(new String(Backend.readAll(TransferApi.class.getResourceAsStream("transfer.json")),
					StandardCharsets.UTF_8)).getJSONArray("claims");
			for (int i = 0; i < seed.length(); i++) {
				JSONObject o = seed.getJSONObject(i);
				offer(s, ProductApi.invest(s, o.getString("invest")), o.getString("coef"));
				ProductApi.invest(s, o.getString("invest")).info.put("assign_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date(System.currentTimeMillis() - Long.parseLong(o.getString("days_ago")) * 86400000L)));
			}
		} catch (Exception e) {
			throw new RuntimeException("backend/transfer.json: " + e, e);
		}

		// TransferListActivity: the claims on offer, newest first (page, page_size).
		b.on("/info/getAssignListForApp_v3.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				List<State.Invest> list = new ArrayList<State.Invest>();
				for (State.Invest v : s.invests) {
					if (open(v)) {
						list.add(v);
					}
				}
				Collections.sort(list, new Comparator<State.Invest>() {
					public int compare(State.Invest a, State.Invest c) {
						return c.info("assign_time").compareTo(a.info("assign_time"));
					}
				});
				JSONArray out = new JSONArray();
				for (int i : ProductApi.page(list.size(), r.p("page"), r.p("page_size"), 10)) {
					State.Invest v = list.get(i);
					State.Product p = s.product(v.productId);
					out.put(Backend.obj("ptp_user_invest_assign_id", v.id, "pro_name", p.name, "product_interest",
							ProductApi.rate(p), "left_period", String.valueOf(due(p, v).size()), "rest_amount",
							v.info("assign_rest"), "transfer_coef", v.info("assign_coef")));
				}
				return out;
			}
		});

		// ConfirmBuyActivity: one claim on offer.
		b.on("/info/getAssignProInfo.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				State.Invest v = ProductApi.invest(s, r.p("ptp_user_invest_assign_id"));
				if (v == null || !open(v)) {
					return Backend.ret("001", "该债权已转让完毕");
				}
				State.Product p = s.product(v.productId);
				List<ProductApi.Row> due = due(p, v);
				return Backend.obj("ret_code", "000", "ret_msg", "成功", "pro_name", p.name, "product_interest",
						ProductApi.rate(p), "left_period", String.valueOf(due.size()), "rest_amount", v.info("assign_rest"),
						"income_dual_type", p.info("income_dual_type"), "overdueTimes", "0", "next_eamed_date",
						ProductApi.day(due.get(0).date), "transfer_coef", v.info("assign_coef"));
			}
		});

		// TransferConfirmPayActivity: the interest the buyer of transferred_invest_amount pays the seller, and the balance.
		b.on("/index/getAssignInerest.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				State.Invest v = ProductApi.invest(s, r.p("ptp_user_invest_assign_id"));
				BigDecimal amount = ProductApi.num(r.p("transferred_invest_amount"));
				JSONObject no = refuse(s, r.user, v, amount);
				if (no != null) {
					return no;
				}
				JSONObject o = Backend.ok("成功");
				o.put("pay_interest", State.money(interest(s, v, amount)));
				o.put("user_account", State.money(r.user.balance));
				return o;
			}
		});

		// TransferConfirmPayActivity: buys the share, paying user_account (the whole price) from the balance.
		b.on("/index/accountBuyAssign.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				State.Invest v = ProductApi.invest(s, r.p("ptp_user_invest_assign_id"));
				BigDecimal amount = ProductApi.num(r.p("transferred_invest_amount")), pay = ProductApi.num(r.p("user_account"));
				JSONObject no = refuse(s, r.user, v, amount);
				if (no == null) {
					no = refusePay(s, r.user, v, amount, pay, BigDecimal.ZERO);
				}
				if (no != null) {
					return no;
				}
				b.log("backend: " + r.user.phone + " buys " + State.money(amount) + " of claim " + v.id + " for "
						+ State.money(total(s, v, amount)));
				buy(s, r.user, v, amount);
				return Backend.ok("购买成功");
			}
		});

		// TransferCyberbankPayActivity: the card's share (add_account) becomes an order whose tradeNo the payment
		// service takes; the purchase would happen once the service reports it paid, which its stand-in never does.
		b.on("/index/baofooBuyAssign.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				State.Invest v = ProductApi.invest(s, r.p("ptp_user_invest_assign_id"));
				BigDecimal amount = ProductApi.num(r.p("transferred_invest_amount"));
				BigDecimal account = ProductApi.num(r.p("user_account")), card = ProductApi.num(r.p("add_account"));
				JSONObject no = refuse(s, r.user, v, amount);
				if (no == null) {
					no = card == null || card.signum() <= 0 ? Backend.ret("003", "支付金额有误")
							: refusePay(s, r.user, v, amount, account, card);
				}
				if (no == null && !ownCard(s, r.user, r.p("ptp_user_bank_card_id"))) {
					no = Backend.ret("007", "请选择银行卡");
				}
				if (no != null) {
					return no;
				}
				String tradeNo = "TA" + System.currentTimeMillis() + s.digits(4);
				b.log("backend: order " + tradeNo + " waits for a card payment of " + State.money(card) + " for claim " + v.id);
				JSONObject o = Backend.ok("订单已生成");
				o.put("tradeNo", tradeNo);
				return o;
			}
		});

		// TransferRecordActivity: the shares bought in a product, newest first (page, page_size).
		b.on("/info/getProAssignHis.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				List<State.Invest> list = new ArrayList<State.Invest>();
				for (State.Invest v : ProductApi.byTime(s.invests)) {
					if (v.productId.equals(r.p("ptp_inve_product_id")) && v.info("assign_from").length() > 0) {
						list.add(v);
					}
				}
				JSONArray out = new JSONArray();
				for (int i : ProductApi.page(list.size(), r.p("page"), r.p("page_size"), 10)) {
					State.Invest v = list.get(i);
					out.put(Backend.obj("transfer_name", ProductApi.mask(s.userById(v.info("assign_seller")).phone),
							"transfer_to_name", ProductApi.mask(s.userById(v.userId).phone), "transferred_invest_amount_format",
							new DecimalFormat("#,##0.00").format(new BigDecimal(v.info("assign_amount"))), "apply_date_format",
							v.time));
				}
				return out;
			}
		});

		// TransferActivity: what transferring the user's holding would bring. assign_type 1: to people only (a
		// share bought on the transfer list); 3: to people or back to the platform.
		b.on("/info/getToAssignInfo.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				State.Invest v = ProductApi.invest(s, r.p("ptp_user_invest_id"));
				JSONObject no = refuseApply(s, r.user, v);
				if (no != null) {
					return no;
				}
				State.Product p = s.product(v.productId);
				List<ProductApi.Row> rows = ProductApi.schedule(p, v.amount), due = ProductApi.future(rows);
				BigDecimal principal = principal(due), interest = accrued(p, v);
				BigDecimal fee = fee(principal, ASSIGN_FEE), platform = fee(principal, PLATFORM_FEE);
				Calendar pay = Calendar.getInstance();
				pay.add(Calendar.DATE, BUY_BACK_DAYS);
				DecimalFormat f = new DecimalFormat("#,##0.00");
				return Backend.obj("ret_code", "000", "ret_msg", "成功", "assign_type", types(v), "pro_name", p.name,
						"org_amount", State.money(v.amount), "product_interest", ProductApi.rate(p), "rest_period",
						String.valueOf(due.size()), "all_earned_amount",
						State.money(ProductApi.sum(rows.subList(0, rows.size() - due.size()), false)), "due_amount",
						State.money(ProductApi.sum(due, true)), "next_eamed_date", ProductApi.day(due.get(0).date),
						"due_principal", State.money(principal), "due_principal_format", f.format(principal), "interest",
						State.money(interest), "interest_format", f.format(interest), "ass_fee", State.money(fee),
						"ass_fee_format", f.format(fee), "platform_fee", State.money(platform), "platform_fee_fmt",
						f.format(platform), "expect_date", ProductApi.day(pay));
			}
		});

		// TransferActivity, PeopleFragment (assign_type 1, transfer_coef 1 to 100) and PlatformFragment (assign_type 2).
		b.on("/index/releaseCreditor.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				State.Invest v = ProductApi.invest(s, r.p("ptp_user_invest_id"));
				JSONObject no = refuseApply(s, r.user, v);
				if (no != null) {
					return no;
				}
				if ("1".equals(r.p("assign_type"))) {
					if (!r.p("transfer_coef").matches("\\d{1,3}") || Integer.parseInt(r.p("transfer_coef")) < 1
							|| Integer.parseInt(r.p("transfer_coef")) > 100) {
						return Backend.ret("003", "转让系数须为1至100的整数");
					}
					offer(s, v, r.p("transfer_coef"));
					b.log("backend: " + r.user.phone + " offers claim " + v.id + " (" + v.info("assign_rest") + ") at "
							+ v.info("assign_coef") + "%");
					return Backend.ok("申请成功");
				}
				if ("2".equals(r.p("assign_type")) && "3".equals(types(v))) {
					Calendar pay = Calendar.getInstance();
					pay.add(Calendar.DATE, BUY_BACK_DAYS);
					v.info.put("assign_status", "3");
					v.info.put("assign_time", State.now());
					v.info.put("buy_back_date", ProductApi.day(pay));
					b.log("backend: " + r.user.phone + " asks the platform to buy back holding " + v.id);
					return Backend.ok("申请成功");
				}
				return Backend.ret("004", "该投资不支持此转让方式");
			}
		});
	}

	// ---- the rules ----

	/** Why the user may not apply to transfer holding v, or null: their own, earning (7) and not yet on offer. */
	static JSONObject refuseApply(State s, State.User u, State.Invest v) throws Exception {
		if (v == null || !v.userId.equals(u.id)) {
			return Backend.ret("001", "投资不存在");
		}
		if (!"7".equals(ProductApi.status(s, v)) || v.info("assign_status").length() > 0) {
			return Backend.ret("002", "该投资当前不可转让");
		}
		return null;
	}

	/**
	 * Why user u may not buy amount of claim v, or null: the claim on offer and not their own, the amount in steps
	 * of 100 or the whole remainder, and not over the remainder.
	 */
	static JSONObject refuse(State s, State.User u, State.Invest v, BigDecimal amount) throws Exception {
		if (v == null || !open(v)) {
			return Backend.ret("001", "该债权已转让完毕");
		}
		if (v.userId.equals(u.id)) {
			return Backend.ret("002", "不能购买自己转让的债权");
		}
		BigDecimal rest = new BigDecimal(v.info("assign_rest"));
		if (amount == null || amount.compareTo(rest) > 0) {
			return Backend.ret("004", "受让金额不可大于可投金额");
		}
		if (amount.compareTo(rest) != 0 && (amount.compareTo(ProductApi.HUNDRED) < 0
				|| amount.remainder(ProductApi.HUNDRED).signum() != 0)) {
			return Backend.ret("003", "受让金额为100元的整数倍或全额");
		}
		return null;
	}

	/** Why paying account (from the balance) plus card for amount of claim v is refused, or null: they make the total. */
	static JSONObject refusePay(State s, State.User u, State.Invest v, BigDecimal amount, BigDecimal account, BigDecimal card)
			throws Exception {
		if (account == null || account.signum() < 0
				|| account.add(card).setScale(2, RoundingMode.HALF_UP).compareTo(total(s, v, amount)) != 0) {
			return Backend.ret("005", "支付金额有误");
		}
		if (account.compareTo(u.balance) > 0) {
			return Backend.ret("006", "账户余额不足");
		}
		return null;
	}

	/** What the buyer pays for amount of claim v: amount at the coefficient (cut to cents) plus the interest. */
	public static BigDecimal total(State s, State.Invest v, BigDecimal amount) {
		return amount.multiply(new BigDecimal(v.info("assign_coef"))).divide(ProductApi.HUNDRED, 2, RoundingMode.FLOOR)
				.add(interest(s, v, amount));
	}

	/** The interest accrued on amount of claim v since its last repayment: the seller's share of the next one. */
	static BigDecimal interest(State s, State.Invest v, BigDecimal amount) {
		return accrued(s.product(v.productId), v).multiply(amount).divide(new BigDecimal(v.info("assign_rest")), 2,
				RoundingMode.HALF_UP);
	}

	/**
	 * A purchase the rules allow: the buyer pays from the balance, the seller gets the price less the transfer fee,
	 * the bought share of the holding becomes the buyer's; sold out, the seller's holding ends (8).
	 */
	public static State.Invest buy(State s, State.User u, State.Invest v, BigDecimal amount) {
		State.Product p = s.product(v.productId);
		State.User seller = s.userById(v.userId);
		BigDecimal rest = new BigDecimal(v.info("assign_rest")), total = total(s, v, amount);
		BigDecimal share = v.amount.multiply(amount).divide(rest, 2, RoundingMode.HALF_UP);
		u.balance = u.balance.subtract(total);
		seller.balance = seller.balance.add(total).subtract(fee(amount, ASSIGN_FEE));
		s.trade(u, "1", "受让债权" + p.name, total.negate(), p.id, "");
		s.trade(seller, "4", "债权转让" + p.name, total.subtract(fee(amount, ASSIGN_FEE)), p.id, "");
		State.Invest bought = s.invest(u, p.id, "7", share);
		bought.info.put("assign_from", v.id);
		bought.info.put("assign_seller", seller.id);
		bought.info.put("assign_amount", State.money(amount));
		v.info.put("assign_rest", State.money(rest.subtract(amount)));
		if (rest.compareTo(amount) == 0) {
			v.status = "8";
			v.info.put("assign_status", "2");
			v.info.put("complete_type", "债权转让");
			v.info.put("complete_date", State.now().substring(0, 10));
		} else {
			v.amount = v.amount.subtract(share);
		}
		return bought;
	}

	/** Puts holding v on the transfer list at coef percent, offering its principal still due. */
	public static void offer(State s, State.Invest v, String coef) {
		State.Product p = s.product(v.productId);
		v.info.put("assign_status", "1");
		v.info.put("assign_coef", coef);
		v.info.put("assign_rest", State.money(principal(due(p, v))));
		v.info.put("assign_time", State.now());
	}

	static boolean open(State.Invest v) {
		return "1".equals(v.info("assign_status")) && new BigDecimal(v.info("assign_rest")).signum() > 0;
	}

	/** The ways a holding may be transferred: 3 to people or the platform, 1 only to people for a bought share. */
	static String types(State.Invest v) {
		return v.info("assign_from").length() > 0 ? "1" : "3";
	}

	/**
	 * The interest accrued on holding v since its last repayment (or value) date, today included (a claim changes
	 * hands at the day's end): the next repayment's interest, pro rata by days.
	 */
	static BigDecimal accrued(State.Product p, State.Invest v) {
		List<ProductApi.Row> rows = ProductApi.schedule(p, v.amount), due = ProductApi.future(rows);
		if (due.isEmpty()) {
			return BigDecimal.ZERO;
		}
		ProductApi.Row next = due.get(0);
		Calendar from = (Calendar) next.date.clone();
		if (rows.size() > due.size()) {
			from = (Calendar) rows.get(rows.size() - due.size() - 1).date.clone();
		} else if ("个月".equals(p.info("period_unit"))) {
			from.add(Calendar.MONTH, -1);
		} else {
			from.add(Calendar.DATE, -StartApi.days(p));
		}
		long period = days(from, next.date), gone = Math.min(period, days(from, Calendar.getInstance()) + 1);
		return next.interest.multiply(new BigDecimal(gone)).divide(new BigDecimal(Math.max(1, period)), 2,
				RoundingMode.HALF_UP);
	}

	static List<ProductApi.Row> due(State.Product p, State.Invest v) {
		return ProductApi.future(ProductApi.schedule(p, v.amount));
	}

	static BigDecimal principal(List<ProductApi.Row> rows) {
		BigDecimal t = BigDecimal.ZERO;
		for (ProductApi.Row w : rows) {
			t = t.add(w.principal);
		}
		return t;
	}

	static BigDecimal fee(BigDecimal amount, BigDecimal rate) {
		return amount.multiply(rate).setScale(2, RoundingMode.HALF_UP);
	}

	static long days(Calendar from, Calendar to) {
		return (to.getTimeInMillis() - from.getTimeInMillis()) / 86400000L;
	}

	static boolean ownCard(State s, State.User u, String id) {
		for (State.Card c : s.cards) {
			if (c.id.equals(id) && c.userId.equals(u.id) && !c.withdraw) {
				return true;
			}
		}
		return false;
	}
}
