/*
 * Carries the header with its status and the count of unloaded messages.
 */
package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.xdr.hsp13.Header;

/**
 * Answer to ReqGetNewMsg.
 */
public class AnsGetNewMsg {
	public Header header = new Header();
	public int msgCount;
}
