/*
 * Turns Message objects posted from any thread into calls on one GWHandlerCallback, chosen by
 * msg.what, and runs them on the main thread. Most codes carry no data. A few carry payloads in
 * obj or arg1, and those are cast to the types the callback expects. The sender and this switch
 * must agree on each code's payload type, or the cast throws when the message is handled.
 */
package net.prisafen.gameplatform.bridge;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import net.prisafen.gameplatform.application.data.GameServerBean;

public class PlatformHandler extends Handler {
	private static final String TAG = "PlatformHandler";
	/**
	 * Must be non-null: every recognised code calls it without a check.
	 */
	private GWHandlerCallback mCallback;


	public PlatformHandler(GWHandlerCallback callback) {
		// Binding to the main looper makes handleMessage, and so every callback method, run on the
		// UI thread, whichever thread sent the message.
		super(Looper.getMainLooper());
		mCallback = callback;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case GWHandlerCallback.MSG_SET_BANNER: // 设置bannner
			mCallback.setBanner();
			break;
		case GWHandlerCallback.MSG_LOADING: // loading
			mCallback.loading();
			break;
		case GWHandlerCallback.MSG_LOADENDING:
			mCallback.loadingEnd();
			break;
			
		case GWHandlerCallback.MSG_LOADING_LOGIN: //登录时候loding
			mCallback.loadinglogin();
			break;
			
		case GWHandlerCallback.MSG_LOGIN_SUCCESS:
			mCallback.loginSuccess();
			break;
		case GWHandlerCallback.MSG_REGIST_SUCCESS:
			mCallback.registSuccess();
			break;
		case GWHandlerCallback.MSG_LOGIN_FAIL:
			break;
		case GWHandlerCallback.MSG_REGIST_FAIL:
			
			break;
		case GWHandlerCallback.MSG_ADDSERVER_SUCCESS:
			// obj must hold a GameServerBean for this code; its four fields are passed as separate
			// arguments.
			GameServerBean bean = (GameServerBean)msg.obj;
			mCallback.addServerSuccess(bean.getServer_id(),bean.getServer_no(),bean.getServer_name(), bean.getServer_url());
			break;
		case GWHandlerCallback.MSG_ADDSERVER_FAIL:
			mCallback.addServerFailed();
			break;
		case GWHandlerCallback.MSG_SET_GAMEBANNER:
			mCallback.setGameBanner();
			break;
		case GWHandlerCallback.MSG_TMP_USER_ON:
			mCallback.tmpUserOn();
			break;
		case GWHandlerCallback.MSG_TMP_USER_OFF:
			mCallback.tmpUserOff();
			break;
		case GWHandlerCallback.MSG_WLAN_AUTOLOGIN:
			mCallback.macAutoLogin();
			break;
		case GWHandlerCallback.MSG_TMP_USER_LOGIN:
			mCallback.tmpUserLogin();
			break;
			
		case GWHandlerCallback.MSG_IMPROVE_MAIL:
			mCallback.improveEmail();
			break;
		case GWHandlerCallback.MSG_INIT_POPUPWINDOWS:
			mCallback.initPopupWindows();
			break;
		case GWHandlerCallback.MSG_SHOW_TOAST_AND_UPDATE:
			// arg1 carries an int and obj a String; both go to the callback unchanged.
			mCallback.showPopupwindowWithMessage(msg.arg1,(String) msg.obj);
			break;
		case GWHandlerCallback.MSG_SHOW_TOAST_BY_OBJ:
			mCallback.showToast((String) msg.obj);
			break;
		case GWHandlerCallback.MSG_SHOW_POPUPWINDOW_BY_INDICATOR:
			
                 // obj must be a boxed Integer; it is unboxed here, so a null obj throws.
                 mCallback.showPopupwindowByIndicator((Integer) msg.obj);

			break;
		
		case GWHandlerCallback.MSG_OPEN_LOGIN_WIN:
                mCallback.showLoginWin();
			break;
		case GWHandlerCallback.MSG_CHECK_LOGIN:
			mCallback.checkLogin((String) msg.obj);
			break;
		case GWHandlerCallback.MSG_BACK_PSWERROR:
			mCallback.backByPswError((String) msg.obj);
			break;
		case GWHandlerCallback.MSG_ADDSERVER_SUCCESS1:
			mCallback.addServerSuccess();
			break;
		default:
			// Unknown codes are only logged, so a sender using a code with no case here sees no
			// effect.
			Log.e(TAG, "未知的消息..." + msg.what);
			break;
		}
	}

}
