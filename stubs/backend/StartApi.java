/*
 * Stands for the backend paths the app calls when it starts and shows its four tabs (UpdateManager,
 * FragmentMain, ProductList_Fragment, FragmentFriend, FragmentAccount), also while logged out.
 * Part of the replacement backend; answers are computed from State.
 */
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class StartApi {

	/** The red-point flags of getUserStatus.app; updateUserStatus.app clears one. */
	static final String[] FLAGS = { "account_staus", "invest_status", "intro_msg_status", "invest_assign_status",
			"certi_status" };

	static void register(final Backend b) {
		final State s = b.state();

		// UpdateManager (ParseWebService, sys_type): the current version; newer than the app's versionCode means update.
		b.on("/user/getAppVersion.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				JSONObject app = s.seed.getJSONObject("app");
				JSONObject o = Backend.ok("成功");
				o.put("version_code", app.getString("version_code"));
				o.put("version_name", app.getString("version_name"));
				o.put("download_url", b.url() + app.getString("download_path"));
				return o;
			}
		});

		// FragmentMain's banner: a bare array, banner_image read.
		b.on("/index/getBannerList.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				JSONArray in = s.seed.getJSONArray("banners");
				JSONArray out = new JSONArray();
				for (int i = 0; i < in.length(); i++) {
					JSONObject o = in.getJSONObject(i);
					out.put(Backend.obj("banner_image", s.imageUrl(o.getString("image")), "banner_title",
							o.getString("title")));
				}
				return out;
			}
		});

		// FragmentMain's notice line: a bare array, newest first; an empty notice_html_url opens the notice by id.
		b.on("/info/getAnnouncementlistForApp.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				JSONArray in = s.seed.getJSONArray("notices");
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (int i = 0; i < in.length(); i++) {
					list.add(in.getJSONObject(i));
				}
				Collections.sort(list, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject c) {
						return c.optString("time").compareTo(a.optString("time"));
					}
				});
				JSONArray out = new JSONArray();
				for (JSONObject o : list) {
					out.put(Backend.obj("ptp_infopage_head_id", o.getString("id"), "notice_title", o.getString("title"),
							"notice_html_url", HomeApi.url(b, o.getString("url")), "create_time", o.getString("time")));
				}
				return out;
			}
		});

		// HttpClientUtil.checkLogin: "000" while the session is logged in.
		b.on("/mobile/login/isLogin.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				return r.user != null ? Backend.ok("已登录") : Backend.ret("001", "未登录");
			}
		});

		// FragmentMain's red points and red packet button.
		b.on("/mobile/user/getUserStatus.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				JSONObject o = Backend.ok("成功");
				for (String f : FLAGS) {
					o.put(f, r.user.info(f));
				}
				o.put("lucky_money_status", r.user.info("lucky_money_status"));
				o.put("ptp_user_lucky_money_id", r.user.info("ptp_user_lucky_money_id"));
				return o;
			}
		});

		// CommonUtils.sendRedPoint (status_type): the user has seen that part, its red point goes.
		b.on("/mobile/user/updateUserStatus.app", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				for (String f : FLAGS) {
					if (f.equals(r.p("status_type"))) {
						r.user.info.put(f, "0");
						return Backend.ok("成功");
					}
				}
				return Backend.ret("001", "状态类型有误");
			}
		});

		// ProductList_Fragment's filter menu: a bare array of {selcon: "code,label"}; the app sends the index as pro_type.
		b.on("/info/getProListSelConForApp.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				JSONArray in = s.seed.getJSONArray("selcon");
				JSONArray out = new JSONArray();
				for (int i = 0; i < in.length(); i++) {
					out.put(Backend.obj("selcon", i + "," + in.getJSONObject(i).getString("label")));
				}
				return out;
			}
		});

		// ProductList_Fragment: a bare array, one page.
		b.on("/info/getProductListForApp_v3.dos", new Backend.Handler() {
			public Object handle(Backend.Req r) throws Exception {
				return productList(s, r.p("pro_type"), r.p("order_type_new"), r.p("is_can_buy"), r.p("page"),
						r.p("page_size"));
			}
		});
	}

	/**
	 * One page of product rows. proType is an index into the seed's selcon list (its "types" hold
	 * the pro_type values shown; none = all); order 0 seed order, 1/2 rate high/low first, 3/4
	 * period long/short first, 5/6 progress high/low first; canBuy "1" keeps products on sale.
	 */
	static JSONArray productList(State s, String proType, String order, String canBuy, String page, String pageSize)
			throws Exception {
		String types = "";
		JSONArray sel = s.seed.getJSONArray("selcon");
		int t = toInt(proType, 0);
		if (t > 0 && t < sel.length()) {
			types = "," + sel.getJSONObject(t).getString("types") + ",";
		}
		List<State.Product> list = new ArrayList<State.Product>();
		for (State.Product p : s.products) {
			if ((types.length() == 0 || types.contains("," + p.type + ",")) && (!"1".equals(canBuy) || "6".equals(p.status))) {
				list.add(p);
			}
		}
		final int o = toInt(order, 0);
		Collections.sort(list, new Comparator<State.Product>() {
			public int compare(State.Product a, State.Product c) {
				switch (o) {
				case 1: return rate(c).compareTo(rate(a));
				case 2: return rate(a).compareTo(rate(c));
				case 3: return days(c) - days(a);
				case 4: return days(a) - days(c);
				case 5: return per(c) - per(a);
				case 6: return per(a) - per(c);
				default: return 0;
				}
			}
		});
		int size = Math.max(1, toInt(pageSize, 10));
		int from = (Math.max(1, toInt(page, 1)) - 1) * size;
		JSONArray out = new JSONArray();
		for (int i = from; i < list.size() && i < from + size; i++) {
			out.put(productRow(list.get(i)));
		}
		return out;
	}

	/** The list fields of one product. */
	static JSONObject productRow(State.Product p) throws Exception {
		return Backend.obj("ptp_inve_product_id", p.id, "pro_name", p.name, "pro_type", p.type, "verify_status",
				p.status, "pro_sectitle", p.info("pro_sectitle"), "base_interest", p.info("base_interest"),
				"award_interest", p.info("award_interest"), "product_interest", rate(p).setScale(2).toPlainString(),
				"inter_ann", p.info("inter_ann"), "plan_amount", State.wan(p.plan), "left_mon",
				State.wan(p.plan.subtract(p.sold)), "total_period", p.info("period") + p.info("period_unit"), "pro_per",
				String.valueOf(per(p)), "product_range", p.info("product_range"), "is_certi_enable",
				p.info("is_certi_enable"));
	}

	/** Yearly rate in percent: base plus award. */
	static BigDecimal rate(State.Product p) {
		return new BigDecimal(p.info("base_interest")).add(new BigDecimal(p.info("award_interest")));
	}

	/** Period in days (a month counts 30). */
	static int days(State.Product p) {
		int n = toInt(p.info("period"), 0);
		return "个月".equals(p.info("period_unit")) ? n * 30 : n;
	}

	/** Whole percent sold, 0 to 100. */
	static int per(State.Product p) {
		if (p.plan.signum() == 0) {
			return 0;
		}
		return Math.min(100, p.sold.multiply(new BigDecimal(100)).divide(p.plan, 0, RoundingMode.DOWN).intValue());
	}

	static int toInt(String v, int dflt) {
		try {
			return Integer.parseInt(v.trim());
		} catch (Exception e) {
			return dflt;
		}
	}
}
