/*
 * Names the target member, game and OS number with the notification text; param holds extra string
 * pairs and starts empty.
 */
package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.xdr.hsp13.Header;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a push notification to a member.
 */
public class ReqSendPushMsg {
	public Header header = new Header();
	public long memberNo;
	public int gameNo;
	public int osNo;
	public String message;
	public Map<String, String> param = new HashMap<String, String>();
}
