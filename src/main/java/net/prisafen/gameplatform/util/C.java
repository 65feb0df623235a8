/*
 * Holds process-wide mutable statics shared by the platform code: the channel, screen size,
 * foreground flag, order data passed between recharge screens, role info from the game, billing
 * parameters and every server request address. The address fields stay null until initConfig runs,
 * so it must be called with the server root before any request is built. Calling it again
 * overwrites all of them, as the tests do when they point it at a new local port. Nothing here is
 * synchronized; fields are set and read as plain statics.
 */
package net.prisafen.gameplatform.util;

import android.os.Bundle;

/**
 * 平台常量及配置
 * <p>
 * 请求地址在 {@link #initConfig(String)} 中由 meta-data "serverurl" 拼接而成
 */
public final class C {

	/** 渠道号(meta-data "channel"，去掉开头的"C") */
	public static String CHANNEL;

	/** 屏幕宽高 */
	public static int DEVICEX;
	public static int DEVICEY;

	/** 游戏是否处于前台(统计在线时长用) */
	public static boolean isActive;

	/** 充值页面之间传递的订单信息 */
	public static final Bundle ORDER_BUNDLE = new Bundle();

	/** 充值时游戏传入的角色信息 */
	public static String RECHARGE_STR_GAMEUSERID;
	public static String RECHARGE_STR_GAMEEXTEND;
	public static String GAME_USER_ID;
	public static String RECHARGE_STR;

	/** 第三方统计 */
	public static String FACEBOOK_APP_ID = "100000000000001";
	public static String TAPJOY_APP_ID = "tapjoy-app-id";
	public static String TAPJOY_SECRETKEY = "tapjoy-secret-key";
	public static String APPSFLYER_KEY = "appsflyer-dev-key";

	/** 移动短信计费的接收号码 */
	public static String CMCC_PHONE = "1065800000";

	/** 电信计费参数 */
	public static String CTM_GAMEID = "0";
	public static String CTM_CPCODE = "0";
	public static String CTM_SERVICECODE = "0";

	/** Google Play 充值的运营商标识 */
	public static String GOOGLE = "google";

	// 账号
	public static String USER_LOGIN_URL;
	public static String USER_REG_URL;
	public static String YEAPGAME_LOGIN_URL;
	public static String MINIGAME_LOGIN_URL;
	public static String YEAPGAME_REG_URL;
	public static String MINIGAME_REG_URL;
	public static String CHECK_LOGIN_URL;
	public static String GET_TMP_USER_URL;
	public static String TMP_USER_LOGIN_URL;
	public static String PERFECT_USER_URL;
	public static String MODIFY_PASSWORD_URL;
	public static String PASSWORD_RECOVERY_1_URL;
	public static String PASSWORD_RECOVERY_2_URL;
	public static String PASSWORD_RECOVERY_3_URL;
	// 第三方登录
	public static String THIRD_LOGIN_URL;
	public static String OAUTH_LOGIN_URL;
	// 游戏
	public static String ADD_SERVER_URL;
	public static String SYS_NET_URL;
	public static String GAME_START_URL;
	public static String GAME_DEACTIVATE_URL;
	public static String HOME_GAME_DETAIL_URL;
	// 充值
	public static String ORDER_PAYMENT_URL;
	public static String ORDER_FROM_URL;
	public static String ORDER_BILLING_URL;
	public static String SEND_ORDER_URL;
	public static String ORDER_THIRD_URL;
	public static String ORDER_RESULT_URL;
	public static String RECHARGE_HISTORY_URL;
	public static String CMCC_LIST_URL;
	public static String CMCCMM_LIST_URL;
	public static String CT_LIST_URL;
	public static String CT_ORDER_URL;
	public static String IAP_LIST_URL;
	public static String GET_ORDER_URL;
	public static String GOOGLE_VERIFY_URL;
	public static String GOOGLE_RESULT_URL;

	/**
	 * 初始化请求地址
	 * 
	 * @param serverUrl 服务器地址(以"/"结尾)
	 */
	public static void initConfig(String serverUrl) {
		// 账号：两个平台(yeapgame/MINIGAME)共用注册、登录地址，由参数platform区分
		USER_LOGIN_URL = serverUrl + "user/login";
		USER_REG_URL = serverUrl + "user/register";
		// These aliases copy the string reference at this moment, so they match USER_LOGIN_URL and
		// USER_REG_URL only because initConfig sets all of them together; a later assignment to
		// USER_LOGIN_URL alone would leave them unchanged.
		YEAPGAME_LOGIN_URL = USER_LOGIN_URL;
		MINIGAME_LOGIN_URL = USER_LOGIN_URL;
		YEAPGAME_REG_URL = USER_REG_URL;
		MINIGAME_REG_URL = USER_REG_URL;
		CHECK_LOGIN_URL = serverUrl + "user/checklogin";
		GET_TMP_USER_URL = serverUrl + "guest/login";
		TMP_USER_LOGIN_URL = serverUrl + "guest/create";
		PERFECT_USER_URL = serverUrl + "user/bindmail";
		MODIFY_PASSWORD_URL = serverUrl + "user/changepwd";
		PASSWORD_RECOVERY_1_URL = serverUrl + "password/sendcode";
		PASSWORD_RECOVERY_2_URL = serverUrl + "password/checkcode";
		PASSWORD_RECOVERY_3_URL = serverUrl + "password/reset";

		// Both third-party addresses sit under third/, one for the provider list and one for the
		// login itself.
		THIRD_LOGIN_URL = serverUrl + "third/providers";
		OAUTH_LOGIN_URL = serverUrl + "third/login";

		// The game addresses share the game/ prefix, except SYS_NET_URL, which is under sys/.
		ADD_SERVER_URL = serverUrl + "game/addserver";
		SYS_NET_URL = serverUrl + "sys/ip";
		GAME_START_URL = serverUrl + "game/start";
		GAME_DEACTIVATE_URL = serverUrl + "game/onlinetime";
		HOME_GAME_DETAIL_URL = serverUrl + "game/detail";

		// The recharge addresses fall under three prefixes: order/ for the order flow and history,
		// carrier/ for carrier billing, and google/ for store products and their verification.
		ORDER_PAYMENT_URL = serverUrl + "order/payment";
		ORDER_FROM_URL = serverUrl + "order/form";
		ORDER_BILLING_URL = serverUrl + "order/billing";
		SEND_ORDER_URL = serverUrl + "order/send";
		ORDER_THIRD_URL = serverUrl + "order/third";
		ORDER_RESULT_URL = serverUrl + "order/result";
		RECHARGE_HISTORY_URL = serverUrl + "order/history";
		// The carrier list endpoints differ only in their middle segment, while CT_ORDER_URL is
		// carrier/order with no carrier segment.
		CMCC_LIST_URL = serverUrl + "carrier/cmcc/list";
		CMCCMM_LIST_URL = serverUrl + "carrier/cmccmm/list";
		CT_LIST_URL = serverUrl + "carrier/ct/list";
		CT_ORDER_URL = serverUrl + "carrier/order";
		IAP_LIST_URL = serverUrl + "google/products";
		GET_ORDER_URL = serverUrl + "google/order";
		GOOGLE_VERIFY_URL = serverUrl + "google/verify";
		GOOGLE_RESULT_URL = serverUrl + "google/result";
	}
}
