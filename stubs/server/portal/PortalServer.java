// Stands in for the portal server behind the app's fixed URLs (www.volunteer.example, www.portal.example, ...).
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-memory replacement of the volunteer portal backend (its endpoints are the routes listed below). Every answer is
 * computed from the seed data (stubs/server/portal/seed.json) and the request. Tests call start() and reset().
 *
 * System properties: portal.seed (seed file), portal.keystore (PKCS12 server key, https is skipped when it is
 * absent), portal.keystore.password.
 */
public final class PortalServer {

	public static final String OK = "00000", BAD_SIGN = "00002", LOGIN_FAILED = "00003", BAD_PARAM = "00004",
			WRONG_PASSWORD = "00005", NO_DATA = "00011", TOKEN_EXPIRED = "00019", NO_SUCH_API = "00404", SERVER_ERROR = "00500";
	public static final String UPLOAD_URL = "http://www.portal.example/Upload/";
	static final String SALT = "SIGN_SALT_PLACEHOLDER";
	/** The keys of a user record as the app's User model reads them (the "Msg" object). */
	static final String[] USER_KEYS = {"UserId", "UserName", "Name", "AreaId", "AreaName", "Mobile", "Email", "Score",
			"HeadImg", "UserType", "UserCode", "IdentityNumber", "WorkServiceTime", "RetireServiceTime",
			"SchoolServiceTime", "IsAuth"};

	interface Endpoint {
		JSONObject answer(JSONObject user, Map<String, String> body) throws JSONException;
	}

	private record Route(boolean needsToken, Endpoint endpoint) {}

	private static final Map<String, Route> ROUTES = new HashMap<>();
	private static HttpServer http;
	private static HttpsServer https;
	private static ExecutorService pool;

	// State, rebuilt from the seed by reset().
	private static JSONObject seed;
	private static final List<JSONObject> users = new ArrayList<>(), works = new ArrayList<>(), teams = new ArrayList<>(),
			stations = new ArrayList<>();
	private static final Map<String, String> tokens = new HashMap<>(); // UserId -> token of the last Login
	private static final Map<String, byte[]> images = new HashMap<>(); // /Upload/<name> -> bytes
	private static final List<String> cleartext = new ArrayList<>(); // API paths asked for over plain http
	private static JSONArray suggestions = new JSONArray();
	private static int uploadCount;

	static {
		route("/MobileApi/Volunteer/Login", false, PortalServer::login);
		route("/MobileApi/Volunteer/GetUserInfo", false, (u, b) -> {
			JSONObject found = findUser(b.get("UserCode"));
			return found == null ? answer(NO_DATA, "用户不存在") : answer(OK, "成功").put("Msg", userMsg(found));
		});
		route("/MobileApi/Home/GetCondition", false, (u, b) -> {
			JSONObject ok = answer(OK, "成功");
			for (String key : new String[] {"AreaCollect", "TypeCollect", "StatusCollect", "DayCollect"})
				ok.put(key, seed.getJSONArray(key));
			return ok;
		});
		route("/MobileApi/Home/GetHomeLst", false, (u, b) -> answer(OK, "成功").put("AdvCollect", seed.getJSONArray("Adverts"))
				.put("StationCollect", new JSONArray(page(newestFirst(works), b))));
		route("/MobileApi/Works/GetActivity", false, PortalServer::getActivity);
		route("/MobileApi/Works/GetOrganization", false, (u, b) -> paged(filter(teams, r -> matches(r, "AreaId", b.get("AreaId"))
				&& matches(r, "TypeCode", b.get("TypeCode"))), b));
		route("/MobileApi/Works/GetMapDot", false, PortalServer::getMapDot);
		route("/MobileApi/Volunteer/GetJoinActivity", true, (u, b) -> paged(byIds(works, "ActivityId", u.getJSONArray("JoinActivities")), b));
		route("/MobileApi/Volunteer/GetJoinQuarters", true, (u, b) -> paged(byIds(works, "ActivityId", u.getJSONArray("JoinPosts")), b));
		route("/MobileApi/Volunteer/GetFollow", true, (u, b) -> paged(byIds(works, "ActivityId", u.getJSONArray("Follows")), b));
		route("/MobileApi/Volunteer/GetMyOrganize", true, (u, b) -> paged(byIds(teams, "TeamId", u.getJSONArray("Organizations")), b));
		route("/MobileApi/Works/Suggestion", true, (u, b) -> {
			if (isEmpty(b.get("Content"))) return answer(BAD_PARAM, "反馈内容不能为空");
			suggestions.put(new JSONObject().put("UserId", u.getString("UserId")).put("Name", str(b.get("Name")))
					.put("Mobile", str(b.get("Mobile"))).put("Content", b.get("Content")));
			return answer(OK, "提交成功");
		});
		route("/MobileApi/Volunteer/ModifyUserInfo", true, PortalServer::modifyUserInfo);
	}

