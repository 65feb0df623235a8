package com.zalritra.appframework.core.busyness;

import java.util.HashMap;
import java.util.Map;

/**
 * @description 定义了业务请求的基本参数组成,使用子类{@see StringRequestParam,@see MapRequestParam}来进行封装
 */
public class RequestParam<T> {

    /**
     * The map is held by reference, not copied, so changes made to it elsewhere show up in the
     * request.
     */
    private Map<String, T> keyValues;

    /**
     * A null map is stored as is, and put then throws NullPointerException.
     */
    public RequestParam(Map<String, T> keyValues) {
        this.keyValues = keyValues;
    }

    /**
     * Starts with an empty HashMap, so put works at once.
     */
    public RequestParam() {
        this.keyValues = new HashMap<String, T>();
    }

    /**
     * @param key
     * @param value
     * @return the previous value associated with <tt>key</tt>, or <tt>null</tt> if there was no mapping for <tt>key</tt>.
     * @see HashMap#put(Object, Object)
     */
    public T put(String key, T value) {
        return keyValues.put(key, value);
    }

    public Map<String, T> getKeyValues() {
        return keyValues;
    }

    @Override
    public String toString() {
        return "RequestParam [keyValues=" + keyValues + "]";
    }

    public static class StringRequestParam extends RequestParam<String> {

        /**
         * @param keyValues
         * @see RequestParam#RequestParam(Map)
         */
        public StringRequestParam(Map<String, String> keyValues) {
            super(keyValues);
        }

        /**
         * @see RequestParam#RequestParam()
         */
        public StringRequestParam() {
            super();
        }
    }

    /**
     * Each key maps to a nested map of string pairs rather than to a single string.
     */
    public static class MapRequestParam extends RequestParam<Map<String, String>> {

        /**
         * @param keyValues
         * @see RequestParam#RequestParam(Map)
         */
        public MapRequestParam(Map<String, Map<String, String>> keyValues) {
            super(keyValues);
        }

        /**
         * @see RequestParam#RequestParam()
         */
        public MapRequestParam() {
            super();
        }

    }

}
