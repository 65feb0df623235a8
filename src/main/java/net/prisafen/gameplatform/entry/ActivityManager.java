/*
 * Keeps one process-wide record of the ActivityPattern currently shown, a Context and a window
 * state code, and forwards messages and state changes to that activity. setCurActivity must be
 * called first, because the show methods and postMessage return silently while no activity is
 * stored.
 */
package net.prisafen.gameplatform.entry;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class ActivityManager {
	public static final int STATE_INDEX = 0x00;
	public static final int STATE_USER_REGISTER = 0x64;
	public static final int STATE_USER_LOGIN = 0x65;
	public static final int STATE_USER_FORGET_PASSWORD = 0x67;
	public static final int STATE_USER_AGREEMENT = 0x66;
	public static final int STATE_USER_INFO = 0x68;
	
	public static final int STATE_FRIEND_ADD = 0xc9;
	private static final int STATE_NEWS_BOX = 0xca;

	private static ActivityManager mInstance;
	private Context mAppContext;
	private ActivityPattern mCurActivity;
	private int mCurState = STATE_INDEX;

	private ActivityManager() {
	}

	/**
	 * Created lazily under the class lock, so concurrent first calls share one instance.
	 */
	public static synchronized ActivityManager getInstance() {
		if (mInstance == null) {
			mInstance = new ActivityManager();
		}
		return mInstance;
	}

	public ActivityPattern getCurActivity() {
		return mCurActivity;
	}

	public Handler getCurHandler() {		
		return mCurActivity == null?null:mCurActivity.mHandler;
	}
	
	/**
	 * 保存当前窗口所属Activity，并记录其窗口状态
	 * 
	 * @param activity
	 *            当前窗口所属Activity
	 */
	public void setCurActivity(ActivityPattern activity) {
		// The activity must not be null: its state is read right after it is stored, and it also
		// becomes the stored Context.
		mCurActivity = activity;
		setAppContext(mCurActivity);
		mCurState = mCurActivity.getActivityState();
	}

	/**
	 * 存放Context，忽略null
	 * 
	 * @param context
	 *            应用Context
	 */
	public synchronized void setAppContext(Context context) {
		if (context != null) {
			mAppContext = context;
		}
	}

	/**
	 * 返回保存的Context
	 */
	public Context getAppContext() {
		return mAppContext;
	}

	/**
	 * 返回当前窗口状态
	 * 
	 * @return 当前窗口状态
	 */
	public int getCurState() {
		return mCurState;
	}

	/**
	 * 设置当前窗口状态
	 * 
	 * @param state
	 *            新的窗口状态
	 * @param param 如不需要，传null 或者
	 *            Object param 需要传递的参数
	 */
	private void changeStateTo(int state, Object param) {
		if (mCurActivity != null) {
			// The state is recorded for every code, but only STATE_INDEX starts an activity; the
			// other show methods only change what getCurState returns.
			mCurState = state;
			Intent in = new Intent();
			in.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			switch (state) {
			case STATE_INDEX:					
				mCurActivity.startActivity(in);
				break;
			}
		}
	}

	public void showIndex() {
		changeStateTo(STATE_INDEX, null);
	}

	public void showUserRegister(ActivityGroup group) {
		changeStateTo(STATE_USER_REGISTER, group);
	}

	public void showForgetPassword() {
		changeStateTo(STATE_USER_FORGET_PASSWORD, null);
	}

	public void showUserLogin() {
		changeStateTo(STATE_USER_LOGIN, null);
	}

	public void showUserInfo() {
		changeStateTo(STATE_USER_INFO, null);
	}


	public void showUserAgreement() {
		changeStateTo(STATE_USER_AGREEMENT, null);
	}

	/**
	 * Dropped silently when no activity is current.
	 */
	public void postMessage(int what, Object obj) {
		if (mCurActivity != null) {
			mCurActivity.postMessage(what, obj);
		}
	}
	
	public void postMessage(int what) {	
		postMessage(what,null);
	}

	public void showAddFriends() {
		changeStateTo(STATE_FRIEND_ADD, null);
	}
	
	public void showNewsBox(){
		changeStateTo(STATE_NEWS_BOX, null);	
	}
}
