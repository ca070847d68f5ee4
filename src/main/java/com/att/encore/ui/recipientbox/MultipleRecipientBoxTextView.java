package com.att.encore.ui.recipientbox;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The field of RecipientBoxManager that lists the recipients while one of a contact's several
 * numbers is being chosen.
 */
public class MultipleRecipientBoxTextView extends AppCompatEditText {

    public MultipleRecipientBoxTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
