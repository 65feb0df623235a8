/*
 * Static helpers that read package, device, storage, locale and network facts from Android system
 * services. Each returns a plain int, long or string for reporting. Lookups that can fail return a
 * fallback value instead of throwing: 1 or "" for the version, 0 for flags and space, and "" for
 * SIM data when the SIM is not ready.
 */
package org.gallano.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Locale;

public class ClientInfo {

	/**
	 * 获取客户端版本代码
	 * 
	 * @return 版本代码
	 */
	public static int getVersionCode(Context ct) {
		// Falls back to 1 when the package lookup throws.
		int versionCode = 1;
		try {
			// ---get the package info---
			PackageManager pm = ct.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ct.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 获取客户端版本名称 xx.xx.xx
	 * 
	 * @return 版本名称
	 */
	public static String getVersionName(Context ct) {
		// Falls back to an empty string when the package lookup throws.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = ct.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ct.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 获取平台系统版本号
	 * 
	 * @return “android系统版本号”
	 */
	public static String getPlatformVersion() {
		return "android" + Build.VERSION.RELEASE;
	}

	/**
	 * 获取机器型号
	 * 
	 * @return 手机型号
	 */
	public static String getMachineModel() {
		String factory = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Manufacturer and model are joined by one space.
		return factory + " " + model;
	}

	/**
	 * 分辨率
	 */
	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width and height in pixels for the current display metrics, joined by an underscore,
		// e.g. 1080 and 1920 give "1080_1920".
		return dm.widthPixels + "_" + dm.heightPixels;
	}

	/**
	 * 获取SDK等级
	 */
	public static int getSdkLevel() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 获取运营商信息
	 */
	public static String getSimOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The operator code is read only when the SIM is ready; any other SIM state gives "".
		if (tm.getSimState() == TelephonyManager.SIM_STATE_READY)
			return tm.getSimOperator();
		return "";
	}

	/**
	 * 获取是否安装了应用商店
	 */
	public static int isInstallMarket(Context context) {
		// Returns 1 when a context for package com.android.vending can be created, meaning it is
		// installed, and 0 otherwise.
		int ret = 0;
		try {
			context.createPackageContext("com.android.vending",
					Context.CONTEXT_IGNORE_SECURITY);
			ret = 1;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 判断是否可用外存
	 */
	public static boolean getExternalStorageState() {
		return Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取外存的可用空间
	 */
	public static long getExternalStorageSpace() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			return getUsableSpace(Environment.getExternalStorageDirectory());
		// Gives 0 when storage is not mounted, so callers cannot tell this apart from full
		// storage.
		return 0l;
	}

	/**
	 * 获取可用空间
	 */
	public static long getUsableSpace(File path) {
		// From API 9 File.getUsableSpace is used; older devices multiply available blocks by block
		// size.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			return path.getUsableSpace();
		}
		StatFs stats = new StatFs(path.getPath());
		// Both factors are cast to long before multiplying, so 4096-byte blocks × 1,000,000 blocks
		// gives 4,096,000,000 without int overflow.
		return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
	}

	/**
	 * 获取语言名称
	 */
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * 获取国家代码
	 */
	public static String getRegion(Context context) {
		String iso = "";
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Uses the SIM country ISO when the SIM is ready, otherwise the default locale's country.
		if (tm.getSimState() == TelephonyManager.SIM_STATE_READY)
			iso = tm.getSimCountryIso();
		else
			iso = Locale.getDefault().getCountry();
		return iso;
	}

	/**
	 * 获取网络类型
	 */
	public static int getNetWorkType(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Codes: 0 for no network or unknown, 1 for Wi-Fi, 2 for EDGE/GPRS/iDEN, 3 for the
		// UMTS/HSPA/CDMA/EVDO group, and 4 for LTE or WiMAX. Other connection types fall through
		// to 0.
		if (activeNetInfo != null) {
			int thisNetWorkType = activeNetInfo.getType();
			if (thisNetWorkType == ConnectivityManager.TYPE_WIFI) {
				return 1;
			}else if (thisNetWorkType == ConnectivityManager.TYPE_WIMAX){
				return 4;//宽带
			}
			else if (thisNetWorkType == ConnectivityManager.TYPE_MOBILE) {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				int typeInt = telephonyManager.getNetworkType();
				switch (typeInt) {
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					return 0;
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					return 2;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					return 3;
				case TelephonyManager.NETWORK_TYPE_LTE:
					return 4;
				default:
					return 0;
				}
			}
		}
		return 0;
	}

	/**
	 * 判断ROOT权限：PATH 中任一目录下存在 su 即视为已 ROOT
	 */
	public static int isRoot() {
		// Splits PATH on colons and returns 1 on the first directory that holds a file named su.
		String[] paths = System.getenv("PATH").split("\\:");
		for (int i = 0; i < paths.length; i++) {
			File su = new File(paths[i] + File.separator + "su");
			if (su.exists())
				return 1;
		}
		return 0;
	}

	public static String getMacAddress(Context context) {
		String mac = "";
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		// The MAC stays "" when there is no Wi-Fi manager or connection info, and a null address
		// also becomes "".
		WifiInfo info = wifiMgr == null ? null : wifiMgr.getConnectionInfo();
		if (null != info) {
			mac = info.getMacAddress();
			if (mac == null)
				return "";
		}
		return mac;
	}

}
