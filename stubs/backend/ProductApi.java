/*
 * Stands for the backend paths of products and fixed-term investing: a product's page and its extras (more
 * information, audit items and their pictures, investors, comments, repayment schedule), buying from the
 * balance (accountBuy), the order for a bank-card share (rechargeBuy), the new-user product, the user's
 * investments and transaction records (ProductBidActivity, InvestdetailsActivity, ConfirmBidActivity,
 * ConfirmPayActivity, CyberbankPayActivity, NoviceExclusiveActivity, Invest_record, TradeRecordActivity and
 * the screens they open). Part of the replacement backend: answers are computed from State (investments in
 * State.invests, transaction lines in State.trades); the pages' borrower, audit items and comments come from
 * backend/products.json.
 */
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ProductApi {

	static final BigDecimal HUNDRED = new BigDecimal(100);
	/** The new-user money (体验金) a user may put once into the new-user product. */
	static final BigDecimal NEW_USER_MONEY = new BigDecimal(1000);

	/** One period of a repayment schedule. */
	static class Row {
		Calendar date;
		BigDecimal principal, interest;

		BigDecimal total() {
			return principal.add(interest);
		}
	}

	static void register(final Backend b) {
		final State s = b.state();
		final JSONObject pages;
		try {
			pages = new JSONObject(new String(Backend.readAll(ProductApi.class.getResourceAsStream("products.json")),
					StandardCharsets.UTF_8));
			JSONArray audits = pages.getJSONObject("fixed").getJSONArray("audits");
			for (int i = 0; i < audits.length(); i++) {
				JSONArray subs = audits.getJSONObject(i).getJSONArray("subitems");
				for (int j = 0; j < subs.length(); j++) {
					JSONObject o = subs.getJSONObject(j);
					s.putImage("audit" + o.getString("id") + ".png", State.solidPng(o.getString("color"), 300, 200), "image/png");
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("backend/products.json: " + e, e);
		}

		// ProductBidActivity: a product's page (ptp_inve_product_id); amounts in yuan.
		b.on("/info/getProductInfoForApp.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				State.Product p = s.product(r.p("ptp_inve_product_id"));
				if (p == null) {
					return Backend.ret("001", "产品不存在");
				}
				JSONObject page = page(pages, p);
				return Backend.obj("ret_code", "000", "ret_msg", "成功", "pro_name", p.name, "income_dual_type",
						p.info("income_dual_type"), "is_guarantees", page.optString("is_guarantees"), "financing_guarantee",
						page.optString("financing_guarantee"), "title_picture_att", page.optString("title_picture_att"),
						"total_period", p.info("period") + p.info("period_unit"), "product_interest", rate(p), "left_mon",
						State.money(left(p)), "per", String.valueOf(StartApi.per(p)), "plan_amount", State.money(p.plan),
						"lowest_plan_amount", p.info("min_amount"), "product_introduction",
						page.optString("product_introduction"), "invest_cou", String.valueOf(invests(s, p).size()),
						"comment_cou", String.valueOf(page.getJSONArray("comments").length()), "is_com",
						left(p).signum() > 0 ? "0" : "1", "add_amount_max", page.optString("add_amount_max"),
						"invest_type", page.optString("invest_type"));
			}
		});

		// ConfirmBidActivity: the product and what the user has to pay with (balance, red packet).
		b.on("/info/getInveProInfoForApp.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				State.Product p = s.product(r.p("ptp_inve_product_id"));
				if (p == null) {
					return Backend.ret("001", "产品不存在");
				}
				return Backend.obj("ret_code", "000", "ret_msg", "成功", "pro_name", p.name, "product_interest", rate(p),
						"total_period", p.info("period") + p.info("period_unit"), "left_mon", State.money(left(p)),
						"ava_amount", State.money(r.user.balance), "user_certi_am",
						String.valueOf(redPacket(r.user).doubleValue()));
			}
		});

		// ConfirmPayActivity: buys pid for accountPay from the balance plus redEnvelope from the red packet.
		b.on("/index/accountBuy.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				State.Product p = s.product(r.p("pid"));
				BigDecimal account = num(r.p("accountPay")), red = num(r.p("redEnvelope"));
				if (account == null || red == null) {
					return Backend.ret("003", "投资金额有误");
				}
				JSONObject no = refuse(pages, r.user, p, account, red, BigDecimal.ZERO);
				if (no != null) {
					return no;
				}
				invest(s, r.user, p, account, red);
				b.log("backend: " + r.user.phone + " invested " + State.money(account.add(red)) + " in " + p.name);
				return Backend.ok("投资成功");
			}
		});

		// CyberbankPayActivity: the part paid by card (recharge) becomes an order whose tradeNo the payment service
		// takes; nothing is bought before the service reports it paid, which its stand-in never does.
		b.on("/index/rechargeBuy.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				State.Product p = s.product(r.p("pid"));
				BigDecimal account = num(r.p("accountPay")), red = num(r.p("redEnvelope")), card = num(r.p("recharge"));
				if (account == null || red == null || card == null || card.signum() <= 0) {
					return Backend.ret("003", "投资金额有误");
				}
				if (!ownCard(s, r.user, r.p("ptp_user_bank_card_id"))) {
					return Backend.ret("007", "请选择已绑定的快捷支付银行卡");
				}
				JSONObject no = refuse(pages, r.user, p, account, red, card);
				if (no != null) {
					return no;
				}
				String tradeNo = "TN" + System.currentTimeMillis() + s.digits(4);
				b.log("backend: order " + tradeNo + " waits for a card payment of " + State.money(card));
				JSONObject o = Backend.ok("订单已生成");
				o.put("tradeNo", tradeNo);
				return o;
			}
		});

		// NoviceExclusiveActivity (also while logged out): the new-user product; new_cer_mon is the new-user money left.
		b.on("/info/getNewProductInfoForApp.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				State.Product p = s.product(r.p("ptp_inve_product_id"));
				if (p == null || !"3".equals(p.type)) {
					return Backend.ret("001", "产品不存在");
				}
				Calendar next = Calendar.getInstance();
				next.add(Calendar.DATE, 1);
				return Backend.obj("ret_code", "000", "ret_msg", "成功", "ptp_inve_product_new_id", p.id, "pro_name",
						p.name, "left_mon", State.money(left(p)), "income_dual_type", dualName(p.info("income_dual_type")),
						"next_eamed_date", day(next), "product_interest", rate(p), "total_period",
						p.info("period") + p.info("period_unit"), "new_cer_mon",
						State.money(r.user != null && boughtNew(s, r.user) ? BigDecimal.ZERO : NEW_USER_MONEY),
						"product_introduction", "新用户专享，使用新手体验金投资" + State.money(NEW_USER_MONEY) + "元以内，100元起投，每人限购一次。");
			}
		});

		// NoviceExclusiveActivity: earned_amount of new-user money, 100 to 1000 in steps of 100, once per user.
		b.on("/info/BuyNewProductForApp.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				State.Product p = s.product(r.p("ptp_inve_product_id"));
				BigDecimal amount = num(r.p("earned_amount"));
				if (p == null || !"3".equals(p.type) || !"6".equals(p.status)) {
					return Backend.ret("001", "该产品当前不可投资");
				}
				if (amount == null || amount.compareTo(HUNDRED) < 0 || amount.compareTo(NEW_USER_MONEY) > 0
						|| amount.remainder(HUNDRED).signum() != 0) {
					return Backend.ret("003", "投资金额须为100至1000元之间100元的整数倍");
				}
				if (boughtNew(s, r.user)) {
					return Backend.ret("008", "新手专享每位用户仅可购买一次");
				}
				if (amount.compareTo(left(p)) > 0) {
					return Backend.ret("004", "投资金额超过剩余可投金额");
				}
				State.Invest v = record(s, r.user, p, amount);
				v.info.put("pay", "体验金");
				b.log("backend: " + r.user.phone + " bought " + State.money(amount) + " of " + p.name);
				return Backend.ok("购买成功");
			}
		});

		// InvestdetailsActivity: a product's details, with the holding's figures when ptp_user_invest_id is given.
		b.on("/info/getProCheInfoForApp.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				State.Product p = s.product(r.p("ptp_inve_product_id"));
				if (p == null) {
					return Backend.ret("001", "产品不存在");
				}
				JSONObject page = page(pages, p);
				JSONObject o = Backend.obj("ret_code", "000", "ret_msg", "成功", "pro_name", p.name, "financing_guarantee",
						page.optString("financing_guarantee"), "title_picture_att", page.optString("title_picture_att"),
						"income_dual_type", p.info("income_dual_type"), "is_guarantees", page.optString("is_guarantees"),
						"product_interest", rate(p), "total_period", p.info("period") + p.info("period_unit"),
						"plan_amount", State.money(p.plan), "product_introduction", page.optString("product_introduction"),
						"comment_cou", String.valueOf(page.getJSONArray("comments").length()), "invest_cou",
						String.valueOf(invests(s, p).size()), "al_res_mon", "", "left_peri", "", "is_enable_assign", "0",
						"assign_status", "");
				State.Invest v = invest(s, r.p("ptp_user_invest_id"));
				if (v != null && v.productId.equals(p.id)) {
					List<Row> due = future(schedule(p, v.amount));
					o.put("al_res_mon", State.money(sum(due, true)));
					o.put("left_peri", String.valueOf(due.size()));
					o.put("is_enable_assign", "7".equals(status(s, v)) && v.info("assign_status").length() == 0 ? "1" : "0");
					o.put("assign_status", v.info("assign_status"));
				}
				return o;
			}
		});

		// MoreInformationActivity: the borrower; res_mon is what the borrower still owes on the product.
		b.on("/info/getProMoreInfoForApp.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				State.Product p = s.product(r.p("ptp_inve_product_id"));
				if (p == null) {
					return Backend.ret("001", "产品不存在");
				}
				JSONObject o = new JSONObject(page(pages, p).getJSONObject("borrower").toString());
				o.put("ret_code", "000");
				o.put("ret_msg", "成功");
				o.put("res_mon", State.money(started(p) ? sum(future(schedule(p, p.sold)), true) : BigDecimal.ZERO));
				return o;
			}
		});

		// AuditInformation: the audit items by group; verify_user null marks one not yet provided.
		b.on("/info/getProductVerifyInfo.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				State.Product p = s.product(r.p("ptp_inve_product_id"));
				JSONArray out = new JSONArray();
				if (p == null || !"1".equals(p.type)) {
					return out;
				}
				JSONArray groups = page(pages, p).getJSONArray("audits");
				for (int i = 0; i < groups.length(); i++) {
					JSONArray subs = groups.getJSONObject(i).getJSONArray("subitems"), items = new JSONArray();
					int count = 0;
					for (int j = 0; j < subs.length(); j++) {
						JSONObject o = subs.getJSONObject(j);
						boolean done = !o.isNull("verified");
						count += done ? 1 : 0;
						JSONObject item = Backend.obj("subitem_id", o.getString("id"), "subitem_name", o.getString("name"),
								"verify_time", done ? o.getString("verified") : "");
						item.put("verify_user", done ? "平台审核员" : JSONObject.NULL);
						items.put(item);
					}
					JSONObject g = Backend.obj("item_name", groups.getJSONObject(i).getString("item_name"), "verify_count",
							String.valueOf(count));
					g.put("subitems", items);
					out.put(g);
				}
				return out;
			}
		});

		// AuDetailsActivity: the pictures of the product's verified audit items.
		b.on("/info/getProductVerifyImg.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				State.Product p = s.product(r.p("ptp_inve_product_id"));
				JSONArray out = new JSONArray();
				if (p == null || !"1".equals(p.type)) {
					return out;
				}
				JSONArray groups = page(pages, p).getJSONArray("audits");
				for (int i = 0; i < groups.length(); i++) {
					JSONArray subs = groups.getJSONObject(i).getJSONArray("subitems");
					for (int j = 0; j < subs.length(); j++) {
						JSONObject o = subs.getJSONObject(j);
						if (!o.isNull("verified")) {
							out.put(Backend.obj("subitem_id", o.getString("id"), "subitem_url",
									s.imageUrl("audit" + o.getString("id") + ".png")));
						}
					}
				}
				return out;
			}
		});

		// InvestRecordActivity: the product's investors, newest first (page, page_size).
		b.on("/info/getProInveListForApp.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				JSONArray out = new JSONArray();
				State.Product p = s.product(r.p("ptp_inve_product_id"));
				if (p == null) {
					return out;
				}
				List<State.Invest> list = invests(s, p);
				for (int i : page(list.size(), r.p("page"), r.p("page_size"), 10)) {
					State.Invest v = list.get(i);
					State.User u = s.userById(v.userId);
					out.put(Backend.obj("user_code", mask(u.phone), "invest_amount", State.money(v.amount), "buy_date",
							v.time, "user_level", level(s, u), "favicon_url", s.imageUrl(u.headImg)));
				}
				return out;
			}
		});

		// CommentRecordActivity: the product's comments, newest first (page, page_size).
		b.on("/info/getProCommListForApp.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				JSONArray out = new JSONArray();
				State.Product p = s.product(r.p("ptp_inve_product_id"));
				if (p == null) {
					return out;
				}
				JSONArray cs = page(pages, p).getJSONArray("comments");
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (int i = 0; i < cs.length(); i++) {
					list.add(cs.getJSONObject(i));
				}
				Collections.sort(list, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject c) {
						return c.optString("time").compareTo(a.optString("time"));
					}
				});
				for (int i : page(list.size(), r.p("page"), r.p("page_size"), 10)) {
					State.User u = s.userById(list.get(i).getString("user"));
					out.put(Backend.obj("user_code", mask(u.phone), "favicon_url", s.imageUrl(u.headImg), "comment_content",
							list.get(i).getString("content"), "create_time", list.get(i).getString("time"), "user_level",
							level(s, u)));
				}
				return out;
			}
		});

		// HKViewActivity: the product's repayment schedule on the amount sold (page, page_size).
		b.on("/info/getProRepayListForApp.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				JSONArray out = new JSONArray();
				State.Product p = s.product(r.p("ptp_inve_product_id"));
				if (p == null || p.sold.signum() == 0) {
					return out;
				}
				List<Row> rows = schedule(p, p.sold);
				Calendar today = Calendar.getInstance();
				for (int i : page(rows.size(), r.p("page"), r.p("page_size"), 15)) {
					Row w = rows.get(i);
					boolean paid = started(p) && !w.date.after(today);
					out.put(Backend.obj("eamed_date", day(w.date), "to_repay", State.money(w.total()), "repay_status",
							paid ? "已还款" : "待还款", "act_eamed_date", paid ? day(w.date) : ""));
				}
				return out;
			}
		});

		// Invest_record: the user's holdings, newest first; verify_status "" all, 6 bidding, 10 review, 7 earning, 8 done.
		b.on("/info/getUserInvestListForApp.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				List<State.Invest> list = new ArrayList<State.Invest>();
				for (State.Invest v : byTime(s.invests)) {
					if (v.userId.equals(r.user.id)
							&& (r.p("verify_status").length() == 0 || r.p("verify_status").equals(status(s, v)))) {
						list.add(v);
					}
				}
				JSONArray out = new JSONArray();
				for (int i : page(list.size(), r.p("page"), r.p("page_size"), 10)) {
					out.put(holding(s, list.get(i)));
				}
				return out;
			}
		});

		// TradeRecordActivity: oper_type 0 all, 1 investments, 2 recharges, 3 withdrawals; time_type 0 all,
		// 1 last month, 2 last three months, 3 last year; newest first (page, page_size).
		b.on("/info/getUserTransRecForApp.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				Calendar from = Calendar.getInstance();
				int t = StartApi.toInt(r.p("time_type"), 0);
				if (t == 3) {
					from.add(Calendar.YEAR, -1);
				} else {
					from.add(Calendar.MONTH, t == 2 ? -3 : -1);
				}
				String since = t == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(from.getTime());
				String type = r.p("oper_type");
				List<State.Trade> list = new ArrayList<State.Trade>();
				for (State.Trade d : s.trades) {
					if (d.userId.equals(r.user.id) && (type.length() == 0 || "0".equals(type) || type.equals(d.type))
							&& d.time.compareTo(since) >= 0) {
						list.add(d);
					}
				}
				Collections.sort(list, new Comparator<State.Trade>() {
					public int compare(State.Trade a, State.Trade c) {
						return c.time.compareTo(a.time);
					}
				});
				JSONArray out = new JSONArray();
				for (int i : page(list.size(), r.p("page"), r.p("page_size"), 10)) {
					State.Trade d = list.get(i);
					State.Product p = s.product(d.productId);
					out.put(Backend.obj("ptp_inve_product_id", d.productId, "oper_date", d.time, "oper_dric", d.text,
							"oper_amount", (d.amount.signum() > 0 ? "+" : "") + State.money(d.amount), "us_oper_type",
							"1".equals(d.type) ? "投资" : "2".equals(d.type) ? "充值" : "3".equals(d.type) ? "提现" : "其他",
							"remark", d.remark, "invest_type", p == null ? "" : p.type));
				}
				return out;
			}
		});
	}

	// ---- the rules ----

	/**
	 * Why a fixed-term purchase of account + red (+ card) is refused, or null: the product on sale, the amount
	 * at least 100 in steps of 100 and within what is left (and the product's cap), the account share within
	 * the balance, the red packet within the user's packet and 0.1% a month of the amount.
	 */
	static JSONObject refuse(JSONObject pages, State.User u, State.Product p, BigDecimal account, BigDecimal red,
			BigDecimal card) throws Exception {
		if (p == null || !"1".equals(p.type) || !"6".equals(p.status)) {
			return Backend.ret("001", "该产品当前不可投资");
		}
		BigDecimal total = account.add(red).add(card);
		if (account.signum() < 0 || red.signum() < 0 || total.compareTo(HUNDRED) < 0
				|| total.remainder(HUNDRED).signum() != 0) {
			return Backend.ret("003", "投资金额须为100元的整数倍，且不少于100元");
		}
		if (total.compareTo(left(p)) > 0) {
			return Backend.ret("004", "投资金额超过剩余可投金额");
		}
		BigDecimal max = num(page(pages, p).optString("add_amount_max"));
		if (max != null && max.signum() > 0 && total.compareTo(max) > 0) {
			return Backend.ret("004", "投资金额超过产品投标上限");
		}
		if (account.compareTo(u.balance) > 0) {
			return Backend.ret("005", "账户余额不足");
		}
		BigDecimal cap = total.multiply(new BigDecimal("0.001")).multiply(new BigDecimal(months(p)));
		if (red.compareTo(redPacket(u)) > 0 || red.compareTo(cap) > 0) {
			return Backend.ret("006", "红包使用金额超出可用额度");
		}
		return null;
	}

	/** A purchase the rules allow: the balance and red packet pay, the product sells, the holding and its trade line are kept. */
	static State.Invest invest(State s, State.User u, State.Product p, BigDecimal account, BigDecimal red) {
		u.balance = u.balance.subtract(account);
		u.info.put("user_certi_am", State.money(redPacket(u).subtract(red)));
		State.Invest v = record(s, u, p, account.add(red));
		v.info.put("pay_account", State.money(account));
		v.info.put("pay_red", State.money(red));
		s.trade(u, "1", "投资" + p.name, account.add(red).negate(), p.id, "");
		return v;
	}

	/** Keeps a new holding (status 6, bidding) and sells that much of the product; sold out, it goes to review (10). */
	static State.Invest record(State s, State.User u, State.Product p, BigDecimal amount) {
		State.Invest v = s.invest(u, p.id, "6", amount);
		p.sold = p.sold.add(amount);
		if (left(p).signum() <= 0) {
			p.status = "10";
		}
		return v;
	}

	/** Whether the user has this quick-pay card (bound through SecurityApi). */
	static boolean ownCard(State s, State.User u, String cardId) {
		for (State.Card c : s.cards) {
			if (c.userId.equals(u.id) && !c.withdraw && c.id.equals(cardId)) {
				return true;
			}
		}
		return false;
	}

	static boolean boughtNew(State s, State.User u) {
		for (State.Invest v : s.invests) {
			if (v.userId.equals(u.id) && "3".equals(s.product(v.productId).type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A holding's verify_status, kept on it: 8 once ended (repaid, or set so by a transfer); while the product
	 * raises money, the product's 6 or 10; after that 7 until the last repayment date has passed.
	 */
	static String status(State s, State.Invest v) {
		State.Product p = s.product(v.productId);
		if (!"8".equals(v.status)) {
			if ("6".equals(p.status) || "10".equals(p.status)) {
				v.status = p.status;
			} else {
				v.status = future(schedule(p, v.amount)).isEmpty() ? "8" : "7";
			}
		}
		return v.status;
	}

	/** One row of Invest_record. */
	static JSONObject holding(State s, State.Invest v) throws Exception {
		State.Product p = s.product(v.productId);
		String st = status(s, v);
		JSONObject o = Backend.obj("ptp_user_invest_id", v.id, "ptp_inve_product_id", p.id, "pro_name", p.name,
				"verify_status", st, "invest_amount", State.money(v.amount), "per", String.valueOf(StartApi.per(p)),
				"buy_date", v.time.substring(0, 10));
		List<Row> rows = schedule(p, v.amount), due = future(rows);
		if ("7".equals(st)) {
			o.put("left_period", String.valueOf(due.size()));
			o.put("due_mon", State.money(sum(due, true)));
			o.put("monthly_total_amount", State.money(due.get(0).total()));
			o.put("next_eamed_date", day(due.get(0).date));
		} else if ("8".equals(st)) {
			o.put("earned_income", State.money(sum(rows.subList(0, rows.size() - due.size()), false)));
			o.put("complete_type", v.info("complete_type").length() > 0 ? v.info("complete_type") : "正常还款");
			o.put("complete_date", v.info("complete_date").length() > 0 ? v.info("complete_date")
					: day(rows.get(rows.size() - 1).date));
		}
		return o;
	}

	// ---- repayment schedules ----

	/**
	 * The repayments of amount in product p from its value date (today while it raises money): 262 equal
	 * monthly instalments; otherwise the interest monthly and the principal with the last. A product counted in
	 * days repays once, at the end.
	 */
	static List<Row> schedule(State.Product p, BigDecimal amount) {
		List<Row> rows = new ArrayList<Row>();
		Calendar start = Calendar.getInstance();
		if (started(p)) {
			start.add(Calendar.MONTH, -StartApi.toInt(p.info("started_months_ago"), 0));
		}
		BigDecimal yearly = StartApi.rate(p).divide(HUNDRED);
		if (!"个月".equals(p.info("period_unit"))) {
			Row w = new Row();
			w.date = (Calendar) start.clone();
			w.date.add(Calendar.DATE, StartApi.days(p));
			w.principal = amount;
			w.interest = amount.multiply(yearly).multiply(new BigDecimal(StartApi.days(p))).divide(new BigDecimal(365), 2,
					RoundingMode.HALF_UP);
			rows.add(w);
			return rows;
		}
		int n = months(p);
		double m = yearly.doubleValue() / 12;
		BigDecimal rest = amount;
		BigDecimal pay = new BigDecimal(amount.doubleValue() * m * Math.pow(1 + m, n) / (Math.pow(1 + m, n) - 1))
				.setScale(2, RoundingMode.HALF_UP);
		for (int i = 1; i <= n; i++) {
			Row w = new Row();
			w.date = (Calendar) start.clone();
			w.date.add(Calendar.MONTH, i);
			if ("262".equals(p.info("income_dual_type"))) {
				w.interest = rest.multiply(new BigDecimal(m)).setScale(2, RoundingMode.HALF_UP);
				w.principal = i == n ? rest : pay.subtract(w.interest);
			} else {
				w.interest = amount.multiply(new BigDecimal(m)).setScale(2, RoundingMode.HALF_UP);
				w.principal = i == n ? amount : BigDecimal.ZERO;
			}
			rest = rest.subtract(w.principal);
			rows.add(w);
		}
		return rows;
	}

	/** The rows still to be repaid (after today). */
	static List<Row> future(List<Row> rows) {
		List<Row> out = new ArrayList<Row>();
		Calendar today = Calendar.getInstance();
		for (Row w : rows) {
			if (w.date.after(today)) {
				out.add(w);
			}
		}
		return out;
	}

	static BigDecimal sum(List<Row> rows, boolean withPrincipal) {
		BigDecimal t = BigDecimal.ZERO;
		for (Row w : rows) {
			t = t.add(withPrincipal ? w.total() : w.interest);
		}
		return t;
	}

	static boolean started(State.Product p) {
		return p.info("started_months_ago").length() > 0;
	}

	// ---- helpers ----

	/** The page's details of a product: the fixed-term defaults with the product's own keys over them. */
	static JSONObject page(JSONObject pages, State.Product p) throws Exception {
		JSONObject o = new JSONObject(pages.getJSONObject("fixed").toString());
		JSONObject own = pages.optJSONObject(p.id);
		if (own != null) {
			Iterator<String> keys = own.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				o.put(k, own.get(k));
			}
		}
		return o;
	}

	/** The holdings in a product, newest first. */
	static List<State.Invest> invests(State s, State.Product p) {
		List<State.Invest> list = new ArrayList<State.Invest>();
		for (State.Invest v : byTime(s.invests)) {
			if (v.productId.equals(p.id)) {
				list.add(v);
			}
		}
		return list;
	}

	static State.Invest invest(State s, String id) {
		for (State.Invest v : s.invests) {
			if (v.id.equals(id)) {
				return v;
			}
		}
		return null;
	}

	static List<State.Invest> byTime(List<State.Invest> in) {
		List<State.Invest> list = new ArrayList<State.Invest>(in);
		Collections.sort(list, new Comparator<State.Invest>() {
			public int compare(State.Invest a, State.Invest c) {
				return c.time.compareTo(a.time);
			}
		});
		return list;
	}

	/** The indexes of one page (page from 1; an empty or bad page_size takes dflt). */
	static List<Integer> page(int count, String page, String pageSize, int dflt) {
		int size = StartApi.toInt(pageSize, dflt);
		size = size > 0 ? size : dflt;
		List<Integer> out = new ArrayList<Integer>();
		for (int i = (Math.max(1, StartApi.toInt(page, 1)) - 1) * size; i < count && out.size() < size; i++) {
			out.add(i);
		}
		return out;
	}

	static BigDecimal left(State.Product p) {
		return p.plan.subtract(p.sold);
	}

	static String rate(State.Product p) {
		return StartApi.rate(p).setScale(2).toPlainString();
	}

	static int months(State.Product p) {
		return "个月".equals(p.info("period_unit")) ? StartApi.toInt(p.info("period"), 1) : 1;
	}

	static BigDecimal redPacket(State.User u) {
		BigDecimal v = num(u.info("user_certi_am"));
		return v == null ? BigDecimal.ZERO : v;
	}

	static String dualName(String type) {
		return "262".equals(type) ? "等额本息" : "261".equals(type) ? "先息后本" : "按月付息 到期还本";
	}

	static BigDecimal num(String v) {
		try {
			return new BigDecimal(v.trim());
		} catch (Exception e) {
			return null;
		}
	}

	static String day(Calendar c) {
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	static String mask(String phone) {
		return phone.length() < 11 ? phone : phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/** The member level (2 copper to 6 black diamond) by all a user has invested. */
	static String level(State s, State.User u) {
		BigDecimal t = BigDecimal.ZERO;
		for (State.Invest v : s.invests) {
			if (v.userId.equals(u.id)) {
				t = t.add(v.amount);
			}
		}
		int[] steps = { 10000, 50000, 100000, 500000 };
		int level = 2;
		for (int step : steps) {
			level += t.compareTo(new BigDecimal(step)) >= 0 ? 1 : 0;
		}
		return String.valueOf(level);
	}
}
