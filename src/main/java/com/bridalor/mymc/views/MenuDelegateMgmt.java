/*
 * Lists the user's delegates from a cached JSON array in Delegates.txt under the app cache
 * directory and lets the user add or remove them. getDelegates parses that file into
 * DelegateDetail entries, and SetupView binds them to the ListView through DelegatesAdapter. If
 * CacheManager finds no cached delegates, a loading message is shown instead, and the local
 * broadcast receiver calls SetupView once the completed action arrives. Removing a delegate posts
 * to the delegate URL on a worker thread, drops the entry from the shared delegateList and
 * rewrites the cache file. Adding starts AddDelegatesActivity for request code 1, and
 * onActivityResult reloads the list from the cache.
 */
package com.bridalor.mymc.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalor.data.DelegateDetail;
import com.bridalor.mymc.AddDelegatesActivity;
import com.bridalor.mymc.R;
import com.bridalor.mymc.Sirva;
import com.bridalor.mymc.SlidingMenuBase;
import com.bridalor.mymc.core.CacheManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 Builds the Delegates section of the left menu.
 Parses the delegates JSON saved in the cache and lists name, email address
 and access type of each delegate. Delegates can be added or removed from here.
 */
public class MenuDelegateMgmt extends Fragment
{
    private Sirva appState;
    private ListView listView;
    private Button btnadd;
    private TextView headerText;

    AlertDialog.Builder alertDelete;

    /**
     * Scratch values that getDelegates overwrites for each JSON entry before building its
     * DelegateDetail; they carry no meaning between calls.
     */
    private String delegateId;
    private String dEmail;
    private String dFirstName;
    private String dLastName;
    private String dType;


    private View footerView = null;

    /**
     * The same list object is handed to DelegatesAdapter, so removeDelegates can change the rows
     * simply by removing from it and notifying the adapter.
     */
    private List<DelegateDetail> delegateList = new ArrayList<DelegateDetail>();


