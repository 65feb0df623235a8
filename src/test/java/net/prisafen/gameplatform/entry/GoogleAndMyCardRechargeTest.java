/*
 * Runs the recharge flows end to end against the in-process PlatformServer. start() prepares the
 * device and the server and launches MGMClient. Lua entry points in JoinPlatformEnum then
 * register, log in, pick a server and ask for a recharge, which starts MainActivityGroup with a
 * "page" extra. Helpers reopen that intent in a real group, read its current child page, tap list
 * rows and dropdowns as a user would, and wait for toasts, alerts or a changed order number held
 * in BeanFactory. Assertions then read the orders the server recorded, to see what the client
 * sent.
 */
package net.prisafen.gameplatform.entry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.qeeplay.frameworks.LuaJavaBridge;

import net.prisafen.android.trivialdrivesample.util.IabHelper;
import net.prisafen.gameplatform.application.data.GooglePlayParam;
import net.prisafen.gameplatform.application.data.OrderBean;
import net.prisafen.gameplatform.application.data.PaymentModeBean;
import net.prisafen.gameplatform.application.factory.BeanFactory;
import net.prisafen.gameplatform.application.factory.CacheKey;
import net.prisafen.gameplatform.db.OrderService;
import net.prisafen.gameplatform.entry.google.GoogleRechargeActivity;
import net.prisafen.gameplatform.entry.view.CustomDropDownView;
import net.prisafen.gameplatform.entry.view.CustomEditText;

import org.gallano.MGMClient.MGMClient;
import org.gallano.MGMClient.thirdJoin.JoinPlatformEnum;

import platformserver.PlatformServer;
import support.AppSupport;

/** Google Play recharge and MyCard recharge, as Lua opens them through the running client. */
@RunWith(RobolectricTestRunner.class)
public class GoogleAndMyCardRechargeTest {

	private PlatformServer server;
	private MainActivityGroup group;

	@Before
	public void start() {
		AppSupport.device();
		server = AppSupport.server();
		Robolectric.buildActivity(MGMClient.class).setup();
	}

	/**
	 * Waits up to 10 s for the condition and fails with the given label, so a timeout names the
	 * step that stalled.
	 */
	private static void await(String what, BooleanSupplier condition) {
		assertTrue(what, AppSupport.await(condition, 10000));
	}

