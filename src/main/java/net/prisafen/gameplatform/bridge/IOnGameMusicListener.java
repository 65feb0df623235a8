/*
 * Pair of no-argument callbacks taken by one openLoginWindow overload.
 */
package net.prisafen.gameplatform.bridge;

public interface IOnGameMusicListener {
	public void open();
	public void close();
}
