/*
 * Operations that JoinPlatformEnum forwards to a platform implementation, plus lifecycle and
 * intent hooks. Methods that answer Lua report back through the static result methods of
 * JoinPlatformEnum, not through return values.
 */
package org.gallano.MGMClient.thirdJoin;

import android.content.Context;
import android.content.Intent;

public interface MGMClientJoinInterFace {
	public void init();
	public void doLoading(int type);//type == 1 显示加载框，其他值关闭
	public void applicationInit(Context context);
	public void doCheckLogin();
	public void doLogin(String name, String psd, String platform);
	public void doLoginOut();
	public void doGetLoginUserList();
	public void showError(String message);
	public void register(String name, String psd);
	public void updateServerTask(String serverId);
	public void recharge(int type, String platformOrderId, String data);
	public String getPlatformLib();



	public void loginThird(String url);
	public void getThirdLoginInfo();
	public void sendToShare(int type, String caption, String descString, String linkUrl, String imageUrl);
	public void tapjoyActionComplete(String actionId);

	/**
	 * Hooks named after the Android Activity callbacks; MGMClientJoinQuYou fills in onResume,
	 * onStop and onDestroy.
	 */
	public void onNewIntent(Intent intent);
	public void onDestroy();
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	public void onResume();
	public void onStart();
	public void onStop();

}
