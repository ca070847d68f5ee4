/*
 * Binds a multi-select title bar, made of a counter, a label and delete, forward and cancel
 * buttons, found by id in a given layout, and routes their clicks to a SelectionCallback.
 * selectedMessages is the state both inner listeners share. Delete hands the selected ids to the
 * callback once its confirm dialog reports back. Forward checks attachment, size and text limits,
 * then builds one body from the selection, ordered by modified value, and hands it to the composer
 * as a draft or through a draft dialog.
 */
package com.att.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.ui.UiException;
import com.att.ui.composer.MessageComposer;
import com.att.ui.data.Attachment;
import com.att.ui.screen.AlertDialog2;
import com.att.ui.screen.AlertDialogListener;
import com.att.ui.screen.SelectionCallback;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.metaswitch.MetaswitchSettings;
import com.att.utils.AppUtils;
import com.att.utils.DraftUtils;
import com.att.utils.SpansUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

public final class MultiSelectThreadTitle{

	public TextView counterTextView;
    public TextView selectedTextView;
    public ImageButton deleteButton;
    public ImageButton forwardButton;
    public ImageButton cancelButton;
    public LinearLayout headerLayout;

    /**
     * Both inner listeners read this set when clicked, not when built. Nothing in this class adds
     * to it.
     */
    public HashSet<Message2> selectedMessages;	
	
	public Context context;
	
	/**
	 * Constructs MultiSelectThreadTitle
	 * 
	 * @param multiSelectTitle - inflated layout with template for title 
	 * @param screen - reference on SelectionCallback callback
	 * @param context - context of View where title will be shown 
	 */
	public MultiSelectThreadTitle(ViewGroup multiSelectTitle, SelectionCallback screen, Context context){
		this.context = context;
		this.selectedMessages = new HashSet<Message2>();

		counterTextView = (TextView) multiSelectTitle.findViewById(R.id.counterTextView);
		selectedTextView = (TextView) multiSelectTitle.findViewById(R.id.selectedETextView);
		deleteButton = (ImageButton) multiSelectTitle.findViewById(R.id.deleteButton);
		forwardButton = (ImageButton) multiSelectTitle.findViewById(R.id.forwardButton);
		cancelButton = (ImageButton) multiSelectTitle.findViewById(R.id.cancelButton);
        headerLayout = (LinearLayout) multiSelectTitle.findViewById(R.id.rel1);
		
		// The delete and forward listeners are inner classes, so they also read this object's
		// selectedMessages and context.
		deleteButton.setOnClickListener(new DeleteClickListener(screen));
		forwardButton.setOnClickListener(new ForwardClickListener(screen));
		cancelButton.setOnClickListener(new CloseClickListener(screen));
			
		int selectedItemsNum = selectedMessages.size();
		Resources res = EncoreApplication.appContext.getResources();
		if (selectedItemsNum > 0) {
			counterTextView.setText(String.valueOf(selectedItemsNum));
			counterTextView.setTextSize(EncoreApplication.appContext.getResources().getInteger(R.integer.ms_thread_title_counter_font_size_default));
			selectedTextView.setVisibility(View.VISIBLE);
			StringBuilder cd = new StringBuilder();
			cd.append(selectedItemsNum);
			cd.append(" ");
			// For a count above 0, the description is the count, a space, then the singular string
			// for 1 or the plural one otherwise. For example, 3 gives 3 followed by the plural
			// text.
			if (selectedItemsNum == 1)
				cd.append(res.getString(R.string.cd_multi_select_message_selected));
			else
                cd.append(res.getString(R.string.cd_multi_select_messages_selected));
			headerLayout.setContentDescription(cd.toString());
		} else {
			String text = res.getString(R.string.multi_select_counter_0_text);
			counterTextView.setText(text);
			counterTextView.setTextSize(res.getInteger(R.integer.ms_thread_title_counter_font_size_non_selected));
			selectedTextView.setVisibility(View.GONE);
			headerLayout.setContentDescription(text);
		}
		
		// Delete is enabled for any count above 0, but forward only for 1 to 10, so 11 selected
		// messages disable forward.
		if(selectedItemsNum > 0){
			deleteButton.setEnabled(true);
		} else {
			deleteButton.setEnabled(false);
		}
		
		if( selectedItemsNum > 0 && selectedItemsNum <= 10){
			forwardButton.setEnabled(true);
		}else{
			forwardButton.setEnabled(false);

		}
	}


