/*
 * Stands for the backend's security paths: the security settings summary, real-name verification, quick-pay
 * and withdrawal bank cards, the login and trading passwords and the gesture password (SafetySettingActivity,
 * ConfirmNameActivity, ConfirmNameAuditActivity, BindBankCard, QuickPay*, TiXianKa*, SetLoginPasswordActivity,
 * JiaoYiPassword*, GestureEditActivity, GestureVerifyActivity, ForgetPassword; the payment screens read the
 * cards and the real-name state too). Part of the replacement backend: the user's real name, id card and
 * trading password are the info keys user_real_name, user_id_card and account_passwd (see State.Card), cards
 * are State.cards; the banks and provinces are read from backend/money.json.
 */
package backend;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

class SecurityApi {

	static void register(final Backend b) {
		final State s = b.state();
		final JSONObject money;
		try {
			money = new JSONObject(new String(Backend.readAll(SecurityApi.class.getResourceAsStream("money.json")),
					StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new RuntimeException("backend/money.json: " + e, e);
		}

		// SafetySettingActivity: "1" for each thing done.
		b.on("/mobile/user/getSecuritySet.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				JSONObject o = Backend.ok("成功");
				o.put("is_realname_verify", flag(verified(r.user)));
				o.put("is_bind_bankcard", flag(count(s, r.user, false) + count(s, r.user, true) > 0));
				o.put("is_set_userpwd", flag(r.user.passwd.length() > 0));
				o.put("is_set_accountpwd", flag(r.user.info("account_passwd").length() > 0));
				return o;
			}
		});

		// ConfirmNameActivity: user_name, user_id_card, captcha (oper_type 2, used up by the try).
		b.on("/mobile/user/realNameVerify.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				String code = r.session.captcha.remove("2");
				if (code == null || !code.equalsIgnoreCase(r.p("captcha"))) {
					return Backend.ret("003", "验证码错误");
				}
				if (verified(r.user)) {
					return Backend.ret("004", "您已通过实名认证");
				}
				JSONObject no = identity(s, r.user, r.p("user_name"), r.p("user_id_card"));
				return no != null ? no : Backend.ok("实名认证成功");
			}
		});

		// ConfirmNameAuditActivity, BindBankCard and the payment screens: the name, the id card's last 4 characters.
		b.on("/mobile/user/getRealNameVerifyInfo.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				JSONObject o = Backend.ok("成功");
				String id = r.user.info("user_id_card");
				o.put("user_name", r.user.info("user_real_name"));
				o.put("user_id_card", id.length() > 4 ? id.substring(id.length() - 4) : id);
				o.put("is_realname_verify", flag(verified(r.user)));
				return o;
			}
		});

		b.on("/mobile/user/getBankCardNum.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				JSONObject o = Backend.ok("成功");
				o.put("pay_num", String.valueOf(count(s, r.user, false)));
				o.put("withdraw_num", String.valueOf(count(s, r.user, true)));
				return o;
			}
		});

		// The quick-pay (recharge) cards; bank_card_num is the card's last 4 digits.
		b.on("/mobile/user/getQkPayCardInfo.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				JSONObject o = Backend.ok("成功");
				o.put("is_bind_pay_card", flag(count(s, r.user, false) > 0));
				o.put("is_realname_verify", flag(verified(r.user)));
				o.put("user_real_name", r.user.info("user_real_name"));
				o.put("cards", cards(s, r.user, false));
				return o;
			}
		});

		// QuickPayActivity (verified users: user_id_card empty) and QuickPayMore (name and id card, which verify
		// the user): bank_name a recharge bank's id, bank_card_num.
		b.on("/mobile/user/bindQkPayCard.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				JSONObject bank = bank(money, r.p("bank_name"), true);
				if (bank == null) {
					return Backend.ret("005", "请选择银行");
				}
				JSONObject no = cardRefused(s, r.user, r.p("bank_card_num"), false);
				if (no == null) {
					no = verified(r.user) ? sameName(r.user, r.p("user_name"))
							: identity(s, r.user, r.p("user_name"), r.p("user_id_card"));
				}
				if (no != null) {
					return no;
				}
				addCard(s, r.user, bank.getString("sys_dict_data_id"), r.p("bank_card_num"), bank.getString("value_meaning"),
						"", "", false);
				return Backend.ok("快捷支付卡绑定成功");
			}
		});

		// QuickPayMain: ptp_user_bank_card_id of one of the user's quick-pay cards.
		b.on("/mobile/user/deleteQkPayCard.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				for (State.Card c : s.cards) {
					if (c.userId.equals(r.user.id) && !c.withdraw && c.id.equals(r.p("ptp_user_bank_card_id"))) {
						s.cards.remove(c);
						return Backend.ok("删除成功");
					}
				}
				return Backend.ret("001", "没有这张银行卡");
			}
		});

		// TiXianKa*: the withdrawal card (one at most).
		b.on("/index/getCashWithdrawCardInfo.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				JSONObject o = Backend.ok("成功");
				o.put("is_hava_withdraw_card", flag(count(s, r.user, true) > 0));
				o.put("is_id_card_verify", flag(verified(r.user)));
				o.put("user_real_name", r.user.info("user_real_name"));
				o.put("bank_card_list", cards(s, r.user, true));
				return o;
			}
		});

		// TiXianKaActivity / TiXianKaMore (with user_id_card, verifying the user): user_real_name, bank_name (a
		// bank's id), bank_card_num, bank_of_province, bank_of_city (ids of the dictionary), bank_full_name (the
		// branch), sms_pwd (oper_type 6).
		b.on("/index/bindCashWithdrawCardInfo.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				if (!s.smsOk(r.user.phone, "6", r.p("sms_pwd"))) {
					return Backend.ret("003", "短信验证码错误");
				}
				if (count(s, r.user, true) > 0) {
					return Backend.ret("006", "您已绑定提现卡");
				}
				JSONObject bank = bank(money, r.p("bank_name"), false);
				if (bank == null) {
					return Backend.ret("005", "请选择开户银行");
				}
				if (!cityOf(money, r.p("bank_of_province"), r.p("bank_of_city"))) {
					return Backend.ret("007", "请选择开户行所在城市");
				}
				if (r.p("bank_full_name").length() == 0) {
					return Backend.ret("008", "请输入开户支行名称");
				}
				JSONObject no = cardRefused(s, r.user, r.p("bank_card_num"), true);
				if (no == null) {
					no = verified(r.user) ? sameName(r.user, r.p("user_real_name"))
							: identity(s, r.user, r.p("user_real_name"), r.p("user_id_card"));
				}
				if (no != null) {
					return no;
				}
				s.smsUsed(r.user.phone, "6");
				addCard(s, r.user, r.p("bank_name"), r.p("bank_card_num"), r.p("bank_full_name"), r.p("bank_of_province"),
						r.p("bank_of_city"), true);
				return Backend.ok("提现卡绑定成功");
			}
		});

		// old_pwd, pwd_type (1 login, 2 trading): "000" when it is the user's password of that kind.
		b.on("/mobile/user/validateUserOldpwd.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				String old = "2".equals(r.p("pwd_type")) ? r.user.info("account_passwd") : r.user.passwd;
				if (old.length() == 0 || !old.equals(r.p("old_pwd"))) {
					return Backend.ret("001", "原密码错误");
				}
				return Backend.ok("原密码正确");
			}
		});

		// passwd, passwd_type (1 login, 2 trading): "000" when it may become the new password of that kind.
		b.on("/index/checkUserPwd.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				JSONObject no = newPwdRefused(r.user, r.p("passwd"), "2".equals(r.p("passwd_type")));
				return no != null ? no : Backend.ok("密码可以使用");
			}
		});

		// SetLoginPasswordActivity: old_pwd, new_pwd, captcha (oper_type 3, used up by the try).
		b.on("/mobile/user/updatePwdByOldpwd.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				String code = r.session.captcha.remove("3");
				if (code == null || !code.equalsIgnoreCase(r.p("captcha"))) {
					return Backend.ret("003", "验证码错误");
				}
				if (!r.user.passwd.equals(r.p("old_pwd"))) {
					return Backend.ret("001", "原密码错误");
				}
				JSONObject no = newPwdRefused(r.user, r.p("new_pwd"), false);
				if (no != null) {
					return no;
				}
				r.user.passwd = r.p("new_pwd");
				return Backend.ok("修改登录密码成功");
			}
		});

		// SetLoginPasswordActivity by SMS: sms_pwd (oper_type 14), new_pwd.
		b.on("/mobile/user/updatePwdBySms.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				if (!s.smsOk(r.user.phone, "14", r.p("sms_pwd"))) {
					return Backend.ret("003", "短信验证码错误");
				}
				JSONObject no = newPwdRefused(r.user, r.p("new_pwd"), false);
				if (no != null) {
					return no;
				}
				s.smsUsed(r.user.phone, "14");
				r.user.passwd = r.p("new_pwd");
				return Backend.ok("修改登录密码成功");
			}
		});

		// JiaoYiPasswordSetting: the first trading password, account_passwd, with sms_pwd (oper_type 15).
		b.on("/index/saveAccountPwd.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				if (r.user.info("account_passwd").length() > 0) {
					return Backend.ret("004", "交易密码已设置");
				}
				if (!s.smsOk(r.user.phone, "15", r.p("sms_pwd"))) {
					return Backend.ret("003", "短信验证码错误");
				}
				JSONObject no = newPwdRefused(r.user, r.p("account_passwd"), true);
				if (no != null) {
					return no;
				}
				s.smsUsed(r.user.phone, "15");
				r.user.info.put("account_passwd", r.p("account_passwd"));
				return Backend.ok("设置交易密码成功");
			}
		});

		// JiaoYiPasswordUpdate: account_passwd_old, account_passwd, captcha (oper_type 4, used up by the try).
		b.on("/index/updateAccountPwd.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				String code = r.session.captcha.remove("4");
				if (code == null || !code.equalsIgnoreCase(r.p("captcha"))) {
					return Backend.ret("003", "验证码错误");
				}
				String old = r.user.info("account_passwd");
				if (old.length() == 0 || !old.equals(r.p("account_passwd_old"))) {
					return Backend.ret("001", "原交易密码错误");
				}
				JSONObject no = newPwdRefused(r.user, r.p("account_passwd"), true);
				if (no != null) {
					return no;
				}
				r.user.info.put("account_passwd", r.p("account_passwd"));
				return Backend.ok("修改交易密码成功");
			}
		});

		// GestureEditActivity (is_open_gestures_passwd 1 with the pattern) and GestureVerifyActivity (0, "").
		b.on("/mobile/user/saveGesturesPwd.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				boolean on = "1".equals(r.p("is_open_gestures_passwd"));
				if (on && !r.p("gestures_passwd").matches("[0-8]{4,9}")) {
					return Backend.ret("002", "手势密码至少连接4个点");
				}
				r.user.info.put("is_open_gestures_passwd", on ? "1" : "0");
				r.user.info.put("gestures_passwd", on ? r.p("gestures_passwd") : "");
				return Backend.ok(on ? "手势密码设置成功" : "手势密码已关闭");
			}
		});

		// ForgetPassword: user_passwd, the login password, clears the gesture password.
		b.on("/mobile/user/isClearGesturesPasswd.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				if (!r.user.passwd.equals(r.p("user_passwd"))) {
					return Backend.ret("001", "登录密码错误");
				}
				r.user.info.put("is_open_gestures_passwd", "0");
				r.user.info.put("gestures_passwd", "");
				return Backend.ok("手势密码已清除");
			}
		});
	}

	static String flag(boolean b) {
		return b ? "1" : "0";
	}

	/** Real-name verified: the id card is on record. */
	static boolean verified(State.User u) {
		return u.info("user_id_card").length() > 0;
	}

	static int count(State s, State.User u, boolean withdraw) {
		int n = 0;
		for (State.Card c : s.cards) {
			if (c.userId.equals(u.id) && c.withdraw == withdraw) {
				n++;
			}
		}
		return n;
	}

	static JSONArray cards(State s, State.User u, boolean withdraw) throws Exception {
		JSONArray a = new JSONArray();
		for (State.Card c : s.cards) {
			if (c.userId.equals(u.id) && c.withdraw == withdraw) {
				a.put(Backend.obj("ptp_user_bank_card_id", c.id, "bank_name", c.bank, "bank_full_name", c.fullName,
						"bank_card_num", c.num.substring(c.num.length() - 4)));
			}
		}
		return a;
	}

	static void addCard(State s, State.User u, String bank, String num, String fullName, String province, String city,
			boolean withdraw) {
		int max = 0;
		for (State.Card c : s.cards) {
			max = c.id.matches("[0-9]{1,9}") ? Math.max(max, Integer.parseInt(c.id)) : max;
		}
		State.Card c = new State.Card();
		c.id = String.valueOf(max + 1);
		c.userId = u.id;
		c.bank = bank;
		c.num = num;
		c.fullName = fullName;
		c.province = province;
		c.city = city;
		c.withdraw = withdraw;
		s.cards.add(c);
	}

	/** The bank of money.json with this id (for a quick-pay card, one that takes recharges), or null. */
	static JSONObject bank(JSONObject money, String id, boolean recharge) throws Exception {
		JSONArray banks = money.getJSONArray("banks");
		for (int i = 0; i < banks.length(); i++) {
			JSONObject o = banks.getJSONObject(i);
			if (o.getString("sys_dict_data_id").equals(id) && (!recharge || "1".equals(o.optString("recharge")))) {
				return o;
			}
		}
		return null;
	}

	static boolean cityOf(JSONObject money, String province, String city) throws Exception {
		JSONArray ps = money.getJSONArray("provinces");
		for (int i = 0; i < ps.length(); i++) {
			if (ps.getJSONObject(i).getString("sys_dict_data_id").equals(province)) {
				JSONArray cs = ps.getJSONObject(i).getJSONArray("cities");
				for (int j = 0; j < cs.length(); j++) {
					if (cs.getJSONObject(j).getString("sys_dict_data_id").equals(city)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** A card number is 16 to 19 digits, and a user binds a card once for each use. */
	static JSONObject cardRefused(State s, State.User u, String num, boolean withdraw) throws Exception {
		if (!num.matches("[0-9]{16,19}")) {
			return Backend.ret("009", "银行卡号应为16到19位数字");
		}
		for (State.Card c : s.cards) {
			if (c.userId.equals(u.id) && c.withdraw == withdraw && c.num.equals(num)) {
				return Backend.ret("010", "该银行卡已绑定");
			}
		}
		return null;
	}

	/** A verified user's card must be in the verified name. */
	static JSONObject sameName(State.User u, String name) throws Exception {
		return u.info("user_real_name").equals(name) ? null : Backend.ret("011", "持卡人须为实名认证本人");
	}

	/** Verifies the user with a name and a valid id card number; null when done. */
	static JSONObject identity(State s, State.User u, String name, String idCard) throws Exception {
		if (name.length() < 2 || name.length() > 20) {
			return Backend.ret("012", "请输入真实姓名");
		}
		idCard = idCard.toUpperCase();
		if (!idCardValid(idCard)) {
			return Backend.ret("013", "身份证号码不正确");
		}
		u.info.put("user_real_name", name);
		u.info.put("user_id_card", idCard);
		return null;
	}

	/** 18 characters: 17 digits and the check character of ISO 7064 MOD 11-2 (0-9 or X). */
	static boolean idCardValid(String id) {
		if (!id.matches("[0-9]{17}[0-9X]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
		}
		return "10X98765432".charAt(sum % 11) == id.charAt(17);
	}

	/** A new password: 6 to 18 letters and digits with both, not the user's current one of that kind, and a trading password not the login password. */
	static JSONObject newPwdRefused(State.User u, String pwd, boolean trading) throws Exception {
		if (!pwd.matches("[A-Za-z0-9]{6,18}") || !pwd.matches(".*[0-9].*") || !pwd.matches(".*[A-Za-z].*")) {
			return Backend.ret("002", "密码须为6到18位字母和数字的组合");
		}
		if (pwd.equals(trading ? u.info("account_passwd") : u.passwd)) {
			return Backend.ret("003", "新密码不能与原密码相同");
		}
		if (pwd.equals(trading ? u.passwd : u.info("account_passwd"))) {
			return Backend.ret("004", "交易密码不能与登录密码相同");
		}
		return null;
	}
}
