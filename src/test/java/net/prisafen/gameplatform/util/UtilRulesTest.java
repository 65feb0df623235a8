/*
 * Exercises the platform's static helpers under Robolectric without starting any activity:
 * validators that report through toasts, the request-body builder, the two preference helpers and
 * the server URL table. Rejected input is checked by reading the latest toast text. Accepted input
 * is checked by comparing the toast count before and after. The request test decodes the built
 * body with parse so that encoding and the common parameters can be checked key by key.
 * RequestParamUtil.gamekey and C.CHANNEL are static values and are set before getInstance is
 * called.
 */
package net.prisafen.gameplatform.util;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** 登录、注册界面的邮箱/密码校验：不合法时返回false并提示对应文字 */
	@Test
	public void loginChecksRejectBadInputWithItsToast() {
		// A blank address and a malformed one get different messages, so the toast text alone
		// tells the two failures apart.
		assertFalse(StringUtil.verifyEmail(app, " "));
		assertEquals("Please enter your e-mail address.", ShadowToast.getTextOfLatestToast());
		// 'a@b' is refused even though it holds an @, so the format check asks for more than that
		// sign.
		assertFalse(StringUtil.verifyEmail(app, "a@b"));
		assertEquals("Please enter a valid e-mail address.", ShadowToast.getTextOfLatestToast());
		// Five characters is one short of the six-character minimum noted below.
		assertFalse(StringUtil.verifyPassword(app, "12345"));
		assertEquals("The password format is not valid.", ShadowToast.getTextOfLatestToast());
		assertFalse(StringUtil.verifyAgreementSelected(app, false));
		assertEquals("Please accept the user agreement.", ShadowToast.getTextOfLatestToast());
		assertFalse(StringUtil.verifyCode(app, ""));
		assertEquals("Please enter the verification code.", ShadowToast.getTextOfLatestToast());

		// The latest text would still hold the last error after a valid input, so only an
		// unchanged count proves that no toast was shown.
		int toasts = ShadowToast.shownToastCount();
		assertTrue(StringUtil.verifyEmail(app, "a.b@c-d.cd"));
		assertTrue(StringUtil.verifyPassword(app, "secret"));
		assertEquals(toasts, ShadowToast.shownToastCount());

		// 密码6-16位，不含空格
		assertTrue(StringUtil.checkPassword("1234567890abcdef"));
		// Sixteen characters pass and seventeen fail, which pins the upper bound exactly.
		assertFalse(StringUtil.checkPassword("1234567890abcdefg"));
		assertFalse(StringUtil.checkPassword("abc def"));
		// checkEmail is the toast-free form of the check; a doubled @ fails it.
		assertFalse(StringUtil.checkEmail("a@@b.cd"));
	}

	/** 每个请求体都带上公共参数，值经URL编码，null值为空 */
	@Test
	public void requestBodyCarriesCommonParamsAndSession() throws Exception {
		RequestParamUtil.gamekey = "gk1";
		C.CHANNEL = "1001";
		RequestParamUtil util = RequestParamUtil.getInstance(app);
		util.setSession("s-1");
		HashMap<String, Object> params = new HashMap<String, Object>();
		// A '+', '&', '=' or newline sent raw would break the form body, so getting each one back
		// unchanged after decoding shows that values are URL-encoded.
		params.put("mail", "a+b@c.cd");
		params.put("gameextend", "x=1&y\n");
		// A null value must still produce its key, with an empty string as the value.
		params.put("cood", null);
		Map<String, String> body = parse(util.getRequestParams(params));
		assertEquals("s-1", body.get("session"));
		assertEquals("gk1", body.get("gamekey"));
		assertEquals("1001", body.get("channel"));
		assertEquals("a+b@c.cd", body.get("mail"));
		assertEquals("x=1&y\n", body.get("gameextend"));
		assertEquals("", body.get("cood"));
		// Six keys: the three given plus session, gamekey and channel, so no other common
		// parameter is added.
		assertEquals(6, body.size());

		RequestParamUtil.getInstance().setSession("");
		// A null map gives only the three common keys, and an empty session is still sent as an
		// empty value rather than dropped.
		body = parse(RequestParamUtil.getInstance().getRequestParams(null));
		assertEquals("", body.get("session"));
		assertEquals(3, body.size());
		// 设备标识：取不到真实MAC(02:00:00:00:00:00)时用ANDROID_ID
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// The id is written after util was created, so getWlan must read settings at call time and
		// not a value cached by getInstance.
		assertEquals("9774d56d682e549c", util.getWlan());
	}

	/** SPHelper写入的数据在SharedPreferencesHelper读取的"config"文件中，反之亦然 */
	@Test
	public void spHelperSharesTheConfigFile() {
		// Round trips in both directions tie SPHelper to the private "config" file. A key never
		// written reads back as null, not as an empty string.
		SPHelper.putValue(app, "session", "abc");
		assertEquals("abc", SharedPreferencesHelper.getValue(app, "config", Context.MODE_PRIVATE, "session"));
		SharedPreferencesHelper.putValue(app, "config", Context.MODE_PRIVATE, "server_id", "7");
		assertEquals("7", SPHelper.getValue(app, "server_id"));
		assertNull(SPHelper.getValue(app, "account1"));
		SPHelper.putValue(app, "gw_autologin", true);
		assertTrue(SPHelper.getBoolean(app, "gw_autologin", false));
	}

	/** 所有请求地址都由serverurl拼接(C2的注册/登录地址与C的相同) */
	@Test
	public void initConfigBuildsEveryUrlFromServerUrl() throws Exception {
		String server = "http://127.0.0.1:18080/";
		C.initConfig(server);
		int count = 0;
		// getFields returns only public fields, so a non-public _URL field would be left out of
		// both the check and the count.
		for (Field f : C.class.getFields()) {
			if (f.getName().endsWith("_URL")) {
				String url = (String) f.get(null);
				// Each URL must extend the server string rather than equal it; the field name and
				// value form the failure message.
				assertTrue(f.getName() + "=" + url, url.startsWith(server) && url.length() > server.length());
				count++;
			}
		}
		// Adding or removing a public _URL field changes this count.
		assertEquals(36, count);
		assertEquals(C.USER_LOGIN_URL, C.MINIGAME_LOGIN_URL);
		assertEquals(C.USER_REG_URL, C.YEAPGAME_REG_URL);
		assertFalse(C.PASSWORD_RECOVERY_1_URL.equals(C.PASSWORD_RECOVERY_2_URL));
	}

	/**
	 * Splits on & and then on =, and URL-decodes both sides. The limit -1 keeps an empty value, so
	 * "cood=" yields "". The length check fails any pair that lacks '=' or holds a raw '=', which
	 * is how an unencoded value is caught. Example: "cood=&session=s-1" gives cood "" and session
	 * "s-1".
	 */
	private static Map<String, String> parse(String body) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", -1);
			assertEquals(pair, 2, kv.length);
			map.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		return map;
	}
}
