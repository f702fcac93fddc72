/*
 * Exercises push notification delivery and the on/off setting, then the ad push agreement: the
 * dialog chain shown by alertAdPushAgreement, setAdPushAgreement and getAdPushAgreement, and where
 * each keeps the choice. Every agreement callback puts its ad flag, night flag and result into one
 * AtomicReference, and assertAnswer takes and clears it so that a later check can't see a stale
 * answer. Dialogs are found through Robolectric's ShadowAlertDialog while idle() runs the main
 * looper. Each test starts in a Korean locale with the static agreement callbacks cleared, and the
 * old locale is restored afterwards.
 */
package com.ixrorio.hsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixrorio.hsp.push.HSPPushManager;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.DeviceInfoUtil;
import com.ixrorio.hsp.util.PreferenceUtil;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Push notifications, the push setting and the ad push agreement, signed in on a Korean device.
 */
public class HSPPushAgreementTest extends HSPTestBase {
	/**
	 * Saved so the default locale can be put back after each test, because Locale.setDefault
	 * changes it for the whole JVM.
	 */
	private final Locale mLocale = Locale.getDefault();
	private final AtomicReference<Object[]> answer = new AtomicReference<Object[]>();
	private final HSPMessage.HSPAlertAdPushAgreementCB callback = new HSPMessage.HSPAlertAdPushAgreementCB() {
		public void onCheckResult(Boolean isAdPush, Boolean isNightPush, HSPResult result) {
			answer.set(new Object[] { isAdPush, isNightPush, result });
		}
	};

	@Before
	public void korean() {
		Locale.setDefault(Locale.KOREA);
		// These callbacks are static fields, so without clearing they would carry over from the
		// previous test.
		HSPMessage.mAdPushAgreementCB = null;
		HSPMessage.mGetAdPushAgreementCB = null;
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(mLocale);
	}

	/**
	 * Takes and clears the stored answer, then compares both flags and the result code, with the
	 * result text as the failure message.
	 */
	private void assertAnswer(boolean isAdPush, boolean isNightPush, int code) {
		Object[] values = answer.getAndSet(null);
		assertEquals(isAdPush, values[0]);
		assertEquals(isNightPush, values[1]);
		assertEquals(values[2].toString(), code, ((HSPResult) values[2]).getCode());
	}

	/**
	 * Server agreements are keyed by member number and device ID joined with a slash; the pair
	 * reads as ad/night, for example true/false after agreeing to daytime only.
	 */
	private String agreementAtServer() {
		boolean[] agreement = server.agreements.get(MEMBER + "/" + DeviceInfoUtil.getPushUdid(activity));
		return agreement[0] + "/" + agreement[1];
	}

	/** Runs the main looper until a dialog other than previous shows. */
	private static AlertDialog awaitDialog(AlertDialog previous) throws InterruptedException {
		AtomicReference<AlertDialog> shown = new AtomicReference<AlertDialog>();
		// Polls for up to ten seconds, running the looper every 10 ms, since the next dialog
		// appears only after the work posted to the main looper runs.
		long deadline = System.currentTimeMillis() + 10000;
		while (shown.get() == null && System.currentTimeMillis() < deadline) {
			idle();
			AlertDialog latest = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			// A dialog counts only when it is non-null, showing and different from previous; the
			// same dialog as before means the chain hasn't moved on yet.
			shown.set(latest != previous && latest != null && latest.isShowing() ? latest : null);
			Thread.sleep(10);
		}
		return await(shown);
	}

	private static void click(AlertDialog dialog, int which) {
		// Clicks the real button, then runs the looper so the work the click posts, such as
		// showing the next dialog, happens before the caller looks.
		dialog.getButton(which).performClick();
		idle();
	}

	@Test
	public void pushNotificationReachesListenersWhilePushIsOn() {
		final AtomicReference<Map<String, Object>> received = new AtomicReference<Map<String, Object>>();
		HSPMessage.HSPReceivePushNotificationListener listener = new HSPMessage.HSPReceivePushNotificationListener() {
			public void onPushNotificationReceive(Map<String, Object> data) {
				received.set(data);
			}
		};
		Map<String, Object> data = Collections.<String, Object> singletonMap("stage", "3");
		// This first listener removes itself while being called; the listener added after it must
		// still get the data, so removal during delivery doesn't skip the others.
		HSPMessage.addPushNotificationReceiveListener(new HSPMessage.HSPReceivePushNotificationListener() {
			public void onPushNotificationReceive(Map<String, Object> data) {
				HSPMessage.removePushNotificationReceiveListener(this);
			}
		});
		HSPMessage.addPushNotificationReceiveListener(listener);
		try {
			HSPPushManager.getInstance().onPushNotificationReceive(data);
			// Runs the main looper so the delivery completes before the check.
			idle();
			assertEquals(data, received.getAndSet(null));

			// Turning push off reports true, and after that a notification no longer reaches the
			// listener.
			assertTrue(HSPMessage.setPushNotification(false));
			assertFalse(HSPMessage.isEnablePushNotification());
			HSPPushManager.getInstance().onPushNotificationReceive(data);
			idle();
			assertNull(received.get());
		} finally {
			// Removed in finally so a failing assertion doesn't leave the listener registered for
			// later tests.
			HSPMessage.removePushNotificationReceiveListener(listener);
		}
		createCore(HSPConfiguration.ServiceZone.KOREA, false);
		assertFalse(HSPMessage.setPushNotification(true));
	}

