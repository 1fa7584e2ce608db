/*
 * Static helpers wrap the app's server calls: form POSTs, GETs with query strings, multipart JPEG
 * uploads and image downloads, mostly against paths under SERVER_NAME. One static session_id is
 * sent as a JSESSIONID cookie and refreshed from each response, so separate calls share one server
 * session even though each call builds a new client. When a response body contains the
 * session_error_100092 marker, the request helpers read stored credentials through db, call the
 * private login in auto mode, and repeat the request if ret_code is "000". If that auto-login
 * fails, several helpers clear local tables and throw HttpException typed "seesion_out". db must
 * be assigned before credentials can be read; responses are parsed as JSON by handleMsg.
 */
package com.zx.xrs.http;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.zx.xrs.SQLite.SQLiteFriendMethod;
import com.zx.xrs.SQLite.SQLiteMethod;
import com.zx.xrs.SQLite.SQLiteMyAccountMethod;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.MainActivity;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

/**
 * 用于做网络请求，请一定使用该类来访问网络
 */
public class HttpClientUtil {

	// 服务器地址
	public static final String SERVER_NAME = System.getProperty("ptp.server", "http://www.host.example/PTP/");

	// 文件上传地址
	public static final String FEED_URL = "http://www.host.example:1080/PTP_UP/";

	// 定义sessionid
	private static String session_id = "";

	private static final String CHARSET = "utf-8"; // 设置编码
	private static String TAG_STRING = "serverhttp";

	// 得到数据库
	public static SQLiteDatabase db = null;

	// 登录
	public static Map<String, Object> login(Context context, String flag, String phone, String passwd)
			throws HttpException {
		// The arguments are reordered: flag becomes validate_code and is_auto is false. A
		// non-empty flag therefore selects the static-password endpoint, and an empty or null flag
		// selects the SMS dynamic-password endpoint.
		return login(context, phone, passwd, flag, false);
	}

	/**
	 * Picks the endpoint and field names from validate_code and is_auto, then checks the network
	 * and server reachability. It posts a UTF-8 form with 5 s connect and 10 s read timeouts,
	 * requires HTTP 200, parses the JSON body into a map and saves the new JSESSIONID. For
	 * example, validate_code "1" with is_auto false posts login_code, user_passwd and
	 * validate_code to staticPwdLogin.dos.
	 */
	private static Map<String, Object> login(Context context, String phone, String passwd, String validate_code,
			boolean is_auto) throws HttpException {
		String url;
		Map<String, Object> map_ = null;
		try {
			Map<String, String> map = new HashMap<String, String>();
			// Each call builds its own client, so its cookie store starts empty and only the
			// static session_id links this call to earlier ones.
			AbstractHttpClient client = new DefaultHttpClient();
			// 用于标记类型
			if ((!"".equals(validate_code)) && (validate_code != null)) {
				// 静态登录
				if (is_auto) {
					// Both auto branches post the same user_phone and dynamic_pwd fields to
					// autoLogin.dos, so in auto mode validate_code only decides which log line is
					// printed.
					map.put("user_phone", phone);
					map.put("dynamic_pwd", passwd);
					url = "/mobile/login/autoLogin.dos";
				} else {
					// A manual static login also sends the validate_code value as a form field.
					map.put("login_code", phone);
					map.put("user_passwd", passwd);
					map.put("validate_code", validate_code);
					url = "/mobile/login/staticPwdLogin.dos";
				}
				System.out.println("静态登录" + url);
			} else {
				// 动态登录
				if (is_auto) {
					map.put("user_phone", phone);
					map.put("dynamic_pwd", passwd);
					url = "/mobile/login/autoLogin.dos";
				} else {
					// A manual dynamic login sends the password as sms_pwd to dynamicPwdLogin.dos.
					map.put("user_phone", phone);
					map.put("sms_pwd", passwd);
					url = "/mobile/login/dynamicPwdLogin.dos";
				}
				Log.i("动态登录", url);
				System.out.println("动态登录" + url);
			}
			HttpPost request;
			// 判断网络连接
			if (CommonUtils.getActiveNetworkInfo(context) == null) {
				// No active network: a toast is shown and net_error is thrown before any request
				// is built.
				HttpException httpEx = new HttpException();
				httpEx.setException_type("net_error");
				Toast.makeText(context, "没有网络连接", 200).show();
				throw httpEx;
			}
			// 判断是否连接服务器
			else if (!CommonUtils.isConnectMyServer()) {
				HttpException httpEx = new HttpException();
				httpEx.setException_type("timeout");
				Toast.makeText(context, "服务器异常", 200).show();
				throw httpEx;
			} else {
				// The endpoint path is appended directly to SERVER_NAME.
				request = new HttpPost(SERVER_NAME + url);
				// 设置sessionid
				if (!session_id.equals("")) {
					// An empty session_id means no session is known yet, so no Cookie header is
					// sent.
					request.setHeader("Cookie", "JSESSIONID=" + session_id);
				}
				// 将参数封装成HttpEntity
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				// The fields come from a HashMap, so their order in the form body is not fixed.
				Set<Entry<String, String>> entrySet = map.entrySet();
				Iterator<Entry<String, String>> itr = entrySet.iterator();
				while (itr.hasNext()) {
					Entry<String, String> entry = itr.next();
					parameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
				// 为请求设置实体
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);

				// 设置超时时间，连接时间设置为5秒，读取时间设置为10秒
				HttpConnectionParams.setConnectionTimeout(request.getParams(), 5000);
				HttpConnectionParams.setSoTimeout(request.getParams(), 10000);

				request.setEntity(formEntity);

				// 执行http请求
				HttpResponse response = client.execute(request);
				// A non-200 status is reported with the same "timeout" type as a transport
				// failure.
				int status_code = response.getStatusLine().getStatusCode();
				if (status_code != HttpStatus.SC_OK) {
					HttpException httpEx = new HttpException();
					httpEx.setException_type("timeout");
					throw httpEx;
				}

				// 获取http返回值
				String resultStr = EntityUtils.toString(response.getEntity());
				System.out.println("登录======" + resultStr);

				// handleMsg returns null when the body is not valid JSON, so login can return
				// null.
				map_ = HttpClientUtil.handleMsg(resultStr, Map.class);

				// Runs after parsing, so a server that sets a new JSESSIONID at login has it
				// stored for every later request.
				setSessionId(client);
			}
		} catch (HttpException e) {
			// Typed errors pass through unchanged. The catch below turns anything else, such as
			// I/O, parse or runtime errors, into type "timeout".
			throw e;
		} catch (Exception e) {
			HttpException httpEx = new HttpException();
			httpEx.setException_type("timeout");
			throw httpEx;
		}
		return map_;
	}

