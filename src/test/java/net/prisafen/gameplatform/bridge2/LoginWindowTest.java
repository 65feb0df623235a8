/*
 * Drives GWPlatform's login window in its page form, where every step is an activity the app
 * starts. Each test opens the window from the game activity AppSupport.startGame returns, brings
 * up the next started page with next(), types into its CustomEditText fields and clicks its views.
 * Logins reach the results list through listener, and the tests check their fields by reflection.
 * Where an existing account is needed, it is made on the test server directly at C.USER_REG_URL.
 * The public static helpers are also used by PlatformCallsTest.
 */
package net.prisafen.gameplatform.bridge2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import com.zalritra.appframework.utils.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import net.prisafen.gameplatform.application.data.LoginResult;
import net.prisafen.gameplatform.bridge.IOnLoginListener;
import net.prisafen.gameplatform.bridge.impl.GWPlatform;
import net.prisafen.gameplatform.entry.page.FirstPageActivity;
import net.prisafen.gameplatform.entry.page.LoginPageActivity;
import net.prisafen.gameplatform.entry.page.RegistPageActivity;
import net.prisafen.gameplatform.entry.page.ServerListPageActivity;
import net.prisafen.gameplatform.entry.view.CustomEditText;
import net.prisafen.gameplatform.util.C;
import net.prisafen.gameplatform.util.SPHelper;
import platformserver.PlatformServer;
import support.AppSupport;

/** GWPlatform's login window (pages of bridge2.GWPlatformSelf) up to the LoginResult for the game. */
@RunWith(RobolectricTestRunner.class)
public class LoginWindowTest {

	/**
	 * One entry per LoginResult handed to the game; the count shows whether a login happened.
	 */
	private final List<LoginResult> results = new ArrayList<LoginResult>();
	private final IOnLoginListener listener = new IOnLoginListener() {
		public void onLogin(LoginResult r) {
			results.add(r);
		}
	};
	private Activity game;

	@Before
	public void startGame() {
		game = AppSupport.startGame();
	}

