/*
 * Covers messages and packets the server pushes to MEMBER, image messages sent and downloaded, the
 * new notice count and the statistics record a send leaves. sendFromOther sends a raw request
 * through MashupMessageUtil so that the server delivers its content to MEMBER, whose static
 * listeners then fire. The image helpers wrap each callback's value and result in an Object array
 * returned through await. Listeners that remove themselves while being called check that the
 * remaining listeners still receive.
 */
package com.ixrorio.hsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.ixrorio.hsp.HSPMessage.HSPMessageContentType;
import com.ixrorio.hsp.core.HSPUiResHandler;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendMsg;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendPacket;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Server push, image messages, notices and statistics through HSPMessage against the stand-in.
 */
public class HSPPushedAndHttpServicesTest extends HSPTestBase {

	/** Sends a request as OTHER's device would, so that the stand-in pushes to MEMBER. */
	private void sendFromOther(Object request) throws InterruptedException {
		// The request's own sender and receiver fields set the direction; only the send's success
		// is checked here, and delivery to MEMBER is awaited by the caller.
		final AtomicReference<HSPResult> answer = new AtomicReference<HSPResult>();
		MashupMessageUtil.request(request, new HSPUiResHandler() {
			public void onReceive(Object ctx, HSPResult result, byte[] resData) {
				answer.set(result);
			}
		});
		assertTrue(await(answer).isSuccess());
	}

	/**
	 * Sends a bitmap as an image message and returns the message and the result; a refused upload
	 * gives a null message.
	 */
	private Object[] sendImage(long memberNo, Bitmap image) throws InterruptedException {
		final AtomicReference<Object[]> answer = new AtomicReference<Object[]>();
		HSPMessage.sendImageMessage(memberNo, image, new HSPMessage.HSPSendImageMessageCB() {
			public void onMessageSend(HSPMessage message, HSPResult result) {
				answer.set(new Object[] { message, result });
			}
		});
		return await(answer);
	}

	private Object[] download(HSPMessage message, int width, int height) throws InterruptedException {
		final AtomicReference<Object[]> answer = new AtomicReference<Object[]>();
		HSPMessage.HSPDownloadResizedImageCB resized = new HSPMessage.HSPDownloadResizedImageCB() {
			public void onImageDownload(Bitmap image, HSPResult result) {
				answer.set(new Object[] { image, result });
			}
		};
		// A positive width picks downloadResizedImage with the given size; 0 picks downloadImage
		// for the original size, and both fill the same two-slot array.
		if (width > 0) {
			message.downloadResizedImage(width, height, resized);
		} else {
			message.downloadImage(new HSPMessage.HSPDownloadImageCB() {
				public void onImageDownload(Bitmap image, HSPResult result) {
					answer.set(new Object[] { image, result });
				}
			});
		}
		return await(answer);
	}

