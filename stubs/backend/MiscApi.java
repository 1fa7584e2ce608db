/*
 * Stands for the backend's paths behind the help centre (HelpAndFeedback, HelpList, Solution), feedback
 * (Feedback), the card packet (RedgiftActivity, ShareRedgiftDialog), friends and the QR code (FragmentFriend,
 * Qr_codeActivity). Part of the replacement backend; help pages come from backend/misc.json, certificates
 * from State.certis, friends are the users whose recommender is the user's phone.
 */
package backend;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class MiscApi {

	/** certi_type -> certi_type_msg. */
	static final String[] CERTI_TYPES = { "新手专享", "红包", "提现券", "话费券", "抽奖券", "充值券" };

	/** The longest friend remark. */
	static final int REMARK_MAX = 12;

	static void register(final Backend b) {
		final State s = b.state();
		final JSONArray pages;
		try {
			pages = new JSONObject(new String(Backend.readAll(MiscApi.class.getResourceAsStream("misc.json")),
					StandardCharsets.UTF_8)).getJSONArray("help_pages");
		} catch (Exception e) {
			throw new RuntimeException("backend/misc.json: " + e, e);
		}
		final List<String[]> suggestions = new ArrayList<String[]>(); // phone (or ""), time, text
		final Map<String, String> remarks = new HashMap<String, String>(); // userId/friendId -> remark

		// HelpAndFeedback: the top questions, a bare array.
		b.on("/mobile/user/getHelpInfos.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				JSONArray out = new JSONArray();
				for (int i = 0; i < pages.length(); i++) {
					JSONObject p = pages.getJSONObject(i);
					if ("1".equals(p.getString("top"))) {
						out.put(Backend.obj("ptp_infopage_head_id", p.getString("id"), "title", p.getString("title")));
					}
				}
				return out;
			}
		});

		// HelpList: one module's pages in groups, a bare array of {module_name, infopages}.
		b.on("/mobile/user/getSubHelpInfos.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				Map<String, JSONArray> groups = new LinkedHashMap<String, JSONArray>();
				for (int i = 0; i < pages.length(); i++) {
					JSONObject p = pages.getJSONObject(i);
					if (p.getString("module").equals(r.p("ptp_info_module_id"))) {
						if (!groups.containsKey(p.getString("group"))) {
							groups.put(p.getString("group"), new JSONArray());
						}
						groups.get(p.getString("group")).put(
								Backend.obj("ptp_infopage_head_id", p.getString("id"), "title", p.getString("title")));
					}
				}
				JSONArray out = new JSONArray();
				for (Map.Entry<String, JSONArray> g : groups.entrySet()) {
					out.put(Backend.obj("module_name", g.getKey()).put("infopages", g.getValue()));
				}
				return out;
			}
		});

		// Solution: one page's title and HTML content.
		b.on("/mobile/user/getHelpAnswerInfos.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				for (int i = 0; i < pages.length(); i++) {
					JSONObject p = pages.getJSONObject(i);
					if (p.getString("id").equals(r.p("ptp_infopage_head_id"))) {
						JSONObject o = Backend.ok("成功");
						o.put("title", p.getString("title"));
						o.put("content", p.getString("content"));
						return o;
					}
				}
				return Backend.ret("001", "该问题不存在");
			}
		});

		// Feedback: suggestion_content, kept with the sender's phone when logged in.
		b.on("/info/postUserSuggestion.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				String text = r.p("suggestion_content");
				if (text.length() == 0) {
					return Backend.ret("001", "请输入您的意见或建议");
				}
				String phone = r.user == null ? "" : r.user.phone;
				suggestions.add(new String[] { phone, State.now(), text });
				b.log("backend: suggestion " + suggestions.size() + " from " + (phone.length() == 0 ? "a visitor" : phone)
						+ ": " + text);
				return Backend.ok("提交成功，感谢您的反馈");
			}
		});

		// RedgiftActivity: the user's certificates with something left, a bare array.
		b.on("/info/getUserCertiListForApp.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				JSONArray out = new JSONArray();
				for (State.Certi c : s.certis) {
					if (c.userId.equals(r.user.id) && c.amount.signum() > 0) {
						out.put(Backend.obj("ptp_user_certi_id", c.id, "get_way", c.getWay, "get_way_msg", c.getWayMsg,
								"certi_type", c.type, "certi_type_msg", CERTI_TYPES[Integer.parseInt(c.type)], "ava_amount",
								"1".equals(c.type) ? State.money(c.amount) : c.amount.toPlainString(), "valid_end_date",
								c.validEnd));
					}
				}
				return out;
			}
		});

		// ShareRedgiftDialog: cid, nickname (the receiver's), amount. A red packet gives that part of it
		// as a new red packet; any other certificate moves whole.
		b.on("/info/shareUserCerti.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				State.Certi c = null;
				for (State.Certi x : s.certis) {
					if (x.id.equals(r.p("cid")) && x.userId.equals(r.user.id) && x.amount.signum() > 0) {
						c = x;
					}
				}
				if (c == null) {
					return Backend.ret("001", "该卡券不存在");
				}
				State.User to = null;
				for (State.User u : s.users) {
					if (r.p("nickname").equals(u.nickname)) {
						to = u;
					}
				}
				if (to == null) {
					return Backend.ret("002", "该昵称的用户不存在");
				}
				if (to == r.user) {
					return Backend.ret("003", "不能分享给自己");
				}
				if (!"1".equals(c.type)) {
					c.userId = to.id;
					c.getWay = "3";
					c.getWayMsg = "好友分享";
				} else {
					BigDecimal amount;
					try {
						amount = new BigDecimal(r.p("amount"));
					} catch (NumberFormatException e) {
						amount = BigDecimal.ZERO;
					}
					if (amount.signum() <= 0 || amount.compareTo(c.amount) > 0) {
						return Backend.ret("004", "分享金额有误");
					}
					c.amount = c.amount.subtract(amount);
					State.Certi n = new State.Certi();
					int max = 0;
					for (State.Certi x : s.certis) {
						max = Math.max(max, Integer.parseInt(x.id));
					}
					n.id = String.valueOf(max + 1);
					n.userId = to.id;
					n.type = c.type;
					n.getWay = "3";
					n.getWayMsg = "好友分享";
					n.validEnd = c.validEnd;
					n.amount = amount;
					s.certis.add(n);
				}
				b.log("backend: certificate " + c.id + " shared by " + r.user.phone + " with " + to.phone);
				return Backend.ok("分享成功");
			}
		});

		// FragmentFriend: the user's referral figures and friends (the users they referred).
		b.on("/info/getUserFriendShipForApp.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				List<State.User> friends = referred(s, r.user);
				JSONArray list = new JSONArray();
				for (State.User f : friends) {
					String remark = remarks.get(r.user.id + "/" + f.id);
					list.put(Backend.obj("ptp_user_id", f.id, "nickname", f.nickname.length() > 0 ? f.nickname : f.phone,
							"remark", remark, "ptc", String.valueOf(referred(s, f).size()), "ptm", f.info("introd_amount"),
							"favicon_url", s.imageUrl(f.headImg)));
				}
				JSONObject o = Backend.ok("成功");
				o.put("nickname", r.user.nickname);
				o.put("create_timestamp", r.user.createTime);
				o.put("cou", String.valueOf(friends.size()));
				o.put("introd_amount", r.user.info("introd_amount"));
				o.put("favicon_url", s.imageUrl(r.user.headImg));
				o.put("user_frisp_list", list);
				return o;
			}
		});

		// FragmentFriend: ptp_friend_id, remark (at most REMARK_MAX characters, may be empty).
		b.on("/info/updateUserFriendRemark.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				State.User f = s.userById(r.p("ptp_friend_id"));
				if (f == null || !referred(s, r.user).contains(f)) {
					return Backend.ret("001", "该好友不存在");
				}
				String remark = r.p("remark");
				if (remark.codePointCount(0, remark.length()) > REMARK_MAX) {
					return Backend.ret("002", "备注最多" + REMARK_MAX + "个字");
				}
				remarks.put(r.user.id + "/" + f.id, remark);
				return Backend.ok("修改成功");
			}
		});

		// Qr_codeActivity: the text of the user's QR code, their phone (registration's scan fills it in as the referrer).
		b.on("/index/genQRcode.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				JSONObject o = Backend.ok("成功");
				o.put("qr_code", r.user.phone);
				return o;
			}
		});
	}

	/** The users whose recommender is u (by phone or login name). */
	static List<State.User> referred(State s, State.User u) {
		List<State.User> out = new ArrayList<State.User>();
		for (State.User x : s.users) {
			if (s.user(x.recommender) == u) {
				out.add(x);
			}
		}
		return out;
	}
}
