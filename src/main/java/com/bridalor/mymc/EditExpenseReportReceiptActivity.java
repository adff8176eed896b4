/*
 * Lets the user manage the receipts of one locally stored expense report and then push the changes
 * to the expense service. A report id arrives in the launching intent, and setCurrentReportAndShow
 * finds that report in the local groups and binds its receipt list to the list view. A receipt is
 * added from the camera or the gallery: the image first goes through the async grayscale task,
 * then a naming dialog, and is stored locally through ExpenseUtils. Long-pressing a row opens a
 * menu to view or delete that receipt. Done sends the report, then deletes removed receipts and
 * uploads new ones. The counter fields track the service replies, and finishActivity closes the
 * screen once they all match.
 */
package com.bridalor.mymc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bridalor.data.ExpenseReceiptDetail;
import com.bridalor.data.ExpenseReportDetail;
import com.bridalor.data.ExpenseReportGroup;
import com.bridalor.mymc.service.ServiceApi;
import com.bridalor.mymc.service.ServiceApiListeners;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditExpenseReportReceiptActivity extends MainActivity implements  
																	ServiceApiListeners.GetReceipt, 
																	ServiceApiListeners.UpdateExpenseReport, 
																	ServiceApiListeners.DeleteReceipt, 
																	ServiceApiListeners.UpdateReceipt,  
																	BitmapToGrayscaleCompleted {

	/**
	 * Intent extra key used both to read the incoming report id and to return the report id in the
	 * result intent.
	 */
	public final static String EXTRA_REPORT_ID = "reportId";
	public final static String EXTRA_RECEIPT_ID = "receiptId";

	/**
	 * Counters for one Done save round: new receipts to upload, deletes to confirm, deletes
	 * confirmed so far, and uploads answered so far.
	 */
	private int newReceiptCount, deleteCount, deletesMade, receiptsSaved;

	/**
	 * setCurrentReportAndShow replaces this with the report's own receipt list object, so adapter
	 * rows reflect that list directly.
	 */
	private List<ExpenseReceiptDetail> expenseReportReceiptList = new ArrayList<ExpenseReceiptDetail>();
	private ExpenseReceiptsAdapter expenseReportReceiptAdapter;
	private ListView listReceipts;

	private Button btnExpenseTakePhoto, btnExpenseUsePhoto, btnReceiptsDone;
	private Sirva appState;
	/**
	 * Camera output path relative to getFilesDir(); onActivityResult rebuilds the absolute path
	 * from it.
	 */
	private String mCapturedImageLocation;

	/**
	 * Request codes passed to startActivityForResult and matched by the switch in
	 * onActivityResult.
	 */
	private final static int ACTION_TAKE_PICTURE = 0;
	private final static int ACTION_SAVE_FILE = 3;
	private final static int ACTION_SAVE_PICTURE = 2;
	private static final int ACTION_VIEW_MEDIA = 0;
	private static final int ACTION_DELETE_MEDIA = 1;
	private static final int PICK_FILE_RESULT_CODE = 1;
	private Uri mCapturedImageURI;
	private ExpenseReportDetail currentReport = null;
	private ExpenseReceiptDetail currentReceipt = null;
	/**
	 * The report returned by the service and the receipt list it will carry; both are filled
	 * during a save round and written back by finishActivity.
	 */
	private ExpenseReportDetail returnedReportTemp = null;
	private List<ExpenseReceiptDetail> returnedReportReceipts = null;

	/**
	 * After OK, alertAdd closes the screen through returnReportId, while alertWarn only dismisses
	 * itself.
	 */
	AlertDialog.Builder alertAdd, alertWarn;

	ProgressDialog pDialog;

	/**
	 * imagePath holds the chosen original image and grayscalePath the task's output; onComplete
	 * falls back to imagePath when the output is null.
	 */
	String editExpenseReportReceiptResult, imagePath, grayscalePath;
	private ServiceApi _svcApi;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expense_receipts);
		appState = ((Sirva) getApplicationContext());
		// Service client for report and receipt calls; each call passes this activity as the
		// listener that receives the replies.
		_svcApi = new ServiceApi(appState.getApplicationServiceExpenseBaseUrl(), appState.getUserInfo().getToken(), this);
		
		super.ApplyHeaderText(appState.resources.getString(R.string.expense_receipts));

		btnExpenseTakePhoto = (Button) findViewById(R.id.btnExpenseTakePhoto);
		btnExpenseTakePhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				try {

					// define the file-name to save photo taken by Camera to
					long timeDate = System.currentTimeMillis();
					StringBuilder fileName = new StringBuilder();
					fileName = fileName.append(timeDate);
					fileName.append(".jpg");
					
					mCapturedImageLocation = "sirvadocuments" + File.separator + fileName;
					File location = new File(getFilesDir(), mCapturedImageLocation);

					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.TITLE, fileName.toString());

					// FileProvider turns the private file into a content URI the camera app can
					// write to; if no provider matches the authority, getUriForFile throws and the
					// catch below shows the toast.
					mCapturedImageURI = FileProvider.getUriForFile(
							appState.getApplicationContext(),
							appState.getApplicationContext().getPackageName() + ".com.bridalor.mymc.core.GenericFileProvider",
							location);
					
					Intent intentPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intentPicture.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
					// Without this flag the camera app could not write to the app-private URI.
					intentPicture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				    // The capture is only started when some app can handle it; otherwise the click
				    // does nothing.
				    if (intentPicture.resolveActivity(getPackageManager()) != null) {
						startMediaActivityForResult(intentPicture, ACTION_TAKE_PICTURE);
					}		
					
				} catch (Exception e) {
					// use logcat to have a look at this exception
					Log.e("TakeExpenseReceipt", e.getMessage());
					appState.makeToast(EditExpenseReportReceiptActivity.this, "Unable to retrieve picture.  Ensure your permissions to use the camera and storage has been granted on this app");

				}
			}// end onClick method
		});// end onClickListener method

		btnExpenseUsePhoto = (Button) findViewById(R.id.btnExpenseUsePhoto);
		btnExpenseUsePhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// pick image from storage
					Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// The picked image comes back in the ACTION_SAVE_PICTURE branch of
					// onActivityResult as a content URI.
					startMediaActivityForResult(intent, ACTION_SAVE_PICTURE);
					
					
				} catch (Exception e) {
					// use logcat to have a look at this exception
					Log.e("UseExpenseReceipt", e.getMessage());
					appState.makeToast(EditExpenseReportReceiptActivity.this, "Unable to retrieve picture.  Ensure your permissions to use the camera and storage has been granted on this app");
				}
			}// end onClick method
		});// end onClickListener method

		TextView breadcrumbText = (TextView) findViewById(R.id.breadcrumbText);
		breadcrumbText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBackButton();
			}
		});

		btnReceiptsDone = (Button) findViewById(R.id.btnReceiptsDone);
		btnReceiptsDone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the save round; for a submitted report this just returns the id.
				saveExpenseReport();
			}
		});

		listReceipts = (ListView) findViewById(R.id.receiptListViewDetail);
		registerForContextMenu(listReceipts);

		alertAdd = new AlertDialog.Builder(this);
		alertAdd.setMessage("Failed to add your expense receipt. Your authentication has expired. Please log out and try again.");
		alertAdd.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// Closes the screen and returns the report id after the user acknowledges.
				returnReportId();
			}
		});

		alertWarn = new AlertDialog.Builder(this);
		alertWarn.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		// show a spinning icon with a message while we are saving
		pDialog = new ProgressDialog(EditExpenseReportReceiptActivity.this);
		pDialog.setMessage("Saving your expense receipt...");

		editExpenseReportReceiptResult = "";

		Intent intent = getIntent();

		// get the report id from the bundle
		int reportId = intent.getIntExtra(EXTRA_REPORT_ID, -9999);
		// -9999 is the sentinel for a missing extra, and setCurrentReportAndShow treats it as no
		// report.
		setCurrentReportAndShow(reportId);
		
		ImageView ExpenseHelpIcon = (ImageView) findViewById(R.id.expensesHelpIcon);
		ExpenseHelpIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditExpenseReportReceiptActivity.this, ExpenseHelpActivity.class);
				
				boolean isGlobal = true;
				
				// isGlobal stays true only when the acknowledgement type equals "global" ignoring
				// case.
				if(!appState.getUserInfo().getTransfereeAcknowledgementType().toLowerCase().equals("global")){
					isGlobal = false;
				}
				
				intent.putExtra("isGlobal", isGlobal);
				// The result of the help screen comes back through onActivityResult under this
				// same request code.
				startActivityForResult(intent, PICK_FILE_RESULT_CODE);
			}
		});
	}// end main onCreate method

	private void saveExpenseReport() {
		// A submitted report is not sent again; Done only hands the id back to the caller.
		boolean reportSubmitted = ExpenseUtils.isReportSubmitted(currentReport);

		if (reportSubmitted) {
			returnReportId();

		} 
		else {
			// show a spinning icon with a message while we are saving
			pDialog.show();
			// The spinner shown here stays up until finishActivity, returnReportId or one of the
			// error callbacks dismisses it.
			currentReport.setReportType(appState);
			// Replies arrive in UpdateExpenseReportResponded and UpdateExpenseReportReturned, and
			// the latter starts the receipt uploads and deletes.
			_svcApi.UpdateExpenseReport(this, currentReport);
		}		
	}// end saveExpenseReport method

	/**
	 * Linear search over every group and report; the first report whose id matches wins. If none
	 * matches, currentReport and the receipt list keep their previous values.
	 */
	private void setCurrentReportAndShow(int reportId) {

		// With no id, the method warns, finishes and returns early, so no tag, adapter or button
		// state is set.
		if (reportId != -9999) {

			List<ExpenseReportGroup> expenseReportGroups = ExpenseUtils.getExpenseReports(appState);

			if (expenseReportGroups != null && expenseReportGroups.size() > 0) {
				boolean leave = false;
				for (int i = 0; i < expenseReportGroups.size(); i++) {

					List<ExpenseReportDetail> expenseReports = expenseReportGroups.get(i).getElementList();

					if (expenseReports != null) {

						for (int j = 0; j < expenseReports.size(); j++) {
							ExpenseReportDetail temp = expenseReports.get(j);

							if (temp.getExpenseReportId() == reportId) {
								currentReport = temp;
								expenseReportReceiptList = currentReport.getErReceipts();
								// The leave flag carries the inner break out to the outer group
								// loop.
								leave = true;
								break;
							}
						}
					}
					if (leave)
						break;
				}

			}
		}
		else {
			// no report id was passed in
			alertWarn.setMessage("No report was found for receipt.");
			alertWarn.show();		
			finish();
			return;
		}

		// The id is kept on the button tag so onSaveInstanceState can read it back.
		btnExpenseTakePhoto.setTag(R.id.reportIdTag, reportId);
		// A new adapter is built on every call, so after an add or delete the list is rebound to
		// the report's current receipt list.
		this.runOnUiThread(new Runnable() {
			public void run() {

				// A report with no receipt list gets an empty one so the adapter's getCount works.
				if (expenseReportReceiptList == null) {
					expenseReportReceiptList = new ArrayList<ExpenseReceiptDetail>();
				}

				expenseReportReceiptAdapter = new ExpenseReceiptsAdapter(EditExpenseReportReceiptActivity.this, expenseReportReceiptList);
				listReceipts.setAdapter(expenseReportReceiptAdapter);
			}

		});
		
		// Receipts of a submitted report cannot be added, so both add buttons are disabled.
		boolean reportSubmitted = ExpenseUtils.isReportSubmitted(currentReport);

		if (reportSubmitted) {
			btnExpenseTakePhoto.setEnabled(false);
			btnExpenseUsePhoto.setEnabled(false);	
		} else{
			btnExpenseTakePhoto.setEnabled(true);
			btnExpenseUsePhoto.setEnabled(true);	
		}

	}// end setCurrentReportAndShow method

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;

		switch (item.getItemId()) {

		// The action-bar home icon behaves like the hardware back key: it finishes with the report
		// id.
		case android.R.id.home:
			// this takes the user "back", as if they pressed the left-facing
			// triangle icon on the main android toolbar.
			returnValue = handleBackButton();
			break;

		// Unhandled items are passed to the superclass, but this method still reports them as not
		// consumed.
		default:
			super.onOptionsItemSelected(item);
			returnValue = false;
		}
		return returnValue;

	}// end onOptionsItemSelected method

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);

		// Inflate the menu items for use in the action bar
		getSupportMenuInflater().inflate(R.menu.actionbar_menu_gone, menu);

		// hide every item of the action bar menu
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setVisible(false);
		}

		return true;
	}

	// context (long-click) menu
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The receipt menu is only attached to long-presses on the receipt list.
		if (v.getId() == R.id.receiptListViewDetail) {
			getMenuInflater().inflate(R.menu.expense_receipt_context_menu, menu);
		}
	}// end onCreateContextMenu method

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean returnValue;

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The context-menu position indexes the adapter's list, which is the same list the rows
		// were drawn from.
		final ExpenseReceiptDetail receipt = (ExpenseReceiptDetail) expenseReportReceiptAdapter.getItem(info.position);

		switch (item.getItemId()) {
		case R.id.menuContextExpenseView:

			returnValue = true;

			// A null device path means the image exists only on the server, so it is fetched and
			// ReceiptReturned later displays it.
			if (receipt.getDevicePath() == null) {
				ServiceApi expenseSvcApi = new ServiceApi(appState.getApplicationServiceExpenseBaseUrl(), appState.getUserInfo().getToken(), appState);
				expenseSvcApi.GetReceipt(this, receipt.getReceiptId());

				pDialog.setMessage("Retrieving image...");
				pDialog.show();
			} else {					
				ExpenseUtils.showReceipt(appState, this, receipt);			
				
			}

			break;

		case R.id.menuContextExpenseDelete:
			returnValue = true;
			
			// Deleting from a submitted report is refused with a warning instead of a confirmation
			// dialog.
			boolean reportSubmitted = ExpenseUtils.isReportSubmitted(currentReport);

			if (reportSubmitted) {
				alertWarn.setMessage("You cannot delete a receipt from a submitted expense report.");
				alertWarn.show();		
			} else{
				new AlertDialog.Builder(this)
		        .setIcon(android.R.drawable.ic_delete)
				.setTitle("Delete Receipt")
				.setMessage("Are you sure you want to delete the receipt?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
						//show a spinning icon with a message while the receipt is deleted
						pDialog.setMessage("Deleting receipt...");
						pDialog.show();
						
						ExpenseUtils.deleteReceipt(appState, receipt);

						// refresh the report view
						setCurrentReportAndShow(currentReport.getExpenseReportId());

						//hide the spinner
						pDialog.dismiss();
		            }
		        })
				.setNegativeButton("No", null)
		        .show();
			}

			break;
		default:
			super.onContextItemSelected(item);
			returnValue = false;
			break;
		}
		return returnValue;

	}// end onContextItemSelected method

	private void showMessageT(String title, String message) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return handleBackButton();

		}
		return super.onKeyDown(keyCode, event);
	}// end onKeyDown method

	/**
	 * Back always finishes with RESULT_OK and the report id without contacting the service; only
	 * Done uploads changes.
	 */
	private boolean handleBackButton() {
		returnReportId();
		return true;

	}// end handleBackButton method

	@Override
	public void onResume() {
		super.onResume();

	}// end onResume method

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}// end onDestroy method

	@Override
	public void onLowMemory() {
		super.onLowMemory();

	}// end onLowMemory method

	@Override
	protected void onPause() {
		super.onPause();

	}// end onPause method

	@Override
	protected void onRestart() {
		super.onRestart();

	}// end onRestart method

	@Override
	protected void onStop() {
		super.onStop();

	}// end onStop method

	@Override
	protected void onStart() {
		super.onStart();

	}// end onStart method

	@Override
	public void onSaveInstanceState(Bundle savedInstance) {
		super.onSaveInstanceState(savedInstance);
		try {
			// If the tag was never set, unboxing the null Integer throws; the catch just prints
			// it.
			savedInstance.putString("TransfereeType", appState.getUserInfo().getTransfereeType());
			savedInstance.putInt("ReportId", (Integer) btnExpenseTakePhoto.getTag(R.id.reportIdTag));

		} catch (Exception e) {
			e.printStackTrace();

		}
	}// end onSaveInstanceState method

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		try {

			// getInt yields 0 when the key is absent, and that id is then looked up like any
			// other.
			int reportId = savedInstanceState.getInt("ReportId");

			setCurrentReportAndShow(reportId);

			// The transferee type is restored on the shared user info after the report has been
			// reloaded.
			appState.getUserInfo().setTransfereeType(savedInstanceState.getString("TransfereeType"));
			
			btnExpenseTakePhoto.setTag(R.id.reportIdTag, reportId);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}// end onRestoreInstanceState method
	
	/**
	 * Shows the no-application toast when no activity can handle the intent, instead of letting
	 * the exception escape.
	 */
	private void startMediaActivityForResult(Intent intent, int reqCode){
		try {
			
			startActivityForResult(intent, reqCode);		
			
		} catch (ActivityNotFoundException e) {
			
			appState.makeToast(EditExpenseReportReceiptActivity.this,
					appState.resources.getString(R.string.expense_no_application));
		}
	}//end startMediaActivityForResult method
	
	/**
	 * Resolves the intent's data URI to a file path and only starts the viewer when that file
	 * exists, otherwise showing a file-not-found toast.
	 */
	private void startMediaActivity(Intent intent){
		//check if the file exists and can be opened		
		File file = new File(getRealPathFromURI(intent.getData()));
		
		if (file.exists()) {			
			try {
				
				startActivity(intent);
				
			}
			catch (ActivityNotFoundException e) {
				
				appState.makeToast(EditExpenseReportReceiptActivity.this,
						appState.resources.getString(R.string.expense_no_application));
			}			
		}
		else{
			
			appState.makeToast(EditExpenseReportReceiptActivity.this,
					appState.resources.getString(R.string.expense_file_not_exist));
			
		}
		
	}//end startMediaActivity method
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		String localReceiptLocation;
		
		switch(requestCode) {
		case ACTION_TAKE_PICTURE:
			if(resultCode == RESULT_OK){
				
				// The absolute path is rebuilt from the stored relative path, which the take-photo
				// handler built to end in .jpg.
				localReceiptLocation = getFilesDir() + File.separator + mCapturedImageLocation;
				
				// The extension test is a substring match, so any path that contains one of these
				// extensions is accepted.
				if (localReceiptLocation.contains(".jpg")
				|| localReceiptLocation.contains(".gif")
				|| localReceiptLocation.contains(".png")
				|| localReceiptLocation.contains(".bmp")
				|| localReceiptLocation.contains(".webp")
				|| localReceiptLocation.contains(".jpeg")) {
										
					addReceipt(localReceiptLocation);
				} 
				else {
					appState.makeToast(EditExpenseReportReceiptActivity.this,
					appState.resources.getString(R.string.expense_file_type));
				}
			}
			else{				
				appState.makeToast(EditExpenseReportReceiptActivity.this, "Unable to retrieve picture.  Ensure your permissions to use the camera and storage has been granted on this app");

			}
			
			break;
		case PICK_FILE_RESULT_CODE:
			if(resultCode == RESULT_OK){
				if(data!=null && data.getData()!=null){
					
				}
			}
			break;
		case ACTION_SAVE_PICTURE:
			// A gallery pick needs both RESULT_OK and a data URI; anything else shows the
			// permission toast.
			if(resultCode == RESULT_OK && data!=null && data.getData()!=null){
				
				Uri imageUri = data.getData();
				String uri = imageUri.toString();
				// The content URI is resolved to a file path because the grayscale task and File
				// checks work on paths.
				String imageName = getRealPathFromURI(data.getData());

				if(imageName!=null && (imageName.contains(".jpg")
				|| imageName.contains(".gif")
				|| imageName.contains(".png")
				|| imageName.contains(".bmp")
				|| imageName.contains(".webp")
				|| imageName.contains(".jpeg"))){
					
					addReceipt(imageName);
				}
				else{
					appState.makeToast(EditExpenseReportReceiptActivity.this,
							appState.resources.getString(R.string.expense_file_type));
				}
			}
			else{				
				appState.makeToast(EditExpenseReportReceiptActivity.this, "Unable to retrieve picture.  Ensure your permissions to use the camera and storage has been granted on this app");

			}
			break;

		// Any other request code also shows the camera and storage permission toast.
		default:			
			appState.makeToast(EditExpenseReportReceiptActivity.this, "Unable to retrieve picture.  Ensure your permissions to use the camera and storage has been granted on this app");
			break;
		}
	}
	
	/**
	 * Records the original path and clears the previous grayscale result, then runs the
	 * conversion; onComplete continues the flow with its result.
	 */
	private void addReceipt(String imageName){
		
		imagePath = imageName;
		grayscalePath = null;
		pDialog.setMessage("Processing image...");
		pDialog.show();        	
    	BitmapToGrayscaleAsync task = new BitmapToGrayscaleAsync(appState, this);    	 
    	task.execute(
    			new String[]{imageName});
	}//end addReceipt method
	
	/**
	 * Reads the MediaStore DATA column for the URI. Any failure, including a null cursor, a
	 * missing column or an empty cursor making getString throw, falls back to the URI's own path
	 * component.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String realPath ;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			
			realPath = cursor.getString(column_index);
		}
		catch (Exception e) {
			realPath = contentUri.getPath();
		}

		return realPath;
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
              
    }
	
	@Override
	public void ReceiptResponded(int statusCode) {
		// Only logs unexpected statuses; success and display happen in ReceiptReturned.
		if ( statusCode != 200 ) {
			Log.e("ReceiptResponded", String.format("%d", statusCode));
		}
	}//end ReceiptResponded method

	@Override
	public void ReceiptReturned(ExpenseReceiptDetail receipt) {
		// Closes the "Retrieving image..." spinner started by the view menu action.
		if ( pDialog.isShowing() ) 
		{
			pDialog.dismiss();
		}
		if ( receipt!= null )
		{
			// The fetched receipt is converted and saved locally before it is shown.
			receipt = ExpenseUtils.convertReceiptEncodedDocumentToDevicePath(appState, receipt);
			ExpenseUtils.updateReceipt(appState, receipt);
			ExpenseUtils.showReceipt(appState, this, receipt);
		}
	}//end ReceiptReturned method
	
	@Override
	public void UpdateExpenseReportResponded(int statusCode) {
		Log.d("Update Expense Report Response", String.format("%d", statusCode));
		// On failure the spinner is closed and a warning shown; the screen stays open so the user
		// can retry Done.
		if (statusCode != 200) {
			//hide the spinner
			if ( pDialog.isShowing() ) 
			{
				pDialog.dismiss();
			}				
			alertWarn.setMessage("Could not save the current expense report.");
			alertWarn.show();
		}
	}// end UpdateExpenseReportResponded method

	@Override
	public void UpdateExpenseReportReturned(ExpenseReportDetail returnedReport) {
		
		// The local report's receipts are read, not the returned ones, because new receipts exist
		// only locally. A null reply does nothing and leaves the spinner showing.
		if(returnedReport!=null){					
			List<ExpenseReceiptDetail> receipts = currentReport.getErReceipts();
			List<ExpenseReceiptDetail> deletedReceipts = currentReport.getErDeletedReceipts();
			
			returnedReportReceipts = new ArrayList<ExpenseReceiptDetail>();
			returnedReportTemp = returnedReport;
			// Counters are reset for each save round so later replies are compared against this
			// round only.
			newReceiptCount = 0;
			receiptsSaved = 0;
			deleteCount = 0;
			deletesMade = 0;
				
			if(receipts!=null && receipts.size() >0){
				

				for(int r=0; r< receipts.size(); r++){

					ExpenseReceiptDetail receipt = receipts.get(r);
					
					// A negative receipt id marks a receipt not yet stored on the server, and it
					// is counted for upload. Receipts with a server id are carried over unchanged.
					if(receipt.getReceiptId() <0 ){
						//we have a new receipt to add
						++newReceiptCount;
					}
					else{
						//we have a receipt that already exists
						//re-add to the list
						returnedReportReceipts.add(receipt);
					}
				}
			}
			
			if(deletedReceipts!=null && deletedReceipts.size() >0){
				// deleteCount is the full size of the deleted list, while only receipts with a
				// server id get a delete call below.
				deleteCount = deletedReceipts.size();

				for(int dr=0; dr< deletedReceipts.size(); dr++){

					ExpenseReceiptDetail receipt = deletedReceipts.get(dr);
					
					if(receipt.getReceiptId()>=0){
						
						Log.d("Deleting receipt...", ExpenseUtils.convertReceiptToJSON(receipt).toString());
						_svcApi.DeleteReceipt(this, receipt.getReceiptId());	
					}

				}
			}
			
			if(receipts!=null && receipts.size() >0){
				

				for(int r=0; r< receipts.size(); r++){

					ExpenseReceiptDetail receipt = receipts.get(r);
					
					if(receipt.getReceiptId() <0 ){
						//we have a new receipt to add

						receipt.setExpenseReportId(returnedReport.getExpenseReportId());
						
						//need to ensure we are passing base64 encoded doc to the service
						receipt.setEncodedReceipt(ExpenseUtils.convertImageToBase64(receipt.getDevicePath()));
						Log.d("Saving receipt...", ExpenseUtils.convertReceiptToJSON(receipt).toString());
						_svcApi.UpdateReceipt(this, receipt);
						//set back to null so we don't hit the db with extra data
						receipt.setEncodedReceipt(null);
					}
				}
			}
			
			// With nothing to upload or delete, no further replies are expected, so the screen
			// finishes now; e.g. two existing receipts and none new or deleted.
			if(newReceiptCount == 0 && deleteCount==0){
				finishActivity();
			}
		}
	}//end UpdateExpenseReportReturned method
	
	/**
	 * Puts the kept and uploaded receipts on the returned report and swaps it in for the old local
	 * report. It needs returnedReportTemp and returnedReportReceipts from
	 * UpdateExpenseReportReturned.
	 */
	private void finishActivity(){
		//set the ID and re-save the report with the correct local list of receipts
		ExpenseReportDetail r = currentReport;
		returnedReportTemp.setErReceipts(returnedReportReceipts);
		Log.d("Returned Expense Report", String.format("%d", returnedReportTemp.getExpenseReportId()));
		ExpenseUtils.removeOldReportAndAddNewReport(appState, r, returnedReportTemp);
		currentReport = returnedReportTemp;				
		returnReportId();
	}//end finishActivity method
	
	/**
	 * Closes the spinner, returns RESULT_OK with the current report's id and finishes;
	 * currentReport must be set by this point.
	 */
	private void returnReportId(){
		
		//hide the spinner
		if ( pDialog.isShowing() ) 
		{ 
			pDialog.dismiss(); 
		}
		
		Intent returnIntent = new Intent();
		returnIntent.putExtra(EXTRA_REPORT_ID, currentReport.getExpenseReportId());
		setResult(RESULT_OK,returnIntent);
		finish();
		
	}//end returnReportId method

	@Override
	public void UpdateReceiptResponded(int statusCode) {
		Log.d("Update Receipt Response", String.format("%d", statusCode));
		// A failed upload is not counted, so receiptsSaved never reaches newReceiptCount and the
		// screen stays open with a warning.
		if (statusCode != 200) {
			//hide the spinner
			if ( pDialog.isShowing() ) 
			{
				pDialog.dismiss();
			}				
			alertWarn.setMessage("There was a problem saving a receipt.  Please try again.");
			alertWarn.show();
		}
	}// end UpdateReceiptResponded method

	@Override
	public void UpdateReceiptReturned(ExpenseReceiptDetail returnedReceipt) {
		Log.d("Update Receipt Returned", ExpenseUtils.convertReceiptToJSON(returnedReceipt).toString());
		// A null receipt (a 200 reply that could not be read) is counted too, so the screen closes.
		++receiptsSaved;
		if(returnedReceipt!=null){
			returnedReportReceipts.add(returnedReceipt);
		}
		// With three new receipts, the third reply finishes the screen. When new receipts exist,
		// closing depends on this count alone; DeleteReceiptResponded only closes when there are
		// none.
		if(receiptsSaved == newReceiptCount){
			finishActivity();
		}
	}//end UpdateReceiptReturned method

	@Override
	public void DeleteReceiptResponded(int statusCode) {
		Log.d("Delete Receipt Response", String.format("%d", statusCode));
		// 204 is the only status counted as a successful delete.
		if ( statusCode == 204 ) {
			++deletesMade;
			
			// With no uploads pending, the screen closes on the last confirmed delete; e.g.
			// deleteCount 2 closes on the second 204.
			if(newReceiptCount == 0 && deletesMade == deleteCount){
				finishActivity();
			}
		}
		else{
			// show a warning if the delete failed
			if ( pDialog.isShowing() ) 
			{
				pDialog.dismiss();
			}	
			
			alertWarn.setMessage("There was a problem deleting a receipt.  Please try again.");
			alertWarn.show();
		}
	}//end DeleteReceiptResponded method

	@Override
	public void onComplete(String result) {
		File img;
		
		//hide the spinner
		if ( pDialog.isShowing() ) 
		{
			pDialog.dismiss();
		}  
		
		// The task reports a missing source image with this marker string instead of a path.
		if("FILENOTFOUND".equals(result)){
			alertWarn.setMessage("Unable to retrieve picture.  Ensure your permissions to use the camera and storage has been granted on this app");
			alertWarn.show();
		}
		else{
			grayscalePath = result;

			// A null result means no grayscale copy was made, so the original image is checked
			// instead.
			if(grayscalePath!=null){
				img = new File(grayscalePath);
			}
			else{
				img = new File(imagePath);
			}

			//check for valid image
			if(!img.exists()){
				alertWarn.setMessage("Image does not exist.");
				alertWarn.show();
			}
			else if(img.length()>10000000000L){
				alertWarn.setMessage("Image is too large - please select a smaller image.");
				alertWarn.show();
			}
			else
			{
				final String absImagePath = img.getAbsolutePath();
				
				final EditText input = new EditText(this);
				// The name field starts with the image file's current name.
				input.setText(img.getName());
				
				new AlertDialog.Builder(this)
		        .setIcon(android.R.drawable.ic_input_get)
		        .setTitle("Add Receipt")
		        .setMessage("Input file name:")
		        .setView(input)
		        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	
		            	//show a spinning icon with a message while the receipt is added
						pDialog.setMessage("Adding receipt...");
						pDialog.show();

		            	boolean bFoundName = false;
						boolean bInvalidName = false;
						
						String userFileName = input.getText().toString();
						
						// .jpg is appended unless already present, so "taxi" becomes "taxi.jpg"
						// and "taxi.png" becomes "taxi.png.jpg".
						if (!userFileName.endsWith(".jpg")) {
							userFileName = userFileName + ".jpg";
						}

						// A name that is blank once .jpg is removed is rejected; " " becomes "
						// .jpg", and stripping and trimming leaves it empty.
						if(userFileName.trim().length()==0 || (userFileName.replace(".jpg", "").trim().length()==0)){
							bInvalidName = true;
						}
							
						//check that the file name doesn't already exist
						for(int x=0; x < expenseReportReceiptList.size(); x++){

							if(expenseReportReceiptList.get(x).getFileName().equalsIgnoreCase(userFileName)){
								bFoundName = true;
								break;
							}
						}
						
						// A duplicate name is reported before an invalid one, and each case closes
						// the spinner before warning.
						if (bFoundName) {
							//hide the spinner
							pDialog.dismiss();
							
							alertWarn.setMessage("A receipt with that name already exists.");
							alertWarn.show();	
						}
						else if (bInvalidName) {
							//hide the spinner
							pDialog.dismiss();
							
							alertWarn.setMessage("Invalid File Name was entered.");
							alertWarn.show();	
						}
						else
						{	
							try{
								// The new receipt belongs to the current report, uses the chosen
								// name and the checked image path, and is stored locally; it only
								// reaches the server on Done.
								currentReceipt = new ExpenseReceiptDetail(appState, currentReport.getExpenseReportId(), userFileName, absImagePath, "jpeg");
								ExpenseUtils.updateReceipt(appState, currentReceipt);
								currentReceipt = null;
								// Rebinding shows the new receipt in the list.
								setCurrentReportAndShow(currentReport.getExpenseReportId());
								
								//hide the spinner
								pDialog.dismiss();
							}
							catch(OutOfMemoryError e){
								//hide the spinner
								pDialog.dismiss();
								
								alertWarn.setMessage("You are running out of memory.  Please save your expense report before trying to add more receipts.");
								alertWarn.show();	
							}
						}
		            }
		        }).setNegativeButton("Cancel", null).show();
			}
		}
	}

	/**
	 * Adapter over the list object it is given, not a copy, so it shows whatever that list holds
	 * when the list view redraws.
	 */
	private class ExpenseReceiptsAdapter extends BaseAdapter {
		List<ExpenseReceiptDetail> datarow = new ArrayList<ExpenseReceiptDetail>();
		Activity activity;
		TextView textReceiptItemName;

		public ExpenseReceiptsAdapter(Activity activity,
				List<ExpenseReceiptDetail> datarow) {
			this.activity = activity;
			this.datarow = datarow;
		}// end Adapter method

		@Override
		public int getCount() {
			return datarow.size();
		}// end getCount method

		@Override
		public Object getItem(int position) {
			return datarow.get(position);
		}// end getItem method

		@Override
		public long getItemId(int position) {
			// Item ids come from the receipt's hashCode.
			return datarow.get(position).hashCode();
		}// end getItemId method

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View expenseReceiptRowView;
			// A recycled row view is reused, and a new row is inflated only when none is offered.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				expenseReceiptRowView = inflater.inflate(
						R.layout.expenses_receipt_row, null);
			} else {
				expenseReceiptRowView = convertView;
			}

			textReceiptItemName = (TextView) expenseReceiptRowView
					.findViewById(R.id.textReceiptItemName);

			ExpenseReceiptDetail receiptDetails = datarow.get(position);

			try {

				if (receiptDetails.getFileName() != null) {
					textReceiptItemName.setText(receiptDetails.getFileName());
					
					// The row's name view is tagged with the receipt's report id.
					textReceiptItemName.setTag(R.id.reportIdTag, receiptDetails.getExpenseReportId());
				}
			} catch (Exception e) {
				// a row that fails to bind is left as is
			}

			return expenseReceiptRowView;
		}// end getView method
	}// end ExpenseReceiptsAdapter class
}
