/*
 * Logging wrappers that call android.util.Log only while Constants.DEBUG is true, plus
 * getErrorMsg, which turns a throwable's stack into report text.
 */
package com.lanveria.monitorcenter_v2.util;

import android.util.Log;

public class BDebugUtil {
	public static void debug(String tag, String msg) {
		if (Constants.DEBUG) {
			Log.d(tag, msg);
		}
	}
	
	public static void debug(String tag, String msg, Throwable tr) {
		if (Constants.DEBUG) {
			Log.d(tag, msg, tr);
		}
	}
	
	public static void warn(String tag, String msg) {
		if (Constants.DEBUG) {
			Log.w(tag, msg);
		}
	}
	
	public static void error(String tag, String msg) {
		if (Constants.DEBUG) {
			Log.e(tag, msg);
		}
	}
	
	public static void error(String tag, String msg, Throwable e) {
		if (Constants.DEBUG) {
			Log.e(tag, msg, e);
		}
	}
	
	public static void info(String tag, String info) {
		if (Constants.DEBUG) {
			Log.i(tag, info);
		}
	}
	
	
	
	/**
	 * Each stack frame goes on its own line with every colon turned into "@", so
	 * "a.B.c(B.java:12)" becomes "a.B.c(B.java@12)". The lines are followed by "==" and the
	 * throwable's own text. A null throwable throws inside the try, so the result is "".
	 */
	public static String getErrorMsg(Throwable e){
		StringBuffer sbInfo = new StringBuffer();
		
		try {
			// 错误信息筛错
			StackTraceElement[] err = e.getStackTrace();
			if (err != null && err.length >= 0) {
				for (StackTraceElement tmp : err) {
					sbInfo.append(tmp.toString().replace(":", "@"))
							.append("\n");
				}
				String error = e.toString().replace(":", "@");
				sbInfo.append("==").append(error);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return sbInfo.toString();
	}
	
	
}
