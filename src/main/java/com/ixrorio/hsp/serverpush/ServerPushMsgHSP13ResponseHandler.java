/*
 * Fixes the packet type to AnsServerPushMsg, so handle passes only those packets on to
 * receivePacket.
 */
package com.ixrorio.hsp.serverpush;

import com.ixrorio.hsp.xdr.serverpush.AnsServerPushMsg;

/**
 * 서버가 Push한 메시지를 받는다.
 */
public abstract class ServerPushMsgHSP13ResponseHandler extends
		ServerPushResponseHandler<AnsServerPushMsg> {
	public ServerPushMsgHSP13ResponseHandler() {
		super(AnsServerPushMsg.class);
	}
}
