/*
 * Robolectric tests of the message center. The DocsHost home syncs messages from the test server
 * into local storage, and the home badge counts the stored unread ones. Tapping a list row opens a
 * notification or thread screen, and pushes open notification, survey or thread screens.
 * DocsHost.stored, requests and started read the local store, the logged server calls and the last
 * started intent. Host.waitFor polls because syncs, sends and badge updates land after the
 * triggering call. The failure tests expire the server's sessions so that a send is refused.
 */
package com.bridalor.mymc;

import static com.bridalor.mymc.DocsHost.requests;
import static com.bridalor.mymc.DocsHost.started;
import static com.bridalor.mymc.DocsHost.stored;
import static com.bridalor.mymc.DocsHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * Each row is rendered as "title / detail" so that row can match by prefix and the tests can
	 * match whole entries.
	 */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (View row : DocsHost.rows(list))
			titles.add(text(row, R.id.tvMessageTitle) + " / " + text(row, R.id.tvMessageDetail));
		return titles;
	}

	/** The position of the message with this title in the list. */
	private static int row(ListView list, String title) {
		// This returns the first row whose "title / detail" text starts with the given title.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (titles(list).get(i).startsWith(title))
				return i;
		// No row matched, so the test fails with the missing title as its message.
		throw new AssertionError(title);
	}

	@Test
	public void syncStoresMessagesAndTheIconCountsTheUnread() {
		HomeMenuActivity home = DocsHost.home();
		// The assertion depends on the store's key order, which lists messages by id.
		assertEquals(Arrays.asList(101, 102, 103, 104), new ArrayList<Integer>(stored().keySet()));
		// Message 102 arrives from the server already read.
		assertTrue(stored().get(102).getIsRead());
		// Each message gets a delivered acknowledgement. The survey's carries id 301 with its
		// type, while the notification's carries its own message id.
		assertTrue(requests("SetMessageStatus").contains("GET MessageCenter/SetMessageStatus?id=301&type=MESSAGE_TYPE_SURVEY&actionCode=MSG_DELIVERED"));
		assertTrue(requests("SetMessageStatus").contains("GET MessageCenter/SetMessageStatus?id=104&type=MESSAGE_TYPE_NOTIFICATION&actionCode=MSG_DELIVERED"));
		// The badge shows 3: four stored messages minus the already-read 102.
		assertTrue(Host.waitFor(() -> DocsHost.badge(home).equals("3"), 10000));
	}

	@Test
	public void messagesIconOpensTheMessageCenterList() {
		HomeMenuActivity home = DocsHost.home();
		ListView list = DocsHost.messageCenter(home);
		assertEquals(4, list.getAdapter().getCount());
		assertTrue(titles(list).contains("How is your move going? / Survey"));
		// Opening the list marks message 101 as seen, which is tracked apart from read.
		assertTrue(stored().get(101).getIsSeen());
	}

	@Test
	public void readingANotificationMarksItRead() {
		HomeMenuActivity home = DocsHost.home();
		ListView list = DocsHost.messageCenter(home);
		DocsHost.tap(list, row(list, "Welcome to your relocation"));
		NotificationDetailActivity detail = Host.launch(started());
		assertEquals("Welcome to your relocation", text(detail, R.id.tvMessageTitle));
		assertEquals("Morgan Lee is your consultant. Your tasks and documents are ready.", text(detail, R.id.tvMessageDetail));
		// The detail screen shows the creation date in dashed month-day-year form.
		assertEquals("03-01-2025", text(detail, R.id.tvMessageDtm));
		assertTrue(stored().get(101).getIsRead());
		// Reading 101 lowers the badge from 3 to 2.
		assertTrue(Host.waitFor(() -> DocsHost.badge(home).equals("2"), 10000));
	}

	@Test
	public void sendsANewMessageOnceItHasATitle() {
		HomeMenuActivity home = DocsHost.home();
		DocsHost.messageCenter(home).getRootView().findViewById(R.id.btnSendNewMessage).performClick();
		SendNewMessageActivity send = Host.launch(started());
		((EditText) send.findViewById(R.id.messageBodyEdit)).setText("Please call me about storage.");
		send.findViewById(R.id.btnSendNewMessage).performClick();
		// A send with only a body is refused on the title field. The later request count of 1
		// shows that this refused attempt reached no server.
		assertEquals("Title is required.", ((EditText) send.findViewById(R.id.messageTitleEdit)).getError().toString());
		((EditText) send.findViewById(R.id.messageTitleEdit)).setText("Storage");
		send.findViewById(R.id.btnSendNewMessage).performClick();
		assertTrue(Host.waitFor(send::isFinishing, 10000));
		assertEquals(1, requests("SendNewMessage").size());
		// The server files the new message under id 9000, and the local store keeps it as a
		// thread.
		assertEquals("Storage", DocsHost.serverMessage(9000).get("MessageTitle"));
		assertEquals("MESSAGE_TYPE_THREAD", stored().get(9000).getTypeCode());
	}

	@Test
	public void aFailedNewMessageHidesItsSpinner() {
		HomeMenuActivity home = DocsHost.home();
		DocsHost.messageCenter(home).getRootView().findViewById(R.id.btnSendNewMessage).performClick();
		SendNewMessageActivity send = Host.launch(started());
		((EditText) send.findViewById(R.id.messageTitleEdit)).setText("Storage");
		((EditText) send.findViewById(R.id.messageBodyEdit)).setText("Please call me about storage.");
		// With sessions expired the send is refused. The test waits for the one request and for
		// the spinner to be hidden, and the screen stays open.
		Host.server().expireSessions();
		send.findViewById(R.id.btnSendNewMessage).performClick();
		assertTrue(Host.waitFor(() -> requests("SendNewMessage").size() == 1 && !DocsHost.spinnerUp(), 10000));
		assertFalse(send.isFinishing());
	}

	@Test
	public void viewsAThreadAcknowledgesItAndReplies() {
		HomeMenuActivity home = DocsHost.home();
		ListView list = DocsHost.messageCenter(home);
		DocsHost.tap(list, row(list, "Temporary housing extension"));
		Intent intent = started();
		// A thread row carries two ids: 401 as MESSAGE_ID and the stored message 104 as
		// MESSAGE_CENTER_ID.
		assertEquals(401, intent.getIntExtra("MESSAGE_ID", 0));
		assertEquals(104, intent.getIntExtra("MESSAGE_CENTER_ID", 0));
		SendMessageResponse thread = Host.launch(intent);
		ListView bubbles = (ListView) thread.findViewById(R.id.messagesContainer);
		assertTrue(Host.waitFor(() -> bubbles.getAdapter().getCount() == 2, 10000));
		// Viewing the thread sets the server's acknowledgement time on message 104.
		assertNotNull(DocsHost.serverMessage(104).get("AckDtm"));

		((EditText) thread.findViewById(R.id.messageEdit)).setText("Thank you, that works.");
		thread.findViewById(R.id.chatSendButton).performClick();
		assertTrue(Host.waitFor(() -> bubbles.getAdapter().getCount() == 3, 10000));
		// The reply request names ID 402, which matches neither the 401 nor the 104 extra.
		assertTrue(requests("RespondToMessage").get(0).contains("\"ID\":402"));
		assertEquals("Thank you, that works.", text(DocsHost.rows(bubbles).get(2), R.id.txtMessage));
		// After a successful send the input box is cleared.
		assertEquals("", text(thread, R.id.messageEdit));
	}

	/** Thread reply: a send the server refuses keeps the typed text in the box. */
	@Test
	public void aFailedReplyKeepsItsText() {
		HomeMenuActivity home = DocsHost.home();
		ListView list = DocsHost.messageCenter(home);
		DocsHost.tap(list, row(list, "Temporary housing extension"));
		SendMessageResponse thread = Host.launch(started());
		ListView bubbles = (ListView) thread.findViewById(R.id.messagesContainer);
		assertTrue(Host.waitFor(() -> bubbles.getAdapter().getCount() == 2, 10000));
		((EditText) thread.findViewById(R.id.messageEdit)).setText("Thank you, that works.");
		// With sessions expired the reply is refused, and unlike the success case the box keeps
		// its text.
		Host.server().expireSessions();
		thread.findViewById(R.id.chatSendButton).performClick();
		assertTrue(Host.waitFor(() -> requests("RespondToMessage").size() == 1 && !DocsHost.spinnerUp(), 10000));
		assertEquals("Thank you, that works.", text(thread, R.id.messageEdit));
	}

	@Test
	public void syncAddsNewMessagesDropsRemovedOnesAndKeepsReadOnes() {
		HomeMenuActivity home = DocsHost.home();
		ListView list = DocsHost.messageCenter(home);
		DocsHost.tap(list, row(list, "Welcome to your relocation"));
		// Removing 102 on the server and publishing 105 and 106 sets up a refresh that must both
		// drop and add messages.
		DocsHost.server("MessageCenter/GetMessages").remove(DocsHost.serverMessage(102));
		Host.server().publish(DocsHost.RELOCATION, "MessageCenter/GetMessages", "{\"MessageId\": 105, \"MessageTitle\": \"Movers booked\","
				+ " \"TypeCode\": \"MESSAGE_TYPE_NOTIFICATION\", \"MessageBody\": \"June 2\", \"CreateDtm\": \"04/09/2025 10:00:00\", \"AckDtm\": \"04/09/2025 11:00:00\"}");
		Host.server().publish(DocsHost.RELOCATION, "MessageCenter/GetMessages", "{\"MessageId\": 106, \"MessageTitle\": \"Keys ready\","
				+ " \"TypeCode\": \"MESSAGE_TYPE_NOTIFICATION\", \"MessageBody\": \"At the office\", \"CreateDtm\": \"04/10/2025 10:00:00\"}");
		shadowOf(home).clickMenuItem(R.id.menuRefresh);
		assertTrue(Host.waitFor(() -> stored().containsKey(106), 10000));
		// After the refresh 102 is gone, and the new 105 and 106 are stored alongside the ones
		// kept.
		assertEquals(Arrays.asList(101, 103, 104, 105, 106), new ArrayList<Integer>(stored().keySet()));
		assertTrue(stored().get(101).getIsRead());
		// Message 105 was published with an acknowledgement time and is stored read; 106 has none
		// and stays unread.
		assertTrue(stored().get(105).getIsRead());
		assertFalse(stored().get(106).getIsRead());
		// This counts every status call across the first sync, the read of 101 and the refresh.
		assertEquals(6, requests("SetMessageStatus").size());
	}

	@Test
	public void pushOpensTheScreenOfItsType() {
		HomeMenuActivity home = DocsHost.home();
		Host.server().publish(DocsHost.RELOCATION, "MessageCenter/GetMessages", "{\"MessageId\": 105, \"MessageTitle\": \"Movers booked\","
				+ " \"TypeCode\": \"MESSAGE_TYPE_NOTIFICATION\", \"MessageBody\": \"June 2\", \"CreateDtm\": \"04/09/2025 10:00:00\"}");
		// Message 105 exists on the server but is not stored yet.
		push("MESSAGE_TYPE_NOTIFICATION", "105", null);
		Intent intent = started();
		assertTrue(intent.getBooleanExtra(NotificationDetailActivity.EXTRA_NOTIFICATIONDETAILACTIVITY_IS_OPENED_FROM_NOTIFICATION_KEY, false));
		// Not stored yet: the screen fetches it, then shows it.
		NotificationDetailActivity detail = Host.launch(intent);
		assertTrue(Host.waitFor(() -> text(detail, R.id.tvMessageTitle).equals("Movers booked"), 10000));
		assertTrue(stored().get(105).getIsRead());

		// A survey push needs only the related id, which becomes SURVEY_ID.
		push("MESSAGE_TYPE_SURVEY", null, "301");
		intent = started();
		assertEquals(SurveyActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(301, intent.getIntExtra("SURVEY_ID", 0));
		// A thread push maps MId to MESSAGE_CENTER_ID and RId to MESSAGE_ID.
		push("MESSAGE_TYPE_THREAD", "104", "401");
		intent = started();
		assertEquals(SendMessageResponse.class.getName(), intent.getComponent().getClassName());
		assertEquals(104, intent.getIntExtra("MESSAGE_CENTER_ID", 0));
		assertEquals(401, intent.getIntExtra("MESSAGE_ID", 0));
		// A thread push without MId, and a push of an unknown type, start nothing.
		push("MESSAGE_TYPE_THREAD", null, "401");
		push("MESSAGE_TYPE_OTHER", "104", "401");
		// waitFor with a false condition just waits 200 ms, giving those two pushes time to act
		// before checking that nothing started.
		Host.waitFor(() -> false, 200);
		assertNull(Host.nextStarted());
	}

	/** A push as it reaches the phone: an intent with the type and ids as text. */
	private static void push(String type, String messageId, String relatedId) {
		// The push is a C2DM receive broadcast in the app's package category, with the type and
		// both ids as string extras under short keys.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.bridalor.mymc").putExtra("TyCd", type);
		if (messageId != null)
			push.putExtra("MId", messageId);
		if (relatedId != null)
			push.putExtra("RId", relatedId);
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		// A fixed 100 ms pause gives the broadcast time to be handled before the caller reads
		// started().
		Host.waitFor(() -> false, 100);
	}
}
