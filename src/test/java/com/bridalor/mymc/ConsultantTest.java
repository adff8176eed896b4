/*
 * Drives the consultant screen under Robolectric. Each test starts a fresh fake server and opens
 * the screen through consultant(), then checks the card text and photo, the taps that start mail,
 * dial and support-call intents, and the add-to-contacts button. The contacts test first swaps the
 * server's consultant record. It then captures inserts in a PlacesHost.Contacts provider
 * registered under the contacts authority, so the saved rows can be read back.
 */
package com.bridalor.mymc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConsultantTest {

	private static MyConsultantActivity consultant() {
		HomeMenuActivity home = PlacesHost.home();
		// The consultant tile is tapped only after Consultant.txt exists in the app's cache
		// directory, so the screen has data to show; the next launched activity is returned as the
		// screen.
		Host.waitFor(() -> new java.io.File(((Sirva) home.getApplication()).getCacheDir(), "Consultant.txt").exists(), 10000);
		home.findViewById(R.id.linearLayoutItemRepWidget).performClick();
		return Host.launchNext(3000);
	}

	@Test
	public void consultantCardShowsThemAndTapsMailOrCallThemOrSupport() {
		Host.freshServer();
		// Telephony is reported present before the screen opens, since the number taps are
		// expected to start dial intents.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		MyConsultantActivity screen = consultant();
		View card = screen.getWindow().getDecorView();
		assertEquals("Morgan Lee|Relocation Consultant|Northwind Moving Co.|O: 312-555-0100|morgan.lee@northwind.example",
				DocsHost.text(card, R.id.textName) + "|" + DocsHost.text(card, R.id.textTitle) + "|" + DocsHost.text(card, R.id.textCompany)
						+ "|" + DocsHost.text(card, R.id.textNumber) + "|" + DocsHost.text(card, R.id.textEmail));
		assertEquals(64, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageView1)).getDrawable()).getBitmap().getWidth());

		screen.findViewById(R.id.textEmail).performClick();
		// The email tap starts a chooser, so the mail intent is read from its EXTRA_INTENT; the
		// number tap below starts the dial intent itself, with no chooser.
		Intent mail = DocsHost.started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "morgan.lee@northwind.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		screen.findViewById(R.id.textNumber).performClick();
		Intent call = DocsHost.started();
		assertEquals(Intent.ACTION_DIAL + " tel:312-555-0100", call.getAction() + " " + call.getDataString());
		screen.findViewById(R.id.supportNumber).performClick();
		assertEquals("tel:15550100199", DocsHost.started().getDataString());
		// After the taps, the test waits for CONSULTANT to be recorded as the last event.
		assertTrue(Host.waitFor(() -> "CONSULTANT".equals(PlacesHost.lastEvent()), 10000));
	}

	@Test
	public void consultantIsSavedToContactsWithTheServersCompanyAndTitleButNotTwice() {
		Host.freshServer();
		// Replaces the server's consultant before the screen loads; Map.of gives an immutable map,
		// so its entries are copied into a LinkedHashMap.
		PlacesHost.relocation().put("Consultant", new java.util.LinkedHashMap<String, Object>(java.util.Map.of(
				"Name", "Avery Stone", "Title", "Move Manager", "Company", "Harbor Relocation", "Phone", "415-555-0142", "Email", "avery@harbor.example")));
		PlacesHost.Contacts contacts = Robolectric.setupContentProvider(PlacesHost.Contacts.class, ContactsContract.AUTHORITY);
		MyConsultantActivity screen = consultant();
		screen.findViewById(R.id.btnAddContact).performClick();
		assertEquals(screen.getString(R.string.toast_contact_save), ShadowToast.getTextOfLatestToast());
		List<String> saved = new ArrayList<String>();
		for (ContentValues row : contacts.rows)
			saved.add(row.getAsString(ContactsContract.Data.MIMETYPE) + "=" + row.getAsString(ContactsContract.Data.DATA1) + "/" + row.getAsString(Organization.TITLE));
		// The first captured insert sets none of the three columns read. The data rows follow in
		// name, phone, email, organization order, and only the organization row carries the
		// server's title.
		assertEquals("[null=null/null, " + StructuredName.CONTENT_ITEM_TYPE + "=Avery Stone/null, " + Phone.CONTENT_ITEM_TYPE + "=415-555-0142/null, "
				+ Email.CONTENT_ITEM_TYPE + "=avery@harbor.example/null, " + Organization.CONTENT_ITEM_TYPE + "=Harbor Relocation/Move Manager]", saved.toString());

		// A second tap with the contact already saved shows the added toast and inserts nothing,
		// so the row count stays at five.
		screen.findViewById(R.id.btnAddContact).performClick();
		assertEquals(screen.getString(R.string.toast_contact_added), ShadowToast.getTextOfLatestToast());
		assertEquals(5, contacts.rows.size());
	}
}
