/*
 * Turns server reply text into beans and lists. validateResult reads only the outer state and
 * message, while jsonParse ignores state and sends the data member to a private parser chosen by
 * the interface type number. Several parsers write into shared instances held by BeanFactory
 * (user, payment, order, SMS instructions) and also return them, so later readers of the cache see
 * the same object; the others build fresh lists. Login-check account lists, the game id, the
 * recharge flag and the Play key stay in this singleton's fields for the getters. Every
 * JSONException is logged and returned as null, so callers must treat null as a failed parse.
 */
package net.prisafen.gameplatform.application.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zalritra.appframework.core.Result;
import com.zalritra.appframework.utils.Logger;

import net.prisafen.gameplatform.application.factory.BeanFactory;
import net.prisafen.gameplatform.application.factory.CacheKey;

/**
 * 服务器返回数据的解析：校验外层 {"state":0,"message":"...","data":...}，
 * 再按类型号解析 data（各类型的格式见接口说明），并保存登录相关的状态。
 */
public class DataManager {

	private static final String TAG = "DataManager";

	/**
	 * Created lazily by getInstance; all parsers share its fields.
	 */
	private static DataManager instance;

	// 登录标志：2 已登录，0 已退出
	private int loginSign;
	// 本机登录过的账号 / 本游戏的账号（检查登录返回）
	private List<AccountBean> loginMacMailList = new ArrayList<AccountBean>();
	private List<AccountBean> loginGameMailList = new ArrayList<AccountBean>();
	/**
	 * Set by the carrier amount list (key "gameId") and by the Play product list (key "gameid"),
	 * so it holds whichever of those replies was parsed last.
	 */
	private String gameId;
	// "0" 不开放话费(mycard)充值
	private String selfRecharge;
	/**
	 * Filled only by type 841, so it is null until such a reply has been parsed.
	 */
	private String googlePlayKey;

	/**
	 * Synchronized so that two threads calling first at the same moment cannot create two
	 * instances with separate login state.
	 */
	public static synchronized DataManager getInstance() {
		if (instance == null) {
			instance = new DataManager();
		}
		return instance;
	}

	/**
	 * 校验返回数据
	 * 
	 * @param json
	 *            服务器返回的文本
	 * @return 状态与提示信息；不是合法的返回格式时为null
	 */
	public Result validateResult(String json) {
		try {
			// Only the presence of state is checked. {"message":"x"} gives null, a missing message
			// gives optString's empty text, and a non-numeric state makes getInt throw, which also
			// ends in null.
			JSONObject obj = new JSONObject(json);
			if (!obj.has("state")) {
				return null;
			}
			return new Result(obj.getInt("state"), obj.optString("message"));
		} catch (JSONException e) {
			Logger.w(TAG, "validateResult: not a reply: " + json);
			return null;
		}
	}

