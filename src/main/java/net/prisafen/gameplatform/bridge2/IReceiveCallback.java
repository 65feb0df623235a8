/*
 * Receives a parsed server result together with its raw response text.
 */
package net.prisafen.gameplatform.bridge2;

import com.zalritra.appframework.core.Result;

public interface IReceiveCallback {
	void call(Result result, String data);
}
