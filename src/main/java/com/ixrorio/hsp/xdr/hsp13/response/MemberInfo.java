package com.ixrorio.hsp.xdr.hsp13.response;

/**
 * A member taking part in a message.
 */
public class MemberInfo {
	public long memberNo;
}
