// Backend replacement: stands in for the app's remote server, which can't be had. A plain JDK
// HttpServer/HttpsServer with in-memory state, seeded from seed.txt beside this file. It serves every
// /api/<module>/<action> path the app calls (routed by path, host ignored), /api/user/login, the legacy
// requesthandler.ashx, ad images, uploaded invoice images and the update package. SMS and mail are not
// sent: each code or mail is written to System.out and kept for tests (lastSms, lastMail).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
	static final Charset UTF8 = Charset.forName("UTF-8"), ISO = Charset.forName("ISO-8859-1");
	static final String BAD_TOKEN = "无效的Token";
	static final long CODE_TTL = 10 * 60 * 1000L;
	static final Object LOCK = new Object();
	static final Set<String> plainCalls = new LinkedHashSet<String>();
	static final SecureRandom RND = new SecureRandom();
	static HttpServer http;
	static HttpsServer https;

	// seed
	static final List<String[]> grades = new ArrayList<String[]>();		// oil_type, oil_code, oil_name
	static final Map<String, String[]> cities = new LinkedHashMap<String, String[]>();	// code -> code, name, pinyin, prices...
	static final Map<Integer, double[]> plans = new LinkedHashMap<Integer, double[]>();	// id -> quota, months, discount
	static final Map<String, String[]> cards = new HashMap<String, String[]>();
	static final Map<String, String[]> pages = new HashMap<String, String[]>();	// path -> title, text
	static final List<String[]> seedCoupons = new ArrayList<String[]>(), ads = new ArrayList<String[]>(), seedMessages = new ArrayList<String[]>();
	static int seedVersion;
	static String updateFile;

	// state
	static final Map<String, User> users = new HashMap<String, User>(), tokens = new HashMap<String, User>();
	static final Map<String, String[]> sms = new HashMap<String, String[]>();	// phone -> code, millis
	static final Map<String, String> mails = new HashMap<String, String>();
	static final Set<String> usedCards = new HashSet<String>();
	static final Map<String, Order> orders = new HashMap<String, Order>();
	static final Map<Integer, Settlement> settlements = new LinkedHashMap<Integer, Settlement>();
	static final Map<Integer, byte[]> uploads = new HashMap<Integer, byte[]>();
	static int seq = 1000, adTurn;

	static class User {
		String phone, pwd, token, safePhone, safeEmail = "", bankPwd, bankUser = "";
		boolean drawVerified;
		double balance;
		List<Object[]> banks = new ArrayList<Object[]>();	// id, bank_name, card, address
		List<Coupon> coupons = new ArrayList<Coupon>();
		List<Store> stores = new ArrayList<Store>();
		List<String[]> txs = new ArrayList<String[]>();		// type, time, balance after, amount
		List<Object[]> msgs = new ArrayList<Object[]>();	// id, title, content, time, status
	}
	static class Coupon { int id; String type; double amount, rule; long expires; boolean used; }
	static class Store { String area, type, orderNum, orderBy, time; int quota, months; double litres, price, paid, discount, couponnum; long created; }
	static class Order { String no, chId, channel, couponId = ""; User user; String area, type; int plan; double price, pay, discount; boolean paid; }
	static class Settlement { int id; User user; String area, type, img, status = "0", reason = "", time; double amount, litres; long created; }

	// ---------------------------------------------------------------- start / stop / test hooks

	/** Starts the server once (http :80 and, when backend.keystore is set, https :443 on backend.host). */
	public static void start() throws IOException {
		synchronized (LOCK) {
			if (http != null) return;
			if (grades.isEmpty()) load();	// the seed is read once: a start after a stop keeps it
			String host = System.getProperty("backend.host", "127.0.0.21");
			http = HttpServer.create(new InetSocketAddress(host, 80), 0);
			http.createContext("/", new Handler(false));
			http.start();
			String ks = System.getProperty("backend.keystore");
			if (ks != null) {
				try {
					char[] pw = "changeit".toCharArray();
					KeyStore store = KeyStore.getInstance("JKS");
					InputStream in = new FileInputStream(ks);
					try { store.load(in, pw); } finally { in.close(); }
					KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
					kmf.init(store, pw);
					SSLContext ctx = SSLContext.getInstance("TLS");
					ctx.init(kmf.getKeyManagers(), null, null);
					https = HttpsServer.create(new InetSocketAddress(host, 443), 0);
					https.setHttpsConfigurator(new HttpsConfigurator(ctx));
					https.createContext("/", new Handler(true));
					https.start();
				} catch (IOException e) {
					throw e;
				} catch (Exception e) {
					throw new IOException("keystore " + ks + ": " + e, e);
				}
			} else {
				System.out.println("backend: no backend.keystore, https not started");
			}
			System.out.println("backend: listening on " + host + ":80" + (https != null ? " and :443" : ""));
		}
	}

	public static void stop() {
		synchronized (LOCK) {
			if (http != null) http.stop(0);
			if (https != null) https.stop(0);
			http = null;
			https = null;
		}
	}

	public static void main(String[] args) throws IOException {
		start();
	}

	/** The API paths called over plain HTTP since the last call of this, for tests: the app keeps its API on https. */
	public static Set<String> takePlainCalls() {
		synchronized (LOCK) { Set<String> c = new LinkedHashSet<String>(plainCalls); plainCalls.clear(); return c; }
	}

	/** Last SMS code sent to this phone, or null. */
	public static String lastSms(String phone) {
		synchronized (LOCK) { String[] c = sms.get(phone); return c == null ? null : c[0]; }
	}

	/** Last mail text sent to this address, or null. */
	public static String lastMail(String address) {
		synchronized (LOCK) { return mails.get(address); }
	}

	/** The payment provider's word that a charge is paid: the order becomes stored oil. */
	public static boolean markPaid(String orderNo) {
		synchronized (LOCK) {
			Order o = orders.get(orderNo);
			if (o == null || o.paid) return false;
			o.paid = true;
			double[] p = plans.get(o.plan);
			addStore(o.user, o.area, o.type, (int) p[0], (int) p[1], o.price, o.pay, o.discount, o.no, "0");
			for (Coupon c : o.user.coupons)
				if (String.valueOf(c.id).equals(o.couponId)) c.used = true;
			return true;
		}
	}

	/** Gives the user the new-user coupons once more. */
	public static boolean giveCoupons(String phone) {
		synchronized (LOCK) {
			User u = users.get(phone);
			if (u != null) giveCoupons(u);
			return u != null;
		}
	}

	static void giveCoupons(User n) {
		long sec = System.currentTimeMillis() / 1000;
		for (String[] c : seedCoupons) {
			Coupon k = new Coupon();
			k.id = ++seq; k.type = c[0]; k.amount = dec(c[1]); k.rule = dec(c[2]); k.expires = sec + num(c[3]) * 86400L;
			n.coupons.add(k);
		}
	}

	/** Approves a settlement: the wallet is credited with its amount. */
	public static boolean approveSettlement(int id) {
		synchronized (LOCK) {
			Settlement s = settlements.get(id);
			if (s == null || !"0".equals(s.status)) return false;
			s.status = "1";
			s.user.balance += s.amount;
			s.user.txs.add(new String[] {"1", now(), f2(s.user.balance), f2(s.amount)});
			message(s.user, "结算完成", "您" + s.time + "提交的结算￥" + f2(s.amount) + "已审核通过，金额已转入钱包。");
			return true;
		}
	}

	/** Refuses a settlement with a reason: its litres become settleable again. */
	public static boolean refuseSettlement(int id, String reason) {
		synchronized (LOCK) {
			Settlement s = settlements.get(id);
			if (s == null || !"0".equals(s.status)) return false;
			s.status = "2";
			s.reason = reason;
			message(s.user, "结算被拒绝", "您" + s.time + "提交的结算未通过审核：" + reason);
			return true;
		}
	}

	// ---------------------------------------------------------------- seed

	static void load() throws IOException {
		InputStream in = null;
		String path = System.getProperty("backend.seed");
		if (path != null) in = new FileInputStream(path);
		if (in == null) in = Backend.class.getResourceAsStream("seed.txt");
		if (in == null && new File("stubs/backend/seed.txt").exists()) in = new FileInputStream("stubs/backend/seed.txt");
		if (in == null) throw new FileNotFoundException("backend seed.txt (set -Dbackend.seed=...)");
		BufferedReader r = new BufferedReader(new InputStreamReader(in, UTF8));
		for (String line; (line = r.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] w = line.split("\\s+", 2);
			String[] a = w[1].split("\\s+");
			if (w[0].equals("grade")) grades.add(a);
			else if (w[0].equals("city")) cities.put(a[0], a);
			else if (w[0].equals("plan")) plans.put(Integer.valueOf(a[0]), new double[] {Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3])});
			else if (w[0].equals("card")) cards.put(a[0], a);
			else if (w[0].equals("coupon")) seedCoupons.add(a);
			else if (w[0].equals("ad")) ads.add(a);
			else if (w[0].equals("message")) seedMessages.add(w[1].split("\\|", 2));
			else if (w[0].equals("page")) pages.put(a[0], w[1].substring(a[0].length()).trim().split("\\|", 2));
			else if (w[0].equals("version")) { seedVersion = Integer.parseInt(a[0]); updateFile = a[1]; }
		}
		r.close();
	}

	// ---------------------------------------------------------------- HTTP

	static class Handler implements HttpHandler {
		final boolean secure;
		Handler(boolean secure) { this.secure = secure; }

		public void handle(HttpExchange ex) throws IOException {
			try {
				String host = ex.getRequestHeaders().getFirst("Host");
				String base = (secure ? "https://" : "http://") + (host != null ? host : System.getProperty("backend.host", "127.0.0.21"));
				String path = ex.getRequestURI().getPath();
				byte[] body = readAll(ex.getRequestBody());
				synchronized (LOCK) {
					if (path.startsWith("/api/")) {
						Map<String, String> p = new HashMap<String, String>();
						Map<String, byte[]> files = new HashMap<String, byte[]>();
						String ct = ex.getRequestHeaders().getFirst("Content-Type");
						if (ct != null && ct.startsWith("multipart/")) multipart(body, ct, p, files);
						else form(new String(body, UTF8), p);
						System.out.println("backend: " + path + " " + p.keySet());
						if (!secure) plainCalls.add(path);
						send(ex, 200, "application/json; charset=utf-8", json(api(path.substring(5), p, files, base)).getBytes(UTF8));
					} else if (path.endsWith("/requesthandler.ashx")) {
						send(ex, 200, "application/json; charset=utf-8", legacy(new String(body, UTF8)).getBytes(UTF8));
					} else if (path.startsWith("/ad/")) {
						String[] ad = null;
						for (String[] a : ads) if (path.equals("/ad/" + a[0] + ".png")) ad = a;
						if (ad == null) send(ex, 404, "text/plain", new byte[0]);
						else send(ex, 200, "image/png", png(360, 600, Integer.parseInt(ad[1], 16)));
					} else if (pages.containsKey(path)) {
						String[] pg = pages.get(path);
						send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + pg[0]
								+ "</title></head><body><h1>" + pg[0] + "</h1><p>" + pg[1] + "</p></body></html>").getBytes(UTF8));
					} else if (path.startsWith("/upload/")) {
						byte[] img = uploads.get(num(path.replaceAll("\\D", "")));
						if (img == null) send(ex, 404, "text/plain", new byte[0]);
						else send(ex, 200, "image/jpeg", img);
					} else if (path.equals("/download/" + updateFile)) {
						byte[] pkg = ("update package, version code " + latestVersion() + "\n").getBytes(UTF8);
						String range = ex.getRequestHeaders().getFirst("Range");
						int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
						if (from >= pkg.length) send(ex, 416, "application/octet-stream", new byte[0]);
						else if (from > 0) {
							ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (pkg.length - 1) + "/" + pkg.length);
							send(ex, 206, "application/octet-stream", Arrays.copyOfRange(pkg, from, pkg.length));
						} else send(ex, 200, "application/octet-stream", pkg);
					} else {
						send(ex, 404, "text/plain", new byte[0]);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
			}
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		return out.toByteArray();
	}

	static void form(String body, Map<String, String> p) throws UnsupportedEncodingException {
		for (String kv : body.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	static void multipart(byte[] body, String ct, Map<String, String> p, Map<String, byte[]> files) {
		String boundary = ct.replaceAll("(?s).*boundary=\"?([^\";]+)\"?.*", "$1");
		byte[] delim = ("\r\n--" + boundary).getBytes(ISO);
		int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
		while (pos >= 0) {
			int start = pos + delim.length - 2;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int head = indexOf(body, "\r\n\r\n".getBytes(ISO), start);
			int next = head < 0 ? -1 : indexOf(body, delim, head + 4);
			if (next < 0) break;
			String h = new String(body, start, head - start, UTF8);
			Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(h), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(h);
			byte[] content = Arrays.copyOfRange(body, head + 4, next);
			if (name.find()) {
				if (file.find()) files.put(name.group(1), content);
				else p.put(name.group(1), new String(content, UTF8));
			}
			pos = next + 2;
		}
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** Solid-colour PNG. */
	static byte[] png(int w, int h, int rgb) throws IOException {
		byte[] raw = new byte[(w * 3 + 1) * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int i = y * (w * 3 + 1) + 1 + x * 3;
				raw[i] = (byte) (rgb >> 16);
				raw[i + 1] = (byte) (rgb >> 8);
				raw[i + 2] = (byte) rgb;
			}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!d.finished()) z.write(buf, 0, d.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
		chunk(out, "IHDR", new byte[] {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream o = new DataOutputStream(out);
		o.writeInt(data.length);
		byte[] t = type.getBytes(ISO);
		o.write(t);
		o.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		o.writeInt((int) crc.getValue());
	}

	// ---------------------------------------------------------------- JSON writing

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	static void write(StringBuilder sb, Object o) {
		if (o == null) sb.append("null");
		else if (o instanceof Map) {
			sb.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (sb.charAt(sb.length() - 1) != '{') sb.append(',');
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (o instanceof Collection) {
			sb.append('[');
			for (Object e : (Collection<?>) o) {
				if (sb.charAt(sb.length() - 1) != '[') sb.append(',');
				write(sb, e);
			}
			sb.append(']');
		} else if (o instanceof Double) {
			double d = (Double) o;
			sb.append(d == Math.rint(d) ? String.valueOf((long) d) : new java.math.BigDecimal(String.valueOf(d)).toPlainString());
		} else if (o instanceof Number || o instanceof Boolean) sb.append(o);
		else {
			sb.append('"');
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\') sb.append('\\').append(c);
				else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
			sb.append('"');
		}
	}

	// ---------------------------------------------------------------- helpers

	static Map<String, Object> env(String status, String code, String msg, Object data) {
		return m("status", status, "code", code, "message", msg, "Message", msg, "data", data);
	}
	static Map<String, Object> ok(Object data) { return env("success", "0", "", data); }
	static Map<String, Object> fail(String msg) { return env("success", "1", msg, m()); }

	static String now() { return time(System.currentTimeMillis()); }
	static String time(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms)); }
	static String f2(double d) { return String.format(Locale.ROOT, "%.2f", d); }
	static double r2(double d) { return Math.round(d * 100) / 100.0; }
	static int num(String s) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return -1; } }
	static double dec(String s) { try { return Double.parseDouble(s.trim()); } catch (Exception e) { return Double.NaN; } }
	static String mask(String phone) { return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone; }
	static int latestVersion() { return Integer.getInteger("backend.version", seedVersion); }
	static boolean same(String a, String b) { return a != null && b != null && a.equalsIgnoreCase(b); }

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8))) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String newToken() {
		return new java.math.BigInteger(128, RND).toString(16);
	}

	static void sendSms(String phone) {
		String code = String.format("%06d", RND.nextInt(1000000));
		sms.put(phone, new String[] {code, String.valueOf(System.currentTimeMillis())});
		System.out.println("SMS " + phone + " code " + code);
	}

	static boolean codeOk(String phone, String code) {
		String[] c = sms.get(phone);
		return c != null && c[0].equals(code) && System.currentTimeMillis() - Long.parseLong(c[1]) < CODE_TTL;
	}

	static void mail(String to, String text) {
		mails.put(to, text);
		System.out.println("MAIL " + to + " " + text);
	}

	static void message(User u, String title, String content) {
		u.msgs.add(new Object[] {++seq, title, content, now(), 0});
	}

	static void logout(User u) {
		if (u.token != null) tokens.remove(u.token);
		u.token = null;
	}

	static String[] grade(String type) {
		for (String[] g : grades) if (g[0].equals(type)) return g;
		return null;
	}

	/** Today's price of a grade in a city, or NaN. */
	static double price(String area, String type) {
		String[] c = cities.get(area);
		for (int i = 0; c != null && i < grades.size(); i++) if (grades.get(i)[0].equals(type)) return Double.parseDouble(c[3 + i]);
		return Double.NaN;
	}

	static boolean usable(Coupon c) { return !c.used && c.expires > System.currentTimeMillis() / 1000; }

	static void addStore(User u, String area, String type, int quota, int months, double price, double paid, double discount, String orderNum, String by) {
		Store s = new Store();
		s.area = area; s.type = type; s.quota = quota; s.months = months; s.litres = quota * months;
		s.price = price; s.paid = paid; s.discount = discount; s.couponnum = discount > 0 ? 1 : 0;
		s.orderNum = orderNum; s.orderBy = by; s.created = System.currentTimeMillis(); s.time = time(s.created);
		u.stores.add(s);
	}

	static int monthIndex(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		return c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
	}

	/** Oil a user holds of one grade in one city: {litres left, usable this month, paid}. */
	static double[] held(User u, String area, String type) {
		int month = monthIndex(System.currentTimeMillis());
		double total = 0, quota = 0, paid = 0, settled = 0, settledMonth = 0;
		for (Store s : u.stores)
			if (s.area.equals(area) && s.type.equals(type)) {
				total += s.litres;
				paid += s.paid;
				if (month - monthIndex(s.created) < s.months) quota += s.quota;
			}
		for (Settlement s : settlements.values())
			if (s.user == u && s.area.equals(area) && s.type.equals(type) && !"2".equals(s.status)) {
				settled += s.litres;
				if (monthIndex(s.created) == month) settledMonth += s.litres;
			}
		double left = Math.max(0, total - settled);
		return new double[] {left, Math.min(left, Math.max(0, quota - settledMonth)), paid};
	}

	static Map<String, Object> oilRow(User u, String area, String type) {
		double[] h = held(u, area, type);
		String[] g = grade(type);
		return m("area_code", area, "city_name", cities.get(area)[1], "oil_name", g[2], "oil_code", g[1], "oil_type", type,
				"oil_price", f2(price(area, type)), "sum", f2(h[0]), "surplus", f2(h[1]), "all_price", f2(h[2]));
	}

	static Map<String, Object> page(List<Map<String, Object>> rows, String size) {
		int n = Math.max(0, Math.min(num(size) < 0 ? 10 : num(size), rows.size()));
		return m("total", String.valueOf(rows.size()), "list", new ArrayList<Map<String, Object>>(rows.subList(0, n)));
	}

	static Set<String> PUBLIC = new HashSet<String>(Arrays.asList("home/version", "home/showavg", "productmanage/getproduct",
			"common/sendsms", "common/checksms", "common/getprovinces", "common/cupload", "user/register", "user/login", "user/oldlogin",
			"user/phonerecoveredcode", "user/phonerecoveredverify", "user/phoneupdatepwd", "user/emailrecovered"));

	// ---------------------------------------------------------------- the API

	static Object api(String path, Map<String, String> p, Map<String, byte[]> files, String base) {
		for (String k : new String[] {"token", "phone", "code", "user_mobile", "user_name", "user_passwd", "msg_code", "size", "id", "area_code"})
			if (!p.containsKey(k)) p.put(k, "");
		User u = tokens.get(p.get("token"));
		if (!PUBLIC.contains(path) && u == null)
			return env(path.equals("ordermanage/checkorder") ? "fail" : "success", "-1", BAD_TOKEN, m());
		String phone = p.get("phone");

		// ---- home
		if (path.equals("home/version")) {
			return ok(m("version", String.valueOf(latestVersion() > num(p.get("version"))), "update_url", base + "/download/" + updateFile));
		}
		if (path.equals("home/showavg")) {
			if (ads.isEmpty()) return env("fail", "1", "", m());
			String[] ad = ads.get(adTurn++ % ads.size());
			return ok(m("url", ad[2], "img", base + "/ad/" + ad[0] + ".png"));
		}
		if (path.equals("home/homeinfo")) {
			int usable = 0;
			for (Coupon c : u.coupons) if (usable(c)) usable++;
			Set<String> keys = new LinkedHashSet<String>();
			for (Store s : u.stores) keys.add(s.area + " " + s.type);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(), city = new ArrayList<Map<String, Object>>();
			for (String k : keys) {
				String[] a = k.split(" ");
				list.add(oilRow(u, a[0], a[1]));
				if (a[0].equals(p.get("area_code"))) city.add(list.get(list.size() - 1));
			}
			return ok(m("coupon_sum", String.valueOf(usable), "list", city.isEmpty() ? list : city));
		}

		// ---- products and orders
		if (path.equals("productmanage/getproduct")) {
			String area = p.containsKey("citycode") ? p.get("citycode") : "";
			String[] c = cities.get(area);
			if (c == null) return fail("暂无该城市的储油产品");
			List<Object> oils = new ArrayList<Object>();
			Set<Object> quotas = new TreeSet<Object>(), litres = new TreeSet<Object>(), periods = new TreeSet<Object>();
			for (String[] g : grades) {
				List<Object> products = new ArrayList<Object>();
				for (Map.Entry<Integer, double[]> e : plans.entrySet()) {
					Map<String, Object> pr = product(area, g[0], e.getKey());
					products.add(pr);
					quotas.add(num((String) pr.get("BaseQuotaPerMonth")));
					litres.add(num((String) pr.get("Litres")));
					periods.add(num((String) pr.get("Period")));
				}
				oils.add(m("OilName", g[2], "OilID", g[0], "ProductList", products));
			}
			return ok(m("ProductOilIDList", oils, "Scale", m("BaseQuotaPerMonth", quotas, "Litres", litres, "Periods", periods)));
		}
		if (path.equals("ordermanage/createorder")) {
			int id = num(p.containsKey("product_id") ? p.get("product_id") : "");
			Map<String, Object> pr = id < 0 ? null : product(String.valueOf(id / 10000 * 10000), String.valueOf(id / 100 % 100), id % 100);
			if (pr == null) return fail("产品不存在");
			Order o = new Order();
			o.user = u; o.area = String.valueOf(id / 10000 * 10000); o.type = String.valueOf(id / 100 % 100); o.plan = id % 100;
			o.price = (Double) pr.get("PrePrice");
			o.pay = (Double) pr.get("PayMoney");
			o.couponId = p.containsKey("coupon_id") ? p.get("coupon_id") : "";
			if (!o.couponId.isEmpty()) {
				Coupon coupon = null;
				for (Coupon c : u.coupons) if (String.valueOf(c.id).equals(o.couponId)) coupon = c;
				if (coupon == null || !usable(coupon)) return fail("优惠券不可用");
				if (o.pay < coupon.rule) return fail("订单满" + f2(coupon.rule) + "元可用");
				o.discount = Math.min(coupon.amount, o.pay);
				o.pay = r2(o.pay - o.discount);
			}
			if (Math.abs(dec(p.containsKey("order_amount") ? p.get("order_amount") : "") - o.pay) >= 0.01 || o.pay <= 0)
				return fail("订单金额有误");
			o.channel = p.containsKey("channel") ? p.get("channel") : "";
			o.no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++seq);
			o.chId = "ch_" + newToken().substring(0, 24);
			orders.put(o.no, o);
			return ok(m("obj", m("id", o.chId, "object", "charge", "order_no", o.no, "amount", Math.round(o.pay * 100), "channel", o.channel,
					"currency", "cny", "subject", "储油", "body", grade(o.type)[2], "paid", false, "livemode", false)));
		}
		if (path.equals("ordermanage/checkorder")) {
			Order o = orders.get(p.containsKey("order_num") ? p.get("order_num") : "");
			if (o == null || o.user != u) return env("fail", "1", "订单不存在", m());
			return o.paid ? ok(m("order_no", o.no, "paid", true)) : env("fail", "1", "订单未支付", m("order_no", o.no, "paid", false));
		}

		// ---- stored oil
		if (path.equals("saveoil/getoilhistory")) {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Store s : u.stores)
				rows.add(0, m("oil_amount", f2(s.litres), "oil_code", grade(s.type)[1], "order_num", s.orderNum, "order_amount", f2(s.paid),
						"order_create_time", s.time, "order_by", s.orderBy, "oil_price", f2(s.price), "discount", f2(s.discount), "couponnum", String.valueOf((int) s.couponnum)));
			return ok(page(rows, p.get("size")));
		}
		if (path.equals("saveoil/rechargebycard")) {
			String no = p.containsKey("card_num") ? p.get("card_num").trim() : "";
			String[] c = cards.get(no);
			if (no.isEmpty() || !p.containsKey("card_passwd") || p.get("card_passwd").isEmpty()) return fail("请输入卡号和密码");
			if (c == null || !c[1].equals(p.get("card_passwd")) || usedCards.contains(no)) return ok(m("success", "false"));
			usedCards.add(no);
			int quota = num(c[4]), months = num(c[5]);
			double amount = dec(c[6]);
			addStore(u, c[2], c[3], quota, months, r2(amount / (quota * months)), amount, 0, "CZ" + no, "1");
			return ok(m("success", "true", "order_num", "CZ" + no, "oil_amount", f2(quota * months)));
		}

		// ---- coupons
		if (path.equals("coupon/selectcoupon")) {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Coupon c : u.coupons)
				rows.add(m("id", c.id, "coupon_type", c.type, "coupon_amount", f2(c.amount), "coupon_expiration", String.valueOf(c.expires),
						"coupon_rule", f2(c.rule), "coupon_status", usable(c) ? "1" : c.used ? "0" : "2"));
			return ok(page(rows, p.get("size")));
		}

		// ---- wallet
		if (path.equals("wallet/sparemoney")) return ok(f2(u.balance));
		if (path.equals("wallet/ioinfo")) {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (String[] t : u.txs) rows.add(0, m("wallet_type", t[0], "wallet_update_time", t[1], "wallet_balance", t[2], "wallet_amount", t[3]));
			Map<String, Object> data = page(rows, p.get("size"));
			if (rows.isEmpty()) data.put("total", "false");
			return ok(data);
		}
		if (path.equals("withdraw/drawmoney")) {
			double money = dec(p.containsKey("money") ? p.get("money") : "");
			if (u.bankPwd == null) return fail("请先设置提现密码");
			if (!same(u.bankPwd, p.get("password"))) return fail("提现密码错误");
			if (bank(u, p.get("bank_id")) == null) return fail("银行卡不存在");
			if (!(money > 0)) return fail("提现金额有误");
			if (money > u.balance + 1e-9) return fail("余额不足");
			u.balance = r2(u.balance - money);
			u.txs.add(new String[] {"2", now(), f2(u.balance), f2(money)});
			return ok(m());
		}

		// ---- bank cards and withdrawal password
		if (path.equals("bank/list")) {
			List<Object> list = new ArrayList<Object>();
			for (Object[] b : u.banks) {
				String card = (String) b[2];
				list.add(m("id", String.valueOf(b[0]), "bank_name", b[1], "card_ext", card.substring(Math.max(0, card.length() - 4))));
			}
			return ok(m("list", list));
		}
		if (path.equals("bank/del")) {
			Object[] b = bank(u, p.get("id"));
			if (b == null) return fail("银行卡不存在");
			u.banks.remove(b);
			return ok(m());
		}
		if (path.equals("bank/checking")) {
			if (u.bankPwd == null) return fail("请先设置提现密码");
			return same(u.bankPwd, p.get("bank_passwd")) ? ok(m()) : fail("提现密码错误");
		}
		if (path.equals("bank/setbankpasswd")) {
			String pw = p.containsKey("bank_passwd") ? p.get("bank_passwd") : "";
			if (pw.isEmpty()) return fail("密码不能为空");
			u.bankPwd = pw;
			return ok(m());
		}
		if (path.equals("bank/checkname")) {
			return u.bankUser.isEmpty() ? fail("未实名认证") : ok(m("bankusername", u.bankUser));
		}
		if (path.equals("bank/add")) {
			String name = p.get("user_name").trim(), card = p.containsKey("card") ? p.get("card").replace(" ", "") : "";
			if (u.bankPwd == null) return fail("请先设置提现密码");
			if (!same(u.bankPwd, p.get("bank_passwd"))) return fail("提现密码错误");
			if (name.isEmpty()) return fail("请填写持卡人姓名");
			if (!u.bankUser.isEmpty() && !u.bankUser.equals(name)) return fail("持卡人须为" + u.bankUser);
			if (!card.matches("\\d{6,}")) return fail("银行卡号有误");
			for (Object[] b : u.banks) if (card.equals(b[2])) return fail("该银行卡已添加");
			u.bankUser = name;
			int id = ++seq;
			u.banks.add(new Object[] {id, p.containsKey("bank_name") ? p.get("bank_name") : "", card, p.containsKey("address") ? p.get("address") : ""});
			return ok(m("id", String.valueOf(id)));
		}

		// ---- sms and common
		if (path.equals("common/sendsms")) {
			if (!phone.matches("1\\d{10}")) return fail("手机号码格式不正确");
			sendSms(phone);
			return ok(m());
		}
		if (path.equals("common/checksms")) return codeOk(phone, p.get("code")) ? ok(m()) : fail("验证码错误");
		if (path.equals("common/getprovinces")) {
			List<Object> list = new ArrayList<Object>();
			for (String[] c : cities.values()) list.add(m("code", c[0], "name", c[1], "pinyin", c[2]));
			return ok(m("list", list));
		}
		if (path.equals("common/cupload")) {
			byte[] img = files.get("FILES");
			if (img == null && !files.isEmpty()) img = files.values().iterator().next();
			if (img == null || img.length == 0) return fail("未收到图片");
			int id = ++seq;
			uploads.put(id, img);
			return ok(m("path", base + "/upload/" + id + ".jpg"));
		}

		// ---- settlement
		if (path.equals("settlement/apply")) {
			String area = p.get("area_code"), type = p.containsKey("oil_type") ? p.get("oil_type") : "";
			String img = p.containsKey("settlement_img") ? p.get("settlement_img") : "";
			double amount = dec(p.containsKey("settlement_price") ? p.get("settlement_price") : ""), price = price(area, type);
			if (Double.isNaN(price) || grade(type) == null) return fail("城市或油品有误");
			if (!(amount > 0)) return fail("结算金额有误");
			Matcher up = Pattern.compile("/upload/(\\d+)\\.jpg$").matcher(img);
			if (!up.find() || !uploads.containsKey(num(up.group(1)))) return fail("请先上传发票");
			double litres = amount / price;
			if (litres > held(u, area, type)[1] + 0.005) return fail("超过本月可结算油量");
			Settlement s = new Settlement();
			s.id = ++seq; s.user = u; s.area = area; s.type = type; s.img = img; s.amount = r2(amount); s.litres = r2(litres);
			s.created = System.currentTimeMillis(); s.time = time(s.created);
			settlements.put(s.id, s);
			System.out.println("backend: settlement " + s.id + " of " + u.phone + " ￥" + f2(s.amount) + " waits for review");
			return ok(m("id", String.valueOf(s.id)));
		}
		if (path.equals("settlement/list")) {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Settlement s : settlements.values())
				if (s.user == u) rows.add(0, m("id", String.valueOf(s.id), "settlement_amount", f2(s.amount), "settlement_apply_time", s.time,
						"settlement_status", s.status, "invoice_amount", f2(s.amount), "settlement_img", s.img));
			return ok(page(rows, p.get("size")));
		}
		if (path.equals("settlement/details")) {
			Settlement s = settlements.get(num(p.get("id")));
			if (s == null || s.user != u) return fail("记录不存在");
			return ok(m("settlement_oil", f2(s.litres), "settlement_amount", f2(s.amount), "settlement_apply_time", s.time, "settlement_img", s.img,
					"settlement_status", s.status, "settlement_type", s.type, "settlement_reason", s.reason));
		}

		// ---- messages
		if (path.equals("message/list")) {
			List<Object> list = new ArrayList<Object>();
			for (Object[] msg : u.msgs) {
				list.add(0, m("id", msg[0], "msg_title", msg[1], "msg_content", msg[2], "msg_datetime", msg[3], "msg_status", msg[4]));
				msg[4] = 1;
			}
			return ok(m("list", list));
		}
		if (path.equals("message/del")) {
			for (Object[] msg : u.msgs)
				if (String.valueOf(msg[0]).equals(p.get("id"))) {
					u.msgs.remove(msg);
					return ok(m());
				}
			return fail("消息不存在");
		}
		if (path.equals("message/newlist")) {
			int unread = 0;
			for (Object[] msg : u.msgs) if (Integer.valueOf(0).equals(msg[4])) unread++;
			return ok(unread == 0 ? "" : String.valueOf(unread));
		}

		// ---- users
		if (path.equals("user/register")) {
			String mobile = p.get("user_mobile");
			if (!mobile.matches("1\\d{10}")) return fail("手机号码格式不正确");
			if (users.containsKey(mobile)) return fail("该手机号已注册");
			if (!codeOk(mobile, p.get("msg_code"))) return fail("验证码错误");
			if (p.get("user_passwd").isEmpty()) return fail("密码不能为空");
			sms.remove(mobile);
			User n = new User();
			n.phone = n.safePhone = mobile;
			n.pwd = p.get("user_passwd");
			giveCoupons(n);
			for (String[] msg : seedMessages) message(n, msg[0], msg[1]);
			users.put(mobile, n);
			return ok(m());
		}
		if (path.equals("user/login") || path.equals("user/oldlogin")) {
			String name = p.get("user_mobile").isEmpty() ? p.get("user_name") : p.get("user_mobile"), pw = p.get("user_passwd");
			if (path.equals("user/oldlogin")) {
				try { pw = md5(new String(Base64.getMimeDecoder().decode(pw), UTF8)); } catch (IllegalArgumentException e) { pw = ""; }
			}
			User n = users.get(name.trim());
			if (n == null || !same(n.pwd, pw)) return env("success", "1", "手机号或密码错误", m("token", ""));
			logout(n);
			n.token = newToken();
			tokens.put(n.token, n);
			return ok(m("token", n.token, "tel", n.phone, "phone", n.phone, "issetbankpassword", String.valueOf(n.bankPwd != null), "islocked", "false"));
		}
		if (path.equals("user/changepwd")) {
			String pw = p.containsKey("new_passwd") ? p.get("new_passwd") : "";
			if (!same(u.pwd, p.get("user_passwd"))) return fail("原密码错误");
			if (pw.isEmpty()) return fail("新密码不能为空");
			u.pwd = pw;
			logout(u);
			return ok(m());
		}
		if (path.equals("user/phonerecoveredcode")) {
			User n = users.get(p.containsKey("user_phone") ? p.get("user_phone") : "");
			if (n == null) return ok(m("safephone", "false"));
			sendSms(n.safePhone);
			return ok(m("safephone", mask(n.safePhone)));
		}
		if (path.equals("user/phonerecoveredverify") || path.equals("user/phoneupdatepwd")) {
			String mobile = p.containsKey("user_phone") ? p.get("user_phone") : "", pw = p.containsKey("new_pwd") ? p.get("new_pwd") : "";
			User n = users.get(mobile);
			if (n == null) return fail("该手机号未注册");
			if (!codeOk(n.safePhone, p.get("msg_code"))) return fail("验证码错误");
			if (path.equals("user/phoneupdatepwd")) {
				if (pw.isEmpty()) return fail("新密码不能为空");
				n.pwd = pw;
				sms.remove(n.safePhone);
				logout(n);
			}
			return ok(m());
		}
		if (path.equals("user/emailrecovered")) {
			String email = p.containsKey("safe_email") ? p.get("safe_email").trim() : "";
			for (User n : users.values())
				if (!email.isEmpty() && email.equalsIgnoreCase(n.safeEmail)) {
					String temp = "mm" + String.format("%06d", RND.nextInt(1000000));
					n.pwd = md5(temp);
					logout(n);
					mail(n.safeEmail, "您的登录密码已重置为 " + temp + " ，请登录后修改");
					return ok(m());
				}
			return fail("该邮箱未绑定账号");
		}
		if (path.equals("user/bindingphone")) {
			String mobile = p.containsKey("safe_mobile") ? p.get("safe_mobile") : "";
			if (!same(u.pwd, p.get("user_passwd"))) return fail("登录密码错误");
			if (!codeOk(mobile, p.get("msg_code"))) return fail("验证码错误");
			sms.remove(mobile);
			u.safePhone = mobile;
			return ok(mask(mobile));
		}
		if (path.equals("user/bindingemail")) {
			String email = p.containsKey("safe_email") ? p.get("safe_email").trim() : "";
			if (!same(u.pwd, p.get("user_passwd"))) return fail("登录密码错误");
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("邮箱格式不正确");
			u.safeEmail = email;
			mail(email, "您已将此邮箱绑定为安全邮箱，可用于找回登录密码");
			return ok(m());
		}
		if (path.equals("user/drawfindcode") || path.equals("user/verifycodedraw")) {
			String mobile = p.containsKey("user_phone") ? p.get("user_phone").trim() : "";
			if (u.safePhone == null || u.safePhone.isEmpty()) return ok(m("safephone", "false"));
			if (!mobile.equals(u.safePhone)) return fail("手机号与安全手机不一致");
			if (path.equals("user/drawfindcode")) {
				sendSms(mobile);
				return ok(m("safephone", mask(mobile)));
			}
			if (!codeOk(mobile, p.get("msg_code"))) return fail("验证码错误");
			u.drawVerified = true;
			return ok(m());
		}
		if (path.equals("user/resetdrawpwd")) {
			String pw = p.containsKey("new_bank_passwd") ? p.get("new_bank_passwd") : "";
			if (!u.drawVerified) return fail("请先验证安全手机");
			if (pw.isEmpty()) return fail("密码不能为空");
			u.bankPwd = pw;
			u.drawVerified = false;
			sms.remove(u.safePhone);
			return ok(m());
		}
		return env("success", "404", "接口不存在", m());
	}

	static Map<String, Object> product(String area, String type, int plan) {
		double[] pl = plans.get(plan);
		double price = price(area, type);
		if (pl == null || Double.isNaN(price)) return null;
		int quota = (int) pl[0], months = (int) pl[1], litres = quota * months;
		double pre = r2(price - pl[2]);
		return m("ProductID", String.valueOf(Integer.parseInt(area) + Integer.parseInt(type) * 100 + plan), "BaseQuotaPerMonth", String.valueOf(quota),
				"Period", String.valueOf(months), "Litres", String.valueOf(litres), "PayMoney", r2(pre * litres), "OriginalUnitPrice", price,
				"PrePrice", pre, "Saved", r2((price - pre) * litres));
	}

	static Object[] bank(User u, String id) {
		for (Object[] b : u.banks) if (String.valueOf(b[0]).equals(id)) return b;
		return null;
	}

	/** requesthandler.ashx: body key=<json>; Common/GetData answers the oil grades. */
	static String legacy(String body) throws UnsupportedEncodingException {
		String key = body.startsWith("key=") ? body.substring(4) : body;
		if (!key.trim().startsWith("{")) key = URLDecoder.decode(key, "UTF-8");
		Matcher c = Pattern.compile("\"Controller\"\\s*:\\s*\"([^\"]*)\"").matcher(key), a = Pattern.compile("\"Action\"\\s*:\\s*\"([^\"]*)\"").matcher(key);
		if (c.find() && a.find() && c.group(1).equals("Common") && a.group(1).equals("GetData")) {
			List<Object> list = new ArrayList<Object>();
			for (String[] g : grades) list.add(m("Id", g[0], "Name", g[2]));
			return json(m("Code", "0000", "Message", "", "Oils", m("List", list)));
		}
		return json(m("Code", "0001", "Message", "未知请求"));
	}
}
