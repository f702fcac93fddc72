/*
 * Converts between Date and 14-digit yyyyMMddHHmmss strings, building a new SimpleDateFormat with
 * Locale.US on each call.
 */
package com.ixrorio.hsp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 14자리 날짜 문자열 (yyyyMMddHHmmss).
 */
public final class CalendarUtil {
	private static final String FORMAT_14 = "yyyyMMddHHmmss";

	private CalendarUtil() {
	}

	/**
	 * @return 날짜, 형식이 맞지 않으면 null
	 */
	public static Date convertString14ToDate(String string14) {
		try {
			// A formatter made per call is never shared between threads, which matters because
			// SimpleDateFormat is not thread-safe.
			return new SimpleDateFormat(FORMAT_14, Locale.US).parse(string14);
		} catch (ParseException e) {
			Log.w("CalendarUtil", "not a 14 digit date: " + string14);
			return null;
		}
	}

	public static String getCurrentDateTimeString14() {
		return new SimpleDateFormat(FORMAT_14, Locale.US).format(new Date());
	}
}
