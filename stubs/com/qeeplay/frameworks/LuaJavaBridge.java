/*
 * Stand-in for com.qeeplay.frameworks.LuaJavaBridge, the JNI bridge of the game's (patched) Cocos2d-x
 * Lua engine that lets Java call back into Lua. There is no Lua here: every call is recorded, in the
 * order made, in the static list calls (read by tests and the launcher) and printed to stdout as
 * "lua[7] <- text", "lua[7] released" or "lua.setNetWorkType <- 1".
 */
package com.qeeplay.frameworks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LuaJavaBridge {

	/** Every call so far, oldest first. Clear it to start afresh. */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		record("lua[" + luaFunctionId + "] <- " + value);
		return 0;
	}

	public static int callLuaGlobalFunctionWithString(String functionName, String value) {
		record("lua." + functionName + " <- " + value);
		return 0;
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		record("lua[" + luaFunctionId + "] released");
		return 0;
	}

	/**
	 * Waits until at least count calls are recorded or timeoutMillis has passed, and returns a copy
	 * of the calls recorded by then (the callbacks come on the GL thread, not on the caller's).
	 */
	public static List<String> awaitCalls(int count, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		synchronized (calls) {
			long left;
			while (calls.size() < count && (left = end - System.currentTimeMillis()) > 0) {
				calls.wait(left);
			}
			return new ArrayList<String>(calls);
		}
	}

	private static void record(String call) {
		synchronized (calls) {
			calls.add(call);
			calls.notifyAll();
		}
		System.out.println(call);
	}
}
