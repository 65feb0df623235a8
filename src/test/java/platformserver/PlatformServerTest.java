/*
 * Exercises PlatformServer by itself, through the SDK's own client code rather than hand-made
 * HTTP. TempPlatform's register and login methods report through a GWCallback. Other requests are
 * Task bodies built by RequestParamUtil and sent by IOManager. DataManager decodes every reply,
 * with validateResult for the state and message and jsonParse for typed payloads, which proves the
 * replies have the shapes the SDK reads. The session lives in the RequestParamUtil singleton, so
 * register() clears it and login() sets it; both wait helpers run the main looper until the
 * background reply lands.
 */
package platformserver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.prisafen.net.outinterface.GWCallback;
import com.prisafen.net.outinterface.GWResult;
import com.prisafen.net.outinterface.TempPlatform;
import com.zalritra.appframework.core.Result;
import com.zalritra.appframework.utils.MD5Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.prisafen.gameplatform.application.data.DataManager;
import net.prisafen.gameplatform.application.data.RechargeHistory;
import net.prisafen.gameplatform.engine.base.IEventHandler;
import net.prisafen.gameplatform.engine.base.Task;
import net.prisafen.gameplatform.engine.io.IOManager;
import net.prisafen.gameplatform.util.C;
import net.prisafen.gameplatform.util.RequestParamUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The platform server stand-in, driven by the SDK's own requests (TempPlatform, and Task/IOManager bodies from RequestParamUtil). */
@RunWith(RobolectricTestRunner.class)
public class PlatformServerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance per test method, so each test gets its own empty server.
	 */
	private final PlatformServer server = new PlatformServer();

	@Before
	public void setUp() throws Exception {
		// start(0) takes a free port and returns it, and the SDK's configured server is pointed at
		// that port.
		C.initConfig("http://127.0.0.1:" + server.start(0) + "/");
		// RequestParamUtil adds the gamekey and channel to every request body, so they are fixed
		// before any request.
		RequestParamUtil.gamekey = "gk";
		C.CHANNEL = "1";
		// Clears any session a previous test left in the shared singleton.
		RequestParamUtil.getInstance(app).setSession("");
	}

	@After
	public void tearDown() {
		// Stopping the server releases its port after each test.
		server.stop();
	}

	/** Register, then log in by MD5(pwd) and by MD5(MD5(MD5(pwd))+timestamp); a wrong password and an unknown account fail with a message. */
	@Test
	public void registerThenLoginByBothSchemes() throws Exception {
		TempPlatform tp = new TempPlatform();
		GWResult r = sdk(tp, "regMini", "a@b.cd", "secret1");
		assertEquals(0, r.state);
		// A successful registration also leaves a user id in the TempPlatform.
		assertNotNull(tp.getUserID());
		assertEquals(0, sdk(tp, "loginMini", "a@b.cd", "secret1").state);
		String first = TempPlatform.sSession;
		assertEquals(0, sdk(tp, "loginYeap", "a@b.cd", "secret1").state);
		// The second login must yield a session that is neither empty nor the one the first login
		// handed out.
		assertFalse(TempPlatform.sSession.isEmpty() || TempPlatform.sSession.equals(first));

		r = sdk(tp, "loginMini", "a@b.cd", "wrong12");
		assertEquals(2, r.state);
		assertEquals("密码错误", r.errorMessage);
		assertEquals(2, sdk(tp, "loginYeap", "a@b.cd", "wrong12").state);
		// The unknown account goes through the raw post with platform "yeapgame" and a single MD5,
		// and gets state 11 with its own message.
		Result unknown = state(post(C.USER_LOGIN_URL, "username", "no@b.cd", "password", MD5Util.encode("secret1"), "platform", "yeapgame"));
		assertEquals(11, unknown.getState());
		assertEquals("账号不存在", unknown.getMessage());
		// The mail taken by the first registration cannot be registered again, even with another
		// password.
		assertEquals(3, sdk(tp, "regYeap", "a@b.cd", "other12").state); // taken
	}

	/** Changing the password needs the session a login handed out, and the old password. */
	@Test
	public void passwordChangeNeedsTheLoginSession() throws Exception {
		register("c@b.cd", "secret1");
		String change = post(C.MODIFY_PASSWORD_URL, "oldpass", MD5Util.encode("secret1"), "newpass", MD5Util.encode("secret2"));
		// register() left no session, so the change is refused with state 4.
		assertEquals(4, state(change).getState());
		login("c@b.cd", "secret1");
		// With a session but the wrong old password, the change gives state 2; the right one then
		// succeeds.
		assertEquals(2, state(post(C.MODIFY_PASSWORD_URL, "oldpass", MD5Util.encode("nope12"), "newpass", MD5Util.encode("secret2"))).getState());
		assertEquals(0, state(post(C.MODIFY_PASSWORD_URL, "oldpass", MD5Util.encode("secret1"), "newpass", MD5Util.encode("secret2"))).getState());
		// After the change, only the new password logs in.
		assertEquals(2, state(loginReply("c@b.cd", "secret1")).getState());
		assertEquals(0, state(loginReply("c@b.cd", "secret2")).getState());
	}

	/** Recovery: the code goes to the mail (logged); a wrong code is refused, the reset needs the right one first. */
	@Test
	public void recoveryCodeWrongThenRight() throws Exception {
		register("d@b.cd", "secret1");
		// An unknown mail gives state 3, and a known one gives 0 and creates a code.
		assertEquals(3, state(post(C.PASSWORD_RECOVERY_1_URL, "mail", "none@b.cd")).getState());
		assertEquals(0, state(post(C.PASSWORD_RECOVERY_1_URL, "mail", "d@b.cd")).getState());
		// The code is only logged as mailed, so it is read back from the server.
		String code = server.getRecoveryCode("d@b.cd");
		// The reset must be refused, with any non-zero state, while the code is not yet verified.
		assertNotEquals(0, state(post(C.PASSWORD_RECOVERY_3_URL, "mail", "d@b.cd", "password", MD5Util.encode("secret3"))).getState());
		// Appending "9" makes a code that cannot match, which gives state 5.
		assertEquals(5, state(post(C.PASSWORD_RECOVERY_2_URL, "mail", "d@b.cd", "seccode", code + "9")).getState());
		assertEquals(0, state(post(C.PASSWORD_RECOVERY_2_URL, "mail", "d@b.cd", "seccode", code)).getState());
		assertEquals(0, state(post(C.PASSWORD_RECOVERY_3_URL, "mail", "d@b.cd", "password", MD5Util.encode("secret3"))).getState());
		assertEquals(0, state(loginReply("d@b.cd", "secret3")).getState());
		assertEquals(2, state(loginReply("d@b.cd", "secret1")).getState());
	}

	/** An order shows in the history as undone and its result stays unpaid until the test itself marks it paid. */
	@Test
	@SuppressWarnings("unchecked")
	public void orderStaysUnpaidInHistoryAndResult() throws Exception {
		register("e@b.cd", "secret1");
		login("e@b.cd", "secret1");
		String form = post(C.ORDER_FROM_URL, "payid", "2", "channelid", "21");
		// The order form hands out an orderNumber, which the send request must quote.
		String number = new JSONObject(form).getJSONObject("data").getString("orderNumber");
		// Lacking serverid and asking amount 7, the send is refused with state 3.
		assertEquals(3, state(post(C.SEND_ORDER_URL, "payid", "2", "channelid", "21", "amount", "7", "orderNumber", number)).getState());
		String sent = post(C.SEND_ORDER_URL, "payid", "2", "channelid", "21", "amount", "30", "orderNumber", number, "serverid", "1");
		// The number in the send reply's data is the one used for the history, the result and
		// markPaid.
		String order = new JSONObject(sent).getJSONObject("data").getString("order_number");

		// The status "2" history, parsed as DataManager does, must hold exactly this order, with
		// amount "30".
		List<RechargeHistory> undone = (List<RechargeHistory>) DataManager.getInstance().jsonParse(history("2"), 825);
		assertEquals(1, undone.size());
		assertEquals(order, undone.get(0).getOrderid());
		assertEquals("30", undone.get(0).getAmount());
		assertEquals(3, state(history("1")).getState()); // nothing done yet

		// Before payment the result parses to status "1" and success "0".
		Map<String, String> res = (Map<String, String>) DataManager.getInstance().jsonParse(post(C.ORDER_RESULT_URL, "orderid", order), 824);
		assertEquals("1", res.get("status"));
		assertEquals("0", res.get("success"));
		// markPaid returns true for an order it knows; afterwards the status is "7" and the order
		// moves into the status "1" history.
		assertTrue(server.markPaid(order));
		res = (Map<String, String>) DataManager.getInstance().jsonParse(post(C.ORDER_RESULT_URL, "orderid", order), 824);
		assertEquals("7", res.get("status"));
		assertEquals(1, ((List<?>) DataManager.getInstance().jsonParse(history("1"), 825)).size());
	}

	// ------------------------------------------------------------ the SDK's requests

	private String history(String status) throws Exception {
		// Lists from the start, at most 20 entries, and status selects the done (1) or undone (2)
		// orders.
		return post(C.RECHARGE_HISTORY_URL, "gameid", "0", "startid", "0", "count", "20", "type", "1", "status", status);
	}

	private void register(String mail, String pwd) throws Exception {
		assertEquals(0, state(post(C.USER_REG_URL, "mail", mail, "password", MD5Util.encode(pwd), "platform", "MINIGAME")).getState());
		// Clears the session the registration may have left, so the next request starts logged
		// out, as the password-change test relies on.
		RequestParamUtil.getInstance(app).setSession("");
	}

	private String loginReply(String mail, String pwd) throws Exception {
		// The timestamp is in whole seconds and is sent along, so the server can hash the same
		// way; for a password p the field is MD5(MD5(MD5(p)) + ts).
		String ts = String.valueOf(System.currentTimeMillis() / 1000);
		return post(C.USER_LOGIN_URL, "username", mail, "password", MD5Util.encode(MD5Util.encode(MD5Util.encode(pwd)) + ts), "timestamp", ts);
	}

	private void login(String mail, String pwd) throws Exception {
		// Installs the login's session in RequestParamUtil, so every following post carries it.
		RequestParamUtil.getInstance(app).setSession(new JSONObject(loginReply(mail, pwd)).getJSONObject("data").getString("session"));
	}

	private static Result state(String reply) {
		return DataManager.getInstance().validateResult(reply);
	}

	/** POST as the SDK does: Task + IOManager, body from RequestParamUtil (session, gamekey, channel added). */
	private String post(String url, String... kv) throws Exception {
		// Arguments pair up as key, value; an odd count throws ArrayIndexOutOfBoundsException on
		// the missing value.
		HashMap<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			params.put(kv[i], kv[i + 1]);
		}
		// The handler stores the finished task here, and await polls this slot.
		final Task[] done = new Task[1];
		Task task = new Task(null, url, null, "t", new IEventHandler() {
			@Override
			public void handleTask(int initiator, Task t, int x) {
				done[0] = t;
			}
		});
		// getRequestParams adds the session, gamekey and channel to the given pairs before the
		// body is encoded with the platform default charset.
		task.setPostData(RequestParamUtil.getInstance(app).getRequestParams(params).getBytes());
		IOManager.getInstance().addTask(task);
		await(done);
		assertFalse(done[0].isFailed());
		// The task's data is the raw reply body, decoded as UTF-8.
		return new String((byte[]) done[0].getData(), "UTF-8");
	}

	private GWResult sdk(TempPlatform tp, String what, String mail, String pwd) {
		final GWResult[] done = new GWResult[1];
		GWCallback cb = new GWCallback() {
			@Override
			public void handleCallback(GWResult result) {
				done[0] = result;
			}
		};
		// Any name other than the three tested ones falls through to login2YeapGame.
		if (what.equals("regMini")) {
			tp.regist2MiniGame(app, mail, pwd, cb);
		} else if (what.equals("regYeap")) {
			tp.regist2YeapGame(app, mail, pwd, cb);
		} else if (what.equals("loginMini")) {
			tp.login2MiniGame(app, mail, pwd, cb);
		} else {
			tp.login2YeapGame(app, mail, pwd, cb);
		}
		await(done);
		return done[0];
	}

	/**
	 * Waits at most 10 s for the slot to fill, running the main looper each pass because replies
	 * are delivered there. The 5 ms sleeps leave time to the background threads, and an interrupt
	 * ends the wait early, so the final assertion fails with "no reply".
	 */
	private static void await(Object[] done) {
		long end = System.currentTimeMillis() + 10000;
		while (done[0] == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				break;
			}
		}
		assertNotNull("no reply", done[0]);
	}
}
