/*
 * Models one member-to-member message and gathers the static calls that load, count and send
 * messages, packets and push notifications, upload and fetch image messages, and run the ad-push
 * agreement flow. Each server call fills a request header through MashupMessageUtil, sends the
 * request, and decodes the reply in a UI handler. A transport failure is passed on as is, and a
 * nonzero reply header status becomes a MASHUP result. Incoming server-push messages and packets
 * reach listeners kept in two static sets that registerMessageHandlers dispatches from on the UI
 * thread. Ad-push agreement state is shared through SharedPreferences keys and public static
 * fields, including callbacks parked while no push token is stored.
 */
package com.ixrorio.hsp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;

import com.ixrorio.hsp.core.HSPHttpResHandler;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPUiHttpResHandler;
import com.ixrorio.hsp.core.HSPUiResHandler;
import com.ixrorio.hsp.core.HandlerDelegator;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.push.HSPPushManager;
import com.ixrorio.hsp.server.HSPBIPService;
import com.ixrorio.hsp.server.HSPImageService;
import com.ixrorio.hsp.server.HSPNoticeService;
import com.ixrorio.hsp.serverpush.ServerPushMsgHSP13ResponseHandler;
import com.ixrorio.hsp.serverpush.ServerPushPacketHSP13ResponseHandler;
import com.ixrorio.hsp.serverpush.ServerPushService;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.AppUtil;
import com.ixrorio.hsp.util.CalendarUtil;
import com.ixrorio.hsp.util.DeviceInfoUtil;
import com.ixrorio.hsp.util.HSPLocaleUtil;
import com.ixrorio.hsp.util.LocaleUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.util.StringUtil;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 게임내에서 발생하는 메시지 관련된 기능을 제공한다.
 * 
 */
public final class HSPMessage {
	/**
	 * 메시지의 타입.
	 */
	public static enum HSPMessageContentType {
		/**
		 * 텍스트 메시지.
		 */
		HSP_MESSAGECONTENTTYPE_TEXT((byte) 1),

		/**
		 * 그림 메시지.
		 */
		HSP_MESSAGECONTENTTYPE_IMAGE((byte) 2);

		/**
		 * Wire code compared against the type byte of received messages; sendTextMessage and
		 * sendImageMessage read the value field directly instead.
		 */
		byte getValue() {
			return value;
		}

		/**
		 * 메시지 타입.
		 */
		private byte value;

		/**
		 * HSP Message Type.
		 * 
		 * @param value
		 *            value
		 */
		HSPMessageContentType(byte value) {
			this.value = value;
		}
	}

	private static final String TAG = "HSPMessage";

	/**
	 * 메시지 번호.
	 */
	long mMessageNo;

	/**
	 * 발신자.
	 */
	long mSenderMemberNo;

	/**
	 * 수신자.
	 */
	long mReceiverMemberNo;

	/**
	 * 컨텐츠 타입.
	 */
	HSPMessageContentType mContentType;

	/**
	 * 컨텐츠.
	 */
	String mContent;

	/**
	 * 보낸시간.
	 */
	Date mSendedDate;

	/**
	 * 발신인이 관리자 여부.
	 */
	boolean mIsSenderAdmin;

	/**
	 * 수신자가 관리자 여부.
	 */
	boolean mIsReceiverAdmin;

	/**
	 * Package-private, so instances come from this class's reply builders; every field keeps its
	 * default (0, null, false) until a builder assigns it.
	 */
	HSPMessage() {
	}

	/**
	 * 수신한 메세지의 Callback.
	 * 
	 */
	public static interface HSPReceiveMessageListener {
		/**
		 * 메시지 수신 이벤트.
		 * 
		 * @param message
		 *            받은 메시지
		 */
		void onMessageReceive(HSPMessage message);
	}

	/**
	 * 수신한 패킷의 Callback.
	 * 
	 */
	public static interface HSPReceivePacketListener {
		/**
		 * 패킷 수신 이벤트.
		 * 
		 * @param gameNo
		 *            받은 Notification의 gameNo
		 * @param type
		 *            패킷 타입
		 * @param sourceMemberNo
		 *            패킷 전송자 회원번호
		 * @param data
		 *            받은 패킷
		 */
		void onPacketReceive(int gameNo, int type, long sourceMemberNo,
				byte[] data);
	}

	/**
	 * Push Notification의 Callback.
	 * 
	 */
	public static interface HSPReceivePushNotificationListener {
		/**
		 * 푸시 노티피케이션 수신 이벤트.
		 * 
		 * @param data
		 *            받은 Notification
		 */
		void onPushNotificationReceive(Map<String, Object> data);
	}

	/**
	 * 이미지 다운로드 이벤트 콜백.
	 * 
	 */
	public static interface HSPDownloadImageCB {
		/**
		 * 이미지 다운로드 결과.
		 * 
		 * @param image
		 *            결과이미지
		 * @param result
		 *            예외처리 코드
		 */
		void onImageDownload(Bitmap image, HSPResult result);
	}

	/**
	 * 사이즈가 줄여진 이미지 다운로드 콜백.
	 * 
	 */
	public static interface HSPDownloadResizedImageCB {
		/**
		 * Receives the scaled bitmap on success, or null with the failing code re-tagged under
		 * PHOTOSERVICE, from downloadResizedImage.
		 */
		void onImageDownload(Bitmap image, HSPResult result);
	}

	/**
	 * 메시지 전송 콜백.
	 * 
	 */
	public static interface HSPSendTextMessageCB {
		/**
		 * 문자메시지 전송 이벤트.
		 * 
		 * @param message
		 *            보낸 메시지
		 * @param result
		 *            예외처리 코드
		 */
		void onMessageSend(HSPMessage message, HSPResult result);
	}

	/**
	 * 메시지 전송 콜백Callback.
	 * 
	 */
	public static interface HSPSendImageMessageCB {
		/**
		 * 이미지 메시지 전송 이벤트.
		 * 
		 * @param message
		 *            보낸 메시지
		 * @param result
		 *            예외처리 코드
		 */
		void onMessageSend(HSPMessage message, HSPResult result);
	}

	/**
	 * 패킷 전송 콜백.
	 * 
	 */
	public static interface HSPSendPacketCB {
		/**
		 * 패킷 전송 이벤트.
		 * 
		 * @param result
		 *            예외처리 코드
		 */
		void onPacketSend(HSPResult result);
	}

	/**
	 * Push Notification 전송 콜백.
	 * 
	 */
	public static interface HSPSendPushNotificationCB {
		/**
		 * Push Notification 전송 이벤트.
		 * 
		 * @param result
		 *            예외처리 코드
		 */
		void onPushNotificationSend(HSPResult result);
	}

	/**
	 * 로딩 메시지 콜백.
	 * 
	 */
	public static interface HSPLoadMessagesCB {
		/**
		 * 메시지 로드 이벤트.
		 * 
		 * @param messages
		 *            메시지 목록
		 * @param result
		 *            예외처리 코드
		 */
		void onMessagesLoad(List<HSPMessage> messages, HSPResult result);
	}

	/**
	 * 새로운 메시지 수 쿼리 콜백.
	 * 
	 */
	public static interface HSPQueryNewMessageCountCB {
		/**
		 * 새 메시지 카운트 수신 이벤트.
		 * 
		 * @param messageCount
		 *            수 메시지 카운트
		 * @param result
		 *            예외처리 코드
		 */
		void onNewMessageCountReceive(int messageCount, HSPResult result);

	}

