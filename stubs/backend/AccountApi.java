/*
 * Stands for the backend's account paths: phone check, registration, login by password with a
 * picture captcha or by SMS code, auto login with the dynamic_pwd the app keeps, logout, SMS codes
 * and captchas, head image, nickname and the user's details (LoginActivity, RegisterActivity,
 * HttpClientUtil, MoreInformation, the personal settings screen). Part of the replacement backend.
 */
package backend;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import org.json.JSONObject;

class AccountApi {

	/** The user's details that getUserInfoDetail.app gives and updateUserInfoDetail.app sets (ids into the seed's dict). */
	static final String[] DETAILS = { "highest_degree", "marital_status", "present_address", "user_post",
			"company_trade", "monthly_income" };

	/** Captcha characters, without look-alikes. */
	static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	static void register(final Backend b) {
		final State s = b.state();

		// "000" when the phone is free to register (LoginActivity reads non-"000" as registered).
		b.on("/mobile/register/validatePhone.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				if (!isPhone(r.p("user_phone"))) {
					return Backend.ret("002", "手机号码格式不正确");
				}
				if (s.user(r.p("user_phone")) != null) {
					return Backend.ret("001", "该手机号码已注册");
				}
				return Backend.ok("该手机号码可以注册");
			}
		});

		// HttpClientUtil.register: user_phone, user_passwd, sms_pwd (oper_type 7), recommend_user (a phone, may be empty).
		b.on("/mobile/register/userRegister.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				String phone = r.p("user_phone");
				if (!isPhone(phone)) {
					return Backend.ret("002", "手机号码格式不正确");
				}
				if (s.user(phone) != null) {
					return Backend.ret("001", "该手机号码已注册");
				}
				if (!s.smsOk(phone, "7", r.p("sms_pwd"))) {
					return Backend.ret("003", "短信验证码错误");
				}
				if (r.p("user_passwd").length() < 6) {
					return Backend.ret("004", "密码至少6位");
				}
				String rec = r.p("recommend_user");
				if (rec.length() > 0 && s.user(rec) == null) {
					return Backend.ret("005", "推荐人不存在");
				}
				s.smsUsed(phone, "7");
				State.User u = s.newUser(s.nextUserId(), phone, r.p("user_passwd"), rec);
				b.log("backend: registered " + phone);
				return loggedIn(s, r, u, "注册成功");
			}
		});

		// Password login: login_code (phone or login name), user_passwd, validate_code (the captcha of oper_type 1).
		b.on("/mobile/login/staticPwdLogin.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				String code = r.session.captcha.remove("1");
				if (code == null || !code.equalsIgnoreCase(r.p("validate_code"))) {
					return Backend.ret("003", "验证码错误");
				}
				State.User u = s.user(r.p("login_code"));
				if (u == null || !u.passwd.equals(r.p("user_passwd"))) {
					return Backend.ret("002", "用户名或密码错误");
				}
				return loggedIn(s, r, u, "登录成功");
			}
		});

		// SMS login: user_phone, sms_pwd (oper_type 8).
		b.on("/mobile/login/dynamicPwdLogin.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				State.User u = s.user(r.p("user_phone"));
				if (u == null || !u.phone.equals(r.p("user_phone"))) {
					return Backend.ret("001", "手机号码没有注册");
				}
				if (!s.smsOk(u.phone, "8", r.p("sms_pwd"))) {
					return Backend.ret("003", "短信验证码错误");
				}
				s.smsUsed(u.phone, "8");
				return loggedIn(s, r, u, "登录成功");
			}
		});

		// The client's renewal: user_phone (what the app stored: phone or login name) and dynamic_pwd; keeps dynamic_pwd.
		b.on("/mobile/login/autoLogin.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				State.User u = s.user(r.p("user_phone"));
				if (u == null || u.dynamicPwd.length() == 0 || !u.dynamicPwd.equals(r.p("dynamic_pwd"))) {
					return Backend.ret("002", "自动登录失败，请重新登录");
				}
				r.session.user = u;
				return loginAnswer(u, "登录成功");
			}
		});

		b.on("/index/logout.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				r.session.user = null;
				return Backend.ok("注销成功");
			}
		});

		// Picture captcha (oper_type): a PNG of a new code, kept in the session for that oper_type.
		b.on("/mobile/captcha/sendCaptcha.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				StringBuilder code = new StringBuilder();
				for (int i = 0; i < 4; i++) {
					code.append(CAPTCHA_CHARS.charAt(s.random.nextInt(CAPTCHA_CHARS.length())));
				}
				r.session.captcha.put(r.p("oper_type"), code.toString());
				b.log("Captcha (oper_type " + r.p("oper_type") + "): " + code);
				return new Backend.Bytes(captchaPng(code.toString(), s), "image/png");
			}
		});

		// captcha, oper_type: checks without using the code up (the login checks it again).
		b.on("/mobile/captcha/validateCaptcha.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				String code = r.session.captcha.get(r.p("oper_type"));
				if (code == null || !code.equalsIgnoreCase(r.p("captcha"))) {
					return Backend.ret("001", "验证码错误");
				}
				return Backend.ok("验证码正确");
			}
		});

		// user_phone, oper_type (7 register, 8 login, others while logged in); the code goes to the console.
		b.on("/mobile/sms/sendSmsPwd.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				String phone = smsPhone(r);
				String oper = r.p("oper_type");
				if (!isPhone(phone)) {
					return Backend.ret("002", "手机号码格式不正确");
				}
				if ("7".equals(oper) && s.user(phone) != null) {
					return Backend.ret("001", "该手机号码已注册");
				}
				if (!"7".equals(oper) && (s.user(phone) == null || !phone.equals(s.user(phone).phone))) {
					return Backend.ret("001", "手机号码没有注册");
				}
				b.log("SMS to " + phone + ": " + s.newSms(phone, oper));
				return Backend.ok("短信发送成功");
			}
		});

		// sms_pwd, oper_type, user_phone (the session's phone when logged in): checks without using the code up.
		b.on("/mobile/sms/validateSmsPwd.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				if (!s.smsOk(smsPhone(r), r.p("oper_type"), r.p("sms_pwd"))) {
					return Backend.ret("001", "短信验证码错误");
				}
				return Backend.ok("短信验证码正确");
			}
		});

		// Multipart part myImage (a JPEG); served back as favicon_url.
		b.on("/mobile/user/uploadHeadImg.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				byte[] img = r.files.get("myImage");
				if (img == null || img.length == 0) {
					return Backend.ret("001", "没有收到图片");
				}
				boolean png = img.length > 3 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
				String name = "head_" + r.user.id + "_" + System.currentTimeMillis() + (png ? ".png" : ".jpg");
				s.putImage(name, img, png ? "image/png" : "image/jpeg");
				r.user.headImg = name;
				JSONObject o = Backend.ok("头像上传成功");
				o.put("favicon_url", s.imageUrl(name));
				return o;
			}
		});

		// nickname: "000" when no other user has it.
		b.on("/index/checkUserNickname.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				return checkNick(s, r);
			}
		});

		// nickname: sets it after the same check.
		b.on("/info/updateUserNick.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				JSONObject o = checkNick(s, r);
				if (!"000".equals(o.getString("ret_code"))) {
					return o;
				}
				r.user.nickname = r.p("nickname");
				r.user.info.put("is_nickname_verify", "1");
				o = Backend.ok("昵称设置成功");
				o.put("nickname", r.user.nickname);
				return o;
			}
		});

		// MoreInformation: the chosen ids and the five lists of {sys_dict_data_id, value_meaning}.
		b.on("/info/getUserInfoDetail.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				JSONObject o = Backend.ok("成功");
				for (String d : DETAILS) {
					o.put(d, r.user.info(d));
				}
				JSONObject dict = s.seed.getJSONObject("dict");
				o.put("degree_list", dict.getJSONArray("degree"));
				o.put("marital_list", dict.getJSONArray("marital"));
				o.put("trade_list", dict.getJSONArray("trade"));
				o.put("post_list", dict.getJSONArray("post"));
				o.put("income_list", dict.getJSONArray("income"));
				return o;
			}
		});

		// MoreInformation's save: the six fields; "-1" means nothing chosen.
		b.on("/info/updateUserInfoDetail.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				for (String d : DETAILS) {
					String v = r.p(d);
					r.user.info.put(d, "-1".equals(v) ? "" : v);
				}
				return Backend.ok("保存成功");
			}
		});
	}

	/** Binds the session to the user with a new dynamic_pwd. */
	static JSONObject loggedIn(State s, Backend.Req r, State.User u, String msg) throws Exception {
		u.dynamicPwd = s.digits(16);
		r.session.user = u;
		r.user = u;
		return loginAnswer(u, msg);
	}

	/** The login answer: dynamic_pwd, which the app stores for autoLogin, and the gesture password state. */
	static JSONObject loginAnswer(State.User u, String msg) throws Exception {
		JSONObject o = Backend.ok(msg);
		o.put("user_phone", u.phone);
		o.put("dynamic_pwd", u.dynamicPwd);
		o.put("is_open_gestures_passwd", u.info("is_open_gestures_passwd"));
		o.put("gestures_passwd", u.info("gestures_passwd"));
		return o;
	}

	static JSONObject checkNick(State s, Backend.Req r) throws Exception {
		String nick = r.p("nickname");
		if (nick.length() == 0 || nick.length() > 16) {
			return Backend.ret("002", "昵称须为1到16个字");
		}
		for (State.User u : s.users) {
			if (u != r.user && nick.equals(u.nickname)) {
				return Backend.ret("001", "该昵称已被使用");
			}
		}
		return Backend.ok("昵称可以使用");
	}

	/** The phone an SMS code is for: user_phone for registering (7) and SMS login (8), else the session's when logged in. */
	static String smsPhone(Backend.Req r) {
		String oper = r.p("oper_type");
		return r.user != null && !"7".equals(oper) && !"8".equals(oper) ? r.user.phone : r.p("user_phone");
	}

	static boolean isPhone(String v) {
		return v.matches("1[0-9]{10}");
	}

	/** The code drawn in dark letters on a light ground, with a few lines across. */
	static byte[] captchaPng(String code, State s) throws Exception {
		BufferedImage im = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(235, 242, 250));
		g.fillRect(0, 0, 100, 40);
		g.setStroke(new BasicStroke(1));
		for (int i = 0; i < 4; i++) {
			g.setColor(new Color(150 + s.random.nextInt(80), 150 + s.random.nextInt(80), 150 + s.random.nextInt(80)));
			g.drawLine(s.random.nextInt(100), s.random.nextInt(40), s.random.nextInt(100), s.random.nextInt(40));
		}
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
		for (int i = 0; i < code.length(); i++) {
			g.setColor(new Color(s.random.nextInt(90), s.random.nextInt(90), 80 + s.random.nextInt(100)));
			g.drawString(String.valueOf(code.charAt(i)), 8 + i * 22, 30 + s.random.nextInt(5) - 2);
		}
		g.dispose();
		return State.png(im);
	}
}
