/*
 * Shows and edits one expense report from the app's cached report groups. It loads the report by
 * id, or builds a blank one for id -9999, then fills the name, status, total, payment-method
 * button, line-item list and receipt list, and enables actions by report status. Name edits and
 * receipt deletions mark currentReport dirty. Before any child screen (line item, receipt,
 * remittance) opens, the report is added to the draft group of the cache when missing. Saving
 * calls ServiceApi.UpdateExpenseReport; the returned report triggers receipt deletes and uploads,
 * whose callbacks count toward newReceiptCount and deleteCount before finishActivity closes the
 * screen.
 */
package com.bridalor.mymc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bridalor.data.ExpenseCategory;
import com.bridalor.data.ExpenseCurrency;
import com.bridalor.data.ExpensePDF;
import com.bridalor.data.ExpenseReceiptDetail;
import com.bridalor.data.ExpenseReportDetail;
import com.bridalor.data.ExpenseReportGroup;
import com.bridalor.data.ExpenseReportLineItemDetail;
import com.bridalor.data.ExpenseSupportingEntities;
import com.bridalor.data.RemittanceInformation;
import com.bridalor.data.RemittanceMethod;
import com.bridalor.mymc.common.Constants;
import com.bridalor.mymc.common.SimpleSpinnerListAdapter;
import com.bridalor.mymc.common.SimpleSpinnerListItem;
import com.bridalor.mymc.core.UIEntityManager;
import com.bridalor.mymc.service.ServiceApi;
import com.bridalor.mymc.service.ServiceApiListeners;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener, name-field TextWatcher and listener for every ServiceApi call it
 * makes. Each reply arrives in a ...Responded method, which receives a status code, or a
 * ...Returned method, which receives the parsed object.
 */
