package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.xdr.hsp13.Header;

/**
 * Asks how many messages of memberNo are not loaded yet.
 */
public class ReqGetNewMsg {
	public Header header = new Header();
	public long memberNo;
}
