/*
 * Closes the soft keyboard when a text field's done action fires.
 */
package com.selteza.eg4mobile.task;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Hides the soft keyboard when the "done" action of a text field is pressed.
 */
public class CloseKeyBoard implements TextView.OnEditorActionListener {

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            // Returning true consumes the done action. Any other action returns false, so the
            // field's default handling still runs.
            return true;
        }
        return false;
    }
}
