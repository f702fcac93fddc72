/*
 * STAND-IN, not the platform itself: the game platform's servers (the HSP13 message server, server
 * push, and the image, notice and statistics services) are a game's server and are not rebuilt
 * here. This small server on loopback lets the library's code run end to end: it works from what
 * it is sent, keeps everything in memory and answers with a nonzero status what it cannot serve.
 * Tests and the example start it on a free port and put getAddress() into HSPConfiguration.
 */
package com.ixrorio.hsp.stubs;

import com.ixrorio.hsp.core.HttpUtil;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.xdr.hsp13.Header;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetNewMsg;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetPushAgreementInfo;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetReceivedMsgs;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendMsg;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendPacket;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendPushMsg;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetPushAgreementInfo;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetNewMsg;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetPushAgreementInfo;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetReceivedMsgs;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSendMsg;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSendPacket;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSendPushMsg;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetPushAgreementInfo;
import com.ixrorio.hsp.xdr.hsp13.response.MsgInfo;
import com.ixrorio.hsp.xdr.serverpush.AnsServerPushMsg;
import com.ixrorio.hsp.xdr.serverpush.AnsServerPushPacket;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public final class PlatformServerStandIn implements HttpHandler {
	/** Header status of a request the stand-in cannot serve. */
	public static final int REFUSED = 1;

	/** Every message server request, in the order received. */
	public final List<Object> requests = new CopyOnWriteArrayList<Object>();
	/** Every statistics record, as the JSON text received. */
	public final List<String> statistics = new CopyOnWriteArrayList<String>();
	/** Ad push agreements by "memberNo/deviceId": {ad push, night ad push}. */
	public final Map<String, boolean[]> agreements = new ConcurrentHashMap<String, boolean[]>();

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		return thread;
	});
	private final Map<Long, List<MsgInfo>> inboxes = new HashMap<Long, List<MsgInfo>>();
	private final Set<Long> loadedMessageNos = new HashSet<Long>();
	private final Map<Long, BlockingQueue<byte[]>> pushQueues = new ConcurrentHashMap<Long, BlockingQueue<byte[]>>();
	private final List<byte[]> images = new CopyOnWriteArrayList<byte[]>();
	private final Map<Integer, Integer> notices = new ConcurrentHashMap<Integer, Integer>();
	private long lastMessageNo = 0;

	public PlatformServerStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.setExecutor(executor);
		server.start();
	}

	public String getAddress() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	/** Posts a notice of the game: queryNewNoticeCount counts them. */
	public void addNotice(int gameNo) {
		notices.merge(gameNo, 1, Integer::sum);
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = HttpUtil.readAll(exchange.getRequestBody());
		if (path.equals("/hsp13")) {
			answer(exchange, 200, MashupMessageUtil.encode(serve(MashupMessageUtil.decode(body))));
		} else if (path.equals("/serverpush")) {
			streamPushes(exchange, queue(param(exchange, "memberNo")));
		} else if (path.equals("/image/upload")) {
			if (param(exchange, "memberNo") <= 0 || body.length == 0) {
				answer(exchange, 400, "{}".getBytes(StandardCharsets.UTF_8));
				return;
			}
			images.add(body);
			String json = "{\"downUrl\":\"" + getAddress() + "/image/" + (images.size() - 1) + "\"}";
			answer(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/image/")) {
			int index = Integer.parseInt(path.substring("/image/".length()));
			if (index < images.size()) {
				answer(exchange, 200, images.get(index));
			} else {
				answer(exchange, 404, new byte[0]);
			}
		} else if (path.equals("/notice/newcount")) {
			int count = notices.getOrDefault((int) param(exchange, "gameNo"), 0);
			answer(exchange, 200, String.valueOf(count).getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/bip")) {
			statistics.add(new String(body, StandardCharsets.UTF_8));
			answer(exchange, 200, new byte[0]);
		} else {
			answer(exchange, 404, new byte[0]);
		}
	}

	private synchronized Object serve(Object request) {
		requests.add(request);
		Header header = null;
		boolean refused = false;
		Object answer;
		if (request instanceof ReqSendMsg) {
			ReqSendMsg req = (ReqSendMsg) request;
			AnsSendMsg ans = new AnsSendMsg();
			refused = req.receiverMemberNo <= 0;
			if (!refused) {
				store(req, ans.msg);
			}
			header = ans.header;
			answer = ans;
		} else if (request instanceof ReqGetReceivedMsgs) {
			ReqGetReceivedMsgs req = (ReqGetReceivedMsgs) request;
			AnsGetReceivedMsgs ans = new AnsGetReceivedMsgs();
			for (MsgInfo msg : inbox(req.receiverMemberNo)) {
				if (msg.messageNo >= req.beginMessageNo && ans.msgList.size() < req.count) {
					ans.msgList.add(msg);
					loadedMessageNos.add(msg.messageNo);
				}
			}
			refused = req.receiverMemberNo <= 0;
			header = ans.header;
			answer = ans;
		} else if (request instanceof ReqGetNewMsg) {
			ReqGetNewMsg req = (ReqGetNewMsg) request;
			AnsGetNewMsg ans = new AnsGetNewMsg();
			for (MsgInfo msg : inbox(req.memberNo)) {
				ans.msgCount += loadedMessageNos.contains(msg.messageNo) ? 0 : 1;
			}
			refused = req.memberNo <= 0;
			header = ans.header;
			answer = ans;
		} else if (request instanceof ReqSendPacket) {
			ReqSendPacket req = (ReqSendPacket) request;
			AnsSendPacket ans = new AnsSendPacket();
			refused = req.receiverMemberNo <= 0;
			if (!refused) {
				AnsServerPushPacket push = new AnsServerPushPacket();
				push.gameNo = req.gameNo;
				push.type = req.type;
				push.sourceMemberNo = req.senderMemberNo;
				push.packet.addAll(req.packet);
				push(req.receiverMemberNo, push);
			}
			header = ans.header;
			answer = ans;
		} else if (request instanceof ReqSendPushMsg) {
			AnsSendPushMsg ans = new AnsSendPushMsg();
			refused = ((ReqSendPushMsg) request).memberNo <= 0;
			header = ans.header;
			answer = ans;
		} else if (request instanceof ReqSetPushAgreementInfo) {
			ReqSetPushAgreementInfo req = (ReqSetPushAgreementInfo) request;
			AnsSetPushAgreementInfo ans = new AnsSetPushAgreementInfo();
			refused = req.memberNo <= 0;
			if (!refused) {
				agreements.put(req.memberNo + "/" + req.deviceId,
						new boolean[] { req.allowPromotionMsg, req.allowPromotionMsgAtNight });
			}
			header = ans.header;
			answer = ans;
		} else if (request instanceof ReqGetPushAgreementInfo) {
			ReqGetPushAgreementInfo req = (ReqGetPushAgreementInfo) request;
			AnsGetPushAgreementInfo ans = new AnsGetPushAgreementInfo();
			boolean[] agreement = agreements.get(req.memberNo + "/" + req.deviceId);
			if (agreement != null) {
				ans.agreementYN = agreement[0];
				ans.agreementForNightYN = agreement[1];
			}
			refused = req.memberNo <= 0;
			header = ans.header;
			answer = ans;
		} else {
			throw new IllegalArgumentException("not a message server request: " + request);
		}
		header.status = refused ? REFUSED : 0;
		return answer;
	}

	/** Stores a sent message in its receiver's inbox and pushes it to the receiver. */
	private void store(ReqSendMsg req, MsgInfo msg) {
		msg.messageNo = ++lastMessageNo;
		msg.sender.memberNo = req.senderMemberNo;
		msg.receiver.memberNo = req.receiverMemberNo;
		msg.messageContentType = req.messageContentType;
		msg.messageContent = req.messageContent;
		msg.timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		inbox(req.receiverMemberNo).add(msg);

		AnsServerPushMsg push = new AnsServerPushMsg();
		push.info.messageNo = msg.messageNo;
		push.info.senderMemberNo = msg.sender.memberNo;
		push.info.receiverMemberNo = msg.receiver.memberNo;
		push.info.messageContentType = msg.messageContentType;
		push.info.messageContent = msg.messageContent;
		push.info.timestamp = msg.timestamp;
		push(req.receiverMemberNo, push);
	}

	private List<MsgInfo> inbox(long memberNo) {
		return inboxes.computeIfAbsent(memberNo, key -> new ArrayList<MsgInfo>());
	}

	private BlockingQueue<byte[]> queue(long memberNo) {
		return pushQueues.computeIfAbsent(memberNo, key -> new LinkedBlockingQueue<byte[]>());
	}

	private void push(long memberNo, Object packet) {
		queue(memberNo).add(MashupMessageUtil.encode(packet));
	}

	/** Keeps the member's connection open and writes each packet queued for it as length, bytes. */
	private void streamPushes(HttpExchange exchange, BlockingQueue<byte[]> queue) throws IOException {
		exchange.sendResponseHeaders(200, 0);
		DataOutputStream out = new DataOutputStream(exchange.getResponseBody());
		try {
			while (true) {
				byte[] packet = queue.take();
				out.writeInt(packet.length);
				out.write(packet);
				out.flush();
			}
		} catch (InterruptedException e) {
			exchange.close();
		}
	}

	private static long param(HttpExchange exchange, String name) {
		for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
			if (pair.startsWith(name + "=")) {
				return Long.parseLong(pair.substring(name.length() + 1));
			}
		}
		return 0;
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
