/*
 * Reads and writes booleans and strings in the private SharedPreferences file named after the
 * package. The keyed helpers open that file through ResourceUtil's Context on each call, so
 * ResourceUtil.setContext must have run first.
 */
package com.ixrorio.hsp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrorio.hsp.ui.ResourceUtil;

/**
 * 패키지 이름으로 된 SharedPreferences.
 */
public final class PreferenceUtil {
	private PreferenceUtil() {
	}

	public static SharedPreferences getPreferencesWithPackageNm(Context context) {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	private static SharedPreferences preferences() {
		return getPreferencesWithPackageNm(ResourceUtil.getContext());
	}

	/**
	 * @return 저장된 값, 없으면 false
	 */
	public static boolean getBooleanValPreferenceWithPackg(String key) {
		return preferences().getBoolean(key, false);
	}

	/**
	 * @return 저장된 문자열, 없으면 null
	 */
	public static String getValPreferenceWithPackg(String key) {
		return preferences().getString(key, null);
	}

	public static void savePreferenceWithPackg(String key, boolean value) {
		// commit() writes synchronously before returning, so a following read sees the value; its
		// boolean result is dropped.
		preferences().edit().putBoolean(key, value).commit();
	}

	public static void savePreferenceWithPackg(String key, String value) {
		preferences().edit().putString(key, value).commit();
	}
}
