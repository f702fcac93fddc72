/*
 * Carries a typed packet for one game from sender to receiver; the payload is a boxed List<Byte>
 * that starts empty.
 */
package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.xdr.hsp13.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a packet to a member.
 */
public class ReqSendPacket {
	public Header header = new Header();
	public long senderMemberNo;
	public long receiverMemberNo;
	public int gameNo;
	public int type;
	public List<Byte> packet = new ArrayList<Byte>();
}
