/*
 * Drives the app's account screens with Robolectric shadows against a backend started through
 * backend.Backend, one user journey per test. Each test checks the outcome both in the UI and by
 * calling the server API through Harness.post. The helpers wrap common steps: register and
 * canLogin talk to the server with an MD5 of the password, and menu opens the side menu from the
 * launched start screen. started, text and dialogText read the next started activity, a view's
 * text or the latest dialog. Tests that sign up use distinct phone numbers.
 */
package com.obsalia.cyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obsalia.application.AppGlobal;
import com.obsalia.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

/** Account jobs from the app's start: register, log in and out, recover and change the password, security bindings, side menu, messages, help pages. */
@RunWith(AppRunner.class)
public class AccountJobsTest {

	/**
	 * JUnit runs this after every test, whether it passed or failed.
	 */
	@After
	public void apiOnlyOverHttps() {
		Harness.apiOnlyOverHttps();
	}

	// ---------------------------------------------------------------- helpers

	static void register(String phone, String password) throws Exception {
		// Goes straight to the API: asks for an SMS code, reads it back from the backend,
		// registers with the MD5 of the password, and fails unless the code is "0".
		backend.Backend.start();
		Harness.post("common/sendsms", "phone", phone);
		assertEquals("0", Harness.post("user/register", "user_mobile", phone, "msg_code", backend.Backend.lastSms(phone),
				"user_passwd", Util.getMD5(password)).getString("code"));
	}

	static boolean canLogin(String phone, String password) throws Exception {
		// True only when the server answers code "0" for this phone and the MD5 of the password.
		return "0".equals(Harness.post("user/login", "user_mobile", phone, "user_passwd", Util.getMD5(password)).getString("code"));
	}

	/** The app's start, then the side menu. */
	static Activity menu() throws Exception {
		// The side menu is whatever activity the btnCeHua click starts from the launched main
		// screen.
		Activity main = Harness.launch();
		Harness.click(main, R.id.btnCeHua);
		return Harness.next(main);
	}

	static SharedPreferences login() {
		// Tests read the saved token under "logintoken" and the phone under "tel" from these
		// preferences.
		return RuntimeEnvironment.getApplication().getSharedPreferences("loginok", 0);
	}

