package com.ixrorio.hsp.util;

import android.content.Context;
import android.provider.Settings;

public final class DeviceInfoUtil {
	private DeviceInfoUtil() {
	}

	/**
	 * @return 푸시 동의를 기기별로 구분하는 이 기기의 ID
	 */
	public static String getPushUdid(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
