/*
 * Answers whether HSPCore's configured service zone is KOREA or GLOBAL; both read
 * HSPCore.getInstance() on every call, so the core must exist first.
 */
package com.ixrorio.hsp.util;

import com.ixrorio.hsp.HSPConfiguration.ServiceZone;
import com.ixrorio.hsp.HSPCore;

/**
 * 설정된 서비스 지역.
 */
public final class HSPLocaleUtil {
	private HSPLocaleUtil() {
	}

	public static boolean isKorea() {
		return HSPCore.getInstance().getConfiguration().getServiceZone() == ServiceZone.KOREA;
	}

	public static boolean isGlobal() {
		return HSPCore.getInstance().getConfiguration().getServiceZone() == ServiceZone.GLOBAL;
	}
}
