package net.prisafen.gameplatform.entry.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalritra.appframework.core.DownloadImageCallback;
import com.zalritra.appframework.core.ImageTaskParam;
import com.zalritra.appframework.core.WorkManager;

/**
 * 异步加载网络图片的ImageView：通过WorkManager的图片任务下载(带缓存)，下载完成后显示。
 */
public class AsyncLoadImageView extends ImageView {

	public AsyncLoadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 加载并显示图片
	 * 
	 * @param url
	 *            图片地址
	 * @param placeHolder
	 *            下载完成前显示的图片，可为null
	 * @param callback
	 *            下载失败的回调，可为null
	 */
	public void setImage(String url, Bitmap placeHolder, DownloadImageCallback callback) {
		ImageTaskParam param = new ImageTaskParam();
		param.imageView = this;
		param.placeHolder = placeHolder;
		param.imageCallback = callback;
		WorkManager.getImage(url, param);
	}
}
