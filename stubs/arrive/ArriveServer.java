// Stand-in for the app's server (the /Arrive controllers on port 7070), for local runs and tests.
// In-memory state loaded fresh from seed.json on each start(); JDK HttpServer + Gson only.
package arrive;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class ArriveServer {
	static final Charset UTF8 = StandardCharsets.UTF_8, LATIN1 = StandardCharsets.ISO_8859_1;
	static final int PAGE_SIZE = 5;
	static final int MAX_BODY = 20 << 20;
	static final String REQUESTED = "ORDER_REQUESTED", WAIT_FOR_CHOICE = "WAIT_FOR_CHOICE",
			ACCOMPLISHED = "ORDER_ACCOMPLISHED";
	static final Set<String> STATUSES = Set.of(REQUESTED, WAIT_FOR_CHOICE, "WAIT_FOR_PAY", "ORDER_PAIED",
			ACCOMPLISHED, "ORDER_OVERDUE", "ORDER_BEEN_CANCELED");
	static final String[] ORDER_FIELDS = {"id", "status", "volume", "price", "number", "weight", "dateOfArrival",
			"remark", "bookerName", "bookerContactTel", "receiverName", "receiverContactTel", "startPointDetail",
			"destinationDetail", "goodsName", "carType", "fileURL", "orderFinishURL", "booker", "courierId"};
	static final String[] LINE_FIELDS = {"id", "startPointProvince", "startPointCity", "destinationProvince",
			"destinationCity"};
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** A failed request: answered as {"state":state[,"detail":detail]}. */
	static final class Fail extends RuntimeException {
		final int state;
		final String detail;
		Fail(int state, String detail) { super("state " + state, null, false, false); this.state = state; this.detail = detail; }
	}

	record Part(String filename, String type, byte[] data) {}

	/** Parameters of one request: text fields (query, form or multipart) and multipart file parts. */
	static final class Req {
		final Map<String, String> p = new HashMap<>();
		final Map<String, Part> files = new HashMap<>();
	}

	interface Api { JsonObject call(Req r); }

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom rnd = new SecureRandom();
	private final Map<String, Api> routes = new HashMap<>();
	private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
	private final List<JsonObject> orders = new ArrayList<>(), coupons = new ArrayList<>(),
			records = new ArrayList<>(), lines = new ArrayList<>(), feedback = new ArrayList<>();
	private final Map<String, Part> files = new HashMap<>();
	private final Map<String, String> lastCode = new HashMap<>(), liveCode = new HashMap<>();
	private long nextId = 1;
	private HttpServer http;
	private ExecutorService pool;

	private ArriveServer() {
		routes.put("accountController/login", this::login);
		routes.put("accountController/updateClientId", this::updateClientId);
		routes.put("accountController/updateLocation", this::updateLocation);
		routes.put("orderController/getLatestOrders", this::getLatestOrders);
		routes.put("orderController/getGrabOrders", this::getGrabOrders);
		routes.put("orderController/grabOrder", this::grabOrder);
		routes.put("orderController/verifyOrderFinish", this::verifyOrderFinish);
		routes.put("orderController/uploadOrderFinishPhoto", this::uploadOrderFinishPhoto);
		routes.put("smsController/getVerificationCode", this::getVerificationCode);
		routes.put("listenLineController/addLine", this::addLine);
		routes.put("listenLineController/getLine", this::getLine);
		routes.put("userCouponController/getUserCoupons", this::getUserCoupons);
		routes.put("tradeRecordController/getTradeRecords", this::getTradeRecords);
		routes.put("balanceController/getBalance", this::getBalance);
		routes.put("withdrawController/applyForWithdraw", this::applyForWithdraw);
		routes.put("invitationCodeController/getInvitationCode", this::getInvitationCode);
		routes.put("invitationCodeController/acceptInvite", this::acceptInvite);
		routes.put("feedbackController/submitFeedback", this::submitFeedback);
	}

	// --- lifecycle

	public static ArriveServer start(int port) throws IOException {
		ArriveServer s = new ArriveServer();
		s.loadSeed(Path.of(System.getProperty("arrive.seed", "stubs/arrive/seed.json")));
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		s.pool = Executors.newCachedThreadPool();
		s.http.setExecutor(s.pool);
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The last SMS code issued to that phone (even if already used), null if none. */
	public synchronized String issuedCode(String phone) { return lastCode.get(phone); }

	/** What the server holds of an account (clientId, latitude, longitude, balance...), a copy. */
	public synchronized JsonObject account(String id) { return accounts.get(id).deepCopy(); }

	/** The feedback received, oldest first, a copy. */
	public synchronized List<JsonObject> feedback() { return feedback.stream().map(JsonObject::deepCopy).collect(Collectors.toList()); }

	public static void main(String[] args) throws Exception {
		ArriveServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 7070);
		System.out.println("Arrive stand-in listening on " + s.baseUrl());
		Thread.currentThread().join();
	}

	private void loadSeed(Path seed) throws IOException {
		JsonObject root = JsonParser.parseString(Files.readString(seed, UTF8)).getAsJsonObject();
		Path dir = seed.toAbsolutePath().getParent();
		for (JsonElement e : arr(root, "accounts")) {
			JsonObject a = e.getAsJsonObject();
			if (!a.has("freeze")) a.addProperty("freeze", false);
			a.addProperty("balance", fmt(new BigDecimal(str(a, "balance").isEmpty() ? "0" : str(a, "balance"))));
			accounts.put(str(a, "id"), a);
		}
		for (JsonElement e : arr(root, "orders")) {
			JsonObject o = e.getAsJsonObject();
			if (o.has("remark") && o.get("remark").isJsonObject()) o.addProperty("remark", o.get("remark").toString());
			orders.add(o);
		}
		arr(root, "coupons").forEach(e -> coupons.add(e.getAsJsonObject()));
		arr(root, "tradeRecords").forEach(e -> records.add(e.getAsJsonObject()));
		arr(root, "listenLines").forEach(e -> lines.add(e.getAsJsonObject()));
		for (JsonElement e : arr(root, "files")) {
			String name = e.getAsString();
			files.put(name, new Part(name, typeOf(name), Files.readAllBytes(dir.resolve(name))));
		}
		List<JsonObject> all = new ArrayList<>(accounts.values());
		for (List<JsonObject> l : List.of(orders, coupons, records, lines)) all.addAll(l);
		for (JsonObject o : all) nextId = Math.max(nextId, num(str(o, "id")) + 1);
	}

	// --- HTTP plumbing

	private void handle(HttpExchange ex) throws IOException {
		try {
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/Arrive/files/")) { serveFile(ex, path.substring("/Arrive/files/".length())); return; }
			Api api = path.startsWith("/Arrive/") ? routes.get(path.substring("/Arrive/".length())) : null;
			if (api == null) { send(ex, 404, "text/plain; charset=UTF-8", bytes("Not Found: " + path)); return; }
			JsonObject res;
			try {
				Req r = parse(ex);
				synchronized (this) { res = api.call(r); }
			} catch (Fail f) {
				res = new JsonObject();
				res.addProperty("state", f.state);
				if (f.detail != null) res.addProperty("detail", f.detail);
			}
			send(ex, 200, "application/json; charset=UTF-8", bytes(gson.toJson(res)));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", bytes("Internal error: " + e));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) { out.write(body); }
	}

	private Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		form(ex.getRequestURI().getRawQuery(), r.p);
		byte[] body = ex.getRequestBody().readNBytes(MAX_BODY + 1);
		if (body.length > MAX_BODY) throw fail(500);
		String type = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Content-Type"), "").trim();
		if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) multipart(body, type, r);
		else if (body.length > 0) form(new String(body, UTF8), r.p);
		return r;
	}

	private static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		try {
			for (String pair : s.split("&")) {
				if (pair.isEmpty()) continue;
				int i = pair.indexOf('=');
				String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF8);
				into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF8));
			}
		} catch (IllegalArgumentException e) { throw fail(500); }
	}

	private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(\"([^\"]+)\"|[^;\\s]+)");
	private static final Pattern NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

	/** Minimal multipart/form-data parser: text fields go to r.p, parts with a filename to r.files. */
	static void multipart(byte[] body, String contentType, Req r) {
		Matcher m = BOUNDARY.matcher(contentType);
		if (!m.find()) throw fail(500);
		String boundary = m.group(2) != null ? m.group(2) : m.group(1);
		byte[] delim = ("--" + boundary).getBytes(LATIN1);
		byte[] next = ("\r\n--" + boundary).getBytes(LATIN1);
		int pos = indexOf(body, delim, 0);
		if (pos < 0) throw fail(500);
		pos += delim.length;
		while (true) {
			if (pos + 2 > body.length) throw fail(500);
			if (body[pos] == '-' && body[pos + 1] == '-') return;               // closing delimiter
			while (pos < body.length && (body[pos] == ' ' || body[pos] == '\t')) pos++;
			if (pos + 2 > body.length || body[pos] != '\r' || body[pos + 1] != '\n') throw fail(500);
			int hdrEnd = indexOf(body, new byte[]{'\r', '\n', '\r', '\n'}, pos + 2);
			if (hdrEnd < 0) throw fail(500);
			String headers = new String(body, pos + 2, hdrEnd - pos - 2, UTF8);
			int start = hdrEnd + 4, end = indexOf(body, next, start);
			if (end < 0) throw fail(500);
			String name = null, filename = null, type = null;
			for (String h : headers.split("\r\n")) {
				String lower = h.toLowerCase(Locale.ROOT);
				if (lower.startsWith("content-disposition:")) {
					Matcher n = NAME.matcher(h), f = FILENAME.matcher(h);
					if (n.find()) name = n.group(1);
					if (f.find()) filename = f.group(1);
				} else if (lower.startsWith("content-type:")) type = h.substring(13).trim();
			}
			byte[] data = Arrays.copyOfRange(body, start, end);
			if (name != null) {
				if (filename != null) r.files.put(name, new Part(filename, type, data));
				else r.p.put(name, new String(data, UTF8));
			}
			pos = end + next.length;
		}
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	private void serveFile(HttpExchange ex, String name) throws IOException {
		Part f;
		synchronized (this) { f = files.get(name); }
		if (f == null) { send(ex, 404, "text/plain; charset=UTF-8", bytes("Not Found: " + name)); return; }
		byte[] d = f.data();
		long len = d.length, from = 0, to = len - 1;
		int code = 200;
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
			try {
				if (m.group(1).isEmpty()) from = Math.max(0, len - Long.parseLong(m.group(2)));  // suffix: last n bytes
				else {
					from = Long.parseLong(m.group(1));
					if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
				}
			} catch (NumberFormatException e) { from = len; }
			if (from >= len || from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
				send(ex, 416, "text/plain; charset=UTF-8", new byte[0]);
				return;
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
		}
		send(ex, code, f.type(), Arrays.copyOfRange(d, (int) from, (int) to + 1));
	}

	static String typeOf(String name) {
		String n = name.toLowerCase(Locale.ROOT);
		if (n.endsWith(".amr")) return "audio/amr";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".png")) return "image/png";
		return "application/octet-stream";
	}

	// --- helpers

	static Fail fail(int state) { return new Fail(state, null); }

	static byte[] bytes(String s) { return s.getBytes(UTF8); }

	static JsonArray arr(JsonObject o, String k) { return o.has(k) ? o.getAsJsonArray(k) : new JsonArray(); }

	static String str(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static long num(String s) {
		try { return Long.parseLong(s); } catch (NumberFormatException e) { return 0; }
	}

	static String fmt(BigDecimal d) { return d.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

	static JsonObject ok(Object data) {
		JsonObject res = new JsonObject();
		res.addProperty("state", 0);
		res.add("response_data_key", data instanceof JsonElement e ? e : new Gson().toJsonTree(data));
		return res;
	}

	static JsonObject pick(JsonObject src, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) o.add(k, src.has(k) ? src.get(k).deepCopy() : new JsonPrimitive(""));
		return o;
	}

	/** A required, non-blank parameter (500 otherwise). */
	static String need(Req r, String k) {
		String v = r.p.get(k);
		if (v == null || v.isBlank()) throw fail(500);
		return v.trim();
	}

	static BigDecimal amount(String s) {
		try { return new BigDecimal(s.trim()); } catch (RuntimeException e) { throw fail(500); }
	}

	static int page(Req r, String k) {
		try {
			int p = Integer.parseInt(need(r, k));
			if (p < 1) throw fail(500);
			return p;
		} catch (NumberFormatException e) { throw fail(500); }
	}

	static JsonArray paged(List<JsonObject> l, int page, Function<JsonObject, JsonObject> out) {
		JsonArray a = new JsonArray();
		long skip = (long) (page - 1) * PAGE_SIZE;
		l.stream().skip(skip).limit(PAGE_SIZE).map(out).forEach(a::add);
		return a;
	}

	static JsonObject jsonParam(Req r, String k) {
		try { return JsonParser.parseString(need(r, k)).getAsJsonObject(); }
		catch (RuntimeException e) { throw e instanceof Fail f ? f : fail(500); }
	}

	static Comparator<JsonObject> newestFirst(String timeKey) {
		return Comparator.comparing((JsonObject o) -> str(o, timeKey)).thenComparingLong(o -> num(str(o, "id"))).reversed();
	}

	/** The account whose current token this is (501 for an unknown account or a stale/other token). */
	private JsonObject auth(String accountId, String token) {
		JsonObject a = accounts.get(accountId);
		if (a == null || token == null || !token.equals(str(a, "token"))) throw fail(501);
		return a;
	}

	private JsonObject authed(Req r) { return auth(need(r, "accountId"), need(r, "accessToken")); }

	private JsonObject order(Req r) {
		String id = need(r, "orderId");
		return orders.stream().filter(o -> str(o, "id").equals(id)).findFirst().orElseThrow(() -> fail(500));
	}

	private JsonObject orderOut(JsonObject o) {
		JsonObject out = pick(o, ORDER_FIELDS);
		out.addProperty("volume", (int) num(str(o, "volume")));
		String file = str(o, "fileURL");
		if (file.startsWith("/")) out.addProperty("fileURL", baseUrl() + file);
		out.add("booker", pick(o.has("booker") ? o.getAsJsonObject("booker") : new JsonObject(), "id", "account"));
		return out;
	}

	private String newId() { return String.valueOf(nextId++); }

	private static String now() { return LocalDateTime.now().format(TIME); }

	// --- accountController

	private JsonObject login(Req r) {
		String account = need(r, "account"), password = need(r, "password");
		JsonObject a = accounts.values().stream().filter(x -> str(x, "account").equals(account)).findFirst().orElse(null);
		if (a == null || !str(a, "password").equals(password)) throw fail(502);
		byte[] t = new byte[16];
		rnd.nextBytes(t);
		String token = HexFormat.of().formatHex(t);
		a.addProperty("token", token);                       // older tokens of this account now answer 501
		JsonObject data = new JsonObject();
		data.add("account", pick(a, "id", "account", "password", "roleType", "verifyStatus", "freeze"));
		data.addProperty("headImg", str(a, "headImg"));
		JsonObject res = ok(data);
		res.addProperty("access_token", token);
		return res;
	}

	private JsonObject updateClientId(Req r) {
		JsonObject a = authed(r);
		a.addProperty("clientId", need(r, "clientId"));
		return ok("");
	}

	private JsonObject updateLocation(Req r) {
		JsonObject a = authed(r);
		double lat, lon;
		try {
			lat = Double.parseDouble(need(r, "latitude"));
			lon = Double.parseDouble(need(r, "longitude"));
		} catch (NumberFormatException e) { throw fail(500); }
		if (!(Math.abs(lat) <= 90 && Math.abs(lon) <= 180)) throw fail(500);
		a.addProperty("latitude", lat);
		a.addProperty("longitude", lon);
		return ok("");
	}

	// --- orderController

	private JsonObject getLatestOrders(Req r) {
		authed(r);
		int page = page(r, "currentPage");
		List<JsonObject> open = orders.stream().filter(o -> REQUESTED.equals(str(o, "status")))
				.sorted(newestFirst("createTime")).collect(Collectors.toList());
		return ok(paged(open, page, this::orderOut));
	}

	private JsonObject getGrabOrders(Req r) {
		JsonObject a = authed(r);
		int page = page(r, "pageIndex");
		String status = need(r, "status");
		if (!STATUSES.contains(status)) throw fail(500);
		String id = str(a, "id");
		List<JsonObject> mine = orders.stream()
				.filter(o -> id.equals(str(o, "courierId")) && status.equals(str(o, "status")))
				.sorted(newestFirst("createTime")).collect(Collectors.toList());
		return ok(paged(mine, page, this::orderOut));
	}

	private JsonObject grabOrder(Req r) {
		JsonObject a = authed(r);
		JsonObject o = order(r);
		for (String k : new String[]{"money", "pickupFee", "homeDeliveryFee"})
			if (amount(need(r, k)).signum() < 0) throw fail(500);
		if (!REQUESTED.equals(str(o, "status"))) throw fail(510);
		o.addProperty("status", WAIT_FOR_CHOICE);
		o.addProperty("courierId", str(a, "id"));
		return ok(orderOut(o));
	}

	private JsonObject verifyOrderFinish(Req r) {
		String accountId = need(r, "accountId");
		if (!accounts.containsKey(accountId)) throw fail(501);
		JsonObject o = order(r);
		if (!accountId.equals(str(o, "courierId"))) throw fail(500);
		String tel = need(r, "receiverContactTel"), captcha = need(r, "captcha");
		if (!captcha.equals(liveCode.get(tel))) throw fail(526);
		liveCode.remove(tel);                                // a code is good for one verification
		o.addProperty("status", ACCOMPLISHED);
		return ok(orderOut(o));
	}

	private JsonObject uploadOrderFinishPhoto(Req r) {
		JsonObject a = authed(r);
		JsonObject o = order(r);
		if (!str(a, "id").equals(str(o, "courierId"))) throw fail(500);
		Part f = r.files.get("file");
		if (f == null || f.filename().isBlank() || f.data().length == 0) throw fail(500);
		Matcher m = Pattern.compile("\\.[A-Za-z0-9]{1,5}$").matcher(f.filename());
		String name = "finish-" + str(o, "id") + "-" + newId() + (m.find() ? m.group().toLowerCase(Locale.ROOT) : ".bin");
		String type = f.type() == null || f.type().isBlank() ? typeOf(name) : f.type();
		files.put(name, new Part(name, type, f.data()));
		String url = baseUrl() + "/Arrive/files/" + name;
		o.addProperty("orderFinishURL", url);
		return ok(url);
	}

	// --- smsController

	private JsonObject getVerificationCode(Req r) {
		String phone = Objects.requireNonNullElse(r.p.get("phone"), "").trim();
		if (!phone.matches("\\d{11}")) throw new Fail(520, "手机号码格式不正确");
		String code = String.format("%04d", rnd.nextInt(10000));
		lastCode.put(phone, code);
		liveCode.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return ok("");
	}

	// --- listenLineController

	private JsonObject addLine(Req r) {
		JsonObject j = jsonParam(r, "listenLineJson");
		JsonObject acc = j.has("account") && j.get("account").isJsonObject() ? j.getAsJsonObject("account") : null;
		JsonObject a = auth(str(acc, "id"), need(r, "accessToken"));
		JsonObject line = new JsonObject();
		line.addProperty("id", newId());
		line.addProperty("accountId", str(a, "id"));
		for (String k : LINE_FIELDS) {
			if (k.equals("id")) continue;
			if (str(j, k).isBlank()) throw fail(500);
			line.addProperty(k, str(j, k).trim());
		}
		lines.add(line);
		return ok(pick(line, LINE_FIELDS));
	}

	private JsonObject getLine(Req r) {
		String id = str(authed(r), "id");
		JsonArray out = new JsonArray();
		lines.stream().filter(l -> id.equals(str(l, "accountId"))).map(l -> pick(l, LINE_FIELDS)).forEach(out::add);
		return ok(out);
	}

	// --- coupons, wallet

	private JsonObject getUserCoupons(Req r) {
		String id = str(authed(r), "id");
		int page = page(r, "pageIndex");
		List<JsonObject> mine = coupons.stream().filter(c -> id.equals(str(c, "accountId"))).collect(Collectors.toList());
		return ok(paged(mine, page, c -> pick(c, "id", "name", "money", "endDate")));
	}

	private JsonObject getTradeRecords(Req r) {
		String id = str(authed(r), "id");
		int page = page(r, "pageIndex");
		List<JsonObject> mine = records.stream().filter(t -> id.equals(str(t, "accountId")))
				.sorted(newestFirst("tradeTime")).collect(Collectors.toList());
		return ok(paged(mine, page, t -> pick(t, "id", "tradeType", "money", "tradeTime")));
	}

	private JsonObject getBalance(Req r) {
		return ok(str(authed(r), "balance"));
	}

	private JsonObject applyForWithdraw(Req r) {
		JsonObject w = jsonParam(r, "withdrawJson");
		JsonObject acc = w.has("account") && w.get("account").isJsonObject() ? w.getAsJsonObject("account") : null;
		JsonObject a = auth(str(acc, "id"), need(r, "accessToken"));
		if (!need(r, "payPassword").equals(str(a, "payPassword"))) throw fail(530);
		BigDecimal money = amount(str(w, "money"));
		if (money.signum() <= 0 || money.scale() > 2) throw fail(500);
		boolean alipay = !str(w, "alipayAccount").isBlank();
		boolean bank = !str(w, "bankName").isBlank() && !str(w, "bankCardNumber").isBlank();
		if (!alipay && !bank) throw fail(500);
		BigDecimal balance = new BigDecimal(str(a, "balance"));
		if (money.compareTo(balance) > 0) throw fail(531);
		a.addProperty("balance", fmt(balance.subtract(money)));
		JsonObject t = new JsonObject();
		t.addProperty("id", newId());
		t.addProperty("accountId", str(a, "id"));
		t.addProperty("tradeType", "WITHDRAW");
		t.addProperty("money", fmt(money));
		t.addProperty("tradeTime", now());
		records.add(t);
		System.out.println("Withdraw " + fmt(money) + " by account " + str(a, "id") + " to "
				+ (alipay ? "alipay " + str(w, "alipayAccount") : str(w, "bankName") + " " + str(w, "bankCardNumber")));
		return ok(pick(t, "id", "tradeType", "money", "tradeTime"));
	}

	// --- invitations, feedback

	private JsonObject getInvitationCode(Req r) {
		return ok(str(authed(r), "invitationCode"));
	}

	private JsonObject acceptInvite(Req r) {
		JsonObject a = authed(r);
		String code = need(r, "code");
		JsonObject owner = accounts.values().stream()
				.filter(x -> !str(x, "invitationCode").isEmpty() && str(x, "invitationCode").equalsIgnoreCase(code))
				.findFirst().orElse(null);
		if (owner == a) throw fail(507);
		if (owner == null) throw fail(529);
		if (a.has("invitedBy")) throw fail(528);
		a.addProperty("invitedBy", str(owner, "id"));
		return ok("");
	}

	private JsonObject submitFeedback(Req r) {
		JsonObject a = authed(r);
		String content = need(r, "content");
		JsonObject f = new JsonObject();
		f.addProperty("id", newId());
		f.addProperty("accountId", str(a, "id"));
		f.addProperty("content", content);
		f.addProperty("time", now());
		feedback.add(f);
		System.out.println("Feedback from account " + str(a, "id") + ": " + content);
		return ok("");
	}
}
