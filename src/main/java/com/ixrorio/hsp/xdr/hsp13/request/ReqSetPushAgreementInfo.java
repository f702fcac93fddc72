package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.xdr.hsp13.Header;

/**
 * Stores the ad push agreement of a member on a device.
 */
public class ReqSetPushAgreementInfo {
	public Header header = new Header();
	public long memberNo;
	public int gameNo;
	public String deviceId;
	public boolean allowPromotionMsg;
	public boolean allowPromotionMsgAtNight;
	public String deviceToken;
}
