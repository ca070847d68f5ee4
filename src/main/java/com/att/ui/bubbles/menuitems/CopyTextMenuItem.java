/*
 * Menu item that copies text to the clipboard. With a stored text, the label reads copy-email or
 * copy-number depending on whether the text looks like an email address, and that text is copied.
 * With null text, the label is plain copy-text and the message body is copied instead. For a spam
 * message the body is prefixed with the spam notice.
 */
package com.att.ui.bubbles.menuitems;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.uinbox.db.Message2;
import com.att.utils.ContactUtils;

public final class CopyTextMenuItem extends MenuItem2 {
    private static final String TAG = "CopyTextBubbleMenuItem";
    public String text;

    public CopyTextMenuItem(String text) {
        this.text = text;
    }

    @Override
    public final String getLabel() {
        String copyText = "";
        if (text == null) {
            copyText = EncoreApplication.appContext.getResources().getString(R.string.copy_text);
        } else if (ContactUtils.isEmailAddress(text)) {
            copyText = EncoreApplication.appContext.getResources().getString(R.string.copyEmail);
        } else {
            copyText = EncoreApplication.appContext.getResources().getString(R.string.copyNumber);
        }
        return copyText;
    }

    @Override
    public final void execute(Message2 message) {
        Logger2.debugTagged(TAG, "OnCopyTextClickListener");
        String textToCopy = this.text;

        if (textToCopy == null) {
            // The spam notice is a string resource rendered from HTML to plain text and joined
            // directly to the body, with no separator.
            if (message.isSpam) {
                textToCopy =
                    Html.fromHtml(EncoreApplication.appContext
                        .getResources()
                        .getString(R.string.reported_as_spam)).toString()
                        + message.text;
            } else {
                textToCopy = message.text;
            }
        }
        Logger2.debugTagged(TAG, "Text to copy is: " + textToCopy);
        // Null or empty text copies nothing and shows no toast; text made only of whitespace
        // passes this check and is copied as an empty string after trimming.
        if (!TextUtils.isEmpty(textToCopy)) {
            textToCopy = textToCopy.trim();
            ClipboardManager myClipboard =
                (ClipboardManager) EncoreApplication.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip label is fixed; only the trimmed text changes from call to call.
            myClipboard.setPrimaryClip(ClipData.newPlainText("simple text", textToCopy));
            Logger2.debugTagged(TAG, "Text has been placed to clipboard");
            Toast.makeText(
                EncoreApplication.appContext,
                "Text has been copied to Clipboard",
                Toast.LENGTH_SHORT
            ).show();
        }
    }
}
