package com.bridalor.mymc;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalor.mymc.repo.ORM.DatabaseManager;
import com.bridalor.mymc.repo.ORM.MsgCenterMessageMgr;
import com.bridalor.mymc.repo.ORM.model.MsgCenterMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test steps shared by the documents, messages and surveys tests. */
final class DocsHost {
	static final String RELOCATION = "R-1001";

	private DocsHost() {
	}

	/** The transferee signed in on a fresh server, at home once the first message sync is stored. */
	static HomeMenuActivity home() {
		Host.freshServer();
		HomeMenuActivity home = Host.signIn("transferee@example.com", "Move2025!");
		assertTrue(Host.waitFor(() -> requests("SetMessageStatus").size() == 4, 10000));
		return home;
	}


	/** The message-center list of the home screen, opened with its messages icon unless open. */
	static ListView messageCenter(HomeMenuActivity home) {
		assertTrue(Host.waitFor(() -> home.findViewById(R.id.imgMessagesIcon) != null, 10000));
		if (home.findViewById(R.id.lvMessageCenterList) == null)
			home.findViewById(R.id.imgMessagesIcon).performClick();
		return (ListView) home.findViewById(R.id.lvMessageCenterList);
	}

	/** The unread count on the messages icon, or "" when no badge shows. */
	static String badge(HomeMenuActivity home) {
		ViewGroup icon = (ViewGroup) home.findViewById(R.id.imgMessagesIcon).getParent();
		View badge = icon.getChildAt(icon.getChildCount() - 1);
		return badge instanceof TextView && badge.getVisibility() == View.VISIBLE ? ((TextView) badge).getText().toString() : "";
	}

	/** The stored message-center messages by id. */
	static Map<Integer, MsgCenterMessage> stored() {
		Map<Integer, MsgCenterMessage> stored = new TreeMap<Integer, MsgCenterMessage>();
		for (MsgCenterMessage message : MsgCenterMessageMgr
				.getAllMsgCenterMessages(DatabaseManager.getInstance(RuntimeEnvironment.getApplication())))
			stored.put(message.getMessageId(), message);
		return stored;
	}

	/** The requests the server received whose path holds the text. */
	static List<String> requests(String text) {
		List<String> found = new ArrayList<String>();
		for (String request : Host.server().getRequests())
			if (request.contains(text))
				found.add(request);
		return found;
	}

	/** The transferee's live server list under key. */
	static List<Object> server(String key) {
		return Host.server().list(RELOCATION, key);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> serverMessage(int id) {
		for (Object message : server("MessageCenter/GetMessages"))
			if (String.valueOf(((Map<String, Object>) message).get("MessageId")).equals(String.valueOf(id)))
				return (Map<String, Object>) message;
		return null;
	}

	/** Whether a loading dialog is up. */
	static boolean spinnerUp() {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof ProgressDialog && dialog.isShowing())
				return true;
		return false;
	}

	/** The dialog shown last, once it is up. */
	static Dialog dialog() {
		assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
		return ShadowDialog.getLatestDialog();
	}

	/** Waits for the next activity the app starts and returns its intent. */
	static Intent started() {
		final Intent[] next = new Intent[1];
		assertTrue(Host.waitFor(() -> (next[0] = Host.nextStarted()) != null, 10000));
		return next[0];
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The row views of a list, as its adapter makes them. */
	static List<View> rows(ListView list) {
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(list.getAdapter().getView(i, null, list));
		return rows;
	}

	/** Taps the list row at the position, as a finger does. */
	static void tap(ListView list, int position) {
		list.performItemClick(rows(list).get(position), position, position);
	}
}
