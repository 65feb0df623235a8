/*
 * Tests TempPlatform's request path end to end against a local HTTP server under Robolectric.
 * serve starts a server on a free port that decodes each form body, records it with its path and
 * replies with the next queued answer; it then initializes the platform and points C's addresses
 * at that server. Answers must be queued before each call. Callbacks assert they run on the main
 * looper and collect into results, and await pumps that looper until the expected count arrives.
 */
package com.prisafen.net.outinterface;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import net.prisafen.gameplatform.util.C;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The CommonRequest transport: TempPlatform -> CommonRequest -> WorkManager -> server, answers back on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class TempPlatformTest {
	private HttpServer server;
	private final List<Map<String, String>> bodies = new ArrayList<Map<String, String>>();
	/**
	 * Answers are used first in, first out, one per request; a request beyond the queued answers
	 * makes removeFirst throw inside the handler.
	 */
	private final LinkedList<String> answers = new LinkedList<String>();
	private final List<GWResult> results = new ArrayList<GWResult>();
	private final Context context = RuntimeEnvironment.getApplication();
	private final TempPlatform platform = new TempPlatform();

	private final GWCallback callback = new GWCallback() {
		public void handleCallback(GWResult r) {
			// Checking the looper proves the result was posted back to the main thread rather than
			// delivered on the thread that made the request.
			assertSame(Looper.getMainLooper(), Looper.myLooper());
			results.add(r);
		}
	};

	@After
	public void stop() {
		if (server != null) server.stop(0);
	}

	private void await(int count) throws InterruptedException {
		// Polls up to 500 times with 20 ms sleeps, about 10 seconds, and idles the main looper
		// each round so posted callbacks run. The final assert also fails if more results than
		// expected arrived.
		for (int i = 0; i < 500 && results.size() < count; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertEquals(count, results.size());
	}

	private static Map<String, String> form(String body) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			// The limit of 2 keeps any "=" inside a value. RequestParamUtil always writes
			// key=value, even for empty values, so kv[1] exists.
			String[] kv = pair.split("=", 2);
			map.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		return map;
	}

	/** The server: records each request's form and path, answers with the next of answers. */
	private void serve() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			try {
				Map<String, String> body = form(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
				// Storing the path in the same map lets the tests tell which endpoint each request
				// reached.
				body.put("path", ex.getRequestURI().getPath());
				bodies.add(body);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			byte[] answer = answers.removeFirst().getBytes("UTF-8");
			ex.sendResponseHeaders(200, answer.length);
			try (OutputStream out = ex.getResponseBody()) { out.write(answer); }
		});
		server.start();
		// initConfig runs after init, so the server's port replaces any addresses init may have
		// set.
		platform.init(context);
		C.initConfig("http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	@Test
	public void answersAndSessionFlowThroughCommonRequest() throws Exception {
		serve();
		// Queued in call order: a registration error, a login success carrying session S9, and a
		// user list whose state is the string "0", which must still read as state 0.
		answers.add("{\"state\":3,\"message\":\"mail exists\"}");
		answers.add("{\"state\":0,\"message\":\"\",\"data\":{\"session\":\"S9\",\"uid\":\"7\"}}");
		answers.add("{\"state\":\"0\",\"message\":\"\",\"data\":{\"users\":[]}}");

		// a server error state and its message reach the callback
		platform.regist2MiniGame(context, "a@b.cn", "secret1", callback);
		await(1);
		assertEquals(3, results.get(0).state);
		assertEquals("mail exists", results.get(0).errorMessage);
		Map<String, String> reg = bodies.get(0);
		// The password is sent transformed, not as typed, and this expected value pins the
		// transformation. gamekey and channel are the values expected after init.
		assertEquals("e5e86212b9af265ceaa0d65f329d0f32", reg.get("password"));
		assertEquals("gk1001", reg.get("gamekey"));
		assertEquals("1001", reg.get("channel"));
		// Nothing has logged in yet, so the session is still the empty default.
		assertEquals("", reg.get("session"));

		// the login answer's session is kept and sent with the next request
		platform.login2MiniGame(context, "a@b.cn", "secret1", callback);
		await(2);
		assertEquals(0, results.get(1).state);
		assertTrue(results.get(1).json.contains("S9"));
		// The login reply's session is kept in the static TempPlatform.sSession, and the third
		// request's session field shows it being sent.
		assertEquals("S9", TempPlatform.sSession);
		platform.getLoginUserList(callback);
		await(3);
		assertEquals(0, results.get(2).state);
		assertEquals("S9", bodies.get(2).get("session"));
		// Different paths show that registration and the user list go to different addresses.
		assertNotEquals(bodies.get(0).get("path"), bodies.get(2).get("path"));
	}

	@Test
	public void registrationKeepsThePlatformUidAndAReplyWithoutDataIsAnError() throws Exception {
		serve();
		// Before any registration or login there is no platform uid.
		assertNull(platform.getPlatformUID());
		answers.add("{\"state\":0,\"message\":\"\",\"data\":{\"session\":\"S1\",\"uid\":\"12\",\"platformUid\":\"12@MINIGAME\"}}");
		answers.add("{\"state\":0,\"message\":\"ok\"}");
		answers.add("{\"state\":0,\"message\":\"ok\"}");
		platform.regist2MiniGame(context, "a@b.cn", "secret1", callback);
		await(1);
		assertEquals("12", platform.getUserID());
		// getPlatformUID returns "12", the reply's uid, not its platformUid value "12@MINIGAME".
		assertEquals("12", platform.getPlatformUID());
		platform.regist2YeapGame(context, "b@b.cn", "secret1", callback);
		await(2);
		// A reply with state 0 but no data reports STATE_SERVER_DATA_ERROR instead of success, for
		// registration and login alike.
		assertEquals(GWResult.STATE_SERVER_DATA_ERROR, results.get(1).state);
		platform.login2YeapGame(context, "b@b.cn", "secret1", callback);
		await(3);
		assertEquals(GWResult.STATE_SERVER_DATA_ERROR, results.get(2).state);
	}

	@Test
	public void networkFailureReachesCallbackAsNetException() throws Exception {
		int closedPort;
		// Binding and then closing a socket leaves a local port with nothing listening, so the
		// request is refused.
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			closedPort = s.getLocalPort();
		}
		// This test skips serve: init and initConfig are called directly with the closed port.
		platform.init(context);
		C.initConfig("http://127.0.0.1:" + closedPort + "/");
		platform.getLoginUserList(callback);
		await(1);
		// The connection failure arrives through the callback as STATE_NET_EXCEPTION rather than
		// as a thrown exception.
		assertEquals(GWResult.STATE_NET_EXCEPTION, results.get(0).state);
	}
}
