/*
 * Opens the platform's screens under Robolectric, mostly offline. The @Before method clears the
 * active network, so any request ends in the network_error path. Only tests that call online()
 * reach the PlatformServer or a refused port. Pages hosted by MainActivityGroup are opened through
 * openPage with a "page" extra and checked by the child shown in the group's content view, while
 * portrait pages are built directly. Some tests write shared state, such as the cached UserBean
 * and C.THIRD_LOGIN_URL, and set it back at the end.
 */
package net.prisafen.gameplatform.entry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.zalritra.appframework.utils.ResourceUtil;
import net.prisafen.gameplatform.application.data.GameServerBean;
import net.prisafen.gameplatform.application.data.UserBean;
import net.prisafen.gameplatform.application.factory.BeanFactory;
import net.prisafen.gameplatform.application.factory.CacheKey;
import net.prisafen.gameplatform.bridge2.GWPlatformSelf;
import net.prisafen.gameplatform.entry.adapter.GameServerAdapter;
import net.prisafen.gameplatform.entry.google.GoogleRechargeActivity;
import net.prisafen.gameplatform.entry.page.BaseActivity;
import net.prisafen.gameplatform.entry.page.FirstPageActivity;
import net.prisafen.gameplatform.entry.page.LoginPageActivity;
import net.prisafen.gameplatform.entry.page.RegistPageActivity;
import net.prisafen.gameplatform.entry.page.ServerListPageActivity;
import net.prisafen.gameplatform.entry.view.CustomEditText;
import net.prisafen.gameplatform.entry.view.CustomEditTextWhite;
import net.prisafen.gameplatform.entry.view.CustomProgressDialog;
import net.prisafen.gameplatform.entry.view.CustomTitle;
import net.prisafen.gameplatform.util.C;
import support.AppSupport;

