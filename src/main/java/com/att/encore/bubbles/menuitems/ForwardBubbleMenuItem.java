/*
 * Forwards bubble content by saving it as a draft in conversation 1. The content comes from
 * whichever source the constructor stored: a string, a text view, a spannable, or a media span
 * built from an attachment. showDialogSaveDraft then either shows composer dialog 37 when a draft
 * already exists there, or saves the draft and opens a new message directly. The composer is told
 * it is being initialised with content after the draft handling.
 */
package com.att.encore.bubbles.menuitems;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.att.encore.EncoreApplication;
import com.att.encore.R;
import com.att.encore.bubbles.Bubbles;
import com.att.logger.Log;
import com.att.ui.UInboxException;
import com.att.ui.composer.MessageComposer;
import com.att.ui.data.Attachment;
import com.att.ui.media.FramedImageSpan;
import com.att.ui.media.InsertAudioSpan;
import com.att.ui.media.MediaSpan;
import com.att.ui.utils.DraftUtils;
import com.att.ui.utils.SpansUtils;
import com.att.ui.utils.Utils;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.db.UMessage;
import com.att.uinbox.metaswitch.ATTMessagesSettings;

public class ForwardBubbleMenuItem extends ABubbleMenuItem {

	static final String TAG ="ForwardBubbleMenuItem";
	
	TextView textView;
	SpannableStringBuilder spannable;
	String text;
	Bubbles.BubblesListener adapterLitener;	
	/**
	 * Set only by the MediaSpan and Attachment constructors; execute uses it when text, textView
	 * and spannable are all null.
	 */
	ImageSpan span = null;
	
	public ForwardBubbleMenuItem(TextView view, Bubbles.BubblesListener listener){
		textView = view;
		adapterLitener = listener;
	}
	
	public ForwardBubbleMenuItem(SpannableStringBuilder builder, Bubbles.BubblesListener listener){
		spannable = builder;
		adapterLitener = listener;
	}
	
	public ForwardBubbleMenuItem(String textString, Bubbles.BubblesListener listener){
		text = textString;
		adapterLitener = listener;
	}
	
	public ForwardBubbleMenuItem(MediaSpan mediaSpan, Bubbles.BubblesListener listener){
		span = mediaSpan;
		adapterLitener = listener;			
	}
	
	/**
	 * Image and video attachments get a framed image span; audio, vCal and vCard attachments get
	 * an InsertAudioSpan; any other mime type leaves span null.
	 */
	public ForwardBubbleMenuItem(Context c, Attachment attachment, Bubbles.BubblesListener al, int thumbResize){
		if (attachment.mimeType.startsWith("image") || attachment.mimeType.startsWith("video")) {
			span = new FramedImageSpan(c, attachment.getAttachmentUri(),  attachment.fileName, new Paint(), attachment.mimeType);
		}else if(attachment.mimeType.startsWith("audio") || Utils.isVCal(attachment.mimeType, attachment.fileName) || Utils.isVCard(attachment.mimeType, attachment.fileName)){
			span = new InsertAudioSpan(c, attachment.getAttachmentUri(), attachment.fileName, thumbResize, attachment.mimeType);
		}
		adapterLitener = al;			
	}
	
	public void execute(UMessage message) {
        // when forward then show saving draft dialog

		CharSequence msgTxt;
		
		// Sources are checked in the order string, text view, spannable, span, so only the one set
		// by the constructor used is taken; a text view is read at click time, giving its current
		// text.
		if (text != null) {
			msgTxt = text;
		}else if(textView != null){
			msgTxt = textView.getText();
		}else if(spannable != null){
			msgTxt = spannable;
		}else{
        	// A placeholder of SpansUtils.TAG_IMAGE is appended and the span covers exactly those
        	// characters; exclusive-exclusive bounds keep text inserted at either edge outside the
        	// span.
        	SpannableStringBuilder sb = new SpannableStringBuilder();
        	int start = sb.length();
        	sb.append(SpansUtils.TAG_IMAGE);
        	int end = sb.length();
        	sb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);		
			msgTxt = sb;
		}
		showDialogSaveDraft(message, msgTxt);

		MessageComposer.getInstance().getComposerListener().composerInitiliazedWithContent();
	}

	public void showDialogSaveDraft(UMessage currentMessage, CharSequence msgTxt){
		
		// Looks for an existing draft in conversation 1, the same conversation id that saveDraft
		// writes to below.
		UMessage msg = 	MessageStore.getInstance().getMessagesDB().getDraftByConversation(1);
		
		//forwarding a whole voice or regular message keeps its id for the draft
		long savedDraftId = -1l;
		boolean isForwardVoice = false;
		
		boolean dontShowDialog = ATTMessagesSettings.getInstance().getBooleanFromSettings("dont_show_draft_exist_dialog_forward", false);
		// A whole message of type code 105 or 100, not forwarded from a plain string, keeps its
		// own id as the draft id with the voice flag set; every other case saves with id -1 and
		// the flag false.
		if (((currentMessage.getMessagetType() == 105) ||
			(currentMessage.getMessagetType() == 100)) && (text == null))
		{						
				isForwardVoice = true;
				savedDraftId = currentMessage.getId(); //currentMessage Id
		}
		//if don't show dialog is true - no need to show dialog
		if (!dontShowDialog) {
			// With an existing draft, the choice is left to composer dialog 37, which receives the
			// message id and the forwarded content.
			if (msg != null) {			
				Bundle bundle = new Bundle();
				bundle.putLong("msg_id_key", currentMessage.getId());
				bundle.putCharSequence("msg_text_key", msgTxt);
				MessageComposer.getInstance().showDialog(37, bundle);				
			}else{
				// No draft exists, so the content is saved at once and the listener opens a new
				// message.
				DraftUtils.saveDraft(1L, savedDraftId, null, msgTxt, isForwardVoice);
				adapterLitener.createNewMessageOption();
			}

		}else{				

			// With the dialog turned off, the new draft is saved first and the draft found earlier
			// is then marked deleted; a UInboxException there is only logged.
			DraftUtils.saveDraft(1L, savedDraftId, null, msgTxt, isForwardVoice);
			adapterLitener.createNewMessageOption();
			if (msg != null) {

				try {			
					MessageStore.getInstance().markMessageAsDeleted(msg.getId(), true);
				} catch (UInboxException e) {
					Log.e(TAG,e);
				}
			}

		}
		
	}

	public String getMenuItemName() {
		
		return EncoreApplication.getContext().getResources().getString(R.string.forward);
	}	
	
}