public class EditExpenseReportActivity extends MainActivity implements View.OnClickListener, TextWatcher,
		ServiceApiListeners.UpdateExpenseReport, ServiceApiListeners.DeleteExpense, ServiceApiListeners.GetReceipt,
		ServiceApiListeners.DeleteReceipt, ServiceApiListeners.UpdateReceipt, ServiceApiListeners.ExpenseReportPDF {
    
	/**
	 * Intent extra keys for the report id to open, its zero-based position in the caller's list
	 * and that list's size. onCreate shows position + 1 of count, and a position of -1 hides the
	 * footer and turns swiping off.
	 */
	public static final String EXTRA_REPORT_ID = "reportId";
	public static final String EXTRA_REPORT_POS = "reportPos";
	public static final String Extra_REPORT_COUNT = "reportCount";
	private static final int FROM_DATE_DIALOG_ID = 998;
	private static final int TO_DATE_DIALOG_ID = 999;
	/**
	 * Result codes a child screen can return on request code 1 so that this screen opens the
	 * check-by-mail or direct-deposit remittance screen for the returned report id.
	 */
	public static final int GO_TO_CHECK_BY_MAIL = -998;
    public static final int GO_TO_DIRECT_DEPOSIT = -999;
    static final int MIN_DISTANCE = 350; // minimum distance between a down touch and up touch for a swipe to occur 

	private Sirva appState;
	private EditText edtReportName;
	private Button btnExpenseReportDelete;
	private Button btnExpenseReportSubmit;
	private Button btnExpenseReportSendEmail;
	private Button btnSaveAndFinish;
	private Button btnAddLineItem;
	private Button btnAddReceipt;
	private ListView listLineItems;
	private ListView listReceipts;
	private Button btnPaymentMethod;
	private TextView textStatus;

	/**
	 * Group and in-group position of currentReport within ExpenseUtils.getExpenseReports. They are
	 * set by setReportIdAndShow and read by the swipe handler to find neighbouring reports.
	 */
	private int currentReportGroupIndex;
	private int currentReportIndex;
	private ExpenseReportLineItemAdapter expenseReportLineItemAdapter;
	/**
	 * Lists backing the two adapters. showReport replaces each with the report's own list when
	 * that list is non-null, so the adapters work directly on the report's lists.
	 */
	private List<ExpenseReportLineItemDetail> expenseReportLineItemList = new ArrayList<ExpenseReportLineItemDetail>();
	private List<ExpenseReceiptDetail> expenseReceiptList = new ArrayList<ExpenseReceiptDetail>();
	private ExpenseReceiptsAdapter expenseReceiptAdapter;
	private TextView textLineItemTotal;
	/**
	 * The report on screen. It is null only until setReportIdAndShow first runs in onCreate, and
	 * most handlers below assume it is set.
	 */
	private ExpenseReportDetail currentReport = null;
	private ExpenseSupportingEntities entities = null;
	private List<RemittanceMethod> paymentMethodList = null;
	/**
	 * Set when the screen was opened with position -1, which blocks report-to-report swiping.
	 */
	private boolean disableSwipe = false;
	/**
	 * Built with the expense base URL, the user's token and this activity. It serves report saves
	 * and deletes, receipt uploads and deletes, and the PDF request.
	 */
	private ServiceApi _svcApi;
	/**
	 * Shared progress dialog: each server path sets its message and shows it, and the matching
	 * callback or finishActivity dismisses it.
	 */
	ProgressDialog pDialog;
	AlertDialog.Builder alertAdd;
	/**
	 * Reusable OK-only warning. Callers set the message just before show(), so the dialog carries
	 * the text of the latest warning.
	 */
	AlertDialog.Builder alertWarn;
	String editExpenseReportResult;
	
	private Spinner spinIncurredCurrency;
	private SimpleSpinnerListAdapter currDataAdapter;
	private List<SimpleSpinnerListItem> incurredCurrencyList = null;
	/**
	 * Counts onItemSelected calls so that the first one, fired by the initial setSelection, is
	 * ignored and does not touch the line items.
	 */
	private int initialLoad = 0;
	/**
	 * Counters for one save round trip: negative-id receipts to upload and uploads returned,
	 * deleted receipts and 204 delete replies. The receipt callbacks compare them to decide when
	 * to close.
	 */
	private int newReceiptCount;
	private int receiptsSaved;
	private int deleteCount;
	private int deletesMade;
	/**
	 * Touch x positions of the down and up events on the scroll view, compared against
	 * MIN_DISTANCE to detect a swipe.
	 */
	private float x1;
	private float x2;
	
	/**
	 * Wires the views and listeners, builds the dialogs, and loads the report named by
	 * EXTRA_REPORT_ID through setReportIdAndShow. It then sets up the currency spinner, the
	 * position footer, the new-report button and the swipe handler.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expense_report);
		
		// Reset so the spinner's first automatic selection is skipped again on each creation.
		initialLoad = 0;
		
		appState = ((Sirva) getApplicationContext());
		
		spinIncurredCurrency = (Spinner) findViewById(R.id.incurredCurrencySpinner);
		// Stays disabled until showReport finds a valid payment method on a report that is not
		// submitted.
		spinIncurredCurrency.setEnabled(false);

		_svcApi = new ServiceApi(appState.getApplicationServiceExpenseBaseUrl(),
				appState.getUserInfo().getToken(),this);

		super.ApplyHeaderText("Expense Report Detail");

		// Remittance methods come from the supporting entities. When those are missing,
		// paymentMethodList stays null and the payment lookups return -1 or null.
		entities = ExpenseUtils.getExpenseSupportingEntities(appState);
		if (entities != null) {
			paymentMethodList = entities.getRemittanceMethods();
		}

		edtReportName = (EditText) findViewById(R.id.edtExpenseReportName);
		// Name edits go to afterTextChanged, which marks the report dirty when the typed name
		// changes.
		edtReportName.addTextChangedListener(this);
		textStatus = (TextView) findViewById(R.id.txtExpenseStatus);

		listLineItems = (ListView) findViewById(R.id.lineItemListView);

		textLineItemTotal = (TextView) findViewById(R.id.txtExpenseLineItemTotal);
		btnPaymentMethod = (Button) findViewById(R.id.btnExpensePaymentMethod);
		btnPaymentMethod.setOnClickListener(this);

		listReceipts = (ListView) findViewById(R.id.receiptListView);
		// Long-pressing a receipt row opens the view/delete menu handled in onContextItemSelected.
		registerForContextMenu(listReceipts);

		btnAddLineItem = (Button) findViewById(R.id.btnAddNewLineItem);
		btnAddLineItem.setOnClickListener(this);
		// Starts disabled; showReport enables it for reports that are not submitted.
		setButtonState(btnAddLineItem, false);

		btnAddReceipt = (Button) findViewById(R.id.btnAddNewReceipt);
		btnAddReceipt.setOnClickListener(this);

		btnSaveAndFinish = (Button) findViewById(R.id.btnRemitMailDone);
		btnSaveAndFinish.setOnClickListener(this);
		// This button (id btnRemitMailDone) gets the save label, and onClick routes it to
		// saveExpenseReport(false).
		btnSaveAndFinish.setText(R.string.expense_save);

		// the breadcrumb acts as a back button
		TextView breadcrumbText = (TextView) findViewById(R.id.breadcrumbText);
		breadcrumbText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBackButton();
			}
		});

		btnExpenseReportSubmit = (Button) findViewById(R.id.btnExpenseReportSubmit);
		btnExpenseReportSubmit.setOnClickListener(this);

		// delete expense report
		btnExpenseReportDelete = (Button) findViewById(R.id.btnExpenseReportDelete);
		btnExpenseReportDelete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A submitted report shows the warning instead of the delete confirmation.
				if (ExpenseUtils.isReportSubmitted(currentReport)) {
					alertWarn.setMessage("You cannot delete an expense report that has already been submitted.");
					alertWarn.show();
				} else {
					//confirm removal
					new AlertDialog.Builder(EditExpenseReportActivity.this)
						.setIcon(android.R.drawable.ic_delete)
						.setTitle("Delete Expense Report")
						.setMessage("Are you sure you want to delete the expense report?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
								pDialog.setMessage("Deleting expense report...");
								pDialog.show();
								
								// Negative ids mark reports that were never sent to the server, so
								// deleting one only removes it from the cached groups. Any other
								// id goes to the server, and DeleteExpenseResponded closes the
								// screen on 204.
								int reportId = currentReport.getExpenseReportId();
								if (reportId < 0) {
									// the report only exists locally, remove it from the cache
									List<ExpenseReportGroup> expenseReportGroups = ExpenseUtils.getExpenseReports(appState);

									if (expenseReportGroups != null && expenseReportGroups.size() > 0) {
										// Walks every group, finds the first report with this id,
										// removes it and writes the groups back through
										// UpdateExpenseReportCache. Groups without a match are
										// left untouched.
										for (int i=0; i < expenseReportGroups.size(); i++) {
											List<ExpenseReportDetail> expenseReports = expenseReportGroups.get(i).getElementList();
											int deletePosition = -1;
											if (expenseReports != null) {
												for (int j=0; j< expenseReports.size(); j++) {
													ExpenseReportDetail temp = expenseReports.get(j);
													if (temp.getExpenseReportId() == reportId) {
														deletePosition = j;
														break;
													}
												}
												if (deletePosition >= 0) {
													expenseReports.remove(deletePosition);
													expenseReportGroups.get(i).setElementList(expenseReports);
													UIEntityManager.GetInstance(appState).UpdateExpenseReportCache(expenseReportGroups);
												}
											}
										}
									}
									
									// Closes with RESULT_OK and refreshes the cache data even when
									// no group held the report.
									finishActivity();
								} else {
									_svcApi.DeleteExpenseReport(EditExpenseReportActivity.this,reportId);
								}
							}
						})
						.setNegativeButton("No", null)
						.show();
				}
			}
		});

		// Builder for an authentication-expired alert whose OK button closes the screen.
		alertAdd = new AlertDialog.Builder(this);
		alertAdd.setMessage("Failed to add your expense report. Your authentication has expired. Please log out and try again.");
		alertAdd.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				finish();
			}
		});
		
		alertWarn = new AlertDialog.Builder(this);
		alertWarn.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		// Progress dialog shared by every server call; each call replaces its message.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Saving your expense report...");
		editExpenseReportResult = "";

		// -9999 is the new-report value, so a missing extra opens a blank report.
		int reportId = getIntent().getIntExtra(EXTRA_REPORT_ID, -9999);
	
        //load the expense report
		setReportIdAndShow(reportId);
        
        // Read after the report is loaded. The footer text set below overwrites the one
        // setReportIdAndShow wrote; for example, position 2 and count 7 give "3 of 7".
        Bundle extras = getIntent().getExtras();
       
        //only setup the incurred currency spinner if the feature is enabled
        if (appState.AllowIncurredCurrencyConversion()
    			&& !ExpenseUtils.isReportSubmitted(currentReport)) {
    		// The spinner is filled and shown in place of the read-only currency text only when
    		// conversion is allowed and the report is not submitted.
    		SetupIncurredCurrency();
    		
    		//if showing the spinner, hide the textview
    		((Spinner)findViewById(R.id.incurredCurrencySpinner))
    			.setVisibility(View.VISIBLE);
    		((TextView)findViewById(R.id.txtIncurredCurrency))
				.setVisibility(View.GONE);
    	}
	
        //update display to make it clear which item is being viewed
        if (extras.getInt(EXTRA_REPORT_POS) != -1) {
        
        	// Bundle.getInt returns 0 for a missing key, so a caller that leaves out the position
        	// gets a footer starting with "1 of".
        	TextView currentItemFooterText = (TextView) findViewById(R.id.currentItemText);
            StringBuilder currentItemTextBuilder = new StringBuilder();
            currentItemTextBuilder.append(extras.getInt(EXTRA_REPORT_POS) + 1); 
            currentItemTextBuilder.append(" of ");
            currentItemTextBuilder.append(extras.getInt(Extra_REPORT_COUNT)); 

            currentItemFooterText.setText(currentItemTextBuilder);

        } else {
        	TextView currentItemFooterText = (TextView) findViewById(R.id.currentItemText);
        	// Position -1 marks a report opened on its own, so swiping is turned off and the
        	// footer is hidden (8 is View.GONE).
        	disableSwipe = true;
        	currentItemFooterText.setVisibility(8);
        }

        Button btnAddExpenseReport = (Button) findViewById(R.id.btnadd);
        btnAddExpenseReport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
	            // Starts a fresh report. This activity's own intent is rewritten to the new-report
	            // values (id -9999, position and count -1), this screen finishes, and the same
	            // intent is started again, so the next instance opens blank with swiping off.
	            Intent intent = getIntent();
	            intent.putExtra(EXTRA_REPORT_ID, -9999);
	            intent.putExtra(EXTRA_REPORT_POS, -1);
	            intent.putExtra(Extra_REPORT_COUNT, -1 );
	            finish();
				startActivityForResult(intent, 1);
			}
        });

        // A submitted status id hides the delete button, matching the check in the delete handler.
        if(currentReport.getErStatusId() == Constants.EXPENSES_REPORT_STATUS_ID_SUBMITTED) {
			btnExpenseReportDelete.setVisibility(View.GONE);
		}

        ScrollView scrollView01 = (ScrollView) findViewById(R.id.ScrollView01);
        // The down event stores x1 and, having no break, also runs the up branch, where x2 equals
        // x1 and deltaX is 0, so no swipe fires on down. On up, a horizontal move of more than
        // MIN_DISTANCE pixels changes the report. Returning false for any other touch leaves the
        // scroll view to handle it.
        scrollView01.setOnTouchListener(new View.OnTouchListener() {
            
        	@Override
            public boolean onTouch(View v, MotionEvent touchEvent) {
                switch (touchEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                	x1 = touchEvent.getX();
                }
                case MotionEvent.ACTION_UP: {
                    x2 = touchEvent.getX();
                    float deltaX = x1 - x2;

                    // Example: down at x 100 and up at x 500 give deltaX -400. Since 400 > 350 and
                    // x2 > x1, the previous report opens.
                    if (Math.abs(deltaX) > MIN_DISTANCE && !disableSwipe) {
                        // Swipe to the right: show the previous report
                        if (x2 > x1)
                        {
                        	// Previous report: the one before in this group, else the last report
                        	// of the previous group when that group is not empty. At the very
                        	// first report nothing changes.
                        	List<ExpenseReportGroup> expenseReportGroups = ExpenseUtils.getExpenseReports(appState);
                        	
                        	if (expenseReportGroups != null && expenseReportGroups.size() > 0) {
								List<ExpenseReportDetail> expenseReports = expenseReportGroups.get(currentReportGroupIndex).getElementList();

								if (expenseReports != null) {
									if ((currentReportIndex - 1) >= 0) {
										ExpenseReportDetail tempExpense = expenseReports.get(currentReportIndex - 1);
										setReportIdAndShow(tempExpense.getExpenseReportId());
									} else if ((currentReportGroupIndex - 1) >= 0 
											&& expenseReportGroups.get(currentReportGroupIndex - 1).getElementList().size() > 0) {
										List<ExpenseReportDetail> previousGroupReports = expenseReportGroups.get(currentReportGroupIndex - 1).getElementList();
										ExpenseReportDetail tempExpense = previousGroupReports.get(previousGroupReports.size() - 1);
										setReportIdAndShow(tempExpense.getExpenseReportId());
									}
                        		}
							}
                        }

                        // Swipe to the left: show the next report
                        else
                        {
                        	// Next report: the one after in this group, else the first report of
                        	// the next group when that group is not empty. At the last report
                        	// nothing changes.
                        	List<ExpenseReportGroup> expenseReportGroups = ExpenseUtils.getExpenseReports(appState);
                        	
                        	if (expenseReportGroups != null && expenseReportGroups.size() > 0) {
								List<ExpenseReportDetail> expenseReports = expenseReportGroups.get(currentReportGroupIndex).getElementList();

								if (expenseReports != null) {
									if ((currentReportIndex + 1) < expenseReports.size()) {
										ExpenseReportDetail tempExpense = expenseReports.get(currentReportIndex + 1);
										setReportIdAndShow(tempExpense.getExpenseReportId());
									} else if ((currentReportGroupIndex + 1) < expenseReportGroups.size() 
											&& expenseReportGroups.get(currentReportGroupIndex + 1).getElementList().size() > 0) {
										ExpenseReportDetail tempExpense = expenseReportGroups.get(currentReportGroupIndex + 1).getElementList().get(0);
										setReportIdAndShow(tempExpense.getExpenseReportId());
									}
                        		}
							}
                        }
                        // A swipe that passed the distance check consumes the up event even when
                        // there was no neighbour to move to.
                        return true;
                    }
                }
                }
                return false;
            }
        });
	}
    
	/**
	 * Maps a payment-method label, such as the button text, back to its id by case-insensitive
	 * match on the description. Returns -1 when there is no list or no match.
	 */
	private int getPaymentMethodId(String paymentMethod) {
    	
    	int result = -1;
    	
    	if (paymentMethodList != null) {
    		for (int x = 0; x < paymentMethodList.size(); x++) {
    			RemittanceMethod method = paymentMethodList.get(x);
    			if (method.getDescription().equalsIgnoreCase(paymentMethod)) {
    				result = method.getId();
    				break;
    			}
    		}
    	}
    	
    	return result;
    }

    /**
     * Reverse of getPaymentMethodId: turns an id into its description. Returns null when the list
     * is missing or lacks that id, which onClick uses to tell which payment options exist.
     */
    private String getPaymentMethodText(int paymentMethod) {
    	
	   	String result = null;
	    	
	    if (paymentMethodList != null) {
	    	for (int x = 0; x < paymentMethodList.size(); x++) {
	    		RemittanceMethod method = paymentMethodList.get(x);
	    		if (method.getId() == paymentMethod) {
	    			result = method.getDescription();
	    			break;
	    		}
	    	}
	    }
	    	
	    return result;
	}

    /**
     * Finds a report by id across all cached groups and records its group and index. It also
     * counts the reports before it and in total for the "n of m" footer. An id of -9999 builds a
     * new report instead.
     */
    private void setReportIdAndShow(int reportId) {
    	int currentExpenseCount = 0;
    	int totalExpenseCount = 0;
    	// Counts reports passed over before the match, across groups, so it ends as the report's
    	// overall zero-based position.
    	int expenseCounter = 0;
    	if (reportId != -9999) {
    		
    		List<ExpenseReportGroup> expenseReportGroups = ExpenseUtils.getExpenseReports(appState);
        	
    		if (expenseReportGroups != null && expenseReportGroups.size() > 0) {
    			for (int i=0; i < expenseReportGroups.size(); i++) {
    				List<ExpenseReportDetail> expenseReports = expenseReportGroups.get(i).getElementList();
    				if (expenseReports != null) {
    					for (int j=0; j< expenseReports.size(); j++) {
    						ExpenseReportDetail temp = expenseReports.get(j);
    						// Example: groups of 3 and 2 reports, with the target first in the
    						// second group. The counter reaches 3 in group 0, the match sets
    						// currentExpenseCount to 3, and both groups add to a total of 5, so
    						// the footer reads "4 of 5".
    						if (temp.getExpenseReportId() == reportId) {
    							currentReportIndex = j;
    							currentReportGroupIndex = i;
    							currentReport = temp;
    							currentExpenseCount = expenseCounter;
    							break;
    						}
    						expenseCounter++;
    					}
    					if (currentReport == null) {
    						// something happened with the cache - recover
    						currentReport = new ExpenseReportDetail(appState);
    					}
    					// Every group adds its full size, including groups after the match,
    					// because the inner break only leaves the current group.
    					totalExpenseCount += expenseReports.size();
    				}
    			}
    		}
    	} else {
    		//new report
    		currentReport = new ExpenseReportDetail(appState);
    		// Non-global users get USD as the remittance currency. They also get USD as the
    		// incurred currency when conversion is off, since then onCreate shows no spinner to
    		// choose one.
    		if (!ExpenseUtils.isUserGlobal(appState)) {
    			currentReport.setErRemitCurrencyType("USD");
        		if (!appState.AllowIncurredCurrencyConversion()) {
        			currentReport.setErIncurredCurrencyType("USD");
        		}
    		}
    	}
    	
    	// showReport also rebuilds both adapters, so the lists follow the new report after a swipe
    	// or reload.
    	showReport(currentReport);
     
    	//update display to make it clear which item is being viewed
    	TextView currentItemFooterText = (TextView) findViewById(R.id.currentItemText);
        // When the id is not found, currentExpenseCount stays 0, so the footer reads "1 of" the
        // total.
        StringBuilder currentItemTextBuilder = new StringBuilder();
        currentItemTextBuilder.append(currentExpenseCount + 1); 
        currentItemTextBuilder.append(" of ");
        currentItemTextBuilder.append(totalExpenseCount); 

        currentItemFooterText.setText(currentItemTextBuilder);
    }

	private void validateRemittance(boolean isSubmitted) {
    	
    	if (ExpenseUtils.validatePaymentMethod(currentReport.getRemittanceInfo(), ExpenseUtils.isUserGlobal(appState))) {
    		if (ExpenseUtils.validateIncurredCurrencyDropDown(appState.AllowIncurredCurrencyConversion(),currentReport.getErIncurredCurrencyType())) {
    		}
    	}
	}

    /**
     * Fills every field from inReport and picks the visible buttons by status string. Paid or
     * submitted shows only email. A draft that passes validateExpenseReport shows delete and
     * submit. Other drafts show delete, or save when unnamed. Any other status only sets the
     * status text.
     */
    private void showReport(final ExpenseReportDetail inReport){
    	boolean isSubmitted = ExpenseUtils.isReportSubmitted(inReport);

    	edtReportName.setText(inReport.getErReportName());
    	edtReportName.setTag(R.id.reportIdTag, inReport.getExpenseReportId());
    	
    	// Looked up on each show; its click handler is attached only for paid or submitted
    	// reports.
    	btnExpenseReportSendEmail = (Button) findViewById(R.id.btnExpenseReportSendEmail);

    	((TextView)findViewById(R.id.txtReimbursementCurrency)).setText(inReport.getErRemitCurrencyType());
		((TextView)findViewById(R.id.txtIncurredCurrency)).setText(inReport.getErIncurredCurrencyType());
		
		if (inReport.getErStatus().equals(getString(R.string.expense_report_status_paid)) ||
        		inReport.getErStatus().equals(getString(R.string.expense_report_status_submitted))) {
            
			textStatus.setText(inReport.getErStatus());
        	btnExpenseReportDelete.setVisibility(View.GONE); // no delete
        	btnSaveAndFinish.setVisibility(View.GONE);
        	btnExpenseReportSubmit.setVisibility(View.GONE);
        	
        	btnExpenseReportSendEmail.setVisibility(View.VISIBLE);
        	// Email PDF: the report is cached first, then the PDF request's answer arrives in
        	// ExpenseReportPDFReturned, which hands the file to ExpenseUtils.emailPDF.
        	btnExpenseReportSendEmail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AddReportToCacheIfNeeded();
					_svcApi.ExpenseReportPDF(EditExpenseReportActivity.this,currentReport);
				}
        	});
        	
        } else if (inReport.getErStatus().equals(getString(R.string.expense_report_status_draft))) {
        	
            // The draft becomes "Ready to Submit" only when validateExpenseReport passes for this
            // user type and conversion setting. AttemptToSubmitExpenseReport repeats the same
            // check.
            if (ExpenseUtils.validateExpenseReport(inReport, ExpenseUtils.isUserGlobal(appState), appState.AllowIncurredCurrencyConversion())) {
            	textStatus.setText("Ready to Submit");
            	btnExpenseReportSendEmail.setVisibility(View.GONE);
            	btnExpenseReportDelete.setVisibility(View.VISIBLE);
            	btnExpenseReportSubmit.setVisibility(View.VISIBLE);
            	btnSaveAndFinish.setVisibility(View.GONE);
            } else {
            	textStatus.setText(inReport.getErStatus());	// Draft
            	btnExpenseReportSendEmail.setVisibility(View.GONE);
            	btnExpenseReportDelete.setVisibility(View.VISIBLE);
            	btnExpenseReportSubmit.setVisibility(View.GONE);
            	btnSaveAndFinish.setVisibility(View.GONE);
            	
            	// A null name means the report has no saved name yet, so delete is hidden and the
            	// save button is offered instead.
            	if (inReport.getErReportName() == null) {
                	btnExpenseReportDelete.setVisibility(View.GONE);

                	btnSaveAndFinish.setVisibility(View.VISIBLE);
                }
            }
        } else {
        	textStatus.setText(inReport.getErStatus()); //pending something
        }
        
        double linesTotal = 0;
		int x;
		
		if (inReport.getErLineItems() != null) {
			expenseReportLineItemList = inReport.getErLineItems();
		}
	
		// The total is the plain sum of line amounts; for example, 12.50 and 7.25 give 19.75.
		for (x = 0; x < expenseReportLineItemList.size(); x++) {
			ExpenseReportLineItemDetail line = expenseReportLineItemList.get(x);
	        linesTotal += line.getLiAmount();
        }
		
		if (inReport.getErReceipts() != null) {
			expenseReceiptList = inReport.getErReceipts();
		}
		
		if (ExpenseUtils.isUserGlobal(appState)) {
			// Global users get the pattern #,###,##0.00, so 1234.5 shows as "1,234.50"; others use
			// ExpenseUtils.numFormat.
			DecimalFormat df = new DecimalFormat ("#,###,##0.00");
			textLineItemTotal.setText(df.format(linesTotal));
		} else {
			textLineItemTotal.setText(ExpenseUtils.numFormat.format(linesTotal));
		}
		
		if (currentReport.getRemittanceInfo() != null) {
			RemittanceInformation remitInfo = currentReport.getRemittanceInfo();
			// Global users see the remit account's account type. Others see the method description
			// looked up by id, or the remit info's own getRemitMethod text when no method list was
			// loaded.
			if (ExpenseUtils.isUserGlobal(appState)) {
				if (remitInfo.getRemitAccount() != null) {
					btnPaymentMethod.setText(remitInfo.getRemitAccount().getAccountType());
				}
			} else {
				btnPaymentMethod.setText((paymentMethodList != null && paymentMethodList.size() > 0) ? 
						getPaymentMethodText(remitInfo.getRemitMethodId()) : 
							remitInfo.getRemitMethod(remitInfo.getRemitMethodId()));
			}
			validateRemittance(isSubmitted);
		}
		
		// Adapters are rebuilt on each show, and each list's height is then recomputed through
		// ExpenseUtils.setListViewHeightBasedOnChildren so it matches the new row count.
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	expenseReportLineItemAdapter = new ExpenseReportLineItemAdapter(EditExpenseReportActivity.this,expenseReportLineItemList);
        		listLineItems.setAdapter(expenseReportLineItemAdapter);
        		ExpenseUtils.setListViewHeightBasedOnChildren(listLineItems);
        		
        		expenseReceiptAdapter = new ExpenseReceiptsAdapter(EditExpenseReportActivity.this,expenseReceiptList);
        		listReceipts.setAdapter(expenseReceiptAdapter);
        		ExpenseUtils.setListViewHeightBasedOnChildren(listReceipts);
            }
        });

		// Submitted reports lock the name, line-item adds and receipt adds, but keep the payment
		// button enabled so the remittance screens can still be opened.
		if (isSubmitted) {
   			edtReportName.setEnabled(false);
   			setButtonState(btnAddLineItem, false);
   			btnAddReceipt.setEnabled(false);
   			btnPaymentMethod.setEnabled(true);
       		   		
		} else {
			edtReportName.setEnabled(true);
   			// The currency spinner is unlocked only when the payment method validates; the
   			// add-line-item button ends up enabled either way.
   			if (ExpenseUtils.validatePaymentMethod(currentReport.getRemittanceInfo(), ExpenseUtils.isUserGlobal(appState))) {
				setButtonState(btnAddLineItem, true);
				spinIncurredCurrency.setEnabled(true);
			}
   			btnAddReceipt.setEnabled(true); 
   			setButtonState(btnAddLineItem, true);
   			btnPaymentMethod.setEnabled(true);
		}
     }

    private void setButtonState(Button btn, boolean enabled) {
    	btn.setEnabled(enabled);
    }
    
    /**
     * Submission runs only for an unsubmitted report that passes validateExpenseReport. It then
     * sets the pending-submission id and status before saving, so saveExpenseReport shows
     * "Submitting..." and sends the new status.
     */
    private void AttemptToSubmitExpenseReport() {
		
    	if (ExpenseUtils.isReportSubmitted(currentReport)) {
    		alertWarn.setMessage("You cannot submit an expense report that has already been submitted.");
    		alertWarn.show();
    	} else if (!ExpenseUtils.validateExpenseReport(currentReport, ExpenseUtils.isUserGlobal(appState), appState.AllowIncurredCurrencyConversion())) {
			alertWarn.setMessage("You have invalid data on your expense report.  Please correct and try to submit again."); 
			alertWarn.show();
		} else {
			currentReport.setErStatusId(Constants.EXPENSES_REPORT_STATUS_ID_PENDING_SUBMISSION);
			currentReport.setErStatus("Pending Submission");
			saveExpenseReport(true);
		}
    }

	/**
	 * Home in the action bar behaves like the back key, including the unsaved-changes prompt.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			return handleBackButton();

		default:
			super.onOptionsItemSelected(item);
			return false;
		}
	}

	/**
	 * Inflates the shared menu only to hide every item, leaving the action bar with no visible
	 * menu entries.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.actionbar_menu_gone, menu);

		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setVisible(false);
		}

		return true;
	}
    
    /**
     * Marks the report dirty when the typed name is valid and differs from the stored one. A null
     * stored name compares as "", so typing "Trip" into a new report marks it dirty. Submitted
     * reports are never marked.
     */
    @Override
	public void afterTextChanged(Editable inEdit) {
		
		boolean isValid = ExpenseUtils.isReportSubmitted(currentReport);
    	if (!isValid) {
    		
    		try 
    		{
    			if(edtReportName.getText()!=null) {
    				isValid = ExpenseUtils.validateString(edtReportName.getText().toString());
    				String savedName = currentReport.getErReportName() == null ? "" : currentReport.getErReportName();
    				if (isValid && !savedName.equals(edtReportName.getText().toString())) {
    					currentReport.setDirty(true);
    				}
    			}
    		} catch (NullPointerException ne){
    			//the view may not be initialized yet
    	    }
    	}
		
    }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {	
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

    /**
     * Routes button clicks for payment method, add line item, add receipt, save and submit.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        
        case R.id.btnExpensePaymentMethod:

        	// Cache the report before we go elsewhere
        	AddReportToCacheIfNeeded();
			       
        	// The current method is read back from the button text, so any text without a matching
        	// description maps to -1 and falls through to the chooser below.
        	String payment = btnPaymentMethod.getText().toString();
	        int methodId = getPaymentMethodId(payment);
	    	
        	// Ids 2, 1 and 6 are the ones looked up below as checkByMail, directDeposit and wire.
        	// Ids 1 and 6 are stored on the report before the deposit screen opens with that
        	// method id; 2 goes to the mail screen without changing the stored id.
        	if (methodId == 2) {
				// if the current payment type is check by mail then we do not know
				// if the user indicated this by choice or if they are getting it from
				// the saved report, but either way this is a valid choice.
				// so keep going to the next screen.
				editExpenseRemitMail(btnPaymentMethod,currentReport.getExpenseReportId());
			} else if (methodId == 1) {
        		// same logic as above
        		currentReport.setRemittanceMethodId(1);
        		editExpenseRemitDD(btnPaymentMethod,currentReport.getExpenseReportId(), 1);
        	} else if (methodId == 6) {
        		currentReport.setRemittanceMethodId(6);
        		editExpenseRemitDD(btnPaymentMethod,currentReport.getExpenseReportId(), 6);
        	} else {
        		// no method chosen yet: global expense users go to the global remittance screen
        		if (ExpenseUtils.isExpenseUserGlobal(appState)) {
        			editExpenseRemitGlobal(btnPaymentMethod,currentReport.getExpenseReportId());
        		} else {
        			//the user has not chosen a payment method yet, offer the available ones
        			String checkByMail = getPaymentMethodText(2);
        			String directDeposit = getPaymentMethodText(1);
        			String wire = getPaymentMethodText(6);
        			
        			int remittanceOptionCount = 0;
        			
        			if(checkByMail != null) {
        				remittanceOptionCount++;
        			}
        			
        			if(directDeposit != null) {
        				remittanceOptionCount++;
        			}
        			
        			if(wire != null) {
        				remittanceOptionCount++;
        			}
        			
        			// With two or more options, exactly one of the four builders below matches,
        			// covering each pair and the trio. With one option, that screen opens
        			// directly; with none, nothing happens.
        			if (remittanceOptionCount > 1) {
        				//create popup and ask
        				
        				if (checkByMail != null && directDeposit != null && wire == null) {
            				new AlertDialog.Builder(this)
            					.setIcon(android.R.drawable.ic_dialog_alert)
            					.setTitle("Select Payment Method")
            					.setMessage("Please select your payment method...")
            					.setPositiveButton(directDeposit, new DialogInterface.OnClickListener() {
            						@Override
            						public void onClick(DialogInterface dialog, int which) {
            							currentReport.setRemittanceMethodId(1);
            							editExpenseRemitDD(btnPaymentMethod,currentReport.getExpenseReportId(), 1);
            						}
            					})
            					.setNegativeButton(checkByMail, new DialogInterface.OnClickListener() {
            						public void onClick(DialogInterface dialog, int which) {
            							editExpenseRemitMail(btnPaymentMethod,currentReport.getExpenseReportId());
            						}
            					})
            					.show();
        				}
        				if (checkByMail == null && directDeposit != null && wire != null) {
            				new AlertDialog.Builder(this)
            					.setIcon(android.R.drawable.ic_dialog_alert)
            					.setTitle("Select Payment Method")
            					.setMessage("Please select your payment method...")
            					.setPositiveButton(directDeposit, new DialogInterface.OnClickListener() {
            						@Override
            						public void onClick(DialogInterface dialog, int which) {
            							currentReport.setRemittanceMethodId(1);
            							editExpenseRemitDD(btnPaymentMethod,currentReport.getExpenseReportId(), 1);
            						}
            					})
            					.setNegativeButton(wire, new DialogInterface.OnClickListener() {
            						public void onClick(DialogInterface dialog, int which) {
            							currentReport.setRemittanceMethodId(6);
            							editExpenseRemitDD(btnPaymentMethod,currentReport.getExpenseReportId(), 6);
            						}
            					})
            					.show();
        				}
        				if (checkByMail != null && directDeposit == null && wire != null) {
            				new AlertDialog.Builder(this)
            					.setIcon(android.R.drawable.ic_dialog_alert)
            					.setTitle("Select Payment Method")
            					.setMessage("Please select your payment method...")
            					.setPositiveButton(checkByMail, new DialogInterface.OnClickListener() {
            						@Override
            						public void onClick(DialogInterface dialog, int which) {
            							editExpenseRemitMail(btnPaymentMethod,currentReport.getExpenseReportId());
            						}
            					})
            					.setNegativeButton(wire, new DialogInterface.OnClickListener() {
            						public void onClick(DialogInterface dialog, int which) {
            							currentReport.setRemittanceMethodId(6);
            							editExpenseRemitDD(btnPaymentMethod,currentReport.getExpenseReportId(), 6);
            						}
            					})
            					.show();
        				}
        				
        				// All three options: mail on the positive button, direct deposit on the
        				// neutral and wire on the negative.
        				if (checkByMail != null && directDeposit != null && wire != null) {
            				new AlertDialog.Builder(this)
            					.setIcon(android.R.drawable.ic_dialog_alert)
            					.setTitle("Select Payment Method")
            					.setMessage("Please select your payment method...")
            					.setPositiveButton(checkByMail, new DialogInterface.OnClickListener() {
            						@Override
            						public void onClick(DialogInterface dialog, int which) {
            							editExpenseRemitMail(btnPaymentMethod,currentReport.getExpenseReportId());
            						}
            					})
            					.setNeutralButton(directDeposit, new DialogInterface.OnClickListener() {
            						@Override
            						public void onClick(DialogInterface dialog, int which) {
            							currentReport.setRemittanceMethodId(1);
            							editExpenseRemitDD(btnPaymentMethod,currentReport.getExpenseReportId(), 1);
            						}
            					})
            					.setNegativeButton(wire, new DialogInterface.OnClickListener() {
            						public void onClick(DialogInterface dialog, int which) {
            							currentReport.setRemittanceMethodId(6);
            							editExpenseRemitDD(btnPaymentMethod,currentReport.getExpenseReportId(), 6);
            						}
            					})
            					.show();
        				}
        				
        			} else if (checkByMail != null) {
	        			editExpenseRemitMail(btnPaymentMethod,currentReport.getExpenseReportId());
	        		} else if (directDeposit != null) {
	        			currentReport.setRemittanceMethodId(1);
	        			editExpenseRemitDD(btnPaymentMethod,currentReport.getExpenseReportId(), 1);
	        		} else if (wire != null){
	        			currentReport.setRemittanceMethodId(6);
	        			editExpenseRemitDD(btnPaymentMethod,currentReport.getExpenseReportId(), 6);
	        		}
	        	}
        	}

            break;
        case R.id.btnAddNewLineItem:

            // Opens the line item screen with -9999 as the line item id, the same value this
            // screen uses for a new report id.
            editExpenseLineItem(btnAddLineItem,currentReport.getExpenseReportId(), -9999);
            break;
        case R.id.btnAddNewReceipt:

            editExpenseReceipt(btnAddReceipt,currentReport.getExpenseReportId());
            break;
        case R.id.btnRemitMailDone:
        	// A plain save keeps the current status; the submit path sets pending submission
        	// first.
        	saveExpenseReport(false);
        	break;
        case R.id.btnExpenseReportSubmit:
        	AttemptToSubmitExpenseReport();
            break;

        default:
            break;
        }
    }
    
    /**
     * Validates the typed name, copies it and the report type onto currentReport, and sends
     * UpdateExpenseReport. The reply arrives in UpdateExpenseReportResponded and
     * UpdateExpenseReportReturned.
     */
    private void saveExpenseReport(boolean isSubmitting) {
		String newName = null;
		if(edtReportName.getText()!=null)
			newName = edtReportName.getText().toString();
		
		// A submitted report is not resent on a plain save; the screen just closes with RESULT_OK.
		if (!isSubmitting && ExpenseUtils.isReportSubmitted(currentReport)) {
			editExpenseReportResult = "1";
			setResult(RESULT_OK, null);
			finish();
		} else if (!ExpenseUtils.validateString(newName)) {
			// The alert states the name rule, but ExpenseUtils.validateString makes the decision.
			alertWarn.setMessage("The report name must be between 1 and 50 characters long.");
			alertWarn.show();
		} else {
			if (currentReport.getErStatusId() == Constants.EXPENSES_REPORT_STATUS_ID_PENDING_SUBMISSION) {
				pDialog.setMessage("Submitting expense report...");
			} else {
				pDialog.setMessage("Saving expense report...");
			} 	
			
			pDialog.show();
			// The name is copied onto the report only after validation, so a name that fails
			// validateString is not sent.
			currentReport.setErReportName(newName);
			currentReport.setReportType(appState);
			_svcApi.UpdateExpenseReport(this, currentReport);
		}
    }

    /**
     * Every child screen started here uses request code 1. GO_TO_CHECK_BY_MAIL and
     * GO_TO_DIRECT_DEPOSIT forward to a remittance screen, and any other result reloads the
     * report.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			int reportId;
			if (resultCode == GO_TO_CHECK_BY_MAIL) {
				// we are going to the next activity so pass it along
				if (data != null) {
					// The id comes from the result data, or else from the id tag that showReport
					// put on the name field.
					reportId = data.getIntExtra(EXTRA_REPORT_ID, -9999);
				} else {
					reportId = (Integer) edtReportName.getTag(R.id.reportIdTag);
				}
				editExpenseRemitMail(btnPaymentMethod, reportId);
			} else if (resultCode == GO_TO_DIRECT_DEPOSIT) {
				// we are going to the next activity so pass it along
				if (data != null) {
					reportId = data.getIntExtra(EXTRA_REPORT_ID, -9999);
				} else {
					reportId = (Integer) edtReportName.getTag(R.id.reportIdTag);
				}
				// This two-argument overload starts the direct deposit screen without a methodId
				// extra.
				editExpenseRemitDD(btnPaymentMethod, reportId);
			} else {
				if (data != null) {
					reportId = data.getIntExtra(EXTRA_REPORT_ID, -9999);
				} else {
					reportId = (Integer) edtReportName.getTag(R.id.reportIdTag);
				}
				// Reloading from the cache by id refreshes every field and both lists, and the
				// menu is then rebuilt.
				setReportIdAndShow(reportId);
				
				supportInvalidateOptionsMenu();
			}
			break;
		case 0:
			// Request code 0: the screen closes when either HomeActivity flag is set.
			if (HomeActivity.sessionFlag) {
				finish();
			}
			if (HomeActivity.homeFlag) {
				finish();
			}
			break;
		}
	}
    
    /**
     * Copies the typed name onto currentReport and adds the report to each draft-titled group that
     * lacks its id, creating the group's list if it is null. The cache is written back only when
     * something changed, so the report is cached under its id before a child screen starts with
     * that id.
     */
    private void AddReportToCacheIfNeeded() {
    	List<ExpenseReportGroup> expenseReportGroups = ExpenseUtils.getExpenseReports(appState);
		boolean bNeedToUpdate = false;
		if (expenseReportGroups != null && expenseReportGroups.size() > 0) {
			
			for (int i=0; i < expenseReportGroups.size(); i++) {
				// Only groups whose section name matches the draft status string are touched, so
				// no report is inserted when no group has that title.
				if (expenseReportGroups.get(i).getSectionName().equals(getResources().getText(R.string.expense_report_status_draft))) {
					List<ExpenseReportDetail> expenseReports = expenseReportGroups.get(i).getElementList();
					String reportName = edtReportName.getText().toString();
					
					if (currentReport != null) {
						// see if we need to set a new name
						if (currentReport.getErReportName() == null || !currentReport.getErReportName().equals(reportName)) {
							currentReport.setErReportName(reportName);
							currentReport.setDirty(true);
							bNeedToUpdate = true;
						}
					}
					
					if (expenseReports != null) {
						boolean bFound = false;
						int reportId = currentReport.getExpenseReportId();
						
						for (int x=0; x< expenseReports.size(); x++) {
							ExpenseReportDetail tmp = expenseReports.get(x);
							if (tmp.getExpenseReportId() == reportId) {
								// the report has already been added.
								bFound = true;
								break;
							}
						}
						
						if (!bFound) {
							expenseReports.add(currentReport);
							bNeedToUpdate = true;
						}
						
					} else {
						List<ExpenseReportDetail> newExpenseReports = new ArrayList<ExpenseReportDetail>();
						newExpenseReports.add(currentReport);
						expenseReportGroups.get(i).setElementList(newExpenseReports);
						bNeedToUpdate = true;
					}
				}
			}
		}
		
		if (bNeedToUpdate) {
			UIEntityManager.GetInstance(appState).UpdateExpenseReportCache(expenseReportGroups);
		}
    }
    
    /**
     * Same name check as saveExpenseReport; it gates every child screen, shows the warning itself
     * and returns false on failure.
     */
    private boolean isNameValid() {
    	String newName = null;
    	if(edtReportName.getText()!=null)
    		newName = edtReportName.getText().toString();
    	
    	boolean result = true;
		if (!ExpenseUtils.validateString(newName)) {
			alertWarn.setMessage("The report name must be between 1 and 50 characters long.");
			alertWarn.show();
			result = false;
		}
		return result;
    }
    
	/**
	 * Each navigation helper checks the name, caches the report and starts its screen with request
	 * code 1, so the result comes back to onActivityResult case 1.
	 */
	public void editExpenseLineItem(View btn, int reportId, int lineItemId) {

		if (isNameValid()) {
			AddReportToCacheIfNeeded();
			Intent intent = new Intent(this, EditExpenseReportLineItemActivity.class);
	    	
	    	intent.putExtra(EXTRA_REPORT_ID,reportId);
	    	intent.putExtra("lineItemId", lineItemId);
	    	
	        startActivityForResult(intent, 1);			
		}
    }
	
	public void editExpenseReceipt(View btn, int reportId) {
				
		if (isNameValid()) {		
			AddReportToCacheIfNeeded();     	        
			Intent intent = new Intent(this, EditExpenseReportReceiptActivity.class);

			intent.putExtra(EXTRA_REPORT_ID,reportId);

			startActivityForResult(intent, 1);
		}
	}
	
	public void editExpenseRemitDD(View btn, int reportId) {
		if (isNameValid()) {
			AddReportToCacheIfNeeded();     	        
			Intent intent = new Intent(this, EditExpenseReportRemitDirectDepositActivity.class);

			intent.putExtra(EXTRA_REPORT_ID,reportId);

	        startActivityForResult(intent, 1);
        }
	}
	
	/**
	 * Variant that also passes the method id (1 or 6 from onClick) as the methodId extra.
	 */
	public void editExpenseRemitDD(View btn, int reportId, int methodId) {
		if (isNameValid()) {
			AddReportToCacheIfNeeded();
			Intent intent = new Intent(this, EditExpenseReportRemitDirectDepositActivity.class);

			intent.putExtra(EXTRA_REPORT_ID,reportId);
			intent.putExtra("methodId",methodId);

	        startActivityForResult(intent, 1);
        }
	}
	
	public void editExpenseRemitGlobal(View btn, int reportId) {
		if (isNameValid()) {
			AddReportToCacheIfNeeded();     	        
			Intent intent = new Intent(this, EditExpenseReportRemitGlobalActivity.class);

	      	intent.putExtra(EXTRA_REPORT_ID,reportId);
	        
	        startActivityForResult(intent, 1);
        }
	}
	
	public void editExpenseRemitMail(View btn, int reportId) {
		if (isNameValid()) {
			AddReportToCacheIfNeeded();     	        
			Intent intent = new Intent(this, EditExpenseReportRemitMailActivity.class);

	      	intent.putExtra(EXTRA_REPORT_ID,reportId);
	        
	        startActivityForResult(intent, 1);
        }
	}
	
	/**
	 * Every view registered for a context menu gets the receipt menu; listReceipts is the only one
	 * onCreate registers.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    getMenuInflater().inflate(R.menu.expense_receipt_context_menu, menu);
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		
		boolean result = true;
		
	    // Acts on the long-pressed receipt, taken from the receipt adapter at the row position.
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    final ExpenseReceiptDetail receipt = (ExpenseReceiptDetail)expenseReceiptAdapter.getItem(info.position);
	    
	    switch (item.getItemId()) {
	    case R.id.menuContextExpenseView:
	    	
	    	// A receipt without a device path is fetched from the server. For a submitted report,
	    	// the overload that also sends "Submitted" and the user's transferee type is used.
	    	if (receipt.getDevicePath() == null ) {

	    		// the receipt is not on the device, fetch it from the server
				ServiceApi expenseSvcApi = new ServiceApi(appState.getApplicationServiceExpenseBaseUrl(),
						appState.getUserInfo().getToken(),appState);

	    		if (currentReport.getErStatusId() != Constants.EXPENSES_REPORT_STATUS_ID_SUBMITTED) {
					expenseSvcApi.GetReceipt(this,receipt.getReceiptId());
	    		} else {
	    	        expenseSvcApi.GetReceipt(this,receipt.getReceiptId(), "Submitted", appState.getUserInfo().getTransfereeType());
	    		}

	    		// start the waiting dialog
	    		pDialog.setMessage("Retrieving document...");
	            pDialog.show();
	        } 
	    	else {
	        	// show 
	    		ExpenseUtils.showReceipt(appState, this, receipt);
	        }
	    	break;
	    case R.id.menuContextExpenseDelete:
	    	//confirm removal
	    	if (ExpenseUtils.isReportSubmitted(currentReport)) {
				alertWarn.setMessage("You cannot delete a receipt from a submitted expense report.");
				alertWarn.show();
	    	} else {
				new AlertDialog.Builder(EditExpenseReportActivity.this)
					.setIcon(android.R.drawable.ic_delete)
					.setTitle("Delete Receipt")
					.setMessage("Are you sure you want to delete the receipt?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							pDialog.setMessage("Deleting receipt...");
				            pDialog.show();
				            
							// The receipt is removed through ExpenseUtils and the report is marked
							// dirty. The server is updated on the next save, which sends whatever
							// getErDeletedReceipts holds.
							ExpenseUtils.deleteReceipt(appState, receipt);
							
							//adjust the report
							currentReport.setDirty(true);
							// Reloading redraws the receipt list from the cache, and the progress
							// dialog shown above is then dismissed at once.
							setReportIdAndShow(currentReport.getExpenseReportId());
							pDialog.dismiss();
						}
					})
					.setNegativeButton("No", null)
					.show();
			}
	    	break;
	    default:
	    	result = false;
	    	super.onContextItemSelected(item);
	    	break;
	       
	    }
	    return result;
	}	

	/**
	 * The back key goes through handleBackButton, so unsaved changes prompt before leaving.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return handleBackButton();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * A dirty report prompts: Yes saves and the save round trip closes the screen, while No closes
	 * through finishActivity with RESULT_OK and a cache refresh. A clean report just finishes with
	 * no result set. Returns true, so the key is consumed.
	 */
	private boolean handleBackButton() {
		if (currentReport.isDirty()) {
			
			//confirm saving the changed report
			new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Unsaved Data")
				.setMessage("You have made changes to this report.  Do you want to save?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//save the expense report
						saveExpenseReport(false);
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finishActivity();
					}
				})
				.show();
		} else {
			finish();
		}
		return true;
	}

	/**
	 * These lifecycle overrides only call through to the superclass.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Saves the name, the id tag, both currency labels, the dirty flag and the transferee type.
	 * Any failure inside the try block, such as a missing id tag, is caught and printed.
	 */
	@Override
    public void onSaveInstanceState(Bundle savedInstance) {
        super.onSaveInstanceState(savedInstance);

		try {
			savedInstance.putString("TransfereeType",appState.getUserInfo().getTransfereeType());
			savedInstance.putString("ReportName",edtReportName.getText().toString().trim());
			savedInstance.putInt("ReportId",(Integer) edtReportName.getTag(R.id.reportIdTag));
			savedInstance.putString("ReimbursementCurrency", ((TextView)findViewById(R.id.txtReimbursementCurrency)).getText().toString());
			savedInstance.putString("IncurredCurrency", ((TextView)findViewById(R.id.txtIncurredCurrency)).getText().toString());
			savedInstance.putBoolean("IsDirty",currentReport.isDirty());

		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	    
		try {
			// Order matters: the report is reloaded by id first, then the saved name is written
			// over it, and the dirty flag is set last so it wins over anything afterTextChanged
			// set while the name was restored.
			appState.getUserInfo().setTransfereeType(savedInstanceState.getString("TransfereeType"));
			int reportId = savedInstanceState.getInt("ReportId");
			setReportIdAndShow(reportId);
			edtReportName.setText(savedInstanceState.getString("ReportName"));
			edtReportName.setTag(R.id.reportIdTag,savedInstanceState.getInt("ReportId"));
			currentReport.setDirty(savedInstanceState.getBoolean("IsDirty"));
			((TextView)findViewById(R.id.txtReimbursementCurrency)).setText(savedInstanceState.getString("ReimbursementCurrency"));
			((TextView)findViewById(R.id.txtIncurredCurrency)).setText(savedInstanceState.getString("IncurredCurrency"));
	      
		} catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	  
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Only non-200 codes act here: the progress dialog closes and a save failure is shown. Success
	 * continues in UpdateExpenseReportReturned.
	 */
	@Override
	public void UpdateExpenseReportResponded(int statusCode) {
		
		if (statusCode != 200) {
			if(pDialog.isShowing()){
				pDialog.dismiss();
			}
			alertWarn.setMessage("Could not save the current expense report.");
			alertWarn.show();
		} 
	}

	/**
	 * After the report is saved, sends deletes for deleted receipts with ids of 0 or above and
	 * uploads receipts with negative ids. It closes at once when there is nothing to upload or
	 * delete.
	 */
	@Override
	public void UpdateExpenseReportReturned(ExpenseReportDetail returnedReport) {
				 
	    if (returnedReport != null) {
		
	    	// the report was saved, send the receipt changes too;
	    	// they will be handled on the response
	    	List<ExpenseReceiptDetail> receipts = currentReport.getErReceipts();
	    	List<ExpenseReceiptDetail> deletedReceipts = currentReport.getErDeletedReceipts();
	    	// The counters restart on each save, so only callbacks from this round are counted.
	    	newReceiptCount = 0;
	    	receiptsSaved = 0;
	    	deleteCount = 0;
	    	deletesMade = 0;
	    		
	    	// count the receipts that have not been sent to the server yet
	    	if (receipts != null && 
	    			receipts.size() > 0) {
	    		for (int r = 0; r < receipts.size(); r++) {
	    			// if the id is less than zero then the receipt has not been
	    			// sent to the server yet
	    			ExpenseReceiptDetail receipt = receipts.get(r);
	    			if (receipt.getReceiptId() < 0) {
	    				newReceiptCount++;
	    			}
	    		}
	    	}
	    		
	    	// send down the deleted receipts
	    	if (deletedReceipts != null && 
	    			deletedReceipts.size() > 0) {
	    		// deleteCount takes the size of the whole deleted list, while a delete call goes
	    		// out only for receipts whose ids are 0 or above.
	    		deleteCount = deletedReceipts.size();
	    		for (int dr = 0; dr < deletedReceipts.size(); dr++) {
	    			// if the id is greater or equal zero then the receipt has been
	    			// sent to the server before, so delete it there
	    			ExpenseReceiptDetail receipt = deletedReceipts.get(dr);
	    			if (receipt.getReceiptId() >= 0) {
	    				Log.d("Deleting receipt...",ExpenseUtils.convertReceiptToJSON(receipt).toString());
	    				_svcApi.DeleteReceipt(this, receipt.getReceiptId());
	    			}
	    		}
	    	}
	    		
	    	if (receipts != null && 
	    			receipts.size() > 0) {
	    		for (int r = 0; r < receipts.size(); r++) {
	    			// if the id is less than zero then the receipt has not been
	    			// sent to the server yet
	    			ExpenseReceiptDetail receipt = receipts.get(r);
	    			if (receipt.getReceiptId() < 0) {
	    				// save the receipt
	    				receipt.setExpenseReportId(returnedReport.getExpenseReportId());
	    				receipt.setEncodedReceipt(ExpenseUtils.convertImageToBase64(receipt.getDevicePath()));
	    				Log.d("Saving receipt...",ExpenseUtils.convertReceiptToJSON(receipt).toString());
	    				_svcApi.UpdateReceipt(this,receipt);
	    				
	    				//drop the base64 string once the receipt has been sent
	    				receipt.setEncodedReceipt(null);
	    			}
	    		}
	    	}
	    		
	    	// if we did not have any receipt changes then just exit - otherwise the
	    	// receipt responses finish the activity
	    	if (newReceiptCount == 0 && deleteCount == 0) {
	    		// Example: 2 new receipts and 1 deletion keep the screen open until
	    		// UpdateReceiptReturned has run twice.
	    		finishActivity();
	    	}
	    }
	}

	/**
	 * Common exit once work is done: dismisses the progress dialog, returns RESULT_OK and
	 * refreshes the app's expense cache data before finishing.
	 */
	private void finishActivity() {
		if(pDialog.isShowing()){
			pDialog.dismiss();
		}
		editExpenseReportResult = "1";
		setResult(RESULT_OK, null);
		appState.refreshExpenseCacheData();
		finish();
	}

	@Override
	public void DeleteExpenseResponded(int statusCode) {
		Log.d("Delete Report Response", String.format("%d", statusCode));
		if (pDialog.isShowing()) {
		     pDialog.dismiss();
		}
		
		// 204 means the server deleted the report and the screen closes; any other code keeps it
		// open with a warning.
		if (statusCode == 204) {
			finishActivity();
		} else {
			alertWarn.setMessage("Could not delete the current expense report.");
			alertWarn.show();
		}
	}

	@Override
	public void ReceiptResponded(int statusCode) {
		// Non-200 receipt fetches are only logged; ReceiptReturned dismisses the progress dialog.
		if (statusCode != 200) {
			Log.d("ReceiptResponded", String.format("%d", statusCode));
		}
	}

	@Override
	public void ReceiptReturned(ExpenseReceiptDetail receipt) {
		
		if(pDialog.isShowing()) {
			pDialog.dismiss();
		}

		// The fetched document is written to a device path, the cached receipt is updated with it,
		// and then it is shown. A null receipt only leaves the dialog dismissed.
		if (receipt != null) {
			receipt = ExpenseUtils.convertReceiptEncodedDocumentToDevicePath(appState, receipt);

			ExpenseUtils.updateReceipt(appState, receipt);

			ExpenseUtils.showReceipt(appState, this, receipt);
		}
	}

	@Override
	public void UpdateReceiptResponded(int statusCode) {
		Log.d("Update Receipt Response", String.format("%d", statusCode));
		// A failed upload dismisses the progress dialog and asks the user to try again.
		if (statusCode != 200) {
			if(pDialog.isShowing()){
				pDialog.dismiss();
			}
			alertWarn.setMessage("There was a problem saving a receipt.  Please try again.");
			alertWarn.show();
		}
	}

	/**
	 * Closes once every new receipt has come back. A null receipt (a 200 reply that could not be
	 * read) counts too, since the server took the upload; the refresh on closing reads it back.
	 */
	@Override
	public void UpdateReceiptReturned(ExpenseReceiptDetail returnedReceipt) {
		Log.d("Update Receipt Returned", ExpenseUtils.convertReceiptToJSON(returnedReceipt).toString());
		// Counts each returned upload. When the count matches newReceiptCount the screen closes
		// even if deletes are still outstanding, because DeleteReceiptResponded closes only when
		// no uploads were pending.
		receiptsSaved++;
		if (receiptsSaved == newReceiptCount) {
			// we saved all new receipts, finish
			finishActivity();
		}
	}

	@Override
	public void DeleteReceiptResponded(int statusCode) {
		Log.d("Delete Receipt Response", String.format("%d", statusCode));
		// Counts 204 replies and closes on the last one only when no uploads were pending;
		// otherwise UpdateReceiptReturned closes the screen. Example: 0 uploads and 2 deletes
		// close on the second 204.
		if (statusCode == 204) {
			deletesMade++;
			if (newReceiptCount == 0 &&
					deletesMade == deleteCount) {
				finishActivity();
			}
		} else {
			if(pDialog.isShowing()){
				pDialog.dismiss();
			}
			alertWarn.setMessage("There was a problem deleting a receipt.  Please try again.");
			alertWarn.show();
		}
	}

	@Override
	public void ExpenseReportPDFResponded(int statusCode) {
		// Non-200 PDF replies dismiss the dialog and warn; success continues in
		// ExpenseReportPDFReturned.
		if (statusCode != 200) {
			if(pDialog.isShowing()){
				pDialog.dismiss();
			}
			alertWarn.setMessage("There was a problem retrieving the report PDF.  Please try again.");
			alertWarn.show();
		} 
	}

	@Override
	public void ExpenseReportPDFReturned(ExpensePDF expensePDF) {
		if(pDialog.isShowing()){
			pDialog.dismiss();
		}

		// A returned PDF goes to ExpenseUtils.emailPDF; null only leaves the dialog dismissed.
		if (expensePDF != null) {
			ExpenseUtils.emailPDF(appState, this, expensePDF);
		}
	}
	
	/**
	 * Fills the spinner from the supporting entities' currencies, keyed by currency code; with no
	 * entities it stays empty. A report with no incurred currency gets a "-1" placeholder at index
	 * 0, which the first touch removes.
	 */
	private void SetupIncurredCurrency() {
		
		incurredCurrencyList = new ArrayList<SimpleSpinnerListItem>();		
		
		if(entities != null && entities.getExpenseCurrency() != null && entities.getExpenseCurrency().size() > 0){
			
			for (ExpenseCurrency c : entities.getExpenseCurrency()) {
				// The item id is the currency code and the label is its description, so selection
				// and matching below work on codes.
				incurredCurrencyList.add(new SimpleSpinnerListItem(c.getCode(), String.format("%s", c.getDescription())));
            }
			
		}
		
		currDataAdapter = new SimpleSpinnerListAdapter(this, incurredCurrencyList) {
			
			@Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	        	
				// Each view is centred at 14sp. While "-1" is still the first item the label stays
				// as given; after that, the code (item id) replaces it.
				View v = super.getView(position, convertView, parent);
	        	
                ((TextView) v).setGravity(Gravity.CENTER);
                ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                
                // once the placeholder is gone, show only the currency code
                if(!incurredCurrencyList.get(0).getItemId().equalsIgnoreCase("-1")){
                	((TextView) v).setText(incurredCurrencyList.get(position).getItemId());
                }
	        	
	        	return v;

	        }
		};
		
		spinIncurredCurrency.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
						
	                // remove placeholder item on start spinner action
	            	if(!incurredCurrencyList.isEmpty() && incurredCurrencyList.get(0).getItemId().equalsIgnoreCase("-1")){
	            		incurredCurrencyList.remove(0);
	            		currDataAdapter.notifyDataSetChanged();
	                }
	                
				}
				
				return false;
			}
		});
		
		spinIncurredCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// the first selection comes from the initial load and is skipped
				if(initialLoad > 0){
					
					// A real pick sets the incurred currency on the report. When line items exist,
					// it invalidates them through ExpenseUtils, refreshes the line list and shows
					// a total of "0".
					SimpleSpinnerListItem selectedItem = incurredCurrencyList.get(pos);
				
					if(!selectedItem.getItemId().equalsIgnoreCase("-1")){
						
						currentReport.setErIncurredCurrencyType(selectedItem.getItemId());
						validateRemittance(false);
						
						int lineCount = currentReport.getErLineItemCount();
						if (lineCount > 0) {
							// the currency changed, so the existing line items are invalidated
							ExpenseUtils.invalidateLineItems(currentReport);
							expenseReportLineItemAdapter.notifyDataSetChanged();
							
							textLineItemTotal.setText("0");
						}
						
					}
					
				} else{	
					initialLoad++;
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
			
		// The adapter is set before the default index is chosen, so setSelection has items to pick
		// from.
		spinIncurredCurrency.setAdapter(currDataAdapter);
        
        // set default index
    	if(currentReport.getErIncurredCurrencyType() != null){
			
			// find the current item in the list to display
        	int index = -1;
	        // Finds the report's currency by exact code match; if nothing matches, the index stays
	        // -1.
	        for (SimpleSpinnerListItem li : incurredCurrencyList) {
	        	if(li.getItemId().equals(currentReport.getErIncurredCurrencyType())){
	        		index = incurredCurrencyList.indexOf(li);
	        		break;
	        	}
	        }
	        
	        spinIncurredCurrency.setSelection(index);

    	}
    	else{
			// The placeholder is inserted after the adapter is set, then selected at index 0.
			incurredCurrencyList.add(0, new SimpleSpinnerListItem("-1", "-SELECT-"));
			spinIncurredCurrency.setSelection(0);
    	}
            
	}
	
    /**
     * Lists receipts by file name over the list it is given, which is the activity's
     * expenseReceiptList.
     */
    private class ExpenseReceiptsAdapter extends BaseAdapter {
    	
        List<ExpenseReceiptDetail> datarow = new ArrayList<ExpenseReceiptDetail>();
        Activity activity;
        TextView textReceiptItemName;

        public ExpenseReceiptsAdapter(Activity context, List<ExpenseReceiptDetail> datarow) {
            super();
            this.activity = context;
            this.datarow = datarow;
        }
        @Override
        public int getCount() {
            return datarow.size();
        }
        @Override
        public Object getItem(int position) {
        	
            return datarow.get(position);
        }

        @Override
        public long getItemId(int position) {
        	
        	// Row ids are the receipts' hash codes rather than their server ids.
        	return datarow.get(position).hashCode();
        	
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vw;

            // Reuses a recycled row when given one and inflates expenses_receipt_row only for a
            // new row.
            if (convertView == null) {
                final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vw = inflater.inflate(R.layout.expenses_receipt_row, null);
            } else {
            	vw = convertView;
            }

            textReceiptItemName = (TextView) vw.findViewById(R.id.textReceiptItemName);
           
            final ExpenseReceiptDetail receiptDetails = datarow.get(position);
            
			try {
				// Only receipts with a file name set their label and report id tag; errors while
				// filling the row are swallowed.
				if (receiptDetails.getFileName() != null) {
					textReceiptItemName.setText(receiptDetails.getFileName());
					textReceiptItemName.setTag(R.id.reportIdTag,receiptDetails.getExpenseReportId());
				}
            } catch (Exception e) {
            }
        
            return vw;
        }
    }
    
    /**
     * Shows each line item's subcategory description and amount; tapping a row opens that line
     * item for editing.
     */
    private class ExpenseReportLineItemAdapter extends BaseAdapter {
    	
        List<ExpenseReportLineItemDetail> datarow = new ArrayList<ExpenseReportLineItemDetail>();
        Activity activity;
        TextView textLineItemName;
        TextView textLineItemAmount;
        List<ExpenseCategory> categories;
        public ExpenseReportLineItemAdapter(Activity context, List<ExpenseReportLineItemDetail> datarow) {
            super();
            this.activity = context;
            this.datarow = datarow;
        }
        @Override
        public int getCount() {
            return datarow.size();
        }
        @Override
        public Object getItem(int position) {
        	
            return datarow.get(position);
        }

        @Override
        public long getItemId(int position) {
        	
        	return datarow.get(position).hashCode();
        	
        }
        
        /**
         * Looks up a subcategory description under its parent category. Categories are loaded from
         * entities on the first call and reused. Returns "" when entities or categories are
         * missing or either id does not match.
         */
        private String GetChildCategoryDesc(int parentId, int childId)
        {
        	if (entities != null && categories == null) {
				categories = entities.getExpenseCategories();
        	}
        	if (categories == null) {
        		return "";
        	}
        	
        	for (ExpenseCategory p : categories) {
        		if (p.getId() == parentId) {
        			
        			for (ExpenseCategory c : p.getChildCategories()) {
        				if (c.getId() == childId) {
        					return c.getDescription();
        				}
        			}
        		}
        	}
        	
        	return "";
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vw;

            if (convertView == null) {
                final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vw = inflater.inflate(R.layout.expenses_line_item_row, null);
            } else {
            	vw = convertView;
            }

            textLineItemName = (TextView) vw.findViewById(R.id.textLineItemName);
            textLineItemAmount = (TextView) vw.findViewById(R.id.textLineItemAmount);
            
            final ExpenseReportLineItemDetail liDetails = datarow.get(position);
            
			try {
				textLineItemName.setText(GetChildCategoryDesc(liDetails.getLiCategory(),liDetails.getLiSubCategory()));
				textLineItemName.setTag(R.id.reportIdTag,liDetails.getExpenseReportId());
				textLineItemName.setTag(R.id.lineItemIdTag,liDetails.getExpenseLineItemId());
				// Global users and conversion-enabled users get #,###,##0.00, so 50 becomes
				// "50.00"; others use ExpenseUtils.numFormat.
				if(ExpenseUtils.isUserGlobal(appState) || appState.AllowIncurredCurrencyConversion()) {
					DecimalFormat df = new DecimalFormat ("#,###,##0.00");
	            	textLineItemAmount.setText(df.format(liDetails.getLiAmount()));
	            } else {
					textLineItemAmount.setText(ExpenseUtils.numFormat.format(liDetails.getLiAmount()));
				}
			} catch (Exception e) {
            }
			
			// The click reads the report and line item ids back from the tags set above rather
			// than using the row position.
			vw.setOnClickListener(new View.OnClickListener() {
		    	 
	        	@Override
	        	public void onClick(View v) {
			        
	            	//get reportId
	            	TextView lineItemName = (TextView) v.findViewById(R.id.textLineItemName);
	            	
	            	int reportId = (Integer) lineItemName.getTag(R.id.reportIdTag);
	        		int lineItemId = (Integer) lineItemName.getTag(R.id.lineItemIdTag);
	        		
	        		editExpenseLineItem(v, reportId, lineItemId);
	        	}
	        });
        
            return vw;
        }
    }
   
}