	/**
	 * 按类型解析返回数据中的 data
	 * 
	 * @param json
	 *            服务器返回的文本
	 * @param type
	 *            接口类型号
	 * @return 解析结果；数据格式不对时为null
	 */
	public Object jsonParse(String json, int type) {
		try {
			// The text is parsed again here and state is never read, so a reply with a failure
			// state but a well-formed data member still parses.
			JSONObject obj = new JSONObject(json);
			switch (type) {
			// Both types fill the cached UserBean and return its server list.
			case 101: // 登录、注册、检查游客、第三方登录
			case 829: // wlan自动登录
				return parseUser(obj.getJSONObject("data"));
			// Returns null for a valid reply too, so null from this type does not mean an error.
			case 828: // 游客登录，之后再用wlan自动登录取得用户
				return null;
			case 816: // 第三方登录入口
				return parseThirdOpen(obj.getJSONArray("data"));
			case 817: // IP
				// Yields the ip value as text, or null when the key is absent or JSON null.
				return string(obj.getJSONObject("data"), "ip");
			case 819: // 支付方式
				return parsePayment(obj.getJSONObject("data"));
			case 821: // 订单表单
				return parseOrderFrom(obj.getJSONObject("data"));
			case 822: // 提交订单
				return parseOrder(obj.getJSONObject("data"));
			case 823: // 第三方支付地址
			case 824: // 充值结果
			case 835: // 游戏详情
				// These three types have no fixed shape, so every non-null member of data becomes
				// a string map entry.
				return toMap(obj.getJSONObject("data"));
			case 825: // 充值记录
				return parseRechargeHistory(obj.getJSONArray("data"));
			case 826: // 移动短信道具列表
				return parseGameItems(obj.getJSONObject("data"));
			case 831: // 电信面额
				return parseCTList(obj.getJSONObject("data"));
			case 832: // 电信订单号
			case 839: // google本地订单号
				return string(obj.getJSONObject("data"), "orderid");
			case 834: // 移动短信订单号
				// The id is also written into the cached InstructionsCMCC before it is returned,
				// so that bean carries it only after this reply has been parsed.
				String orderid = string(obj.getJSONObject("data"), "orderid");
				BeanFactory.get(CacheKey.Bean.INSTRUCTIONSCMCC, InstructionsCMCC.class).setCPParam(orderid);
				return orderid;
			case 836: // 移动MM道具
				return parseCmccMMProps(obj.getJSONArray("data"));
			case 837: // 检查登录
				return parseCheckLogin(obj.getJSONObject("data"));
			case 838: // 计费点
				return parseBillings(obj.getJSONArray("data"));
			case 840: // google验证、充值结果
				return string(obj.getJSONObject("data"), "status");
			case 841: // google商品列表
				return parseProducts(obj.getJSONObject("data"));
			case 300: // 广告
				return parseBanners(obj.getJSONArray("data"));
			default:
				// An unknown type is logged and gives null, the same result as a malformed reply.
				Logger.w(TAG, "jsonParse: unknown type " + type);
				return null;
			}
		} catch (JSONException e) {
			// A missing required object or array, such as type 825 with no data array, throws. The
			// caller then gets null, never a partial result.
			Logger.w(TAG, "jsonParse(" + type + ") failed: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Returns the live list. parseCheckLogin replaces the field rather than clearing it, so a list
	 * handed out earlier keeps its old contents.
	 */
	public List<AccountBean> getLoginMacMailList() {
		return loginMacMailList;
	}

	public List<AccountBean> getLoginGameMailList() {
		return loginGameMailList;
	}

	public void setLoginSign(int sign) {
		this.loginSign = sign;
	}

	public int getLoginSign() {
		return loginSign;
	}

	public String getGameId() {
		return gameId;
	}

	/**
	 * Same value as getGameId.
	 */
	public String getGameid() {
		return gameId;
	}

	public String getSelfRecharge() {
		return selfRecharge;
	}

	public String getGooglePlayKey() {
		return googlePlayKey;
	}

	/**
	 * 用户信息存入 UserBean（CacheKey.Bean.USER），返回服务器列表
	 */
	private List<GameServerBean> parseUser(JSONObject data) throws JSONException {
		// Both lists are parsed before the cached user is touched, so a bad server entry leaves
		// the previous user data intact. A missing array gives an empty list, which keeps
		// UserBean's lists non-null.
		List<GameServerBean> servers = parseServers(data.optJSONArray("servers"));
		List<GameServerBean> lastserver = parseServers(data.optJSONArray("lastserver"));
		// Writes into the single cached UserBean field by field. A key missing from data sets that
		// field to null.
		UserBean user = BeanFactory.get(CacheKey.Bean.USER, UserBean.class);
		user.setSession(string(data, "session"));
		user.setUid(string(data, "uid"));
		user.setPlatformId(string(data, "platformUid"));
		user.setRoleaccount(string(data, "roleaccount"));
		user.setNickname(string(data, "nickname"));
		String mail = string(data, "mail");
		// Only email is stored as empty text instead of null when mail is absent.
		user.setEmail(mail == null ? "" : mail);
		user.setServers(servers);
		user.setLastserver(lastserver);
		return servers;
	}

	private List<GameServerBean> parseServers(JSONArray array) throws JSONException {
		List<GameServerBean> servers = new ArrayList<GameServerBean>();
		// The null test in the loop condition turns an absent array into an empty list instead of
		// a NullPointerException; the other optional-array loops use the same pattern.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			GameServerBean server = new GameServerBean();
			server.setServer_id(string(o, "server_id"));
			server.setServer_no(string(o, "server_no"));
			server.setServer_name(string(o, "server_name"));
			server.setServer_url(string(o, "server_url"));
			server.setServer_enabled(string(o, "server_enabled"));
			server.setServer_net(string(o, "server_net"));
			server.setIs_new(string(o, "is_new"));
			server.setIs_command(string(o, "is_command"));
			server.setIs_full(string(o, "is_full"));
			server.setIs_show(string(o, "is_show"));
			server.setIs_weihu(string(o, "is_weihu"));
			server.setIs_open(string(o, "is_open"));
			server.setOpen_time(string(o, "open_time"));
			servers.add(server);
		}
		return servers;
	}

	/**
	 * 检查登录：返回游客状态 "0"/"1"/"2"，并保存两个账号列表
	 */
	private String parseCheckLogin(JSONObject data) throws JSONException {
		// Both lists are replaced on every check, so accounts from an earlier check do not linger.
		loginMacMailList = parseAccounts(data.optJSONArray("macmails"));
		loginGameMailList = parseAccounts(data.optJSONArray("gamemails"));
		return string(data, "status");
	}

	private List<AccountBean> parseAccounts(JSONArray array) throws JSONException {
		List<AccountBean> accounts = new ArrayList<AccountBean>();
		for (int i = 0; array != null && i < array.length(); i++) {
			AccountBean account = new AccountBean();
			account.setMail(string(array.getJSONObject(i), "mail"));
			accounts.add(account);
		}
		return accounts;
	}

	private List<ThirdOpenBean> parseThirdOpen(JSONArray array) throws JSONException {
		List<ThirdOpenBean> list = new ArrayList<ThirdOpenBean>();
		// The array comes from getJSONArray, which throws when data is missing, so this loop needs
		// no null test.
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			ThirdOpenBean bean = new ThirdOpenBean();
			bean.setName(string(o, "name"));
			bean.setLink(string(o, "link"));
			list.add(bean);
		}
		return list;
	}

	/**
	 * 支付方式存入 PaymentBean（CacheKey.Bean.PAYMENT）
	 */
	private PaymentBean parsePayment(JSONObject data) throws JSONException {
		List<PaymentModeBean> modes = new ArrayList<PaymentModeBean>();
		JSONArray modeArray = data.optJSONArray("paymentModes");
		for (int i = 0; modeArray != null && i < modeArray.length(); i++) {
			JSONObject m = modeArray.getJSONObject(i);
			PaymentModeBean mode = new PaymentModeBean();
			mode.setId(string(m, "id"));
			mode.setCode(string(m, "code"));
			mode.setName(string(m, "name"));
			List<PayChannelBean> channels = new ArrayList<PayChannelBean>();
			JSONArray channelArray = m.optJSONArray("channels");
			for (int j = 0; channelArray != null && j < channelArray.length(); j++) {
				JSONObject c = channelArray.getJSONObject(j);
				PayChannelBean channel = new PayChannelBean();
				channel.setId(string(c, "id"));
				channel.setName(string(c, "name"));
				channel.setIcon(string(c, "icon"));
				channel.setDesc(string(c, "desc"));
				channel.setCode(string(c, "code"));
				channel.setAmounts(parseAmounts(c.optJSONArray("amounts")));
				channels.add(channel);
			}
			mode.setChannels(channels);
			modes.add(mode);
		}
		// Modes and channels are fully built before the cached PaymentBean is changed, so a
		// JSONException in any channel leaves the cached contents as they were.
		PaymentBean payment = BeanFactory.get(CacheKey.Bean.PAYMENT, PaymentBean.class);
		payment.setGameIcon(string(data, "gameIcon"));
		payment.setGameName(string(data, "gameName"));
		payment.setEmail(string(data, "email"));
		payment.setGameRate(string(data, "gameRate"));
		payment.setPaymentModes(modes);
		return payment;
	}

	private List<RechargeAmountBean> parseAmounts(JSONArray array) throws JSONException {
		List<RechargeAmountBean> amounts = new ArrayList<RechargeAmountBean>();
		for (int i = 0; array != null && i < array.length(); i++) {
			RechargeAmountBean amount = new RechargeAmountBean();
			amount.setAmount(string(array.getJSONObject(i), "amount"));
			amounts.add(amount);
		}
		return amounts;
	}

	private OrderFromBean parseOrderFrom(JSONObject data) throws JSONException {
		// A new bean every time; it is not cached.
		OrderFromBean orderFrom = new OrderFromBean();
		orderFrom.setStatus(string(data, "status"));
		orderFrom.setCaptchaurl(string(data, "captchaurl"));
		orderFrom.setMold(string(data, "mold"));
		orderFrom.setPayid(string(data, "payid"));
		orderFrom.setChannelid(string(data, "channelid"));
		orderFrom.setGameid(string(data, "gameid"));
		orderFrom.setOrderNumber(string(data, "orderNumber"));
		orderFrom.setAmounts(parseAmounts(data.optJSONArray("amounts")));
		return orderFrom;
	}

	/**
	 * 提交的订单存入 OrderBean（CacheKey.Bean.ORDER）
	 */
	private OrderBean parseOrder(JSONObject data) {
		// Cannot throw, because string() tolerates missing keys. An empty data object leaves both
		// order fields null on the cached bean.
		OrderBean order = BeanFactory.get(CacheKey.Bean.ORDER, OrderBean.class);
		order.setOrder_number(string(data, "order_number"));
		order.setAmount(string(data, "amount"));
		return order;
	}

	private List<RechargeHistory> parseRechargeHistory(JSONArray array) throws JSONException {
		List<RechargeHistory> list = new ArrayList<RechargeHistory>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			RechargeHistory history = new RechargeHistory();
			history.setAmount(string(o, "amount"));
			history.setOrderid(string(o, "orderid"));
			history.setTime(string(o, "time"));
			list.add(history);
		}
		return list;
	}

