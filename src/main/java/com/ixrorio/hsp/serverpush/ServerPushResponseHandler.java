package com.ixrorio.hsp.serverpush;

/**
 * 한 종류의 서버 Push 패킷을 받는 핸들러.
 */
public abstract class ServerPushResponseHandler<T> {
	private final Class<T> mPacketType;

	protected ServerPushResponseHandler(Class<T> packetType) {
		mPacketType = packetType;
	}

	public abstract void receivePacket(T packet);

	/**
	 * 이 핸들러 종류의 패킷이면 receivePacket에 넘긴다.
	 */
	void handle(Object packet) {
		if (mPacketType.isInstance(packet)) {
			receivePacket(mPacketType.cast(packet));
		}
	}
}
