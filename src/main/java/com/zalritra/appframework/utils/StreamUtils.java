/*
 * Byte-stream helpers that use a 4 KB buffer: copy moves data while reporting progress to a
 * listener, and readAll collects a whole stream into an array.
 */
package com.zalritra.appframework.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流工具
 */
public class StreamUtils {

	private static final int BUFFER_SIZE = 4096;

	/**
	 * 复制进度监听
	 */
	public interface IProcessListener {
		/**
		 * 每读取一次回调
		 * 
		 * @param everyReadBytes 本次读取的字节数
		 * @param totalReadBytes 累计读取的字节数
		 */
		void onProcessing(int everyReadBytes, int totalReadBytes);

		/**
		 * 读到流的末尾后回调
		 * 
		 * @param data out是ByteArrayOutputStream时为其中的数据,否则为null
		 */
		void onFinish(byte[] data);
	}

	/**
	 * 把in中的数据全部复制到out(不关闭两个流)
	 */
	public static void copy(InputStream in, OutputStream out, IProcessListener listener) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int total = 0;
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
			total += len;
			// listener is called on every read with no null check, so it must be non-null. The int
			// total counts the bytes copied so far.
			listener.onProcessing(len, total);
		}
		out.flush();
		// Only a ByteArrayOutputStream hands its bytes to onFinish; any other stream type passes
		// null.
		listener.onFinish(out instanceof ByteArrayOutputStream ? ((ByteArrayOutputStream) out).toByteArray() : null);
	}

	/**
	 * 读出in中的全部数据并关闭in
	 */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// in is closed even when a read fails, and the bytes read so far are dropped along
			// with the exception.
			in.close();
		}
		return out.toByteArray();
	}
}
