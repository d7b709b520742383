package com.obsalia.cyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obsalia.utils.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Wallet, withdrawal, bank cards and the withdrawal password, driven from the app's start against the backend replacement. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletJobsTest {

	// ---------------------------------------------------------------- jobs

	@Test
	public void walletShowsBalanceFromTabAndMenu() throws Exception {
		String token = Harness.loggedIn("11000000001", "abc123");
		fund(token, "100.00");
		Activity main = home();
		Harness.click(main, R.id.imgAbout);
		Activity wallet = Harness.next(main);
		assertEquals(WalletActivity.class, wallet.getClass());
		assertTrue(Harness.waitFor(() -> text(wallet, R.id.yue_RMB).equals("￥100.00")));
		Harness.click(main, R.id.btnCeHua);
		Activity left = Harness.next(main);
		Harness.click(left, R.id.wallet);
		Activity wallet2 = Harness.next(left);
		assertTrue(Harness.waitFor(() -> text(wallet2, R.id.yue_RMB).equals("￥100.00")));
	}

	@Test
	public void transactionsPageByTen() throws Exception {
		String token = Harness.loggedIn("11000000002", "abc123");
		fund(token, "100.00");
		String bank = card(token, "123456", "中国银行", "6222000000000021");
		for (int i = 0; i < 11; i++) {
			assertEquals("0", Harness.post("withdraw/drawmoney", "token", token, "bank_id", bank, "money", "1", "password", Util.getMD5("123456")).getString("code"));
		}
		Activity detail = detail(home());
		final android.widget.ListView list = (android.widget.ListView) detail.findViewById(R.id.yue_listview);
		assertTrue(Harness.waitFor(() -> list.getAdapter().getCount() == 12));	// header + 10 rows + footer
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("-1.00", ((TextView) first.findViewById(R.id.amont)).getText().toString());
		assertEquals("提现", ((TextView) first.findViewById(R.id.mode)).getText().toString());
		assertEquals("89.00", ((TextView) first.findViewById(R.id.detal_yue)).getText().toString());
		clickText(detail, "查看更多");
		assertTrue(Harness.waitFor(() -> list.getAdapter().getCount() == 14));
		View last = list.getAdapter().getView(12, null, list);
		assertEquals("+100.00", ((TextView) last.findViewById(R.id.amont)).getText().toString());
		assertEquals("结算", ((TextView) last.findViewById(R.id.mode)).getText().toString());
		clickText(detail, "查看更多");
		assertTrue(Harness.waitFor(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void noTransactionsShowsTheEmptyNotice() throws Exception {
		Harness.loggedIn("11000000003", "abc123");
		Activity detail = detail(home());
		assertTrue(Harness.waitFor(() -> Harness.shows(detail, R.id.NullDatas)));
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("您暂时还没有消息", ((TextView) notice.findViewById(R.id.tixing)).getText().toString());
		notice.findViewById(R.id.know).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void guestIsSentToLogin() throws Exception {
		Activity main = home();
		Harness.click(main, R.id.imgAbout);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		Harness.click(main, R.id.btnCeHua);
		Activity left = Harness.next(main);
		Harness.click(left, R.id.wallet);
		Activity wallet = Harness.next(left);
		assertTrue(wallet.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
		Harness.click(left, R.id.card_manager);
		Activity cards = Harness.next(left);
		assertTrue(cards.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(cards).getNextStartedActivity().getComponent().getClassName());
	}

	// ---------------------------------------------------------------- helpers

	/** Wallet (fourth tab), then its detail link. */
	private static Activity detail(Activity main) {
		Harness.click(main, R.id.imgAbout);
		Activity wallet = Harness.next(main);
		Harness.click(wallet, R.id.yue_detail);
		return Harness.next(wallet);
	}

	private static void clickText(Activity a, String text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertFalse(text, found.isEmpty());
		found.get(0).performClick();
		Harness.idle(300);
	}

	/** Sets the withdrawal password and adds a card through the server; returns the card's id. */
	private static String card(String token, String password, String bank, String number) throws Exception {
		Harness.post("bank/setbankpasswd", "token", token, "bank_passwd", Util.getMD5(password));
		return Harness.post("bank/add", "token", token, "user_name", "张三", "bank_name", bank, "card", number, "address", "110000",
				"bank_passwd", Util.getMD5(password)).getJSONObject("data").getString("id");
	}

	/** Launches the app from its manifest and drops the first-run intro it asks for. */
	private static Activity home() throws Exception {
		Activity main = Harness.launch();
		Harness.idle(500);
		shadowOf(main).clearNextStartedActivities();
		return main;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Gives the wallet money by the server's rule: oil stored and paid, an invoice uploaded, a settlement applied and approved. */
	private static void fund(String token, String amount) throws Exception {
		JSONObject order = Harness.post("ordermanage/createorder", "token", token, "product_id", "110201", "order_amount", "1044.00", "channel", "alipay");
		assertTrue(backend.Backend.markPaid(order.getJSONObject("data").getJSONObject("obj").getString("order_no")));
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.fuelapp.example/api/common/cupload").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
		c.getOutputStream().write("--b0\r\nContent-Disposition: form-data; name=\"FILES\"; filename=\"i.jpg\"\r\n\r\nJPEG\r\n--b0--\r\n".getBytes("UTF-8"));
		String img = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getJSONObject("data").getString("path");
		JSONObject s = Harness.post("settlement/apply", "token", token, "area_code", "110000", "oil_type", "2", "settlement_price", amount, "settlement_img", img);
		assertTrue(backend.Backend.approveSettlement(Integer.parseInt(s.getJSONObject("data").getString("id"))));
	}
}
