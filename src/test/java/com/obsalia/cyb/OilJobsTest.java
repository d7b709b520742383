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

/** Buying and storing oil, coupons, oil-card recharge, this month's usable oil and the storage history, from the app's start. */
@RunWith(AppRunner.class)
public class OilJobsTest {

	@After
	public void unpaid() {
		PaymentActivity.result = "cancel";
	}

	/** Logs the phone in (when given) and starts the app past the first-run intro, on the home tab. */
	static Activity home(String phone) throws Exception {
		if (phone != null) {
			Harness.loggedIn(phone, "abc123");
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putBoolean("isfirstrun", false).commit();
		Activity main = Harness.launch();
		Harness.idle(500);
		return main;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Activity started(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).peekNextStartedActivity();
		assertNotNull("nothing started from " + from, intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Harness.next(from);
	}

	/** The first shown TextView under v whose text starts with s. */
	static TextView find(View v, String s) {
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(s)) {
			return (TextView) v;
		}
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
		return d != null && d.isShowing() ? ((TextView) d.findViewById(R.id.tixing)).getText().toString() : null;
	}

	/** Opens the buy screen from the home tab and waits for the server's products. */
	static Activity buyScreen(Activity main) throws Exception {
		Harness.click(main, R.id.btnGoReserves);
		final Activity cash = started(main, CashReservesActivity.class);
		assertTrue(Harness.waitFor(() -> text(cash, R.id.btnSubmit).startsWith("支付")));
		return cash;
	}

	/** Drags the slider to its right end: the largest monthly litres. */
	static void slideToEnd(Activity cash) {
		View slider = cash.findViewById(R.id.rsv_large);
		long t = SystemClock.uptimeMillis();
		float x = slider.getWidth(), y = slider.getHeight() / 2f;
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
		Harness.idle(100);
	}

	/** Submits the order and picks the payment channel (wx, alipay, btUnionPay) in the popup. */
	static void submit(Activity cash, int channel) {
		Harness.click(cash, R.id.btnSubmit);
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
		assertTrue(Harness.waitFor(() -> list.getAdapter().getCount() > 2));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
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
		periods.performItemClick(periods.getChildAt(1), 1, 1);
		assertEquals("7.82", text(cash, R.id.txtyuan_market));
		assertEquals("7.59", text(cash, R.id.txtyuan_cyb));
		assertEquals("共节省 276.00元", text(cash, R.id.txtsave_total));
		assertEquals("支付  ￥9108.00", text(cash, R.id.btnSubmit));
		// the 50 yuan coupon (orders of 2000 and more)
		Activity coupons = pickCoupon(cash, "50.00");
		assertTrue(coupons.isFinishing());
		Harness.returnResult(cash, coupons);
		assertEquals("-50.00元", text(cash, R.id.txtCoupon));
		assertEquals("支付  ￥9058.00", text(cash, R.id.btnSubmit));
		// the order, paid with alipay: the test alone makes the provider pay
		submit(cash, R.id.alipay);
		assertTrue(Harness.waitFor(() -> shadowOf(cash).peekNextStartedActivity() != null));
		Intent pay = shadowOf(cash).peekNextStartedActivity();
		JSONObject charge = new JSONObject(pay.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
		assertEquals(905800, charge.getInt("amount"));
		assertEquals("alipay", charge.getString("channel"));
		assertTrue(backend.Backend.markPaid(charge.getString("order_no")));
		PaymentActivity.result = "success";
		Activity provider = started(cash, PaymentActivity.class);
		Harness.returnResult(cash, provider);
		assertTrue(Harness.waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast())));
		// the stored oil on home: 200 L usable this month in 上海
		final Activity again = Harness.launch();
		assertTrue(Harness.waitFor(() -> "200.00".equals(text(again, R.id.txt_benyuekeyong))));
	}
}
