/*
 * Stands for the platform's backend server: the /PTP/ web application that the app reaches through
 * HttpClientUtil.SERVER_NAME (system property ptp.server). A small working replacement on 127.0.0.1,
 * written from the client's calls, not from any published server. Routes live in the area files
 * (StartApi, AccountApi, ...); the data in State, seeded from backend/seed.json.
 */
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class Backend {

	/** One route. Returns a JSON object or array (or its text), or Bytes for an image. */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** A raw answer, e.g. a PNG. */
	public static class Bytes {
		public final byte[] data;
		public final String type;

		public Bytes(byte[] data, String type) {
			this.data = data;
			this.type = type;
		}
	}

	/** A server session, found by the cookie JSESSIONID. */
	public static class Session {
		public final String id;
		public State.User user; // null while logged out
		public final Map<String, String> captcha = new HashMap<String, String>(); // oper_type -> code
		public final Map<String, Object> attrs = new HashMap<String, Object>(); // for area files

		Session(String id) {
			this.id = id;
		}
	}

	/** One request: parameters from the query and the form (or multipart text parts), uploaded files. */
	public static class Req {
		public String path; // normalized, below /PTP, e.g. /mobile/login/isLogin.dos
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public Session session;
		public State.User user; // the session's user, or null

		/** A parameter, "" when absent. */
		public String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v.trim();
		}
	}

	private static final String CONTEXT = "/PTP";
	/** The body that makes the client log in again through /mobile/login/autoLogin.dos. */
	static final String SESSION_ERROR = "session_error_100092";

	private HttpServer server;
	private ExecutorService pool;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final List<String> console = Collections.synchronizedList(new ArrayList<String>());
	private State state;

	public static Backend start() {
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true"); // captcha images are drawn with java.awt
		}
		final Backend b = new Backend();
		try {
			b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		b.state = State.load(b.url());
		// Area files; add new ones here (ProductApi, CurrentApi, TransferApi, MoneyApi, SecurityApi, HomeApi, MiscApi).
		StartApi.register(b); AccountApi.register(b); MiscApi.register(b); HomeApi.register(b); ProductApi.register(b); CurrentApi.register(b); MoneyApi.register(b); SecurityApi.register(b); TransferApi.register(b);
		b.pool = Executors.newFixedThreadPool(4);
		b.server.setExecutor(b.pool);
		b.server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) {
				b.serve(ex);
			}
		});
		b.server.start();
		return b;
	}

	/** The value for the system property ptp.server, e.g. http://127.0.0.1:PORT/PTP/ */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + CONTEXT + "/";
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public State state() {
		return state;
	}

	/** Every console line so far (SMS codes, captchas, unknown paths, failures). */
	public List<String> console() {
		synchronized (console) {
			return new ArrayList<String>(console);
		}
	}

	/** Forgets every session, as a restarted server does: the clients' cookies then name no session. */
	public void dropSessions() {
		synchronized (sessions) {
			sessions.clear();
		}
	}

	public void log(String line) {
		console.add(line);
		System.out.println(line);
	}

	/**
	 * Registers a route, given below /PTP ("/mobile/login/isLogin.dos" or "mobile/..."). A path
	 * ending .app is only served to a logged-in session; otherwise the answer is SESSION_ERROR.
	 */
	public void on(String path, Handler h) {
		routes.put(norm(path), h);
	}

	/** Collapses repeated '/' and makes sure of a leading '/'. */
	static String norm(String path) {
		return ("/" + path).replaceAll("/{2,}", "/");
	}

	// ---- answers ----

	/** A JSON object from name/value pairs, all values as strings. */
	public static JSONObject obj(String... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			o.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		}
		return o;
	}

	/** {"ret_code": code, "ret_msg": msg}; success is "000". */
	public static JSONObject ret(String code, String msg) throws Exception {
		return obj("ret_code", code, "ret_msg", msg);
	}

	public static JSONObject ok(String msg) throws Exception {
		return ret("000", msg);
	}

	// ---- serving ----

	private void serve(HttpExchange ex) {
		String raw = ex.getRequestURI().getRawPath();
		try {
			String path = norm(pct(raw));
			if (path.equals(CONTEXT) || path.startsWith(CONTEXT + "/")) {
				path = norm(path.substring(CONTEXT.length()));
			}
			Session s = session(ex);
			if (path.startsWith("/img/")) {
				Bytes img;
				synchronized (state) {
					img = state.image(path.substring(5));
				}
				if (img == null) {
					notFound(ex, raw);
				} else {
					send(ex, 200, img.data, img.type);
				}
				return;
			}
			Handler h = routes.get(path);
			if (h == null) {
				notFound(ex, raw);
				return;
			}
			Req r = new Req();
			r.path = path;
			r.session = s;
			r.user = s.user;
			parse(ex, r);
			Object answer;
			if (path.endsWith(".app") && s.user == null) {
				answer = ret(SESSION_ERROR, "登录已失效，请重新登录");
			} else {
				synchronized (state) { // one request at a time touches the state
					answer = h.handle(r);
				}
			}
			if (answer instanceof Bytes) {
				send(ex, 200, ((Bytes) answer).data, ((Bytes) answer).type);
			} else {
				send(ex, 200, String.valueOf(answer).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
			}
		} catch (Throwable t) {
			log("backend 500 " + raw + ": " + t);
			t.printStackTrace();
			try {
				send(ex, 500, new byte[0], "text/plain");
			} catch (Exception e) {
				// the client went away
			}
		}
	}

	private void notFound(HttpExchange ex, String raw) throws Exception {
		log("backend 404 (no such path): " + raw);
		send(ex, 404, new byte[0], "text/plain");
	}

	private void send(HttpExchange ex, int code, byte[] body, String type) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The session named by the cookie JSESSIONID; a new one (sent back in Set-Cookie) if none. */
	private Session session(HttpExchange ex) {
		String id = null;
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String line : cookies) {
				for (String c : line.split(";")) {
					c = c.trim();
					if (c.startsWith("JSESSIONID=")) {
						id = c.substring("JSESSIONID=".length());
					}
				}
			}
		}
		synchronized (sessions) {
			Session s = id == null ? null : sessions.get(id);
			if (s == null) {
				s = new Session(UUID.randomUUID().toString().replace("-", "").toUpperCase());
				sessions.put(s.id, s);
				// The client cuts the id out between '=' and ';'. The header goes in under its usual name:
				// Headers would send "Set-cookie", which HttpClientUtil's HttpURLConnection path looks up by
				// "Set-Cookie" in a map whose case only a phone's client ignores.
				setCookie(ex.getResponseHeaders(), "JSESSIONID=" + s.id + "; Path=/");
			}
			return s;
		}
	}

	@SuppressWarnings("unchecked")
	static void setCookie(Headers h, String cookie) {
		try {
			java.lang.reflect.Field f = Headers.class.getDeclaredField("map");
			f.setAccessible(true); // needs --add-opens jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED
			((Map<String, List<String>>) f.get(h)).put("Set-Cookie", Collections.singletonList(cookie));
		} catch (Exception e) {
			h.add("Set-Cookie", cookie);
		}
	}

	// ---- request parsing ----

	private void parse(HttpExchange ex, Req r) throws Exception {
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) {
			for (String pair : q.split("&")) {
				addPair(r.params, pair, false);
			}
		}
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length == 0 || type == null) {
			return;
		}
		if (type.toLowerCase().startsWith("multipart/form-data")) {
			multipart(body, type, r);
		} else if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
			for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
				addPair(r.params, pair, true);
			}
		}
	}

	private static void addPair(Map<String, String> params, String pair, boolean form) {
		if (pair.length() == 0) {
			return;
		}
		int eq = pair.indexOf('=');
		String k = eq < 0 ? pair : pair.substring(0, eq);
		String v = eq < 0 ? "" : pair.substring(eq + 1);
		params.put(form ? formDecode(k) : pct(k), form ? formDecode(v) : pct(v));
	}

	/** A UTF-8 urlencoded form value ('+' is a space); falls back to pct on a broken escape. */
	private static String formDecode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return pct(s);
		}
	}

	/**
	 * Lenient decoding of a GET query value: the client does not URL-encode (only spaces become
	 * %20, and the HTTP library escapes non-ASCII as UTF-8), so only valid %XX escapes are decoded
	 * and everything else, '+' included, is kept as it is.
	 */
	static String pct(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
				out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
				i += 2;
			} else {
				int cp = s.codePointAt(i);
				byte[] b = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
				i += Character.charCount(cp) - 1;
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int hex(char c) {
		return Character.digit(c, 16);
	}

	/** multipart/form-data: text parts go to params, parts with a filename to files. */
	private static void multipart(byte[] body, String type, Req r) {
		int bi = type.indexOf("boundary=");
		if (bi < 0) {
			return;
		}
		String boundary = type.substring(bi + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int from = headEnd + 4;
			int to = next - 2; // CRLF before the next delimiter
			byte[] content = new byte[Math.max(0, to - from)];
			System.arraycopy(body, from, content, 0, content.length);
			String name = attr(head, "name");
			if (name != null) {
				if (attr(head, "filename") != null) {
					r.files.put(name, content);
				} else {
					r.params.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	/** The value of name="..." in a part's Content-Disposition. */
	private static String attr(String head, String name) {
		String key = " " + name + "=\"";
		int i = head.indexOf(key);
		if (i < 0) {
			key = ";" + name + "=\"";
			i = head.indexOf(key);
		}
		if (i < 0) {
			return null;
		}
		int s = i + key.length();
		int e = head.indexOf('"', s);
		return e < 0 ? null : head.substring(s, e);
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
