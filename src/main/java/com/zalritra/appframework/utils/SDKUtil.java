/*
 * Makes sure a file exists at a path, creating missing parent directories first, and returns its
 * File; an I/O error from createNewFile propagates as IOException.
 */
package com.zalritra.appframework.utils;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具
 */
public class SDKUtil {

	/**
	 * 创建文件(包括不存在的父目录),已存在时直接返回
	 */
	public static File createFileIfNeed(String path) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}
}