	/**
	 * 移动短信道具；计费指令参数存入 InstructionsCMCC（CacheKey.Bean.INSTRUCTIONSCMCC）
	 */
	private List<GameItemsBean> parseGameItems(JSONObject data) throws JSONException {
		InstructionsCMCC cmcc = BeanFactory.get(CacheKey.Bean.INSTRUCTIONSCMCC, InstructionsCMCC.class);
		cmcc.setCPID(string(data, "CPID"));
		cmcc.setCPServiceID(string(data, "CPServiceID"));
		cmcc.setIsp(string(data, "isp"));
		cmcc.setGameName(string(data, "gameName"));
		List<GameItemsBean> items = new ArrayList<GameItemsBean>();
		JSONArray array = data.optJSONArray("items");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			GameItemsBean item = new GameItemsBean();
			item.setName(string(o, "name"));
			item.setPrice(string(o, "price"));
			item.setConsumeCode(string(o, "consumeCode"));
			items.add(item);
		}
		return items;
	}

	private Map<String, List<CTMAmount>> parseCTList(JSONObject data) throws JSONException {
		// Stored before the amounts are parsed, so it changes even when a malformed amount entry
		// later makes the whole parse return null.
		gameId = string(data, "gameId");
		Map<String, List<CTMAmount>> map = new HashMap<String, List<CTMAmount>>();
		// Both "auto" and "msg" are always present in the map; an absent array gives an empty
		// list.
		map.put("auto", parseCTAmounts(data.optJSONArray("auto")));
		map.put("msg", parseCTAmounts(data.optJSONArray("msg")));
		return map;
	}

	private List<CTMAmount> parseCTAmounts(JSONArray array) throws JSONException {
		List<CTMAmount> amounts = new ArrayList<CTMAmount>();
		for (int i = 0; array != null && i < array.length(); i++) {
			CTMAmount amount = new CTMAmount();
			amount.setAmount(string(array.getJSONObject(i), "amount"));
			amounts.add(amount);
		}
		return amounts;
	}

	/**
	 * Only the number of entries is kept: each element becomes an empty CmccMMProp, so a
	 * three-element array gives a list of size 3.
	 */
	private List<CmccMMProp> parseCmccMMProps(JSONArray array) {
		List<CmccMMProp> props = new ArrayList<CmccMMProp>();
		for (int i = 0; i < array.length(); i++) {
			props.add(new CmccMMProp());
		}
		return props;
	}

	private List<OrderBilling> parseBillings(JSONArray array) throws JSONException {
		List<OrderBilling> billings = new ArrayList<OrderBilling>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			OrderBilling billing = new OrderBilling();
			billing.setProductName(string(o, "productName"));
			billing.setProductKey(string(o, "productKey"));
			List<BillingPoint> points = new ArrayList<BillingPoint>();
			JSONArray pointArray = o.optJSONArray("points");
			for (int j = 0; pointArray != null && j < pointArray.length(); j++) {
				JSONObject p = pointArray.getJSONObject(j);
				BillingPoint point = new BillingPoint();
				point.setPointDesc(string(p, "pointDesc"));
				point.setPointKey(string(p, "pointKey"));
				points.add(point);
			}
			billing.setPoints(points);
			billings.add(billing);
		}
		return billings;
	}

	/**
	 * google商品列表；同时保存游戏id、是否开放话费充值和google公钥
	 */
	private List<ProductBean> parseProducts(JSONObject data) throws JSONException {
		// These three fields are set before the products are read, so they change even if a later
		// product entry throws.
		gameId = string(data, "gameid");
		selfRecharge = string(data, "selfRecharge");
		googlePlayKey = string(data, "googlePlayKey");
		List<ProductBean> products = new ArrayList<ProductBean>();
		JSONArray array = data.optJSONArray("products");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			ProductBean product = new ProductBean();
			product.setProductId(string(o, "productId"));
			product.setName(string(o, "name"));
			product.setPrice(string(o, "price"));
			product.setDesc(string(o, "desc"));
			product.setProductKey(string(o, "productKey"));
			product.setCurrency(string(o, "currency"));
			// optBoolean gives false when consume is missing or not a boolean.
			product.setConsume(o.optBoolean("consume"));
			products.add(product);
		}
		return products;
	}

	private List<BannerBean> parseBanners(JSONArray array) throws JSONException {
		List<BannerBean> banners = new ArrayList<BannerBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			BannerBean banner = new BannerBean();
			banner.setAid(string(o, "aid"));
			banner.setVpic(string(o, "vpic"));
			banner.setHpic(string(o, "hpic"));
			banner.setLink(string(o, "link"));
			banner.setChain(string(o, "chain"));
			// optInt gives 0 when id is missing.
			banner.setId(o.optInt("id"));
			banner.setPic(string(o, "pic"));
			banners.add(banner);
		}
		return banners;
	}

	/**
	 * data 的每个键与其文本值
	 */
	private Map<String, String> toMap(JSONObject data) {
		Map<String, String> map = new HashMap<String, String>();
		// Iterates whatever members data holds, in the JSONObject's own order, which the HashMap
		// does not keep.
		Iterator<?> keys = data.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			String value = string(data, key);
			// Members whose value is JSON null are left out, so the map never contains null
			// values.
			if (value != null) {
				map.put(key, value);
			}
		}
		return map;
	}

	/**
	 * 取字符串值：没有该键或为 JSON null 时返回null，数字按其文本返回
	 */
	private static String string(JSONObject o, String key) {
		// isNull is also true for a missing key, so both cases give null. Any other value goes
		// through String.valueOf: {"amount":50} gives "50" and true gives "true".
		if (o.isNull(key)) {
			return null;
		}
		return String.valueOf(o.opt(key));
	}
}
