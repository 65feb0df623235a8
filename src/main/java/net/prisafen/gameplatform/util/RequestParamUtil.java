/*
 * Builds form-encoded request bodies that always begin with session, gamekey and channel, followed
 * by the caller's parameters. It also supplies a device identifier and converts a map to JSON. One
 * lazily created instance keeps the session across requests: setSession stores it and every later
 * getRequestParams sends it. gamekey and C.CHANNEL are read from statics each time a body is
 * built. getWlan needs the context, so getInstance(Context) must have been called first.
 */
package net.prisafen.gameplatform.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 请求参数组装
 * <p>
 * 每个请求体都带上公共参数session、gamekey、channel，格式为 key=value&key=value (值经UTF-8 URL编码)
 */
public class RequestParamUtil {

	/** 游戏标识(meta-data "gamekey") */
	public static String gamekey;

	private static RequestParamUtil instance;

	private Context mContext;

	/** 登录后服务器返回的session，未登录时为"" */
	private String session = "";

	public static synchronized RequestParamUtil getInstance() {
		if (instance == null) {
			instance = new RequestParamUtil();
		}
		return instance;
	}

	public static synchronized RequestParamUtil getInstance(Context context) {
		RequestParamUtil util = getInstance();
		// Keeps the application context rather than the one passed in, so the singleton never
		// holds an Activity; each call replaces the stored context.
		util.mContext = context.getApplicationContext();
		return util;
	}

	public void setSession(String session) {
		this.session = session;
	}

	/**
	 * 组装请求体
	 * 
	 * @param params 业务参数，可为null
	 * @return 公共参数加业务参数
	 */
	public String getRequestParams(HashMap<String, Object> params) {
		// LinkedHashMap keeps insertion order, so the common keys come first. If the caller passes
		// a key of the same name, such as "session", its value replaces the common one but keeps
		// the first position.
		Map<String, Object> all = new LinkedHashMap<String, Object>();
		all.put("session", session);
		all.put("gamekey", gamekey);
		all.put("channel", C.CHANNEL);
		if (params != null) {
			all.putAll(params);
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> entry : all.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			Object value = entry.getValue();
			sb.append(encode(entry.getKey())).append('=')
					.append(encode(value == null ? "" : String.valueOf(value)));
		}
		return sb.toString();
	}

	/**
	 * 设备标识：WLAN的MAC地址；取不到真实地址时(新系统固定返回02:00:00:00:00:00)使用ANDROID_ID
	 */
	public String getWlan() {
		String mac = null;
		WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		if (info != null) {
			mac = info.getMacAddress();
		}
		if (mac == null || "".equals(mac) || "02:00:00:00:00:00".equals(mac)) {
			mac = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return mac;
	}

	/**
	 * map转为JSON字符串，值为null的键不输出
	 */
	public String mapToJson(HashMap<String, Object> params) {
		return new JSONObject(params).toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch is not expected to run; if it did, the
			// text would be sent unencoded.
			return s;
		}
	}
}