	private HSPMessage sentImageMessage() throws InterruptedException {
		// A 6 by 4 bitmap gives known sizes to compare after download.
		Object[] sent = sendImage(OTHER, Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888));
		assertTrue(sent[1].toString(), ((HSPResult) sent[1]).isSuccess());
		return (HSPMessage) sent[0];
	}

	@Test
	public void pushedMessageReachesTheListenersStillAddedWhenOneRemovesItself() throws Exception {
		final AtomicReference<HSPMessage> received = new AtomicReference<HSPMessage>();
		final AtomicReference<HSPMessage> removed = new AtomicReference<HSPMessage>();
		HSPMessage.HSPReceiveMessageListener listener = new HSPMessage.HSPReceiveMessageListener() {
			public void onMessageReceive(HSPMessage message) {
				received.set(message);
			}
		};
		HSPMessage.HSPReceiveMessageListener removedListener = new HSPMessage.HSPReceiveMessageListener() {
			public void onMessageReceive(HSPMessage message) {
				removed.set(message);
			}
		};
		// This listener removes itself when called; removedListener is added and removed before
		// the send, so listener is the only one expected to keep receiving.
		HSPMessage.addMessageReceiveListener(new HSPMessage.HSPReceiveMessageListener() {
			public void onMessageReceive(HSPMessage message) {
				HSPMessage.removeMessageReceiveListener(this);
			}
		});
		HSPMessage.addMessageReceiveListener(listener);
		HSPMessage.addMessageReceiveListener(removedListener);
		HSPMessage.removeMessageReceiveListener(removedListener);
		try {
			ReqSendMsg request = new ReqSendMsg();
			request.senderMemberNo = OTHER;
			request.receiverMemberNo = MEMBER;
			request.messageContentType = 1;
			request.messageContent = "ping";
			// The server stores the message and pushes it to MEMBER, where it reaches the
			// listeners as an HSPMessage.
			sendFromOther(request);

			HSPMessage message = await(received);
			assertEquals(1, message.getMessageNo());
			assertEquals(OTHER, message.getSenderMemberNo());
			assertEquals(HSPMessageContentType.HSP_MESSAGECONTENTTYPE_TEXT, message.getContentType());
			assertEquals("ping", message.getContent());
			// A listener removed before the send gets nothing.
			assertNull(removed.get());
		} finally {
			// Removed in finally so a failing assertion doesn't leave the static listener
			// registered.
			HSPMessage.removeMessageReceiveListener(listener);
		}
	}

	@Test
	public void pushedPacketReachesThePacketListenerWhenOneRemovesItself() throws Exception {
		final AtomicReference<Object[]> received = new AtomicReference<Object[]>();
		HSPMessage.HSPReceivePacketListener listener = new HSPMessage.HSPReceivePacketListener() {
			public void onPacketReceive(int gameNo, int type, long sourceMemberNo, byte[] data) {
				received.set(new Object[] { gameNo, type, sourceMemberNo, data });
			}
		};
		// Removes itself on delivery; the listener added after it must still get the packet.
		HSPMessage.addPacketReceiveListener(new HSPMessage.HSPReceivePacketListener() {
			public void onPacketReceive(int gameNo, int type, long sourceMemberNo, byte[] data) {
				HSPMessage.removePacketReceiveListener(this);
			}
		});
		HSPMessage.addPacketReceiveListener(listener);
		try {
			ReqSendPacket request = new ReqSendPacket();
			request.senderMemberNo = OTHER;
			request.receiverMemberNo = MEMBER;
			request.gameNo = GAME_NO;
			request.type = 5;
			// The bytes include -1 so the check covers a negative value surviving the List<Byte>
			// to byte[] conversion.
			request.packet.add((byte) 7);
			request.packet.add((byte) -1);
			sendFromOther(request);

			Object[] packet = await(received);
			assertEquals(GAME_NO, packet[0]);
			assertEquals(5, packet[1]);
			assertEquals(OTHER, packet[2]);
			assertArrayEquals(new byte[] { 7, -1 }, (byte[]) packet[3]);
		} finally {
			HSPMessage.removePacketReceiveListener(listener);
		}
	}

	@Test
	public void imageMessageContentIsTheUploadUrl() throws Exception {
		HSPMessage message = sentImageMessage();
		assertEquals(HSPMessageContentType.HSP_MESSAGECONTENTTYPE_IMAGE, message.getContentType());
		// An image message's content is the address its upload went to, under /image/ on the
		// server.
		assertTrue(message.getContent(), message.getContent().startsWith(server.getAddress() + "/image/"));
		assertEquals(OTHER, message.getReceiverMemberNo());
	}

	@Test
	public void downloadImageGivesTheSentImage() throws Exception {
		// Width 0 selects downloadImage, which gives back the original 6 by 4 size.
		Bitmap image = (Bitmap) download(sentImageMessage(), 0, 0)[0];
		assertEquals(6, image.getWidth());
		assertEquals(4, image.getHeight());
	}

	@Test
	public void downloadResizedImageGivesTheAskedSize() throws Exception {
		// Asking for 3 by 2, half the original in each direction, gives exactly that size.
		Bitmap image = (Bitmap) download(sentImageMessage(), 3, 2)[0];
		assertEquals(3, image.getWidth());
		assertEquals(2, image.getHeight());
	}

	@Test
	public void downloadImageOfATextMessageFails() throws Exception {
		// A text message has no image to download, so the callback gets no bitmap and a failed
		// result.
		Object[] downloaded = download(send(OTHER, "text"), 0, 0);
		assertNull(downloaded[0]);
		assertEquals("ICONSERVICE(4099)", downloaded[1].toString());
	}

	@Test
	public void refusedUploadSendsNoMessage() throws Exception {
		// Member 0 makes the upload fail, and then no message request is sent at all.
		Object[] sent = sendImage(0, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		assertNull(sent[0]);
		assertEquals("PHOTOSERVICE(61440)", sent[1].toString());
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void newNoticeCountComesFromTheServerInKoreaOnly() throws Exception {
		// Two notices for this game and one for another; only this game's count, giving 2.
		server.addNotice(GAME_NO);
		server.addNotice(GAME_NO);
		server.addNotice(GAME_NO + 1);
		final AtomicReference<Object[]> answer = new AtomicReference<Object[]>();
		HSPMessage.HSPQueryNewNoticeCountCB callback = new HSPMessage.HSPQueryNewNoticeCountCB() {
			public void onNewNoticeCountReceive(int noticeCount, HSPResult result) {
				answer.set(new Object[] { noticeCount, result });
			}
		};
		HSPMessage.queryNewNoticeCount(callback);
		Object[] korea = await(answer);
		assertEquals(2, korea[0]);
		assertTrue(((HSPResult) korea[1]).isSuccess());

		answer.set(null);
		// In a JAPAN zone core the count does not come from the server: it is 0 with a
		// NOTICESERVICE result.
		createCore(HSPConfiguration.ServiceZone.JAPAN, true);
		HSPMessage.queryNewNoticeCount(callback);
		// Answered at once, before any exchange could end.
		assertEquals(0, answer.get()[0]);
		assertEquals("NOTICESERVICE(0)", answer.get()[1].toString());
	}

	@Test
	public void sentMessageLeavesAStatisticsRecord() throws Exception {
		send(OTHER, "stats");
		// The record reaches the server separately from the send's answer, so the test polls up to
		// ten seconds for the first one.
		long deadline = System.currentTimeMillis() + 10000;
		while (server.statistics.isEmpty() && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
		}
		JSONObject record = new JSONObject(server.statistics.get(0));
		assertEquals("memo_reg_bloc", record.getString("metaName"));
		assertEquals(GAME_NO, record.getInt("gameNo"));
		assertEquals(MEMBER, record.getLong("memberNo"));
		assertEquals("1", record.getJSONObject("params").getString("actn_cnt"));
		// Runs the work still pending on the main looper before the test ends.
		idle();
	}
}
