/*
 * Stands for the backend's current-product paths (products of pro_type 4): details and trade records
 * (ProductCurrentDetails_Activity, CurrentDealRecord_Activity), roll in with its limits and payment
 * (ProductCurrentBid_Activity, InvestCurrentPayDetailsActivity), the user's holding with its income
 * (InvestRecordCurrent) and roll out with interest and fee (ProductTransferActivity). Part of the
 * replacement backend; texts, limits and the roll-ins so far come from backend/current.json.
 *
 * A roll-in is a lot; income starts the day after it and each finished day earns amount * rate / 365
 * (rate = base_interest + award_interest, percent a year). A roll-out takes the oldest lots first, pays
 * principal + their interest - fee (fee_rate of the interest) into the balance and closes what it took.
 * A card share of a roll-in waits for the payment service, which never reports paid here.
 */
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class CurrentApi {

	/** A roll-in: amount still held (or, once end is set, taken out on that day). */
	static class Lot {
		String id, userId, productId;
		BigDecimal amount;
		LocalDateTime time;
		LocalDate end; // null while held
	}

	/** A line of a product's trade records. */
	static class Deal {
		String productId, userId, state;
		BigDecimal amount;
		LocalDateTime time;
	}

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final BigDecimal YEAR = new BigDecimal(36500); // days a year times percent

	static void register(final Backend b) {
		final State s = b.state();
		final JSONObject conf;
		final List<Lot> lots = s.lots;
		final List<Deal> deals = new ArrayList<Deal>();
		try {
			JSONObject o = new JSONObject(new String(Backend.readAll(CurrentApi.class.getResourceAsStream("current.json")),
					StandardCharsets.UTF_8));
			conf = o.getJSONObject("products");
			JSONArray ls = o.getJSONArray("lots");
			for (int i = 0; i < ls.length(); i++) {
				JSONObject l = ls.getJSONObject(i);
				Lot lot = lot(lots, l.getString("user"), l.getString("product"), new BigDecimal(l.getString("amount")),
						LocalDate.now().minusDays(l.getInt("days_ago")).atTime(10, 0));
				deals.add(deal(lot.productId, lot.userId, lot.amount, lot.time, "转入成功"));
			}
		} catch (Exception e) {
			throw new RuntimeException("backend/current.json: " + e, e);
		}

		// ProductCurrentDetails_Activity: ptp_inve_product_id.
		b.on("/current/getCurrentInfoForApp.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				State.Product p = s.product(r.p("ptp_inve_product_id"));
				if (p == null || !"4".equals(p.type)) {
					return Backend.ret("001", "产品不存在");
				}
				JSONObject c = conf.getJSONObject(p.id);
				BigDecimal income = BigDecimal.ZERO;
				int trades = 0;
				for (Lot l : lots) {
					if (l.productId.equals(p.id)) {
						income = income.add(interest(l, l.amount, rate(p)));
					}
				}
				for (Deal d : deals) {
					trades += d.productId.equals(p.id) ? 1 : 0;
				}
				JSONObject o = Backend.ok("成功");
				o.put("product_name", p.name);
				o.put("product_interest", p.info("base_interest"));
				o.put("current_invest_total_fmt", fmt(p.sold));
				o.put("current_interest_total_fmt", fmt(income));
				o.put("plan_amount_fmt", fmt(p.plan));
				o.put("trade_num", String.valueOf(trades));
				for (String k : new String[] { "supp_name", "product_introduction", "roll_in_rule", "roll_out_rule",
						"privilege_user_rile" }) {
					o.put(k, c.getString(k));
				}
				return o;
			}
		});

		// CurrentDealRecord_Activity: ptp_inve_product_id, page (from 1), page_size; Rows newest first.
		b.on("/current/getCurrentTradeInfoForApp.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				List<Deal> mine = new ArrayList<Deal>();
				for (int i = deals.size() - 1; i >= 0; i--) {
					if (deals.get(i).productId.equals(r.p("ptp_inve_product_id"))) {
						mine.add(deals.get(i));
					}
				}
				int size = Math.max(1, num(r.p("page_size"), 15)), from = (Math.max(1, num(r.p("page"), 1)) - 1) * size;
				JSONArray rows = new JSONArray();
				for (int i = from; i < Math.min(mine.size(), from + size); i++) {
					Deal d = mine.get(i);
					String phone = s.userById(d.userId).phone;
					rows.put(Backend.obj("invest_user", phone.substring(0, 3) + "****" + phone.substring(7), "earned_amount_fmt",
							fmt(d.amount), "app_date", d.time.format(TIME), "state", d.state));
				}
				JSONObject o = Backend.ok("成功");
				o.put("Rows", rows);
				return o;
			}
		});

		// ProductCurrentBid_Activity: ptp_inve_product_id; the limits for the session's user (a full personal limit when logged out).
		b.on("/current/getCurrentTBInfo.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				State.Product p = s.product(r.p("ptp_inve_product_id"));
				if (p == null || !"4".equals(p.type)) {
					return Backend.ret("001", "产品不存在");
				}
				JSONObject c = conf.getJSONObject(p.id);
				BigDecimal left = left(lots, c, r.user, p.id), surplus = p.plan.subtract(p.sold);
				boolean award = new BigDecimal("0" + p.info("award_interest")).signum() > 0;
				boolean may = !"1".equals(c.getString("staff_only")) || r.user != null && "1".equals(r.user.info("is_staff"));
				return Backend.obj("ret_code", "000", "ret_msg", "成功", "product_interest", p.info("base_interest"),
						"award_rate", award ? p.info("award_interest") : "", "supp_name", c.getString("supp_name"),
						"roll_surplus_amount", State.money(left), "roll_surplus_amount_fmt", fmt(left),
						"surplus_amount", State.money(surplus), "surplus_amount_fmt", fmt(surplus), "is_limit_zx", may ? "1" : "0",
						"org_max_invest_amount_fmt", fmt(new BigDecimal(c.getString("personal_limit"))));
			}
		});

		// InvestCurrentPayDetailsActivity: ptp_inve_product_id, buy_amount; the balance and the user's quick-pay cards.
		b.on("/current/getPayInfo.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				JSONObject refused = refuse(s, conf, lots, r, r.p("buy_amount"));
				if (refused != null) {
					return refused;
				}
				BigDecimal amount = cents(r.p("buy_amount"));
				JSONArray cards = new JSONArray();
				for (State.Card c : s.cards) {
					if (c.userId.equals(r.user.id) && !c.withdraw) {
						cards.put(Backend.obj("ptp_user_bank_card_id", c.id, "bank_name", c.fullName, "bank_card_num",
								c.num.substring(Math.max(0, c.num.length() - 4))));
					}
				}
				JSONObject o = Backend.obj("ret_code", "000", "ret_msg", "成功", "user_phone", r.user.phone,
						"user_amount", State.money(r.user.balance), "pay_amount", State.money(amount), "pay_amount_fmt", fmt(amount),
						"bank_card_amount", String.valueOf(cards.length()));
				o.put("cards", cards);
				return o;
			}
		});

		// The purchase: ptp_inve_product_id, pay_amount = user_pay_amount (from the balance) + recharge_pay_amount
		// (by card ptp_user_bank_card_id). From the balance alone it is bought at once; a card share goes to the
		// payment service under tradeNo and nothing is bought until it reports paid.
		b.on("/current/rollForApp.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				JSONObject refused = refuse(s, conf, lots, r, r.p("pay_amount"));
				if (refused != null) {
					return refused;
				}
				BigDecimal amount = cents(r.p("pay_amount")), fromBalance = cents(r.p("user_pay_amount")),
						byCard = cents(r.p("recharge_pay_amount"));
				if (fromBalance == null || byCard == null) {
					return Backend.ret("008", "支付金额有误");
				}
				if (fromBalance.add(byCard).signum() == 0) {
					return Backend.ret("007", "请选择支付方式");
				}
				if (fromBalance.add(byCard).compareTo(amount) != 0) {
					return Backend.ret("008", "支付金额有误");
				}
				if (fromBalance.compareTo(r.user.balance) > 0) {
					return Backend.ret("009", "账户余额不足");
				}
				LocalDateTime now = LocalDateTime.now();
				JSONObject o = Backend.ok("转入成功");
				o.put("roll_in_time", now.format(TIME));
				o.put("income_begin_time", now.toLocalDate().plusDays(1).format(DAY));
				o.put("income_time", now.toLocalDate().plusDays(2).format(DAY));
				o.put("daily_income_fmt", fmt(amount.multiply(rate(s.product(r.p("ptp_inve_product_id")))).divide(YEAR, 2,
						RoundingMode.HALF_UP)));
				if (byCard.signum() > 0) {
					if (card(s, r.user, r.p("ptp_user_bank_card_id")) == null) {
						return Backend.ret("011", "请选择银行卡");
					}
					String tradeNo = "CUR" + now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + s.digits(4);
					b.log("backend: current order " + tradeNo + " waits for the card payment of " + State.money(byCard));
					o.put("ret_msg", "订单已提交，请完成银行卡支付");
					o.put("tradeNo", tradeNo);
					return o;
				}
				State.Product p = s.product(r.p("ptp_inve_product_id"));
				lot(lots, r.user.id, p.id, amount, now);
				deals.add(deal(p.id, r.user.id, amount, now, "转入成功"));
				r.user.balance = r.user.balance.subtract(amount);
				p.sold = p.sold.add(amount);
				s.trade(r.user, "1", "转入" + p.name, amount.negate(), p.id, "");
				return o;
			}
		});

		// InvestRecordCurrent: the user's holding in current products, its income, and the last 7 days of income.
		b.on("/info/getMyCurrProInfo.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				BigDecimal held = BigDecimal.ZERO, left = BigDecimal.ZERO, all = BigDecimal.ZERO;
				BigDecimal[] days = new BigDecimal[7];
				LocalDate today = LocalDate.now();
				for (State.Product p : s.products) {
					if ("4".equals(p.type)) {
						left = left.add(left(lots, conf.getJSONObject(p.id), r.user, p.id));
					}
				}
				for (Lot l : lots) {
					if (!l.userId.equals(r.user.id)) {
						continue;
					}
					held = l.end == null ? held.add(l.amount) : held;
					all = all.add(interest(l, l.amount, rate(s.product(l.productId))));
				}
				JSONArray list = new JSONArray();
				for (int i = 0; i < 7; i++) {
					days[i] = dayIncome(s, r.user, today.minusDays(7 - i));
					list.put(Backend.obj("inc_date", today.minusDays(7 - i).format(DateTimeFormatter.ofPattern("MM-dd")),
							"inc_amount_fmt", State.money(days[i])));
				}
				JSONObject o = Backend.obj("ret_code", "000", "ret_msg", "成功", "incing_curr_am_fmt", fmt(held),
						"left_cbuy_am_fmt", fmt(left), "yesinc_am_fmt", fmt(days[6]), "curr_all_inc_fmt", fmt(all));
				o.put("curr_inc_list", list);
				return o;
			}
		});

		// ProductTransferActivity: what may be rolled out (all that is held).
		b.on("/info/getCurrProChargeOutDeta.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				return Backend.obj("ret_code", "000", "ret_msg", "成功", "curr_chargeOut_am_fmt", fmt(held(lots, r.user, null)));
			}
		});

		// chargeOut_am: the oldest lots first; their interest and the fee, and the detail (lot:amount;...) to roll out.
		b.on("/info/calChargeOutDeal.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				BigDecimal amount = cents(r.p("chargeOut_am"));
				if (amount == null || amount.signum() <= 0) {
					return Backend.ret("001", "请输入正确的转出金额");
				}
				if (amount.compareTo(held(lots, r.user, null)) > 0) {
					return Backend.ret("002", "转出金额超过可转出金额" + fmt(held(lots, r.user, null)) + "元");
				}
				StringBuilder detail = new StringBuilder();
				BigDecimal rest = amount;
				for (Lot l : lots) {
					if (rest.signum() > 0 && l.userId.equals(r.user.id) && l.end == null) {
						BigDecimal take = rest.min(l.amount);
						detail.append(detail.length() > 0 ? ";" : "").append(l.id).append(':').append(State.money(take));
						rest = rest.subtract(take);
					}
				}
				BigDecimal[] paid = payout(s, conf, lots, r.user, detail.toString());
				return Backend.obj("ret_code", "000", "ret_msg", "成功", "chargeOut_all_fmt", fmt(amount),
						"chargeOutInvestTotal", State.money(amount), "chargeOutInterest", State.money(paid[0]),
						"platform_fee", State.money(paid[1]), "chargeOutInvestDetail", detail.toString());
			}
		});

		// chargeOutInvestTotal, chargeOutInterest, chargeOutInvestDetail as calChargeOutDeal gave them: checked
		// against the lots and today's interest, then paid into the balance.
		b.on("/info/doChargeOutCurrPro.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				BigDecimal[] paid = payout(s, conf, lots, r.user, r.p("chargeOutInvestDetail"));
				if (paid == null || paid[2].signum() <= 0 || !r.p("chargeOutInvestTotal").equals(State.money(paid[2]))
						|| !r.p("chargeOutInterest").equals(State.money(paid[0]))) {
					return Backend.ret("003", "转出信息已变化，请重新转出");
				}
				LocalDateTime now = LocalDateTime.now();
				State.Product p = null;
				for (String part : r.p("chargeOutInvestDetail").split(";")) {
					Lot l = find(lots, part.split(":")[0]);
					BigDecimal take = new BigDecimal(part.split(":")[1]);
					Lot out = take.compareTo(l.amount) == 0 ? l : lot(lots, l.userId, l.productId, take, l.time);
					l.amount = l.amount.subtract(out == l ? BigDecimal.ZERO : take);
					out.end = now.toLocalDate();
					p = s.product(l.productId);
					p.sold = p.sold.subtract(take);
					deals.add(deal(p.id, r.user.id, take, now, "转出成功"));
				}
				BigDecimal total = paid[2].add(paid[0]).subtract(paid[1]);
				r.user.balance = r.user.balance.add(total);
				s.trade(r.user, "1", p.name + "转出", total, p.id, "");
				return Backend.obj("ret_code", "000", "ret_msg", "转出成功", "chargeOutDate", now.format(TIME),
						"chargeOutVerifyDate", now.format(TIME), "incomeDate", now.format(TIME),
						"preIncomeDate", now.toLocalDate().format(DAY));
			}
		});
	}

	// ---- rules ----

	/** Why a roll-in of this amount may not be bought now, or null: product, staff rule, minimum, personal and product limits. */
	static JSONObject refuse(State s, JSONObject conf, List<Lot> lots, Backend.Req r, String amountText) throws Exception {
		State.Product p = s.product(r.p("ptp_inve_product_id"));
		if (p == null || !"4".equals(p.type)) {
			return Backend.ret("001", "产品不存在");
		}
		JSONObject c = conf.getJSONObject(p.id);
		if (!"6".equals(p.status)) {
			return Backend.ret("002", "产品暂停转入");
		}
		if ("1".equals(c.getString("staff_only")) && !"1".equals(r.user.info("is_staff"))) {
			return Backend.ret("003", "仅限星辰员工购买");
		}
		BigDecimal amount = cents(amountText), min = new BigDecimal("0" + p.info("min_amount")).max(new BigDecimal("0.01"));
		if (amount == null || amount.compareTo(min) < 0) {
			return Backend.ret("004", "转入金额不能低于" + fmt(min) + "元");
		}
		BigDecimal left = left(lots, c, r.user, p.id);
		if (amount.compareTo(left) > 0) {
			return Backend.ret("005", "转入金额超过个人当前限额" + fmt(left) + "元");
		}
		if (amount.compareTo(p.plan.subtract(p.sold)) > 0) {
			return Backend.ret("006", "转入金额超过产品剩余额度" + fmt(p.plan.subtract(p.sold)) + "元");
		}
		return null;
	}

	/**
	 * For a detail "lot:amount;..." of the user's held lots: {interest, fee, principal}; null when the detail
	 * names a lot that is not the user's, not held, or holds less.
	 */
	static BigDecimal[] payout(State s, JSONObject conf, List<Lot> lots, State.User u, String detail) throws Exception {
		BigDecimal interest = BigDecimal.ZERO, fee = BigDecimal.ZERO, principal = BigDecimal.ZERO;
		try {
			for (String part : detail.split(";")) {
				Lot l = find(lots, part.split(":")[0]);
				BigDecimal take = new BigDecimal(part.split(":")[1]);
				if (l == null || !l.userId.equals(u.id) || l.end != null || take.signum() <= 0 || take.compareTo(l.amount) > 0) {
					return null;
				}
				BigDecimal i = interest(l, take, rate(s.product(l.productId)));
				interest = interest.add(i);
				fee = fee.add(i.multiply(new BigDecimal(conf.getJSONObject(l.productId).getString("fee_rate"))));
				principal = principal.add(take);
			}
		} catch (RuntimeException e) {
			return null;
		}
		return new BigDecimal[] { interest.setScale(2, RoundingMode.HALF_UP), fee.setScale(2, RoundingMode.HALF_UP), principal };
	}

	/** Income of this part of a lot until today (or until the day it was taken out): from the day after the roll-in. */
	static BigDecimal interest(Lot l, BigDecimal amount, BigDecimal rate) {
		LocalDate until = l.end != null ? l.end : LocalDate.now();
		long days = Math.max(0, ChronoUnit.DAYS.between(l.time.toLocalDate().plusDays(1), until));
		return amount.multiply(rate).multiply(new BigDecimal(days)).divide(YEAR, 10, RoundingMode.HALF_UP);
	}

	/** What the user's current lots earned on day d: each lot held through that day earns amount * rate / 365. */
	static BigDecimal dayIncome(State s, State.User u, LocalDate d) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Lot l : s.lots) {
			if (l.userId.equals(u.id) && d.isAfter(l.time.toLocalDate()) && (l.end == null || d.isBefore(l.end))) {
				sum = sum.add(l.amount.multiply(rate(s.product(l.productId))).divide(YEAR, 10, RoundingMode.HALF_UP));
			}
		}
		return sum;
	}

	/** Yearly percent: base_interest + award_interest. */
	static BigDecimal rate(State.Product p) {
		return new BigDecimal("0" + p.info("base_interest")).add(new BigDecimal("0" + p.info("award_interest")));
	}

	/** The personal limit less what the user holds in the product (the full limit when logged out). */
	static BigDecimal left(List<Lot> lots, JSONObject c, State.User u, String productId) throws Exception {
		BigDecimal limit = new BigDecimal(c.getString("personal_limit"));
		return u == null ? limit : limit.subtract(held(lots, u, productId)).max(BigDecimal.ZERO);
	}

	/** What the user holds (in one product, or in all when productId is null). */
	static BigDecimal held(List<Lot> lots, State.User u, String productId) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Lot l : lots) {
			if (l.userId.equals(u.id) && l.end == null && (productId == null || productId.equals(l.productId))) {
				sum = sum.add(l.amount);
			}
		}
		return sum;
	}

	/** The user's quick-pay card with this id, or null. */
	static State.Card card(State s, State.User u, String id) {
		for (State.Card c : s.cards) {
			if (c.id.equals(id) && c.userId.equals(u.id) && !c.withdraw) {
				return c;
			}
		}
		return null;
	}

	static Lot lot(List<Lot> lots, String userId, String productId, BigDecimal amount, LocalDateTime time) {
		Lot l = new Lot();
		l.id = String.valueOf(lots.size() + 1);
		l.userId = userId;
		l.productId = productId;
		l.amount = amount;
		l.time = time;
		lots.add(l);
		return l;
	}

	static Lot find(List<Lot> lots, String id) {
		for (Lot l : lots) {
			if (l.id.equals(id)) {
				return l;
			}
		}
		return null;
	}

	static Deal deal(String productId, String userId, BigDecimal amount, LocalDateTime time, String state) {
		Deal d = new Deal();
		d.productId = productId;
		d.userId = userId;
		d.amount = amount;
		d.time = time;
		d.state = state;
		return d;
	}

	/** An amount in yuan rounded to cents (the app sends doubles such as "100.0"); 0 when empty, null when not a number or below 0. */
	static BigDecimal cents(String v) {
		try {
			BigDecimal d = new BigDecimal(v.length() == 0 ? "0" : v).setScale(2, RoundingMode.HALF_UP);
			return d.signum() < 0 ? null : d;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static int num(String v, int otherwise) {
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** Yuan with thousands separators, e.g. "1,234.50" (the app strips the commas where it computes). */
	static String fmt(BigDecimal v) {
		return new DecimalFormat("#,##0.00").format(v.setScale(2, RoundingMode.HALF_UP));
	}
}
