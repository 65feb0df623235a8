/*
 * Calls the static methods of MGMClient and JoinPlatformEnum against a live client activity and
 * checks their effects through Robolectric shadows and recorded call lists. Each test builds a
 * fresh client with a fixed device id and then clears LuaJavaBridge.calls, so only calls made by
 * the test are seen. lua polls that list for up to 5000 ms, because callbacks may arrive later or
 * from other threads. network sets both ConnectivityManager and TelephonyManager, and a negative
 * type means no active network.
 */
package org.gallano.MGMClient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.qeeplay.frameworks.LuaJavaBridge;
import com.tapjoy.TapjoyConnect;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import net.prisafen.gameplatform.util.SPHelper;

import org.gallano.MGMClient.thirdJoin.JoinPlatformEnum;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import support.AppSupport;

/** The MGMClient / JoinPlatformEnum statics Lua calls, on the running app. */
@RunWith(RobolectricTestRunner.class)
public class LuaDeviceCallsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MGMClient> client;

	@Before
	public void start() {
		AppSupport.device();
		AppSupport.server();
		// A fixed device id gives getPhoneId and getMacAddress a known value to compare against.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
		client = Robolectric.buildActivity(MGMClient.class).setup();
		LuaJavaBridge.calls.clear();
	}

	private void network(int type, int subtype) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, subtype, true, NetworkInfo.State.CONNECTED));
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(subtype);
	}

	private boolean lua(String call) {
		return AppSupport.await(() -> LuaJavaBridge.calls.contains(call), 5000);
	}

	@Test
	public void deviceInfoGetters() {
		assertEquals(1, MGMClient.getVersionCode());
		assertEquals("1.0", MGMClient.getVersionName());
		assertTrue(MGMClient.getResolution().matches("\\d+_\\d+"));
		assertEquals("358240051111110", MGMClient.getPhoneId());
		// With this setup the MAC getter is expected to give the same value as the phone id.
		assertEquals(MGMClient.getPhoneId(), MGMClient.getMacAddress());
		ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
		mem.availMem = 300L << 20;
		mem.threshold = 64L << 20;
		mem.lowMemory = true;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mem);
		// The expected text is available MB, the low-memory flag as 1, then the threshold in MB:
		// 300L<<20 bytes gives 300, true gives 1 and 64L<<20 gives 64.
		assertEquals("300;1;64", MGMClient.getSystemMemory());
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MGMClientquyouAndroid/",
				MGMClient.getWorkDirectoryPath());
		network(ConnectivityManager.TYPE_WIFI, 0);
		// Expected codes are 1 for Wi-Fi, 2 for mobile on EDGE and 0 with no network.
		assertEquals(1, MGMClient.getNetWorkType());
		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
		assertEquals(2, MGMClient.getNetWorkType());
		network(-1, 0);
		assertEquals(0, MGMClient.getNetWorkType());
	}

	@Test
	public void networkChangesReachLuaUntilDestroy() {
		// Cleared so that registerNetWorkChange starts with no receiver left from an earlier
		// client.
		MGMClient.mConnectionChangeReceiver = null;
		network(ConnectivityManager.TYPE_WIFI, 0);
		// A sticky broadcast is delivered to a receiver as soon as it registers, so 1 is reported
		// without a further broadcast.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		MGMClient.registerNetWorkChange();
		assertTrue(lua("lua.setNetWorkType <- 1"));
		network(-1, 0);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(lua("lua.setNetWorkType <- 0"));
		client.pause().stop().destroy();
		int before = LuaJavaBridge.calls.size();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// After destroy the receiver must no longer react: 500 ms pass with no new Lua call.
		assertFalse(AppSupport.await(() -> LuaJavaBridge.calls.size() > before, 500));
	}

	@Test
	public void clipboardWriteThenRead() {
		// An empty clipboard reads as an empty string, not null.
		assertEquals("", MGMClient.getClipboard());
		MGMClient.clipboard("code", "GIFT-2024");
		assertEquals("GIFT-2024", MGMClient.getClipboard());
	}

	@Test
	public void assetCopyInChunksTellsLuaCompletedOrException() throws Exception {
		File dsc = new File(app.getCacheDir(), "chunked.txt");
		// a bundled test asset of 110 KB: the first call copies 100 KB and reports its progress
		MGMClient.copyAssetsFile("chunked_copy_test.txt", dsc.getPath(), 5);
		assertTrue(lua("lua[5] <- 100;110016"));
		// A second call with the same id continues the copy. The callback gets "completed" before
		// it is released, and the file must then match the asset byte for byte.
		MGMClient.copyAssetsFile("chunked_copy_test.txt", dsc.getPath(), 5);
		assertTrue(lua("lua[5] released"));
		assertTrue(LuaJavaBridge.calls.contains("lua[5] <- completed"));
		assertArrayEquals(app.getAssets().open("chunked_copy_test.txt").readAllBytes(), Files.readAllBytes(dsc.toPath()));
		// A missing asset: the new caller (6) hears "exception", not the finished 5.
		MGMClient.copyAssetsFile("no_such.html", dsc.getPath(), 6);
		assertTrue(lua("lua[6] released"));
		assertTrue(LuaJavaBridge.calls.contains("lua[6] <- exception"));
	}

	@Test
	public void oneShotCopyKeepsAnExistingFileAndMakesDirectories() throws Exception {
		String dir = app.getCacheDir().getPath() + "/";
		// "1" is returned for a fresh copy, for a file that already exists and is left as it is,
		// and for a directory made when the last argument is false.
		assertEquals("1", MGMClient.copyAssetsFiles2("agreement_en.html", dir, true));
		assertArrayEquals(app.getAssets().open("agreement_en.html").readAllBytes(),
				Files.readAllBytes(new File(dir, "agreement_en.html").toPath()));
		Files.write(new File(dir, "agreement_cn.html").toPath(), "old".getBytes(StandardCharsets.UTF_8));
		assertEquals("1", MGMClient.copyAssetsFiles2("agreement_cn.html", dir, true));
		assertEquals("old", new String(Files.readAllBytes(new File(dir, "agreement_cn.html").toPath()), StandardCharsets.UTF_8));
		assertEquals("1", MGMClient.copyAssetsFiles2("res/img", dir, false));
		assertTrue(new File(dir, "res/img").isDirectory());
	}

	@Test
	public void installerBrowserAndInAppPage() {
		// The installer intent carries the path as a file: URI with the package-archive MIME type.
		MGMClient.installNewApk("/sdcard/MGMClientquyouAndroid/new.apk");
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file:///sdcard/MGMClientquyouAndroid/new.apk", install.getDataString());
		MGMClient.openNewPage("http://127.0.0.1:18080/news");
		Intent browse = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://127.0.0.1:18080/news", browse.getDataString());
		// Unlike openNewPage, this starts WebViewActivity in the app; building that activity from
		// the captured intent shows it loads the given URL.
		MGMClient.openUrlFromWebView("http://127.0.0.1:18080/event");
		Intent page = shadowOf(app).getNextStartedActivity();
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		// The WebView is taken as the first child of the content view.
		WebView view = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1:18080/event", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void bridgeSelfTestAnswersNowAndAfterFourSeconds() {
		assertEquals("Lua call Java function Successful!", MGMClient.testLuaCallJava(1, 2f, true, false, "x"));
		MGMClient.testLuaCallJava2(9, 1, "x", true);
		// The looper is idled for 3900 ms of app time, and then 300 ms of real waiting sees no
		// call. A further 100 ms reaches 4000 ms and the callback fires, which places the delay
		// after 3900 ms and at or before 4000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
		assertFalse(AppSupport.await(() -> !LuaJavaBridge.calls.isEmpty(), 300));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(lua("lua[9] released"));
		assertEquals("lua[9] <- java call lua successful!", LuaJavaBridge.calls.get(0));
	}

	@Test
	public void logoutClearsAutoLogin() {
		SPHelper.putValue(app, "gw_autologin", true);
		JoinPlatformEnum.toLoginOut();
		// Idling runs any posted work before the flag is read; the default of true means a missing
		// key would also fail the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(SPHelper.getBoolean(app, "gw_autologin", true));
	}

	@Test
	public void spinnerShowsAndHidesErrorToasts() {
		// 1 shows the loading dialog and 0 hides it; the looper is idled after each call before
		// the dialog state is checked.
		JoinPlatformEnum.doLoading(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		JoinPlatformEnum.doLoading(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		JoinPlatformEnum.showError("服务器维护中");
		shadowOf(Looper.getMainLooper()).idle();
		// The error text must appear as a toast exactly as it was passed in.
		assertEquals("服务器维护中", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tapjoyActionCompleteReachesTheConnectedTapjoy() {
		TapjoyConnect.calls.clear();
		JoinPlatformEnum.toTapjoyActionComplete("level_5");
		// Exactly one call is recorded, and it ends with the action id after a space.
		assertEquals(1, TapjoyConnect.calls.size());
		assertTrue(TapjoyConnect.calls.get(0).endsWith(" level_5"));
	}
}
