/*
 * Tests the Services screens opened from the dashboard's Services tile: the list of services and
 * the paged detail screen behind it. Screens are compared as text: list rows through
 * PlacesHost.rows, and detail pages through page, which looks through the pager's child views for
 * the page whose list names the service. One test edits a service's detail elements on the server
 * before opening it, to check that blank data leaves a row out and that an element without a type
 * gets links.
 */
package com.bridalor.mymc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalor.mymc.common.SectionListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	/** The rows of the services list as shown: name | init date | status. */
	private static List<String> rows(ListView list) {
		return PlacesHost.rows(list, R.id.lblServices, R.id.lblInitDate, R.id.lblStatus);
	}

	/** The rows of the detail page that shows this service: "#section" headers and "field data" rows. */
	private static List<String> page(ViewPager pager, String service) {
		// A ViewPager keeps as children only the pages it has created, and their order need not
		// match page positions, so the page is found by its content.
		for (int p = 0; p < pager.getChildCount(); p++) {
			ListView list = (ListView) ((ViewGroup) pager.getChildAt(p)).getChildAt(0);
			SectionListAdapter adapter = (SectionListAdapter) list.getAdapter();
			List<String> rows = new ArrayList<String>();
			for (int i = 0; i < adapter.getCount(); i++) {
				// Section rows become "#name". Other rows become "field data", with " (links)"
				// added when the data view's autoLink mask is Linkify.ALL.
				if (adapter.isSection(i)) {
					rows.add("#" + adapter.getSectionName(i));
				} else {
					View row = adapter.getView(i, null, list);
					TextView data = (TextView) row.findViewById(R.id.txtElementFieldData);
					rows.add(DocsHost.text(row, R.id.txtElementFieldName) + " " + data.getText() + (data.getAutoLinkMask() == Linkify.ALL ? " (links)" : ""));
				}
			}
			// The match is on the exact "Name: <service>" row; if no child page has it, an
			// AssertionError is thrown.
			if (rows.contains("Name: " + service))
				return rows;
		}
		throw new AssertionError("no page shows " + service);
	}

	private static ServicesListActivity services() {
		ServicesListActivity screen = PlacesHost.tile(PlacesHost.home(), R.id.linearLayoutItemServicesWidget);
		ListView list = (ListView) screen.findViewById(R.id.lvServices);
		// Waits for at least one service row, so callers see the loaded list.
		Host.waitFor(() -> list.getAdapter().getCount() > 0, 10000);
		return screen;
	}

	@Test
	public void servicesListShowsEachServiceWithItsDateAndStatus() {
		Host.freshServer();
		ServicesListActivity screen = services();
		assertEquals("[Home Finding | Initiated: 3/1/25 | Status: Active, Household Goods | Initiated: 3/15/25 | Status: Scheduled, "
				+ "Temporary Housing | Initiated: 2/1/25 | Status: Completed]", rows((ListView) screen.findViewById(R.id.lvServices)).toString());
		assertTrue(Host.waitFor(() -> "SERVICES".equals(PlacesHost.lastEvent()), 10000));
	}

	@Test
	public void aServicesDetailsPageThroughEveryService() {
		Host.freshServer();
		ListView list = (ListView) services().findViewById(R.id.lvServices);
		// Tapping row 1, Household Goods, opens the detail screen on page index 1, shown as "2 of
		// 3".
		DocsHost.tap(list, 1);
		ServicesDetailActivity detail = Host.launchNext(3000);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pgrServices);
		Host.waitFor(() -> pager.getAdapter() != null, 10000);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2 of 3", DocsHost.text(detail.getWindow().getDecorView(), R.id.itemNumber));
		assertEquals("[#Service Info, Name: Household Goods, Initiation Date: 03/15/2025, Status: Scheduled, #Shipment, Pack Date: 06/02/2025 (links), "
				+ "Load Date: 06/03/2025 (links), Origin: 2400 Maple Ave, Dallas, TX 75201 (links), Estimated Weight: 9,800 lbs, #Coordinator, Name: Jamie Ortiz, "
				+ "Phone: 214-555-0172 (links)]", page(pager, "Household Goods").toString());
		// setCurrentItem(2, false) jumps without animation, and the 200 ms wait lets the main
		// thread update the page counter.
		pager.setCurrentItem(2, false);
		Host.waitFor(() -> false, 200);
		assertEquals("3 of 3", DocsHost.text(detail.getWindow().getDecorView(), R.id.itemNumber));
		assertEquals("Name: Temporary Housing", page(pager, "Temporary Housing").get(1));
	}

	@Test
	public void detailsDropEmptyElementsAndLinkThoseOfNoType() {
		Host.freshServer();
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> stay = (List<Map<String, Object>>) ((List<Map<String, Object>>) PlacesHost.list("ServicesV2").get(2).get("Detail")).get(0).get("ElementList");
		stay.get(0).remove("ElementType");
		stay.get(1).put("ElementData", "  ");
		ListView list = (ListView) services().findViewById(R.id.lvServices);
		DocsHost.tap(list, 2);
		ViewPager pager = (ViewPager) Host.<ServicesDetailActivity>launchNext(3000).findViewById(R.id.pgrServices);
		Host.waitFor(() -> pager.getAdapter() != null, 10000);
		List<String> rows = page(pager, "Temporary Housing");
		// subList(4) skips the Service Info header and its three fields, leaving only the Stay
		// section.
		assertEquals("[#Stay, Address: 55 E Erie St, Chicago, IL 60611 (links), Nightly Rate: $145.00]", rows.subList(4, rows.size()).toString());
	}
}
