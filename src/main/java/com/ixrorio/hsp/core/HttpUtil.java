package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 설정된 플랫폼 서버와의 HTTP 교환. 메시지 서버와 HTTP 서비스가 함께 쓴다.
 */
public final class HttpUtil {
	private static final String TAG = "HttpUtil";

	/**
	 * 응답 본문을 핸들러에 넘길 값으로 바꾼다.
	 */
	public abstract static class Payload {
		public abstract Object read(int statusCode, byte[] body) throws IOException;
	}

	/**
	 * 본문을 UTF-8 문자열로 넘긴다.
	 */
	public static final Payload TEXT = new Payload() {
		public Object read(int statusCode, byte[] body) {
			return new String(body, StandardCharsets.UTF_8);
		}
	};

	private HttpUtil() {
	}

	/**
	 * 연결을 연다. body가 있으면 POST로 보낸다.
	 * 
	 * @param path
	 *            서버 주소 뒤의 경로, 또는 http로 시작하는 전체 URL
	 */
	private static HttpURLConnection open(String path, String contentType, byte[] body)
			throws IOException {
		String url = path.startsWith("http") ? path
				: HSPCore.getInstance().getConfiguration().getServerAddress() + path;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		}
		return conn;
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * UI 스레드 밖에서 교환하고, 끝난 교환은 성공 결과와 상태 코드, 본문으로, 실패한 교환은 "NETWORK"
	 * 61440 결과로 핸들러에 넘긴다.
	 */
	public static void request(final String path, final String contentType, final byte[] body,
			final Object handler, final Payload payload) {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = open(path, contentType, body);
					int statusCode = conn.getResponseCode();
					InputStream in = statusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
					byte[] data = in == null ? new byte[0] : readAll(in);
					Object resData = payload.read(statusCode, data);
					HandlerDelegator.delegateEventHolder(handler, null,
							HSPResult.getSuccessResult("NETWORK"), statusCode, resData);
				} catch (Exception e) {
					Log.e(TAG, "request failed: " + path, e);
					HandlerDelegator.delegateEventHolder(handler, null,
							HSPResult.getResult("NETWORK", 61440, e.toString()));
				}
			}
		}).start();
	}
}