	@Test
	public void alertAgreeThenAgreeAtNightStoresBothAndIsNotShownAgain() throws Exception {
		// The push token must be registered before the alert; after a failed registration the
		// alert ends without a dialog, as alertEndsEarlyWhenItCannotAsk shows.
		HSPPushManager.getInstance().onRegistered("token");
		HSPMessage.alertAdPushAgreement(activity, callback);
		AlertDialog first = awaitDialog(null);
		assertEquals(ResourceUtil.getString("hsp.push.ui.alert.msg.firstpush"),
				shadowOf(first).getMessage().toString());
		click(first, DialogInterface.BUTTON_POSITIVE);
		// Agreeing to ad push leads to a second dialog asking about night push.
		AlertDialog night = awaitDialog(first);
		assertEquals(ResourceUtil.getString("hsp.push.ui.alert.msg.nightpush"),
				shadowOf(night).getMessage().toString());
		click(night, DialogInterface.BUTTON_POSITIVE);
		// A third dialog reports the outcome, and the callback stays unanswered until that dialog
		// is closed with its positive button.
		AlertDialog result = awaitDialog(night);
		assertNull(answer.get());
		click(result, DialogInterface.BUTTON_POSITIVE);

		// Code 0 with both flags true, and the server and both preference keys now hold the
		// choices.
		assertAnswer(true, true, 0);
		assertEquals("true/true", agreementAtServer());
		assertTrue(PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY));
		assertTrue(PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY));

		// With a choice stored, a new alert answers at once, without await, with the stored flags
		// and code 8200.
		HSPMessage.alertAdPushAgreement(activity, callback);
		assertAnswer(true, true, 8200);
	}

	@Test
	public void alertDisagreeStoresFalseForBoth() throws Exception {
		HSPPushManager.getInstance().onRegistered("token");
		HSPMessage.alertAdPushAgreement(activity, callback);
		AlertDialog first = awaitDialog(null);
		// Declining the first question is followed by one closing dialog, and both flags end up
		// false, so declining ad push also stores night push off.
		click(first, DialogInterface.BUTTON_NEGATIVE);
		click(awaitDialog(first), DialogInterface.BUTTON_POSITIVE);

		assertAnswer(false, false, 0);
		assertEquals("false/false", agreementAtServer());
	}

	@Test
	public void cancelledAlertSavesNothingAndShowsAgain() throws Exception {
		HSPPushManager.getInstance().onRegistered("token");
		HSPMessage.alertAdPushAgreement(activity, callback);
		AlertDialog first = awaitDialog(null);
		// Cancelling instead of clicking a button answers both flags false with code 16389 and
		// sends nothing to the server.
		first.cancel();
		idle();
		assertAnswer(false, false, 16389);
		assertTrue(server.agreements.isEmpty());

		// Since nothing was stored, a later alert shows a new dialog again.
		HSPMessage.alertAdPushAgreement(activity, callback);
		assertNotSame(first, awaitDialog(first));
	}

	@Test
	public void setAdPushAgreementWaitsForTheTokenThenAnswers() throws Exception {
		// Without a registered token the request waits: neither the callback nor the server hears
		// anything until onRegistered supplies one.
		HSPMessage.setAdPushAgreement(activity, true, false, false, callback);
		idle();
		assertNull(answer.get());
		assertTrue(server.requests.isEmpty());

		// Registering the token releases the waiting request, which then answers with the chosen
		// flags.
		HSPPushManager.getInstance().onRegistered("token");
		await(answer);
		assertAnswer(true, false, 0);
		assertEquals("true/false", agreementAtServer());
		// The pending callback field is cleared once it has been answered.
		assertNull(HSPMessage.mAdPushAgreementCB);
	}

	@Test
	public void getAdPushAgreementAsksTheServerOnceThenReadsPreferences() throws Exception {
		HSPPushManager.getInstance().onRegistered("token");
		// Seeds the server with ad push on and night push off for this member and device.
		server.agreements.put(MEMBER + "/" + DeviceInfoUtil.getPushUdid(activity), new boolean[] { true, false });
		HSPMessage.getAdPushAgreement(callback);
		await(answer);
		assertAnswer(true, false, 0);

		// The second call still succeeds with the server stopped, so after the first answer the
		// values come from preferences.
		server.stop();
		HSPMessage.getAdPushAgreement(callback);
		assertAnswer(true, false, 0);
	}

	@Test
	public void alertEndsEarlyWhenItCannotAsk() {
		// A core created with true as its second argument answers at once with 4105 and no dialog;
		// signing MEMBER in gets past that check.
		createCore(HSPConfiguration.ServiceZone.KOREA, true);
		HSPMessage.alertAdPushAgreement(activity, callback);
		assertAnswer(false, false, 4105);

		HSPCore.getInstance().login(MEMBER);
		// A US locale ends the alert with 8200 even while signed in.
		Locale.setDefault(Locale.US);
		HSPMessage.alertAdPushAgreement(activity, callback);
		assertAnswer(false, false, 8200);

		Locale.setDefault(Locale.KOREA);
		// Back in a Korean locale, a failed push registration also ends it with 8200, and no
		// dialog was shown at any point.
		HSPPushManager.getInstance().onRegistrationFailed();
		HSPMessage.alertAdPushAgreement(activity, callback);
		assertAnswer(false, false, 8200);
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void lastAlertMessageNamesTheDaytimeAgreementOnlyWhenChoicesDiffer() {
		String acceptAgree = ResourceUtil.getString("hsp.push.last.alert.msg.accept.agree");
		// The accept-agree text appears only for ad push on with night push off; (true, true) and
		// (false, false) leave it out.
		assertTrue(HSPMessage.getLastAlertMsg(true, false).contains(acceptAgree));
		assertFalse(HSPMessage.getLastAlertMsg(true, true).contains(acceptAgree));
		assertFalse(HSPMessage.getLastAlertMsg(false, false).contains(acceptAgree));
	}
}
