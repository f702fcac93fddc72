/*
 * Only a header, so its status is all this answer reports.
 */
package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.xdr.hsp13.Header;

/**
 * Answer to ReqSendPacket.
 */
public class AnsSendPacket {
	public Header header = new Header();
}
