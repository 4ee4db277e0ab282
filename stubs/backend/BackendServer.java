// Stands in for the app's web backend, which can't be had: a small local server that does the work of every endpoint the app calls.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The app's backend on 127.0.0.1: JSON endpoints for the services, HTML pages for the web views
 * (order, top-up, comments), placeholder images. It answers from the data file and the state
 * the earlier calls made (accounts, sessions, carts, favourites, orders, gold and points).
 * main: port (default 8088) and data file (default stubs/backend/data.json).
 * Tests: start(0) takes a free port, getBaseUrl() is the app's "fennetra.server" setting, stop().
 */
public class BackendServer {

	/**
	 * The salt and key the app hashes with (vn.fennetra.wservice.BaseService.PASSWORD_KEY, APP_KEY):
	 * login pass = md5(password + PASSWORD_KEY), check = md5(APP_KEY + email + pass + PASSWORD_KEY);
	 * faceLogin check = md5(APP_KEY + email + faceid + "-YOUR_CHECK_SALT") (LoginFacebookService).
	 */
	static final String PASSWORD_KEY = "YOUR_PASSWORD_SALT";
	static final String APP_KEY = "YOUR_APP_KEY";

	public static final String DEFAULT_DATA = "stubs/backend/data.json";
	/** Reward points: one per this much gold paid. */
	private static final long GOLD_PER_POINT = 10000;
	private static final String NO_META = "{\"error\":\"Không có tùy chọn\"}";
	private static final DateTimeFormatter DEAL_TIME = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
	private static final DateTimeFormatter CREATED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
	private static final byte[] PLACEHOLDER = png(120, 90, 0xD8D8D8);

	static class Account {
		String id, email, password, code, fullName, gender, phone, city, district, street, ward, address, facebookId, lastLogin;
		boolean active, blocked;
		long gold, points;
		List<String> favourites = new ArrayList<String>();
		List<Entry> golds = new ArrayList<Entry>(), pointLog = new ArrayList<Entry>();
	}

	/** One line of the gold or the points history. */
	static class Entry {
		String reason, dau;
		long before, amount, after;
		LocalDateTime created;
	}

	static class Order {
		int id;
		String code, group, dealId, priceId, pType, status;
		int quantity;
		long total;
		LocalDateTime created;
		Account account;
	}

	static class Line {
		String dealId, priceId, options = "";
		int quantity;
	}

	static class Mail {
		String to, subject, body, code;
		LocalDateTime sent;
	}

	static class Comment {
		String dealId, name, content;
		LocalDateTime created;
	}

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private final LocalDateTime loaded = LocalDateTime.now().withNano(0);
	private HttpServer server;
	private ExecutorService pool;