	/** The next activity the app starts, which must be of class cls, brought up. */
	public static <T extends Activity> T next(final Class<T> cls) {
		// A one-element array lets the lambda hand back the intent it found.
		final Intent[] it = new Intent[1];
		assertTrue(cls.getSimpleName(), AppSupport.await(() -> {
			// Polls the app's started activities until one appears or 5 seconds pass.
			it[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return it[0] != null;
		}, 5000));
		assertEquals(cls.getName(), it[0].getComponent().getClassName());
		// Fails unless that intent names cls; setup() runs the page's lifecycle so its views
		// exist.
		return Robolectric.buildActivity(cls, it[0]).setup().get();
	}

	public static void type(Activity page, String id, String text) {
		((CustomEditText) page.findViewById(ResourceUtil.getId(page, id))).setText(text);
	}

	public static void awaitToast(String text) {
		// The wait's outcome is ignored; the assertEquals that follows fails with the expected
		// text if the toast never came.
		AppSupport.await(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** A request straight to the server replacement (setting up what the app doesn't make itself). */
	public static String post(String url, String body) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** A new account made on the server replacement, not through the app. */
	public static String registerOnServer(String pwd) throws Exception {
		// nanoTime keeps each e-mail unique on the server that all tests share.
		String mail = "u" + System.nanoTime() + "@b.cd";
		// The password is sent as PlatformServer.md5 of it; "state":0 in the reply means the
		// account was made.
		assertTrue(post(C.USER_REG_URL, "username=" + mail + "&password=" + PlatformServer.md5(pwd)).contains("\"state\":0"));
		return mail;
	}

	private static Object field(LoginResult r, String name) {
		return ReflectionHelpers.getField(r, name);
	}

	@Test
	public void registerPickServerThenNextOpenLogsInByItself() {
		// The three-argument call with true shows the server list after login.
		GWPlatform.getInstance().openLoginWindow(game, true, listener); // portrait
		FirstPageActivity first = next(FirstPageActivity.class);
		first.findView("gw_bt_regist").performClick();
		RegistPageActivity regist = next(RegistPageActivity.class);
		String mail = "r" + System.nanoTime() + "@b.cd";
		type(regist, "gw_self_et_email_regist", mail);
		type(regist, "gw_self_et_password_regist", "secret1");
		type(regist, "gw_self_et_password2_regist", "secret1");
		// Ticks auto login, which makes the second openLoginWindow log in without any page.
		regist.findView("gw_iv_auto_login").performClick();
		regist.findView("gw_bt_confirm").performClick();
		ServerListPageActivity servers = next(ServerListPageActivity.class);
		GridView grid = (GridView) servers.findView("gv_serverlist");
		// Position 1 is server "2", named in the LoginResult the test checks.
		grid.performItemClick(null, 1, grid.getItemIdAtPosition(1));
		servers.findView("start_game_bt").performClick();
		assertTrue(AppSupport.await(() -> results.size() == 1, 5000));
		assertEquals("2", field(results.get(0), "serverId"));
		assertEquals("S2 烈焰", field(results.get(0), "serverName"));
		assertNotNull(field(results.get(0), "sessionId"));
		// Delivering the result finishes the pages of the window.
		assertTrue(first.isFinishing() && servers.isFinishing());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("net.prisafen.gameplatform.broadcast.login", sent.get(sent.size() - 1).getAction());

		// gw_autologin was ticked: the next window logs in with the stored account, no page shown
		GWPlatform.getInstance().openLoginWindow(game, listener);
		assertTrue(AppSupport.await(() -> results.size() == 2, 5000));
		assertEquals(field(results.get(0), "userId"), field(results.get(1), "userId"));
		// No page was started for the auto login.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void loginPageChecksInputThenPasswordThenHandsResultOn() throws Exception {
		String mail = registerOnServer("secret1");
		GWPlatform.getInstance().openLoginWindow(game, listener);
		FirstPageActivity first = next(FirstPageActivity.class);
		first.findView("gw_bt_login").performClick();
		LoginPageActivity login = next(LoginPageActivity.class);
		// Each row holds the e-mail, the password and the string name of the expected toast; the
		// checks come in that order: empty e-mail, bad e-mail format, blank password, short
		// password.
		String[][] cases = { { "", "secret1", "mail_not_null" }, { "a@b", "secret1", "email_format_error" },
				{ mail, " ", "password_not_null" }, { mail, "ab", "password_format_error" } };
		for (String[] c : cases) {
			type(login, "gw_self_et_email_login", c[0]);
			type(login, "gw_self_et_password_login", c[1]);
			login.findView("gw_bt_login").performClick();
			// The toast is there at once, without waiting, so these inputs are refused before any
			// request.
			assertEquals(c[2], login.getText(c[2]), ShadowToast.getTextOfLatestToast());
		}
		type(login, "gw_self_et_password_login", "secret2");
		login.findView("gw_bt_login").performClick();
		awaitToast("密码错误");
		// The server refused the wrong password, so no result was delivered and the page stays
		// open.
		assertTrue(results.isEmpty() && !login.isFinishing());
		type(login, "gw_self_et_password_login", "secret1");
		login.findView("gw_bt_login").performClick();
		assertTrue(AppSupport.await(() -> results.size() == 1, 5000));
		// openLoginWindow without the showServer flag delivers the result with no server chosen.
		assertNull(field(results.get(0), "serverId"));
		assertTrue(login.isFinishing() && first.isFinishing());
	}

	@Test
	public void pagesRefuseBadChoicesAndAutoLoginShowsServersOrTheFailure() throws Exception {
		String mail = registerOnServer("secret1");
		GWPlatform.getInstance().setOrientation(true);
		GWPlatform.getInstance().openLoginWindow(game, true, listener);
		next(FirstPageActivity.class).findView("gw_bt_regist").performClick();
		RegistPageActivity regist = next(RegistPageActivity.class);
		type(regist, "gw_self_et_email_regist", mail);
		type(regist, "gw_self_et_password_regist", "secret1");
		// A different confirm password is refused with password_different_error.
		type(regist, "gw_self_et_password2_regist", "secret2");
		regist.findView("gw_bt_confirm").performClick();
		assertEquals(regist.getText("password_different_error"), ShadowToast.getTextOfLatestToast());
		type(regist, "gw_self_et_password2_regist", "secret1");
		regist.findView("gw_bt_confirm").performClick();
		// Registering an e-mail the server already has is refused, with this toast.
		awaitToast("该账号已被注册");

		// stored account with auto-login: straight to the server list, where nothing is picked yet
		SPHelper.putValue(game, "gw_account", mail);
		SPHelper.putValue(game, "gw_pwd", "secret1");
		SPHelper.putValue(game, "gw_autologin", true);
		GWPlatform.getInstance().openLoginWindow(game, true, listener);
		ServerListPageActivity servers = next(ServerListPageActivity.class);
		GridView grid = (GridView) servers.findView("gv_serverlist");
		// The server under maintenance cannot be chosen, so start_game_bt asks for a server.
		grid.performItemClick(null, 2, grid.getItemIdAtPosition(2)); // S3 is under maintenance
		servers.findView("start_game_bt").performClick();
		awaitToast(servers.getText("gw_please_select_a_server"));

		// A stored wrong password makes auto login fail with a toast; the first page opens for a
		// manual login.
		SPHelper.putValue(game, "gw_pwd", "secret2");
		GWPlatform.getInstance().openLoginWindow(game, listener);
		awaitToast("密码错误");
		assertTrue(results.isEmpty());
		next(FirstPageActivity.class); // to log in by hand
	}

	@Test
	public void thirdLoginCallbackMissingItsTokenIsRefusedByTheServer() throws Exception {
		GWPlatform.getInstance().openLoginWindow(game, true, listener);
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // the first page
		// The authorize link is made from C.THIRD_LOGIN_URL by replacing "providers" in it.
		String link = C.THIRD_LOGIN_URL.replace("providers", "authorize?provider=google&to=auth");
		net.prisafen.gameplatform.entry.page.ThirdLoginActivity third = Robolectric.buildActivity(
				net.prisafen.gameplatform.entry.page.ThirdLoginActivity.class, new Intent().putExtra("third_login", link)).setup().get();
		android.webkit.WebView view = (android.webkit.WebView) third.findView("third_view");
		// Calls the page's WebViewClient as if this callback URL, which carries no token, had
		// loaded; the server's refusal shows as a toast.
		shadowOf(view).getWebViewClient().onPageStarted(view, "http://auth.example/authlogin.php?sfrom=yeapgame&platform=google", null);
		awaitToast("第三方授权无效");
	}
}
