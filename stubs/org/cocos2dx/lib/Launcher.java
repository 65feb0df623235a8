/*
 * Launcher of the start (not a stand-in for an outside class): it plays the part of the Cocos2d-x
 * engine host and its Lua scripts. It reads lines from standard input, each a Lua call such as
 *   JoinPlatformEnum.toLogin a@b.cd secret MINIGAME 7      or      MGMClient.getClipboard
 * calls that public static method (found by name and argument count, arguments converted to its
 * int/long/float/double/boolean/String parameters, "double quotes" keep spaces) on the GL thread as
 * LuaJavaBridge would, or a game's Java call such as
 *   GWPlatform.openLoginWindow - true listener
 * (a method that is not static, on a class with a static getInstance()) on getInstance() on the
 * main thread: a Context takes the activity in front whatever the word, "null" passes null, an
 * interface a listener that prints each call it gets, a trailing String... the remaining words.
 * It lets the main looper and the GL thread run until nothing changes any more (bounded), and
 * prints the return value, each Lua callback (LuaJavaBridge prints "lua[7] <- ..."), each toast,
 * each report the platform server got, and the screen in front with its visible texts.
 * The player's touch:
 *   tap <id-name> [n]     clicks the n-th (from 0) shown view of that id, or the clickable view that
 *                         holds it (a list row, a grid cell around a text); on a list, its item n
 *   type <id-name> <text> [n]  sets the text of that text field, or of the one inside that
 *                         compound field (an input box with a clear button)
 *   back                  presses the back key (to the window on top: a dialog, else the activity)
 *   net wifi|mobile|none  switches the device's network (Wi-Fi at start); the system's connectivity
 *                         broadcast follows
 *   home [seconds]        presses home, stays away that long (app time, default 10), comes back
 *   page [url]            the browser part of the WebView in front, which loads nothing by itself:
 *                         loads the URL it was asked for (or follows the link url) over HTTP (only
 *                         from 127.0.0.1), telling its WebViewClient as a browser does, redirects
 *                         included
 *   screen                prints the screen again
 * It needs Android at run time: LauncherRun (src/test/java) runs it under Robolectric and supplies
 * the Host (main looper, activity stack, toasts, background).
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qeeplay.frameworks.LuaJavaBridge;
import com.zalritra.appframework.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Launcher {

	/** What only the Android runtime under the launcher can do. */
	public interface Host {
		/** Runs the main looper for millis of app time; brings up started activities, drops finished ones. */
		void runMainLooper(long millis);

		/** The activity in front, or null. */
		Activity foreground();

		/** Texts of the toasts shown since the last call. */
		List<String> newToasts();

		/** The reports the platform server got since the last call (game start, online time, server pick). */
		List<String> newReports();

		/** Puts the app in the background (true: home pressed) or brings it back (false). */
		void background(boolean away);

		/** Switches the active network ("wifi", "mobile" (LTE) or "none") and broadcasts the change. */
		void network(String kind);

		/** The client set on this WebView. */
		WebViewClient clientOf(WebView view);
	}

	/** A step ends after this long without change ... */
	private static final long QUIET_MS = Long.getLong("launcher.quiet", 1500);
	/** After QUIET_MS the app clock jumps this far once, so that delayed work runs without waiting. */
	private static final long JUMP_MS = Long.getLong("launcher.jump", 5000);
	/** ... or after this long in all. */
	private static final long MAX_MS = Long.getLong("launcher.max", 10000);

	private static final String[] PACKAGES = { "org.gallano.MGMClient.", "org.gallano.MGMClient.thirdJoin.",
			"net.prisafen.gameplatform.bridge.impl." };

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
			// As the back key to the window on top (a dialog over the activity gets it first), so
			// that onKeyDown overrides see it too.
			View top = null;
			for (View root : windows()) {
				if (root.isShown()) {
					top = root;
				}
			}
			if (top != null) {
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else if (front != null) {
				front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		} else if ("home".equals(cmd)) {
			mHost.background(true);
			mOut.println("(in the background)");
			long away = words.size() > 1 ? Long.parseLong(words.get(1)) * 1000 : 10000;
			for (long t = 0; t < away; t += 1000) {
				mHost.runMainLooper(1000);
			}
			flushGLThread();
			printNews();
			mHost.background(false);
		} else if ("net".equals(cmd)) {
			mHost.network(words.size() > 1 ? words.get(1) : "");
		} else if ("page".equals(cmd)) {
			page(words.size() > 1 ? words.get(1) : null);
		} else if ("tap".equals(cmd) || "type".equals(cmd)) {
			if (words.size() < 2) {
				throw new IllegalArgumentException(cmd + " needs an id name");
			}
			int at = "tap".equals(cmd) ? 2 : 3;
			int n = words.size() > at ? Integer.parseInt(words.get(at)) : 0;
			View v = findView(words.get(1), n);
			if (v == null) {
				mOut.println("no shown view " + words.get(1) + (n > 0 ? " " + n : ""));
			} else if ("type".equals(cmd)) {
				TextView field = v instanceof TextView ? (TextView) v : firstEditText(v);
				if (field == null) {
					throw new IllegalArgumentException(words.get(1) + " holds no text field");
				}
				field.setText(words.size() > 2 ? words.get(2) : "");
			} else if (v instanceof AdapterView && words.size() > 2) {
				AdapterView<?> list = (AdapterView<?>) v;
				View item = list.getChildAt(n - list.getFirstVisiblePosition());
				list.performItemClick(item, n, list.getItemIdAtPosition(n));
			} else {
				click(v);
			}
		} else if (!"screen".equals(cmd)) {
			callLua(cmd, words.subList(1, words.size()));
		}
	}

	/** Clicks v, or the nearest view around it that takes clicks: its own listener, or a list/grid item. */
	private static void click(View v) {
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			if (c.hasOnClickListeners() || c.isClickable()) {
				c.performClick();
				return;
			}
			if (c.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int pos = list.getPositionForView(c);
				list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
				return;
			}
		}
		v.performClick();
	}

	private static EditText firstEditText(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				EditText e = firstEditText(g.getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * What a browser does for the shown WebView: starts the page (onPageStarted), fetches it, and on
	 * a redirect asks shouldOverrideUrlLoading; if the app takes the new address (loadUrl), that one
	 * starts next. With a url: a link in the page the player follows. Fetches only from 127.0.0.1.
	 */
	private void page(String link) throws Exception {
		WebView view = null;
		List<View> roots = windows();
		for (int i = roots.size() - 1; i >= 0 && view == null; i--) {
			if (roots.get(i).isShown()) {
				view = findWebView(roots.get(i));
			}
		}
		if (view == null) {
			mOut.println("no shown WebView");
			return;
		}
		WebViewClient client = mHost.clientOf(view);
		if (client == null) {
			client = new WebViewClient();
		}
		String url = view.getUrl();
		if (link != null) {
			if (client.shouldOverrideUrlLoading(view, link) && !link.equals(view.getUrl())) {
				mOut.println("page: the app kept " + link);
				return;
			}
			url = link;
		}
		for (int hops = 0; url != null && hops < 10; hops++) {
			mOut.println("page: " + url);
			client.onPageStarted(view, url, null);
			if (!url.startsWith("http://127.0.0.1:")) {
				mOut.println("page: not fetched (only 127.0.0.1 here)");
				return;
			}
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setInstanceFollowRedirects(false);
			int code = c.getResponseCode();
			String next = c.getHeaderField("Location");
			InputStream body = code < 400 ? c.getInputStream() : c.getErrorStream();
			String text = body == null ? "" : new String(StreamUtils.readAll(body), "UTF-8");
			c.disconnect();
			if (code / 100 == 3 && next != null) {
				mOut.println("page: " + code + " -> " + next);
				// taken over by the app: it goes on only if the app loads it itself
				if (client.shouldOverrideUrlLoading(view, next) && !next.equals(view.getUrl())) {
					return;
				}
				url = next;
			} else {
				mOut.println("page: " + code + " " + text.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
				Matcher href = Pattern.compile("href=[\"']([^\"']*)").matcher(text);
				while (href.find()) {
					mOut.println("page: link " + href.group(1));
				}
				client.onPageFinished(view, url);
				return;
			}
		}
	}

	private static WebView findWebView(View v) {
		if (v instanceof WebView && v.isShown()) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				WebView w = findWebView(g.getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	/**
	 * Calls Class.method with the words as arguments and prints what it returns: a static method on
	 * the GL thread (a Lua call), another on the class's getInstance() on the main thread (a game's
	 * Java call).
	 */
	private void callLua(String call, List<String> args) throws Exception {
		int dot = call.lastIndexOf('.');
		if (dot < 0) {
			throw new IllegalArgumentException("not Class.method: " + call);
		}
		final Class<?> cls = findClass(call.substring(0, dot));
		final Method m = findMethod(cls, call.substring(dot + 1), args);
		final Object[] values = values(m, args);
		final Object[] result = new Object[2];
		final CountDownLatch done = new CountDownLatch(1);
		Activity host = (Activity) Cocos2dxActivity.getContext();
		Runnable r = new Runnable() {
			public void run() {
				try {
					result[0] = m.invoke(Modifier.isStatic(m.getModifiers()) ? null : cls.getMethod("getInstance").invoke(null), values);
				} catch (InvocationTargetException e) {
					result[1] = e.getCause();
				} catch (Exception e) {
					result[1] = e;
				} finally {
					done.countDown();
				}
			}
		};
		if (host instanceof Cocos2dxActivity && Modifier.isStatic(m.getModifiers())) {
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

	/**
	 * The method of that name that takes the words: static, or on a class with a static
	 * getInstance(); one without a trailing String... first.
	 */
	private Method findMethod(Class<?> cls, String name, List<String> args) throws NoSuchMethodException {
		for (int pass = 0; pass < 2; pass++) {
			for (Method m : cls.getMethods()) {
				int n = m.getParameterTypes().length;
				if (m.getName().equals(name) && (Modifier.isStatic(m.getModifiers()) || hasInstance(cls))
						&& (pass == 0 ? !m.isVarArgs() && n == args.size() : m.isVarArgs() && args.size() >= n - 1)) {
					try {
						values(m, args);
						return m;
					} catch (IllegalArgumentException e) {
						// a word this form does not take: another form
					}
				}
			}
		}
		throw new NoSuchMethodException(cls.getName() + "." + name + " with " + args.size() + " arguments");
	}

	private static boolean hasInstance(Class<?> cls) {
		try {
			return Modifier.isStatic(cls.getMethod("getInstance").getModifiers());
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	/** The words as the method's arguments; those from a trailing String... on as its array. */
	private Object[] values(Method m, List<String> args) {
		Class<?>[] types = m.getParameterTypes();
		Object[] values = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			if (m.isVarArgs() && i == types.length - 1) {
				values[i] = args.subList(Math.min(i, args.size()), args.size()).toArray(new String[0]);
			} else {
				values[i] = convert(args.get(i), types[i]);
			}
		}
		return values;
	}

	/**
	 * A word as a parameter: null for "null"; the activity in front for a Context, whatever the
	 * word; a printing listener for an interface; else the number, boolean or string it says.
	 */
	private Object convert(String s, Class<?> type) {
		if ("null".equals(s) && !type.isPrimitive()) {
			return null;
		} else if (Context.class.isAssignableFrom(type)) {
			return mHost.foreground();
		} else if (type.isInterface()) {
			return listener(type);
		} else if (type == int.class || type == Integer.class) {
			return Integer.valueOf(s);
		} else if (type == long.class || type == Long.class) {
			return Long.valueOf(s);
		} else if (type == float.class || type == Float.class) {
			return Float.valueOf(s);
		} else if (type == double.class || type == Double.class) {
			return Double.valueOf(s);
		} else if (type == boolean.class || type == Boolean.class) {
			if (!"true".equalsIgnoreCase(s) && !"false".equalsIgnoreCase(s)) {
				throw new IllegalArgumentException("not a boolean: " + s);
			}
			return Boolean.valueOf(s);
		}
		return s;
	}

	/** A listener of that interface that prints each call it gets with its arguments. */
	private Object listener(final Class<?> type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) {
				if (m.getDeclaringClass() == Object.class) {
					// toString, equals, hashCode as an object's
					if ("equals".equals(m.getName())) {
						return proxy == args[0];
					}
					int id = System.identityHashCode(proxy);
					return "hashCode".equals(m.getName()) ? (Object) id : type.getSimpleName() + "@" + Integer.toHexString(id);
				}
				StringBuilder sb = new StringBuilder(type.getSimpleName() + "." + m.getName() + "(");
				for (int i = 0; args != null && i < args.length; i++) {
					sb.append(i > 0 ? ", " : "").append(show(args[i]));
				}
				mOut.println(sb.append(')'));
				Class<?> r = m.getReturnType();
				return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
			}
		});
	}

	/** An object of the project's own classes by its fields, another as its text. */
	private static String show(Object o) {
		if (o == null || !o.getClass().getName().matches("(net|com)\\.prisafen\\..*|com\\.zalritra\\..*|org\\.gallano\\..*")) {
			return String.valueOf(o);
		}
		StringBuilder sb = new StringBuilder(o.getClass().getSimpleName() + "{");
		for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
					f.setAccessible(true);
					sb.append(sb.charAt(sb.length() - 1) == '{' ? "" : ", ").append(f.getName()).append('=');
					try {
						sb.append(show(f.get(o)));
					} catch (IllegalAccessException e) {
						sb.append('?');
					}
				}
			}
		}
		return sb.append('}').toString();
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
			boolean moved = printNews();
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

	/** Prints the new toasts and server reports; true if there were any. */
	private boolean printNews() {
		boolean any = false;
		for (String t : mHost.newToasts()) {
			mOut.println("toast: " + t);
			any = true;
		}
		for (String r : mHost.newReports()) {
			mOut.println("server got: " + r);
			any = true;
		}
		return any;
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
		if (v instanceof ProgressBar && ((ProgressBar) v).isIndeterminate()) {
			sb.append("  (spinner)\n");
		} else if (!(v instanceof TextView) && !(v instanceof ViewGroup) && v.getId() != View.NO_ID
				&& (v.isClickable() || v.hasOnClickListeners())) {
			// a button without text (an icon)
			sb.append("  ").append(v.getClass().getSimpleName()).append(' ').append(idName(v)).append(" (tap)\n");
		} else if (v instanceof ImageView && idName(v).contains("select")) {
			// a selection mark (shown on the picked item only)
			sb.append("  ").append(v.getClass().getSimpleName()).append(' ').append(idName(v)).append(" (mark)\n");
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			String text = tv.getText() == null ? "" : tv.getText().toString();
			if (text.length() > 0 || v instanceof EditText) {
				sb.append("  ").append(v.getClass().getSimpleName()).append(' ').append(fieldName(v));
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

	/** The id of a text field, or of the compound field (a custom view with an id) that holds it: what type takes. */
	private static String fieldName(View v) {
		if (v instanceof EditText) {
			for (Object p = v.getParent(); p instanceof ViewGroup && !(p instanceof AdapterView); p = ((View) p).getParent()) {
				View g = (View) p;
				if (g.getId() != View.NO_ID && !g.getClass().getName().startsWith("android.")) {
					return idName(g);
				}
			}
		}
		return idName(v);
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
