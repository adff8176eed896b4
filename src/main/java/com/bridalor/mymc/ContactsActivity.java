/*
 * Shows a list of contacts read from a cached JSON file, Contacts.txt in the application's cache
 * directory. onCreate reads the whole file, parses each array element into a ContactDetail held in
 * contactList, and hands that same list to the inner ContactAdapter, which draws one row per entry
 * with "N/A" for blank fields. Tapping a row's email or phone text, or long-pressing a row to open
 * its context menu, starts a send or dial intent or opens ContactsEmailListActivity. A failure
 * while reading or parsing sets HomeActivity.sessionFlag and finishes the activity, and
 * onActivityResult finishes it when that flag or HomeActivity.homeFlag is set.
 */
package com.bridalor.mymc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalor.data.ContactDetail;
import com.bridalor.mymc.views.MenuHome;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Inherits from MainActivity; the application object cast in onCreate supplies the resources,
 * toasts, fragment switching and user info used throughout.
 */
public class ContactsActivity extends MainActivity {

    private static final String EXCEPTION_CONTACT = "Exception in ContactsActivity";

    private ListView listView;
    private TextView textView;
    /**
     * Filled only by the parse loop in onCreate and passed by reference to the adapter, so the
     * adapter's datarow is this same list.
     */
    private final List<ContactDetail> contactList = new ArrayList<>();
    /**
     * Holds the most recently parsed entry; each loop pass replaces it with a new object before
     * adding it to contactList.
     */
    private ContactDetail contactDetails;
    private ContactAdapter contactAdapter;
    /**
     * Raw text of the cache file with its line breaks removed, set in onCreate before parsing.
     */
    private String result;
    /**
     * Dialog shown when the file is empty or yields no contacts.
     */
    AlertDialog.Builder builder;
    private Sirva appState;
    /**
     * Display names read from the device's contacts provider in onCreate; stays empty if that
     * query throws.
     */
    private List<String> contactNameList = new ArrayList<>();

