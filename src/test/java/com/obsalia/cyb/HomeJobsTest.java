/*
 * Drives the app's start screen and home tab through Harness in Robolectric: each test launches
 * the app against the backend replacement, feeds it clicks, results, pushes and connectivity
 * broadcasts, and then checks views, toasts, preferences, notifications and started intents. The
 * static helpers carry the shared steps: store buys and pays for oil through the API, push and
 * network imitate the push SDK and the connection state, and updateDialog, withText and field find
 * what the app shows or keeps in private fields. Because AppRunner keeps one backend state for
 * every test, each test logs in with its own phone number. After each test the system properties
 * that tests set are cleared and any plain-HTTP API call fails the test.
 */
package com.obsalia.cyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalia.application.AppGlobal;
import com.obsalia.bean.AllCityBean;
import com.obsalia.citylist.CityItem;
import com.obsalia.citylist.ContactItemComparator;
import com.obsalia.service.UpdateService;
import com.obsalia.utils.CustomDialog;
import com.obsalia.utils.FileUtil;
import com.obsalia.utils.RoundProgressBar;
import com.obsalia.view.PinyinComparator;
import com.obsalia.view.SideBar;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;

/** Jobs of the start and the home tab: intro, dashboard, ad, city choice, update, push, network state, exit. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest {

	/**
	 * Plain password shared by every test user; loggedIn sends only its MD5 hash, as the app does.
	 */
	static final String PW = "pw123456";

	/**
	 * Runs after every test: tests set these two properties to steer the located city and the
	 * server's version, and all tests share one JVM, so a value left behind would change the next
	 * test.
	 */
	@After
	public void clearProperties() {
		System.clearProperty("location.city");
		System.clearProperty("backend.version");
	}

	/**
	 * Harness takes the backend's list of plain-HTTP calls when it checks, so each test is judged
	 * only by the calls made since the previous test ended.
	 */
	@After
	public void apiOnlyOverHttps() {
		Harness.apiOnlyOverHttps();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Throws if the view is missing or is not a TextView; textIs checks for null first, so it can
	 * be polled in waitFor before the screen has built the view.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean textIs(Activity a, int id, String s) {
		return a.findViewById(id) != null && s.equals(text(a, id));
	}

	/** Buys a product for the user and has the payment provider confirm it: the server stores the oil. */
	static void store(String token, String productId, String amount) throws Exception {
		// The reply is expected to carry code "0" on success; the whole reply is the assertion
		// message, so a refused order shows the server's reason.
		JSONObject o = Harness.post("ordermanage/createorder", "token", token, "product_id", productId,
				"order_amount", amount, "channel", "alipay");
		assertEquals(o.toString(), "0", o.getString("code"));
		// The order number comes from data.obj.order_no of the reply; markPaid must accept it,
		// otherwise the oil is never stored and the home checks would fail later for a less clear
		// reason.
		assertTrue(backend.Backend.markPaid(o.getJSONObject("data").getJSONObject("obj").getString("order_no")));
	}

	/**
	 * getDeclaredField looks only at the object's own class, so a field that the class inherits
	 * throws NoSuchFieldException here.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Walks every dialog Robolectric recorded and returns the first CustomDialog that is still
	 * showing, or null; a dialog that was shown and then dismissed does not count.
	 */
	static CustomDialog updateDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof CustomDialog && d.isShowing()) {
				return (CustomDialog) d;
			}
		}
		return null;
	}

	/**
	 * Depth-first search in child order: returns the first TextView whose whole text equals s, or
	 * null when the tree has none.
	 */
	static View withText(View v, String s) {
		if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), s);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Delivers a push as the push SDK does: a broadcast to the app, which the manifest's receiver takes. */
	static void push(Intent intent) {
		// The category is added to the intent passed in, so the caller's intent is changed too;
		// the receiver registered for the app's package name then takes it.
		app().sendBroadcast(intent.addCategory(app().getPackageName()));
	}

	/**
	 * Only replaces the active network info with a Wi-Fi entry; no broadcast is sent, so tests
	 * that need the app to react also send CONNECTIVITY_ACTION themselves.
	 */
	static void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, up, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void introDoesNotComeBackAfterItWasSeen() throws Exception {
		Activity main = Harness.launch();
		Activity intro = Harness.next(main);
		assertTrue(intro instanceof FirstRunActivity);
		// Finishing the intro and handing its result to main is what marks it as seen; the second
		// launch below must then start something other than FirstRunActivity, or nothing at all.
		Harness.click(intro, R.id.first_run_start);
		Harness.returnResult(main, intro);
		Activity again = Harness.launch();
		Intent started = shadowOf(again).getNextStartedActivity();
		assertTrue(started == null || !FirstRunActivity.class.getName().equals(started.getComponent().getClassName()));
		assertTrue(Harness.waitFor(() -> Harness.shows(again, R.id.FirstView)));
	}

	@Test
	public void guestHomeShowsGuideAndLocatedCity() throws Exception {
		// Set before launch, so the located city is ready when home first asks for it.
		System.setProperty("location.city", "上海");
		Activity main = Harness.launch();
		assertTrue(Harness.waitFor(() -> textIs(main, R.id.btn_choosecity, "上海")));
		// For a guest the city bar stays disabled, so no city list can be opened from home.
		assertFalse(main.findViewById(R.id.layout_main).isEnabled());
		assertTrue(Harness.shows(main, R.id.FirstView));
		Harness.click(main, R.id.FirstView);
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals(WebView_HelpActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("http://weixin.fuelapp.example/app/help/guidance.html", help.getStringExtra("helpBean"));
	}

	@Test
	public void homeShowsStoredOilUsableOilAndCouponsFromServer() throws Exception {
		// Each test uses its own phone number because the shared backend keeps users and orders
		// from earlier tests.
		String token = Harness.loggedIn("16000000002", PW);
		store(token, "110201", "1044.00");	// 北京 92#, 50 L a month for 3 months
		Activity main = Harness.launch();
		assertTrue(Harness.waitFor(() -> textIs(main, R.id.txt_benyuekeyong, "50.00")));
		assertEquals("3", text(main, R.id.txt_yijiesheng));
		assertEquals("北京", text(main, R.id.btn_choosecity));
		assertEquals("92", text(main, R.id.oilName_view1));
		RoundProgressBar gauge = (RoundProgressBar) main.findViewById(R.id.circle_seekbar);
		// Polled because the gauge's progress and text are private fields and may only reach their
		// final value some time after the text fields.
		assertTrue(Harness.waitFor(() -> Integer.valueOf(1000).equals(field(gauge, "progress"))));
		// 50 L a month for 3 months leaves 50 × 3 = 150 litres, formatted with two decimals as
		// "150.00".
		assertEquals(String.format("%.2f", 150.0), field(gauge, "text"));	// litres left
	}

	@Test
	public void adBannerShowsClosesAndOpensItsPage() throws Exception {
		Activity main = Harness.launch();
		assertTrue(Harness.waitFor(() -> Harness.shows(main, R.id.linearlayout_gg)));
		ImageView ad = (ImageView) main.findViewById(R.id.imageView_show);
		// Waits until a real bitmap of the served picture is decoded, checked by the colour of one
		// pixel, rather than accepting any drawable the ImageView holds.
		assertTrue(Harness.waitFor(() -> ad.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ad.getDrawable()).getBitmap().getPixel(1, 1) == 0xFF2E7D32));
		Harness.click(main, R.id.imageView_show);
		Activity page = Harness.next(main);
		assertTrue(page instanceof GgActivity);
		assertEquals("http://weixin.fuelapp.example/app/help/guidance.html", page.getIntent().getStringExtra("url"));
		assertEquals("http://weixin.fuelapp.example/app/help/guidance.html",
				shadowOf((android.webkit.WebView) page.findViewById(R.id.webview_help)).getLastLoadedUrl());
		// The close button hides the whole banner layout, not only the picture.
		Harness.click(main, R.id.imageView_gg);
		assertFalse(Harness.shows(main, R.id.linearlayout_gg));
	}

	@Test
	public void choosingAnOilCityReloadsHome() throws Exception {
		String token = Harness.loggedIn("16000000003", PW);
		// Two orders in two cities give the user two oil cities, so the city list on
		// ChoseCityActivity has two entries.
		store(token, "110201", "1044.00");	// 北京 92#, 50 L a month
		store(token, "310404", "2310.00");	// 上海 95#, 100 L a month
		Activity main = Harness.launch();
		assertTrue(Harness.waitFor(() -> textIs(main, R.id.txt_benyuekeyong, "100.00")));
		assertEquals("上海", text(main, R.id.btn_choosecity));
		Harness.click(main, R.id.layout_main);
		Activity chose = Harness.next(main);
		assertTrue(chose instanceof ChoseCityActivity);
		ListView list = (ListView) chose.findViewById(R.id.listView_show_ls);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("北京", list.getAdapter().getItem(0));
		// performItemClick with a null view still reaches the list's item listener, which finishes
		// the screen with its result.
		list.performItemClick(null, 0, 0);
		assertTrue(chose.isFinishing());
		// Only once main receives the result does it change the city and ask the server again,
		// which is why 50.00 is awaited afterwards.
		Harness.returnResult(main, chose);
		assertEquals("北京", text(main, R.id.btn_choosecity));
		assertTrue(Harness.waitFor(() -> textIs(main, R.id.txt_benyuekeyong, "50.00")));
		assertEquals("92", text(main, R.id.oilName_view1));
	}

	@Test
	public void choosingAProvinceFromTheFullListComesBack() throws Exception {
		System.setProperty("location.city", "广东");
		Activity main = Harness.launch();
		Harness.click(main, R.id.btnGoReserves);
		Activity cash = Harness.next(main);
		assertTrue(cash instanceof CashReservesActivity);
		Harness.click(cash, R.id.linearLayout_d);
		assertTrue(Harness.waitFor(() -> textIs(cash, R.id.txtyuan_market, "6.89")));	// 北京's price
		Harness.click(cash, R.id.txt2);	// another grade is picked before the city changes
		Activity choose = Harness.next(cash);
		assertTrue(choose instanceof ChooseCityActivity);
		ListView all = (ListView) choose.findViewById(R.id.listView_show);
		// Waits for the full province list of 31 entries, which arrives from the server after the
		// screen is shown.
		assertTrue(Harness.waitFor(() -> all.getAdapter().getCount() == 31));
		assertEquals("广东", text(choose, R.id.location_now));
		// locate again
		System.setProperty("location.city", "浙江");
		Harness.click(choose, R.id.location);
		assertEquals("浙江", text(choose, R.id.location_now));
		// the A to Z bar: S brings the first S province (山东) to the top
		SideBar bar = (SideBar) choose.findViewById(R.id.sidebar);
		// With the bar's height cut into letters.length equal bands, y falls halfway into band 18,
		// counted from zero, which the test expects to be S.
		float y = 18.5f / SideBar.letters.length * bar.getHeight();
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		Harness.idle(100);
		assertEquals("S", text(choose, R.id.floating_friends_header));
		// Position 21 is the first S entry in the sorted list, so jumping to S scrolls it to the
		// top.
		assertEquals(21, all.getFirstVisiblePosition());
		assertEquals("山东", ((com.obsalia.bean.AllCityBean) all.getAdapter().getItem(21)).cityName);
		// Lifting the finger ends the touch, so the bar's later state does not depend on a pressed
		// letter.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
		// search by pinyin, then pick
		Harness.type(choose, R.id.edittext_city, "shanghai");
		assertTrue(Harness.shows(choose, R.id.lineargone));
		ListView found = (ListView) choose.findViewById(R.id.listview);
		assertTrue(Harness.waitFor(() -> found.getAdapter().getCount() == 1));
		found.performItemClick(null, 0, 0);
		assertTrue(choose.isFinishing());
		// The chosen city's code is written to the application object before the screen finishes,
		// so other screens read it without the result intent.
		assertEquals("310000", ((AppGlobal) app()).getCityId());
		Harness.returnResult(cash, choose);
		assertEquals("上海", text(cash, R.id.btn_choosecity2));
		assertTrue(Harness.waitFor(() -> textIs(cash, R.id.txtyuan_market, "7.16")));	// 上海's price
		GridView periods = (GridView) cash.findViewById(R.id.cash_gv);
		java.util.Set<Object> once = new java.util.HashSet<Object>();
		for (int i = 0; i < periods.getAdapter().getCount(); i++) {
			once.add(periods.getAdapter().getItem(i));
		}
		// A HashSet keeps equal items only once, so the sizes match only when no period is listed
		// twice after the reload.
		assertEquals(once.size(), periods.getAdapter().getCount());	// each period once
		// history: the pick is remembered and read back on the next opening
		Activity reopened = Harness.start(ChooseCityActivity.class, new Intent());
		@SuppressWarnings("unchecked")
		java.util.List<com.obsalia.bean.History_Bean> history = (java.util.List<com.obsalia.bean.History_Bean>) field(reopened, "hisList");
		assertEquals("上海", history.get(0).getCityName());
		assertEquals("310000", history.get(0).getCityId());
		// the sort rules: two "#" provinces, or two items without an index key, are equal, and the order is symmetric
		AllCityBean a = new AllCityBean(), b = new AllCityBean();
		a.sortLetters = b.sortLetters = "#";
		assertEquals(0, new PinyinComparator().compare(a, b));
		ContactItemComparator items = new ContactItemComparator();
		assertEquals(0, items.compare(new CityItem("甲", null), new CityItem("乙", null)));
		assertEquals(-items.compare(new CityItem("甲", null), new CityItem("乙", "YI")), items.compare(new CityItem("乙", "YI"), new CityItem("甲", null)));
	}

	@Test
	public void newerVersionForcesUpdateAndAForeignPackageIsNotInstalled() throws Exception {
		// The server then reports version 20, which the launch check takes as newer and answers
		// with a forced update dialog.
		System.setProperty("backend.version", "20");
		Activity main = Harness.launch();
		assertTrue(Harness.waitFor(() -> updateDialog() != null));
		CustomDialog dialog = updateDialog();
		// A dialog that cannot be cancelled leaves the user only the update button.
		assertFalse(shadowOf(dialog).isCancelable());
		withText(dialog.getWindow().getDecorView(), "立即更新").performClick();
		assertTrue(main.isFinishing());
		Intent update = shadowOf(app()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertTrue(update.getStringExtra("down_url").endsWith("/download/update.apk"));
		// Robolectric records startService without running the service, so it is built and given
		// one start command here, with flags 0 and start id 1.
		Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(Harness.waitFor(() -> {
			Notification n = shadowOf(nm).getNotification(0);
			// The notification's RemoteViews are inflated to read the percentage text, since only
			// the inflated views hold it.
			View v = n == null ? null : n.contentView.apply(app(), null);
			return v != null && "100%".equals(((TextView) v.findViewById(R.id.notificationPercent)).getText().toString());
		}));
		Harness.idle(300);
		// the package is not signed like the app: deleted, no installer
		assertFalse(FileUtil.updateFile.exists());
		// When no installer is started, the queue is empty or holds some other intent, so both
		// cases pass.
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertTrue(next == null || !Intent.ACTION_VIEW.equals(next.getAction()));
		assertNull(shadowOf(nm).getNotification(R.mipmap.ic_launcher));
	}

	@Test
	public void pushNoticesHaveTheirEffect() throws Exception {
		Harness.launch();
		// Created before the pushes arrive so the receiver can write into the public downloads
		// directory.
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
		String img = "https://api.fuelapp.example/ad/welcome.png";
		// Three message types in one test: 1 carries an ad picture and its dates, 3 carries update
		// details, 2 carries a text shown as a notification.
		push(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE,
				"{\"type\":\"1\",\"imgurl\":\"" + img + "\",\"startTime\":\"2030-01-01\",\"endTime\":\"2030-02-01\"}"));
		push(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE,
				"{\"type\":\"3\",\"apkurl\":\"http://ad.example/new.apk\",\"apkinfo\":\"修复问题\",\"apkcode\":\"20\"}"));
		push(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE,
				"{\"type\":\"2\",\"info\":\"您的结算已到账\"}"));
		Harness.idle(200);
		SharedPreferences m = app().getSharedPreferences("mdata1", 0);
		assertEquals(img, m.getString("img", null));
		// The picture is saved under its URL with every slash removed, for example
		// "https:api.fuelapp.exampleadwelcome.png".
		assertTrue(Harness.waitFor(() -> app().getFileStreamPath(img.replace("/", "")).length() > 0));	// the pushed picture is fetched
		assertEquals("2030-01-01", m.getString("startTime", null));
		assertEquals("2030-02-01", m.getString("endTime", null));
		assertEquals("http://ad.example/new.apk", m.getString("apkurl", null));
		assertEquals("修复问题", m.getString("apkinfo", null));
		assertEquals("20", m.getString("apkcode", null));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The text notice of type 2 is posted with notification id 1.
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("您的结算已到账", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent opens = shadowOf(n.contentIntent).getSavedIntents()[0];
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
		// Opening a notification starts MainActivity and passes the alert text on as an extra of
		// the same name.
		push(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra("cn.jpush.android.ALERT", "hi"));
		Harness.idle(200);
		Intent opened = shadowOf(app()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("hi", opened.getStringExtra("cn.jpush.android.ALERT"));
	}

	@Test
	public void losingTheNetworkShowsTheBannerAndGettingItBackClearsIt() throws Exception {
		Activity main = Harness.launch();
		network(false);
		// Without this broadcast the app does not notice the changed network state.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Harness.idle(200);
		assertTrue(Harness.shows(main, R.id.txtSplashInfo));
		assertEquals("网络连接不可用", text(main, R.id.txtSplashInfo));
		assertEquals("网络断开连接", ShadowToast.getTextOfLatestToast());
		network(true);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Harness.idle(200);
		assertFalse(Harness.shows(main, R.id.txtSplashInfo));
		assertEquals("网络已经连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backTwiceLeavesAndBackOnceOnlyWarns() throws Exception {
		Activity main = Harness.launch();
		SecurityManager before = System.getSecurityManager();
		// checkPermission allows everything, so the manager can be swapped back in finally;
		// checkExit turns System.exit into an exception, so the JVM running the tests keeps going.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			assertFalse(main.isFinishing());
			// After 2.2 s of real time the next press counts as a first press again, so it warns
			// and does not leave.
			Thread.sleep(2200);	// the window passes: back once warns again
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertFalse(main.isFinishing());
			try {
				// The second press inside the window finishes main with RESULT_OK and calls
				// System.exit(0), which arrives here as the exception thrown above.
				main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			} catch (SecurityException exit) {
				assertEquals("exit 0", exit.getMessage());
			}
			assertTrue(main.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
		} finally {
			// Restored whatever happens, since a manager that blocks exit would affect every later
			// test.
			System.setSecurityManager(before);
		}
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void withoutAnOilCityTheCityComesFromLocationOrStaysUnnamed() throws Exception {
		// a user who stored no oil: located, no city list to choose from
		Harness.loggedIn("16000000005", PW);
		// This user stored no oil, so the server has no oil city and home falls back to the
		// located province.
		System.setProperty("location.city", "广东");
		Activity main = Harness.launch();
		assertTrue(Harness.waitFor(() -> textIs(main, R.id.btn_choosecity, "广东")));
		assertFalse(main.findViewById(R.id.layout_main).isEnabled());
		assertEquals("0", text(main, R.id.txt_benyuekeyong));
		assertEquals("3", text(main, R.id.txt_yijiesheng));
		// a guest without a location
		System.clearProperty("location.city");
		// A blank token makes the next launch behave as a guest's, without logging out through the
		// app.
		app().getSharedPreferences("loginok", 0).edit().putString("logintoken", "").commit();
		Activity guest = Harness.launch();
		assertTrue(Harness.waitFor(() -> textIs(guest, R.id.btn_choosecity, "")));
	}

	@Test
	public void withoutTheServerHomeStillShowsAndAProvincePickKeepsTheCity() throws Exception {
		Harness.loggedIn("16000000007", PW);
		String city = ((AppGlobal) app()).getCityId();
		// Stopped so every request fails; started again in finally because all later tests share
		// the same server.
		backend.Backend.stop();
		try {
			Activity main = Harness.start(MainActivity.class, new Intent());
			assertTrue(Harness.waitFor(() -> main.findViewById(R.id.btnGoReserves) != null));	// the home tab all the same
			main.findViewById(R.id.imgHome).performClick();
			main.findViewById(R.id.imgHome).performClick();	// the first new page is gone before its requests fail
			Harness.idle(500);
			assertEquals("登录失败 请重试", ShadowToast.getTextOfLatestToast());	// told by the page shown
			Activity choose = Harness.start(ChooseCityActivity.class, new Intent());
			Harness.type(choose, R.id.edittext_city, "shanghai");
			// The search matches names locally, so it still finds one result without the server.
			ListView found = (ListView) choose.findViewById(R.id.listview);
			assertTrue(Harness.waitFor(() -> found.getAdapter().getCount() == 1));
			found.performItemClick(null, 0, 0);	// no province list came, so no code for it
			assertTrue(choose.isFinishing());
			// No province list came from the server, so the pick has no code and the city code
			// stays as it was before.
			assertEquals(city, ((AppGlobal) app()).getCityId());
		} finally {
			backend.Backend.start();
		}
	}

	@Test
	public void noUpdateDialogWithoutNewerVersionOrWithoutNetwork() throws Exception {
		Harness.launch();
		// Gives the version check time to answer before the absence of a dialog is asserted.
		Harness.idle(500);
		assertNull(updateDialog());
		System.setProperty("backend.version", "20");
		// Without network the launch only warns and shows the banner, even though the server would
		// report a newer version.
		network(false);
		Activity offline = Harness.launch();
		Harness.idle(500);
		assertNull(updateDialog());
		assertEquals("当前未连接网络，请连接网络后再继续使用", ShadowToast.getTextOfLatestToast());
		assertTrue(Harness.shows(offline, R.id.txtSplashInfo));
	}

	@Test
	public void cityBarWithoutNetworkOnlyWarns() throws Exception {
		String token = Harness.loggedIn("16000000006", PW);
		store(token, "110201", "1044.00");
		Activity main = Harness.launch();
		assertTrue(Harness.waitFor(() -> main.findViewById(R.id.layout_main).isEnabled()));
		// Takes out what the launch itself started, so the assertNull below sees only what the
		// click started.
		shadowOf(main).getNextStartedActivity();
		network(false);
		// With the network marked down, the enabled city bar shows a toast instead of opening the
		// city list.
		Harness.click(main, R.id.layout_main);
		assertEquals("网络连接不可用", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