	/**
	 * 새로운 공지 수 쿼리 콜백.
	 * 
	 */
	public static interface HSPQueryNewNoticeCountCB {
		/**
		 * 새로운 메시지 카운트 수신 이벤트.
		 * 
		 * @param noticeCount
		 *            notice 수
		 * @param result
		 *            예외처리 코드
		 */
		void onNewNoticeCountReceive(int noticeCount, HSPResult result);

	}

	/**
	 * 메시지 번호 가져오기.
	 * 
	 * @return 메시지를 보낸 유저의 메시지 번호
	 */
	public long getMessageNo() {
		return mMessageNo;
	}

	/**
	 * 발신자 회원번호 가져오기.
	 * 
	 * @return 메시지를 보낸 유저의 회원번호
	 */
	public long getSenderMemberNo() {
		return mSenderMemberNo;
	}

	/**
	 * 수신자 회원번호 가져오기.
	 * 
	 * @return 받는 유저의 회원번호
	 */
	public long getReceiverMemberNo() {
		return mReceiverMemberNo;
	}

	/**
	 * 메시지의 컨텐츠 타입 가져오기.
	 * 
	 * @return HSPMessageContentType
	 */
	public HSPMessageContentType getContentType() {
		return mContentType;
	}

	/**
	 * 메시지의 컨텐츠 가져오기.
	 * 
	 * @return String
	 */
	public String getContent() {
		return mContent;
	}

	/**
	 * 메시지 전송 날짜 가져오기.
	 * 
	 * @return Date
	 */
	public Date getSendedDate() {
		return mSendedDate;
	}

	/**
	 * 발신자 운영진 체크.
	 * 
	 * @return 발신자가 운영진이면 true
	 */
	public boolean isSenderAdmin() {
		// True when the reply carried a nonzero sender admin game number; messages built by
		// registerMessageHandlers always have false.
		return mIsSenderAdmin;
	}

	/**
	 * 수신자 운영진 체크.
	 * 
	 * @return 수신자가 운영진이면 true
	 */
	public boolean isReceiverAdmin() {
		return mIsReceiverAdmin;
	}

	/**
	 * 메세지번호 이후로 메세지 가져오기.
	 * 
	 * @param messageNo
	 *            메세지번호
	 * @param count
	 *            개수
	 * @param callback
	 *            콜백
	 */
	public static void loadMessagesFromMessageNo(long messageNo, int count,
			final HSPLoadMessagesCB callback) {
		Log.i(TAG, "loadMessagesFromMessageNo(messageNo=" + messageNo
				+ ",count=" + count + ")");

		// Runs when the reply arrives; with a null callback the reply is dropped without decoding.
		// On transport success each MsgInfo becomes an HSPMessage, while a nonzero header status
		// is reported as a MASHUP result with a null list.
		HSPResHandler resHandler = new HSPUiResHandler() {
			@Override
			public void onReceive(Object ctx, HSPResult result, byte[] resData) {
				if (callback != null) {
					if (result.isSuccess()) {
						AnsGetReceivedMsgs ansMsg = new AnsGetReceivedMsgs();
						MashupMessageUtil.load(ansMsg, resData);

						if (ansMsg.header.status == 0) {
							List<HSPMessage> messageArray = new ArrayList<HSPMessage>();

							for (MsgInfo msgInfo : ansMsg.msgList) {
								HSPMessage message = new HSPMessage();

								message.mMessageNo = msgInfo.messageNo;
								message.mSenderMemberNo = msgInfo.sender.memberNo;
								message.mReceiverMemberNo = msgInfo.receiver.memberNo;
								// Any type byte other than the TEXT code (1) is mapped to IMAGE,
								// so an unknown type becomes an image message rather than an
								// error.
								message.mContentType = msgInfo.messageContentType == HSPMessageContentType.HSP_MESSAGECONTENTTYPE_TEXT
										.getValue() ? HSPMessageContentType.HSP_MESSAGECONTENTTYPE_TEXT
										: HSPMessageContentType.HSP_MESSAGECONTENTTYPE_IMAGE;
								message.mContent = msgInfo.messageContent;
								message.mSendedDate = CalendarUtil
										.convertString14ToDate(msgInfo.timestamp);
								// Any nonzero admin game number counts as admin: 0 gives false and
								// 7 gives true.
								message.mIsSenderAdmin = (msgInfo.senderAdminGameNo == 0) ? false
										: true;
								message.mIsReceiverAdmin = (msgInfo.receiverAdminGameNo == 0) ? false
										: true;

								messageArray.add(message);
							}

							// The list is never null on this path but is empty when the reply
							// holds no messages.
							callback.onMessagesLoad(messageArray, result);
						} else {
							callback.onMessagesLoad(null,
									HSPResult.getResult("MASHUP",
											ansMsg.header.status));
						}
					} else {
						callback.onMessagesLoad(null, result);
					}
				}
			}
		};

		// The receiver is always the logged-in member from HSPCore, so only the caller's own
		// received messages are requested, from beginMessageNo for count items.
		ReqGetReceivedMsgs reqMsg = new ReqGetReceivedMsgs();
		MashupMessageUtil.makeHeader(reqMsg.header);

		reqMsg.receiverMemberNo = HSPCore.getInstance().getMemberNo();
		reqMsg.beginMessageNo = messageNo;
		reqMsg.count = count;

		MashupMessageUtil.request(reqMsg, resHandler);
	}

	/**
	 * new message 수 가져오기.
	 * 
	 * @param callback
	 *            콜백
	 */
	public static void queryNewMessageCount(
			final HSPQueryNewMessageCountCB callback) {
		Log.i(TAG, "queryNewMessageCount()");

		// A transport failure and a nonzero status both report a count of 0, so callers must read
		// the result to tell no new messages from an error.
		HSPResHandler resHandler = new HSPUiResHandler() {
			@Override
			public void onReceive(Object ctx, HSPResult result, byte[] resData) {
				if (callback != null) {
					if (result.isSuccess()) {
						AnsGetNewMsg ansMsg = new AnsGetNewMsg();
						MashupMessageUtil.load(ansMsg, resData);

						if (ansMsg.header.status == 0) {
							callback.onNewMessageCountReceive(ansMsg.msgCount,
									result);
						} else {
							callback.onNewMessageCountReceive(
									0,
									HSPResult.getResult("MASHUP",
											ansMsg.header.status));
						}
					} else {
						callback.onNewMessageCountReceive(0, result);
					}
				}
			}
		};

		ReqGetNewMsg reqMsg = new ReqGetNewMsg();
		MashupMessageUtil.makeHeader(reqMsg.header);

		// The count is asked only for the logged-in member.
		reqMsg.memberNo = HSPCore.getInstance().getMemberNo();

		MashupMessageUtil.request(reqMsg, resHandler);
	}

