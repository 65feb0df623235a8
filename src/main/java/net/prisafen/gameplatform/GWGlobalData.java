/*
 * Process-wide string constants plus mutable static fields that any code can read and write
 * directly, with no synchronization or persistence of their own.
 */
package net.prisafen.gameplatform;

public class GWGlobalData {
	// user
	public static final String ACCOUNT = "gw_account";
	public static final String PWD = "gw_pwd";
	public static final String AUTO_LOGIN = "gw_autologin";
	// 第三方登录方式
	public static final String THIRD_LOGIN = "third_login";
	
	public static String sOnline = "";

	public static boolean danaoNew = true;
	
	// 是否是横向屏
	public static boolean isOrientationLand = false;
	public static boolean isShowServer = false;
	
}