    /*
        Message receiver, notified once the delegate info has been fetched from the server.
     */

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            // The filter registered in onCreateView contains only this action, so this check just
            // guards against other intents.
            if (intent.getAction().equals("com.bridalor.mymc.broadcast.SERVICE_REQUEST_DELEGATES_COMPLETED"))
            {

                ((SlidingMenuBase)getActivity()).LoadingMessage(false);

                SetupView();

                return;

            }
        }
    };



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LinearLayout retval = (LinearLayout) inflater.inflate(R.layout.delegates, null);

        IntentFilter filter = new IntentFilter();

        filter.addAction("com.bridalor.mymc.broadcast.SERVICE_REQUEST_DELEGATES_COMPLETED");

        // Registered here and unregistered in onDestroy, so the fragment keeps receiving the
        // completion broadcast for its whole lifetime, including before onActivityCreated has run.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, filter);


        return retval;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The application object is cast to Sirva so its cache directory, resources, toast helper
        // and delegate request methods can be used.
        appState = (Sirva) getActivity().getApplicationContext();

        listView = (ListView) getView().findViewById(R.id.listView);
        btnadd = (Button)getView().findViewById(R.id.btnadd);
        headerText = (TextView) getView().findViewById(R.id.headerText);
        btnadd = (Button)getView().findViewById(R.id.btnadd);
        btnadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDelegate();

            }
        });


        TextView breadcrumbText = (TextView) getView().findViewById(R.id.breadcrumbText);
        breadcrumbText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The breadcrumb returns the user to the home screen.
                appState.SwitchFragment(new MenuHome());
            }
        });


        alertDelete = new AlertDialog.Builder(getActivity());
        alertDelete.setMessage("Failed to delete your delete. Your authentication has expired. Please log out and try again.");
        alertDelete.setNegativeButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // If the cache already holds delegates the list is drawn at once; otherwise the loading
        // message stays up until the broadcast receiver calls SetupView.
        if (CacheManager.GetInstance(getActivity()).DoesCacheExists("Delegates", "File"))
        {
            SetupView();
        }
        else
        {
            ((SlidingMenuBase)getActivity()).LoadingMessage(true);
        }
    }

    /**
     * Reads the cache on the calling thread, then posts the adapter swap to the UI thread, because
     * the ListView may only be touched there.
     */
    private void SetupView()
    {
        //fetching list from cache
        delegateList = getDelegates();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                //setting up adapter for listview
                delegatesAdapter = new DelegatesAdapter(getActivity(), delegateList);
                listView.setAdapter(delegatesAdapter);
            }
        });

    }


    /**
     * Row click listeners read items through this field, and removeDelegates uses it to refresh
     * the list after deleting an entry.
     */
    private DelegatesAdapter delegatesAdapter;

    /**
     * Keeps the list reference it is given rather than a copy, so changes to delegateList show up
     * after notifyDataSetChanged.
     */
    private class DelegatesAdapter extends BaseAdapter
    {
        List<DelegateDetail> datarow = new ArrayList<DelegateDetail>();
        Activity activity;
        TextView textName;
        TextView textEmail;
        TextView textDelegateType;

        public DelegatesAdapter(Activity activity, List<DelegateDetail> datarow)
        {
            super();
            this.activity = activity;
            this.datarow = datarow;

        }

        @Override
        public int getCount()
        {
            return datarow.size();
        }

        @Override
        public Object getItem(int position)
        {
            return datarow.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The row id comes from the entry's hashCode, not from its position.
            return datarow.get(position).hashCode();

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View delegateRowView = convertView;

            // A recycled row is reused as it is, and a new row layout is inflated only when none
            // is supplied.
            if (convertView == null)
            {
                LayoutInflater lInflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                delegateRowView = lInflater.inflate(R.layout.delegate_row, null);
            }

            // Backgrounds alternate by position: rows 0, 2 and 4 are white and rows 1, 3 and 5 use
            // the drawable. The background is set on every call because a recycled row keeps the
            // one it had before.
            if (position % 2 == 0)
            {
                delegateRowView.setBackgroundColor(Color.WHITE);
            }
            else
                {
                delegateRowView.setBackgroundResource((R.drawable.abs__ab_bottom_solid_light_holo));
            }

            // These lookups are stored in adapter fields and refreshed on each call, so the fields
            // only ever point at the row being bound.
            textName = (TextView)delegateRowView.findViewById(R.id.textName);
            textEmail = (TextView)delegateRowView.findViewById(R.id.textEmail);
            textDelegateType = (TextView) delegateRowView.findViewById(R.id.textDelegateType);


            DelegateDetail dDetails = datarow.get(position);

            // The name, email and type views each open a mail chooser addressed to this delegate.
            // The position is captured when the row is bound. If the entry has no email, a toast
            // is shown instead.
            textName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DelegateDetail obj = (DelegateDetail) delegatesAdapter.getItem(position);
                    String mailAddress = obj.getDEmail();

                    if( mailAddress != null ) {

                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                                new String[] { mailAddress });
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject");
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Text");
                        getActivity().startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    }
                    else{
                        appState.makeToast(getActivity(), appState.resources.getString(R.string.toast_no_email));
                    }
                }
            });

            textEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DelegateDetail obj = (DelegateDetail) delegatesAdapter.getItem(position);
                    String mailAddress = obj.getDEmail();

                    if( mailAddress != null ) {

                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                                new String[] { mailAddress });
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject");
                        // Unlike the name and type handlers, tapping the email starts the mail
                        // with an empty body.
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                        getActivity().startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    }
                    else{
                        appState.makeToast(getActivity(), appState.resources.getString(R.string.toast_no_email));
                    }
                }
            });

            textDelegateType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DelegateDetail obj = (DelegateDetail) delegatesAdapter.getItem(position);
                    String mailAddress = obj.getDEmail();

                    if( mailAddress != null ) {

                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                                new String[] { mailAddress });
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject");
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Text");
                        getActivity().startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    }
                    else{
                        appState.makeToast(getActivity(), appState.resources.getString(R.string.toast_no_email));
                    }
                }
            });



            // The texts are cleared first so that a recycled row does not keep the previous
            // delegate's values when this entry has null fields.
            textName.setText("");
            textEmail.setText("");
            textDelegateType.setText("");

            try
            {

                // The name is shown only when both parts exist. It is formed as the label, a
                // space, the first name, a space and the last name.
                if (dDetails.getDFirstName() != null && dDetails.getDLastName() != null)
                {
                    StringBuilder name = new StringBuilder(appState.resources.getString(R.string.delegate_list_name) + " ");
                    name.append(dDetails.getDFirstName());
                    name.append(" ");
                    name.append(dDetails.getDLastName());

                    textName.setText(name.toString());
                }
                if (dDetails.getDEmail() != null)
                {
                    StringBuilder email = new StringBuilder(appState.resources.getString(R.string.delegate_list_email) + " ");
                    email.append(dDetails.getDEmail());
                    textEmail.setText(email.toString());
                    textEmail.setTextColor(getResources().getColor(R.color.txt_iOS_blue));
                }

                // Two known type codes, matched without regard to case, get readable labels:
                // "fullaccess" becomes "Full Access" and "ExpensesOnly" becomes "Expenses Only".
                // Any other value is shown exactly as stored.
                if (dDetails.getdType() != null) {
                    StringBuilder typeText = new StringBuilder("");
                    if (dDetails.getdType().equalsIgnoreCase("FullAccess")) {
                        typeText.append("Full Access");
                    } else if (dDetails.getdType().equalsIgnoreCase("ExpensesOnly")) {
                        typeText.append("Expenses Only");
                    } else {
                        typeText.append(dDetails.getdType());
                    }

                    textDelegateType.setText(typeText.toString());
                }

            }
            catch(Exception e)
            {

            }

            // A long press opens the remove dialog for this position. Returning false leaves the
            // long press unconsumed.
            delegateRowView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    removeDelegates(position);
                    return false;
                }
            });

            return delegateRowView;
        }
    }



    public void removeDelegates(final int position)
    {
        try{

            // custom dialog
            final Dialog dialog = new Dialog(getActivity());

            dialog.getWindow();
            // Android requires window features to be requested before setContentView, so this line
            // must stay above it.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


            dialog.setContentView(R.layout.delegate_remove_dialog);
            dialog.setCancelable(true);

            Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
            Button buttonRemove = (Button) dialog.findViewById(R.id.buttonRemove);

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // The id is read before the entry is removed, because removing it shifts
                        // every later position down by one.
                        final String Id = delegateList.get(position).getDelegateId();

                        // The server request runs on its own thread, and nothing waits for it. The
                        // local list and the cache are updated straight away, whether or not the
                        // request succeeds.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    appState.postDataDelegate(getActivity(), appState.getUrlDelegate() + Id);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                        // This also removes the row from the adapter, because the adapter holds
                        // this same list.
                        delegateList.remove(position);
                        delegatesAdapter.notifyDataSetChanged();


                        // The remaining entries are written back with the same keys that
                        // getDelegates reads. Missing values are stored as JSONObject.NULL, and
                        // getDelegates turns the text "null" back into null.
                        JSONArray jArray = new JSONArray();

                        for (int i = 0; i < delegateList.size(); i++) {
                            JSONObject obj = new JSONObject();

                            obj.put("DelegateId", delegateList.get(i).getDelegateId() != null ? delegateList.get(i).getDelegateId() : JSONObject.NULL);
                            obj.put("Email", delegateList.get(i).getDEmail() != null ? delegateList.get(i).getDEmail() : JSONObject.NULL);
                            obj.put("FirstName", delegateList.get(i).getDFirstName() != null ? delegateList.get(i).getDFirstName() : JSONObject.NULL);
                            obj.put("LastName", delegateList.get(i).getDLastName() != null ? delegateList.get(i).getDLastName() : JSONObject.NULL);
                            obj.put("DelegateType", delegateList.get(i).getdType() != null ? delegateList.get(i).getdType() : JSONObject.NULL);
                            jArray.put(obj);

                        }


                        // This is the file getDelegates reads. createNewFile creates it if it is
                        // missing, and FileOutputStream then replaces its contents with the new
                        // array.
                        File cacheFile = new File(appState.getCacheDir(), "Delegates.txt");
                        cacheFile.createNewFile();
                        if (cacheFile.exists())
                        {
                            FileOutputStream fos = new FileOutputStream(cacheFile);
                            fos.write(jArray.toString().getBytes());
                            fos.flush();
                            fos.close();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The dialog is closed even when a step above threw, because that exception is
                    // caught inside the click handler.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
        catch (Exception e)
        {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch(requestCode)
        {
            // Code 1 matches the request started by addDelegate. The list is reloaded from the
            // cache whatever resultCode is returned.
            case 1: {
                //fetching list from cache
                delegateList = getDelegates();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //setting up adapter for listview
                        delegatesAdapter = new DelegatesAdapter(getActivity(), delegateList);
                        listView.setAdapter(delegatesAdapter);
                    }
                });
            }
        }
    }


    public void addDelegate()
    {
        Intent intent = new Intent(getActivity(), AddDelegatesActivity.class);
        startActivityForResult(intent, 1);

    }




    /**
     * Reads the whole cache file, joins its lines without separators and parses it only if it
     * starts with "[", so any other content yields an empty list. An exception, such as a missing
     * file, a missing key or bad JSON, ends parsing and returns only the entries built so far.
     */
    public ArrayList<DelegateDetail> getDelegates()
    {

        ArrayList<DelegateDetail> delegatesList = new ArrayList<DelegateDetail>();

        try
        {

            FileInputStream fis = new FileInputStream(appState.getCacheDir() +  "/Delegates.txt");
            BufferedReader r = new BufferedReader(new InputStreamReader(fis));
            StringBuilder total = new StringBuilder();
            String line;
            while ((line = r.readLine()) != null)
            {
                total.append(line);
            }
            fis.close();
            r.close();

            String result = total.toString();

            if (!result.equals("") && result != null && !"".equals(result) && result.startsWith("["))
            {

                JSONArray jArray = new JSONArray(result);

                for (int i=0; i < jArray.length(); i++)
                {
                    JSONObject jobj = jArray.getJSONObject(i);

                    // getString throws when a key is absent, which stops the loop and leaves the
                    // list partial. A stored text of "null" is turned into a Java null.
                    delegateId = "null".equals(jobj.getString("DelegateId")) ? null: jobj.getString("DelegateId");

                    dEmail = "null".equals(jobj.getString("Email")) ? null: jobj.getString("Email");

                    dFirstName = "null".equals(jobj.getString("FirstName")) ? null:jobj.getString("FirstName");

                    dLastName = "null".equals(jobj.getString("LastName")) ? null:jobj.getString("LastName");

                    dType = "null".equals(jobj.getString("DelegateType")) ? null:jobj.getString("DelegateType");

                    delegatesList.add(new DelegateDetail(delegateId, dEmail, dFirstName, dLastName, dType));
                }

                //Saving json response into app state variable
                appState.setDelegateList(jArray);
            }

            return delegatesList;
        }
        catch(Exception e)
        {}

        return delegatesList;
    }



    @Override
    public void onDestroy()
    {
        // Pairs with the registration in onCreateView, so the receiver never calls SetupView after
        // the fragment is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }


}
