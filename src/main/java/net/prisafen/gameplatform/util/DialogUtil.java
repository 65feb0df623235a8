/*
 * Builds and shows a two-button alert dialog. The button labels are string resources looked up by
 * name through ResourceUtil, so "determine" and "newsbox_cancal" must exist in the app's
 * resources.
 */
package net.prisafen.gameplatform.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zalritra.appframework.utils.ResourceUtil;

/**
 * 对话框工具
 */
public class DialogUtil {

	/**
	 * 显示确定/取消对话框
	 * 
	 * @param context
	 * @param title 标题
	 * @param message 内容
	 * @param positive 确定
	 * @param negative 取消
	 * @return 已显示的对话框
	 */
	public static Dialog show(Context context, String title, String message,
			DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
		Dialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(ResourceUtil.getStringId(context, "determine"), positive)
				.setNegativeButton(ResourceUtil.getStringId(context, "newsbox_cancal"), negative)
				.create();
		// The dialog is shown before it is returned, so the caller gets a visible dialog it can
		// keep and dismiss. A null listener leaves its button just closing the dialog.
		dialog.show();
		return dialog;
	}
}
