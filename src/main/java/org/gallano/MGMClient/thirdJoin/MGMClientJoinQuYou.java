/*
 * Implements the platform calls on top of GWPlatform. Each request moves to the UI thread, shows
 * the shared ProgressDialog and starts a GWPlatform call with a GWCallback. The callback closes
 * the dialog and maps result.state to either an error toast or, on 0, a JoinPlatformEnum result
 * method posted to the GL thread. init creates the dialog, so it must run before any method that
 * shows it. onResume and onStop work as a pair around a shared active flag to record when the app
 * returns to the front and when it goes to the back.
 */
package org.gallano.MGMClient.thirdJoin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.prisafen.net.outinterface.GWCallback;
import com.prisafen.net.outinterface.GWResult;

import net.prisafen.gameplatform.bridge.IOnEnterGameListener;
import net.prisafen.gameplatform.bridge.impl.GWPlatform;
import net.prisafen.gameplatform.bridge.impl.InitListener;
import net.prisafen.gameplatform.exception.CrashHandler;
import net.prisafen.gameplatform.util.C;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.gallano.MGMClient.MGMClient;

/**
 * 本类负责管理平台
 */
public class MGMClientJoinQuYou implements MGMClientJoinInterFace{

    /**
     * Single loading dialog shared by doLoading, doLogin, doGetLoginUserList, register and
     * getThirdLoginInfo.
     */
    private ProgressDialog dialog;

	@Override
	public void init()
	{
        dialog = new ProgressDialog(MGMClient.getContext());
		// start init
        GWPlatform.getInstance().init(MGMClient.getContext(), new InitListener()
		{
			public void onSuccess()
			{
				System.out.println("初始化成功");
				// 0 is sent on success and 1 on failure; JoinPlatformEnum.onPlatFormInitResult has
				// an empty body.
				JoinPlatformEnum.onPlatFormInitResult(0);
			}

			public void onFailed()
			{
				System.out.println("初始化失败");
				JoinPlatformEnum.onPlatFormInitResult(1);
			}
		});
	};

	@Override
	public void doLoading(int type){
		final int myType = type;
		Cocos2dxActivity context = (Cocos2dxActivity)MGMClient.getContext();
		context.runOnUiThread(new Runnable()
		{
			public void run() {

				// A type of 1 shows the dialog. Any other value closes it only if it exists and is
				// showing, so repeated close calls do nothing.
				if (myType == 1){
					dialog.show();

				}else{
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		});
	}
	@Override
	public void applicationInit(Context context){
		CrashHandler crashHandler = CrashHandler.getInstance();
		// Installs the crash handler with the given context, separately from init.
		crashHandler.init(context);
	}





	@Override
	public void onDestroy()
	{
		// Closes the dialog only when it is showing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}


	/**
	 * Used inside the GWCallback handlers. Unlike showError, it makes the toast on the current
	 * thread without posting to the UI thread.
	 */
	private void showErrorOnUI(String message){
		Toast.makeText(MGMClient.getContext(), message, Toast.LENGTH_SHORT).show();
	}

	public void showError(String message){
		final String msg = message;
		Cocos2dxActivity context = (Cocos2dxActivity)MGMClient.getContext();
		context.runOnUiThread(new Runnable()
		{
			public void run() {
				Toast.makeText(MGMClient.getContext(), msg, Toast.LENGTH_SHORT).show();
			}

		});

	}

	@Override
	public void doCheckLogin(){

	}

	@Override
	public void doLogin(final String name, final String psd, final String platform)
	{
		Cocos2dxActivity context = (Cocos2dxActivity)MGMClient.getContext();
		context.runOnUiThread(new Runnable()
		{
			public void run() {
				// The dialog is shown before the request starts, and handleCallback closes it
				// before branching, so every outcome closes it.
				dialog.show();
				GWPlatform.getInstance().login(MGMClient.getContext(), name, psd, platform, new GWCallback()
				{
					@Override
					public void handleCallback(GWResult result)
					{
						final int state = result.state;
						final String errorMessage = result.errorMessage;
						final String json = result.json;
						dialog.dismiss();
						// State mapping shared by all GWCallback handlers here: -1 is a network
						// error, 1 is a server data error with its message, and 0 is success. Any
						// other value shows the server message. Only 0 reaches JoinPlatformEnum,
						// so on the other states the Lua handle stays stored.
						if (state == -1)
						{
							showErrorOnUI("网络异常");
                        }
                        else if(state == 1)
						{
							showErrorOnUI("服务器数据异常：" + result.errorMessage);
                        }
                        else if(state == 0)
						{
							Cocos2dxActivity context = (Cocos2dxActivity)MGMClient.getContext();
							// onPlatFormLoginResult posts to the GL thread a second time, so the
							// Lua call runs in a later queued task.
							context.runOnGLThread(new Runnable()
							{
								public void run() {
									JoinPlatformEnum.onPlatFormLoginResult(state, errorMessage, json);
								}
							});
						}
						else
						{
							showErrorOnUI(errorMessage);
						}
					}
				});
			}
		});

	}

	@Override
	public void doLoginOut() {
		Cocos2dxActivity context = (Cocos2dxActivity)MGMClient.getContext();
		context.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				GWPlatform.getInstance().logoutAccount(MGMClient.getContext());
			}
		});
	}

