/*
 * Lazily creates one shared instance that keeps a list of registered BitmapCache objects, so they
 * can all be cleared together. Registration and clearing both synchronize on the instance.
 */
package net.prisafen.gameplatform.application.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片内存缓存的管理者：持有各个 BitmapCache，退出界面时一起清空。
 */
public class ImageCacheManager {

	private static ImageCacheManager instance;

	private final List<BitmapCache> caches = new ArrayList<BitmapCache>();

	public static synchronized ImageCacheManager getInstance() {
		if (instance == null) {
			instance = new ImageCacheManager();
		}
		return instance;
	}

	/**
	 * 交给管理者持有的缓存（图片控件创建 BitmapCache 后登记在这里）
	 */
	public synchronized void addBitmapCache(BitmapCache cache) {
		caches.add(cache);
	}

	/**
	 * 清空并释放所有图片缓存（SD卡上的缓存文件保留）
	 */
	public synchronized void removeAllBitmapCache() {
		for (BitmapCache cache : caches) {
			cache.evictAll();
		}
		// The list is emptied after clearing, so any cache still in use must be registered again
		// to be cleared next time.
		caches.clear();
	}
}