	/**
	 * 새 공지의 수 가져오기.
	 * 
	 * @param callback
	 *            콜백
	 */
	public static void queryNewNoticeCount(
			final HSPQueryNewNoticeCountCB callback) {
		Log.i(TAG, "queryNewNoticeCount()");

		// Outside the Korea and global locales no request is made, and the callback gets 0 with
		// NOTICESERVICE code 0 right away on the calling thread.
		if (!(HSPLocaleUtil.isKorea() || HSPLocaleUtil.isGlobal())) {
			callback.onNewNoticeCountReceive(0,
					HSPResult.getResult("NOTICESERVICE", 0));
			return;
		}

		HSPHttpResHandler resHandler = new HSPUiHttpResHandler() {
			@Override
			public void onReceive(Object ctx, HSPResult result,
					int statusCode, Object resData) {
				if (callback != null) {

					if (result.isSuccess()) {
						try {
							// The body is expected as plain text holding one integer; a body that
							// is not a String reaches no callback call.
							if (resData instanceof String) {
								String resString = (String) resData;
								// Newlines are removed and the text trimmed before parsing, so a
								// body of 3 followed by a newline yields 3 and a blank body yields
								// 0.
								resString = resString.replace("\n", "").trim();
								int count = 0;
								if (resString.length() > 0) {
									count = Integer.parseInt(resString);
								}
								callback.onNewNoticeCountReceive(count, result);
							}
						} catch (Exception e) {
							Log.e(TAG, e.toString(), e);
							callback.onNewNoticeCountReceive(0,
									HSPResult.getSuccessResult("NOTICESERVICE"));
						}

					} else {
						// Only the numeric code of the transport failure is kept, re-tagged under
						// NOTICESERVICE.
						callback.onNewNoticeCountReceive(0, HSPResult
								.getResult("NOTICESERVICE", result.getCode()));
					}
				}
			}
		};

		HSPNoticeService.requestNewNoticeCount(resHandler);
	}

	/**
	 * 텍스트 메시지를 보낸다.
	 * 
	 * @param memberNo
	 *            받는 사람의 memberNo
	 * @param text
	 *            텍스트 메세지
	 * @param callback
	 *            콜백
	 */
	public static void sendTextMessage(long memberNo, String text,
			final HSPSendTextMessageCB callback) {
		Log.i(TAG, "sendTextMessage(memberNo=" + memberNo + ",text=" + text
				+ ")");
		HSPResHandler resHandler = new HSPUiResHandler() {
			@Override
			public void onReceive(Object ctx, HSPResult result, byte[] resData) {
				// A null callback means the reply is ignored and no BIP record is sent, since the
				// record is made only inside the success branch.
				if (callback != null) {
					if (result.isSuccess()) {
						AnsSendMsg ansMsg = new AnsSendMsg();
						MashupMessageUtil.load(ansMsg, resData);

						if (ansMsg.header.status == 0) {
							HSPMessage message = new HSPMessage();

							message.mMessageNo = ansMsg.msg.messageNo;
							message.mSenderMemberNo = ansMsg.msg.sender.memberNo;
							message.mReceiverMemberNo = ansMsg.msg.receiver.memberNo;
							// The content type is fixed to TEXT instead of being read from the
							// reply, because this handler serves only text sends.
							message.mContentType = HSPMessageContentType.HSP_MESSAGECONTENTTYPE_TEXT;
							message.mContent = ansMsg.msg.messageContent;
							message.mSendedDate = CalendarUtil
									.convertString14ToDate(ansMsg.msg.timestamp);
							message.mIsSenderAdmin = (ansMsg.msg.senderAdminGameNo == 0) ? false
									: true;
							message.mIsReceiverAdmin = (ansMsg.msg.receiverAdminGameNo == 0) ? false
									: true;

							// The callback runs first; the BIP record follows only on this success
							// path, and its outcome is just logged.
							callback.onMessageSend(message, result);

							// BIP 기록
							sendBipForSendingMessage();
						} else {
							callback.onMessageSend(
									null,
									HSPResult.getResult("MASHUP",
											ansMsg.header.status));
						}
					} else {
						callback.onMessageSend(null, result);
					}
				}
			}
		};

		// The sender is always the logged-in member; the text goes unchanged with the TEXT type
		// byte.
		ReqSendMsg reqMsg = new ReqSendMsg();
		MashupMessageUtil.makeHeader(reqMsg.header);

		reqMsg.senderMemberNo = HSPCore.getInstance().getMemberNo();
		reqMsg.receiverMemberNo = memberNo;
		reqMsg.messageContentType = HSPMessageContentType.HSP_MESSAGECONTENTTYPE_TEXT.value;
		reqMsg.messageContent = text;

		MashupMessageUtil.request(reqMsg, resHandler);
	}

	/**
	 * 이미지 메시지를 보낸다.
	 * 
	 * @param memberNo
	 *            받는 사람의 memberNo
	 * @param image
	 *            이미지
	 * @param callback
	 *            콜백
	 */
	public static void sendImageMessage(final long memberNo, Bitmap image,
			final HSPSendImageMessageCB callback) {
		Log.i(TAG, "sendImageMessage(memberNo=" + memberNo + ")");

		// HSP13 Request 단계.
		final HSPResHandler resSendImageMessageHandler = new HSPUiResHandler() {
			// Second stage: handles the reply to the ReqSendMsg built from the uploaded image URL.
			// It is declared before the upload handler so that handler can capture it.
			@Override
			public void onReceive(Object ctx, HSPResult result, byte[] resData) {
				if (callback != null) {
					if (result.isSuccess()) {
						AnsSendMsg ansMsg = new AnsSendMsg();
						MashupMessageUtil.load(ansMsg, resData);

						if (ansMsg.header.status == 0) {
							HSPMessage message = new HSPMessage();

							message.mMessageNo = ansMsg.msg.messageNo;
							message.mSenderMemberNo = ansMsg.msg.sender.memberNo;
							message.mReceiverMemberNo = ansMsg.msg.receiver.memberNo;
							// The content is the server's copy of the uploaded image URL, which
							// downloadImage and downloadResizedImage later fetch from.
							message.mContentType = HSPMessageContentType.HSP_MESSAGECONTENTTYPE_IMAGE;
							message.mContent = ansMsg.msg.messageContent;
							message.mSendedDate = CalendarUtil
									.convertString14ToDate(ansMsg.msg.timestamp);
							message.mIsSenderAdmin = (ansMsg.msg.senderAdminGameNo == 0) ? false
									: true;
							message.mIsReceiverAdmin = (ansMsg.msg.receiverAdminGameNo == 0) ? false
									: true;

							callback.onMessageSend(message, result);

							// BIP 기록
							sendBipForSendingMessage();
						} else {
							callback.onMessageSend(
									null,
									HSPResult.getResult("MASHUP",
											ansMsg.header.status));
						}
					} else {
						callback.onMessageSend(null, result);
					}
				}

			}
		};

		// 이미지 업로드.
		HSPHttpResHandler resUploadImageHandler = new HSPUiHttpResHandler() {
			// First stage: handles the HTTP reply of the image upload. Every path either reports a
			// failure to the callback or chains into the second stage.
			@Override
			public void onReceive(Object ctx, HSPResult result,
					int statusCode, Object resData) {
				if (callback != null) {
					if (result.isSuccess()) {
						// Any HTTP status other than 200 fails with PHOTOSERVICE code 61440 even
						// when the transport reported success, and no message request is sent.
						if (statusCode != 200) {

							callback.onMessageSend(
									null,
									HSPResult.getResult("PHOTOSERVICE",
											61440));
							return;
						}

						try {
							if (resData instanceof String) {
								// The upload reply must be a JSON object with a downUrl string;
								// malformed JSON or a missing key throws JSONException, reported
								// as PHOTOSERVICE code 4103.
								JSONObject json = new JSONObject((String) resData);
								String downloadUrl = json.getString("downUrl");

								// 업로드한 이미지 URL 을 이용하여 message 전송.
								ReqSendMsg reqMsg = new ReqSendMsg();
								MashupMessageUtil.makeHeader(reqMsg.header);

								reqMsg.senderMemberNo = HSPCore.getInstance()
										.getMemberNo();
								reqMsg.receiverMemberNo = memberNo;
								reqMsg.messageContentType = HSPMessageContentType.HSP_MESSAGECONTENTTYPE_IMAGE.value;
								reqMsg.messageContent = downloadUrl;

								// The callback is not called here; it is called once this chained
								// request completes, from resSendImageMessageHandler.
								MashupMessageUtil.request(reqMsg,
										resSendImageMessageHandler);
							} else {

								callback.onMessageSend(
										null,
										HSPResult.getResult("PHOTOSERVICE",
												61440));
							}
						} catch (JSONException e) {
							callback.onMessageSend(
									null,
									HSPResult.getResult("PHOTOSERVICE",
											4103));
						} catch (Exception e) {
							// Any other failure while building or sending the message request maps
							// to PHOTOSERVICE code 61440.
							callback.onMessageSend(
									null,
									HSPResult.getResult("PHOTOSERVICE",
											61440));
						}

					} else {
						callback.onMessageSend(null, result);
					}
				}
			}
		};

		// Starts the chain: the upload goes first, and the message server is contacted only after
		// the upload succeeds.
		HSPImageService.sendImageMessage(memberNo, image,
				resUploadImageHandler);
	}

