/*
 * Only a header, whose status reports how storing the agreement went.
 */
package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.xdr.hsp13.Header;

/**
 * Answer to ReqSetPushAgreementInfo.
 */
public class AnsSetPushAgreementInfo {
	public Header header = new Header();
}
