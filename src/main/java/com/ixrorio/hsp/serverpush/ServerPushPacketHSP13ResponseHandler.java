/*
 * Fixes the packet type to AnsServerPushPacket, so subclasses receive only pushed packets of that
 * class in receivePacket.
 */
package com.ixrorio.hsp.serverpush;

import com.ixrorio.hsp.xdr.serverpush.AnsServerPushPacket;

/**
 * 서버가 Push한 패킷을 받는다.
 */
public abstract class ServerPushPacketHSP13ResponseHandler extends
		ServerPushResponseHandler<AnsServerPushPacket> {
	public ServerPushPacketHSP13ResponseHandler() {
		super(AnsServerPushPacket.class);
	}
}
