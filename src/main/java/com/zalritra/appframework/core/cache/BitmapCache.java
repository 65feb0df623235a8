/*
 * Keeps decoded bitmaps in an in-memory cache sized in kilobytes and mirrors each one to a file on
 * external storage. The file name is the MD5 of the image URL plus the URL's extension. put writes
 * the file first and then the memory entry, and create rebuilds an entry from that file, shrinking
 * large images as it decodes. The static helpers work the same paths without an instance, so other
 * code can read and write the disk cache directly.
 */
package com.zalritra.appframework.core.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.zalritra.appframework.utils.MD5Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缓存类,增加从SD卡中获取图片和保存已经下载图片到SD卡中缓存的逻辑
 */
public class BitmapCache extends LruCache1<String, Bitmap> {
	/**图片缓存的文件夹位置*/
	public static final String CACHE_IMAGE_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/appframework/cache/";

	/**最大缓存空间*/
	final static int MAXMEMORY = (int) (Runtime.getRuntime().maxMemory() / 1024);
	/**默认缓存大小*/
	final static int DEFAULT_CACHESIZE = MAXMEMORY / 8;

	/**
	 * <p>指定缓存大小的构造函数</p>
	 * @param maxSize
	 */
	public BitmapCache(int maxSize) {
		super(maxSize);
	}
	
	/**
	 * <p>无参数构造</p>
	 */
	public BitmapCache() {
		this(DEFAULT_CACHESIZE);
	}
	
	@Override
	protected Bitmap create(String key) {
		// Returns null when storage is not mounted, no file exists or the file does not decode.
		return this.restoreBitmapByUrl(key);
	}

	/**
	 * <p>同时保存到内存和磁盘</p>
	 */
	@Override
	public Bitmap put(String key, Bitmap value) {
		// The disk result is ignored, so the memory entry is stored even when saving fails.
		this.saveBitmap(key, value);
		return super.put(key, value);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Integer division in kilobytes: a 100x100 ARGB_8888 bitmap has 400 row bytes, so it
		// counts as 40000/1024 = 39, and one under 1 KB counts as 0.
		return value.getRowBytes() * value.getHeight() / 1024;
	}
	
	/**
	 * 根据图片的地址获取 存放在手机中的位置信息
	 * @param pSrc
	 * @return
	 */
	public static String getCachePath(String pSrc) {
		// pSrc must contain a '.', otherwise lastIndexOf gives -1 and substring throws.
		return new StringBuilder().append(CACHE_IMAGE_PATH)
				.append(MD5Util.encode(pSrc))
				.append(pSrc.substring(pSrc.lastIndexOf("."))).toString();
	}
	
	public static File createCacheFileIfNeed(String pSrc) {
		File file = new File(getCachePath(pSrc));
		createFileIfNeed(file);
		
		return file;
	}
	
	/**
	 * 创建文件
	 * @param file
	 */
	public static void createFileIfNeed(File file) {
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			// The IOException is swallowed, so callers may get back a File that does not exist.
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存图片到指定位置
	 * @param filename
	 * @param bitmap
	 * @return
	 */
	public static boolean addBitmap2SDWithFileName(String filename, Bitmap bitmap) {
		boolean result = false;
		
		String sdStatus = Environment.getExternalStorageState();
        if(!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return result;
        }

        File destFile = new File(filename);
        createFileIfNeed(destFile);
        
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destFile);
            // The file is always written as JPEG at quality 100, whatever extension the path has,
            // so alpha is lost. The method returns true only when compress succeeds and the file
            // closes.
            result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            // The finally block still runs with fos null, so false is returned.
            return result;
        } finally {
            if(fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // A failed close turns an otherwise successful write into false.
                    result = false;
                }
            }
        }

        return result;
    }
	
	/**
	 * <p>添加图片到缓存目录</p>
	 * @param url
	 * @param bitmap
	 */
	public static boolean addBitmap2SD(String url, Bitmap bitmap) {
		return addBitmap2SDWithFileName(getCachePath(url), bitmap);
	}
	
	/**
	 * <p>添加图片到缓存目录</p>
	 * @param url
	 * @param datas
	 */
	public static boolean addBitmap2SD(String url, byte[] datas) {
		// Bytes that do not decode as an image save nothing.
		Bitmap bitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length);
		return bitmap != null && addBitmap2SD(url, bitmap);
	}
	
	/**
	 * 从SDCARD中加载图片,并且根据区域缩小图片
	 * @param filename
	 * @return
	 */
	public static Bitmap getBitmapByFilename(String filename) {
		Bitmap bitmap = null;

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			File file = new File(filename);
			if ( file.exists() ) {

				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Bounds-only decode fills outWidth and outHeight without allocating pixels.
				opts.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(filename, opts);

				float targetWidth = 400, targetHeight = 400;
				// For 1200x900, widthRatio is ceil(3.0) = 3 and heightRatio is ceil(2.25) = 3, so
				// inSampleSize becomes 3.
				int widthRatio = (int) Math.ceil(opts.outWidth / targetWidth);
				int heightRatio = (int) Math.ceil(opts.outHeight / targetHeight);

				// Both ratios must exceed 1. A 1200x300 image gives ratios 3 and 1, so it decodes
				// at full size.
				if (widthRatio > 1 && heightRatio > 1) {
					if (widthRatio > heightRatio) {
						opts.inSampleSize = widthRatio;
					} else {
						opts.inSampleSize = heightRatio;
					}
				}

				// Must be reset, or the second decode returns bounds only and no bitmap.
				opts.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(filename, opts);
			}
		}

		return bitmap;
	}
	
	/**
	 * <p>根据URL从SDCard中获取图片并且返回</p>
	 * @param url 图片的真实地址，非本地sdcard上的地址
	 * @return
	 */
	public static Bitmap getBitmapBySD(String url) {
		return getBitmapByFilename(getCachePath(url));
	}

	/**
	 * <p>从sdcard中获取图片</p>
	 * @param url
	 * @return
	 */
	protected Bitmap restoreBitmapByUrl(String url) {
		// Protected hooks route create and put through the static disk helpers, so a subclass can
		// change where bitmaps are stored.
		return getBitmapBySD(url);
	}

	/**
	 * <p>保存图片到文件中</p>
	 * @param key
	 * @param value
	 */
	protected void saveBitmap(String key, Bitmap value) {
		addBitmap2SD(key, value);
	}
}
