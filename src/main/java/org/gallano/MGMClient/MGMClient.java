/*
 * Runs the game's Cocos2d-x activity and exposes static helpers that Lua scripts call through
 * LuaJavaBridge. The helpers cover device, memory, clipboard, version and network queries, copying
 * assets to storage, and opening URLs or an installer. Results reach Lua either as return values
 * or as calls to a Lua function id, made on the GL thread. Static fields hold the shared state:
 * the cached phone id, the work directory, the network receiver and the streams of an asset copy
 * in progress, so copyAssetsFile is called again and again until it reports completion. Lifecycle
 * callbacks are passed on to the push service and to the platform implementation.
 */
package org.gallano.MGMClient;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.qeeplay.frameworks.LuaJavaBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.gallano.MGMClient.thirdJoin.JoinPlatformEnum;
import org.gallano.utils.ClientInfo;
import org.gallano.utils.Utils;

public class MGMClient extends Cocos2dxActivity{
	
	public static final String TAG = "MGMClientquyouAndroid";

	/**
	 * Created lazily by registerNetWorkChange and unregistered and cleared in onDestroy, so only
	 * one receiver is registered per activity lifetime.
	 */
	public static ConnectionChangeReceiver mConnectionChangeReceiver;
	/**
	 * Set by readPhoneId during onCreate; both getPhoneId and getMacAddress return this value.
	 */
	public static String phoneID;
	
	/* 管理消息 */
	private static Handler mHandler = new Handler();

	/* 获取工作区域保存路径 */
	public static String mWorkDirectoryPath = null;

	/**
	 * Returns an empty string instead of null when external storage was not mounted in onCreate,
	 * so Lua always receives a string.
	 */
	public static String getWorkDirectoryPath() {
		if (mWorkDirectoryPath != null) {
			return mWorkDirectoryPath;
		} else {
			return "";
		}
	}
	
	/**
	 * Later calls do nothing while the receiver exists; each connectivity broadcast then pushes
	 * the current network type into the Lua global setNetWorkType.
	 */
	public static void registerNetWorkChange() {
		if (mConnectionChangeReceiver == null) {
			mConnectionChangeReceiver = new ConnectionChangeReceiver();
			IntentFilter netWorkFilter = new IntentFilter();
			netWorkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			getContext().registerReceiver(mConnectionChangeReceiver, netWorkFilter);
		}
	}
	
	/**
	 * Lua脚本调用Java函数两种测试方法
	 * 第一种为同步方式，Lua执行到这一段时会继续等待Java执行函数后获得返回值后再向下执行Lua代码
	 */
	public static String testLuaCallJava(int fun1, float fun2, boolean fun3, boolean fun4,
			String fun5) {
		return "Lua call Java function Successful!";
	}
	
