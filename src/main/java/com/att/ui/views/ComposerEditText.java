/*
 * The composer's text field. It attaches images that the keyboard commits, strips attachment
 * placeholder characters from pasted text, and speaks those placeholders to accessibility services
 * as attachment-type words. The speech path and the paste path both run the same six placeholder
 * characters through replaceToken. onCreateInputConnection wraps the base connection so the commit
 * listener receives keyboard content. A shared static flag can silence accessibility events for
 * every instance.
 */
package com.att.ui.views;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;


import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.ui.composer.MessageComposer;
import com.att.utils.KeyInterceptingEditText;
import com.att.utils.SpansUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ComposerEditText extends KeyInterceptingEditText {
    public KeyboardInputCallback keyboardInputCallback;
    /**
     * Static, so setting it affects every instance. While false, no accessibility event content is
     * populated.
     */
    public static boolean shouldTalk = true;
    public final String[] imgTypes = {"image/*"};
    /**
     * Attaches an image the keyboard commits, as a picked file would be.
     */
    public final InputConnectionCompat.OnCommitContentListener commitContentListener = new InputConnectionCompat.OnCommitContentListener() {
        @Override
        public boolean onCommitContent(InputContentInfoCompat info, int flags, Bundle opts) {
            // Read permission is requested only when the keyboard grants it through this flag. A
            // failed request rejects the content by returning false.
            if ((flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                try {
                    info.requestPermission();
                } catch (Exception e) {
                    return false;
                }
            }
            ArrayList<Uri> uris = new ArrayList<Uri>();
            uris.add(info.getContentUri());
            // The MIME type of the description's first entry is used for the single-URI list.
            MessageComposer.getInstance().handleMultipleAttachments(info.getDescription().getMimeType(0), uris);
            return true;
        }
    };

    public interface KeyboardInputCallback {
    }

    public ComposerEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public static void setShouldTalk(boolean shouldTalk) {
        ComposerEditText.shouldTalk = shouldTalk;
    }

    @Override
    public final boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        // Returning false without calling super leaves the event unpopulated.
        if (shouldTalk) {
            return super.dispatchPopulateAccessibilityEvent(accessibilityEvent);
        }
        return false;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo accessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(accessibilityNodeInfo);
        // An empty field without a hint has no node text.
        if (accessibilityNodeInfo.getText() == null) {
            return;
        }
        String text = accessibilityNodeInfo.getText().toString();
        // Labels come from the application context's resources, not the view's.
        Resources resources = EncoreApplication.appContext.getResources();
        String attachmentWord = resources.getString(R.string.attachment);
        HashMap<Character, String> attachmentLabels = SpansUtils.attachmentLabels;
        // attachment placeholder characters are spoken as their attachment type
        String spokenText = replaceToken(replaceToken(replaceToken(replaceToken(replaceToken(replaceToken(text, "\ufffc",
                resources.getString(R.string.attachment_audio) + " " + attachmentWord + " "), "\ueff9",
                resources.getString(R.string.attachment_audio) + " " + attachmentWord + " "), "\ufffd",
                resources.getString(R.string.attachment_image) + " " + attachmentWord + " "), "\ueffe",
                resources.getString(R.string.attachment_calendar) + " " + attachmentWord + " "), "\uefff",
                resources.getString(R.string.attachment_contact_card) + " " + attachmentWord + " "), "\ufffb",
                resources.getString(R.string.attachment_video) + " " + attachmentWord + " ");
        // For example, text followed by an image placeholder is read as the text, then the image
        // label, the attachment word and a trailing space.
        accessibilityNodeInfo.setText(spokenText);
    }

    @Override
    public final boolean onTextContextMenuItem(int id) {
        if (id != android.R.id.paste) {
            return super.onTextContextMenuItem(id);
        }
        // Puts the first clip item's text at the cursor, replacing any selection. Any failure, such
        // as no clip or no text, falls back to the default paste.
        try {
            String text = ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
            HashMap<Character, String> attachmentLabels = SpansUtils.attachmentLabels;
            // pasted text must not carry attachment placeholder characters
            int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
            int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
            // All six placeholder characters are deleted, along with a newline that directly
            // follows any of them.
            getText().replace(start, end, replaceToken(replaceToken(replaceToken(replaceToken(replaceToken(replaceToken(text, "\ufffc", ""), "\ueff9", ""), "\ufffd", ""), "\ueffe", ""), "\uefff", ""), "\ufffb", ""));
            return true;
        } catch (Exception e) {
            return super.onTextContextMenuItem(id);
        }
    }

    public static String replaceToken(String str, String token, String replacement) {
        // Each occurrence of the token followed by a newline is replaced first, then each bare
        // token. For example, "a", token, newline, "b" with replacement "X " becomes "aX b". A
        // string without the token is returned unchanged.
        return str.contains(token) ? str.replaceAll(token + "\n", replacement).replaceAll(token.toString(), replacement) : str;
    }

    public String[] getImgTypeString() {
        // A clone, so callers cannot change the array advertised to keyboards.
        return this.imgTypes.clone();
    }

    @Override
    public final InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection baseConnection = super.onCreateInputConnection(editorInfo);
        editorInfo.contentMimeTypes = this.imgTypes;
        InputConnectionCompat.OnCommitContentListener listener = this.commitContentListener;
        // A null base connection throws instead of returning null, so callers never get an
        // unwrapped connection.
        if (baseConnection == null) {
            throw new IllegalArgumentException("inputConnection must be non-null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("onCommitContentListener must be non-null");
        }
        // The wrapper hands keyboard commitContent calls to commitContentListener.
        return InputConnectionCompat.createWrapper(baseConnection, editorInfo, listener);
    }

    public void setKeyBoardInputCallbackListener(KeyboardInputCallback keyboardInputCallback) {
        this.keyboardInputCallback = keyboardInputCallback;
    }
}
