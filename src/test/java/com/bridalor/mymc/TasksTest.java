/*
 * Tests the tasks list, the task detail pager and the dashboard's task, balance and marketplace
 * tiles by driving the real screens after a sign-in through TasksSteps. openTasks reaches the list
 * through the dashboard tile. taskRows flattens the list adapter into strings so that a whole list
 * is checked in one assertion. tapRow and shownTitle reuse those strings to open a detail and to
 * read which page its horizontal scroller shows. One test publishes a new task on the server and
 * refreshes the dashboard. Another expires the sessions before the personal tasks are opened.
 */
package com.bridalor.mymc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalor.mymc.controls.HorizontalTaskScroller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Tasks by tab and status, their details, and the dashboard's task, balance and marketplace tiles. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

	private static TasksActivity openTasks(HomeMenuActivity home) {
		// Going through the dashboard tile gives the list the intent the dashboard builds, rather
		// than one made up by the test.
		TasksActivity tasks = TasksSteps.tap(home, R.id.linearLayoutItemTasksWidget);
		// The task-type caption becomes visible only after the list has been filled, so waiting on
		// it keeps taskRows from reading an empty adapter.
		TasksSteps.until(() -> tasks.findViewById(R.id.tvTaskTypes).getVisibility() == View.VISIBLE, 5000);
		return tasks;
	}

	/** Section captions as "# caption", tasks as title, date text and "!" when marked overdue. */
	private static List<String> taskRows(TasksActivity tasks) {
		ListView list = (ListView) tasks.findViewById(R.id.lvTasks);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built with a null convertView, so it is inflated fresh and need not be
			// on screen to be read.
			View row = list.getAdapter().getView(i, null, list);
			// A row that is itself a TextView is taken as a section caption. Any other row joins
			// its title and date text, and trim drops the space when the date text is empty.
			rows.add(row instanceof TextView ? "# " + ((TextView) row).getText()
					: (DocsHost.text(row, R.id.lblTaskTitle) + " " + DocsHost.text(row, R.id.lblTaskDueDate)).trim()
							+ (row.findViewById(R.id.imgImportant).getVisibility() == View.VISIBLE ? " !" : ""));
		}
		return rows;
	}

	private static TaskDetailActivity tapRow(TasksActivity tasks, String title) {
		ListView list = (ListView) tasks.findViewById(R.id.lvTasks);
		// The title must be the whole row string that taskRows builds, including any " !". Caption
		// rows count toward the index, so the index equals the adapter position.
		int position = taskRows(tasks).indexOf(title);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return Host.launchNext(2000);
	}

	/** The title on the page the scroller shows. */
	private static String shownTitle(TaskDetailActivity detail) {
		HorizontalTaskScroller scroller = (HorizontalTaskScroller) detail.findViewById(R.id.horizontalScroller);
		ViewGroup pages = (ViewGroup) scroller.getChildAt(0);
		// Pages sit side by side inside the scroller's only child, each as wide as the scroller,
		// so integer division gives the page index: with a width of 480 and scrollX 960, page 2 is
		// shown.
		return DocsHost.text(pages.getChildAt(scroller.getScrollX() / scroller.getWidth()), R.id.lblTaskTitle);
	}

	@Test
	public void listsAllTasksInStatusSectionsByDueDateWithOverdueMark() {
		HomeMenuActivity home = TasksSteps.home();
		TasksActivity tasks = openTasks(home);
		assertEquals("All Tasks", DocsHost.text(tasks, R.id.headerText));
		// Sections come in the order open, pending, completed. Open tasks are in due-date order,
		// and past-due ones end in "!".
		assertEquals(Arrays.asList("# Open Tasks", "Return repayment agreement Due on: 12/01/2024 !",
				"Send lease documents Due on: 01/15/2025 !", "Transfer utilities Due on: 06/30/2030",
				"Home sale listing agreement Due on: 09/01/2030", "# Pending Tasks", "Update W-4 Due on: 05/01/2030",
				"Household goods survey Due on: 07/15/2030", "# Completed Tasks", "Pre-decision counseling call Completed",
				"Register children for school Completed on: 02/10/2025"), taskRows(tasks));

		// An open task with no due date comes after the dated ones, which stay in date order.
		Host.server().publish(DocsHost.RELOCATION, "PersonalTask", "{\"PersonalTaskId\": \"PT-9\", \"TaskTitle\": \"Pack the garage\", \"DueDate\": null, \"TaskStatus\": \"Open\"}");
		// The breadcrumb returns to the dashboard, whose refresh menu item reloads the tasks from
		// the server.
		tasks.findViewById(R.id.breadcrumbText).performClick();
		shadowOf(home).clickMenuItem(R.id.menuRefresh);
		// The dashboard count goes from "And 5 more..." to "And 6 more..." once the published task
		// has arrived, so this wait tells that the refresh has finished.
		TasksSteps.until(() -> DocsHost.text(home, R.id.txtTasksExtra).equals("And 6 more..."), 10000);
		// Only the open section and the next caption are compared, which is enough to show that
		// the undated task comes last and shows "Open" where a date would be.
		assertEquals(Arrays.asList("# Open Tasks", "Return repayment agreement Due on: 12/01/2024 !", "Send lease documents Due on: 01/15/2025 !",
				"Transfer utilities Due on: 06/30/2030", "Home sale listing agreement Due on: 09/01/2030", "Pack the garage Open", "# Pending Tasks"),
				taskRows(openTasks(home)).subList(0, 7));
	}

	@Test
	public void tabsFilterByTypeAndRelocationRowsOpenTheirOwnDetails() {
		TasksActivity tasks = openTasks(TasksSteps.home());
		tasks.findViewById(R.id.linearLayoutTaskTabPersonal).performClick();
		// The personal tab keeps each status section but drops the relocation tasks.
		assertEquals(Arrays.asList("# Open Tasks", "Send lease documents Due on: 01/15/2025 !", "Transfer utilities Due on: 06/30/2030",
				"# Pending Tasks", "Update W-4 Due on: 05/01/2030", "# Completed Tasks",
				"Register children for school Completed on: 02/10/2025"), taskRows(tasks));
		tasks.findViewById(R.id.linearLayoutTaskTabRelocation).performClick();
		assertEquals(Arrays.asList("# Open Tasks", "Return repayment agreement Due on: 12/01/2024 !",
				"Home sale listing agreement Due on: 09/01/2030", "# Pending Tasks", "Household goods survey Due on: 07/15/2030",
				"# Completed Tasks", "Pre-decision counseling call Completed"), taskRows(tasks));
		// The detail counts only the tasks of the current tab, without the captions. The
		// relocation tab has four tasks, and the counseling call is the fourth.
		TaskDetailActivity detail = tapRow(tasks, "Pre-decision counseling call Completed");
		assertEquals("Item 4 of 4", DocsHost.text(detail, R.id.itemNumber));
		assertEquals("Pre-decision counseling call", shownTitle(detail));
		assertEquals("Relocation Tasks", DocsHost.text(detail, R.id.headerText));
	}

	@Test
	public void detailsShowTheTappedTaskAndSwipeToTheNext() {
		TasksActivity tasks = openTasks(TasksSteps.home());
		TaskDetailActivity detail = tapRow(tasks, "Send lease documents Due on: 01/15/2025 !");
		// In the all-tasks tab there are eight tasks, and the lease task is the second. The header
		// still names the task's own type, personal.
		assertEquals("Item 2 of 8", DocsHost.text(detail, R.id.itemNumber));
		assertEquals("Send lease documents", shownTitle(detail));
		assertEquals("Personal Tasks", DocsHost.text(detail, R.id.headerText));
		HorizontalTaskScroller scroller = (HorizontalTaskScroller) detail.findViewById(R.id.horizontalScroller);
		// Page 1 of the scroller's child is the second task, whose milestone row reads as label
		// and value joined by "|".
		assertEquals("Milestone|Lease signed", TasksSteps.texts(((ViewGroup) scroller.getChildAt(0)).getChildAt(1).findViewById(R.id.trMilestoneRow)));

		long start = SystemClock.uptimeMillis();
		float y = scroller.getHeight() / 2f;
		// The drag goes from x 300 to x 100 in 20-pixel steps. Each move is timed 10 ms per pixel
		// from the start, so x 280 lands at 200 ms and x 100 at 2000 ms: a slow leftward swipe.
		scroller.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 300, y, 0));
		for (int x = 280; x >= 100; x -= 20) {
			scroller.dispatchTouchEvent(MotionEvent.obtain(start, start + 2 * (300 - x) * 5, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		scroller.dispatchTouchEvent(MotionEvent.obtain(start, start + 2500, MotionEvent.ACTION_UP, 100, y, 0));
		// Two seconds of looper time let the scroller finish settling on the next page.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		// A fresh layout pass is run so the item number and the shown page are read after the
		// scroller has settled.
		scroller.requestLayout();
		ShadowLooper.idleMainLooper();
		assertEquals("Item 3 of 8", DocsHost.text(detail, R.id.itemNumber));
		assertEquals("Transfer utilities", shownTitle(detail));
	}

	@Test
	public void dashboardShowsNextTasksBalanceAndLockedMarketplace() {
		HomeMenuActivity home = TasksSteps.home();
		View tasks = home.findViewById(R.id.linearLayoutItemTasksWidgetContent);
		// Five of the eight tasks are left over once the tile has shown its rows.
		assertEquals("And 5 more...", DocsHost.text(tasks, R.id.txtTasksExtra));
		String row = TasksSteps.texts(tasks.findViewById(R.id.relLayoutTask1));
		// A tile row reads as title, due or completed date, and a status word, joined by "|".
		assertTrue(row, row.matches(".+\\|(Due on: \\d\\d/\\d\\d/\\d{4}|Completed on: .*)\\|(Todo|Overdue|Pending|Completed)"));
		assertEquals("$15,000.00", DocsHost.text(home.findViewById(R.id.linearLayoutItemAcctSummaryWidget), R.id.txtCurrentBalance));
		View marketplace = home.findViewById(R.id.linearLayoutItemMarketPlaceWidget);
		assertEquals("Opens after your initiation tasks", TasksSteps.texts(marketplace.findViewById(R.id.linearLayoutInActive)));
		marketplace.performClick();
		// While the initiation tasks are open, the marketplace tile starts no screen.
		assertEquals(null, Host.nextStarted());
	}

	@Test
	public void failedRelocationRequestStillShowsThePersonalTasks() {
		// This relocation has no relocation tasks, so only the personal ones are kept on the phone;
		// the screen asks for the others after the session ended.
		HomeMenuActivity home = TasksSteps.home("summary@example.com", "Summary2025!");
		Host.server().expireSessions();
		TasksActivity tasks = TasksSteps.sideMenu(home, "PERSONAL TASKS");
		TasksSteps.until(() -> tasks.findViewById(R.id.tvTaskTypes).getVisibility() == View.VISIBLE, 5000);
		assertEquals("Personal Tasks", DocsHost.text(tasks, R.id.headerText));
		// An empty section still gets a row. It is read through the task-row path, so it has no
		// "#" prefix.
		assertEquals(Arrays.asList("# Open Tasks", "Book movers Due on: 08/01/2030", "# Pending Tasks", "No Tasks Available",
				"# Completed Tasks", "No Tasks Available"), taskRows(tasks));
	}
}
