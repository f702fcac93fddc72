/*
 * Reads the app's display label from its ApplicationInfo through the PackageManager and returns it
 * as a String.
 */
package com.ixrorio.hsp.util;

import android.content.Context;

public final class AppUtil {
	private AppUtil() {
	}

	/**
	 * @return 앱 이름 (label)
	 */
	public static String getDefaultAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
}
