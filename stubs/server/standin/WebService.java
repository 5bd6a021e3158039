// Stand-in for the app's web service (the SOAP services under Utils.HOST, the image, media and update hosts)
// and for the customers' side: an in-memory store, SOAP 1.1 replies computed from it in the form the app parses,
// plain GETs of stored files (a Range asks for part of one), and a few Java calls of its own for the other side.
// Run: mvn -B -q test-compile exec:java@server
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class WebService implements HttpHandler {
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String UPDATE = "/update/commerce.apk";
	static final List<String> NEED_USER = Arrays.asList("getUserInformation", "updateSysUser", "updateServiceDistance",
			"updateUserChange", "updatePassword", "updateMobile", "insertRecommend", "updateUserScore", "saveOnlineStatus",
			"IsNewOrder", "PushMyOrderList", "getMyOrderList", "findMyOrderList");

	// The store. Users, orders and the other records are maps of their wire fields.
	public final List<Map<String, String>> users = new ArrayList<>(), orders = new ArrayList<>(),
			evaluations = new ArrayList<>(), feedback = new ArrayList<>(), recommends = new ArrayList<>(),
			scores = new ArrayList<>(), logs = new ArrayList<>();
	final Map<String, String> codes = new HashMap<>(), lastCode = new HashMap<>();
	final Map<String, Map<String, String>> pendingAddress = new HashMap<>();
	final Map<String, String[]> offers = new LinkedHashMap<>(); // id -> {orderId, providerId}
	final Map<String, Integer> online = new HashMap<>(); // userId/year/month/day/ -> minutes
	final Map<String, byte[]> files = new HashMap<>(); // path -> content
	final ArrayDeque<Map<String, String>> pushes = new ArrayDeque<>();
	final List<String> serviceTypes = Arrays.asList("家政保洁", "搬家运输", "家电维修", "管道疏通", "开锁换锁");
	String versionCode = "1", versionName = "1.0";
	int seq = 1000;

	final Gson gson = new Gson();
	final Random random = new Random();
	final HttpServer http;

	public static void main(String[] args) throws IOException {
		WebService s = new WebService(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("web service stand-in on port " + s.port());
	}

	/** Starts a server on a free port. */
	public static WebService start() throws IOException {
		return new WebService(0);
	}

	public WebService(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Sends this JVM's plain HTTP (the app's addresses) to this server. */
	public WebService proxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	// ---- own calls: what customers, the review desk and the push server do

	/** A customer's order: userName, contactMobile, orderType (1 instant, 2 reserved), orderPrice, orderArea,
	 * orderAddr, x (lng), y (lat), orderDemo (text), pOrderId, subOrderNum; a non-empty voice makes a voice order. */
	public synchronized String placeOrder(Map<String, String> f, byte[] voice) {
		Map<String, String> c = byMobile(f.get("contactMobile"));
		if (c == null) {
			users.add(c = map("id", next(), "loginId", f.get("contactMobile"), "realName", f.get("userName"), "userType", "1"));
		}
		String id = next(), voiceUrl = "";
		if (voice != null && voice.length > 0) {
			files.put("/" + (voiceUrl = "voice/" + id + ".amr"), voice);
		}
		Map<String, String> o = map("orderId", id, "userId", c.get("id"), "userName", f.get("userName"),
				"realName", f.get("userName"), "contactMobile", f.get("contactMobile"), "orderTime", now("yyyy-MM-dd HH:mm:ss"),
				"orderArea", or(f.get("orderArea"), ""), "orderAddr", or(f.get("orderAddr"), ""), "orderDemo", or(f.get("orderDemo"), ""),
				"voiceUrl", voiceUrl, "transmissionType", voiceUrl.isEmpty() ? "1" : "2", "orderType", or(f.get("orderType"), "1"),
				"orderPrice", or(f.get("orderPrice"), "0"), "subOrderNum", or(f.get("subOrderNum"), "0"),
				"pOrderId", or(f.get("pOrderId"), "0"), "evaluateLevel", "99", "content", "",
				"x", f.get("x"), "y", f.get("y"), "status", "0", "providerId", "", "acceptTime", "");
		orders.add(0, o);
		push("新订单", "_{\"command\":\"2\"}", "");
		return id;
	}

	/** Approves a provider under review and applies a pending address change; false if no such provider. */
	public synchronized boolean approve(String mobile) {
		Map<String, String> u = byMobile(mobile);
		if (u == null || !"2".equals(u.get("userType"))) {
			return false;
		}
		u.put("status", "1");
		Map<String, String> a = pendingAddress.remove(u.get("id"));
		if (a != null) {
			u.putAll(a);
		}
		return true;
	}

	/** The last SMS code sent to a number, or null. */
	public synchronized String lastCode(String mobile) {
		return lastCode.get(mobile);
	}

	/** The customer of an accepted order rates its provider: level "5" good, "0" bad (a complaint). */
	public synchronized boolean evaluate(String orderId, String level, String content) {
		Map<String, String> o = order(orderId);
		if (o == null || o.get("providerId").isEmpty()) {
			return false;
		}
		evaluations.add(map("from", o.get("userId"), "to", o.get("providerId"), "orderId", orderId, "level", level,
				"content", or(content, ""), "time", now("yyyy-MM-dd HH:mm:ss")));
		push("新评价", "_" + gson.toJson(map("command", "3", "userId", o.get("providerId"))), "");
		return true;
	}

	/** Queues a push message (the androidpn notification fields). */
	public synchronized void push(String title, String message, String uri) {
		pushes.add(map("id", next(), "title", title, "message", message, "uri", uri));
	}

	/** Takes the oldest queued push message, or null. */
	public synchronized Map<String, String> takePush() {
		return pushes.poll();
	}

	/** Publishes a new app version and its package. */
	public synchronized void publishUpdate(String code, String name, byte[] apk) {
		versionCode = code;
		versionName = name;
		files.put(UPDATE, apk);
	}

	// ---- HTTP

	@Override
	public synchronized void handle(HttpExchange x) throws IOException {
		// Runs of slashes are collapsed before the file lookup, so a request for
		// //imgservice/a.jpg finds the file stored under /imgservice/a.jpg.
		String path = x.getRequestURI().getPath().replaceAll("/+", "/");
		byte[] body = x.getRequestBody().readAllBytes(), out;
		int code = 200;
		try {
			// Any POST, whatever its path, is answered as a SOAP call; neither the path nor a
			// SOAPAction header is looked at.
			if ("POST".equals(x.getRequestMethod())) {
				x.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
				out = soap(body).getBytes(StandardCharsets.UTF_8);
			} else if ((out = files.get(path)) == null) {
				code = 404;
				out = new byte[0];
			} else {
				// Only the single-range form bytes=first-[last] is honoured. Any other Range
				// value, such as the suffix form bytes=-500, gets the whole file with 200, which
				// HTTP lets a server do. Example: bytes=10- on a 100-byte file sends bytes 10 to
				// 99 with Content-Range bytes 10-99/100.
				Matcher r = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(or(x.getRequestHeaders().getFirst("Range"), ""));
				if (r.matches()) {
					int from = Integer.parseInt(r.group(1)), to = r.group(2).isEmpty() ? out.length - 1
							: Math.min(out.length - 1, Integer.parseInt(r.group(2)));
					x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + out.length);
					out = Arrays.copyOfRange(out, from, to + 1);
					code = 206;
				}
			}
		} catch (Exception e) {
			code = 500;
			x.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
			out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body><soap:Fault>"
					+ "<faultcode>soap:Server</faultcode><faultstring>" + esc(String.valueOf(e)) + "</faultstring></soap:Fault>"
					+ "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		}
		// A length of -1 tells HttpServer the reply has no body, as for a 404.
		x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	private String soap(byte[] body) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element b = (Element) f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getElementsByTagNameNS(ENV, "Body").item(0);
		org.w3c.dom.Node call = b.getFirstChild();
		while (call.getNodeType() != org.w3c.dom.Node.ELEMENT_NODE) {
			call = call.getNextSibling();
		}
		String method = call.getLocalName();
		// Arguments come as one JSON object in a json element anywhere under the call element.
		// Each value is turned into a string, and Gson reads numbers into a plain Map as Double,
		// so a JSON 3 arrives as "3.0".
		org.w3c.dom.Node json = ((Element) call).getElementsByTagNameNS("*", "json").item(0);
		Map<String, String> p = new HashMap<>();
		if (json != null && !json.getTextContent().isEmpty()) {
			Map<?, ?> m = gson.fromJson(json.getTextContent(), Map.class);
			m.forEach((k, v) -> p.put((String) k, v == null ? null : v.toString()));
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body><ns:" + method
				+ "Response xmlns:ns=\"http://webservice.standin/\"><return>" + esc(call(method, p)) + "</return></ns:" + method
				+ "Response></soap:Body></soap:Envelope>";
	}

	// ---- the SOAP methods the app calls

	protected String call(String method, Map<String, String> p) {
		Map<String, String> u = user(p.get("userId"));
		switch (method) {
		case "loginSysUserV2": {
			Map<String, String> l = byMobile(p.get("loginId"));
			if (l == null || !l.get("userType").equals(p.get("userType"))) return "-500";
			if (!Objects.equals(l.get("password"), p.get("password"))) return "-501";
			if (!"1".equals(l.get("status"))) return "-505";
			return l.get("id");
		}
		case "getMsgCodeV2": {
			Map<String, String> l = byMobile(p.get("mobile"));
			if ("1".equals(p.get("msgType")) && l != null) return "2".equals(l.get("userType")) ? "-505" : "-500";
			if ("2".equals(p.get("msgType")) && l == null) return "-503";
			if (l != null && !l.get("userType").equals(p.get("userType"))) return "-500";
			return sendCode(p.get("mobile"), p.get("msgType"));
		}
		case "getMsgCode":
			return byMobile(p.get("mobile")) != null ? "-505" : sendCode(p.get("mobile"), p.get("msgType"));
		case "checkMsgCode":
			return codeOk(p.get("mobile"), p.get("msgType"), p.get("msgCode")) ? "-200" : "-501";
		case "forgetPasswordV2":
		case "forgetPassword": {
			Map<String, String> l = byMobile(p.get("contactMobile"));
			if (l == null || p.get("password") == null) return "-501";
			if (method.equals("forgetPasswordV2") && !codeOk(p.get("contactMobile"), "2", p.get("msgCode"))) return "-500";
			l.put("password", p.get("password"));
			return "-200";
		}
		case "regSysUser": {
			if (byMobile(p.get("loginId")) != null) return "-505";
			Map<String, String> n = new HashMap<>(p);
			n.putAll(map("id", next(), "contactMobile", p.get("loginId"), "userType", "2", "status", "0",
					"serviceDistance", "3000", "workTimeBegin", "08:00", "workTimeEnd", "18:00"));
			users.add(n);
			return n.get("id");
		}
		case "updateHeadImages": {
			String name = "img" + next() + ".jpg";
			files.put("/imgservice/" + name, Base64.getMimeDecoder().decode(p.get("file")));
			return name;
		}
		case "getServiceType": {
			List<Object> l = new ArrayList<>();
			for (String t : serviceTypes) l.add(map("name", t));
			return gson.toJson(l);
		}
		case "getNewVersion":
			return gson.toJson(map("versionCode", versionCode, "versionName", versionName, "url", "http://www.shop-host.example" + UPDATE));
		case "insertAdvice":
			if (p.get("content") == null || p.get("content").trim().isEmpty()) return "-500";
			feedback.add(map("userid", p.get("userid"), "content", p.get("content"), "time", now("yyyy-MM-dd HH:mm:ss")));
			return "-200";
		case "addLog":
			logs.add(p);
			return "-200";
		case "updateMyOrder":
			return updateMyOrder(p);
		case "queryEvaluateList":
			return queryEvaluateList(p);
		case "saveEvaluateInfo": {
			Map<String, String> o = order(p.get("orderId"));
			if (o == null || !o.get("providerId").equals(p.get("userIdFrom")) || !o.get("userId").equals(p.get("userIdTo"))) return "-501";
			o.put("evaluateLevel", p.get("evaluateLevel"));
			o.put("content", or(p.get("content"), ""));
			evaluations.add(map("from", o.get("providerId"), "to", o.get("userId"), "orderId", o.get("orderId"), "level", p.get("evaluateLevel"),
					"content", o.get("content"), "time", now("yyyy-MM-dd HH:mm:ss")));
			return "1";
		}
		case "getMyOrderNumber": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> r : ranked(this::orderCount)) l.add(map("realName", r.get("realName"), "orderNumber", orderCount(r)));
			return gson.toJson(l);
		}
		case "queryOnlineHonorList": {
			String period = p.get("iyear") + "/" + p.get("imonth") + "/";
			List<Object> l = new ArrayList<>();
			for (Map<String, String> r : ranked(r -> minutes(r.get("id"), period))) l.add(map("user_name", r.get("realName"), "total", minutes(r.get("id"), period)));
			return gson.toJson(l);
		}
		}
		// An unknown userId stops every method in NEED_USER here, each with its own failure code,
		// before any of them uses u.
		if (u == null && NEED_USER.contains(method)) {
			return method.equals("saveOnlineStatus") ? "-1" : method.equals("getUserInformation") ? "-505"
					: method.equals("insertRecommend") ? "-501" : "-500";
		}
		switch (method) {
		case "getUserInformation":
			return userInformation(u);
		case "updateSysUser":
			u.put("workTimeBegin", p.get("workTimeBegin"));
			u.put("workTimeEnd", p.get("workTimeEnd"));
			return "-200";
		case "updateServiceDistance": // metres, as the wheel shows them
			if (!or(p.get("serviceDistance"), "").matches("\\d+")) return "-500";
			u.put("serviceDistance", p.get("serviceDistance"));
			return "-200";
		case "updateUserChange":
			pendingAddress.put(u.get("id"), map("x", p.get("x"), "y", p.get("y"), "userArea", p.get("area"), "userAddr", p.get("addr")));
			return "-200";
		case "updatePassword":
			if (!Objects.equals(u.get("password"), p.get("oldPassword"))) return "-505";
			u.put("password", p.get("password"));
			return "-200";
		case "updateMobile":
			if (!codeOk(p.get("contactMobile"), "3", p.get("msgCode"))) return "-501";
			u.put("loginId", p.get("contactMobile"));
			u.put("contactMobile", p.get("contactMobile"));
			return "-200";
		case "insertRecommend":
			for (Map<String, String> r : recommends) if (r.get("userId").equals(u.get("id"))) return "-500";
			recommends.add(map("userId", u.get("id"), "recommendUserId", p.get("recommendUserId")));
			return "-200";
		case "updateUserScore":
			u.put("score", String.valueOf(Integer.parseInt(or(u.get("score"), "0")) + Integer.parseInt(p.get("score"))));
			scores.add(p);
			return "-200";
		case "saveOnlineStatus":
			online.merge(u.get("id") + "/" + p.get("iyear") + "/" + p.get("imonth") + "/" + p.get("iday") + "/", Integer.parseInt(p.get("minute")), Integer::sum);
			return "1";
		case "IsNewOrder":
			for (Map<String, String> o : open(u)) if (Integer.parseInt(o.get("orderId")) > Integer.parseInt(or(p.get("orderId"), "0"))) return "-200";
			return "-501";
		case "PushMyOrderList": {
			List<Map<String, String>> l = open(u);
			return list(u, l, p, map("returnCount", l.size()), null);
		}
		case "getMyOrderList":
		case "findMyOrderList": {
			String type = or(p.get("orderType"), ""), demo = or(p.get("orderDemo"), ""),
					begin = or(p.get("beginorderTime"), ""), end = or(p.get("endorderTime"), "");
			List<Map<String, String>> l = accepted(u.get("id"), o -> (type.isEmpty() || type.equals(o.get("orderType")))
					&& o.get("orderDemo").contains(demo) && (begin.isEmpty() || o.get("orderTime").compareTo(begin) >= 0)
					&& (end.isEmpty() || o.get("orderTime").substring(0, Math.min(end.length(), 19)).compareTo(end) <= 0));
			return list(u, l, p, map("returnCount", l.size()), map("returncpCount", complaints(u.get("id"), "")));
		}
		}
		throw new IllegalArgumentException("no such method: " + method);
	}

	/**
	 * No SMS is sent: the six-digit code is only stored, once per number and msgType for codeOk
	 * and once per number for lastCode. A new request replaces the earlier code.
	 */
	private String sendCode(String mobile, String msgType) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile + "/" + msgType, code);
		lastCode.put(mobile, code);
		return "-200";
	}

	private boolean codeOk(String mobile, String msgType, String code) {
		return code != null && code.equals(codes.get(mobile + "/" + msgType));
	}

	private String userInformation(Map<String, String> u) {
		String id = u.get("id"), month = now("yyyy-MM"), mm = now("yyyy/M/");
		List<Map<String, String>> ranked = ranked(this::orderCount);
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("TotalMonthOnline", hours(minutes(id, mm)));
		r.put("TotalDayOnline", hours(minutes(id, now("yyyy/M/d/"))));
		r.put("TotalOnline", hours(minutes(id, "")));
		r.put("TotalMonthOrder", String.valueOf(accepted(id, o -> o.get("acceptTime").startsWith(month)).size()));
		r.put("TotalOrder", String.valueOf(orderCount(u)));
		r.put("TotalMonthcp", String.valueOf(complaints(id, month)));
		r.put("Totalcp", String.valueOf(complaints(id, "")));
		r.put("TotalCore", or(u.get("score"), "0"));
		r.put("realName", u.get("realName"));
		r.put("userArea", or(u.get("userArea"), ""));
		r.put("userAddr", or(u.get("userAddr"), ""));
		r.put("contactMobile", u.get("contactMobile"));
		r.put("Ranking", String.valueOf(ranked.indexOf(u) + 1));
		r.put("TotalRanking", String.valueOf(ranked.size()));
		r.put("serviceDistance", Integer.parseInt(u.get("serviceDistance")));
		r.put("workTimeBegin", u.get("workTimeBegin"));
		r.put("workTimeEnd", u.get("workTimeEnd"));
		r.put("myServiceType", or(u.get("serviceType"), ""));
		return gson.toJson(r);
	}

	/** A page of orders as the app reads it: each order with all fields, then the count objects. */
	private String list(Map<String, String> u, List<Map<String, String>> l, Map<String, String> p, Object count, Object cp) {
		int size = Integer.parseInt(or(p.get("pagesize"), "10")), from = (Integer.parseInt(or(p.get("page"), "1")) - 1) * size;
		List<Object> out = new ArrayList<>();
		for (Map<String, String> o : l.subList(Math.min(from, l.size()), Math.min(from + size, l.size()))) {
			Map<String, String> row = new LinkedHashMap<>(o);
			row.put("id", offer(o.get("orderId"), u.get("id")));
			row.put("distance", String.valueOf(distance(u, o)));
			out.add(row);
		}
		out.add(count);
		if (cp != null) out.add(cp);
		return gson.toJson(out);
	}

	/** Open orders within the provider's service distance, newest first. */
	private List<Map<String, String>> open(Map<String, String> u) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> o : orders) {
			if ("0".equals(o.get("status")) && distance(u, o) <= Integer.parseInt(u.get("serviceDistance"))) l.add(o);
		}
		return l;
	}

	private List<Map<String, String>> accepted(String providerId, Predicate<Map<String, String>> filter) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> o : orders) if (o.get("providerId").equals(providerId) && filter.test(o)) l.add(o);
		return l; // the last accepted first: accepting moves an order to the front
	}

	private int orderCount(Map<String, String> u) {
		return accepted(u.get("id"), o -> true).size();
	}

	/** Approved providers, best first. */
	private List<Map<String, String>> ranked(java.util.function.ToIntFunction<Map<String, String>> by) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> u : users) if ("1".equals(u.get("status"))) l.add(u);
		l.sort(Comparator.comparingInt(by).reversed());
		return l;
	}

	/**
	 * Keys are userId/year/month/day/, so an empty period sums every day and a year/month/ prefix
	 * sums one month. The slash after the id keeps id 10 from also counting the minutes of id 101.
	 */
	private int minutes(String id, String period) {
		int sum = 0;
		for (Map.Entry<String, Integer> e : online.entrySet()) if (e.getKey().startsWith(id + "/" + period)) sum += e.getValue();
		return sum;
	}

	private int complaints(String id, String month) {
		int n = 0;
		for (Map<String, String> e : evaluations) if (e.get("to").equals(id) && "0".equals(e.get("level")) && e.get("time").startsWith(month)) n++;
		return n;
	}

	private String queryEvaluateList(Map<String, String> p) {
		String to = p.get("userIdTo");
		if (user(to) == null) return "-501";
		List<Object> rows = new ArrayList<>();
		int good = 0;
		for (Map<String, String> e : evaluations) {
			if (!e.get("to").equals(to)) continue;
			if ("5".equals(e.get("level"))) good++;
			Map<String, String> o = order(e.get("orderId")), from = user(e.get("from"));
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("evaluate_level", Integer.parseInt(e.get("level")));
			r.put("create_time", e.get("time"));
			r.put("content", e.get("content"));
			r.put("order_demo", o.get("orderDemo"));
			r.put("real_name", from.get("realName"));
			r.put("voice_url", o.get("voiceUrl"));
			r.put("transmission_type", Integer.parseInt(o.get("transmissionType")));
			r.put("transmissionType", o.get("transmissionType"));
			rows.add(0, r);
		}
		int size = Integer.parseInt(or(p.get("pagesize"), "10")), from = (Integer.parseInt(or(p.get("page"), "1")) - 1) * size;
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("returnCount", rows.size());
		r.put("countInfo", map("haopin", good, "total", rows.size()));
		r.put("returnList", rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
		return gson.toJson(r);
	}

	private String updateMyOrder(Map<String, String> p) {
		// The id the app accepts with is an offer id made by list, and it ties one order to one
		// provider. Accepting sets status 1 and moves the order to the front of orders, which is
		// the order accepted relies on.
		String[] offer = offers.get(p.get("id"));
		Map<String, String> o = offer == null ? null : order(offer[0]);
		if (o == null) return "-500";
		if (!"0".equals(o.get("status"))) return "-505";
		o.put("status", "1");
		o.put("providerId", offer[1]);
		o.put("acceptTime", now("yyyy-MM-dd HH:mm:ss"));
		orders.remove(o);
		orders.add(0, o);
		return "-200";
	}

	// ---- helpers

	private String offer(String orderId, String providerId) {
		for (Map.Entry<String, String[]> e : offers.entrySet()) {
			if (e.getValue()[0].equals(orderId) && e.getValue()[1].equals(providerId)) return e.getKey();
		}
		String id = next();
		offers.put(id, new String[] { orderId, providerId });
		return id;
	}

	/** Meters between a provider and an order; 0 when either has no position. */
	private static int distance(Map<String, String> u, Map<String, String> o) {
		try {
			double lng1 = Math.toRadians(Double.parseDouble(u.get("x"))), lat1 = Math.toRadians(Double.parseDouble(u.get("y")));
			double lng2 = Math.toRadians(Double.parseDouble(o.get("x"))), lat2 = Math.toRadians(Double.parseDouble(o.get("y")));
			double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lng2 - lng1) / 2), 2);
			return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private Map<String, String> user(String id) {
		for (Map<String, String> u : users) if (u.get("id").equals(id)) return u;
		return null;
	}

	private Map<String, String> byMobile(String mobile) {
		for (Map<String, String> u : users) if (mobile != null && mobile.equals(u.get("loginId"))) return u;
		return null;
	}

	private Map<String, String> order(String orderId) {
		for (Map<String, String> o : orders) if (o.get("orderId").equals(orderId)) return o;
		return null;
	}

	private String next() {
		return String.valueOf(++seq);
	}

	private static String hours(int minutes) {
		// Turns minutes into hours with one decimal: 95 minutes gives round(15.83) = 16, then 1.6.
		return String.valueOf(Math.round(minutes / 6.0) / 10.0);
	}

	private static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	private static String or(String s, String dflt) {
		return s == null ? dflt : s;
	}

	@SuppressWarnings("unchecked")
	private static <V> Map<String, V> map(Object... kv) {
		Map<String, V> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], (V) kv[i + 1]);
		return m;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
