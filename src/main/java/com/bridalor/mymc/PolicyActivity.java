/*
 * Shows the user's policy documents as a tappable list and opens or downloads the one tapped.
 * onCreate reads a JSON array cached in Policy.txt, turns each entry into a PDFData in
 * listPDFData, and adds one row per entry whose view id is that entry's index. viewPolicy looks
 * that index up, finds a matching .pdf or .xls in appState.fileDir, and opens it in an outside
 * viewer. If no file is found, it offers a DownloadAsyncActivity. The activity also saves and
 * restores two user-info values across instance state.
 */
package com.bridalor.mymc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridalor.data.PDFData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PolicyActivity extends MainActivity{
	private LinearLayout policyLayout;
	private String result, pdfFileName,documentId,documentName,documentType,documentLibraryType;
	int position;
	private TextView textView;
	private LayoutInflater inflator;
	/**
	 * Filled once in onCreate and never reordered, so a row's view id stays a valid index into it
	 * for viewPolicy.
	 */
	private final List<PDFData> listPDFData=new ArrayList<PDFData>();
	private PDFData pdfData;
	private Sirva appState;
	/**
	 * dialogAlert and dialog are fields so that the button listeners built inside viewPolicy and
	 * showMessageT can dismiss them.
	 */
	private Dialog dialogAlert, dialog;
	File fileDir = new File(Environment.getExternalStorageDirectory()+"/sirvadocuments");
	AlertDialog.Builder builder;
	
	public void onCreate(Bundle savedInstanceState) {	
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.policy);		
		appState = (Sirva)getApplicationContext();
		
		policyLayout=(LinearLayout)findViewById(R.id.policyLayout);
		
		inflator=getLayoutInflater();

		textView = (TextView)findViewById(R.id.textPageTitle);
		textView.setText("Policy");
		
		// Built up front so that each failure path below (empty file, an array with no entries, or
		// any exception) can show the same notice.
		builder = new AlertDialog.Builder(this); 
		builder.setMessage("There are no policy documents on file.");		
		builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();	
			}
		});
		
		try{			
			// Reads the whole cached file, joining lines with no separator. Any failure, such as a
			// missing file, a bad JSON or a missing key, ends the loading and leaves the list as
			// far as it got; an empty list still shows the no-documents dialog.
			FileInputStream fis = new FileInputStream(appState.getCacheDir() + "/Policy.txt");
			BufferedReader r = new BufferedReader(new InputStreamReader(fis));
			StringBuilder total = new StringBuilder();
				String line;
			      while ((line = r.readLine()) != null) {
			          total.append(line);
			      }
			fis.close();
			r.close();
			result = total.toString();
						
			if(result.equals("")){  
		        	builder.show();		        		        		        	
			}
			else{					
				// Text that is not empty but does not start with "[" is skipped without parsing,
				// so the list stays empty and the notice below is shown.
				if(result != null && !"".equals(result) && (result.startsWith("["))){
			        JSONArray jArray = new JSONArray(result);									
					for(int i=0; i < jArray.length(); i++)
					{
						JSONObject jobj = jArray.getJSONObject(i);							
						
						// Each field is read twice; a value whose text is "null" becomes Java
						// null, so PDFData gets null instead of the literal word.
						documentId = (("null").equals(jobj.getString("DocumentId")))? null : jobj.getString("DocumentId");
						documentName= (("null").equals(jobj.getString("DocumentName")))? null : jobj.getString("DocumentName");							
						documentType= (("null").equals(jobj.getString("Type")))? null : jobj.getString("Type");
						documentLibraryType=(("null").equals(jobj.getString("DocumentLibraryType")))?null : jobj.getString("DocumentLibraryType");																								
						
						pdfData = new PDFData(documentId, documentName, documentType, documentLibraryType);					
						listPDFData.add(pdfData);
						pdfData = null;
						documentId = null;
						documentType = null;
						documentName = null;
					}						
				}
				// Reached only when the text was not empty and any parsing finished without an
				// exception.
				appState.setPolicyFlag(false);				
	        }
			if(listPDFData.size() == 0){
				builder.show();
			}
		}catch(Exception e){							
			if(listPDFData.size() == 0){
				builder.show();
			}
		}	
		
		// Called from onCreate on the main thread, so runOnUiThread runs this block at once,
		// before onCreate returns.
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				try{
					for (int i=0;i<listPDFData.size();i++){
						final PDFData pData=listPDFData.get(i);
						final View policyView = inflator.inflate(R.layout.policytextview, null);
						// The id is the list index; for example, the third document's row gets id
						// 2, which viewPolicy uses to fetch it back.
						policyView.setId(i);
						TextView policyText = (TextView)policyView.findViewById(R.id.policyText);
						policyText.setText(pData.getDocumentName());							
						policyLayout.addView(policyView);
					}
				}catch(Exception e){
					
				}				
			}
		});			
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back closes this screen directly and reports the key as handled.
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		finish();
    		return true;
    	} else {
    		return super.onKeyDown(keyCode, event);
    	}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When any activity started from here returns, this screen closes if either static
		// HomeActivity flag is set, whatever the result.
		if(HomeActivity.sessionFlag)		
			finish();
		if(HomeActivity.homeFlag)
			finish();	
	}
	
	/**
	 * The tapped row's id is its index in listPDFData. All but letters and digits are stripped from
	 * the document name, then a file in appState.fileDir named the result plus ".pdf" or ".xls" is
	 * searched for.
	 */
	public void viewPolicy(View view){
		
		result = null;		
		// Kept in a field so that the download button's listener, which runs later, can read which
		// row was tapped.
		position = view.getId();
		PDFData pData = listPDFData.get(position);
		pdfFileName = pData.getDocumentName();
		// For example, "2012 Policy-A.pdf" becomes "2012PolicyApdf".
		String pattern = "[^a-zA-Z0-9]";
		pdfFileName = pdfFileName.replaceAll(pattern, "");
		final Intent pdfIntent;
		File file;
		File[] listFiles;
		file = null;
		listFiles = appState.fileDir.listFiles();
		// Every entry is checked with no break, so if both "X.pdf" and "X.xls" exist, the one
		// later in listFiles() order is used.
		for (int i = 0; i < listFiles.length; i++) {
			if (listFiles[i].getName().equals(pdfFileName + ".pdf") || listFiles[i].getName().equals(pdfFileName + ".xls")) {
				file = new File(listFiles[i].getAbsolutePath());			
			}
		}
		if(file != null){			
			Uri path = Uri.fromFile(file);
			
				pdfIntent = new Intent(Intent.ACTION_VIEW);
				// The MIME type comes only from the extension, and the name match above guarantees
				// it is one of the two.
				if(file.getName().endsWith(".xls"))
					pdfIntent.setDataAndType(path, "application/vnd.ms-excel");
				else if(file.getName().endsWith(".pdf"))
					pdfIntent.setDataAndType(path, "application/pdf");
				pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try{
				startActivity(pdfIntent);
			}catch(ActivityNotFoundException e){											
					appState.makeToast(this,appState.resources.getString(R.string.journal_no_application));
			}
		}
		else{
			// No local copy was found, so a two-button prompt offers to download it from
			// appState.getUrlPolicy().
			dialogAlert = new Dialog(this);
			dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogAlert.setContentView(R.layout.alert);
			TextView textTitle = (TextView) dialogAlert.findViewById(R.id.textMessage);
			Button btnPositive = (Button) dialogAlert.findViewById(R.id.btnpositive);
			Button btnNegative = (Button) dialogAlert.findViewById(R.id.btnnegative);
			textTitle.setText((appState.resources.getString(R.string.alert_PDFData)));
			btnPositive.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
							dialogAlert.dismiss();					
							// Position is read when the button is tapped, not when the dialog was
							// built. The download is named with the stripped name so that the name
							// match above finds it next time.
							new  DownloadAsyncActivity(appState,PolicyActivity.this,pdfFileName,listPDFData.get(position).getDocumentId(),
								listPDFData.get(position).getDocumentLibraryType(),listPDFData.get(position).getDocumentType()).execute(appState.getUrlPolicy());
						appState.makeToast(PolicyActivity.this,appState.resources.getString(R.string.download_progress));
					}
				});				
			btnNegative.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					dialogAlert.dismiss();
				}
			});				
			dialogAlert.show();
		}
	}	
	/**
	 * Shows message in a themed, untitled dialog whose only button closes it; the title argument
	 * is not used.
	 */
	public void showMessageT(Context context, String title, String message) {
		dialog = new Dialog(context,R.style.customDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_verify_mail);		
		TextView textTitle = (TextView) dialog.findViewById(R.id.textMessage);
		textTitle.setText(message);
		Button btnPositive = (Button) dialog.findViewById(R.id.buttonOK);
		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});			
		dialog.show();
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
	 * Puts the transferee type and delegate flag from the app's user info into the bundle; any
	 * exception while reading them is only printed.
	 */
	public void onSaveInstanceState(Bundle savedInstance) {
		super.onSaveInstanceState(savedInstance);
	    String strTransfereeType;
	    boolean userIsDelegate;
	    try{
	    	strTransfereeType = appState.getUserInfo().getTransfereeType();
	    	savedInstance.putString("TransfereeType", strTransfereeType);
	    	userIsDelegate = appState.getUserInfo().isUserIsDelegate();
	    	savedInstance.putBoolean("userIsDelegate", userIsDelegate);
	    }
	    catch(Exception e){
	    	e.printStackTrace();
	    }
	}   
	  
	/**
	 * Writes both saved values back into the app's user info; a failure, such as a missing key or
	 * user info, is only printed.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    try{
	    	appState.getUserInfo().setTransfereeType(savedInstanceState.getString("TransfereeType"));
	    	appState.getUserInfo().setUserIsDelegate(savedInstanceState.getBoolean("userIsDelegate"));
	    }
	    catch(Exception e){
	    	e.printStackTrace();
	    }
	    
	}
	  
	public void onConfigurationChanged( Configuration newConfig ) {
	    super.onConfigurationChanged( newConfig );
	}
}
