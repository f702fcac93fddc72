/*
 * Holds the header and the page of received messages as MsgInfo entries in a list that starts
 * empty.
 */
package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.xdr.hsp13.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to ReqGetReceivedMsgs.
 */
public class AnsGetReceivedMsgs {
	public Header header = new Header();
	public List<MsgInfo> msgList = new ArrayList<MsgInfo>();
}
