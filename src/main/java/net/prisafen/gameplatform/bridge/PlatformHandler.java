package net.prisafen.gameplatform.bridge;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import net.prisafen.gameplatform.application.data.GameServerBean;

public class PlatformHandler extends Handler {
	private static final String TAG = "PlatformHandler";
	private GWHandlerCallback mCallback;


	public PlatformHandler(GWHandlerCallback callback) {
		super(Looper.getMainLooper());
		mCallback = callback;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 200: // 设置bannner
			mCallback.setBanner();
			break;
		case 201: // loading
			mCallback.loading();
			break;
		case 202:
			mCallback.loadingEnd();
			break;
			
		case 219: //登录时候loding
			mCallback.loadinglogin();
			break;
			
		case 203:
			mCallback.loginSuccess();
			break;
		case 204:
			mCallback.registSuccess();
			break;
		case 205:
			break;
		case 206:
			
			break;
		case 207:
			GameServerBean bean = (GameServerBean)msg.obj;
			mCallback.addServerSuccess(bean.getServer_id(),bean.getServer_no(),bean.getServer_name(), bean.getServer_url());
			break;
		case 208:
			mCallback.addServerFailed();
			break;
		case 209:
			mCallback.setGameBanner();
			break;
		case 210:
			mCallback.tmpUserOn();
			break;
		case 211:
			mCallback.tmpUserOff();
			break;
		case 212:
			mCallback.macAutoLogin();
			break;
		case 213:
			mCallback.tmpUserLogin();
			break;
			
		case 214:
			mCallback.improveEmail();
			break;
		case 216:
			mCallback.initPopupWindows();
			break;
		case 218:
			String message = (String) msg.obj;
			mCallback.showPopupwindowWithMessage(msg.arg1,message);
			break;
		case 217:
			String toast = (String) msg.obj;
			mCallback.showToast(toast);
			break;
		case 215:
			
                 mCallback.showPopupwindowByIndicator((Integer) msg.obj);

			break;
		
		case 220:
                mCallback.showLoginWin();
			break;
		case 221:
			mCallback.checkLogin((String) msg.obj);
			break;
		case 222:
			mCallback.backByPswError((String) msg.obj);
			break;
		case 223:
			mCallback.addServerSuccess();
			break;
		default:
			Log.e(TAG, "未知的消息..." + msg.what);
			break;
		}
	}

}
