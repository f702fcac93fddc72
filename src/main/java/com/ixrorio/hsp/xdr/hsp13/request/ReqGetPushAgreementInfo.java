package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.xdr.hsp13.Header;

/**
 * Asks for the ad push agreement of a member on a device.
 */
public class ReqGetPushAgreementInfo {
	public Header header = new Header();
	public long memberNo;
	public int gameNo;
	public String deviceId;
	public String deviceToken;
}
