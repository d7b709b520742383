package com.obsalia.cyb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsalia.application.AppGlobal;
import com.obsalia.utils.Util;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Drives the app in Robolectric as Android would: launch from the manifest, clicks, results, and the looper idled while requests run. */
public class Harness {

	/** Starts the backend replacement, then the manifest's MAIN/LAUNCHER activity. */
	public static Activity launch() throws Exception {
		backend.Backend.start();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.obsalia.cyb");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		return start(main, launcher);
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle(300);
		return activity;
	}

	/** Starts the screen that the activity asked for last. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return start(screen, intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Hands a finished screen's result back to the screen that started it for a result. */
	public static void returnResult(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		idle(300);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle(300);
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Runs the main looper for about ms of real time, so that network replies are delivered. */
	public static void idle(long ms) {
		long end = System.nanoTime() + ms * 1000000L;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.nanoTime() < end);
	}

	/** Idles until the condition holds, for 10 s at most. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			if (condition.call()) {
				return true;
			}
			idle(20);
		}
		return condition.call();
	}

	/** POSTs form fields to the backend replacement, as the app does, and returns the reply's JSON. */
	public static JSONObject post(String path, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.fuelapp.example/api/" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		return new JSONObject(in.next());
	}

	/** Registers the phone with the code the server sent, logs it in, and saves the login as LoginActivity does. */
	public static String loggedIn(String phone, String password) throws Exception {
		backend.Backend.start();
		post("common/sendsms", "phone", phone);
		post("user/register", "user_mobile", phone, "msg_code", backend.Backend.lastSms(phone), "user_passwd", Util.getMD5(password));
		String token = post("user/login", "user_mobile", phone, "user_passwd", Util.getMD5(password))
				.getJSONObject("data").getString("token");
		RuntimeEnvironment.getApplication().getSharedPreferences("loginok", 0).edit()
				.putString("logintoken", token).putString("tel", phone).putString("issetbankpassword", "false").commit();
		((AppGlobal) RuntimeEnvironment.getApplication()).setToken(token);
		return token;
	}

	/** Volley's network threads now running: each request queue starts four. */
	public static long dispatchers() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
	}

	/** Fails when the app called its API over plain HTTP since the last check. */
	public static void apiOnlyOverHttps() {
		org.junit.Assert.assertEquals("[]", backend.Backend.takePlainCalls().toString());
	}

	public static boolean shows(Activity activity, int id) {
		View v = activity.findViewById(id);
		return v != null && v.isShown();
	}

	/** Prints the texts of the visible views, and writes a PNG of the screen when a path is given. */
	public static void print(Activity activity, String png) throws Exception {
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		if (png != null) {
			Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screen: " + png);
		}
	}

	private static void printTexts(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
