/*
 * Tracks the set of messages picked in a thread's multi-select mode and keeps a title bar in step
 * with it: a counter, a content description, and delete and forward buttons that are enabled by
 * selection rules. addMessage and removeMessage change the set and a running count of voicemail or
 * call-log messages, and both refresh the UI. Delete asks for confirmation in a dialog and passes
 * the selected ids to IThreadMultiSelectListener. Forward first checks the combined content
 * against attachment, size and text limits. It then joins the messages in date order into one
 * text, leaves multi-select mode, and saves that text as a draft or hands it to a composer dialog.
 */
package com.att.encore.views;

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
import com.att.logger.Log;
import com.att.ui.UInboxException;
import com.att.ui.composer.MessageComposer;
import com.att.ui.data.Attachment;
import com.att.ui.screen.AlertDlg;
import com.att.ui.screen.AlertDlgInterface;
import com.att.ui.screen.IThreadMultiSelectListener;
import com.att.ui.utils.DraftUtils;
import com.att.ui.utils.SpansUtils;
import com.att.ui.utils.Utils;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.db.UMessage;
import com.att.uinbox.metaswitch.ATTMessagesSettings;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.TreeSet;

public class MultiSelectThreadTitle {

	private static final String TAG = "MultiSelectThreadTitle";

	private Context context;
	private TextView tvSelectedCounter;
	private TextView tvSelectedText;

	private LinearLayout selectedLayout;

	private ImageButton deleteMessagesButton;
	private ImageButton forwardMessagesButton;
	private ImageButton  cancelMultiSelectButton;

	private HashSet<UMessage> selectedMessages;
	/**
	 * Number of selected messages that isVoicemailOrCallLog accepts; any value above zero turns
	 * forward off.
	 */
	private int voicemailCallLogMessagesCount;

	private enum Errors {
		NO_ERR, MAX_ATTACHMENTS_COUNT_ERR, MAX_MMS_SIZE_ERR, TEXT_SIZE_LIMIT_ERR
	}

	/**
	 * updateUI runs once here so the bar starts in its empty state before anything is selected.
	 */
	public MultiSelectThreadTitle(ViewGroup rootView, final IThreadMultiSelectListener threadMultiSelectListener, Context ctx) {

		context = ctx;
		selectedMessages = new HashSet<UMessage>();
		voicemailCallLogMessagesCount = 0;
		initUiElements(rootView, threadMultiSelectListener);
		updateUI();
	}

	private void initUiElements(ViewGroup rootView, IThreadMultiSelectListener threadMultiSelectListener) {
		tvSelectedCounter = (TextView) rootView.findViewById(R.id.counterTextView);
		tvSelectedText = (TextView) rootView.findViewById(R.id.selectedETextView);

		deleteMessagesButton = (ImageButton) rootView.findViewById(R.id.deleteButton);
		forwardMessagesButton = (ImageButton) rootView.findViewById(R.id.forwardButton);
		cancelMultiSelectButton = (ImageButton) rootView.findViewById(R.id.cancelButton);

		selectedLayout=(LinearLayout)rootView.findViewById(R.id.rel1);
		setButtonClickEvents(threadMultiSelectListener);
	}

