/*
 * Shows relocation contacts, read as a JSON array from Contacts.txt in the app cache directory, in
 * a list whose rows and long-press menu open mail, the dialer or an email-list screen. When the
 * activity is created, SetupView runs at once if the cache manager reports the contacts file.
 * Otherwise a loading message stays up until a local broadcast reports the contacts request
 * completed; the receiver then hides it and runs SetupView. SetupView refills the shared
 * contactList and attaches a new ContactAdapter over it, so the list, the adapter and the
 * context-menu handler all read the same objects. The receiver is registered in onCreateView and
 * unregistered in onDestroyView.
 */
package com.bridalor.mymc.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalor.data.ContactDetail;
import com.bridalor.mymc.ContactsEmailListActivity;
import com.bridalor.mymc.R;
import com.bridalor.mymc.Sirva;
import com.bridalor.mymc.SlidingMenuBase;
import com.bridalor.mymc.core.CacheManager;
import com.bridalor.mymc.core.Logging;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuContacts extends Fragment {

	private static final String EXCEPTION_CONTACT = "Exception in ContactsActivity";
	/**
	 * Refilled from the file on each SetupView call. The adapter shares this same list object.
	 */
	private final List<ContactDetail> contactList = new ArrayList<ContactDetail>();
	private List<String> contactNameList = new ArrayList<String>();

	private ListView listView;
	private ContactAdapter contactAdapter;
	private Sirva appState;
	/**
	 * Rebuilt on each SetupView call and shown when the file is empty or yields no contacts.
	 */
	AlertDialog.Builder builder;
	/**
	 * Whole file text with line breaks dropped, since readLine strips them and the lines are
	 * appended directly.
	 */
	private String result;
	/**
	 * Scratch holder for the entry being parsed; each loop pass creates a new object, so list
	 * entries are distinct.
	 */
	private ContactDetail contactDetails;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LinearLayout retval = (LinearLayout) inflater.inflate(
				R.layout.contacts, null);

		// This filter and the receiver's own action check use the same action string; changing one
		// without the other stops the refresh.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.bridalor.mymc.broadcast.SERVICE_REQUEST_CONTACTS_COMPLETED");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mMessageReceiver, filter);
		return retval;
	}

	@Override
	public void onDestroyView() {
		// Balances the registration in onCreateView so no broadcast reaches this fragment after
		// its view is destroyed.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mMessageReceiver);
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		appState = ((Sirva) getActivity().getApplicationContext());
		appState.RecordApplicationAppFeature("CONTACTS");

		listView = (ListView) getView().findViewById(R.id.listView);
		// With a cached file the list is built at once; otherwise the loading message stays until
		// the broadcast receiver runs SetupView.
		if (CacheManager.GetInstance(getActivity()).DoesCacheExists(
				"Contacts", "File")) {
			SetupView();
		}

		else {
			((SlidingMenuBase) getActivity()).LoadingMessage(true);
		}

		setHasOptionsMenu(false);
	}

	private void SetupView() {
		// Each call builds a fresh dialog and sets fresh listeners, so running SetupView again
		// from the receiver replaces them rather than stacking them.
		builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("There are no contacts on file.");
		builder.setNegativeButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		ImageButton emailButton = (ImageButton) getView().findViewById(
				R.id.getEmailContactsButton);
		emailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),
						ContactsEmailListActivity.class);
				startActivity(i);
			}
		});

		TextView breadcrumbText = (TextView) getView().findViewById(
				R.id.breadcrumbText);
		breadcrumbText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appState.SwitchFragment(new MenuHome());
			}
		});

		// Any failure from here through the parse loop, such as a missing file or a malformed
		// entry, lands in the outer catch and is only logged; if reading fails, the clear below is
		// never reached and the previous entries remain.
		try {
			FileInputStream fis = new FileInputStream(appState.getCacheDir()
					+ "/Contacts.txt");
			BufferedReader r = new BufferedReader(new InputStreamReader(fis));
			StringBuilder total = new StringBuilder();

			String line;
			while ((line = r.readLine()) != null) {
				total.append(line);
			}

			fis.close();
			r.close();
			result = total.toString();

			try {
				contactNameList = getContactName();
			} catch (Exception e) {
				// Device contacts that can not be read leave the relocation contacts to show
			}
			// Clearing instead of replacing keeps the same list object that an existing adapter
			// holds.
			contactList.clear();
			// An empty file shows the dialog here; the later size check excludes this case so the
			// dialog is not shown twice.
			if (result.equals("")) {
				builder.show();
			} else {
				// Only text starting with '[' is parsed; anything else leaves the list empty,
				// which the size check below reports with the dialog.
				if (result != null && !"".equals(result)
						&& result.startsWith("[")) {
					JSONArray jArray = new JSONArray(result);

					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jobj = jArray.getJSONObject(i);
						contactDetails = new ContactDetail();
						// Every key must be present, because getString throws on a missing key and
						// stops the loop with the entries added so far. The text "null", which is
						// also what getString returns for a JSON null, becomes a Java null, and
						// the adapter shows that as its not-available text.
						contactDetails
								.setName("null".equals(jobj.getString("Name")) ? null
										: jobj.getString("Name"));
						contactDetails
								.setCompanyName("null".equals(jobj
										.getString("CompanyName")) ? null : jobj
										.getString("CompanyName"));
						contactDetails
								.setContactId("null".equals(jobj
										.getString("ContactId")) ? null : jobj
										.getString("ContactId"));
						contactDetails
								.setContactTypeDescription("null".equals(jobj
										.getString("ContactTypeDescription")) ? null
										: jobj.getString("ContactTypeDescription"));
						contactDetails
								.setContactTypeId("null".equals(jobj
										.getString("ContactTypeId")) ? null
										: jobj.getString("ContactTypeId"));
						contactDetails
								.setEmailAddress("null".equals(jobj
										.getString("EmailAddress")) ? null : jobj
										.getString("EmailAddress"));
						contactDetails
								.setPhone("null".equals(jobj.getString("Phone")) ? null
										: jobj.getString("Phone"));
						contactDetails
								.setServiceTypeDescription("null".equals(jobj
										.getString("ServiceTypeDescription")) ? null
										: jobj.getString("ServiceTypeDescription"));
						contactDetails
								.setServiceTypeId("null".equals(jobj
										.getString("ServiceTypeId")) ? null : jobj
										.getString("ServiceTypeId"));

						contactList.add(contactDetails);
					}
				}
			}

			if (contactList.size() == 0 && !result.equals("")) {
				builder.show();
			}
		} catch (Exception e) {
			Logging.e("MenuContacts",
					String.format("Failed to parse JSON response with error: %s",
							e.toString()));
		}

		// The adapter is recreated on every call but always over the same contactList, so the rows
		// reflect the last parse.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				contactAdapter = new ContactAdapter(getActivity(), contactList);
				listView.setAdapter(contactAdapter);
				registerForContextMenu(listView);
			}
		});
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// getActivity() is null once the fragment is detached, and both the loading message
			// and SetupView need the activity.
			if (intent.getAction().equals(
					"com.bridalor.mymc.broadcast.SERVICE_REQUEST_CONTACTS_COMPLETED")
					&& getActivity() != null) {

				((SlidingMenuBase) getActivity()).LoadingMessage(false);

				SetupView();
			}
		}
	};

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 0, 2 and 1 get orders 0, 1 and 2, so the optional call item always sits last.
		menu.setHeaderTitle(appState.resources.getString(R.string.contacts_menu));
		menu.add(0, 0, 0, appState.resources.getString(R.string.contacts_menu_item_1));
		menu.add(0, 2, 1, appState.resources.getString(R.string.contacts_menu_item_3));
		TelephonyManager telMgr = (TelephonyManager) v.getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The call item is only offered on devices with a phone radio
		if (telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
			menu.add(0, 1, 2, appState.resources.getString(R.string.contacts_menu_item_2));
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		// Dispatch goes by title, not id. Only a title equal to "Email" sends mail, and a title
		// equal to contacts_menu_item_3 opens the email-list screen. Every other title, including
		// the call item, takes the dial branch.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int index = info.position;

		// The menu position maps straight into the adapter list because the menu is registered on
		// the same list view the adapter backs.
		ContactDetail obj = (ContactDetail) contactAdapter.getItem(index);

		if (item.getTitle().toString().equals("Email")) {
			String mailAddress = obj.getEmailAddress();

			if (mailAddress != null) {
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { mailAddress });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"Subject");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Text");
				getActivity().startActivity(
						Intent.createChooser(emailIntent, "Send mail..."));
			} else {
				appState.makeToast(getActivity(), appState.resources.getString(R.string.toast_no_email));
			}
		}

		else if (item.getTitle().toString()
				.equals(getResources().getString(R.string.contacts_menu_item_3))) {
			Intent i = new Intent(getActivity(), ContactsEmailListActivity.class);
			// The address is passed on as is, even when null.
			i.putExtra(ContactsEmailListActivity.EXTRA_CONTACTEMAIL_INITIAL_EMAIL_KEY,
					obj.getEmailAddress());
			startActivity(i);
		} else {
			String number = obj.getPhone();
			if (number != null) {
				// Checked again here, apart from the phone-type test in onCreateContextMenu,
				// because any title other than the first two reaches this branch.
				boolean hasTelephony = getActivity().getPackageManager().hasSystemFeature(
						 PackageManager.FEATURE_TELEPHONY );

				 
				  if( hasTelephony ) {
				 
				    // We can make phones calls
					  	String s = number;
						String number_new = s.trim();
						// ACTION_DIAL opens the dialer with the number filled in and does not
						// place the call. Trimming drops only outer spaces: " 555 0100 " becomes
						// "tel:555 0100".
						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + number_new));
						startActivity(intent);
				  } else {
					  
					  appState.makeToast(getActivity(), appState.resources.getString(R.string.toast_no_telephony));
				  }
				
			} else {
				appState.makeToast(getActivity(),appState.resources.getString(R.string.toast_no_phonenumber));
			}


		}
		return true;
	}

	/**
	 * Collects the display name of every device contact. A refused contacts permission or a null
	 * cursor makes this throw, and SetupView swallows that.
	 */
	public ArrayList<String> getContactName() {

		ArrayList<String> listContact = new ArrayList<String>();
		ContentResolver cr = getActivity().getContentResolver();

		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				null, null, null);
		if (cur.getCount() > 0) {
			while (cur.moveToNext()) {
				String name = cur
						.getString(cur
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				listContact.add(name);

			}
		}
		cur.close();
		return listContact;

	}

	/**
	 * Opens the list's long-press menu for the given row view, giving the same choices as a long
	 * press.
	 */
	public void contactEmail_click(View view) {
		listView.showContextMenuForChild(view);

	}

	/**
	 * Same as contactEmail_click: opens the long-press menu for the given row view.
	 */
	public void contactPhone_click(View view) {

		listView.showContextMenuForChild(view);

	}

	/**
	 * Binds each ContactDetail to a contact_list_row view. It holds the fragment's contactList
	 * itself, so clearing and refilling that list changes what getCount and getItem return.
	 */
	private class ContactAdapter extends BaseAdapter {

		Activity activity;
		List<ContactDetail> datarow = new ArrayList<ContactDetail>();

		public ContactAdapter(Activity a, List<ContactDetail> list) {
			activity = a;
			datarow = list;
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
			// Ids come from the entry's hashCode rather than from its position.
			return datarow.get(position).hashCode();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View contacRowView = convertView;
			// Recycled rows are reused as they are; on the normal path every text, color and
			// listener below is set again, so nothing carries over from a previous contact.
			if (convertView == null)
				contacRowView = ((LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.contact_list_row, null);

			final TextView textName = (TextView) contacRowView
			.findViewById(R.id.textName);
			final TextView textEmail = (TextView) contacRowView
					.findViewById(R.id.textEmail);
			final TextView textPhoneNumber = (TextView) contacRowView
					.findViewById(R.id.textPhone);
			final TextView textTitle = (TextView) contacRowView
					.findViewById(R.id.textTitle);
			final TextView textCompany = (TextView) contacRowView
					.findViewById(R.id.textCompany);

			// Even positions are white and odd ones light gray, so rows 0, 1 and 2 show white,
			// gray and white.
			if (position % 2 == 0) {
				contacRowView.setBackgroundColor(Color.WHITE);
			} else {
				contacRowView.setBackgroundColor(Color.LTGRAY);
			}
			
			ImageButton btnAddContact = (ImageButton)contacRowView.findViewById(R.id.buttonAdd);
			btnAddContact.setBackgroundColor(8);

			ContactDetail cDetails = datarow.get(position);
			// Any exception while filling the texts is swallowed and leaves the row partly filled;
			// the click listeners below are still attached.
			try {
				StringBuilder emailText = new StringBuilder();
				StringBuilder phoneText = new StringBuilder();
				StringBuilder titleText = new StringBuilder();
				StringBuilder companyText = new StringBuilder();

				emailText.append(appState.resources.getString(R.string.contacts_list_email)+" ");
				phoneText.append(appState.resources.getString(R.string.contacts_list_phone)+" ");
				titleText.append(appState.resources.getString(R.string.contacts_list_title)+" ");
				companyText.append(appState.resources.getString(R.string.contacts_list_company)+" ");

				String contactEmailAddress = cDetails.getEmailAddress();
				String contactEmailAddressNoSpaces = null;
				if (contactEmailAddress != null) {
					contactEmailAddressNoSpaces = contactEmailAddress.replaceAll(
							"\\s+", "");
				}

				textName.setText(cDetails.getName() != null ? cDetails.getName().trim() : "");

				// An address counts only if at least two characters remain after whitespace
				// removal. Blue text marks a tappable value and black the not-available text.
				if (contactEmailAddressNoSpaces != null
						&& contactEmailAddressNoSpaces != ""
						&& contactEmailAddressNoSpaces.length() > 1) {
					emailText.append(contactEmailAddressNoSpaces);
					textEmail.setText(emailText.toString());
					textEmail.setTextColor(getResources().getColor(R.color.txt_iOS_blue));
				} else {
					emailText.append(appState.resources.getString(R.string.contacts_na));
					textEmail.setText(emailText.toString());
					textEmail.setTextColor(getResources().getColor(android.R.color.black));
				}

				// The phone is shown as stored, spaces included; the spaces are stripped only when
				// dialing.
				if (cDetails.getPhone() != null && !cDetails.getPhone().equalsIgnoreCase("")) {
					phoneText.append(cDetails.getPhone());
					textPhoneNumber.setText(phoneText.toString());
					textPhoneNumber.setTextColor(getResources().getColor(R.color.txt_iOS_blue));
				} else {
					phoneText.append(appState.resources.getString(R.string.contacts_na));
					textPhoneNumber.setText(phoneText.toString());
					textPhoneNumber.setTextColor(getResources().getColor(android.R.color.black));
				}
				if (cDetails.getContactTypeDescription() != null
						&& !"".equals(cDetails.getContactTypeDescription())) {
					titleText.append(cDetails.getContactTypeDescription());
					textTitle.setText(titleText.toString());
				} else {
					titleText.append(appState.resources.getString(R.string.contacts_na));
					textTitle.setText(titleText.toString());
				}

				if (cDetails.getCompanyName() != null
						&& !"".equals(cDetails.getCompanyName())) {
					companyText.append(cDetails.getCompanyName());
					textCompany.setText(companyText.toString());
				} else {
					companyText.append(appState.resources.getString(R.string.contacts_na));
					textCompany.setText(companyText.toString());
				}

			} catch (Exception e) {
			}

			// Tapping the email or phone text starts mail or the dialer
			
			textEmail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

					// The lowercased text is tested for the contacts_na_email string to skip rows
					// with no address. The address is then the piece after the first ": ", so the
					// label must end in a colon for index 1 to exist.
					if (!textEmail.getText().toString().toLowerCase()
							.contains(appState.resources.getString(R.string.contacts_na_email))) {
						Intent emailIntent = new Intent(Intent.ACTION_SEND);
						emailIntent.setType("text/plain");
						emailIntent.putExtra(
								android.content.Intent.EXTRA_EMAIL,
								new String[] { textEmail.getText().toString()
										.split(": ")[1].replaceAll("\\s+", "") });
						emailIntent.putExtra(
								android.content.Intent.EXTRA_SUBJECT, "");
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
								"");
						getActivity().startActivity(
								Intent.createChooser(emailIntent,
										"Send mail..."));
					}
				}
			});

			

			textPhoneNumber.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					if (!textPhoneNumber.getText().toString().toLowerCase()
							.contains(appState.resources.getString(R.string.contacts_na_phone))) {
						
						boolean hasTelephony = getActivity().getPackageManager().hasSystemFeature(
								 PackageManager.FEATURE_TELEPHONY );

						if( hasTelephony ) {
							// For "Phone: 555 123 4567", the split gives "555 123 4567" and
							// whitespace removal gives "5551234567", which is dialed as
							// "tel:5551234567".
							String s = textPhoneNumber.getText().toString().trim().split(": ")[1].replaceAll("\\s+", "");
							Intent intent = new Intent(Intent.ACTION_DIAL);
							intent.setData(Uri.parse("tel:" + s));
							startActivity(intent);
						} else {
							
							appState.makeToast(getActivity(), appState.resources.getString(R.string.toast_no_telephony));
						}
						
						
					}

				}
			});
			return contacRowView;
		}
	}

}
