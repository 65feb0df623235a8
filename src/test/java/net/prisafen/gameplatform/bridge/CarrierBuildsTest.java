/*
 * Runs the carrier builds of the app under Robolectric against the test server from AppSupport:
 * each test writes a carrier name into the package's "online" meta-data, builds MGMClient, and
 * opens the landscape pop-up login through GWPlatform. The helpers drive PopupWindowManager's
 * windows by reading its private fields named "mPopupWindow_" plus a window name, such as
 * firstPage, regist or accountList. Logins reach the logins list through the listener given in
 * open(). Recharge tests then build MainActivityGroup from the intent that rechargeByGoogle
 * starts, and check the SMS, EgameFee call or toast, and the order the server recorded. The @After
 * step resets the shared singletons and globals, so later tests start from the default platform in
 * portrait.
 */
package net.prisafen.gameplatform.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import com.egame.webfee.EgameFee;
import com.zalritra.appframework.utils.MD5Util;
import com.zalritra.appframework.utils.ResourceUtil;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.gallano.MGMClient.MGMClient;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import net.prisafen.gameplatform.GWGlobalData;
import net.prisafen.gameplatform.application.data.DataManager;
import net.prisafen.gameplatform.application.data.GameServerBean;
import net.prisafen.gameplatform.application.data.LoginResult;
import net.prisafen.gameplatform.bridge.db.AccountService;
import net.prisafen.gameplatform.bridge.impl.GWPlatform;
import net.prisafen.gameplatform.entry.ActivityPattern;
import net.prisafen.gameplatform.entry.MainActivityGroup;
import net.prisafen.gameplatform.entry.RechargeCMCCActivity;
import net.prisafen.gameplatform.entry.RechargeCMCCMMActivity;
import net.prisafen.gameplatform.entry.RechargeCTActivity;
import net.prisafen.gameplatform.entry.view.CustomEditText;
import net.prisafen.gameplatform.util.C;
import net.prisafen.gameplatform.util.SPHelper;
import support.AppSupport;

/** The carrier builds (online mobile.cmcc / cmct / cmccmm): the landscape pop-up login flow and the carrier recharge screens. */
@RunWith(RobolectricTestRunner.class)
public class CarrierBuildsTest {

	/**
	 * Password for every account made here: device() registers it on the server as its MD5, and
	 * the UI tests type it in plain.
	 */
	private static final String PWD = "secret1";
	/**
	 * A singleton shared with the flow under test; the helpers reach its pop-ups by reflection.
	 */
	private final PopupWindowManager pwm = PopupWindowManager.getInstance();
	/**
	 * The login listener adds one entry per login; loggedIn() waits for the first entry and reads
	 * only that one.
	 */
	private final List<LoginResult> logins = new ArrayList<LoginResult>();
	private MGMClient act;

	@Before
	public void setUp() {
		// Runs before every test, so each test starts from AppSupport's device and server setup.
		AppSupport.device();
		AppSupport.server();
	}

	@After
	public void backToGoogle() {
		// GWPlatform is a singleton: later tests start from the manifest's own platform
		ReflectionHelpers.setField(GWPlatform.getInstance(), "platform", net.prisafen.gameplatform.bridge2.GWPlatformSelf.getInstance());
		// start() and open() change these globals, and other test classes expect the manifest's
		// values.
		GWGlobalData.sOnline = "mobile.google";
		GWGlobalData.isOrientationLand = false;
	}

	/**
	 * Robolectric's own meta-data bundle for the installed package, so putString on it changes
	 * what the app reads afterwards.
	 */
	private static Bundle meta() {
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
	}