	/**
	 * 第二种为异步方式，将数据以异步形式来传递，不影响Lua执行进程，有需要时Lua可以等待事件
	 * luaFunctionId为Lua进程中声明函数的一种标识形式，Java执行完后可以直接调用此函数传递参数
	 * @param luaFunctionId
	 */
	public static void testLuaCallJava2(final int luaFunctionId, int fun1, String fun2, boolean fun3) {
		// Waits 4000 ms on the main-thread handler, then switches to the GL thread before calling
		// into Lua; the id is released after the single call, so it cannot fire twice.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				((Cocos2dxActivity) getContext()).runOnGLThread(new Runnable() {
					@Override
					public void run() {
						LuaJavaBridge.callLuaFunctionWithString(luaFunctionId, "java call lua successful!");
						LuaJavaBridge.releaseLuaFunction(luaFunctionId);
					}
				});
			}
		}, 4000);
	}
	
	public static String getSystemMemory() {
		ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		//可用内存，右移20位换算为MB
		String temp = String.valueOf(info.availMem >> 20);
		// The result has the form "availMB;lowFlag;thresholdMB", e.g. 1,610,612,736 bytes
		// available, lowMemory false and a 268,435,456-byte threshold give "1536;0;256".
		if(info.lowMemory) {
			temp += ";1";
		} else {
			temp += ";0";
		}
		temp += ";" + String.valueOf(info.threshold >> 20);
		return temp;
	}
	/*
	 * 获取当前程序已使用的内存
	 */
	public static String getMemoryInfo() {
		ActivityManager mActivityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
		int myPid = android.os.Process.myPid();
		int[] myMempid = new int[]{myPid};
		Debug.MemoryInfo[] memoryInfo = mActivityManager.getProcessMemoryInfo(myMempid);
		// Only one pid is queried, so index 0 is the sole entry; getTotalPss reports kilobytes.
		int memSize = memoryInfo[0].getTotalPss();
	    return String.valueOf(memSize);
	}
	/*
	 * 设置剪贴板
	 */
	public static void clipboard(String label, String text) {
		/* SDK版本大于等于11，从3.0开始 */
		if (ClientInfo.getSdkLevel() >= 11) {
			// Copied into finals so the Runnable can capture them; the newer clipboard is set on
			// the UI thread, while the pre-11 branch writes at once and does not use the label.
			final String myLabel = label;
			final String myText = text;
			((Cocos2dxActivity) getContext()).runOnUiThread(new Runnable() {
				public void run() {
					ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			        ClipData data = ClipData.newPlainText(myLabel, myText);
			        cmb.setPrimaryClip(data);	
				}
			});
		} else {
			android.text.ClipboardManager cmb = (android.text.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(text);
		}
	}
	
	/*
	 * 获取剪贴板
	 */
	public static String getClipboard() {
		String s = "";
		// Both branches read the clip as plain text and fall back to "" when the clipboard holds
		// no text.
		if (ClientInfo.getSdkLevel() >= 11) {
			ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			if (cmb.getText() != null) {
				s = cmb.getText().toString();
			}
		} else {
			android.text.ClipboardManager cmb = (android.text.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			if (cmb.getText() != null) {
				s = cmb.getText().toString();
			}
		}
		return s;
	}
	
	/*
	 * 获取版本号
	 */
	public static int getVersionCode() {
		return ClientInfo.getVersionCode(getContext());
	}

	/*
	 * 获取版本名称
	 */
	public static String getVersionName() {
		return ClientInfo.getVersionName(getContext());
	}
	
	/*
	 * 获取SDK版本
	 */
	public static int getSdkLevel() {
		return ClientInfo.getSdkLevel();
	}
	
	/*
	 * 获取设备UID
	 */
	public static String getMachineUID() {
		// Returns whatever ClientInfo.getMachineModel returns.
		return ClientInfo.getMachineModel();
	}
	
	/**
	 * Tries the device id, then the subscriber id, then a random UUID, and caches the first
	 * non-null one; the UUID fallback differs on every launch.
	 */
	public String readPhoneId() {
		TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		phoneID = tm.getDeviceId();
		if(phoneID == null) {
			phoneID = tm.getSubscriberId();
		}
		if(phoneID == null) {
			UUID uuid = UUID.randomUUID();
			phoneID = uuid.toString();
		}
		if(phoneID == null) {
			phoneID = "";
		}
		return phoneID;
	}
	
	/**
	 * Null until onCreate has called readPhoneId.
	 */
	public static String getPhoneId() {
		return phoneID;
	}
	
	public static String getResolution() {
		return ClientInfo.getResolution(getContext());
	}
	
	public static int getNetWorkType() {
		return ClientInfo.getNetWorkType(getContext());
	}
	
	public static String getMacAddress2() {
		return ClientInfo.getMacAddress(getContext());
	}
	
	/**
	 * Returns the cached phone id from readPhoneId, while getMacAddress2 queries ClientInfo
	 * instead.
	 */
	public static String getMacAddress() {
		return phoneID;
	}
	
	/*
	 * 获取外部存储空间大小
	 */
	public static long getExternalStorageSpace() {
		return ClientInfo.getExternalStorageSpace();
	}
	
	/*
	 * 获取外部存储是否可写
	 */
	public static boolean getExternalStorageState() {
		return ClientInfo.getExternalStorageState();
	}

	/* 函数，从src到dsc分批复制，同时向Lua回报复制进度，完成或异常时通知Lua */
	/* 由于需要分多次调用传输数据，所以设置为静态变量 */
	public static InputStream copyAssetsIs;
	/**
	 * A non-null copyAssetsIs marks a copy in progress; the completion and exception paths close
	 * both streams and reset all of these fields.
	 */
	public static FileOutputStream copyAssetsFos;
	/**
	 * Captured once from available() when the asset is opened, and sent to Lua as the total.
	 */
	public static int availableBytes = 0;
	public static int copyAssetsCount = 0;
	
	public static int copyAssetFunId = 0;
	/**
	 * Each call does at most 100 reads of up to 1024 bytes, then reports "count;total", so Lua
	 * calls again with the same id to go on; src and dsc matter only on the call that opens the
	 * copy. End of stream sends "completed", and an IOException sends "exception"; both release
	 * the Lua function.
	 */
	public static void copyAssetsFile(String src, String dsc, int funId) {
		copyAssetFunId = funId;
		try {
			if (copyAssetsIs == null) {
				//从APK文件中获取文件流	
				copyAssetsIs = getContext().getAssets().open(src);
				//可读取文件流量
				availableBytes = copyAssetsIs.available();
				//创建目标文件输出流
				copyAssetsFos = new FileOutputStream(dsc);
				copyAssetsCount = 0;
			}
			int bytesRead = 0;
			byte[] buffer = new byte[1024];
			// With full 1024-byte reads, a 250,000-byte asset needs 245 data reads: the first two
			// calls report counts 100 and 200, and the third reaches end of stream on read 246.
			for (int i=0; i<100; i++) {
				// Counts read calls across invocations, not bytes, including the final read that
				// hits end of stream.
				copyAssetsCount ++;
				bytesRead = copyAssetsIs.read(buffer);
				if (bytesRead == -1) {
					copyAssetsIs.close();
					copyAssetsFos.close();
					
					// Clearing the statics lets the next call start a fresh copy from new src and
					// dsc.
					copyAssetsIs = null;
					copyAssetsFos = null;
					availableBytes = 0;
					copyAssetsCount = 0;
					
					((Cocos2dxActivity) getContext()).runOnGLThread(new Runnable() {
						@Override
						public void run() {
							LuaJavaBridge.callLuaFunctionWithString(copyAssetFunId, "completed");
							LuaJavaBridge.releaseLuaFunction(copyAssetFunId);
						}
					});
					
					return;
				} else {
					copyAssetsFos.write(buffer, 0, bytesRead);	
				}
			}
			((Cocos2dxActivity) getContext()).runOnGLThread(new Runnable() {
				@Override
				public void run() {
					LuaJavaBridge.callLuaFunctionWithString(copyAssetFunId, copyAssetsCount + ";" + availableBytes);
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
			// 重置数据
			try {
				if (copyAssetsIs != null) copyAssetsIs.close();
				if (copyAssetsFos != null) copyAssetsFos.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			copyAssetsIs = null;
			copyAssetsFos = null;
			availableBytes = 0;
			copyAssetsCount = 0;
			((Cocos2dxActivity) getContext()).runOnGLThread(new Runnable() {
				@Override
				public void run() {
					LuaJavaBridge.callLuaFunctionWithString(copyAssetFunId, "exception");
					LuaJavaBridge.releaseLuaFunction(copyAssetFunId);
				}
			});
		}
	}
	
	/*
	 * 拷贝目录或文件到SD卡，返回0失败或1成功
	 */
	public static String copyAssetsFiles2(String src, String dsc, boolean isFile) {
		// A missing asset throws from open before this flag is set and yields "1"; a read or write
		// failure after opening yields "0".
		boolean assetOpened = false;
		try {
			if (isFile) {
				// The path is dsc joined directly to src, so dsc needs a trailing separator; an
				// existing file is left as it is and counts as success.
				File file = new File(dsc + src);
				if (!file.exists()) {
					//从APK文件中获取文件流	
					InputStream is = getContext().getAssets().open(src);
					if (is == null) {
						return "1";
					}
					if (!assetOpened) assetOpened = true;
					//创建目标文件输出流
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(file);
						// 50 * 1024 + 4 = 51,204 bytes per read.
						byte[] buffer = new byte[1024 * 50 + 4];
						int byteCount = 0;
						while ((byteCount = is.read(buffer)) != -1) {
							fos.write(buffer, 0, byteCount);
						}
					} finally {
						// Closes both streams even when a read or write throws, before the
						// IOException reaches the outer catch.
						is.close();
						if (fos != null) fos.close();
					}
				}
			} else {
				File fileDirectory = new File(dsc + src);
				// The mkdirs result is ignored, so the directory case returns "1" whether or not
				// the directories were created.
				fileDirectory.mkdirs();
			}
			return "1";
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// 源文件已打开后出错才算失败
		return (assetOpened) ? "0" : "1";
	}
	
	/*
	 * 获取APK路径
	 */
	public static String getApkPath() {
		return getContext().getApplicationInfo().sourceDir;
	}
	
	/*
	 * 安装新APK
	 */
	public static void installNewApk(String apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A file Uri with the package-archive MIME type hands the APK to the system installer.
		intent.setDataAndType(Uri.fromFile(new File(apkFile)), "application/vnd.android.package-archive");
		getContext().startActivity(intent);
	}
	
	/*
	 * 打开网页
	 */
	public static void openNewPage(String url){
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		getContext().startActivity(it);
	}
	
	public static void openUrlFromWebView(String url){
		Intent intent = new Intent();
		// WebViewActivity receives the target address in the "url" extra.
		intent.setClass(getContext(), WebViewActivity.class);
		intent.putExtra("url", url);
		getContext().startActivity(intent);
	}
	
	public static String getTag() {
		// Same text as TAG, which also names the work directory.
		return "MGMClientquyouAndroid";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		//获取手机id
		readPhoneId();
		// 防止游戏过程弹出息屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 外部存储可用时准备工作区域
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 创建工作区域
			mWorkDirectoryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
					+ TAG + File.separator;
			// The path has the form "<external storage root>/MGMClientquyouAndroid/", with a
			// trailing separator so file names can be appended directly.
			File workDirectoryFile = new File(mWorkDirectoryPath);
			if (!workDirectoryFile.exists()) {
				workDirectoryFile.mkdirs();
			}
			
			/* 在工作区域建立.nomedia文件 */
			File noMediaFile = new File(mWorkDirectoryPath, ".nomedia");
			// A .nomedia file keeps media scanners from indexing the work directory; failure to
			// create it is only logged.
			if (!noMediaFile.exists()) {
				try {
					noMediaFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			/* 防黑屏处理，每5秒在GL线程请求一次重绘，并重复投递至消息队列 */
			mHandler.postDelayed(new Runnable() {
				public void run() {
					((Cocos2dxActivity) getContext()).runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxGLSurfaceView.getInstance().getCocos2dxRenderer().renderWhenPause();
						}
					});
				 	// Re-posting itself repeats this every 5000 ms until onDestroy clears the
				 	// handler; it is scheduled only when external storage was mounted.
				 	mHandler.postDelayed(this, 5000);
				}
			}, 5000);
		}
		
		// The push service starts only when Utils.hasBind reports no existing binding, using the
		// "api_key" meta-data value.
		if(!Utils.hasBind(getApplicationContext()))
		{
			Log.d("YYY", "before start work at " + Calendar.getInstance().getTimeInMillis());
			// 以API Key方式登录推送服务
			PushManager.startWork(getApplicationContext(),
					0,
					Utils.getMetaValue(this, "api_key"));
			Log.d("YYY", "after start work at " + Calendar.getInstance().getTimeInMillis());
		}
		PushSettings.enableDebugMode(this, true);
		
		//各平台单点登陆初始化
		JoinPlatformEnum.getPlatformImplement().init();
	}
	
	@Override
	protected void onStart() {
		// The push and platform start hooks run before super.onStart, while onResume passes
		// control on after super.
		PushManager.activityStarted(this);
		//其余平台的生命周期回调
		JoinPlatformEnum.getPlatformImplement().onStart();
		super.onStart();
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		JoinPlatformEnum.getPlatformImplement().onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		//各个平台Activity单点登陆回调函数
		JoinPlatformEnum.getPlatformImplement().onNewIntent(intent);
	}
	
	/**
	 * Every activity result is handed to the platform implementation for its login callbacks.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//各个平台Activity单点登陆回调函数
		JoinPlatformEnum.getPlatformImplement().onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onStop() {
		// Mirrors onStart, telling the push service and the platform implementation before
		// super.onStop.
		PushManager.activityStoped(this);
		//其余平台的生命周期回调
		JoinPlatformEnum.getPlatformImplement().onStop();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		/* 程序结束时取消网络状态管理 */
		if (mConnectionChangeReceiver != null) {
			// Uses the activity's own unregisterReceiver; clearing the field lets a later
			// registerNetWorkChange register again.
			unregisterReceiver(mConnectionChangeReceiver);
			mConnectionChangeReceiver = null;
		}
		// 停止防黑屏重绘等投递在静态Handler上的任务，不再持有已销毁的Activity
		mHandler.removeCallbacksAndMessages(null);
		JoinPlatformEnum.getPlatformImplement().onDestroy();
		super.onDestroy();
	}
	
	static {
		// 载入C++类库
		System.loadLibrary("game");
		// Both native libraries load when the class is first initialised, before any activity
		// instance is created.
		System.loadLibrary("NativeRQD");
	}
	
	/* 网络状态改变监听 */
	private static class ConnectionChangeReceiver extends BroadcastReceiver {
 		/**
 		 * The network type is read again inside the GL-thread task, so Lua gets the value current
 		 * when the task runs.
 		 */
 		@Override
		public void onReceive(Context context, Intent intent) {
			((Cocos2dxActivity) getContext()).runOnGLThread(new Runnable() {
				@Override
				public void run() {
					LuaJavaBridge.callLuaGlobalFunctionWithString("setNetWorkType", String.valueOf(getNetWorkType()));
				}
			});
 		}
	}
}
