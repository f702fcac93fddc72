/*
 * Passes each SDK log call straight to android.util.Log with the same tag, message and, for
 * errors, the throwable; nothing is filtered.
 */
package com.ixrorio.hsp.util;

/**
 * SDK 로그. android.util.Log에 남긴다.
 */
public final class Log {
	private Log() {
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, msg, tr);
	}
}
