// Stand-in for the platform server that can't be had here: a small HTTP server on 127.0.0.1 with its own in-memory data.
package platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 平台服务器的本地替身。每个请求都在自己的内存数据上做事：账号（MD5 密码）、会话、设备上的游客、
 * 找回密码验证码、游戏服务器、上报、第三方登录、订单。订单一直是未支付，除非测试自己调用 {@link #markPaid}。
 * 回复的信封：{"state":0,"message":"...","data":...}。
 */
public class PlatformServer {

	public static final int DEFAULT_PORT = 18080;

	/** 第三方登录页面最后跳去的地址，客户端在 WebView 里截下它（GWWebViewClient / ThirdLoginActivity）。 */
	static final String AUTH_PORTAL = "http://auth.portal.example/authlogin.php";
	static final String AUTH_PAGE = "http://auth.example/authlogin.php";
	/** 第三方支付页面的“返回”地址，CustomThirdDialog 截下它去查询结果。 */
	static final String PAY_BACK = "http://miniapp.mobile.example/recharge_res.php";

	/** 一个账号。guest 为 true 时是设备上的游客（没有邮箱和密码）。 */
	public static class Account {
		public String uid, name, password, platform, nickname, wlan;
		public boolean guest;
		final List<String> lastServers = new ArrayList<String>();
	}

	/** 一笔订单。status："1" 未支付，"7" 已支付。 */
	public static class Order {
		public String orderNumber, uid, amount, payid, channelid, serverid, operators, gameuserid, gameextend, product, cardno;
		public long time;
		public String status = "1";
	}

	private HttpServer http;
	private String base;
	private final Map<String, Object> catalog;
	private final String googlePlayKey;
	private final SecureRandom random = new SecureRandom();
	private int seq = 1000;

	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>(); // 账号名（邮箱） -> 账号
	private final Map<String, Account> sessions = new HashMap<String, Account>();
	private final Map<String, Account> guests = new HashMap<String, Account>(); // wlan -> 游客
	private final Map<String, Account> thirdUsers = new HashMap<String, Account>(); // 提供方:用户 -> 账号
	private final Map<String, String> tokens = new HashMap<String, String>(); // OAuth token -> 提供方:用户
	private final Map<String, List<Account>> deviceLogins = new HashMap<String, List<Account>>(); // wlan -> 在此登录过的账号，新的在前
	private final Map<String, List<Account>> gameLogins = new HashMap<String, List<Account>>(); // wlan|gamekey -> 同上
	private final Map<String, String> lastWlan = new HashMap<String, String>(); // 来源地址 -> 最后报过的设备号
	private final Map<String, String> codes = new HashMap<String, String>(); // 找回密码：邮箱 -> 验证码
	private final Map<String, Boolean> verified = new HashMap<String, Boolean>();
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private final Map<String, String> forms = new HashMap<String, String>(); // 账务表单发出的单号 -> 账号 uid
	/** 游戏开始、在线时长与选服上报，测试可查。每条：path、uid，加 cood、timestamp（game/start、game/onlinetime）或 serverid（game/addserver）。 */
	public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public PlatformServer() {
		catalog = castMap(Json.parse(readData()));
		String key;
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			key = Base64.getEncoder().encodeToString(g.generateKeyPair().getPublic().getEncoded());
		} catch (Exception e) {
			key = "";
		}
		googlePlayKey = key;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		new PlatformServer().start(port);
		System.out.println("[platformserver] listening on http://127.0.0.1:" + port + "/");
	}

	/** 在 127.0.0.1 的 port 上开始服务（0 = 任一空闲端口），返回实际端口。 */
	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		return http.getAddress().getPort();
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	/** 只有测试自己调用这里才会让订单变成已支付。 */
	public synchronized boolean markPaid(String orderNumber) {
		Order o = orders.get(orderNumber);
		if (o == null) {
			return false;
		}
		o.status = "7";
		return true;
	}

	public synchronized Order getOrder(String orderNumber) {
		return orders.get(orderNumber);
	}

	/** 最后一次发给这个邮箱的找回密码验证码（同时打印在标准输出上）。 */
	public synchronized String getRecoveryCode(String mail) {
		return codes.get(mail);
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
		String ip = ex.getRemoteAddress().getAddress().getHostAddress();
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			// 参数：查询串加请求体；请求体是 key=value&...（RequestParamUtil 的格式）或 JSON 对象
			Map<String, String> p = new HashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			String body = new String(readAll(ex.getRequestBody()), "UTF-8").trim();
			if (body.startsWith("{")) {
				for (Map.Entry<String, Object> e : castMap(Json.parse(body)).entrySet()) {
					p.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
				}
			} else {
				parseForm(body, p);
			}
			synchronized (this) {
				if (path.equals("third/authorize")) {
					ex.getResponseHeaders().set("Location", oauthPage(p));
					code = 302;
					out = new byte[0];
				} else if (path.equals("order/pay")) {
					type = "text/html; charset=utf-8";
					out = payPage(p).getBytes("UTF-8");
				} else if (path.startsWith("img/")) {
					type = "image/png";
					out = image(path);
				} else {
					Object r = api(path, p, ip);
					if (r == null) {
						code = 404;
						r = reply(404, "no such request: " + path, null);
					}
					out = Json.write(r).getBytes("UTF-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 200;
			type = "application/json; charset=utf-8";
			out = Json.write(reply(500, "server error: " + e, null)).getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** 一个请求：按 C.initConfig 拼出的路径分派。返回 null 表示没有这个请求。 */
	private Map<String, Object> api(String path, Map<String, String> p, String ip) throws Exception {
		Account me = sessions.get(nz(p.get("session")));
		if (nz(p.get("wlan")).length() > 0) {
			lastWlan.put(ip, p.get("wlan"));
		} else { // 没带设备号（如 check_login、guest/create）：这个地址最后报过的设备号
			p.put("wlan", lastWlan.containsKey(ip) ? lastWlan.get(ip) : "ip:" + ip);
		}
		if ("user/register".equals(path)) {
			return register(p);
		} else if ("user/login".equals(path)) {
			return login(p);
		} else if ("user/checklogin".equals(path)) {
			return checkLogin(p);
		} else if ("guest/create".equals(path)) {
			return createGuest(p);
		} else if ("guest/login".equals(path)) {
			Account g = guests.get(nz(p.get("wlan")));
			return g == null ? reply(3, "该设备没有游客账号", null) : reply(0, "ok", userData(g, p));
		} else if ("password/sendcode".equals(path)) {
			return recover1(p);
		} else if ("password/checkcode".equals(path)) {
			String mail = nz(p.get("mail"));
			if (codes.get(mail) == null || !codes.get(mail).equals(nz(p.get("seccode")).trim())) {
				return reply(5, "验证码错误", null);
			}
			verified.put(mail, true);
			return reply(0, "验证码正确", null);
		} else if ("password/reset".equals(path)) {
			String mail = nz(p.get("mail"));
			if (verified.remove(mail) == null || accounts.get(mail) == null) {
				return reply(5, "请先验证邮箱", null);
			}
			codes.remove(mail);
			accounts.get(mail).password = nz(p.get("password")).toLowerCase();
			return reply(0, "密码已重设", null);
		} else if ("user/changepwd".equals(path)) {
			if (me == null) {
				return reply(4, "请先登录", null);
			}
			if (me.guest) {
				return reply(3, "游客账号请先绑定邮箱", null);
			}
			if (!nz(p.get("oldpass")).equalsIgnoreCase(me.password)) {
				return reply(2, "原密码错误", null);
			}
			me.password = nz(p.get("newpass")).toLowerCase();
			return reply(0, "密码已修改", null);
		} else if ("user/bindmail".equals(path)) {
			return bindMail(me, p);
		} else if ("game/addserver".equals(path)) {
			Map<String, Object> s = server(p.get("serverid"));
			if (me == null) {
				return reply(4, "请先登录", null);
			}
			if (s == null || "1".equals(s.get("is_weihu"))) {
				return reply(3, "服务器不存在或正在维护", null);
			}
			me.lastServers.remove(s.get("server_id"));
			me.lastServers.add(0, (String) s.get("server_id"));
			reports.add(strMap("path", path, "uid", me.uid, "serverid", (String) s.get("server_id")));
			return reply(0, "ok", null);
		} else if ("sys/ip".equals(path)) {
			return reply(0, "ok", map("ip", ip));
		} else if ("game/start".equals(path) || "game/onlinetime".equals(path)) {
			reports.add(strMap("path", path, "uid", me == null ? "" : me.uid, "cood", p.get("cood"), "timestamp", p.get("timestamp")));
			return reply(0, "ok", null);
		} else if ("game/detail".equals(path)) {
			Map<String, Object> game = castMap(catalog.get("game"));
			return reply(0, "ok", map("logopic", base + "img/logo.png", "name", game.get("name")));
		} else if ("third/providers".equals(path)) {
			List<Object> list = new ArrayList<Object>();
			for (Object o : (List<?>) catalog.get("providers")) {
				Map<String, Object> pr = castMap(o);
				// link：SDK 的登录页（ThirdLoginActivity）截取的地址；gamelink：游戏 Lua 交给 toLoginThird 的（GWWebViewClient 截取）
				list.add(map("name", pr.get("name"), "link", base + "third/authorize?provider=" + pr.get("code") + "&to=auth",
						"gamelink", base + "third/authorize?provider=" + pr.get("code") + "&to=portal"));
			}
			return reply(0, "ok", list);
		} else if ("third/login".equals(path)) {
			return oauthLogin(p);
		}
		return payments(path, p, me);
	}

	// ---------------------------------------------------------------- accounts

	private Map<String, Object> register(Map<String, String> p) {
		String name = nz(p.containsKey("mail") ? p.get("mail") : p.get("username")).trim();
		String pwd = nz(p.get("password")).trim().toLowerCase();
		if (name.length() == 0 || pwd.length() == 0) {
			return reply(3, "账号和密码不能为空", null);
		}
		if (accounts.containsKey(name)) {
			return reply(3, "该账号已被注册", null);
		}
		Account a = newAccount(p);
		a.name = name;
		a.password = pwd;
		a.nickname = name.contains("@") ? name.substring(0, name.indexOf('@')) : name;
		accounts.put(name, a);
		return reply(0, "注册成功", userData(a, p));
	}

	/** 两种登录：password = MD5(密码)，或带 timestamp 时 password = MD5(MD5(MD5(密码)) + timestamp)。 */
	private Map<String, Object> login(Map<String, String> p) {
		Account a = accounts.get(nz(p.get("username")).trim());
		if (a == null) {
			return reply(11, "账号不存在", null);
		}
		String sent = nz(p.get("password")).trim();
		String ts = p.get("timestamp");
		String expected = ts == null || ts.length() == 0 ? a.password : md5(md5(a.password) + ts);
		if (!expected.equalsIgnoreCase(sent)) {
			return reply(2, "密码错误", null);
		}
		return reply(0, "登录成功", userData(a, p));
	}

	/** 这台设备（wlan）的账号情况："2" 有游客，"1" 有账号在此登录过本游戏，"0" 其他。 */
	private Map<String, Object> checkLogin(Map<String, String> p) {
		String wlan = nz(p.get("wlan"));
		List<Account> macs = list(deviceLogins, wlan);
		List<Account> games = list(gameLogins, wlan + "|" + nz(p.get("gamekey")));
		String status = guests.containsKey(wlan) ? "2" : games.isEmpty() ? "0" : "1";
		return reply(0, "ok", map("status", status, "macmails", mails(macs), "gamemails", mails(games)));
	}

	private Map<String, Object> createGuest(Map<String, String> p) {
		String wlan = p.get("wlan");
		Account g = guests.get(wlan);
		if (g == null) {
			g = newAccount(p);
			g.guest = true;
			g.wlan = wlan;
			g.name = "guest" + g.uid;
			g.nickname = g.name;
			guests.put(wlan, g);
		}
		return reply(0, "ok", map("uid", g.uid));
	}

	private Map<String, Object> recover1(Map<String, String> p) {
		String mail = nz(p.get("mail")).trim();
		if (!accounts.containsKey(mail)) {
			return reply(3, "该邮箱未注册", null);
		}
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(mail, code);
		verified.remove(mail);
		System.out.println("[platformserver] password recovery code for " + mail + ": " + code);
		return reply(0, "验证码已发送到邮箱", null);
	}

	private Map<String, Object> bindMail(Account me, Map<String, String> p) {
		String mail = nz(p.get("mail")).trim();
		String pwd = nz(p.get("password")).trim().toLowerCase();
		if (me == null) {
			return reply(4, "请先登录", null);
		}
		if (!me.guest) {
			return reply(3, "只有游客账号可以绑定邮箱", null);
		}
		if (mail.length() == 0 || pwd.length() == 0 || accounts.containsKey(mail)) {
			return reply(3, "该邮箱不能绑定", null);
		}
		guests.remove(me.wlan);
		me.guest = false;
		me.name = mail;
		me.password = pwd;
		accounts.put(mail, me);
		return reply(0, "绑定成功", null);
	}

	private Map<String, Object> oauthLogin(Map<String, String> p) {
		String token;
		try {
			token = new String(Base64.getMimeDecoder().decode(nz(p.get("content"))), "UTF-8").trim();
		} catch (Exception e) {
			token = "";
		}
		String who = tokens.remove(token);
		if (who == null || !who.startsWith(nz(p.get("platform")) + ":")) {
			return reply(3, "第三方授权无效", null);
		}
		Account a = thirdUsers.get(who);
		if (a == null) {
			a = newAccount(p);
			a.platform = p.get("platform");
			a.name = "";
			a.nickname = who.substring(who.indexOf(':') + 1);
			thirdUsers.put(who, a);
		}
		return reply(0, "登录成功", userData(a, p));
	}

	/** 第三方提供方的授权页：为 provider 的用户发一个一次性 token，再跳到客户端截取的地址。 */
	private String oauthPage(Map<String, String> p) throws IOException {
		String provider = nz(p.get("provider"));
		String user = p.containsKey("user") ? p.get("user") : "player";
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		tokens.put(token, provider + ":" + user);
		return ("auth".equals(p.get("to")) ? AUTH_PAGE : AUTH_PORTAL) + "?sfrom=" + enc(nz(p.get("sfrom")).length() == 0 ? "yeapgame" : p.get("sfrom"))
				+ "&platform=" + enc(provider) + "&token=" + enc(token);
	}

	private Account newAccount(Map<String, String> p) {
		Account a = new Account();
		a.uid = String.valueOf(++seq);
		a.platform = p.containsKey("platform") ? p.get("platform") : "yeapgame";
		return a;
	}

	/** 登录成功：发一个会话，记下设备，返回 101/829 的 data。 */
	private Map<String, Object> userData(Account a, Map<String, String> p) {
		String session = md5(a.uid + ":" + random.nextLong());
		sessions.put(session, a);
		String wlan = p.get("wlan");
		if (wlan != null && !a.guest && a.name.length() > 0) {
			remember(list(deviceLogins, wlan), a);
			remember(list(gameLogins, wlan + "|" + nz(p.get("gamekey"))), a);
		}
		List<Object> servers = new ArrayList<Object>();
		for (Object s : (List<?>) catalog.get("servers")) {
			if ("1".equals(castMap(s).get("is_show"))) {
				servers.add(s);
			}
		}
		List<Object> last = new ArrayList<Object>();
		for (String id : a.lastServers) {
			last.add(server(id));
		}
		return map("session", session, "uid", a.uid, "platformUid", a.uid + "@" + a.platform.toUpperCase(), "roleaccount", a.uid,
				"nickname", a.nickname, "mail", a.guest ? "" : a.name, "servers", servers, "lastserver", last);
	}

	private static void remember(List<Account> l, Account a) {
		l.remove(a);
		l.add(0, a);
	}

	private static List<Account> list(Map<String, List<Account>> m, String key) {
		if (!m.containsKey(key)) {
			m.put(key, new ArrayList<Account>());
		}
		return m.get(key);
	}

	private static List<Object> mails(List<Account> l) {
		List<Object> r = new ArrayList<Object>();
		for (Account a : l) {
			r.add(map("mail", a.name));
		}
		return r;
	}

	private Map<String, Object> server(String id) {
		for (Object s : (List<?>) catalog.get("servers")) {
			if (castMap(s).get("server_id").equals(id)) {
				return castMap(s);
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- payments

	private Map<String, Object> payments(String path, Map<String, String> p, Account me) throws Exception {
		Map<String, Object> game = castMap(catalog.get("game"));
		if ("order/payment".equals(path)) {
			return reply(0, "ok", map("gameIcon", base + "img/logo.png", "gameName", game.get("name"), "email", me == null || me.guest ? "" : me.name,
					"gameRate", game.get("gameRate"), "paymentModes", withIcons(catalog.get("paymentModes"))));
		} else if ("order/form".equals(path)) {
			Map<String, Object> ch = channel(p.get("payid"), p.get("channelid"));
			if (ch == null) {
				return reply(3, "没有这种支付方式", null);
			}
			String number = String.valueOf(++seq);
			forms.put(number, me == null ? "" : me.uid);
			return reply(0, "ok", map("status", "1", "captchaurl", base + "img/captcha.png", "mold", ch.get("mold"), "payid", p.get("payid"),
					"channelid", p.get("channelid"), "gameid", game.get("gameid"), "orderNumber", number, "amounts", ch.get("amounts")));
		} else if ("order/billing".equals(path)) {
			return reply(0, "ok", catalog.get("billing"));
		} else if ("order/send".equals(path)) {
			return sendOrder(p, me);
		} else if ("order/third".equals(path)) {
			Order o = orders.get(nz(p.get("orderid")));
			return o == null ? reply(3, "订单不存在", null)
					: reply(0, "ok", map("url", base + "order/pay?orderid=" + o.orderNumber, "client", "web", "trans", o.orderNumber));
		} else if ("order/result".equals(path)) {
			Order o = orders.get(nz(p.get("orderid")));
			if (o == null) {
				return reply(3, "订单不存在", null);
			}
			boolean paid = "7".equals(o.status);
			return reply(0, "ok", map("success", paid ? "1" : "0", "status", o.status, "amount", o.amount, "errMsg", paid ? "" : "订单尚未支付",
					"order_number", o.orderNumber, "msg", paid ? "支付成功" : "订单尚未支付"));
		} else if ("order/history".equals(path)) {
			if (me == null) {
				return reply(4, "请先登录", null);
			}
			List<Object> rows = new ArrayList<Object>();
			List<Order> mine = new ArrayList<Order>();
			for (Order o : orders.values()) {
				boolean paid = "7".equals(o.status);
				String st = nz(p.get("status"));
				if (o.uid.equals(me.uid) && (st.equals("1") ? paid : st.equals("2") ? !paid : true)) {
					mine.add(0, o);
				}
			}
			int start = toInt(p.get("startid"), 0), count = toInt(p.get("count"), 20);
			for (int i = start; i < mine.size() && i < start + count; i++) {
				Order o = mine.get(i);
				rows.add(map("amount", o.amount, "orderid", o.orderNumber, "time", String.valueOf(o.time)));
			}
			return rows.isEmpty() ? reply(3, "没有充值记录", null) : reply(0, "ok", rows);
		} else if ("carrier/cmcc/list".equals(path)) {
			return reply(0, "ok", catalog.get("cmcc"));
		} else if ("carrier/ct/list".equals(path)) {
			return reply(0, "ok", catalog.get("ct"));
		} else if ("carrier/cmccmm/list".equals(path)) {
			return reply(0, "ok", catalog.get("mm"));
		} else if ("carrier/order".equals(path) || "google/order".equals(path)) {
			if (me == null) {
				return reply(4, "请先登录", null);
			}
			Order o = newOrder(me, p, null);
			boolean b64 = !"cmcc".equals(o.operators);
			o.gameuserid = b64 ? unb64(p.get("gameuserid")) : p.get("gameuserid");
			o.gameextend = b64 ? unb64(p.get("gameextend")) : p.get("gameextend");
			return reply(0, "ok", map("orderid", o.orderNumber));
		} else if ("google/products".equals(path)) {
			return reply(0, "ok", map("gameid", game.get("gameid"), "selfRecharge", catalog.get("selfRecharge"), "googlePlayKey", googlePlayKey,
					"products", catalog.get("products")));
		} else if ("google/verify".equals(path)) {
			Map<String, Object> purchase = jsonOf(unb64(p.get("original")));
			Order o = orders.get(String.valueOf(purchase.get("developerPayload")));
			if (o == null) {
				return reply(3, "订单不存在", null);
			}
			return reply("7".equals(o.status) ? 0 : 1, "7".equals(o.status) ? "ok" : "订单尚未支付", map("status", "7".equals(o.status) ? "1" : "0"));
		} else if ("google/result".equals(path)) {
			Map<String, Object> r = jsonOf(unb64(p.get("order")));
			Order o = orders.get(String.valueOf(r.get("local_order_id")));
			if (o == null) {
				return reply(3, "订单不存在", null);
			}
			o.product = String.valueOf(r.get("product_key"));
			o.amount = String.valueOf(r.get("total_price"));
			o.serverid = p.get("serverid");
			return reply("7".equals(o.status) ? 0 : 1, "7".equals(o.status) ? "ok" : "订单尚未支付", map("status", "7".equals(o.status) ? "1" : "0"));
		}
		return null;
	}

	/** 提交订单：每个请求一笔新订单，未支付。 */
	private Map<String, Object> sendOrder(Map<String, String> p, Account me) {
		if (me == null) {
			return reply(4, "请先登录", null);
		}
		Map<String, Object> ch = channel(p.get("payid"), p.get("channelid"));
		if (ch == null) {
			return reply(3, "没有这种支付方式", null);
		}
		String amount = nz(p.get("amount"));
		if ("0".equals(amount) || amount.length() == 0) { // 小额付费：金额由计费点决定
			amount = null;
			for (Object b : (List<?>) catalog.get("billing")) {
				for (Object pt : (List<?>) castMap(b).get("points")) {
					if (castMap(pt).get("pointKey").equals(p.get("cardkey"))) {
						amount = (String) castMap(pt).get("amount");
					}
				}
			}
			if (amount == null && "1".equals(ch.get("mold"))) {
				amount = "0"; // 点卡：面额由卡决定
			}
		} else {
			boolean found = false;
			for (Object a : (List<?>) ch.get("amounts")) {
				found |= amount.equals(castMap(a).get("amount"));
			}
			amount = found ? amount : null;
		}
		if (amount == null) {
			return reply(3, "金额不正确", null);
		}
		String number = p.get("orderNumber");
		Order o = newOrder(me, p, me.uid.equals(forms.remove(number)) ? number : null); // 账务表单发出的单号只用一次
		o.amount = amount;
		o.payid = p.get("payid");
		o.channelid = p.get("channelid");
		o.serverid = p.get("serverid");
		o.gameuserid = p.get("gameuserid");
		o.gameextend = p.get("gameextend");
		o.cardno = p.get("cardno");
		return reply(0, "订单已提交", map("order_number", o.orderNumber, "amount", o.amount));
	}

	private Order newOrder(Account me, Map<String, String> p, String number) {
		Order o = new Order();
		o.orderNumber = number != null ? number : String.valueOf(++seq);
		o.uid = me.uid;
		o.amount = "0";
		o.operators = p.containsKey("operators") ? p.get("operators") : "web";
		o.time = System.currentTimeMillis() / 1000;
		orders.put(o.orderNumber, o);
		return o;
	}

	private Map<String, Object> channel(String payid, String channelid) {
		for (Object m : (List<?>) catalog.get("paymentModes")) {
			if (castMap(m).get("id").equals(payid)) {
				for (Object c : (List<?>) castMap(m).get("channels")) {
					if (castMap(c).get("id").equals(channelid)) {
						return castMap(c);
					}
				}
			}
		}
		return null;
	}

	private Object withIcons(Object modes) {
		List<Object> r = new ArrayList<Object>();
		for (Object m : (List<?>) modes) {
			Map<String, Object> mode = new LinkedHashMap<String, Object>(castMap(m));
			List<Object> chs = new ArrayList<Object>();
			for (Object c : (List<?>) mode.get("channels")) {
				Map<String, Object> ch = new LinkedHashMap<String, Object>(castMap(c));
				ch.put("icon", base + ch.get("icon"));
				chs.add(ch);
			}
			mode.put("channels", chs);
			r.add(mode);
		}
		return r;
	}

	/** 第三方支付页：显示订单和它的状态；这里付不了钱，“返回”去客户端截取的结果地址。 */
	private String payPage(Map<String, String> p) {
		Order o = orders.get(nz(p.get("orderid")));
		if (o == null) {
			return "<html><body><p>订单不存在</p></body></html>";
		}
		return "<html><head><meta charset=\"utf-8\"></head><body><p>订单 " + o.orderNumber + "，金额 " + o.amount + "，"
				+ ("7".equals(o.status) ? "已支付" : "未支付") + "</p><a href=\"" + PAY_BACK + "?orderid=" + o.orderNumber + "\">返回</a></body></html>";
	}

	/** 图标和验证码图片：一块带文字的色块。 */
	private static byte[] image(String path) throws IOException {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(new java.awt.Color(path.hashCode() | 0x404040));
		g.fillRect(0, 0, 64, 32);
		g.setColor(java.awt.Color.WHITE);
		g.drawString(path.substring(4).replace(".png", ""), 4, 20);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- helpers

	static Map<String, Object> reply(int state, String message, Object data) {
		Map<String, Object> r = map("state", state, "message", message);
		if (data != null) {
			r.put("data", data);
		}
		return r;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, String> strMap(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> castMap(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
	}

	/** Base64 解开后的 JSON 对象；不是 JSON 时为空对象。 */
	private static Map<String, Object> jsonOf(String text) {
		try {
			return castMap(Json.parse(text));
		} catch (RuntimeException e) {
			return castMap(null);
		}
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static String unb64(String s) {
		try {
			return new String(Base64.getMimeDecoder().decode(nz(s)), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void parseForm(String s, Map<String, String> into) throws IOException {
		if (s == null || s.length() == 0) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				into.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** data.json：放在类旁边（类路径上的资源），或源码树里 stubs/platformserver/data.json。 */
	private static String readData() {
		try {
			InputStream in = PlatformServer.class.getResourceAsStream("data.json");
			if (in == null) {
				File f = new File(System.getProperty("platformserver.data", "stubs/platformserver/data.json"));
				in = new FileInputStream(f);
			}
			try {
				return new String(readAll(in), "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("platformserver: data.json not found", e);
		}
	}

	/** 够用的 JSON：parse 得到 Map / List / String / Number / Boolean / null；write 反过来。 */
	static final class Json {
		private final String s;
		private int i;

		private Json(String s) {
			this.s = s;
		}

		static Object parse(String text) {
			Json j = new Json(text);
			Object v = j.value();
			j.ws();
			if (j.i != text.length()) {
				throw new IllegalArgumentException("bad JSON at " + j.i);
			}
			return v;
		}

		private void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		private Object value() {
			ws();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				i++;
				ws();
				if (s.charAt(i) == '}') {
					i++;
					return m;
				}
				do {
					ws();
					String k = (String) value();
					ws();
					expect(':');
					m.put(k, value());
					ws();
				} while (s.charAt(i++) == ',');
				check('}');
				return m;
			} else if (c == '[') {
				List<Object> l = new ArrayList<Object>();
				i++;
				ws();
				if (s.charAt(i) == ']') {
					i++;
					return l;
				}
				do {
					l.add(value());
					ws();
				} while (s.charAt(i++) == ',');
				check(']');
				return l;
			} else if (c == '"') {
				StringBuilder b = new StringBuilder();
				for (i++; s.charAt(i) != '"'; i++) {
					char d = s.charAt(i);
					if (d == '\\') {
						d = s.charAt(++i);
						if (d == 'u') {
							d = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
							i += 4;
						} else {
							d = d == 'n' ? '\n' : d == 't' ? '\t' : d == 'r' ? '\r' : d == 'b' ? '\b' : d == 'f' ? '\f' : d;
						}
					}
					b.append(d);
				}
				i++;
				return b.toString();
			}
			int start = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
				i++;
			}
			String w = s.substring(start, i);
			if (w.equals("true") || w.equals("false")) {
				return Boolean.valueOf(w);
			} else if (w.equals("null")) {
				return null;
			}
			return w.matches("-?\\d+") ? (Object) Long.valueOf(w) : (Object) Double.valueOf(w);
		}

		private void expect(char c) {
			if (s.charAt(i++) != c) {
				throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
			}
		}

		private void check(char c) {
			if (s.charAt(i - 1) != c) {
				throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
			}
		}

		static String write(Object o) {
			StringBuilder b = new StringBuilder();
			write(o, b);
			return b.toString();
		}

		private static void write(Object o, StringBuilder b) {
			if (o == null) {
				b.append("null");
			} else if (o instanceof Number || o instanceof Boolean) {
				b.append(o);
			} else if (o instanceof Map) {
				b.append('{');
				for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
					if (b.charAt(b.length() - 1) != '{') {
						b.append(',');
					}
					write(String.valueOf(e.getKey()), b);
					b.append(':');
					write(e.getValue(), b);
				}
				b.append('}');
			} else if (o instanceof List) {
				b.append('[');
				for (Object e : (List<?>) o) {
					if (b.charAt(b.length() - 1) != '[') {
						b.append(',');
					}
					write(e, b);
				}
				b.append(']');
			} else {
				b.append('"');
				for (char c : o.toString().toCharArray()) {
					if (c == '"' || c == '\\') {
						b.append('\\').append(c);
					} else if (c < 0x20) {
						b.append(String.format("\\u%04x", (int) c));
					} else {
						b.append(c);
					}
				}
				b.append('"');
			}
		}
	}
}
