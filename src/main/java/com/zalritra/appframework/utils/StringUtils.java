/*
 * Removes every occurrence of a pattern from a string by scanning left to right and copying the
 * text between matches.
 */
package com.zalritra.appframework.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 删除inString中所有的pattern
	 * 
	 * @return 删除后的字符串;inString或pattern为空时原样返回
	 */
	public static String delete(String inString, String pattern) {
		if (inString == null || inString.length() == 0 || pattern == null || pattern.length() == 0) {
			return inString;
		}
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		int index;
		while ((index = inString.indexOf(pattern, pos)) >= 0) {
			sb.append(inString, pos, index);
			// Matches never overlap: delete("aaa", "aa") removes the first pair and returns "a".
			pos = index + pattern.length();
		}
		sb.append(inString, pos, inString.length());
		return sb.toString();
	}
}
