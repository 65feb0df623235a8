/*
 * Wraps android.util.Log with one method per level. The three-argument forms prefix the calling
 * method's name, so d("Net", "connect", "ok") logs "called [ connect() ]: ok". The two write2SD
 * methods append a timestamped entry, built from a message or a full stack trace, to a log file on
 * external storage.
 */
package com.zalritra.appframework.utils;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志输出类
 */
public class Logger {
	
	private static final int WARNING = 2;

	private static final int ERROR = 1;

	private static final int INFO = 3;

	private static final int DEBUG = 4;

	private static final int VERBOSE = 5;
	
	/**
	 * ERROR 1
	 * WARNING 2
	 * INFO 3
	 * DEBUG 4
	 * VERBOSE 5
	 * ALL 6
	 */
	private static final int LOG_LEVEL = 6; 
	
	/**
	 * Resolved once, when the class loads, under the external storage root.
	 */
	private static final String PATH_LOG = Environment.getExternalStorageDirectory().getPath()+"/gameplatform/log.txt";
	
	/**
	 * Used only inside the two synchronized write2SD methods, so this SimpleDateFormat, which is
	 * not built for shared use, is never called by two threads at once.
	 */
	@SuppressLint("SimpleDateFormat")
	private static final DateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
	
	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
	
	public static void v(String tag, String methodTag ,String msg) {
		Log.v(tag, "called [ " + methodTag + "() ]: " + msg);
	}
	
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
	
	public static void d(String tag, String methodTag ,String msg) {
		Log.d(tag, "called [ " + methodTag + "() ]: " + msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void i(String tag, String methodTag ,String msg) {
		Log.i(tag, "called [ " + methodTag + "() ]: " + msg);
	}
	
	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void w(String tag, String methodTag ,String msg) {
		Log.w(tag, "called [ " + methodTag + "() ]: " + msg);
	}

	public static void w(String tag, Throwable throwable) {
		Log.w(tag, throwable);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
	
	public static void e(String tag, String methodTag ,String msg) {
		Log.e(tag, "called [ " + methodTag + "() ]: " + msg);
	}

	public synchronized static void write2SD(String tag, String message) {
		String fileName = PATH_LOG ;
		StringBuilder sb = new StringBuilder();
		// Each entry ends with \r\n followed by the separator from newLine().
		sb.append("[ Time=" + FORMATTER.format(new Date()) + " ] ："+"tag="+tag+" ,message="+message+" \r\n");
		BufferedWriter bw  = null ;
		try {
			// FileWriter in append mode adds to the file returned by SDKUtil.createFileIfNeed. An
			// IOException is printed, not passed to the caller.
			bw = new BufferedWriter(new FileWriter(SDKUtil.createFileIfNeed(fileName), true));
			bw.append(sb.toString());
			bw.newLine();
			bw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(bw != null){
				try {
					bw.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	public synchronized static void write2SD(String tag, Throwable throwable) {
		String fileName = PATH_LOG ;
		StringWriter sw = null ;
		PrintWriter pw = null ;
		BufferedWriter bw = null;
		try {
			sw = new StringWriter();
			pw = new PrintWriter(sw);
			// The throwable's own trace is written first, then the loop appends each cause's trace
			// in chain order until getCause() returns null.
			throwable.printStackTrace(pw);
			Throwable cause = throwable.getCause();
			while(cause != null ){
				cause.printStackTrace(pw);
				cause = cause.getCause();
			}
			pw.flush(); 
			StringBuilder sb = new StringBuilder();
			sb.append("[ Time=" + FORMATTER.format(new Date()) + " ] ："+"tag="+tag+" ,message="+sw.toString()+" \r\n");
			bw = new BufferedWriter(new FileWriter(SDKUtil.createFileIfNeed(fileName), true));
			bw.append(sb.toString());
			bw.newLine();
			bw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			// Closing pw only closes the in-memory StringWriter; bw is closed separately.
			if(pw != null){
				pw.close();
			}
			if(bw != null){
				try {
					bw.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
