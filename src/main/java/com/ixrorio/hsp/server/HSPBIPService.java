/*
 * Builds a JSON record of the game number, member number, meta name and params, and posts it to
 * /bip through HttpUtil. The handler gets the reply body as text.
 */
package com.ixrorio.hsp.server;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.core.HSPHttpResHandler;
import com.ixrorio.hsp.core.HttpUtil;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * 통계(BIP) 서비스.
 */
public final class HSPBIPService {
	private HSPBIPService() {
	}

	/**
	 * 통계 기록 (게임, 회원, 이름, 파라미터)을 JSON으로 보낸다.
	 */
	public static void requestGameMetaInfo(String metaName, Map<String, String> params,
			HSPHttpResHandler handler) {
		JSONObject record = new JSONObject();
		try {
			// Reads HSPCore, so createInstance must run first; memberNo is 0 before login.
			record.put("gameNo", HSPCore.getInstance().getGameNo());
			record.put("memberNo", HSPCore.getInstance().getMemberNo());
			record.put("metaName", metaName);
			record.put("params", new JSONObject(params));
		} catch (org.json.JSONException e) {
			throw new IllegalArgumentException(e);
		}
		HttpUtil.request("/bip", "application/json",
				record.toString().getBytes(StandardCharsets.UTF_8), handler, HttpUtil.TEXT);
	}
}
