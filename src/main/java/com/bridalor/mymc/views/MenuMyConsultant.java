/*
 * Shows the user's consultant contact card from a cached JSON file and lets the user email, dial
 * or save the consultant as a device contact. onCreateView registers a local broadcast receiver.
 * onActivityCreated fills the card at once when the Consultant cache exists; otherwise it shows
 * the loading message until the completion broadcast arrives and the receiver calls SetupView.
 * SetupView reads the cache file, parses its fields into this fragment's state and draws them, and
 * textClick and addContact then act on that same state.
 */
package com.bridalor.mymc.views;

import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridalor.mymc.R;
import com.bridalor.mymc.Sirva;
import com.bridalor.mymc.SlidingMenuBase;
import com.bridalor.mymc.core.CacheManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MenuMyConsultant extends Fragment{
	
	/**
	 * Decoded consultant photo; set in SetupView and reused by addContact as the contact picture.
	 */
	private Bitmap bitmap;
	/**
	 * This and the next four values come from the cached JSON, with null meaning the key was
	 * absent or held the text null.
	 */
	private String phoneNumber = null;
	private String email = null;
	private String consultantName =null;
	private String encodedImage = null;
	private String title = null;
	private String company = null;
    private byte[] decodedString;
	private static final String COMPANY_NAME = "Sirva, Inc.";
	private static final String JOB_TITLE = "Relocation Consultant";
	private TextView txtemail;
	private TextView txtnumber;
	private TextView btnAddContact;
	private ImageView imgView;
	private TextView txtName;
	private TextView txtTitle;
	private TextView txtCompany;
	private Sirva appState;
	/**
	 * Phone numbers already stored on the device, refreshed by addContact before each save.
	 */
	private List<String> contactList = new ArrayList<String>();
	/**
	 * Raw text of the cache file; if reading throws, it keeps its earlier value, which is null on
	 * first use.
	 */
	private String result;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LinearLayout retval = (LinearLayout) inflater.inflate(R.layout.myconsultant, null);
        IntentFilter filter = new IntentFilter();
        // Must match the action string checked in mMessageReceiver.
        filter.addAction("com.bridalor.mymc.broadcast.SERVICE_REQUEST_CONSULTANT_COMPLETED");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,filter);
	     return retval;
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
	    super.onActivityCreated(savedInstanceState);	    

	    appState = ((Sirva)this.getActivity().getApplicationContext());
	    // Records a feature-use entry for this screen each time the host activity is created.
	    appState.RecordApplicationAppFeature("CONSULTANT");

	    // show cached consultant data, otherwise wait for the consultant request to complete
		if(CacheManager.GetInstance(getActivity()).DoesCacheExists("Consultant","File")){
			SetupView();
		}else{
	    	((SlidingMenuBase)getActivity()).LoadingMessage(true);
		}
	}

	/**
	 * Binds views and listeners, then loads and shows the cached consultant. It can run both from
	 * onActivityCreated and from the receiver, and each run rereads the file and overwrites the
	 * fields.
	 */
	private void SetupView(){

		//populate view
		txtemail = (TextView) getView().findViewById(R.id.textEmail);
		txtnumber = (TextView) getView().findViewById(R.id.textNumber);
		txtName = (TextView) getView().findViewById(R.id.textName);
		txtTitle = (TextView) getView().findViewById(R.id.textTitle);
		txtCompany = (TextView) getView().findViewById(R.id.textCompany);
		imgView = (ImageView) getView().findViewById(R.id.imageView1);
		btnAddContact = (TextView) getView().findViewById(R.id.btnAddContact);
		TextView breadcrumbText = (TextView) getView().findViewById(R.id.breadcrumbText);
		breadcrumbText.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				appState.SwitchFragment(new MenuHome());
			}
		});
		
		btnAddContact.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
					addContact(view);
			}
		});
		// Reads Consultant.txt from the app cache directory and joins the lines without
		// separators; any exception is swallowed here.
		try {
		  FileInputStream fis = new FileInputStream(appState.getCacheDir() + "/Consultant.txt");
		  BufferedReader r = new BufferedReader(new InputStreamReader(fis));
		  StringBuilder total = new StringBuilder();
		  for (String line; (line = r.readLine()) != null; ) {
		    total.append(line);
		  }
		  fis.close();
		  r.close();
		  result = total.toString();
		}catch(Exception e){

		}
		// Parsing and view updates are posted with runOnUiThread, which runs the Runnable at once
		// when already on the UI thread. The catch below discards any parse or decode failure and
		// leaves the earlier text in place.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {
					if(!result.equals("")){
						// Only text starting with { is parsed; otherwise the views are refreshed
						// from the field values already held.
						if(result != null && !"".equals(result) && result.startsWith("{")){
							JSONObject jobj = new JSONObject(result);
							
							if(jobj.has("Email")){
								// org.json's getString returns the text null for a JSON null, so
								// that text is stored as Java null and the view later shows a
								// blank.
								email=("null".equals(jobj.getString("Email")))?null:jobj.getString("Email");
							}
							if(jobj.has("Image")){
								encodedImage=("null".equals(jobj.getString("Image")))?null:jobj.getString("Image");
							}
							if(jobj.has("Name")){
								consultantName=("null".equals(jobj.getString("Name")))?null:jobj.getString("Name");
							}
							if(jobj.has("Phone")){
								phoneNumber=("null".equals(jobj.getString("Phone")))?null:jobj.getString("Phone");
							}
							if(jobj.has("Title")){
								title=("null".equals(jobj.getString("Title")))?null:jobj.getString("Title");
							}
							if(jobj.has("Company")){
								company=("null".equals(jobj.getString("Company")))?null:jobj.getString("Company");
							}
						}
						// A single space is shown for each missing value.
						txtnumber.setText((phoneNumber!=null)?phoneNumber:" ");
						txtemail.setText((email!=null)?email:" ");
						txtName.setText((consultantName!=null)?consultantName:" ");
						txtTitle.setText((title!=null)?title:" ");
						txtCompany.setText((company!=null)?company:" ");
						if(encodedImage!=null){
							// The Base64 string and the decoded bytes are cleared as soon as each
							// is used, so after this block only the bitmap stays referenced.
							decodedString=Base64.decode(encodedImage, Base64.DEFAULT);
							encodedImage=null;
							System.gc();
							bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length); 
							decodedString=null;
							System.gc();
							imgView.setImageBitmap(bitmap);
						}
					}
				}
				catch (Exception e) {
				}
			} 
		});
		
		
	}
	
	/**
	 * Handles taps on the email and phone text views by view id; any other id does nothing.
	 */
	public void textClick(View text)
	{
	  switch(text.getId())
	  {
	    case R.id.textEmail:
	    	if(email!=null){
		        // Opens a chooser over apps that accept a plain-text send, addressed to the
		        // consultant.
		        Intent emailIntent = new Intent(Intent.ACTION_SEND);
		        //set Mime type
		        emailIntent.setType("text/plain");
		        // Need to set the values for Recipients, Subject and Body.
		        emailIntent.putExtra(Intent.EXTRA_EMAIL,new String[] { email});
		        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
		        emailIntent.putExtra(Intent.EXTRA_TEXT, "Text");
		        getActivity().startActivity(Intent.createChooser(emailIntent, "Send mail..."));

	    	}else{
	    		appState.makeToast(getActivity(), appState.resources.getString(R.string.toast_no_email));
	    	}
	    break;
	    case R.id.textNumber:
		      // Dialing is offered only on devices with telephony; otherwise a toast is shown
		      // instead.
		      boolean hasTelephony = text.getContext().getPackageManager().
		    		  hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		      //check if telephony exists
		      if(hasTelephony){
		    	  if(phoneNumber!=null){
		    	      // Spaces at either end are trimmed. ACTION_DIAL opens the dialer with the
		    	      // number filled in and does not place the call.
		    	      String uri = "tel:" + phoneNumber.trim() ;
		    	      Intent intent = new Intent(Intent.ACTION_DIAL);
		    	      intent.setData(Uri.parse(uri));
		    	      startActivity(intent);
		    	  }else{
		    		  appState.makeToast(getActivity(), appState.resources.getString(R.string.toast_no_phonenumber));
		    	  }
		      }else{
		    	//show a toast
		    	  appState.makeToast(getActivity(), appState.resources.getString(R.string.toast_no_telephony));
		      }
	    break;
	  }  
	}
	

	/**
	 * Saves the consultant as a new device contact unless their phone number is already stored.
	 */
	public void addContact(View button)
	{
		boolean flagAddContact=false;
		// The duplicate test is exact string equality, so 555-0100 and 5550100 count as different
		// numbers. A null phone number always falls through to creating the contact.
		contactList = getPhoneNumbers();
			//check to see phone number exists
		if(contactList.contains(phoneNumber) && phoneNumber!=null){
			// Reports the contact as already present and writes nothing.
			appState.makeToast(getActivity(), appState.resources.getString(R.string.toast_contact_added));
		}else{
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			// This is 0, the position of the raw contact insert. Every later row uses it as a back
			// reference, so each row is linked to the raw contact id created in the same batch.
			int rawContactInsertIndex = ops.size();
			// Null account type and name create the raw contact without an account.
			ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
				.build());
		
			// The flag records that at least one of name, phone or email is present; only these
			// three set it.
			if (consultantName != null) {
		    ops.add(ContentProviderOperation.newInsert(
		        ContactsContract.Data.CONTENT_URI)
		        .withValueBackReference(
		            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
		            rawContactInsertIndex)
		        .withValue(ContactsContract.Data.MIMETYPE,
		            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
		        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
		            consultantName)
		        .build());
		    flagAddContact=true;
			}
			//add phone
			if (phoneNumber != null) {
		    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
		        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
			rawContactInsertIndex)
		        .withValue(ContactsContract.Data.MIMETYPE,
           ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
		        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
		       ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
		        .withValue(ContactsContract.Data.DATA1, phoneNumber)
		        .build());
			 flagAddContact=true;
			}
			//add email
			if (email != null) {
		    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
		        .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
			rawContactInsertIndex)
		        .withValue(ContactsContract.Data.MIMETYPE,
            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
		        .withValue(ContactsContract.CommonDataKinds.Email.TYPE,
		       ContactsContract.CommonDataKinds.Email.TYPE_WORK)
		        .withValue(ContactsContract.CommonDataKinds.Email.DATA,email)
		        .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK).build());
			 flagAddContact=true;
			}
			//add company and title
		    ops.add(ContentProviderOperation.newInsert(
		            ContactsContract.Data.CONTENT_URI)
	            	.withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, rawContactInsertIndex)
		            .withValue(ContactsContract.Data.MIMETYPE,
		                    ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
	                    .withValue(ContactsContract.CommonDataKinds.Organization.DATA,company )
		            .withValue(ContactsContract.CommonDataKinds.Organization.TYPE,
		                    ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
	                    .withValue(ContactsContract.CommonDataKinds.Organization.DATA4,title )
		            .withValue(ContactsContract.CommonDataKinds.Organization.TYPE,
		                    ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
		            .build());
			//add contact image 
			if(bitmap!=null){
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 75 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 75, stream);
				    // IS_SUPER_PRIMARY set to 1 marks this photo as the default for the aggregated
				    // contact.
				    ops.add(android.content.ContentProviderOperation
				            .newInsert(ContactsContract.Data.CONTENT_URI)
				            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
				            .withValue(ContactsContract.Contacts.Photo.IS_SUPER_PRIMARY, 1)
				            .withValue(ContactsContract.Data.MIMETYPE,
				                    ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
				            .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray())
				            .build());
				    try {
						stream.flush();
					} catch (IOException e) {
						
					}
			}
			
			// The organization row and the photo row are queued whenever this branch runs, but
			// they do not set the flag. So with no name, phone or email, nothing is written and
			// the no-data toast appears.
			try {
				//check if data to be entered is false then return toast
				if(flagAddContact){
				// If applyBatch fails, the exception is caught and a failure toast is shown.
				getActivity().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
					appState.makeToast(getActivity(), appState.resources.getString(R.string.toast_contact_save));
				}else{
					appState.makeToast(getActivity(), appState.resources.getString(R.string.toast_no_contact_data_add));
				}
			} catch (Exception e) {
				// Any exception from applyBatch lands here and shows the not-saved toast.
				appState.makeToast(getActivity(), appState.resources.getString(R.string.toast_contact_not_saved));
			}

		}
	}

	/**
	 * Returns every phone number string in the device contacts in cursor order, keeping
	 * duplicates, or an empty list when there are none.
	 */
	private List<String> getPhoneNumbers(){
		    List<String> listContact = new ArrayList<String>();
		    ContentResolver cr = getActivity().getContentResolver();
		 
		    Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null, null, null, null);
		 
		    // The count check skips the loop for an empty cursor.
		    if (cur.getCount() > 0){
			cur.moveToFirst();
			while(!cur.isAfterLast())
			{
			   listContact.add(cur.getString(cur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)));
			   cur.moveToNext();  
			}
		    }
		    cur.close();
		    
		    return listContact;
		
	}
    /**
     * Hides the loading message and fills the card once the consultant request completes, and acts
     * only on the one action registered in onCreateView.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) { 
        	if(intent.getAction().equals("com.bridalor.mymc.broadcast.SERVICE_REQUEST_CONSULTANT_COMPLETED")){
        		((SlidingMenuBase)getActivity()).LoadingMessage(false);
        		SetupView();
			}
        }
    };
    
    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView so the receiver stops calling SetupView once
        // the fragment is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
}