	@Override
	public void doGetLoginUserList() {
		Cocos2dxActivity context = (Cocos2dxActivity)MGMClient.getContext();
		context.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				dialog.show();
				// Same dialog handling and state mapping as doLogin; on success the result goes to
				// onGetLoginUserList.
				GWPlatform.getInstance().getLoginUserList(new GWCallback() {
					@Override
					public void handleCallback(GWResult result) {
						final int state = result.state;
						final String errorMessage = result.errorMessage;
						final String json = result.json;
						dialog.dismiss();
						if (state == -1)
						{
							showErrorOnUI("网络异常");
						}
						else if(state == 1)
						{
							showErrorOnUI("服务器数据异常：" + result.errorMessage);
						}
						else if(state == 0)
						{
							Cocos2dxActivity context = (Cocos2dxActivity)MGMClient.getContext();
							context.runOnGLThread(new Runnable()
							{
								public void run() {
									JoinPlatformEnum.onGetLoginUserList(state, errorMessage, json);
								}
							});
						}
						else
						{
							showErrorOnUI(errorMessage);
						}
					}
				});
			}
		});
	}

	@Override
	public void register(final String name, final String psd){
		Cocos2dxActivity context = (Cocos2dxActivity)MGMClient.getContext();
		context.runOnUiThread(new Runnable()
		{
			public void run() {

				dialog.show();
				// Passes a fixed fourth argument instead of a caller-supplied platform. On success
				// it reports through onPlatFormRegisterAndLoginResult.
				GWPlatform.getInstance().registWithLogin(MGMClient.getContext(), name, psd, "MINIGAME", new GWCallback()
				{
					@Override
					public void handleCallback(GWResult result)
					{
						final int state = result.state;
						final String errorMessage = result.errorMessage;
						final String json = result.json;
						dialog.dismiss();
						if (state == -1)
						{
							showErrorOnUI("网络异常");
						}
						else if(state == 1)
						{
							showErrorOnUI("服务器数据异常：" + result.errorMessage);
						}
						else if(state == 0)
						{
							Cocos2dxActivity context = (Cocos2dxActivity)MGMClient.getContext();
							context.runOnGLThread(new Runnable()
							{
								public void run() {
									JoinPlatformEnum.onPlatFormRegisterAndLoginResult(state, errorMessage, json);
								}
							});
						}
						else
						{
							showErrorOnUI(errorMessage);
						}
					}
				});
			}
		});

	};

	@Override
	public void getThirdLoginInfo(){
		Cocos2dxActivity context = (Cocos2dxActivity)MGMClient.getContext();
		context.runOnUiThread(new Runnable()
		{
			public void run() {

				dialog.show();
				// Same pattern as doLogin; on success the result goes to
				// onGetThirdLoginInfoResult.
				GWPlatform.getInstance().getThirdLoginInfo(new GWCallback()
				{
					@Override
					public void handleCallback(GWResult result)
					{
						final int state = result.state;
						final String errorMessage = result.errorMessage;
						final String json = result.json;
						dialog.dismiss();
						if (state == -1)
						{
							showErrorOnUI("网络异常");
						}
						else if(state == 1)
						{
							showErrorOnUI("服务器数据异常：" + result.errorMessage);
						}
						else if(state == 0)
						{
							Cocos2dxActivity context = (Cocos2dxActivity)MGMClient.getContext();
							context.runOnGLThread(new Runnable()
							{
								public void run() {
									JoinPlatformEnum.onGetThirdLoginInfoResult(state, errorMessage, json);
								}
							});
						}
						else
						{
							showErrorOnUI(errorMessage);
						}
					}
				});
			}
		});
	}

	@Override
	public void loginThird(final String linkUrl) {
		Cocos2dxActivity context = (Cocos2dxActivity)MGMClient.getContext();
		context.runOnUiThread(new Runnable()
		{
			public void run() {
				// The context is cast to Activity to start QYThirdLoginActivity with the link
				// under the extra key "url". This method sends no result back itself.
				Activity self = (Activity)MGMClient.getContext();
				Intent intent = new Intent(self, QYThirdLoginActivity.class);
				intent.putExtra("url", linkUrl);
				self.startActivity(intent);

			}

		});
	}

	@Override
	public void updateServerTask(final String serverId){

		Cocos2dxActivity context = (Cocos2dxActivity)MGMClient.getContext();
		context.runOnUiThread(new Runnable() {
			public void run() {
				// The listener only logs, so neither success nor failure reaches Lua.
				GWPlatform.getInstance().updateServer(serverId, new IOnEnterGameListener() {
					@Override
					public void onSuccess() {
						System.out.println("进入游戏成功");
					}

					@Override
					public void onFailed() {
						System.out.println("进入游戏失败");

					}
				});
			}
		});
	}

	@Override
	public void recharge(final int type, final String platformOrderId, final String data){
		Cocos2dxActivity context = (Cocos2dxActivity)MGMClient.getContext();
		context.runOnUiThread(new Runnable() {
			public void run() {
				// The PLATFORM_QUYOU_ANDROID_ZY platform calls recharge with the order id and
				// data. Any other platform calls rechargeByGoogle with data in the first and third
				// positions. Neither path calls JoinPlatformEnum.onRecharge.
				if(JoinPlatformEnum.getJoinPlatform() == JoinPlatformEnum.PLATFORM_QUYOU_ANDROID_ZY){
					GWPlatform.getInstance().recharge(MGMClient.getContext(), platformOrderId, data);
				}else{
					GWPlatform.getInstance().rechargeByGoogle(MGMClient.getContext(), data, platformOrderId, data);
                }
			}
		});

	}

	@Override
	public String getPlatformLib(){
		return null;
	}

	@Override
	public void onNewIntent(Intent intent){

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){

	}

	@Override
	public void sendToShare(int type, String caption, String descString, String linkUrl, String imageUrl){

	}

	public void onResume() {

		// saveFrontTime runs only while the flag is false and then sets it, so repeated onResume
		// calls skip it until onStop clears the flag.
		if (!C.isActive) {
			GWPlatform.getInstance().saveFrontTime();
			C.isActive = true;
		}
	}
	
	public void onStart(){

	}
	
	public void onStop(){

		// The back time is saved only when the app is no longer in the foreground. Clearing the
		// flag lets the next onResume record the front time again.
		if(!GWPlatform.getInstance().isAppOnForeground(MGMClient.getContext())) {  GWPlatform.getInstance().saveBackTime();
			C.isActive = false;
	    }
	}

	@Override
	public void tapjoyActionComplete(String actionId){
		// Forwards only when the current platform equals PLATFORM_QUYOU_ANDROID, which is the
		// initial value of _joinPlatform.
		if(JoinPlatformEnum.getJoinPlatform() == JoinPlatformEnum.PLATFORM_QUYOU_ANDROID){
			GWPlatform.getInstance().tapjoyActionComplete(actionId);
		}
	};
}
