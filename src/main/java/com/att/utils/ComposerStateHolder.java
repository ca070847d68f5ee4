package com.att.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Holds the composer's text field, and gives it the focus and the keyboard or takes them away.
 */
public final class ComposerStateHolder {

    private static final ComposerStateHolder instance = new ComposerStateHolder();

    /** The text field of the composer on screen. */
    public EditText editText;

    private ComposerStateHolder() {
    }

    public static ComposerStateHolder getInstance() {
        return instance;
    }

    /** Focuses the field and shows the keyboard once the focus has settled. */
    public void focusMessageBox(EditText messageBox) {
        if (messageBox != null) {
            messageBox.requestFocus();
            messageBox.postDelayed(new ShowKeyboardRunnable(messageBox), 200L);
        }
    }

    /** Hides the keyboard of the composer's field. */
    public void reset() {
        if (editText != null) {
            hideKeyboard(editText);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null) {
            hideKeyboard(activity.getCurrentFocus());
        }
    }

    private static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
