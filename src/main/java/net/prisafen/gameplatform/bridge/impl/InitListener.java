/*
 * Receives the outcome of init(Context, InitListener), which GWPlatform passes on to the chosen
 * backend.
 */
package net.prisafen.gameplatform.bridge.impl;

public interface InitListener {
	
	void onSuccess();
	
	void onFailed();
}
