package org.gallano.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ClientInfoTest {

	@Test
	public void versionAndResolutionComeFromTheInstalledApp() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(1, ClientInfo.getVersionCode(app));
		assertEquals("1.0", ClientInfo.getVersionName(app));
		String[] wh = ClientInfo.getResolution(app).split("_");
		assertEquals(2, wh.length);
	}

	@Test
	public void networkTypeFollowsTheActiveConnection() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(1, ClientInfo.getNetWorkType(app));
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
		assertEquals(2, ClientInfo.getNetWorkType(app));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, ClientInfo.getNetWorkType(app));
	}
}
