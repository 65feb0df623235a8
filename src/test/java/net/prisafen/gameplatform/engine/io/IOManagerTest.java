/*
 * Drives IOManager against a local HttpServer on a free port. Each test builds Tasks that point at
 * the server, queues them with addTask, and pumps the Robolectric main looper until the handler
 * has recorded the expected callbacks. The server appends the method, path and body of each
 * request to received. The handler appends each delivered Task to handled, after checking the
 * initiator and that it runs on the main looper. Both lists are read only after awaitMain returns.
 */
package net.prisafen.gameplatform.engine.io;

import static org.junit.Assert.*;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import net.prisafen.gameplatform.engine.base.IEventHandler;
import net.prisafen.gameplatform.engine.base.Task;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The Task transport: a Task is POSTed off the main thread and its handler is called back on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class IOManagerTest {
	private HttpServer server;
	private final List<String> received = new ArrayList<String>();
	private final List<Task> handled = new ArrayList<Task>();

	private final IEventHandler handler = new IEventHandler() {
		public void handleTask(int initiator, Task task, int stateCode) {
			assertEquals(1, initiator);
			assertSame(Looper.getMainLooper(), Looper.myLooper());
			handled.add(task);
		}
	};

	/**
	 * Port 0 lets the OS pick a free port, and the returned base URL carries the port actually
	 * bound. Every path answers the same JSON body with the given status, so a 200 server and a
	 * 500 server differ only in status.
	 */
	private String startServer(final int status) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			received.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " "
					+ new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			byte[] answer = "{\"state\":0,\"message\":\"ok\"}".getBytes("UTF-8");
			ex.sendResponseHeaders(status, answer.length);
			try (OutputStream out = ex.getResponseBody()) { out.write(answer); }
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		if (server != null) server.stop(0);
	}

	/**
	 * Polls at most 500 times, 20 ms apart, which is about 10 s. Each round idles the main looper
	 * so that callbacks posted from the IO thread get to run. It fails with "no callback" if done
	 * is still false at the end.
	 */
	static void awaitMain(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue("no callback", done.getAsBoolean());
	}

	@Test
	public void postsBodyAndHandsAnswerToHandler() throws Exception {
		Task task = new Task(null, startServer(200) + "/user/login", null, "login", handler);
		task.setPostData("session=&gamekey=gk&email=a%40b.c".getBytes());
		IOManager.getInstance().addTask(task);
		awaitMain(() -> handled.size() == 1);

		assertEquals("POST /user/login session=&gamekey=gk&email=a%40b.c", received.get(0));
		assertSame(task, handled.get(0));
		assertFalse(task.isFailed());
		assertEquals("{\"state\":0,\"message\":\"ok\"}", new String((byte[]) task.getData(), "UTF-8"));
	}

	@Test
	public void refusedConnectionAndErrorStatusReachHandlerAsFailed() throws Exception {
		int closedPort;
		// Binding port 0 and closing the socket at once yields a port that is very likely free, so
		// a connection to it is refused.
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			closedPort = s.getLocalPort();
		}
		Task refused = new Task(null, "http://127.0.0.1:" + closedPort + "/x", null, "IP", handler);
		refused.setPostData(new byte[0]);
		Task error = new Task(null, startServer(500) + "/y", null, "IP", handler);
		error.setPostData(new byte[0]);
		// a Context or null as the fifth argument gets no callback, but the request is still sent
		Task silent = new Task(null, "http://127.0.0.1:" + server.getAddress().getPort() + "/z", null, null, null);
		silent.setPostData(new byte[0]);
		IOManager.getInstance().addTask(refused);
		IOManager.getInstance().addTask(error);
		IOManager.getInstance().addTask(silent);
		// Waits for two handler calls and two requests at the server. The error and silent
		// requests reach the server, and the refused one does not. The silent task adds no
		// callback.
		awaitMain(() -> handled.size() == 2 && received.size() == 2);

		for (Task t : handled) {
			assertTrue(t.isFailed());
			assertNull(t.getData());
		}
		assertTrue(handled.contains(refused) && handled.contains(error));
	}
}
