package com.att.encore.ui.recipientbox;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.TextView;

import com.att.ui.data.Contact;
import com.att.ui.recipientbox.StyledTypefaceSpan;
import com.att.utils.FontBindingAdapter;

import java.util.ArrayList;

/**
 * Text helpers of the recipient boxes: recipient names and the italic hint font.
 */
public final class RecipientBoxTextUtilities {

    private static final String SEPARATOR = ", ";

    private RecipientBoxTextUtilities() {
    }

    /**
     * The whole text in the given (italic) typeface.
     */
    public static CharSequence addItalicSpan(SpannableStringBuilder text, Typeface typeface) {
        text.setSpan(new StyledTypefaceSpan("", typeface), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Shows the view's hint in the italic font.
     */
    public static void setHintFont(TextView tv) {
        CharSequence hint = tv.getHint();
        if (!TextUtils.isEmpty(hint)) {
            tv.setHint(addItalicSpan(new SpannableStringBuilder(hint), FontBindingAdapter.loadTypeface(14)));
        }
    }

    /**
     * The contact's display name (the first name only when fullName is false), or its number when
     * it has no name. numbers collects the number shown instead of a name.
     */
    public static CharSequence getContactName(Contact contact, boolean fullName, int state, ArrayList<String> numbers) {
        if (contact == null) {
            return "";
        }
        if (!TextUtils.isEmpty(contact.displayName)) {
            if (!fullName && !TextUtils.isEmpty(contact.firstName)) {
                return contact.firstName;
            }
            return contact.displayName;
        }
        String number = contact.phoneNumber != null ? contact.phoneNumber : contact.email;
        if (number == null) {
            return "";
        }
        numbers.add(number);
        return number;
    }

    /**
     * The names of the recipients, separated by ", ".
     */
    public static CharSequence concatContactNames(RecipientSpan[] spans, int state) {
        SpannableStringBuilder names = new SpannableStringBuilder();
        ArrayList<String> numbers = new ArrayList<>();
        for (RecipientSpan span : spans) {
            if (names.length() > 0) {
                names.append(SEPARATOR);
            }
            names.append(getContactName(span.getContact(), true, state, numbers));
        }
        return names;
    }
}