	private void setButtonClickEvents(final IThreadMultiSelectListener threadMultiSelectListener) {
		deleteMessagesButton.setOnClickListener(new DeleteMessagesClickListener(threadMultiSelectListener));

		forwardMessagesButton.setOnClickListener(new ForwardMessageClickListener(threadMultiSelectListener));

		cancelMultiSelectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				threadMultiSelectListener.cancelMultiSelectMode();
			}
		});
	}

	// Forwarded content may hold fewer than 5 non-text attachments,
	// less than 972800 bytes of media and less than 2048 characters of text.
	protected Errors verifyMessagesContent() {
		// Totals build up across messages and are checked after each one, in this order:
		// attachment count, then media size, then text length. Example: two messages with 3 and 2
		// non-text attachments stop after the second with MAX_ATTACHMENTS_COUNT_ERR, whatever
		// their size or text.
		Errors ret = Errors.NO_ERR;
		int attachmentsCounter = 0;
		long attachmentsSize = 0;
		int charLength = 0;
		for (UMessage message : selectedMessages) {

			Attachment[] messageAttachments = message.attachments;
			if (messageAttachments != null) {
				for (Attachment att : messageAttachments) {
					// Plain-text parts are not counted; each other part adds one to the count and
					// adds the length of the file at its mediaId.
					if (!att.mimeType.equals("text/plain")) {
						attachmentsCounter++;
						File f = new File(att.mediaId);
						attachmentsSize += f.length();
					}
				}
			}
			// Text length is added for every message, including those with attachments.
			charLength += message.getText().length();
			if (attachmentsCounter >= 5) {
				ret = Errors.MAX_ATTACHMENTS_COUNT_ERR;
				break;
			} else if (attachmentsSize >= 972800) {
				ret = Errors.MAX_MMS_SIZE_ERR;
				break;
			} else if (charLength >= 2048) {
				ret = Errors.TEXT_SIZE_LIMIT_ERR;
				break;
			}

		}

		return ret;
	}

	protected SpannableStringBuilder createForwardMessage() {
		// The set is copied into a list so it can be sorted; a HashSet has no order of its own.
		ArrayList<UMessage> sortedMessages = new ArrayList<UMessage>(selectedMessages);
		Collections.sort(sortedMessages, new DateComparator());//sort messages by modification date
		
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		for (UMessage message : sortedMessages) {
			SpannableStringBuilder msgContent = new SpannableStringBuilder();

			// A message without attachments gives only its text; otherwise the parsed attachment
			// content is used instead of that text.
			if (message.attachments==null) {
				msgContent.append(message.getText());

			} else {
				msgContent = SpansUtils.parseAttachments(context, message.getId(), message.attachments, false, 100, null, null);

			}
			ssb.append(msgContent);
			// Two line breaks follow every message, including the last one.
			ssb.append(Utils.NEW_LINE);
			ssb.append(Utils.NEW_LINE);

		}
		return ssb;
	}

	protected void forwardMessage(SpannableStringBuilder messageText, IThreadMultiSelectListener threadMultiSelectListener) {
		// The draft is looked up in conversation 1, which is the same conversation saveDraft
		// writes to below.
		UMessage draftMessage = MessageStore.getInstance().getMessagesDB().getDraftByConversation(1);
        boolean dontShowDialog = ATTMessagesSettings.getInstance().getBooleanFromSettings("dont_show_draft_exist_dialog_forward", false);
		long originalMessageId = -1;
        MessageComposer.getInstance().getComposerListener().composerInitiliazedWithContent();


		// Unless the user has turned off the prompt, an existing draft leads to composer dialog
		// 37, which receives the new text and a message id of -1 instead of overwriting the draft.
		if (!dontShowDialog) {
			if (draftMessage!= null) {
				Bundle b = new Bundle();
				b.putLong("msg_id_key", originalMessageId);
				b.putCharSequence("msg_text_key", messageText);
				MessageComposer.getInstance().showDialog(37, b);
			} else {
				// Save the draft with message
				DraftUtils.saveDraft(1L, originalMessageId, null, messageText, false);
				threadMultiSelectListener.createNewMessageOption();
			}
		} else {
			// Save the draft with message
			DraftUtils.saveDraft(1L, originalMessageId, null, messageText, false);
			threadMultiSelectListener.createNewMessageOption();
			if (draftMessage!= null) {
				try {
					MessageStore.getInstance().markMessageAsDeleted(draftMessage.getId(), true);
				} catch (UInboxException e) {
					Log.e(TAG, e);
				}
			}
		}

	}

	public void addMessage(UMessage message) {
		// The contains check keeps duplicates from being counted twice, so the voicemail count
		// stays equal to the number of such messages in the set.
		if (!selectedMessages.contains(message)) {
			selectedMessages.add(message);
			if (isVoicemailOrCallLog(message)) {
				voicemailCallLogMessagesCount++;
			}
			updateUI();
		}

	}

	public void removeMessage(UMessage message) {
		// Removing a message that is not selected changes nothing and skips the UI refresh.
		if (selectedMessages.contains(message)) {
			selectedMessages.remove(message);
			if (isVoicemailOrCallLog(message)) {
				voicemailCallLogMessagesCount--;
			}
			updateUI();
		}
	}

	private void updateUI() {
		// Get the current selected items count
		int selectedCount = getSelectedCount();
		Resources res = EncoreApplication.getContext().getResources();
		// Toggle display between counter and select counter_0_title
		// according to selection status
		if (selectedCount > 0) {
			tvSelectedCounter.setText(String.valueOf(selectedCount));
			tvSelectedCounter.setTextSize(EncoreApplication.getContext().getResources().getInteger(R.integer.ms_thread_title_counter_font_size_default));


			tvSelectedText.setVisibility(View.VISIBLE);
			StringBuilder selectedLayoutContentDescription= new StringBuilder(String.valueOf(selectedCount)).append(" ");
			if(selectedCount==1){
				selectedLayoutContentDescription.append(res.getString(R.string.cd_multi_select_message_selected));
				selectedLayout.setContentDescription(selectedLayoutContentDescription.toString());
			}else{
				selectedLayoutContentDescription.append(res.getString(R.string.cd_multi_select_messages_selected));
				selectedLayout.setContentDescription(selectedLayoutContentDescription.toString());
			}

		} else {
			String nonSelectedText = res.getString(R.string.multi_select_counter_0_text);
			tvSelectedCounter.setText(nonSelectedText);
			tvSelectedCounter.setTextSize(res.getInteger(R.integer.ms_thread_title_counter_font_size_non_selected));

			tvSelectedText.setVisibility(View.GONE);
			selectedLayout.setContentDescription(nonSelectedText);
		}

		// Handle button status
		if (selectedCount > 0) {
			// Enable delete
			deleteMessagesButton.setEnabled(true);
		} else {
			// Disable delete
			deleteMessagesButton.setEnabled(false);
		}

		// Example: eleven selected messages, or any selection that includes one voicemail or
		// call-log message, leaves forward disabled.
		if (selectedCount > 0 && selectedCount <= 10 && voicemailCallLogMessagesCount == 0) {
			// Between 1 and 10 selected items, none of them voicemail or call log
			// Enable forward
			forwardMessagesButton.setEnabled(true);
		} else {
			// Disable forward
			forwardMessagesButton.setEnabled(false);
		}

	}

	private int getSelectedCount() {
		return selectedMessages.size();
	}

	/**
	 * A message counts when its type equals any of the three codes tested.
	 */
	private boolean isVoicemailOrCallLog(UMessage message) {
		return ((message.getMessagetType() == 104) || (message.getMessagetType() == 100) || (message.getMessagetType() == 105));
	}


	/**
	 * Holds the listener so the dialog callback can pass it the selected ids.
	 */
	private class DeleteMessagesClickListener implements View.OnClickListener {

		private final IThreadMultiSelectListener threadMultiSelectListener;

		private DeleteMessagesClickListener(IThreadMultiSelectListener threadMultiSelectListener) {
			this.threadMultiSelectListener = threadMultiSelectListener;
		}

		@Override
		public void onClick(View v) {
			AlertDlg dlg = new AlertDlg(context, 0, 0, 0, com.att.encore.R.string.cancel, com.att.encore.R.string.delete, 0,
					new AlertDlgInterface() {				
						@Override
						public void handleSecondary1Button(View v, boolean checked) {
							//User approved to delete the messages
							ArrayList<Long> msgIds = new ArrayList<Long>();
							// The ids are collected when the dialog button is pressed, so they
							// reflect the selection at that moment rather than when the dialog
							// opened.
							for (UMessage message : selectedMessages) {
								msgIds.add(message.getId());
							}
							threadMultiSelectListener.deleteMessages(msgIds);
						}

						@Override
						public void handleSecondary2Button(View v, boolean checked) {
						}

						@Override
						public void handlePrimaryButton(View v, boolean checked) {
						}
					});

			convertTextMessage(dlg);
			dlg.show();

		}

		/**
		 * The count is passed as a format argument to either the singular or the plural string
		 * resource.
		 */
		private void convertTextMessage(AlertDlg dlg) {
			// Show select count_N_elements title
			int listSize = selectedMessages.size();
			String title;
			if(listSize == 1){
				title = context.getResources().getString(R.string.multi_select_delete_dialog_text_message, listSize);
			}
			else{
				title = context.getResources().getString(R.string.multi_select_delete_dialog_text_messages, listSize);

			}
			dlg.setTitle(title);
		}
	}

	private class ForwardMessageClickListener implements View.OnClickListener {
		private final IThreadMultiSelectListener threadMultiSelectListener;

		private ForwardMessageClickListener(IThreadMultiSelectListener threadMultiSelectListener) {
			this.threadMultiSelectListener = threadMultiSelectListener;
		}

		@Override
		public void onClick(View v) {
			// Content is checked before anything else happens; on failure the selection stays and
			// only an error dialog appears.
			Errors err = verifyMessagesContent();
			if (err == Errors.NO_ERR) {
				// The forward text is built from the selection before the listener is told to
				// leave multi-select mode.
				SpannableStringBuilder msgContent = createForwardMessage();
				threadMultiSelectListener.cancelMultiSelectMode();
				forwardMessage(msgContent, threadMultiSelectListener);
			} else {
				showErrDialog(err);
			}
		}

		private void showErrDialog(Errors err) {
			// Each limit error opens its own composer dialog; NO_ERR falls to default and shows
			// nothing.
			switch (err) {
			case MAX_ATTACHMENTS_COUNT_ERR:
				MessageComposer.getInstance().showDialog(35, null);
				break;
			case MAX_MMS_SIZE_ERR:
				MessageComposer.getInstance().showDialog(21, null);
				break;
			case TEXT_SIZE_LIMIT_ERR:
				MessageComposer.getInstance().showDialog(41, null);
				break;
			default:
				break;

			}
		}
	}
	/**
	 * Orders messages from the oldest to the newest modification value, so forwarded text reads in
	 * that order.
	 */
	public static class DateComparator implements Comparator<UMessage>, Serializable {
		private static final long serialVersionUID = 1L;
		@Override
		public int compare(UMessage m1, UMessage m2) {

			return m1.getModified().compareTo(m2.getModified());
		}
	}

}
