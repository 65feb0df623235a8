/*
 * Exercises the user center end to end against PlatformServer, reusing LoginWindowTest's helpers
 * to register, post raw requests, reach the next activity, type into fields and wait for toasts.
 * startGame launches the host activity. Each test then either logs in through the login window's
 * stored auto-login or builds a guest from raw posts. It then opens the center through
 * GWPlatform.openUserCenter and follows the pages as the current child of MainActivityGroup.group.
 * results collects login callbacks and exits counts gameExit calls, so later steps can tell that a
 * new callback arrived.
 */
package net.prisafen.gameplatform.entry;

import static net.prisafen.gameplatform.bridge2.LoginWindowTest.awaitToast;
import static net.prisafen.gameplatform.bridge2.LoginWindowTest.next;
import static net.prisafen.gameplatform.bridge2.LoginWindowTest.post;
import static net.prisafen.gameplatform.bridge2.LoginWindowTest.registerOnServer;
import static net.prisafen.gameplatform.bridge2.LoginWindowTest.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import net.prisafen.gameplatform.application.data.LoginResult;
import net.prisafen.gameplatform.bridge.IOnGameExitListener;
import net.prisafen.gameplatform.bridge.db.AccountService;
import net.prisafen.gameplatform.bridge.IOnLoginListener;
import net.prisafen.gameplatform.bridge.impl.GWPlatform;
import net.prisafen.gameplatform.application.data.DataManager;
import net.prisafen.gameplatform.application.data.UserBean;
import net.prisafen.gameplatform.application.factory.BeanFactory;
import net.prisafen.gameplatform.application.factory.CacheKey;
import net.prisafen.gameplatform.util.C;
import net.prisafen.gameplatform.util.RequestParamUtil;
import net.prisafen.gameplatform.util.SPHelper;
import platformserver.PlatformServer;
import support.AppSupport;

