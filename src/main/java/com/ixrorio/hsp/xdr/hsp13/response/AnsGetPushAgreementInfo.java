/*
 * Gives the stored ad push and night ad push flags together with the header status.
 */
package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.xdr.hsp13.Header;

/**
 * Answer to ReqGetPushAgreementInfo.
 */
public class AnsGetPushAgreementInfo {
	public Header header = new Header();
	public boolean agreementYN;
	public boolean agreementForNightYN;
}
