/*
 * Holds what the tests share: a PlatformServer started lazily once per run on the manifest's
 * serverurl port, and the device setup MGMClient needs before it can launch under Robolectric.
 * startGame combines both and launches the game. await polls a condition while running the main
 * looper, since answers to background HTTP requests are delivered there.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;

import org.gallano.MGMClient.MGMClient;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import net.prisafen.gameplatform.bridge.impl.GWPlatform;
import platformserver.PlatformServer;

/** What the tests share: the platform server replacement, and the device state the app expects. */
public final class AppSupport {

	private static PlatformServer server;

	private AppSupport() {
	}

	/** The platform server replacement on the port the manifest's serverurl names, one for the whole test run. */
	public static synchronized PlatformServer server() {
		// Started only on the first call; synchronized, so two callers cannot start two servers.
		if (server == null) {
			server = new PlatformServer();
			try {
				Application app = RuntimeEnvironment.getApplication();
				// The port comes from the manifest's serverurl, so the app's own requests reach
				// the server without reconfiguring C; that URL must name a port explicitly.
				String url = app.getPackageManager().getApplicationInfo(app.getPackageName(),
						PackageManager.GET_META_DATA).metaData.getString("serverurl");
				server.start(Uri.parse(url).getPort());
			} catch (IOException | PackageManager.NameNotFoundException e) {
				// Checked failures are rethrown unchecked, so callers need no throws clause.
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	/**
	 * External storage is mounted, where the game keeps its work directory; MainActivityGroup's
	 * LocalActivityManager launches pages through ActivityThread, whose SDK-sandbox check needs a package
	 * manager call that Robolectric lacks: that check's flag is turned off.
	 */
	public static void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The current flags object is wrapped in a fake, one flag is set off, and the fake
		// replaces the static field that Flags reads.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(
				ReflectionHelpers.<FeatureFlags> getStaticField(Flags.class, "FEATURE_FLAGS"));
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/**
	 * The game started as on a device, with the SDK's windows in portrait and the platform server up;
	 * the activities it starts by itself are left aside.
	 */
	public static Activity startGame() {
		server();
		device();
		GWPlatform.getInstance().setOrientation(false);
		Activity game = Robolectric.buildActivity(MGMClient.class).setup().get();
		// Drains the intents the game started at launch, so a test's next getNextStartedActivity
		// sees only its own.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		return game;
	}

	/** Runs the main looper until the condition holds (answers of background HTTP arrive there), at most ms. */
	public static boolean await(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			// Idling before each check lets callbacks posted to the main looper run first.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			// The condition is checked before the timeout, so a condition that held after the last
			// idle still counts as success.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a failure.
				return false;
			}
		}
	}
}
