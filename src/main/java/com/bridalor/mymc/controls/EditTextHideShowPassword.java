/*
 * Wraps a password field and a show/hide toggle, inflated from one layout, into a single view that
 * parents treat like a text field. init runs from both constructors and wires three listeners onto
 * the inner field: the Enter key hides the soft keyboard, the toggle switches masking, and a text
 * watcher forwards edits to the single watcher stored by AddTextChangedListener. setText, getText
 * and getEditTextView all look the inner field up again by id rather than keeping a reference.
 */
package com.bridalor.mymc.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.bridalor.mymc.R;

public class EditTextHideShowPassword extends LinearLayout{
	public OnClickListener clickListener;
	public TextWatcher textListener;

	public EditTextHideShowPassword(Context context) {
		super(context);
		init();
	}

	public EditTextHideShowPassword(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
	    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.common_edittext_hide_show_password, this);
	    
	    EditText edttext = (EditText)findViewById(R.id.edtHideShowPassword);
	    // The id comes from the layout attributes, so it is already set when the two-argument
	    // constructor calls init; the one-argument constructor leaves the id unset, so that path
	    // always gets the password hint.
	    if(this.getId() != R.id.edtSecretAnswer)
	    	edttext.setHint(R.string.login_password);
	    	
	    edttext.setTextSize(15);
	    edttext.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/verdana.ttf"));
	    	
	    edttext.setOnKeyListener(new OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
					
				// Only the key-up of Enter is consumed here; every other key event returns false
				// so the field handles it normally.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
					EditText edttext = (EditText)findViewById(R.id.edtHideShowPassword);
					// collapse the soft keyboard
					edttext.clearFocus();
					InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edttext.getWindowToken(),0);
					result = true;
				}
					
				return result;
			}
	    		
	    });
	    	
	    final ToggleButton button = (ToggleButton) findViewById(R.id.btnHideShowPassword);
	    button.setOnClickListener(new OnClickListener() {
	
	    	@Override
	    	public void onClick(View view) {
	    		EditText edttext = (EditText)findViewById(R.id.edtHideShowPassword);
	    		// Is the toggle on?
	    		boolean on = ((ToggleButton) view).isChecked();
	
	    		// A checked toggle shows the plain text and an unchecked one masks it, so the
	    		// field's masking follows the button's state on each click.
	    		if (on) {
	    			// Switch to visible password  
	    			edttext.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
	    		} else {
	    			// Switch to hidden password  
	    			edttext.setTransformationMethod(PasswordTransformationMethod.getInstance());
	    		}
	    			
	    		// move the cursor to the end of the password
	    		edttext.setSelection(edttext.getText().length());
	    	}
	    });
		
	    EditText editText = (EditText)findViewById(R.id.edtHideShowPassword);
	    // The watcher reads textListener on each callback, so a watcher given to
	    // AddTextChangedListener after construction still receives edits; while it is null, edits
	    // are not forwarded.
	    editText.addTextChangedListener(new TextWatcher() {
	
		    @Override
		    public void beforeTextChanged(CharSequence charSequence, int start,
		                                  int count, int after) {
		    	if(textListener != null)
		    		textListener.beforeTextChanged(charSequence, start, count, after);
		    }
	
		    @Override
		    public void onTextChanged(CharSequence charSequence, int start, int before,
		                              int count) {
		    	if(textListener != null)
		    		textListener.onTextChanged(charSequence, start, before, count);
		    }
	
		    @Override
		    public void afterTextChanged(Editable editable) {
		    	if(textListener != null)
		    		textListener.afterTextChanged(editable);
		    }
	
		});
	}
	
	public void onClick(OnClickListener onClickLister)
	{
		this.clickListener = onClickLister;
	}
	
	/**
	 * Holds one watcher only: a second call replaces the first, and passing null stops forwarding.
	 */
	public void AddTextChangedListener(TextWatcher textWatcher)
	{
		this.textListener=textWatcher;
	}
	
	public void setText(String txt)
	{
		EditText edttext = (EditText)findViewById(R.id.edtHideShowPassword);
		edttext.setText(txt);
	}
	
	/**
	 * Returns the inner field's own Editable, so changes made to it show up in the field and reach
	 * the forwarding watcher.
	 */
	public Editable getText()
	{
		EditText edttext = (EditText)findViewById(R.id.edtHideShowPassword);
		return edttext.getText();
	}
	
	public EditText getEditTextView()
	{
		EditText edttext = (EditText)findViewById(R.id.edtHideShowPassword);
		
		return edttext;
	}
}
