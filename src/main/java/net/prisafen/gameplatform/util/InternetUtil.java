/*
 * Reports connectivity from the system's active network. Both public checks go through
 * getActiveNetworkInfo and treat these cases the same way: no ConnectivityManager, no active
 * network, or a network that exists but is not connected.
 */
package net.prisafen.gameplatform.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class InternetUtil {

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean checkNetWorkStatus(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前连接的网络类型(ConnectivityManager.TYPE_*)，无连接时返回-1
	 */
	public static int getConnectedType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info != null && info.isConnected()) {
			return info.getType();
		}
		// Only this -1 is returned when checkNetWorkStatus would return false, so callers can
		// compare against it.
		return -1;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returning null when the service is missing sends both callers into their not-connected
		// branch instead of throwing.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
