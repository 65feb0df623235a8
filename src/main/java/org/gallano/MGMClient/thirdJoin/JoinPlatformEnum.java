/*
 * Connects Lua scripts to a platform implementation through static methods. Each toXxx method
 * stores a Lua callback handle in its own static field and forwards the request to the shared
 * _instance. The matching onXxx method is called by the implementation when a result is ready. It
 * posts a task to the GL thread, and that task calls the Lua function with the result string,
 * releases the handle and sets the field back to 0. _instance is built lazily by
 * getPlatformImplement, and the toXxx methods call into it, so getPlatformImplement must run
 * first. Each operation holds at most one pending handle, so calling the same toXxx again before
 * its result arrives overwrites the stored handle.
 */
package org.gallano.MGMClient.thirdJoin;

import com.qeeplay.frameworks.LuaJavaBridge;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.gallano.MGMClient.MGMClient;

/**
 * 本类负责管理平台
 */
public class JoinPlatformEnum {
	// 变量定义
	public static final String PLATFORM_QUYOU_ANDROID = "quyouAndroid";
	public static final String PLATFORM_QUYOU_IOS = "quyouIOS";
	public static final String PLATFORM_TX_ANDROID = "txAndroid";
	public static final String PLATFORM_TX_IOS = "txIOS";
	public static final String PLATFORM_FOREIGN = "foreign";
	public static final String PLATFORM_DEBUG = "debug";

	public static final String PLATFORM_QUYOU_IOS_YY = "quyouIOSYY";
	public static final String PLATFORM_TX_IOS_YY = "txIOSYY";


	public static final String PLATFORM_QUYOU_ANDROID_ZY = "quyouAndroidZiyun"; // 自运营渠道


	public static final String PLATFORM_RELEASE = "release"; // 正式环境
	public static final String PLATFORM_RELEASE_FT = "releaseft"; // 预发环境
	public static final String PLATFORM_DEBUG_ACT = "debug_act"; //测试活动页使用
	public static final String PLATFORM_RELEASE_ACT = "release_act"; //正式活动页地址
	public static final String PLATFORM_RELEASE_FT_ACT = "releaseft_act"; //预发活动页地址
    //变量定义
	private static String _joinPlatform = PLATFORM_QUYOU_ANDROID;
    /**
     * The URL and key here are only handed out through the getters below; this class does not use
     * them itself.
     */
    private static String _joinPlatformUrl = "web.platform.example/";
    private static String _JoinPlatformUrlKey = "Router:ROUTER_KEY_PLACEHOLDER";
	/**
	 * Shared implementation, null until getPlatformImplement runs; every toXxx and pass-through
	 * method below calls into it.
	 */
	private static MGMClientJoinInterFace _instance = null;


	/**
	 * The first call builds MGMClientJoinQuYou, and every later call returns that same object.
	 */
	public static MGMClientJoinInterFace getPlatformImplement(){
		if(_instance != null){
			return _instance;
		}
		_instance = new MGMClientJoinQuYou();

		return _instance;
	}


    public static String getJoinPlatformUrl(){
        return _joinPlatformUrl;
    }

	public static String getJoinPlatform(){
		return _joinPlatform;
	}
    public static String getJoinPlatformUrlKey(){
        return _JoinPlatformUrlKey;
    }










	// interface function
	public static void onPlatFormInitResult(int state){
	}


	// check login
	private static int checkLoginId = 0;
	public static void toCheckLogin(int callback)
	{
		checkLoginId = callback;
		_instance.doCheckLogin();
	}
	public static void onCheckLogin(final String ret) {
		// A stored value of 0 means no Lua callback is waiting, so the result is dropped.
		if(checkLoginId != 0){
			Cocos2dxActivity context = (Cocos2dxActivity)MGMClient.getContext();
			context.runOnGLThread(new Runnable()
			{
				public void run() {
					// The handle is read from the static field when this task runs on the GL
					// thread, not when it is posted. Releasing it and resetting the field to 0
					// lets a later toCheckLogin store a new one.
					LuaJavaBridge.callLuaFunctionWithString(checkLoginId, ret);
					LuaJavaBridge.releaseLuaFunction(checkLoginId);
					checkLoginId = 0;
				}
			});
		}
	}


	// login user
	private static int loginCallbackId = 0;
	public static void toLogin(String name, String psd, String platform, int callback)
	{
		// The handle is stored before the call because an implementation may report back
		// synchronously. MGMClientJoinCommon.doLogin does this and calls onPlatFormLoginResult
		// straight away.
		loginCallbackId = callback;
		_instance.doLogin(name, psd, platform);
	}
	public static void onPlatFormLoginResult(final int state, final String errorMessage, final String data)
	{
		if(loginCallbackId != 0){
			Cocos2dxActivity context = (Cocos2dxActivity)MGMClient.getContext();
			context.runOnGLThread(new Runnable()
			{
				public void run() {
					// Only data reaches Lua; state and errorMessage are not passed on.
					LuaJavaBridge.callLuaFunctionWithString(loginCallbackId, data);
					LuaJavaBridge.releaseLuaFunction(loginCallbackId);
					loginCallbackId = 0;
				}
			});
		}
	}


