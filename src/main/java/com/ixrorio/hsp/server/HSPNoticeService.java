package com.ixrorio.hsp.server;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.core.HSPHttpResHandler;
import com.ixrorio.hsp.core.HttpUtil;

/**
 * 공지 서비스.
 */
public final class HSPNoticeService {
	private HSPNoticeService() {
	}

	/**
	 * 이 게임의 새 공지 수를 문자열 본문으로 받는다.
	 */
	public static void requestNewNoticeCount(HSPHttpResHandler handler) {
		HttpUtil.request("/notice/newcount?gameNo=" + HSPCore.getInstance().getGameNo(), null,
				null, handler, HttpUtil.TEXT);
	}
}
