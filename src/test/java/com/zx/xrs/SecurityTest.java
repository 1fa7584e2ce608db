/*
 * Robolectric tests drive the app's security-settings screens through a Phone helper against an
 * in-process backend, checking both what the screens show and what the backend user record holds.
 * Most tests start from safety(), which creates a new backend user with a fresh phone number, logs
 * that user in through the login screen and opens the settings screen, leaving the user in the
 * static field me. Captcha and SMS codes are read back from the backend console with last(), so
 * the screen must have requested a code before last() is called. Gesture-lock state is checked
 * twice: on the backend user and in the app's local SQLite table through localGesture().
 * Phone.network(false) makes requests time out, which several tests use to show that a failed
 * request leaves everything unchanged.
 */
package com.zx.xrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.zx.xrs.SQLite.SQLiteMethod;
import com.zx.xrs.handPassword.ForgetPassword;
import com.zx.xrs.handPassword.GestureEditActivity;
import com.zx.xrs.handPassword.GestureVerifyActivity;
import com.zx.xrs.handPassword.HandPasswordSelectActivity;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.phone.ui.BindBankCard;
import com.zx.xrs.phone.ui.ConfirmNameActivity;
import com.zx.xrs.phone.ui.ConfirmNameAuditActivity;
import com.zx.xrs.phone.ui.JiaoYiPasswordSetting;
import com.zx.xrs.phone.ui.JiaoYiPasswordUpdate;
import com.zx.xrs.phone.ui.LoginActivity;
import com.zx.xrs.phone.ui.QuickPayActivity;
import com.zx.xrs.phone.ui.QuickPayMain;
import com.zx.xrs.phone.ui.QuickPayMore;
import com.zx.xrs.phone.ui.SafetySettingActivity;
import com.zx.xrs.phone.ui.SetLoginPasswordActivity;
import com.zx.xrs.phone.ui.TiXianKaActivity;
import com.zx.xrs.phone.ui.TiXianKaMain;
import com.zx.xrs.phone.ui.TiXianKaMore;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.MainActivity;
import com.zx.xrsa.Phone;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import backend.State;

