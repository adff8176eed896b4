/*
 * Exercises delegate management. delegates() opens the Delegate Mgmt fragment from the side menu
 * and waits for its adapter, addForm goes on to the add-delegate activity and dismisses its notice
 * dialog, and fill types the three form fields. Tests compare list rows with the fake server's
 * Delegates list, read through emails(), after adding, removing and validating. One test checks
 * that a relocation choice made with an expired session closes its progress dialog and shows the
 * session alert.
 */
package com.bridalor.mymc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.bridalor.mymc.views.MenuDelegateMgmt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DelegatesTest {

	/** The delegates list, opened from the side menu once the delegates have loaded. */
	private static ListView delegates(HomeMenuActivity home) {
		PlacesHost.menu(home, "Delegate Mgmt");
		// The screen is whatever fragment sits in content_frame, so the menu pick must have
		// replaced it before this lookup.
		MenuDelegateMgmt screen = (MenuDelegateMgmt) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		ListView list = (ListView) screen.getView().findViewById(R.id.listView);
		Host.waitFor(() -> list.getAdapter() != null, 10000);
		return list;
	}

	private static List<String> rows(ListView list) {
		return PlacesHost.rows(list, R.id.textName, R.id.textEmail, R.id.textDelegateType);
	}

	private static List<Object> emails() {
		List<Object> emails = new ArrayList<Object>();
		for (Map<String, Object> delegate : PlacesHost.list("Delegates"))
			emails.add(delegate.get("Email"));
		return emails;
	}

	/** The add-delegate form, opened from the list, past its legal notice. */
	private static AddDelegatesActivity addForm(HomeMenuActivity home) {
		delegates(home);
		home.findViewById(R.id.btnadd).performClick();
		AddDelegatesActivity form = Host.launchNext(3000);
		Dialog notice = ShadowDialog.getLatestDialog();
		// The notice must be closed with Continue before the form is used; the assertion checks it
		// is gone.
		notice.findViewById(R.id.btnContinue).performClick();
		assertFalse(notice.isShowing());
		return form;
	}

	private static void fill(AddDelegatesActivity form, String email, String first, String last) {
		((EditText) form.findViewById(R.id.editTextEmail)).setText(email);
		((EditText) form.findViewById(R.id.editTextFname)).setText(first);
		((EditText) form.findViewById(R.id.editTextLname)).setText(last);
	}

	@Test
	public void delegatesListShowsEachAndATapMailsThem() {
		Host.freshServer();
		ListView list = delegates(PlacesHost.home());
		assertEquals("[Name: Dana Delegate | Email: delegate@example.com | Full Access, Name: Sam Taylor | Email: sam.taylor@example.com | Expenses Only]", rows(list).toString());
		// Rows are built from the adapter by DocsHost.rows, so the second delegate's email view
		// can be tapped without a layout pass; the tap starts a chooser wrapping a send intent.
		DocsHost.rows(list).get(1).findViewById(R.id.textEmail).performClick();
		Intent mail = DocsHost.started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "sam.taylor@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void anAddedDelegateReachesTheServerAndTheList() {
		Host.freshServer();
		HomeMenuActivity home = PlacesHost.home();
		AddDelegatesActivity form = addForm(home);
		fill(form, "jo.park@example.com", "Jo", "Park");
		form.findViewById(R.id.buttonDelegate).performClick();
		assertTrue(Host.waitFor(form::isFinishing, 10000));
		// The new delegate is stored third on the server as FullAccess, since fill sets no type,
		// and the home list shows it as Full Access.
		assertEquals("ExpensesOnly FullAccess", PlacesHost.list("Delegates").get(1).get("DelegateType") + " " + PlacesHost.list("Delegates").get(2).get("DelegateType"));
		assertEquals("[delegate@example.com, sam.taylor@example.com, jo.park@example.com]", emails().toString());
		ListView list = (ListView) home.findViewById(R.id.listView);
		assertEquals("Name: Jo Park | Email: jo.park@example.com | Full Access", rows(list).get(2));
	}

	@Test
	public void aRemovedDelegateLeavesTheListAndTheServer() {
		Host.freshServer();
		ListView list = delegates(PlacesHost.home());
		Host.waitFor(() -> list.getChildCount() > 0, 3000);
		// Removal updates the list at once, while the server list is polled until it drops to one
		// entry.
		list.getChildAt(0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonRemove).performClick();
		assertEquals("[Name: Sam Taylor | Email: sam.taylor@example.com | Expenses Only]", rows(list).toString());
		assertTrue(Host.waitFor(() -> emails().size() == 1, 10000));
		assertEquals("[sam.taylor@example.com]", emails().toString());
	}

	/** Removing a delegate keeps the others, one with no name or email too, for the list's next opening. */
	@Test
	public void aRemovalKeepsTheOtherDelegatesForTheNextOpening() {
		Host.freshServer();
		Host.server().publish(DocsHost.RELOCATION, "Delegates", "{\"DelegateId\": \"703\", \"Email\": null, \"FirstName\": null, \"LastName\": null, \"DelegateType\": \"FullAccess\"}");
		HomeMenuActivity home = PlacesHost.home();
		ListView list = delegates(home);
		shadowOf(list).populateItems();
		// After the row at position 2 is removed, the reopened list holds the nameless delegate
		// with blank text and then Dana, so Sam's was the row at position 2.
		list.getChildAt(2).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonRemove).performClick();
		assertEquals("[ |  | Full Access, Name: Dana Delegate | Email: delegate@example.com | Full Access]", rows(delegates(home)).toString());
	}

	@Test
	public void aDelegateNeedsAValidEmailAndBothNames() {
		Host.freshServer();
		AddDelegatesActivity form = addForm(PlacesHost.home());
		Button send = (Button) form.findViewById(R.id.buttonDelegate);
		assertFalse(send.isEnabled());
		// An address lacking a top-level domain and a last name of only spaces each keep the
		// button disabled. Spaces around a valid address do not, and typing alone sends nothing,
		// so the server still has two delegates.
		fill(form, "jo.park@example", "Jo", "Park");
		assertFalse(send.isEnabled());
		fill(form, "jo.park@example.com", "Jo", "  ");
		assertFalse(send.isEnabled());
		fill(form, " jo.park@example.com ", "Jo", "Park");
		assertTrue(send.isEnabled());
		assertEquals(2, PlacesHost.list("Delegates").size());
	}

	@Test
	public void aFailedRelocationChoiceClosesItsDialog() {
		Host.freshServer();
		RelocationActivity choice = Host.signIn("delegate@example.com", "Delegate2025!");
		// Sessions expire after sign-in, so tapping the first relocation fails: the progress
		// dialog shows, then closes, and the session-expired alert follows.
		Host.server().expireSessions();
		((android.view.ViewGroup) choice.findViewById(R.id.relocationLayout)).getChildAt(0).performClick();
		assertTrue(choice.pDialog.isShowing());
		assertTrue(Host.waitFor(() -> !choice.pDialog.isShowing(), 10000));
		assertEquals("Your session has expired.  You will need to login again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