	// get login user list
	private static int getLoginUserListCallbackId = 0;
	public static void toGetLoginUserList(int callback)
	{
		getLoginUserListCallbackId = callback;
		_instance.doGetLoginUserList();
	}
	public static void onGetLoginUserList(final int state, final String errorMessage, final String data)
	{
		if(getLoginUserListCallbackId != 0){
			Cocos2dxActivity context = (Cocos2dxActivity)MGMClient.getContext();
			context.runOnGLThread(new Runnable()
			{
				public void run() {
					LuaJavaBridge.callLuaFunctionWithString(getLoginUserListCallbackId, data);
					LuaJavaBridge.releaseLuaFunction(getLoginUserListCallbackId);
					getLoginUserListCallbackId = 0;
				}
			});
		}
	}

	// loginOut
	public static void toLoginOut(){
		_instance.doLoginOut();
	}

	public static  void doLoading(int type){
		_instance.doLoading(type);
	}

	public static  void showError(String message){
		_instance.showError(message);
	}







	// use Third login
	private static int loginThirdCallbackId = 0;
	public static void toLoginThird(String linkUrl, int callback){
		loginThirdCallbackId = callback;
		_instance.loginThird(linkUrl);
	}
	public static void onLoginThirdResult(final int state, final String errorMessage, final String data)
	{
		if(loginThirdCallbackId != 0){
			Cocos2dxActivity context = (Cocos2dxActivity)MGMClient.getContext();
			context.runOnGLThread(new Runnable()
			{
				public void run() {
					LuaJavaBridge.callLuaFunctionWithString(loginThirdCallbackId, data);
					LuaJavaBridge.releaseLuaFunction(loginThirdCallbackId);
					loginThirdCallbackId = 0;
				}
			});
		}
	}

	// registerUser
	private static int registerCallbackId = 0;
	public static void toRegister(String name, String psd, int callback)
	{
		registerCallbackId = callback;
		_instance.register(name, psd);
	}
	public static void onPlatFormRegisterResult(int state)
	{

	}
	/**
	 * Delivers the result of toRegister through registerCallbackId; the empty
	 * onPlatFormRegisterResult above sends nothing to Lua.
	 */
	public static void onPlatFormRegisterAndLoginResult(final int state, final String errorMessage, final String data)
	{
		if(registerCallbackId != 0){
			Cocos2dxActivity context = (Cocos2dxActivity)MGMClient.getContext();
			context.runOnGLThread(new Runnable()
			{
				public void run() {
					LuaJavaBridge.callLuaFunctionWithString(registerCallbackId, data);
					LuaJavaBridge.releaseLuaFunction(registerCallbackId);
					registerCallbackId = 0;
				}
			});
		}
	}

	// getThirdLoginInfo
	private static int getThirdLoginInfoCallbackId = 0;
	public static void toGetThirdLoginInfo(int callback)
	{
		getThirdLoginInfoCallbackId = callback;
		_instance.getThirdLoginInfo();
	}
	public static void onGetThirdLoginInfoResult(final int state, final String errorMessage, final String data)
	{
		if(getThirdLoginInfoCallbackId != 0){
			Cocos2dxActivity context = (Cocos2dxActivity)MGMClient.getContext();
			context.runOnGLThread(new Runnable()
			{
				public void run() {
					LuaJavaBridge.callLuaFunctionWithString(getThirdLoginInfoCallbackId, data);
					LuaJavaBridge.releaseLuaFunction(getThirdLoginInfoCallbackId);
					getThirdLoginInfoCallbackId = 0;
				}
			});
		}
	}

	/**
	 * Pass-through with no Lua callback, because the implementation reports nothing back for this
	 * call.
	 */
	public static void updateServerTask(String serverId){
		_instance.updateServerTask(serverId);
	}

	public static void onPlatFormRechangeResult(int type, int result){

	}



	//充值
	private static int rechargeId = 0;
	/**
	 * The platform argument is passed on as recharge's second parameter, which MGMClientJoinQuYou
	 * names platformOrderId.
	 */
	public static void toRecharge(int type, String platform, String data, int callback){
		rechargeId = callback;
		_instance.recharge(type, platform, data);
	}

	public static void onRecharge(){
		if(rechargeId!= 0){
			Cocos2dxActivity context = (Cocos2dxActivity)MGMClient.getContext();
			context.runOnGLThread(new Runnable()
			{
				public void run() {
					// There is no result payload, so Lua receives null in place of a string.
					LuaJavaBridge.callLuaFunctionWithString(rechargeId, null);
					LuaJavaBridge.releaseLuaFunction(rechargeId);
					rechargeId = 0;
				}
			});
		}
	}

	//分享
	private static int sharedId = 0;
	public static void toSendToShare(int type, String caption, String descString, String linkUrl, String imageUrl, int callback)
	{
		sharedId = callback;
		// The stored handle is answered only by onSendToShare; both implementations shown leave
		// sendToShare empty.
		_instance.sendToShare(type, caption, descString, linkUrl, imageUrl);
	}

	public static void onSendToShare(final String data){
		if(sharedId!= 0){
			Cocos2dxActivity context = (Cocos2dxActivity)MGMClient.getContext();
			context.runOnGLThread(new Runnable()
			{
				public void run() {
					LuaJavaBridge.callLuaFunctionWithString(sharedId, data);
					LuaJavaBridge.releaseLuaFunction(sharedId);
					sharedId = 0;
				}
			});
		}

	}

	/**
	 * Pass-through; MGMClientJoinQuYou acts on it only when the current platform is
	 * PLATFORM_QUYOU_ANDROID.
	 */
	public static  void toTapjoyActionComplete(String actionId){
		_instance.tapjoyActionComplete(actionId);
	}

}
