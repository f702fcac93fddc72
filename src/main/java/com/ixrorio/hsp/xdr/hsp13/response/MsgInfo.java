package com.ixrorio.hsp.xdr.hsp13.response;

/**
 * A stored message. timestamp is yyyyMMddHHmmss; a nonzero admin game number marks an admin side.
 */
public class MsgInfo {
	public long messageNo;
	public MemberInfo sender = new MemberInfo();
	public MemberInfo receiver = new MemberInfo();
	public byte messageContentType;
	public String messageContent;
	public String timestamp;
	public int senderAdminGameNo;
	public int receiverAdminGameNo;
}
