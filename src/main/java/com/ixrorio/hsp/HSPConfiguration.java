package com.ixrorio.hsp;

/**
 * 게임이 채워서 HSPCore.createInstance에 넘기는 설정.
 */
public final class HSPConfiguration {
	/**
	 * 서비스 지역. HSPLocaleUtil이 읽는다.
	 */
	public static enum ServiceZone {
		KOREA, JAPAN, GLOBAL
	}

	private final String mServerAddress;
	private final ServiceZone mServiceZone;
	private final boolean mUsePush;

	/**
	 * @param serverAddress
	 *            플랫폼 서버 주소 (예: http://host:port), 모든 서비스가 이 주소를 쓴다
	 * @param serviceZone
	 *            서비스 지역
	 * @param usePush
	 *            푸시 사용 여부
	 */
	public HSPConfiguration(String serverAddress, ServiceZone serviceZone, boolean usePush) {
		mServerAddress = serverAddress;
		mServiceZone = serviceZone;
		mUsePush = usePush;
	}

	public String getServerAddress() {
		return mServerAddress;
	}

	public ServiceZone getServiceZone() {
		return mServiceZone;
	}

	public boolean isUsePush() {
		return mUsePush;
	}
}
