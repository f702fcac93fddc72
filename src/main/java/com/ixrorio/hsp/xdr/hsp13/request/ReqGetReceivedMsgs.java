package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.xdr.hsp13.Header;

/**
 * Asks for the messages received by receiverMemberNo, from beginMessageNo on, at most count.
 */
public class ReqGetReceivedMsgs {
	public Header header = new Header();
	public long receiverMemberNo;
	public long beginMessageNo;
	public int count;
}
