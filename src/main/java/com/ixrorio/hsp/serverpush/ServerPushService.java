/*
 * connect replaces any earlier socket and starts a daemon reader thread. That thread sends the
 * request, checks the status line and skips the headers, then decodes packets until the stream
 * ends or fails. Each decoded packet is offered to every registered handler, and each handler's
 * type check decides whether it acts. The copy-on-write list lets the reader iterate while
 * handlers are being registered.
 */
package com.ixrorio.hsp.serverpush;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 회원의 서버 Push 연결. 설정된 서버에 HTTP/1.0 GET으로 연결을 열어 두면, 서버는 응답 본문에 각 패킷을
 * 길이(int)와 MashupMessageUtil로 인코딩한 바이트로 보낸다. 패킷은 받은 스레드에서 그 종류의
 * 핸들러에 넘어간다.
 */
public final class ServerPushService {
	private static final String TAG = "ServerPushService";

	private static final List<ServerPushResponseHandler<?>> sHandlers = new CopyOnWriteArrayList<ServerPushResponseHandler<?>>();

	private static Socket sSocket = null;

	private ServerPushService() {
	}

	public static void registerServerPushResponseHandler(ServerPushResponseHandler<?> handler) {
		sHandlers.add(handler);
	}

	/**
	 * 로그인한 회원의 연결을 연다. 이전 연결은 닫는다.
	 */
	public static synchronized void connect(final long memberNo) {
		// Closing the old socket makes that reader's blocked read fail, so the old thread logs and
		// exits.
		close(sSocket);
		final Socket socket = new Socket();
		sSocket = socket;
		final String address = HSPCore.getInstance().getConfiguration().getServerAddress();
		Thread reader = new Thread(new Runnable() {
			public void run() {
				try {
					URL url = new URL(address);
					socket.connect(new InetSocketAddress(url.getHost(), url.getPort()));
					OutputStream out = socket.getOutputStream();
					out.write(("GET /serverpush?memberNo=" + memberNo + " HTTP/1.0\r\nHost: "
							+ url.getAuthority() + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
					out.flush();
					DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
					String statusLine = readLine(in);
					// Any status line without " 200" ends the connection through the IOException
					// path.
					if (!statusLine.contains(" 200")) {
						throw new IOException(statusLine);
					}
					while (readLine(in).length() > 0) {
						// 헤더는 쓰지 않는다.
					}
					while (true) {
						// Each packet is a 4-byte big-endian length followed by that many bytes.
						// End of stream throws EOFException, which ends the loop.
						byte[] packet = new byte[in.readInt()];
						in.readFully(packet);
						Object decoded = MashupMessageUtil.decode(packet);
						for (ServerPushResponseHandler<?> handler : sHandlers) {
							handler.handle(decoded);
						}
					}
				} catch (IOException e) {
					Log.i(TAG, "server push closed: " + e);
				} finally {
					close(socket);
				}
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	private static String readLine(DataInputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		// Reads one byte per character and drops carriage returns, so "HTTP/1.0 200 OK\r\n"
		// becomes "HTTP/1.0 200 OK".
		for (int c = in.readByte(); c != '\n'; c = in.readByte()) {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	private static void close(Socket socket) {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "close: " + e);
		}
	}
}
