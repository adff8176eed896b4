/*
 * Shows the signed-in user's expense reports in a sectioned list, with summary counts and a total,
 * an add button whose visibility depends on the user's role and configuration status, and links to
 * the edit and help screens. Report groups come from ExpenseUtils.getExpenseReports into
 * expenseReportGroups. GetSectionItems flattens them into SectionListItems, which
 * ExpenseReportArrayAdapter renders inside a SectionListAdapter. The list is rebuilt in onCreate,
 * when the expenses-completed local broadcast arrives, and when a screen started with request code
 * 1 returns. The broadcast receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.bridalor.mymc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bridalor.data.ExpenseReportDetail;
import com.bridalor.data.ExpenseReportGroup;
import com.bridalor.data.ExpenseReportLineItemDetail;
import com.bridalor.mymc.common.SectionListAdapter;
import com.bridalor.mymc.common.SectionListItem;
import com.bridalor.mymc.common.SectionListView;
import com.bridalor.mymc.core.UIEntityManager;
import com.bridalor.mymc.uiEntityModels.UIExpenseEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExpensesActivity extends MainActivity {

    private ListView expensesListView;

    private SectionListView expenseSectionListView;
    /**
     * Both adapters are replaced with new instances each time the list is rebuilt, never updated
     * in place.
     */
    private SectionListAdapter sectionAdapter;
    private ExpenseReportArrayAdapter expenseReportArrayAdapter;

    /**
     * Replaced on each refresh by getExpenseReports(). GetSectionItems reads it, and it may be
     * null.
     */
    private List<ExpenseReportGroup> expenseReportGroups = new ArrayList<ExpenseReportGroup>();
    private List<ExpenseReportDetail> expenseReportList = new ArrayList<ExpenseReportDetail>();

    private ExpenseReportsAdapter expenseReportsAdapter;

    private Dialog dialogAlert;
    /**
     * Built once in onCreate and shown only when the first load finds no groups.
     */
    AlertDialog.Builder builder;

    private Button btnAddExpenseReport;

    private TextView txtAddNewReportMsg;


    /**
     * The application object cast to Sirva. It supplies user info, the expense data and the entity
     * manager used throughout the screen.
     */
    private Sirva appState;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.expenses);

        appState = ((Sirva) getApplicationContext());
        appState.RecordApplicationAppFeature("NEWEXP");


        super.ApplyHeaderText("Expenses");
        // The action string here must match the one checked in onReceive. The matching unregister
        // is in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("com.bridalor.mymc.broadcast.SERVICE_REQUEST_EXPENSES_COMPLETED"));

        expenseSectionListView = (SectionListView) findViewById(R.id.expenseSectionListView);
        txtAddNewReportMsg = (TextView) findViewById(R.id.txtAddNewReportMsg);

        btnAddExpenseReport = (Button) findViewById(R.id.btnAddNewReport);

        btnAddExpenseReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: Add sends reportId -9999, reportPos -1 and reportCount -1. -9999 is the
                // same value getView writes into a row's tag before a report id is known.
                int rptId = -9999;
                int rptCount = -1;
                int rptPos = -1;

                editExpenseReport(expenseSectionListView, rptId, rptCount, rptPos);

            }
        });


        expenseReportGroups = getExpenseReports();

        builder=new AlertDialog.Builder(this);
        builder.setMessage("There are no expense reports on file.");

        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                dialog.cancel();
            }
        });
        // A null result and an empty list both show the message. An empty but non-null list still
        // gets an adapter below.
        if ((expenseReportGroups == null) || (expenseReportGroups.size() == 0)) {

            builder.show();
        }

        // With null groups the list view is left without an adapter until a later refresh supplies
        // data.
        if (expenseReportGroups != null) {
            List<SectionListItem> items = GetSectionItems();

            expenseReportArrayAdapter = new ExpenseReportArrayAdapter(ExpensesActivity.this, R.layout.services_detail_section_list_item, items);
            sectionAdapter = new SectionListAdapter(getLayoutInflater(), expenseReportArrayAdapter);

            expenseSectionListView.setAdapter(sectionAdapter);
        }

        TextView breadcrumbText = (TextView) findViewById(R.id.breadcrumbText);
        breadcrumbText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                finish();
            }
        });

        ImageView ExpenseHelpIcon = (ImageView) findViewById(R.id.expensesHelpIcon);
        ExpenseHelpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent expenseHelpIntent = new Intent(ExpensesActivity.this, ExpenseHelpActivity.class);
                boolean isGlobal = true;
                // Only an acknowledgement type equal to "global", ignoring case, keeps isGlobal
                // true. The help screen is started with request code 1, so returning from it also
                // rebuilds the list in onActivityResult.
                if (!appState.getUserInfo().getTransfereeAcknowledgementType().toLowerCase().equals("global"))
                    isGlobal = false;
                expenseHelpIntent.putExtra("isGlobal", isGlobal);

                startActivityForResult(expenseHelpIntent, 1);
            }
        });

        // Runs after the list is built. It sets the add controls' visibility and fills the summary
        // box.
        setupUserExpenseAccess();

        return;
    }

    /**
     * Decides button and message visibility from role and status, case-insensitively. VIEW_DETAILS
     * hides both. ADD_EDIT with TRANSFEREE_PENDING shows only the message. ADD_EDIT with
     * CONFIGURED shows only the button. Any other role or status hides both. ADD_EDIT with
     * CLIENT_PENDING first shows the message, then the check below hides it again.
     */
    private void setupUserExpenseAccess() {
        if (appState.getUserInfo().getExpensesAccessRole().equalsIgnoreCase("VIEW_DETAILS")) {
            btnAddExpenseReport.setVisibility(View.GONE);
            txtAddNewReportMsg.setVisibility(View.GONE);
        }
        else if (appState.getUserInfo().getExpensesAccessRole().equalsIgnoreCase("ADD_EDIT") &&
                (appState.getUserInfo().getExpensesConfigurationStatus().equalsIgnoreCase("CLIENT_PENDING") || appState.getUserInfo().getExpensesConfigurationStatus().equalsIgnoreCase("TRANSFEREE_PENDING"))) {
            btnAddExpenseReport.setVisibility(View.GONE);
            txtAddNewReportMsg.setVisibility(View.VISIBLE);
        }
        else if (appState.getUserInfo().getExpensesAccessRole().equalsIgnoreCase("ADD_EDIT") &&
                appState.getUserInfo().getExpensesConfigurationStatus().equalsIgnoreCase("CONFIGURED")) {
            btnAddExpenseReport.setVisibility(View.VISIBLE);
            txtAddNewReportMsg.setVisibility(View.GONE);
        }
        else {
            btnAddExpenseReport.setVisibility(View.GONE);
            txtAddNewReportMsg.setVisibility(View.GONE);
        }

        // This test uses case-sensitive equals, so only the exact text CLIENT_PENDING hides the
        // message here.
        if (appState.getUserInfo().getExpensesConfigurationStatus().equals("CLIENT_PENDING")) {
            txtAddNewReportMsg.setVisibility(View.GONE);
        }


        LinearLayout content = (LinearLayout) findViewById(R.id.expenseDataSummarySection);

        UIEntityManager sharedEntityManager = UIEntityManager.GetInstance(appState);
        // When the entity manager has no ExpenseSummary entity, the whole summary box is left
        // unchanged.
        UIExpenseEntity entityExpenses = (UIExpenseEntity) sharedEntityManager.GetEntity("ExpenseSummary");

        if (entityExpenses != null) {

            ((TextView) content.findViewById(R.id.expenseDataSummaryPendingCnt)).setText(String.valueOf(entityExpenses.getPendingCnt()));
            ((TextView) content.findViewById(R.id.expenseDataSummarySubmittedCnt)).setText(String.valueOf(entityExpenses.getSubmittedCnt()));
            ((TextView) content.findViewById(R.id.expenseDataSummaryPaidCnt)).setText(String.valueOf(entityExpenses.getPaidCnt()));

            double expenseSummaryTotal = 0;

            // A fresh copy of the groups, separate from the expenseReportGroups field.
            List<ExpenseReportGroup> expenseReportGroups2 = ExpenseUtils.getExpenseReports(appState);

            // Drafts are excluded from the summary total.
            if (expenseReportGroups2 != null && expenseReportGroups2.size() > 0) {
                for (int i = 0; i < expenseReportGroups2.size(); i++) {
                    // Each group's subhead must be numeric text, or parseDouble throws. Example:
                    // Submitted "120.50", Paid "79.50" and Draft "30" give 200.0, shown as
                    // "200.00". With the grouping format, 1234.5 would show as "1,234.50".
                    if (!"draft".equalsIgnoreCase(expenseReportGroups2.get(i).getSectionName()))
                        expenseSummaryTotal = expenseSummaryTotal + Double.parseDouble(expenseReportGroups2.get(i).getSectionSubhead());
                }
            }

            ((TextView) content.findViewById(R.id.expenseDataSummaryTotal)).setText(String.format("%,.2f", expenseSummaryTotal));

        }
    }

    /**
     * Inflates the menu and then hides every item. Returning true keeps the menu, which is now
     * empty.
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.actionbar_menu_gone, menu);

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(false);
        }

        return true;
    }

    /**
     * Passes the item to the superclass, but always reports it as unhandled by returning false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        item.getItemId();

        super.onOptionsItemSelected(item);
        return false;
    }

    @Override
    protected void onDestroy() {
        // Unregister since the activity is about to be closed.
        super.onDestroy();

        // The anonymous receiver holds a reference to this activity. Without this call the
        // broadcast manager would keep that reference after the activity closes.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

    }

    /**
     * Unlike the refresh in onActivityResult, this path also reruns setupUserExpenseAccess, so the
     * summary counts and total are refreshed too.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.bridalor.mymc.broadcast.SERVICE_REQUEST_EXPENSES_COMPLETED")) {
                // The data is fetched on the thread that delivers the broadcast. Only the adapter
                // rebuild is posted to the UI thread.
                expenseReportGroups = getExpenseReports();

                //  Make sure the UI changes are done on the main UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {

                        List<SectionListItem> items = GetSectionItems();

                        expenseReportArrayAdapter = new ExpenseReportArrayAdapter(ExpensesActivity.this, R.layout.services_detail_section_list_item, items);
                        sectionAdapter = new SectionListAdapter(getLayoutInflater(), expenseReportArrayAdapter);

                        expenseSectionListView.setAdapter(sectionAdapter);

                        setupUserExpenseAccess();
                    }
                });
            }


        }
    };

    /**
     * Back closes the screen and returns true to consume the key. Every other key goes to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retVal;

        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                finish();
                retVal = true;
                break;
            }
            default: {

                retVal = super.onKeyDown(keyCode, event);
                break;
            }
        }
        return (retVal);

    }

    /**
     * Request code 1 is used by both edit launches and the help launch. resultCode and data are
     * not read in either case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        switch(requestCode){
            case 1:
            {
                // This rebuilds the list only. The summary box keeps its values until the next
                // broadcast or a new onCreate.
                expenseReportGroups = getExpenseReports();
                //  Make sure the UI changes are done on the main UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {

                        List<SectionListItem> items = GetSectionItems();

                        expenseReportArrayAdapter = new ExpenseReportArrayAdapter(ExpensesActivity.this, R.layout.services_detail_section_list_item, items);
                        sectionAdapter = new SectionListAdapter(getLayoutInflater(), expenseReportArrayAdapter);

                        expenseSectionListView.setAdapter(sectionAdapter);
                    }
                });
            }break;
            case 0:
            {
                // Either static HomeActivity flag closes this screen. When both are false the
                // screen stays open.
                if (HomeActivity.sessionFlag){
                    ExpensesActivity.this.finish();
                }
                if (HomeActivity.homeFlag){
                    ExpensesActivity.this.finish();
                }
            }break;
        }
    }

    /**
     * Uses request code 1 so that returning from the edit screen triggers a list rebuild. The view
     * argument is not read.
     */
    public void editExpenseReport(View view, int reportId, int reportCount, int reportPos) {

        Intent editExpenseReportIntent = new Intent(this, EditExpenseReportActivity.class);
        editExpenseReportIntent.putExtra("reportId", reportId);
        editExpenseReportIntent.putExtra("reportPos", reportPos);
        editExpenseReportIntent.putExtra("reportCount", reportCount);
        startActivityForResult(editExpenseReportIntent, 1);

    }

    /**
     * May return null, and every caller here checks for that before using the result.
     */
    public List<ExpenseReportGroup> getExpenseReports() {

        return ExpenseUtils.getExpenseReports(appState);
    }



    /**
     * This flattens the groups into one item per report. Each item carries its group's name and
     * subhead. A group with no reports still yields one item with a null report, so the section is
     * not lost. Example: Draft with 2 reports and Paid with none gives 3 items.
     * A null expenseReportGroups gives an empty list.
     */
    private List<SectionListItem> GetSectionItems()
    {
        List<SectionListItem> retval = new ArrayList<SectionListItem>();
        if (expenseReportGroups == null)
            return retval;

        for(ExpenseReportGroup grp : expenseReportGroups)
        {
            // If we have no data, we still need a placeholder for this section.
            if (grp.getElementList().size() == 0)
            {
                SectionListItem sli = new SectionListItem(null, grp.getSectionName(), grp.getSectionSubhead());
                retval.add(sli);
            }
            else
            {
                for(ExpenseReportDetail rpt : grp.getElementList())
                {
                    SectionListItem sli = new SectionListItem(rpt, grp.getSectionName(), grp.getSectionSubhead());

                    retval.add(sli);
                }
            }
        }
        return retval;
    }

    /**
     * Renders report rows for the section list, keeping its own reference to the items it was
     * given. Items whose report is null become hidden rows.
     */
    private class ExpenseReportArrayAdapter extends ArrayAdapter<SectionListItem>
    {
        private final List<SectionListItem> items;

        public ExpenseReportArrayAdapter(Context context, int textViewResourceId, List<SectionListItem> objects)
        {
            super(context, textViewResourceId, objects);
            items = objects;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public SectionListItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids come from each item's hashCode, not from its position.
            return items.get(position).hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View v = convertView;

            if (v == null)
            {
                // Inflates a new expenses_row only when no recycled view is offered. Otherwise the
                // old view is reused and reset below.
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.expenses_row, parent, false);

            }

            // A recycled view may have been a hidden one-pixel placeholder. Resetting visibility
            // and height here stops a real report from inheriting that state.
            v.setVisibility(View.VISIBLE);
            v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            TextView lblField = (TextView) v.findViewById(R.id.textName);
            // The default tag keeps a recycled row from carrying the previous report's id.
            lblField.setTag(R.id.reportIdTag, -9999);


            SectionListItem si = this.items.get(position);

            if (si != null && si.item != null) {

                // Row shading alternates by position in the item list, placeholders included.
                // Position 1 gets the odd colour and positions 0 and 2 the even colour.
                if (position%2 == 1)
                {
                    v.setBackgroundColor(getResources().getColor(R.color.expenses_row_odd_lt_grey));
                }
                else
                {
                    v.setBackgroundColor(getResources().getColor(R.color.expenses_row_even_lt_grey));
                }

                ExpenseReportDetail objSection = (ExpenseReportDetail)si.item;

                lblField.setTag(R.id.reportIdTag, objSection.getExpenseReportId());

                TextView lblData = (TextView) v.findViewById(R.id.textSubmitAmount);

                lblField.setText(String.format("%s", objSection.getErReportName()));

                // Submitted reports show the submitted amount. Drafts show the sum of their line
                // items, for example 12.5 + 7.25 giving "19.75" followed by the currency code. Any
                // other status shows "0.00". A null currency adds an empty suffix in the draft and
                // other cases.
                if (ExpenseUtils.isReportSubmitted(objSection)) {
                    String combinedSubmitAmount = String.format("%s %s", ExpenseUtils.numFormat.format(objSection.getErAmountSubmitted()), (objSection.getErRemitCurrencyType()));
                    lblData.setText(combinedSubmitAmount);
                }
                else if (objSection.getErStatus().equalsIgnoreCase("draft")) {
                    // This pattern adds grouping and two decimals, so 1234.5 becomes "1,234.50".
                    DecimalFormat df = new DecimalFormat("#,###,##0.00");
                    Double lineTotal = 0.0;
                    for (ExpenseReportLineItemDetail lineItem : objSection.getErLineItems()) {
                        lineTotal = lineTotal + lineItem.getLiAmount();
                    }
                    String combinedLineItemAmount = String.format("%s %s", df.format(lineTotal),
                            objSection.getErRemitCurrencyType() != null ? objSection.getErRemitCurrencyType() : "");

                    lblData.setText(combinedLineItemAmount);
                }
                else
                    lblData.setText(String.format("%s %s", "0.00", objSection.getErRemitCurrencyType() != null ? objSection.getErRemitCurrencyType() : ""));

                v.setClickable(true);

                // Acts on ACTION_UP. Returning false leaves the touch unconsumed, so other touch
                // handling on the row still runs.
                v.setOnTouchListener(new View.OnTouchListener(){
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        if (event.getAction() == MotionEvent.ACTION_UP) {

                            // The id is read back from the tag set above. position is final, so
                            // each listener keeps the position of the row it was created for.
                            int rptId = (Integer) ((TextView) v.findViewById(R.id.textName)).getTag(R.id.reportIdTag);
                            int rptCount = getCount();
                            int rptPos = position;

                            editExpenseReport(v, rptId, rptCount, rptPos);
                        }

                        return false;
                    }
                });
            }
            else {
                // A group with no reports keeps its one item so its section is not lost, but the
                // row shows nothing and is only one pixel tall.
                v.setVisibility(View.GONE);
                v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }

            return v;
        }
    }

    /**
     * A flat adapter over every report in every group. Unlike ExpenseReportArrayAdapter it has no
     * placeholders and opens the editor from a click listener.
     */
    private class ExpenseReportsAdapter extends BaseAdapter
    {
        TextView textName;
        TextView textSubmitAmount;
        List<ExpenseReportDetail> datarow = new ArrayList<ExpenseReportDetail>();

        Activity activity;

        public ExpenseReportsAdapter(Activity hostActivity, List<ExpenseReportGroup> datagroup)
        {
            super();
            activity = hostActivity;
            // Groups that are null or empty add nothing. Example: groups holding 2, 0 and 1
            // reports give 3 rows.
            if (datagroup != null && datagroup.size() > 0){
                for (int i = 0; i < datagroup.size(); i++)
                {
                    List<ExpenseReportDetail> expenseReports = datagroup.get(i).getElementList();
                    if (expenseReports != null && expenseReports.size() >0){
                        for (int j = 0; j < expenseReports.size(); j++)
                        {
                            datarow.add(expenseReports.get(j));
                        }
                    }
                }
            }
        }

        @Override
        public int getCount()
        {
            return datarow.size();
        }

        @Override
        public Object getItem(int objectIndex)
        {
            return datarow.get(objectIndex);
        }

        @Override
        public long getItemId(int objectId)
        {
            return datarow.get(objectId).hashCode();
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            View expenseReportRowView = view;
            if (expenseReportRowView == null)
            {
                // 1. Create inflater
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // 2. Inflate layout
                expenseReportRowView = inflater.inflate(R.layout.expenses_row, null);
            }

            // Here position 0 gets the odd colour, the reverse of the mapping in
            // ExpenseReportArrayAdapter.
            if (position%2 == 0)
            {
                expenseReportRowView.setBackgroundColor(getResources().getColor(R.color.expenses_row_odd_lt_grey));
            }
            else
            {
                expenseReportRowView.setBackgroundColor(getResources().getColor(R.color.expenses_row_even_lt_grey));
            }

            // 3. Get title
            textName = (TextView) expenseReportRowView.findViewById(R.id.textName);

            textSubmitAmount = (TextView) expenseReportRowView.findViewById(R.id.textSubmitAmount);

            ExpenseReportDetail erDetails = datarow.get(position);
            // A null name is shown as empty text, so a recycled row does not keep the previous
            // name.
            if (erDetails.getErReportName() != null) {
                textName.setText(erDetails.getErReportName());
            }
            else {
                textName.setText("");
            }

            textName.setTag(R.id.reportIdTag, erDetails.getExpenseReportId());

            if (erDetails.getErStatus().equalsIgnoreCase("draft")) {
                if (ExpenseUtils.validateExpenseReport(erDetails, ExpenseUtils.isUserGlobal(appState), appState.AllowIncurredCurrencyConversion())) {
                }
            }

            // Submitted reports show the submitted amount and currency. All others show "0.00"
            // with no currency.
            if (ExpenseUtils.isReportSubmitted(erDetails))
            {
                Date jan1_1 = ExpenseUtils.parseDate("0001-01-01T00:00:00");

                if (erDetails.getErDateSubmitted() != null && erDetails.getErDateSubmitted().compareTo(jan1_1) != 0) {
                }

                String combinedSubmitAmount = String.format("%s %s", ExpenseUtils.numFormat.format(erDetails.getErAmountSubmitted()), (erDetails.getErRemitCurrencyType()));

                textSubmitAmount.setText(combinedSubmitAmount);

                if (erDetails.getErDateApproved() != null && erDetails.getErDateApproved().compareTo(jan1_1) != 0) {
                }

                String combinedApprovedAmount = String.format("%s %s", ExpenseUtils.numFormat.format(erDetails.getErAmountApproved()), (erDetails.getErRemitCurrencyType()));

            } else {
                textSubmitAmount.setText("0.00");
            }

            // Replaces any listener left on a recycled row. The report id is read back from the
            // tag set above.
            expenseReportRowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int rptId = (Integer) ((TextView) v.findViewById(R.id.textName)).getTag(R.id.reportIdTag);
                    int rptCount = getCount();
                    int rptPos = position;

                    editExpenseReport(v, rptId, rptCount, rptPos);

                }
            });

            return expenseReportRowView;
        }
    }

}
