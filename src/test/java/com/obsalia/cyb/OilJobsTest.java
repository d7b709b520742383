/*
 * Robolectric tests that drive the oil-storage screens of a launched app and check what they show
 * against the test server's records. Each test logs a phone number in through Harness and may seed
 * orders, coupons or card recharges straight through the server API. It then launches the app,
 * follows each screen it starts with started, and checks texts, toasts and dialogs. Static helpers
 * open the buy screen, pick a city, grade, period and coupon, and submit with a payment channel.
 * The static PaymentActivity.result decides what the payment screen reports back, and unpaid
 * resets it after every test.
 */
package com.obsalia.cyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pingplusplus.android.PaymentActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

/** Buying and storing oil, coupons, oil-card recharge, this month's usable oil and the storage history, from the app's start. */
@RunWith(AppRunner.class)
public class OilJobsTest {

	/**
	 * PaymentActivity.result is static and outlives each test, so it is put back to cancel; the
	 * unpaid-order test depends on the payment screen answering cancel rather than a success left
	 * by an earlier test.
	 */
	@After
	public void unpaid() {
		PaymentActivity.result = "cancel";
		Harness.apiOnlyOverHttps();
	}

	/** Logs the phone in (when given) and starts the app past the first-run intro, on the home tab. */
	static Activity home(String phone) throws Exception {
		if (phone != null) {
			Harness.loggedIn(phone, "abc123");
		}
		// commit writes synchronously, so the cleared first-run flag is in place before the launch
		// reads the config preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putBoolean("isfirstrun", false).commit();
		Activity main = Harness.launch();
		// Gives the home tab time to load before callers read its views.
		Harness.idle(500);
		return main;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Activity started(Activity from, Class<?> screen) {
		// Only peeks, so the intent stays queued for Harness.next; the assertions fail when
		// nothing was started or a different screen was.
		Intent intent = shadowOf(from).peekNextStartedActivity();
		assertNotNull("nothing started from " + from, intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Harness.next(from);
	}

	/** The first shown TextView under v whose text starts with s. */
	static TextView find(View v, String s) {
		// Depth-first, testing the view before its children, so the earliest match in layout order
		// wins; null when nothing matches.
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(s)) {
			return (TextView) v;
		}
		// For a ListView only its current child views are searched, which is why loadMore scrolls
		// before looking for its footer.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i), s);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	static String dialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert dialog has been shown or the latest one is dismissed; otherwise the
		// message in the app's tixing view.
		return d != null && d.isShowing() ? ((TextView) d.findViewById(R.id.tixing)).getText().toString() : null;
	}

	/** Opens the buy screen from the home tab and waits for the server's products. */
	static Activity buyScreen(Activity main) throws Exception {
		Harness.click(main, R.id.btnGoReserves);
		final Activity cash = started(main, CashReservesActivity.class);
		// The submit label gains its price only after the products arrive, so waiting on it marks
		// the screen as ready.
		assertTrue(Harness.waitFor(() -> text(cash, R.id.btnSubmit).startsWith("支付  ￥")));
		return cash;
	}

	/** Scrolls to the end of an XListView and taps its footer. */
	static void loadMore(ListView list) {
		// Scrolls one list height at a time, at most 20 times, until the last adapter row (the
		// footer) has a child view that find can reach.
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; i++) {
			list.scrollListBy(list.getHeight());
			Harness.idle(50);
		}
		find(list, "查看更多").performClick();
	}

	/** Drags the slider to its right end: the largest monthly litres. */
	static void slideToEnd(Activity cash) {
		View slider = cash.findViewById(R.id.rsv_large);
		long t = SystemClock.uptimeMillis();
		// x is the slider's right edge and y its vertical middle; a down and an up at that point
		// set the end value, 200 L in the purchase test.
		float x = slider.getWidth(), y = slider.getHeight() / 2f;
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
		Harness.idle(100);
	}

	/** Submits the order and picks the payment channel (wx, alipay, btUnionPay) in the popup. */
	static void submit(Activity cash, int channel) {
		Harness.click(cash, R.id.btnSubmit);
		// The channel chooser is a PopupWindow, taken as the latest one the application has shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(channel).performClick();
		Harness.idle(300);
	}

