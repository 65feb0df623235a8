/*
 * The single hook through which every request in this package reports its outcome as a GWResult.
 */
package com.prisafen.net.outinterface;

public interface GWCallback
{
	public void handleCallback(GWResult gwResult);
}
