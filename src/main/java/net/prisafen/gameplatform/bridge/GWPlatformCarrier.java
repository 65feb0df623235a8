/*
 * Implements the platform interface for carrier channels by forwarding everything except game-id
 * top-up to the GWPlatformSelf singleton. The three recharge overloads that take game ids go to
 * openRecharge. It stores the ids in static fields of C and starts MainActivityGroup on a page
 * chosen from GWGlobalData.sOnline. The listener-based recharge still goes to GWPlatformSelf.
 */
package net.prisafen.gameplatform.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zalritra.appframework.utils.ResourceUtil;

import net.prisafen.gameplatform.GWGlobalData;
import net.prisafen.gameplatform.bridge.impl.InitListener;
import net.prisafen.gameplatform.entry.MainActivityGroup;
import net.prisafen.gameplatform.util.C;
import net.prisafen.gameplatform.util.InternetUtil;

/**
 * 运营商渠道（mobile.cmcc、mobile.cmct、mobile.cmccmm）的平台实现：
 * 登录流程与GWPlatformSelf（浮动窗）相同，充值跳转到对应运营商的充值页面
 */
public class GWPlatformCarrier implements GamePlatformCallable {

	private static GWPlatformCarrier instance;

	/**
	 * Taken once, when the instance is built, so all delegated calls share GWPlatformSelf's state.
	 */
	private final GWPlatformSelf self = GWPlatformSelf.getInstance();

	private GWPlatformCarrier() {
	}

	public static GWPlatformCarrier getInstance() {
		if (instance == null)
			instance = new GWPlatformCarrier();
		return instance;
	}

	@Override
	public void init(Context context, InitListener listener) {
		self.init(context, listener);
	}

	@Override
	public void init(Context context) {
		self.init(context);
	}

	@Override
	public void saveBackTime() {
		self.saveBackTime();
	}

	@Override
	public void saveFrontTime() {
		self.saveFrontTime();
	}

	@Override
	public void openLoginWindow(Context context, IOnLoginListener listener) {
		self.openLoginWindow(context, listener);
	}

	@Override
	public void openLoginWindow(Context context, boolean isShowServer, IOnLoginListener listener) {
		self.openLoginWindow(context, isShowServer, listener);
	}

	@Override
	public void openLoginPortWindow(Context context, boolean isShowServer, IOnLoginListener listener) {
		self.openLoginPortWindow(context, isShowServer, listener);
	}

	@Override
	public void openLoginWindow(Context context, boolean isSound, IOnGameMusicListener music,
			IOnGameExitListener exit) {
		self.openLoginWindow(context, isSound, music, exit);
	}

	@Override
	public void recharge(Context context, IOnRechargeListener listener, String... extendStrs) {
		self.recharge(context, listener, extendStrs);
	}

	@Override
	public void recharge(Context ctx, String gameUserId, String gameExtend, boolean google) {
		// The google flag is ignored; every carrier top-up takes the same path.
		openRecharge(ctx, gameUserId, gameExtend);
	}

	@Override
	public void recharge(Context ctx, String gameUserId, String gameExtend, String gameUserIdSelf,
			String gameExtendSelf, boolean google) {
		// Forwards gameUserIdSelf and gameExtendSelf; the first id pair and the flag are not used.
		openRecharge(ctx, gameUserIdSelf, gameExtendSelf);
	}

	@Override
	public void recharge(Context ctx, String gameUserId, String gameExtend, String chargeTitle,
			String gameServerName, int payMoney) {
		// Title, server name and payMoney are not passed on.
		openRecharge(ctx, gameUserId, gameExtend);
	}

	/**
	 * 按上线渠道打开运营商充值页面
	 */
	private void openRecharge(Context ctx, String gameUserId, String gameExtend) {
		// Null ids become empty text, so after this call these static fields always hold text.
		C.RECHARGE_STR_GAMEUSERID = gameUserId == null ? "" : gameUserId;
		C.RECHARGE_STR_GAMEEXTEND = gameExtend == null ? "" : gameExtend;
		String page;
		// Any value other than the two carrier codes, mobile.cmccmm included, opens
		// recharge_cmccmm; for example "mobile.cmct" gives rechargect.
		if ("mobile.cmcc".equals(GWGlobalData.sOnline))
			page = "rechargecmcc";
		else if ("mobile.cmct".equals(GWGlobalData.sOnline))
			page = "rechargect";
		else
			page = "recharge_cmccmm";
		if (InternetUtil.checkNetWorkStatus(ctx)) {
			Intent it = new Intent(ctx, MainActivityGroup.class);
			// ctx must be an Activity or this cast throws ClassCastException. It is stored
			// statically before the activity starts.
			MainActivityGroup.from = (Activity) ctx;
			it.putExtra("page", page);
			ctx.startActivity(it);
		} else {
			// Without a network nothing starts, but the ids stored above stay in C.
			Toast.makeText(ctx, ResourceUtil.getStringId(ctx, "network_error"), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean isAppOnForeground(Context context) {
		return self.isAppOnForeground(context);
	}

	@Override
	public void updateServer(String serverId, IOnEnterGameListener listener) {
		self.updateServer(serverId, listener);
	}

	@Override
	public void closeAllWindows() {
		self.closeAllWindows();
	}
}
