/*
 * An example caller of the app framework (com.zalritra.appframework): the calls the app itself never
 * makes, used as a game would use them, on the example's own input. Not a test (surefire does not
 * pick this name): main() runs run() below through JUnit's Robolectric runner, like the start
 * (org.cocos2dx.lib.LauncherRun), and run() prints what each call gives back, one labelled line each.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalritra.appframework.core.db.AbsDao;
import com.zalritra.appframework.core.db.BusynessKey;
import com.zalritra.appframework.core.db.ColName;
import com.zalritra.appframework.core.db.SqlHelper;
import com.zalritra.appframework.core.db.TableName;
import com.zalritra.appframework.core.download.DownloadInfo;
import com.zalritra.appframework.core.download.DownloadManager;
import com.zalritra.appframework.core.download.IDownloadManager;
import com.zalritra.appframework.core.download.NotifyManager;
import com.zalritra.appframework.core.lib.PropertiesWrapper;
import com.zalritra.appframework.core.lib.resource.ActivityResourceHolder;
import com.zalritra.appframework.utils.FillUtil;
import com.zalritra.appframework.utils.FillUtil.Transferable;
import com.zalritra.appframework.utils.JsonResolver;
import com.zalritra.appframework.utils.LoadUtil;
import com.zalritra.appframework.utils.ProxyFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FrameworkExample {

	/**
	 * Runs this class through JUnitCore so the Robolectric runner prepares the Android environment
	 * for run(). It prints each failure's stack trace and exits with 0 only when every test
	 * passed.
	 */
	public static void main(String[] args) throws Exception {
		Result r = JUnitCore.runClasses(FrameworkExample.class);
		for (Failure f : r.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/** A hero as the game server sends it: JsonResolver fills every field from its key, as text. */
	public static class Hero {
		@Transferable String name;
		/**
		 * Kept as text: JSON's number 3 arrives as "3". A String field can also be copied by
		 * FillUtil.fill into HeroSave.level, where an int would be skipped as a type mismatch.
		 */
		@Transferable String level;
		String[] skills;

		@Override
		public String toString() {
			return "Hero " + name + " lv" + level + " " + Arrays.toString(skills);
		}
	}

	/** A row of the game's save table. */
	@TableName("hero_save")
	public static class HeroSave {
		/**
		 * name is both a column and the business key, the value dao.delete("Ann") matches.
		 */
		@BusynessKey("name")
		@ColName("name")
		String name;
		@ColName("level")
		String level;
		/**
		 * Starts at 0 so a row filled from a Hero, which carries no gold, still stores a value.
		 */
		@ColName("gold")
		String gold = "0";

		@Override
		public String toString() {
			return "HeroSave " + name + " lv" + level + " gold " + gold;
		}
	}

	/**
	 * The table comes from HeroSave's annotations the first time example.db is opened; onUpgrade
	 * is empty because the version stays 1.
	 */
	public static class HeroSaveDao extends AbsDao<HeroSave> {
		public HeroSaveDao(Context context) {
			super(new SQLiteOpenHelper(context, "example.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					db.execSQL(SqlHelper.buildTableSql(HeroSave.class));
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			});
		}
	}

	/** The game's shop, called through a proxy. */
	public interface Shop {
		int buy(String item, int count);
	}

	/** The game's activity; its package carries res/raw/gw_config (the text below: the app ships none). */
	public static class GameActivity extends Activity {
		/**
		 * The spaces after gk-example and 1.5 show that values come back trimmed.
		 */
		static final String GW_CONFIG = "gamekey = gk-example \nmax_level = 40\nxp_rate= 1.5 \n";
		/**
		 * The id getIdentifier hands out for gw_config and openRawResource recognises; other names
		 * and ids go to the activity's real Resources.
		 */
		static final int RAW_GW_CONFIG = 0x7fff0001;
		private Resources res;

		@Override
		public Resources getResources() {
			// Built once, over the activity's own assets, metrics and configuration, so layouts
			// and strings still resolve as usual.
			if (res == null) {
				Resources base = super.getResources();
				res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
					@Override
					public int getIdentifier(String name, String type, String pkg) {
						return "raw".equals(type) && "gw_config".equals(name) ? RAW_GW_CONFIG
								: super.getIdentifier(name, type, pkg);
					}

					@Override
					public InputStream openRawResource(int id) {
						return id == RAW_GW_CONFIG ? new ByteArrayInputStream(GW_CONFIG.getBytes())
								: super.openRawResource(id);
					}
				};
			}
			return res;
		}
	}

	/**
	 * Printing relies on DownloadInfo.state being an index into this array.
	 */
	private static final String[] STATES = { "NONE", "WAITING", "DOWNLOADING", "PAUSED", "DONE", "FAILED" };

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The download part runs first, against its own local server, before the data, config and
		// proxy parts.
		download(app);

		// JSON to beans, one bean filled from another, and the bean through the DAO
		String json = "{\"hero\":{\"name\":\"Ann\",\"level\":3,\"skills\":[\"fire\",\"ice\"]},"
				+ "\"party\":[{\"name\":\"Bob\",\"level\":5,\"skills\":[\"heal\"]},{\"name\":\"Cy\",\"level\":2,\"skills\":[\"dash\",\"hide\"]}]}";
		// level arrives as the number 3 and is stored as "3"; skills is filled from the string
		// array.
		Hero ann = JsonResolver.fillBean(json, "hero", Hero.class);
		System.out.println("json bean: " + ann);
		System.out.println("json list: " + JsonResolver.fillList(json, "party", Hero.class));
		HeroSave save = new HeroSave();
		// Copies name and level, the two marked fields, into the HeroSave; gold keeps its 0.
		FillUtil.fill(ann, save);
		System.out.println("filled: " + save);

		HeroSaveDao dao = new HeroSaveDao(app);
		System.out.println("dao insert: row " + dao.insert(save));
		System.out.println("dao found: " + dao.findByCondition(null, "name=?", new String[] { "Ann" }, null));
		// Level and gold change while name, the business key, stays Ann; findAll then shows the
		// row after update.
		save.level = "4";
		save.gold = "250";
		System.out.println("dao update: " + dao.update(save) + " row(s), now " + dao.findAll());
		// delete takes the business key value and returns how many rows it removed.
		System.out.println("dao delete: " + dao.delete("Ann") + " row(s), now " + dao.findAll());

		// the caller's res/raw/gw_config, and a string and a view found by name
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		Properties config = LoadUtil.loadRawConfig(activity);
		PropertiesWrapper wrapper = new PropertiesWrapper(config);
		// getInt and getFloat give 40 and 1.5 from the trimmed text.
		System.out.println("gw_config: gamekey=" + wrapper.getStringValue("gamekey") + ", max_level="
				+ wrapper.getInt("max_level") + ", xp_rate=" + wrapper.getFloat("xp_rate"));
		ActivityResourceHolder holder = new ActivityResourceHolder(activity);
		// common_top, gw_recharge_now and title resolve by name through the app's resources, which
		// GameActivity passes on unchanged.
		activity.setContentView(holder.getLayoutId("common_top"));
		CharSequence text = holder.getText("gw_recharge_now");
		View title = holder.findView("title");
		((TextView) title).setText(text);
		System.out.println("string by name: gw_recharge_now = " + text);
		System.out.println("view by name: title = " + title.getClass().getSimpleName() + " showing "
				+ ((TextView) title).getText());

		// a proxied call, with its interceptor
		ProxyFactory.Interceptor interceptor = new ProxyFactory.Interceptor() {
			public void before(Method method, Object[] args) {
				System.out.println("proxy before: " + method.getName() + Arrays.toString(args));
			}

			public void after(Method method, Object[] args) {
				System.out.println("proxy after: " + method.getName());
			}

			public void afterThrowing(Method method, Object[] args, Throwable throwable) {
				// getCause reaches the shop's own exception, one level below what the hook
				// receives.
				System.out.println("proxy threw: " + throwable.getCause());
			}

			// There is nothing to do after each call, but Interceptor declares the method.
			public void afterFinally(Method method, Object[] args) {
			}
		};
		Shop shop = ProxyFactory.createProxy((Shop) new Shop() {
			public int buy(String item, int count) {
				return count * 100;
			}
		}, interceptor);
		// buy("sword", 2) returns 2 times 100, that is 200, with before and after printed around
		// it.
		System.out.println("proxy result: " + shop.buy("sword", 2));

		// a harmless mistake the framework checks for: a proxy needs an interface, a Hero has none
		try {
			ProxyFactory.createProxy(ann, interceptor);
		} catch (IllegalArgumentException e) {
			System.out.println("mistake caught: " + e);
		}
	}

	/** Resumes a file an earlier, interrupted download left half done, from a server on 127.0.0.1. */
	private void download(Application app) throws Exception {
		// Byte i is i * 31 cut to a byte, so a block written at the wrong offset makes the final
		// comparison false.
		final byte[] pak = new byte[16384];
		for (int i = 0; i < pak.length; i++) {
			pak[i] = (byte) (i * 31);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			System.out.println("server got: GET " + ex.getRequestURI() + ", Range " + range);
			// A header of bytes=4096- gives from = 4096: substring(6) skips the six characters of
			// bytes= and stops at the dash. With no Range, from is 0.
			int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
			if (range != null) {
				// Names the part sent, such as bytes 4096-16383/16384.
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (pak.length - 1) + "/" + pak.length);
			}
			// Sends 206 with the remaining length for a range, else 200 with all 16384 bytes.
			ex.sendResponseHeaders(range == null ? 200 : 206, pak.length - from);
			try (OutputStream out = ex.getResponseBody()) {
				// in 4 KB pieces, 50 ms apart, so the progress comes in steps
				for (int at = from; at < pak.length; at += 4096) {
					out.write(pak, at, Math.min(4096, pak.length - at));
					out.flush();
					LockSupport.parkNanos(50000000L);
				}
			}
		});
		server.start();
		try {
			// The file already holds the first 4096 bytes, as an interrupted download would leave
			// it.
			File file = new File(app.getFilesDir(), "dl/level2.pak");
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(pak, 0, 4096);
			}
			DownloadInfo info = new DownloadInfo();
			info.id = 2;
			info.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/level2.pak";
			info.savePath = file.getPath();
			// continueDownload with currentSize 4096 lets the download resume from that byte, out
			// of a total of 16384, instead of starting over.
			info.continueDownload = true;
			info.currentSize = (int) file.length();
			info.totalSize = pak.length;
			System.out.println("download: partial file " + file.length() + " of " + info.totalSize + " bytes");

			final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			DownloadManager dm = new DownloadManager();
			// NotifyManager, added first, posts the progress notification that the second observer
			// reads back on each progress change.
			dm.addDownloadObserver(new NotifyManager(app, android.R.drawable.stat_sys_download, "Downloading level 2") {
				@Override
				protected PendingIntent getClickPendingIntent() {
					return null;
				}

				@Override
				protected CharSequence getContentTitle(DownloadInfo downloadInfo) {
					return "level2.pak";
				}
			});
			dm.addDownloadObserver(new IDownloadManager.DownloadObserver() {
				public void onDownloadStateChanged(DownloadInfo d) {
					System.out.println("download state: " + STATES[d.state]);
				}

				public void onDownloadProgressChanged(DownloadInfo d) {
					// Reads what NotifyManager posted under its fixed id through Robolectric's
					// shadow.
					Notification n = shadowOf(nm).getNotification(NotifyManager.ID_NOTIFICATION);
					System.out.println("download progress: " + d.currentSize + "/" + d.totalSize + ", notification: "
							+ n.extras.getCharSequence(Notification.EXTRA_TITLE) + " "
							+ n.extras.getCharSequence(Notification.EXTRA_INFO_TEXT));
				}
			});
			// add queues the info and downloadAll runs it; the summary follows once downloadAll
			// returns.
			dm.add(info);
			dm.downloadAll();
			// Compares the file with the served bytes and counts the notifications still showing.
			System.out.println("download: file " + file.length() + " bytes, same as served: "
					+ Arrays.equals(pak, Files.readAllBytes(file.toPath())) + ", notifications left: "
					+ shadowOf(nm).getAllNotifications().size());
		} finally {
			server.stop(0);
		}
	}
}
