/*
 * Inserts a hyphen into an EditText after the third and sixth characters as the user types, giving
 * 123-45-. beforeTextChanged records in spaceDeleted whether a lone hyphen is being removed;
 * afterTextChanged then reformats through formatText, writes the text back and restores the
 * cursor.
 */
package com.bridalor.mymc.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class SSNTextWatcher implements TextWatcher {

    private EditText mEditText;
    private boolean spaceDeleted;

    public SSNTextWatcher(EditText mEditText) {
        this.mEditText = mEditText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // True only when the replaced range is exactly one hyphen, as when backspacing over it;
        // any other edit clears the flag.
        spaceDeleted = ("-".equals(s.subSequence(start, start + count).toString())) ? true : false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Remove this object as a listener so it does not get called again
        // when setText() is called
        mEditText.removeTextChangedListener(this);

        // Get the position of the cursor
        int cursorPosition = mEditText.getSelectionStart();

        String string = formatText(s);
        mEditText.setText(string);

        // Moves the cursor by the length change: with 123 and the cursor at 3, the text becomes
        // 123- and the cursor moves to 4; if that passes the end, it is clamped to the text
        // length.
        if ((string.length() - s.length() + cursorPosition) <= mEditText.getText().length())
            mEditText.setSelection(string.length() - s.length() + cursorPosition);
        else
            mEditText.setSelection(mEditText.getText().length());

        if (spaceDeleted)
            spaceDeleted = false;

        mEditText.addTextChangedListener(this);
    }

    private String formatText(CharSequence text) {
        StringBuilder formattedString = new StringBuilder();

        // Adds a hyphen only at length 3 or 6, so deleting the hyphen from 123- leaves 123 and
        // spaceDeleted stops it from being added back.
        if (text.length() == 3 || text.length() == 6) {
            if (!spaceDeleted) {
                formattedString.append(text + "-");
            } else {
                formattedString.append(text);
            }
        } else {
            formattedString.append(text);
        }

        return formattedString.toString();

    }


}
