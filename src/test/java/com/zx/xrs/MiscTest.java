/*
 * Robolectric tests that drive the app from a logged-out start through the Phone helper: the help
 * centre and feedback, sharing from the card packet, the friends tab with its cache and QR code,
 * the loan tabs, the about-us tabs and a welfare article. Each test taps views by id or by shown
 * text, then checks the screen, a toast, the activities opened, or the backend's State directly.
 * Several tests change that State before tapping, adding a certificate with give or a user with
 * newUser, so the app must load it afresh. login needs the login screen already on top, because it
 * reads the captcha that screen caused the backend to print.
 */
package com.zx.xrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zx.xrs.borrowmoney.NewGongLoanActivity;
import com.zx.xrs.borrowmoney.NewLiLoanActivity;
import com.zx.xrs.borrowmoney.NewShangLoanActivity;
import com.zx.xrs.borrowmoney.NewXueLoanActivity;
import com.zx.xrs.borrowmoney.NewYingLoanActivity;
import com.zx.xrs.fragment.Fragment_Company;
import com.zx.xrs.fragment.Fragment_Partner;
import com.zx.xrs.fragment.Fragment_Telme;
import com.zx.xrs.phone.ui.LoginActivity;
import com.zx.xrsa.MainActivity;
import com.zx.xrsa.Phone;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.State;

