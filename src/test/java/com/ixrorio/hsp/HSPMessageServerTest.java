/*
 * Drives the message-server calls of HSPMessage (sending text, loading a page of the inbox,
 * counting new messages, sending packets and push notifications) and checks both the callback
 * results and the requests the server records. Each helper puts the callback's answer in an
 * AtomicReference and returns it through await, so asynchronous answers are read in order. MEMBER
 * is the signed-in sender; tests call HSPCore.login(OTHER) to read as the receiver.
 */
package com.ixrorio.hsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixrorio.hsp.HSPMessage.HSPMessageContentType;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendPacket;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendPushMsg;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/**
 * The message server calls of HSPMessage against the stand-in.
 */
public class HSPMessageServerTest extends HSPTestBase {

	/**
	 * Loads up to count messages starting at messageNo for the signed-in member; the success check
	 * runs inside the callback.
	 */
	private List<HSPMessage> load(long messageNo, int count) throws InterruptedException {
		final AtomicReference<List<HSPMessage>> answer = new AtomicReference<List<HSPMessage>>();
		HSPMessage.loadMessagesFromMessageNo(messageNo, count, new HSPMessage.HSPLoadMessagesCB() {
			public void onMessagesLoad(List<HSPMessage> messages, HSPResult result) {
				assertTrue(result.toString(), result.isSuccess());
				answer.set(messages);
			}
		});
		return await(answer);
	}

	/**
	 * The int count is boxed into the reference and unboxed when returned.
	 */
	private int newMessageCount() throws InterruptedException {
		final AtomicReference<Integer> answer = new AtomicReference<Integer>();
		HSPMessage.queryNewMessageCount(new HSPMessage.HSPQueryNewMessageCountCB() {
			public void onNewMessageCountReceive(int messageCount, HSPResult result) {
				assertTrue(result.toString(), result.isSuccess());
				answer.set(messageCount);
			}
		});
		return await(answer);
	}

	@Test
	public void sendTextMessageGivesTheStoredMessage() throws Exception {
		// yyyyMMddHHmmss dates hold whole seconds, so a message sent at 12:00:00.700 can read back
		// as 12:00:00.000; opening the window one second before the send keeps such a date inside
		// it.
		long before = System.currentTimeMillis() - 1000;
		HSPMessage message = send(OTHER, "안녕");
		assertEquals(1, message.getMessageNo());
		assertEquals(MEMBER, message.getSenderMemberNo());
		assertEquals(OTHER, message.getReceiverMemberNo());
		assertEquals(HSPMessageContentType.HSP_MESSAGECONTENTTYPE_TEXT, message.getContentType());
		assertEquals("안녕", message.getContent());
		assertTrue(message.getSendedDate().getTime() >= before);
		assertTrue(message.getSendedDate().getTime() <= System.currentTimeMillis());
	}

	@Test
	public void loadMessagesFromMessageNoGivesAPageOfTheInbox() throws Exception {
		send(OTHER, "one");
		HSPMessage second = send(OTHER, "two");
		send(OTHER, "three");
		HSPCore.getInstance().login(OTHER);

		// Starting at the second message's number with count 1 returns that message itself, so the
		// start number is inclusive.
		List<HSPMessage> messages = load(second.getMessageNo(), 1);
		assertEquals(1, messages.size());
		HSPMessage loaded = messages.get(0);
		assertEquals(second.getMessageNo(), loaded.getMessageNo());
		assertEquals(MEMBER, loaded.getSenderMemberNo());
		assertEquals(OTHER, loaded.getReceiverMemberNo());
		assertEquals(HSPMessageContentType.HSP_MESSAGECONTENTTYPE_TEXT, loaded.getContentType());
		assertEquals("two", loaded.getContent());
		assertEquals(second.getSendedDate(), loaded.getSendedDate());
		assertFalse(loaded.isSenderAdmin());
		// From 0 with room for ten, all three messages come back.
		assertEquals(3, load(0, 10).size());
	}

