package com.ixrorio.hsp.xdr.serverpush;

import java.util.ArrayList;
import java.util.List;

/**
 * A packet the server pushes to its receiver.
 */
public class AnsServerPushPacket {
	public int gameNo;
	public int type;
	public long sourceMemberNo;
	public List<Byte> packet = new ArrayList<Byte>();
}
