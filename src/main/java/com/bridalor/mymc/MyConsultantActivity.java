/*
 * Shows the details of an assigned consultant, read as JSON from a text file in the app's cache
 * directory, and lets the user act on them. onCreate reads the file, parses the name, title,
 * company, email, phone and a Base64 photo into fields, and fills the labels and image view.
 * textClick and addContact later reuse those same fields to open an email chooser or the dialer,
 * or to write a new device contact in one ContactsContract batch. The shared user info's
 * transferee type and delegate flag are saved and restored with the instance state.
 */
package com.bridalor.mymc;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyConsultantActivity extends MainActivity 
{
	private byte[] decodedString;
	/**
	 * Decoded consultant photo, kept after display so addContact can store it as the contact
	 * photo; it stays null when the JSON had no image.
	 */
	private Bitmap bitmap;
	private ImageView imgView;
	private TextView txtCompany;
	private TextView txtName;
	private TextView txtTitle;
	private TextView txtemail;
	private TextView txtnumber;
	private TextView txtSupport;
	private TextView btnAddContact;
	/**
	 * These fields are filled only from the JSON in onCreate; null means the key was absent or
	 * held the text "null", and each action below checks for null before using a value.
	 */
	private String phoneNumber = null;
	private String email = null;
	private String consultantName = null;
	private String encodedImage = null;
	private String title = null;
	private String company = null;
	/**
	 * Application object cast from getApplicationContext(); it supplies the cache directory,
	 * toasts, string resources and user info used throughout.
	 */
	private Sirva appState;
	private List<String> contactList = new ArrayList<String>();
	private static final String JOB_TITLE = "Relocation Consultant";
	private static final String COMPANY_NAME = "Northwind Moving Co.";
	/**
	 * Whole cache file contents with line breaks dropped, because lines are appended without
	 * separators; it stays null if the file could not be read.
	 */
	private String result;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Set before super.onCreate so the flag is already in place when the base class's onCreate
		// runs.
		super.setIsMyConsultantIconVisible(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myconsultant);
		appState = ((Sirva)getApplicationContext());
		// Records a visit to this screen under the feature key "CONSULTANT".
		appState.RecordApplicationAppFeature("CONSULTANT");
		
		txtemail = (TextView) findViewById(R.id.textEmail);
		txtnumber = (TextView) findViewById(R.id.textNumber);
		txtName = (TextView) findViewById(R.id.textName);
	    txtTitle = (TextView) findViewById(R.id.textTitle);
	    txtCompany = (TextView) findViewById(R.id.textCompany);
	    imgView = (ImageView) findViewById(R.id.imageView1);
	    txtSupport = (TextView) findViewById(R.id.supportNumber);
	    
	    btnAddContact = (TextView) findViewById(R.id.btnAddContact);
	    
	    super.ApplyHeaderText(getString(R.string.my_consultant));
		getSupportActionBar().hide();
		
		TextView tvBreadCrumb = (TextView) findViewById(R.id.breadcrumbText);
		
		// Tapping the breadcrumb closes this screen, returning to the previous one.
		tvBreadCrumb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				 finish();
			}
		});
		
		txtnumber.setLinkTextColor(getResources().getColor(R.color.primary_link_light_gray));
		txtemail.setLinkTextColor(getResources().getColor(R.color.primary_link_light_gray));
		txtSupport.setLinkTextColor(getResources().getColor(R.color.txt_iOS_darkblue));
	
		// Read failures, such as a missing file, are swallowed here and leave result null.
		try 
		{
			FileInputStream fis = new FileInputStream(appState.getCacheDir()+"/Consultant.txt");

			BufferedReader r = new BufferedReader(new InputStreamReader(fis));

			StringBuilder total = new StringBuilder();
			String line=null;

			while ((line = r.readLine()) != null) 
			{
				total.append(line);
			}

			fis.close();
			
			r.close();

			result=total.toString();

		} catch (Exception e) 
		{

		}


		// onCreate already runs on the UI thread, so runOnUiThread executes this Runnable
		// immediately instead of queuing it.
		runOnUiThread(new Runnable() 
		{
 public void run() 
 {
	 try
	 {
			
		// An empty file means there is no consultant data: HomeActivity.sessionFlag is set and the
		// screen closes without showing anything.
		if(result.equals(""))
		{
			 HomeActivity.sessionFlag = true;
			 
			finish();
		}
		else 
		{

		
				   if(result != null && !"".equals(result) ) 
					{
						// Only text starting with "{" is parsed as JSON; anything else leaves
						// every field null, so every label shows a blank.
						if(result.startsWith("{"))
						{
							JSONObject jobj=new JSONObject(result);
							
							// Missing values arrive as the text "null"
							if(jobj.has("Email"))
								email = jobj.getString("Email").equals("null") ? null : jobj.getString("Email");
							if(jobj.has("Image"))
								encodedImage = jobj.getString("Image").equals("null") ? null : jobj.getString("Image") ;
							if(jobj.has("Name"))
								 consultantName = jobj.getString("Name").equals("null") ? null :jobj.getString("Name") ;
							 if(jobj.has("Phone"))
								 phoneNumber = jobj.getString("Phone").equals("null") ? null :jobj.getString("Phone") ;
							if(jobj.has("Title"))
								  title = jobj.getString("Title").equals("null") ? null :jobj.getString("Title") ;
							 if(jobj.has("Company"))
								company = jobj.getString("Company").equals("null") ? null :jobj.getString("Company") ;
					    	
						}
					}
			   
			    // Missing values show a single space instead of empty text; the "O: " prefix is
			    // only on screen, and phoneNumber itself stays unprefixed for dialing and saving.
			    txtnumber.setText(phoneNumber != null ? "O: "+phoneNumber : " ");
		    	txtemail.setText(email != null ? email : " ");
				txtName.setText(consultantName != null ? consultantName : " ");
				txtTitle.setText(title != null ? title : " ");
				txtCompany.setText(company != null ? company : " ");
				
				if(encodedImage != null)
				{
			    // The encoded string and raw bytes are released right after use and a collection
			    // is requested, so the large photo data is not held alongside the Bitmap. A
			    // malformed string throws into the catch below, leaving the labels already set but
			    // no image.
			    decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
			    encodedImage = null;
			    System.gc();						
				bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
				decodedString = null;
				System.gc();
						
				imgView.setImageBitmap(bitmap);

			  }
		}
    } 
	catch (Exception e1)
	{
		
	}

 }

                           });


			       
		
	}
	
	/**
	 * Handles taps on the email, phone and support labels by switching on the tapped view's id.
	 */
	public void textClick(View text)
	{
		 switch (text.getId()) {
         case R.id.textEmail:
        	 // With no email a toast replaces the chooser; otherwise the message is prefilled with
        	 // the literal subject "Subject" and body "Text".
        	 if(email != null)
        	 {
             /* Create the Intent */
	            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	
	            /* Fill it with Data */
	            emailIntent.setType("text/plain");
	            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
	            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject");
	            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Text");
	
	            /* Send it off to the Activity-Chooser */
	            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        	 }
        	 else
        	 {
     			appState.makeToast(this,appState.resources.getString(R.string.toast_no_email));
        	 }
	          break;
         case R.id.textNumber:
        	 
        	 // Dialing needs the telephony feature; on devices without it a toast is shown
        	 // instead.
        	 boolean hasTelephony = text.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        	 
        	 if(hasTelephony) {
        		 
        		 if(phoneNumber != null) {
        			 
        			 // ACTION_DIAL only opens the dialer with the number filled in and the user
        			 // still places the call, so no call permission is needed; trim removes
        			 // surrounding spaces from the JSON value.
        			 String uri = "tel:" + phoneNumber.trim() ;
        			 Intent intent = new Intent(Intent.ACTION_DIAL);
        			 intent.setData(Uri.parse(uri));
        			 startActivity(intent); 
        		 }
        		 else
        		 {
        			appState.makeToast(this, appState.resources.getString(R.string.toast_no_phonenumber));
        		 }       		
        		 }
        	  else 
			  {
        		appState.makeToast(this, appState.resources.getString(R.string.toast_no_telephony));
			  }
        	  break;
         case R.id.supportNumber:
        	 
        	 boolean hasTelephonySupport = text.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        	 
        	 if(hasTelephonySupport) {
        		 
        			 // The support line uses a fixed number and does not depend on the consultant
        			 // data.
        			 String uri = "tel:" + "15550100199" ;
        			 Intent intent = new Intent(Intent.ACTION_DIAL);
        			 intent.setData(Uri.parse(uri));
        			 startActivity(intent); 
        		 }
        	  else 
			  {
        		appState.makeToast(this, appState.resources.getString(R.string.toast_no_telephony));
			  }
        	  break;
   
         default:
	         break;
		 }
		
	}
	
	/**
	 * Saves the consultant as a new device contact unless their phone number already appears among
	 * stored contacts.
	 */
	public void addContact(View text) 
	{
		 contactList = getPhoneNumbers();
		 boolean flagAddContact = false;
		 
		 // The match is an exact string comparison, so the same number stored with different
		 // formatting, for example with spaces versus without, is not seen as a duplicate and a
		 // second contact is created.
		 if(contactList.contains(phoneNumber)) 
		 {
			appState.makeToast(this, appState.resources.getString(R.string.toast_contact_added));
		 }
		 else

		{
				ArrayList<ContentProviderOperation> op = new ArrayList<ContentProviderOperation>();
	 
				// op is empty here, so the index is 0; every later row uses withValueBackReference
				// to this index, so the provider fills in the id of the raw contact inserted first
				// in the same batch.
				int rawContactInsertIndex = op.size();
				
				// Null account type and name make the raw contact local to the device rather than
				// tied to a sync account.
				op.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
						.withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());

				if(consultantName != null) 
				{
					op.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactInsertIndex)
							.withValue(ContactsContract.Data.MIMETYPE,
									StructuredName.CONTENT_ITEM_TYPE)
							.withValue(StructuredName.DISPLAY_NAME,
									consultantName)
					
							.build());
					
					// Only the name, phone and email rows set this flag; the organization and
					// photo rows do not, so a consultant with just a company or picture gets the
					// "no contact data" toast and nothing is written.
					flagAddContact = true;
				}
		 
				if(phoneNumber != null) 
				{
					op.add(ContentProviderOperation.
							   newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactInsertIndex)
							.withValue(ContactsContract.Data.MIMETYPE,
									Phone.CONTENT_ITEM_TYPE)
							.withValue(Phone.NUMBER, phoneNumber)
							.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
					
					flagAddContact = true;
				}
		
				if(email != null) 
				{
					op.add(ContentProviderOperation.
							   newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(Email.RAW_CONTACT_ID,
									rawContactInsertIndex)
							.withValue(ContactsContract.Data.MIMETYPE,
									Email.CONTENT_ITEM_TYPE)
							.withValue(Email.DATA, email)
							.withValue(Email.TYPE, Email.TYPE_WORK).build());
					
					flagAddContact = true;
				}
		
		 		// The organization row is always added, even when company and title are both null.
		 		op.add(ContentProviderOperation.
						   newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(RawContacts.Data.RAW_CONTACT_ID,
									rawContactInsertIndex).
								withValue(ContactsContract.Data.MIMETYPE,
										Organization.CONTENT_ITEM_TYPE)
										.withValue(Organization.COMPANY, company)
										.withValue(Organization.TYPE,
										Organization.TYPE_WORK)
								.withValue(Organization.TITLE, title)
								.withValue(Organization.TYPE, Organization.TYPE_WORK)
										.build());
		 
				if(bitmap != null)
				{
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					
					// PNG is lossless, so the quality value 75 has no effect on the stored bytes.
					bitmap.compress(Bitmap.CompressFormat.PNG, 75, stream);
					
					op.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
		                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
		                        .withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1)
		                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
		                        .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray())
		                        .build());
					
					try {
						
						stream.flush();
					} catch (IOException e) {
					}
				}
		 
		
		try 
		{
			// All rows go to the provider in one applyBatch call, so the raw contact and its data
			// rows are submitted together.
			if(flagAddContact) {
				// Any failure here, including a missing contacts permission, shows a failure toast.
				getContentResolver().applyBatch(ContactsContract.AUTHORITY, op);
				appState.makeToast(MyConsultantActivity.this, appState.resources.getString(R.string.toast_contact_save));

				
			} else {
				
				appState.makeToast(MyConsultantActivity.this, appState.resources.getString(R.string.toast_no_contact_data_add));
				
			}
			
		}
		catch (Exception e)
		{
			appState.makeToast(MyConsultantActivity.this, appState.resources.getString(R.string.toast_contact_not_saved));
		}

		
		
		}
	}
	
	/**
	 * Returns the number column of every phone row in the device contacts exactly as stored, with
	 * no normalization, or an empty list when there are none; Phone.DATA is the same column as
	 * Phone.NUMBER.
	 */
	private List<String> getPhoneNumbers() {
		
		
		List<String> listContact = new ArrayList<String>();
	
		ContentResolver cr = getContentResolver();
		Cursor cur = cr.query(Phone.CONTENT_URI, null, null, null, null);
		
		if (cur.getCount() > 0) {
	    
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
		
				listContact.add(cur.getString(cur.getColumnIndexOrThrow(Phone.DATA)));
				cur.moveToNext();
			}
		}
		cur.close();
		
		return listContact;
	}
	 
	/**
	 * Back closes the screen and reports the key as handled; every other key goes to the base
	 * class.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean res = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		else
			res = super.onKeyDown(keyCode, event);
		return res;
	}
	
	/**
	 * This lifecycle override and the ones after it only delegate to the base class and add no
	 * behavior of their own.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();

	}
	
	@Override
	public void onLowMemory() 
	{
		super.onLowMemory();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();

	}

	@Override
	protected void onRestart() 
	{
		super.onRestart();
		
		
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
	
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstance)
	{
		// Stores the user's transferee type and delegate flag so onRestoreInstanceState can put
		// them back into the shared user info if the activity is recreated; failures, such as
		// missing user info, are only logged.
		super.onSaveInstanceState(savedInstance);
		try {
			savedInstance.putString("TransfereeType", appState.getUserInfo().getTransfereeType());
			savedInstance.putBoolean("userIsDelegate", appState.getUserInfo().isUserIsDelegate());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		try {
			// Writes the saved values back; for absent keys the bundle getters give null and
			// false.
			appState.getUserInfo().setTransfereeType(savedInstanceState.getString("TransfereeType"));

			appState.getUserInfo().setUserIsDelegate(savedInstanceState.getBoolean("userIsDelegate"));
		
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Only passes the change to the base class; nothing is re-read or re-laid out here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		

		
		
	}

}