	@Test
	public void queryNewMessageCountCountsMessagesNotLoaded() throws Exception {
		HSPMessage first = send(OTHER, "one");
		send(OTHER, "two");
		HSPCore.getInstance().login(OTHER);
		// Both unread messages count at first; loading only the first drops the count to 1, so
		// loading marks just the returned messages as no longer new.
		assertEquals(2, newMessageCount());
		load(first.getMessageNo(), 1);
		assertEquals(1, newMessageCount());
	}

	@Test
	public void sendPacketReachesTheServer() throws Exception {
		final AtomicReference<HSPResult> answer = new AtomicReference<HSPResult>();
		// Type 9 and bytes including the negative -2 go out; the request holds them as boxed
		// Bytes, hence the Byte[] comparison.
		HSPMessage.sendPacket(OTHER, 9, new byte[] { 1, -2, 3 }, new HSPMessage.HSPSendPacketCB() {
			public void onPacketSend(HSPResult result) {
				answer.set(result);
			}
		});
		assertTrue(await(answer).isSuccess());
		ReqSendPacket received = (ReqSendPacket) server.requests.get(0);
		assertEquals(MEMBER, received.senderMemberNo);
		assertEquals(OTHER, received.receiverMemberNo);
		// gameNo is no argument of sendPacket, yet the request carries GAME_NO.
		assertEquals(GAME_NO, received.gameNo);
		assertEquals(9, received.type);
		assertArrayEquals(new Byte[] { 1, -2, 3 }, received.packet.toArray());
	}

	@Test
	public void sendPushNotificationIsRecordedOrRefusedLocally() throws Exception {
		final AtomicReference<HSPResult> answer = new AtomicReference<HSPResult>();
		HSPMessage.HSPSendPushNotificationCB callback = new HSPMessage.HSPSendPushNotificationCB() {
			public void onPushNotificationSend(HSPResult result) {
				answer.set(result);
			}
		};
		HSPMessage.sendPushNotification(0, "hi", Collections.<String, String> emptyMap(), callback);
		// No await here: a refused push answers its callback before sendPushNotification returns,
		// so the reference is already set.
		assertEquals("PUSH(4099)", answer.getAndSet(null).toString());
		// A data map with the key content is refused the same way, and neither refusal sends a
		// request.
		HSPMessage.sendPushNotification(OTHER, "hi", Collections.singletonMap("content", "x"), callback);
		assertEquals("PUSH(4099)", answer.getAndSet(null).toString());
		assertTrue(server.requests.isEmpty());

		Map<String, String> data = new HashMap<String, String>();
		data.put("stage", "3");
		HSPMessage.sendPushNotification(OTHER, "come back", data, callback);
		assertTrue(await(answer).isSuccess());
		ReqSendPushMsg received = (ReqSendPushMsg) server.requests.get(0);
		assertEquals(OTHER, received.memberNo);
		assertEquals(GAME_NO, received.gameNo);
		assertEquals("come back", received.message);
		assertEquals(data, received.param);
	}

	@Test
	public void serverStatusAndUnreachableServerReachTheCallbackAsFailures() throws Exception {
		final AtomicReference<Object[]> answer = new AtomicReference<Object[]>();
		HSPMessage.HSPSendTextMessageCB callback = new HSPMessage.HSPSendTextMessageCB() {
			public void onMessageSend(HSPMessage message, HSPResult result) {
				answer.set(new Object[] { message, result });
			}
		};
		// Unlike a refused push, member 0 is sent and refused by the server, so the answer comes
		// asynchronously and its status shows in the result.
		HSPMessage.sendTextMessage(0, "nobody", callback);
		Object[] refused = await(answer);
		assertNull(refused[0]);
		assertEquals("MASHUP(1)", refused[1].toString());

		// Cleared so the next await waits for the new answer instead of returning the old one.
		answer.set(null);
		// With the server stopped the send can't connect, yet the failure still reaches the
		// callback with a null message.
		server.stop();
		HSPMessage.sendTextMessage(OTHER, "offline", callback);
		Object[] failed = await(answer);
		assertNull(failed[0]);
		assertFalse(((HSPResult) failed[1]).isSuccess());
	}
}
