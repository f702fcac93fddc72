package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.xdr.hsp13.Header;

/**
 * Answer to ReqSendMsg: the stored message.
 */
public class AnsSendMsg {
	public Header header = new Header();
	public MsgInfo msg = new MsgInfo();
}
