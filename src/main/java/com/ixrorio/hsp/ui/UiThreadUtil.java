/*
 * Posts a Runnable to the main looper so that it runs on the UI thread.
 */
package com.ixrorio.hsp.ui;

import android.os.Handler;
import android.os.Looper;

/**
 * UI 스레드(main looper)에서 실행.
 */
public final class UiThreadUtil {
	private UiThreadUtil() {
	}

	public static void runOnUiThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