	/**
	 * {@code MessageOrderComparator} - class.
	 * Used as comparator for sorting messages set 
	 */
	public static final class MessageOrderComparator implements Comparator<Object>, Serializable
	{
		private static final long serialVersionUID = 1L;

		@Override
		public final int compare(Object o1, Object o2) {
			// Both arguments are cast to Message2, so anything else throws ClassCastException.
			// Order is ascending by the modified field's compareTo.
			return ((Message2)o1).modified.compareTo(((Message2)o2).modified);
		}
	}

	
	/**
	 * {@code DeleteClickListener} - click listener for the Delete button
	 * 
	 */
	public final class DeleteClickListener implements View.OnClickListener {

		public final SelectionCallback screen;

		public DeleteClickListener(SelectionCallback screen){
			this.screen = screen;
		}

		@Override
		public final void onClick(View v) {
			AlertDialog2 confirmDialog = new AlertDialog2(
					context,
					0,
					0,
					0, 
					R.string.cancel,
					R.string.delete, new AlertDialogListener() {
						@Override
						public final void onSecondary1Clicked(boolean isChecked) {

							// Ids are collected when the dialog callback runs, so they reflect the
							// selection at that moment, in HashSet iteration order.
							ArrayList<Long> messages = new ArrayList<Long>();
							for (Message2 msg : selectedMessages) {
								messages.add(msg.messageId);
							}
							screen.onSelectionChanged(messages);
						}

						@Override
						public final void onPrimaryClicked() {}

						@Override
						public final void onSecondary2Clicked() {}
					});
			// Exactly 1 picks the singular text. Any other count, 0 included, picks the plural,
			// and the count is passed as the format argument.
			int selectedMsg=selectedMessages.size();
			if(selectedMsg==1){
				confirmDialog.messageText = context.getResources().getString(R.string.multi_select_delete_dialog_text_message,selectedMsg);
			}else{
				confirmDialog.messageText = context.getResources().getString(R.string.multi_select_delete_dialog_text_messages,selectedMsg);			
			}			
			confirmDialog.show();	
		}
	}


	/**
	 * {@code ForwardClickListener} - click listener for the Forward button
	 * 
	 */
	public final class ForwardClickListener implements View.OnClickListener {

		public final SelectionCallback screen;
		
