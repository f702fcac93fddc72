package com.ixrorio.hsp.util;

import java.util.Locale;

public final class LocaleUtil {
	private LocaleUtil() {
	}

	/**
	 * @return 기기의 언어 코드 (예: "ko")
	 */
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}
}