/** The user center GWPlatform.openUserCenter opens, and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	private final List<LoginResult> results = new ArrayList<LoginResult>();
	private final IOnLoginListener listener = new IOnLoginListener() {
		public void onLogin(LoginResult r) {
			results.add(r);
		}
	};
	private int exits;
	private Activity game;

	@Before
	public void startGame() {
		game = AppSupport.startGame();
	}

	/** Logs a new account in through the login window's auto-login, then opens the user center. */
	private String loginAndOpenCenter(String pwd) throws Exception {
		// registerOnServer creates the account. The three SPHelper values make the login window
		// sign in by itself, which the wait on results confirms.
		String mail = registerOnServer(pwd);
		SPHelper.putValue(game, "gw_account", mail);
		SPHelper.putValue(game, "gw_pwd", pwd);
		SPHelper.putValue(game, "gw_autologin", true);
		GWPlatform.getInstance().openLoginWindow(game, listener);
		assertTrue(AppSupport.await(() -> results.size() == 1, 5000));
		openCenter();
		return mail;
	}

	private void openCenter() {
		GWPlatform.getInstance().openUserCenter(game, new IOnGameExitListener() {
			public void gameExit() {
				exits++;
			}
		});
		next(MainActivityGroup.class);
	}

	private static ActivityPattern page() {
		return (ActivityPattern) MainActivityGroup.group.getLocalActivityManager().getCurrentActivity();
	}

	private static ActivityPattern awaitPage(Class<?> cls) {
		// Waits up to 5 s for the current page to have the class. The assertion after it makes a
		// timeout fail with the class actually shown.
		AppSupport.await(() -> cls.isInstance(page()), 5000);
		assertEquals(cls, page().getClass());
		return page();
	}

	@Test
	public void changePasswordHistoryHelpThenSwitchAccount() throws Exception {
		String mail = loginAndOpenCenter("secret1");
		ActivityPattern center = awaitPage(UserCenterActivity.class);
		assertEquals(mail, ((TextView) center.findView("gw_tv_account")).getText().toString());

		center.findView("gw_tv_change_password").performClick();
		ActivityPattern change = awaitPage(ChangePasswordActivity.class);
		// The first submit uses a wrong current password and must end with the refusal toast; only
		// the retry with secret1 returns to the center.
		type(change, "gw_et_pwd_current", "secret9");
		type(change, "gw_et_pwd_new", "secret2");
		type(change, "gw_et_pwd_confirm", "secret2");
		change.findView("gw_bt_submit").performClick();
		awaitToast("原密码错误");
		type(change, "gw_et_pwd_current", "secret1");
		change.findView("gw_bt_submit").performClick();
		center = awaitPage(UserCenterActivity.class);
		// the login window's auto-login now uses the new password
		GWPlatform.getInstance().openLoginWindow(game, listener);
		assertTrue(AppSupport.await(() -> results.size() == 2, 5000));

		center.findView("gw_tv_recharge_history").performClick();
		ActivityPattern history = awaitPage(RechargeHistoryActivity.class);
		assertEquals(mail, ((TextView) history.findView("gw_tv_account")).getText().toString());
		// A new account has no orders, so the history shows the no-data toast.
		awaitToast(history.getText("temp_havenot_data"));
		history.onBackPressed();
		center = awaitPage(UserCenterActivity.class);

		center.findView("gw_tv_recharge_help").performClick();
		ActivityPattern help = awaitPage(RechargeHelpActivity.class);
		ExpandableListView faq = (ExpandableListView) help.findView("gw_exlv");
		// After {1,1} the rows read group 0, group 1, the single child of group 1, group 2, so
		// position 3 is group 2. Opening group 2 closes group 1, which puts group 2 back at
		// position 2. Clicking it there closes it, so no group stays open (-1).
		int[][] clicks = { { 1, 1 }, { 3, 2 }, { 2, -1 } }; // list position -> the one open group after it
		for (int[] c : clicks) {
			faq.performItemClick(null, c[0], 0);
			for (int g = 0; g < faq.getExpandableListAdapter().getGroupCount(); g++) {
				assertEquals(g == c[1], faq.isGroupExpanded(g));
			}
		}
		help.findView("gw_bt_back").performClick();
		center = awaitPage(UserCenterActivity.class);

		// A single tap calls gameExit once, sends the logout broadcast, empties the saved session
		// and finishes the center.
		center.findView("gw_tv_switch_account").performClick();
		assertEquals(1, exits);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("net.prisafen.gameplatform.broadcast.logout", sent.get(sent.size() - 1).getAction());
		assertEquals("", SPHelper.getValue(game, "session"));
		assertTrue(center.isFinishing());
	}

	@Test
	public void guestBindsAnEmailAfterTickingTheAgreement() throws Exception {
		// a guest of this device (only the dead landscape flow makes one), as LoginActivity takes it
		String wlan = "w" + System.nanoTime();
		// The first post makes the guest for this wlan and the second fetches it. The answer is
		// parsed into the cached UserBean, which is read on the next line.
		post(C.TMP_USER_LOGIN_URL, "wlan=" + wlan);
		DataManager.getInstance().jsonParse(post(C.GET_TMP_USER_URL, "wlan=" + wlan), 829);
		UserBean user = BeanFactory.get(CacheKey.Bean.USER, UserBean.class);
		user.setTmpUser("0");
		// Requests made from the center carry this guest's session.
		RequestParamUtil.getInstance(game).setSession(user.getSession());
		openCenter();
		ActivityPattern center = awaitPage(UserCenterActivity.class);
		assertEquals(user.getNickname(), ((TextView) center.findView("gw_tv_account")).getText().toString());
		// For this guest, the change-password entry leads to ImproveEmailActivity rather than
		// ChangePasswordActivity.
		center.findView("gw_tv_change_password").performClick();
		ActivityPattern bind = awaitPage(ImproveEmailActivity.class);
		String mail = "g" + System.nanoTime() + "@b.cd";
		type(bind, "gw_self_improve_account", mail);
		type(bind, "gw_self_improve_password", "secret1");
		// The agreement starts ticked. The first tap unticks it, so the bind is refused with
		// user_agreement_error. The second tap ticks it again and the bind goes through.
		bind.findView("gw_find_password_select").performClick();
		bind.findView("gw_bind").performClick();
		assertEquals(bind.getText("user_agreement_error"), ShadowToast.getTextOfLatestToast());
		bind.findView("gw_find_password_select").performClick();
		bind.findView("gw_bind").performClick();
		center = awaitPage(UserCenterActivity.class);
		assertEquals(mail, ((TextView) center.findView("gw_tv_account")).getText().toString());
		assertEquals(center.getText("gw_user_center_change_password"),
				((TextView) center.findView("gw_tv_change_password")).getText().toString());
		// The bound mail then logs in with secret1, sent as PlatformServer.md5 of it.
		assertTrue(post(C.USER_LOGIN_URL, "username=" + mail + "&password=" + PlatformServer.md5("secret1")).contains("\"state\":0"));
	}

	@Test
	public void historyTabsSplitPaidFromUnpaidAndLoadFurtherPages() throws Exception {
		loginAndOpenCenter("secret1");
		String session = SPHelper.getValue(game, "session");
		String paid = null;
		// Creates 22 unpaid orders and marks only the last one paid, leaving 21 unpaid and 1 paid.
		for (int i = 0; i < 22; i++) {
			String r = post(C.SEND_ORDER_URL, "session=" + session + "&payid=1&channelid=11&amount=150");
			paid = new JSONObject(r).getJSONObject("data").getString("order_number");
		}
		AppSupport.server().markPaid(paid);
		awaitPage(UserCenterActivity.class).findView("gw_tv_recharge_history").performClick();
		RechargeHistoryActivity history = (RechargeHistoryActivity) awaitPage(RechargeHistoryActivity.class);
		ListView list = (ListView) history.findView("gw_self_lv");
		View more = ReflectionHelpers.getField(history, "bt_more");
		// rows counted with the header row and the load-more footer
		Object[][] steps = { { null, 3, View.GONE }, { "gw_tv_undone", 22, View.VISIBLE }, { more, 23, View.GONE },
				{ "gw_tv_full", 22, View.VISIBLE }, { "gw_tv_done", 3, View.GONE } };
		for (Object[] s : steps) {
			if (s[0] != null) {
				(s[0] instanceof View ? (View) s[0] : history.findView((String) s[0])).performClick();
			}
			// The count is awaited first and then asserted, so a timeout reports the actual count.
			AppSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == (Integer) s[1], 5000);
			assertEquals(s[1], list.getAdapter().getCount());
			assertEquals(s[2], more.getVisibility());
		}
	}

	@Test
	public void aHistoryPageGoesToTheTabThatAskedEvenAfterASwitch() throws Exception {
		loginAndOpenCenter("secret1");
		String session = SPHelper.getValue(game, "session");
		for (int i = 0; i < 3; i++) {
			post(C.SEND_ORDER_URL, "session=" + session + "&payid=1&channelid=11&amount=150");
		}
		awaitPage(UserCenterActivity.class).findView("gw_tv_recharge_history").performClick();
		RechargeHistoryActivity history = (RechargeHistoryActivity) awaitPage(RechargeHistoryActivity.class);
		// Waits for isDoneExhausted before any tab is tapped, so the first load has already
		// answered.
		assertTrue(AppSupport.await(() -> history.isDoneExhausted, 5000));
		// two tabs tapped before either answer arrives
		history.findView("gw_tv_undone").performClick();
		history.findView("gw_tv_full").performClick();
		// Each tab's startid grows by the number of orders it received. The 3 orders are all
		// unpaid, so both tabs reach 3, summing to 6. Undone holding 3 shows its answer was not
		// credited to full.
		assertTrue(AppSupport.await(() -> history.startid_undone + history.startid_full == 6, 5000));
		assertEquals(3, history.startid_undone);
		// header, the 3 orders, load-more footer
		assertEquals(5, ((ListView) history.findView("gw_self_lv")).getAdapter().getCount());
	}

	@Test
	public void changePasswordChecksFieldsAndTheStoredPasswordBeforeAsking() throws Exception {
		String mail = loginAndOpenCenter("secret1");
		// Storing secret1 locally lets the page reject a wrong current password without sending
		// anything.
		new AccountService(game).addContact(mail, "secret1");
		awaitPage(UserCenterActivity.class).findView("gw_tv_change_password").performClick();
		ActivityPattern change = awaitPage(ChangePasswordActivity.class);
		// Each row holds current, new and confirm values and the expected message key. Each empty
		// field is checked in turn, then the current password against the stored one, then the
		// format of the new password ("ab" fails it), then new against confirm.
		String[][] cases = { { "", "secret2", "secret2", "gw_please_input_pwd_current" },
				{ "secret1", "", "secret2", "gw_please_input_pwd_new" }, { "secret1", "secret2", "", "gw_please_input_pwd_confirm" },
				{ "secret9", "secret2", "secret2", "gw_input_pwd_current_error" }, { "secret1", "ab", "ab", "password_format_error" },
				{ "secret1", "secret2", "secret3", "gw_current_pwd_must_equal" } };
		for (String[] c : cases) {
			type(change, "gw_et_pwd_current", c[0]);
			type(change, "gw_et_pwd_new", c[1]);
			type(change, "gw_et_pwd_confirm", c[2]);
			change.findView("gw_bt_submit").performClick();
			// Gives the click's toast 50 ms to appear, since there is no condition to wait on.
			AppSupport.await(() -> false, 50);
			assertEquals(c[3], change.getText(c[3]), ShadowToast.getTextOfLatestToast());
		}
		change.findView("gw_bt_back").performClick();
		// Back asks for confirmation and its positive button leaves the page. The stored password
		// stays secret1, because no submit got through.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitPage(UserCenterActivity.class);
		assertEquals("secret1", new AccountService(game).findPswByAcc(mail));
	}
}
