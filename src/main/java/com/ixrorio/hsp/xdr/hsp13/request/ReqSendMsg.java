/*
 * Carries the sender, receiver, content type and content of a message; header starts as a zeroed
 * Header.
 */
package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.xdr.hsp13.Header;

/**
 * Sends a message.
 */
public class ReqSendMsg {
	public Header header = new Header();
	public long senderMemberNo;
	public long receiverMemberNo;
	public byte messageContentType;
	public String messageContent;
}