/** Security settings through the app's screens against the backend replacement: real name, bank cards, passwords, gesture lock. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecurityTest {

	/**
	 * Counts calls to safety() across all tests; each call adds the next value, zero-padded to two
	 * digits, to a fixed prefix, so the third call gives 13700000203, and from 100 on the number
	 * gets three trailing digits.
	 */
	static int users;
	static State.User me; // the user safety() made and logged in

	/**
	 * Runs before each test; the session is only reset when Phone.backend already exists.
	 */
	@Before
	public void freshProcess() {
		if (Phone.backend != null) {
			HttpClientUtil.setSessionNull(); // a new app process holds no session cookie
		}
	}

	// ---- jobs ----

	@Test
	public void settingsShowEachStateAndOpenEachScreen() {
		// A fresh user has only a login password, so only that row reads as set.
		Phone p = safety();
		assertEquals("未认证", p.text("safety_set_name_state"));
		assertEquals("未绑定", p.text("safety_set_bank_state"));
		assertEquals("已设定", p.text("safety_set_password_state"));
		assertEquals("未设定", p.text("safety_set_jiaoyi_state"));
		assertEquals("未设定", p.text("safety_set_shoushi_state"));
		// opens and rows are parallel arrays: tapping rows[i] must open opens[i], so reordering
		// one without the other breaks the loop.
		Class<?>[] opens = { ConfirmNameActivity.class, BindBankCard.class, SetLoginPasswordActivity.class,
				JiaoYiPasswordSetting.class, HandPasswordSelectActivity.class };
		String[] rows = { "safety_set_name", "safety_set_bank_card", "safety_set_password", "safety_set_jiaoyi", "safety_set_shoushi" };
		for (int i = 0; i < rows.length; i++) {
			p.tap(rows[i]);
			assertEquals(opens[i], p.top().getClass());
			// Going back after each row returns to the settings screen, which the check after the
			// loop confirms.
			p.back();
		}
		assertTrue(p.top() instanceof SafetySettingActivity);
	}

	@Test
	public void realNameIsVerifiedWithACaptchaAndShownAfter() {
		Phone p = safety();
		State.User u = me;
		p.tap("safety_set_name");
		p.type("confirm_name_edit", "王小明").type("confirm_number_edit", "110105199001011005");
		// The newest real-name captcha on the console; any earlier one would be stale.
		String code = last("Captcha (oper_type 2)");
		// Picks a code that surely differs from the real one: BBBB when the real code is AAAA,
		// AAAA otherwise.
		p.type("confirm_duanxin_edit", code.equals("AAAA") ? "BBBB" : "AAAA");
		assertEquals("验证码错误", p.toast());
		assertFalse(p.view("confirm_button").isEnabled()); // refused: a wrong captcha
		// The captcha is checked as it is typed, so with the network off that check gets no
		// answer.
		p.network(false).type("confirm_duanxin_edit", code);
		assertEquals("连接服务器超时", p.toast()); // no network: no answer, and the screen stays
		p.network(true).type("confirm_duanxin_edit", code);
		assertTrue(p.view("confirm_button").isEnabled());
		p.network(false).tap("confirm_button");
		assertEquals("连接服务器超时", p.toast());
		// The code is typed again because the check made while offline failed; the dialog is then
		// confirmed.
		p.network(true).type("confirm_duanxin_edit", code).tap("confirm_button").dialog("确定");
		assertEquals("110105199001011005", u.info("user_id_card"));
		assertEquals("已认证", p.text("safety_set_name_state"));
		p.tap("safety_set_name");
		assertTrue(p.top() instanceof ConfirmNameAuditActivity);
		// Only the last four digits of the id card are shown: 110105199001011005 gives 1005.
		assertEquals("认证信息：王小明  ，身份证尾号1005", p.text("confirm_name_text"));
	}

	@Test
	public void bankCardsAreBoundListedAndDeleted() {
		Phone p = safety();
		p.tap("safety_set_bank_card").tap("bind_bank_quick_pay");
		assertTrue(p.top() instanceof QuickPayMore); // not verified yet: name and id card too
		p.type("quick_pay_more_name", "李小红").type("quick_pay_more_id", "110105199001011013");
		// Row 1 of the bank list is the bank that appears later as 中国建设银行.
		p.tap("quick_pay_more_bank").row("spinner_list_listView", 1);
		p.type("quick_pay_more_bank_id", "6222020200112233445").tap("quick_pay_more_button").dialog("确定");
		assertEquals("快捷支付卡\n(1张)", p.text("bind_bank_quick_text"));
		p.tap("bind_bank_quick_pay");
		assertTrue(p.top() instanceof QuickPayMain);
		assertEquals("中国建设银行", p.text("item_quick_pay_bank"));
		// The card number is masked down to its last four digits: 6222020200112233445 gives 3445.
		assertEquals("****\t****\t****\t***\t3445", p.text("item_quick_pay_id"));
		// The delete is confirmed in a dialog but times out offline, so the card must still be
		// listed.
		p.network(false).tap("item_quick_pay_main_button").dialog("确定");
		assertEquals("连接服务器超时", p.toast()); // no network: the card stays
		assertEquals("中国建设银行", p.text("item_quick_pay_bank"));
		p.network(true).tap("item_quick_pay_main_button").dialog("确定");
		assertEquals("删除成功", p.toast());
		p.back();
		// The card count on the bank screen follows the delete.
		assertEquals("快捷支付卡\n(0张)", p.text("bind_bank_quick_text"));

		p.tap("bind_bank_tixianka"); // verified by the quick-pay card: the short form
		assertTrue(p.top() instanceof TiXianKaActivity);
		assertEquals("李小红", p.text("tixianka_name"));
		p.tap("tixianka_bankName").row("spinner_list_listView", 2);
		// The city picker is two levels: row 0 picks the province, row 1 the district, giving
		// 北京市|海淀区.
		p.tap("tixianka_bankCity").row("spinner_list_listView", 0).row("spinner_list_listView", 1);
		assertEquals("北京市|海淀区", p.text("tixianka_bank_city_text"));
		p.type("tixianka_zhihang_name", "北京海淀支行").type("tixianka_bank_editText", "6228480012345678901");
		// Tapping the SMS button makes the backend log a line for this user's phone, which last()
		// then reads.
		p.tap("tixianka_button_duanxin").type("tixianka_edit_duanxin", last("SMS to " + me.phone));
		p.tap("tixianka_button").dialog("确定");
		p.tap("bind_bank_tixianka");
		assertTrue(p.top() instanceof TiXianKaMain);
		assertEquals("北京海淀支行", p.text("item_quick_pay_bank"));
		// 6228480012345678901 is masked down to 8901.
		assertEquals("****\t****\t****\t***\t8901", p.text("item_quick_pay_id"));
	}

	@Test
	public void loginPasswordChangedWithOldPasswordAndCaptcha() {
		Phone p = safety();
		String phone = me.phone;
		p.tap("safety_set_password");
		// The old password must match the one safety() gave the user.
		p.type("set_login_denglu_password_edit", "abc123456").type("set_login_denglu_new_password_edit", "xyz123456");
		p.type("set_login_denglu_new_password1_edit", "xyz123456").type("set_login_denglu_duanxin_edit", last("Captcha (oper_type 3)"));
		p.tap("setting_password_button").dialog("确定");
		// A successful change logs the user out, so the next step must be a new login.
		assertTrue(p.top() instanceof LoginActivity);
		logIn(p, phone, "abc123456");
		assertEquals("用户名或密码错误", p.toast());
		logIn(p, phone, "xyz123456");
		assertTrue(p.top() instanceof SafetySettingActivity);
	}

	@Test
	public void loginPasswordChangedWithAnSmsCode() {
		Phone p = safety();
		State.User u = me;
		p.tap("safety_set_password").tap("set_login_text");
		p.type("set_login_duanxin_password_edit", "sms123456").type("set_login_duanxin_password1_edit", "sms123456");
		p.tap("set_login_duanxin_duanxin_button").type("set_login_duanxin_duanxin_edit", last("SMS to " + u.phone));
		p.tap("setting_password_button").dialog("确定");
		assertTrue(p.top() instanceof LoginActivity);
		// The backend user record now holds the new login password.
		assertEquals("sms123456", u.passwd);
	}

	@Test
	public void tradingPasswordSetWithSmsThenChangedWithCaptcha() {
		Phone p = safety();
		State.User u = me;
		p.tap("safety_set_jiaoyi");
		// Typing both new-password fields sends a check, which times out while offline.
		p.network(false).type("set_jiaoyi_set_password_edit", "pay123456").type("set_jiaoyi_set_password1_edit", "pay123456");
		assertEquals("连接服务器超时", p.toast()); // no network: the check has no answer
		// Both fields are typed again with the network back so that the check succeeds.
		p.network(true).type("set_jiaoyi_set_password_edit", "pay123456").type("set_jiaoyi_set_password1_edit", "pay123456");
		p.tap("set_jiaoyi_set_duanxin_button").type("set_jiaoyi_set_duanxin_edit", last("SMS to " + u.phone));
		p.tap("jiaoyi_setting_password_button").dialog("确定");
		assertEquals("pay123456", u.info("account_passwd"));
		assertEquals("已设定", p.text("safety_set_jiaoyi_state"));

		// With a trading password set, the same row now opens the update screen.
		p.tap("safety_set_jiaoyi");
		assertTrue(p.top() instanceof JiaoYiPasswordUpdate);
		p.type("set_jiaoyi_password_edit", "pay123456").type("set_jiaoyi_new_password_edit", "pay654321");
		p.type("set_jiaoyi_new_password1_edit", "pay654321").type("set_jiaoyi_duanxin_edit", last("Captcha (oper_type 4)"));
		// Offline, the submit and each later check while typing all time out.
		p.network(false).tap("update_jiaoyi_password_button");
		assertEquals("连接服务器超时", p.toast()); // no network: each request says so, and nothing changes
		p.type("set_jiaoyi_password_edit", "pay123456").type("set_jiaoyi_new_password_edit", "pay654321");
		assertEquals("连接服务器超时", p.toast());
		p.type("set_jiaoyi_new_password1_edit", "pay654321").type("set_jiaoyi_duanxin_edit", last("Captcha (oper_type 4)"));
		assertEquals("连接服务器超时", p.toast());
		// None of the offline steps changed the stored trading password.
		assertEquals("pay123456", u.info("account_passwd"));
		// The whole form is filled again online because every check made offline failed.
		p.network(true).type("set_jiaoyi_password_edit", "pay123456").type("set_jiaoyi_new_password_edit", "pay654321");
		p.type("set_jiaoyi_new_password1_edit", "pay654321").type("set_jiaoyi_duanxin_edit", last("Captcha (oper_type 4)"));
		p.tap("update_jiaoyi_password_button").dialog("确定");
		assertEquals("pay654321", u.info("account_passwd"));
		assertTrue(p.top() instanceof SafetySettingActivity);
	}

	@Test
	public void gestureIsAskedForWhenTheAppComesBack() {
		Phone p = safety();
		State.User u = me;
		// A pattern is written as the indices of the pad's points in drawing order.
		turnOnGesture(p, "0124");
		assertEquals("0124", u.info("gestures_passwd"));
		assertEquals("已设定", p.text("safety_set_shoushi_state"));
		p.back().home(); // from the account tab to the home screen and back
		assertTrue(p.top() instanceof GestureVerifyActivity);
		p.gesture("gesture_container", "0125");
		// The wrong pattern leaves the verify screen on top with an error tip.
		assertEquals("密码错误", p.text("text_tip")); // refused: a wrong pattern
		assertTrue(p.top() instanceof GestureVerifyActivity);
		// Waits past the 1.3 s the pad holds a drawn pattern; without the wait the next drawing
		// would not be taken.
		pause(p, 1500);
		p.gesture("gesture_container", "0124");
		assertTrue(p.top() instanceof MainActivity);
		// A correct pattern sets the isStartApp preference along with opening the main screen.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("isStartApp", false));
	}

	@Test
	public void gestureIsChangedThenTurnedOff() {
		Phone p = safety();
		State.User u = me;
		turnOnGesture(p, "0124");
		// Changing the pattern first asks for the current one.
		p.tap("safety_set_shoushi").tap("hand_password_update");
		p.gesture("gesture_container", "0124");
		assertTrue(p.top() instanceof GestureEditActivity);
		// The new pattern must be drawn twice before it is stored.
		p.gesture("gesture_container", "2476").gesture("gesture_container", "2476");
		assertEquals("2476", u.info("gestures_passwd"));
		// Turning the toggle off also asks for the current pattern, after which the update row is
		// hidden.
		p.tap("hand_password_select_mTogBtn").gesture("gesture_container", "2476");
		assertTrue(p.top() instanceof HandPasswordSelectActivity);
		assertFalse(p.view("hand_password_update").isShown());
		// Turning off is stored both on the backend and in the local table.
		assertEquals("0", u.info("is_open_gestures_passwd"));
		assertEquals("0", localGesture());
	}

	@Test
	public void forgottenGestureIsClearedWithTheLoginPassword() {
		Phone p = safety();
		State.User u = me;
		turnOnGesture(p, "3456");
		// Returning from the home screen shows the verify screen, whose forgot-pattern link is
		// tapped.
		p.back().home().tap("text_forget_gesture");
		assertTrue(p.top() instanceof ForgetPassword);
		assertEquals(u.phone, p.text("forget_hand_password_text_phone_number"));
		p.type("forget_hand_password_edit", "abc000000").tap("forget_hand_password_button");
		// A wrong login password leaves the local gesture lock on.
		assertEquals("登录密码错误", p.toast());
		assertEquals("1", localGesture());
		p.type("forget_hand_password_edit", "abc123456").tap("forget_hand_password_button");
		assertTrue(p.top() instanceof MainActivity);
		assertEquals("0", localGesture());
		// The correct login password clears the stored pattern on the backend and turns the local
		// lock off.
		assertEquals("", u.info("gestures_passwd"));
	}

	// ---- rules ----

	@Test
	public void aPatternNeedsFourPointsAndTheSameTwice() {
		Phone p = safety();
		p.tap("safety_set_shoushi").tap("hand_password_select_mTogBtn");
		// Three points are too few; the pad asks for at least four.
		p.gesture("gesture_container", "012");
		assertEquals("最少链接4个点, 请重新输入", p.text("text_tip"));
		// A second drawing that differs from the first is refused, and the edit screen stays open.
		p.gesture("gesture_container", "0124").gesture("gesture_container", "0125");
		assertEquals("与上一次绘制不一致，请重新绘制", p.text("text_tip"));
		assertTrue(p.top() instanceof GestureEditActivity);
		// Nothing is stored on the backend after refused drawings.
		assertEquals("", me.info("gestures_passwd"));
	}

	@Test
	public void cardScreenFollowsRealNameAndCards() {
		Phone p = safety();
		// An unverified user with no cards gets the long form, which also asks for name and id
		// card.
		p.tap("safety_set_bank_card").tap("bind_bank_tixianka");
		assertTrue(p.top() instanceof TiXianKaMore);
		me.info.put("user_real_name", "实名人"); // verified meanwhile (e.g. by a withdrawal)
		me.info.put("user_id_card", "110105199001011021");
		p.back().tap("bind_bank_quick_pay");
		// Once the backend holds a real name, the quick-pay screen shows that name and locks the
		// field.
		assertTrue(p.top() instanceof QuickPayActivity);
		assertEquals("实名人", p.text("quick_pay_name"));
		assertFalse(p.view("quick_pay_name").isEnabled());
		p.back().network(false).tap("bind_bank_quick_pay").tap("quick_pay_bank"); // opened with no bank list
		assertEquals("获取银行列表失败，请稍后重试", p.toast());
		p.network(true).back().tap("bind_bank_quick_pay").tap("quick_pay_bank").row("spinner_list_listView", 0);
		me.dynamicPwd = "0"; // logged in on another phone meanwhile: the app can't log in again by itself
		// With the session expired and the stored dynamic password changed, the app cannot log in
		// again on its own, so the request ends with a login error.
		p.type("quick_pay_bank_card", "6222020200000000002").expire().tap("quick_pay_button");
		assertEquals("登录异常，请重新登录", p.toast());
	}

	@Test
	public void wrongOldPasswordAndUnchangedPasswordAreRefused() {
		Phone p = safety();
		p.tap("safety_set_password");
		// With a wrong old password the submit button stays disabled even when a captcha is filled
		// in.
		p.type("set_login_denglu_password_edit", "abc999999").type("set_login_denglu_new_password_edit", "abc123457");
		p.type("set_login_denglu_new_password1_edit", "abc123457").type("set_login_denglu_duanxin_edit", last("Captcha (oper_type 3)"));
		assertFalse(p.view("setting_password_button").isEnabled()); // refused: a wrong old password
		// A new password equal to the old one is refused twice: when the field is left, and again
		// on submit.
		p.type("set_login_denglu_password_edit", "abc123456").type("set_login_denglu_new_password_edit", "abc123456");
		p.type("set_login_denglu_new_password1_edit", "abc123456");
		assertEquals("新密码不能与原密码相同", p.toast()); // said when leaving the new password
		p.type("set_login_denglu_duanxin_edit", last("Captcha (oper_type 3)"));
		assertTrue(p.view("setting_password_button").isEnabled());
		p.tap("setting_password_button");
		assertEquals("新密码不能与原密码相同", p.toast()); // refused again on sending
		assertTrue(p.top() instanceof SetLoginPasswordActivity);
		assertEquals("abc123456", me.passwd);
	}

	@Test
	public void newPasswordsMixLettersAndDigits() {
		// The cases show that a password must contain both letters and digits, nothing else (ab_12
		// fails on the underscore), and must not be empty.
		String[] ok = { "abc123", "1a2b", "A1" }, no = { "abcdef", "123456", "ab_12", "" };
		for (String s : ok) {
			assertTrue(s, s.matches(SetLoginPasswordActivity.REGEX_NUMBER_CHAR));
		}
		for (String s : no) {
			assertFalse(s, s.matches(SetLoginPasswordActivity.REGEX_NUMBER_CHAR));
		}
	}

	// ---- helpers ----

	/** Starts the app, adds a user to the backend, logs in and opens the security settings. */
	static Phone safety() {
		Phone p = new Phone().start(false);
		// The counter is increased before formatting, so the first user gets suffix 01.
		String phone = "137000002" + String.format("%02d", ++users);
		State s = Phone.backend.state();
		// Holds the backend state's lock while taking the next id and adding the user, so these
		// two steps don't interleave with other use of the state.
		synchronized (s) {
			try {
				me = s.newUser(s.nextUserId(), phone, "abc123456", "");
			} catch (Exception e) {
				// Wraps the checked exception so that callers need no throws clause.
				throw new RuntimeException(e);
			}
		}
		// These two taps lead to the login screen that logIn fills in.
		p.tap("re_account").tap("tv_yestoday");
		logIn(p, phone, "abc123456");
		// tap returns the Phone, so the caller gets it on the security settings screen.
		return p.tap("my_account_set_safety");
	}

	/**
	 * Logs in on the login screen. When the app's session cookie is empty (after a password change), the first captcha
	 * picture's session is not picked up under the JVM's HttpURLConnection, so the captcha is refused once; a person
	 * then taps the picture for a new one, as done here.
	 */
	static Phone logIn(Phone p, String phone, String pwd) {
		// oper_type 1 is the login captcha; the newest one matches the picture currently shown.
		p.type("login_name_edit", phone).type("login_password_edit", pwd).type("login_yanzhengma_edit", last("Captcha (oper_type 1)"));
		if (!p.view("login_button").isEnabled()) {
			// Tapping the picture requests a new captcha, so last() now returns the newer code.
			p.tap("login_yanzhengma_button").type("login_yanzhengma_edit", last("Captcha (oper_type 1)"));
		}
		return p.tap("login_button");
	}

	/** From the security settings: the gesture toggle, a pattern drawn twice, back to the settings. */
	static void turnOnGesture(Phone p, String pattern) {
		p.tap("safety_set_shoushi").tap("hand_password_select_mTogBtn");
		p.gesture("gesture_container", pattern).gesture("gesture_container", pattern);
		// The toast and the local status of 1 confirm that the pattern was saved before leaving
		// the screen.
		assertEquals("设置成功", p.toast());
		assertEquals("1", localGesture());
		p.back();
	}

	/**
	 * Reads hand_status from the app's local hand-password table: "1" while the gesture lock is
	 * on, "0" after it is turned off or cleared.
	 */
	static String localGesture() {
		return CommonUtils.getO(SQLiteMethod.querysHandPassword(CommonUtils.create_SQLite(RuntimeEnvironment.getApplication(), null)),
				"hand_status");
	}

	/** The last code the backend console shows after this prefix. */
	static String last(String prefix) {
		// Stays null if no console line starts with the prefix.
		String code = null;
		// Scans the whole console and keeps overwriting code, so the last matching line wins.
		for (String l : Phone.backend.console()) {
			if (l.startsWith(prefix)) {
				// The code is the text after the line's last space, so a line ending in " 4821"
				// yields 4821.
				code = l.substring(l.lastIndexOf(' ') + 1);
			}
		}
		return code;
	}

	/** Lets time pass (a drawn pattern stays on the pad for 1.3 s before the pad takes a new one). */
	static void pause(Phone p, int ms) {
		// Moves the main looper's clock forward and runs whatever became due, so delayed UI work
		// happens without real waiting.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
		// Lets the Phone settle any work that the advanced clock started.
		p.waitIdle();
	}
}