	/**
	 * 패킷을 전송한다.
	 * 
	 * @param memberNo
	 *            받는사람의 memberNo
	 * @param type
	 *            패킷 타입
	 * @param data
	 *            패킷
	 * @param callback
	 *            콜백
	 */
	public static void sendPacket(long memberNo, int type, byte[] data,
			final HSPSendPacketCB callback) {
		Log.i(TAG, "sendPacket(memberNo=" + memberNo + ",type=" + type + ")");

		HSPResHandler resHandler = new HSPUiResHandler() {
			@Override
			public void onReceive(Object ctx, HSPResult result, byte[] resData) {
				// Same decoding pattern as the other senders: success passes the transport result
				// through, and a nonzero status becomes a MASHUP result.
				if (callback != null) {
					if (result.isSuccess()) {
						AnsSendPacket ansMsg = new AnsSendPacket();
						MashupMessageUtil.load(ansMsg, resData);

						if (ansMsg.header.status == 0) {
							callback.onPacketSend(result);
						} else {
							callback.onPacketSend(HSPResult.getResult("MASHUP",
									ansMsg.header.status));
						}
					} else {
						callback.onPacketSend(result);
					}
				}
			}
		};

		ReqSendPacket reqMsg = new ReqSendPacket();
		MashupMessageUtil.makeHeader(reqMsg.header);

		reqMsg.senderMemberNo = HSPCore.getInstance().getMemberNo();
		reqMsg.receiverMemberNo = memberNo;
		// Each packet is tagged with the current game number from HSPCore.
		reqMsg.gameNo = HSPCore.getInstance().getGameNo();
		reqMsg.type = type;
		// Bytes are boxed into the request list one at a time. data must be non-null, since
		// data.length is read, and an empty array sends an empty packet.
		for (int i = 0; i < data.length; i++) {
			reqMsg.packet.add(Byte.valueOf(data[i]));
		}

		MashupMessageUtil.request(reqMsg, resHandler);
	}

	/**
	 * Push Notification를 전송.
	 * 
	 * @param memberNo
	 *            받는사람의 memberNo
	 * @param message
	 *            푸시에 보여지는 메시지
	 * @param data
	 *            푸시의 파라메타
	 * @param callback
	 *            콜백
	 */
	public static void sendPushNotification(long memberNo, String message,
			Map<String, String> data, final HSPSendPushNotificationCB callback) {
		// data must be non-null because the log line calls data.toString() before any check.
		Log.i(TAG, "sendPushNotification(memberNo=" + memberNo + ",message="
				+ message + ",data" + data.toString() + ")");

		// A member number below 1, or a data map containing the key content, is rejected with PUSH
		// code 4099 before any request, on the calling thread.
		if (memberNo < 1 || data.containsKey("content")) {
			callback.onPushNotificationSend(HSPResult.getResult("PUSH",
					4099));
			return;
		}

		HSPResHandler resHandler = new HSPUiResHandler() {
			@Override
			public void onReceive(Object ctx, HSPResult result, byte[] resData) {
				// A null callback is tolerated only from here on; the reply is then ignored.
				if (callback != null) {
					if (result.isSuccess()) {
						AnsSendPushMsg ansMsg = new AnsSendPushMsg();
						MashupMessageUtil.load(ansMsg, resData);

						if (ansMsg.header.status == 0) {
							callback.onPushNotificationSend(result);
						} else {
							callback.onPushNotificationSend(HSPResult
									.getResult("MASHUP", ansMsg.header.status));
						}
					} else {
						callback.onPushNotificationSend(result);
					}
				}
			}
		};

		ReqSendPushMsg reqMsg = new ReqSendPushMsg();
		MashupMessageUtil.makeHeader(reqMsg.header);

		reqMsg.memberNo = memberNo;
		reqMsg.gameNo = HSPCore.getInstance().getGameNo();
		reqMsg.osNo = 0;
		reqMsg.message = message;
		// The caller's parameters are copied into the request map, while the visible text travels
		// in the message field.
		reqMsg.param.putAll(data);

		MashupMessageUtil.request(reqMsg, resHandler);
	}

	/**
	 * 해당이미지를 다운로드 한다.
	 * 
	 * @param callback
	 *            콜백
	 */
	public void downloadImage(final HSPDownloadImageCB callback) {
		Log.i(TAG, "downloadImage()");

		// On success the body is cast to Bitmap and paired with an ICONSERVICE success result; on
		// failure only the numeric code is kept, re-tagged under ICONSERVICE.
		HSPHttpResHandler resHandler = new HSPUiHttpResHandler() {
			@Override
			public void onReceive(Object ctx, HSPResult result,
					int statusCode, Object resData) {
				if (callback != null) {
					if (result.isSuccess()) {
						callback.onImageDownload((Bitmap) resData,
								HSPResult.getSuccessResult("ICONSERVICE"));
					} else {

						callback.onImageDownload(null,
								HSPResult.getResult("ICONSERVICE",
										result.getCode()));
					}
				}
			}
		};

		// Only image messages hold a URL in mContent. For any other type no download is made, and
		// the handler is driven through HandlerDelegator with null data and an ETC result code
		// 4099.
		if (mContentType != HSPMessageContentType.HSP_MESSAGECONTENTTYPE_IMAGE) {
			HSPResult result = HSPResult.getResult("ETC", 4099);
			HandlerDelegator.delegateEventHolder(resHandler, null, result);
		} else {
			HSPImageService.downloadImage(mContent, resHandler);
		}
	}