	// 用户注册
	public static Map<String, Object> register(Context context, String user_phone, String user_passwd, String sms_pwd,
			String recommend_user) throws HttpException {
		// Posts the four registration fields with no explicit timeouts and no status check, and
		// saves the returned session. Every exception raised inside the try, including the
		// HttpException thrown when there is no network, reaches catch (Exception) and leaves as
		// type "timeout" after a toast.
		AbstractHttpClient client = new DefaultHttpClient();
		String url = "/mobile/register/userRegister.dos";
		HttpPost request = new HttpPost(SERVER_NAME + url);
		// 设置sessionid
		if (!session_id.equals("")) {
			request.setHeader("Cookie", "JSESSIONID=" + session_id);
		}
		// 将参数封装成HttpEntity
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("user_phone", user_phone));
		parameters.add(new BasicNameValuePair("user_passwd", user_passwd));
		parameters.add(new BasicNameValuePair("sms_pwd", sms_pwd));
		parameters.add(new BasicNameValuePair("recommend_user", recommend_user));
		try {
			// 判断网络连接
			if (CommonUtils.getActiveNetworkInfo(context) == null) {
				HttpException httpEx = new HttpException();
				httpEx.setException_type("net_error");
				Toast.makeText(context, "没有网络连接", 200).show();
				throw httpEx;
			} else if (!CommonUtils.isConnectMyServer()) {
				HttpException httpEx = new HttpException();
				httpEx.setException_type("timeout");
				Toast.makeText(context, "服务器异常", 200).show();
				throw httpEx;
			} else {
				// 为请求设置实体
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
				request.setEntity(formEntity);
				// 执行http请求
				HttpResponse response = client.execute(request);

				// 获取http返回值
				String resultStr = EntityUtils.toString(response.getEntity());

				Map<String, Object> map = HttpClientUtil.handleMsg(resultStr, Map.class);
				// 拿到新的sessionid并保存
				setSessionId(client);
				return map;
			}
		} catch (Exception e) {
			HttpException httpEx = new HttpException();
			httpEx.setException_type("timeout");
			Toast.makeText(context, "连接服务器超时", 200).show();
			throw httpEx;
		}
	}

	// 照片上传
	public static String sendHttpBitmap(Context context, String url, Bitmap bitmap) throws HttpException {
		// Uploads the bitmap to SERVER_NAME + url and returns the response body. It returns null
		// without throwing when there is no network, and also when a non-HttpException error
		// occurs, because that catch only prints the error.
		String sResponse = null;
		try {
			NetworkInfo net = CommonUtils.getActiveNetworkInfo(context);
			if (net != null) {
				// 判断是否连接服务器
				if (!CommonUtils.isConnectMyServer()) {
					HttpException httpEx = new HttpException();
					httpEx.setException_type("timeout");
					throw httpEx;
				} else {
					URI myFileURL = new URI(HttpClientUtil.SERVER_NAME + url);
					AbstractHttpClient httpClient = new DefaultHttpClient();
					HttpContext localContext = new BasicHttpContext();
					HttpPost httpPost = new HttpPost(myFileURL);
					MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					if (!session_id.equals("")) {
						httpPost.setHeader("Cookie", "JSESSIONID=" + session_id);
					}

					// 文件写到内存中
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// The bitmap is encoded as JPEG at quality 100 and held entirely in memory
					// before the request is sent.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					byte[] data = bos.toByteArray();
					// The server receives the bytes in form field myImage with file name temp.jpg.
					entity.addPart("myImage", new ByteArrayBody(data, "temp.jpg"));
					httpPost.setEntity(entity);
					// 执行http请求
					HttpResponse response = httpClient.execute(httpPost, localContext);
					int status_code = response.getStatusLine().getStatusCode();
					if (status_code != HttpStatus.SC_OK) {
						HttpException httpEx = new HttpException();
						httpEx.setException_type("timeout");
						throw httpEx;
					}
					// 获取http返回值
					sResponse = EntityUtils.toString(response.getEntity());
					// The session is stored before the marker check, so the auto-login below sends
					// the newest JSESSIONID.
					setSessionId(httpClient);
					// 判断是否过时
					if (sResponse.indexOf("session_error_100092") > -1) {
						// An empty credential (for example, "" returned because db is null) ends
						// with seesion_out. Otherwise, after a successful auto-login, the whole
						// method runs again, including its network checks and marker check, and
						// its result replaces sResponse.
						String flag = HttpClientUtil.getUserFlag();
						String phone = HttpClientUtil.getUserName();
						String passwd = HttpClientUtil.getUserPassWd();
						// 判断用户名和密码是否为空
						if ((phone == null) || ("".equals(phone.trim())) || (passwd == null)
								|| ("".equals(passwd.trim()))) {
							HttpException httpEx = new HttpException();
							httpEx.setException_type("seesion_out");
							throw httpEx;
						}
						// 自动登录
						Map<String, Object> map = HttpClientUtil.login(context, phone, passwd, flag, true);
						// 判断登录结果
						if (!"000".equals(map.get("ret_code"))) {
							// Unlike postMsg and getMsg, a failed auto-login here leaves the local
							// tables untouched.
							HttpException httpEx = new HttpException();
							httpEx.setException_type("seesion_out");
							throw httpEx;
						}
						// 成功后再次请求
						sResponse = sendHttpBitmap(context, url, bitmap);
					}
				}
			}
		} catch (HttpException e) {
			throw e;
		} catch (Exception e) {
			// Errors that are not HttpException are only printed, so the caller gets whatever
			// sResponse held at that point, which is often null.
			e.printStackTrace();
		}
		return sResponse;
	}

	// 通过URL获取网络上的照片
	public static Bitmap getHttpBitmap(Context context, String url, String oper_type) throws HttpException {
		// Downloads and decodes an image from SERVER_NAME + url with oper_type added to the query.
		// The result is null on a server timeout, on any I/O or decode failure, or when the bytes
		// are not an image.
		Bitmap bitmap = null;

		// Picks the separator from whether a query already exists. With oper_type "x", "a.do"
		// becomes "a.do?oper_type=x" and "a.do?id=3" becomes "a.do?id=3&oper_type=x".
		if (url.indexOf("?") > -1) {
			url += "&";
			url += "oper_type=" + oper_type;
		} else {
			url += "?";
			url += "oper_type=" + oper_type;
		}

		// The network is read outside the try, but the net_error thrown below is still handled by
		// the HttpException catch, which rethrows it.
		NetworkInfo net = CommonUtils.getActiveNetworkInfo(context);
		try {
			if (net == null) {
				HttpException httpEx = new HttpException();
				httpEx.setException_type("net_error");
				throw httpEx;
			} else if (!CommonUtils.isConnectMyServer()) {
				HttpException httpEx = new HttpException();
				httpEx.setException_type("timeout");
				throw httpEx;
			} else {

				URL myFileURL = new URL(HttpClientUtil.SERVER_NAME + url);
				HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
				if (!session_id.equals("")) {
					conn.setRequestProperty("Cookie", "JSESSIONID=" + session_id);
				}
				// 设置超时间为6秒
				conn.setConnectTimeout(6000);
				conn.setDoInput(true);
				// 设置图片不用缓存
				conn.setUseCaches(false);
				// Only a connect timeout is set, so reads use the HttpURLConnection default. An
				// error status makes getInputStream throw, and the generic catch turns that into a
				// null result.
				InputStream is = conn.getInputStream();
				// BitmapFactory.decodeStream returns null for data it cannot decode, so null also
				// covers a successful response that is not an image.
				bitmap = BitmapFactory.decodeStream(is);
				// HttpURLConnection has no cookie store here, so the session is read from the raw
				// Set-Cookie headers.
				setSessionIdFromCon(conn);
				is.close();
			}
		} catch (HttpException e) {
			// seesion_out opens MainActivity in a new task with extra msg=400. timeout is
			// swallowed so the caller gets null, and any other type, such as net_error,
			// propagates.
			if (e.getException_type().equals("seesion_out")) {
				Intent intent = new Intent(context, MainActivity.class);
				intent.putExtra("msg", 400);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				context.startActivity(intent);

			} else if (e.getException_type().equals("timeout")) {
				// 网络异常
			} else {
				throw e;
			}
		} catch (Exception e) {

		}
		return bitmap;
	}

	/**
	 * Takes the first Set-Cookie value that mentions JSESSIONID and stores the text between its
	 * first '=' and first ';'. If there is no Set-Cookie header, session_id keeps its value.
	 */
	private static void setSessionIdFromCon(HttpURLConnection conn) {
		List<String> list = conn.getHeaderFields().get("Set-Cookie");
		if (list == null || list.size() == 0) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		for (String str : list) {
			if (str.indexOf("JSESSIONID") > -1) {
				// For example, "JSESSIONID=abc123; Path=/" gives "abc123". A value with no ';'
				// makes substring throw StringIndexOutOfBoundsException.
				session_id = str.substring(str.indexOf("=") + 1, str.indexOf(";"));
				break;
			}
		}
	}

	// 通过URL获取网络上的图标
	public static Bitmap getIconBitmap(Context context, String url) throws HttpException {
		// Unlike getHttpBitmap, url is used as a full address, not a path under SERVER_NAME, and
		// no session cookie is read back. There is no network check failure: with no network it
		// just returns null.
		Bitmap bitmap;
		bitmap = null;
		try {
			if (CommonUtils.getActiveNetworkInfo(context) != null) {
				// 判断是否连接服务器
				if (!CommonUtils.isConnectMyServer()) {
					HttpException httpEx = new HttpException();
					httpEx.setException_type("timeout");
					throw httpEx;
				} else {
					if (url == null || "".equals(url)) {
						HttpException httpEx = new HttpException();
						httpEx.setException_type("null_url");
						throw httpEx;
					} else {
						// A null or empty url throws null_url, but only after the network and
						// server checks have passed.
						URL myFileURL = new URL(url);
						HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
						if (!session_id.equals("")) {
							conn.setRequestProperty("Cookie", "JSESSIONID=" + session_id);
						}
						// 设置超时间为6秒
						conn.setConnectTimeout(6000);
						conn.setDoInput(true);
						// 设置图片不用缓存
						conn.setUseCaches(false);
						InputStream is = conn.getInputStream();
						bitmap = BitmapFactory.decodeStream(is);
						is.close();
					}
				}
			}
		} catch (Exception e) {
			// Only typed HttpExceptions escape. I/O and decode errors leave bitmap null.
			if (e instanceof HttpException) {
				throw (HttpException) e;
			}
		}
		return bitmap;
	}

	// post消息
	public static String postMsg(Context context, String url, Map<String, String> sendmodel, int... baofoo_flag)
			throws HttpException {

		// Returns the response body, the literal "505" for a connect or read timeout, or null for
		// other failures or no network. Typed failures are thrown as HttpException.
		HttpPost request;
		String resultStr = "";

		// The default timeout is 3000 ms. The optional flag raises it: postMsg(ctx, u, m, 1) uses
		// 5000 ms and postMsg(ctx, u, m, 2) uses 10000 ms, applied to both connect and read on the
		// client.
		int time_out = 3000;// 超时时间
		// 判断返回时间
		if ((baofoo_flag.length > 0) && (baofoo_flag[0] == 1)) {
			time_out = 5000;
		} else if ((baofoo_flag.length > 0) && (baofoo_flag[0] == 2)) {
			time_out = 10000;
		}
		// 判断网络连接
		if (CommonUtils.getActiveNetworkInfo(context) != null) {
			// 判断是否连接服务器
			if (!CommonUtils.isConnectMyServer()) {
				HttpException httpEx = new HttpException();
				httpEx.setException_type("timeout");
				// The same SQLiteMethod.updateHandPassword call is made in the HttpException catch
				// below, so every typed failure of postMsg runs it before throwing.
				SQLiteMethod.updateHandPassword("2", "0", "", db);
				throw httpEx;
			} else {
				try {
					AbstractHttpClient client = new DefaultHttpClient();
					// Timeouts are set on the client parameters, not the request, because this
					// client serves only this one request.
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, time_out);
					// 设置读取超时
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, time_out);
					request = new HttpPost(SERVER_NAME + url);

					// 设置sessionid
					if (!session_id.equals("")) {
						request.setHeader("Cookie", "JSESSIONID=" + session_id);
					}

					// 将参数封装成HttpEntity
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					// A null sendmodel sends an empty form body.
					if (null != sendmodel) {
						Set<Entry<String, String>> entrySet = sendmodel.entrySet();
						Iterator<Entry<String, String>> itr = entrySet.iterator();
						while (itr.hasNext()) {
							Entry<String, String> entry = itr.next();
							parameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
						}
					}
					// 为请求设置实体
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
					request.setEntity(formEntity);
					// 执行http请求
					HttpResponse response = client.execute(request);
					int status_code = response.getStatusLine().getStatusCode();
					if (status_code != HttpStatus.SC_OK) {
						HttpException httpEx = new HttpException();
						httpEx.setException_type("timeout");
						throw httpEx;
					}
					// 获取http返回值
					resultStr = EntityUtils.toString(response.getEntity());

					setSessionId(client);
					if (resultStr.indexOf("session_error_100092") > -1) {
						// The retry passes the same baofoo_flag, so the repeated request keeps its
						// timeout.
						String flag = HttpClientUtil.getUserFlag();
						String phone = HttpClientUtil.getUserName();
						String passwd = HttpClientUtil.getUserPassWd();
						// 判断用户名和密码是否为空
						if ((phone == null) || ("".equals(phone.trim())) || (passwd == null)
								|| ("".equals(passwd.trim()))) {
							HttpException httpEx = new HttpException();
							httpEx.setException_type("seesion_out");
							throw httpEx;
						}
						// 自动登录
						Map<String, Object> map = HttpClientUtil.login(context, phone, passwd, flag, true);
						// 判断登录结果
						if ("000".equals(map.get("ret_code"))) {
							// 成功后再次请求
							resultStr = postMsg(context, url, sendmodel, baofoo_flag);
						} else {// 清除用户数据库;
							// A failed auto-login clears the rows that SQLiteMethod.delete removes
							// for 1 and 2, the xrs_user_friend table and the account table, then
							// throws seesion_out.
							SQLiteMethod.delete(1, db);
							SQLiteMethod.delete(2, db);
							// 清理掉好友表
							SQLiteFriendMethod.deleteTableByDBName("xrs_user_friend", db);
							SQLiteMyAccountMethod.deleteTableByDBName(db);
							HttpException httpEx = new HttpException();
							httpEx.setException_type("seesion_out");
							throw httpEx;
						}
					}
				} catch (HttpException e) {
					// Also catches typed errors from the nested login and from the recursive
					// retry, so each one runs the database update on its way out.
					SQLiteMethod.updateHandPassword("2", "0", "", db);
					throw e;
				} catch (ConnectTimeoutException e) {
					// A connect timeout becomes the string "505" instead of an exception, so
					// callers must compare the result against it.
					resultStr = "505";
				} catch (Exception e) {
					e.printStackTrace();
					// 出现超时
					if (e instanceof SocketTimeoutException) {
						resultStr = "505";
					} else {
						// Any other failure, such as an unknown host or a parse error, returns
						// null.
						resultStr = null;
					}
				}
			}
		} else {
			resultStr = null;
		}
		return resultStr;
	}

	// 获取用户名
	private static String getUserName() {
		// Returns "" when db is not set. The callers' blank checks treat "" as missing credentials
		// and throw seesion_out.
		if (db != null) {
			return SQLiteMethod.querys(db);
		}
		return "";
	}

	// 获取用户密码
	private static String getUserPassWd() {
		if (db != null) {
			return SQLiteMethod.querypass(db);
		}
		return "";
	}

	// 获取登录方式
	private static String getUserFlag() {
		if (db != null) {
			// The stored flag is passed to login as validate_code, and those callers always use
			// auto mode.
			return SQLiteMethod.querycord(db);
		}
		return "";
	}

	// 异步请求获取信息
	public static void getMsgNew(final Context context, final String url,
			final Map<String, String> sendmodel, final HttpListener listener) {
		// Runs on a plain new thread, so both listener callbacks arrive off the UI thread. Success
		// passes the raw body under return_msg whatever the HTTP status. There is no
		// server-reachability check here, and both timeouts are 10 s.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 判断网络连接
				if (CommonUtils.getActiveNetworkInfo(context) != null) {
					String url_temp = url;
					try {
						AbstractHttpClient client = new DefaultHttpClient();
						HttpGet request;
						if (sendmodel != null) {
							Set<Entry<String, String>> entrySet = sendmodel.entrySet();
							Iterator<Entry<String, String>> itr = entrySet.iterator();
							StringBuffer paramStr = new StringBuffer();

							while (itr.hasNext()) {
								Entry<String, String> entry = itr.next();
								// Pairs are appended as given, each followed by '&'. {a=1} with
								// "x.do" gives "x.do?a=1&".
								paramStr.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
							}

							if (url_temp.indexOf("?") > -1) {
								url_temp += "&";
								url_temp += paramStr;
							} else {
								url_temp += "?";
								url_temp += paramStr;
							}
						}
						request = new HttpGet(HttpClientUtil.SERVER_NAME + url_temp);

						// 设置sessionid
						if (!session_id.equals("")) {
							request.setHeader("Cookie", "JSESSIONID=" + session_id);
						}
						// 设置超时时间，连接时间设置为10秒，读取时间设置为10秒
						HttpConnectionParams.setConnectionTimeout(request.getParams(), 10000);
						// 设置读取超时
						HttpConnectionParams.setSoTimeout(request.getParams(), 10000);

						// 执行http请求，并获取返回值
						HttpResponse response = client.execute(request);

						String resultStr = EntityUtils.toString(response.getEntity());

						setSessionId(client);

						if (resultStr.indexOf("session_error_100092") > -1) {
							// Any exception thrown in this block, including seesion_out, reaches
							// the catch below and is reported to onError as error_code "010".
							String flag = HttpClientUtil.getUserFlag();
							String phone = HttpClientUtil.getUserName();
							String passwd = HttpClientUtil.getUserPassWd();
							// 判断用户名和密码是否为空
							if ((phone == null) || ("".equals(phone.trim())) || (passwd == null)
									|| ("".equals(passwd.trim()))) {
								HttpException httpEx = new HttpException();
								httpEx.setException_type("seesion_out");
								throw httpEx;
							}
							// 自动登录
							Map<String, Object> map = HttpClientUtil.login(context, phone, passwd, flag, true);
							// 判断登录结果
							if ("000".equals(map.get("ret_code"))) {
								// 成功后再次请求
								getMsgNew(context, url_temp, new HashMap<String, String>(), listener);
								// The retry starts another thread with url_temp, which already
								// carries the query. The empty map only adds a '&', so "x.do?a=1&"
								// becomes "x.do?a=1&&". This thread then returns without calling
								// the listener.
								return;
							} else {// 清除用户数据库;
								SQLiteMethod.delete(1, db);
								SQLiteMethod.delete(2, db);
								// 清理掉好友表
								SQLiteFriendMethod.deleteTableByDBName("xrs_user_friend", db);
								SQLiteMyAccountMethod.deleteTableByDBName(db);
								HttpException httpEx = new HttpException();
								httpEx.setException_type("seesion_out");
								throw httpEx;
							}
						}
						// Only the raw body is delivered; the caller parses it.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("return_msg", resultStr);
						listener.onSuccess(map);
					} catch (Exception e) {
						// 返回异常错误
						Map<String, Object> map1 = new HashMap<String, Object>();
						// The exception object goes into the map so the listener can inspect the
						// cause.
						map1.put("error_code", "010");
						map1.put("error_exception", e);
						listener.onError(map1);
					}
				} else {
					// 返回网络错误
					Map<String, Object> map1 = new HashMap<String, Object>();
					// "020" means no active network was found before any request was made.
					map1.put("error_code", "020");
					listener.onError(map1);
				}
			}
		}).start();

	}

	// 同步请求获取信息
	public static String getMsg(Context context, String url, Map<String, String> sendmodel, int... msg_flag)
			throws HttpException, ConnectTimeoutException {
		// Sends a synchronous GET with a 5 s connect timeout and a read timeout of 10 s, or 20 s
		// when msg_flag[0] is 2. It returns the body, or null when there is no network, on a read
		// timeout, or on most other errors. There is no status-code check.
		AbstractHttpClient client = null;
		HttpGet request = null;
		String resultStr = null;
		int time_out = 10000;
		// Only the value 2 changes the timeout; any other flag keeps 10000 ms.
		if ((msg_flag.length > 0) && (msg_flag[0] == 2)) {
			time_out = 20000;
		}
		// 判断网络连接
		if (CommonUtils.getActiveNetworkInfo(context) != null) {
			try {
				client = new DefaultHttpClient();
				if (sendmodel != null) {
					Set<Entry<String, String>> entrySet = sendmodel.entrySet();
					Iterator<Entry<String, String>> itr = entrySet.iterator();
					StringBuffer paramStr = new StringBuffer();

					while (itr.hasNext()) {
						Entry<String, String> entry = itr.next();
						paramStr.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
					}

					if (url.indexOf("?") > -1) {
						url += "&";
						url += paramStr;
					} else {
						url += "?";
						url += paramStr;
					}
				}
				// 请求地址中不支持空格
				url = url.replaceAll(" ", "%20");
				// Only spaces are escaped, to %20, before this point. A string HttpGet cannot
				// parse as a URI throws IllegalArgumentException, which the generic catch prints,
				// and the method returns null.
				request = new HttpGet(SERVER_NAME + url);

				// 设置sessionid
				if (!session_id.equals("")) {
					request.setHeader("Cookie", "JSESSIONID=" + session_id);
				}
				// 设置超时时间，连接时间设置为5秒
				HttpConnectionParams.setConnectionTimeout(request.getParams(), 5000);
				// 设置读取超时
				HttpConnectionParams.setSoTimeout(request.getParams(), time_out);

				// 执行http请求，并获取返回值
				HttpResponse response = client.execute(request);
				resultStr = EntityUtils.toString(response.getEntity());
				setSessionId(client);
				// 判断是否过时
				if (resultStr.indexOf("session_error_100092") > -1) {
					// The retry drops msg_flag, so it runs with the 10 s read timeout. url already
					// holds the query, so the empty map only appends an extra '&'.
					String flag = HttpClientUtil.getUserFlag();
					String phone = HttpClientUtil.getUserName();
					String passwd = HttpClientUtil.getUserPassWd();

					// 判断用户名和密码是否为空
					if ((phone == null) || ("".equals(phone.trim())) || (passwd == null)
							|| ("".equals(passwd.trim()))) {
						HttpException httpEx = new HttpException();
						httpEx.setException_type("seesion_out");
						throw httpEx;
					}
					// 自动登录
					Map<String, Object> map = HttpClientUtil.login(context, phone, passwd, flag, true);
					// 判断登录结果
					if ("000".equals(map.get("ret_code"))) {
						// 成功后再次请求
						resultStr = getMsg(context, url, new HashMap<String, String>());
					} else {
						// 清除用户数据库;
						SQLiteMethod.delete(1, db);
						// Clears the same local data as postMsg before throwing seesion_out.
						SQLiteMethod.delete(2, db);
						// 清理掉好友表
						SQLiteFriendMethod.deleteTableByDBName("xrs_user_friend", db);
						SQLiteMyAccountMethod.deleteTableByDBName(db);
						HttpException httpEx = new HttpException();
						httpEx.setException_type("seesion_out");
						throw httpEx;
					}
				}
				return resultStr;
			} catch (HttpException e) {
				// Both branches rethrow. seesion_out also runs SQLiteMethod.updateHandPassword
				// first.
				if (e.getException_type().equals("seesion_out")) {

					SQLiteMethod.updateHandPassword("2", "0", "", db);
					throw e;
				} else {
					throw e;
				}
			} catch (SocketTimeoutException e) {
				// A read timeout is printed and the method falls through to return null.
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				// A connect timeout is declared and rethrown so callers can tell it apart from a
				// null result.
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				// An unreachable host becomes HttpException "HostConnectException"; any other
				// exception falls through to null.
				if (e instanceof HttpHostConnectException) {
					HttpException httpEx = new HttpException();
					httpEx.setException_type("HostConnectException");
					throw httpEx;
				}
			}
		}
		// Reached when there is no network or after a swallowed exception.
		return null;
	}

	/**
	 * Reads the cookies this client's store collected from its one response and keeps the first
	 * JSESSIONID. With none, session_id stays unchanged.
	 */
	private static void setSessionId(AbstractHttpClient client) {
		CookieStore mCookieStore = client.getCookieStore();
		List<Cookie> cookies = mCookieStore.getCookies();
		for (int i = 0; i < cookies.size(); i++) {
			// The name match is exact and case-sensitive.
			if ("JSESSIONID".equals(cookies.get(i).getName())) {
				session_id = cookies.get(i).getValue();
				break;
			}
		}
	}

	// 注销
	public static boolean logout(Context context) throws HttpException {
		// 判断网络连接
		if (CommonUtils.getActiveNetworkInfo(context) != null) {
			// Posts to the logout path with only the session cookie. It returns true only when the
			// JSON ret_code equals "000"; no network, errors or any other code give false.
			// session_id itself is not cleared; setSessionNull does that.
			HttpClient getClient = new DefaultHttpClient();
			String url = "/index/logout.app";
			HttpPost request = new HttpPost(SERVER_NAME + "" + url);
			// 设置sessionid
			if (!session_id.equals("")) {
				request.setHeader("Cookie", "JSESSIONID=" + session_id);
			}
			try {
				// 执行http请求，并获取返回值
				HttpResponse response = getClient.execute(request);
				String resultStr = EntityUtils.toString(response.getEntity());

				// If the body is not JSON, handleMsg returns null and map.get throws, which the
				// catch turns into false.
				Map<String, String> map = HttpClientUtil.handleMsg(resultStr, Map.class);
				if ((resultStr) != null) {
					// 判断session_code返回值为000则注销成功
					if ("000".equals(map.get("ret_code"))) {
						return true;
					}
				}
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	// 检测是否登录
	public static String checkLogin(Context context) throws ConnectTimeoutException {
		// Returns the strings "true", "false" or "erro". Only a ConnectTimeoutException from this
		// request is thrown; the response's cookies are not stored.
		HttpClient getClient = new DefaultHttpClient();
		String url = "/mobile/login/isLogin.dos";
		HttpGet request = new HttpGet(SERVER_NAME + url);
		// 设置超时时间，连接时间设置为5秒，读取时间设置为10秒
		HttpConnectionParams.setConnectionTimeout(request.getParams(), 5000);
		HttpConnectionParams.setSoTimeout(request.getParams(), 10000);

		// 设置sessionid
		if (!session_id.equals("")) {
			request.setHeader("Cookie", "JSESSIONID=" + session_id);
		}
		try {
			// 执行http请求，并获取返回值
			HttpResponse response = getClient.execute(request);
			int status_code = response.getStatusLine().getStatusCode();
			// 判断返回状态是否为200
			if (status_code != HttpStatus.SC_OK) {
				// A non-200 status is reported as "false" without trying an auto-login.
				return "false";
			}
			// 获取http返回值
			String resultStr = EntityUtils.toString(response.getEntity());

			Map<String, Object> map = HttpClientUtil.handleMsg(resultStr, Map.class);

			// 判断ret_code返回值为000则已登录
			if (map.get("ret_code").toString().equals("000")) {
				return "true";
			} else {
				// A missing ret_code makes toString throw, and the generic catch returns "false".
				// Blank credentials throw seesion_out, which is caught the same way and also gives
				// "false".
				String flag = HttpClientUtil.getUserFlag();
				String phone = HttpClientUtil.getUserName();
				String passwd = HttpClientUtil.getUserPassWd();

				System.out.println(flag + phone);

				if ((phone == null) || ("".equals(phone.trim())) || (passwd == null) || ("".equals(passwd.trim()))) {
					HttpException httpEx = new HttpException();
					httpEx.setException_type("seesion_out");
					throw httpEx;
				} else {
					Map<String, Object> ret = login(context, phone, passwd, flag, true);
					if ("000".equals(CommonUtils.getO(ret, "ret_code"))) {
						return "true";
					}
					// 清除用户数据库;
					SQLiteMethod.delete(1, db);
					SQLiteMethod.delete(2, db);
					// 清理掉好友表
					SQLiteFriendMethod.deleteTableByDBName("xrs_user_friend", db);
					SQLiteMyAccountMethod.deleteTableByDBName(db);
					// "erro" means stored credentials were rejected and local data was cleared.
					// This differs from "false", which covers transport or parse problems.
					return "erro";
				}
			}
		} catch (ConnectTimeoutException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after any exception other than a connect timeout.
		return "false";
	}

	/**
	 * Does the same upload as sendHttpBitmap but to a full URI, and it never throws. Every
	 * exception, typed or not, is printed. After a failed auto-login, sResponse still holds the
	 * body with the session marker.
	 */
	public static String sendImage(Context context, String url, Bitmap bitmap) {
		String sResponse = null;

		try {
			NetworkInfo net = CommonUtils.getActiveNetworkInfo(context);
			if (net != null) {
				// 判断是否连接服务器
				if (!CommonUtils.isConnectMyServer()) {
					HttpException httpEx = new HttpException();
					httpEx.setException_type("timeout");
					throw httpEx;
				} else {
					// url must be an absolute address here; it is not prefixed with SERVER_NAME.
					URI myFileURL = new URI(url);
					AbstractHttpClient httpClient = new DefaultHttpClient();
					HttpContext localContext = new BasicHttpContext();
					HttpPost httpPost = new HttpPost(myFileURL);
					MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					if (!session_id.equals("")) {
						httpPost.setHeader("Cookie", "JSESSIONID=" + session_id);
					}
					// 文件写到内存中
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					byte[] data = bos.toByteArray();
					entity.addPart("myImage", new ByteArrayBody(data, "temp.jpg"));
					httpPost.setEntity(entity);
					// 执行http请求
					HttpResponse response = httpClient.execute(httpPost, localContext);
					int status_code = response.getStatusLine().getStatusCode();
					Log.i("上传附近返回============>", status_code + ";");
					System.out.println("上传附近返回============>" + status_code + ";");
					if (status_code != HttpStatus.SC_OK) {
						HttpException httpEx = new HttpException();
						httpEx.setException_type("timeout");
						throw httpEx;
					}
					// 获取http返回值
					sResponse = EntityUtils.toString(response.getEntity());
					setSessionId(httpClient);

					if (sResponse.indexOf("session_error_100092") > -1) {
						String flag = HttpClientUtil.getUserFlag();
						String phone = HttpClientUtil.getUserName();
						String passwd = HttpClientUtil.getUserPassWd();
						// 判断用户名和密码是否为空
						if ((phone == null) || ("".equals(phone.trim())) || (passwd == null)
								|| ("".equals(passwd.trim()))) {
							HttpException httpEx = new HttpException();
							httpEx.setException_type("seesion_out");
							throw httpEx;
						}
						// 自动登录
						Map<String, Object> map = HttpClientUtil.login(context, phone, passwd, flag, true);
						// 判断登录结果
						if ("000".equals(map.get("ret_code"))) {
							// 成功后再次请求
							sResponse = sendImage(context, url, bitmap);
						} else {
							HttpException httpEx = new HttpException();
							httpEx.setException_type("seesion_out");
							throw httpEx;
						}
					}
				}
			}
		} catch (Exception e) {
			// A no-network case skips the try body entirely and returns null, the same as most
			// failures.
			e.printStackTrace();
		}
		return sResponse;
	}

	// 处理返回值
	@SuppressWarnings("unchecked")
	public static <T> T handleMsg(String resultStr, Class<T> clazz) {
		// A new ObjectMapper is built on each call, and unknown JSON properties are ignored.
		ObjectMapper mapper = new ObjectMapper();
		// Extra fields in server responses do not cause a parse failure when mapping to a bean
		// class.
		mapper.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);
		mapper.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
		Object object = null;
		try {
			object = mapper.readValue(resultStr, clazz);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// On a parse failure object is null, so callers get null. The cast is unchecked, so the
		// declared type parameters of a Map target are not verified.
		return (T) object;
	}

	/**
	 * Sets the shared session to empty so the following requests send no Cookie header until a
	 * response sets a new JSESSIONID.
	 */
	public static void setSessionNull() {
		session_id = "";
	}
}
