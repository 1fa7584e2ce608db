/*
 * Stands for the backend paths of the home tab's own screens: notices and activities (NoticeActivity,
 * ActivityAndNoticeActivity's two tabs, their web pages), red packets (FragmentMain's button,
 * RedBag_OpenActivity, RedBag_RobList) and the daily sign-in with its card turn (SignActivity,
 * Sign_Dialog). Part of the replacement backend; answers are computed from State and the packets and
 * sign-ins held here, seeded from seed.json "home".
 */
package backend;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeApi {

	/** A red packet: count shares of amount (yuan), which the listed users may split, one share each. */
	public static class Packet {
		public String id, blessings;
		public BigDecimal amount;
		public int count;
		public final List<String> users = new ArrayList<String>();
		public final List<String[]> splits = new ArrayList<String[]>(); // {user id, amount, time}
	}

	/** The packets and sign-ins (user id -> signed days "yyyy-MM-dd"; user id + day -> card turns spent). */
	public static final List<Packet> packets = new ArrayList<Packet>();
	static final Map<String, TreeSet<String>> signs = new HashMap<String, TreeSet<String>>();
	static final Map<String, Integer> turns = new HashMap<String, Integer>();

	/** The backend's date "yyyy-MM-dd" for sign-ins; null is the real date (a test may set another). */
	public static String today;

	/** Card turns a sign-in gives for its day. */
	static final int DAY_TURNS = 1;

	static void register(final Backend b) {
		try {
			routes(b);
		} catch (Exception e) {
			throw new RuntimeException("HomeApi: " + e, e);
		}
	}

	static void routes(final Backend b) throws Exception {
		final State s = b.state();
		packets.clear();
		signs.clear();
		turns.clear();
		JSONObject home = s.seed.getJSONObject("home");
		JSONArray lm = home.getJSONArray("lucky_money");
		for (int i = 0; i < lm.length(); i++) {
			JSONObject o = lm.getJSONObject(i);
			Packet p = packet(s, o.getString("id"), o.getString("blessings"), o.getString("amount"), o.getInt("count"),
					o.getString("users").split(","));
			JSONArray sp = o.getJSONArray("splits");
			for (int j = 0; j < sp.length(); j++) {
				JSONObject x = sp.getJSONObject(j);
				p.splits.add(new String[] { x.getString("user"), x.getString("amount"), x.getString("time") });
			}
			status(s, p);
		}

		// The pages that notices and activities with a url open (AgreeMentActivity, type 800).
		for (final JSONObject o : pages(s)) {
			if (o.optString("url").length() > 0) {
				b.on(o.getString("url"), new Backend.Handler() {
					public Object handle(Backend.Req r) throws Exception {
						String html = "<html><head><meta charset=\"utf-8\"><title>" + o.getString("title")
								+ "</title></head><body><h3>" + o.getString("title") + "</h3><p>" + o.getString("content")
								+ "</p></body></html>";
						return new Backend.Bytes(html.getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
					}
				});
			}
		}

		// NoticeActivity: type is the page id (a notice, a system notice or an activity).
		b.on("/getAnnouncementContentForApp.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				for (JSONObject o : pages(s)) {
					if (o.getString("id").equals(r.p("type"))) {
						JSONObject a = Backend.ok("成功");
						a.put("title", o.getString("title"));
						a.put("publish_date", o.getString("time").substring(0, 10));
						a.put("content", "<p>" + o.getString("content") + "</p>");
						return a;
					}
				}
				return Backend.ret("001", "公告不存在");
			}
		});

		// Fragment_Notice: the seed's notices and the system notices, newest first, 10 a page (page from 1).
		b.on("/info/getSystemAnnListForApp.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				List<JSONObject> all = list(s.seed.getJSONArray("notices"));
				all.addAll(list(s.seed.getJSONObject("home").getJSONArray("announcements")));
				Collections.sort(all, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject c) {
						return c.optString("time").compareTo(a.optString("time"));
					}
				});
				int from = (Math.max(1, StartApi.toInt(r.p("page"), 1)) - 1) * 10;
				JSONArray out = new JSONArray();
				for (int i = from; i < all.size() && i < from + 10; i++) {
					JSONObject o = all.get(i);
					String abs = o.optString("abstract", o.getString("content"));
					out.put(Backend.obj("ptp_infopage_head_id", o.getString("id"), "title", o.getString("title"), "abstruct",
							abs, "publish_date", o.getString("time").substring(0, 10)));
				}
				return out;
			}
		});

		// Fragment_Activity: a bare array; an empty send_url opens the activity's page by id.
		b.on("/info/getPlatformActivilistForApp.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				JSONArray in = s.seed.getJSONObject("home").getJSONArray("activities");
				JSONArray out = new JSONArray();
				for (int i = 0; i < in.length(); i++) {
					JSONObject o = in.getJSONObject(i);
					out.put(Backend.obj("ptp_infopage_head_id", o.getString("id"), "title", o.getString("title"),
							"inforpage_date_range", o.getString("range"), "send_url", url(b, o.getString("url")),
							"title_image", s.imageUrl(o.getString("image"))));
				}
				return out;
			}
		});

		// FragmentMain's red packet button: split_status 2 the user may split, 3 the user has split, 1 none left.
		b.on("/user/getLuckyMoneyStatus.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				Packet p = find(r);
				if (p == null) {
					return Backend.ret("001", "红包不存在");
				}
				JSONObject o = Backend.ok("成功");
				o.put("split_status", split(p, r.user.id) != null ? "3" : p.splits.size() >= p.count ? "1" : "2");
				o.put("lucky_money_blessings", p.blessings);
				return o;
			}
		});

		// RedBag_OpenActivity: one share for the user, added to the balance; split_status 1 and the list when done.
		b.on("/user/splitLuckyMoney.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				Packet p = find(r);
				if (p == null) {
					return Backend.ret("001", "红包不存在");
				}
				if (split(p, r.user.id) != null) {
					JSONObject o = Backend.ret("002", "您已领过这个红包");
					o.put("split_status", "3");
					return o;
				}
				if (p.splits.size() >= p.count) {
					JSONObject o = Backend.ret("003", "红包已被领完");
					o.put("split_status", "0");
					return o;
				}
				BigDecimal left = p.amount;
				for (String[] x : p.splits) {
					left = left.subtract(new BigDecimal(x[1]));
				}
				int shares = p.count - p.splits.size();
				long cents = left.movePointRight(2).longValue();
				if (shares > 1) {
					// Random, at most twice the mean of what is left, and a cent at least for each later share.
					long max = Math.min(2 * cents / shares, cents - (shares - 1));
					cents = 1 + (long) (s.random.nextDouble() * Math.max(1, max));
					cents = Math.min(cents, max);
				}
				BigDecimal got = BigDecimal.valueOf(cents, 2);
				p.splits.add(new String[] { r.user.id, State.money(got), State.now() });
				r.user.balance = r.user.balance.add(got);
				status(s, p);
				b.log("red packet " + p.id + " gave " + State.money(got) + " to " + r.user.phone);
				JSONObject o = view(s, p, r.user);
				o.put("split_status", "1");
				return o;
			}
		});

		// RedBag_RobList: the packet's shares, best first, then the user's own share (empty when none).
		b.on("/user/viewLuckyMoneyUser.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				Packet p = find(r);
				return p == null ? Backend.ret("001", "红包不存在") : view(s, p, r.user);
			}
		});

		// SignActivity: signs the user in for the day (once; later calls add nothing) and gives the month.
		b.on("/info/userSignin.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				Calendar c = day();
				String d = fmt(c, "yyyy-MM-dd"), month = d.substring(0, 7);
				TreeSet<String> days = signs.get(r.user.id);
				if (days == null) {
					days = new TreeSet<String>();
					signs.put(r.user.id, days);
				}
				boolean first = days.add(d);
				JSONArray cur = new JSONArray();
				for (String x : days) {
					if (x.startsWith(month)) {
						cur.put(String.valueOf(Integer.parseInt(x.substring(8))));
					}
				}
				String income = reward(s, r.user, cur.length(), d, first);
				JSONObject o = Backend.ok(first ? "签到成功" : "今日已签到");
				o.put("curmonth_sign", cur);
				o.put("income_context", income);
				o.put("month_sign_in_time", String.valueOf(cur.length()));
				o.put("user_integral", points(r.user).toString());
				o.put("left_times", String.valueOf(turnsLeft(r.user, d)));
				o.put("cur_month", month);
				Calendar first1 = (Calendar) c.clone();
				first1.set(Calendar.DAY_OF_MONTH, 1);
				int w = first1.get(Calendar.DAY_OF_WEEK); // Sunday 1 .. Saturday 7
				o.put("mon_fir_we", w == Calendar.SUNDAY ? 7 : w - 1); // Monday 1 .. Sunday 7
				o.put("all_days", c.getActualMaximum(Calendar.DAY_OF_MONTH));
				o.put("cur_day", String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
				return o;
			}
		});

		// Sign_Dialog: turns a card with one of the day's turns (a sign-in gives them) for 1 to 10 points.
		b.on("/info/doTurnOverCardApp.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				String d = fmt(day(), "yyyy-MM-dd");
				if (turnsLeft(r.user, d) <= 0) {
					return Backend.ret("001", signs.containsKey(r.user.id) && signs.get(r.user.id).contains(d)
							? "今天的翻牌机会已用完，明天再来吧" : "请先签到");
				}
				Integer used = turns.get(r.user.id + "/" + d);
				turns.put(r.user.id + "/" + d, used == null ? 1 : used + 1);
				int n = 1 + s.random.nextInt(10);
				s.point(r.user, "翻牌", n);
				JSONObject o = Backend.ok("翻牌成功");
				o.put("income_context", n + "积分");
				return o;
			}
		});
	}

	/** Adds a packet for these users (ids) and sets their home buttons. */
	public static Packet packet(State s, String id, String blessings, String amount, int count, String... users) {
		Packet p = new Packet();
		p.id = id;
		p.blessings = blessings;
		p.amount = new BigDecimal(amount);
		p.count = count;
		Collections.addAll(p.users, users);
		packets.add(p);
		status(s, p);
		return p;
	}

	/** The home button of each user of the packet: lucky_money_status 1 while they may split, else 2. */
	static void status(State s, Packet p) {
		for (String id : p.users) {
			State.User u = s.userById(id);
			if (u != null) {
				u.info.put("ptp_user_lucky_money_id", p.id);
				u.info.put("lucky_money_status", split(p, id) == null && p.splits.size() < p.count ? "1" : "2");
			}
		}
	}

	/** The packet of ptp_user_lucky_money_id, if the user is one of its users. */
	static Packet find(Backend.Req r) {
		for (Packet p : packets) {
			if (p.id.equals(r.p("ptp_user_lucky_money_id")) && p.users.contains(r.user.id)) {
				return p;
			}
		}
		return null;
	}

	static String[] split(Packet p, String userId) {
		for (String[] x : p.splits) {
			if (x[0].equals(userId)) {
				return x;
			}
		}
		return null;
	}

	/** What RedBag_RobList shows: the ranked shares, then the user's own (an empty row when none). */
	static JSONObject view(State s, Packet p, State.User me) throws Exception {
		List<String[]> ranked = new ArrayList<String[]>(p.splits);
		Collections.sort(ranked, new Comparator<String[]>() {
			public int compare(String[] a, String[] c) {
				return new BigDecimal(c[1]).compareTo(new BigDecimal(a[1]));
			}
		});
		JSONArray list = new JSONArray();
		BigDecimal taken = BigDecimal.ZERO;
		JSONObject mine = Backend.obj("user_sort", "", "favicon_url", "", "user_phone", "", "split_datetime", "",
				"split_amount", "");
		for (int i = 0; i < ranked.size(); i++) {
			String[] x = ranked.get(i);
			State.User u = s.userById(x[0]);
			JSONObject row = Backend.obj("user_sort", String.valueOf(i + 1), "favicon_url", s.imageUrl(u.headImg),
					"user_phone", u.phone.substring(0, 3) + "****" + u.phone.substring(7), "split_datetime", x[2],
					"split_amount", x[1]);
			list.put(row);
			taken = taken.add(new BigDecimal(x[1]));
			if (x[0].equals(me.id)) {
				mine = row;
			}
		}
		list.put(mine);
		JSONObject o = Backend.ok("成功");
		o.put("lucky_money_blessings", p.blessings);
		o.put("lucky_money_stat", "已领取" + p.splits.size() + "/" + p.count + "个，共" + State.money(taken) + "/"
				+ State.money(p.amount) + "元");
		o.put("split_amount", mine.getString("split_amount"));
		o.put("lucky_user_list", list);
		return o;
	}

	/**
	 * The day's sign-in reward (the rules SignActivity shows), given on the first sign-in of the day:
	 * the n-th day of the month gives 5 points on day 5, else 1 point, and 10 and 30 a cash red
	 * packet, 15 a withdrawal, 20 a lottery and 25 a recharge coupon (into the card packet).
	 */
	static String reward(State s, State.User u, int n, String d, boolean give) {
		int pts = n == 5 ? 5 : 1;
		String[] certi = n == 10 ? new String[] { "1", "5.00", "现金红包5元" } : n == 30 ? new String[] { "1", "10.00",
				"现金红包10元" } : n == 15 ? new String[] { "2", "1", "提现券1张" } : n == 20 ? new String[] { "4", "1",
				"抽奖券1张" } : n == 25 ? new String[] { "5", "1", "充值券1张" } : null;
		if (give) {
			s.point(u, "签到", pts);
			if (certi != null) {
				int max = 0;
				for (State.Certi c : s.certis) {
					max = Math.max(max, StartApi.toInt(c.id, 0));
				}
				State.Certi c = new State.Certi();
				c.id = String.valueOf(max + 1);
				c.userId = u.id;
				c.type = certi[0];
				c.amount = new BigDecimal(certi[1]);
				c.getWay = "4";
				c.getWayMsg = "签到奖励";
				c.validEnd = (Integer.parseInt(d.substring(0, 4)) + 1) + d.substring(4);
				s.certis.add(c);
				u.info.put("certi_status", "1");
			}
		}
		return pts + "积分" + (certi == null ? "" : "+" + certi[2]);
	}

	static BigDecimal points(State.User u) {
		return new BigDecimal(u.info("user_integral").length() == 0 ? "0" : u.info("user_integral"));
	}

	static int turnsLeft(State.User u, String d) {
		if (!signs.containsKey(u.id) || !signs.get(u.id).contains(d)) {
			return 0;
		}
		Integer used = turns.get(u.id + "/" + d);
		return DAY_TURNS - (used == null ? 0 : used);
	}

	static Calendar day() throws Exception {
		Calendar c = Calendar.getInstance();
		if (today != null) {
			c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(today));
		}
		return c;
	}

	static String fmt(Calendar c, String pattern) {
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	/** Notices, system notices and activities: everything NoticeActivity can open. */
	static List<JSONObject> pages(State s) throws Exception {
		List<JSONObject> all = list(s.seed.getJSONArray("notices"));
		all.addAll(list(s.seed.getJSONObject("home").getJSONArray("announcements")));
		all.addAll(list(s.seed.getJSONObject("home").getJSONArray("activities")));
		return all;
	}

	static List<JSONObject> list(JSONArray a) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getJSONObject(i));
		}
		return l;
	}

	/** A page path of this backend as an absolute URL ("" stays ""). */
	static String url(Backend b, String path) {
		return path.length() == 0 ? "" : b.url() + path;
	}
}
