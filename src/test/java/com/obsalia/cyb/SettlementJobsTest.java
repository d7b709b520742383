/*
 * Robolectric tests for claiming stored oil back as cash. Each test seeds a user who has paid for
 * oil through the API, launches the app, drives the settlement screen or the record screens, then
 * checks the outcome on the server through its settlement, home and wallet endpoints. Graphics run
 * natively so real JPEGs can be written, scaled and decoded. Screens are followed through the
 * application's queue of started intents: open clicks a view and opened drains the queue up to the
 * wanted screen. MediaProvider, registered by home under the media authority, answers the app's
 * image lookups with the path in its static image field.
 */
package com.obsalia.cyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obsalia.application.AppGlobal;
import com.obsalia.utils.Util;
import com.obsalia.utils.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Settlement: claiming stored oil back as cash with an invoice photo, and the settlement records. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettlementJobsTest {

	@After
	public void apiOnlyOverHttps() {
		Harness.apiOnlyOverHttps();
	}

	/** Apply from the account tab: city, grade 95, camera photo, amount; the server records it and review moves oil and wallet. */
	@Test
	public void appliesForSettlementFromAccountTab() throws Exception {
		String token = userWithOil("19000000001");
		Activity main = home();
		BillSettlement bill = (BillSettlement) open(main, R.id.imgAccount, BillSettlement.class);

		// Row 0 of the user's oil cities is 北京, which holds two grades.
		chooseCity(bill, 0);
		assertTrue(Harness.waitFor(() -> ((GridView) bill.findViewById(R.id.oil_gv)).getCount() == 2));
		assertEquals("北京", text(bill, R.id.switch_area));

		GridView grades = (GridView) bill.findViewById(R.id.oil_gv);
		// Grid item 1 is the 95 grade: price 7.55 and 50.00 L held.
		grades.performItemClick(grades.getChildAt(1), 1, 1);
		Harness.idle(100);
		assertEquals("¥7.55", text(bill, R.id.textView_sale));
		assertEquals("50.00L", text(bill, R.id.textView_count));

		// The camera result carries no data, so the photo file is written beforehand for the app
		// to read.
		File shot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "temp.jpg");
		shot.getParentFile().mkdirs();
		jpeg(shot, 2000, 1000);
		choosePhoto(bill, R.id.capture, null);

		Harness.type(bill, R.id.MoenyOfPackage1, "75.50");
		// 75.50 / 7.55 = 10.000 litres, shown with three decimals.
		assertEquals("10.000", text(bill, R.id.MoenyOfPackage));
		Harness.click(bill, R.id.btnSubmit);
		assertTrue(Harness.waitFor(() -> bill.isFinishing()));
		assertEquals("提交成功！我们将尽快为您审核！", ShadowToast.getTextOfLatestToast());

		JSONObject row = settlements(token).getJSONObject(0);
		assertEquals("75.50", row.getString("settlement_amount"));
		assertEquals("0", row.getString("settlement_status"));
		Bitmap uploaded = fetch(row.getString("settlement_img"));
		assertEquals(1000, uploaded.getWidth());	// scaled from 2000 px before the upload
		JSONObject detail = Harness.post("settlement/details", "token", token, "id", row.getString("id")).getJSONObject("data");
		// Type 4 is the 95 grade; 50 − 10 = 40.00 L are left.
		assertEquals("4", detail.getString("settlement_type"));
		assertEquals("40.00", surplus(token, "4"));

		// Approval credits the claimed amount to the wallet.
		assertTrue(backend.Backend.approveSettlement(row.getInt("id")));
		assertEquals("75.50", Harness.post("wallet/sparemoney", "token", token).getString("data"));
	}

	/** Submit refuses without a photo (none, or the camera cancelled), without an amount, and over the surplus; a gallery photo then goes through. */
	@Test
	public void submitNeedsPhotoAndAmountWithinSurplus() throws Exception {
		String token = userWithOil("19000000002");
		BillSettlement bill = (BillSettlement) open(home(), R.id.imgAccount, BillSettlement.class);
		assertTrue(Harness.waitFor(() -> ((GridView) bill.findViewById(R.id.oil_gv)).getCount() == 2));

		// An amount alone is refused because no photo has been chosen.
		Harness.type(bill, R.id.MoenyOfPackage1, "10");
		Harness.click(bill, R.id.btnSubmit);
		assertEquals("照片选取失败，请重新选取发票照片", ShadowToast.getTextOfLatestToast());

		bill.findViewById(R.id.button1).performClick();
		popupButton(R.id.capture).performClick();
		// A cancelled camera hands back no data, and the app says no photo was chosen.
		shadowOf(bill).receiveResult(nextIntent(), Activity.RESULT_CANCELED, null);
		assertEquals("没有选择照片！", ShadowToast.getTextOfLatestToast());

		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "invoice.jpg");
		jpeg(picked, 600, 400);
		// MediaProvider answers every query with this path, so the gallery Uri resolves to the
		// file just written.
		MediaProvider.image = picked.getPath();
		choosePhoto(bill, R.id.picture, Uri.parse("content://media/external/images/media/7"));

		Harness.type(bill, R.id.MoenyOfPackage1, "");
		Harness.click(bill, R.id.btnSubmit);
		assertEquals("金额不能为空", ShadowToast.getTextOfLatestToast());
		Harness.type(bill, R.id.MoenyOfPackage1, "353.01");	// 50 L of 92 at 7.06 is 353.00
		Harness.click(bill, R.id.btnSubmit);
		assertEquals("填写的金额不能大于可结算金额", ShadowToast.getTextOfLatestToast());
		// Refused submits leave no record on the server.
		assertEquals(0, settlements(token).length());

		Harness.type(bill, R.id.MoenyOfPackage1, "353");
		Harness.click(bill, R.id.btnSubmit);
		assertTrue(Harness.waitFor(() -> bill.isFinishing()));
		JSONObject row = settlements(token).getJSONObject(0);
		// The 600 px photo is uploaded at its own width.
		assertEquals(600, fetch(row.getString("settlement_img")).getWidth());
		// 353.00 / 7.06 = 50 L, so the whole 92 grade is claimed and 0.00 remains.
		assertEquals("0.00", surplus(token, "2"));
	}

	/** A lone decimal point in the amount counts as nothing; a city with fewer grades starts from its first. */
	@Test
	public void amountAndCityChangesKeepTheFiguresRight() throws Exception {
		String token = userWithOil("19000000005");	// 北京 92# and 95#
		JSONObject product = Harness.post("productmanage/getproduct", "citycode", "310000").getJSONObject("data")
				.getJSONArray("ProductOilIDList").getJSONObject(0).getJSONArray("ProductList").getJSONObject(0);
		HomeJobsTest.store(token, product.getString("ProductID"), product.getString("PayMoney"));	// 上海 92#
		// The 上海 92 price as the server reports it, to compare with the screen.
		String price = Harness.post("home/homeinfo", "token", token, "area_code", "310000").getJSONObject("data")
				.getJSONArray("list").getJSONObject(0).getString("oil_price");
		BillSettlement bill = (BillSettlement) open(home(), R.id.imgAccount, BillSettlement.class);
		assertTrue(Harness.waitFor(() -> ((GridView) bill.findViewById(R.id.oil_gv)).getCount() > 0));
		Harness.type(bill, R.id.MoenyOfPackage1, ".");
		// A lone decimal point counts as no amount, so the litres read 0.000.
		assertEquals("0.000", text(bill, R.id.MoenyOfPackage));

		chooseCity(bill, 0);
		GridView grades = (GridView) bill.findViewById(R.id.oil_gv);
		assertTrue(Harness.waitFor(() -> grades.getCount() == 2));
		grades.performItemClick(grades.getChildAt(1), 1, 1);
		assertEquals("¥7.55", text(bill, R.id.textView_sale));
		// 上海 holds only the 92 grade, so the screen shows the price of its first grade rather than
		// keeping item 1.
		chooseCity(bill, 1);
		assertTrue(Harness.waitFor(() -> grades.getCount() == 1));
		assertEquals("上海", text(bill, R.id.switch_area));
		assertEquals("¥" + price, text(bill, R.id.textView_sale));
	}

	/** A token the server no longer accepts sends the settlement screen to login. */
	@Test
	public void refusedTokenLeadsToLogin() throws Exception {
		userWithOil("19000000003");
		// The app holds the old token from this launch; the second login below makes the server
		// refuse it.
		Activity main = home();
		Harness.post("user/login", "user_mobile", "19000000003", "user_passwd", Util.getMD5(PASSWORD));	// a login on another phone ends this session
		open(main, R.id.imgAccount, BillSettlement.class);
		opened(LoginActivity.class);
		assertEquals("登陆超时，请重新登录！", ShadowToast.getTextOfLatestToast());
	}

	/** Records from the side menu: status icons, paging, a refused record with its reason, the invoice full size. */
	@Test
	public void settlementRecordsWithDetailAndInvoice() throws Exception {
		String token = userWithOil("19000000004");
		String img = upload(300, 200);
		for (int i = 0; i < 12; i++) {
			// Twelve claims of 1.00 to 12.00 in 北京's 92 grade, all with one uploaded invoice.
			Harness.post("settlement/apply", "token", token, "area_code", "110000", "oil_type", "2", "settlement_price", (i + 1) + ".00", "settlement_img", img);
		}
		JSONArray rows = settlements(token);
		// Row 0 is the 12.00 claim and is refused; row 1 is approved; the rest stay under review.
		backend.Backend.approveSettlement(rows.getJSONObject(1).getInt("id"));
		backend.Backend.refuseSettlement(rows.getJSONObject(0).getInt("id"), "发票金额与填写不符");

		Activity left = open(home(), R.id.btnCeHua, LeftActivity.class);
		Activity records = open(left, R.id.calculator, CalculatorActivity.class);
		XListView list = (XListView) records.findViewById(R.id.listView_jiesuan);
		assertTrue(Harness.waitFor(() -> list.getAdapter().getCount() >= 10 + 1));
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// A tall layout gives every loaded row a child view; child 0 is the header, so the rows
		// start at child 1.
		list.layout(0, 0, 480, 4000);
		assertEquals("已拒绝", text(list.getChildAt(1), R.id.Status));
		assertEquals("￥12.00", text(list.getChildAt(1), R.id.Amount));
		assertEquals("已完成", text(list.getChildAt(2), R.id.Status));
		assertEquals("审核中", text(list.getChildAt(3), R.id.Status));

		((android.view.ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0).performClick();	// 查看更多
		assertTrue(Harness.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 12));
		Harness.idle(300);
		assertEquals(12, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());	// the short last page is shown

		// Position 1 is the first row after the header.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Activity detail = opened(CalculatorItemInfoActivity.class);
		assertTrue(Harness.waitFor(() -> "已拒绝".equals(text(detail, R.id.Status))));
		assertEquals("￥12.00", text(detail, R.id.Amount));
		assertEquals("发票金额与填写不符", text(detail, R.id.reason_text));
		assertTrue(Harness.shows(detail, R.id.reason));
		assertEquals("92号汽油", text(detail, R.id.Oils));

		Harness.click(detail, R.id.imgFaPiao);
		Activity big = opened(BigImageViewActivity.class);
		ImageView image = (ImageView) big.findViewById(R.id.big_image);
		assertTrue(Harness.waitFor(() -> image.getDrawable() instanceof BitmapDrawable));
		// The full-size view shows the 300 px upload unscaled.
		assertEquals(300, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	// ---- helpers

	static final String PASSWORD = "pass1234";

	/** A logged-in user holding 50 L a month for 3 months of 92 and of 95 in Beijing, paid through the payment provider. */
	static String userWithOil(String phone) throws Exception {
		String token = Harness.loggedIn(phone, PASSWORD);
		JSONArray oils = Harness.post("productmanage/getproduct", "citycode", "110000").getJSONObject("data").getJSONArray("ProductOilIDList");
		for (int i = 0; i < oils.length(); i++) {
			String type = oils.getJSONObject(i).getString("OilID");
			// OilID 2 and 4 are the 92 and 95 grades; the first product of each is ordered and
			// marked paid.
			if (type.equals("2") || type.equals("4")) {
				JSONObject product = oils.getJSONObject(i).getJSONArray("ProductList").getJSONObject(0);
				JSONObject order = Harness.post("ordermanage/createorder", "token", token, "product_id", product.getString("ProductID"),
						"order_amount", product.getString("PayMoney"), "channel", "alipay");
				assertTrue(backend.Backend.markPaid(order.getJSONObject("data").getJSONObject("obj").getString("order_no")));
			}
		}
		return token;
	}

	/** The app from its launcher, once the home tab has loaded the user's oil. */
	static Activity home() throws Exception {
		// The app reads and writes photos on external storage, which is unmounted unless set.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);	// a phone with its storage mounted
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		Activity main = Harness.launch();
		// The settlement screen reads the user's oil lists from the application, so the tests wait
		// until they are loaded.
		assertTrue(Harness.waitFor(() -> ((AppGlobal) main.getApplication()).getOilLists() != null));
		return main;
	}

	/** Clicks the view and starts the screen of the given class that the click asked for. */
	static Activity open(Activity from, int id, Class<? extends Activity> screen) throws Exception {
		Harness.click(from, id);
		return opened(screen);
	}

	/** Picks the user's oil city at that row from the settlement screen's city bar. */
	static void chooseCity(BillSettlement bill, int row) throws Exception {
		Harness.click(bill, R.id.linearlayout_sale);
		Activity city = opened(ChoseCityActivity.class);
		((ListView) city.findViewById(R.id.listView_show_ls)).performItemClick(null, row, row);
		Harness.returnResult(bill, city);
	}

	static Activity opened(Class<? extends Activity> screen) throws Exception {
		Intent intent = nextIntent();
		// Each nextIntent removes the intent it returns, so intents for other screens are dropped
		// on the way.
		while (intent != null && !intent.getComponent().getClassName().equals(screen.getName())) {
			intent = nextIntent();
		}
		assertTrue("not started: " + screen.getSimpleName(), intent != null);
		return Harness.start(screen, intent);
	}

	static Intent nextIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the photo popup, taps capture or picture, and hands back the camera's or gallery's result. */
	static void choosePhoto(BillSettlement bill, int button, Uri picked) {
		bill.findViewById(R.id.button1).performClick();
		popupButton(button).performClick();
		Intent asked = nextIntent();
		// Capture must ask for the camera action, picture for a content pick.
		assertEquals(picked == null ? "android.media.action.IMAGE_CAPTURE" : Intent.ACTION_GET_CONTENT, asked.getAction());
		// The camera result carries no data; a gallery result carries the picked Uri.
		shadowOf(bill).receiveResult(asked, Activity.RESULT_OK, picked == null ? null : new Intent().setData(picked));
		Harness.idle(100);
	}

	static android.view.View popupButton(int id) {
		// The photo chooser is the application's latest PopupWindow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView().findViewById(id);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(android.view.View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static JSONArray settlements(String token) throws Exception {
		// size 100 fetches every record on one page; row 0 is the newest claim.
		return Harness.post("settlement/list", "token", token, "size", "100").getJSONObject("data").getJSONArray("list");
	}

	static String surplus(String token, String type) throws Exception {
		// Reads only the 北京 holdings (area 110000); null when that grade is not held.
		JSONArray list = Harness.post("home/homeinfo", "token", token, "area_code", "110000").getJSONObject("data").getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("oil_type").equals(type)) {
				return list.getJSONObject(i).getString("surplus");
			}
		}
		return null;
	}

	static void jpeg(File file, int width, int height) throws Exception {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A flat colour; only the size matters to the width checks.
		b.eraseColor(Color.rgb(200, 60, 40));
		OutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	static Bitmap fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		Bitmap b = BitmapFactory.decodeStream(in);
		in.close();
		return b;
	}

	/** Uploads a JPEG to common/cupload as the app's multipart request does, and returns the path the server gives. */
	static String upload(int width, int height) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "up.jpg");
		jpeg(f, width, height);
		byte[] img = java.nio.file.Files.readAllBytes(f.toPath());
		// The body is built by hand: one FILES part between XyZ boundaries.
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.fuelapp.example/api/common/cupload").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		OutputStream out = c.getOutputStream();
		out.write("--XyZ\r\nContent-Disposition: form-data; name=\"FILES\"; filename=\"photo.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n".getBytes("UTF-8"));
		out.write(img);
		out.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
		// The \A delimiter makes the scanner return the whole response as one token.
		java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		return new JSONObject(in.next()).getJSONObject("data").getString("path");
	}

	/** The phone's media provider, as far as the app needs it: a file handed to the camera is scanned into a content Uri, and a picked image's Uri gives its file path. */
	public static class MediaProvider extends android.content.ContentProvider {
		static String image;

		public boolean onCreate() { return true; }
		public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// Every query, whatever its Uri, returns a single _data row holding the path in image.
			android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] {"_data"});
			c.addRow(new Object[] {image});
			return c;
		}
		/**
		 * Nothing is stored: inserts return no Uri, and deletes and updates touch no rows.
		 */
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, android.content.ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }

		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			// Hands back, under EXTRA_STREAM, a content Uri built from the argument's hash.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + Math.abs(arg.hashCode())));
			return out;
		}
	}
}