	/** Opens the coupon list in pick mode from the buy screen and taps the coupon of that amount. */
	static Activity pickCoupon(Activity cash, final String amount) throws Exception {
		Harness.click(cash, R.id.layMyCouponsInfo);
		final Activity coupons = started(cash, CouponActivity.class);
		final ListView list = (ListView) coupons.findViewById(R.id.coupon_listview);
		// More than two rows means at least one coupon besides the list's header and footer rows
		// (a full page counts 10 + 2).
		assertTrue(Harness.waitFor(() -> list.getAdapter().getCount() > 2));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Only CouponBean items are compared, which skips the header and footer rows; every
			// coupon of that amount is clicked.
			if (item instanceof com.obsalia.bean.CouponBean && ((com.obsalia.bean.CouponBean) item).getAmount().equals(amount)) {
				list.performItemClick(null, i, i);
			}
		}
		Harness.idle(100);
		return coupons;
	}

	@Test
	public void buysOilWithCouponAndPays() throws Exception {
		Activity main = home("18000000001");
		Activity cash = buyScreen(main);
		Harness.click(cash, R.id.linearLayout_d);
		final Activity city = started(cash, ChooseCityActivity.class);
		final ListView cities = (ListView) city.findViewById(R.id.listView_show);
		// Row 22 is 上海, as checked below; waiting for more than 22 rows makes sure that row
		// exists.
		assertTrue(Harness.waitFor(() -> cities.getAdapter().getCount() > 22));
		cities.performItemClick(null, 22, 22);
		Harness.returnResult(cash, city);
		Harness.idle(500);
		assertEquals("上海", text(cash, R.id.btn_choosecity2));
		// 95#, 200 L a month, 6 months: 上海 7.82 - 0.23 = 7.59 a litre, 1200 L
		Harness.click(cash, R.id.txt4);
		slideToEnd(cash);
		assertEquals("200", text(cash, R.id.textView_save));
		AdapterView<?> periods = (AdapterView<?>) cash.findViewById(R.id.cash_gv);
		// Grid item 1 is the 6-month period: 7.59 × 200 L × 6 = 9108.00, and 0.23 × 1200 L =
		// 276.00 saved.
		periods.performItemClick(periods.getChildAt(1), 1, 1);
		assertEquals("7.82", text(cash, R.id.txtyuan_market));
		assertEquals("7.59", text(cash, R.id.txtyuan_cyb));
		assertEquals("共节省 276.00元", text(cash, R.id.txtsave_total));
		assertEquals("支付  ￥9108.00", text(cash, R.id.btnSubmit));
		// the 50 yuan coupon (orders of 2000 and more)
		Activity coupons = pickCoupon(cash, "50.00");
		// The pick screen finishes only when the coupon is accepted; 9108.00 − 50.00 = 9058.00.
		assertTrue(coupons.isFinishing());
		Harness.returnResult(cash, coupons);
		assertEquals("-50.00元", text(cash, R.id.txtCoupon));
		assertEquals("支付  ￥9058.00", text(cash, R.id.btnSubmit));
		// the order, paid with alipay: the test alone makes the provider pay
		submit(cash, R.id.alipay);
		assertTrue(Harness.waitFor(() -> shadowOf(cash).peekNextStartedActivity() != null));
		Intent pay = shadowOf(cash).peekNextStartedActivity();
		JSONObject charge = new JSONObject(pay.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
		// The charge amount is in fen: 9058.00 yuan × 100 = 905800.
		assertEquals(905800, charge.getInt("amount"));
		assertEquals("alipay", charge.getString("channel"));
		// The order is marked paid on the server before the payment screen reports success, so the
		// server already holds it as paid when the app hears the result.
		assertTrue(backend.Backend.markPaid(charge.getString("order_no")));
		PaymentActivity.result = "success";
		Activity provider = started(cash, PaymentActivity.class);
		Harness.returnResult(cash, provider);
		assertTrue(Harness.waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast())));
		// the stored oil on home: 200 L usable this month in 上海
		final Activity again = Harness.launch();
		assertTrue(Harness.waitFor(() -> "200.00".equals(text(again, R.id.txt_benyuekeyong))));
	}

	/** A paid order made on the server as the app makes it: 北京 92#, 50 L a month for 3 months, 1044.00 yuan. */
	static String storeOil(String token) throws Exception {
		// Posts the fields the buy screen sends, with an empty coupon id; the order number is
		// marked paid and returned so callers can look it up later.
		String no = Harness.post("ordermanage/createorder", "token", token, "channel", "wx", "product_id", "110201",
				"order_amount", "1044.0", "coupon_id", "", "order_from", "9").getJSONObject("data").getJSONObject("obj").getString("order_no");
		assertTrue(backend.Backend.markPaid(no));
		return no;
	}

	@Test
	public void ordersThatAreNotPaidStoreNothing() throws Exception {
		// a guest is sent to log in
		Activity cash = buyScreen(home(null));
		// With no login the submit button opens the login screen instead of the channel popup.
		Harness.click(cash, R.id.btnSubmit);
		started(cash, LoginActivity.class);
		// UnionPay without its plug-in asks for it and creates no order
		String token = Harness.loggedIn("18000000002", "abc123");
		cash = buyScreen(Harness.launch());
		submit(cash, R.id.btUnionPay);
		assertEquals("请先下载安装银联在线支付控件\n再使用银联支付功能", dialogText());
		assertEquals(null, shadowOf(cash).peekNextStartedActivity());
		// the provider's stand-in answers unpaid: the app says so, the order stays unpaid and no oil is stored
		submit(cash, R.id.wx);
		final Activity buy = cash;
		assertTrue(Harness.waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null));
		JSONObject charge = new JSONObject(shadowOf(cash).peekNextStartedActivity().getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
		// 1018.50 yuan, the buy screen's first price with no coupon, sent as 101850 fen.
		assertEquals(101850, charge.getInt("amount"));
		// PaymentActivity.result is not set to success here, so the payment screen answers cancel.
		Harness.returnResult(cash, started(cash, PaymentActivity.class));
		assertTrue(Harness.waitFor(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast())));
		// The server itself still reports the order as unpaid.
		assertEquals("订单未支付", Harness.post("ordermanage/checkorder", "token", token, "order_num", charge.getString("order_no")).getString("message"));
		Activity main = Harness.launch();
		Harness.click(main, R.id.keyongclick);
		started(main, ThisMonthUse.class);
		// The usable-oil screen opens, but only to show the no-stored-oil dialog.
		assertEquals("您还没有储油", dialogText());
	}

	@Test
	public void couponsAreBrowsedAndPaged() throws Exception {
		String token = Harness.loggedIn("18000000003", "abc123");
		// Three batches of coupons give 12 in all: a first page of 10 and a short page of 2 after
		// loadMore.
		for (int i = 0; i < 3; i++) {
			backend.Backend.giveCoupons("18000000003");
		}
		Activity main = home(null);
		Harness.click(main, R.id.couponclick);
		final Activity coupons = started(main, CouponActivity.class);
		final ListView list = (ListView) coupons.findViewById(R.id.coupon_listview);
		// 10 coupons plus the list's header and footer rows.
		assertTrue(Harness.waitFor(() -> list.getAdapter().getCount() == 10 + 2));
		assertNotNull(find(list, "订单满500.00元可用"));
		// the expiry reads on the 24-hour clock: in a zone where the first coupon ends at 15:xx
		JSONObject first = Harness.post("coupon/selectcoupon", "token", token, "size", "10").getJSONObject("data").getJSONArray("list").getJSONObject(0);
		// coupon_expiration / 3600 % 24 is the UTC hour h, and (39 − h) % 24 is the offset that
		// moves it to 15; e.g. h = 20 gives 19, and h = 3 gives 12, so 3 + 12 = 15.
		long offset = (39 - Long.parseLong(first.getString("coupon_expiration")) / 3600 % 24) % 24;
		TimeZone zone = TimeZone.getDefault();
		// Offsets over 14 are written as negative, since no GMT+15 or later zone exists; offset 19
		// becomes GMT-5, and 20 − 5 = 15.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (offset > 14 ? "-" + (24 - offset) : "+" + offset)));
		try {
			// getView builds a new row, so the expiry is formatted under the zone just set.
			View row = list.getAdapter().getView(1, null, list);
			assertTrue(((TextView) row.findViewById(R.id.ExpiryTime)).getText().toString().contains(" 15:"));
		} finally {
			// The default zone is process-wide, so it is restored even when the assertion fails.
			TimeZone.setDefault(zone);
		}
		// more: the list is asked again for 20 and shows the short last page
		loadMore(list);
		Harness.idle(500);
		// ListView.getCount is the count the list was laid out with, which shows that the short
		// last page is displayed and not only loaded.
		assertEquals(12 + 2, list.getCount());
		// tapping a coupon in browse mode picks nothing
		list.performItemClick(null, 1, 1);
		assertFalse(coupons.isFinishing());
		Harness.click(coupons, R.id.rule_coupon);
		// getNextStartedActivity removes the intent it returns from the queue.
		Intent rules = shadowOf(coupons).getNextStartedActivity();
		assertEquals(WebView_HelpActivity.class.getName(), rules.getComponent().getClassName());
		assertEquals("优惠券使用规则", rules.getStringExtra("title"));
		// the side menu's coupons
		Harness.click(main, R.id.btnCeHua);
		Activity left = started(main, LeftActivity.class);
		Harness.click(left, R.id.coupon);
		final Activity again = started(left, CouponActivity.class);
		assertTrue(Harness.waitFor(() -> ((ListView) again.findViewById(R.id.coupon_listview)).getAdapter().getCount() == 10 + 2));
	}

	@Test
	public void couponsThatTheOrderDoesNotMeetCannotBePicked() throws Exception {
		String token = Harness.loggedIn("18000000004", "abc123");
		Activity cash = buyScreen(home(null));
		assertEquals("支付  ￥1018.50", text(cash, R.id.btnSubmit));
		// 50 off orders of 2000: refused for 1018.50
		Activity coupons = pickCoupon(cash, "50.00");
		// The list refuses the coupon with a toast and stays open.
		assertEquals("超过2000.00元可用", ShadowToast.getTextOfLatestToast());
		assertFalse(coupons.isFinishing());
		// and the server refuses it too
		assertEquals("订单满2000.00元可用", Harness.post("ordermanage/createorder", "token", token, "channel", "wx", "product_id", "110101",
				"order_amount", "968.5", "coupon_id", couponId(token, "50.00"), "order_from", "9").getString("message"));
		// a used coupon is not picked
		backend.Backend.markPaid(Harness.post("ordermanage/createorder", "token", token, "channel", "wx", "product_id", "110201",
				"order_amount", "1024.0", "coupon_id", couponId(token, "20.00"), "order_from", "9").getJSONObject("data").getJSONObject("obj").getString("order_no"));
		Activity used = pickCoupon(buyScreen(Harness.launch()), "20.00");
		assertFalse(used.isFinishing());
		// with every coupon used, the buy screen offers none
		for (String[] use : new String[][] {{"50.00", "310404", "2260.00"}, {"10.00", "110201", "1034.00"}}) {
			backend.Backend.markPaid(Harness.post("ordermanage/createorder", "token", token, "channel", "wx", "product_id", use[1],
					"order_amount", use[2], "coupon_id", couponId(token, use[0]), "order_from", "9").getJSONObject("data").getJSONObject("obj").getString("order_no"));
		}
		Activity none = buyScreen(Harness.launch());
		// The no-coupon image appears once the products have loaded.
		assertTrue(Harness.waitFor(() -> Harness.shows(none, R.id.title_imgyhq)));
		Harness.click(none, R.id.txt2);	// another grade sets up its prices again
		assertTrue(Harness.shows(none, R.id.title_imgyhq));
		// Pricing the other grade again leaves the coupon line hidden.
		assertFalse(Harness.shows(none, R.id.textView2));
	}

	/**
	 * Looks the coupon up by its amount text among the first 10 the server returns; an empty id
	 * when none matches.
	 */
	static String couponId(String token, String amount) throws Exception {
		org.json.JSONArray list = Harness.post("coupon/selectcoupon", "token", token, "size", "10").getJSONObject("data").getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("coupon_amount").equals(amount)) {
				return list.getJSONObject(i).getString("id");
			}
		}
		return "";
	}

	@Test
	public void oilCardRechargeStoresOil() throws Exception {
		Activity main = home("18000000005");
		Harness.click(main, R.id.imgCardId);
		Activity card = started(main, CardRechargeActivity.class);
		Harness.type(card, R.id.etCardNo, "6200000000000001");
		Harness.type(card, R.id.etPwdNo, "100001");
		Harness.click(card, R.id.storeoil_now);
		assertTrue(Harness.waitFor(() -> shadowOf(card).peekNextStartedActivity() != null));
		// A valid card opens the success screen, whose order number is CZ followed by the card
		// number.
		Activity success = started(card, PaySuccess.class);
		assertEquals("CZ6200000000000001", text(success, R.id.pay_getOilOrderId));
		assertEquals("恭喜您获得了150.0升油", text(success, R.id.txtOil));
		final Activity again = Harness.launch();
		// The card's 150 L shows on home as 50.00 usable this month.
		assertTrue(Harness.waitFor(() -> "50.00".equals(text(again, R.id.txt_benyuekeyong))));
	}

	@Test
	public void wrongUsedOrEmptyCardsStoreNothing() throws Exception {
		String token = Harness.loggedIn("18000000006", "abc123");
		// This card is recharged through the API first, so the app's later try with it is refused
		// as used.
		Harness.post("saveoil/rechargebycard", "token", token, "card_num", "6200000000000004", "card_passwd", "100004");
		Activity main = home(null);
		Harness.click(main, R.id.imgCardId);
		Activity card = started(main, CardRechargeActivity.class);
		// A wrong password and the used card; each opens the failure screen, whose retry button
		// returns to the form.
		String[][] tries = {{"6200000000000002", "999999"}, {"6200000000000004", "100004"}};
		for (String[] t : tries) {
			Harness.type(card, R.id.etCardNo, t[0]);
			Harness.type(card, R.id.etPwdNo, t[1]);
			Harness.click(card, R.id.storeoil_now);
			final Activity c = card;
			assertTrue(Harness.waitFor(() -> shadowOf(c).peekNextStartedActivity() != null));
			Harness.click(started(card, PayFail.class), R.id.payfail_again);
		}
		// With the password cleared the app stops at its own dialog and starts nothing.
		Harness.type(card, R.id.etPwdNo, "");
		Harness.click(card, R.id.storeoil_now);
		assertTrue(Harness.waitFor(() -> "请输入卡号和密码".equals(dialogText())));
		assertEquals(null, shadowOf(card).peekNextStartedActivity());
		// Only the card recharged through the API stored oil.
		assertEquals(1, Harness.post("home/homeinfo", "token", token).getJSONObject("data").getJSONArray("list").length());
	}

	@Test
	public void thisMonthUseListsCitiesAndGrades() throws Exception {
		String token = Harness.loggedIn("18000000007", "abc123");
		// 北京 92# from storeOil, plus a card recharge that lands in 广东.
		storeOil(token);
		Harness.post("saveoil/rechargebycard", "token", token, "card_num", "6200000000000003", "card_passwd", "100003");
		Activity main = home(null);
		Harness.click(main, R.id.keyongclick);
		Activity use = started(main, ThisMonthUse.class);
		ListView list = (ListView) use.findViewById(R.id.listview_per);
		// One row per city.
		assertEquals(2, list.getAdapter().getCount());
		View beijing = list.getChildAt(0), guangdong = list.getChildAt(1);
		assertEquals("北京", ((TextView) beijing.findViewById(R.id.textView_per)).getText().toString());
		// Each row has a column per grade; the two cities' 50 L fall in different columns and the
		// empty column is hidden.
		assertFalse(beijing.findViewById(R.id.oil_per1).isShown());
		// replace drops the line break between figure and unit.
		assertEquals("50.00L", ((TextView) beijing.findViewById(R.id.oil_per2)).getText().toString().replace("\n", ""));
		assertEquals("广东", ((TextView) guangdong.findViewById(R.id.textView_per)).getText().toString());
		assertEquals("50.00L", ((TextView) guangdong.findViewById(R.id.oil_per1)).getText().toString().replace("\n", ""));
		assertFalse(guangdong.findViewById(R.id.oil_per2).isShown());
	}

	@Test
	public void historyIsPaged() throws Exception {
		String token = Harness.loggedIn("18000000008", "abc123");
		String last = null;
		// Twelve paid orders; last keeps the newest order number, which must be on the first page.
		for (int i = 0; i < 12; i++) {
			last = storeOil(token);
		}
		Activity main = home(null);
		Harness.click(main, R.id.btnCeHua);
		Activity left = started(main, LeftActivity.class);
		Harness.click(left, R.id.search);
		final Activity history = started(left, OilStorageListActivity.class);
		final ListView list = (ListView) history.findViewById(R.id.lvaddressId);
		assertTrue(Harness.waitFor(() -> list.getAdapter().getCount() == 10 + 2));
		assertNotNull(find(list, last));
		loadMore(list);
		// The second page adds the 2 remaining orders.
		assertTrue(Harness.waitFor(() -> list.getAdapter().getCount() == 12 + 2));
		Harness.idle(300);
		assertEquals(12 + 2, list.getCount());
		// Further taps find no more orders and toast 暂无更多数据, leaving 12 orders plus header and
		// footer.
		loadMore(list);
		Harness.idle(500);
		loadMore(list);
		assertTrue(Harness.waitFor(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(14, list.getCount());
	}
}
