/*
 * Adds accessibility and paste handling to the shared edit text for composer text that carries
 * attachment tags. A static shouldTalk switch, shared by every instance, can silence populated
 * accessibility events. The node info text given to TalkBack has each attachment tag swapped for a
 * spoken label followed by the attachment word. On paste, the first item of the primary clip is
 * stripped of all tags before it replaces the selection. Both paths go through replaceTagWith,
 * which removes a tag together with a newline right after it before removing any bare occurrences.
 */
package com.att.encore.views;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.ui.utils.EditTextExtra;
import com.att.ui.utils.SpansUtils;

public class ComposerEditText extends EditTextExtra {

    /**
     * Static, so a change made by any caller affects every composer field until it is set back;
     * starts as true.
     */
    private static boolean shouldTalk = true;

    public static boolean isShouldTalk() {
        return shouldTalk;
    }

    public static void setShouldTalk(boolean shouldTalk) {
        ComposerEditText.shouldTalk = shouldTalk;
    }

    public ComposerEditText(Context context) {
        super(context);
    }

    public ComposerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComposerEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // When muted, this returns false without calling super, so the event is given no text from
        // this view.
        if (shouldTalk == true) {
            return super.dispatchPopulateAccessibilityEvent(event);
        } else {
            // send empty response to talkback
            return false;
        }

    }

    // from API 14+
    // replaces attachment tags with readable text for talkback
    @SuppressLint("NewApi")
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        
        super.onInitializeAccessibilityNodeInfo(info);
        
        // The null check is needed because toString on absent node text would throw.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && info.getText() != null) { 
            String nodeInfoText = info.getText().toString();
            nodeInfoText = replaceAttachmentsTags(nodeInfoText);
            info.setText(nodeInfoText);
        }
    }
    
    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean re = false;
        // Only the paste item is intercepted; every other menu id goes straight to super.
        if (id == android.R.id.paste) {
            try {
                ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData pData = clip.getPrimaryClip();
                // Only the first clip item is used; a missing clip or an item with no text throws,
                // and the catch below falls back to the default paste.
                String text = pData.getItemAt(0).getText().toString();
                // remove attachments tags
                text = removeAttachmentsTags(text);
                
                // Replaces the selection, or inserts at the cursor.
                int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
                // The selection ends may come in reverse order, or as -1 when there is no
                // selection. The min/max pair and the clamp to 0 turn start 7 and end 3 into the
                // range 3 to 7, and -1/-1 into an insert at 0.
                int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
                getText().replace(start, end, text);
                re = true;
            } catch (Exception e) {
                // Any failure in the custom path falls back to the platform paste, which keeps the
                // clip's tags.
                re = super.onTextContextMenuItem(id);
            }

        } else {
            re = super.onTextContextMenuItem(id);
        }
        return re;
    }
    
    /**
     * Builds the spoken text by replacing each of the six tag kinds with its resource label, a
     * space, the attachment word and a trailing space. For example, an image tag followed by a
     * newline becomes the image label, " ", the attachment word, " ".
     */
    private String replaceAttachmentsTags(String text){
        
        Resources res = EncoreApplication.getContext().getResources();

        String attachment = res.getString(R.string.attachment);

        String newText = text;
        String all = res.getString(R.string.lollipop_vcal_attachment_text);

        String image = res.getString(R.string.lollipop_image_attachment_text);
        String video = res.getString(R.string.lollipop_video_attachment_text);
        String audio = res.getString(R.string.lollipop_audio_attachment_text);
        
      

        String voicemail = res.getString(R.string.lollipop_audio_attachment_text);
        
        String vcard = res.getString(R.string.lollipop_vcard_attachment_text);

        // audio
        newText = replaceTagWith(newText, SpansUtils.TAG_AUDIO, audio + " " + attachment + " ");
        // voice mail
        newText = replaceTagWith(newText, SpansUtils.TAG_VOICEMAIL, voicemail + " " + attachment + " ");
        // image
        newText = replaceTagWith(newText, SpansUtils.TAG_IMAGE, image + " " + attachment + " ");
        // vcalendar
        newText = replaceTagWith(newText, SpansUtils.TAG_VCALENDAR, all + " " + attachment + " ");
        // vcard
        newText = replaceTagWith(newText, SpansUtils.TAG_VCARD, vcard + " " + attachment + " ");
        // video
        newText = replaceTagWith(newText, SpansUtils.TAG_VIDEO, video + " " + attachment + " ");
        
        return newText;

    }
    
    /**
     * Applies the same six tags as replaceAttachmentsTags but replaces them with nothing, so
     * pasted text loses each tag and any newline directly after it.
     */
    private String removeAttachmentsTags(String text){
        String newText = text;
        // audio
        newText = replaceTagWith(newText, SpansUtils.TAG_AUDIO, "");
        // voice mail
        newText = replaceTagWith(newText, SpansUtils.TAG_VOICEMAIL, "");
        // image
        newText = replaceTagWith(newText, SpansUtils.TAG_IMAGE, "");
        // vcalendar
        newText = replaceTagWith(newText, SpansUtils.TAG_VCALENDAR, "");
        // vcard
        newText = replaceTagWith(newText, SpansUtils.TAG_VCARD, "");
        // video
        newText = replaceTagWith(newText, SpansUtils.TAG_VIDEO, "");
        
        return newText;
        
    }

    /**
     * Does nothing when the tag is absent. The tag-plus-newline form is replaced first so that a
     * tag on its own line leaves no blank line: removing tag T from "T\nhello" gives "hello", not
     * "\nhello". Both calls hand the tag to replaceAll, which reads it as a regular expression.
     */
    private String replaceTagWith(String text, CharSequence tag, String replace) {
        String newText = text;
        if (text.contains(tag)) {
            String tagNewLine = new StringBuilder().append(tag).append("\n").toString();
            newText = newText.replaceAll(tagNewLine, replace);
            newText = newText.replaceAll(tag.toString(), replace);
        }
        return newText;
    }

}
