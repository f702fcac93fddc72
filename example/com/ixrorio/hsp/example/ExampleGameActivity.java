package com.ixrorio.hsp.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPResult;

import java.util.List;

/**
 * The library's example: a short game activity that creates HSPCore, signs its member in and uses
 * the messaging calls, logging each result under the tag "ExampleGame".
 */
public class ExampleGameActivity extends Activity {
	static final String TAG = "ExampleGame";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final long memberNo = getIntent().getLongExtra("memberNo", 1);
		HSPCore.createInstance(this, 1, new HSPConfiguration(getIntent().getStringExtra("serverAddress"),
				HSPConfiguration.ServiceZone.KOREA, true));
		HSPCore.getInstance().login(memberNo);

		HSPMessage.addMessageReceiveListener(new HSPMessage.HSPReceiveMessageListener() {
			public void onMessageReceive(HSPMessage message) {
				Log.i(TAG, "received: " + message);
			}
		});
		// A note to oneself: the server pushes it back to this member's listener.
		HSPMessage.sendTextMessage(memberNo, "hello", new HSPMessage.HSPSendTextMessageCB() {
			public void onMessageSend(HSPMessage message, HSPResult result) {
				Log.i(TAG, "sendTextMessage: " + result + " " + message);
				HSPMessage.loadMessagesFromMessageNo(0, 10, new HSPMessage.HSPLoadMessagesCB() {
					public void onMessagesLoad(List<HSPMessage> messages, HSPResult result) {
						Log.i(TAG, "loadMessagesFromMessageNo: " + result + " " + messages);
						HSPMessage.queryNewMessageCount(new HSPMessage.HSPQueryNewMessageCountCB() {
							public void onNewMessageCountReceive(int messageCount, HSPResult result) {
								Log.i(TAG, "queryNewMessageCount: " + result + " " + messageCount);
							}
						});
					}
				});
			}
		});
		HSPMessage.sendPacket(memberNo, 1, new byte[] { 1, 2, 3 }, new HSPMessage.HSPSendPacketCB() {
			public void onPacketSend(HSPResult result) {
				Log.i(TAG, "sendPacket: " + result);
			}
		});
	}
}