	private JsonObject data;
	private final Map<String, JsonObject> provinces = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> categories = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> deals = new LinkedHashMap<String, JsonObject>();
	private final Map<String, Integer> sold = new HashMap<String, Integer>();
	private final List<Account> accounts = new ArrayList<Account>();
	private final Map<String, Account> sessions = new HashMap<String, Account>();
	private final Map<String, List<Line>> carts = new HashMap<String, List<Line>>();
	private final List<Order> orders = new ArrayList<Order>();
	private final List<Mail> outbox = new ArrayList<Mail>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private int pageSize;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
		BackendServer s = start(port, args.length > 1 ? args[1] : DEFAULT_DATA);
		System.out.println("Backend on " + s.getBaseUrl() + " (outbox: " + s.getBaseUrl() + "outbox.json?email=...)");
	}

	/** Starts a server with the default data file; port 0 takes a free one. */
	public static BackendServer start(int port) throws IOException {
		return start(port, DEFAULT_DATA);
	}

	public static BackendServer start(int port, String dataFile) throws IOException {
		BackendServer s = new BackendServer();
		s.load(dataFile);
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.server.createContext("/", s::handle);
		s.pool = Executors.newFixedThreadPool(8);
		s.server.setExecutor(s.pool);
		s.server.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** What the app's "fennetra.server" setting must hold to use this server. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	// ---------------------------------------------------------------- data file

	private void load(String file) throws IOException {
		try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(file)), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(r).getAsJsonObject();
		}
		pageSize = data.get("pageSize").getAsInt();
		for (JsonElement e : data.getAsJsonArray("provinces"))
			provinces.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("categories"))
			categories.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("deals")) {
			JsonObject d = e.getAsJsonObject();
			deals.put(s(d, "id"), d);
			sold.put(s(d, "id"), d.get("soldQuantity").getAsInt());
		}
		for (JsonElement e : data.getAsJsonArray("accounts"))
			loadAccount(e.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("comments")) {
			JsonObject o = e.getAsJsonObject();
			Comment c = new Comment();
			c.dealId = s(o, "deal");
			c.name = s(o, "name");
			c.content = s(o, "content");
			c.created = loaded.minusDays(o.get("daysAgo").getAsLong());
			comments.add(c);
		}
	}

	private void loadAccount(JsonObject o) {
		Account a = new Account();
		a.id = String.valueOf(accounts.size() + 1);
		a.email = s(o, "email");
		a.password = s(o, "password");
		a.fullName = s(o, "fullName");
		a.gender = s(o, "gender");
		a.phone = s(o, "phone");
		a.city = s(o, "city");
		a.district = s(o, "district");
		a.street = s(o, "street");
		a.ward = s(o, "ward");
		a.address = s(o, "address");
		a.facebookId = s(o, "facebookId");
		a.active = o.get("active").getAsBoolean();
		a.blocked = o.has("blocked") && o.get("blocked").getAsBoolean();
		a.gold = o.get("gold").getAsLong();
		a.points = o.get("points").getAsLong();
		a.lastLogin = "";
		if (o.has("favourites"))
			for (JsonElement e : o.getAsJsonArray("favourites"))
				a.favourites.add(e.getAsString());
		accounts.add(a);
		// the history in the file is oldest first; balances are worked back from today's
		a.golds = history(o, "golds", "gold", a.gold);
		a.pointLog = history(o, "pointLog", "point", a.points);
		if (o.has("orders"))
			for (JsonElement e : o.getAsJsonArray("orders")) {
				JsonObject r = e.getAsJsonObject();
				Order ord = newOrder(a, deals.get(s(r, "deal")), s(r, "price"), r.get("quantity").getAsInt(),
						s(r, "pType"), s(r, "status"), null);
				ord.created = loaded.minusDays(r.get("daysAgo").getAsLong());
			}
	}

	private List<Entry> history(JsonObject o, String key, String amountKey, long now) {
		List<Entry> list = new ArrayList<Entry>();
		if (!o.has(key))
			return list;
		for (JsonElement e : o.getAsJsonArray(key)) {
			JsonObject h = e.getAsJsonObject();
			Entry en = new Entry();
			en.reason = s(h, "reason");
			en.dau = s(h, "dau");
			en.amount = h.get(amountKey).getAsLong();
			en.created = loaded.minusDays(h.get("daysAgo").getAsLong());
			list.add(en);
		}
		for (int i = list.size() - 1; i >= 0; i--) {
			Entry en = list.get(i);
			en.after = now;
			en.before = "-".equals(en.dau) ? now + en.amount : now - en.amount;
			now = en.before;
		}
		return list;
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
			if (path.startsWith("/img/")) {
				send(ex, 200, "image/png", PLACEHOLDER);
				return;
			}
			synchronized (this) {
				route(ex, path, q, base);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", "{\"error\":\"error\"}".getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void route(HttpExchange ex, String path, Map<String, String> q, String base) throws IOException {
		String id = between(path, "/district/", ".json");
		if (id != null) {
			json(ex, obj("districts", list(province(id), "districts")));
			return;
		}
		if ((id = between(path, "/office/", ".json")) != null) {
			json(ex, obj("office", list(province(id), "offices")));
			return;
		}
		if ((id = between(path, "/get-deals/", ".json")) != null) {
			json(ex, obj("deals", dealList(province("shop".equals(id) ? "999999" : id), q.get("cate"), base)));
			return;
		}
		if ((id = between(path, "/get-deal/", ".json")) != null) {
			List<Object> one = new ArrayList<Object>();
			if (deals.containsKey(id))
				one.add(deal(deals.get(id), base));
			json(ex, obj("deals", one));
			return;
		}
		if ((id = between(path, "/deal/", ".html")) != null && deals.containsKey(id)) {
			JsonObject d = deals.get(id);
			html(ex, s(d, "title"), "<h3>" + esc(s(d, "title")) + "</h3><p>" + money(amount(d, null))
					+ "</p>" + s(d, "description"));
			return;
		}
		switch (path) {
		case "/login.json": json(ex, login(q, base)); return;
		case "/faceLogin.json": json(ex, faceLogin(q, base)); return;
		case "/registerActive.json": json(ex, registerActive(q)); return;
		case "/updateCus.json": json(ex, updateCus(q, base)); return;
		case "/province.json": json(ex, obj("provinces", provinceList())); return;
		case "/get-home.json": json(ex, obj("deals", home(q.get("province"), base))); return;
		case "/get-cate.json": json(ex, obj("categories", categoryList(province(q.get("province"))))); return;
		case "/get-all-deals.json": json(ex, obj("deals", allDeals(base))); return;
		case "/drawWishList.json": json(ex, wishList(q, base)); return;
		case "/order.json": json(ex, orderList(q, base)); return;
		case "/getprofileGold.json": json(ex, historyList(q, "golds", "gold")); return;
		case "/getLogReward.json": json(ex, historyList(q, "points", "point")); return;
		case "/outbox.json": json(ex, obj("mails", mails(q.get("email")))); return;
		case "/ajax.php":
			if ("gold".equals(q.get("act")))
				goldPage(ex, q, base);
			else
				cartPage(ex, q, base);
			return;
		case "/":
			if ("wap_comment".equals(q.get("page"))) {
				commentPage(ex, q, base);
				return;
			}
		}
		send(ex, 404, "application/json; charset=utf-8", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- accounts

	private Map<String, Object> login(Map<String, String> q, String base) {
		String email = q.get("email"), pass = q.get("pass"), check = q.get("check");
		if (empty(email) || empty(pass) || empty(check) || !check.equalsIgnoreCase(md5(APP_KEY + email + pass + PASSWORD_KEY)))
			return obj("error", "invalid param");
		Account a = byEmail(email);
		if (!validEmail(email) || a == null)
			return obj("error", "invalid email");
		if (a.blocked)
			return obj("error", "block");
		if (!a.active)
			return obj("error", "un active");
		if (!pass.equalsIgnoreCase(md5(a.password + PASSWORD_KEY)))
			return obj("error", "error pass");
		return openSession(a, base);
	}

	/** Finds the account by Facebook id, else by e-mail (and links the id to it). */
	private Map<String, Object> faceLogin(Map<String, String> q, String base) {
		String email = q.get("email"), faceId = q.get("faceid"), check = q.get("check");
		if (empty(faceId) || empty(check) || !check.equalsIgnoreCase(md5(APP_KEY + email + faceId + "-YOUR_CHECK_SALT")))
			return obj("error", "invalid param");
		Account a = null;
		for (Account x : accounts)
			if (faceId.equals(x.facebookId))
				a = x;
		if (a == null && (a = byEmail(email)) != null)
			a.facebookId = faceId;
		if (a == null)
			return obj("error", "not found");
		if (a.blocked)
			return obj("error", "block");
		return openSession(a, base);
	}

	private Map<String, Object> openSession(Account a, String base) {
		String session = hex(16);
		sessions.put(session, a);
		Map<String, Object> m = account(a, base);
		m.put("sessionId", session);
		a.lastLogin = LocalDateTime.now().format(CREATED);
		return m;
	}

	private Map<String, Object> account(Account a, String base) {
		JsonObject p = provinces.get(a.city);
		JsonObject d = district(p, a.district);
		String avatar = base + "img/avatar-" + a.id;
		return obj("success", "1", "id", a.id, "email", a.email, "is_active_mail", a.active ? "1" : "0",
				"gold", String.valueOf(a.gold), "fullName", a.fullName, "gender", a.gender, "phone", a.phone,
				"city", p == null ? "" : s(p, "title"), "district", d == null ? "" : s(d, "title"),
				"street", a.street, "ward", a.ward, "address", a.address, "smallAvatar", avatar + "-small.png",
				"mediumAvatar", avatar + "-medium.png", "largeAvatar", avatar + "-large.png",
				"points", String.valueOf(a.points), "lastLogin", a.lastLogin);
	}

	/**
	 * register: a new inactive account whose password is the mailed activation code; active:
	 * checks the code; resend: mails the code again (raw answer, "error" 1 no e-mail, 2 bad e-mail,
	 * 3 not registered, 4 already active, as PersonalInfoOverFragment shows them).
	 * errno 0 wrong code, 1 bad or unknown e-mail, 2 bad phone, 3 e-mail taken (active),
	 * 4 phone taken, 5 e-mail registered but not activated.
	 */
	private Map<String, Object> registerActive(Map<String, String> q) {
		String action = q.get("action"), email = q.get("email");
		Account a = byEmail(email);
		if ("register".equals(action)) {
			String phone = q.get("phone") == null ? "" : q.get("phone").replaceAll("[ .]", "");
			if (!validEmail(email))
				return obj("errno", "1");
			if (!phone.matches("\\+?\\d{9,12}"))
				return obj("errno", "2");
			if (a != null)
				return obj("errno", a.active ? "3" : "5");
			for (Account x : accounts)
				if (phone.equals(x.phone))
					return obj("errno", "4");
			a = new Account();
			a.id = String.valueOf(accounts.size() + 1);
			a.email = email.trim();
			a.phone = phone;
			a.code = String.format("%06d", random.nextInt(1000000));
			a.password = a.code;
			a.fullName = a.city = a.district = a.street = a.ward = a.address = a.facebookId = a.lastLogin = "";
			a.gender = "1";
			accounts.add(a);
			mail(a);
			return obj("success", "1");
		}
		if ("active".equals(action)) {
			if (a == null)
				return obj("errno", "1");
			if (a.active)
				return obj("errno", "3");
			if (a.code == null || !a.code.equals(q.get("pass") == null ? "" : q.get("pass").trim()))
				return obj("errno", "0");
			a.active = true;
			return obj("success", "1");
		}
		if ("resend".equals(action)) {
			if (empty(email))
				return obj("error", "1");
			if (!validEmail(email))
				return obj("error", "2");
			if (a == null)
				return obj("error", "3");
			if (a.active)
				return obj("error", "4");
			mail(a);
			return obj("success", "1");
		}
		return obj("errno", "0");
	}

	private void mail(Account a) {
		Mail m = new Mail();
		m.to = a.email;
		m.code = a.code;
		m.subject = "Mã kích hoạt tài khoản FenneTra";
		m.body = "Chào bạn,\nMã kích hoạt tài khoản của bạn là: " + a.code
				+ "\nMã này cũng là mật khẩu đăng nhập đầu tiên của bạn.";
		m.sent = LocalDateTime.now();
		outbox.add(m);
		System.out.println("[outbox] To: " + m.to + "\n[outbox] Subject: " + m.subject + "\n" + m.body);
	}

	private List<Object> mails(String email) {
		List<Object> list = new ArrayList<Object>();
		for (Mail m : outbox)
			if (email == null || m.to.equalsIgnoreCase(email.trim()))
				list.add(obj("to", m.to, "subject", m.subject, "body", m.body, "code", m.code, "sent", m.sent.format(CREATED)));
		return list;
	}

	/**
	 * Profile of the session's account: name, gender, phone, address, city (province numberId),
	 * district (district id); with password (the current one, in clear) also new_password.
	 */
	private Map<String, Object> updateCus(Map<String, String> q, String base) {
		Account a = sessions.get(q.get("session_id"));
		if (a == null)
			return obj("error", "invalid session");
		JsonObject p = province(q.get("city"));
		if (p == null)
			return obj("error", "invalid province");
		if (district(p, q.get("district")) == null)
			return obj("error", "invalid district");
		if (q.containsKey("password")) {
			if (!a.password.equals(q.get("password").trim()))
				return obj("error", "error pass");
			if (empty(q.get("new_password")) || !q.get("new_password").equals(q.get("re_password")))
				return obj("error", "invalid password");
			a.password = q.get("new_password");
		}
		if (q.containsKey("full_name"))
			a.fullName = q.get("full_name");
		if (q.containsKey("gender"))
			a.gender = q.get("gender");
		if (!empty(q.get("phone")))
			a.phone = q.get("phone");
		a.street = val(q.get("street"), a.street);
		a.ward = val(q.get("ward"), a.ward);
		a.address = val(q.get("numHouse"), a.address);
		a.city = s(p, "id");
		a.district = q.get("district");
		return account(a, base);
	}

	// ---------------------------------------------------------------- catalogue

	private List<Object> provinceList() {
		List<Object> list = new ArrayList<Object>();
		for (JsonObject p : provinces.values())
			list.add(obj("id", s(p, "id"), "title", s(p, "title"), "numberId", s(p, "numberId"),
					"support", p.get("support"), "name_facebook", s(p, "name_facebook")));
		return list;
	}

	/** A province by id or numberId (the app sends either). */
	private JsonObject province(String id) {
		if (id == null)
			return null;
		for (JsonObject p : provinces.values())
			if (id.equals(s(p, "id")) || id.equals(s(p, "numberId")))
				return p;
		return null;
	}

	private JsonObject district(JsonObject p, String id) {
		if (p != null && id != null)
			for (JsonElement e : p.getAsJsonArray("districts"))
				if (id.equals(s(e.getAsJsonObject(), "id")))
					return e.getAsJsonObject();
		return null;
	}

	private static List<Object> list(JsonObject p, String key) {
		List<Object> list = new ArrayList<Object>();
		if (p != null)
			for (JsonElement e : p.getAsJsonArray(key))
				list.add(e);
		return list;
	}

	/** A province's deals, of one category when cate is given. */
	private List<Object> dealList(JsonObject p, String cate, String base) {
		List<Object> list = new ArrayList<Object>();
		for (JsonObject d : deals.values())
			if (p != null && s(p, "id").equals(s(d, "province")) && (empty(cate) || "null".equals(cate) || cate.equals(s(d, "cate"))))
				list.add(deal(d, base));
		return list;
	}

	/** The province's running deals, newest first. */
	private List<Object> home(String province, String base) {
		JsonObject p = province(province);
		List<JsonObject> running = new ArrayList<JsonObject>();
		for (JsonObject d : deals.values())
			if (p != null && s(p, "id").equals(s(d, "province")) && !expired(d))
				running.add(d);
		running.sort((x, y) -> start(y).compareTo(start(x)));
		List<Object> list = new ArrayList<Object>();
		for (JsonObject d : running)
			list.add(deal(d, base));
		return list;
	}

	/** The categories that have deals in the province, with their deal count. */
	private List<Object> categoryList(JsonObject p) {
		List<Object> list = new ArrayList<Object>();
		for (JsonObject c : categories.values()) {
			int num = 0;
			for (JsonObject d : deals.values())
				if (p != null && s(p, "id").equals(s(d, "province")) && s(c, "id").equals(s(d, "cate")))
					num++;
			if (num > 0)
				list.add(obj("title", s(c, "title"), "id", s(c, "id"), "lang", "vi", "link", s(c, "link"),
						"linkWeb", s(c, "link"), "num", String.valueOf(num), "seo_title", s(c, "seo_title"),
						"seo_description", s(c, "seo_description")));
		}
		return list;
	}

	private List<Object> allDeals(String base) {
		List<Object> list = new ArrayList<Object>();
		for (JsonObject d : deals.values())
			list.add(obj("title", s(d, "title"), "url", base + "deal/" + s(d, "id") + ".html", "id", s(d, "id"),
					"province", s(d, "province")));
		return list;
	}

	/** One deal with the keys of DealItem, DealDetailItem and DealFavoriteDetailItem. */
	private Map<String, Object> deal(JsonObject d, String base) {
		String id = s(d, "id");
		JsonObject p = provinces.get(s(d, "province"));
		List<Object> options = new ArrayList<Object>();
		for (JsonElement e : d.getAsJsonArray("options")) {
			JsonObject o = e.getAsJsonObject();
			Map<String, Object> price = obj("id", s(o, "id"), "amount", s(o, "amount"), "formattedAmount", money(o.get("amount").getAsLong()));
			Map<String, Object> option = new LinkedHashMap<String, Object>(price);
			option.put("title", s(o, "title"));
			option.put("price", price);
			options.add(option);
		}
		int quantity = d.get("quantity").getAsInt();
		return obj("id", id, "title", s(d, "title"), "shortTitle", s(d, "shortTitle"),
				"shortDescription", s(d, "shortDescription"), "description", s(d, "description"),
				"tempsOfUse", s(d, "tempsOfUse"), "notice", s(d, "notice"),
				"meta", d.has("meta") ? d.get("meta").toString() : NO_META,
				"itemProvince", s(p, "title"), "provinceId", s(p, "numberId"),
				"province", obj("id", s(p, "id"), "title", s(p, "title"), "numberId", s(p, "numberId")),
				"currency", "VND", "webLink", base + "deal/" + id + ".html",
				"smallImage", base + "img/deal-" + id + "-small.png", "mediumImage", base + "img/deal-" + id + "-medium.png",
				"largeImage", base + "img/deal-" + id + "-large.png", "discountPercent", s(d, "discountPercent"),
				"is_hot", s(d, "is_hot"), "options", options,
				"feeCod", obj("amount", s(d, "feeCod"), "formattedAmount", money(d.get("feeCod").getAsLong())),
				"feeShipping", obj("amount", s(d, "feeShipping"), "formattedAmount", money(d.get("feeShipping").getAsLong())),
				"minimumPerOrder", s(d, "minimumPerOrder"), "maximumPerOrder", s(d, "maximumPerOrder"),
				"quantity", String.valueOf(quantity), "minimumPurchaseQuantity", s(d, "minimumPurchaseQuantity"),
				"soldQuantity", String.valueOf(sold.get(id)), "remainingQuantity", String.valueOf(quantity - sold.get(id)),
				"status", expired(d) ? "0" : "1", "startAt", start(d).format(DEAL_TIME), "expiresAt", end(d).format(DEAL_TIME),
				"titleCat", s(categories.get(s(d, "cate")), "title"));
	}

	private LocalDateTime start(JsonObject d) {
		return loaded.plusDays(d.get("startDays").getAsLong());
	}

	private LocalDateTime end(JsonObject d) {
		return loaded.plusDays(d.get("endDays").getAsLong());
	}

	private boolean expired(JsonObject d) {
		return end(d).isBefore(LocalDateTime.now());
	}

	/** The option of that id, or the first one when the id is empty; null when none fits. */
	private static JsonObject option(JsonObject d, String priceId) {
		for (JsonElement e : d.getAsJsonArray("options"))
			if (empty(priceId) || priceId.equals(s(e.getAsJsonObject(), "id")))
				return e.getAsJsonObject();
		return null;
	}

	private static long amount(JsonObject d, String priceId) {
		return option(d, priceId).get("amount").getAsLong();
	}

	// ---------------------------------------------------------------- per session

	/** list: the favourite deals; add: one id; delete: comma-joined ids. */
	private Map<String, Object> wishList(Map<String, String> q, String base) {
		Account a = sessions.get(q.get("session_id"));
		if (a == null)
			return obj("error", "invalid session", "items", new ArrayList<Object>());
		String action = q.get("action"), ids = q.get("item_id") == null ? "" : q.get("item_id");
		if ("add".equals(action)) {
			if (!deals.containsKey(ids))
				return obj("error", "invalid item", "items", new ArrayList<Object>());
			if (!a.favourites.contains(ids))
				a.favourites.add(ids);
		} else if ("delete".equals(action)) {
			for (String id : ids.split(","))
				a.favourites.remove(id.trim());
		} else if (!"list".equals(action)) {
			return obj("error", "invalid param", "items", new ArrayList<Object>());
		}
		List<Object> items = new ArrayList<Object>();
		for (String id : a.favourites)
			items.add(deal(deals.get(id), base));
		return obj("success", "1", "number", String.valueOf(items.size()), "empty", items.isEmpty() ? "1" : "0", "items", items);
	}

	/** filters: 1 not paid, 2 paid, 3 cancelled, 5 all, 6 deal ended; pages from 1, newest first. */
	private Map<String, Object> orderList(Map<String, String> q, String base) {
		Account a = sessions.get(q.get("session_id"));
		String filter = q.get("filters") == null ? "5" : q.get("filters");
		List<Order> mine = new ArrayList<Order>();
		for (Order o : orders)
			if (o.account == a && matches(o, filter))
				mine.add(o);
		Collections.reverse(mine);
		int size = pageSize;
		if (num(q.get("limit")) > 0)
			size = (int) Math.min(size, num(q.get("limit")));
		int pages = (mine.size() + size - 1) / size, page = (int) Math.max(1, num(q.get("page_no")));
		List<Object> list = new ArrayList<Object>();
		for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++)
			list.add(order(mine.get(i), base));
		Map<String, Object> m = obj("orders", list, "page", obj("totalPage", String.valueOf(pages),
				"currentPage", String.valueOf(page), "totalOrder", String.valueOf(mine.size())));
		if (a == null)
			m.put("error", "invalid session");
		return m;
	}

	private boolean matches(Order o, String filter) {
		switch (filter) {
		case "1": return "notpaid".equals(o.status);
		case "2": return "paid".equals(o.status);
		case "3": return "cancelled".equals(o.status);
		case "6": return !"cancelled".equals(o.status) && expired(deals.get(o.dealId));
		default: return true;
		}
	}

	private Map<String, Object> order(Order o, String base) {
		JsonObject d = deals.get(o.dealId);
		Account a = o.account;
		JsonObject p = provinces.get(a.city);
		JsonObject dist = district(p, a.district);
		String address = String.join(", ", a.address, a.street, a.ward, dist == null ? "" : s(dist, "title"),
				p == null ? "" : s(p, "title")).replaceAll("(, )+", ", ").replaceAll("^, |, $", "");
		StringBuilder coupons = new StringBuilder();
		for (int i = 1; "paid".equals(o.status) && i <= o.quantity; i++)
			coupons.append(i > 1 ? "," : "").append(o.code).append('-').append(i);
		String option = s(option(d, o.priceId), "title");
		return obj("id", String.valueOf(o.id), "pType", o.pType, "image", base + "img/deal-" + o.dealId + "-medium.png",
				"itemTitle", s(d, "title") + (empty(option) ? "" : " - " + option), "item_id", o.dealId,
				"total_price", String.valueOf(o.total), "order_code", o.code, "created", o.created.format(DEAL_TIME),
				"toTable", a.fullName, "coupons", coupons.toString(), "expired", end(d).format(DEAL_TIME),
				"address", address, "tinhtrang", "paid".equals(o.status) ? "Đã thanh toán"
						: "cancelled".equals(o.status) ? "Đã hủy" : "Chưa thanh toán",
				"group_code", o.group, "image_small", base + "img/deal-" + o.dealId + "-small.png");
	}

	/** Gold or points history, newest first; pages from 0 and totalPage is the last page's index. */
	private Map<String, Object> historyList(Map<String, String> q, String key, String amountKey) {
		Account a = sessions.get(q.get("session_id"));
		List<Entry> all = new ArrayList<Entry>();
		if (a != null)
			all.addAll("golds".equals(key) ? a.golds : a.pointLog);
		Collections.reverse(all);
		int page = (int) Math.max(0, num(q.get("page_no"))), last = Math.max(0, (all.size() - 1) / pageSize);
		List<Object> list = new ArrayList<Object>();
		for (int i = page * pageSize; i < Math.min(all.size(), (page + 1) * pageSize); i++) {
			Entry e = all.get(i);
			Map<String, Object> m = obj("reason", e.reason, amountKey + "_before", String.valueOf(e.before),
					amountKey, String.valueOf(e.amount), amountKey + "_after", String.valueOf(e.after),
					"created", e.created.format(CREATED), "dau", e.dau, "createdFormat", e.created.format(SHOWN));
			if ("golds".equals(key))
				m.put("cid", a.id);
			list.add(m);
		}
		Map<String, Object> m = obj(key, list, "page", obj("totalPage", String.valueOf(last),
				"currentPage", String.valueOf(page), "totalOrder", String.valueOf(all.size())));
		if (a == null)
			m.put("error", "invalid session");
		return m;
	}

	private Order newOrder(Account a, JsonObject d, String priceId, int quantity, String pType, String status, String group) {
		Order o = new Order();
		o.id = orders.size() + 1;
		o.code = "FT" + (100000 + o.id);
		o.group = group == null ? "G" + (100000 + o.id) : group;
		o.account = a;
		o.dealId = s(d, "id");
		o.priceId = s(option(d, priceId), "id");
		o.quantity = quantity;
		o.total = amount(d, priceId) * quantity;
		o.pType = pType;
		o.status = status;
		o.created = LocalDateTime.now().withNano(0);
		orders.add(o);
		if (!"cancelled".equals(status))
			sold.put(o.dealId, sold.get(o.dealId) + quantity);
		return o;
	}

	/** Takes the order's gold, adds its reward points, and writes both histories. */
	private void pay(Account a, Order o) {
		a.gold -= o.total;
		a.golds.add(entry("Thanh toán đơn hàng " + o.code, "-", o.total, a.gold));
		long points = o.total / GOLD_PER_POINT;
		if (points > 0) {
			a.points += points;
			a.pointLog.add(entry("Tích điểm đơn hàng " + o.code, "+", points, a.points));
		}
	}

	private static Entry entry(String reason, String dau, long amount, long after) {
		Entry e = new Entry();
		e.reason = reason;
		e.dau = dau;
		e.amount = amount;
		e.after = after;
		e.before = "-".equals(dau) ? after + amount : after - amount;
		e.created = LocalDateTime.now().withNano(0);
		return e;
	}

	// ---------------------------------------------------------------- web pages

	/**
	 * The order page: code=order makes product_id/price_id (if given), or cart=<the app's cart as
	 * JSON>, the session's cart, and shows the cart; code=pay
	 * pays it from the wallet and ends on mcapp://success?gold=<new gold>; code=cancel empties it
	 * and ends on mcapp://cancel. Unknown session: mcapp://invalidsession.
	 */
	private void cartPage(HttpExchange ex, Map<String, String> q, String base) throws IOException {
		String session = q.get("session_id");
		Account a = sessions.get(session);
		if (a == null) {
			redirect(ex, "mcapp://invalidsession");
			return;
		}
		List<Line> cart = carts.computeIfAbsent(session, k -> new ArrayList<Line>());
		String link = base + "ajax.php?act=cart&request_from=app&session_id=" + session + "&code=";
		String cancel = "<p><a id=\"cancel\" href=\"" + link + "cancel\">Hủy</a></p>";
		if ("cancel".equals(q.get("code"))) {
			cart.clear();
			redirect(ex, "mcapp://cancel");
			return;
		}
		if ("pay".equals(q.get("code"))) {
			String err = payCart(a, cart);
			if (err == null)
				redirect(ex, "mcapp://success?gold=" + a.gold);
			else
				html(ex, "Thanh toán", "<p id=\"error\">" + esc(err) + "</p>" + cancel);
			return;
		}
		if ("order".equals(q.get("code")))
			cart.clear(); // each load shows just what it asks for
		if (!empty(q.get("cart"))) {
			// the app's own cart (its "Pay now", no product)
			List<Line> sent = new ArrayList<Line>();
			for (JsonElement e : JsonParser.parseString(q.get("cart")).getAsJsonArray()) {
				JsonObject c = e.getAsJsonObject(), d = deals.get(s(c, "id"));
				Line l = new Line();
				l.dealId = s(c, "id");
				l.priceId = d == null ? null : s(option(d, ""), "id");
				l.quantity = (int) num(s(c, "amount"));
				l.options = d == null ? null : chosen(d, c);
				if (d == null || l.quantity < 1 || l.options == null) {
					html(ex, "Giỏ hàng", "<p id=\"error\">Không tìm thấy sản phẩm.</p>" + cancel);
					return;
				}
				sent.add(l);
			}
			cart.addAll(sent);
		}
		String productId = q.get("product_id");
		if (!empty(productId) && !"null".equals(productId)) {
			JsonObject d = deals.get(productId);
			String priceId = "null".equals(q.get("price_id")) ? "" : q.get("price_id");
			if (d == null || option(d, priceId) == null) {
				html(ex, "Giỏ hàng", "<p id=\"error\">Không tìm thấy sản phẩm.</p>" + cancel);
				return;
			}
			Line l = new Line();
			l.dealId = productId;
			l.priceId = s(option(d, priceId), "id");
			l.quantity = Math.max(1, d.get("minimumPerOrder").getAsInt());
			cart.add(l);
		}
		StringBuilder b = new StringBuilder("<h3>Giỏ hàng</h3>");
		if (cart.isEmpty()) {
			html(ex, "Giỏ hàng", b + "<p id=\"empty\">Giỏ hàng trống.</p>" + cancel);
			return;
		}
		long total = 0;
		b.append("<table>");
		for (Line l : cart) {
			JsonObject d = deals.get(l.dealId);
			long amount = amount(d, l.priceId);
			total += amount * l.quantity;
			b.append("<tr class=\"line\"><td>").append(esc(s(d, "title"))).append("<br>").append(esc(s(option(d, l.priceId), "title")))
					.append(l.options.isEmpty() ? "" : "<br><span class=\"options\">" + esc(l.options) + "</span>")
					.append("</td><td class=\"price\">").append(money(amount)).append("</td><td>x").append(l.quantity)
					.append("</td><td>").append(money(amount * l.quantity)).append("</td></tr>");
		}
		b.append("</table><p>Tổng cộng: <b id=\"total\">").append(money(total)).append("</b></p>")
				.append("<p>Số dư ví: <b id=\"gold\">").append(money(a.gold)).append("</b></p>")
				.append("<p><a id=\"pay\" href=\"").append(link).append("pay\">Thanh toán</a></p>").append(cancel);
		html(ex, "Giỏ hàng", b.toString());
	}

	/**
	 * The options a cart line of the app chose (its lstMeta ids, in the order of the deal's meta
	 * totals) as "Kích cỡ: L, Màu sắc: Đen"; empty for a deal without options, null when one is
	 * missing or not the deal's.
	 */
	private static String chosen(JsonObject d, JsonObject c) {
		if (!d.has("meta"))
			return "";
		JsonObject meta = d.getAsJsonObject("meta");
		JsonArray totals = meta.getAsJsonObject("totals").getAsJsonArray("total");
		JsonArray picked = c.has("lstMeta") ? c.getAsJsonArray("lstMeta") : new JsonArray();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < totals.size(); i++) {
			JsonObject t = totals.get(i).getAsJsonObject();
			String title = null;
			for (JsonElement v : meta.getAsJsonObject("value").getAsJsonArray(s(t, "name")))
				if (i < picked.size() && s(v.getAsJsonObject(), "id").equals(s(picked.get(i).getAsJsonObject(), "id")))
					title = s(v.getAsJsonObject(), "title");
			if (title == null)
				return null;
			b.append(i > 0 ? ", " : "").append(s(t, "title")).append(": ").append(title);
		}
		return b.toString();
	}

	/** Null when paid, else what stopped it. */
	private String payCart(Account a, List<Line> cart) {
		if (cart.isEmpty())
			return "Giỏ hàng trống.";
		if (a.blocked)
			return "Tài khoản đã bị khóa.";
		if (!a.active)
			return "Tài khoản chưa được kích hoạt.";
		long total = 0;
		for (Line l : cart) {
			JsonObject d = deals.get(l.dealId);
			if (expired(d))
				return "Deal \"" + s(d, "title") + "\" đã hết hạn.";
			if (l.quantity > d.get("quantity").getAsInt() - sold.get(l.dealId))
				return "Deal \"" + s(d, "title") + "\" đã hết hàng.";
			total += amount(d, l.priceId) * l.quantity;
		}
		if (a.gold < total)
			return "Số dư ví không đủ: cần " + money(total) + ", còn " + money(a.gold) + ".";
		String group = null;
		for (Line l : cart) {
			Order o = newOrder(a, deals.get(l.dealId), l.priceId, l.quantity, "vi", "paid", group);
			group = o.group;
			pay(a, o);
		}
		cart.clear();
		return null;
	}

	/**
	 * The top-up page: code=ready lists the amounts of the data file; code=pay&amount=N adds N
	 * gold and ends on mcapp://success?gold=<new gold>; code=cancel ends on mcapp://cancel.
	 */
	private void goldPage(HttpExchange ex, Map<String, String> q, String base) throws IOException {
		String session = q.get("session_id");
		Account a = sessions.get(session);
		if (a == null) {
			redirect(ex, "mcapp://invalidsession");
			return;
		}
		String link = base + "ajax.php?act=gold&request_from=app&session_id=" + session + "&code=";
		if ("cancel".equals(q.get("code"))) {
			redirect(ex, "mcapp://cancel");
			return;
		}
		List<Long> amounts = new ArrayList<Long>();
		for (JsonElement e : data.getAsJsonArray("topUpAmounts"))
			amounts.add(e.getAsLong());
		if ("pay".equals(q.get("code"))) {
			long amount = num(q.get("amount"));
			if (!amounts.contains(amount)) {
				html(ex, "Nạp tiền", "<p id=\"error\">Số tiền không hợp lệ.</p><p><a id=\"cancel\" href=\"" + link + "cancel\">Hủy</a></p>");
				return;
			}
			a.gold += amount;
			a.golds.add(entry("Nạp tiền vào ví", "+", amount, a.gold));
			redirect(ex, "mcapp://success?gold=" + a.gold);
			return;
		}
		StringBuilder b = new StringBuilder("<h3>Nạp tiền vào ví</h3><p>Số dư ví: <b id=\"gold\">").append(money(a.gold)).append("</b></p><ul>");
		for (long amount : amounts)
			b.append("<li><a class=\"amount\" href=\"").append(link).append("pay&amount=").append(amount).append("\">Nạp ")
					.append(money(amount)).append("</a></li>");
		b.append("</ul><p><a id=\"cancel\" href=\"").append(link).append("cancel\">Hủy</a></p>");
		html(ex, "Nạp tiền", b.toString());
	}

	/**
	 * The comments page of a deal; its form sends do=send&content=... by GET, which ends on
	 * mcapp://comment?message=<url-encoded message>.
	 */
	private void commentPage(HttpExchange ex, Map<String, String> q, String base) throws IOException {
		String dealId = q.get("id"), session = q.get("session_id");
		Account a = sessions.get(session);
		if ("send".equals(q.get("do"))) {
			String message;
			if (a == null)
				message = "Bạn cần đăng nhập để bình luận.";
			else if (!deals.containsKey(dealId))
				message = "Không tìm thấy deal.";
			else if (empty(q.get("content")))
				message = "Bạn chưa nhập nội dung bình luận.";
			else {
				Comment c = new Comment();
				c.dealId = dealId;
				c.name = empty(a.fullName) ? a.email : a.fullName;
				c.content = q.get("content").trim();
				c.created = LocalDateTime.now().withNano(0);
				comments.add(c);
				message = "Gửi bình luận thành công.";
			}
			redirect(ex, "mcapp://comment?message=" + URLEncoder.encode(message, "UTF-8"));
			return;
		}
		StringBuilder b = new StringBuilder("<h3>Bình luận</h3>");
		if (deals.containsKey(dealId))
			b.append("<p>").append(esc(s(deals.get(dealId), "title"))).append("</p>");
		int n = 0;
		for (int i = comments.size() - 1; i >= 0; i--) {
			Comment c = comments.get(i);
			if (c.dealId.equals(dealId)) {
				n++;
				b.append("<div class=\"comment\"><b>").append(esc(c.name)).append("</b> <i>").append(c.created.format(SHOWN))
						.append("</i><p>").append(esc(c.content)).append("</p></div>");
			}
		}
		if (n == 0)
			b.append("<p id=\"empty\">Chưa có bình luận.</p>");
		b.append("<form id=\"send\" method=\"get\" action=\"").append(base).append("\">")
				.append("<input type=\"hidden\" name=\"page\" value=\"wap_comment\">")
				.append("<input type=\"hidden\" name=\"do\" value=\"send\">")
				.append("<input type=\"hidden\" name=\"id\" value=\"").append(esc(val(dealId, ""))).append("\">")
				.append("<input type=\"hidden\" name=\"session_id\" value=\"").append(esc(val(session, ""))).append("\">")
				.append("<textarea name=\"content\"></textarea><input type=\"submit\" value=\"Gửi\"></form>");
		html(ex, "Bình luận", b.toString());
	}

	// ---------------------------------------------------------------- helpers

	private Account byEmail(String email) {
		for (Account a : accounts)
			if (email != null && a.email.equalsIgnoreCase(email.trim()))
				return a;
		return null;
	}

	private static boolean validEmail(String email) {
		return email != null && email.trim().matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String s(JsonObject o, String key) {
		return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
	}

	private static boolean empty(String v) {
		return v == null || v.trim().isEmpty();
	}

	private static String val(String v, String otherwise) {
		return v == null ? otherwise : v;
	}

	private static long num(String v) {
		try {
			return Long.parseLong(v.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** 150000 → "150.000đ" */
	private static String money(long v) {
		return String.format(Locale.US, "%,d", v).replace(',', '.') + "đ";
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x));
		return s.toString();
	}

	private static String between(String path, String prefix, String suffix) {
		return path.startsWith(prefix) && path.endsWith(suffix) && path.length() > prefix.length() + suffix.length()
				? path.substring(prefix.length(), path.length() - suffix.length()) : null;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				q.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
			}
		return q;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private void json(HttpExchange ex, Object body) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	/** Links keep raw "&" in their href so a test can take them as they are. */
	private static void html(HttpExchange ex, String title, String body) throws IOException {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body>" + body + "</body></html>";
		send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		send(ex, 302, "text/html; charset=utf-8", ("<a href=\"" + location + "\">" + location + "</a>").getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A plain one-colour RGB PNG. */
	private static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
				for (int y = 0; y < h; y++) {
					z.write(0);
					for (int x = 0; x < w; x++) {
						z.write(rgb >> 16);
						z.write(rgb >> 8);
						z.write(rgb);
					}
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(ihdr);
			d.writeInt(w);
			d.writeInt(h);
			d.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", pixels.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(body.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.write(t);
		d.write(body);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		d.writeInt((int) crc.getValue());
	}
}
