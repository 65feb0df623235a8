/*
 * Covers GWPlatform's other calls on the game activity from AppSupport.startGame: recharge opening
 * RechargeActivity inside MainActivityGroup and setting C.GAME_USER_ID and C.RECHARGE_STR, how
 * recharge and setOrientation decide the orientation of later login pages, closeAllWindows, and
 * the user ids after regist. It also feeds a login reply to DataManager and calls
 * GWPlatformSelf.addServerSuccess to check how the reply's ids end up in LoginResult, and checks
 * that null arguments and a missing network start nothing. Started activities are brought up with
 * LoginWindowTest.next.
 */
package net.prisafen.gameplatform.bridge2;

import static net.prisafen.gameplatform.bridge2.LoginWindowTest.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.prisafen.net.outinterface.GWCallback;
import com.prisafen.net.outinterface.GWResult;

import net.prisafen.gameplatform.application.data.DataManager;
import net.prisafen.gameplatform.application.data.LoginResult;
import net.prisafen.gameplatform.bridge.IOnLoginListener;
import net.prisafen.gameplatform.bridge.impl.GWPlatform;
import net.prisafen.gameplatform.entry.MainActivityGroup;
import net.prisafen.gameplatform.entry.RechargeActivity;
import net.prisafen.gameplatform.entry.page.FirstPageActivity;
import net.prisafen.gameplatform.util.C;
import support.AppSupport;

/** GWPlatform's other calls: recharge entry, closing the windows, orientation, user ids. */
@RunWith(RobolectricTestRunner.class)
public class PlatformCallsTest {

	private Activity game;

	@Before
	public void startGame() {
		game = AppSupport.startGame();
	}

	@Test
	public void rechargePageCloseWindowsOrientationAndUserIds() throws Exception {
		GWPlatform.getInstance().setOrientation(true);
		// "77" becomes C.GAME_USER_ID with "@YEAPGAME" added, and "ext" becomes C.RECHARGE_STR.
		GWPlatform.getInstance().recharge(game, "77", "ext");
		MainActivityGroup group = next(MainActivityGroup.class);
		assertEquals(RechargeActivity.class, group.getLocalActivityManager().getCurrentActivity().getClass());
		assertEquals("77@YEAPGAME", C.GAME_USER_ID);
		assertEquals("ext", C.RECHARGE_STR);

		// recharge turned the windows to portrait; setOrientation turns them back
		GWPlatform.getInstance().openLoginWindow(game, null);
		// Recharge switched the windows to portrait, so this page is portrait despite the
		// setOrientation(true) above.
		FirstPageActivity first = next(FirstPageActivity.class);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, first.getRequestedOrientation());
		GWPlatform.getInstance().setOrientation(true);
		GWPlatform.getInstance().openLoginWindow(game, null);
		FirstPageActivity second = next(FirstPageActivity.class);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, second.getRequestedOrientation());
		// Opening the window again finished the previous first page.
		assertTrue(first.isFinishing() && !second.isFinishing());
		// closeAllWindows finishes the page still open.
		GWPlatform.getInstance().closeAllWindows();
		assertTrue(second.isFinishing());

		final GWResult[] reg = new GWResult[1];
		GWPlatform.getInstance().regist(game, "y" + System.nanoTime() + "@b.cd", "secret1", "yeapgame", new GWCallback() {
			public void handleCallback(GWResult r) {
				reg[0] = r;
			}
		});
		assertTrue(AppSupport.await(() -> reg[0] != null, 5000));
		// The uid comes from the data object of regist's JSON reply.
		String uid = new JSONObject(reg[0].json).optJSONObject("data").optString("uid");
		assertEquals(uid, GWPlatform.getInstance().getUserID());
		assertEquals(uid, GWPlatform.getInstance().getPlatformUID());
	}

	@Test
	public void loginResultCarriesThePlatformUserId() {
		// a login reply whose role account is not the platform user id
		DataManager.getInstance().jsonParse("{\"state\":0,\"message\":\"\",\"data\":"
				+ "{\"session\":\"S1\",\"uid\":\"7@x\",\"platformUid\":\"9@x\",\"roleaccount\":\"r7\"}}", 101);
		final List<LoginResult> got = new ArrayList<LoginResult>();
		GWPlatformSelf self = GWPlatformSelf.getInstance();
		// Sets the private fields that openLoginWindow would set, so addServerSuccess delivers to
		// this list.
		ReflectionHelpers.setField(self, "mLoginListener", (IOnLoginListener) got::add);
		ReflectionHelpers.setField(self, "mShowServer", true);
		self.addServerSuccess(game, "1", "1", "S1", "127.0.0.1:19001");
		// userId comes from platformUid, "9@x" giving "9", while validationId comes from uid,
		// "7@x" giving "7".
		assertEquals("9", ReflectionHelpers.getField(got.get(0), "userId"));
		assertEquals("7", ReflectionHelpers.getField(got.get(0), "validationId"));
	}

	@Test
	public void offlineRechargeOpensNothingAndUnsupportedCallsAreSwallowed() {
		// Null and empty arguments: the test expects no exception here and no started activity.
		GWPlatform.getInstance().recharge(game, null, "", (String) null);
		GWPlatform.getInstance().openLoginWindow(game, true, null, null);
		// Without an active network, recharge only shows network_error.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		GWPlatform.getInstance().recharge(game, "77", "ext");
		assertEquals(game.getString(game.getResources().getIdentifier("network_error", "string", game.getPackageName())),
				ShadowToast.getTextOfLatestToast());
		// Nothing was started, neither by the offline recharge nor by the calls above.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