    /**
     * Builds the screen and wires its buttons, then loads and parses the cached contacts before
     * attaching the adapter, so the list already holds every parsed entry when the adapter is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contacts);
        appState = (Sirva) getApplicationContext();
        appState.RecordApplicationAppFeature("CONTACTS");
        listView = (ListView) findViewById(R.id.listView);
        textView = (TextView) findViewById(R.id.textPageTitle);
        textView.setText("Contacts");
        // Must run after setContentView because it looks up the header image by id.
        SetupExtraIcon();

        builder = new AlertDialog.Builder(this);
        builder.setMessage("There are no contacts on file.");
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });




        // Opens the email-list screen with no extras, the same target as the header icon.
        final ImageButton emailButton = (ImageButton) findViewById(R.id.getEmailContactsButton);
        emailButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(ContactsActivity.this, ContactsEmailListActivity.class);
                startActivity(i);
            }
        });

        TextView breadcrumbText = (TextView) findViewById(R.id.breadcrumbText);
        breadcrumbText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks the application object to switch to a new MenuHome fragment.
                appState.SwitchFragment (new MenuHome());
            }
        });

        try {
            // Any exception here, such as a missing file, jumps to the outer catch, which sets the
            // session flag and finishes the activity.
            FileInputStream fis = new FileInputStream(appState.getCacheDir() + "/Contacts.txt");
            BufferedReader r = new BufferedReader(new InputStreamReader(fis));
            StringBuilder total = new StringBuilder();
            String line;
            // readLine drops line terminators, so the lines are joined with nothing between them.
            while ((line = r.readLine()) != null) {
                total.append(line);
            }
            fis.close();
            r.close();
            result = total.toString();
            // The device contacts are queried before parsing. If that query throws, for example
            // when contacts access is denied, the cached entries are still parsed and shown.
            try {
                contactNameList = getContactName();
            } catch (Exception e) {
            }

                // An empty file shows the no-contacts dialog and skips parsing.
                if (result.equals("")) {
                    builder.show();

                } else if (result != null && !"".equals(result) && result.startsWith("[")) {
                    JSONArray jArray = new JSONArray(result);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jobj = jArray.getJSONObject(i);
                        contactDetails = new ContactDetail();
                        // org.json's getString returns the text "null" for a JSON null, so each
                        // field maps that text back to a Java null; a missing key makes getString
                        // throw, which skips the rest of the file through the outer catch.
                        contactDetails.setName("null".equals(jobj.getString("Name")) ? null : jobj.getString("Name"));
                        contactDetails.setCompanyName("null".equals(jobj.getString("CompanyName")) ? null : jobj.getString("CompanyName"));
                        contactDetails.setContactId("null".equals(jobj.getString("ContactId")) ? null : jobj.getString("ContactId"));
                        contactDetails.setContactTypeDescription("null".equals(jobj.getString("ContactTypeDescription")) ? null : jobj.getString("ContactTypeDescription"));
                        contactDetails.setContactTypeId("null".equals(jobj.getString("ContactTypeId")) ? null : jobj.getString("ContactTypeId"));
                        contactDetails.setEmailAddress("null".equals(jobj.getString("EmailAddress")) ? null : jobj.getString("EmailAddress"));
                        contactDetails.setPhone("null".equals(jobj.getString("Phone")) ? null : jobj.getString("Phone"));
                        contactDetails.setServiceTypeDescription("null".equals(jobj.getString("ServiceTypeDescription")) ? null : jobj.getString("ServiceTypeDescription"));
                        contactDetails.setServiceTypeId("null".equals(jobj.getString("ServiceTypeId")) ? null : jobj.getString("ServiceTypeId"));
                        contactList.add(contactDetails);
                    }
                }
                // Catches inputs that parsed nothing, such as "[]" or text that is not an array;
                // the empty-file case already showed the dialog above and is excluded here, so it
                // shows only once.
                if (contactList.size() == 0 && !result.equals("")) {
                    builder.show();
                }
        } catch (Exception e) {
            // Signals HomeActivity through its static flag before closing this screen.
            HomeActivity.sessionFlag = true;
            finish();
        }

        // onCreate already runs on the UI thread, so this Runnable runs at once rather than being
        // queued.
        runOnUiThread(new Runnable() {
            public void run() {
                contactAdapter = new ContactAdapter(ContactsActivity.this, contactList);
                listView.setAdapter(contactAdapter);
                // Registering the list makes a long press on a row call onCreateContextMenu, with
                // that row's position in the menu info.
                registerForContextMenu(listView);
            }
        });
    }

    /**
     * Makes the header's extra-action image visible, sets its icon and makes a tap open the
     * email-list screen.
     */
    private void SetupExtraIcon()
    {
        ImageView emailMultiple = (ImageView) findViewById(R.id.btnExtraAction);
        emailMultiple.setVisibility(View.VISIBLE);
        emailMultiple.setImageResource(R.drawable.sirva_file_icons);
        emailMultiple.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(ContactsActivity.this, ContactsEmailListActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * Builds the long-press menu from resource strings; items are added with ids 0, 2 and 1 but
     * orders 0, 1 and 2, and the third item appears only when TelephonyManager reports a phone
     * type other than none.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(appState.resources.getString(R.string.contacts_menu));
        menu.add(0, 0, 0, appState.resources.getString(R.string.contacts_menu_item_1));
        menu.add(0, 2, 1, appState.resources.getString(R.string.contacts_menu_item_3));
        TelephonyManager telMgr = (TelephonyManager) v.getContext().getSystemService(TELEPHONY_SERVICE);
        if (telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            menu.add(0, 1, 2, appState.resources.getString(R.string.contacts_menu_item_2));
        }
    }

    /**
     * Chooses the action by the item's title, not its id: the literal "Email" sends mail, the
     * contacts_menu_item_3 string opens the email-list screen, and any other title, such as the
     * phone item, reaches the dial branch. The row comes from the menu info's position, which
     * indexes the adapter's list.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int index = info.position;
        ContactDetail obj = (ContactDetail) contactAdapter.getItem(index);
        if (item.getTitle().toString().equals("Email")) {
            String mailAddress = obj.getEmailAddress();
            // A null address, which the parser produces from a JSON null, gives a toast instead of
            // a chooser.
            if (mailAddress != null) {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mailAddress});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Text");
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            } else {
                appState.makeToast(ContactsActivity.this, appState.resources.getString(R.string.toast_no_email));
            }
        } else if (item.getTitle().toString().equals(getResources().getString(R.string.contacts_menu_item_3))) {
            Intent i = new Intent(ContactsActivity.this, ContactsEmailListActivity.class);
            // Passes the row's address, null included, as the initial email for the list screen.
            i.putExtra(ContactsEmailListActivity.EXTRA_CONTACTEMAIL_INITIAL_EMAIL_KEY, obj.getEmailAddress());
            startActivity(i);
        } else {
            String number = obj.getPhone();
            if(number != null){
                // Checked again here because the phone-type check in onCreateContextMenu only
                // controls whether the item is shown.
                boolean hasTelephony = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
                if(hasTelephony){
                    // Only leading and trailing spaces are trimmed here, unlike the row's phone
                    // click handler, which strips every whitespace run; for example " 555 01 "
                    // dials "555 01" here but "55501" from the row.
                    String s = number.trim();
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + s));
                    startActivity(intent);
                } else{
                    appState.makeToast(ContactsActivity.this, appState.resources.getString(R.string.toast_no_telephony));
                }
            }else{
                appState.makeToast(ContactsActivity.this, appState.resources.getString(R.string.toast_no_phonenumber));
            }
        }

        // Returns true for every item, marking the selection handled.
        return true;
    }
    /**
     * Collects the NUMBER column of every row in the phone data table, in cursor order, and closes
     * the cursor before returning; with no rows the list is empty.
     */
    public ArrayList<String> getPhoneNumbers() {
        ArrayList<String> listContact = new ArrayList<>();
            ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            while(!cur.isAfterLast()) {
                listContact.add(cur.getString(cur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                cur.moveToNext();
            }
        }
        cur.close();
            return listContact;
    }
    /**
     * Collects each contact's DISPLAY_NAME from the contacts table in cursor order; moveToNext
     * from the cursor's start position before the first row visits every row once.
     */
    public ArrayList<String> getContactName() {
        ArrayList<String> listContact = new ArrayList<>();
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cur.getCount() > 0) {
            while(cur.moveToNext()) {
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    listContact.add(name);
            }
        }
        cur.close();
        return listContact;
    }

    /**
     * Backs the ListView with the list passed in, reading entries by position; row views are
     * inflated once and then reused through convertView.
     */
    private class ContactAdapter extends BaseAdapter {
        List<ContactDetail> datarow = new ArrayList<>();
        Activity activity;

        public ContactAdapter(Activity activity, List<ContactDetail> dataList) {
            super();
            this.activity = activity;
            this.datarow = dataList;
        }

        public int getCount() {
            return datarow.size();
        }

        public Object getItem(int position) {
            return datarow.get(position);
        }

        public long getItemId(int position) {
            // The id comes from the entry's hashCode widened to long, not from its position.
            return datarow.get(position).hashCode();
        }

        /**
         * Fills a row with name, email, phone, title and company, each line but the name prefixed
         * by its label resource and a space, then attaches click handlers that read the value back
         * out of the displayed text.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View contacRowView = convertView;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so layout attributes on the XML root are not applied.
                contacRowView = inflater.inflate(R.layout.contact_list_row, null);
            }
            //Find the views.
             TextView textName = (TextView) contacRowView.findViewById(R.id.textName);
            final TextView textEmail = (TextView) contacRowView.findViewById(R.id.textEmail);
            final TextView textPhoneNumber = (TextView) contacRowView.findViewById(R.id.textPhone);
            TextView textTitle = (TextView) contacRowView.findViewById(R.id.textTitle);
            TextView textCompany = (TextView) contacRowView.findViewById(R.id.textCompany);
            // Modulus for alternate row colors.
            if (position % 2 == 0) {
                contacRowView.setBackgroundColor(Color.WHITE);
            } else {
                contacRowView.setBackgroundColor(Color.LTGRAY);
            }
            final ImageButton btnAddContact=(ImageButton)contacRowView.findViewById(R.id.buttonAdd);
            btnAddContact.setBackgroundColor(8);
            ContactDetail cDetails = datarow.get(position);
            String emailAddressNoSpaces;
            try {
                StringBuilder emailText = new StringBuilder();
                StringBuilder phoneText = new StringBuilder();
                StringBuilder titleText = new StringBuilder();
                StringBuilder companyText = new StringBuilder();
                emailText.append(appState.resources.getString(R.string.contacts_list_email) + " ");
                phoneText.append(appState.resources.getString(R.string.contacts_list_phone) + " ");
                titleText.append(appState.resources.getString(R.string.contacts_list_title) + " ");
                companyText.append(appState.resources.getString(R.string.contacts_list_company) + " ");

                // A null name is shown as empty text, and the remaining fields are still filled in.
                textName.setText(cDetails.getName() != null ? cDetails.getName().trim() : "");

                String contactEmailAddress = cDetails.getEmailAddress();
                if(contactEmailAddress != null) {
                    emailAddressNoSpaces = contactEmailAddress.replaceAll("\\s+", "");
                } else {
                    emailAddressNoSpaces = null;
                }
                // An address must be at least two characters after stripping to be shown and
                // colored; a single character or an empty string shows "N/A".
                if(emailAddressNoSpaces != null && emailAddressNoSpaces != "" && emailAddressNoSpaces.length() > 1)
                {
                    emailText.append(emailAddressNoSpaces);
                    textEmail.setText(emailText.toString());
                    textEmail.setTextColor(getResources().getColor(R.color.txt_iOS_blue));
                } else {
                    emailText.append("N/A");
                    textEmail.setText(emailText.toString());
                }

                // Empty phone text counts as missing, just like null.
                if (cDetails.getPhone() != null && !cDetails.getPhone().equalsIgnoreCase("")) {
                    phoneText.append(cDetails.getPhone());
                    textPhoneNumber.setText(phoneText.toString());
                    textPhoneNumber.setTextColor(getResources().getColor(R.color.txt_iOS_blue));
                } else {
                    phoneText.append("N/A");
                    textPhoneNumber.setText(phoneText.toString());
                }

                if (cDetails.getContactTypeDescription() != null && !"".equals(cDetails.getContactTypeDescription())) {
                    titleText.append(cDetails.getContactTypeDescription());
                    textTitle.setText(titleText.toString());
                } else {
                    titleText.append("N/A");
                    textTitle.setText(titleText.toString());
                }

                if (cDetails.getCompanyName() != null && !"".equals(cDetails.getCompanyName())) {
                    companyText.append(cDetails.getCompanyName());
                    textCompany.setText(companyText.toString());
                } else {
                    companyText.append("N/A");
                    textCompany.setText(companyText.toString());
                }
            } catch (Exception e) {
            }

            // Handlers are set on every getView call, replacing those from the row view's previous
            // use, and they read the current text rather than cDetails.
            textEmail.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The "N/A" written above is matched after lowercasing, so a row showing it
                    // does not start a chooser.
                    if (!textEmail.getText().toString().toLowerCase().contains("n/a")) {
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{textEmail.getText().toString().split(": ")[1].replaceAll("\\s+","")});
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    }
                }
            });

            textPhoneNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!textPhoneNumber.getText().toString().toLowerCase().contains("n/a")) {
                        boolean hasTelephony = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
                        if (hasTelephony) {
                            // Same ": " split as the email handler, then every whitespace run is
                            // removed before building the tel: URI.
                            String s = textPhoneNumber.getText().toString().split(": ")[1].replaceAll("\\s+", "");
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + s));
                            startActivity(intent);
                        } else {
                            appState.makeToast(ContactsActivity.this, appState.resources.getString(R.string.toast_no_telephony));
                        }
                    }
                }
            });
            return contacRowView;
        }
    }

    /**
     * Finishes when either static flag in HomeActivity is set, so a flag set while another screen
     * was on top closes this one on return; request and result codes are not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (HomeActivity.sessionFlag) {
            finish();
        }
        if (HomeActivity.homeFlag) {
            finish();
        }
    }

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
     * Stores the current user's transferee type and delegate flag so onRestoreInstanceState can
     * put them back into the application's user info after the activity is recreated; any
     * exception is printed, and the super state is saved first regardless.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstance) {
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

        // Writes the saved values back into the shared user info; a bundle without these keys
        // yields null and false, the defaults of getString and getBoolean.
        try {
            appState.getUserInfo().setTransfereeType(savedInstanceState.getString("TransfereeType"));
            appState.getUserInfo().setUserIsDelegate(savedInstanceState.getBoolean("userIsDelegate"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }
}
