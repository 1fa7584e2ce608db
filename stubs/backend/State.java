/*
 * Stands for the backend server's database: users, products, SMS codes and images, held in memory
 * and seeded from backend/seed.json. Every answer of the replacement backend is computed from it.
 */
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class State {

	/** A user: the core fields, and info for the rest (profile, red-point flags, gesture password, ...). */
	public static class User {
		public String id, phone, loginName, passwd, nickname, headImg, recommender, createTime;
		public String dynamicPwd = ""; // given at each login; the app keeps it for autoLogin
		public BigDecimal balance = BigDecimal.ZERO;
		public final Map<String, String> info = new LinkedHashMap<String, String>();

		public String info(String key) {
			String v = info.get(key);
			return v == null ? "" : v;
		}
	}

	/** A product: type (pro_type 1 fixed-term, 3 new-user, 4 current), status (verify_status 6 = on sale), amounts in yuan. */
	public static class Product {
		public String id, type, name, status;
		public BigDecimal plan = BigDecimal.ZERO, sold = BigDecimal.ZERO;
		public final Map<String, String> info = new LinkedHashMap<String, String>();

		public String info(String key) {
			String v = info.get(key);
			return v == null ? "" : v;
		}
	}

	/**
	 * A user's holding in a product (ProductApi records it on each purchase; TransferApi reads and changes it).
	 * status is the holding's verify_status: 6 bidding, 10 in review, 7 earning, 8 done; info holds the rest.
	 */
	public static class Invest {
		public String id, userId, productId, status, time;
		public BigDecimal amount = BigDecimal.ZERO;
		public final Map<String, String> info = new LinkedHashMap<String, String>();

		public String info(String key) {
			String v = info.get(key);
			return v == null ? "" : v;
		}
	}

	/**
	 * One line of a user's transaction records (TradeRecordActivity): type 1 investment, 2 recharge, 3 withdrawal;
	 * text is the description, amount signed (money out negative), productId or else remark shown beside it.
	 */
	public static class Trade {
		public String userId, type, time, text, productId = "", remark = "";
		public BigDecimal amount = BigDecimal.ZERO;
	}

	/**
	 * A certificate in a user's card packet (MiscApi lists and shares them; paying may spend them): certi_type 0 new-user
	 * gift, 1 red packet (amount in yuan), 2 withdrawal, 3 phone, 4 lottery, 5 recharge coupon (amount 1); get_way_msg
	 * how it came (4 characters). Seeded from seed.json "certis"; an amount of 0 is used up.
	 */
	public static class Certi {
		public String id, userId, type, getWay, getWayMsg, validEnd;
		public BigDecimal amount = BigDecimal.ZERO;
	}

	/**
	 * A user's bank card (SecurityApi binds them; a withdrawal may bind the withdrawal card): id is ptp_user_bank_card_id,
	 * bank the bank's dictionary id (bank_name), num bank_card_num, fullName bank_full_name (the branch), province and
	 * city dictionary ids; withdraw marks the withdrawal card, else a quick-pay (recharge) card. The user's real name,
	 * id card and trading password are info keys user_real_name, user_id_card (set once verified) and account_passwd.
	 */
	public static class Card {
		public String id, userId, bank, num, fullName, province = "", city = "";
		public boolean withdraw;
	}

	/** One line of a user's points records (IntegralRecordActivity); point() keeps info user_integral their sum. */
	public static class Point {
		public String userId, time, text;
		public int amount;
	}

	public final List<Card> cards = new ArrayList<Card>();
	public final List<Point> points = new ArrayList<Point>();
	public final List<Certi> certis = new ArrayList<Certi>();
	public final List<Invest> invests = new ArrayList<Invest>();
	public final List<Trade> trades = new ArrayList<Trade>();
	final List<CurrentApi.Lot> lots = new ArrayList<CurrentApi.Lot>(); // current-product holdings (CurrentApi)
	public final JSONObject seed; // the parsed seed.json, for sections an area file reads itself
	public final String base; // the backend's url(), for absolute image URLs
	public final List<User> users = new ArrayList<User>();
	public final List<Product> products = new ArrayList<Product>();
	public final Map<String, String> sms = new HashMap<String, String>(); // phone + "/" + oper_type -> code
	public final Random random = new Random();
	private final Map<String, Backend.Bytes> images = new HashMap<String, Backend.Bytes>();

	private State(JSONObject seed, String base) {
		this.seed = seed;
		this.base = base;
	}

	static State load(String base) {
		try {
			InputStream in = State.class.getResourceAsStream("seed.json");
			State s = new State(new JSONObject(new String(Backend.readAll(in), StandardCharsets.UTF_8)), base);
			JSONArray imgs = s.seed.getJSONArray("images");
			for (int i = 0; i < imgs.length(); i++) {
				JSONObject o = imgs.getJSONObject(i);
				s.putImage(o.getString("name"), solidPng(o.getString("color"), o.getInt("w"), o.getInt("h")), "image/png");
			}
			JSONArray us = s.seed.getJSONArray("users");
			for (int i = 0; i < us.length(); i++) {
				JSONObject o = us.getJSONObject(i);
				User u = s.newUser(o.getString("id"), o.getString("phone"), o.getString("passwd"), o.optString("recommender"));
				u.loginName = o.optString("login_name");
				u.nickname = o.optString("nickname");
				u.headImg = o.optString("head_img");
				u.balance = new BigDecimal(o.optString("balance", "0"));
				u.createTime = o.optString("create_time", u.createTime);
				putAll(u.info, o.optJSONObject("info"));
			}
			JSONArray cs = s.seed.optJSONArray("certis");
			for (int i = 0; cs != null && i < cs.length(); i++) {
				JSONObject o = cs.getJSONObject(i);
				Certi c = new Certi();
				c.id = o.getString("id");
				c.userId = o.getString("user_id");
				c.type = o.getString("certi_type");
				c.getWay = o.getString("get_way");
				c.getWayMsg = o.getString("get_way_msg");
				c.validEnd = o.getString("valid_end_date");
				c.amount = new BigDecimal(o.getString("amount"));
				s.certis.add(c);
			}
			JSONArray ps = s.seed.getJSONArray("products");
			for (int i = 0; i < ps.length(); i++) {
				JSONObject o = ps.getJSONObject(i);
				Product p = new Product();
				p.id = o.getString("id");
				p.type = o.getString("pro_type");
				p.name = o.getString("pro_name");
				p.status = o.getString("verify_status");
				p.plan = new BigDecimal(o.getString("plan"));
				p.sold = new BigDecimal(o.getString("sold"));
				putAll(p.info, o.optJSONObject("info"));
				s.products.add(p);
			}
			JSONArray is = s.seed.optJSONArray("invests");
			for (int i = 0; is != null && i < is.length(); i++) {
				JSONObject o = is.getJSONObject(i);
				Invest v = new Invest();
				v.id = o.getString("id");
				v.userId = o.getString("user");
				v.productId = o.getString("product");
				v.status = o.getString("status");
				v.amount = new BigDecimal(o.getString("amount"));
				v.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()
						- Long.parseLong(o.getString("days_ago")) * 86400000L));
				s.invests.add(v);
				s.trade(s.userById(v.userId), "1", "投资" + s.product(v.productId).name, v.amount.negate(), v.productId, "").time = v.time;
			}
			return s;
		} catch (Exception e) {
			throw new RuntimeException("backend/seed.json: " + e, e);
		}
	}

	private static void putAll(Map<String, String> to, JSONObject from) throws Exception {
		if (from != null) {
			Iterator<String> keys = from.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				to.put(k, from.getString(k));
			}
		}
	}

	// ---- users ----

	/** The user with this phone or login name, or null. */
	public User user(String phoneOrLoginName) {
		if (phoneOrLoginName == null || phoneOrLoginName.length() == 0) {
			return null;
		}
		for (User u : users) {
			if (phoneOrLoginName.equals(u.phone) || phoneOrLoginName.equals(u.loginName)) {
				return u;
			}
		}
		return null;
	}

	public User userById(String id) {
		for (User u : users) {
			if (u.id.equals(id)) {
				return u;
			}
		}
		return null;
	}

	/** Adds a user with the seed's user_defaults in info. */
	public User newUser(String id, String phone, String passwd, String recommender) throws Exception {
		User u = new User();
		u.id = id;
		u.phone = phone;
		u.passwd = passwd;
		u.recommender = recommender == null ? "" : recommender;
		u.loginName = "";
		u.nickname = "";
		u.headImg = "";
		u.createTime = now();
		putAll(u.info, seed.optJSONObject("user_defaults"));
		users.add(u);
		return u;
	}

	/** The next free numeric user id. */
	public String nextUserId() {
		int max = 0;
		for (User u : users) {
			max = Math.max(max, Integer.parseInt(u.id));
		}
		return String.valueOf(max + 1);
	}

	public Product product(String id) {
		for (Product p : products) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** Gives the user n points (negative: spends them) with a line in the points records, dated now. */
	public Point point(User u, String text, int n) {
		Point p = new Point();
		p.userId = u.id;
		p.time = now();
		p.text = text;
		p.amount = n;
		points.add(p);
		String had = u.info("user_integral");
		u.info.put("user_integral", new BigDecimal(had.length() == 0 ? "0" : had).add(BigDecimal.valueOf(n)).toString());
		return p;
	}

	/** Keeps a new holding of the user, with the next id, dated now. */
	public Invest invest(User u, String productId, String status, BigDecimal amount) {
		int max = 0;
		for (Invest v : invests) {
			max = Math.max(max, Integer.parseInt(v.id));
		}
		Invest v = new Invest();
		v.id = String.valueOf(max + 1);
		v.userId = u.id;
		v.productId = productId;
		v.status = status;
		v.amount = amount;
		v.time = now();
		invests.add(v);
		return v;
	}

	/** Adds a line to the user's transaction records, dated now. */
	public Trade trade(User u, String type, String text, BigDecimal amount, String productId, String remark) {
		Trade t = new Trade();
		t.userId = u.id;
		t.type = type;
		t.time = now();
		t.text = text;
		t.amount = amount;
		t.productId = productId == null ? "" : productId;
		t.remark = remark == null ? "" : remark;
		trades.add(t);
		return t;
	}

	// ---- codes ----

	/** n random digits. */
	public String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	/** Makes and keeps a 6-digit SMS code for this phone and oper_type (the caller prints it). */
	public String newSms(String phone, String oper) {
		String code = digits(6);
		sms.put(phone + "/" + oper, code);
		return code;
	}

	public boolean smsOk(String phone, String oper, String code) {
		String c = sms.get(phone + "/" + oper);
		return c != null && c.equals(code);
	}

	/** Drops a code once the action it allowed is done. */
	public void smsUsed(String phone, String oper) {
		sms.remove(phone + "/" + oper);
	}

	// ---- images ----

	/** The absolute URL of an image this backend serves, or "" for none. */
	public String imageUrl(String name) {
		return name == null || name.length() == 0 ? "" : base + "img/" + name;
	}

	public Backend.Bytes image(String name) {
		return images.get(name);
	}

	public void putImage(String name, byte[] data, String type) {
		images.put(name, new Backend.Bytes(data, type));
	}

	/** A w x h PNG of one colour ("#rrggbb"). */
	public static byte[] solidPng(String color, int w, int h) throws Exception {
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setColor(Color.decode(color));
		g.fillRect(0, 0, w, h);
		g.dispose();
		return png(im);
	}

	public static byte[] png(BufferedImage im) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "png", out);
		return out.toByteArray();
	}

	// ---- formats (scalars travel as strings) ----

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Yuan with two decimals, e.g. "1234.50". */
	public static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** Yuan as 10-thousands without trailing zeros, e.g. 500000 -> "50", 12345 -> "1.2345". */
	public static String wan(BigDecimal v) {
		BigDecimal w = v.divide(new BigDecimal(10000)).stripTrailingZeros();
		return w.signum() == 0 ? "0" : w.toPlainString();
	}
}
