/*
 * Receives the outcome of an image fetch, keyed by its url: the bitmap, or a failure.
 */
package com.zalritra.appframework.core;

import android.graphics.Bitmap;

/**
 * 获取图片的回调
 */
public interface DownloadImageCallback {

    void onDone(String url, Bitmap bitmap);

    void onFailed(String url);
}