	/** A new user registers and logs in from Lua, picks server 1, then Lua asks for a recharge. */
	private GoogleRechargeActivity openGoogleRecharge(boolean login) {
		if (login) {
			final String released = "lua[5] released";
			// The released marker is removed first, so the wait below sees only the call made by
			// this login and not one left by an earlier test.
			LuaJavaBridge.calls.remove(released);
			// The nanoTime-based address makes each registration a new account on the shared
			// server.
			JoinPlatformEnum.toRegister("r" + System.nanoTime() + "@b.cd", "secret1", 5);
			await("login", () -> LuaJavaBridge.calls.contains(released));
			JoinPlatformEnum.updateServerTask("1");
		}
		// role7 reappears on the server's order as gameextend in the purchase test.
		JoinPlatformEnum.toRecharge(1, "MINIGAME", "role7", 9);
		Intent it = null;
		// Drains every started activity and keeps the last one, so activities started earlier in
		// the test are skipped. If none was started, it stays null and the next line fails.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			it = next;
		}
		assertEquals("GoogleRecharge", it.getStringExtra("page"));
		group = Robolectric.buildActivity(MainActivityGroup.class, it).setup().get();
		final GoogleRechargeActivity g = (GoogleRechargeActivity) current();
		// as on a device, the page's parent is the group (Play's purchase result goes there);
		// Robolectric answers getParent() from its shadow, which LocalActivityManager leaves unset
		shadowOf(g).setParent(group);
		// Waits until the product list has an adapter; the callers then read rows from that
		// adapter.
		await("product list", () -> ((ListView) g.findView("lv_items_list")).getAdapter() != null);
		return g;
	}

	/**
	 * Returns the child that the group's LocalActivityManager shows now. It changes when the flow
	 * moves on, for example to RechargeActivity after the card icon is tapped.
	 */
	private ActivityPattern current() {
		return (ActivityPattern) group.getLocalActivityManager().getCurrentActivity();
	}

	private static void tapProduct(GoogleRechargeActivity g, int row) {
		ListView lv = (ListView) g.findView("lv_items_list");
		// Builds a fresh row view for the position and clicks its ll_item child, so the row's
		// listener runs without the list being laid out.
		lv.getAdapter().getView(row, null, lv).findViewById(g.getId("ll_item")).performClick();
	}

	/** The last alert shown, not counting progress dialogs. */
	private static AlertDialog alert() {
		// Keeps overwriting found, so the last matching dialog wins. It returns null if no alert
		// has been shown since the last ShadowDialog.reset(). ProgressDialog is itself an
		// AlertDialog, which is why it is excluded by name.
		AlertDialog found = null;
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog)) {
				found = (AlertDialog) d;
			}
		}
		return found;
	}

	private static String toastAfter(Runnable action) {
		// Resetting first means the wait sees only a toast that the action caused, not one left
		// from before.
		ShadowToast.reset();
		action.run();
		await("toast", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void googleRechargeFromLuaListsProductsAndAnUnpaidPurchaseFails() {
		GoogleRechargeActivity g = openGoogleRecharge(true);
		ListView lv = (ListView) g.findView("lv_items_list");
		// There are three products. Row 1 is the 550-coin product at 4.99, the one the purchase
		// test buys as coin_550.
		assertEquals(3, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("550 游戏币", ((TextView) row.findViewById(g.getId("item_gold"))).getText().toString());
		assertEquals("4.99 美元", ((TextView) row.findViewById(g.getId("item_rmb"))).getText().toString());
		// The card-recharge icon must be visible, because openMyCard taps it to switch pages.
		assertEquals(View.VISIBLE, g.findView("iv_mycard").getVisibility());
		// an order id from the server, then Google Play answers "user canceled": nothing is paid
		assertEquals(g.getText("recharge_failed"), toastAfter(() -> tapProduct(g, 1)));
	}

	@Test
	public void aBoughtItemIsVerifiedAndReportedThenKeptUntilConsumedOnTheNextVisit() throws Exception {
		GoogleRechargeActivity g = openGoogleRecharge(true);
		String gpa = "GPA.test." + System.nanoTime();
		// Sets the purchase that the helper hands back next: product coin_550 and a unique
		// transaction id, by which the stored row is looked up later.
		IabHelper.setTestPurchase("coin_550", gpa);
		// Clears earlier dialogs so that alert() sees only the result of this purchase.
		ShadowDialog.reset();
		tapProduct(g, 1);
		// the server has no payment for the order: the report is refused and the screen says so
		await("alert", () -> alert() != null);
		assertEquals(g.getText("consume_failed"), shadowOf(alert()).getMessage().toString());
		GooglePlayParam kept = new OrderService(g).findParamByOrderId(gpa);
		// The stored order field is Base64 text of a JSON object. Its local_order_id is the
		// server's order number, which ties the Play purchase to the server order.
		JSONObject order = new JSONObject(new String(Base64.decode(kept.getOrder(), Base64.DEFAULT)));
		PlatformServer.Order o = server.getOrder(order.getString("local_order_id"));
		assertEquals("coin_550", o.product);
		assertEquals("4.99", o.amount);
		assertEquals("1", o.serverid);
		assertEquals("role7", o.gameextend);
		assertEquals("1", o.status);
		// still owned and stored: the next visit resends the stored report and consumes the item
		o.product = null;
		// Dismisses the alert through its neutral button before the recharge page is reopened.
		alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Reopens the recharge without a new login, still as the account logged in above.
		openGoogleRecharge(false);
		// The stored row is gone once the item is consumed, so its absence marks the consumption.
		await("consumed", () -> new OrderService(g).findParamByOrderId(gpa) == null);
		await("resent", () -> "coin_550".equals(o.product));
	}

	@Test
	public void withoutNetworkTheRechargeScreenDoesNotOpen() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// A null active network makes the client see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		Application app = RuntimeEnvironment.getApplication();
		// Empties the started-activity queue, so the final assertNull checks only what toRecharge
		// did.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		String toast = toastAfter(() -> JoinPlatformEnum.toRecharge(1, "MINIGAME", "role7", 9));
		// The expected text is looked up by name, through getIdentifier, from the app's
		// network_error string resource.
		assertEquals(app.getString(app.getResources().getIdentifier("network_error", "string", app.getPackageName())), toast);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private RechargeActivity openMyCard() {
		GoogleRechargeActivity g = openGoogleRecharge(true);
		g.findView("iv_mycard").performClick();
		final RechargeActivity r = (RechargeActivity) current();
		// Waits for the submit button to become enabled before any field is filled in.
		await("order form", () -> r.findView("bt_submit").isEnabled());
		return r;
	}

	private static String orderNumber() {
		// The order bean cached under CacheKey.Bean.ORDER holds the number of the latest order.
		// Comparing that number before and after a submit detects that a new order was created.
		return BeanFactory.get(CacheKey.Bean.ORDER, OrderBean.class).getOrder_number();
	}

	@Test
	public void myCardFromGoogleScreenSubmitsACardOrderThatStaysUnpaid() {
		final RechargeActivity r = openMyCard();
		// With both fields empty, the card number message is the one shown.
		assertEquals(r.getText("gw_cardNum_empty_notice"), toastAfter(() -> r.findView("bt_submit").performClick()));
		((CustomEditText) r.findView("et_card_number")).setText("MC12345678");
		((CustomEditText) r.findView("et_card_password")).setText("PW87654321");
		final String before = orderNumber();
		ShadowDialog.reset();
		r.findView("bt_submit").performClick();
		// A new, non-null order number shows that the server accepted the card order.
		await("order", () -> orderNumber() != null && !orderNumber().equals(before));
		PlatformServer.Order o = server.getOrder(orderNumber());
		assertEquals("MC12345678", o.cardno);
		assertEquals("1", o.serverid);
		assertEquals("1", o.status);
		// the result query answers "not paid yet" (waiting): no result dialog
		AppSupport.await(() -> false, 500);
		assertNull(alert());
	}

	@Test
	public void cardChecksShowTheFirstFaultOnly() {
		final RechargeActivity r = openMyCard();
		CustomEditText no = (CustomEditText) r.findView("et_card_number"), pw = (CustomEditText) r.findView("et_card_password");
		// Each row holds a number, a password and the expected message key. An empty password is
		// reported before the characters of the number are checked, and a hyphen counts like a
		// Chinese character. A 5-character number and a 23-character password both give the
		// number-incorrect message.
		String[][] cases = { { "MC12345678", "", "gw_cardPwd_empty_notice" }, { "MC1234卡5678", "PW87654321", "gw_cardNum_chinese_notice" },
				{ "MC1234-5678", "PW87654321", "gw_cardNum_chinese_notice" }, { "MC12345678", "PW 87654321", "gw_cardPwd_chinese_notice" },
				{ "MC123", "PW87654321", "gw_cardNum_incorrect_notice" }, { "MC12345678", "PW123456789012345678901", "gw_cardNum_incorrect_notice" } };
		for (String[] c : cases) {
			no.setText(c[0]);
			pw.setText(c[1]);
			assertEquals(c[0] + "/" + c[1], r.getText(c[2]), toastAfter(() -> r.findView("bt_submit").performClick()));
		}
	}

	private static void tapChannel(RechargeActivity r, String name) {
		ListView modes = (ListView) r.findView("lv_payment_mode");
		for (int i = 0; i < modes.getAdapter().getCount(); i++) {
			// Each payment-mode row holds a gv_channel grid. Rows and cells are built fresh from
			// the adapters, so the click goes to the cell's own listener.
			AdapterView<?> grid = (AdapterView<?>) modes.getAdapter().getView(i, null, modes).findViewById(r.getId("gv_channel"));
			for (int j = 0; j < grid.getAdapter().getCount(); j++) {
				View cell = grid.getAdapter().getView(j, null, grid);
				if (name.equals(((TextView) cell.findViewById(r.getId("channel_name"))).getText().toString())) {
					cell.performClick();
					return;
				}
			}
		}
		// Reached only when no cell in any mode bears the name.
		fail("no channel " + name);
	}

	@Test
	public void aCardOrderIsSentForThePickedCardChannelWhereverTheListPutsIt() {
		final RechargeActivity r = openMyCard();
		// a payment list that names the card channel second
		ListView modes = (ListView) r.findView("lv_payment_mode");
		// Swaps the first two channels of mode 0 in place in the list the adapter holds. The card
		// channel then sits second, while the test still picks it by name.
		Collections.swap(((PaymentModeBean) modes.getAdapter().getItem(0)).getChannels(), 0, 1);
		tapChannel(r, "MyCard 点卡");
		((CustomEditText) r.findView("et_card_number")).setText("MC12345678");
		((CustomEditText) r.findView("et_card_password")).setText("PW87654321");
		PlatformServer.Order o = server.getOrder(submit(r));
		// The order carries channelid 11 even though the channel now sits second, so the id comes
		// from the picked channel and not from its position.
		assertEquals("11", o.channelid);
		assertEquals("MC12345678", o.cardno);
	}

	@Test
	public void onlyThePickedChannelOfThePickedModeIsMarked() {
		final RechargeActivity r = openMyCard();
		tapChannel(r, "MyCard 小额付费");
		ListView modes = (ListView) r.findView("lv_payment_mode");
		for (int i = 0; i < modes.getAdapter().getCount(); i++) {
			AdapterView<?> grid = (AdapterView<?>) modes.getAdapter().getView(i, null, modes).findViewById(r.getId("gv_channel"));
			for (int j = 0; j < grid.getAdapter().getCount(); j++) {
				View mark = grid.getAdapter().getView(j, null, grid).findViewById(r.getId("iv_select_icon"));
				// Only mode 0, cell 1 (the channel tapped above) may show its mark; every other
				// cell's icon must be hidden.
				assertEquals(i + "/" + j, i == 0 && j == 1, mark.getVisibility() == View.VISIBLE);
			}
		}
	}

	/** Picks item n of a dropdown as the user does: tap its arrow, then the item. */
	private static String pick(RechargeActivity r, String dropdown, int n) {
		CustomDropDownView d = (CustomDropDownView) r.findView(dropdown);
		// Tapping the arrow shows an alert that lists the choices. clickOnItem picks index n, and
		// the chosen label is read back from the dropdown's text.
		d.getDropdown().performClick();
		shadowOf(alert()).clickOnItem(n);
		return d.getSelect_text().getText().toString();
	}

	private static String submit(RechargeActivity r) {
		final String before = orderNumber();
		r.findView("bt_submit").performClick();
		await("order", () -> orderNumber() != null && !orderNumber().equals(before));
		return orderNumber();
	}

	@Test
	public void billingOrdersPayForThePickedPointAndTheSecureChannelIsRefused() {
		final RechargeActivity r = openMyCard();
		// Tapping the channel named 网银支付 answers only with a "not supported" toast.
		assertEquals("暂不支持此支付渠道", toastAfter(() -> tapChannel(r, "网银支付")));
		tapChannel(r, "MyCard 小额付费");
		final TextView product = ((CustomDropDownView) r.findView("et_money_select")).getSelect_text();
		// Waits until the first billing point is shown, so that pick() chooses from items already
		// loaded.
		await("billing points", () -> "小额付费 50点".equals(product.getText().toString()));
		assertEquals("小额付费 150点", pick(r, "et_money_select", 1));
		assertEquals("150点(优惠)", pick(r, "et_method_select", 1));
		PlatformServer.Order o = server.getOrder(submit(r));
		// Picking 150 points sends B150 as cardno and 150 as amount, so a billing order carries
		// its point code in the card number field.
		assertEquals("B150", o.cardno);
		assertEquals("150", o.amount);
	}

	@Test
	public void serviceOrderOpensThePaymentPageWhoseReturnShowsTheResult() {
		final RechargeActivity r = openMyCard();
		tapChannel(r, "MyCard 会员");
		final TextView amount = ((CustomDropDownView) r.findView("et_money_select")).getSelect_text();
		await("amounts", () -> "150 人民币 = 1500 游戏币".equals(amount.getText().toString()));
		assertEquals("300 人民币 = 3000 游戏币", pick(r, "et_money_select", 1));
		ShadowDialog.reset();
		String number = submit(r);
		assertEquals("300", server.getOrder(number).amount);
		// After the service order is submitted, a CustomThirdDialog opens whose WebView has loaded
		// the server's pay URL for that order number.
		await("payment page", () -> ShadowDialog.getLatestDialog() instanceof CustomThirdDialog);
		WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(r.getId("gw_third_webview"));
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/order/pay?orderid=" + number));
		// paid on the page (only a test can), then its return link is caught and the result queried
		server.markPaid(number);
		// Calls the dialog's WebViewClient directly with a return URL that carries the order
		// number; nothing is loaded in the WebView.
		shadowOf(page).getWebViewClient().onPageStarted(page, "http://miniapp.mobile.example/recharge_res.php?orderid=" + number, null);
		await("result", () -> alert() != null);
		TextView result = (TextView) alert().findViewById(r.getId("tv_third_result"));
		assertEquals(r.getText("gw_third_result_success"), result.getText().toString());
	}
}
