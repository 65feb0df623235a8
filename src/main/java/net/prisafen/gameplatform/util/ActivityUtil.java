/*
 * Makes an activity's window full screen by dropping the title bar and setting the fullscreen
 * flag; window features can only be requested before content is set, so it must run before
 * setContentView.
 */
package net.prisafen.gameplatform.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Activity工具
 */
public class ActivityUtil {

	/**
	 * 设置全屏(无标题栏、隐藏状态栏)，须在setContentView之前调用
	 */
	public static void requestFullscreen(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
