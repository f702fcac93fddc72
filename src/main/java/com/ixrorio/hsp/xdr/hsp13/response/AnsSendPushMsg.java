/*
 * Only a header; its status is the whole answer to the push request.
 */
package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.xdr.hsp13.Header;

/**
 * Answer to ReqSendPushMsg.
 */
public class AnsSendPushMsg {
	public Header header = new Header();
}
