/*
 * Pair of no-argument callbacks that updateServer receives to report success or failure.
 */
package net.prisafen.gameplatform.bridge;

public interface IOnEnterGameListener {
	public void onSuccess();
	public void onFailed(); 
}
