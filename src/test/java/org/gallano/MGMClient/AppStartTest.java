/*
 * Starts MGMClient under Robolectric with the shared device setup and the PlatformServer from
 * AppSupport, then checks what reaches the server and what is kept in the "time" preference. Each
 * test first clears the server's reports and C.isActive, so an entry from an earlier test cannot
 * satisfy a wait. report polls the report list for a matching path and timestamp. foreground sets
 * the process importance, which separates leaving the app from moving between its own pages.
 */
package org.gallano.MGMClient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.baidu.android.pushservice.PushManager;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import net.prisafen.gameplatform.exception.CrashHandler;
import net.prisafen.gameplatform.util.C;
import net.prisafen.gameplatform.util.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import platformserver.PlatformServer;
import support.AppSupport;

/** App start and online time, as the server replacement records them. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private PlatformServer server;

	@Before
	public void start() {
		AppSupport.device();
		server = AppSupport.server();
		server.reports.clear();
		C.isActive = false; // a fresh process
	}

	private Map<String, String> report(String path, String timestamp) {
		@SuppressWarnings("unchecked")
		Map<String, String>[] found = new Map[1];
		AppSupport.await(() -> {
			synchronized (server.reports) {
				for (Map<String, String> r : server.reports) {
					if (r.get("path").equals(path) && (timestamp == null || timestamp.equals(r.get("timestamp")))) {
						found[0] = r;
					}
				}
			}
			return found[0] != null;
		}, 5000);
		return found[0];
	}

	private void foreground(boolean front) {
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		p.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
	}

	@Test
	public void startInstallsCrashHandlerMakesWorkDirAndReportsGameStart() {
		PushManager.calls.clear();
		Robolectric.buildActivity(MGMClient.class).setup();
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		assertTrue(new File(MGMClient.getWorkDirectoryPath(), ".nomedia").isFile());
		assertTrue(PushManager.calls.contains("startWork 0 pushkey1001"));
		Map<String, String> start = report("game/start", null);
		assertNotNull(start);
		assertEquals("127.0.0.1", start.get("cood"));
		// the saved login (config preferences, account database) stays out of backups
		assertEquals(0, app.getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);
	}

	@Test
	public void onlineTimeIsSavedInTheBackgroundAndSentOnReturn() {
		// An empty value stands for no stored online time, so later checks can tell whether a stop
		// wrote one.
		SPHelper.putValue(app, "time", "");
		foreground(true);
		ActivityController<MGMClient> client = Robolectric.buildActivity(MGMClient.class).setup();
		assertNotNull(report("game/start", null));
		// Stopped under another page of the app: still in front, nothing saved.
		client.pause().stop();
		assertEquals("", SPHelper.getValue(app, "time"));
		client.restart().resume();
		foreground(false);
		client.pause().stop();
		String time = SPHelper.getValue(app, "time");
		// The saved value is two runs of digits joined by '|'.
		assertTrue(time, time.matches("\\d+\\|\\d+"));
		foreground(true);
		client.restart().resume();
		// The report is matched on that exact saved value, so the resumed client must send what
		// the stop stored.
		Map<String, String> online = report("game/onlinetime", time);
		assertNotNull(online);
		assertEquals("127.0.0.1", online.get("cood"));
	}

	@Test
	public void onlineTimeLeftByTheLastRunIsSentAfterTheIpLookup() {
		// A value left by an earlier run must be sent at start and then reset to empty.
		SPHelper.putValue(app, "time", "1700000000|1700000600");
		Robolectric.buildActivity(MGMClient.class).setup();
		assertNotNull(report("game/onlinetime", "1700000000|1700000600"));
		assertEquals("", SPHelper.getValue(app, "time"));
	}
}
