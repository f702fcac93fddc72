package com.ixrorio.hsp.xdr.serverpush;

/**
 * A message the server pushes to its receiver.
 */
public class AnsServerPushMsg {
	public PushMsgInfo info = new PushMsgInfo();
}