	/**
	 * 요청한 크기의 이미지 다운로드.
	 * 
	 * @param width
	 *            너비
	 * @param height
	 *            높이
	 * @param callback
	 *            콜백
	 */
	public void downloadResizedImage(int width, int height,
			final HSPDownloadResizedImageCB callback) {
		Log.i(TAG, "downloadResizedImage()");

		HSPHttpResHandler resHandler = new HSPUiHttpResHandler() {
			@Override
			public void onReceive(Object ctx, HSPResult result,
					int statusCode, Object resData) {
				if (callback != null) {
					if (result.isSuccess()) {
						callback.onImageDownload((Bitmap) resData,
								HSPResult.getSuccessResult("PHOTOSERVICE"));
					} else {

						callback.onImageDownload(null, HSPResult.getResult(
								"PHOTOSERVICE", result.getCode()));
					}
				}
			}
		};

		// Same type guard as downloadImage; non-image messages never reach HSPImageService.
		if (mContentType != HSPMessageContentType.HSP_MESSAGECONTENTTYPE_IMAGE) {
			HSPResult result = HSPResult.getResult("ETC", 4099);
			HandlerDelegator.delegateEventHolder(resHandler, null, result);
		} else {
			// width and height are passed to the image service unchecked.
			HSPImageService.downloadResizeImageMessage(mContent, width, height,
					resHandler);
		}
	}

	/**
	 * 메세지 수신 리스너 Set.
	 */
	static final Set<HSPReceiveMessageListener> sReceiveMessageListenerSet = new LinkedHashSet<HSPReceiveMessageListener>();

	/**
	 * 메세지 수신 리스너 추가.
	 * 
	 * @param listener
	 *            리스너
	 */
	public static void addMessageReceiveListener(
			HSPReceiveMessageListener listener) {
		Log.i(TAG, "addMessageReceiveListener()");

		// A null listener is only logged and ignored. The LinkedHashSet keeps registration order
		// for dispatch and stores a listener added twice only once.
		if (listener == null) {
			Log.w(TAG, "listener is null");
		} else {
			// Locks the set itself, the same monitor the UI-thread dispatch in
			// registerMessageHandlers holds while it copies and iterates.
			synchronized (sReceiveMessageListenerSet) {
				sReceiveMessageListenerSet.add(listener);
			}
		}
	}

	/**
	 * 메세지 수신 리스너 제거.
	 * 
	 * @param listener
	 *            리스너
	 */
	public static void removeMessageReceiveListener(
			HSPReceiveMessageListener listener) {
		Log.i(TAG, "removeMessageReceiveListener()");

		if (listener == null) {
			Log.w(TAG, "listener is null");
		} else {
			synchronized (sReceiveMessageListenerSet) {
				sReceiveMessageListenerSet.remove(listener);
			}
		}
	}

	/**
	 * 패킷 수신 리스너 Set.
	 */
	static final Set<HSPReceivePacketListener> sReceivePacketListenerSet = new LinkedHashSet<HSPReceivePacketListener>();

	/**
	 * 패킷 수신 리스너 추가.
	 * 
	 * @param listener
	 *            리스너
	 */
	public static void addPacketReceiveListener(HSPReceivePacketListener listener) {
		Log.i(TAG, "addPacketReceiveListener()");

		// Same null handling and locking as the message listener set, on the packet set's own
		// monitor.
		if (listener == null) {
			Log.w(TAG, "listener is null");
		} else {
			synchronized (sReceivePacketListenerSet) {
				sReceivePacketListenerSet.add(listener);
			}
		}
	}

	/**
	 * 패킷 수신 리스너 제거.
	 * 
	 * @param listener
	 *            리스너
	 */
	public static void removePacketReceiveListener(
			HSPReceivePacketListener listener) {
		Log.i(TAG, "removePacketReceiveListener()");

		if (listener == null) {
			Log.w(TAG, "listener is null");
		} else {
			synchronized (sReceivePacketListenerSet) {
				sReceivePacketListenerSet.remove(listener);
			}
		}
	}

	/**
	 * Push Notification 리스너 추가
	 * 
	 * @param listener
	 *            리스너
	 */
	public static void addPushNotificationReceiveListener(
			HSPReceivePushNotificationListener listener) {
		Log.i(TAG, "addPushNotificationReceiveListener()");

		if (listener == null) {
			Log.w(TAG, "listener is null");
		} else {
			// Push notification listeners are not kept in this class; they are handed to
			// HSPPushManager.
			HSPPushManager.getInstance().addPushNotificationReceiveListener(
					listener);
		}
	}

	/**
	 * Push Notification 리스너 제거
	 * 
	 * @param listener
	 *            리스너
	 */
	public static void removePushNotificationReceiveListener(
			HSPReceivePushNotificationListener listener) {
		Log.i(TAG, "removePushNotificationReceiveListener()");

		if (listener == null) {
			Log.w(TAG, "listener is null");
		} else {
			HSPPushManager.getInstance()
					.removePushNotificationReceiveListener(listener);
		}
	}

	/**
	 * PUSH notification 켜기/끄기.
	 * 
	 * @param isOpen
	 *            푸시 사용 여부
	 * @return 설정 성공시 true
	 */
	public static boolean setPushNotification(boolean isOpen) {
		boolean result = false;
		// The switch takes effect only when the core configuration enables push; otherwise nothing
		// is saved and false is returned.
		if (HSPCore.getInstance().getConfiguration().isUsePush()) {
			SharedPreferences pref = PreferenceUtil
					.getPreferencesWithPackageNm(ResourceUtil.getContext());

			SharedPreferences.Editor editer = pref.edit();
			if (editer != null) {
				// Writes the usePush flag that isEnablePushNotification reads back; commit writes
				// synchronously before the method returns.
				editer.putBoolean("usePush", isOpen);
				editer.commit();
				Log.i(TAG, "enable push push notification:" + isOpen);
				result = true;
			} else {
				Log.w(TAG, "SharedPreferences editer is null");
			}

		} else {
			Log.w(TAG, "Configuration usePush is FALSE");
		}

		return result;
	}

	/**
	 * Ad push activity.
	 */
	public static Activity mActivityForPush = null;

	/**
	 * Pending ad and night-push choices stored by setAdPushAgreement while no push token is saved;
	 * in this class they are only assigned.
	 */
	public static boolean mIsAcceptAdPush = false;
	public static boolean mIsAcceptAdNightPush = false;

	/**
	 * Preference key set once the agreement alert has been answered through the disagree listener;
	 * while it is true, alertAdPushAgreement reports stored flags without a dialog.
	 */
	static String IS_CALL_PUSH_AGREE_ALERT = "IsCallPushAgreeAlert";
	/**
	 * Preference keys for the last agreed ad and night-push flags; every failure or early-exit
	 * path reports these stored values.
	 */
	public static String AD_PUSH_KEY = "AdPushAgreement";
	public static String AD_NIGHT_PUSH_KEY = "AdNightPushAgreement";
	/**
	 * Only a stored false under CHECK_REGISTER blocks the ad-push calls; a missing key passes,
	 * because each check first requires the key to be present.
	 */
	public static String CHECK_REGISTER = "CHECK_REGISTER";

	/**
	 * Records one sent message as memo_reg_bloc with a count of 1 and the current 14-character
	 * timestamp. The reply is only logged, so a BIP failure never reaches a message callback.
	 */
	private static void sendBipForSendingMessage() {
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("inflw_path", "hsp");
		parameterMap.put("actn_cnt", "1");
		parameterMap.put("rgst_dt", CalendarUtil.getCurrentDateTimeString14());

		HSPBIPService.requestGameMetaInfo("memo_reg_bloc", parameterMap,
				new HSPUiHttpResHandler() {

					@Override
					public void onReceive(Object ctx, HSPResult result,
							int statusCode, Object resData) {
						Log.d(TAG, "sendBipForSendingMessage: " + result);
					}
				});
	}

