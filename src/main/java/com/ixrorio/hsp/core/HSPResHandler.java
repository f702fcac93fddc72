package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPResult;

/**
 * 메시지 서버(HSP13) 응답 핸들러. resData는 응답 메시지의 바이트이다.
 */
public interface HSPResHandler {
	void onReceive(Object ctx, HSPResult result, byte[] resData);
}
