/*
 * Covers the relocation contacts list reached from the dashboard. openContacts signs the
 * transferee in on a fresh server, waits for the loading overlay to go, taps the contacts tile and
 * returns the list once its adapter has rows. Tests read row text, tap the email and phone fields,
 * and pick several recipients on ContactsEmailListActivity. They also walk the long-press menu,
 * whose items and toasts depend on the contact's fields and on the device's phone type and
 * telephony feature. The home field keeps the signed-in activity so tests can refresh it, restart
 * it and read its views later.
 */
package com.bridalor.mymc;

import static com.bridalor.mymc.DocsHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	private Activity home;

	/** Signs in and opens the contacts from the dashboard; the list once it shows the relocation's contacts. */
	private ListView openContacts() {
		Host.freshServer();
		home = Host.signIn("transferee@example.com", "Move2025!");
		Host.waitFor(() -> home.findViewById(R.id.loadStatusOverlay).getVisibility() == View.GONE, 10000);
		// Runs queued main-looper work for a second after the overlay hides, so pending dashboard
		// updates finish before the tile is tapped.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		home.findViewById(R.id.linearLayoutItemContactsWidget).performClick();
		return rows(home);
	}

	private static ListView rows(Activity activity) {
		// A one-element array lets the waiting lambda keep the list it found; the wait holds until
		// the view exists, has an adapter and that adapter has at least one row, and populateItems
		// then lays rows out so getChildAt returns them.
		ListView[] list = new ListView[1];
		assertTrue(Host.waitFor(() -> (list[0] = (ListView) activity.findViewById(R.id.listView)) != null && list[0].getAdapter() != null
				&& list[0].getAdapter().getCount() > 0, 10000));
		shadowOf(list[0]).populateItems();
		return list[0];
	}

	/** The intent the app handed to the chooser it started. */
	private static Intent chosen() {
		// Fails unless the started intent is a chooser; the wrapped intent is the one the chooser
		// would hand on.
		Intent chooser = Host.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void viewTheRelocationContacts() {
		ListView list = openContacts();
		assertEquals(4, list.getAdapter().getCount());
		View pat = list.getChildAt(1);
		// A missing phone shows as N/A rather than an empty field; row 2 shows the same for a
		// missing email.
		assertEquals("Pat Rivera|Email: pat.rivera@lakeshore.example|Phone: N/A|Title: Real Estate Agent|Company: Lakeshore Realty",
				String.join("|", text(pat, R.id.textName), text(pat, R.id.textEmail), text(pat, R.id.textPhone), text(pat, R.id.textTitle), text(pat, R.id.textCompany)));
		assertEquals("Email: N/A", text(list.getChildAt(2), R.id.textEmail));

		shadowOf(home).clickMenuItem(R.id.menuRefresh);
		// The condition never holds, so this call only lets time pass for the refresh; the count
		// must still be 4, so a refresh adds no duplicate rows.
		Host.waitFor(() -> false, 2000);
		assertEquals(4, list.getAdapter().getCount());

		// A contact with no name still shows its other fields.
		Host.server().publish(DocsHost.RELOCATION, "Contacts", "{\"Name\": null, \"CompanyName\": \"Acme\", \"ContactId\": \"C-9\", \"ContactTypeDescription\": \"Mover\","
				+ " \"ContactTypeId\": \"9\", \"EmailAddress\": \"crew@acme.example\", \"Phone\": \"312-555-0199\", \"ServiceTypeDescription\": null, \"ServiceTypeId\": null}");
		shadowOf(home).clickMenuItem(R.id.menuRefresh);
		// The published contact appears at position 0, with an empty name and its type description
		// as the title.
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 5, 5000));
		shadowOf(list).populateItems();
		View crew = list.getChildAt(0);
		assertEquals("|Email: crew@acme.example|Phone: 312-555-0199|Title: Mover|Company: Acme",
				String.join("|", text(crew, R.id.textName), text(crew, R.id.textEmail), text(crew, R.id.textPhone), text(crew, R.id.textTitle), text(crew, R.id.textCompany)));
	}

	@Test
	public void emailOrDialOneContact() {
		View morgan = openContacts().getChildAt(0);
		morgan.findViewById(R.id.textEmail).performClick();
		assertEquals("[morgan.lee@northwind.example]", Arrays.toString(chosen().getStringArrayExtra(Intent.EXTRA_EMAIL)));
		// The phone tap dials only with the telephony feature on; the menu test shows the toast
		// when it is off.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		morgan.findViewById(R.id.textPhone).performClick();
		Intent dial = Host.nextStarted();
		assertEquals(Intent.ACTION_DIAL + " tel:312-555-0100", dial.getAction() + " " + dial.getData());
	}

	@Test
	public void emailSeveralContacts() {
		openContacts();
		home.findViewById(R.id.getEmailContactsButton).performClick();
		ContactsEmailListActivity emailList = Host.launchNext(1000);
		ListView list = (ListView) emailList.findViewById(R.id.lvContacts);
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 4, 5000));
		shadowOf(list).populateItems();
		// Position 0 is not enabled, so the clicks start at 1; rows 1 and 2 give the two addresses
		// checked below.
		assertFalse(list.getAdapter().isEnabled(0));
		shadowOf(list).performItemClick(1);
		shadowOf(list).performItemClick(2);
		emailList.btnNext_Click(null);
		Intent chooser = Host.nextStarted();
		assertEquals("[morgan.lee@northwind.example, pat.rivera@lakeshore.example]", Arrays.toString(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)));

		// Returning RESULT_OK from the chooser finishes the picker. Restarting home must leave its
		// contacts list with four rows, and the breadcrumb then brings back the dashboard tile.
		shadowOf(emailList).receiveResult(chooser, Activity.RESULT_OK, null);
		assertTrue(emailList.isFinishing());
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnRestart(home);
		assertEquals(4, rows(home).getAdapter().getCount());
		home.findViewById(R.id.breadcrumbText).performClick();
		assertTrue(Host.waitFor(() -> home.findViewById(R.id.linearLayoutItemContactsWidget) != null, 1000));
	}

	/** Long-presses the row and picks the item with the title; the titles the menu offered. */
	private static String menu(ListView list, int position, String title) {
		list.getChildAt(position).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		List<String> titles = new ArrayList<String>();
		for (int item = 0; item < menu.getListView().getAdapter().getCount(); item++)
			titles.add(menu.getListView().getAdapter().getItem(item).toString());
		// With a null title the menu is only read; a title the menu does not offer gives index -1
		// to clickOnItem.
		if (title != null)
			shadowOf(menu).clickOnItem(titles.indexOf(title));
		return titles.toString();
	}

	@Test
	public void theContactMenuOffersWhatTheContactAndTheDeviceAllow() {
		ListView list = openContacts();
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// With no phone type the menu omits Call; with GSM it is offered.
		shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		assertEquals("[Email, Email with Others]", menu(list, 0, null));
		shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		// Row 2 has no email, so choosing Email shows a toast instead of starting a chooser.
		assertEquals("[Email, Email with Others, Call]", menu(list, 2, "Email"));
		assertEquals("No email address on file.", ShadowToast.getTextOfLatestToast());
		menu(list, 0, "Email");
		Intent mail = chosen();
		assertEquals("[morgan.lee@northwind.example] Subject", Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)) + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// Row 1 has no phone, so Call gives a toast. With the telephony feature off, even row 0
		// gets a toast and starts nothing; only once it is back on does Call start an intent with
		// the tel URI.
		menu(list, 1, "Call");
		assertEquals("No phone number on file.", ShadowToast.getTextOfLatestToast());
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		menu(list, 0, "Call");
		assertEquals("This device cannot make phone calls.", ShadowToast.getTextOfLatestToast());
		assertNull(Host.nextStarted());
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		menu(list, 0, "Call");
		assertEquals("tel:312-555-0100", Host.nextStarted().getData().toString());

		// Email with Others on row 3 opens the picker with that contact, Taylor Kim, already
		// checked in its row 3.
		menu(list, 3, "Email with Others");
		ContactsEmailListActivity emailList = Host.launchNext(1000);
		ListView recipients = (ListView) emailList.findViewById(R.id.lvContacts);
		assertTrue(Host.waitFor(() -> recipients.getAdapter().getCount() == 4, 5000));
		shadowOf(recipients).populateItems();
		assertEquals("Taylor Kim  true", ((TextView) recipients.getChildAt(3).findViewById(R.id.txtName)).getText() + " "
				+ ((CheckBox) recipients.getChildAt(3).findViewById(R.id.cbxIsSelected)).isChecked());
	}
}
