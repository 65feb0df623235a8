/*
 * An in-memory LRU cache of bitmaps backed by JPEG files on external storage. When get misses,
 * LruCache calls create, which loads the file named after the MD5Util encoding of the key and
 * falls back to the subclass's defaultBitmap if nothing decodes. The static addBitmap2SD methods
 * write those files, so a URL saved there is found later when the same string is used as the cache
 * key. Reads shrink large images by a sample factor computed against 400 pixels.
 */
package net.prisafen.gameplatform.application.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import com.zalritra.appframework.utils.MD5Util;

public abstract class BitmapCache extends LruCache<String, Bitmap> {

	/**
	 * 根据CacheSize创建cache
	 * 
	 * @param maxSize
	 *            缓存的容量
	 */
	public BitmapCache(int maxSize) {
		super(maxSize);
	}

	/**
	 * Whatever this returns is stored in the cache under key; a null result leaves nothing cached,
	 * and get then returns null.
	 */
	@Override
	protected Bitmap create(String key) {
		// 先从SD卡缓存读取，没有则使用默认图片
		Bitmap bitmap = null;
		bitmap = BitmapCache.getBitmapBySD(key);

		if (bitmap == null) {
			bitmap = defaultBitmap(key);

		}
		return bitmap;
	}

	protected abstract Bitmap defaultBitmap(String key);

	public static final String CACHE_IMAGE_PATH = Environment
			.getExternalStorageDirectory().getPath()
			+ "/"
			+ "gameplatform"
			+ "/"
			+ "cache" + "/"; // 图片缓存目录

	private static String getCachePath(String path) {
		return CACHE_IMAGE_PATH + MD5Util.encode(path) + ".jpg";
	}

	private static File getCacheFile(String path) {
		File cacheFile = new File(getCachePath(path));

		if (!cacheFile.getParentFile().exists()) {
			cacheFile.getParentFile().mkdirs();
		}

		return cacheFile;
	}

	/**
	 * 把一个url转成md5,保存到sdcard卡上
	 * 
	 * @param url
	 * @param bitmap
	 * @return 如果缓存成功，让外面知道<code>true</code>,如果缓存失败,让外面知道<code>false</code>
	 */
	public static boolean addBitmap2SD(String url, Bitmap bitmap) {
		boolean flag = false;
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			File cacheFile = getCacheFile(url);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(cacheFile);
				// The flag is set only by this compress result, so an unopenable file or a failed
				// encode yields false; errors on close are swallowed.
				flag = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (FileNotFoundException e) {
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {

				}
			}
		}
		return flag;
	}

	/**
	 * 把一个url转成md5,保存到sdcard卡上
	 * 
	 * @param url
	 * @param bitmaparr
	 * @return 如果缓存成功，让外面知道<code>true</code>,如果缓存失败,让外面知道<code>false</code>
	 */
	public static boolean addBitmap2SD(String url, byte[] bitmaparr) {
		Bitmap bitmap = BitmapFactory
				.decodeByteArray(bitmaparr, 0, bitmaparr.length);
		// Bytes that do not decode return false before anything is written.
		return bitmap != null && addBitmap2SD(url, bitmap);
	}

	/**
	 * 从SD读取一个 URL指定的图像
	 * 
	 * @param url
	 * @return 如果SD卡上有URL对应的图片文件，返回bitmap，否则返回null
	 */
	public static Bitmap getBitmapBySD(String url) {
		Bitmap bitmap = null;
		// Reads also run on a read-only mount, while writes above need a writable one.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				|| Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED_READ_ONLY)) {
			String path = getCachePath(url);
			File cacheFile = new File(path);

			if (cacheFile.exists()) {
				BitmapFactory.Options option = new BitmapFactory.Options();
				// 取得图片的基本信息
				option.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(getCachePath(url), option);

				int x = (int) Math.ceil(option.outWidth / 400f);
				int y = (int) Math.ceil(option.outHeight / 400f);
				// Both sides must exceed 400 for sampling: 1200x900 gives x=3 and y=3, so sample
				// 3; 1200x300 gives y=1, so it decodes at full size.
				if (x > 1 && y > 1) {
					if (x > y) {
						option.inSampleSize = x;
					} else {
						option.inSampleSize = y;
					}
				}
				// 取得图片的具体信息
				option.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(path, option);
			}
		}
		return bitmap;
	}
	
	
}
