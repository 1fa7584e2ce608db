/*
 * Stands for the backend's money paths: the account tab's balances and earnings, the capital detail with
 * its income plan, earnings and points records, recharge orders (paid through the payment service, which
 * never confirms here), withdrawals with their fee tiers, card binding and trading password, the bank and
 * region dictionary (also read by the withdrawal card screens) and the site messages (FragmentAccount,
 * CapitalInfoActivity, PlanEarnActivity, MyEarningsActivity, IntegralRecordActivity, FullMoneyVerify,
 * ApplyExtractMoney_1 to _6, InformationCentre). Part of the replacement backend; data in money.json.
 */
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoneyApi {

	/** A site message (InformationCentre). */
	static class Msg {
		String id, userId, subject, content, sender, time;
		boolean read;
	}

	/** A withdrawal: it is on its way until the arrival day. */
	static class Withdrawal {
		String userId, arrive;
		BigDecimal amount;
	}

	/** One payment of an investment's schedule: interest and principal due on a day. */
	static class Pay {
		String date, productId, productType;
		BigDecimal interest = BigDecimal.ZERO, principal = BigDecimal.ZERO;
		boolean received;
	}

	static JSONObject data;
	static final List<Msg> messages = new ArrayList<Msg>();
	static final List<Withdrawal> withdrawals = new ArrayList<Withdrawal>();

	static void register(final Backend b) {
		final State s = b.state();
		messages.clear();
		withdrawals.clear();
		try {
			data = new JSONObject(new String(Backend.readAll(MoneyApi.class.getResourceAsStream("money.json")), "UTF-8"));
			JSONArray ms = data.getJSONArray("messages");
			for (int i = 0; i < ms.length(); i++) {
				JSONObject o = ms.getJSONObject(i);
				Msg m = new Msg();
				m.id = o.getString("id");
				m.userId = o.getString("user");
				m.subject = o.getString("subject");
				m.content = o.getString("content");
				m.sender = o.getString("sender");
				m.time = ago(Calendar.HOUR_OF_DAY, Integer.parseInt(o.getString("hours_ago")), "yyyy-MM-dd HH:mm:ss");
				m.read = "1".equals(o.getString("read"));
				messages.add(m);
			}
			JSONArray ps = data.getJSONArray("points");
			for (int i = 0; i < ps.length(); i++) {
				JSONObject o = ps.getJSONObject(i);
				s.point(s.userById(o.getString("user")), o.getString("text"), Integer.parseInt(o.getString("amount"))).time =
						ago(Calendar.DATE, Integer.parseInt(o.getString("days_ago")), "yyyy-MM-dd HH:mm:ss");
			}
		} catch (Exception e) {
			throw new RuntimeException("backend/money.json: " + e, e);
		}

		// FragmentAccount: balances, yesterday's earnings, the avatar and the unread-message mark.
		b.on("/info/getUserAccountInfo_v2.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				State.User u = r.user;
				BigDecimal fixed = BigDecimal.ZERO, yesFixed = BigDecimal.ZERO;
				BigDecimal yesCurrent = CurrentApi.dayIncome(s, u, LocalDate.now().minusDays(1));
				String yesterday = ago(Calendar.DATE, 1, "yyyy-MM-dd");
				for (Pay p : schedule(s, u)) {
					if (!p.received) {
						fixed = fixed.add(p.principal);
					} else if (p.date.equals(yesterday)) {
						yesFixed = yesFixed.add(p.interest);
					}
				}
				fixed = fixed.add(bidding(s, u));
				BigDecimal current = current(s, u);
				boolean unread = false;
				for (Msg m : messages) {
					unread |= m.userId.equals(u.id) && !m.read;
				}
				return Backend.obj("ret_code", "000", "ret_msg", "成功", "user_phone", u.phone, "nickname", u.nickname,
						"is_nickname_verify", u.info("is_nickname_verify"), "favicon_url", s.imageUrl(u.headImg),
						"last_income", State.money(yesFixed.add(yesCurrent)), "pro_yesinc_am", State.money(yesFixed),
						"curr_yesinc_am", State.money(yesCurrent), "user_inve_am", State.money(fixed), "curr_incing_am",
						State.money(current), "ava_amount", State.money(u.balance), "user_all_am",
						State.money(u.balance.add(fixed).add(current)), "znx_message_status", unread ? "1" : "0");
			}
		});

		// CapitalInfoActivity: the whole account in one answer.
		b.on("/info/getUserAmountDetail.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				State.User u = r.user;
				BigDecimal duePri = bidding(s, u), dueInt = BigDecimal.ZERO, gotPri = BigDecimal.ZERO, gotInt = BigDecimal.ZERO;
				for (Pay p : schedule(s, u)) {
					if (p.received) {
						gotPri = gotPri.add(p.principal);
						gotInt = gotInt.add(p.interest);
					} else {
						duePri = duePri.add(p.principal);
						dueInt = dueInt.add(p.interest);
					}
				}
				BigDecimal current = current(s, u), recharged = BigDecimal.ZERO, withdrawn = BigDecimal.ZERO,
						withdrawing = BigDecimal.ZERO, packets = BigDecimal.ZERO, other = BigDecimal.ZERO;
				for (String[] x : otherIncome(s, u)) {
					other = other.add(new BigDecimal(x[1]));
				}
				for (State.Trade t : s.trades) {
					if (t.userId.equals(u.id) && "2".equals(t.type)) {
						recharged = recharged.add(t.amount);
					}
				}
				String today = ago(Calendar.DATE, 0, "yyyy-MM-dd");
				for (Withdrawal w : withdrawals) {
					if (w.userId.equals(u.id)) {
						withdrawn = withdrawn.add(w.amount);
						if (w.arrive.compareTo(today) > 0) {
							withdrawing = withdrawing.add(w.amount);
						}
					}
				}
				int gifts = 0;
				for (State.Certi c : s.certis) {
					if (c.userId.equals(u.id) && c.amount.signum() > 0 && c.validEnd.compareTo(today) >= 0) {
						if ("1".equals(c.type)) {
							packets = packets.add(c.amount);
						} else if ("0".equals(c.type)) {
							gifts++;
						}
					}
				}
				String novice = "";
				for (State.Product p : s.products) {
					if ("3".equals(p.type) && "6".equals(p.status) && novice.length() == 0) {
						novice = p.id;
					}
				}
				return Backend.obj("ret_code", "000", "ret_msg", "成功", "user_all_am",
						State.money(u.balance.add(duePri).add(current)), "user_inve_am", State.money(duePri), "curr_inve_am",
						State.money(current), "available_amount", State.money(u.balance), "recharge_amount",
						State.money(recharged), "withdraw_amount", State.money(withdrawn), "withdrawAmount",
						State.money(withdrawing), "sum_due_pri", State.money(duePri), "sum_due_int", State.money(dueInt),
						"al_pri", State.money(gotPri), "income_amount", State.money(gotInt), "sum_income", State.money(other),
						"user_integral", u.info("user_integral").length() == 0 ? "0" : u.info("user_integral"),
						"all_ca_cer", State.money(packets), "all_new_cer", gifts > 0 ? gifts + "张" : "",
						"ptp_inve_product_id", novice);
			}
		});

		// PlanEarnActivity: payments still to come (time_type 1/2/3: within 1, 3, 12 months), soonest first.
		b.on("/info/getUserIncomePlanForApp.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				String until = ahead(r.p("time_type"), 1);
				List<Pay> due = new ArrayList<Pay>();
				BigDecimal sum = BigDecimal.ZERO;
				for (Pay p : schedule(s, r.user)) {
					if (!p.received && (until == null || p.date.compareTo(until) <= 0)) {
						due.add(p);
						sum = sum.add(p.interest);
					}
				}
				Collections.sort(due, new Comparator<Pay>() {
					public int compare(Pay a, Pay c) {
						return a.date.compareTo(c.date);
					}
				});
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (Pay p : due) {
					if (p.interest.signum() > 0) {
						rows.add(Backend.obj("income_type", "利息", "interest_amount", State.money(p.interest), "eamed_date",
								p.date, "ptp_inve_product_id", p.productId));
					}
					if (p.principal.signum() > 0) {
						rows.add(Backend.obj("income_type", "本金", "interest_amount", State.money(p.principal), "eamed_date",
								p.date, "ptp_inve_product_id", p.productId));
					}
				}
				JSONArray list = new JSONArray(page(rows, r));
				JSONObject o = Backend.ok("成功");
				o.put("sum_inte_amount", State.money(sum));
				o.put("income_list", list);
				return o;
			}
		});

		// MyEarningsActivity: income received (income_type 0 all, 1 interest, 2 other income), newest first.
		b.on("/info/getUserIncomeRecForApp.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				String since = ahead(r.p("time_type"), -1), type = r.p("income_type");
				List<JSONObject> got = new ArrayList<JSONObject>();
				BigDecimal sum = BigDecimal.ZERO;
				if (!"2".equals(type)) {
					for (Pay p : schedule(s, r.user)) {
						if (p.received && p.interest.signum() > 0 && (since == null || p.date.compareTo(since) >= 0)) {
							got.add(Backend.obj("oper_desc", "利息收益", "income_amount", State.money(p.interest), "oper_date",
									p.date, "ptp_inve_product_id", p.productId, "invest_type", p.productType));
							sum = sum.add(p.interest);
						}
					}
				}
				if (!"1".equals(type)) {
					for (String[] x : otherIncome(s, r.user)) {
						if (since == null || x[2].compareTo(since) >= 0) {
							got.add(Backend.obj("oper_desc", x[0], "income_amount", x[1], "oper_date", x[2],
									"ptp_inve_product_id", "", "invest_type", ""));
							sum = sum.add(new BigDecimal(x[1]));
						}
					}
				}
				Collections.sort(got, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject c) {
						return c.optString("oper_date").compareTo(a.optString("oper_date"));
					}
				});
				JSONObject o = Backend.ok("成功");
				o.put("sum_income", State.money(sum));
				o.put("income_list", new JSONArray(page(got, r)));
				return o;
			}
		});

		// IntegralRecordActivity: a bare array of points records, newest first.
		b.on("/info/getUserIntegralRecForApp.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				List<State.Point> mine = new ArrayList<State.Point>();
				for (State.Point p : s.points) {
					if (p.userId.equals(r.user.id)) {
						mine.add(p);
					}
				}
				Collections.sort(mine, new Comparator<State.Point>() {
					public int compare(State.Point a, State.Point c) {
						return c.time.compareTo(a.time);
					}
				});
				JSONArray out = new JSONArray();
				for (State.Point p : page(mine, r)) {
					out.put(Backend.obj("oper_desc", p.text, "oper_amount", (p.amount > 0 ? "+" : "") + p.amount, "oper_date",
							p.time));
				}
				return out;
			}
		});

		// FullMoneyVerify: which of its three forms, the fee rule, a recharge coupon, the quick-pay cards.
		b.on("/index/checkUserInfo4Recharge.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				JSONObject rule = data.getJSONObject("recharge");
				JSONObject o = Backend.obj("ret_code", "000", "ret_msg", "成功", "is_id_card_verify", verified(r.user),
						"is_hava_zf_card", cards(s, r.user, false).length() > 0 ? "1" : "0", "user_real_name",
						r.user.info("user_real_name"), "charge_range", rule.getString("charge_range"), "charge_standard",
						rule.getString("charge_standard"));
				free(s, r.user, "5", o);
				o.put("bank_card_list", cards(s, r.user, false));
				return o;
			}
		});

		// FullMoneyVerify's order: recharge, recharge_cost (privilege_type 2: a coupon), and the card (an own quick-pay
		// card by ptp_user_bank_card_id, or bankName and bankNum, with user_real_name and user_id_card when not yet
		// verified). Gives the tradeNo the payment service takes; the money only arrives once it confirms payment.
		b.on("/index/baofooRecharge.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				JSONObject rule = data.getJSONObject("recharge");
				BigDecimal amount = amount(r.p("recharge"));
				if (amount == null || amount.compareTo(new BigDecimal(rule.getString("min"))) < 0) {
					return Backend.ret("001", "充值金额不能低于" + rule.getString("min") + "元");
				}
				BigDecimal fee = rechargeFee(amount);
				if ("2".equals(r.p("privilege_type")) && certi(s, r.user, "5") != null) {
					fee = BigDecimal.ZERO;
				}
				BigDecimal cost = amount(r.p("recharge_cost"));
				if (cost == null || cost.compareTo(fee) != 0) {
					return Backend.ret("002", "充值手续费有误，应为" + State.money(fee) + "元");
				}
				if (r.p("ptp_user_bank_card_id").length() > 0) {
					if (card(s, r.user, r.p("ptp_user_bank_card_id"), false) == null) {
						return Backend.ret("003", "请选择您的快捷支付银行卡");
					}
				} else {
					if ("0".equals(verified(r.user)) && !idOk(r.p("user_real_name"), r.p("user_id_card"))) {
						return Backend.ret("004", "请填写真实姓名和18位身份证号");
					}
					if (!bank(r.p("bankName"), true) || !r.p("bankNum").matches("[0-9]{16,19}")) {
						return Backend.ret("005", "请选择银行并填写16到19位银行卡号");
					}
				}
				String tradeNo = "R" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + s.digits(4);
				b.log("backend: recharge order " + tradeNo + " of " + State.money(amount) + " yuan (fee " + State.money(fee)
						+ ") waits for payment");
				JSONObject o = Backend.ok("订单已生成");
				o.put("tradeNo", tradeNo);
				return o;
			}
		});

		// ApplyExtractMoney_1 to _6: the state that picks the form, the balance, the fee rule or a coupon, the cards.
		b.on("/index/checkUserInfo4Withdraw.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				JSONArray withdrawCards = cards(s, r.user, true);
				JSONObject o = Backend.obj("ret_code", "000", "ret_msg", "成功", "is_id_card_verify", verified(r.user),
						"is_hava_withdraw_card", withdrawCards.length() > 0 ? "1" : "0", "account_passwd",
						r.user.info("account_passwd").length() > 0 ? "1" : "0", "user_real_name", r.user.info("user_real_name"),
						"user_account", State.money(r.user.balance), "expect_date", ago(Calendar.DATE, -1, "yyyy-MM-dd"));
				free(s, r.user, "2", o);
				o.put("withdraw_standard", data.getJSONArray("withdraw_standard"));
				o.put("bank_card_list", withdrawCards.length() > 0 ? withdrawCards : cards(s, r.user, false));
				return o;
			}
		});

		// The withdrawal: app_withdraw_amount, withdraw_cost (privilege_type 2: a coupon), account_passwd (checked, or set
		// when the user has none), the withdrawal card by ptp_user_bank_card_id or a new one (bank_name, bank_of_province,
		// bank_of_city, bank_card_num, bank_full_name, sms_pwd of oper_type 6, and user_real_name with user_id_card
		// when not yet verified), under SecurityApi's rules for cards, names and passwords. All or nothing: the
		// balance goes down by amount and fee.
		b.on("/index/saveCashWithdrawal.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				State.User u = r.user;
				BigDecimal amount = amount(r.p("app_withdraw_amount"));
				if (amount == null || amount.signum() <= 0) {
					return Backend.ret("001", "提现金额不能为0");
				}
				boolean newCard = r.p("ptp_user_bank_card_id").length() == 0;
				boolean naming = !SecurityApi.verified(u);
				if (newCard) {
					if (!s.smsOk(u.phone, "6", r.p("sms_pwd"))) {
						return Backend.ret("002", "短信验证码错误");
					}
					if (!bank(r.p("bank_name"), false) || city(r.p("bank_of_province"), r.p("bank_of_city")) == null
							|| r.p("bank_full_name").length() == 0) {
						return Backend.ret("004", "请完整填写提现银行卡信息");
					}
					JSONObject no = SecurityApi.cardRefused(s, u, r.p("bank_card_num"), true);
					if (no == null && !naming) {
						no = SecurityApi.sameName(u, r.p("user_real_name"));
					}
					if (no != null) {
						return no;
					}
				} else if (card(s, u, r.p("ptp_user_bank_card_id"), true) == null) {
					return Backend.ret("005", "请选择您的提现银行卡");
				}
				boolean settingPwd = u.info("account_passwd").length() == 0;
				if (settingPwd) {
					JSONObject no = SecurityApi.newPwdRefused(u, r.p("account_passwd"), true);
					if (no != null) {
						return no;
					}
				} else if (!u.info("account_passwd").equals(r.p("account_passwd"))) {
					return Backend.ret("007", "交易密码错误");
				}
				State.Certi coupon = "2".equals(r.p("privilege_type")) ? certi(s, u, "2") : null;
				BigDecimal fee = coupon != null ? BigDecimal.ZERO : withdrawFee(amount);
				BigDecimal cost = amount(r.p("withdraw_cost"));
				if (fee == null || cost == null || cost.compareTo(fee) != 0) {
					return Backend.ret("008", "提现费用有误");
				}
				if (amount.add(fee).compareTo(u.balance) > 0) {
					return Backend.ret("009", "账户余额不足");
				}
				if (newCard && naming) { // the last check: it verifies the user when it passes
					JSONObject no = SecurityApi.identity(s, u, r.p("user_real_name"), r.p("user_id_card"));
					if (no != null) {
						return no;
					}
				}
				if (newCard) {
					s.smsUsed(u.phone, "6");
					SecurityApi.addCard(s, u, r.p("bank_name"), r.p("bank_card_num"), r.p("bank_full_name"),
							r.p("bank_of_province"), r.p("bank_of_city"), true);
				}
				if (settingPwd) {
					u.info.put("account_passwd", r.p("account_passwd"));
				}
				if (coupon != null) {
					coupon.amount = BigDecimal.ZERO;
				}
				u.balance = u.balance.subtract(amount).subtract(fee);
				Withdrawal w = new Withdrawal();
				w.userId = u.id;
				w.amount = amount;
				w.arrive = ago(Calendar.DATE, -1, "yyyy-MM-dd");
				withdrawals.add(w);
				s.trade(u, "3", "提现", amount.negate(), "", fee.signum() > 0 ? "手续费" + State.money(fee) + "元" : "免费提现");
				if (fee.signum() > 0) {
					s.trade(u, "3", "提现手续费", fee.negate(), "", "");
				}
				message(u, "提现申请已受理", "您申请提现" + State.money(amount) + "元，预计" + w.arrive + "到账。");
				u.info.put("account_staus", "1");
				b.log("backend: " + u.phone + " withdrew " + State.money(amount) + " yuan, fee " + State.money(fee));
				return Backend.ok("提现申请已提交");
			}
		});

		// The bank dictionary: data_type 1 banks that take quick-pay recharges, 2 every bank for withdrawal cards.
		b.on("/index/getDictDataByType.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				JSONArray banks = data.getJSONArray("banks"), out = new JSONArray();
				for (int i = 0; i < banks.length(); i++) {
					JSONObject o = banks.getJSONObject(i);
					if ("2".equals(r.p("data_type")) || "1".equals(r.p("data_type")) && "1".equals(o.getString("recharge"))) {
						out.put(Backend.obj("sys_dict_data_id", o.getString("sys_dict_data_id"), "value_meaning",
								o.getString("value_meaning")));
					}
				}
				return out;
			}
		});

		// Provinces (dictionary 19).
		b.on("/sysmanage/wmsSysDictdataByDictId.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				JSONArray ps = data.getJSONArray("provinces"), out = new JSONArray();
				for (int i = 0; "19".equals(r.p("sys_dict_id")) && i < ps.length(); i++) {
					JSONObject o = ps.getJSONObject(i);
					out.put(Backend.obj("sys_dict_data_id", o.getString("sys_dict_data_id"), "value_meaning",
							o.getString("value_meaning")));
				}
				return out;
			}
		});

		// The cities of a province (p_sys_dict_data_id).
		b.on("/sysmanage/getChildDictDataByPdictDataId.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				JSONArray ps = data.getJSONArray("provinces");
				for (int i = 0; i < ps.length(); i++) {
					if (ps.getJSONObject(i).getString("sys_dict_data_id").equals(r.p("p_sys_dict_data_id"))) {
						return ps.getJSONObject(i).getJSONArray("cities");
					}
				}
				return new JSONArray();
			}
		});

		// InformationCentre: a bare array of the user's messages, newest first.
		b.on("/mobile/user/getInfoCenter.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				List<Msg> mine = new ArrayList<Msg>();
				for (Msg m : messages) {
					if (m.userId.equals(r.user.id)) {
						mine.add(m);
					}
				}
				Collections.sort(mine, new Comparator<Msg>() {
					public int compare(Msg a, Msg c) {
						int t = c.time.compareTo(a.time);
						return t != 0 ? t : Integer.parseInt(c.id) - Integer.parseInt(a.id);
					}
				});
				JSONArray out = new JSONArray();
				for (Msg m : page(mine, r)) {
					out.put(Backend.obj("ptp_platform_msg_id", m.id, "msg_subject", m.subject, "msg_content", m.content,
							"send_ptp_user_name", m.sender, "create_timestamp_str", m.time, "read_status", m.read ? "1" : "0"));
				}
				return out;
			}
		});

		// InformationDetails: the message (ptp_platform_msg_id) is read.
		b.on("/mobile/user/updateInfoCenter.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				for (Msg m : messages) {
					if (m.id.equals(r.p("ptp_platform_msg_id")) && m.userId.equals(r.user.id)) {
						m.read = true;
						return Backend.ok("成功");
					}
				}
				return Backend.ret("001", "没有这条消息");
			}
		});
	}

	/** Sends the user a site message from the system, unread, dated now. */
	public static void message(State.User u, String subject, String content) {
		Msg m = new Msg();
		m.id = String.valueOf(messages.size() + 1);
		m.userId = u.id;
		m.subject = subject;
		m.content = content;
		m.sender = "系统消息";
		m.time = State.now();
		messages.add(m);
	}

	// ---- rules ----

	/** The recharge fee: rate of the amount, at most the cap, in cents rounded half-even as the app shows it. */
	static BigDecimal rechargeFee(BigDecimal amount) throws Exception {
		JSONObject rule = data.getJSONObject("recharge");
		BigDecimal fee = amount.multiply(new BigDecimal(rule.getString("rate")));
		return fee.min(new BigDecimal(rule.getString("cap"))).setScale(2, RoundingMode.HALF_EVEN);
	}

	/** The withdrawal fee of the tier with min_money <= amount < max_money, or null above every tier. */
	static BigDecimal withdrawFee(BigDecimal amount) throws Exception {
		JSONArray tiers = data.getJSONArray("withdraw_standard");
		for (int i = 0; i < tiers.length(); i++) {
			JSONObject t = tiers.getJSONObject(i);
			if (amount.compareTo(new BigDecimal(t.getString("min_money"))) >= 0
					&& amount.compareTo(new BigDecimal(t.getString("max_money"))) < 0) {
				return new BigDecimal(t.getString("fee_money"));
			}
		}
		return null;
	}

	/** is_free, privilege_type 2 and certi_num when the user holds coupons of this certi_type (2 withdrawal, 5 recharge). */
	static void free(State s, State.User u, String type, JSONObject o) throws Exception {
		int n = 0;
		for (State.Certi c : s.certis) {
			if (c.userId.equals(u.id) && c.type.equals(type) && c.amount.signum() > 0
					&& c.validEnd.compareTo(ago(Calendar.DATE, 0, "yyyy-MM-dd")) >= 0) {
				n++;
			}
		}
		o.put("is_free", n > 0 ? "1" : "0");
		o.put("privilege_type", n > 0 ? "2" : "");
		o.put("certi_num", String.valueOf(n));
	}

	static State.Certi certi(State s, State.User u, String type) {
		for (State.Certi c : s.certis) {
			if (c.userId.equals(u.id) && c.type.equals(type) && c.amount.signum() > 0
					&& c.validEnd.compareTo(ago(Calendar.DATE, 0, "yyyy-MM-dd")) >= 0) {
				return c;
			}
		}
		return null;
	}

	static String verified(State.User u) {
		return SecurityApi.verified(u) ? "1" : "0";
	}

	static boolean idOk(String name, String idCard) {
		return name.length() > 0 && SecurityApi.idCardValid(idCard.toUpperCase());
	}

	static boolean bank(String id, boolean recharge) throws Exception {
		JSONArray banks = data.getJSONArray("banks");
		for (int i = 0; i < banks.length(); i++) {
			JSONObject o = banks.getJSONObject(i);
			if (o.getString("sys_dict_data_id").equals(id) && (!recharge || "1".equals(o.getString("recharge")))) {
				return true;
			}
		}
		return false;
	}

	/** The city of that province, or null. */
	static JSONObject city(String province, String city) throws Exception {
		JSONArray ps = data.getJSONArray("provinces");
		for (int i = 0; i < ps.length(); i++) {
			if (ps.getJSONObject(i).getString("sys_dict_data_id").equals(province)) {
				JSONArray cs = ps.getJSONObject(i).getJSONArray("cities");
				for (int j = 0; j < cs.length(); j++) {
					if (cs.getJSONObject(j).getString("sys_dict_data_id").equals(city)) {
						return cs.getJSONObject(j);
					}
				}
			}
		}
		return null;
	}

	/** The user's withdrawal cards, or quick-pay cards, as bank_card_list rows. */
	static JSONArray cards(State s, State.User u, boolean withdraw) throws Exception {
		JSONArray out = new JSONArray();
		for (State.Card c : s.cards) {
			if (c.userId.equals(u.id) && c.withdraw == withdraw) {
				out.put(Backend.obj("ptp_user_bank_card_id", c.id, "bank_name", c.bank, "bank_card_num", c.num,
						"bank_full_name", c.fullName, "bank_of_province", c.province, "bank_of_city", c.city));
			}
		}
		return out;
	}

	static State.Card card(State s, State.User u, String id, boolean withdraw) {
		for (State.Card c : s.cards) {
			if (c.userId.equals(u.id) && c.id.equals(id) && c.withdraw == withdraw) {
				return c;
			}
		}
		return null;
	}

	// ---- investments ----

	/** Every payment of the user's started fixed-term investments (verify_status 7 earning, 8 done). */
	static List<Pay> schedule(State s, State.User u) {
		List<Pay> out = new ArrayList<Pay>();
		String today = ago(Calendar.DATE, 0, "yyyy-MM-dd");
		for (State.Invest v : s.invests) {
			State.Product p = s.product(v.productId);
			if (!v.userId.equals(u.id) || p == null || "4".equals(p.type) || !("7".equals(v.status) || "8".equals(v.status))) {
				continue;
			}
			Calendar start = Calendar.getInstance();
			if (p.info("started_months_ago").length() > 0) {
				start.add(Calendar.MONTH, -Integer.parseInt(p.info("started_months_ago")));
			} else {
				try {
					start.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(v.time));
				} catch (Exception e) {
					// keeps today
				}
			}
			BigDecimal rate = StartApi.rate(p).divide(new BigDecimal(100));
			int n = StartApi.toInt(p.info("period"), 0);
			if (!"个月".equals(p.info("period_unit"))) {
				Calendar d = (Calendar) start.clone();
				d.add(Calendar.DATE, n);
				out.add(pay(v, p, d, v.amount.multiply(rate).multiply(new BigDecimal(n)).divide(new BigDecimal(365), 2,
						RoundingMode.HALF_UP), v.amount, today));
				continue;
			}
			BigDecimal monthly = rate.divide(new BigDecimal(12), 10, RoundingMode.HALF_UP), left = v.amount, each = null;
			if ("262".equals(p.info("income_dual_type"))) { // equal payments of interest and principal
				BigDecimal f = BigDecimal.ONE.add(monthly).pow(n);
				each = v.amount.multiply(monthly).multiply(f).divide(f.subtract(BigDecimal.ONE), 2, RoundingMode.HALF_UP);
			}
			for (int i = 1; i <= n; i++) {
				Calendar d = (Calendar) start.clone();
				d.add(Calendar.MONTH, i);
				BigDecimal interest = left.multiply(monthly).setScale(2, RoundingMode.HALF_UP);
				BigDecimal principal = i == n ? left : each != null ? each.subtract(interest) : BigDecimal.ZERO;
				out.add(pay(v, p, d, interest, principal, today));
				left = left.subtract(principal);
			}
		}
		return out;
	}

	static Pay pay(State.Invest v, State.Product p, Calendar d, BigDecimal interest, BigDecimal principal, String today) {
		Pay x = new Pay();
		x.date = new SimpleDateFormat("yyyy-MM-dd").format(d.getTime());
		x.productId = p.id;
		x.productType = p.type;
		x.interest = interest;
		x.principal = principal;
		x.received = "8".equals(v.status) || x.date.compareTo(today) <= 0;
		return x;
	}

	/**
	 * Income besides interest, as {text, amount, time}: the referral fee (info introd_amount, earned at info
	 * introd_time) and the red packet shares opened into the balance.
	 */
	static List<String[]> otherIncome(State s, State.User u) {
		List<String[]> out = new ArrayList<String[]>();
		BigDecimal fee = amount(u.info("introd_amount"));
		if (fee != null && fee.signum() > 0) {
			out.add(new String[] { "推广费", State.money(fee), u.info("introd_time") });
		}
		for (HomeApi.Packet p : HomeApi.packets) {
			for (String[] x : p.splits) {
				if (x[0].equals(u.id)) {
					out.add(new String[] { "红包收益", x[1], x[2] });
				}
			}
		}
		return out;
	}

	/** Money in fixed-term investments not started yet (verify_status 6 bidding, 10 in review). */
	static BigDecimal bidding(State s, State.User u) {
		BigDecimal sum = BigDecimal.ZERO;
		for (State.Invest v : s.invests) {
			State.Product p = s.product(v.productId);
			if (v.userId.equals(u.id) && p != null && !"4".equals(p.type) && ("6".equals(v.status) || "10".equals(v.status))) {
				sum = sum.add(v.amount);
			}
		}
		return sum;
	}

	/** Money in the current (pro_type 4) product. */
	static BigDecimal current(State s, State.User u) {
		BigDecimal sum = BigDecimal.ZERO;
		for (State.Invest v : s.invests) {
			State.Product p = s.product(v.productId);
			if (v.userId.equals(u.id) && p != null && "4".equals(p.type) && !"8".equals(v.status)) {
				sum = sum.add(v.amount);
			}
		}
		return sum.add(CurrentApi.held(s.lots, u, null));
	}

	// ---- helpers ----

	/** One page (page from 1, page_size) of a list. */
	static <T> List<T> page(List<T> all, Backend.Req r) {
		int size = Math.max(1, StartApi.toInt(r.p("page_size"), 10));
		int from = (Math.max(1, StartApi.toInt(r.p("page"), 1)) - 1) * size;
		return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
	}

	/** The day time_type (1, 2, 3: one, three, twelve months) away in direction dir, or null for all time. */
	static String ahead(String timeType, int dir) {
		int months = "1".equals(timeType) ? 1 : "2".equals(timeType) ? 3 : "3".equals(timeType) ? 12 : 0;
		if (months == 0) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, dir * months);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Now minus n units (negative: ahead), formatted. */
	static String ago(int unit, int n, String format) {
		Calendar c = Calendar.getInstance();
		c.add(unit, -n);
		return new SimpleDateFormat(format).format(c.getTime());
	}

	/** A decimal amount, or null. */
	static BigDecimal amount(String v) {
		try {
			return new BigDecimal(v);
		} catch (Exception e) {
			return null;
		}
	}
}
