/*
 * Holds the display and processing options for one image task. Numeric fields default to -1, which
 * marks that step as skipped, and imageCallback is used when no imageView is given.
 */
package com.zalritra.appframework.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * WorkManager.getImage的参数, -1表示不处理对应项
 */
public class ImageTaskParam {
    /** 显示图片的View **/
    public ImageView imageView;
    /** 加载中显示的图片 **/
    public Bitmap placeHolder;
    /** 没有imageView时的回调 **/
    public DownloadImageCallback imageCallback;
    /** 回调是否在主线程运行 **/
    public boolean callbackRunMain;
    /** 缩放后的宽高 **/
    public int width = -1;
    public int height = -1;
    /** 圆角大小 **/
    public float roundSize = -1;
    /** 边框宽度与颜色 **/
    public float borderWidth = -1;
    public int borderColor = -1;
}
