/*
 * Drives the wallet, withdrawal, bank-card and withdrawal-password screens end to end, starting
 * from a fresh app launch. Most tests first build their state directly on the server: a logged-in
 * phone through Harness.loggedIn, a balance through fund, and cards through card. They then walk
 * the UI from home() by tapping and typing, and check what the screens, dialogs and toasts show.
 * Many then query the server with Harness.post, which proves that a refusal left the data
 * unchanged or that a success really reached the server. After every test, apiOnlyOverHttps runs
 * the Harness check of the same name.
 */
package com.obsalia.cyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obsalia.utils.CustomDialog1;
import com.obsalia.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

/** Wallet, withdrawal, bank cards and the withdrawal password, driven from the app's start against the backend replacement. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletJobsTest {

	/**
	 * JUnit runs this after every test method, so a failure here fails the test that just ran,
	 * even if that test's own assertions passed.
	 */
	@After
	public void apiOnlyOverHttps() {
		Harness.apiOnlyOverHttps();
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void walletShowsBalanceFromTabAndMenu() throws Exception {
		// Each test logs in with a different phone number, so balances, cards and SMS codes on the
		// server stay apart between tests.
		String token = Harness.loggedIn("11000000001", "abc123");
		fund(token, "100.00");
		Activity main = home();
		Harness.click(main, R.id.imgAbout);
		Activity wallet = Harness.next(main);
		assertEquals(WalletActivity.class, wallet.getClass());
		// The test polls until the balance text appears, rather than asserting at once, because
		// the text is filled in after the screen opens.
		assertTrue(Harness.waitFor(() -> text(wallet, R.id.yue_RMB).equals("￥100.00")));
		// This is the second route to the wallet, through the side menu, and it must show the same
		// balance as the tab.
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
		String bank = card(token, "123456", "中国银行", "6222000000000000021");
		// Eleven withdrawals of 1.00 plus the funding settlement make twelve transactions, so the
		// first page of ten is full and the second page holds two.
		for (int i = 0; i < 11; i++) {
			assertEquals("0", Harness.post("withdraw/drawmoney", "token", token, "bank_id", bank, "money", "1", "password", Util.getMD5("123456")).getString("code"));
		}
		Activity detail = detail(home());
		ListView list = (ListView) detail.findViewById(R.id.yue_listview);
		assertTrue(Harness.waitFor(() -> list.getAdapter().getCount() == 12));	// header + 10 rows + footer
		// Position 1 skips the header. The newest withdrawal comes first, and its running balance
		// is 100.00 - 11 × 1.00 = 89.00.
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("-1.00", ((TextView) first.findViewById(R.id.amont)).getText().toString());
		assertEquals("提现", ((TextView) first.findViewById(R.id.mode)).getText().toString());
		assertEquals("89.00", ((TextView) first.findViewById(R.id.detal_yue)).getText().toString());
		// The height is taken before loading more, so the later check can show that the list was
		// resized for the extra rows.
		int height = list.getLayoutParams().height;
		clickText(detail, "查看更多");
		// 14 = header + 12 transactions + footer.
		assertTrue(Harness.waitFor(() -> list.getAdapter().getCount() == 14));
		Harness.idle(300);
		assertEquals(14, list.getCount());	// the short last page is shown
		assertTrue(list.getLayoutParams().height > height);	// and the list grows to hold it
		// Index 12 is the twelfth and oldest transaction: the funding settlement of +100.00.
		View last = list.getAdapter().getView(12, null, list);
		assertEquals("+100.00", ((TextView) last.findViewById(R.id.amont)).getText().toString());
		assertEquals("结算", ((TextView) last.findViewById(R.id.mode)).getText().toString());
		// A third page request finds nothing left, and the app reports that with a toast.
		OilJobsTest.loadMore(list);
		assertTrue(Harness.waitFor(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void noTransactionsShowsTheEmptyNotice() throws Exception {
		// With no funding and no card, the account has no transactions, so the detail screen shows
		// its empty view and a notice dialog.
		Harness.loggedIn("11000000003", "abc123");
		Activity detail = detail(home());
		assertTrue(Harness.waitFor(() -> Harness.shows(detail, R.id.NullDatas)));
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("您暂时还没有消息", ((TextView) notice.findViewById(R.id.tixing)).getText().toString());
		// Confirming the notice closes the detail screen as well as the dialog.
		notice.findViewById(R.id.know).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void addCardSettingTheWithdrawalPassword() throws Exception {
		String token = Harness.loggedIn("11000000004", "abc123");
		Activity main = home();
		Activity cards = menu(main, R.id.card_manager);
		// The card list raises a notice dialog because the account has no card yet. The test
		// dismisses it before pressing the add button.
		assertTrue(Harness.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		assertEquals("您暂时还没有添加银行卡", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tixing)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.know).performClick();
		Harness.click(cards, R.id.addlistbank);
		Activity code = Harness.next(cards);
		// No withdrawal password exists for this account yet, so the password typed in the SMS
		// step's dialog is the one the server check on the next line expects to verify.
		Activity add = passSms(code, "11000000004", "246810");
		assertEquals(AddBankCardActivity.class, add.getClass());
		assertEquals("0", Harness.post("bank/checking", "token", token, "bank_passwd", Util.getMD5("246810")).getString("code"));
		// Spinner row 3 is the bank that the list row below must show, and its number ends in
		// 0041.
		Activity done = fillCard(add, "李四", 3, "6222000000000000041");
		Harness.click(done, R.id.addsuccess_enter);
		Activity list = Harness.next(done);
		assertEquals(CardBankListActivity.class, list.getClass());
		ListView rows = (ListView) list.findViewById(R.id.addressId);
		assertTrue(Harness.waitFor(() -> rows.getAdapter().getCount() == 1));
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("中国银行", ((TextView) row.findViewById(R.id.txtBankName)).getText().toString());
		// Only the last four digits are displayed, and they match the card_ext the server keeps.
		assertEquals("**** **** ****0041", ((TextView) row.findViewById(R.id.txtCardNo)).getText().toString());
		JSONObject server = Harness.post("bank/list", "token", token).getJSONObject("data").getJSONArray("list").getJSONObject(0);
		assertEquals("0041", server.getString("card_ext"));
		assertEquals("李四", Harness.post("bank/checkname", "token", token).getJSONObject("data").getString("bankusername"));

		// a second card in the same login asks for that password, and a wrong one changes nothing
		Harness.click(list, R.id.addlistbank);
		// smsCode is used rather than passSms because the wrong password must stop the flow before
		// step 2 opens. smsCode waits for a code that differs from the first binding's.
		smsCode(Harness.next(list), "11000000004");
		passwordDialog("999999");
		assertTrue(Harness.waitFor(() -> "提现密码错误".equals(ShadowToast.getTextOfLatestToast())));
		// The first password still verifies, which shows the wrong entry did not overwrite it.
		assertEquals("0", Harness.post("bank/checking", "token", token, "bank_passwd", Util.getMD5("246810")).getString("code"));
	}

	@Test
	public void addCardChecksCodePasswordAndFields() throws Exception {
		String token = Harness.loggedIn("11000000005", "abc123");
		card(token, "135790", "中国工商银行", "6222000000000000051");
		// as LoginActivity saves it when the server says the password is set
		RuntimeEnvironment.getApplication().getSharedPreferences("loginok", 0).edit().putString("issetbankpassword", "true").commit();
		Activity main = home();
		Activity cards = menu(main, R.id.card_manager);
		Harness.click(cards, R.id.addlistbank);
		Activity code = Harness.next(cards);
		Harness.type(code, R.id.edtPhoneNumber, "11000000005");
		Harness.click(code, R.id.txtGetCode);
		Harness.waitFor(() -> backend.Backend.lastSms("11000000005") != null);
		Harness.idle(300);
		// This types a code that is sure to differ from the one sent: if the sent code is 000000
		// it types 111111, otherwise 000000.
		Harness.type(code, R.id.edtCode, "000000".equals(backend.Backend.lastSms("11000000005")) ? "111111" : "000000");
		Harness.click(code, R.id.addcard_next);
		assertTrue(Harness.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
		Harness.type(code, R.id.edtCode, backend.Backend.lastSms("11000000005"));
		Harness.click(code, R.id.addcard_next);
		assertTrue(Harness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog1));
		passwordDialog("999999");
		assertTrue(Harness.waitFor(() -> "提现密码错误".equals(ShadowToast.getTextOfLatestToast())));
		// A refused password must not open the card form. getNextStartedActivity also removes the
		// entry, so the later peek sees only new starts.
		assertNull(shadowOf(code).getNextStartedActivity());
		// The next button is pressed again to bring up a fresh password dialog for the right
		// password.
		Harness.click(code, R.id.addcard_next);
		assertTrue(Harness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog1 && ShadowDialog.getLatestDialog().isShowing()));
		passwordDialog("135790");
		assertTrue(Harness.waitFor(() -> shadowOf(code).peekNextStartedActivity() != null));
		Activity add = Harness.next(code);
		// the holder is the one the server knows, and locked
		assertTrue(Harness.waitFor(() -> text(add, R.id.BankCardOwnerName).equals("张三")));
		assertFalse(add.findViewById(R.id.BankCardOwnerName).isEnabled());
		((Spinner) add.findViewById(R.id.field_item_spinner_content)).setSelection(1);
		((Spinner) add.findViewById(R.id.field_item_spinner_content1)).setSelection(2);
		Harness.type(add, R.id.txtCardNo_bind_BankCard, "6222000000000000051");
		// The agreement box is still unticked, so the form is refused at once and the toast is
		// checked without waiting.
		Harness.click(add, R.id.add_cardinfo_complete);
		assertEquals("请选中星途协议", ShadowToast.getTextOfLatestToast());
		((CheckBox) add.findViewById(R.id.cbAgree)).setChecked(true);
		Harness.click(add, R.id.add_cardinfo_complete);
		// Number 0051 was already added through card() at the start of the test, so it is refused
		// as a duplicate.
		assertTrue(Harness.waitFor(() -> "该银行卡已添加".equals(ShadowToast.getTextOfLatestToast())));
		// Changing only the last digit gives a new number, which the server accepts.
		Harness.type(add, R.id.txtCardNo_bind_BankCard, "6222000000000000052");
		Harness.click(add, R.id.add_cardinfo_complete);
		assertTrue(Harness.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null));
		// The server now has two cards: the one from card() and the one added through the form.
		assertEquals(2, Harness.post("bank/list", "token", token).getJSONObject("data").getJSONArray("list").length());
	}

	@Test
	public void manageCardsSlideToDelete() throws Exception {
		String token = Harness.loggedIn("11000000006", "abc123");
		card(token, "123456", "中国农业银行", "6222000000000000061");
		String kept = card(token, "123456", "中国建设银行", "6222000000000000062");
		Activity cards = menu(home(), R.id.card_manager);
		ListView rows = (ListView) cards.findViewById(R.id.addressId);
		assertTrue(Harness.waitFor(() -> rows.getChildCount() == 2));
		// The count is taken once the list has loaded, so only the swipe and the deletion can
		// change it before the comparison below.
		long dispatchers = Harness.dispatchers();
		// Rows follow the order the cards were added: the first card is row 0, and the card that
		// is kept is row 1.
		assertEquals("中国建设银行", ((TextView) rows.getChildAt(1).findViewById(R.id.txtBankName)).getText().toString());
		assertEquals("**** **** ****0061", ((TextView) rows.getChildAt(0).findViewById(R.id.txtCardNo)).getText().toString());
		View row = rows.getChildAt(0), holder = row.findViewById(R.id.right_holder);
		// The gesture starts 5 px inside the list's right edge, at the vertical middle of the
		// first row.
		float y = row.getTop() + row.getHeight() / 2f, right = rows.getWidth() - 5;
		touch(rows, MotionEvent.ACTION_DOWN, right, y);
		// Ten moves, each one eighth of the hidden panel's width, drag 10 × w/8 = 1.25 w to the
		// left, past the full width of the panel.
		for (int i = 1; i <= 10; i++) {
			touch(rows, MotionEvent.ACTION_MOVE, right - i * holder.getWidth() / 8f, y);
		}
		touch(rows, MotionEvent.ACTION_UP, right - holder.getWidth() * 1.25f, y);
		Harness.idle(600);
		// A finished swipe settles with the row scrolled by exactly one panel width, so the panel
		// is fully exposed.
		assertEquals(holder.getWidth(), row.getScrollX());
		// The tap lands in the middle of the exposed panel, half its width in from the right edge,
		// where the delete control is.
		touch(rows, MotionEvent.ACTION_DOWN, rows.getWidth() - holder.getWidth() / 2f, y);
		touch(rows, MotionEvent.ACTION_UP, rows.getWidth() - holder.getWidth() / 2f, y);
		assertTrue(Harness.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
		// After a successful deletion the card screen finishes.
		assertTrue(cards.isFinishing());
		assertEquals(dispatchers, Harness.dispatchers());	// the deletion used the app's request queue
		JSONArray left = Harness.post("bank/list", "token", token).getJSONObject("data").getJSONArray("list");
		assertEquals(1, left.length());
		// Only the card that was not swiped remains on the server.
		assertEquals(kept, left.getJSONObject(0).getString("id"));
	}

	@Test
	public void withdrawToTheCardPicked() throws Exception {
		String token = Harness.loggedIn("11000000007", "abc123");
		fund(token, "100.00");
		String unpicked = card(token, "123456", "中国银行", "6222000000000000071");
		card(token, "123456", "中国工商银行", "6222000000000000072");
		Activity main = home();
		Harness.click(main, R.id.imgAbout);
		Activity wallet = Harness.next(main);
		assertTrue(Harness.waitFor(() -> text(wallet, R.id.yue_RMB).equals("￥100.00")));
		Harness.click(wallet, R.id.button_tixian);
		Activity tixian = Harness.next(wallet);
		// The amount field's hint shows the available balance.
		assertEquals("可提现金额100.00元", ((TextView) tixian.findViewById(R.id.tixianjine)).getHint().toString());
		ViewPager pager = (ViewPager) tixian.findViewById(R.id.viewPager_tx);
		// Two cards make two pager pages. The wait also requires a page view to be attached before
		// its text is read.
		assertTrue(Harness.waitFor(() -> pager.getAdapter().getCount() == 2 && pager.getChildCount() > 0));
		assertTrue(Harness.shows(tixian, R.id.linearLayout_dot));
		// Page 0 shows the first card that was added.
		assertEquals("中国银行", ((TextView) pager.getChildAt(0).findViewById(R.id.jiaotongBand)).getText().toString());
		pager.setCurrentItem(1);
		Harness.idle(600);
		// The dot indicator follows the pager, so the second dot is selected after moving to page
		// 1.
		assertTrue(((ViewGroup) tixian.findViewById(R.id.linearLayout_dot)).getChildAt(1).isSelected());
		// the card not picked leaves the server, so only a withdrawal to the picked card can succeed
		Harness.post("bank/del", "token", token, "id", unpicked);
		Harness.type(tixian, R.id.tixianjine, "30");
		Harness.click(tixian, R.id.btn_tixian_now);
		passwordDialog("123456");
		// A success opens the result screen and finishes the withdrawal screen.
		assertTrue(Harness.waitFor(() -> shadowOf(tixian).peekNextStartedActivity() != null));
		assertTrue(tixian.isFinishing());
		Activity result = Harness.next(tixian);
		assertEquals(TixianResult.class, result.getClass());
		assertTrue(Harness.shows(result, R.id.success));
		assertFalse(Harness.shows(result, R.id.fail));
		Harness.click(result, R.id.enter);
		Activity after = Harness.next(result);
		// The reopened wallet shows 100.00 - 30.00 = 70.00.
		assertTrue(Harness.waitFor(() -> text(after, R.id.yue_RMB).equals("￥70.00")));
		Harness.click(after, R.id.yue_detail);
		Activity detail = Harness.next(after);
		ListView list = (ListView) detail.findViewById(R.id.yue_listview);
		// 4 = header + two transactions (the settlement and the withdrawal) + footer.
		assertTrue(Harness.waitFor(() -> list.getAdapter().getCount() == 4));
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("-30.00", ((TextView) first.findViewById(R.id.amont)).getText().toString());
		assertEquals("70.00", ((TextView) first.findViewById(R.id.detal_yue)).getText().toString());
	}

	@Test
	public void withdrawalRefusals() throws Exception {
		String token = Harness.loggedIn("11000000008", "abc123");
		fund(token, "50.00");
		// no card yet: the notice and the add-card panel
		Activity tixian = tixian(home());
		assertTrue(Harness.waitFor(() -> ShadowDialog.getLatestDialog() != null));
		assertEquals("您暂时还没有添加银行卡", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tixing)).getText().toString());
		assertTrue(Harness.shows(tixian, R.id.linearlayout_addcard));
		Harness.click(tixian, R.id.btn_add);
		// With no card, the add button leads to the SMS step of card binding.
		assertEquals(ByAddCodeAddCardActivity.class.getName(), shadowOf(tixian).getNextStartedActivity().getComponent().getClassName());
		// The card is added on the server and the app is launched again, so the new withdrawal
		// screen loads it.
		card(token, "123456", "中国银行", "6222000000000000081");
		Activity t = tixian(home());
		// An empty amount is refused with a notice dialog before any password is asked for.
		Harness.click(t, R.id.btn_tixian_now);
		assertEquals("请输入金额", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tixing)).getText().toString());
		// A trailing dot with no decimals is refused as an invalid amount.
		Harness.type(t, R.id.tixianjine, "5.");
		Harness.click(t, R.id.btn_tixian_now);
		assertEquals("请输入合法金额", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tixing)).getText().toString());
		Harness.type(t, R.id.tixianjine, "20");
		Harness.click(t, R.id.btn_tixian_now);
		passwordDialog("654321");
		assertTrue(Harness.waitFor(() -> "提现密码错误".equals(ShadowToast.getTextOfLatestToast())));
		// The wrong password opens no result screen.
		assertNull(shadowOf(t).getNextStartedActivity());
		// 80 passes the form and the password but is more than the 50.00 balance. The server
		// refuses it, and the result screen shows the failure reason.
		Harness.type(t, R.id.tixianjine, "80");
		Harness.click(t, R.id.btn_tixian_now);
		passwordDialog("123456");
		assertTrue(Harness.waitFor(() -> shadowOf(t).peekNextStartedActivity() != null));
		Activity result = Harness.next(t);
		assertTrue(Harness.shows(result, R.id.fail));
		assertEquals("余额不足", text(result, R.id.fail_reason));
		// The balance is still 50.00 after both refusals.
		assertEquals("50.00", Harness.post("wallet/sparemoney", "token", token).getString("data"));
	}

	@Test
	public void resetWithdrawalPasswordThenWithdraw() throws Exception {
		String token = Harness.loggedIn("11000000009", "abc123");
		fund(token, "20.00");
		// card() sets 111111 as the withdrawal password, and the reset below replaces it.
		card(token, "111111", "中国银行", "6222000000000000091");
		Activity main = home();
		Activity select = menu(main, R.id.password_change);
		Harness.click(select, R.id.changepass_tixian);
		Activity step1 = Harness.next(select);
		Harness.type(step1, R.id.forgetPhoneNumber, "11000000009");
		Harness.click(step1, R.id.sendcode);
		assertTrue(Harness.waitFor(() -> Harness.shows(step1, R.id.yanzhengtext)));
		// The phone is masked, keeping the first three and last four digits: 11000000009 becomes
		// 110****0009.
		assertEquals("110****0009", text(step1, R.id.yanzhengphone));
		Harness.type(step1, R.id.forgetPhoneCode, backend.Backend.lastSms("11000000009"));
		Harness.click(step1, R.id.forgetphone_enter);
		assertTrue(Harness.waitFor(() -> shadowOf(step1).peekNextStartedActivity() != null));
		Activity step2 = Harness.next(step1);
		Harness.type(step2, R.id.enternewpassword, "222222");
		Harness.type(step2, R.id.enternewpasswordsure, "222222");
		Harness.click(step2, R.id.resetpasswordenter);
		assertTrue(Harness.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
		// A successful reset closes step 2 and leaves the main activity usable for the withdrawal.
		assertTrue(step2.isFinishing());
		Activity t = tixian(main);
		Harness.type(t, R.id.tixianjine, "5");
		Harness.click(t, R.id.btn_tixian_now);
		// After the reset, the old password is refused.
		passwordDialog("111111");
		assertTrue(Harness.waitFor(() -> "提现密码错误".equals(ShadowToast.getTextOfLatestToast())));
		Harness.click(t, R.id.btn_tixian_now);
		passwordDialog("222222");
		assertTrue(Harness.waitFor(() -> shadowOf(t).peekNextStartedActivity() != null));
		assertTrue(Harness.shows(Harness.next(t), R.id.success));
		// 20.00 - 5.00 = 15.00 is left after the withdrawal with the new password.
		assertEquals("15.00", Harness.post("wallet/sparemoney", "token", token).getString("data"));
	}

	@Test
	public void resetWithdrawalPasswordRefusals() throws Exception {
		String token = Harness.loggedIn("11000000010", "abc123");
		card(token, "111111", "中国银行", "6222000000000000101");
		// A direct reset is refused with a message when the phone check has not been passed first.
		assertEquals("请先验证安全手机", Harness.post("user/resetdrawpwd", "token", token, "new_bank_passwd", Util.getMD5("333333")).getString("message"));
		Activity select = menu(home(), R.id.password_change);
		Harness.click(select, R.id.changepass_tixian);
		Activity step1 = Harness.next(select);
		// A number other than the account's own is refused, and the code field does not appear.
		Harness.type(step1, R.id.forgetPhoneNumber, "11000000099");
		Harness.click(step1, R.id.sendcode);
		assertTrue(Harness.waitFor(() -> "手机号与安全手机不一致".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(Harness.shows(step1, R.id.yanzhengtext));
		Harness.type(step1, R.id.forgetPhoneNumber, "11000000010");
		Harness.click(step1, R.id.sendcode);
		assertTrue(Harness.waitFor(() -> Harness.shows(step1, R.id.yanzhengtext)));
		String sms = backend.Backend.lastSms("11000000010");
		// Same trick as in the card test: whichever of 000000 and 111111 differs from the code
		// that was sent.
		Harness.type(step1, R.id.forgetPhoneCode, sms.equals("000000") ? "111111" : "000000");
		Harness.click(step1, R.id.forgetphone_enter);
		assertTrue(Harness.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(step1).getNextStartedActivity());
		Harness.type(step1, R.id.forgetPhoneCode, sms);
		Harness.click(step1, R.id.forgetphone_enter);
		assertTrue(Harness.waitFor(() -> shadowOf(step1).peekNextStartedActivity() != null));
		Activity step2 = Harness.next(step1);
		Harness.type(step2, R.id.enternewpassword, "333333");
		Harness.type(step2, R.id.enternewpasswordsure, "333334");
		Harness.click(step2, R.id.resetpasswordenter);
		assertEquals("两次密码输入必须一致", ShadowToast.getTextOfLatestToast());
		// Four digits fail the six-digit rule, even though both entries match.
		Harness.type(step2, R.id.enternewpassword, "3333");
		Harness.type(step2, R.id.enternewpasswordsure, "3333");
		Harness.click(step2, R.id.resetpasswordenter);
		assertEquals("密码必须是6位数字", ShadowToast.getTextOfLatestToast());
		// After all the refusals, the original password still verifies.
		assertEquals("0", Harness.post("bank/checking", "token", token, "bank_passwd", Util.getMD5("111111")).getString("code"));
	}

	@Test
	public void guestIsSentToLogin() throws Exception {
		// With no login, the fourth tab goes straight to login. The side-menu entries open their
		// own screen, which finishes itself and starts login.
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
		// Unlike tixian, this opens the detail screen without waiting for the balance.
		Harness.click(wallet, R.id.yue_detail);
		return Harness.next(wallet);
	}

	/** Wallet (fourth tab), then withdrawal once the balance is in. */
	private static Activity tixian(Activity main) throws Exception {
		Harness.click(main, R.id.imgAbout);
		Activity wallet = Harness.next(main);
		// The withdrawal button is pressed only once the wallet shows a balance starting with the
		// yuan sign.
		assertTrue(Harness.waitFor(() -> text(wallet, R.id.yue_RMB).startsWith("￥")));
		Harness.click(wallet, R.id.button_tixian);
		return Harness.next(wallet);
	}

	/**
	 * Sends one touch event with the same down time and event time. The event is recycled because
	 * obtain takes it from a pool. The short idle lets views react before the next event.
	 */
	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		Harness.idle(20);
	}

	/** Opens the side menu and one of its entries. */
	private static Activity menu(Activity main, int entry) {
		Harness.click(main, R.id.btnCeHua);
		Activity left = Harness.next(main);
		Harness.click(left, entry);
		return Harness.next(left);
	}

	/** Types the password into the input dialog and confirms it. */
	private static void passwordDialog(String password) {
		// This acts on the most recently created dialog, so call it only after the password dialog
		// has been shown.
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.dialog_password)).setText(password);
		d.findViewById(R.id.dialog_ok).performClick();
		// The idle lets the password request finish before callers check toasts or started
		// activities.
		Harness.idle(300);
	}

	/** Card binding step 1: asks for a new SMS code and passes it, up to the withdrawal password dialog. */
	private static void smsCode(Activity code, String phone) throws Exception {
		// The last code is remembered before asking, so the wait below accepts only a newly sent
		// code. This matters on a second binding within one test.
		String sent = backend.Backend.lastSms(phone);
		Harness.type(code, R.id.edtPhoneNumber, phone);
		Harness.click(code, R.id.txtGetCode);
		assertTrue(Harness.waitFor(() -> backend.Backend.lastSms(phone) != null && !backend.Backend.lastSms(phone).equals(sent)));
		Harness.type(code, R.id.edtCode, backend.Backend.lastSms(phone));
		Harness.click(code, R.id.addcard_next);
		// The flow ends with the password dialog open, and the caller decides which password to
		// type.
		assertTrue(Harness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog1 && ShadowDialog.getLatestDialog().isShowing()));
	}

	/** Card binding step 1, then the withdrawal password in the dialog; returns step 2. */
	private static Activity passSms(Activity code, String phone, String password) throws Exception {
		smsCode(code, phone);
		passwordDialog(password);
		// A correct password opens step 2 from the SMS screen.
		assertTrue(Harness.waitFor(() -> shadowOf(code).peekNextStartedActivity() != null));
		return Harness.next(code);
	}

	/** Card binding step 2: holder, bank (spinner row), a province, the number and the agreement; returns the success screen. */
	private static Activity fillCard(Activity add, String holder, int bank, String number) throws Exception {
		assertTrue(Harness.waitFor(() -> ((Spinner) add.findViewById(R.id.field_item_spinner_content1)).getCount() > 1));	// the spinner was told of the provinces
		Harness.type(add, R.id.BankCardOwnerName, holder);
		((Spinner) add.findViewById(R.id.field_item_spinner_content)).setSelection(bank);
		((Spinner) add.findViewById(R.id.field_item_spinner_content1)).setSelection(2);
		// The number is typed after the spinners are set, and the agreement box is ticked last,
		// just before submitting.
		Harness.type(add, R.id.txtCardNo_bind_BankCard, number);
		((CheckBox) add.findViewById(R.id.cbAgree)).setChecked(true);
		Harness.click(add, R.id.add_cardinfo_complete);
		assertTrue(Harness.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null));
		return Harness.next(add);
	}

	/**
	 * Finds views by their visible text and clicks the first match. The assertion uses the text as
	 * its message when nothing shows it.
	 */
	private static void clickText(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertFalse(text, found.isEmpty());
		found.get(0).performClick();
		Harness.idle(300);
	}

	/** Sets the withdrawal password and adds a card through the server; returns the card's id. */
	private static String card(String token, String password, String bank, String number) throws Exception {
		// The withdrawal password is set first, and its same MD5 digest is sent again with
		// bank/add. The holder name and address code are fixed.
		Harness.post("bank/setbankpasswd", "token", token, "bank_passwd", Util.getMD5(password));
		return Harness.post("bank/add", "token", token, "user_name", "张三", "bank_name", bank, "card", number, "address", "110000",
				"bank_passwd", Util.getMD5(password)).getJSONObject("data").getString("id");
	}

	/** Launches the app from its manifest and drops the first-run intro it asks for. */
	private static Activity home() throws Exception {
		// Every caller gets a freshly launched main activity.
		Activity main = Harness.launch();
		Harness.idle(500);
		// The first-run intro requested at launch is cleared, so the next started activity a test
		// sees is one that test caused.
		shadowOf(main).clearNextStartedActivities();
		return main;
	}

	private static String text(Activity a, int id) {
		// A ClassCastException is thrown if the view with this id is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Gives the wallet money by the server's rule: oil stored and paid, an invoice uploaded, a settlement applied and approved. */
	private static void fund(String token, String amount) throws Exception {
		// Creates an order and has the backend mark it paid. It then uploads an image to get a
		// server path, applies for a settlement of the given amount and approves it. The tests'
		// balances show that the approved settlement is what credits the wallet.
		JSONObject order = Harness.post("ordermanage/createorder", "token", token, "product_id", "110201", "order_amount", "1044.00", "channel", "alipay");
		assertTrue(backend.Backend.markPaid(order.getJSONObject("data").getJSONObject("obj").getString("order_no")));
		// The upload uses a raw HttpURLConnection with a hand-built multipart body that holds a
		// single FILES part.
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.fuelapp.example/api/common/cupload").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
		c.getOutputStream().write("--b0\r\nContent-Disposition: form-data; name=\"FILES\"; filename=\"i.jpg\"\r\n\r\nJPEG\r\n--b0--\r\n".getBytes("UTF-8"));
		// The \A delimiter makes the Scanner return the whole response as one token, which is
		// parsed for the stored path.
		String img = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getJSONObject("data").getString("path");
		JSONObject s = Harness.post("settlement/apply", "token", token, "area_code", "110000", "oil_type", "2", "settlement_price", amount, "settlement_img", img);
		// The settlement id arrives as a string and is parsed to an int for the approval call.
		assertTrue(backend.Backend.approveSettlement(Integer.parseInt(s.getJSONObject("data").getString("id"))));
	}
}
