/*
 * Starts the example activity under Robolectric with an intent that carries the server object's
 * address and member number 1001, then polls the log under the activity's tag and prints each
 * message. The run asserts nothing, so a callback that is slow or never arrives shows up only as
 * fewer printed lines. The server is stopped before the run ends.
 */
package com.ixrorio.hsp.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixrorio.hsp.stubs.PlatformServerStandIn;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the example under Robolectric (the Android host here) against the platform stand-in and
 * prints what each call returned: mvn -q test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
	@Test
	public void run() throws Exception {
		PlatformServerStandIn server = new PlatformServerStandIn();
		Intent intent = new Intent().putExtra("serverAddress", server.getAddress()).putExtra("memberNo", 1001L);
		Robolectric.buildActivity(ExampleGameActivity.class, intent).setup();

		List<ShadowLog.LogItem> results = ShadowLog.getLogsForTag(ExampleGameActivity.TAG);
		long deadline = System.currentTimeMillis() + 10000;
		// Five lines are expected: the received message, sendTextMessage,
		// loadMessagesFromMessageNo, queryNewMessageCount and sendPacket. Idling the main looper
		// runs work queued there, and the loop gives up after ten seconds.
		while (results.size() < 5 && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			results = ShadowLog.getLogsForTag(ExampleGameActivity.TAG);
		}
		for (ShadowLog.LogItem item : results) {
			System.out.println(item.msg);
		}
		server.stop();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