/** Screens start from their layouts: MainActivityGroup's pages by "page" extra, entry.page's on their own. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	@Before
	public void offline() {
		// no page may reach a server here: publishTask answers "network_error" instead
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		AppSupport.device();
	}

	private static void online() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// Installs a connected Wi-Fi network as the active one, which undoes offline().
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Builds a server bean with the given id and the name "S" plus that id; the last-login test
	 * checks both fields afterwards.
	 */
	private static GameServerBean server(String id) {
		GameServerBean s = new GameServerBean();
		s.setServer_id(id);
		s.setServer_name("S" + id);
		return s;
	}

	private static ActivityPattern openPage(String page) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MainActivityGroup.class).putExtra("page", page);
		MainActivityGroup group = Robolectric.buildActivity(MainActivityGroup.class, it).setup().get();
		// Idling the main looper runs the work the group posted during setup, so the child page is
		// in place before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ActivityPattern shown = (ActivityPattern) group.getLocalActivityManager().getCurrentActivity();
		ViewGroup content = (ViewGroup) group.findViewById(shown.getId("content"));
		// The page's decor view must be the first child of the group's content container. This
		// shows the group really embeds the page.
		assertSame(page, shown.getWindow().getDecorView(), content.getChildAt(0));
		return shown;
	}

	@Test
	public void groupOpensEachPageWithItsViews() {
		// Each row holds the page extra, the expected page class, a view name from its layout and
		// the class that view must have.
		Object[][] pages = { { "user_center", UserCenterActivity.class, "gw_tv_switch_account", Button.class },
				{ "recharge", RechargeActivity.class, "custom_title", CustomTitle.class },
				{ "GoogleRecharge", GoogleRechargeActivity.class, "lv_items_list", ListView.class },
				{ "login", LoginActivity.class, "gw_input_pwd", CustomEditTextWhite.class },
				{ "serverlist", ServerListActivity.class, "gv_serverlist", GridView.class },
				{ "improveaccount", ImproveEmailActivity.class, "gw_self_improve_account", CustomEditTextWhite.class },
				{ "rechargecmcc", RechargeCMCCActivity.class, "lv_items_list", ListView.class },
				{ "rechargect", RechargeCTActivity.class, "lv_amountlist", ListView.class },
				{ "recharge_cmccmm", RechargeCMCCMMActivity.class, "lv_items_list", ListView.class } };
		for (Object[] p : pages) {
			String name = (String) p[0];
			ActivityPattern page = openPage(name);
			assertEquals(name, p[1], page.getClass());
			assertTrue(name + ": " + p[2], ((Class<?>) p[3]).isInstance(page.findView((String) p[2])));
		}
	}

	@Test
	public void accountHistoryFeedsAccountListWhichSwitchesToLogin() {
		ActivityPattern login = openPage("login");
		login.saveAccountHistory("a@b.cd", "pw1");
		login.saveAccountHistory("c@d.ef", "pw2");
		login.saveAccountHistory("a@b.cd", "pw3");
		assertEquals("[a@b.cd, c@d.ef]", login.getAccountHistoryList().toString());
		assertEquals("pw3", login.getPasswordByAccount("a@b.cd"));
		// The account list reads the history saved above, so it shows two rows.
		ActivityPattern list = openPage("accountlist");
		assertEquals(AccountListActivity.class, list.getClass());
		assertEquals(2, ((ListView) list.findView("lv_account_list")).getAdapter().getCount());
		list.findView("tv_other_login").performClick();
		// MainActivityGroup.group is the static group reference; after the tap its current child
		// is LoginActivity.
		assertEquals(LoginActivity.class, MainActivityGroup.group.getLocalActivityManager().getCurrentActivity().getClass());
	}

	@Test
	public void portraitPagesStartWithTheirViews() {
		// The server list page is built with the empty, non-null list set here.
		GWPlatformSelf.getInstance().setServers(new ArrayList<GameServerBean>());
		Object[][] pages = { { FirstPageActivity.class, "gw_bt_login", Button.class },
				{ LoginPageActivity.class, "gw_self_et_password_login", CustomEditText.class },
				{ RegistPageActivity.class, "gw_self_et_password2_regist", CustomEditText.class },
				{ ServerListPageActivity.class, "gv_serverlist", GridView.class } };
		for (Object[] p : pages) {
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<? extends Activity>) p[0]).setup().get();
			assertTrue(p[0] + ": " + p[1], ((Class<?>) p[2]).isInstance(((BaseActivity) a).findView((String) p[1])));
		}
	}

	@Test
	public void loginChecksEmailThenPassword() {
		ActivityPattern page = openPage("login");
		CustomEditTextWhite email = (CustomEditTextWhite) page.findView("gw_account_email");
		CustomEditTextWhite pwd = (CustomEditTextWhite) page.findView("gw_input_pwd");
		// Each case moves the fault one field further. A blank email comes first, then a malformed
		// one with no dot after the @, then an empty password, so the email is checked before the
		// password.
		String[][] cases = { { " ", "secret1", "mail_not_null" }, { "a@b", "secret1", "email_format_error" },
				{ "a@b.cd", "", "password_not_null" } };
		for (String[] c : cases) {
			email.setText(c[0]);
			pwd.setText(c[1]);
			page.findView("gw_login").performClick();
			// Only the latest toast is compared, so each click must show a toast of its own.
			assertEquals(c[2], page.getText(c[2]), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void groupWithThirdOrNoPageStartsNoChildAndBackClosesIt() {
		// Both an unknown page name and a missing extra leave the group with no child, and back
		// then finishes the group itself.
		for (String page : new String[] { "third", null }) {
			Intent it = new Intent(RuntimeEnvironment.getApplication(), MainActivityGroup.class).putExtra("page", page);
			MainActivityGroup group = Robolectric.buildActivity(MainActivityGroup.class, it).setup().get();
			assertNull(page, group.getLocalActivityManager().getCurrentActivity());
			group.onBackPressed();
			assertTrue(page, group.isFinishing());
		}
	}

	@Test
	public void serverListLastLoginButtonLeavesTheTappedServerAsListed() {
		UserBean user = BeanFactory.get(CacheKey.Bean.USER, UserBean.class);
		List<GameServerBean> servers = Arrays.asList(server("1"), server("2"));
		user.setServers(servers);
		user.setLastserver(Arrays.asList(server("1")));
		ActivityPattern page = openPage("serverlist");
		GridView grid = (GridView) page.findView("gv_serverlist");
		// Selects the second server, at position 1, before the last-login button is tapped.
		grid.performItemClick(null, 1, grid.getItemIdAtPosition(1));
		page.findView("last_login_bt").performClick();
		// Clearing the bean's lists keeps these servers from later code; the assertions read the
		// local list instead.
		user.setServers(new ArrayList<GameServerBean>());
		user.setLastserver(new ArrayList<GameServerBean>());
		// The tapped bean at index 1 must still read 2 and S2, so the last-login button does not
		// overwrite the listed server.
		assertEquals("2", servers.get(1).getServer_id());
		assertEquals("S2", servers.get(1).getServer_name());
	}

	@Test
	public void serverListStartWithNoServerAsksTheServerAndCloses() throws Exception {
		UserBean user = BeanFactory.get(CacheKey.Bean.USER, UserBean.class);
		user.setServers(new ArrayList<GameServerBean>());
		user.setLastserver(new ArrayList<GameServerBean>());
		ActivityPattern page = openPage("serverlist");
		// Starts the shared PlatformServer, then passes the manifest's serverurl meta-data to
		// C.initConfig.
		AppSupport.server();
		C.initConfig(page.getPackageManager().getApplicationInfo(page.getPackageName(), PackageManager.GET_META_DATA).metaData
				.getString("serverurl"));
		// The network is turned on only now, so the request from the tap actually goes out.
		online();
		page.findView("start_game_bt").performClick();
		// the server refuses the empty choice, and the page closes
		assertTrue(AppSupport.await(() -> page.isFinishing(), 5000));
	}

	@Test
	public void serverRowReusedForAnUnflaggedServerShowsNoIcon() {
		GameServerBean fresh = server("1");
		fresh.setIs_new("1");
		GameServerAdapter adapter = new GameServerAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(fresh, server("2")));
		// With a null convertView the adapter inflates a new row. The new-server flag on the first
		// bean gives the icon a drawable.
		View row = adapter.getView(0, null, null);
		ImageView icon = (ImageView) row.findViewById(ResourceUtil.getId(row.getContext(), "gw_server_item_icon"));
		assertNotNull(icon.getDrawable());
		// Passing the same row back as convertView must return it reused. Binding server 2, which
		// has no flag, must then clear the icon.
		assertSame(row, adapter.getView(1, row, null));
		assertNull(icon.getDrawable());
	}

	@Test
	public void firstPageStaysWhenTheThirdLoginListFails() {
		online();
		String url = C.THIRD_LOGIN_URL;
		C.THIRD_LOGIN_URL = "http://127.0.0.1:1/third/providers"; // refused
		try {
			FirstPageActivity first = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
			// Reads the private progress dialog by reflection; the page is waiting while the
			// dialog shows.
			CustomProgressDialog waiting = ReflectionHelpers.getField(first, "customProgressDialog");
			// The dialog closes after the refused request and the activity is not finishing, so
			// the failure leaves the first page open.
			assertTrue(AppSupport.await(() -> !waiting.isShow(), 5000));
			assertFalse(first.isFinishing());
		} finally {
			// C.THIRD_LOGIN_URL is static, so it is put back even when an assertion fails.
			C.THIRD_LOGIN_URL = url;
		}
	}
}
