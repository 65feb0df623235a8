/*
 * Shows download progress as one status-bar notification and cancels it when the state becomes
 * done or failed. On SDK 14 and above it finds Notification.Builder and its setters through
 * reflection once, at class load. Each instance then reuses one builder for every update, so
 * values set by earlier updates stay unless they are overwritten. Below SDK 14, or when the
 * builder could not be created, it uses the Notification constructor and setLatestEventInfo
 * instead. Subclasses supply the title and the click intent.
 */
package com.zalritra.appframework.core.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import com.zalritra.appframework.utils.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public abstract class NotifyManager implements IDownloadManager.DownloadObserver {
	/**
	 * Every update uses this fixed id, so each one replaces the previous notification, and two
	 * instances would overwrite each other's notification.
	 */
	public static final int ID_NOTIFICATION = 1;

	private int mSmallIcon;
	private CharSequence mTickerText;
	private NotificationManager mNotiMgr;
	/**
	 * Typed as Object because the builder class is known only through reflection. A null value
	 * selects the legacy path in getSystemNotification.
	 */
	private Object mBuilder;
	private Context mContext;
	
	/**
	 * These static lookups are shared by all instances. They are null below SDK 14 or when the
	 * lookup throws.
	 */
	private static Class classBuilder;
	private static Constructor sConstructor;
	private static Method setOngoing;
	private static Method setAutoCancel;
	private static Method setContentText;
	private static Method setContentInfo;
	private static Method setContentTitle;
	private static Method setProgress;
	private static Method setContentIntent;
	private static Method setSmallIcon;
	private static Method setLargeIcon;
	private static Method setTicker;
	private static Method setWhen;
	private static Method getNotification;
	
	static {
		initMethods();
	}
	
	public NotifyManager(Context context, int smallIconId, CharSequence tickerText) {
		mSmallIcon = smallIconId;
		mTickerText = tickerText;
		mContext = context;
		mNotiMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// When the lookup failed, sConstructor is null. The exception this causes is caught and
		// mBuilder stays null.
		try { mBuilder = sConstructor.newInstance(mContext);} catch (Exception e) {e.printStackTrace();}
	}
	
	private static void initMethods() {
		int sdk = Build.VERSION.SDK_INT;
		try {
			if (sdk >= 14) {
				Class classNotification = Class.forName("android.app.Notification");
				Class[] nestedClasses = classNotification.getDeclaredClasses();
				for (int i=0; i<nestedClasses.length; i++) {
					// The builder class is found by matching its canonical name among the nested
					// classes of Notification.
					if (nestedClasses[i].getCanonicalName().equals("android.app.Notification.Builder")) {
						classBuilder = nestedClasses[i];
						break;
					}
				}
				if (classBuilder != null) {
					setSmallIcon = classBuilder.getMethod("setSmallIcon", int.class, int.class);
					setLargeIcon = classBuilder.getMethod("setLargeIcon", Bitmap.class);
					setTicker = classBuilder.getMethod("setTicker", CharSequence.class);
					setWhen = classBuilder.getMethod("setWhen", long.class);
					setOngoing = classBuilder.getMethod("setOngoing", boolean.class);
					setAutoCancel = classBuilder.getMethod("setAutoCancel", boolean.class);
					setContentText = classBuilder.getMethod("setContentText", CharSequence.class);
					setContentInfo = classBuilder.getMethod("setContentInfo", CharSequence.class);
					setContentTitle = classBuilder.getMethod("setContentTitle", CharSequence.class);
					setProgress = classBuilder.getMethod("setProgress", int.class, int.class, boolean.class);
					setContentIntent = classBuilder.getMethod("setContentIntent", PendingIntent.class);
					getNotification = classBuilder.getMethod("getNotification");
					sConstructor = classBuilder.getConstructor(Context.class);
				}
			}
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/** if the downloadInfo is done or failed, clear the notification */
	@Override
	public void onDownloadStateChanged(DownloadInfo downloadInfo) {
    	// Waiting, downloading and paused states leave the notification in place, so a paused
    	// download keeps showing its last percentage.
    	if (downloadInfo.state == IDownloadManager.STATE_DOWNLOAD_DONE) {
			mNotiMgr.cancel(ID_NOTIFICATION);
		} else if (downloadInfo.state == IDownloadManager.STATE_DOWNLOAD_FAILED){
			mNotiMgr.cancel(ID_NOTIFICATION);
			Logger.e("download", "下载出错...");
		}
	}
	
	@Override
	public void onDownloadProgressChanged(DownloadInfo downloadInfo) {
		// Integer percentage, for example 250 of 1000 bytes gives 25. totalSize must be positive.
		// Multiplied as long, so files over 21 MB do not overflow.
		int progress = (int) ((long) downloadInfo.currentSize*100/downloadInfo.totalSize);
		// Produces text such as "25%" for the notification's info field.
		CharSequence contentInfo = new StringBuilder(String.valueOf(progress)).append("%").toString();
		// Both flags are passed. The builder path applies only auto-cancel, because ongoing is set
		// only when auto-cancel is absent, while the legacy path stores both flags.
		int flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;
		// With no content text given, the legacy path shows the percentage as the text.
		Notification notification = getSystemNotification(mSmallIcon, null, progress, mTickerText, System.currentTimeMillis(), flags, null, mContext, getContentTitle(downloadInfo), null, contentInfo, getClickPendingIntent());
		mNotiMgr.notify(ID_NOTIFICATION, notification);
	}
	
	protected abstract PendingIntent getClickPendingIntent();
	
	protected abstract CharSequence getContentTitle(DownloadInfo downloadInfo);
	
	/**
	 * 构建Notification对象
	 * @param smallIcon 
	 * @param icon
	 * @param progress
	 * @param tickerText
	 * @param when
	 * @param flags
	 * @param deleteIntent 
	 * @param context
	 * @param contentTitle
	 * @param contentText
	 * @param contentInfo
	 * @param pIntent
	 * @return A {@link Notification}
	 */
	@SuppressWarnings("deprecation")
	public Notification getSystemNotification(int smallIcon, Bitmap icon, int progress, CharSequence tickerText, long when, int flags, PendingIntent deleteIntent, Context context, CharSequence contentTitle, CharSequence contentText, CharSequence contentInfo, PendingIntent pIntent) {
		Notification notification = null;
		if (Build.VERSION.SDK_INT >= 14 && mBuilder != null) {
			try {
				setLargeIcon.invoke(mBuilder, icon);
				setTicker.invoke(mBuilder, tickerText);
				setWhen.invoke(mBuilder, when);
				// The else-if makes the two flags exclusive on the builder path, and auto-cancel
				// wins when both are set.
				if ((flags&Notification.FLAG_AUTO_CANCEL) != 0) {
					setAutoCancel.invoke(mBuilder, true);
				} else if ((flags&Notification.FLAG_ONGOING_EVENT) != 0) {
					setOngoing.invoke(mBuilder, true);
				}
				setContentText.invoke(mBuilder, contentText);
				setContentInfo.invoke(mBuilder, contentInfo);
				setContentTitle.invoke(mBuilder, contentTitle);
				// The bar maximum is fixed at 100, so progress must be a percentage. A negative
				// value skips the call, and the reused builder keeps its previous bar.
				if (progress >= 0) {
					setProgress.invoke(mBuilder, 100, progress, false);
				}
				setContentIntent.invoke(mBuilder, pIntent);
				notification = (Notification) getNotification.invoke(mBuilder);
			
				// The small icon is set on the built Notification's icon field, not through the
				// builder.
				notification.icon = smallIcon;
			} catch (Exception e) {}
		} else {
			notification = new Notification(smallIcon, tickerText, when);
			notification.flags = flags;
			notification.deleteIntent = deleteIntent;
			// The content text is used when present, otherwise the info string, such as the
			// percentage.
			notification.setLatestEventInfo(context, contentTitle, (contentText == null) ? contentInfo:contentText, pIntent);
		}
		return notification;
	}
	
	/**
	 * 构建XML形式的Notification，需要使用{@link RemoteViews}<br>
	 * 优点：自己定义一套Notification的UI
	 * @param smallIcon
	 * @param tickerText
	 * @param contentView
	 * @param pIntent
	 * @return Notification A {@link Notification}
	 */
	public static Notification getXmlNotification(int smallIcon, CharSequence tickerText, RemoteViews contentView, PendingIntent pIntent) {
		// Unlike getSystemNotification, this static method uses neither the builder nor any
		// instance state, and it stamps the notification with the current time.
		Notification n = new Notification(smallIcon, tickerText, System.currentTimeMillis());
		n.flags |=Notification.FLAG_SHOW_LIGHTS; // 显示灯光
		n.flags |=Notification.FLAG_AUTO_CANCEL; // 点击后在通知栏删除
		n.flags |= Notification.FLAG_ONGOING_EVENT; // 持续进行中的通知
		n.defaults = Notification.DEFAULT_SOUND; // 设置默认声音
		n.ledARGB = Color.BLUE; // 设置灯光
		n.ledOnMS = 5000;//闪光时间，毫秒
		n.contentIntent = pIntent; // 设置点击后的动作
		n.contentView = contentView; // 设置自定义的view
		return n;
	}
}
