/*
 * Drives the app's account screens through the Phone harness under Robolectric, against the
 * backend replacement whose state the tests read and change. Each test starts a Phone, taps and
 * types on views by id, and picks up SMS codes and captchas from the backend console through
 * last(). Results are checked in three places: the activity on top with its texts or toasts, the
 * backend's stored users, and the app's SQLite store read through SQLiteMethod. The helpers at the
 * end log in, read console lines and write PNG files for the fake camera.
 */
package com.zx.xrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zx.xrs.SQLite.SQLiteMethod;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.phone.ui.AgreeMentActivity;
import com.zx.xrs.phone.ui.LoginActivity;
import com.zx.xrs.phone.ui.MoreInformation;
import com.zx.xrs.phone.ui.PersonalSettingActivity;
import com.zx.xrs.phone.ui.RegisterActivity;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.MainActivity;
import com.zx.xrsa.Phone;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.State;

/** Accounts through the app's screens against the backend replacement: register, log in, session renewal, personal settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

	@Before
	public void freshProcess() {
		if (Phone.backend != null) { // HttpClientUtil reads ptp.server once, which the first Phone.start sets
			HttpClientUtil.setSessionNull(); // a new app process holds no session cookie
		}
	}

	// ---- jobs ----

	@Test
	public void registerFromLoginWithScannedReferrer() throws Exception {
		// Reaches registration through the account tab, then the login entry, then the register
		// link.
		Phone p = new Phone().start(false).tap("re_account").tap("tv_yestoday").tap("login_register_text");
		assertTrue(p.top() instanceof RegisterActivity);
		p.type("register_phone_edit", "13900000011").tap("register_duanxin_button");
		p.type("register_password_edit", "abc12345").type("register_queren_edit", "abc12345");
		// The code is read from the console line that the SMS button just caused.
		p.type("register_duanxin_edit", last(p, "SMS to 13900000011: "));
		// The referrer comes from scanning a generated QR picture, so the scan itself has to fill
		// the field.
		p.tap("register_referee_button").tap("capture_pick_button").camera(qr("13800000001"));
		assertEquals("13800000001", p.text("register_referee_edit"));
		p.tap("register_check_text");
		assertTrue(p.top() instanceof AgreeMentActivity);
		assertEquals("网站服务协议", p.text("web_tv"));
		// Back returns from the agreement page; ticking the box then enables the register button.
		p.back().tap("register_check");
		assertTrue(p.view("register_button").isEnabled());
		p.tap("register_button");

		assertEquals("注册成功！", p.toast());
		assertEquals(1, p.stack.size()); // the login screen closed with the registration
		assertEquals("昨日收益（元）", p.text("tv_yestoday"));
		State.User u = Phone.backend.state().user("13900000011");
		assertEquals("abc12345", u.passwd);
		assertEquals("13800000001", u.recommender);
		// The app's stored dynamic password has to match the one the backend recorded for the new
		// user.
		assertEquals(u.dynamicPwd, SQLiteMethod.querypass(db()));
	}

	@Test
	public void logInWithPasswordAndCaptcha() {
		Phone p = new Phone().start(false);
		assertEquals("登录/注册", p.text("item_11"));
		p.tap("re_account").tap("tv_yestoday");
		p.type("login_name_edit", "lisi").type("login_password_edit", "abc123456");
		// Typing the captcha checks it at once, as the toast shows, before the login button is
		// tapped.
		p.type("login_yanzhengma_edit", last(p, "Captcha (oper_type 1): "));
		assertEquals("验证码校验成功", p.toast());
		p.tap("login_button");

		assertTrue(p.top() instanceof MainActivity);
		assertEquals("昨日收益（元）", p.text("tv_yestoday"));
		// Back on the home tab, item_11 has changed from the login prompt to the account label.
		assertEquals("账户", p.tap("re_main").text("item_11"));
		// querys returns the stored user name, here the name typed at login.
		assertEquals("lisi", SQLiteMethod.querys(db()));
	}

	@Test
	public void logInWithSmsCode() {
		// login_text1 switches the login screen to SMS code mode.
		Phone p = new Phone().start(false).tap("re_account").tap("tv_yestoday").tap("login_text1");
		p.type("login_phone_edit", "13800000003").tap("login_duanxinma_button");
		p.type("login_duanxin_edit", last(p, "SMS to 13800000003: "));
		assertEquals("短信码验证成功", p.toast());
		p.tap("login_button");

		assertTrue(p.top() instanceof MainActivity);
		assertEquals("昨日收益（元）", p.text("tv_yestoday"));
		assertEquals("13800000003", SQLiteMethod.querys(db()));
	}

	@Test
	public void sessionRenewedWithStoredDynamicPwd() throws Exception {
		Phone p = logIn("13900000031", "阿强");
		// Each expire() makes the next step meet an expired session, and the step passes only if
		// the app renews it. The four steps cover a login check, a GET, a POST and an upload.
		p.expire().tap("re_main").tap("re_account"); // the account tab asks isLogin.dos, then logs in again
		assertEquals("昨日收益（元）", p.text("tv_yestoday"));
		p.expire().tap("IM"); // a GET of a .app path
		assertEquals("手机号：13900000031", p.text("personal_setting_phone"));
		p.expire().tap("personal_setting_nickname").type("请输入昵称", "强子").dialog("保存"); // a POST
		assertEquals("昵称：强子", p.text("personal_setting_nickname"));
		// The backend state shows the POST really went through after renewal, not only the screen
		// text.
		assertEquals("强子", Phone.backend.state().user("13900000031").nickname);
		p.expire().tap("personal_setting_head").camera(picture(0xff2060c0)); // an upload
		assertEquals("头像设置成功", p.toast());
	}

	@Test
	public void personalSettings() throws Exception {
		Phone p = logIn("13900000032", "阿明").tap("IM");
		assertTrue(p.top() instanceof PersonalSettingActivity);
		assertEquals("昵称：阿明", p.text("personal_setting_nickname"));
		assertEquals("手机号：13900000032", p.text("personal_setting_phone"));

		p.tap("personal_setting_head").camera(picture(0xffd02020));
		assertEquals("头像设置成功", p.toast());
		p.back().tap("IM"); // the backend serves the new avatar back as favicon_url
		Bitmap head = ((BitmapDrawable) ((ImageView) p.view("personal_setting_head")).getDrawable()).getBitmap();
		int c = head.getPixel(head.getWidth() / 2, head.getHeight() / 2);
		// The centre pixel has to be strongly red (red over 0xc0, green under 0x40), as 0xd0 and
		// 0x20 are in the uploaded 0xffd02020. The pixel's hex is the failure message.
		assertTrue(Integer.toHexString(c), (c >> 16 & 0xff) > 0xc0 && (c >> 8 & 0xff) < 0x40);

		p.tap("personal_setting_nickname").type("请输入昵称", "明明").dialog("保存");
		assertEquals("昵称：明明", p.text("personal_setting_nickname"));

		p.tap("personal_setting_more");
		assertTrue(p.top() instanceof MoreInformation);
		// Picks the third row of the education list, which the next line expects to be 本科.
		p.tap("more_information_xueli").row("spinner_list_listView", 2).type("more_information_address", "上海市徐汇区1号");
		assertEquals("本科", p.text("more_information_xueli_text"));
		p.tap("more_information_button");
		assertEquals("保存成功", p.toast());
		// Reopening the screen shows the values the button saved.
		assertEquals("本科", p.tap("personal_setting_more").text("more_information_xueli_text"));
		assertEquals("上海市徐汇区1号", p.text("more_information_address"));
		// With the network off the save fails with a toast, and the button has to work again once
		// the network is back.
		p.network(false).tap("more_information_button");
		assertEquals("提交失败", p.toast()); // no network: the screen stays
		assertTrue(p.top() instanceof MoreInformation);
		p.network(true).tap("more_information_button"); // and the button works again
		assertEquals("保存成功", p.toast());
		p.network(false).tap("personal_setting_more").tap("more_information_xueli"); // no lists came: nothing to pick
		assertEquals("数据加载失败", p.toast());
		p.network(true);

		p.back().tap("personal_setting_logout");
		assertTrue(p.top() instanceof MainActivity);
		assertEquals("登录/注册", p.text("tv_yestoday"));
		// Logging out clears the stored user, so querys returns null.
		assertNull(SQLiteMethod.querys(db()));
	}

	// ---- rules ----

	@Test
	public void homeScanOpensRegistrationWithFixedReferrerWhileLoggedIn() throws Exception {
		// The referrer field is hidden here, yet the backend has to record the scanned number as
		// recommender.
		Phone p = logIn("13900000014", "阿华").tap("re_main").tap("erweima").tap("capture_pick_button").camera(qr("13800000002"));
		assertTrue(p.top() instanceof RegisterActivity);
		assertFalse(p.view("register_referee_edit").isShown());
		p.type("register_phone_edit", "13900000013").tap("register_duanxin_button");
		p.type("register_password_edit", "abc12345").type("register_queren_edit", "abc12345");
		p.type("register_duanxin_edit", last(p, "SMS to 13900000013: ")).tap("register_check").tap("register_button");
		assertTrue(p.top() instanceof MainActivity);
		assertEquals("13800000002", Phone.backend.state().user("13900000013").recommender);
	}

	@Test
	public void registrationRefusesTakenPhoneLettersOnlyPasswordAndWrongSms() {
		Phone p = new Phone().start(false).tap("re_account").tap("tv_yestoday").tap("login_register_text");
		// A seeded number is refused as soon as it is typed, and the SMS button stays disabled.
		p.type("register_phone_edit", "13800000001");
		assertEquals("该手机号码已注册", p.toast());
		assertFalse(p.view("register_duanxin_button").isEnabled());

		p.type("register_phone_edit", "13900000012").tap("register_duanxin_button");
		String code = last(p, "SMS to 13900000012: ");
		// abcdefgh has no digit, so it breaks the letters-and-digits rule, and register stays
		// disabled even with the box ticked.
		p.type("register_password_edit", "abcdefgh").type("register_queren_edit", "abcdefgh");
		assertEquals("密码只能是6~18位的大小写字母和数字组合", p.toast());
		p.type("register_duanxin_edit", code).tap("register_check");
		assertFalse(p.view("register_button").isEnabled());

		p.type("register_password_edit", "abcd1234").type("register_queren_edit", "abcd1234");
		// Picks a code that surely differs from the real one, whichever that was.
		p.type("register_duanxin_edit", code.equals("000000") ? "111111" : "000000");
		assertEquals("短信验证码错误", p.toast());
		assertFalse(p.view("register_button").isEnabled());
		// None of the refused attempts creates the user.
		assertNull(Phone.backend.state().user("13900000012"));
	}

	@Test
	public void loginRefusesWrongCaptchaAndWrongPassword() {
		Phone p = new Phone().start(false).tap("re_account").tap("tv_yestoday");
		String captcha = last(p, "Captcha (oper_type 1): ");
		p.type("login_name_edit", "13800000001").type("login_password_edit", "abc999999");
		// The same trick as for the SMS code: a captcha sure to be wrong.
		p.type("login_yanzhengma_edit", captcha.equals("AAAA") ? "BBBB" : "AAAA");
		assertEquals("验证码错误", p.toast());
		assertFalse(p.view("login_button").isEnabled());

		// The captcha is right but abc999999 is the wrong password, so the backend refuses the
		// login.
		p.type("login_yanzhengma_edit", captcha).tap("login_button");
		assertEquals("用户名或密码错误", p.toast());
		assertTrue(p.top() instanceof LoginActivity);
		// A refused login brings a fresh captcha, so the newest console line differs from the old
		// one.
		assertNotEquals(captcha, last(p, "Captcha (oper_type 1): ")); // a new captcha for the next try
		assertNull(SQLiteMethod.querys(db()));
	}

	@Test
	public void renewalWithoutStoredUserSendsBackToHome() throws Exception {
		// A null nickname logs in as the existing zhangsan without adding a user.
		Phone p = logIn("zhangsan", null);
		SQLiteMethod.delete(1, db()); // the app's stored user is gone
		p.expire().tap("IM");
		// With no stored user the app cannot renew, so it reports the error and returns to the
		// home tab logged out.
		assertEquals("登录异常，请重新登录", p.toast());
		assertTrue(p.top() instanceof MainActivity);
		assertEquals("登录/注册", p.text("item_11"));
	}

	// ---- helpers ----

	/** Logs in by password and captcha through the account tab, after adding the user to the backend if a nickname is given. */
	static Phone logIn(String name, String newNickname) throws Exception {
		Phone p = new Phone().start(false);
		if (newNickname != null) { // a user of its own, so that other tests see the seed users unchanged
			State s = Phone.backend.state();
			// Holds the state's lock so that taking the next id and adding the user happen as one
			// step for any code that also locks on it.
			synchronized (s) {
				// abc123456 is the same password the login below types.
				s.newUser(s.nextUserId(), name, "abc123456", "").nickname = newNickname;
			}
		}
		p.tap("re_account").tap("tv_yestoday");
		p.type("login_name_edit", name).type("login_password_edit", "abc123456");
		// Returns the Phone after the login tap, so callers can chain further taps.
		return p.type("login_yanzhengma_edit", last(p, "Captcha (oper_type 1): ")).tap("login_button");
	}

	/** The rest of the newest backend console line that starts with prefix (an SMS code, a captcha). */
	static String last(Phone p, String prefix) {
		List<String> lines = p.console();
		// Walks backwards so the newest match wins; after two SMS sends to one number, the second
		// code is returned.
		for (int i = lines.size() - 1; i >= 0; i--) {
			if (lines.get(i).startsWith(prefix)) {
				return lines.get(i).substring(prefix.length());
			}
		}
		// Fails the test when the backend printed no such line.
		throw new AssertionError("no console line " + prefix);
	}

	static SQLiteDatabase db() {
		// Opens the database through CommonUtils on the Robolectric application, so SQLiteMethod
		// reads what the app stored.
		return CommonUtils.create_SQLite(RuntimeEnvironment.getApplication(), null);
	}

	/** A PNG of a QR code holding text, as a phone camera would hand it over. */
	static String qr(String text) throws Exception {
		// Encodes straight at 200 x 200 pixels, so matrix cells map one to one onto the image.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage im = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				// Set bits become black (0) and the rest white (0xffffff).
				im.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
			}
		}
		return write(im);
	}

	/** A 120 x 120 PNG of one colour. */
	static String picture(int rgb) throws Exception {
		BufferedImage im = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 120; y++) {
			for (int x = 0; x < 120; x++) {
				im.setRGB(x, y, rgb);
			}
		}
		return write(im);
	}

	static String write(BufferedImage im) throws Exception {
		// The temp file is deleted when the JVM exits; its path is what camera() is given.
		File f = File.createTempFile("picture", ".png");
		f.deleteOnExit();
		ImageIO.write(im, "png", f);
		return f.getPath();
	}
}
