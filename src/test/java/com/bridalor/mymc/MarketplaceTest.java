/*
 * Robolectric tests that drive the marketplace screens against the test host's server. The helpers
 * chain together: marketplaceHome feeds categories, categories feeds suppliers, and suppliers
 * feeds learnMore. Each step taps a widget or row and then polls, within a time limit, until the
 * next screen's list is ready. The tests follow the two supplier paths (an outside site, or a
 * quote web form whose result travels back to the category list) and check what the server
 * recorded for each. A final test checks that logging out deletes the cached category and supplier
 * files.
 */
package com.bridalor.mymc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.bridalor.mymc.core.CacheManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Marketplace: categories, a category's suppliers, a supplier, and the quote request. */
@RunWith(RobolectricTestRunner.class)
public class MarketplaceTest {

	/**
	 * The delegate's home for transferee@example.com's relocation once the initiation tasks report
	 * their completion (impersonation takes the transferee's Active status), so the marketplace opens.
	 */
	private static HomeMenuActivity marketplaceHome() {
		HomeMenuActivity home = TasksSteps.delegateHome();
		// The click starts the initiation tasks screen, and receiveResult hands home the completed
		// code against the intent that click started, so Host.nextStarted must come after the
		// click.
		home.findViewById(R.id.linearLayoutItemInitTasksWidget).performClick();
		shadowOf(home).receiveResult(Host.nextStarted(), HomeMenuActivity.RESULT_CODE_COMPLETED_PRE_INIT_TASKS, null);
		return home;
	}

	/** The marketplace as a delegate opens it for a relocation whose initiation tasks are done. */
	private static MarketplaceCategoryListActivity categories() {
		MarketplaceCategoryListActivity categories = TasksSteps.tap(marketplaceHome(), R.id.linearLayoutItemMarketPlaceWidget);
		// The list is filled after the activity starts, so this polls for at least one row for up
		// to 5000 ms instead of reading the adapter at once.
		TasksSteps.until(() -> list(categories, R.id.lvMarketplaceList).getAdapter().getCount() > 0, 5000);
		return categories;
	}

	/**
	 * The cast is unchecked: an id naming another widget throws ClassCastException, and an id not
	 * in the layout returns null, so the caller fails instead.
	 */
	private static ListView list(android.app.Activity on, int id) {
		return (ListView) on.findViewById(id);
	}

	private static MarketplaceCategoryDetailActivity suppliers(MarketplaceCategoryListActivity categories, int position) {
		MarketplaceCategoryDetailActivity detail = TasksSteps.tapRow(categories, R.id.lvMarketplaceList, position);
		// This waits only until an adapter is attached, not until it has rows; callers read the
		// rows right after.
		TasksSteps.until(() -> list(detail, R.id.slvVendors).getAdapter() != null, 5000);
		return detail;
	}

	private static MarketplaceSupplierDetailActivity learnMore(MarketplaceCategoryDetailActivity detail, String supplier) {
		ListView vendors = list(detail, R.id.slvVendors);
		// The supplier must match the row text exactly as TasksSteps.rows renders it
		// (name|description|button). A miss gives -1, and getView then fails.
		int row = TasksSteps.rows(vendors).indexOf(supplier);
		// getView with a null convertView builds a fresh row, and clicking its own button is what
		// starts the supplier screen.
		vendors.getAdapter().getView(row, null, vendors).findViewById(R.id.btnSupplierLearnMore).performClick();
		return Host.launchNext(3000);
	}

	@Test
	public void listsCategoriesInAlternatingRowsWithViewAll() {
		ListView rows = list(categories(), R.id.lvMarketplaceList);
		// Two categories come back, and View All is appended as the last row, which is position 2
		// in the later tests.
		assertEquals(Arrays.asList("Moving Services", "Temporary Housing", "View All"), TasksSteps.rows(rows));
		// Rows alternate backgrounds: the even row 0 is white and the odd row 1 is light grey.
		assertEquals(0xFFFFFFFF, ((ColorDrawable) rows.getAdapter().getView(0, null, rows).findViewById(R.id.txtMarketplaceName).getBackground()).getColor());
		assertEquals(0xFFDDDDDD, ((ColorDrawable) rows.getAdapter().getView(1, null, rows).findViewById(R.id.txtMarketplaceName).getBackground()).getColor());
	}

	@Test
	public void aCategoryListsItsChildrensSuppliersAndViewAllListsEvery() {
		MarketplaceCategoryListActivity categories = categories();
		// Category 0 lists each child category as a header row followed by that child's suppliers.
		assertEquals(Arrays.asList("Packing", "Northwind Packing|Full-service packing for any home size.|Learn More", "Storage",
				"SafeStore Units|Climate-controlled storage.|Learn More"), TasksSteps.rows(list(suppliers(categories, 0), R.id.slvVendors)));
		// Position 2, View All, lists every top-level category, each followed by all of its
		// suppliers.
		assertEquals(Arrays.asList("Moving Services", "Northwind Packing|Full-service packing for any home size.|Learn More",
				"SafeStore Units|Climate-controlled storage.|Learn More", "Temporary Housing", "Oak Suites|Furnished apartments downtown.|Learn More"),
				TasksSteps.rows(list(suppliers(categories, 2), R.id.slvVendors)));
	}

