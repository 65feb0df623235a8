/*
 * Launcher of the start (not a stand-in for an outside class): it plays the part of the Cocos2d-x
 * engine host and its Lua scripts. It reads lines from standard input, each a Lua call such as
 *   JoinPlatformEnum.toLogin a@b.cd secret MINIGAME 7      or      MGMClient.getClipboard
 * calls that public static method (found by name and argument count, arguments converted to its
 * int/long/float/double/boolean/String parameters, "double quotes" keep spaces) on the GL thread as
 * LuaJavaBridge would, lets the main looper and the GL thread run until nothing changes any more
 * (bounded), and prints the return value, each Lua callback (LuaJavaBridge prints "lua[7] <- ..."),
 * each toast and the screen in front with its visible texts. The player's touch:
 *   tap <id-name> [n]     clicks the n-th (from 0) shown view of that id; on a list, its item n
 *   type <id-name> <text> sets the text of that text field
 *   back                  presses the back key on the activity in front
 *   screen                prints the screen again
 * It needs Android at run time: LauncherRun (src/test/java) runs it under Robolectric and supplies
 * the Host (main looper, activity stack, toasts).
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.qeeplay.frameworks.LuaJavaBridge;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Launcher {

	/** What only the Android runtime under the launcher can do. */
	public interface Host {
		/** Runs the main looper for millis of app time; brings up started activities, drops finished ones. */
		void runMainLooper(long millis);

		/** The activity in front, or null. */
		Activity foreground();

		/** Texts of the toasts shown since the last call. */
		List<String> newToasts();
	}

	/** A step ends after this long without change ... */
	private static final long QUIET_MS = Long.getLong("launcher.quiet", 1500);
	/** After QUIET_MS the app clock jumps this far once, so that delayed work runs without waiting. */
	private static final long JUMP_MS = Long.getLong("launcher.jump", 5000);
	/** ... or after this long in all. */
	private static final long MAX_MS = Long.getLong("launcher.max", 10000);

	private static final String[] PACKAGES = { "org.gallano.MGMClient.", "org.gallano.MGMClient.thirdJoin." };

	private final Host mHost;
	private final PrintStream mOut;

	public Launcher(Host host, PrintStream out) {
		mHost = host;
		mOut = out;
	}

	public void run(BufferedReader in) throws Exception {
		settle();
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			mOut.println("> " + line);
			try {
				step(split(line));
			} catch (Exception e) {
				mOut.println("error: " + e);
			}
			settle();
		}
	}

	private void step(List<String> words) throws Exception {
		String cmd = words.get(0);
		Activity front = mHost.foreground();
		if ("back".equals(cmd)) {
			if (front != null) {
				// As the back key, so that onKeyDown overrides see it too.
				front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		} else if ("tap".equals(cmd) || "type".equals(cmd)) {
			if (words.size() < 2) {
				throw new IllegalArgumentException(cmd + " needs an id name");
			}
			int n = "tap".equals(cmd) && words.size() > 2 ? Integer.parseInt(words.get(2)) : 0;
			View v = findView(words.get(1), n);
			if (v == null) {
				mOut.println("no shown view " + words.get(1));
			} else if ("type".equals(cmd)) {
				((TextView) v).setText(words.size() > 2 ? words.get(2) : "");
			} else if (v instanceof AdapterView && words.size() > 2) {
				AdapterView<?> list = (AdapterView<?>) v;
				View item = list.getChildAt(n - list.getFirstVisiblePosition());
				list.performItemClick(item, n, list.getItemIdAtPosition(n));
			} else {
				v.performClick();
			}
		} else if (!"screen".equals(cmd)) {
			callLua(cmd, words.subList(1, words.size()));
		}
	}

	/** Calls Class.method with the words as arguments on the GL thread and prints what it returns. */
	private void callLua(String call, List<String> args) throws Exception {
		int dot = call.lastIndexOf('.');
		if (dot < 0) {
			throw new IllegalArgumentException("not Class.method: " + call);
		}
		Class<?> cls = findClass(call.substring(0, dot));
		final Method m = findMethod(cls, call.substring(dot + 1), args.size());
		final Object[] values = new Object[args.size()];
		Class<?>[] types = m.getParameterTypes();
		for (int i = 0; i < values.length; i++) {
			values[i] = convert(args.get(i), types[i]);
		}
		final Object[] result = new Object[2];
		final CountDownLatch done = new CountDownLatch(1);
		Activity host = (Activity) Cocos2dxActivity.getContext();
		Runnable r = new Runnable() {
			public void run() {
				try {
					result[0] = m.invoke(null, values);
				} catch (InvocationTargetException e) {
					result[1] = e.getCause();
				} catch (Exception e) {
					result[1] = e;
				} finally {
					done.countDown();
				}
			}
		};
		if (host instanceof Cocos2dxActivity) {
			((Cocos2dxActivity) host).runOnGLThread(r);
		} else {
			r.run();
		}
		long end = System.currentTimeMillis() + MAX_MS;
		// The call may wait on the main thread, so the main looper keeps running meanwhile.
		while (!done.await(20, TimeUnit.MILLISECONDS)) {
			if (System.currentTimeMillis() > end) {
				mOut.println("no return after " + MAX_MS + " ms");
				return;
			}
			mHost.runMainLooper(20);
		}
		if (result[1] != null) {
			mOut.println("threw " + result[1]);
			((Throwable) result[1]).printStackTrace(mOut);
		} else if (m.getReturnType() == void.class) {
			mOut.println("return (void)");
		} else {
			mOut.println("return " + result[0]);
		}
	}

	private static Class<?> findClass(String name) throws ClassNotFoundException {
		for (String p : PACKAGES) {
			try {
				return Class.forName(p + name);
			} catch (ClassNotFoundException e) {
				// next package
			}
		}
		return Class.forName(name);
	}

	private static Method findMethod(Class<?> cls, String name, int arity) throws NoSuchMethodException {
		for (Method m : cls.getMethods()) {
			if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers()) && m.getParameterTypes().length == arity) {
				return m;
			}
		}
		throw new NoSuchMethodException(cls.getName() + "." + name + " with " + arity + " arguments");
	}

	private static Object convert(String s, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			return Integer.valueOf(s);
		} else if (type == long.class || type == Long.class) {
			return Long.valueOf(s);
		} else if (type == float.class || type == Float.class) {
			return Float.valueOf(s);
		} else if (type == double.class || type == Double.class) {
			return Double.valueOf(s);
		} else if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(s);
		}
		return s;
	}

	/** Words split at spaces; "double quotes" keep spaces and allow "" for an empty word. */
	static List<String> split(String line) {
		List<String> words = new ArrayList<String>();
		StringBuilder w = new StringBuilder();
		boolean quoted = false;
		boolean any = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"') {
				quoted = !quoted;
				any = true;
			} else if (c == ' ' && !quoted) {
				if (any) {
					words.add(w.toString());
				}
				w.setLength(0);
				any = false;
			} else {
				w.append(c);
				any = true;
			}
		}
		if (any) {
			words.add(w.toString());
		}
		return words;
	}

	/**
	 * Runs the main looper (app time advancing 50 ms a round) and the GL thread until neither Lua
	 * callbacks, toasts nor the screen have changed for QUIET_MS and then once more after a jump of
	 * JUMP_MS app time (at most MAX_MS in all), then prints the screen.
	 */
	private void settle() throws InterruptedException {
		long start = System.currentTimeMillis();
		long changed = start;
		String last = null;
		boolean jumped = false;
		while (true) {
			mHost.runMainLooper(50);
			flushGLThread();
			boolean moved = false;
			for (String t : mHost.newToasts()) {
				mOut.println("toast: " + t);
				moved = true;
			}
			String now = LuaJavaBridge.calls.size() + "\n" + screen();
			if (!now.equals(last)) {
				last = now;
				moved = true;
			}
			long t = System.currentTimeMillis();
			if (moved) {
				changed = t;
				jumped = false;
			}
			if (t - start >= MAX_MS || (t - changed >= QUIET_MS && jumped)) {
				break;
			}
			if (t - changed >= QUIET_MS) {
				// Quiet: app timers due soon (e.g. a reply posted with a delay) run now, once.
				jumped = true;
				mHost.runMainLooper(JUMP_MS);
			} else {
				Thread.sleep(50);
			}
		}
		mOut.print(screen());
		mOut.flush();
	}

	/** Waits (up to a second) until the work queued on the GL thread so far has run. */
	private void flushGLThread() throws InterruptedException {
		Object ctx = Cocos2dxActivity.getContext();
		if (ctx instanceof Cocos2dxActivity) {
			final CountDownLatch mark = new CountDownLatch(1);
			((Cocos2dxActivity) ctx).runOnGLThread(new Runnable() {
				public void run() {
					mark.countDown();
				}
			});
			mark.await(1, TimeUnit.SECONDS);
		}
	}

	/** The activity in front and the visible texts of every shown window (activities, dialogs, popups). */
	private String screen() {
		Activity front = mHost.foreground();
		StringBuilder sb = new StringBuilder("screen: " + (front == null ? "none" : front.getClass().getSimpleName()) + "\n");
		for (View root : windows()) {
			if (root.isShown()) {
				dump(root, sb);
			}
		}
		return sb.toString();
	}

	private static List<View> windows() {
		return new ArrayList<View>(WindowManagerGlobal.getInstance().getWindowViews());
	}

	private static void dump(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			String text = tv.getText() == null ? "" : tv.getText().toString();
			if (text.length() > 0 || v instanceof EditText) {
				sb.append("  ").append(v.getClass().getSimpleName()).append(' ').append(idName(v));
				if (v instanceof Checkable && ((Checkable) v).isChecked()) {
					sb.append(" [checked]");
				}
				sb.append(": ").append(text.replace('\n', ' ')).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), sb);
			}
		}
	}

	private static String idName(View v) {
		if (v.getId() == View.NO_ID) {
			return "-";
		}
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Resources.NotFoundException e) {
			return "#" + v.getId();
		}
	}

	/** The n-th shown view with this id name, looking in the front window first. */
	private View findView(String idName, int n) {
		List<View> found = new ArrayList<View>();
		List<View> roots = windows();
		for (int i = roots.size() - 1; i >= 0; i--) {
			if (roots.get(i).isShown()) {
				collect(roots.get(i), idName, found);
			}
		}
		if (found.isEmpty()) {
			return null;
		}
		if (found.get(0) instanceof AdapterView) {
			return found.get(0);
		}
		return n < found.size() ? found.get(n) : null;
	}

	private static void collect(View v, String idName, List<View> found) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (idName.equals(idName(v))) {
			found.add(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), idName, found);
			}
		}
	}
}
