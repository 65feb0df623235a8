/*
 * Runs the launcher of the start (stubs/org/cocos2dx/lib/Launcher.java) under Robolectric. Not a
 * test (surefire does not pick this name): main() starts the platform server replacement on
 * 127.0.0.1:18080 (unless -Dlauncher.noserver=true) and runs run() below through JUnit's
 * Robolectric runner, which starts the app from its manifest (MGMClientApplication), then MGMClient,
 * and hands standard input to the Launcher. The Host here is Robolectric's side: the paused main
 * looper, advanced by app time; a stack of ActivityControllers (started activities are brought up,
 * the one below is paused and stopped; finished ones are destroyed and the one below restarted);
 * and the toasts.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherRun {

	public static void main(String[] args) throws Exception {
		PlatformServer server = null;
		if (!Boolean.getBoolean("launcher.noserver")) {
			server = new PlatformServer();
			server.start(PlatformServer.DEFAULT_PORT);
		}
		Result r = JUnitCore.runClasses(LauncherRun.class);
		for (Failure f : r.getFailures()) {
			System.err.println(f.getTrace());
		}
		if (server != null) {
			server.stop();
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// LocalActivityManager (MainActivityGroup's pages) launches through ActivityThread, which on
		// SDK 35 first asks the package manager about SDK-sandbox activities, a question Robolectric
		// cannot answer; with that feature flag off the question is not asked.
		final Object flags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", Proxy.newProxyInstance(FeatureFlags.class.getClassLoader(),
				new Class<?>[] { FeatureFlags.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						if ("sandboxActivitySdkBasedContext".equals(m.getName())) {
							return false;
						}
						return m.invoke(flags, args);
					}
				}));
		RobolectricHost host = new RobolectricHost();
		host.launch(new Intent(RuntimeEnvironment.getApplication(), MGMClient.class));
		new Launcher(host, System.out).run(new BufferedReader(new InputStreamReader(System.in, "UTF-8")));
	}

	static class RobolectricHost implements Launcher.Host {

		private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
		private int toastsSeen = 0;

		@Override
		public void runMainLooper(long millis) {
			ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
			Application app = RuntimeEnvironment.getApplication();
			Intent next;
			while ((next = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
				launch(next);
			}
			dropFinished();
		}

		@Override
		public Activity foreground() {
			return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
		}

		@Override
		public List<String> newToasts() {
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
				System.out.println("started outside the app: " + intent);
				return;
			}
			ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			if (below != null) {
				below.pause();
			}
			stack.add(Robolectric.buildActivity(cls, intent).setup());
			if (below != null) {
				below.stop();
			}
		}

		private Class<? extends Activity> activityClass(Intent intent) {
			ComponentName c = intent.getComponent();
			if (c == null) {
				c = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
			}
			if (c == null) {
				return null;
			}
			try {
				return Class.forName(c.getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				return null;
			}
		}

		private void dropFinished() {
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
						stack.get(stack.size() - 1).restart().resume();
					}
				}
			}
		}
	}
}
