/*
 * Tests the My Documents screen and file downloads for a transferee signed in through
 * DocsHost.home. open waits for the dashboard's policy count, taps the documents tile, launches
 * the started intent and waits until no spinner shows and the list has rows. titles reads row text
 * from adapter-built views, and confirm answers the alert layout's Yes once its message matches.
 * Tests cover tab switching and link rows that start a browser intent. They also cover policy and
 * resource downloads, counted through the server's DocumentData requests, the empty state after
 * failed calls, and the open-file prompt after a download.
 */
package com.bridalor.mymc;

import static com.bridalor.mymc.DocsHost.dialog;
import static com.bridalor.mymc.DocsHost.requests;
import static com.bridalor.mymc.DocsHost.started;
import static com.bridalor.mymc.DocsHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalor.data.LumpSumSupplier;
import com.bridalor.mymc.common.FileSystemHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

	/** Opens My Documents from its dashboard tile and waits for its list. */
	private static MyDocuments open(HomeMenuActivity home) {
		// The tile is tapped only once the dashboard's policy count reads 2.
		assertTrue(Host.waitFor(() -> text(home, R.id.txtMyDocumentsPolicyCnt).equals("2"), 10000));
		home.findViewById(R.id.linearLayoutItemDocsWidget).performClick();
		MyDocuments docs = Host.launch(started());
		assertTrue(Host.waitFor(() -> !DocsHost.spinnerUp() && list(docs).getAdapter().getCount() > 0, 10000));
		return docs;
	}

	private static ListView list(MyDocuments docs) {
		return (ListView) docs.findViewById(R.id.lvDocuments);
	}

	private static List<String> titles(MyDocuments docs) {
		List<String> titles = new ArrayList<String>();
		for (View row : DocsHost.rows(list(docs)))
			titles.add(text(row, R.id.tvDocumentItem));
		return titles;
	}

	/** Answers a dialog of the alert layout with its Yes button once it shows the text. */
	private static void confirm(MyDocuments docs, int message) {
		Dialog alert = dialog();
		assertEquals(docs.getString(message), text(alert.getWindow().getDecorView(), R.id.textMessage));
		alert.findViewById(R.id.btnpositive).performClick();
	}

	@Test
	public void dashboardCountsEachKindOfDocument() {
		HomeMenuActivity home = DocsHost.home();
		assertTrue(Host.waitFor(() -> text(home, R.id.txtMyDocumentsPolicyCnt).equals("2"), 10000));
		// The resource of type PolicyDocument is the policy itself and is not counted twice.
		assertEquals("2", text(home, R.id.txtMyDocumentsResourceCnt));
		assertEquals("2", text(home, R.id.txtMyDocumentsResearchCnt));
	}

	@Test
	public void browsesPoliciesResourcesAndResearchInTabs() {
		MyDocuments docs = open(DocsHost.home());
		// Policies show first; each tab click swaps the list to that kind's two titles.
		assertEquals(Arrays.asList("Relocation Policy 2025", "Expense Allowance Table"), titles(docs));
		docs.findViewById(R.id.linearLayoutResources).performClick();
		assertEquals(Arrays.asList("Chicago Area Guide", "Moving Day Checklist"), titles(docs));
		docs.findViewById(R.id.linearLayoutResearch).performClick();
		assertEquals(Arrays.asList("Cost of living comparison", "School ratings"), titles(docs));
	}

	@Test
	public void opensLinksAndDownloadsAPolicyBeforeOpeningIt() throws Exception {
		MyDocuments docs = open(DocsHost.home());
		docs.findViewById(R.id.linearLayoutResearch).performClick();
		DocsHost.tap(list(docs), 0);
		// A research row with a link starts an intent for its URL rather than a download.
		assertEquals("https://www.example.org/cost-of-living?from=Dallas&to=Chicago", started().getDataString());

		docs.findViewById(R.id.linearLayoutPolicies).performClick();
		// Last year's policy on the phone is not this one.
		new File(((Sirva) docs.getApplication()).fileDir, "RelocationPolicy.pdf").createNewFile();
		DocsHost.tap(list(docs), 0);
		// Two prompts come in order: one to download, answered Yes, then, once one DocumentData
		// request has been made, one to view.
		confirm(docs, R.string.alert_PDFData);
		assertTrue(Host.waitFor(() -> requests("DocumentData").size() == 1, 10000));
		confirm(docs, R.string.alert_PDFView);
		Intent view = started();
		assertEquals("com.bridalor.mymc.com.bridalor.mymc.core.GenericFileProvider", view.getData().getAuthority());
		assertEquals("application/pdf", view.getType());
		File file = new File(((Sirva) docs.getApplication()).fileDir, "RelocationPolicy2025.pdf");
		// ISO-8859-1 maps each byte to one character, so the check sees the file's first bytes as
		// the PDF header.
		assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF"));

		// On the phone now: it opens at once, through the FileProvider.
		DocsHost.tap(list(docs), 0);
		// The URI matches the first view's and the DocumentData count stays at 1, so no second
		// download was made.
		assertEquals(view.getData(), started().getData());
		assertEquals(1, requests("DocumentData").size());
	}

	@Test
	public void downloadsAResourceAsAResource() throws Exception {
		MyDocuments docs = open(DocsHost.home());
		docs.findViewById(R.id.linearLayoutResources).performClick();
		DocsHost.tap(list(docs), 1);
		// Row 1 is a link and opens its URL; row 0 is downloaded.
		assertEquals("https://www.example.org/moving-checklist", started().getDataString());
		// Another resource whose name holds this title is not this one.
		new File(((Sirva) docs.getApplication()).fileDir, "ChicagoAreaGuideMap.pdf").createNewFile();
		DocsHost.tap(list(docs), 0);
		confirm(docs, R.string.alert_PDFData);
		assertTrue(Host.waitFor(() -> requests("DocumentData").size() == 1, 10000));
		// The request for a resource carries documentType=Document, and reopening the file gives a
		// content URI with read permission granted.
		assertTrue(requests("DocumentData").get(0).contains("documentType=Document"));
		confirm(docs, R.string.alert_PDFView);
		assertEquals("application/pdf", started().getType());
		DocsHost.tap(list(docs), 0);
		Intent again = started();
		assertEquals("content", again.getData().getScheme());
		assertTrue((again.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void failedCallsEndTheSpinnerAndShowNoDocumentsWithGreyTabs() {
		HomeMenuActivity home = DocsHost.home();
		assertTrue(Host.waitFor(() -> text(home, R.id.txtMyDocumentsPolicyCnt).equals("2"), 10000));
		// Deleting the three cache files and expiring sessions make the screen call the server and
		// fail. It then shows one No Documents found row and disables all three tabs.
		for (String cache : new String[] { "policy", "research", "resources" })
			new File(((Sirva) home.getApplication()).getCacheDir(), cache + ".txt").delete();
		Host.server().expireSessions();
		home.findViewById(R.id.linearLayoutItemDocsWidget).performClick();
		MyDocuments docs = Host.launch(started());
		assertTrue(Host.waitFor(() -> !DocsHost.spinnerUp(), 10000));
		assertEquals(Arrays.asList("No Documents found."), titles(docs));
		assertFalse(docs.findViewById(R.id.linearLayoutPolicies).isEnabled());
		assertFalse(docs.findViewById(R.id.linearLayoutResources).isEnabled());
		assertFalse(docs.findViewById(R.id.linearLayoutResearch).isEnabled());
	}
	@Test
	public void aFinishedDownloadOffersToOpenTheFile() {
		HomeMenuActivity home = DocsHost.home();
		// Finished while a side-menu screen is in front, it asks there.
		FileSystemHelper.DownloadFileFromUrl(home, Host.server().getUrl() + "/Privacy_Policy.pdf", null);
		AlertDialog onHome = (AlertDialog) dialog();
		assertEquals("The file Privacy_Policy.pdf has finished downloading. Would you like open it?", shadowOf(onHome).getMessage().toString());
		onHome.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The supplier's long description links to the same PDF; clicking the first clickable span
		// in the description starts that download.
		LumpSumSupplier supplier = new LumpSumSupplier();
		supplier.setSupplierName("Northwind Packing");
		supplier.setLogoUrl(Host.server().getUrl() + "/images/northwind.png");
		supplier.setLongDescription("<p>See our <a href=\"" + Host.server().getUrl() + "/Privacy_Policy.pdf\">privacy policy</a>.</p>");
		supplier.setRequestQuoteType("Internal");
		MarketplaceSupplierDetailActivity detail = Host.launch(new Intent(home, MarketplaceSupplierDetailActivity.class)
				.putExtra(MarketplaceSupplierDetailActivity.EXTRA_MARKETPLACE_SUPPLIER_ITEM_KEY, supplier));
		TextView description = (TextView) detail.findViewById(R.id.txtSupplierLongDesc);
		((Spanned) description.getText()).getSpans(0, description.length(), ClickableSpan.class)[0].onClick(description);
		AlertDialog prompt = (AlertDialog) dialog();
		assertEquals("The file Privacy_Policy.pdf has finished downloading. Would you like open it?", shadowOf(prompt).getMessage().toString());
		// Accepting the prompt opens the file as a PDF through a content URI.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent view = started();
		assertEquals("content", view.getData().getScheme());
		assertEquals("application/pdf", view.getType());
	}
}
