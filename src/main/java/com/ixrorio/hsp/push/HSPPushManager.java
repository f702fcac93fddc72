/*
 * Singleton that the game's push integration calls. A successful registration stores the token and
 * a registered flag. It then replays any ad push agreement set or get call that HSPMessage left in
 * its static callback slots while no token existed. Notification data goes to the listeners on the
 * UI thread, but only while HSPMessage reports push notifications enabled.
 */
package com.ixrorio.hsp.push;

import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPMessage.HSPReceivePushNotificationListener;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Push Notification 관리. 기기의 푸시 서비스 연동(게임 쪽)이 등록 결과와 받은 Notification을 넘긴다.
 */
public final class HSPPushManager {
	private static final String TAG = "HSPPushManager";

	private static final HSPPushManager sInstance = new HSPPushManager();

	/**
	 * Keeps listeners in the order they were added and ignores a listener that is added twice.
	 */
	private final Set<HSPReceivePushNotificationListener> mListenerSet = new LinkedHashSet<HSPReceivePushNotificationListener>();

	private HSPPushManager() {
	}

	public static HSPPushManager getInstance() {
		return sInstance;
	}

	public void addPushNotificationReceiveListener(HSPReceivePushNotificationListener listener) {
		synchronized (mListenerSet) {
			mListenerSet.add(listener);
		}
	}

	public void removePushNotificationReceiveListener(HSPReceivePushNotificationListener listener) {
		synchronized (mListenerSet) {
			mListenerSet.remove(listener);
		}
	}

	/**
	 * 푸시 토큰 등록 성공. 토큰을 저장하고, 토큰이 없어 미뤄 둔 광고성 푸시 동의 호출을 보낸다.
	 */
	public void onRegistered(String token) {
		Log.i(TAG, "onRegistered()");
		PreferenceUtil.savePreferenceWithPackg("OrgToken", token);
		PreferenceUtil.savePreferenceWithPackg(HSPMessage.CHECK_REGISTER, true);
		// The fourth argument is false on this replay, unlike the true that the alert listeners
		// pass.
		if (HSPMessage.mAdPushAgreementCB != null) {
			HSPMessage.setAdPushAgreement(HSPMessage.mActivityForPush, HSPMessage.mIsAcceptAdPush,
					HSPMessage.mIsAcceptAdNightPush, false, HSPMessage.mAdPushAgreementCB);
		}
		if (HSPMessage.mGetAdPushAgreementCB != null) {
			HSPMessage.getAdPushAgreement(HSPMessage.mGetAdPushAgreementCB);
		}
	}

	/**
	 * 푸시 토큰 등록 실패.
	 */
	public void onRegistrationFailed() {
		Log.w(TAG, "onRegistrationFailed()");
		PreferenceUtil.savePreferenceWithPackg(HSPMessage.CHECK_REGISTER, false);
	}

	/**
	 * 받은 Notification의 데이터를 푸시가 켜져 있을 때 UI 스레드에서 리스너들에게 넘긴다.
	 */
	public void onPushNotificationReceive(final Map<String, Object> data) {
		// The check happens when the notification arrives, so a notification received while push
		// is disabled is dropped, not queued.
		if (!HSPMessage.isEnablePushNotification()) {
			return;
		}
		UiThreadUtil.runOnUiThread(new Runnable() {
			public void run() {
				synchronized (mListenerSet) {
					// Iterates over a copy, so a listener may add or remove listeners during its
					// callback; the lock is reentrant for that thread.
					for (HSPReceivePushNotificationListener listener : new ArrayList<HSPReceivePushNotificationListener>(mListenerSet)) {
						listener.onPushNotificationReceive(data);
					}
				}
			}
		});
	}
}