		public ForwardClickListener(SelectionCallback screen){
			this.screen = screen;
		}
		@Override
		public final void onClick(View v) {
			// Result code: 1 lets the forward go ahead, 2 means too many attachments, 3 too large
			// a total size, 4 too much text. The switch below maps 2, 3 and 4 to composer dialogs
			// 35, 21 and 41.
			int allowed = 1;
			int attachments = 0;
			long attachmentsSize = 0;
			int chars = 0;
			
			// Totals add up across messages and are checked after each one, so the loop stops at
			// the first limit crossed. HashSet order is unspecified, so when two limits would be
			// crossed, which code results can vary.
			Iterator<Message2> messages = selectedMessages.iterator();
			while (messages.hasNext()) {
				Message2 message = messages.next();			
				Attachment[] attchs = message.attachments;			
				if (attchs != null){
					for (Attachment a : attchs) {
						// Parts typed text/plain are skipped. Every other part counts once and
						// adds the length of the file at mediaId, which File.length gives as 0 for
						// a missing file.
						if (!a.mimeType.equals("text/plain")) {
							attachments++;
							attachmentsSize += new File(a.mediaId).length();
						}
					}			
				}
				chars += message.text.length();
				// Limits are 5 attachments, 950*1024 = 972,800 bytes and 2*1024 = 2,048
				// characters. For example, two messages with three images each reach 6 after the
				// second and set 2.
				if (attachments >= 5) {
					allowed = 2;
					break;
				} else if (attachmentsSize >= 950*1024) {
					allowed = 3;
					break;
				} else if (chars >= 2*1024) {
					allowed = 4;
					break;
				}
			}
			
			if (allowed == 1) {			
				// The body is built from the current selection before screen.onConfirm runs.
				CharSequence text = buildForwardBody();
				screen.onConfirm();
				checkDraftsAndForward(text, screen);

			} else {
				switch (allowed) {
				case 2: {
					MessageComposer.getInstance().showDialog(35, null);
					break;
				}
				case 3: {
					MessageComposer.getInstance().showDialog(21, null);
					break;
				}
				case 4: {
					MessageComposer.getInstance().showDialog(41, null);
					break;
				}
				}
			}
		}
		
		
		/**
		 * Build forward body for forward selected messages from multiselect mode
		 * @return the bodies of the selected messages, oldest first
		 */
		private CharSequence buildForwardBody() {
			// The list is sorted by modified only; messages with equal modified values are all
			// kept and forwarded.
			ArrayList<Message2> sortedMessages = new ArrayList<Message2>(selectedMessages);
			// Collections.sort is stable, so equal modified values keep their order in the copy,
			// which follows HashSet iteration.
			Collections.sort(sortedMessages, new MessageOrderComparator());
			SpannableStringBuilder ssb = new SpannableStringBuilder();

			for (Message2 msg : sortedMessages) {
				SpannableStringBuilder spanMsg = new SpannableStringBuilder();
				Attachment[] attchs = msg.attachments;

				// A null array uses the plain text. Any array, even an empty one, gets the SMIL
				// spannable built from the message id and attachments instead.
				if (attchs == null) {
					spanMsg.append(msg.text);
				} else {
					spanMsg = SpansUtils.buildSmilSpannable(context, msg.messageId,
							attchs, 100, null);
				}

				ssb.append(spanMsg);
				// Every message, the last included, is followed by two newlines: hi then yo gives
				// hi, a blank line, yo, a blank line.
				ssb.append(AppUtils.NEWLINE);
				ssb.append(AppUtils.NEWLINE);
			}
			return ssb;
		}

		/**
		 * Check if forward dialog has already shown and check if draft exists
		 * CharSequence for passing to body view
		 */
		private void checkDraftsAndForward(CharSequence text, SelectionCallback screen){
			// Read before any saveDraft below, so draft is what existed on entry, and null means
			// there was none.
			Message2 draft = MessageStore.instance.dao.getDraftMessage(1);
			// whether the user chose not to see the draft dialog again
			boolean draftPreferencesState = MetaswitchSettings.INSTANCE
					.getBooleanPreference("dont_show_draft_exist_dialog_forward", false);
			MessageComposer.getInstance().composerInitialisedWithContent();			
			// With the preference off and a draft present, dialog 37 receives the text and id -1,
			// and the method returns without saving or cancelling. With no draft, the text is
			// saved and the selection is cancelled.
			if (!draftPreferencesState){
				if (draft != null){
					Bundle bundle = new Bundle();
					bundle.putLong("msg_id_key", -1L);
					bundle.putCharSequence("msg_text_key", text);
					MessageComposer.getInstance().showDialog(37, bundle);
					return;
				} else {
					DraftUtils.saveDraft(1L, -1L, text, null, false);
					screen.onCancel();
				}
			}else{
				// With the preference on, the text is saved and the selection cancelled first.
				// Then the entry draft's thread is marked deleted, and a UiException from that is
				// only logged.
				DraftUtils.saveDraft(1L, -1L, text, null, false);				
				screen.onCancel();
				if (draft != null){
					// delete the draft because User is forwarding
					try {
						MessageStore.instance.markThreadAsDeleted(draft.messageId);
					} catch (UiException ue) {
						Logger2.errorTagged("MultiSelectThreadTitle", ue);
					}
				}
			}
		}
	}
}
