/*
 * Keeps a size-bounded map in access order. Both a get hit and a put move the entry to the recent
 * end, and after each insert trimToSize drops entries from the eldest end until the total of
 * sizeOf is within maxSize. create fills misses outside the lock, and subclasses may override put,
 * create and sizeOf.
 */
package com.zalritra.appframework.core.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 最近最少使用(LRU)缓存,与android.util.LruCache相同,但put方法可以被子类重写
 */
public class LruCache1<K, V> {
	/** 按访问顺序排列,最久未使用的在最前面 */
	private final LinkedHashMap<K, V> map;
	/** 当前大小(sizeOf的单位) */
	private int size;
	private final int maxSize;

	/**
	 * @param maxSize 最大缓存大小(sizeOf的单位)
	 */
	public LruCache1(int maxSize) {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		this.maxSize = maxSize;
		// The true flag makes iteration follow access order, from least to most recently used.
		// With maxSize 2, putting A and B, getting A, then putting C evicts B.
		this.map = new LinkedHashMap<K, V>(0, 0.75f, true);
	}

	/**
	 * 取得缓存的值,没有时用create创建并缓存(不经过put)
	 */
	public V get(K key) {
		if (key == null) {
			throw new NullPointerException("key == null");
		}
		synchronized (this) {
			V value = map.get(key);
			if (value != null) {
				return value;
			}
		}
		// create可能耗时(例如读取磁盘),不在锁内执行
		V created = create(key);
		if (created == null) {
			return null;
		}
		synchronized (this) {
			V previous = map.put(key, created);
			if (previous != null) {
				// 创建期间已经有其他线程放入了值,保留那个值
				map.put(key, previous);
				return previous;
			}
			size += sizeOf(key, created);
			trimToSize(maxSize);
			return created;
		}
	}

	/**
	 * 缓存值,并移到最近使用的位置
	 * 
	 * @return 该key之前的值
	 */
	public V put(K key, V value) {
		if (key == null || value == null) {
			throw new NullPointerException("key == null || value == null");
		}
		synchronized (this) {
			// sizeOf must return the same value for an entry every time it is called, or size
			// drifts away from the real total.
			size += sizeOf(key, value);
			V previous = map.put(key, value);
			if (previous != null) {
				size -= sizeOf(key, previous);
			}
			trimToSize(maxSize);
			return previous;
		}
	}

	/** 移除最久未使用的值,直到大小不超过maxSize */
	private void trimToSize(int maxSize) {
		Iterator<Map.Entry<K, V>> iterator = map.entrySet().iterator();
		// The loop stops once the map is empty, even if size is still above maxSize.
		while (size > maxSize && iterator.hasNext()) {
			Map.Entry<K, V> eldest = iterator.next();
			size -= sizeOf(eldest.getKey(), eldest.getValue());
			iterator.remove();
		}
	}

	/**
	 * 缓存中没有key时调用,返回null表示不创建
	 */
	protected V create(K key) {
		return null;
	}

	/**
	 * 一个值的大小,默认为1(即按个数计算)
	 */
	protected int sizeOf(K key, V value) {
		return 1;
	}
}
