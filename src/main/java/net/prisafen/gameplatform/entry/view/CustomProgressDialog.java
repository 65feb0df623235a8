package net.prisafen.gameplatform.entry.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的等待框：同一时间只显示一个，popup显示、close关闭。
 */
public class CustomProgressDialog {

	private static CustomProgressDialog mInstance;

	/** 最近一次getInstance传入的Context，popup(title, message)在它上面弹出 */
	private Context mContext;
	private ProgressDialog mDialog;

	private CustomProgressDialog() {
	}

	/**
	 * 获取等待框，并记下弹出时使用的Context(须为Activity)
	 */
	public static synchronized CustomProgressDialog getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CustomProgressDialog();
		}
		mInstance.mContext = context;
		return mInstance;
	}

	/**
	 * 在getInstance传入的Context上弹出等待框
	 * 
	 * @param title
	 *            标题，可为null
	 * @param message
	 *            提示内容
	 */
	public void popup(String title, String message) {
		popup(mContext, mContext, title, message);
	}

	/**
	 * 弹出等待框，已显示的先关闭
	 * 
	 * @param context
	 *            创建对话框的Context
	 * @param owner
	 *            等待框所属的Activity，已结束时不弹出
	 * @param title
	 *            标题，可为null
	 * @param message
	 *            提示内容
	 */
	public void popup(Context context, Context owner, String title, String message) {
		if (owner instanceof Activity && ((Activity) owner).isFinishing()) {
			return;
		}
		close();
		mContext = context;
		mDialog = new ProgressDialog(context);
		mDialog.setTitle(title);
		mDialog.setMessage(message);
		mDialog.setIndeterminate(true);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
	}

	/** 等待框是否正在显示 */
	public boolean isShow() {
		return mDialog != null && mDialog.isShowing();
	}

	/** 关闭等待框 */
	public void close() {
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog = null;
		}
	}
}