	private PortalServer() {}

	private static void route(String path, boolean needsToken, Endpoint endpoint) {
		ROUTES.put(path, new Route(needsToken, endpoint));
	}

	// ---- lifecycle and test accessors ----

	/** Loads the seed (first time only) and listens on 127.0.0.1:80, and on :443 when the key file exists. */
	public static synchronized void start() {
		if (http != null) return;
		if (seed == null) reset();
		try {
			pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "portal-server"); t.setDaemon(true); return t; });
			http = serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50));
			File key = new File(System.getProperty("portal.keystore", "target/tls/server.p12"));
			if (key.isFile()) {
				char[] password = System.getProperty("portal.keystore.password", "changeit").toCharArray();
				KeyStore store = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(key)) {
					store.load(in, password);
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(store, password);
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(kmf.getKeyManagers(), null, null);
				https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
				https.setHttpsConfigurator(new HttpsConfigurator(ssl));
				serve(https);
			}
		} catch (Exception e) {
			stop();
			throw new IllegalStateException("cannot start the portal server", e);
		}
	}

	public static synchronized void stop() {
		if (http != null) http.stop(0);
		if (https != null) https.stop(0);
		if (pool != null) pool.shutdownNow();
		http = https = null;
		pool = null;
	}

	private static <S extends HttpServer> S serve(S server) {
		server.createContext("/", PortalServer::handle);
		server.setExecutor(pool);
		server.start();
		return server;
	}

	/** Reloads the seed file: users, records, images; forgets tokens, uploads and suggestions. */
	public static synchronized void reset() {
		try {
			String path = System.getProperty("portal.seed", "stubs/server/portal/seed.json");
			seed = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
			for (Collection<?> c : List.of(users, works, teams, stations, tokens.keySet(), images.keySet())) c.clear();
			suggestions = new JSONArray();
			uploadCount = 0;
			for (JSONObject user : list(seed.getJSONArray("Users"))) {
				user.put("Password", md5(user.getString("Password"))); // kept and compared as the app sends it
				users.add(user);
			}
			works.addAll(list(seed.getJSONArray("Activities")));
			teams.addAll(list(seed.getJSONArray("Teams")));
			stations.addAll(list(seed.getJSONArray("Stations")));
			JSONObject seedImages = seed.getJSONObject("Images");
			for (Iterator<String> it = seedImages.keys(); it.hasNext(); ) {
				String name = it.next();
				images.put(name, Base64.getMimeDecoder().decode(seedImages.getString(name)));
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot load the seed", e);
		}
	}

	/** A copy of the stored user (Password is the MD5 hex; the "my" lists are id arrays), or null. */
	public static synchronized JSONObject user(String userCode) {
		JSONObject found = findUser(userCode);
		try {
			return found == null ? null : new JSONObject(found.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The token issued by the user's last Login or password change, or null. */
	public static synchronized String token(String userId) {
		return tokens.get(userId);
	}

	/** Copies of the stored suggestions: {UserId, Name, Mobile, Content}. */
	public static synchronized JSONArray suggestions() {
		try {
			return new JSONArray(suggestions.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The API paths asked for over plain http since the last call (the app calls the API over https). */
	public static synchronized List<String> cleartextCalls() {
		List<String> calls = new ArrayList<>(cleartext);
		cleartext.clear();
		return calls;
	}

	/** The bytes served at /Upload/<name>, or null. */
	public static synchronized byte[] image(String name) {
		return images.get(name);
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("portal server on 127.0.0.1:80" + (https != null ? " and :443" : " (http only)"));
		Thread.currentThread().join();
	}

	// ---- HTTP ----

	private static void handle(HttpExchange exchange) throws IOException {
		try (exchange) {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/Upload/")) {
				byte[] bytes;
				synchronized (PortalServer.class) {
					bytes = images.get(path.substring("/Upload/".length()));
				}
				if (bytes == null) {
					send(exchange, 404, "text/plain; charset=utf-8", "no such image".getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, contentType(bytes), bytes);
				}
				return;
			}
			Route route = ROUTES.get(path);
			Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
			form.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			JSONObject reply;
			int status = route == null ? 404 : 200;
			synchronized (PortalServer.class) {
				if (route != null && !(exchange instanceof HttpsExchange)) cleartext.add(path);
				try {
					reply = route == null ? answer(NO_SUCH_API, "接口不存在：" + path) : dispatch(route, form);
				} catch (JSONException | RuntimeException e) {
					status = 500;
					reply = new JSONObject().put("RetCode", SERVER_ERROR).put("RetMsg", "服务器错误：" + e);
				}
			}
			send(exchange, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static JSONObject dispatch(Route route, Map<String, String> form) throws JSONException {
		Map<String, String> header = new HashMap<>(), body = new HashMap<>();
		for (Map.Entry<String, String> e : form.entrySet()) {
			String k = e.getKey();
			if (k.startsWith("Header[") && k.endsWith("]")) header.put(k.substring(7, k.length() - 1), e.getValue());
			else if (k.startsWith("Body[") && k.endsWith("]")) body.put(k.substring(5, k.length() - 1), e.getValue());
		}
		if (!sign(header, body).equalsIgnoreCase(str(header.get("Sign")))) return answer(BAD_SIGN, "签名错误");
		JSONObject user = null;
		if (route.needsToken()) {
			user = userById(header.get("UserId"));
			String token = user == null ? null : tokens.get(user.getString("UserId"));
			if (token == null || !token.equals(header.get("Token"))) return answer(TOKEN_EXPIRED, "登录已过期，请重新登录");
		}
		return route.endpoint().answer(user, body);
	}

	/** HttpUtils.getSign: header then body into a sorted map (body wins), key+value concatenated, salt, MD5. */
	static String sign(Map<String, String> header, Map<String, String> body) {
		TreeMap<String, String> all = new TreeMap<>(header);
		all.remove("Sign");
		all.putAll(body);
		StringBuilder sb = new StringBuilder();
		all.forEach((k, v) -> sb.append(k).append(v));
		return md5(sb.append(SALT).toString());
	}

	private static Map<String, String> parseForm(String encoded) {
		Map<String, String> map = new HashMap<>();
		if (encoded == null || encoded.isEmpty()) return map;
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
			if (!key.isEmpty()) map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
	}

	private static String contentType(byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
		return "image/jpeg";
	}

	// ---- endpoints ----

	private static JSONObject login(JSONObject ignored, Map<String, String> b) throws JSONException {
		JSONObject user = findUser(b.get("UserCode"));
		if (user == null || !user.getString("Password").equalsIgnoreCase(str(b.get("Password"))))
			return answer(LOGIN_FAILED, "账号不存在或密码错误");
		return answer(OK, "登录成功").put("Token", newToken(user)).put("Msg", userMsg(user));
	}

	private static JSONObject getActivity(JSONObject ignored, Map<String, String> b) throws JSONException {
		double days = number(b.get("TimeSpan"), Double.MAX_VALUE);
		List<JSONObject> found = filter(newestFirst(works), r -> matches(r, "Type", b.get("Type"))
				&& matches(r, "AreaId", b.get("AreaId")) && matches(r, "TypeCode", b.get("TypeId"))
				&& matches(r, "RunStatus", b.get("RunStatus")) && number(r.optString("CountDown"), 0) <= days);
		return paged(nearestFirst(found, b), b);
	}

	private static JSONObject getMapDot(JSONObject ignored, Map<String, String> b) throws JSONException {
		List<JSONObject> dots = new ArrayList<>(works);
		for (JSONObject team : teams)
			dots.add(dot(team).put("ActivityId", team.getString("TeamId")).put("Name", team.getString("TeamName")).put("Type", 2));
		for (JSONObject station : stations) dots.add(dot(station));
		dots = nearestFirst(filter(dots, r -> r.has("Lat") && r.has("Lng") && matches(r, "AreaId", b.get("AreaId"))), b);
		long activities = dots.stream().filter(r -> r.optInt("Type", -1) == 0).count();
		long posts = dots.stream().filter(r -> r.optInt("Type", -1) == 1).count();
		return answer(OK, "成功").put("Collect", new JSONArray(dots)).put("ActivityTotal", String.valueOf(activities))
				.put("StationTotal", String.valueOf(posts));
	}

	private static JSONObject modifyUserInfo(JSONObject user, Map<String, String> b) throws JSONException {
		switch (str(b.get("Type"))) {
			case "0", "1", "4" -> {
				String field = switch (b.get("Type")) { case "0" -> "Name"; case "1" -> "UserName"; default -> "IdentityNumber"; };
				if (isEmpty(b.get(field))) return answer(BAD_PARAM, "内容不能为空");
				user.put(field, b.get(field));
				return answer(OK, "修改成功");
			}
			case "2" -> {
				String img = str(b.get("Img"));
				if (img.contains("%")) img = URLDecoder.decode(img, StandardCharsets.UTF_8); // the app URL-encodes it once itself
				byte[] bytes;
				try {
					bytes = Base64.getMimeDecoder().decode(img.replace(' ', '+'));
				} catch (IllegalArgumentException e) {
					bytes = new byte[0];
				}
				if (bytes.length == 0) return answer(BAD_PARAM, "图片数据无效");
				String name = "head-" + user.getString("UserId") + "-" + (++uploadCount) + ".jpg";
				images.put(name, bytes);
				user.put("HeadImg", UPLOAD_URL + name);
				return answer(OK, "上传成功").put("HeadImg", UPLOAD_URL + name);
			}
			case "3" -> {
				if (!user.getString("Password").equalsIgnoreCase(str(b.get("OldPassword")))) return answer(WRONG_PASSWORD, "原密码错误");
				if (isEmpty(b.get("NewPassword"))) return answer(BAD_PARAM, "新密码不能为空");
				user.put("Password", b.get("NewPassword").toLowerCase());
				return answer(OK, newToken(user)); // the app reads the new token from RetMsg
			}
			default -> {
				return answer(BAD_PARAM, "未知的修改类型");
			}
		}
	}

	// ---- data helpers ----

	private static JSONObject answer(String code, String message) throws JSONException {
		return new JSONObject().put("RetCode", code).put("RetMsg", message);
	}

	/** The requested page (PageIndex from 1, PageSize) as Collect, or "00011" when that page is empty. */
	private static JSONObject paged(List<JSONObject> all, Map<String, String> b) throws JSONException {
		List<JSONObject> page = page(all, b);
		return page.isEmpty() ? answer(NO_DATA, "没有数据") : answer(OK, "成功").put("Collect", new JSONArray(page));
	}

	private static List<JSONObject> page(List<JSONObject> all, Map<String, String> b) {
		int index = Math.max(1, (int) number(b.get("PageIndex"), 1)), size = Math.max(1, (int) number(b.get("PageSize"), 15));
		long from = (long) (index - 1) * size;
		return from >= all.size() ? List.of() : all.subList((int) from, (int) Math.min(all.size(), from + size));
	}

	private static List<JSONObject> newestFirst(List<JSONObject> records) {
		List<JSONObject> sorted = new ArrayList<>(records);
		sorted.sort(Comparator.comparing((JSONObject r) -> r.optString("StartTime")).reversed());
		return sorted;
	}

	/** Sorted by distance from (Lat, Long) when both are given; otherwise unchanged. */
	private static List<JSONObject> nearestFirst(List<JSONObject> records, Map<String, String> b) {
		double lat = number(b.get("Lat"), Double.NaN), lng = number(b.get("Long"), Double.NaN);
		if (Double.isNaN(lat) || Double.isNaN(lng)) return records;
		double cos = Math.cos(Math.toRadians(lat));
		List<JSONObject> sorted = new ArrayList<>(records);
		sorted.sort(Comparator.comparingDouble(r -> {
			double dy = r.optDouble("Lat", 1e9) - lat, dx = (r.optDouble("Lng", 1e9) - lng) * cos;
			return dx * dx + dy * dy;
		}));
		return sorted;
	}

	/** A map record: every ActivityModel key (numbers as strings) plus Lat, Lng, Name, Address, Type. */
	private static JSONObject dot(JSONObject source) throws JSONException {
		JSONObject dot = new JSONObject().put("StartTime", "").put("RecruitNumber", "0").put("JoinNumber", "0").put("RunStatus", 0)
				.put("CountDown", "0").put("LengthTime", "0").put("Score", "0").put("AllLengthTime", "0").put("ImgUrl", "");
		for (Iterator<String> it = source.keys(); it.hasNext(); ) {
			String key = it.next();
			dot.put(key, source.get(key));
		}
		return dot;
	}

	private static boolean matches(JSONObject record, String key, String wanted) {
		return isEmpty(wanted) || wanted.trim().equals(record.optString(key));
	}

	private static List<JSONObject> filter(List<JSONObject> records, Predicate<JSONObject> keep) {
		return records.stream().filter(keep).toList();
	}

	private static List<JSONObject> byIds(List<JSONObject> records, String idKey, JSONArray ids) throws JSONException {
		List<JSONObject> found = new ArrayList<>();
		for (int i = 0; i < ids.length(); i++)
			for (JSONObject r : records)
				if (ids.getString(i).equals(r.optString(idKey))) found.add(r);
		return found;
	}

	private static JSONObject findUser(String code) {
		if (isEmpty(code)) return null;
		for (JSONObject u : users)
			if (code.equals(u.optString("UserCode")) || code.equals(u.optString("Mobile"))) return u;
		return null;
	}

	private static JSONObject userById(String userId) {
		return users.stream().filter(u -> u.optString("UserId").equals(userId)).findFirst().orElse(null);
	}

	private static JSONObject userMsg(JSONObject user) throws JSONException {
		JSONObject msg = new JSONObject();
		for (String key : USER_KEYS) msg.put(key, user.optString(key));
		return msg;
	}

	private static String newToken(JSONObject user) throws JSONException {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(user.getString("UserId"), token);
		return token;
	}

	private static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
		return list;
	}

	private static double number(String s, double fallback) {
		try {
			return isEmpty(s) ? fallback : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty() || s.equals("null");
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
