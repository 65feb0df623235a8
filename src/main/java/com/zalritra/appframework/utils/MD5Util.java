/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters; a missing
 * algorithm or charset becomes an IllegalStateException.
 */
package com.zalritra.appframework.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具
 */
public class MD5Util {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * @param s 原字符串(按UTF-8取字节)
	 * @return 32位小写十六进制的MD5值
	 */
	public static String encode(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			char[] chars = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// Masking after the shift handles negative bytes: byte -1 shifts to -1, masks to
				// 15 and gives f, so each byte yields exactly two digits.
				chars[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				chars[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(chars);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