	static boolean toast(final String text) throws Exception {
		// Returns what Harness.waitFor gives for a check that the latest toast equals text
		// exactly.
		return Harness.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static String started() {
		// Peeks without removing the intent. The greedy regex strips everything up to the last
		// dot, so ".LoginActivity" gives "LoginActivity".
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		return i == null ? null : i.getComponent().getShortClassName().replaceFirst(".*\\.", "");
	}

	static String dialogText(int id) {
		// Null when no dialog has been shown; a dialog without this view id makes the call throw.
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null ? null : String.valueOf(((TextView) d.findViewById(id)).getText());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void typeLogin(Activity login, String phone, String password) {
		// Fills in phone and password and taps login; callers read the outcome from toasts or the
		// screen's state.
		Harness.type(login, R.id.phone_login, phone);
		Harness.type(login, R.id.password_login, password);
		Harness.click(login, R.id.login_login);
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void registerFromLoginScreen() throws Exception {
		// Reaches registration the way a user does: side menu, then the avatar to the login
		// screen, then its register link.
		Activity left = menu();
		Harness.click(left, R.id.touxiang);
		Activity loginScreen = Harness.next(left);
		Harness.click(loginScreen, R.id.regist_login);
		Activity regist = Harness.next(loginScreen);
		assertTrue(regist instanceof Regist);
		Harness.type(regist, R.id.phone_regist, "17000000001");
		Harness.click(regist, R.id.send_checkNum);
		assertTrue(toast("发送成功 请稍后"));
		// Types the code the backend last sent to this phone.
		Harness.type(regist, R.id.checkNum_regist, backend.Backend.lastSms("17000000001"));
		Harness.type(regist, R.id.password_regist, "abc123");
		Harness.click(regist, R.id.checkBox_regist);
		Harness.click(regist, R.id.regist_regist);
		// A successful sign-up closes the register screen, leaving the login screen underneath to
		// log in on.
		assertTrue(toast("恭喜您注册成功 请登录"));
		assertTrue(regist.isFinishing());
		typeLogin(loginScreen, "17000000001", "abc123");
		assertTrue(toast("登录成功"));
		// A successful login saves the phone under "tel".
		assertEquals("17000000001", login().getString("tel", ""));
	}

	@Test
	public void loginFromSideMenuAndFromScreenNeedingLogin() throws Exception {
		register("17000000002", "abc123");
		Activity left = menu();
		// The account exists, but before any login the menu shows the guest caption.
		assertEquals("登录有惊喜", text(left, R.id.dengluyoujingxi));
		Harness.click(left, R.id.touxiang);
		Activity loginScreen = Harness.next(left);
		typeLogin(loginScreen, "17000000002", "wrong99");
		// A wrong password keeps the screen open and saves no token.
		assertTrue(toast("登录失败,手机号或密码错误"));
		assertFalse(loginScreen.isFinishing());
		assertEquals("", login().getString("logintoken", ""));
		typeLogin(loginScreen, "17000000002", "abc123");
		// The right password finishes the login screen with RESULT_OK; returnResult hands that to
		// the menu, which then closes.
		assertTrue(Harness.waitFor(loginScreen::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(loginScreen).getResultCode());
		Harness.returnResult(left, loginScreen);
		assertTrue(left.isFinishing());
		// The saved token must equal AppGlobal's in-memory token and be accepted by the server.
		String token = login().getString("logintoken", "");
		assertEquals(token, ((AppGlobal) left.getApplication()).getToken());
		assertEquals("0", Harness.post("message/newlist", "token", token).getString("code"));
		Activity again = menu();
		// Reopened, the menu shows the phone instead of the guest caption, along with the logout
		// button.
		assertEquals("17000000002", text(again, R.id.dengluyoujingxi));
		assertTrue(Harness.shows(again, R.id.TClogin));

		// a guest on the wallet tab is sent to log in; back home, it shows the user's oil, and the tab opens the wallet
		HomeJobsTest.store(token, "110201", "1044.00");	// 北京 92#, 50 L a month
		// Clearing the saved token makes the next launch a guest session.
		login().edit().putString("logintoken", "").commit();
		Activity main = Harness.launch();
		// Lifecycle calls are made by hand: main resumes before the tab click, and restarts and
		// resumes after the login screen finishes.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		Harness.click(main, R.id.imgAbout);
		Activity loginScreen2 = Harness.next(main);
		assertTrue(loginScreen2 instanceof LoginActivity);
		typeLogin(loginScreen2, "17000000002", "abc123");
		assertTrue(Harness.waitFor(loginScreen2::isFinishing));
		InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		// Back home, the main screen shows "50.00" for the stored plan and hides the guide view,
		// and the same tab now starts the wallet instead of login.
		assertTrue(Harness.waitFor(() -> "50.00".equals(text(main, R.id.txt_benyuekeyong))));
		assertFalse(Harness.shows(main, R.id.FirstView));
		Harness.click(main, R.id.imgAbout);
		assertEquals("WalletActivity", started());
	}

	@Test
	public void loginWithOldCard() throws Exception {
		register("17000000003", "card88");
		Activity left = menu();
		Harness.click(left, R.id.touxiang);
		Activity loginScreen = Harness.next(left);
		// The old-card path is a separate screen with its own fields and button.
		Harness.click(loginScreen, R.id.oldcard_login);
		Activity card = Harness.next(loginScreen);
		Harness.type(card, R.id.card_login, "17000000003");
		Harness.type(card, R.id.card_password_login, "card88");
		Harness.click(card, R.id.oldcard_login_login);
		assertTrue(toast("登录成功"));
		assertTrue(card.isFinishing());
		// A card login finishes its screen and starts MainActivity rather than returning a result.
		assertEquals("MainActivity", started());
		String token = ((AppGlobal) card.getApplication()).getToken();
		assertEquals("0", Harness.post("message/newlist", "token", token).getString("code"));
		assertEquals(token, login().getString("logintoken", ""));
		AppGlobal app = (AppGlobal) card.getApplication();
		// The card login also turns on auto-login and stores the phone and the password hash in
		// AppGlobal.
		assertTrue(app.isAutoLogin());
		assertEquals("17000000003", app.getLoginName());
		assertEquals(Util.getMD5("card88"), app.getLoginPasswrod());	// not the password itself
		assertEquals("17000000003", text(menu(), R.id.dengluyoujingxi));
	}

	@Test
	public void logoutFromSideMenu() throws Exception {
		Harness.loggedIn("17000000004", "abc123");
		Activity left = menu();
		assertEquals("17000000004", text(left, R.id.dengluyoujingxi));
		Harness.click(left, R.id.TClogin);
		assertTrue(toast("退出成功"));
		// The default "x" makes a missing key fail the check, so both keys must still exist and be
		// empty.
		assertEquals("", login().getString("logintoken", "x"));
		assertEquals("", login().getString("tel", "x"));
		assertEquals("", ((AppGlobal) left.getApplication()).getToken());
		assertEquals("登录有惊喜", text(left, R.id.dengluyoujingxi));
		assertFalse(Harness.shows(left, R.id.TClogin));
		Intent home = shadowOf(left).peekNextStartedActivity();
		// Home is started with FLAG_ACTIVITY_CLEAR_TOP, which drops the screens above it.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		Activity main = Harness.next(left);
		assertTrue(main instanceof MainActivity);
		Harness.idle(1200);
		// As a guest the guide view is back, and the wallet tab leads to login.
		assertTrue(Harness.shows(main, R.id.FirstView));
		Harness.click(main, R.id.imgAbout);
		assertEquals("LoginActivity", started());
	}

	@Test
	public void recoverPasswordByPhone() throws Exception {
		String token = Harness.loggedIn("17000000005", "old111");
		// Binds a separate security phone through the API; later recovery codes are read from that
		// number, not the login phone.
		Harness.post("common/sendsms", "phone", "17000000055");
		Harness.post("user/bindingphone", "token", token, "safe_mobile", "17000000055", "msg_code", backend.Backend.lastSms("17000000055"),
				"user_passwd", Util.getMD5("old111"));
		// Recovery runs as a guest, so the menu's password entry opens the guest choice screen and
		// closes the menu.
		login().edit().putString("logintoken", "").commit();
		Activity left = menu();
		Harness.click(left, R.id.password_change);
		assertTrue(left.isFinishing());
		Activity choose = Harness.next(left);
		assertTrue(choose instanceof ForgetPasswordNoLoginActivity);
		Harness.click(choose, R.id.reset_phone);
		Activity phone = Harness.next(choose);
		Harness.type(phone, R.id.forgetPhoneNumber, "17000000005");
		Harness.click(phone, R.id.sendcode);
		// The security phone is shown with only its first three and last four digits.
		assertTrue(Harness.waitFor(() -> "170****0055".equals(text(phone, R.id.yanzhengphone))));	// the security phone
		Harness.type(phone, R.id.forgetPhoneCode, backend.Backend.lastSms("17000000055"));
		Harness.click(phone, R.id.forgetphone_enter);
		assertTrue(Harness.waitFor(phone::isFinishing));
		Activity reset = Harness.next(phone);
		Harness.type(reset, R.id.enternewpassword, "new222");
		Harness.type(reset, R.id.enternewpasswordsure, "new222");
		Harness.click(reset, R.id.resetpasswordenter);
		assertTrue(Harness.waitFor(reset::isFinishing));
		Activity loginScreen = Harness.next(reset);
		// The new password works in the app, and the server refuses the old one.
		typeLogin(loginScreen, "17000000005", "new222");
		assertTrue(toast("登录成功"));
		assertFalse(canLogin("17000000005", "old111"));
	}

	@Test
	public void recoverPasswordByEmail() throws Exception {
		String token = Harness.loggedIn("17000000006", "abc123");
		Harness.post("user/bindingemail", "token", token, "safe_email", "u6@mail.example", "user_passwd", Util.getMD5("abc123"));
		login().edit().putString("logintoken", "").commit();
		Activity left = menu();
		Harness.click(left, R.id.password_change);
		Activity choose = Harness.next(left);
		Harness.click(choose, R.id.reset_email);
		Activity email = Harness.next(choose);
		Harness.type(email, R.id.email, "u6@mail.example");
		Harness.click(email, R.id.sendpasslink);
		assertTrue(toast("请登录邮箱进行密码修改"));
		assertTrue(email.isFinishing());
		Activity loginScreen = Harness.next(email);
		assertTrue(loginScreen instanceof LoginActivity);
		String mail = backend.Backend.lastMail("u6@mail.example");
		// Takes the temporary password from the mail: the regex keeps "mm" followed by six digits.
		String temp = mail.replaceAll(".*(mm\\d{6}).*", "$1");
		// Logging in with the temporary password works, and the old password no longer does.
		typeLogin(loginScreen, "17000000006", temp);
		assertTrue(toast("登录成功"));
		assertFalse(canLogin("17000000006", "abc123"));
	}

	@Test
	public void changeLoginPassword() throws Exception {
		String token = Harness.loggedIn("17000000007", "abc123");
		Activity left = menu();
		Harness.click(left, R.id.password_change);
		Activity select = Harness.next(left);
		// Logged in, the password entry opens ForgetPasswordSelect instead of the guest recovery
		// screen.
		assertTrue(select instanceof ForgetPasswordSelect);
		Harness.click(select, R.id.changepass_login);
		Activity change = Harness.next(select);
		Harness.type(change, R.id.oldpass, "abc123");
		Harness.type(change, R.id.newpass1, "xyz789");
		Harness.type(change, R.id.newpass2, "xyz789");
		Harness.click(change, R.id.find_password);
		assertTrue(toast("密码修改成功"));
		assertTrue(change.isFinishing());
		// A change logs the user out: the saved token is blank and the menu shows the guest
		// caption. The old token is refused by the server with code "-1".
		assertEquals("", login().getString("logintoken", "x"));
		Activity left2 = Harness.next(change);
		assertEquals("登录有惊喜", text(left2, R.id.dengluyoujingxi));
		assertTrue(canLogin("17000000007", "xyz789"));
		assertFalse(canLogin("17000000007", "abc123"));
		assertEquals("-1", Harness.post("message/newlist", "token", token).getString("code"));
	}

	@Test
	public void bindSecurityPhoneAndEmail() throws Exception {
		String token = Harness.loggedIn("17000000008", "abc123");
		Activity left = menu();
		Harness.click(left, R.id.accountSafety);
		Activity safety = Harness.next(left);
		assertTrue(safety instanceof AccountSafety);
		Harness.click(safety, R.id.safePhone);
		Activity phone = Harness.next(safety);
		Harness.type(phone, R.id.safePhoneNumber, "17000000088");
		Harness.click(phone, R.id.bind_sendcode);
		assertTrue(toast("发送成功 请稍后"));
		Harness.type(phone, R.id.safePhoneCode, backend.Backend.lastSms("17000000088"));
		Harness.type(phone, R.id.safePhoneLoginPass, "abc123");
		Harness.click(phone, R.id.bindphone_sure);
		// Success appears in a dialog, not a toast, and tapping its know button closes the bind
		// screen.
		assertTrue(Harness.waitFor(() -> "恭喜您绑定成功".equals(dialogText(R.id.text_tx1))));
		ShadowDialog.getLatestDialog().findViewById(R.id.know).performClick();
		assertTrue(phone.isFinishing());
		// drawfindcode confirms the binding by returning the masked security phone.
		JSONObject code = Harness.post("user/drawfindcode", "token", token, "user_phone", "17000000088");
		assertEquals("170****0088", code.getJSONObject("data").getString("safephone"));

		Harness.click(safety, R.id.safeEmail);
		Activity email = Harness.next(safety);
		Harness.type(email, R.id.safeEmailnumber, "u8@mail.example");
		Harness.type(email, R.id.safeEmailloginpass, "abc123");
		Harness.click(email, R.id.bindemail_sure);
		// The email dialog names the address, and the backend has mail for it.
		assertTrue(Harness.waitFor(() -> dialogText(R.id.text_tx1) != null && dialogText(R.id.text_tx1).contains("u8@mail.example")));
		assertNotNull(backend.Backend.lastMail("u8@mail.example"));
		ShadowDialog.getLatestDialog().findViewById(R.id.know).performClick();
		assertTrue(email.isFinishing());
	}

	@Test
	public void sideMenuEntriesForGuest() throws Exception {
		Activity left = menu();
		// As a guest the password entry reads "忘记密码" ("forgot password").
		assertEquals("忘记密码", text(left, R.id.xiugaimima));
		// ids, screens and needLogin are parallel arrays with one entry per menu item, so keep
		// them the same length and order.
		int[] ids = {R.id.touxiang, R.id.message_center, R.id.search, R.id.calculator, R.id.wallet, R.id.coupon,
				R.id.card_manager, R.id.accountSafety, R.id.aboutUs};
		String[] screens = {"LoginActivity", "Message_CenterActivity", "OilStorageListActivity", "CalculatorActivity",
				"WalletActivity", "CouponActivity", "CardBankListActivity", "AccountSafety", "AboutUsActivity"};
		// screens that need a login send a guest on to the login screen
		boolean[] needLogin = {false, true, true, true, true, true, true, true, false};
		for (int i = 0; i < ids.length; i++) {
			Harness.click(left, ids[i]);
			// Each click must start its screen. Once that screen is created, the next start is
			// LoginActivity exactly when needLogin says so. Clearing the queue keeps one item's
			// starts out of the next item's checks.
			assertEquals(screens[i], started());
			Activity screen = Harness.next(left);
			assertEquals(screens[i], needLogin[i], "LoginActivity".equals(started()));
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		}
		Harness.click(left, R.id.share);
		// Share only shows a notice dialog, and its know button dismisses it.
		assertEquals("抱歉 此功能暂未开通", dialogText(R.id.tixing));
		ShadowDialog.getLatestDialog().findViewById(R.id.know).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Harness.click(left, R.id.password_change);
		assertEquals("ForgetPasswordNoLoginActivity", started());
		// For a guest the password entry opens the guest recovery screen and closes the menu.
		assertTrue(left.isFinishing());
	}

	@Test
	public void sideMenuUnreadDotFollowsMessages() throws Exception {
		String token = Harness.loggedIn("17000000009", "abc123");
		Activity left = menu();
		// For this new account the unread dot appears once the menu's request has returned.
		assertTrue(Harness.waitFor(() -> Harness.shows(left, R.id.message_point)));
		assertEquals("修改密码", text(left, R.id.xiugaimima));
		Harness.click(left, R.id.password_change);
		assertEquals("ForgetPasswordSelect", started());
		// The test relies on an API listing of messages marking them read, after which a fresh
		// menu hides the dot.
		Harness.post("message/list", "token", token);
		long dispatchers = Harness.dispatchers();
		Activity left2 = menu();
		Harness.idle(500);
		assertFalse(Harness.shows(left2, R.id.message_point));
		menu();
		assertEquals(dispatchers, Harness.dispatchers());	// the openings share the app's request queue
	}

	@Test
	public void messagesListExpandAndDelete() throws Exception {
		String token = Harness.loggedIn("17000000010", "abc123");
		Activity left = menu();
		Harness.click(left, R.id.message_center);
		Activity center = Harness.next(left);
		final ListView list = (ListView) center.findViewById(R.id.message_center_listview);
		// Waits until the list holds the two messages the server gives this account.
		assertTrue(Harness.waitFor(() -> list.getChildCount() == 2));
		View row = list.getChildAt(0);
		String title = ((TextView) row.findViewById(R.id.MessageTitle)).getText().toString();
		// Tapping chakannow expands the row, and its detail text matches the brief message.
		row.findViewById(R.id.chakannow).performClick();
		assertTrue(row.findViewById(R.id.chakannow_detal).getVisibility() == View.VISIBLE);
		assertEquals(((TextView) row.findViewById(R.id.BriefMessage)).getText().toString(),
				((TextView) row.findViewById(R.id.guanggao)).getText().toString());

		// slide the first row to the left, then tap its delete holder
		long t = SystemClock.uptimeMillis();
		// A DOWN at x 300, then MOVEs left in 20-pixel steps to 20 with rising times, then an UP
		// at 20: a purely horizontal 280-pixel drag on the first row.
		int y = row.getTop() + 5;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		for (int x = 280; x >= 20; x -= 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 20, y, 0));
		assertTrue(row.getScrollX() > 0);
		// Tapping the revealed holder deletes the message; the server then lists one message, and
		// not the one whose title was noted.
		row.findViewById(R.id.right_holder).performClick();
		assertTrue(toast("删除成功"));
		assertTrue(center.isFinishing());
		JSONArray left2 = Harness.post("message/list", "token", token).getJSONObject("data").getJSONArray("list");
		assertEquals(1, left2.length());
		assertFalse(title.equals(left2.getJSONObject(0).getString("msg_title")));
	}

	@Test
	public void helpPagesOpenWithTitleAndUrl() throws Exception {
		Harness.loggedIn("17000000011", "abc123");
		Activity left = menu();
		Harness.click(left, R.id.help);
		// Each help link must open WebView_HelpActivity, whose title, loaded URL and served page
		// assertHelp checks.
		assertHelp(left, "帮助", "/app/help/index.html");
		Harness.click(left, R.id.aboutUs);
		Activity about = Harness.next(left);
		assertEquals("关于我们", text(about, R.id.title_text));
		// Parallel arrays for the About screen's four links.
		int[] ids = {R.id.callus, R.id.versonmessage, R.id.useragreement, R.id.privaterules};
		String[] titles = {"联系我们", "版本信息", "用户协议", "隐私条款"};
		String[] pages = {"/app/about/contact.html", "/app/about/androidversion.html", "/app/service/useragreement.html", "/app/service/privacypolicy.html"};
		for (int i = 0; i < ids.length; i++) {
			Harness.click(about, ids[i]);
			assertHelp(about, titles[i], pages[i]);
		}
		Harness.click(left, R.id.coupon);
		Activity coupon = Harness.next(left);
		Harness.click(coupon, R.id.rule_coupon);
		assertHelp(coupon, "优惠券使用规则", "/app/service/rules.html");
		// The bank-card screen is started directly with an empty intent.
		Activity add = Harness.start(AddBankCardActivity.class, new Intent());
		Harness.click(add, R.id.xieyi);
		assertHelp(add, "用户协议", "/app/service/useragreement.html");

		// a guest: the home guide page and the registration agreement
		login().edit().putString("logintoken", "").commit();
		Activity main = Harness.launch();
		// A guest sees the guide view on the home screen, and tapping it opens the guide page.
		assertTrue(Harness.waitFor(() -> Harness.shows(main, R.id.FirstView)));
		Harness.click(main, R.id.FirstView);
		assertHelp(main, "使用指南", "/app/help/guidance.html");
		Activity regist = Harness.start(Regist.class, new Intent());
		Harness.click(regist, R.id.xieyi);
		assertHelp(regist, "用户协议", "/app/service/useragreement.html");
	}

	static void assertHelp(Activity from, String title, String page) throws Exception {
		Activity web = Harness.next(from);
		assertTrue(web instanceof WebView_HelpActivity);
		assertEquals(title, text(web, R.id.title_text));
		// The loaded URL must end with the expected path and equal the helpBean extra the screen
		// was started with.
		String url = shadowOf((WebView) web.findViewById(R.id.webview_help)).getLastLoadedUrl();
		assertTrue(url, url.endsWith(page));
		assertEquals(url, web.getIntent().getStringExtra("helpBean"));
		// The \A delimiter makes next() return the whole stream as one string.
		String html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();	// the page the server gives
		// The page's title must equal the screen's title, tying the server page to the app label.
		assertTrue(html, html.contains("<title>" + title + "</title>"));
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void registerRefusesBadInput() throws Exception {
		backend.Backend.start();
		Activity regist = Harness.start(Regist.class, new Intent());
		Harness.click(regist, R.id.send_checkNum);
		// Checked at once without waiting, since a missing phone is refused before any request.
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		Harness.type(regist, R.id.phone_regist, "17000000012");
		Harness.click(regist, R.id.send_checkNum);
		assertTrue(toast("发送成功 请稍后"));
		String code = backend.Backend.lastSms("17000000012");
		Harness.type(regist, R.id.password_regist, "abc123");
		Harness.type(regist, R.id.checkNum_regist, code);
		Harness.click(regist, R.id.regist_regist);
		// Sign-up is refused until the agreement box is ticked.
		assertEquals("请阅读《储油宝用户协议》并同意", ShadowToast.getTextOfLatestToast());
		Harness.click(regist, R.id.checkBox_regist);
		// Empty and letters-only passwords both break the digits-and-letters rule; resetting
		// before each try ensures the toast checked comes from that try.
		String[] weak = {"", "abcdef"};
		for (String w : weak) {
			ShadowToast.reset();
			Harness.type(regist, R.id.password_regist, w);
			Harness.click(regist, R.id.regist_regist);
			assertEquals(w, "密码必须要6-18位数字字母组合", ShadowToast.getTextOfLatestToast());
		}
		Harness.type(regist, R.id.password_regist, "abc123");
		// Picks a code that is sure to differ from the one sent.
		Harness.type(regist, R.id.checkNum_regist, code.equals("000000") ? "111111" : "000000");
		Harness.click(regist, R.id.regist_regist);
		assertTrue(toast("验证码错误"));
		// A ten-digit phone is refused with no server call, so the toast is checked without
		// waiting.
		Harness.type(regist, R.id.phone_regist, "1700000001");
		Harness.click(regist, R.id.regist_regist);
		assertEquals("请检查您的手机号是否有误", ShadowToast.getTextOfLatestToast());
		assertFalse(regist.isFinishing());
		// None of the attempts created the account.
		assertFalse(canLogin("17000000012", "abc123"));
	}

	@Test
	public void loginAndPasswordRules() throws Exception {
		String token = Harness.loggedIn("17000000013", "abc123");
		Activity loginScreen = Harness.start(LoginActivity.class, new Intent());
		// An empty phone and then an empty password are each refused with their own toast.
		typeLogin(loginScreen, "", "abc123");
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		typeLogin(loginScreen, "17000000013", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		Activity change = Harness.start(ForgetPasswordActivity.class, new Intent());
		// Each row holds a new password, its confirmation and the expected text; these two rules
		// report in the notice dialog, not a toast.
		String[][] cases = {{"abc12", "abc12", "密码不可少于6位"}, {"abc123", "abc124", "两次密码输入不一致"}};
		for (String[] c : cases) {
			Harness.type(change, R.id.newpass1, c[0]);
			Harness.type(change, R.id.newpass2, c[1]);
			Harness.click(change, R.id.find_password);
			assertEquals(c[2], dialogText(R.id.tixing));
		}
		Harness.type(change, R.id.oldpass, "abc123");
		// Seven letters pass the length and match checks but fail the digits-and-letters rule.
		Harness.type(change, R.id.newpass1, "abcdefg");
		Harness.type(change, R.id.newpass2, "abcdefg");
		Harness.click(change, R.id.find_password);
		assertEquals("密码必须要6-18位数字字母组合", ShadowToast.getTextOfLatestToast());
		// A wrong old password is refused by the server and leaves the token and the password as
		// they were.
		Harness.type(change, R.id.oldpass, "nope123");
		Harness.type(change, R.id.newpass1, "xyz789");
		Harness.type(change, R.id.newpass2, "xyz789");
		Harness.click(change, R.id.find_password);
		assertTrue(toast("密码修改失败,原密码错误"));
		assertEquals(token, login().getString("logintoken", ""));
		assertTrue(canLogin("17000000013", "abc123"));

		// ResetPhoneActivity is handed phone and code in the intent, skipping the SMS step; its
		// messages are worded differently from the change screen's.
		Intent i = new Intent().putExtra("phone", "17000000013").putExtra("code", "000000");
		Activity reset = Harness.start(ResetPhoneActivity.class, i);
		Harness.type(reset, R.id.enternewpassword, "new222");
		Harness.type(reset, R.id.enternewpasswordsure, "new223");
		Harness.click(reset, R.id.resetpasswordenter);
		assertEquals("两次密码输入必须一致", ShadowToast.getTextOfLatestToast());
		Harness.type(reset, R.id.enternewpassword, "newnew");
		Harness.type(reset, R.id.enternewpasswordsure, "newnew");
		Harness.click(reset, R.id.resetpasswordenter);
		assertEquals("密码必须要6到18位数字和字母组合", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recoveryRefusesUnknownPhoneAndBadCode() throws Exception {
		register("17000000014", "abc123");
		Activity phone = Harness.start(ForgetPasswordNoLoginPhone.class, new Intent());
		Harness.click(phone, R.id.sendcode);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		Harness.type(phone, R.id.forgetPhoneNumber, "17000000099");
		Harness.click(phone, R.id.sendcode);
		// An unregistered phone is refused after a server reply, hence the waiting check.
		assertTrue(toast("请检查您的手机号是否有误"));
		Harness.type(phone, R.id.forgetPhoneNumber, "17000000014");
		Harness.click(phone, R.id.sendcode);
		String code = backend.Backend.lastSms("17000000014");
		// Again a code sure to differ from the one sent.
		Harness.type(phone, R.id.forgetPhoneCode, code.equals("000000") ? "111111" : "000000");
		Harness.click(phone, R.id.forgetphone_enter);
		assertTrue(toast("验证码错误"));
		assertFalse(phone.isFinishing());

		Activity email = Harness.start(ForgetPasswordNoLoginEmail.class, new Intent());
		Harness.type(email, R.id.email, "nobody@mail.example");
		Harness.click(email, R.id.sendpasslink);
		// An unbound email is refused, and the screen stays open.
		assertTrue(toast("该邮箱未绑定账号"));
		assertFalse(email.isFinishing());
		// None of these attempts changed the password.
		assertTrue(canLogin("17000000014", "abc123"));
	}

	@Test
	public void staleTokenSendsToLoginAndNewLoginWorks() throws Exception {
		String stale = Harness.loggedIn("17000000015", "abc123");
		assertTrue(canLogin("17000000015", "abc123"));	// a login elsewhere ends this one
		Activity main = Harness.launch();
		// Launching with the stale token shows the timeout toast, clears the app's token and leads
		// to the login screen.
		assertTrue(Harness.waitFor(() -> ShadowToast.showedToast("登陆超时，请重新登录！")));
		assertEquals("", ((AppGlobal) main.getApplication()).getToken());
		Activity loginScreen = Harness.next(main);
		assertTrue(loginScreen instanceof LoginActivity);
		typeLogin(loginScreen, "17000000015", "abc123");
		assertTrue(Harness.waitFor(loginScreen::isFinishing));
		String fresh = login().getString("logintoken", "");
		// The new login yields a different token, which the server accepts.
		assertFalse(fresh.equals(stale));
		assertEquals("0", Harness.post("message/newlist", "token", fresh).getString("code"));

		// a stale token on the security screens is refused with the server's word
		login().edit().putString("logintoken", stale).commit();
		// With the stale token put back in preferences, binding an email shows the server's
		// message in the notice dialog and sends no mail.
		Activity bind = Harness.start(BindSafeEmail.class, new Intent());
		Harness.type(bind, R.id.safeEmailnumber, "u15@mail.example");
		Harness.type(bind, R.id.safeEmailloginpass, "abc123");
		Harness.click(bind, R.id.bindemail_sure);
		assertTrue(Harness.waitFor(() -> "无效的Token".equals(dialogText(R.id.tixing))));
		assertNull(backend.Backend.lastMail("u15@mail.example"));
	}
}
