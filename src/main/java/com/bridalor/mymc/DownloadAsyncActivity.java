/*
 * Downloads one document in the background and then offers to open it. doInBackground asks
 * appState.getDocumentData for the document, then reads JSON from pdfData.txt in the cache
 * directory. It writes the decoded DocumentData bytes to appState.fileDir as pdfName plus a .pdf
 * or .xls extension, taken from DocumentType. The boolean fields carry the outcome from the
 * background thread to onPostExecute on the UI thread. That method shows one of four things: a
 * token alert, an error dialog, a dialog offering to view the file, or a toast about an
 * unsupported file type.
 */
package com.bridalor.mymc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class DownloadAsyncActivity extends AsyncTask<String, String, String> {

	private Sirva appState;
	private Context appContext;
	private String documentId;
	private String documentLibType;
	private String pdfName;
	private String message;
	/**
	 * True only after a pdf or xls type was found. The catch resets it if writing the file then
	 * fails.
	 */
	private boolean downloadDocument = false;
	private boolean errorResponse = false;
	/**
	 * Set when the service answers "no". onPostExecute checks it first, so it wins over the other
	 * flags.
	 */
	private boolean downloadAuthFail = false;
	private boolean downloadError = false;
	/**
	 * Kept in fields so the click listeners can dismiss the dialogs they belong to.
	 */
	private Dialog dialog;
	private Dialog dialogAlert;
	private String documentType;

	/**
	 * The type is the document's own type (for example "PolicyDocument"), sent as documentType.
	 */
	public DownloadAsyncActivity(Sirva sirvaAppState, Context context, String fileName, String id, String libType, String type) {
		appState = sirvaAppState;
		appContext = context;
		documentId = id;
		documentLibType = libType;
		documentType=type;
		pdfName = fileName;
	}

	@Override
	protected String doInBackground(String... url) {
		try {
			if ("" == "") {
				System.gc();
				// The result is compared with "yes", "error" and "no". Any other answer sets no
				// flag, so onPostExecute falls through to the file-type toast.
				String result = appState.getDocumentData(appContext, appState.getUrlPdfData(), documentId, documentLibType,documentType);
				File cacheFile = new File(appState.getCacheDir(), "pdfData.txt");

				if (result != null && !"" .equals(result) && "yes" .equals(result)) {

					// This local shadows the field: it holds the type returned in the response,
					// not the document type that was requested.
					String documentType="";
					byte[] pdfAsbytes = null;
					JsonFactory f = new JsonFactory();
					JsonParser jp;
					// Walks only the top-level fields. After each field name, nextToken moves onto
					// the value, so the value can be read, or skipped for fields other than these
					// two.
					jp = f.createJsonParser(cacheFile); // read the cached JSON response
					jp.nextToken(); // will return JsonToken.START_OBJECT 
					while ( jp.nextToken() != JsonToken.END_OBJECT ) { 
						String dataField = jp.getCurrentName(); jp.nextToken(); 
						// getBinaryValue decodes the base64 text of the value into raw bytes.
						if ("DocumentData" .equals(dataField)) { pdfAsbytes = jp.getBinaryValue(); 
						}
						else if ("DocumentType" .equals(dataField)){
							documentType = jp.getText();
						}
					} 
					jp.close();
					// The cached response is deleted once parsed, so a later download cannot read
					// it again.
					if(cacheFile.exists())
						cacheFile.delete();
					downloadDocument = false;
					errorResponse = false;
					downloadError = false;

					// The match is a substring test and pdf is checked first. For example, pdfName
					// "Policy" with type "application/pdf" becomes "Policy.pdf". A type containing
					// neither leaves downloadDocument false.
					if (documentType.contains("pdf")) {
						pdfName = pdfName + ".pdf";
						downloadDocument = true;
					} else if (documentType.contains("xls")) {
						pdfName = pdfName + ".xls";
						downloadDocument = true;
					}

					if (downloadDocument) {

						// FileOutputStream truncates any existing file with this name, so a repeat
						// download replaces it.
						File file = new File(appState.fileDir, pdfName);
						FileOutputStream fos = new FileOutputStream(file);
						// The finally block closes the stream even when the write throws. That
						// exception then reaches the outer catch.
						try {
							fos.write(pdfAsbytes);							
							fos.flush();
						} finally {
							fos.close();
						}
						System.gc();					

					}
				} else {
					if(cacheFile.exists())
						cacheFile.delete();
					if (result.equals("error"))
						downloadError = true;
					else if (result.equals("no")) {
						downloadAuthFail = true;
					}
				}

			}

		}

		catch (Exception e) {
			// Failures are logged and reported as a download error, so onPostExecute shows the
			// error dialog.
			Log.e("DWLDASYNC", String.format("Unable to move file out of cache: Exception: %s...   Stacktrace: %s ", e.getMessage(), e.getStackTrace()));
			downloadDocument = false;
			downloadError = true;
		}
		return null;
	}

	/**
	 * Runs on the UI thread after doInBackground. The flags are checked in a fixed order: auth
	 * failure, then error, then a downloaded document, else the unsupported-type toast.
	 */
	protected void onPostExecute(String unused) {

		if (downloadAuthFail) {
			appState.AlertNoToken();
		} else if (downloadError) {

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(appContext);

			// Setting Dialog Message
			alertDialog.setMessage("Unable to download your document. The document may no longer be available or there was a problem accessing it on the server. If this problem persists, call the support line (+1-555-010-0199)");

			alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					dialog.dismiss();
				}
			});

			alertDialog.show();
		}

		else
			if (downloadDocument || errorResponse) {

				// A custom untitled dialog built from R.layout.alert asks whether to view the
				// downloaded file.
				dialogAlert = new Dialog(appContext);
				dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogAlert.setContentView(R.layout.alert);
				TextView textTitle = (TextView) dialogAlert.findViewById(R.id.textMessage);
				Button btnPositive = (Button) dialogAlert.findViewById(R.id.btnpositive);
				Button btnNegative = (Button) dialogAlert.findViewById(R.id.btnnegative);

				textTitle.setText(appState.resources.getString(R.string.alert_PDFView));
				btnPositive.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							// The path is rebuilt from pdfName, which doInBackground already
							// extended with the file's extension.
							File file = new File(appState.fileDir, pdfName);

							/* If file exists then open */
							if (file.exists()) {

								// A content URI is needed to share the file with another app. Its
								// authority must match the FileProvider the app declares.
								Uri path = FileProvider.getUriForFile(appState.getApplicationContext(),appState.getApplicationContext().getPackageName() + ".com.bridalor.mymc.core.GenericFileProvider",file); 

								Intent pdfIntent = new Intent(Intent.ACTION_VIEW);					
								// The MIME type comes from the extension written in
								// doInBackground.
								if (file.getName().endsWith(".xls")) {
									dialogAlert.dismiss();
									pdfIntent.setDataAndType(path, "application/vnd.ms-excel"); // if xls
								} else if (file.getName().endsWith(".pdf")) {
									dialogAlert.dismiss();
									pdfIntent.setDataAndType(path, "application/pdf"); //if pdf
								}
								pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

								try {
									dialogAlert.dismiss();
									// setFlags replaces the CLEAR_TOP flag set above. NEW_TASK is
									// required when starting an activity from the application
									// context. The read grant lets the viewer open the content
									// URI.
									pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									appState.startActivity(pdfIntent);
								} catch (ActivityNotFoundException e) {
									
									// Raised when no installed app handles this MIME type.
									appState.makeToast(appContext, appState.resources.getString(R.string.journal_no_application));
									dialogAlert.dismiss();
								}
							} else {
								// Reached when the file is gone by the time the user taps to view
								// it.
								message= appState.resources.getString(R.string.alert_server_not_responding);
								showMessageT(appContext,"", message);
							}
						} catch (Exception e) {
							Log.e("DWLDASYNC", e.toString());
							appState.makeToast(appContext, "Unable to retrieve picture.  Ensure your permissions to use the camera and storage has been granted on this app");
						}
					}
				});

				btnNegative.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialogAlert.dismiss();

					}
				});

				dialogAlert.show();
			} else
				appState.makeToast(appContext, appState.resources.getString(R.string.journal_file_type));
	}

	/**
	 * Shows the message in the alert_verify_mail layout, with an OK button that dismisses it. The
	 * dialog is kept in a field so the listener can reach it.
	 */
	public void showMessageT(Context context, String title, String message) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_verify_mail);
		TextView textTitle = (TextView) dialog.findViewById(R.id.textMessage);
		textTitle.setText(message);
		Button btnPositive = (Button) dialog.findViewById(R.id.buttonOK);
		btnPositive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();					
			}
		});
		dialog.show();
	}


}
