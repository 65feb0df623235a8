package com.zalritra.appframework.utils;

import java.util.List;
import java.util.Map;

/**
 * Each key maps to a list of values rather than to a single value.
 */
public interface MultiValueMap<K, V> extends Map<K, List<V>> {
	
	public void add(K key, V value);
	
	/**
	 * @param key
	 * @return the first value for the specified key
	 */
	public  V getFirst(K key);
	
	public void set(K key, V value);
	
	public void setAll(Map<K, V> map);
	
	Map<K, V> toSingleValueMap();
	
}
