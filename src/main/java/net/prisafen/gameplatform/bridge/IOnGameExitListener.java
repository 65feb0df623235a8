/*
 * Single no-argument callback taken by one openLoginWindow overload.
 */
package net.prisafen.gameplatform.bridge;

public interface IOnGameExitListener {
	public void gameExit();
}