	/**
	 * 한국어 설정시 광고성 푸시 알림 동의 여부 등록을 위한 alert.
	 * 
	 * @param activity
	 *            activity
	 * @param callback
	 *            콜백
	 */
	public static void alertAdPushAgreement(final Activity activity,
			final HSPAlertAdPushAgreementCB callback) {
		Log.i(TAG, "alertAdPushAgreement() : " + LocaleUtil.getLanguage());
		// Checks run in order: not logged in (4105), device language not Korean (8200), alert
		// already answered (8200), push token registration stored as false (8200). Each reports
		// the stored flags and shows no dialog.
		if (HSPCore.getInstance().getMemberNo() <= 0) {
			Log.i(TAG, "User not login");
			callback.onCheckResult(PreferenceUtil
					.getBooleanValPreferenceWithPackg(AD_PUSH_KEY),
					PreferenceUtil
							.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY),
					HSPResult.getResult("PUSH", 4105,
							"you should login with HSP"));
			return;
		}

		// Only the language is tested, so a Korean-language device qualifies in any region.
		if (!"ko".equalsIgnoreCase(LocaleUtil.getLanguage())) {
			Log.i(TAG, "there is not korea language");
			callback.onCheckResult(PreferenceUtil
					.getBooleanValPreferenceWithPackg(AD_PUSH_KEY),
					PreferenceUtil
							.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY),
					HSPResult.getResult("PUSH",
							8200,
							"your language of device is not korea"));
			return;
		}

		if (PreferenceUtil
				.getBooleanValPreferenceWithPackg(IS_CALL_PUSH_AGREE_ALERT)) {
			callback.onCheckResult(PreferenceUtil
					.getBooleanValPreferenceWithPackg(AD_PUSH_KEY),
					PreferenceUtil
							.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY),
					HSPResult.getResult("PUSH",
							8200,
							"already you call alert"));
			return;
		}

		SharedPreferences pref = PreferenceUtil
				.getPreferencesWithPackageNm(ResourceUtil.getContext());
		// contains() is tested first, so a missing key counts as registered and only an explicit
		// false stops here.
		if (pref.contains(CHECK_REGISTER)
				&& pref.getBoolean(CHECK_REGISTER, false) == false) {
			callback.onCheckResult(PreferenceUtil
					.getBooleanValPreferenceWithPackg(AD_PUSH_KEY),
					PreferenceUtil
							.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY),
					HSPResult.getResult("PUSH",
							8200,
							"you don't register push token"));
			return;
		}

		// Kept in a public static, but the dialog below is attached to the game activity from
		// HSPCore, not to this activity.
		mActivityForPush = activity;

		UiThreadUtil.runOnUiThread(new Runnable() {

			public void run() {

				// The dialog is skipped when the game activity is finishing or, on API 17 and
				// later where isDestroyed exists, destroyed; the callback is then never called.
				boolean isAvailableDialog = true;
				if (HSPCore.getInstance().getGameActivity().isFinishing()) {
					isAvailableDialog = false;
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					if (HSPCore.getInstance().getGameActivity().isDestroyed()) {
						isAvailableDialog = false;
					}
				}
				if (!isAvailableDialog) {
					return;
				}

				AlertDialog.Builder builder;
				// The themed builder constructor needs API 11; older devices get the default
				// theme.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					builder = new AlertDialog.Builder(HSPCore.getInstance()
							.getGameActivity(),
							AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				} else {
					builder = new AlertDialog.Builder(HSPCore.getInstance()
							.getGameActivity());
				}

				builder.setMessage(ResourceUtil
						.getString("hsp.push.ui.alert.msg.firstpush"));
				// Agree, disagree and cancel each get a listener that shares this callback and
				// activity; only the agree listener also receives the builder.
				builder.setPositiveButton(
						ResourceUtil.getString("hsp.push.ui.alert.msg.agree"),
						new AdPushAlertAgreeListener(builder, callback, activity));
				builder.setNegativeButton(
						ResourceUtil
								.getString("hsp.push.ui.alert.msg.disagree"),
						new AdPushAlertDisagreeListener(callback, activity));
				builder.setOnCancelListener(new AdPushAlertCancelListener(callback));
				builder.setCancelable(true);
				builder.show();
			}
		});
	}

	/**
	 * 광고성 push 알림 수신 동의여부 등록.
	 * 
	 * @param activity
	 *            activity
	 * @param setAdPushAgreement
	 *            광고성 push 수신 동의여부
	 * @param setAdNightPushAgreement
	 *            광고성 push 야간 수신 동의여부
	 * @param useResultUI
	 *            결과 alert 표시 여부
	 * @param callback
	 *            콜백
	 */
	public static void setAdPushAgreement(final Activity activity,
			final boolean setAdPushAgreement,
			boolean setAdNightPushAgreement, final boolean useResultUI,
			final HSPAlertAdPushAgreementCB callback) {
		Log.d(TAG, "setAdPushAgreement() callback : " + callback);

		// With no callback nothing is sent.
		if (callback == null) { // callback is required.
			return;
		}

		// Same login and language gates as alertAdPushAgreement but no already-answered check, so
		// this can be called again to change the choice.
		if (HSPCore.getInstance().getMemberNo() <= 0) {
			Log.i(TAG, "User not login");
			callback.onCheckResult(PreferenceUtil
					.getBooleanValPreferenceWithPackg(AD_PUSH_KEY),
					PreferenceUtil
							.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY),
					HSPResult.getResult("PUSH", 4105,
							"you should login with HSP"));
			return;
		}

		if (!"ko".equalsIgnoreCase(LocaleUtil.getLanguage())) {
			Log.i(TAG, "there is not korea language");
			callback.onCheckResult(PreferenceUtil
					.getBooleanValPreferenceWithPackg(AD_PUSH_KEY),
					PreferenceUtil
							.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY),
					HSPResult.getResult("PUSH",
							8200,
							"your language of device is not korea"));
			return;
		}

		// if setAdPushAgreement false then the value of setAdNightPushAgreement
		// is always false.
		if (!setAdPushAgreement) {
			Log.d(TAG, "if you select false of ad push, then you should select false of night push");
			setAdNightPushAgreement = false;
		}

		SharedPreferences pref = PreferenceUtil
				.getPreferencesWithPackageNm(ResourceUtil.getContext());
		if (pref.contains(CHECK_REGISTER)
				&& pref.getBoolean(CHECK_REGISTER, false) == false) {
			callback.onCheckResult(PreferenceUtil
					.getBooleanValPreferenceWithPackg(AD_PUSH_KEY),
					PreferenceUtil
							.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY),
					HSPResult.getResult("PUSH",
							8200,
							"you don't register push token"));
			return;
		}

		// OrgToken holds the stored push token. When it is empty the choice and callback are
		// parked in the static fields, and the method returns without calling back or contacting
		// the server.
		String pushToken = PreferenceUtil
				.getValPreferenceWithPackg("OrgToken");
		if (StringUtil.isEmpty(pushToken)) {
			mIsAcceptAdPush = setAdPushAgreement;
			mIsAcceptAdNightPush = setAdNightPushAgreement;
			mAdPushAgreementCB = callback;
			return;
		}

		ReqSetPushAgreementInfo reqMsg = new ReqSetPushAgreementInfo();
		// Final copies let the anonymous handler read the choice, because setAdNightPushAgreement
		// is reassigned above and so cannot be captured.
		final boolean isAdPush = setAdPushAgreement;
		final boolean isNightAdPush = setAdNightPushAgreement;

		HSPResHandler resHandler = new HSPUiResHandler() {

			public void onReceive(Object obj, final HSPResult result, byte[] bytes) {
				if (callback != null) {
					// Stored flags are read before the reply is handled, so failure paths report
					// the previous values; a rejected change from true to false still reports
					// true.
					boolean tAdPush = PreferenceUtil
							.getBooleanValPreferenceWithPackg(AD_PUSH_KEY);
					boolean tAdNightPush = PreferenceUtil
							.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY);
					// The parked callback is cleared as soon as any reply arrives, whether or not
					// it succeeded.
					mAdPushAgreementCB = null;
					if (result.isSuccess()) {
						AnsSetPushAgreementInfo ansMsg = new AnsSetPushAgreementInfo();
						MashupMessageUtil.load(ansMsg, bytes);
						Log.d(TAG, "setAdPushAgreement : ansMsg.header.status : "+ ansMsg.header.status);
						Log.d(TAG, "setAdPushAgreement : result : " + result);

						// Preferences change only after the server accepts, so the stored flags
						// track what the server holds.
						if (ansMsg.header.status == 0) {
							PreferenceUtil.savePreferenceWithPackg(AD_PUSH_KEY,
									isAdPush);
							PreferenceUtil.savePreferenceWithPackg(
									AD_NIGHT_PUSH_KEY, isNightAdPush);
							// Without the result UI the callback gets the new flags at once; with
							// it, the callback waits until the user presses confirm.
							if (useResultUI == false) {
								callback.onCheckResult(isAdPush, isNightAdPush,
										result);
							} else {
								UiThreadUtil.runOnUiThread(new Runnable() {

									public void run() {
										AlertDialog.Builder builder;
										// Uses the dark device theme, unlike the light theme of
										// the agreement alert.
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
											builder = new AlertDialog.Builder(
													HSPCore.getInstance()
															.getGameActivity(),
													AlertDialog.THEME_DEVICE_DEFAULT_DARK);
										} else {
											builder = new AlertDialog.Builder(
													HSPCore.getInstance()
															.getGameActivity());
										}

										builder.setMessage(getLastAlertMsg(
												isAdPush, isNightAdPush));
										builder.setPositiveButton(
												ResourceUtil
														.getString("hsp.push.last.alert.msg.confirm"),
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog,
															int which) {
														callback.onCheckResult(
																isAdPush,
																isNightAdPush,
																result);
													}
												});
										// Non-cancelable, so the confirm button, which delivers
										// the callback, is the only way to close the dialog.
										builder.setCancelable(false);
										builder.show();
									}
								});
							}
						} else {
							callback.onCheckResult(tAdPush, tAdNightPush,
									result);
						}
					} else {
						callback.onCheckResult(tAdPush, tAdNightPush, result);
					}
				}
			}
		};

		// The request carries member, game, push device id, token and both flags; the night flag
		// is already false whenever ad push was refused.
		MashupMessageUtil.makeHeader(reqMsg.header);
		reqMsg.memberNo = HSPCore.getInstance().getMemberNo();
		reqMsg.gameNo = HSPCore.getInstance().getGameNo();
		reqMsg.deviceId = DeviceInfoUtil
				.getPushUdid(ResourceUtil.getContext());
		reqMsg.allowPromotionMsg = isAdPush;
		reqMsg.allowPromotionMsgAtNight = isNightAdPush;
		reqMsg.deviceToken = pushToken;
		MashupMessageUtil.request(reqMsg, resHandler);
	}

	/**
	 * Fills a resource template with the app name, today's year, month and day, an optional accept
	 * phrase, and the agree or disagree word for night push.
	 */
	static String getLastAlertMsg(boolean setAdPushAgreement,
			boolean setAdNightPushAgreement) {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so one is added; March yields 3.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);

		String acceptAgreeString = ResourceUtil
				.getString("hsp.push.last.alert.msg.accept.agree");
		// The accept phrase is dropped when both flags match, as in (true, true) or (false,
		// false); with inputs from setAdPushAgreement only (true, false) keeps it.
		if (setAdPushAgreement == setAdNightPushAgreement) {
			acceptAgreeString = "";
		}

		// The last argument depends only on the night flag; the ad flag changes the text only
		// through the phrase above.
		String lastAlertMsg = ResourceUtil.getString("hsp.push.last.alert.msg",
				AppUtil.getDefaultAppName(ResourceUtil.getContext()), year,
				month, day,
				acceptAgreeString,
				((setAdNightPushAgreement) ? ResourceUtil
						.getString("hsp.push.last.alert.msg.agree")
						: ResourceUtil
								.getString("hsp.push.last.alert.msg.disagree")));
		return lastAlertMsg;
	}

	/**
	 * 광고성 push 알림 수신 동의여부 조회.
	 * 
	 * @param callback
	 *            콜백
	 */
	public static void getAdPushAgreement(
			final HSPAlertAdPushAgreementCB callback) {
		Log.d(TAG, "getAdPushAgreement()" + callback);

		// With no callback nothing is sent.
		if (callback == null) { // callback is required.
			return;
		}

		// Same login and token-registration gates as setAdPushAgreement, but without the language
		// check.
		if (HSPCore.getInstance().getMemberNo() <= 0) {
			Log.i(TAG, "User not login");
			callback.onCheckResult(PreferenceUtil
					.getBooleanValPreferenceWithPackg(AD_PUSH_KEY),
					PreferenceUtil
							.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY),
					HSPResult.getResult("PUSH", 4105,
							"you should login with HSP"));
			return;
		}

		SharedPreferences pref = PreferenceUtil
				.getPreferencesWithPackageNm(ResourceUtil.getContext());
		if (pref.contains(CHECK_REGISTER)
				&& pref.getBoolean(CHECK_REGISTER, false) == false) {
			callback.onCheckResult(PreferenceUtil
					.getBooleanValPreferenceWithPackg(AD_PUSH_KEY),
					PreferenceUtil
							.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY),
					HSPResult.getResult("PUSH",
							8200,
							"you don't register push token"));
			return;
		}

		String pushToken = PreferenceUtil
				.getValPreferenceWithPackg("OrgToken");
		// With no stored token the callback is parked in mGetAdPushAgreementCB, and this call ends
		// without answering.
		if (StringUtil.isEmpty(pushToken)) {
			Log.d(TAG, "getAdPushAgreement : token is empty() " + "we should wait for token");
			mGetAdPushAgreementCB = callback;
			return;
		}

		// When both keys are stored the server is not asked, and the stored flags come back with a
		// PUSH success result; the server is queried only when either key is missing.
		if (pref.contains(AD_PUSH_KEY) && pref.contains(AD_NIGHT_PUSH_KEY)) {
			mGetAdPushAgreementCB = null;
			callback.onCheckResult(PreferenceUtil
					.getBooleanValPreferenceWithPackg(AD_PUSH_KEY),
					PreferenceUtil
							.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY),
					HSPResult.getSuccessResult("PUSH"));
			return;
		}

		ReqGetPushAgreementInfo reqMsg = new ReqGetPushAgreementInfo();
		HSPResHandler resHandler = new HSPUiResHandler() {

			public void onReceive(Object obj, HSPResult result, byte[] bytes) {
				if (callback != null) {
					// Stored values are read first as the fallback for a failed or rejected query.
					boolean isAdPush = PreferenceUtil
							.getBooleanValPreferenceWithPackg(AD_PUSH_KEY);
					boolean isNightAdPush = PreferenceUtil
							.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY);
					// The parked get-callback is cleared on any reply.
					mGetAdPushAgreementCB = null;
					if (result.isSuccess()) {
						AnsGetPushAgreementInfo ansMsg = new AnsGetPushAgreementInfo();
						MashupMessageUtil.load(ansMsg, bytes);
						Log.d(TAG, "getAdPushAgreement : ansMsg.header.status : " + ansMsg.header.status);
						if (ansMsg.header.status == 0) {
							Log.d(TAG, "getAdPushAgreement : ansMsg.agreementYN : " + ansMsg.agreementYN);
							Log.d(TAG, "getAdPushAgreement : ansMsg.agreementForNightYN : "+ ansMsg.agreementForNightYN);

							// A successful query fills the preference keys, so the cached check
							// above answers later calls without a request.
							PreferenceUtil.savePreferenceWithPackg(AD_PUSH_KEY,
									ansMsg.agreementYN);
							PreferenceUtil.savePreferenceWithPackg(
									AD_NIGHT_PUSH_KEY,
									ansMsg.agreementForNightYN);
							callback.onCheckResult(ansMsg.agreementYN,
									ansMsg.agreementForNightYN, result);
						} else {
							callback.onCheckResult(isAdPush, isNightAdPush,
									result);
						}
					} else {
						callback.onCheckResult(isAdPush, isNightAdPush, result);
					}
				}
			}
		};

		MashupMessageUtil.makeHeader(reqMsg.header);
		reqMsg.memberNo = HSPCore.getInstance().getMemberNo();
		reqMsg.gameNo = HSPCore.getInstance().getGameNo();
		reqMsg.deviceId = DeviceInfoUtil
				.getPushUdid(ResourceUtil.getContext());
		reqMsg.deviceToken = pushToken;

		MashupMessageUtil.request(reqMsg, resHandler);
	}

	/**
	 * Callbacks parked while no push token is stored; each is cleared when its request's reply
	 * arrives, and mAdPushAgreementCB is also set by the disagree listener.
	 */
	public static HSPAlertAdPushAgreementCB mAdPushAgreementCB = null;
	public static HSPAlertAdPushAgreementCB mGetAdPushAgreementCB = null;

	/**
	 * Shared by the alert, set and get flows; each reports both flags together with a PUSH or
	 * server result.
	 */
	public static interface HSPAlertAdPushAgreementCB {
		/**
		 * 광고성 푸쉬 사용 동의 여부와 야간 수신 동의 여부의 결과.
		 * 
		 * @param isAdPush
		 *            광고성 푸시.
		 * @param isNightPush
		 *            광고성 야간푸시.
		 * @param result
		 *            예외처리 코드.
		 */
		void onCheckResult(Boolean isAdPush, Boolean isNightPush,
				HSPResult result);
	}

	/**
	 * 푸시 사용여부 체크.
	 * 
	 * @return 푸시 사용하면 true
	 */
	public static boolean isEnablePushNotification() {
		boolean result = false;
		if (HSPCore.getInstance().getConfiguration().isUsePush()) {
			SharedPreferences pref = PreferenceUtil
					.getPreferencesWithPackageNm(ResourceUtil.getContext());

			// An unset usePush preference counts as enabled, so only an explicit false from
			// setPushNotification turns push off.
			result = pref.getBoolean("usePush", true);
			Log.i(TAG, "use push :" + result);
		} else {
			Log.w(TAG, "Configuration usePush is FALSE");
		}

		return result;
	}

	@Override
	public String toString() {
		// For image messages the content printed here is the image URL.
		return "HSPMessage [MessageNo=" + this.mMessageNo + ", SenderMemberNo="
				+ this.mSenderMemberNo + ", ReceiverMemberNo="
				+ this.mReceiverMemberNo + ", ContentType="
				+ this.mContentType + ", Content=" + this.mContent
				+ ", SendedDate=" + this.mSendedDate + ", IsSenderAdmin="
				+ this.mIsSenderAdmin + ", IsReceiverAdmin="
				+ this.mIsReceiverAdmin + "]";
	}

	/**
	 * 서버 Push 메시지를 수신하기 위한 Listener를 등록한다.
	 */
	static void registerMessageHandlers() {
		// Registers two server-push handlers. Each builds its payload on the thread that delivers
		// the packet, then moves to the UI thread to notify listeners.
		ServerPushService
				.registerServerPushResponseHandler(new ServerPushMsgHSP13ResponseHandler() {
					public void receivePacket(AnsServerPushMsg packet) {
						final HSPMessage message = new HSPMessage();

						// Fields come straight from the push packet instead of a MsgInfo, so the
						// timestamp uses the same 14-character conversion as loaded messages.
						message.mMessageNo = packet.info.messageNo;
						message.mSenderMemberNo = packet.info.senderMemberNo;
						message.mReceiverMemberNo = packet.info.receiverMemberNo;
						// Same rule as loadMessagesFromMessageNo: any type byte other than 1
						// becomes IMAGE.
						message.mContentType = packet.info.messageContentType == HSPMessageContentType.HSP_MESSAGECONTENTTYPE_TEXT
								.getValue() ? HSPMessageContentType.HSP_MESSAGECONTENTTYPE_TEXT
								: HSPMessageContentType.HSP_MESSAGECONTENTTYPE_IMAGE;
						message.mContent = packet.info.messageContent;
						message.mSendedDate = CalendarUtil
								.convertString14ToDate(packet.info.timestamp);
						message.mIsSenderAdmin = false; // Server Push에는
														// 운영성 구분 없음
						message.mIsReceiverAdmin = false;

						UiThreadUtil.runOnUiThread(new Runnable() {
							public void run() {
								// Listeners run over a copy of the set, so a listener may add or
								// remove listeners from inside the callback.
								synchronized (sReceiveMessageListenerSet) {
									for (HSPReceiveMessageListener listener : new ArrayList<HSPReceiveMessageListener>(sReceiveMessageListenerSet)) {
										listener.onMessageReceive(message);
									}
								}
							}
						});
					}
				});

		ServerPushService
				.registerServerPushResponseHandler(new ServerPushPacketHSP13ResponseHandler() {
					public void receivePacket(final AnsServerPushPacket packet) {
						// The boxed packet list is copied into a byte array before the UI hop, so
						// listeners get a plain array; an empty list gives a zero-length array.
						int byteDataSize = packet.packet.size();
						final byte[] byteData = new byte[byteDataSize];

						for (int i = 0; i < byteDataSize; i++) {
							byteData[i] = packet.packet.get(i);
						}

						UiThreadUtil.runOnUiThread(new Runnable() {
							public void run() {
								// Listeners are copied and iterated under the set's lock, as in
								// message dispatch. Every listener receives the same byteData
								// array, so a change made by one is seen by the next.
								synchronized (sReceivePacketListenerSet) {
									for (HSPReceivePacketListener listener : new ArrayList<HSPReceivePacketListener>(sReceivePacketListenerSet)) {
										listener.onPacketReceive(packet.gameNo,
												packet.type,
												packet.sourceMemberNo, byteData);
									}
								}
							}
						});
					}
				});

	}
}
