/*
 * Default implementation of the platform interface in which most calls do nothing. doLogin,
 * register, loginThird and getThirdLoginInfo report state 0 with empty strings to JoinPlatformEnum
 * straight away. As a result the pending Lua callback fires with an empty string. showError shows
 * a short toast.
 */
package org.gallano.MGMClient.thirdJoin;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.gallano.MGMClient.MGMClient;

/**
 * 本类负责管理平台
 */
public class MGMClientJoinCommon implements MGMClientJoinInterFace {
	@Override
	public void init()
	{
	}
	@Override
	public void doLoading(int type){

	}
	@Override
	public void applicationInit(Context context){

	}
	@Override
	public void doCheckLogin(){

	}
	@Override
	public void doLogin(String name, String psd, String platform)
	{
		// Reports at once, on the calling thread; JoinPlatformEnum then moves the Lua call to the
		// GL thread.
		JoinPlatformEnum.onPlatFormLoginResult(0, "", "");
	}

	@Override
	public void doLoginOut(){

	}

	@Override
	public void doGetLoginUserList(){

	}

	@Override
	public void showError(String message){
		final String msg = message;
		Cocos2dxActivity context = (Cocos2dxActivity)MGMClient.getContext();
		// Toasts are made on the UI thread, so the message is captured in a final local and posted
		// there.
		context.runOnUiThread(new Runnable()
		{
			public void run() {
				Toast.makeText(MGMClient.getContext(), msg, Toast.LENGTH_SHORT).show();
			}

		});

	}



	@Override
	public void onDestroy()
	{

	}

	@Override
	public void onNewIntent(Intent intent){

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){

	}



	@Override
	public void register(String name, String psd){
		JoinPlatformEnum.onPlatFormRegisterAndLoginResult(0,"","");
	}

	@Override
	public void loginThird(String url){
		JoinPlatformEnum.onLoginThirdResult(0,"","");
	}

	@Override
	public void getThirdLoginInfo(){
		JoinPlatformEnum.onGetThirdLoginInfoResult(0,"","");

	}

	/**
	 * Left empty, so JoinPlatformEnum.onRecharge is not called from here and the stored Lua handle
	 * stays set.
	 */
	@Override
	public void recharge(int type, String platformOrderId, String data)
	{

	}

	@Override
	public void updateServerTask(String serverId){
	}

	@Override
	public String getPlatformLib(){
		return null;
	}

	@Override
	public void sendToShare(int type, String caption, String descString, String linkUrl, String imageUrl){
	}

	public void onResume(){

	}
	public void onStart(){

	}
	public void onStop(){

	}
	@Override
	public void tapjoyActionComplete(String actionId){
	};
}
