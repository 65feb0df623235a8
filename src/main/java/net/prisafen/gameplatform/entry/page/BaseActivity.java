/*
 * Base class for the platform's screens. onCreate sets full screen and an orientation taken from a
 * global flag, creates a Handler that uses this activity as its callback, then calls the subclass
 * hooks initViews and setListeners, in that order. UI work such as toasts, alerts, the waiting
 * dialog and item lists is requested by posting a message code with an optional payload, and
 * handleMessage turns each code into the matching dialog call. Network work goes through
 * publishTask into the IOManager queue. Helpers that take a resource name look the id up at run
 * time through ResourceUtil.
 */
package net.prisafen.gameplatform.entry.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.Map;

import net.prisafen.gameplatform.GWGlobalData;
import net.prisafen.gameplatform.engine.base.IEventHandler;
import net.prisafen.gameplatform.engine.base.Task;
import net.prisafen.gameplatform.engine.io.IOManager;
import net.prisafen.gameplatform.entry.view.CustomProgressDialog;
import net.prisafen.gameplatform.util.InternetUtil;
import com.zalritra.appframework.utils.ResourceUtil;
import net.prisafen.gameplatform.util.ActivityUtil;
import net.prisafen.gameplatform.util.SelectorUtil;

/**
 * 一个Activity的基类 完成以下功能：<br/>
 * 0:使用UI线程的Handler进行消息传递<br/>
 * 1:任务(Task)发布与接收<br/>
 * 2:初始化控件、设置监听器 4:提供弹出各种对话框的方法、提供隐藏软键盘的方法<br/>
 * 3:可以根据字符串的名称获取资源<br/>
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener, Handler.Callback,
		View.OnTouchListener, IEventHandler {
	// 自定义消息列表
	public static final int POPUP_ALERT = 0X0000;
	/**
	 * Codes 0 to 6 are the what values handleMessage understands; for any other value it returns
	 * false.
	 */
	public static final int POPUP_PROGRESS = 0X0001;
	public static final int DISMISS_PROGRESS = 0X0002;
	public static final int POPUP_TOAST = 0X0003;
	public static final int UPDATE_HEADER = 0X0004;
	public static final int EXIT_PROGRAM = 0X0005;
	public static final int POPUP_DIALOG_LIST = 0X0006;

	/** 定义handler对象 */
	protected Handler mHandler;

	/** 等待框 */
	private CustomProgressDialog customProgressDialog; // 等待框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置全屏
		ActivityUtil.requestFullscreen(this);
		// 设置横屏或竖屏
		if (GWGlobalData.isOrientationLand) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// The handler is created before initViews so that subclass setup code can already post
		// messages. Because onCreate runs on the main thread, the handler is bound there and every
		// posted message is handled on that thread.
		mHandler = new Handler(this);
		// 初始化控件
		initViews();
		// 设置监听器
		setListeners();
	}

	/**
	 * 使用handler进行消息传递
	 * 
	 * @param operation
	 *            消息标记
	 * @param params
	 *            参数
	 */
	public void postMessage(int operation, Object params) {
		// Message.obtain takes a message from the pool. obj carries the payload whose type
		// handleMessage checks for each code. Since the handler runs the message on the main
		// thread, this can be called from any thread.
		Message msg = Message.obtain();
		msg.what = operation;
		msg.obj = params;
		mHandler.sendMessage(msg);
	}

	/**
	 * 使用handler进行消息传递
	 * 
	 * @param operation
	 *            消息标记
	 */
	public void postMessage(int operation) {
		postMessage(operation, null);
	}

	/**
	 * 使用handler进行消息传递(指定延迟时间)
	 * 
	 * @param operation
	 *            消息标记
	 * @param time
	 *            延迟时间
	 */
	public void postDelay(int operation, long time) {
		// The delay is in milliseconds, as sendMessageDelayed expects. A delayed message with no
		// payload reaches handleMessage with obj null.
		postDelay(operation, null, time);
	}

	/**
	 * 使用handler进行消息传递(指定延迟时间)
	 * 
	 * @param operation
	 *            消息标记
	 * @param time
	 *            延迟时间
	 */
	public void postDelay(int operation, Object params, long time) {
		Message msg = Message.obtain();
		msg.what = operation;
		msg.obj = params;
		mHandler.sendMessageDelayed(msg, time);
	}

	/** 任务处理回调 */
	public void handleTask(int initiator, Task task, int stateCode) {
	}

	/** 发布任务，仅处理类型为1的任务 */
	public boolean publishTask(Task task, int netType) {
		// Only netType 1 does anything; any other value returns false without queuing the task or
		// posting a message.
		boolean isAvailable = false;
		if (1 == netType) {
			// When offline, the waiting dialog is dismissed along with the toast, so a caller that
			// posted POPUP_PROGRESS before publishing is not left waiting. The method then returns
			// false.
			if (!InternetUtil.checkNetWorkStatus(this)) {
				// 网络不可用
				postMessage(POPUP_TOAST, getString(ResourceUtil.getStringId(this, "network_error")));
				postMessage(DISMISS_PROGRESS);
			} else {
				// 网络可用
				IOManager.getInstance().addTask(task);
				isAvailable = true;
			}
		}
		return isAvailable;
	}

	/** 定义按钮监听接口 */
	public void onClick(View v) {
	}

	/** 定义 Handle的Callback */
	@SuppressWarnings("unchecked")
	public boolean handleMessage(Message msg) {
		// Returning true marks the message as consumed. For an unknown code, false lets the
		// Handler fall back to its own handleMessage.
		boolean callBack = true;// 用来判断handleMessage是否对该msg进行响应修改
		switch (msg.what) {
		case POPUP_ALERT:
			// The map form reads eight keys, and each value is cast to its parameter type; the two
			// Boolean values are unboxed into startAlert's boolean parameters.
			if (msg.obj instanceof Map) {
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				startAlert((String) map.get("title"), (String) map.get("message"), (Boolean) map
						.get("left_btn_show"), (String) map.get("left_btn_text"), (DialogInterface.OnClickListener) map
						.get("left_btn_listener"), (Boolean) map.get("right_btn_show"), (String) map
						.get("right_btn_text"), (DialogInterface.OnClickListener) map.get("right_btn_listener"));
			} else if (msg.obj instanceof String) {
				// A plain string shows an untitled alert with one positive button. Its label is
				// empty and its listener is null, so clicking it only closes the dialog.
				startAlert(null, (String) msg.obj, true, "", null, false, null, null);
			}
			break;
		case POPUP_PROGRESS:
			// The map form reads title and message. A string is used as the message with no title.
			// Any other payload is ignored.
			if (msg.obj instanceof Map) {
				Map<String, String> map = (Map<String, String>) msg.obj;
				startWaiting(map.get("title"), map.get("message"));
			} else if (msg.obj instanceof String) {
				startWaiting(null, (String) msg.obj);
			}
			break;
		case DISMISS_PROGRESS:
			stopWaiting();
			break;
		case POPUP_TOAST:
			if (msg.obj instanceof String) {
				Toast.makeText(this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
			break;
		case UPDATE_HEADER:
			// UPDATE_HEADER and EXIT_PROGRAM are consumed without any action, so they still return
			// true.
			break;
		case EXIT_PROGRAM:
			break;
		case POPUP_DIALOG_LIST:
			if (msg.obj instanceof Map) {
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				// The items value is an array resource id, unboxed to int for showDialogList.
				showDialogList((String) map.get("title"), (Integer) map.get("items"),
						(DialogInterface.OnClickListener) map.get("listener"));
			}
			break;
		default:
			callBack = false;
			break;
		}
		return callBack;
	}

	/** 需要子类实现的方法 */
	protected abstract void initViews();

	/**
	 * Called from onCreate after initViews, so the views found there can be given listeners.
	 */
	protected abstract void setListeners();

	/** 触摸监听器 */
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch event to the view's normal handling.
		return false;
	}

	/**
	 * 开始Activity
	 * 
	 * @param cls
	 *            目标Activity
	 */
	protected void startTargetActivity(Class<? extends Activity> cls) {
		startActivity(new Intent(this, cls));
	}

	/**
	 * 开始Activity
	 * 
	 * @param cls
	 *            目标Activity
	 * @param name
	 *            附加数据的键
	 * @param content
	 *            附加数据的值
	 */
	protected void startTargetActivity(Class<? extends Activity> cls, String name, String content) {
		Intent intent = new Intent(this, cls);
		intent.putExtra(name, content);
		startActivity(intent);
	}

	/**
	 * 启动弹出窗口
	 * 
	 * @param title
	 *            标题，可为null
	 * @param content
	 *            内容
	 * @param leftbtn
	 *            是否出现左边的按钮
	 * @param leftBtnTitle
	 *            左边按钮的标题
	 * @param leftBtnListener
	 *            左边按钮的点击事件
	 * @param rightbtn
	 *            是否出现右边按钮
	 * @param rightBtnTitle
	 *            右边按钮的标题
	 * @param rightBtnListener
	 *            右边按钮的点击事件
	 */
	public synchronized void startAlert(String title, String content, boolean leftbtn, String leftBtnTitle,
			DialogInterface.OnClickListener leftBtnListener, boolean rightbtn, String rightBtnTitle,
			DialogInterface.OnClickListener rightBtnListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(content);
		// Left maps to the positive button and right to the negative one. A flag set to false
		// leaves that button out entirely.
		if (leftbtn) {
			builder.setPositiveButton(leftBtnTitle, leftBtnListener);
		}
		if (rightbtn) {
			builder.setNegativeButton(rightBtnTitle, rightBtnListener);
		}
		builder.create().show();
	}

	/** 启动等待窗口 */
	public synchronized void startWaiting(String title, String content) {
		// The dialog is fetched on first use and kept in the field. The isShow check means a
		// repeated POPUP_PROGRESS while it is open is ignored, so dialogs do not stack.
		if (null == customProgressDialog) {
			customProgressDialog = CustomProgressDialog.getInstance(this);
		}
		if (null != customProgressDialog && !customProgressDialog.isShow()) {
			customProgressDialog.popup(this, this, title, content);
		}
	}

	/** 关闭等待窗口 */
	public synchronized void stopWaiting() {
		// Does nothing if no waiting dialog was ever requested or if it is already closed, so
		// DISMISS_PROGRESS can be posted unconditionally.
		if (null != customProgressDialog && customProgressDialog.isShow()) {
			customProgressDialog.close();
		}
	}

	/**
	 * 启动消息列表弹窗
	 * 
	 * @param itemsId
	 * @param listener
	 */
	public synchronized void showDialogList(String title, int itemsId, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		// The cancel button's listener is empty, so pressing it only closes the dialog.
		builder.setItems(itemsId, listener).setNegativeButton(
				getString(ResourceUtil.getStringId(this, "newsbox_cancal")), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	/**
	 * 隐藏软键盘
	 */
	protected void hideSoftInput() {
		InputMethodManager imp = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imp.isActive()) {
			// A focused view is needed for its window token; with no focus, the keyboard is left
			// as it is.
			if (null != getCurrentFocus()) {
				imp.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * 根据字符串的名称获取资源
	 * 
	 * @param name
	 *            资源的名称
	 * @return
	 */
	public String getText(String name) {
		// Resolves the named string resource and converts the CharSequence returned by
		// Activity.getText(int) to a String.
		return getText(getStringId(name)).toString();
	}

	public View findView(String name) {
		return findViewById(getId(name));
	}

	public Bitmap getBitmap(String name) {
		return BitmapFactory.decodeResource(getResources(), getDrawableId(name));
	}

	/**
	 * Each of these helpers turns a resource name into its id through ResourceUtil when called.
	 */
	public int getId(String name) {
		return ResourceUtil.getId(this, name);
	}

	public int getStringId(String name) {
		return ResourceUtil.getStringId(this, name);
	}

	public int getLayoutId(String name) {
		return ResourceUtil.getLayoutId(this, name);
	}

	public int getDrawableId(String name) {
		return ResourceUtil.getDrawableId(this, name);
	}

	public int getStyleId(String name) {
		return ResourceUtil.getStyleId(this, name);
	}

	public int getAnimId(String name) {
		return ResourceUtil.getAnimId(this, name);
	}

	public int getColorId(String name) {
		return ResourceUtil.getColorId(this, name);
	}

	/** 设置背景选择器 */
	protected void setBackground2state(View v, String normalBg, String pressedBg) {
		// The pressed drawable is passed for both the second and the third state of the selector.
		v.setBackgroundDrawable(SelectorUtil.getSelectorDrawable(this, getDrawableId(normalBg),
				getDrawableId(pressedBg), getDrawableId(pressedBg)));
	}

	/** 显示Toast */
	protected void showMsg(String msg) {
		// The toast goes through the handler, so this can be called from a task callback that runs
		// off the main thread.
		postMessage(POPUP_TOAST, msg);
	}

	/** 显示Toast */
	protected void showMsg(int resId) {
		showMsg(getString(resId));
	}

	/** 显示等待框 */
	public void postWaitingDialog() {
		// Same as posting POPUP_PROGRESS with the sending string, which FirstPageActivity and
		// LoginPageActivity do inline.
		postMessage(POPUP_PROGRESS, getString(ResourceUtil.getStringId(this, "sending")));
	}
}