/** The help centre, feedback, card packet, friends and QR code, borrowing, about us and welfare, from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiscTest {

	/**
	 * Runs before each test; Phone.backend is static and outlives a test, so its sessions are
	 * dropped here, and the check skips this while no backend exists.
	 */
	@Before
	public void newInstall() {
		if (Phone.backend != null) {
			Phone.backend.dropSessions(); // the app starts logged out; no cookie of an earlier test counts
		}
	}

	@Test
	public void helpCentreTopQuestionsCategoriesAndAnswers() {
		Phone p = new Phone().start(false);
		p.tap("LayoutButton_help");
		ListView top = (ListView) p.view("help_feedback_list");
		// The collapsed list has five adapter entries; expanding changes only how much of it is
		// laid out.
		assertEquals(5, top.getAdapter().getCount());
		// The height is taken before expanding so the next assertion compares against the
		// collapsed layout.
		int collapsed = top.getHeight();
		assertTrue(p.view("help_feedback_account_problem").isShown());
		p.tap("help_feedback_re"); // expands: all five questions, the category tiles give way
		assertTrue(top.getHeight() > collapsed);
		assertFalse(p.view("help_feedback_account_problem").isShown());
		// Row 4 is the fifth and last question; opening it moves to the solution screen.
		p.row("help_feedback_list", 4);
		assertEquals("红包如何使用？", p.text("solution_title"));
		WebView web = (WebView) p.view("solution_message_web");
		// The answer is loaded as data with a base URL, so the shadow's record of that call holds
		// the HTML to search.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("满5元可分享给好友"));
		p.tap("solution_rg_kf");
		// p.seen holds the simple class names of opened activities in order, so the last entry is
		// the newest screen.
		assertEquals("CustomerServiceActivity", p.seen.get(p.seen.size() - 1));
		p.back();
		p.tap("solution_phone_kf");
		// The dial intent leaves the app, so it lands in p.outside rather than in p.seen.
		Intent dial = p.outside.get(p.outside.size() - 1).intent;
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel", dial.getData().getScheme());
		p.back();

		// A second tap collapses the list again so the category tiles are shown and can be tapped.
		p.tap("help_feedback_re");
		p.tap("help_feedback_account_problem");
		assertEquals("账户问题", p.text("help_list_title_text"));
		assertEquals(2, ((ListView) p.view("help_list_list")).getAdapter().getCount());
		ListView group = (ListView) p.view("item_help_list_first_list"); // 注册与登录: four questions, three shown
		assertEquals(4, group.getAdapter().getCount());
		// getChildCount counts laid-out rows, so it sees three of the four adapter items until the
		// group's button expands it.
		assertEquals(3, group.getChildCount());
		p.tap("item_help_list_first_button");
		assertEquals(4, group.getChildCount());
		p.tap("为什么收不到短信验证码？");
		assertEquals("为什么收不到短信验证码？", p.text("solution_title"));
	}

	@Test
	public void feedbackIsSentAndKept() {
		Phone p = new Phone().start(false);
		p.tap("LayoutButton_help");
		p.tap("help_feedback_feedback");
		assertEquals("意见反馈", p.text("feedback_title_text"));
		p.tap("feedback_send_button"); // nothing written: refused, the screen stays
		assertEquals("请输入您的意见或建议", p.toast());
		p.type("feedback_content_edit", "希望增加夜间模式");
		p.tap("feedback_send_button");
		assertEquals("提交成功，感谢您的反馈", p.toast());
		assertEquals("HelpAndFeedback", p.top().getClass().getSimpleName());
		// The pattern allows any suggestion id and sender; only the text typed must reach the
		// backend's console line.
		assertTrue(String.valueOf(p.console()).matches(".*backend: suggestion \\d+ from .*: 希望增加夜间模式.*"));
	}

	@Test
	public void cardPacketSharesPartOfARedPacketWithAFriend() {
		Phone p = new Phone().start(false);
		// Added before the card packet opens, at index 0 of certis, so it is the first row the app
		// loads.
		State.Certi mine = give("1", "25.00", "签到奖励");
		// Logged out, this tap shows the login screen, which login requires before it types.
		p.tap("LayoutButton_card");
		login(p, "13800000001");
		p.tap("LayoutButton_card");
		p.tap("¥25.00").rotate(); // the share dialog is built again with the screen
		p.type("et_share_firendname", "李四");
		p.tap("im_share_up"); // 5.00 -> 10.00
		assertEquals("10.00", p.text("tv_share_money"));
		p.tap("btv_share_confirm");
		assertEquals("分享成功", p.toast());
		// The shared part is taken from the same State object: 25.00 less 10.00 leaves 15.00.
		assertEquals(new BigDecimal("15.00"), mine.amount);
		// The friend's part is a new certificate appended at the end of certis, owned by user id
		// "2".
		State.Certi given = Phone.backend.state().certis.get(Phone.backend.state().certis.size() - 1);
		assertEquals("2", given.userId);
		// compareTo ignores scale, so a stored 10.00 equals BigDecimal.TEN.
		assertEquals(0, BigDecimal.TEN.compareTo(given.amount));
		assertEquals("RedgiftActivity", p.top().getClass().getSimpleName()); // shown again, with what is left
		p.view("¥15.00");
	}

	@Test
	public void sharingToAnUnknownNicknameIsRefused() {
		Phone p = new Phone().start(false);
		State.Certi coupon = give("2", "1", "邀请奖励");
		p.tap("LayoutButton_card");
		login(p, "13800000001");
		p.tap("LayoutButton_card");
		// Counted before the attempt so the refused share can be shown to add no certificate.
		int count = Phone.backend.state().certis.size();
		p.tap("邀请\n奖励"); // a withdrawal coupon, which would move whole
		p.type("et_share_firendname", "王五");
		p.tap("btv_share_confirm");
		assertEquals("该昵称的用户不存在", p.toast());
		assertEquals("1", coupon.userId);
		assertEquals(count, Phone.backend.state().certis.size());
		// The share dialog stays open after the refusal, so the nickname can be corrected.
		assertNotNull(p.dialog());
	}

	@Test
	public void friendsFromTheTabKeptInSqliteWithMyQrCode() throws Exception {
		Phone p = new Phone().start(false);
		p.tap("re_friend");
		assertEquals("登录/注册", p.text("me"));
		p.tap("me");
		assertTrue(p.top() instanceof LoginActivity);
		login(p, "13800000001");
		p.tap("re_friend");
		State s = Phone.backend.state();
		// Counts the users whose recommender resolves, through s.user, to the first and to the
		// second phone, giving the expected direct and indirect invitee counts.
		int friends = 0, lisis = 0;
		for (State.User u : s.users) {
			friends += s.user(u.recommender) == s.user("13800000001") ? 1 : 0;
			lisis += s.user(u.recommender) == s.user("13800000002") ? 1 : 0;
		}
		assertEquals("张三", p.text("me"));
		assertEquals("您成功邀请" + friends + "个好友，赚取推广费12.50元。", p.text("tv_tuiguang"));
		assertEquals("李四", p.text("friend_name"));
		assertEquals("间接推广" + lisis + "人，带来推广费0.00元。", p.text("friend_msg"));

		// Added after the friend list was first fetched, so the next visit still shows the cached
		// rows and only iv_detail fetches the new user.
		State.User wang = s.newUser(s.nextUserId(), "13800000099", "abc123456", "13800000001");
		wang.nickname = "王五";
		p.tap("re_main");
		p.tap("re_friend");
		assertEquals(friends, ((ListView) p.view("friend_listview")).getAdapter().getCount()); // from SQLite
		p.tap("iv_detail");
		assertEquals(friends + 1, ((ListView) p.view("friend_listview")).getAdapter().getCount());
		p.view("王五");
		// Removed from State before the avatar change, so the refetch that change causes must give
		// the original count again.
		s.users.remove(wang);
		p.tap("re_account").tap("IM").tap("personal_setting_head").camera(AccountTest.picture(0xff20a040));
		p.back().tap("re_friend"); // a new avatar empties the friend cache too: fetched again, each friend once
		assertEquals(friends, ((ListView) p.view("friend_listview")).getAdapter().getCount());

		p.tap("im_erweima");
		// The QR bitmap's pixels are decoded with ZXing; the decoded text must be the logged-in
		// phone number.
		Bitmap qr = ((BitmapDrawable) ((ImageView) p.view("qr_code_image")).getDrawable()).getBitmap();
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		assertEquals("13800000001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText());
	}

	@Test
	public void aFriendRemarkKeepsTwelveCharacters() {
		Phone p = new Phone().start(false);
		p.tap("re_friend");
		p.tap("me");
		login(p, "13800000001");
		p.tap("re_friend");
		// Thirteen characters are typed and the field keeps the first twelve.
		p.tap("friend_head").type("dialog", "好朋友一二三四五六七八九十");
		assertEquals("好朋友一二三四五六七八九", p.text("dialog"));
		p.dialog("保存");
		assertEquals("[好朋友一二三四五六七八九]", p.text("friend_remark"));
		p.tap("iv_detail"); // loaded again from the backend
		assertEquals("[好朋友一二三四五六七八九]", p.text("friend_remark"));
		// network(false) makes the next save fail at the backend call.
		p.network(false).tap("friend_head").type("dialog", "老朋友").dialog("保存");
		assertEquals("连接服务器超时", p.toast()); // no network: the dialog goes and the remark stays
		assertNull(p.dialog());
		assertEquals("[好朋友一二三四五六七八九]", p.text("friend_remark"));
		p.tap("iv_detail").network(true).tap("iv_detail"); // a failed refresh can be tried again
		assertEquals("[好朋友一二三四五六七八九]", p.text("friend_remark"));
	}

	@Test
	public void borrowingShowsFiveLoanProductsInTabs() {
		Phone p = new Phone().start(false);
		p.tap("LayoutButton_borrow");
		tabs(p, NewYingLoanActivity.class, NewShangLoanActivity.class, NewXueLoanActivity.class, NewLiLoanActivity.class,
				NewGongLoanActivity.class);
	}

	@Test
	public void aboutUsTabsAndWelfareArticles() {
		Phone p = new Phone().start(false);
		p.tap("LayoutButton_AboutWe");
		tabs(p, Fragment_Company.class, Fragment_Partner.class, Fragment_Telme.class);
		p.back();
		assertTrue(p.top() instanceof MainActivity);
		p.tap("LayoutButton_welfare");
		p.tap("传承雷锋精神");
		assertEquals("传承雷锋精神", p.text("web_tv"));
		assertEquals(p.top().getIntent().getStringExtra("url"), ((WebView) p.view("webView1")).getUrl());
	}

	/** Each tab shows its own fragment. */
	static void tabs(Phone p, Class<?>... pages) {
		// Tabs are tapped from last to first, so each tap moves the pager off its current page;
		// tab ids start at 1 and pager items at 0.
		ViewPager pager = (ViewPager) p.view("vPager");
		for (int i = pages.length - 1; i >= 0; i--) {
			p.tap("tab_" + (i + 1));
			assertEquals(i, pager.getCurrentItem());
			Fragment f = (Fragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i);
			assertEquals(pages[i], f.getClass());
			assertTrue(f.getView().isShown());
		}
	}

	/** Logs in on the login screen shown, with the captcha from the backend console. */
	static void login(Phone p, String phone) {
		assertTrue(p.top() instanceof LoginActivity);
		String code = null;
		// The whole console is scanned and the last matching line wins, so the newest captcha is
		// used.
		for (String l : Phone.backend.console()) {
			if (l.startsWith("Captcha (oper_type 1): ")) {
				code = l.substring("Captcha (oper_type 1): ".length());
			}
		}
		p.type("login_name_edit", phone);
		p.type("login_password_edit", "abc123456");
		p.type("login_yanzhengma_edit", code);
		p.tap("login_button");
		assertTrue(p.top() instanceof MainActivity);
	}

	/** A new certificate of 13800000001's, for this test alone, listed first. */
	static State.Certi give(String type, String amount, String getWayMsg) {
		State.Certi c = new State.Certi();
		// The new id is one above the highest existing id, "1" when certis is empty; each id must
		// parse as an int.
		int max = 0;
		for (State.Certi x : Phone.backend.state().certis) {
			max = Math.max(max, Integer.parseInt(x.id));
		}
		c.id = String.valueOf(max + 1);
		// User "1" is the owner checked by the sharing tests.
		c.userId = "1";
		c.type = type;
		c.getWay = "4";
		c.getWayMsg = getWayMsg;
		c.validEnd = "2030-12-31";
		c.amount = new BigDecimal(amount);
		Phone.backend.state().certis.add(0, c); // the first row of the card packet
		return c;
	}
}