	/**
	 * Sends a form body as a POST, because setDoOutput is set, to the "serverurl" meta-data value
	 * plus path, and returns the reply as UTF-8 text.
	 */
	private static String post(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(meta().getString("serverurl") + path).openConnection();
		c.setDoOutput(true);
		OutputStream os = c.getOutputStream();
		os.write(body.getBytes("UTF-8"));
		os.close();
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** A device new to the server; with an account, one registered from it (so the login window offers it in its account list). */
	private static String device(boolean account) throws Exception {
		// nanoTime makes the server see a new device in each test, and makes the e-mail unique on
		// the shared server.
		String id = "dev" + System.nanoTime(), mail = id + "@mail.cn";
		// The same id goes into ANDROID_ID and the guest login's "wlan" field, so the device the
		// app reports is the one the server already knows.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
		post("guest/login", "wlan=" + id);
		if (account)
			post("user/register", "username=" + mail + "&password=" + MD5Util.encode(PWD));
		return mail;
	}

	/**
	 * The meta-data is set before the activity is built, so MGMClient starts up as that carrier
	 * build.
	 */
	private void start(String online) {
		meta().putString("online", online);
		act = Robolectric.buildActivity(MGMClient.class).setup().get();
	}

	/** Opens the landscape login window; window: the pop-up it shows first. */
	private void open(boolean showServer, String window) {
		// The carrier flow here is the landscape pop-up one; window names such as "accountList"
		// are the suffixes of PopupWindowManager's field names.
		GWPlatform.getInstance().setOrientation(true);
		GWPlatform.getInstance().openLoginWindow(act, showServer, logins::add);
		// Fails with the window name as its message if that pop-up is not showing within 5
		// seconds.
		assertTrue(window, AppSupport.await(() -> showing(window), 5000));
	}

	private boolean showing(String window) {
		// Null means the window was never created; a created but dismissed window gives false.
		PopupWindow w = ReflectionHelpers.getField(pwm, "mPopupWindow_" + window);
		return w != null && w.isShowing();
	}

	private View view(String window, String id) {
		PopupWindow w = ReflectionHelpers.getField(pwm, "mPopupWindow_" + window);
		// The id is resolved by its resource name through ResourceUtil, within the window's
		// content view.
		return w.getContentView().findViewById(ResourceUtil.getId(act, id));
	}

	private void click(String window, String id) {
		view(window, id).performClick();
		// Idling the main looper runs the tasks the click posted, such as opening the next window
		// or showing a toast, before the next step looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void type(String window, String id, String text) {
		((CustomEditText) view(window, id)).setText(text);
	}

	private String text(String name) {
		return act.getString(ResourceUtil.getStringId(act, name));
	}

	private void toast(String name) {
		// Compares the latest toast with the string resource of that name, and uses the name as
		// the failure message.
		assertEquals(name, text(name), ShadowToast.getTextOfLatestToast());
	}

	/** Answers the alert the flow shows (not its loading spinner). */
	private void dialogButton(int which) {
		// ProgressDialog is a subclass of AlertDialog, so without this check the latest dialog
		// could be the spinner instead of the question.
		assertTrue(AppSupport.await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && !(d instanceof ProgressDialog) && d.isShowing();
		}, 5000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Object loggedIn(String field) {
		// Waits up to 5 seconds for the listener and then reads a private field of the first
		// result only.
		assertTrue("login", AppSupport.await(() -> !logins.isEmpty(), 5000));
		return ReflectionHelpers.getField(logins.get(0), field);
	}

	private ActivityPattern rechargePage(Class<?> page) {
		// "order1" ends up as the order's gameuserid on the server, which the recharge tests
		// check.
		GWPlatform.getInstance().rechargeByGoogle(act, "ext1", "order1", "ext1"); // as JoinPlatformEnum.toRecharge does
		// The recharge call starts an activity instead of showing it, so the test builds
		// MainActivityGroup from that intent.
		Intent it = shadowOf(act).getNextStartedActivity();
		Robolectric.buildActivity(MainActivityGroup.class, it).setup();
		// MainActivityGroup.group is static; the recharge page is the group's current child
		// activity.
		ActivityPattern p = (ActivityPattern) MainActivityGroup.group.getLocalActivityManager().getCurrentActivity();
		assertEquals(page, p.getClass());
		return p;
	}

	private static void tapRow(ListView lv, int row) {
		// The adapter fills once its items load, so the test waits until the row exists.
		assertTrue(AppSupport.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > row, 5000));
		// Asks the adapter for a new view of the row and clicks its "ll_item" child, so the row
		// does not need to be laid out on screen.
		View v = lv.getAdapter().getView(row, null, lv);
		((View) v.findViewById(ResourceUtil.getId(lv.getContext(), "ll_item"))).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cmccRegistersLogsInAndRechargesBySms() throws Exception {
		// No account on this device, so the window opens on firstPage rather than on the account
		// list.
		device(false);
		start("mobile.cmcc");
		open(false, "firstPage");
		click("firstPage", "gw_bt_regist");
		// The regist window's back button returns to firstPage.
		click("regist", "gw_bt_back");
		assertTrue(showing("firstPage"));
		click("firstPage", "gw_bt_regist");
		assertTrue(showing("regist"));
		// Password without e-mail is refused with the mail_not_null toast, and the window stays
		// open.
		type("regist", "gw_self_et_password_regist", PWD);
		click("regist", "gw_bt_regist");
		toast("mail_not_null");
		type("regist", "gw_self_et_email_regist", "r" + System.nanoTime() + "@mail.cn");
		click("regist", "gw_bt_regist");
		// Result 0 means success; registering logs in at once and closes the regist window.
		assertEquals(0, loggedIn("result"));
		assertNotNull(loggedIn("userId"));
		assertFalse(showing("regist"));

		ActivityPattern page = rechargePage(RechargeCMCCActivity.class);
		tapRow((ListView) page.findView("lv_items_list"), 0);
		// The positive button confirms the SMS purchase of row 0; the SMS is then sent in the
		// background, which is why the test waits for it.
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppSupport.await(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null, 5000));
		TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// Sent to C.CMCC_PHONE with a fixed prefix; the order number is in the last 16 characters
		// of the text.
		assertEquals(C.CMCC_PHONE, sms.getDestinationAddress());
		assertTrue(sms.getText(), sms.getText().startsWith("12701001601001000010010001"));
		// Going through Long drops the leading zeros of the field, e.g. "0000000000000042" becomes
		// "42", the id the server knows.
		String order = String.valueOf(Long.parseLong(sms.getText().substring(sms.getText().length() - 16)));
		assertEquals("order1", AppSupport.server().getOrder(order).gameuserid);
		// The server has the order with status "1" and the game user id given to the recharge
		// call.
		assertEquals("1", AppSupport.server().getOrder(order).status);
	}

	@Test
	public void cmctLogsInAndItsTelecomPaymentStaysUnpaid() throws Exception {
		// A registered account on the device makes the window open on accountList.
		String mail = device(true);
		start("mobile.cmct");
		open(false, "accountList");
		// tv_other_login switches from the account list to the typed login.
		click("accountList", "tv_other_login");
		type("login", "gw_self_et_email_login", mail);
		type("login", "gw_self_et_password_login", "wrong12");
		click("login", "gw_bt_login");
		// A wrong password gives the password_error_text toast; the window stays open and keeps
		// the e-mail typed in.
		assertTrue(AppSupport.await(() -> text("password_error_text").equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(showing("login"));
		assertEquals(mail, ((CustomEditText) view("login", "gw_self_et_email_login")).getText());
		type("login", "gw_self_et_password_login", PWD);
		click("login", "gw_bt_login");
		assertEquals(0, loggedIn("result"));

		ActivityPattern page = rechargePage(RechargeCTActivity.class);
		// autolist fills in the background, so mode_confirm_bt is pressed only once it has
		// entries.
		assertTrue(AppSupport.await(() -> ReflectionHelpers.<List<?>> getField(page, "autolist").size() > 0, 5000));
		page.findView("mode_confirm_bt").performClick();
		assertEquals(3, ((ListView) page.findView("lv_amountlist")).getAdapter().getCount()); // the "auto" amounts 5, 10, 20
		page.findView("amount_confirm_bt").performClick();
		// EgameFee.calls records each call as a space-separated string; the test waits until the
		// latest one is a "pay".
		assertTrue(AppSupport.await(() -> EgameFee.calls.get(EgameFee.calls.size() - 1).startsWith("pay "), 5000));
		String[] pay = EgameFee.calls.get(EgameFee.calls.size() - 1).split(" ");
		// A call recorded as "pay <order> 5 -> unpaid" splits into pay[1] as the order and
		// pay[2..4] as "5", "->", "unpaid".
		assertEquals("5 -> unpaid", pay[2] + " " + pay[3] + " " + pay[4]);
		// The order exists on the server with status "1" even though the telecom payment stayed
		// unpaid.
		assertEquals("1", AppSupport.server().getOrder(pay[1]).status);
		assertEquals("order1", AppSupport.server().getOrder(pay[1]).gameuserid);
	}

	@Test
	public void guestLogsInWithoutAnAccount() throws Exception {
		device(true);
		start("mobile.cmccmm");
		open(false, "accountList");
		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so the test can put it back after the offline attempt.
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network the visitor button only shows network_error and logs nobody in.
		shadowOf(cm).setActiveNetworkInfo(null);
		click("accountList", "tv_visitors");
		toast("network_error");
		shadowOf(cm).setActiveNetworkInfo(net);
		click("accountList", "tv_visitors");
		// a new guest: the window offers to bind an e-mail; "cancel" plays as the guest
		dialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, loggedIn("result"));
		assertFalse(showing("accountList"));
	}

	@Test
	public void guestBindsAnEmail() throws Exception {
		device(true);
		start("mobile.cmcc");
		open(false, "accountList");
		click("accountList", "tv_visitors");
		// The positive answer chooses to bind an e-mail, which opens the improveAccount window.
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(showing("improveAccount"));
		type("improveAccount", "gw_self_improve_password", PWD);
		click("improveAccount", "gw_bind");
		// Binding without an e-mail is refused before any request is made.
		toast("mail_not_null");
		String mail = "b" + System.nanoTime() + "@mail.cn";
		type("improveAccount", "gw_self_improve_account", mail);
		click("improveAccount", "gw_bind");
		assertEquals(0, loggedIn("result"));
		// The bound e-mail and password now log in on the server directly; "state":0 is success.
		assertTrue(post("user/login", "username=" + mail + "&password=" + MD5Util.encode(PWD)).contains("\"state\":0"));
	}

	@Test
	public void findPasswordInThreeSteps() throws Exception {
		String mail = device(true);
		start("mobile.cmct");
		open(false, "accountList");
		click("accountList", "tv_other_login");
		click("login", "gw_tv_find_password");
		assertTrue(showing("findPassword"));
		type("findPassword", "gw_findPWD_account_email", mail);
		// One button drives all three steps; the indicator reads 6 once the code has been sent and
		// 7 once the code is accepted.
		click("findPassword", "gw_findPWD_getCode");
		assertTrue(AppSupport.await(() -> pwm.getIndicator() == 6, 5000));
		// In the second step the same e-mail field takes the code.
		type("findPassword", "gw_findPWD_account_email", "000000");
		click("findPassword", "gw_findPWD_getCode");
		// A wrong code gives this toast, and the indicator stays at 6.
		assertTrue(AppSupport.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The code is the one the test server generated for this e-mail.
		type("findPassword", "gw_findPWD_account_email", AppSupport.server().getRecoveryCode(mail));
		click("findPassword", "gw_findPWD_getCode");
		assertTrue(AppSupport.await(() -> pwm.getIndicator() == 7, 5000));
		type("findPassword", "gw_self_input_password_new", "newpass1");
		type("findPassword", "gw_self_input_password_repeat", "newpass1");
		// The third press saves the new password and logs in with it.
		click("findPassword", "gw_findPWD_getCode");
		assertEquals(0, loggedIn("result"));
		// The server now accepts the new password.
		assertTrue(post("user/login", "username=" + mail + "&password=" + MD5Util.encode("newpass1")).contains("\"state\":0"));
	}

	@Test
	public void accountListLogsInWithTheSavedPassword() throws Exception {
		String mail = device(true);
		start("mobile.cmcc");
		// The saved password is stale, so the account-list login fails on the server.
		new AccountService(act).addContact(mail, "oldpass1"); // saved before the password changed elsewhere
		open(false, "accountList");
		assertEquals(mail, ((ListView) view("accountList", "lv_account_list")).getAdapter().getItem(0));
		click("accountList", "bt_login");
		// The alert offers to log in again; its positive button opens the login window with the
		// e-mail filled in.
		dialogButton(DialogInterface.BUTTON_POSITIVE); // log in again by hand
		assertTrue(showing("login"));
		assertEquals(mail, ((CustomEditText) view("login", "gw_self_et_email_login")).getText());
		type("login", "gw_self_et_password_login", PWD);
		click("login", "gw_bt_login");
		assertEquals(0, loggedIn("result"));
		// After the manual login, AccountService holds the password that was typed.
		assertEquals(PWD, new AccountService(act).findPswByAcc(mail));
	}

	@Test
	public void savedAccountStaysInTheAppsOwnStorage() throws Exception {
		start("mobile.cmcc");
		new AccountService(act).addContact("s" + System.nanoTime() + "@mail.cn", PWD);
		// AccountService's store is the app's own accls.db database, not a file in external
		// storage.
		assertTrue(act.getDatabasePath("accls.db").exists());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "gameplatform/accls.db").exists());
	}

	@Test
	public void autoLoginWithNoGameAccountOffersTheLoginInsteadInEitherOrientation() throws Exception {
		device(false);
		start("mobile.cmcc");
		open(false, "firstPage");
		// the check-login reply: this device played the game ("1"), but its game account list is empty
		SPHelper.putValue(act, "autologin", "1");
		ReflectionHelpers.setField(DataManager.getInstance(), "loginGameMailList", new ArrayList<Object>());
		// The callback that handles the check-login reply is taken from GWPlatformSelf's private
		// field.
		GWHandlerCallback flow = ReflectionHelpers.getField(GWPlatformSelf.getInstance(), "handlerCallback");
		pwm.closePopupWindow(1);
		flow.checkLogin("1");
		// In landscape the reply opens a login pop-up, either firstPage or accountList.
		assertTrue(AppSupport.await(() -> showing("firstPage") || showing("accountList"), 5000));
		GWGlobalData.isOrientationLand = false;
		// Drains the activities already started, so the next one read must come from the portrait
		// checkLogin.
		while (shadowOf(act).getNextStartedActivity() != null) {
		}
		flow.checkLogin("1");
		// In portrait the same reply starts MainActivityGroup instead of a pop-up.
		assertEquals(MainActivityGroup.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void serverGridEntersTheChosenServer() throws Exception {
		String mail = device(true);
		start("mobile.cmccmm");
		new AccountService(act).addContact(mail, PWD);
		// showServer true: after login the window goes on to serverList.
		open(true, "accountList");
		click("accountList", "bt_login");
		assertTrue(AppSupport.await(() -> showing("serverList"), 5000));
		GridView grid = (GridView) view("serverList", "gv_serverlist");
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(null, 2, 2); // S3 is under maintenance: not taken
		// The click on the maintenance server left the selection on server id 1.
		assertEquals("1", pwm.getSelectServer().getServer_id());
		// Position 1 is the server with id "2", which the LoginResult and broadcast then carry.
		grid.performItemClick(null, 1, 1);
		click("serverList", "start_game_bt");
		assertEquals("2", loggedIn("serverId"));
		assertEquals(0, loggedIn("result"));
		// The login is also broadcast, with the LoginResult as a serializable extra.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent login = sent.get(sent.size() - 1);
		assertEquals("net.prisafen.gameplatform.broadcast.login", login.getAction());
		assertEquals("2", ReflectionHelpers.getField(login.getSerializableExtra("LoginResult"), "serverId"));
		assertFalse(showing("serverList"));
	}

	@Test
	public void lastServerButtonLeavesTheGridServersAsTheyAre() throws Exception {
		String mail = device(true);
		// Logs in on the server directly to get a session for the addserver call.
		String session = new JSONObject(post("user/login", "username=" + mail + "&password=" + MD5Util.encode(PWD)))
				.getJSONObject("data").getString("session");
		post("game/addserver", "session=" + session + "&serverid=2"); // S2 played before
		start("mobile.cmcc");
		new AccountService(act).addContact(mail, PWD);
		open(true, "accountList");
		click("accountList", "bt_login");
		assertTrue(AppSupport.await(() -> showing("serverList"), 5000));
		GridView grid = (GridView) view("serverList", "gv_serverlist");
		grid.performItemClick(null, 0, 0);
		click("serverList", "last_login_bt");
		// last_login_bt selects the server played before, id "2", replacing the grid pick at
		// position 0.
		assertEquals("2", pwm.getSelectServer().getServer_id());
		// The grid item at position 0 keeps its name after the button.
		assertEquals("S1 晨曦", ((GameServerBean) grid.getAdapter().getItem(0)).getServer_name());
	}

	@Test
	public void mobileMarketItemsStayUnpaid() throws Exception {
		start("mobile.cmccmm");
		ActivityPattern page = rechargePage(RechargeCMCCMMActivity.class);
		// Row 1 goes through Purchase; the unpaid order shows as a toast with ORDER_UNPAID's
		// reason text.
		tapRow((ListView) page.findView("lv_items_list"), 1);
		assertTrue(AppSupport.await(() -> Purchase.getReason(OnPurchaseListener.ORDER_UNPAID).equals(ShadowToast.getTextOfLatestToast()), 5000));
	}
}
