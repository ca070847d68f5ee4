/*
 * Menu item that forwards a message body or attachment by saving it as a new draft and opening a
 * new message. Each constructor sets one text source. execute picks a stored string first, then a
 * TextView's current text, then a stored spannable, and otherwise a one-character spannable that
 * carries the attachment span. Drafts are looked up and saved under id 1. If one already exists
 * there and the don't-show preference is off, composer dialog 37 gets the message id and text
 * instead. Voice messages and voice mails forwarded without a stored string keep their message id
 * on the draft.
 */
package com.att.ui.bubbles.menuitems;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.ui.UiException;
import com.att.ui.adapters.ThreadViewAdapter;
import com.att.ui.bubbles.BubbleSpans;
import com.att.ui.composer.MessageComposer;
import com.att.ui.data.Attachment;
import com.att.ui.media.AttachmentSpan;
import com.att.ui.media.AudioAttachmentSpan;
import com.att.ui.media.ImageAttachmentSpan;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.db.UMessage;
import com.att.uinbox.metaswitch.MetaswitchSettings;
import com.att.utils.AppUtils;
import com.att.utils.DraftUtils;
import com.att.utils.SpansUtils;

import java.util.HashMap;

public final class ForwardMenuItem extends MenuItem2 {
    /**
     * Must be a ThreadViewAdapter; execute casts it to open the new message.
     */
    public BubbleSpans.BubbleActions bubbleActions;
    public String text;
    public TextView textView;
    public SpannableStringBuilder spannableText;
    public AttachmentSpan mediaItem;

    public ForwardMenuItem(TextView textView, BubbleSpans.BubbleActions bubbleActions) {
        this.textView = textView;
        this.bubbleActions = bubbleActions;
    }

    public ForwardMenuItem(SpannableStringBuilder spannableText, BubbleSpans.BubbleActions bubbleActions) {
        this.spannableText = spannableText;
        this.bubbleActions = bubbleActions;
    }

    public ForwardMenuItem(BubbleSpans.BubbleActions bubbleActions, String text) {
        this.text = text;
        this.bubbleActions = bubbleActions;
    }

    public ForwardMenuItem(AttachmentSpan mediaItem, BubbleSpans.BubbleActions bubbleActions) {
        this.mediaItem = mediaItem;
        this.bubbleActions = bubbleActions;
    }

    /**
     * Picks the span type by MIME prefix: image and video get an image span; audio, calendar and
     * vCard files get an audio span. Example: "video/mp4" gives an ImageAttachmentSpan; a type
     * that neither branch accepts leaves mediaItem null.
     */
    public ForwardMenuItem(Context context, Attachment attachment, BubbleSpans.BubbleActions bubbleActions) {
        if (attachment.mimeType.startsWith("image") || attachment.mimeType.startsWith("video")) {
            mediaItem = new ImageAttachmentSpan(
                context,
                attachment.getAttachmentUri(),
                attachment.fileName,
                new Paint(),
                attachment.mimeType
            );
        } else if (attachment.mimeType.startsWith("audio") ||
            AppUtils.isCalendarFile(attachment.mimeType, attachment.fileName) ||
            AppUtils.isVCardFile(attachment.mimeType, attachment.fileName)) {
            mediaItem = new AudioAttachmentSpan(
                context,
                attachment.getAttachmentUri(),
                attachment.fileName,
                0,
                attachment.mimeType
            );
        }
        this.bubbleActions = bubbleActions;
    }

    @Override
    public final String getLabel() {
        return EncoreApplication.appContext.getResources().getString(R.string.forward);
    }

    @Override
    public final void execute(Message2 message) {
        // A stored string takes precedence over every other source.
        CharSequence text = this.text;
        if (text == null) {
            if (textView != null) {
                text = textView.getText();
            } else if (spannableText == null) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                text = builder;
                int spanStart = builder.length();
                // Ensures SpansUtils is initialised.
                HashMap<Character, String> characterMap = SpansUtils.attachmentLabels;
                // One placeholder character gives the span a range to cover: in the empty builder,
                // start is 0 and end is 1. The span, not the character, carries the attachment.
                builder.append("\ufffd");
                int end = builder.length();
                builder.setSpan(mediaItem, spanStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                text = spannableText;
            }
        }

        // Looks up an existing draft under id 1, the same id that saveDraft uses below, to detect
        // a clash.
        Message2 draftMessage = MessageStore.instance.messagesTable.getDraftMessage(1);

        boolean dontShowDraftDialog = MetaswitchSettings.INSTANCE.getBooleanPreference("dont_show_draft_exist_dialog_forward", false);

        long voiceMessageId = -1;
        boolean isVoiceForward = false;
        // Only voice types forwarded without a stored string are flagged; with a stored string the
        // forward is plain text, and voiceMessageId stays -1.
        if ((message.messageType == UMessage.MESSAGE_TYPE_VOICE_MESSAGE || message.messageType == UMessage.MESSAGE_TYPE_VOICE_MAIL)
            && this.text == null) {
            isVoiceForward = true;
            voiceMessageId = message.messageId;
        }

        // With the dialog allowed and a draft present, nothing is saved here; dialog 37 receives
        // the message id and text.
        if (!dontShowDraftDialog) {
            if (draftMessage != null) {
                Bundle data = new Bundle();
                data.putLong("msg_id_key", message.messageId);
                data.putCharSequence("msg_text_key", text);
                MessageComposer.getInstance().showDialog(37, data);
            } else {
                DraftUtils.saveDraft(1L, voiceMessageId, text, null, isVoiceForward);
                ((ThreadViewAdapter) bubbleActions).openNewMessage();
            }
        } else {
            // When the dialog is suppressed, the new draft is saved and opened first, and then the
            // old draft is marked deleted; a failure there is only logged.
            DraftUtils.saveDraft(1L, voiceMessageId, text, null, isVoiceForward);
            ((ThreadViewAdapter) bubbleActions).openNewMessage();
            try {
                if (draftMessage != null) {
                    MessageStore.instance.markThreadAsDeleted(draftMessage.messageId);
                }
            } catch (UiException ex) {
                Logger2.errorTagged("ForwardBubbleMenuItem", ex);
            }
        }
        // Runs on every path after any draft work, unlike EditMenuItem, which calls it first.
        MessageComposer.getInstance().composerInitialisedWithContent();
    }
}
