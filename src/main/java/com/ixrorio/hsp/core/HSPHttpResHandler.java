package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPResult;

/**
 * HTTP 서비스 응답 핸들러. resData는 서비스가 만든 본문(문자열 또는 Bitmap)이다.
 */
public interface HSPHttpResHandler {
	void onReceive(Object ctx, HSPResult result, int statusCode, Object resData);
}
