/*
 * Lets a host forward activity results to a tab's activity.
 */
package net.prisafen.gameplatform.entry.google;

import android.content.Intent;

public interface OnTabActivityResultListener {
	public void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
