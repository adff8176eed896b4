/*
 * Collects a delegate's email, first name, last name and access type, posts them as JSON to the
 * delegate URL, then reloads the delegate list and closes. A full-screen legal notice opens first:
 * declining it closes the screen, and continuing dismisses it. The text watcher enables submit
 * only while the input is valid. Submitting shows a progress dialog and then posts. An error shows
 * an expired-authentication alert that closes the screen. Success calls UpdateDelegates, and its
 * DelegatesReturned callback dismisses the progress dialog, broadcasts completion and finishes.
 */
package com.bridalor.mymc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bridalor.data.DelegateDetail;
import com.bridalor.mymc.common.SimpleSpinnerListAdapter;
import com.bridalor.mymc.common.SimpleSpinnerListItem;
import com.bridalor.mymc.service.ServiceApi;
import com.bridalor.mymc.service.ServiceApiListeners;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AddDelegatesActivity extends MainActivity implements View.OnClickListener, TextWatcher, ServiceApiListeners.Delegates {
    private EditText textEmail;
    private EditText textFname;
    private EditText textLname;
    private Button btnCancel;
    private Button btnDelegate;
    private Button btnVerify;
    private LinearLayout linearDelegates;
    /**
     * Cancel-confirmation dialog, rebuilt on each Cancel press while any field has text; kept in a
     * field so its No listener can dismiss it.
     */
    private Dialog dialogAlert = null;
    private Dialog dialogVerifyMail;
    private Sirva appState;
    private ServiceApi svcApi;
    /**
     * Shown on submit and dismissed on the handler's error path, in the catch block, or in
     * DelegatesReturned.
     */
    ProgressDialog pDialog;
    private Spinner spnDelegateType;
    /**
     * Builder for the failure alert; a new dialog is shown from it on each failure, and its OK
     * button cancels the dialog and finishes the activity.
     */
    AlertDialog.Builder alertAdd;
    /**
     * Holds the server's response string after a successful post and is reset to empty on error.
     */
    String addDelegateResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_delegate_form);
        this.appState = ((Sirva) this.getApplicationContext());
        // Passing this activity as the listener routes delegate results to DelegatesReturned;
        // requires getUserInfo() to be non-null at creation.
        this.svcApi = new ServiceApi(this.appState.getApplicationServiceBaseUrl(), this.appState.getUserInfo().getToken(), this);
        this.textEmail = (EditText) findViewById(R.id.editTextEmail);
        this.textEmail.setOnClickListener(this);
        this.textEmail.addTextChangedListener(this);
        this.textFname = (EditText) findViewById(R.id.editTextFname);
        this.textFname.addTextChangedListener(this);
        this.textLname = (EditText) findViewById(R.id.editTextLname);
        this.textLname.addTextChangedListener(this);

        this.spnDelegateType = (Spinner) findViewById(R.id.spnDelegateType);

        this.btnCancel = (Button) findViewById(R.id.buttonCancel);
        this.btnCancel.setOnClickListener(this);

        this.btnDelegate = (Button) findViewById(R.id.buttonDelegate);
        this.btnDelegate.setOnClickListener(this);

        // The original input type is saved here so the touch listener can restore it later.
        final int inType = this.textEmail.getInputType();

        // With TYPE_NULL the field gives no keyboard input until touched; the first touch restores
        // inType, making it a normal editable email field.
        this.textEmail.setInputType(InputType.TYPE_NULL);
        this.textEmail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The event is forwarded by hand and the listener returns true, so the field still
                // gets the touch after its input type changes.
                AddDelegatesActivity.this.textEmail.onTouchEvent(event);
                AddDelegatesActivity.this.textEmail.setInputType(inType);
                return true;
            }
        });

         /* Add Delegate Alert Dialog */
        alertAdd = new AlertDialog.Builder(AddDelegatesActivity.this);
        alertAdd.setMessage("Failed to add your delegate. Your authentication has expired. Please log out and try again.");
        alertAdd.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        AddDelegatesActivity.this.finish();
                    }
                });

        // Created once and reused for every submission.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Saving your delegate...");
        addDelegateResult = "";

        super.ApplyHeaderText("Add Delegate");

        // Fills the spinner before the initial validation so a delegate type is selected from the
        // start.
        BindDelegateTypeSpinner();
        // Runs validation once with empty fields so submit starts disabled at half alpha;
        // btnDelegate and all three fields must be assigned before this call.
        afterTextChanged(null);

        // Shown last, over the fully built form.
        ShowLegalNotice();
    }

    /**
     * Each item pairs the id sent as DelegateType with its display text, so the first string is
     * what reaches the server.
     */
    private void BindDelegateTypeSpinner() {
        List<SimpleSpinnerListItem> delegateTypeList = new ArrayList<SimpleSpinnerListItem>();

        final Spinner spnSalutation = (Spinner) findViewById(R.id.spnDelegateType);

        delegateTypeList.add(new SimpleSpinnerListItem("ExpensesOnly", "Restricted to Expenses Only"));
        delegateTypeList.add(new SimpleSpinnerListItem("FullAccess", "Full Access"));

        final SimpleSpinnerListAdapter delegateTypeAdapter = new SimpleSpinnerListAdapter(this, delegateTypeList);

        spnSalutation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                SimpleSpinnerListItem item = delegateTypeList.get(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spnSalutation.setAdapter(delegateTypeAdapter);
        // Index 1 selects "FullAccess" as the default.
        spnSalutation.setSelection(1);
    }

    /**
     * Builds a dialog from delegate_notice with HTML text from a string resource and sizes it to
     * fill the screen.
     */
    private void ShowLegalNotice(){
        LayoutInflater inflater = getLayoutInflater();
        final View dialoglayout = inflater.inflate(R.layout.delegate_notice, null);

        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setView(dialoglayout);

        TextView loginNotice = (TextView)dialoglayout.findViewById(R.id.txtDisclaimer);
        loginNotice.setText(Html.fromHtml(getString(R.string.add_delegate_legal_notice)));

        final AlertDialog dialog = builder.create();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        // Copying the current attributes keeps the dialog's other window settings and overrides
        // only size and gravity.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;

        Button btnCancel = (Button) dialoglayout.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Closes the whole activity, not just the dialog, so declining the notice leaves
                // the screen.
                finish();
            }
        });

        Button btnContinue = (Button) dialoglayout.findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The feature request must come before show(), because Android rejects feature requests
        // once the content exists; the full-screen size is applied after show().
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * The submit button is enabled only when the email is valid and both names hold non-whitespace
     * text. It is dimmed to half alpha when disabled.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Returns early if either name's text is null; the email field is not checked here.
        if (this.textFname.getText() == null || this.textLname.getText() == null)
            return;

        btnDelegate.setEnabled(validateEmail(this.textEmail.getText().toString().trim()) && this.textFname.getText().toString().trim().length() != 0 && this.textLname.getText().toString().trim().length() != 0);

        if (btnDelegate.isEnabled()){
            btnDelegate.setAlpha(1f);
        }
        else {
            btnDelegate.setAlpha(0.5f);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editTextEmail:
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // A tap on the email field asks for the soft keyboard to be shown.
                mgr.showSoftInput(this.textEmail, InputMethodManager.SHOW_IMPLICIT);
                break;

            case R.id.buttonCancel:
                // Counts filled fields by untrimmed length, so a field holding only spaces still
                // triggers the confirmation.
                int errors = 0;

                // if there are any fields filled, confirm user wishes to cancel
                errors = this.textEmail.getText().toString().length() > 0 ? errors + 1 : errors;
                errors = this.textFname.getText().toString().length() > 0 ? errors + 1 : errors;
                errors = this.textLname.getText().toString().length() > 0 ? errors + 1 : errors;

                if (errors > 0) {
                        // Uses the custom alert layout; Yes discards the input by finishing, and
                        // No only closes the dialog.
                        dialogAlert = new Dialog(AddDelegatesActivity.this, R.style.customDialogTheme);
                        dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogAlert.setContentView(R.layout.alert);

                        // TextView
                        TextView textMessage = (TextView) dialogAlert.findViewById(R.id.textMessage);
                        textMessage.setTypeface(textMessage.getTypeface(), Typeface.NORMAL);
                        textMessage.setText(getResources().getString(R.string.alert_message));

                        // Button
                        Button btnPositive = (Button) dialogAlert.findViewById(R.id.btnpositive);
                        btnPositive.setText(R.string.alert_yes);

                        Button btnNegative = (Button) dialogAlert.findViewById(R.id.btnnegative);
                        btnNegative.setText(R.string.alert_no);

                        btnPositive.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                finish();
                            }
                        });

                        btnNegative.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialogAlert.dismiss();
                            }
                        });

                        //Display Alert Dialog
                        dialogAlert.show();
                }
                else
                    finish();

                break;

            case R.id.buttonDelegate:

                // Shown before the request is built so the catch block below always has a progress
                // dialog to dismiss.
                pDialog.show();

                /// post the details to the server
                try {
                    // getItemId yields "ExpensesOnly" or "FullAccess", taken from the spinner
                    // list.
                    final SimpleSpinnerListItem selectedDelegateType = (SimpleSpinnerListItem) (spnDelegateType).getSelectedItem();

                    // Fields are trimmed as in validation, so the server gets the same text that
                    // enabled the button.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("Email", this.textEmail.getText().toString().trim());
                    jsonObject.put("FirstName", this.textFname.getText().toString().trim());
                    jsonObject.put("LastName", this.textLname.getText().toString().trim());
                    jsonObject.put("DelegateType", selectedDelegateType.getItemId());

                    // Created in onClick without a Looper argument, so it uses the calling
                    // thread's looper. Message what=1 carries an Exception and what=2 a response
                    // String; any other code is ignored.
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                case 1: // error
                                    Exception e = (Exception) msg.obj;
                                    e.printStackTrace();

                                    addDelegateResult = "";

                                    // After an error the progress dialog goes away, and the
                                    // alert's OK closes the activity.
                                    pDialog.dismiss();
                                    alertAdd.show();
                                    break;

                                case 2: // success
                                    addDelegateResult = (String) msg.obj;
                                    // The progress dialog stays up on success; it is dismissed
                                    // only when the reloaded delegates arrive.
                                    UpdateDelegates();
                            }
                        }
                    };

                    // The connection gets the handler for its result, the user token and the cache
                    // directory, then posts the JSON text to the delegate URL.
                    HttpConnection con = new HttpConnection(handler, appState.getUserInfo().getToken(), appState.getCacheDir());
                    con.post(this.appState.getUrlDelegate(), jsonObject.toString());
                } catch (Exception e) {
                    pDialog.dismiss();
                    alertAdd.show();
                }

                break;
        }
    }
    /**
     * Asks the service for delegate details with this activity as listener; the reply reaches
     * DelegatesReturned.
     */
    public void UpdateDelegates()
    {
        this.svcApi.GetDelegateDetail(this, false);
    }

    private boolean validateEmail(String email){
        Pattern pattern  = Pattern.compile(".+@.+\\.[a-z]+");
        Matcher matcher = pattern.matcher(email);
        boolean isValidMail = false;

        if (matcher.matches())
            isValidMail = true;
        return isValidMail;
    }

    /**
     * Puts the message in a one-button dialog built from alert_verify_mail; the dialog is kept in
     * dialogVerifyMail so the OK listener can dismiss it.
     */
    private void showMessageT(String title, String message)
    {
        dialogVerifyMail = new Dialog(AddDelegatesActivity.this);
        dialogVerifyMail.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogVerifyMail.setContentView(R.layout.alert_verify_mail);
        Button btnPositive = (Button) dialogVerifyMail.findViewById(R.id.buttonOK);
        TextView txtMessage = (TextView) dialogVerifyMail.findViewById(R.id.textMessage);
        txtMessage.setText(message);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogVerifyMail.dismiss();
                AddDelegatesActivity.this.linearDelegates.setVisibility(View.GONE);
                AddDelegatesActivity.this.btnDelegate.setVisibility(View.GONE);
            }
        });
        dialogVerifyMail.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bHandled = false;

        // Back finishes at once, without the confirmation that the Cancel button asks for; other
        // keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            bHandled = true;
        }

        if (!bHandled) {
            bHandled = super.onKeyDown(keyCode, event);
        }

        return bHandled;

    }

    // Life Cycle
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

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
     * Saves the transferee type and trimmed field text; any exception is printed and swallowed, so
     * saving never aborts.
     */
    public void onSaveInstanceState (Bundle savedInstance){
        super.onSaveInstanceState(savedInstance);
        try {
            savedInstance.putString("TransfereeType", this.appState.getUserInfo().getTransfereeType());
            savedInstance.putString("Email", this.textEmail.getText().toString().trim());
            savedInstance.putString("FirstName", this.textFname.getText().toString().trim());
            savedInstance.putString("LastName", this.textLname.getText().toString().trim());
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onRestoreInstanceState (Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        try {
            // Puts the transferee type back into the user info; setText on each field triggers
            // afterTextChanged, which updates the submit button again.
            this.appState.getUserInfo().setTransfereeType(savedInstanceState.getString("TransfereeType"));
            this.textEmail.setText(savedInstanceState.getString("Email"));
            this.textFname.setText(savedInstanceState.getString("FirstName"));
            this.textLname.setText(savedInstanceState.getString("LastName"));
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Inflates actionbar_menu_gone and then hides each item, so no menu items appear; returning
     * true still creates the menu.
     */
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu){

        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.actionbar_menu_gone, menu);

        for(int i = 0 ; i < menu.size() ; i++) {
            MenuItem mI = menu.getItem(i);
            mI.setVisible(false);
        }

        return true;
    }

    @Override
    public void DelegatesResponded(int statusCode) {

    }

    /**
     * Ends the submit flow. The returned list is not read; the progress dialog is dismissed, the
     * completion action is broadcast through appState, and the screen closes.
     */
    @Override
    public void DelegatesReturned(List<DelegateDetail> delegateDetail) {
        this.pDialog.dismiss();

        this.appState.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_REQUEST_DELEGATES_COMPLETED");

        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
