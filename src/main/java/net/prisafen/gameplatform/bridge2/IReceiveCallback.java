package net.prisafen.gameplatform.bridge2;

import net.prisafen.gameplatform.application.data.Result;

public interface IReceiveCallback {
	void call(Result result, String array);
}
