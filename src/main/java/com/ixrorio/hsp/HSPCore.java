package com.ixrorio.hsp;

import android.app.Activity;

import com.ixrorio.hsp.serverpush.ServerPushService;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

/**
 * SDK의 시작점. 게임이 자신의 Activity로 한 번 생성한다.
 */
public final class HSPCore {
	private static final String TAG = "HSPCore";

	private static HSPCore sInstance = null;

	private final Activity mGameActivity;
	private final int mGameNo;
	private final HSPConfiguration mConfiguration;
	private long mMemberNo = 0;

	private HSPCore(Activity gameActivity, int gameNo, HSPConfiguration configuration) {
		mGameActivity = gameActivity;
		mGameNo = gameNo;
		mConfiguration = configuration;
	}

	/**
	 * HSPCore 생성. 다시 생성하면 (예: Activity 재생성) 새 인스턴스가 이전 것을 대신하고, 서버 Push
	 * 핸들러는 처음 한 번만 등록된다.
	 */
	public static synchronized HSPCore createInstance(Activity gameActivity, int gameNo,
			HSPConfiguration configuration) {
		boolean isFirst = sInstance == null;
		sInstance = new HSPCore(gameActivity, gameNo, configuration);
		ResourceUtil.setContext(gameActivity.getApplicationContext());
		if (isFirst) {
			HSPMessage.registerMessageHandlers();
		}
		return sInstance;
	}

	public static HSPCore getInstance() {
		return sInstance;
	}

	/**
	 * Stand-in for the platform's sign-in (the account service is not rebuilt here): takes the
	 * member number that sign-in returns and opens that member's server push connection.
	 */
	public void login(long memberNo) {
		Log.i(TAG, "login(memberNo=" + memberNo + ")");
		mMemberNo = memberNo;
		ServerPushService.connect(memberNo);
	}

	/**
	 * @return 로그인한 회원번호, 로그인 전에는 0
	 */
	public long getMemberNo() {
		return mMemberNo;
	}

	public int getGameNo() {
		return mGameNo;
	}

	public HSPConfiguration getConfiguration() {
		return mConfiguration;
	}

	public Activity getGameActivity() {
		return mGameActivity;
	}
}
