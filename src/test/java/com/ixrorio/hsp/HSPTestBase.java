package com.ixrorio.hsp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixrorio.hsp.stubs.PlatformServerStandIn;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the stand-in, creates HSPCore against it from a game activity and signs MEMBER in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HSPTestBase {
	static final int GAME_NO = 77;
	static final long MEMBER = 1001;
	static final long OTHER = 2002;

	PlatformServerStandIn server;
	Activity activity;

	@Before
	public void startCore() throws Exception {
		server = new PlatformServerStandIn();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		createCore(HSPConfiguration.ServiceZone.KOREA, true);
		HSPCore.getInstance().login(MEMBER);
	}

	@After
	public void stopServer() {
		server.stop();
		idle();
	}

	void createCore(HSPConfiguration.ServiceZone zone, boolean usePush) {
		HSPCore.createInstance(activity, GAME_NO, new HSPConfiguration(server.getAddress(), zone, usePush));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends a text message through HSPMessage and returns the message the callback got. */
	static HSPMessage send(long memberNo, String text) throws InterruptedException {
		final AtomicReference<Object[]> answer = new AtomicReference<Object[]>();
		HSPMessage.sendTextMessage(memberNo, text, new HSPMessage.HSPSendTextMessageCB() {
			public void onMessageSend(HSPMessage message, HSPResult result) {
				answer.set(new Object[] { message, result });
			}
		});
		Object[] sent = await(answer);
		assertTrue(sent[1].toString(), ((HSPResult) sent[1]).isSuccess());
		return (HSPMessage) sent[0];
	}

	/** Runs the main looper until the callback has put its answer, for at most ten seconds. */
	static <T> T await(AtomicReference<T> answer) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (answer.get() == null && System.currentTimeMillis() < deadline) {
			idle();
			Thread.sleep(10);
		}
		idle();
		assertNotNull("no answer in time", answer.get());
		return answer.get();
	}
}
