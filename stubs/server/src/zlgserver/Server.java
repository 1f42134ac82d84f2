/*
 * The stand-in for the app's backend server, which can't be had: a small working server on 127.0.0.1
 * (com.sun.net.httpserver + org.json). State is kept in memory, seeded at each start from
 * stubs/server/data.json; every answer is computed from that state.
 */
package zlgserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Server {
	static final String WS = "app/index.php/webservice/index/";
	static final String PLUGINS = "app/plugins/";
	static final int PAGESIZE = 10;

	/** A refused request: its msg and error_code. */
	static class Fail extends Exception {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}

		Fail(String msg) {
			this(1, msg);
		}
	}

	/** A paged answer: infor {"totalCount","listItems"}. */
	static class Page {
		final int total;
		final JSONArray items;

		Page(int total, JSONArray items) {
			this.total = total;
			this.items = items;
		}
	}

	interface Handler {
		Object handle(Http r) throws Exception;
	}

	/** A table of records, each a JSONObject of strings with an "id". */
	static class Table {
		final List<JSONObject> rows = new ArrayList<JSONObject>();
		int next = 1;

		JSONObject add(JSONObject o) throws JSONException {
			if (!o.has("id"))
				o.put("id", String.valueOf(next));
			next = Math.max(next, Integer.parseInt(o.getString("id")) + 1);
			rows.add(o);
			return o;
		}

		JSONObject get(String id) {
			int want = toInt(id);
			for (JSONObject o : rows)
				if (toInt(o.optString("id")) == want)
					return o;
			return null;
		}

		List<JSONObject> where(String key, String value) {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject o : rows)
				if (value.equals(o.optString(key)))
					l.add(o);
			return l;
		}
	}

	private HttpServer http;
	private File uploadDir;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final Map<String, String> tokens = new HashMap<String, String>(); // token -> user id
	private final Map<String, String> codes = new HashMap<String, String>(); // phone -> code sent to it
	private final Map<String, String> tempTokens = new HashMap<String, String>(); // temp_token -> phone
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private final Random random = new Random();
	private JSONObject seed;
	private final Table users = new Table(), shops = new Table(), categories = new Table(), goods = new Table(),
			catalogue = new Table(), imgs = new Table(), attributes = new Table(), ads = new Table(),
			coupons = new Table(), clientCoupons = new Table(), notices = new Table(), addresses = new Table(),
			favourites = new Table(), districts = new Table(), banks = new Table(), levels = new Table(),
			scores = new Table(), pays = new Table(), cashes = new Table(), cart = new Table(), bills = new Table(),
			progress = new Table(), replies = new Table(), trades = new Table(), advices = new Table(),
			recoms = new Table(), files = new Table();

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		Server s = start(port);
		System.out.println("zlgserver listening on http://127.0.0.1:" + s.getPort() + "/app/");
	}

	public static Server start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		Server s = new Server();
		try {
			s.load();
		} catch (JSONException e) {
			throw new IOException(e);
		}
		s.uploadDir = Files.createTempDirectory("zlgserver").toFile();
		s.routes();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				s.serve(ex);
			}
		});
		s.http.setExecutor(Executors.newFixedThreadPool(4));
		s.http.start();
		return s;
	}

	/** The back office's ruling on a seller application: a passed one becomes a shop of the same id, a refused one may apply again. */
	public synchronized void review(String clientId, boolean pass) throws JSONException {
		JSONObject u = users.get(clientId);
		u.put("shoptype", pass ? "4" : "3");
		progress.add(new JSONObject().put("client_id", clientId).put("name", pass ? "审核通过" : "审核未通过").put("regdate", now()));
		if (pass && shops.get(clientId) == null)
			shops.add(new JSONObject().put("id", clientId).put("name", u.optString("realname") + "的店铺").put("realname", u.optString("realname"))
					.put("phone", u.optString("username")).put("address", "").put("lat", "").put("lng", "").put("content", "")
					.put("startdate", "08:00").put("enddate", "22:00").put("shippingfee", "0.00").put("sendfee", "0.00")
					.put("promote_price", "0.00").put("range", "3").put("lpflag", "0").put("islpflag", "0").put("busyflag", "0")
					.put("salecount", "0").put("shoptype", "1").put("logo", "").put("regdate", now()));
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
	}

	// ---------------------------------------------------------------- seed data

	private void load() throws IOException, JSONException {
		File f = new File(System.getProperty("zlg.server.data", "stubs/server/data.json"));
		InputStream in;
		if (f.exists())
			in = new FileInputStream(f);
		else {
			in = Server.class.getResourceAsStream("/data.json");
			if (in == null)
				throw new IOException("seed data not found: " + f.getAbsolutePath() + " (set -Dzlg.server.data)");
		}
		try {
			seed = new JSONObject(new String(Http.readAll(in), StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
		fill(users, "users");
		fill(shops, "shops");
		fill(categories, "categories");
		fill(catalogue, "catalogue");
		fill(ads, "ads");
		fill(coupons, "coupons");
		fill(notices, "notices");
		fill(addresses, "addresses");
		fill(favourites, "favourites");
		fill(districts, "districts");
		fill(levels, "levels");
		fill(scores, "scores");
		fill(pays, "pays");
		fill(cashes, "cashes");
		for (JSONObject n : notices.rows)
			n.put("looktype", "1");
		JSONArray bl = seed.getJSONArray("banks");
		for (int i = 0; i < bl.length(); i++)
			banks.add(new JSONObject().put("name", bl.getString(i)));
		JSONArray gl = seed.getJSONArray("goods");
		for (int i = 0; i < gl.length(); i++) {
			JSONObject g = gl.getJSONObject(i);
			JSONArray im = (JSONArray) g.remove("images");
			JSONArray at = (JSONArray) g.remove("attributes");
			g.put("regdate", "2026-01-10 09:00:00");
			goods.add(g);
			for (int j = 0; j < im.length(); j++)
				imgs.add(new JSONObject().put("keytype", "3").put("keyid", g.getString("id"))
						.put("path", "images/" + im.getString(j) + ".png").put("bigpath", "images/" + im.getString(j) + "_big.png"));
			for (int j = 0; j < at.length(); j++)
				attributes.add(at.getJSONObject(j).put("goods_id", g.getString("id")));
		}
		for (JSONObject c : catalogue.rows) {
			JSONArray im = (JSONArray) c.remove("images");
			for (int j = 0; j < im.length(); j++)
				imgs.add(new JSONObject().put("keytype", "2").put("keyid", c.getString("code"))
						.put("path", "images/" + im.getString(j) + ".png").put("bigpath", "images/" + im.getString(j) + "_big.png"));
		}
		JSONArray cc = seed.getJSONArray("client_coupons");
		for (int i = 0; i < cc.length(); i++) {
			JSONObject o = cc.getJSONObject(i);
			giveCoupon(coupons.get(o.getString("coupon_id")), o.getString("client_id"));
		}
	}

	private void fill(Table t, String key) throws JSONException {
		JSONArray a = seed.getJSONArray(key);
		for (int i = 0; i < a.length(); i++)
			t.add(a.getJSONObject(i));
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			Http r = new Http(ex);
			String path = r.path.startsWith("/") ? r.path.substring(1) : r.path;
			if (path.startsWith("app/images/") && path.endsWith(".png")) {
				String name = path.substring(11, path.length() - 4);
				byte[] png;
				synchronized (pictures) {
					png = pictures.get(name);
					if (png == null) {
						boolean big = name.endsWith("_big");
						png = Http.picture(big ? name.substring(0, name.length() - 4) : name, big ? 480 : 160);
						pictures.put(name, png);
					}
				}
				send(ex, 200, "image/png", png);
				return;
			}
			if (path.startsWith("app/uploads/")) {
				File f = new File(uploadDir, new File(path.substring(12)).getName());
				if (!f.isFile()) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
					return;
				}
				send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(f.toPath()));
				return;
			}
			if (path.startsWith(WS + "webview/parm/")) {
				send(ex, 200, "text/html; charset=utf-8", page(path.substring((WS + "webview/parm/").length()))
						.getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.equals(WS + "qrcode_get")) {
				String link;
				synchronized (this) {
					JSONObject shop = shops.get(r.p("merchant_id"));
					if (shop == null) {
						send(ex, 404, "text/plain", "no such shop".getBytes(StandardCharsets.UTF_8));
						return;
					}
					link = "shop:" + shop.getString("id"); // the app's scanner reads "prefix:id"
				}
				send(ex, 200, "image/png", Http.qr(link, 300));
				return;
			}
			if (path.equals(PLUGINS + "share/sdk.php")) {
				String id = r.p("merchant_id");
				String text;
				synchronized (this) {
					JSONObject shop = shops.get(id);
					text = shop == null ? "附近好店，一键下单" : shop.getString("name") + "：" + shop.getString("address");
				}
				send(ex, 200, "text/html; charset=utf-8", html("分享", text).getBytes(StandardCharsets.UTF_8));
				return;
			}
			String name = null;
			if (path.equals("app/index.php/webservice/index/init"))
				name = "init";
			else if (path.startsWith(WS))
				name = path.substring(WS.length());
			else if (path.startsWith(PLUGINS))
				name = path.substring(PLUGINS.length());
			Handler h = name == null ? null : handlers.get(name);
			if (h == null) {
				send(ex, 404, "text/plain", ("no such path: " + r.path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			JSONObject answer = new JSONObject();
			try {
				Object infor;
				synchronized (this) {
					infor = h.handle(r);
				}
				answer.put("success", true).put("msg", "操作成功").put("error_code", 0);
				if (infor instanceof Page) {
					Page p = (Page) infor;
					answer.put("infor", new JSONObject().put("totalCount", p.total).put("listItems", p.items));
				} else if (infor instanceof JSONObject) {
					answer.put("infor", new JSONArray().put(infor));
				} else if (infor instanceof String) {
					answer.put("msg", infor);
				} else if (infor != null) {
					answer.put("infor", infor);
				}
			} catch (Fail f) {
				answer = new JSONObject().put("success", false).put("msg", f.getMessage()).put("error_code", f.code);
			}
			send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				String msg = new JSONObject().put("success", false).put("msg", "服务器错误").put("error_code", 500).toString();
				send(ex, 200, "application/json; charset=utf-8", msg.getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
				ex.close();
			}
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private String page(String name) throws JSONException {
		JSONObject pages = seed.getJSONObject("pages");
		if (pages.has(name)) {
			JSONArray p = pages.getJSONArray(name);
			return html(p.getString(0), p.getString(1));
		}
		return html(name, "页面：" + name);
	}

	private static String html(String title, String text) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
				+ esc(title) + "</h3><p>" + esc(text) + "</p></body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---------------------------------------------------------------- helpers

	static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static String money(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	static List<String> ids(String s) {
		List<String> l = new ArrayList<String>();
		for (String p : s.split(","))
			if (toInt(p) > 0)
				l.add(String.valueOf(toInt(p)));
		return l;
	}

	static boolean same(String a, String b) {
		return toInt(a) >= 0 && toInt(a) == toInt(b);
	}

	private JSONObject user(Http r) throws Fail {
		String id = tokens.get(r.p("token"));
		JSONObject u = id == null ? null : users.get(id);
		if (u == null)
			throw new Fail(102, "登录已失效，请重新登录");
		return u;
	}

	/** The logged-in user's own shop, or a refusal when the user is no seller. */
	private JSONObject ownShop(Http r) throws Fail {
		JSONObject u = user(r);
		JSONObject s = shops.get(u.optString("id"));
		if (s == null || !"4".equals(u.optString("shoptype")))
			throw new Fail("您还不是商家");
		return s;
	}

	private static String need(Http r, String key, String label) throws Fail {
		String v = r.p(key);
		if (v.length() == 0)
			throw new Fail("请填写" + label);
		return v;
	}

	private static Page page(List<JSONObject> all, Http r) {
		int page = Math.max(0, toInt(r.p("page")));
		JSONArray items = new JSONArray();
		for (int i = page * PAGESIZE; i < all.size() && i < (page + 1) * PAGESIZE; i++)
			items.put(all.get(i));
		return new Page(all.size(), items);
	}

	private static JSONArray array(List<JSONObject> l) {
		JSONArray a = new JSONArray();
		for (JSONObject o : l)
			a.put(o);
		return a;
	}

	private static JSONObject pick(JSONObject o, String... keys) throws JSONException {
		JSONObject c = new JSONObject();
		for (String k : keys)
			c.put(k, o.optString(k));
		return c;
	}

	private static List<JSONObject> newestFirst(List<JSONObject> l) {
		List<JSONObject> c = new ArrayList<JSONObject>(l);
		Collections.sort(c, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return toInt(b.optString("id")) - toInt(a.optString("id"));
			}
		});
		return c;
	}

	private static String url(Http r, String path) {
		return path == null || path.length() == 0 ? "" : path.startsWith("http") ? path : r.base + "app/" + path;
	}

	private static String pic(Http r, String name) {
		return name == null || name.length() == 0 ? "" : name.contains("/") ? url(r, name) : url(r, "images/" + name + ".png");
	}

	private static String bigPic(Http r, String name) {
		return name == null || name.length() == 0 ? "" : name.contains("/") ? url(r, name) : url(r, "images/" + name + "_big.png");
	}

	private void notify(String clientId, String fromId, String keytype, String keyid, String content) throws JSONException {
		notices.add(new JSONObject().put("client_id", clientId).put("from_id", fromId).put("keytype", keytype).put("keyid", keyid)
				.put("content", content).put("regdate", now()).put("looktype", "1"));
	}

	/** Records as the app reads them: keytype "3" is points taken, its number shown after a minus. */
	private void addScore(JSONObject u, int score, String name, String keytype, String keyid) throws JSONException {
		u.put("score", String.valueOf(toInt(u.optString("score", "0")) + score));
		scores.add(new JSONObject().put("client_id", u.getString("id")).put("keytype", keytype).put("keyid", keyid).put("name", name)
				.put("score", String.valueOf(Math.abs(score))).put("regdate", now()));
	}

	private void giveCoupon(JSONObject c, String clientId) throws JSONException {
		clientCoupons.add(new JSONObject().put("coupon_id", c.getString("id")).put("client_id", clientId)
				.put("merchant_id", c.getString("merchant_id")).put("name", c.getString("name")).put("fee", c.getString("fee"))
				.put("minfee", c.getString("minfee")).put("startdate", c.getString("startdate")).put("enddate", c.getString("enddate"))
				.put("code", String.valueOf(10000000 + random.nextInt(90000000))).put("useflag", "0"));
	}

	private static double distance(String lat1, String lng1, String lat2, String lng2) {
		double a = Math.toRadians(num(lat1)), b = Math.toRadians(num(lat2));
		double dl = Math.toRadians(num(lng2) - num(lng1));
		double c = Math.sin(a) * Math.sin(b) + Math.cos(a) * Math.cos(b) * Math.cos(dl);
		return 6371.0 * Math.acos(Math.max(-1, Math.min(1, c)));
	}

	private String imgPath(String keytype, String keyid) {
		for (JSONObject i : imgs.rows)
			if (keytype.equals(i.optString("keytype")) && same(keyid, i.optString("keyid")))
				return i.optString("path");
		return "";
	}

	// ---------------------------------------------------------------- output shapes

	private JSONObject userOut(Http r, JSONObject u) throws JSONException {
		JSONObject o = pick(u, "id", "username", "email", "password", "birthdate", "nickname", "token", "sex", "mobile",
				"district_name", "deviceid", "devicetype", "lastloginversion", "lastlogintime", "regdate", "shoptype", "bankuser",
				"bankname", "bankcard", "bankaddress", "alipay", "feeaccount");
		o.put("avatar", pic(r, u.optString("avatar"))).put("avatarbig", bigPic(r, u.optString("avatar")));
		o.put("charindex", "").put("backimg", "").put("onlineflag", "1").put("validflag", "1");
		JSONObject v = seed.getJSONObject("version");
		o.put("android_must_update", v.getString("must_update")).put("android_last_version", v.getString("last_version"))
				.put("android_update_url", r.base + v.getString("update_url"));
		return o;
	}

	private JSONObject shopOut(Http r, JSONObject s) throws JSONException {
		JSONObject o = pick(s, "id", "name", "realname", "phone", "address", "lat", "lng", "content", "startdate", "enddate",
				"shippingfee", "sendfee", "promote_price", "range", "lpflag", "islpflag", "busyflag", "salecount", "shoptype", "regdate");
		o.put("imgurl", pic(r, s.optString("logo"))).put("imgurlbig", bigPic(r, s.optString("logo")));
		for (int i = 0; i < 3; i++) {
			String p = imgPath(String.valueOf(11 + i), s.getString("id"));
			o.put("imgurl" + i, url(r, p)).put("imgurlbig" + i, url(r, p));
		}
		return o;
	}

	private JSONObject goodsOut(Http r, JSONObject g, JSONObject u) throws JSONException {
		JSONObject shop = shops.get(g.optString("merchant_id"));
		JSONObject o = pick(g, "id", "content", "merchant_id", "name", "oldprice", "price", "regdate", "score", "type_id", "unit",
				"visitcount");
		o.put("blog_id", g.getString("id"));
		List<JSONObject> im = new ArrayList<JSONObject>();
		for (JSONObject i : imgs.rows)
			if ("3".equals(i.optString("keytype")) && same(g.getString("id"), i.optString("keyid")))
				im.add(i);
		o.put("imgcount", String.valueOf(im.size()));
		o.put("imgurl", im.isEmpty() ? "" : url(r, im.get(0).optString("path")));
		o.put("imgurlbig", im.isEmpty() ? "" : url(r, im.get(0).optString("bigpath")));
		o.put("merchant_name", shop == null ? "" : shop.optString("name"));
		o.put("address", shop == null ? "" : shop.optString("address"));
		o.put("lpflag", shop == null ? "0" : shop.optString("lpflag"));
		boolean loved = false;
		if (u != null)
			for (JSONObject f : favourites.where("client_id", u.getString("id")))
				loved |= same(f.optString("keyid"), g.getString("id"));
		o.put("loveflag", loved ? "1" : "0");
		return o;
	}

	private JSONObject billOut(Http r, JSONObject b) throws JSONException {
		JSONObject o = new JSONObject(b.toString());
		o.remove("buyer_deleted");
		o.remove("seller_deleted");
		o.remove("coupon_id");
		JSONArray ch = o.getJSONArray("childItems");
		for (int i = 0; i < ch.length(); i++) {
			JSONObject c = ch.getJSONObject(i);
			JSONObject g = goods.get(c.optString("goods_id"));
			String p = g == null ? "" : imgPath("3", g.getString("id"));
			c.put("imgurl", url(r, p)).put("imgurlbig", url(r, p.replace(".png", "_big.png")));
		}
		return o;
	}

	private JSONObject imgOut(Http r, JSONObject i) throws JSONException {
		return new JSONObject().put("id", i.getString("id")).put("imgurl", url(r, i.optString("path")))
				.put("imgurlbig", url(r, i.optString("bigpath")));
	}

	private JSONObject couponOut(JSONObject c) throws JSONException {
		return pick(c, "id", "client_id", "merchant_id", "name", "fee", "minfee", "startdate", "enddate", "code", "useflag");
	}

	private JSONObject noticeOut(Http r, JSONObject n) throws JSONException {
		JSONObject from = users.get(n.optString("from_id"));
		JSONObject o = pick(n, "id", "content", "looktype", "keytype", "keyid", "regdate");
		o.put("nickname", from == null ? "系统通知" : from.optString("nickname"));
		o.put("avatar", from == null ? pic(r, "system") : pic(r, from.optString("avatar")));
		return o;
	}

	// ---------------------------------------------------------------- endpoints

	private void on(String name, Handler h) {
		handlers.put(name, h);
	}

	private void routes() {
		on("init", r -> {
			JSONObject v = seed.getJSONObject("version");
			return new JSONObject().put("sys_web_service", r.base + WS).put("sys_plugins", r.base + PLUGINS)
					.put("sys_pagesize", String.valueOf(PAGESIZE)).put("sys_service_phone", seed.getString("service_phone"))
					.put("sys_last_version", v.getString("last_version")).put("android_last_version", v.getString("last_version"))
					.put("android_must_update", v.getString("must_update"))
					.put("android_update_url", r.base + v.getString("update_url")).put("start_img", pic(r, "start"))
					.put("sys_chat_ip", "127.0.0.1").put("sys_chat_port", "0").put("msg_invite", "");
		});
		accountRoutes();
		shopRoutes();
		cartAndOrderRoutes();
		memberRoutes();
		sellerRoutes();
	}

	private void accountRoutes() {
		on("client_login", r -> {
			String name = r.p("username");
			for (JSONObject u : users.where("username", name)) {
				if (!u.optString("password").equals(r.p("password")))
					throw new Fail("密码错误");
				tokens.values().remove(u.getString("id"));
				String token = UUID.randomUUID().toString().replace("-", "");
				tokens.put(token, u.getString("id"));
				u.put("token", token).put("devicetype", r.p("devicetype")).put("lastloginversion", r.p("lastloginversion"))
						.put("lastlogintime", now());
				return userOut(r, u);
			}
			throw new Fail("用户不存在");
		});
		on("client_loginout", r -> {
			JSONObject u = user(r);
			tokens.remove(r.p("token"));
			u.put("token", "");
			return "退出登录成功";
		});
		on("client_verify", r -> {
			if (!users.where("username", r.p("username")).isEmpty())
				throw new Fail("该手机号已注册");
			return null;
		});
		on("code_get", r -> {
			String phone = need(r, "username", "手机号");
			String code = String.format("%04d", random.nextInt(10000));
			codes.put(phone, code);
			// The SMS gateway can't be had here: this stand-in "sends" the code by printing it.
			System.out.println("zlgserver SMS to " + phone + ": 验证码 " + code);
			return null;
		});
		on("code_verify", r -> {
			String phone = need(r, "username", "手机号");
			if (!need(r, "code", "验证码").equals(codes.get(phone)))
				throw new Fail("验证码错误");
			codes.remove(phone);
			String temp = UUID.randomUUID().toString().replace("-", "");
			tempTokens.put(temp, phone);
			return new JSONObject().put("temp_token", temp);
		});
		on("client_add", r -> {
			String name = need(r, "username", "手机号");
			if (!users.where("username", name).isEmpty())
				throw new Fail("该手机号已注册");
			if (r.p("password").length() < 6)
				throw new Fail("密码不能少于6位");
			if (!name.equals(tempTokens.remove(r.p("temp_token"))))
				throw new Fail("验证码已失效，请重新获取");
			JSONObject u = users.add(new JSONObject().put("username", name).put("password", r.p("password"))
					.put("paypassword", r.p("password")).put("nickname", r.p("nickname")).put("sex", r.p("sex"))
					.put("birthdate", r.p("birthday")).put("district_name", r.p("district_name")).put("mobile", name)
					.put("email", "").put("feeaccount", "0.00").put("score", "0").put("shoptype", "1").put("avatar", "")
					.put("alipay", "").put("alipayname", "").put("bankuser", "").put("bankname", "").put("bankcard", "")
					.put("bankaddress", "").put("regdate", now()));
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, u.getString("id"));
			u.put("token", token);
			return new JSONObject().put("token", token);
		});
		on("client_save", r -> {
			JSONObject u = user(r);
			u.put("nickname", r.p("nickname")).put("sex", r.p("sex")).put("birthdate", r.p("birthday"))
					.put("district_name", r.p("district_name"));
			return null;
		});
		on("file_upload", r -> {
			JSONObject u = user(r);
			Object[] f = r.files.get("temp_file");
			if (f == null)
				throw new Fail("请选择要上传的文件");
			String fn = (String) f[0];
			String ext = fn.toLowerCase().endsWith(".png") ? ".png" : ".jpg";
			JSONObject rec = files.add(new JSONObject().put("client_id", u.getString("id")).put("keytype", r.p("keytype"))
					.put("keyid", r.p("keyid")).put("regdate", now()));
			String name = rec.getString("id") + ext;
			Files.write(new File(uploadDir, name).toPath(), (byte[]) f[1]);
			String path = "uploads/" + name;
			rec.put("path", path);
			String keytype = r.p("keytype");
			if ("1".equals(keytype)) {
				u.put("avatar", path);
			} else if ("14".equals(keytype)) {
				ownShop(r).put("logo", path);
			} else {
				String keyid = r.p("keyid");
				if ("11".equals(keytype) || "12".equals(keytype) || "13".equals(keytype))
					keyid = u.getString("id");
				else if ("16".equals(keytype)) {
					JSONObject g = goods.get(keyid);
					if (g == null || !same(g.optString("merchant_id"), u.getString("id")))
						throw new Fail("商品不存在");
				} else if ("15".equals(keytype) && replies.get(keyid) == null)
					throw new Fail("评论不存在");
				for (JSONObject old : new ArrayList<JSONObject>(imgs.rows))
					if (keytype.compareTo("11") >= 0 && keytype.compareTo("13") <= 0 && keytype.equals(old.optString("keytype"))
							&& same(keyid, old.optString("keyid")))
						imgs.rows.remove(old);
				imgs.add(new JSONObject().put("keytype", "16".equals(keytype) ? "3" : keytype).put("keyid", keyid)
						.put("path", path).put("bigpath", path).put("orderby", r.p("orderby")));
			}
			return new JSONObject().put("id", rec.getString("id")).put("imgurl", url(r, path));
		});
		on("password_save", r -> {
			JSONObject u = user(r);
			String field = "2".equals(r.p("keytype")) ? "paypassword" : "password";
			if (!u.optString(field).equals(r.p("old_password")))
				throw new Fail("原密码错误");
			if (r.p("new_password").length() < 6)
				throw new Fail("新密码不能少于6位");
			u.put(field, r.p("new_password"));
			return "密码修改成功";
		});
		on("password_reset", r -> {
			List<JSONObject> l = users.where("username", r.p("username"));
			if (l.isEmpty())
				throw new Fail("用户不存在");
			if (r.p("new_password").length() < 6)
				throw new Fail("新密码不能少于6位");
			l.get(0).put("2".equals(r.p("keytype")) ? "paypassword" : "password", r.p("new_password"));
			return null;
		});
		on("device_save", r -> {
			user(r).put("deviceid", r.p("deviceid")).put("devicetype", r.p("devicetype")).put("channelid", r.p("channelid"));
			return null;
		});
		on("position_save", r -> {
			user(r).put("lng", r.p("lng")).put("lat", r.p("lat")).put("city", r.p("city"));
			return null;
		});
		on("advice_add", r -> {
			JSONObject u = user(r);
			advices.add(new JSONObject().put("client_id", u.getString("id")).put("content", need(r, "content", "意见内容"))
					.put("regdate", now()));
			return "感谢您的反馈";
		});
		on("unread_get", r -> {
			JSONObject u = user(r);
			int n = 0;
			for (JSONObject x : notices.where("client_id", u.getString("id")))
				if ("1".equals(x.optString("looktype")))
					n++;
			return new JSONObject().put("num", String.valueOf(n));
		});
		on("district_list", r -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject d : districts.rows)
				if (same(d.optString("parent_id"), r.p("parent_id").length() == 0 ? "0" : r.p("parent_id")))
					l.add(pick(d, "id", "name", "parent_id"));
			return page(l, r);
		});
	}

	private void shopRoutes() {
		on("ad_list", r -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject a : ads.rows) {
				if (r.p("city").length() > 0 && !a.optString("city").equals(r.p("city")) && !r.p("city").startsWith(a.optString("city")))
					continue;
				String keyid = a.optString("keyid");
				if ("2".equals(a.optString("keytype")) && !keyid.startsWith("http"))
					keyid = r.base + WS + keyid;
				l.add(new JSONObject().put("id", a.getString("id")).put("keytype", a.getString("keytype")).put("keyid", keyid)
						.put("imgurl", pic(r, a.optString("img"))).put("imgurlbig", bigPic(r, a.optString("img"))));
			}
			if (l.isEmpty() && r.p("city").length() > 0) // a city with no ads of its own shows all of them
				for (JSONObject a : ads.rows) {
					String keyid = a.optString("keyid");
					if ("2".equals(a.optString("keytype")) && !keyid.startsWith("http"))
						keyid = r.base + WS + keyid;
					l.add(new JSONObject().put("id", a.getString("id")).put("keytype", a.getString("keytype")).put("keyid", keyid)
							.put("imgurl", pic(r, a.optString("img"))).put("imgurlbig", bigPic(r, a.optString("img"))));
				}
			return page(l, r);
		});
		on("merchant_list", r -> {
			final String lat = r.p("lat"), lng = r.p("lng");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject s : shops.rows) {
				boolean wanted = "2".equals(r.p("keytype")) ? "1".equals(s.optString("islpflag")) : "0".equals(s.optString("lpflag"));
				if (wanted)
					l.add(s);
			}
			if (num(lat) != 0 || num(lng) != 0)
				Collections.sort(l, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return Double.compare(distance(lat, lng, a.optString("lat"), a.optString("lng")),
								distance(lat, lng, b.optString("lat"), b.optString("lng")));
					}
				});
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject s : l)
				out.add(shopOut(r, s));
			return page(out, r);
		});
		on("specialty_get", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject s : shops.rows)
				if ("1".equals(s.optString("lpflag")))
					a.put(shopOut(r, s));
			return a;
		});
		on("merchant_get", r -> {
			JSONObject s = shops.get(r.p("merchant_id"));
			if (s == null)
				throw new Fail("商家不存在");
			return shopOut(r, s);
		});
		on("merchant_recom", r -> {
			JSONObject u = user(r);
			recoms.add(new JSONObject().put("client_id", u.getString("id")).put("name", need(r, "name", "商家名称"))
					.put("phone", r.p("phone")).put("address", r.p("address")).put("content", r.p("content")).put("regdate", now()));
			return "推荐成功，感谢您的推荐";
		});
		on("kind_list", r -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject c : categories.rows) {
				boolean used = false;
				for (JSONObject g : goods.where("merchant_id", r.p("merchant_id")))
					used |= same(g.optString("type_id"), c.getString("id"));
				if (used)
					l.add(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name")).put("validflag", "1"));
			}
			return new Page(l.size(), array(l));
		});
		on("type_list", r -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject c : categories.rows)
				l.add(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name")).put("validflag", "1"));
			return new Page(l.size(), array(l));
		});
		on("blog_list", r -> {
			JSONObject u = r.p("token").length() > 0 && tokens.containsKey(r.p("token")) ? user(r) : null;
			String keytype = r.p("keytype"), keyid = r.p("keyid");
			List<JSONObject> l = new ArrayList<JSONObject>();
			if ("2".equals(keytype)) {
				if (u == null)
					user(r);
				for (JSONObject f : newestFirst(favourites.where("client_id", u.getString("id")))) {
					JSONObject g = goods.get(f.optString("keyid"));
					if (g != null)
						l.add(goodsOut(r, g, u));
				}
			} else {
				String[] k = keyid.split(",", 2);
				String merchant = k[0], second = k.length > 1 ? k[1] : "0";
				for (JSONObject g : goods.rows) {
					if (!same(merchant, "0") && !same(merchant, g.optString("merchant_id")))
						continue;
					if ("1".equals(keytype) && !same(second, "0") && !same(second, g.optString("type_id")))
						continue;
					if ("3".equals(keytype) && !g.optString("name").contains(second) && !g.optString("content").contains(second))
						continue;
					l.add(goodsOut(r, g, u));
				}
			}
			return page(l, r);
		});
		on("blog_get", r -> {
			JSONObject u = r.p("token").length() > 0 && tokens.containsKey(r.p("token")) ? user(r) : null;
			JSONObject g = goods.get(r.p("id"));
			if (g == null)
				throw new Fail("商品不存在");
			g.put("visitcount", String.valueOf(toInt(g.optString("visitcount", "0")) + 1));
			return goodsOut(r, g, u);
		});
		on("img_list", r -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject i : imgs.rows)
				if (r.p("keytype").equals(i.optString("keytype"))
						&& ("2".equals(r.p("keytype")) ? r.p("keyid").equals(i.optString("keyid")) : same(r.p("keyid"), i.optString("keyid"))))
					l.add(imgOut(r, i));
			if (l.isEmpty() && "2".equals(r.p("keytype"))) // a barcode not in the catalogue: the images of goods with that code
				for (JSONObject g : goods.where("code", r.p("keyid")))
					for (JSONObject i : imgs.rows)
						if ("3".equals(i.optString("keytype")) && same(g.getString("id"), i.optString("keyid")))
							l.add(imgOut(r, i));
			return new Page(l.size(), array(l));
		});
		on("attribute_list", r -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject a : attributes.rows)
				if (same(r.p("goods_id"), a.optString("goods_id")))
					l.add(pick(a, "id", "name", "value"));
			return new Page(l.size(), array(l));
		});
		on("data_saveoperate", r -> {
			JSONObject u = user(r);
			if (goods.get(r.p("keyid")) == null)
				throw new Fail("商品不存在");
			for (JSONObject f : favourites.where("client_id", u.getString("id")))
				if (same(f.optString("keyid"), r.p("keyid")))
					throw new Fail("已经收藏过了");
			favourites.add(new JSONObject().put("client_id", u.getString("id")).put("keyid", String.valueOf(toInt(r.p("keyid")))));
			return "收藏成功";
		});
		on("data_remove", r -> {
			JSONObject u = user(r);
			String uid = u.getString("id");
			List<String> keyids = ids(r.p("keyid"));
			if (keyids.isEmpty())
				throw new Fail("请选择要删除的内容");
			switch (r.p("keytype")) {
			case "1":
				for (JSONObject f : favourites.where("client_id", uid))
					if (keyids.contains(String.valueOf(toInt(f.optString("keyid")))))
						favourites.rows.remove(f);
				return "已取消收藏";
			case "2":
				for (String id : keyids) {
					JSONObject g = goods.get(id);
					if (g == null || !same(g.optString("merchant_id"), uid))
						throw new Fail("商品不存在");
					goods.rows.remove(g);
					for (JSONObject c : new ArrayList<JSONObject>(cart.rows))
						if (same(c.optString("goods_id"), id))
							cart.rows.remove(c);
				}
				return "删除成功";
			case "3":
				for (String id : keyids) {
					JSONObject a = addresses.get(id);
					if (a == null || !same(a.optString("client_id"), uid))
						throw new Fail("地址不存在");
					addresses.rows.remove(a);
				}
				return "删除成功";
			case "4":
				for (String id : keyids) {
					JSONObject i = imgs.get(id);
					if (i != null && "2".equals(i.optString("keytype"))) { // a catalogue image: its copies on this seller's goods of that code
						for (JSONObject c : new ArrayList<JSONObject>(imgs.rows)) {
							JSONObject cg = "3".equals(c.optString("keytype")) ? goods.get(c.optString("keyid")) : null;
							if (cg != null && same(cg.optString("merchant_id"), uid) && i.optString("keyid").equals(cg.optString("code"))
									&& i.optString("path").equals(c.optString("path")))
								imgs.rows.remove(c);
						}
						continue;
					}
					JSONObject g = i == null ? null : goods.get(i.optString("keyid"));
					if (i == null || !"3".equals(i.optString("keytype")) || g == null || !same(g.optString("merchant_id"), uid))
						throw new Fail("图片不存在");
					imgs.rows.remove(i);
				}
				return "删除成功";
			default:
				throw new Fail("删除类型错误");
			}
		});
	}

	private void cartAndOrderRoutes() {
		on("cart_add", r -> {
			JSONObject u = user(r);
			JSONObject g = goods.get(r.p("goods_id"));
			if (g == null)
				throw new Fail("商品不存在");
			int count = toInt(r.p("buycount"));
			if (count <= 0)
				throw new Fail("购买数量错误");
			for (JSONObject c : cart.where("client_id", u.getString("id")))
				if (same(c.optString("goods_id"), g.getString("id"))) {
					c.put("buycount", String.valueOf(toInt(c.getString("buycount")) + count));
					return "已加入购物车";
				}
			cart.add(new JSONObject().put("client_id", u.getString("id")).put("goods_id", g.getString("id"))
					.put("merchant_id", g.getString("merchant_id")).put("rule_id", r.p("rule_id")).put("buycount", String.valueOf(count))
					.put("regdate", now()));
			return "已加入购物车";
		});
		on("cart_list", r -> {
			JSONObject u = user(r);
			Map<String, JSONObject> byShop = new LinkedHashMap<String, JSONObject>();
			for (JSONObject c : cart.where("client_id", u.getString("id"))) {
				JSONObject g = goods.get(c.getString("goods_id"));
				JSONObject s = shops.get(c.getString("merchant_id"));
				if (g == null || s == null)
					continue;
				JSONObject group = byShop.get(s.getString("id"));
				if (group == null) {
					group = new JSONObject().put("merchant_id", s.getString("id")).put("merchant_name", s.getString("name"))
							.put("lpflag", s.optString("lpflag")).put("shippingfee", s.optString("shippingfee"))
							.put("promote_price", s.optString("promote_price")).put("sendfee", s.optString("sendfee"))
							.put("address", s.optString("address")).put("childItems", new JSONArray());
					byShop.put(s.getString("id"), group);
				}
				JSONObject go = goodsOut(r, g, u);
				int count = toInt(c.getString("buycount"));
				group.getJSONArray("childItems").put(new JSONObject().put("id", c.getString("id")).put("client_id", u.getString("id"))
						.put("merchant_id", s.getString("id")).put("keyid", g.getString("id")).put("name", g.getString("name"))
						.put("imgurl", go.getString("imgurl")).put("imgurlbig", go.getString("imgurlbig")).put("lpflag", s.optString("lpflag"))
						.put("score", g.optString("score")).put("oldprice", g.optString("oldprice")).put("price", g.optString("price"))
						.put("unit", g.optString("unit")).put("buycount", String.valueOf(count))
						.put("subtotal", money(count * num(g.optString("price")))).put("regdate", c.optString("regdate")));
			}
			return array(new ArrayList<JSONObject>(byShop.values()));
		});
		on("cart_saveoperate", r -> {
			JSONObject u = user(r);
			List<JSONObject> mine = cart.where("client_id", u.getString("id"));
			switch (r.p("keytype")) {
			case "1":
				for (String id : ids(r.p("id"))) {
					JSONObject c = cart.get(id);
					if (c == null || !mine.contains(c))
						throw new Fail("购物车中没有该商品");
					cart.rows.remove(c);
				}
				return "删除成功";
			case "2":
				cart.rows.removeAll(mine);
				return "购物车已清空";
			case "3":
				JSONObject c = cart.get(r.p("id"));
				if (c == null || !mine.contains(c))
					throw new Fail("购物车中没有该商品");
				if (toInt(r.p("buycount")) <= 0)
					throw new Fail("购买数量错误");
				c.put("buycount", String.valueOf(toInt(r.p("buycount"))));
				return null;
			default:
				throw new Fail("操作类型错误");
			}
		});
		on("cart_verify", r -> {
			JSONObject u = user(r);
			for (JSONObject c : cart.where("client_id", u.getString("id")))
				if (!same(c.optString("merchant_id"), r.p("merchant_id")))
					throw new Fail("购物车中已有其他店铺的商品，请先结算或清空购物车");
			return null;
		});
		on("bill_save", r -> billSave(r));
		on("bill_list", r -> {
			JSONObject u = user(r);
			String uid = u.getString("id"), keytype = r.p("keytype");
			boolean seller = "3".equals(keytype) || "4".equals(keytype);
			boolean open = "1".equals(keytype) || "3".equals(keytype);
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject b : newestFirst(bills.rows)) {
				boolean mine = seller ? (same(b.optString("merchant_id"), uid) || same(b.optString("pickup_id"), uid))
						&& !"1".equals(b.optString("seller_deleted"))
						: same(b.optString("client_id"), uid) && !"1".equals(b.optString("buyer_deleted"));
				int t = toInt(b.optString("tradetype"));
				if (mine && (open ? t <= 2 : t >= 3))
					l.add(billOut(r, b));
			}
			return page(l, r);
		});
		on("bill_get", r -> {
			JSONObject u = user(r);
			JSONObject b = bills.get(r.p("id"));
			String uid = u.getString("id");
			if (b == null || !(same(b.optString("client_id"), uid) || same(b.optString("merchant_id"), uid)
					|| same(b.optString("pickup_id"), uid)))
				throw new Fail("订单不存在");
			return billOut(r, b);
		});
		on("bill_saveoperate", r -> billOperate(r));
		on("feeaccount_remove", r -> {
			JSONObject u = user(r);
			if (!u.optString("paypassword").equals(r.p("paypassword")))
				throw new Fail("支付密码错误");
			List<JSONObject> l = unpaid(u, r.p("keyid"));
			double total = 0;
			for (JSONObject b : l)
				total += num(b.getString("total_fee"));
			if (num(u.optString("feeaccount")) + 1e-9 < total)
				throw new Fail("账户余额不足");
			u.put("feeaccount", money(num(u.optString("feeaccount")) - total));
			for (JSONObject b : l)
				paid(b, "4");
			return "支付成功";
		});
		Handler online = r -> {
			JSONObject u = user(r);
			String keytype = r.p("keytype");
			double total;
			if ("2".equals(keytype)) {
				total = 0;
				for (JSONObject b : unpaid(u, r.p("keyid")))
					total += num(b.getString("total_fee"));
			} else {
				total = num(r.p("total_fee"));
				if (total <= 0)
					throw new Fail("请输入充值金额");
			}
			JSONObject t = trades.add(new JSONObject().put("client_id", u.getString("id")).put("paytype", r.p("paytype"))
					.put("keytype", keytype).put("keyid", r.p("keyid")).put("total_fee", money(total)).put("state", "0")
					.put("regdate", now()));
			String no = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + t.getString("id");
			t.put("out_trade_no", no);
			if (r.path.contains("Alipay"))
				return new JSONObject().put("alipaysign", "partner=\"2088000000000000\"&out_trade_no=\"" + no + "\"&subject=\"订单支付\"&total_fee=\""
						+ money(total) + "\"&notify_url=\"" + r.base + PLUGINS + "OnlinePay/Alipay/notify.php\"&sign_type=\"RSA\"&sign=\"unsigned\"");
			if (r.path.contains("Unionpay"))
				return new JSONObject().put("tn", no);
			return new JSONObject().put("appid", "wx0000000000000000").put("partnerid", "1000000000").put("prepayid", "wx" + no)
					.put("package", "Sign=WXPay").put("noncestr", UUID.randomUUID().toString().replace("-", ""))
					.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", "unsigned");
		};
		on("OnlinePay/Alipay/alipaysign_get.php", online);
		on("OnlinePay/Unionpay/unionpay_get.php", online);
		on("OnlinePay/Weixinpay/weixinpay_get.php", online);
		on("reply_add", r -> {
			JSONObject u = user(r);
			JSONObject b = bills.get(r.p("keyid"));
			if (b == null || !same(b.optString("client_id"), u.getString("id")))
				throw new Fail("订单不存在");
			if (!"3".equals(b.optString("tradetype")))
				throw new Fail("当前订单不能评价");
			if (r.p("content").length() == 0)
				throw new Fail("请填写评价内容");
			JSONObject rep = replies.add(new JSONObject().put("client_id", u.getString("id")).put("keytype", r.p("keytype"))
					.put("keyid", b.getString("id")).put("merchant_id", b.getString("merchant_id")).put("attitude", r.p("attitude"))
					.put("speed", r.p("speed")).put("quality", r.p("quality")).put("content", r.p("content")).put("regdate", now()));
			b.put("tradetype", "5");
			addScore(u, 5, "评价获得积分", "4", b.getString("id"));
			notify(b.getString("merchant_id"), u.getString("id"), "2", b.getString("id"), "买家评价了订单" + b.getString("bill_sn"));
			return new JSONObject().put("reply_id", rep.getString("id"));
		});
	}

	/** The user's online orders (paytype 1) still unpaid, named by comma separated ids. */
	private List<JSONObject> unpaid(JSONObject u, String keyid) throws Fail {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (String id : ids(keyid)) {
			JSONObject b = bills.get(id);
			if (b == null || !same(b.optString("client_id"), u.optString("id")))
				throw new Fail("订单不存在");
			if (!"0".equals(b.optString("tradetype")) || !"1".equals(b.optString("paytype")))
				throw new Fail("订单" + b.optString("bill_sn") + "不是待付款状态");
			l.add(b);
		}
		if (l.isEmpty())
			throw new Fail("请选择要支付的订单");
		return l;
	}

	private void paid(JSONObject b, String tradeway) throws JSONException {
		b.put("tradetype", "1").put("buydate", now()).put("tradeway", tradeway);
		JSONObject seller = users.get(b.getString("merchant_id"));
		if (seller != null)
			seller.put("feeaccount", money(num(seller.optString("feeaccount")) + num(b.getString("total_fee"))));
		JSONObject buyer = users.get(b.getString("client_id"));
		addScore(buyer, (int) num(b.getString("total_fee")), "购物获得积分", "2", b.getString("id"));
		notify(b.getString("merchant_id"), b.getString("client_id"), "2", b.getString("id"), "订单" + b.getString("bill_sn") + "已付款");
	}

	private Object billSave(Http r) throws Exception {
		JSONObject u = user(r);
		String uid = u.getString("id");
		String sendtype = r.p("sendtype"), paytype = r.p("paytype");
		if (!"1".equals(sendtype) && !"2".equals(sendtype))
			throw new Fail("请选择配送方式");
		if (!"1".equals(paytype) && !"2".equals(paytype))
			throw new Fail("请选择支付方式");
		boolean vip = "1".equals(r.p("vipflag"));
		// lines: goods, count, cart id (or null)
		Map<String, List<Object[]>> byShop = new LinkedHashMap<String, List<Object[]>>();
		if ("1".equals(r.p("keytype"))) {
			for (String id : ids(r.p("keyid"))) {
				JSONObject c = cart.get(id);
				if (c == null || !same(c.optString("client_id"), uid))
					throw new Fail("购物车中没有该商品");
				JSONObject g = goods.get(c.getString("goods_id"));
				if (g == null)
					throw new Fail("商品已下架");
				line(byShop, g, toInt(c.getString("buycount")), c);
			}
		} else if ("2".equals(r.p("keytype"))) {
			String[] k = r.p("keyid").split(",");
			JSONObject g = k.length > 0 ? goods.get(k[0]) : null;
			int count = k.length > 2 ? toInt(k[2]) : 1;
			if (g == null)
				throw new Fail("商品不存在");
			if (count <= 0)
				throw new Fail("购买数量错误");
			line(byShop, g, count, null);
		} else
			throw new Fail("下单类型错误");
		if (byShop.isEmpty())
			throw new Fail("请选择要购买的商品");
		JSONObject address = null;
		if ("2".equals(sendtype)) {
			address = addresses.get(r.p("address_id"));
			if (address == null || !same(address.optString("client_id"), uid))
				throw new Fail("请选择收货地址");
		}
		JSONObject pickup = same(r.p("merchant_id"), "0") || r.p("merchant_id").length() == 0 ? null : shops.get(r.p("merchant_id"));
		if (r.p("merchant_id").length() > 0 && !same(r.p("merchant_id"), "0") && pickup == null)
			throw new Fail("自提点不存在");
		JSONObject coupon = null;
		if (r.p("coupon_id").length() > 0 && !same(r.p("coupon_id"), "0")) {
			coupon = clientCoupons.get(r.p("coupon_id"));
			if (coupon == null || !same(coupon.optString("client_id"), uid) || !"0".equals(coupon.optString("useflag")))
				throw new Fail("优惠券不可用");
			if (coupon.optString("enddate").compareTo(today()) < 0 || coupon.optString("startdate").compareTo(today()) > 0)
				throw new Fail("优惠券不在有效期内");
		}
		// totals first, so that a refusal leaves no order behind
		List<JSONObject> made = new ArrayList<JSONObject>();
		boolean couponUsed = false;
		int scoreNeeded = 0;
		for (Map.Entry<String, List<Object[]>> e : byShop.entrySet()) {
			JSONObject shop = shops.get(e.getKey());
			double goodsFee = 0;
			int score = 0;
			JSONArray childs = new JSONArray();
			for (Object[] l : e.getValue()) {
				JSONObject g = (JSONObject) l[0];
				int count = (Integer) l[1];
				double price = num(vip ? g.optString("oldprice") : g.optString("price"));
				goodsFee += price * count;
				score += toInt(g.optString("score")) * count;
				childs.put(new JSONObject().put("blog_id", g.getString("id")).put("goods_id", g.getString("id"))
						.put("name", g.getString("name")).put("rule_id", "0").put("unit", g.optString("unit")).put("price", money(price))
						.put("buycount", String.valueOf(count)).put("regdate", now()));
			}
			double shipping = 0;
			if ("2".equals(sendtype)) {
				if (goodsFee < num(shop.optString("sendfee")))
					throw new Fail(shop.getString("name") + "未达到起送金额" + shop.optString("sendfee") + "元");
				if (goodsFee < num(shop.optString("promote_price")))
					shipping = num(shop.optString("shippingfee"));
			}
			double couponFee = 0;
			if (coupon != null && !couponUsed && (same(coupon.optString("merchant_id"), "0") || same(coupon.optString("merchant_id"), e.getKey()))) {
				if (goodsFee < num(coupon.optString("minfee")))
					throw new Fail("未达到优惠券使用金额" + coupon.optString("minfee") + "元");
				couponFee = num(coupon.optString("fee"));
				couponUsed = true;
			}
			if (vip)
				scoreNeeded += score;
			double total = Math.max(0, goodsFee + shipping - couponFee);
			boolean pickupCode = pickup != null || "1".equals(shop.optString("lpflag"));
			JSONObject b = new JSONObject().put("billtype", pickupCode ? "2" : "1")
					.put("fetchcode", String.valueOf(100000 + random.nextInt(900000))).put("vipflag", vip ? "1" : "0")
					.put("client_id", uid).put("username", u.getString("username")).put("merchant_id", shop.getString("id"))
					.put("merchant_name", shop.getString("name")).put("merchant_tel", shop.optString("phone"))
					.put("pickup_id", pickup == null ? "0" : pickup.getString("id"))
					.put("merchant_address", (pickup == null ? shop : pickup).optString("address"))
					.put("merchant_lng", (pickup == null ? shop : pickup).optString("lng"))
					.put("merchant_lat", (pickup == null ? shop : pickup).optString("lat"))
					.put("lng", address == null ? "" : address.optString("lng")).put("lat", address == null ? "" : address.optString("lat"))
					.put("tradetype", "0").put("paytype", paytype).put("sendflag", "0").put("sendtype", sendtype)
					.put("delivery", r.p("delivery")).put("memo", r.p("memo"))
					.put("consignee", address == null ? u.optString("nickname") : address.optString("name"))
					.put("phone", address == null ? u.optString("username") : address.optString("tel"))
					.put("address", address == null ? (pickup == null ? shop : pickup).optString("address") : address.optString("address"))
					.put("goods_fee", money(goodsFee)).put("shipping_fee", money(shipping)).put("coupon_fee", money(couponFee))
					.put("total_fee", money(total)).put("vip_fee", vip ? money(goodsFee) : "0").put("score", String.valueOf(score))
					.put("coupon_id", couponFee > 0 ? coupon.getString("id") : "0").put("regdate", now()).put("buydate", "")
					.put("recvdate", "").put("childItems", childs);
			made.add(b);
		}
		if (coupon != null && !couponUsed)
			throw new Fail("该优惠券不能用于本店商品");
		if (vip && toInt(u.optString("score", "0")) < scoreNeeded)
			throw new Fail("积分不足");
		if (vip)
			addScore(u, -scoreNeeded, "会员购买使用积分", "3", "0");
		if (coupon != null)
			coupon.put("useflag", "1");
		StringBuilder idsOut = new StringBuilder();
		double sum = 0;
		for (JSONObject b : made) {
			bills.add(b);
			String id = b.getString("id");
			b.put("bill_sn", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + String.format(Locale.US, "%06d", toInt(id)));
			JSONArray ch = b.getJSONArray("childItems");
			for (int i = 0; i < ch.length(); i++)
				ch.getJSONObject(i).put("id", String.valueOf(toInt(id) * 100 + i + 1)).put("bill_id", id);
			if (idsOut.length() > 0)
				idsOut.append(',');
			idsOut.append(id);
			sum += num(b.getString("total_fee"));
			JSONObject shop = shops.get(b.getString("merchant_id"));
			shop.put("salecount", String.valueOf(toInt(shop.optString("salecount", "0")) + 1));
			notify(b.getString("merchant_id"), uid, "2", id, "您有新的订单：" + b.getString("bill_sn"));
		}
		for (List<Object[]> lines : byShop.values())
			for (Object[] l : lines)
				if (l[2] != null)
					cart.rows.remove(l[2]);
		return new JSONObject().put("bill_ids", idsOut.toString()).put("total_fee", money(sum));
	}

	private void line(Map<String, List<Object[]>> byShop, JSONObject g, int count, JSONObject cartRow) {
		String m = g.optString("merchant_id");
		List<Object[]> l = byShop.get(m);
		if (l == null)
			byShop.put(m, l = new ArrayList<Object[]>());
		l.add(new Object[] { g, count, cartRow });
	}

	private Object billOperate(Http r) throws Exception {
		JSONObject u = user(r);
		String uid = u.getString("id");
		JSONObject b = bills.get(r.p("id"));
		if (b == null)
			throw new Fail("订单不存在");
		boolean buyer = same(b.optString("client_id"), uid);
		boolean seller = same(b.optString("merchant_id"), uid);
		int t = toInt(b.optString("tradetype"));
		boolean online = "1".equals(b.optString("paytype")), delivery = "2".equals(b.optString("sendtype"));
		String sn = b.optString("bill_sn");
		String keytype = r.p("keytype");
		if (("1".equals(keytype) || "2".equals(keytype) || "3".equals(keytype)) && !buyer)
			throw new Fail("订单不存在");
		if (("4".equals(keytype) || "5".equals(keytype) || "6".equals(keytype)) && !seller)
			throw new Fail("订单不存在");
		switch (keytype) {
		case "1": // buyer deletes: an unpaid online order is closed, a finished one hidden
			if (!(t >= 3 || (t == 0 && online)))
				throw new Fail("当前订单状态不能删除");
			if (t == 0)
				close(b);
			b.put("buyer_deleted", "1");
			return "订单已删除";
		case "2": // confirm receipt
			if (!((delivery && t == 2) || (!delivery && online && t == 1 && "1".equals(b.optString("billtype")))))
				throw new Fail("当前订单状态不能确认收货");
			b.put("tradetype", "3").put("recvdate", now());
			notify(b.getString("merchant_id"), uid, "2", b.getString("id"), "买家已确认收货：" + sn);
			return "确认收货成功";
		case "3": // buyer finishes a pay-in-store pickup
			if (!(!delivery && !online && t == 0))
				throw new Fail("当前订单状态不能完成交易");
			b.put("tradetype", "3").put("recvdate", now()).put("buydate", now());
			notify(b.getString("merchant_id"), uid, "2", b.getString("id"), "买家已完成交易：" + sn);
			return "交易完成";
		case "4": // seller deletes: an open order is closed (a paid one refunded), a finished one hidden
			if (!(t == 1 || t >= 3 || (t == 0 && !online)))
				throw new Fail("当前订单状态不能删除");
			if (t <= 1)
				close(b);
			b.put("seller_deleted", "1");
			notify(b.getString("client_id"), uid, "2", b.getString("id"), "商家删除了订单：" + sn);
			return "订单已删除";
		case "5": // send
			if (!(delivery && ((online && t == 1) || (!online && t == 0))))
				throw new Fail("当前订单状态不能派送");
			b.put("tradetype", "2").put("sendflag", "1");
			notify(b.getString("client_id"), uid, "2", b.getString("id"), "您的订单已派送：" + sn);
			return "已派送";
		case "6": // seller finishes a cash delivery
			if (!(delivery && !online && t == 2))
				throw new Fail("当前订单状态不能完成交易");
			b.put("tradetype", "3").put("recvdate", now()).put("buydate", now());
			notify(b.getString("client_id"), uid, "2", b.getString("id"), "订单交易完成：" + sn);
			return "交易完成";
		default:
			throw new Fail("操作类型错误");
		}
	}

	/** Closes an open order: a paid one goes back to the buyer's balance, its coupon back to unused. */
	private void close(JSONObject b) throws JSONException {
		if ("1".equals(b.optString("tradetype"))) {
			double fee = num(b.getString("total_fee"));
			JSONObject buyer = users.get(b.getString("client_id"));
			buyer.put("feeaccount", money(num(buyer.optString("feeaccount")) + fee));
			JSONObject seller = users.get(b.getString("merchant_id"));
			if (seller != null)
				seller.put("feeaccount", money(num(seller.optString("feeaccount")) - fee));
		}
		JSONObject c = clientCoupons.get(b.optString("coupon_id"));
		if (c != null)
			c.put("useflag", "0");
		b.put("tradetype", "4");
	}

	private void memberRoutes() {
		on("notice_list", r -> {
			JSONObject u = user(r);
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject n : newestFirst(notices.where("client_id", u.getString("id"))))
				l.add(noticeOut(r, n));
			return page(l, r);
		});
		on("notice_saveoperate", r -> {
			JSONObject u = user(r);
			List<JSONObject> mine = notices.where("client_id", u.getString("id"));
			JSONObject n = notices.get(r.p("id"));
			switch (r.p("operatetype")) {
			case "1":
				if (n == null || !mine.contains(n))
					throw new Fail("通知不存在");
				n.put("looktype", "2");
				return null;
			case "2":
				for (JSONObject x : mine)
					x.put("looktype", "2");
				return "已全部标记为已读";
			case "3":
				if (n == null || !mine.contains(n))
					throw new Fail("通知不存在");
				notices.rows.remove(n);
				return "删除成功";
			case "4":
				notices.rows.removeAll(mine);
				return "已清空";
			default:
				throw new Fail("操作类型错误");
			}
		});
		on("coupon_list", r -> {
			JSONObject u = user(r);
			String uid = u.getString("id");
			List<JSONObject> l = new ArrayList<JSONObject>();
			if ("1".equals(r.p("keytype"))) { // the coupons this seller issued
				for (JSONObject c : newestFirst(coupons.where("merchant_id", uid))) {
					l.add(pick(c, "id", "merchant_id", "name", "fee", "minfee", "startdate", "enddate").put("client_id", "0")
							.put("code", "").put("useflag", "0"));
				}
			} else {
				boolean choosing = "2".equals(r.p("keytype"));
				for (JSONObject c : newestFirst(clientCoupons.where("client_id", uid))) {
					if (choosing && (!"0".equals(c.optString("useflag")) || c.optString("enddate").compareTo(today()) < 0
							|| c.optString("startdate").compareTo(today()) > 0
							|| !(same(r.p("merchant_id"), "0") || same(c.optString("merchant_id"), "0")
									|| same(c.optString("merchant_id"), r.p("merchant_id")))))
						continue;
					l.add(couponOut(c));
				}
			}
			for (JSONObject c : l) // CouponsAdapter reads minfee as a whole number of yuan
				c.put("minfee", new java.math.BigDecimal(money(num(c.optString("minfee")))).stripTrailingZeros().toPlainString());
			return page(l, r);
		});
		on("address_list", r -> {
			JSONObject u = user(r);
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject a : newestFirst(addresses.where("client_id", u.getString("id"))))
				l.add(pick(a, "id", "name", "tel", "address", "lat", "lng"));
			return page(l, r);
		});
		on("address_save", r -> {
			JSONObject u = user(r);
			JSONObject a;
			if (same(r.p("id"), "0") || r.p("id").length() == 0)
				a = addresses.add(new JSONObject().put("client_id", u.getString("id")));
			else {
				a = addresses.get(r.p("id"));
				if (a == null || !same(a.optString("client_id"), u.getString("id")))
					throw new Fail("地址不存在");
			}
			String name = need(r, "name", "收货人"), tel = need(r, "tel", "联系电话"), addr = need(r, "address", "详细地址");
			a.put("name", name).put("tel", tel).put("address", addr).put("lat", r.p("lat")).put("lng", r.p("lng"));
			return "保存成功";
		});
		on("account_get", r -> {
			JSONObject u = user(r);
			return new JSONObject().put("feeaccount", money(num(u.optString("feeaccount")))).put("score", u.optString("score", "0"));
		});
		on("level_get", r -> {
			JSONObject u = user(r);
			int score = 0;
			for (JSONObject s : scores.where("client_id", u.getString("id")))
				if (!"3".equals(s.optString("keytype")))
					score += toInt(s.optString("score")); // growth counts what was earned
			JSONObject cur = levels.rows.get(0), next = null;
			for (JSONObject l : levels.rows) {
				if (l.getInt("minscore") <= score)
					cur = l;
				else if (next == null)
					next = l;
			}
			return new JSONObject().put("avatar", pic(r, u.optString("avatar"))).put("nickname", u.optString("nickname"))
					.put("username", u.optString("username")).put("level", cur.getString("level")).put("num", cur.getString("num"))
					.put("score", String.valueOf(score))
					.put("total_score", String.valueOf(next == null ? score : next.getInt("minscore"))).put("menu", "");
		});
		on("score_list", r -> {
			JSONObject u = user(r);
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject s : newestFirst(scores.where("client_id", u.getString("id"))))
				l.add(pick(s, "id", "client_id", "keytype", "keyid", "name", "score", "regdate"));
			return page(l, r);
		});
		on("pay_list", r -> {
			JSONObject u = user(r);
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject p : newestFirst(pays.where("client_id", u.getString("id"))))
				l.add(pick(p, "id", "keytype", "total_fee", "regdate"));
			return page(l, r);
		});
		on("cash_list", r -> {
			JSONObject u = user(r);
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject c : newestFirst(cashes.where("client_id", u.getString("id"))))
				l.add(pick(c, "id", "keytype", "applyfee", "regdate"));
			return page(l, r);
		});
		on("bank_list", r -> {
			user(r);
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject b : banks.rows)
				l.add(pick(b, "id", "name"));
			return page(l, r);
		});
		on("bank_save", r -> {
			JSONObject u = user(r);
			u.put("bankuser", need(r, "bankuser", "开户人")).put("bankname", need(r, "bankname", "开户银行"))
					.put("bankcard", need(r, "bankcard", "银行卡号")).put("bankaddress", r.p("bankaddress"));
			return "保存成功";
		});
		on("alipay_save", r -> {
			JSONObject u = user(r);
			u.put("alipay", need(r, "alipay", "支付宝账号")).put("alipayname", r.p("alipayname"));
			return "保存成功";
		});
		on("cash_add", r -> {
			JSONObject u = user(r);
			if (!u.optString("paypassword").equals(r.p("password")))
				throw new Fail("密码错误");
			double fee = num(r.p("applyfee"));
			if (fee < 10)
				throw new Fail("提现金额不能少于10元");
			if (fee > num(u.optString("feeaccount")) + 1e-9)
				throw new Fail("账户余额不足");
			String keytype = r.p("keytype");
			if (("1".equals(keytype) ? u.optString("bankcard") : u.optString("alipay")).length() == 0)
				throw new Fail("请先绑定提现账户");
			u.put("feeaccount", money(num(u.optString("feeaccount")) - fee));
			cashes.add(new JSONObject().put("client_id", u.getString("id")).put("keytype", keytype).put("applyfee", money(fee))
					.put("regdate", now()));
			return "提现申请已提交，请等待审核";
		});
	}

	private void sellerRoutes() {
		on("apply_add", r -> {
			JSONObject u = user(r);
			if ("4".equals(u.optString("shoptype")))
				throw new Fail("您已经是商家");
			u.put("realname", need(r, "realname", "真实姓名")).put("shoptype", "2");
			progress.add(new JSONObject().put("client_id", u.getString("id")).put("name", "提交商家申请").put("regdate", now()));
			progress.add(new JSONObject().put("client_id", u.getString("id")).put("name", "资料审核中").put("regdate", now()));
			return "申请已提交";
		});
		on("auth_list", r -> {
			JSONObject u = user(r);
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject p : progress.where("client_id", u.getString("id")))
				l.add(pick(p, "id", "name", "regdate"));
			return page(l, r);
		});
		on("merchant_save", r -> {
			JSONObject s = ownShop(r);
			s.put("name", need(r, "name", "店铺名称")).put("phone", need(r, "phone", "联系电话"))
					.put("address", need(r, "address", "店铺地址")).put("content", r.p("intro"));
			if (r.p("lng").length() > 0)
				s.put("lng", r.p("lng")).put("lat", r.p("lat"));
			return "保存成功";
		});
		on("shopping_save", r -> {
			JSONObject s = ownShop(r);
			String[] keys = { "shippingfee", "sendfee", "promote_price", "range" };
			for (String k : keys)
				if (r.p(k).length() > 0 && num(r.p(k)) < 0)
					throw new Fail("金额不能为负数");
			String start = need(r, "startdate", "营业开始时间"), end = need(r, "enddate", "营业结束时间");
			if (start.compareTo(end) >= 0)
				throw new Fail("营业结束时间须晚于开始时间");
			s.put("startdate", start).put("enddate", end);
			for (String k : keys)
				if (r.p(k).length() > 0)
					s.put(k, r.p(k));
			return "保存成功";
		});
		on("busy_save", r -> {
			JSONObject s = ownShop(r);
			s.put("busyflag", "1".equals(r.p("busyflag")) ? "1" : "0");
			return null;
		});
		on("goods_get", r -> {
			user(r);
			if ("1".equals(r.p("keytype"))) {
				String code = need(r, "keyid", "条形码");
				for (JSONObject c : catalogue.rows)
					if (code.equals(c.optString("code")))
						return brief(c, "0");
				for (JSONObject g : goods.rows)
					if (code.equals(g.optString("code")))
						return brief(g, "0");
				throw new Fail("未找到该条形码的商品");
			}
			JSONObject g = goods.get(r.p("keyid"));
			if (g == null)
				throw new Fail("商品不存在");
			return brief(g, g.getString("id"));
		});
		on("goods_add", r -> {
			JSONObject s = ownShop(r);
			JSONObject g;
			if (same(r.p("id"), "0") || r.p("id").length() == 0)
				g = null;
			else {
				g = goods.get(r.p("id"));
				if (g == null || !same(g.optString("merchant_id"), s.getString("id")))
					throw new Fail("商品不存在");
			}
			String name = need(r, "name", "商品名称");
			if (categories.get(r.p("type_id")) == null)
				throw new Fail("请选择商品类别");
			if (num(r.p("price")) <= 0)
				throw new Fail("请填写商品价格");
			if (g == null)
				g = goods.add(new JSONObject().put("merchant_id", s.getString("id")).put("visitcount", "0").put("regdate", now())
						.put("oldprice", money(num(r.p("price")))).put("score", String.valueOf((int) num(r.p("price")))));
			g.put("name", name).put("type_id", String.valueOf(toInt(r.p("type_id")))).put("code", r.p("code"))
					.put("content", r.p("content")).put("unit", need(r, "unit", "商品单位")).put("price", money(num(r.p("price"))))
					.put("orgin", r.p("orgin")).put("size", r.p("size")).put("intro", r.p("intro"));
			for (String id : ids(r.p("img_ids"))) {
				JSONObject i = imgs.get(id);
				if (i == null)
					continue;
				if ("3".equals(i.optString("keytype")) && same(i.optString("keyid"), g.getString("id")))
					continue;
				imgs.add(new JSONObject().put("keytype", "3").put("keyid", g.getString("id")).put("path", i.optString("path"))
						.put("bigpath", i.optString("bigpath")));
			}
			return new JSONObject().put("id", g.getString("id"));
		});
		on("barcode_get", r -> {
			String code = need(r, "barcode", "条形码");
			for (JSONObject g : goods.where("merchant_id", r.p("merchant_id")))
				if (code.equals(g.optString("code")))
					return new JSONObject().put("id", g.getString("id"));
			throw new Fail("本店没有该商品");
		});
		on("coupon_add", r -> {
			JSONObject s = ownShop(r);
			String name = need(r, "name", "优惠券名称");
			double amount = num(r.p("amount")), min = num(r.p("minamount"));
			if (amount <= 0)
				throw new Fail("请填写优惠金额");
			if (min < amount)
				throw new Fail("使用条件金额不能小于优惠金额");
			String start = need(r, "startdate", "开始日期"), end = need(r, "enddate", "结束日期");
			if (end.compareTo(start) < 0)
				throw new Fail("结束日期不能早于开始日期");
			JSONObject c = coupons.add(new JSONObject().put("merchant_id", s.getString("id")).put("name", name).put("type", r.p("type"))
					.put("fee", money(amount)).put("minfee", money(min)).put("startdate", start).put("enddate", end));
			List<String> to = new ArrayList<String>();
			for (JSONObject u : users.rows) {
				String uid = u.getString("id");
				if (same(uid, s.getString("id")))
					continue;
				boolean give;
				if ("1".equals(r.p("type"))) { // past customers of this shop
					give = false;
					for (JSONObject b : bills.where("client_id", uid))
						give |= same(b.optString("merchant_id"), s.getString("id"));
				} else { // users near the shop (last position within the shop's range, at least 5 km), or not yet located
					give = u.optString("lat").length() == 0
							|| distance(u.optString("lat"), u.optString("lng"), s.optString("lat"), s.optString("lng")) <= Math.max(5,
									num(s.optString("range")));
				}
				if (give && !"4".equals(u.optString("shoptype")))
					to.add(uid);
			}
			for (String uid : to) {
				giveCoupon(c, uid);
				notify(uid, s.getString("id"), "1", "0", s.getString("name") + "向您发放了优惠券：" + name);
			}
			return "优惠券已发放给" + to.size() + "位用户";
		});
		on("fetchcode_verify", r -> {
			JSONObject s = ownShop(r);
			String code = need(r, "fetchcode", "提取码");
			for (JSONObject b : bills.rows) {
				if (!code.equals(b.optString("fetchcode")) || !"2".equals(b.optString("billtype")))
					continue;
				if (!same(b.optString("merchant_id"), s.getString("id")) && !same(b.optString("pickup_id"), s.getString("id")))
					continue;
				int t = toInt(b.optString("tradetype"));
				if (t == 1 || (t == 0 && "2".equals(b.optString("paytype")))) {
					b.put("tradetype", "3").put("recvdate", now());
					notify(b.getString("client_id"), s.getString("id"), "2", b.getString("id"), "您的订单已提取：" + b.optString("bill_sn"));
					return billOut(r, b);
				}
				throw new Fail(t == 0 ? "该订单尚未付款" : "该提取码已使用");
			}
			throw new Fail("提取码无效");
		});
	}

	private JSONObject brief(JSONObject g, String id) throws JSONException {
		JSONObject c = categories.get(g.optString("type_id"));
		return pick(g, "name", "type_id", "code", "content", "unit", "price", "orgin", "size", "intro").put("id",
				"0".equals(id) ? g.optString("code") : id).put("type_name", c == null ? "" : c.optString("name"));
	}
}