	@Test
	public void visitingAThirdPartySiteLogsTheVisitAndOpensTheBrowser() {
		MarketplaceSupplierDetailActivity supplier = learnMore(suppliers(categories(), 0), "SafeStore Units|Climate-controlled storage.|Learn More");
		assertEquals("Visit Supplier Site", DocsHost.text(supplier, R.id.btnRequestQuote));
		assertEquals(View.GONE, supplier.findViewById(R.id.txtLastRequestedQuote).getVisibility());
		// Robolectric's package manager resolves nothing by default, so a browser activity is
		// registered for this exact view intent before the click.
		Intent site = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://www.example.org/safestore/quote"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(supplier.getPackageManager()).addResolveInfoForIntent(site, browser);
		supplier.findViewById(R.id.btnRequestQuote).performClick();
		// Only the data URI is compared; the started intent may carry other fields.
		assertEquals(site.getData(), Host.nextStarted().getData());
		// The visit is logged to the server after the browser starts, so the log is polled for up
		// to 5000 ms.
		TasksSteps.until(() -> Host.server().read("R-1001", "SupplierStatistics") != null, 5000);
		// The first logged entry names S2, the id of the supplier that was visited.
		assertEquals("S2", ((Map<?, ?>) ((List<?>) Host.server().read("R-1001", "SupplierStatistics")).get(0)).get("SupplierId"));
	}

	@Test
	public void aQuoteRequestedInTheWebFormCompletesBackToTheCategories() throws Exception {
		MarketplaceCategoryListActivity categories = categories();
		MarketplaceCategoryDetailActivity category = suppliers(categories, 0);
		MarketplaceSupplierDetailActivity supplier = learnMore(category, "Northwind Packing|Full-service packing for any home size.|Learn More");
		assertEquals("Request a Quote", DocsHost.text(supplier, R.id.btnRequestQuote));
		// The long description keeps its bullet characters and line breaks.
		assertTrue(DocsHost.text(supplier, R.id.txtSupplierLongDesc).contains("\u2022 Free boxes\n\u2022 Insured"));
		MarketplaceRequestQuoteActivity request = TasksSteps.tap(supplier, R.id.btnRequestQuote);
		WebView web = (WebView) request.findViewById(R.id.wvBrowseQuote);
		String token = ((Sirva) request.getApplication()).getUserInfo().getToken();
		// The form loads with the supplier id in the query, and the session token travels as an
		// extra header named "token".
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/LumpSum/RequestQuote?SupplierId=S1"));
		assertEquals(token, shadowOf(web).getLastAdditionalHttpHeaders().get("token"));
		// A mail link on the form is no submission.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:quotes@northwind.example");
		// No activity was started and the request screen stays open.
		assertNull(Host.nextStarted());
		assertFalse(request.isFinishing());

		// The person fills in the server's form and sends it, as the browser does.
		HttpURLConnection post = (HttpURLConnection) new URL(Host.server().getUrl() + "/LumpSum/RequestQuote").openConnection();
		// Redirects are not followed, so the 302 and its Location header reach the test and can be
		// fed to the web view as a browser would.
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		try (OutputStream body = post.getOutputStream()) {
			// The form body carries the same token plus the filled fields, and none of these
			// values needs URL escaping.
			body.write(("token=" + token + "&SupplierId=S1&Name=Dana&Phone=3125550100").getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(302, post.getResponseCode());
		// Loading the redirect target is what makes the app leave the form and start the
		// completion screen.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, post.getHeaderField("Location"));
		MarketplaceRequestQuoteComplete complete = Host.launchNext(3000);
		assertEquals("Thank you - Your request has been successfully submitted.|A Northwind coordinator will call you within one business day.",
				DocsHost.text(complete, R.id.txtSuccessMsg) + "|" + DocsHost.text(complete, R.id.txtNextSteps).trim());
		// The server stored the quote with the name typed into the form.
		assertEquals("Dana", ((Map<?, ?>) ((List<?>) Host.server().read("R-1001", "Quotes")).get(0)).get("Name"));

		// The return button finishes the completion screen. Each returnTo then delivers a finished
		// child's result to its parent in turn, so the completed result climbs back until the
		// category screen itself finishes.
		TasksSteps.press(complete, complete.getString(R.string.marketplace_return));
		TasksSteps.until(complete::isFinishing, 5000);
		ExpenseSteps.returnTo(request, complete);
		ExpenseSteps.returnTo(supplier, request);
		ExpenseSteps.returnTo(category, supplier);
		assertTrue(category.isFinishing());
		// Reopening the same supplier from the still-open category list now shows the last-request
		// line, with today's date in M/d/yyyy.
		MarketplaceSupplierDetailActivity again = learnMore(suppliers(categories, 0), "Northwind Packing|Full-service packing for any home size.|Learn More");
		assertEquals("Your last quote was requested on " + new java.text.SimpleDateFormat("M/d/yyyy").format(new java.util.Date()),
				DocsHost.text(again, R.id.txtLastRequestedQuote));
	}

	@Test
	public void loggingOutForgetsTheMarketplace() {
		HomeMenuActivity home = marketplaceHome();
		// This repeats categories() by hand to keep the home reference needed for logging out.
		MarketplaceCategoryListActivity categories = TasksSteps.tap(home, R.id.linearLayoutItemMarketPlaceWidget);
		TasksSteps.until(() -> list(categories, R.id.lvMarketplaceList).getAdapter().getCount() > 0, 5000);
		// Opening View All fetches suppliers, so both cache files exist before logout.
		suppliers(categories, 2);
		CacheManager cache = CacheManager.GetInstance(home);
		assertTrue(cache.DoesCacheExists("LumpSumCategories", "File") && cache.DoesCacheExists("LumpSumSuppliers", "File"));
		home.findViewById(R.id.linearLayoutItemLogoutWidget).performClick();
		// The logout confirmation is accepted.
		TasksSteps.alert(true);
		assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		// After logout neither cache file remains.
		assertFalse(cache.DoesCacheExists("LumpSumCategories", "File") || cache.DoesCacheExists("LumpSumSuppliers", "File"));
	}
}
