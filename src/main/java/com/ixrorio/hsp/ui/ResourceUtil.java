package com.ixrorio.hsp.ui;

import android.content.Context;

/**
 * SDK의 Context와 문자열 리소스.
 */
public final class ResourceUtil {
	private static Context sContext = null;

	private ResourceUtil() {
	}

	/**
	 * HSPCore가 생성될 때 애플리케이션 Context를 넘긴다.
	 */
	public static void setContext(Context context) {
		sContext = context;
	}

	public static Context getContext() {
		return sContext;
	}

	/**
	 * @param name
	 *            strings.xml에 적힌 이름 (예: "hsp.push.ui.alert.msg.agree")
	 * @param args
	 *            형식 인자
	 */
	public static String getString(String name, Object... args) {
		int id = sContext.getResources().getIdentifier(name, "string", sContext.getPackageName());
		return sContext.getString(id, args);
	}
}
