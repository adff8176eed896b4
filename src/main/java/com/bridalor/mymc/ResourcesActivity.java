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
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridalor.data.ResourceDetail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the resources cached in Resources.txt as two lists: "PolicyDocument" items go under my
 * documents and every other type goes under recommendations. Tapping a row calls viewResource.
 */
public class ResourcesActivity extends MainActivity {
	private View resourceItem;
	private LayoutInflater inflator;
	private LinearLayout linearMyDocs;
	private LinearLayout linearRecos;
	private TextView textView;
	private TextView textViewPage;
	private String result;
	private ResourceDetail resourceDetail;
	private List<ResourceDetail> listResourceDetail = new ArrayList<ResourceDetail>();
	AlertDialog.Builder builder;
	private String resourceTitle;
	private String resourceType;
	private String resourceURL;
	private String description;
	private String documentLibraryType;
	private String documentId;
	private Dialog dialogAlert;
	private StringBuilder webURL;
	private String fileName;
	private Sirva appState;
	private Dialog dialog ;

	/** Called when the activity is first created. */
	
	/**
	 * Method Name: onCreate
	 * Description: This method is to call when the screen launch. It is used to display the resources
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resources);
		appState = ((Sirva) getApplicationContext());
		
		linearMyDocs  = (LinearLayout) findViewById(R.id.linearMyDoc);
		linearRecos  	 = (LinearLayout) findViewById(R.id.linearRecoReff);
		inflator 	 = getLayoutInflater();
		
		// Set the page title
		textViewPage = (TextView) findViewById(R.id.textPageTitle);
		textViewPage.setText("Resources");
		
		// To display the dialog
		builder = new  AlertDialog.Builder(this);
		builder.setMessage("There are no resources on file.");
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
	           public void onClick(final DialogInterface dialog, final int id) {
	          
	                dialog.cancel();
	           }
		   });
		 
		// The file is read off the UI thread. Views are built only inside runOnUiThread because
		// they may only be touched on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					//Open the stored file and build the array of resources
					final FileInputStream fis = new FileInputStream(appState.getCacheDir()+"/Resources.txt");
					 BufferedReader r = new BufferedReader(new InputStreamReader(fis));
				     StringBuilder total = new StringBuilder();
				     String line;
				     // readLine drops the line breaks, so the lines are joined with nothing
				     // between them before JSON parsing.
				     while ((line = r.readLine()) != null) {
				         total.append(line);
				     }
				     r.close();
				     // If the file is missing or unreadable, the exception is swallowed and result
				     // stays null. That leads to the "no resources" dialog below.
				     result = total.toString();
				
				} catch (Exception e) {
					
				}
				runOnUiThread(new Runnable() {
					public void run() {    
						try {
							// If no resource exists  then display the dialog accordingly
							if("".equals(result)){
								
								builder.show();
							} else{
							    // Text that is not a JSON array, such as an object or an error
							    // page, adds no items and so ends in the empty dialog.
							    if (result != null && !"".equals(result) && result.startsWith("[")) {
							    	JSONArray jArray = new JSONArray(result);
									for (int i = 0; i < jArray.length(); i++)
									{
										// getString throws if any key is missing. The outer catch
										// then stops the loop and no views are built, even for
										// earlier items.
										JSONObject jobj = jArray.getJSONObject(i);
										//get the details of each resource
										description = jobj.getString("Description");
										documentId = jobj.getString("DocumentId");
										documentLibraryType = jobj.getString("DocumentLibraryType");
										resourceTitle = jobj.getString("Title");
										resourceType = jobj.getString("Type");
										resourceURL = jobj.getString("Url");
										webURL = new StringBuilder(); 
										if(!resourceURL.contains("http")){
											webURL.append("http://");
											webURL.append(resourceURL);
										} else{
											webURL.append(resourceURL);
										}
										// Add the resource detail to a list
										resourceDetail = new ResourceDetail(documentId,resourceType, resourceTitle, documentLibraryType, description, webURL.toString());
										listResourceDetail.add(resourceDetail);
									}
							    }
							}
							
							if(listResourceDetail.size() == 0)
							{
								builder.show();
							} else{
								//Sort the list of resources
							  Collections.sort(listResourceDetail);
							  for (int i = 0; i < listResourceDetail.size(); i++) 
							  {  
								  // Create the view of resource and display the title of the resource in a TextView
								  resourceItem 	 = inflator.inflate(R.layout.resources_item, null);
								  textView	 	 = (TextView) resourceItem.findViewById(R.id.textDocs);
								  // viewResource looks the item up with
								  // listResourceDetail.get(view.getId()). The list must not be
								  // reordered or added to after this point.
								  resourceItem.setId(i);
								  // Titles are rendered as HTML, so markup in a title is
								  // interpreted rather than shown.
								  textView.setText(Html.fromHtml(listResourceDetail.get(i).getTitle()));
								  if(!listResourceDetail.get(i).getType().equals("PolicyDocument"))
								  {
									  // A section stays hidden until it receives its first row.
									  if(!linearRecos.isShown())
										  linearRecos.setVisibility(View.VISIBLE);
									  linearRecos.addView(resourceItem);
								  } else{
									  if(!linearMyDocs.isShown())
										  linearMyDocs.setVisibility(View.VISIBLE);
									  linearMyDocs.addView(resourceItem); 
								  }
							  }
							}
						} catch (Exception e) {

						}
					}
				});
			};
		}).start();
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Flags set by other screens make this screen close when a child activity returns.
		if (HomeActivity.sessionFlag) {
			finish();
		}
		if(HomeActivity.homeFlag) {
			finish();
		}
	}
	
	/**
	 * Method Name: viewResource
	 * Description: This is the onClick listener for each resource. Open the resource if resource exist 
	 * else download and display it
	 * @param view
	 */
	public void viewResource(final View view)
	{
				// Relies on the row id being the index assigned in onCreate.
				resourceDetail = listResourceDetail.get(view.getId());
				if(resourceDetail.getType().equals("Link"))
				{
					Uri uri = Uri.parse(resourceDetail.getUrl());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} else{
					fileName = resourceDetail.getTitle();
					// All but letters and digits are stripped from the title to form the file key,
					// e.g. "Policy Guide 2" becomes "PolicyGuide2". This field is also passed to the
					// download started below.
					final String s = "[^a-zA-Z0-9]";
					fileName = fileName.replaceAll(s,"");
					File file = null;
					File[] listFiles = appState.fileDir.listFiles();
					for (int i = 0; i < listFiles.length; i++) {
						// The download saves the key with ".pdf" or ".xls", so only those names match.
						if (!"".equals(fileName) && (listFiles[i].getName().equals(fileName + ".pdf") || listFiles[i].getName().equals(fileName + ".xls"))) {
							file = new File(listFiles[i].getAbsolutePath());
						}
					}
					
					if (file != null) { 
						Uri path = Uri.fromFile(file);
						
						Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
					 	if (file.getName().endsWith(".xls")) {
							pdfIntent.setDataAndType(path, "application/vnd.ms-excel");
					 	} else if (file.getName().endsWith(".pdf")) {
							pdfIntent.setDataAndType(path, "application/pdf");
					 	} 
					 	
						pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					 	try {
						 	startActivity(pdfIntent);
					 	} catch (final ActivityNotFoundException e) {
					 		//No application available to open the file
							appState.makeToast(ResourcesActivity.this,appState.resources.getString(R.string.journal_no_application));
					 	}
					} else {
						// No local copy exists, so the user is asked before a download is started
						// with the stripped file name and this resource's ids.
						dialogAlert = new Dialog(ResourcesActivity.this);
						dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogAlert.setContentView(R.layout.alert);
						final TextView textTitle  = (TextView)dialogAlert.findViewById(R.id.textMessage);
						final Button btnPositive  = (Button)dialogAlert.findViewById(R.id.btnpositive);
						final Button btnNegative  = (Button)dialogAlert.findViewById(R.id.btnnegative);
						textTitle.setText(appState.resources.getString(R.string.alert_PDFData));
						btnPositive.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								dialogAlert.dismiss();
								//Start downloading the document
								 new DownloadAsyncActivity(appState, ResourcesActivity.this, fileName, resourceDetail.getDocumentId(), resourceDetail.getDocumentLibraryType(), resourceDetail.getType()).execute(appState.getUrlPolicy());
								 appState.makeToast(ResourcesActivity.this,appState.resources.getString(R.string.download_progress));
							}
						});
						btnNegative.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								dialogAlert.dismiss();
							}
						});
						dialogAlert.show();	
					}
				}
	}
	
	
	/**
	 * Method Name: onConfigurationChanged
	 * Description: This method is called when the orientation of the mobile screen changes.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Method Name: onSaveInstanceState
	 * Description: This method helps to save current state of activity and to restore after orientation change
	 */
	@Override
    public void onSaveInstanceState(final Bundle savedInstance) 
    {
        super.onSaveInstanceState(savedInstance);
        try {
        	
        	// Keeps the user's transferee type and delegate flag across recreation. Any failure,
        	// such as missing user info, is only logged.
        	savedInstance.putString("TransfereeType",appState.getUserInfo().getTransfereeType());
        	savedInstance.putBoolean("userIsDelegate",appState.getUserInfo().isUserIsDelegate());
        } catch (Exception e) 
		{
			e.printStackTrace();
		}
    }
    
	/**
	 * Method Name: onRestoreInstanceState
	 * Description: This method helps to restore current state of activity after orientation change 
	 */
	@Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) 
    {
        super.onRestoreInstanceState(savedInstanceState);
        try 
		{
        	// Puts back the values saved in onSaveInstanceState into the shared user info.
        	appState.getUserInfo().setTransfereeType(savedInstanceState.getString("TransfereeType"));
        	appState.getUserInfo().setUserIsDelegate(savedInstanceState.getBoolean("userIsDelegate"));			
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
    }
	/**
	 * Method Name: showMessageT
	 * Description: This is the method is to function to show the alert
	 * 
	 */
	
public void showMessageT(final Context context,final String title,final String message) {
		
		// Each call replaces the dialog field, so the OK button dismisses the most recently
		// created dialog.
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_verify_mail);
		final TextView textTitle  = (TextView)dialog.findViewById(R.id.textMessage);
		textTitle.setText(message);
		final Button btnPositive  = (Button)dialog.findViewById(R.id.buttonOK);
		btnPositive.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(final View v) {
							dialog.dismiss();
						}
			});
		
			
		    dialog.show();
	}


	/**
	 * Method Name: onLowMemory
	 * Description: This method is called when the system runs low on memory.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

}
