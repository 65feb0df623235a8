/*
 * Drives the Lua-facing static calls of JoinPlatformEnum against the shared PlatformServer and
 * checks both what Lua hears and what the app stores. Each call passes a numeric callback id.
 * Answers arrive as log entries "lua[id] <- json" in LuaJavaBridge.calls, which lua() waits for.
 * Mistakes show only as toasts, which toast() checks. A successful login is also checked for its
 * side effects: the session is saved under "session" in SPHelper and added to the parameters
 * RequestParamUtil builds for later requests. Every test starts from a freshly launched MGMClient
 * with the bridge log emptied, and uses its own callback ids so answers can't be confused.
 */
package org.gallano.MGMClient.thirdJoin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qeeplay.frameworks.LuaJavaBridge;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import net.prisafen.gameplatform.util.C;
import net.prisafen.gameplatform.util.RequestParamUtil;
import net.prisafen.gameplatform.util.SPHelper;

import org.gallano.MGMClient.MGMClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import platformserver.PlatformServer;
import support.AppSupport;

/** The login calls Lua makes on JoinPlatformEnum, their answers back to Lua, and the server's side. */
@RunWith(RobolectricTestRunner.class)
public class LuaLoginCallsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The single server of the whole run, from AppSupport; only chosenServerIsReported reads it,
	 * through its reports.
	 */
	private PlatformServer server;

	@Before
	public void startGame() {
		// The server must be up on the manifest's serverurl port before the game starts, since the
		// game sends requests there.
		server = AppSupport.server();
		// Must come before building MGMClient, which needs mounted external storage and launches
		// pages through LocalActivityManager.
		AppSupport.device();
		Robolectric.buildActivity(MGMClient.class).setup();
		// Drains the intents the game started at launch, so startedPage later sees the one
		// toLoginThird starts and not a leftover.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		// Only answers to this test's own calls stay in the log for lua() and toast() to find.
		LuaJavaBridge.calls.clear();
	}

	/** What Lua's callback id received (waits for it), as JSON. */
	private static JSONObject lua(int id) throws Exception {
		// For id 11 the prefix is "lua[11] <- ", and the JSON is whatever follows it.
		final String head = "lua[" + id + "] <- ";
		final String[] got = new String[1];
		assertTrue(head, AppSupport.await(() -> {
			// The list is iterated under its own lock because answers may be added while the main
			// looper idles between polls.
			synchronized (LuaJavaBridge.calls) {
				for (String c : LuaJavaBridge.calls) {
					// Keeps the last matching entry, so if an id is answered more than once the
					// newest answer is returned.
					got[0] = c.startsWith(head) ? c.substring(head.length()) : got[0];
				}
			}
			return got[0] != null;
		}, 5000));
		// An answer that is not a single JSON object throws JSONException here.
		return new JSONObject(got[0]);
	}

	/** The toast the call shows for a mistake; Lua's callback id hears nothing. */
	private static void toast(String text, int id) {
		// Only the latest toast's text is compared, so a toast left over from an earlier call with
		// the same text passes at once; see the reset before callback 44.
		assertTrue(text, AppSupport.await(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000));
		// Checked once, as soon as the toast is seen, against the text of the whole log.
		assertFalse(LuaJavaBridge.calls.toString().contains("lua[" + id + "]"));
	}

	/** An account made on the server directly (password MD5 as the clients send it). */
	private static String account() throws Exception {
		// nanoTime makes each address new, so accounts left on the shared server by earlier tests
		// never make registration fail as taken.
		String mail = "l" + System.nanoTime() + "@b.cd";
		// Posted straight to the registration URL, bypassing the SDK's parameter builder; a
		// "state":0 in the reply means the account was made.
		HttpURLConnection c = (HttpURLConnection) new URL(C.USER_REG_URL).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("mail=" + mail + "&password=" + PlatformServer.md5("secret1")).getBytes("UTF-8"));
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"state\":0"));
		return mail;
	}

	/**
	 * Returns the session from the login answer's data after checking that the client saved it and
	 * puts it into the parameters of its next requests (null adds no extra ones).
	 */
	private String session(JSONObject login) throws Exception {
		String session = login.getJSONObject("data").getString("session");
		assertEquals(session, SPHelper.getValue(app, "session"));
		assertTrue(RequestParamUtil.getInstance().getRequestParams(null).contains(session));
		return session;
	}

	@Test
	public void loginByMiniGameAndYeapgame() throws Exception {
		String mail = account();
		// An empty mail is refused before any request; the expected text is the app's
		// mail_not_null string, looked up by name.
		JoinPlatformEnum.toLogin("", "secret1", "MINIGAME", 11);
		toast(app.getString(app.getResources().getIdentifier("mail_not_null", "string", app.getPackageName())), 11);
		// The wrong password reaches the server, and the server's message becomes the toast.
		JoinPlatformEnum.toLogin(mail, "secret2", "MINIGAME", 11);
		toast("密码错误", 11);
		// The latest dialog must be closed again after the failed login.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		JoinPlatformEnum.toLogin(mail, "secret1", "MINIGAME", 11);
		String first = session(lua(11));
		// gw_account keeps the mail that logged in.
		assertEquals(mail, SPHelper.getValue(app, "gw_account"));
		JoinPlatformEnum.toLogin(mail, "secret1", "yeapgame", 12);
		// Logging in again with the "yeapgame" platform must hand out a new session rather than
		// reuse the first one.
		assertNotEquals(first, session(lua(12)));
	}

	@Test
	public void registerLogsIn() throws Exception {
		String mail = "r" + System.nanoTime() + "@b.cd";
		// Registering also answers Lua like a login: the data carries the mail and a session.
		JoinPlatformEnum.toRegister(mail, "secret1", 21);
		JSONObject login = lua(21);
		assertEquals(mail, login.getJSONObject("data").getString("mail"));
		session(login);
		// The same mail again is refused by the server, so callback 22 never hears anything.
		JoinPlatformEnum.toRegister(mail, "secret1", 22);
		toast("该账号已被注册", 22);
	}

	@Test
	public void sessionCheckListsThisGamesAccount() throws Exception {
		String mail = account();
		JoinPlatformEnum.toLogin(mail, "secret1", "MINIGAME", 31);
		lua(31);
		JoinPlatformEnum.toGetLoginUserList(32);
		// The list's data.gamemails must have the account that just logged in as its first entry.
		assertEquals(mail, lua(32).getJSONObject("data").getJSONArray("gamemails").getJSONObject(0).getString("mail"));

		// the server out of reach: a toast, nothing to Lua
		String url = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData
				.getString("serverurl");
		// Nothing listens on port 1, so the connection fails and the network-error toast is
		// expected.
		C.initConfig("http://127.0.0.1:1/");
		try {
			JoinPlatformEnum.toGetLoginUserList(33);
			toast("网络异常", 33);
		} finally {
			// Restored in finally, so later tests still reach the shared server even when the
			// assertion above fails.
			C.initConfig(url);
		}
	}

	@Test
	public void thirdLoginThroughTheProvidersGamelink() throws Exception {
		JoinPlatformEnum.toGetThirdLoginInfo(41);
		JSONArray providers = lua(41).getJSONArray("data");
		// The first provider must be named "Google+", and its gamelink is a URL served by the
		// platform server.
		assertEquals("Google+", providers.getJSONObject(0).getString("name"));
		String gamelink = providers.getJSONObject(0).getString("gamelink");

		// Starts QYThirdLoginActivity, whose WebView "wv" must have been told to load the
		// gamelink.
		JoinPlatformEnum.toLoginThird(gamelink, 42);
		Activity page = startedPage();
		WebView wv = page.findViewById(page.getResources().getIdentifier("wv", "id", page.getPackageName()));
		assertEquals(gamelink, shadowOf(wv).getLastLoadedUrl());
		// the provider's page (loaded by hand: Robolectric's WebView loads nothing) redirects to the login address
		HttpURLConnection c = (HttpURLConnection) new URL(gamelink).openConnection();
		// Redirects are not followed, so the Location that a real WebView would follow can be
		// read.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		String location = c.getHeaderField("Location");
		// The activity's WebViewClient is called by hand in a real WebView's order: the page
		// start, the redirect, then the start of the redirect target.
		WebViewClient client = shadowOf(wv).getWebViewClient();
		client.onPageStarted(wv, gamelink, null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // "加载中...请稍后..."
		// The client takes over the redirect (true) and loads it itself in the same WebView.
		assertTrue(client.shouldOverrideUrlLoading(wv, location));
		assertEquals(location, shadowOf(wv).getLastLoadedUrl());
		// Starting the login address is what logs in: callback 42 is answered, the session is
		// stored and the page finishes.
		client.onPageStarted(wv, location, null);
		JSONObject login = lua(42);
		session(login);
		// gw_account holds the name the third login returns, "player", not a mail address.
		assertEquals("player", SPHelper.getValue(app, "gw_account"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(page.isFinishing());

		// the same redirect again: its token is spent, the server's message shows and the page closes
		JoinPlatformEnum.toLoginThird(gamelink, 43);
		page = startedPage();
		wv = page.findViewById(page.getResources().getIdentifier("wv", "id", page.getPackageName()));
		// Only the start of the reused login address is played; the server refuses it, so callback
		// 43 stays silent.
		shadowOf(wv).getWebViewClient().onPageStarted(wv, location, null);
		toast("第三方授权无效", 43);
		assertTrue(page.isFinishing());

		// a redirect that lacks its token is refused the same way
		ShadowToast.reset();
		JoinPlatformEnum.toLoginThird(gamelink, 44);
		page = startedPage();
		wv = page.findViewById(page.getResources().getIdentifier("wv", "id", page.getPackageName()));
		// Cuts the address at "&token=", dropping the token and everything after it while keeping
		// the query before it.
		shadowOf(wv).getWebViewClient().onPageStarted(wv, location.substring(0, location.indexOf("&token=")), null);
		toast("第三方授权无效", 44);
	}

	/**
	 * Takes the next started intent, requires it to target QYThirdLoginActivity, and fully sets up
	 * that activity with it, so its WebView and client exist.
	 */
	private Activity startedPage() {
		Intent it = shadowOf(app).getNextStartedActivity();
		assertEquals(QYThirdLoginActivity.class.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(QYThirdLoginActivity.class, it).setup().get();
	}

	@Test
	public void chosenServerIsReported() throws Exception {
		String mail = account();
		JoinPlatformEnum.toLogin(mail, "secret1", "MINIGAME", 61);
		// The uid from the login answer, which the server's report must carry.
		String uid = lua(61).getJSONObject("data").getString("uid");
		// updateServerTask takes no callback id, so success is seen on the server: a
		// "game/addserver" request with this uid and serverid 2.
		JoinPlatformEnum.updateServerTask("2");
		assertTrue(AppSupport.await(() -> {
			// The reports list is read under its lock while the server may still be adding to it.
			synchronized (server.reports) {
				for (Map<String, String> r : server.reports) {
					if ("game/addserver".equals(r.get("path")) && uid.equals(r.get("uid")) && "2".equals(r.get("serverid"))) {
						return true;
					}
				}
			}
			return false;
		}, 5000));
		// The chosen id is also saved locally under "server_id".
		assertEquals("2", SPHelper.getValue(app, "server_id"));
		JoinPlatformEnum.updateServerTask("3"); // under maintenance
		assertTrue(AppSupport.await(() -> "服务器不存在或正在维护".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}
}
