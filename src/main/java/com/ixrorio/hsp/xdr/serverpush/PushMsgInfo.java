package com.ixrorio.hsp.xdr.serverpush;

/**
 * The pushed message. timestamp is yyyyMMddHHmmss.
 */
public class PushMsgInfo {
	public long messageNo;
	public long senderMemberNo;
	public long receiverMemberNo;
	public byte messageContentType;
	public String messageContent;
	public String timestamp;
}
