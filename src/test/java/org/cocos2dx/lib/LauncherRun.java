/*
 * Runs the launcher of the start (stubs/org/cocos2dx/lib/Launcher.java) under Robolectric. Not a
 * test (surefire does not pick this name): main() runs run() below through JUnit's Robolectric
 * runner, which starts the app from its manifest (MGMClientApplication); run() starts the platform
 * server replacement on the port of the manifest's serverurl (unless -Dlauncher.noserver=true), then
 * MGMClient, and hands standard input to the Launcher. The Host here is Robolectric's side: the
 * paused main looper, advanced by app time; a stack of ActivityControllers (started activities are brought up,
 * the one below is paused and stopped, its window hidden; finished ones are destroyed and the one
 * below restarted, its window shown again); and the toasts. -Dlauncher.online=mobile.cmcc|mobile.cmct|
 * mobile.cmccmm starts that carrier build.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Debug;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.gallano.MGMClient.MGMClient;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import platformserver.PlatformServer;
import support.AppSupport;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherRun.DeviceActivityManager.class)
public class LauncherRun {

	/**
	 * Runs this class through JUnitCore so the Robolectric runner sets up the app. It prints each
	 * failure's trace and ends the process with exit code 0 only when the run succeeded, 1
	 * otherwise.
	 */
	public static void main(String[] args) throws Exception {
		Result r = JUnitCore.runClasses(LauncherRun.class);
		for (Failure f : r.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/**
	 * The method blocks until the Launcher returns, so it only finishes once standard input ends;
	 * the finally stops the server even if the launch or the Launcher throws.
	 */
	@Test
	public void run() throws Exception {
		// as on a device: external storage mounted (the game's work directory); MainActivityGroup's
		// LocalActivityManager pages able to start under Robolectric 35; some memory free; on Wi-Fi
		AppSupport.device();
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// Shifting by 20 turns MiB into bytes: 2048L<<20 is 2 GiB total, with 900 MiB free and a
		// 128 MiB threshold. The L keeps the shift in long range; 2048<<20 as an int would
		// overflow.
		memory.totalMem = 2048L << 20;
		memory.availMem = 900L << 20;
		memory.threshold = 128L << 20;
		Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		PlatformServer server = null;
		// Boolean.getBoolean reads a system property and is true only for the text "true", so the
		// server starts unless the property says otherwise.
		if (!Boolean.getBoolean("launcher.noserver")) {
			// where the app will look for it: its own serverurl meta-data
			String url = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("serverurl");
			server = new PlatformServer();
			// The port is taken from the manifest URL so the app reaches this server unchanged;
			// whatever start returns is printed as the bound port.
			System.out.println("platform server on 127.0.0.1:" + server.start(Uri.parse(url).getPort()));
		}
		try {
			String online = System.getProperty("launcher.online");
			if (online != null) {
				// a carrier build (mobile.cmcc, mobile.cmct, mobile.cmccmm): read when MGMClient starts the SDK
				Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
						.putString("online", online);
			}
			// The network is set here without a broadcast, since nothing has registered for one
			// yet; network() later sets it and broadcasts.
			RobolectricHost host = new RobolectricHost(server);
			host.setNetwork("wifi");
			host.launch(new Intent(app, MGMClient.class));
			// Commands are read from standard input as UTF-8 and output goes to standard out; this
			// call returns when the Launcher's run ends.
			new Launcher(host, System.out).run(new BufferedReader(new InputStreamReader(System.in, "UTF-8")));
		} finally {
			if (server != null) {
				server.stop();
			}
		}
	}

	/**
	 * Robolectric's ActivityManager without getProcessMemoryInfo answers null; a device gives each
	 * process's memory: here the launcher's own Java heap in use (as Dalvik PSS, in KB).
	 */
	@Implements(ActivityManager.class)
	public static class DeviceActivityManager extends ShadowActivityManager {
		/**
		 * Every entry carries the same figure, this JVM's heap in use: total minus free, shifted
		 * right by 10 to give KB. For example, 300 MiB in use gives 307200. Only the number of
		 * pids matters, because it sets the array length; their values are never read.
		 */
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
			Runtime rt = Runtime.getRuntime();
			for (int i = 0; i < pids.length; i++) {
				infos[i] = new Debug.MemoryInfo();
				infos[i].dalvikPss = (int) ((rt.totalMemory() - rt.freeMemory()) >> 10);
			}
			return infos;
		}
	}

	/**
	 * stack holds every live activity, with the front one last. toastsSeen and reportsSeen count
	 * what has already been handed out, so newToasts and newReports return only what arrived since
	 * the previous call.
	 */
	static class RobolectricHost implements Launcher.Host {

		private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
		private int toastsSeen = 0;
		private final PlatformServer server;
		private int reportsSeen = 0;

		RobolectricHost(PlatformServer server) {
			this.server = server;
		}

		@Override
		public void runMainLooper(long millis) {
			// Order matters. Pages are adopted so that a page's finish reaches its group, and the
			// looper runs for the given app time. Every activity started meanwhile is launched in
			// start order, finished ones are dropped, and pages are adopted again so those created
			// in this pass have a parent before the next command.
			adoptPages();
			ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
			Application app = RuntimeEnvironment.getApplication();
			Intent next;
			// getNextStartedActivity takes each intent off the queue, so every start is launched
			// once. An activity that starts another during its setup is caught by the same loop.
			while ((next = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
				launch(next);
			}
			dropFinished();
			adoptPages();
		}

		/**
		 * As on a device, a page of an ActivityGroup (MainActivityGroup's LocalActivityManager) has
		 * the group as its parent (results such as Google Play's go there), and a page that
		 * finishes asks its parent to finish (Activity.finish -> finishFromChild); Robolectric
		 * answers getParent() from the shadow, which LocalActivityManager leaves unset, and its
		 * finish() only marks the page.
		 */
		private void adoptPages() {
			for (ActivityController<? extends Activity> c : stack) {
				if (c.get() instanceof ActivityGroup) {
					ActivityGroup group = (ActivityGroup) c.get();
					Activity page = group.getLocalActivityManager().getCurrentActivity();
					if (page != null && page.getParent() == null) {
						Shadows.shadowOf(page).setParent(group);
					}
					// The group check stops finishFromChild from being called again on later
					// passes while the group is already finishing.
					if (page != null && page.isFinishing() && !group.isFinishing()) {
						group.finishFromChild(page);
					}
				}
			}
		}

		@Override
		public List<String> newReports() {
			List<String> news = new ArrayList<String>();
			if (server != null) {
				synchronized (server.reports) {
					// reportsSeen advances inside the same lock the list is read under, so each
					// report is handed out once, in order. String.valueOf turns each entry, even a
					// null one, into text.
					for (; reportsSeen < server.reports.size(); reportsSeen++) {
						news.add(String.valueOf(server.reports.get(reportsSeen)));
					}
				}
			}
			return news;
		}

		/** Home pressed: the process is no longer in front and the top activity is paused and stopped; back: the reverse. */
		@Override
		public void background(boolean away) {
			Application app = RuntimeEnvironment.getApplication();
			ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
					android.os.Process.myPid(), null);
			p.importance = away ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
					: ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
					Collections.singletonList(p));
			// The process importance changes even when no activity is up; an empty stack only
			// skips the lifecycle part.
			if (stack.isEmpty()) {
				return;
			}
			ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
			if (away) {
				// Hide after stop and show before restart, matching show's rule that a stopped
				// activity's window is gone.
				show(top.pause().stop(), false);
			} else {
				show(top, true).restart().resume();
			}
		}

		@Override
		public void network(String kind) {
			setNetwork(kind);
			// Only the broadcast informs registered receivers; setNetwork alone changes only what
			// later queries return.
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		}

		void setNetwork(String kind) {
			Application app = RuntimeEnvironment.getApplication();
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			if ("none".equals(kind)) {
				Shadows.shadowOf(cm).setActiveNetworkInfo(null);
			} else if ("wifi".equals(kind) || "mobile".equals(kind)) {
				boolean wifi = "wifi".equals(kind);
				// Wi-Fi gets subtype 0 and telephony type UNKNOWN, while mobile is LTE on both
				// managers, so either kind of query gives the same answer.
				Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE,
						wifi ? 0 : TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
				Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(
						wifi ? TelephonyManager.NETWORK_TYPE_UNKNOWN : TelephonyManager.NETWORK_TYPE_LTE);
			} else {
				// Any other word is refused, and the message lists the accepted ones.
				throw new IllegalArgumentException("net wifi|mobile|none");
			}
		}

		@Override
		public WebViewClient clientOf(WebView view) {
			return Shadows.shadowOf(view).getWebViewClient();
		}

		@Override
		public Activity foreground() {
			return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
		}

		@Override
		public List<String> newToasts() {
			// Only the newest toast's text can be read, so when several were shown since the last
			// call, the last one's text is returned with the count of earlier ones. For example,
			// with 3 seen and a count of 6 the result is "text (+2 before it)".
			int count = ShadowToast.shownToastCount();
			if (count == toastsSeen) {
				return Collections.emptyList();
			}
			String more = count - toastsSeen > 1 ? " (+" + (count - toastsSeen - 1) + " before it)" : "";
			toastsSeen = count;
			return Collections.singletonList(ShadowToast.getTextOfLatestToast() + more);
		}

		void launch(Intent intent) {
			Class<? extends Activity> cls = activityClass(intent);
			if (cls == null) {
				// An intent that names no loadable activity class is only printed; nothing is
				// built and the stack is unchanged.
				System.out.println("started outside the app: " + intent);
				return;
			}
			// This follows the device order: the old top is paused, the new activity is fully set
			// up (created, started, resumed, visible), and then the old top is stopped and its
			// window hidden.
			ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			if (below != null) {
				below.pause();
			}
			stack.add(Robolectric.buildActivity(cls, intent).setup());
			if (below != null) {
				show(below.stop(), false);
			}
		}

		private Class<? extends Activity> activityClass(Intent intent) {
			ComponentName c = intent.getComponent();
			if (c == null) {
				// An implicit intent is resolved through the package manager, which under
				// Robolectric finds only activities it has registered.
				c = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
			}
			if (c == null) {
				return null;
			}
			try {
				// Only a missing class gives null here; a class that exists but is not an Activity
				// makes asSubclass throw ClassCastException.
				return Class.forName(c.getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				return null;
			}
		}

		/** As on a device, a stopped activity's window is hidden, and shown again when the activity restarts. */
		private static ActivityController<? extends Activity> show(ActivityController<? extends Activity> c, boolean shown) {
			// The controller is returned so that calls can chain, as in show(top,
			// true).restart().resume().
			c.get().getWindow().getDecorView().setVisibility(shown ? View.VISIBLE : View.GONE);
			return c;
		}

		private void dropFinished() {
			// Walking from the top down keeps lower indices valid after a removal. Only the top
			// one is paused and stopped before destroy, because launch already stopped those
			// below. When the top goes, the new top is shown, restarted and resumed.
			for (int i = stack.size() - 1; i >= 0; i--) {
				ActivityController<? extends Activity> c = stack.get(i);
				if (c.get().isFinishing()) {
					boolean top = i == stack.size() - 1;
					if (top) {
						c.pause().stop();
					}
					c.destroy();
					stack.remove(i);
					if (top && !stack.isEmpty()) {
						show(stack.get(stack.size() - 1), true).restart().resume();
					}
				}
			}
		}
	}
}
