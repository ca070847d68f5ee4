package com.att.ui.composer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.att.android.tablet.attmessages.R;
import com.att.bl.managers.syncmanager.SizeRestoreTask;
import com.att.bl.managers.syncmanager.SyncEvents;
import com.att.messages.models.UInboxManager;
import com.att.encore.EncoreApplication;
import com.att.fcmServices.ScrollOrUpdateTask;
import com.att.logger.Logger2;
import com.att.ui.UiException;
import com.att.ui.data.Attachment;
import com.att.ui.media.AttachmentSpan;
import com.att.ui.media.AudioAttachmentSpan;
import com.att.ui.media.ImageAttachmentSpan;
import com.att.ui.media.VcalAttachmentSpan;
import com.att.ui.media.VcardAttachmentSpan;
import com.att.ui.media.VideoAttachmentSpan;
import com.att.ui.screen.AlertDialog2;
import com.att.ui.screen.AlertDialogListener;
import com.att.ui.utils.ValidateNumbers;
import com.att.ui.screen.ConversationSplitListScreen;
import com.att.ui.uiobject.SizeChangedEditText;
import com.att.ui.views.AttachmentsPopover;
import com.att.ui.views.BasePopoverWindow;
import com.att.ui.views.ComposerEditText;
import com.att.ui.views.EmoticonsPopoverWindow;
import com.att.ui.views.NonFocusingScrollView;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.db.UMessage;
import com.att.uinbox.metaswitch.MetaswitchSettings;
import com.att.uinbox.metaswitch.MmsImageCompressor;
import com.att.encore.Accessibility.AccessibilityUtils;
import com.att.utils.ContactUtils;
import com.att.utils.AppUtils;
import com.att.utils.AsyncExecutor;
import com.att.utils.AsyncTask2;
import com.att.utils.AttachmentNameFormatter;
import com.att.utils.ComposerStateHolder;
import com.att.utils.DraftUtils;
import com.att.utils.FileUtils;
import com.att.utils.MaxLengthInputFilter;
import com.att.utils.PermissionUtils;
import com.att.utils.ShowKeyboardRunnable;
import com.att.utils.SmileyUtils;
import com.att.utils.SpansUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public final class MessageComposer {
	/**
	 * Each attachment in the composer text is a single marker character with an AttachmentSpan
	 * over it. The five markers tell image, audio, video, calendar and contact attachments apart.
	 * The char copies let updateAttachmentCounter, getSizeOfAttachments and linkPicture compare
	 * one charAt result against a marker without building strings.
	 */
	public static final String IMAGE_MARKER = "\ufffd";
	public static final char IMAGE_MARKER_CHAR = IMAGE_MARKER.charAt(0);

	public static final String AUDIO_MARKER = "\ufffc";
	public static final char AUDIO_MARKER_CHAR = AUDIO_MARKER.charAt(0);

	public static final String VIDEO_MARKER = "\ufffb";
	public static final char VIDEO_MARKER_CHAR = VIDEO_MARKER.charAt(0);

	public static final String CALENDAR_MARKER = "\ueffe";
	public static final char CALENDAR_MARKER_CHAR = CALENDAR_MARKER.charAt(0);

	public static final String CONTACT_MARKER = "\uefff";
	public static final char CONTACT_MARKER_CHAR = CONTACT_MARKER.charAt(0);
	/**
	 * Set by createAttachmentIntent for photo capture to the FileProvider uri of the file handed
	 * to the camera as its output. It is static, so it stays set after the intent returns, and
	 * getFileName logs it when a lookup fails.
	 */
	public static Uri imageUri = null;
	/**
	 * Created lazily by getInstance and shared by every screen, so the fields below carry the
	 * state of whichever screen bound the composer last.
	 */
	public static MessageComposer instance = null;

	public ConversationSplitListScreen.IMessageComposerCallBacks composerCallbacks;
	public View attachmentPanel;
	public View sendButton;
	public EditText editText;
	public View replyArrow;
	public View attachButton;
	public View secondaryButton;
	public View scrollView;
	/**
	 * Created in initialize only when the scroll view is a ScrollView and the edit text is a
	 * SizeChangedEditText, so it can be null while scrollView is set.
	 */
	public ScrollSizeHandler scrollSizeHandler;
	/**
	 * True while the size-alert panel is showing. showAttachmentPanel acts only while it is false,
	 * so its fade-in and accessibility dialog run once per showing.
	 */
	public boolean attachmentPanelShown;
	public PopupDismissReceiver popupDismissReceiver;
	public int pendingRequestCode;
	/**
	 * Recreated at the start of each linkAttachments call; it holds the uris whose spans
	 * linkPicture inserted during that call.
	 */
	public ArrayList<Uri> pendingAttachmentUris;
	public ComposerActionListener actionListener = null;
	public ComposerHost composerHost = null;
	/**
	 * The screen holding the composer's data, for screens that are no ComposerHost.
	 */
	public ComposerDataInterface composerData = null;
	public MessageSendListener messageSendListener = null;
	/**
	 * The popover opened from the composer's buttons while it is showing, else null.
	 */
	public BasePopoverWindow popover = null;
	/**
	 * Message 1 shows the open popover again at its anchor, after the editor changed size.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The field is read once into a local, so the showing check and the show call act on
			// the same window even if popover is replaced meanwhile.
			BasePopoverWindow open = popover;
			if (msg.what == 1 && open != null && open.isShowing() && open.anchorView != null) {
				open.show(open.anchorView.getContext(), open.anchorView);
			}
		}
	};
	/**
	 * 2048 minus the visible text length, recomputed on every handled text change; a negative
	 * value makes afterTextChanged cut the overflow.
	 */
	public int remainingCharacters = 2048;
	/**
	 * Mirrors the composer text. onTextChanged stores the live sequence, loadDraft rebuilds it and
	 * clearComposer sets it to null. When no edit text is bound, getTextCopy,
	 * addAttachmentFromIntent and the video intent fall back to it.
	 */
	public CharSequence draftText = new SpannableStringBuilder("");
	/**
	 * True when the loaded draft is a voice message or voice mail; saveDraftIfNeeded passes it to
	 * DraftUtils.saveDraft, and clearEditIsActiveState resets it.
	 */
	public boolean readOnly = false;
	/**
	 * Recounted by updateAttachmentCounter and getSizeOfAttachments. isAttachmentSizeExceeded and
	 * showAttachmentSizeDialog read it, so it must be recounted before a size check.
	 */
	public int attachmentsCounter = 0;
	public Activity activity = null;
	/**
	 * Id of the stored draft, or -1 when none exists yet. saveDraftIfNeeded adopts the id returned
	 * by a save so later saves update the same draft. Deletion paths act only when it is above 1.
	 */
	public long messageId = -1;
	/**
	 * Thread the composer edits. Thread 1 is handled as the new-message thread by hasDraftContent,
	 * by the 911 focus rule in sendMessage and by the send task.
	 */
	public long threadId = -1;
	/**
	 * Set by handled text changes and recipient updates; cleared by a successful save and by
	 * clearComposer. saveDraftIfNeeded writes only while it is set, and the send task saves the
	 * text again only when it was set.
	 */
	public boolean isDirty = false;
	public ComposerTextWatcher textWatcher = new ComposerTextWatcher();

	/**
	 * Handles the send button click.
	 */
	public View.OnClickListener sendClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Logger2.verbose("MessageComposer", "User action: Send button");
			Activity currentActivity = EncoreApplication.instance.currentActivity;
			// When the current screen is the split list screen, its create and search area and its
			// filter bar are restored first, so they are not left hidden after sending.
			if (currentActivity instanceof ConversationSplitListScreen) {
				ConversationSplitListScreen screen = (ConversationSplitListScreen) currentActivity;
				screen.restoreCreateAndSearchArea();
				screen.setFilterBarEnabled(true);
			}
			// Popovers and the size alert are closed and the host is told before sendMessage runs,
			// because sendMessage may stop at a dialog or a validation failure without sending.
			EmoticonsPopoverWindow.getInstance().dismiss();
			AttachmentsPopover.getInstance().dismiss();
			hideAttachmentPanel(false);

			if (composerHost != null) {
				composerHost.composerActionButtonPressed();
			}

			sendMessage();
		}
	};

	public String recipients = null;
	public LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(EncoreApplication.appContext);

	/**
	 * An exact width spec taken from the ruler makes the measured height include wrapped lines.
	 * With no ruler or empty text, both specs are 0, which MeasureSpec reads as UNSPECIFIED with
	 * size 0.
	 */
	public static void measureWithinWidth(TextView tv, View ruler) {
		if (ruler == null || TextUtils.isEmpty(tv.getText())) {
			tv.measure(0, 0);
		} else {
			tv.measure(View.MeasureSpec.makeMeasureSpec(ruler.getMeasuredWidth(), View.MeasureSpec.EXACTLY), 0);
		}
	}

	public interface ComposerCallbacks {
	}

	/**
	 * ComposerTextWatcher.
	 */
	public final class ComposerTextWatcher implements TextWatcher {

		/**
		 * Set by onTextChanged when an edit removed more characters than it added.
		 * afterTextChanged then removes a newline that follows the caret, so a deletion joins the
		 * line below.
		 */
		public boolean lastChangeWasDeletion = false;
		public boolean ignoreChange = false;

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.text.TextWatcher#afterTextChanged(android.text.Editable)
		 */
		@Override
		public void afterTextChanged(Editable s) {
			if (ignoreChange) {
				ignoreChange = false;
				return;
			}

			if (editText == null) {
				return;
			}

			// Empty text needs no newline handling: the scroll view is resized, send is disabled
			// and the dirty flag is left unchanged.
			if (TextUtils.isEmpty(s)) {
				if (scrollView != null) {
					scrollSizeHandler.sendEmptyMessage(ScrollSizeHandler.ACTION_MAX_SIZE);
				}
				refreshSendStateForLength(0);
				return;
			}

			// The cast relies on the edit text holding a SpannableStringBuilder, which the default
			// Editable factory produces.
			SpannableStringBuilder sb = (SpannableStringBuilder) s;
			int len = sb.length();
			// With no selection, getSelectionEnd returns -1, and the caret is then treated as
			// sitting at the end of the text.
			int selectionPos = editText.getSelectionEnd();
			if (selectionPos < 0) {
				selectionPos = len;
			}

			if (len > 0) {
				// The character just before the caret is a marker that is last in the text or not
				// followed by a newline, which means its newline was just deleted; the marker is
				// then removed too. Example: deleting the newline from "ab" + marker + newline
				// leaves "ab" + marker with the caret at 3, so position 2 is deleted and the text
				// becomes "ab".
				int deletePos = selectionPos - 1;
				if (deletePos >= 0) {
					if (DraftUtils.isSpanMarkerAt(deletePos, sb)) {
						int charAfterSpanPos = deletePos + 1;
						if ((charAfterSpanPos == len) || (sb.charAt(charAfterSpanPos) != AppUtils.NEWLINE_CHAR)) {
							ignoreChange = true;
							sb.delete(deletePos, charAfterSpanPos);
							len--;
							ignoreChange = false;
							selectionPos = deletePos;
						}
					}
				}

				// When the character two before the caret is a marker and the typed character
				// after it is not a newline, a newline is inserted after the marker and the caret
				// moves right. Example: typing "x" after a lone marker gives marker + "x"; that
				// becomes marker + newline + "x" with the caret at 3. The len < 2048 guard keeps
				// the insert within the limit.
				int pos = selectionPos - 2;
				if (pos >= 0 && len < 2048) {
					if (DraftUtils.isSpanMarkerAt(pos, sb)) {

						int insertPos = pos + 1;
						if (sb.charAt(insertPos) != AppUtils.NEWLINE_CHAR) {
							ignoreChange = true;
							sb.insert(insertPos, AppUtils.NEWLINE);
							len++;
							selectionPos++;
							ignoreChange = false;
						}
					}
				}

				// When the caret sits just before a marker and the character before the caret is
				// not a newline, a newline is inserted at the caret so the marker keeps its own
				// line. selectionPos is not advanced, so the caret stays before that newline.
				if (selectionPos < len && len < 2048) {
					if (DraftUtils.isSpanMarkerAt(selectionPos, sb)) {
						pos = selectionPos - 1;
						if (pos >= 0 && sb.charAt(pos) != AppUtils.NEWLINE_CHAR) {
							ignoreChange = true;
							len++;
							sb.insert(selectionPos, AppUtils.NEWLINE);
							ignoreChange = false;
						}
					} else {

						if (s.length() > 0) {
							char nextCh = s.charAt(selectionPos);

							// After a deletion, a newline directly after the caret is removed as
							// well. Without this, deleting back to a line end would leave an empty
							// line behind.
							if (nextCh == AppUtils.NEWLINE_CHAR && lastChangeWasDeletion) {
								s.delete(selectionPos, selectionPos + 1);
								lastChangeWasDeletion = false;
							}
						}
					}
				}
			}

			if (sb.length() > 0) {
				// A text made of a single space with the caret at 0 is cleared, so a lone leading
				// space is not kept as content.
				if (len == 1 && selectionPos == 0 && sb.charAt(0) == ' ') {
					sb.clear();
					draftText = sb;
				}
			}

			int textLength = sb.length();
			if (textLength > 0) {
				// The buffer edits above can move the caret, so it is set again from selectionPos;
				// a position past the end is clamped to the last index.
				Selection.setSelection(sb, ((selectionPos > textLength) ? textLength - 1 : selectionPos));
			}

			// Check maximum text limit
			remainingCharacters = 2048 - SpansUtils.getVisibleTextLength(sb.toString());

			if (remainingCharacters < 0) {
				s.delete(2048, (2048 + (-1 * remainingCharacters)));
			} else if (remainingCharacters > 0 && attachmentPanelShown) {
				hideAttachmentPanel(true);
			}

			//update dirty flag
			isDirty = true;

			Logger2.debugTagged("MessageComposer", " afterTextChanged len = " + textLength);
			//update send state
			refreshSendStateForLength(textLength);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// The edit text's own speech is switched on by default and off only when a deleted
			// attachment is announced here instead. deletedText equals a marker only when exactly
			// that one character is removed (count 1, after 0); a plain text deletion finds no
			// match and is not announced.
			ComposerEditText.setShouldTalk(true);
			if (after == 0 && AccessibilityUtils.isAccessibilityActivated()) {
				String deletedText = s.toString().substring(start, start + count);
				Resources resources = EncoreApplication.appContext.getResources();
				String item = null;

				if (deletedText.equals(AUDIO_MARKER)) {
					item = resources.getString(R.string.attachment_audio);
				} else if (deletedText.equals(IMAGE_MARKER)) {
					item = resources.getString(R.string.attachment_image);
				} else if (deletedText.equals(CALENDAR_MARKER)) {
					item = resources.getString(R.string.attachment_calendar);
				} else if (deletedText.equals(CONTACT_MARKER)) {
					item = resources.getString(R.string.attachment_contact_card);
				} else if (deletedText.equals(VIDEO_MARKER)) {
					item = resources.getString(R.string.attachment_video);
				}

				if (item != null) {
					item += " " + resources.getString(R.string.attachment);
				}

				if (item != null) {
					Resources res = EncoreApplication.appContext.getResources();
					ComposerEditText.setShouldTalk(false);
					String msg = item + " " + res.getString(R.string.cd_composer_deleted);
					AccessibilityUtils.sendAccessibilityEvent(msg, editText);
				}
			}

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// A replacement that keeps the same length leaves lastChangeWasDeletion as it was.
			draftText = s;
			if (count > before) {
				lastChangeWasDeletion = false;
			} else if (count < before) {
				lastChangeWasDeletion = true;
			}
		}

	}

	public final void setComposerDataObject(ComposerDataInterface composerData) {
		this.composerData = composerData;
	}

	public final ComposerDataInterface getComposerListener() {
		return composerData;
	}

	/**
	 * Tells the screen that the composer was opened with content: the share screen's listener, else
	 * the thread screen that holds the composer's data.
	 */
	public final void composerInitialisedWithContent() {
		// The action listener takes priority, so the data screen is told only when no action
		// listener is set.
		if (actionListener != null) {
			actionListener.composerInitialisedWithContent();
		} else if (composerData != null) {
			composerData.composerInitiliazedWithContent();
		}
	}

	public final void setMessageSendListener(MessageSendListener listener) {
		this.messageSendListener = listener;
	}

	/**
	 * Told when the 911 dialog hands the focus back to the recipients.
	 */
	public final void setMessageComposerListener(ConversationSplitListScreen.IMessageComposerCallBacks callbacks) {
		this.composerCallbacks = callbacks;
	}

	/**
	 * Set by a screen that opens another thread; a refresh of the composer is skipped while true.
	 */
	public boolean skipRefresh = false;

	/**
	 * Binds the composer to a screen's views: the size alert is the panel shown at the text limit,
	 * the attach and emoticons buttons open their popovers.
	 */
	public final void bindViews(Activity activity, EditText editText, NonFocusingScrollView scrollView, View sendButton,
			View sizeAlert, View emoticonsButton, View attachButton, View composerView) {
		// The argument order differs from initialize: attachButton becomes the add-attachment
		// button, emoticonsButton the secondary button, and composerView the reply arrow that
		// updateSendState enables with the send button.
		initialize(activity, editText, scrollView, sendButton, sizeAlert, attachButton, emoticonsButton, composerView);
	}

	public final void initView(Activity activity, EditText editText, NonFocusingScrollView scrollView, View sendButton,
			View sizeAlert, View emoticonsButton, View attachButton, View composerView) {
		initialize(activity, editText, scrollView, sendButton, sizeAlert, attachButton, emoticonsButton, composerView);
	}

	public final void release() {
		resetViews();
	}

	public final void resetState() {
		clearComposer();
	}

	public final void setInputEnabled(boolean enabled) {
		setControlsEnabled(enabled);
	}

	/**
	 * false disables sending; true lets the send rule (recipients and text) decide again.
	 */
	public final void setSendEnabled(boolean enabled) {
		if (enabled) {
			refreshSendState();
		} else {
			setSendButtonEnabled(false);
		}
	}

	public final void setSizeAlertVisible(boolean visible) {
		if (visible) {
			// Hiding needs a bound panel, since hideAttachmentPanel dereferences attachmentPanel
			// without a null check.
			showAttachmentPanel();
		} else {
			hideAttachmentPanel(false);
		}
	}

	public final boolean hasContent() {
		return hasDraftContent();
	}

	public final boolean isEmpty() {
		return !hasDraftContent();
	}

	public final boolean saveMessage() {
		return saveDraftIfNeeded(false);
	}

	public final boolean saveMessage(boolean clearDraftIfEmpty) {
		return saveDraftIfNeeded(clearDraftIfEmpty);
	}

	/**
	 * Leaves the message being composed: it is kept as a draft and the composer emptied.
	 */
	public final void exitCompositionMode() {
		// The save must come before clearComposer, because clearing resets messageId and isDirty
		// and empties the text, which would leave nothing to save.
		dismissPopups();
		saveDraftIfNeeded(false);
		clearComposer();
	}

	/**
	 * Drops the message being composed and its stored draft.
	 */
	public final void discard() {
		dismissPopups();
		// Ids of 1 or below, including the unsaved -1, have no stored draft of their own to
		// delete.
		if (messageId > 1) {
			DraftUtils.deleteDraftMessage(messageId);
		}
		clearComposer();
	}

	/**
	 * The composer no longer edits a reopened message.
	 */
	public final void clearEditIsActiveState() {
		readOnly = false;
	}

	public final void dismissPopups() {
		BasePopoverWindow open = popover;
		if (open != null) {
			open.dismiss();
		}
	}

	public final String getRecipientsPhones() {
		return recipients;
	}

	public final void setRecipient(String recipient) {
		updateRecipients(recipient);
	}

	public final void setPrimaryRecipient(String recipient) {
		updateRecipients(recipient);
	}

	/**
	 * Forgets the recipients without marking the draft changed.
	 */
	public final void clearRecipients() {
		recipients = null;
		refreshSendState();
	}

	public final void openConversation(long threadId) {
		loadThread(threadId);
	}

	public static Intent createIntentForRequest(Activity activity, int type) {
		return createAttachmentIntent(activity, type);
	}

	public final Intent getAttachmentIntent(Activity activity, int type) {
		return createAttachmentIntent(activity, type);
	}

	public final void handleAttachments(String mimeType, ArrayList uris) {
		handleMultipleAttachments(mimeType, uris);
	}

	public final boolean attachFiles(String mimeType, ArrayList uris) {
		return linkAttachments(mimeType, uris);
	}

	public final void attachFromIntent(Intent data) {
		addAttachmentFromIntent(data);
	}

	public final void attachCapturedIntent(Intent data) {
		addAttachmentFromIntent(data);
	}

	/**
	 * Creates the instance on the first call; the null check is not synchronized.
	 */
	public static MessageComposer getInstance() {
		if (instance == null) {
			instance = new MessageComposer();
		}

		return instance;
	}

	public static String getMimeType(Uri uri) {
		ContentResolver cr = EncoreApplication.appContext.getContentResolver();
		String mimeType = null;
		if (uri != null) {
			if (uri.getScheme().startsWith(ContentResolver.SCHEME_CONTENT)) {
				mimeType = cr.getType(uri);
			} else {
				String fileName = uri.toString();
				String extension = fileName.substring((fileName.lastIndexOf(".") + 1));
				mimeType = MetaswitchSettings.convertSuffixToMimeType(extension, null);
			}
		}
		return mimeType;
	}

	/**
	 * Returns 0 for an empty uri or an unlisted content type, and on any exception. Images skip
	 * the query and use the original image size capped at 120832, so a 500000-byte image counts as
	 * 120832. Audio reads the audio size column, while video, calendar and contact read the media
	 * size column.
	 */
	public static long getAttachmentSize(int contentType, String uriStr) { //NOSONAR
		long size = 0;
		if (TextUtils.isEmpty(uriStr)) {
			return size;
		}
		String[] numericColumns = null;

		switch (contentType) {
		case 11:
			numericColumns = new String[] { MediaStore.Audio.AudioColumns.SIZE };
			break;
		case 10:
			size = MmsImageCompressor.getOriginalImageSize(uriStr);
			Logger2.debugTagged("MessageComposer", "getAttachmentSize = " + size + "  Type=" + contentType + "  uriStr=" + uriStr);
			if (size > 120832) {
				Logger2.debugTagged("MessageComposer", "Image size is greater than 120832");
				size = 120832;
			}
			return size;

		case 12:
		case 14:
		case 15:
			numericColumns = new String[] { MediaStore.MediaColumns.SIZE };
			break;
		default:
			Logger2.verbose("MessageComposer", "Wrong contentType in getAttachmentSize contentType=" + contentType);
			return size;
		}

		Cursor c = null;
		try {
			c = EncoreApplication.appContext.getContentResolver()
					.query(Uri.parse(uriStr), numericColumns, null, null, null);
			// The query still runs for type 15 and is closed in finally, but the size comes from
			// reading the whole stream. With no cursor, the uri path is tried as a local file.
			if (contentType == 15) {
				size = getSizeFromUri(Uri.parse(uriStr));
			} else if (c == null) {
				String filePath = Uri.parse(uriStr).getPath();
				File userFile = new File(filePath);
				if (userFile.exists()) {
					size = (int) userFile.length();
				} else {
					Logger2.debugTagged("MessageComposer", "file does NOT EXIST=" + filePath + "uriStr=" + uriStr);
				}
			} else {
				// If the cursor has several rows, the last row's size is kept.
				while (c.moveToNext()) {
					long sizeCol = c.getLong(c.getColumnIndex(numericColumns[0]));
					size = (int) sizeCol;
				}
			}
		} catch (Exception e) {
			Logger2.errorTagged("MessageComposer", "Exception in getAttachmentSize");
			Logger2.errorTagged("MessageComposer", e.getMessage());
			return 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		Logger2.debugTagged("MessageComposer", "getAttachmentSize=" + size + "  Type=" + contentType + "  uriStr="
				+ uriStr);
		return size;
	}

	/**
	 * Prefixes are tested in order, then substrings. "image/png" gives 10, "text/x-vcard" contains
	 * "vcar" and gives 15, "text/x-vcalendar" gives 14, and "application/pdf" or null gives -1.
	 */
	public static int contentTypeFromMime(String mimeType) {
		if (mimeType != null) {
			if (mimeType.startsWith("image/")) {
				return 10;
			} else if (mimeType.startsWith("video/")) {
				return 12;
			} else if (mimeType.startsWith("audio/")) {
				return 11;
			} else if (mimeType.contains("vcal")) {
				return 14;
			} else if (mimeType.contains("vcar")) {
				return 15;
			}
		}
		return -1;
	}

	/**
	 * File uris use their last path segment. Other uris use a managed query through the activity
	 * and read the display name of the first row. If the query throws, resolveDisplayName is used
	 * instead, and a null or empty cursor gives null. A null uri returns null before any lookup.
	 */
	public static String getFileName(Activity context, Uri uri) {
		String fileName;
		Cursor cursor = null;

		if (uri == null) {
			return null;
		}

		if (uri.getScheme().equals("file")) {
			fileName = uri.getLastPathSegment();
		} else {
			try {
				String[] proj = { "_data", "_display_name" };
				try {
					cursor = context.managedQuery(uri, proj, null, null, null);
				} catch (Exception e) {
					return resolveDisplayName(uri);
				}

				if (cursor != null) {

					if (cursor.moveToFirst()) {
						int fileNameColIdx = cursor.getColumnIndex("_display_name");
						fileName = cursor.getString(fileNameColIdx);
					} else {
						fileName = null;
					}
				} else {
					Logger2.warn("MessageComposer", "processMimeType - Failed to retrieve external attachment imageUri="
							+ MessageComposer.imageUri);
					fileName = null;
				}
			} finally {
				if (cursor != null) {
					// The cursor is taken out of the activity's management before it is closed, so
					// the activity does not handle an already closed cursor later.
					context.stopManagingCursor(cursor);
					cursor.close();
					cursor = null;
				}
			}
		}

		return fileName;
	}

	/**
	 * Extracts the display name from a Uri.
	 */
	public static String resolveDisplayName(Uri uri) {

		String scheme = uri.getScheme();
		String displayName = "";

		if (!TextUtils.isEmpty(scheme) && scheme.equals("file")) {
			displayName = uri.getLastPathSegment();
		} else {

			Cursor cursor = null;
			try {
				String[] projection = { OpenableColumns.DISPLAY_NAME };
				cursor = EncoreApplication.instance.getContentResolver()
						.query(uri, projection, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToPosition(0);
					displayName = cursor
							.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));

					if ((displayName == null)) {
						displayName = getDataPath(EncoreApplication.instance.getContentResolver(), uri);

						if (displayName.contains("/")) {
							displayName = displayName.substring(displayName.lastIndexOf("/") + 1);
						}
					}
				}
			} catch (IllegalArgumentException ex) {
				Logger2.errorTagged("MessageComposer", uri.toString() + " cannot get media file name", ex);
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}

		return displayName;
	}

	public static String getDataPath(ContentResolver resolver, Uri uri) {
		String filename;
		String[] proj = { MediaStore.MediaColumns.DATA };
		Cursor cr = null;
		try {
			cr = resolver.query(uri, proj, null, null, null);
			if (cr == null) {
				filename = uri.toString();
				filename = filename.replace("file:", "");
				filename = filename.replace("///", "/");
				return filename;

			}
			int column_index = cr.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
			cr.moveToFirst();
			filename = cr.getString(column_index);

		} finally {
			if (cr != null) {
				cr.close();
			}
		}
		return filename;
	}

	/**
	 * Counts bytes by reading the whole stream in 1024-byte chunks. Once the count passes 20 *
	 * 1024 * 1024 = 20971520 bytes it returns 0, as it does for a missing file, a null stream or a
	 * read error, so 0 stands for both unknown and too large. The stream is closed in finally.
	 */
	public static long getSizeFromUri(Uri uri) {
		ContentResolver cr = EncoreApplication.instance.getContentResolver();
		InputStream is = null;
		try {
			is = cr.openInputStream(uri);
		} catch (FileNotFoundException e1) {
			Logger2.errorTagged("MessageComposer", e1);
			return 0;
		}
		if (is == null) {
			return 0;
		}
		int size = 0;

		byte buf[] = new byte[1024];
		int MAX_SIZE = 20 * 1024 * 1024;
		int nread = 0;

		try {
			while ((nread = is.read(buf)) >= 0) {
				size += nread;
				if (size > MAX_SIZE) {
					Logger2.errorTagged("MessageComposer", "getSizeFromUri attachment is too big");
					return 0;
				}
			}
			Logger2.verbose("MessageComposer", "getSizeFromUri " + size);
			return size;
		} catch (Exception e) {
			Logger2.errorTagged("MessageComposer", e);
			Logger2.verbose("MessageComposer", "getSizeFromUri 0");
			return 0;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Logger2.exception(e);
			}
		}

	}

	/**
	 * Recounts from a copy of the current text before testing, so attachments removed by editing
	 * are not counted; five or more attachments reach the limit.
	 */
	public final boolean isAttachmentCountLimitReached() {

		Logger2.debugTagged("MessageComposer", "isAttachmentsSizeExceededBeforeInsert attachmentSize=" + 0
				+ " attachmentsCounter=" + attachmentsCounter);
		updateAttachmentCounter(getTextCopy());

		if (attachmentsCounter >= 5) {
			return true;
		}

		return false;
	}

	/**
	 * Only the total byte size and the count are tested. Example: a total of 972801 fails; a total
	 * of 500000 with five attachments passes, and with six it fails.
	 */
	public final boolean isAttachmentSizeExceeded(long size) {

		Logger2.debugTagged("MessageComposer",
				"==isAttachmentsSizeExceeded attachmentSize=" + size + " attachmentsCounter=" + attachmentsCounter);

		if (size > 972800 || attachmentsCounter > 5) {
			return true;
		}

		return false;

	}

	/**
	 * Runs the composer's resizing on the thread whose looper it was created on: message 1 fits
	 * the scroll view to the text height, 2 moves the caret to the end and posts a size restore,
	 * and 3 posts a scroll to the caret.
	 */
	public static final class ScrollSizeHandler extends Handler {

		public static final int ACTION_MAX_SIZE = 1;
		public static final int ACTION_RESTORE_SIZE = 2;
		public static final int ACTION_SCROLL_TO_POS = 3;
		public static final int DEFAULT_MAX_HEIGHT = 0;
		public TextView textView;
		public ScrollView scrollView;
		public int maxHeight;

		/**
		 * maxHeight comes from R.dimen.max_composer_height in initialize; a value of
		 * DEFAULT_MAX_HEIGHT or below means no cap.
		 */
		public ScrollSizeHandler(ScrollView scrollView, EditText textView, int maxHeight) {
			this.textView = textView;
			this.scrollView = scrollView;
			this.maxHeight = maxHeight;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int action = msg.what;

			switch (action) {

			// The height is the measured text height, capped when a maximum is set. Example:
			// measured 420 with a maximum of 300 gives 300, and measured 120 gives 120. A layout
			// is requested only when the height changes, so typing within one line does not lay
			// out again.
			case ACTION_MAX_SIZE:
				measureWithinWidth(textView, scrollView);
				int measuredHeight = textView.getMeasuredHeight();
				int targetHeight;
				if (maxHeight > DEFAULT_MAX_HEIGHT) {
					targetHeight = Math.min(measuredHeight, maxHeight);
				} else {
					targetHeight = measuredHeight;
				}

				if (scrollView.getLayoutParams().height != targetHeight) {
					scrollView.getLayoutParams().height = targetHeight;
					scrollView.getParent().requestLayout();
				}
				break;

			// The caret goes to the end of the text, or to 0 when it is empty, before the current
			// measured height is handed to a SizeRestoreTask posted one millisecond later.
			case ACTION_RESTORE_SIZE:
				if (textView == null || scrollView == null) {
					return;
				}

				if (textView instanceof EditText) {
					int len = textView.getText().length();
					if (len > 0) {
						((EditText) textView).setSelection(len);
					} else {
						((EditText) textView).setSelection(0);
					}
				}
				int restoredHeight = textView.getMeasuredHeight();
				scrollView.postDelayed(new SizeRestoreTask(restoredHeight, 2, this), 1L);
				break;

			case ACTION_SCROLL_TO_POS:
				if (textView == null || scrollView == null) {
					return;
				}

				// The caret position is read now and passed to the posted ScrollOrUpdateTask.
				int sel = textView.getSelectionStart();

				Runnable scrollAction = new ScrollOrUpdateTask(sel, 1, this);
				scrollView.postDelayed(scrollAction, 1L);

				break;

			default:
				Logger2.verbose("MessageComposer", "No");
				break;
			}
		}
	}

	/**
	 * Register broadcast for the clear BasePopup event
	 */
	public static void registerPopupDismissReceiver(MessageComposer composer) {
		try {
			composer.broadcastManager.unregisterReceiver(composer.popupDismissReceiver);
			composer.popupDismissReceiver = null;
		} catch (Exception e) {
			Logger2.verbose("MessageComposer", "registerPopupDismissBroadcastReceiver - unregister before registering");
		}
		composer.popupDismissReceiver = new PopupDismissReceiver(composer);
		IntentFilter intentFilter = new IntentFilter("basePopupDismissAction");
		composer.broadcastManager.registerReceiver(composer.popupDismissReceiver, intentFilter);
	}

	/**
	 * This is the logic for resetting the views
	 */
	public final void resetViews() {
		if (editText != null) {
			editText.removeTextChangedListener(textWatcher);
			editText = null;

		}
		if (sendButton != null) {
			sendButton.setOnClickListener(null);
			sendButton = null;
		}
		attachmentPanel = null;
		attachButton = null;
		secondaryButton = null;
		activity = null;
	}

	/**
	 * An empty composer with a stored draft and clearDraftIfEmpty set deletes that draft and
	 * clears the composer, and clearing resets isDirty so nothing is saved afterwards. Otherwise a
	 * dirty composer with a bound edit text is saved, which broadcasts draftSavedIntent and adopts
	 * the returned id. Returns true only when this call wrote a draft.
	 */
	public final boolean saveDraftIfNeeded(boolean clearDraftIfEmpty) { // NOSONAR

		if (!hasDraftContent() && clearDraftIfEmpty && messageId > 1) {
			DraftUtils.deleteDraftMessage(messageId);
			clearComposer();
		}
		boolean isDraftSaved = false;
		if (isDirty && editText != null) {
			Message2 message = DraftUtils.saveDraft(threadId, messageId, editText.getText(), recipients, readOnly);
			if (message != null) {
				LocalBroadcastManager.getInstance(EncoreApplication.appContext).sendBroadcast(
						SyncEvents.draftSavedIntent);
				messageId = (message.messageId);
				isDirty = false;
				isDraftSaved = true;
			}
		}
		return isDraftSaved;
	}

	public final void sendMessage() {

		// Nothing happens without a bound edit text and some text, so recipients alone are never
		// sent.
		if (editText != null && !TextUtils.isEmpty(editText.getText())) {
			Activity context = activity;
			if (context == null) {
				context = EncoreApplication.instance.currentActivity;
			}

			// "911" alone, or a list containing ",911" or "911,", shows dialog 42 instead of
			// sending. Example: "123,911" matches. moveFocus is true for the new-message thread
			// (threadId 1 or below), which makes the dialog button call messageSentTo911.
			boolean is911Added = recipients != null && (recipients.contains(",911") || recipients.contains("911,"));
			if ("911".equals(recipients) || is911Added) {
				Bundle bundle = new Bundle();
				boolean moveFocus = this.threadId <= 1;
				bundle.putBoolean("moveFocus", moveFocus);
				Logger2.verbose("MessageComposer", "911 dialog move focus - " + moveFocus);
				showDialog(42, bundle);
				return;
			}

			String recipientsPhones = recipients;
			CharSequence text = editText.getText();
			if (context == null) {
				context = EncoreApplication.instance.currentActivity;
			}

			boolean valid;
			// Validation order: empty recipients show a toast; any comma part that is neither an
			// email nor, after normalizing, only digits, spaces, dashes, parentheses and plus
			// signs fails silently; a group with an international number shows dialog 23; short
			// numbers are then checked.
			if (TextUtils.isEmpty(recipientsPhones)) {
				Toast.makeText(context, R.string.must_select_a_contact, Toast.LENGTH_LONG).show();
				valid = false;
			} else if (recipientsPhones != null) {
				boolean isPureNumber = true;
				String[] number = recipientsPhones.split(",");

				for (String to : number) {
					if (!(ContactUtils.normalizePhoneNumber(to).matches("([0-9\\s\\-()+]*)$") || ContactUtils
							.isEmailAddress(to))) {
						isPureNumber = false;
						break;
					}
				}

				if (!isPureNumber) {
					valid = false;
				} else {
					boolean noInternationalNumber = true;
					if (1 < number.length) {
						for (String to : number) {
									if (ValidateNumbers.getInstance().isInternationNumber(to)) {
								Logger2.debugTagged("DraftUtils", "Number " + to + " is Internation Number");
								MessageComposer.getInstance().showDialog(23, null);
								noInternationalNumber = false;
								break;
							}
						}
					}

					if (!noInternationalNumber) {
						valid = false;
					} else {
						String message = text.toString();
						boolean isMmsMsg = message.indexOf(DraftUtils.REPLACEMENT_MARKER) >= 0
								|| message.indexOf(DraftUtils.OBJECT_MARKER) >= 0
								|| message.indexOf(DraftUtils.PICTURE_MARKER) >= 0
								|| message.indexOf(DraftUtils.VCARD_MARKER) >= 0
								|| message.indexOf(DraftUtils.FILE_MARKER) >= 0
								|| message.indexOf(DraftUtils.AUDIO_MARKER) >= 0;
						ArrayList<String> shortNumberArrayList = new ArrayList<String>();
						// A single-recipient text message without attachment markers is accepted
						// without the short-number check; group and MMS messages collect every
						// short number. A group then gets dialog 29, which can send to the rest,
						// and a single recipient gets dialog 24.
						if (!isMmsMsg && number.length <= 1) {
							valid = true;
						} else {
							for (String to : number) {
											if (ValidateNumbers.getInstance().isShortNumber(to)) {
									shortNumberArrayList.add(to);
								}
							}

							if (shortNumberArrayList.size() > 0) {
								Bundle bundle = new Bundle(1);
								bundle.putStringArrayList("short_number", shortNumberArrayList);
								if (number.length > 1) {
									Logger2.debugTagged("DraftUtils", "The short numbers in the group are: "
											+ shortNumberArrayList.toString());
									MessageComposer.getInstance().showDialog(29, bundle);
								} else {
									Logger2.debugTagged("DraftUtils", "Number " + shortNumberArrayList.toString()
											+ " is short number");
									MessageComposer.getInstance().showDialog(24, bundle);
								}
								valid = false;
							} else {
								valid = true;
							}
						}
					}
				}
			} else {
				Logger2.errorTagged("DraftUtils",
						"validateBeforeSendMessage got null recipientsPhones, message will not be sent");
				valid = false;
			}
			if (!valid) {
				return;
			}
			// threadId, messageId, recipients and isDirty are captured here because clearComposer
			// at the end of this method resets the fields while the task may still be running.
			final Bundle bundle = new Bundle();
			bundle.putLong("threadId", threadId);
			bundle.putLong("messageId", messageId);
			bundle.putCharSequence("text", editText.getText());
			bundle.putString("recipientsphones", recipients);
			bundle.putBoolean("isdirty", isDirty);
			AsyncExecutor.execute(new AsyncTask2("SendMessageTask") {

				@Override
				public void doInBackground() {

					long threadId = bundle.getLong("threadId");
					long messageId = bundle.getLong("messageId");
					CharSequence messageText = bundle.getCharSequence("text");
					String recipientPhones = bundle.getString("recipientsphones");
					boolean isDirty = bundle.getBoolean("isdirty");
					// Only stored ids above 0 are checked for a voice or forwarded voice message,
					// and the result is passed to saveDraft and updateVoicemailSubject.
					boolean isVoiceOrForwardVoice = (messageId > 0) ? DraftUtils.isVoiceOrForwardVoice(messageId)
							: false;
					Message2 message;
					// A dirty composer saves the text as a draft first; otherwise the stored
					// message is reused. If the message cannot be found or saved, id is -1 and
					// nothing is sent.
					if (isDirty) {
						message = DraftUtils.saveDraft(threadId, messageId, messageText, recipientPhones,
								isVoiceOrForwardVoice);
					} else {
						message = MessageStore.instance.getMessageById(messageId);
					}
					long id;
					if (message == null) {
						Logger2.errorTagged("DraftUtils", "Saving message failed");
						id = -1;
					} else {
						id = message.messageId;
					}

					if (id != -1) {
						Message2 savedMessage = MessageStore.instance.getMessageById(id);
						long draftThreadId = -1;
						UInboxManager manager;
						if (savedMessage != null
								&& (manager = UInboxManager.getInstance(EncoreApplication.appContext)) != null) {
							try {
								// A message in conversation 1 or thread 1, the new-message thread,
								// has both ids reset to -1 and goes through updateDraft with the
								// recipients, which returns the thread the message is moved to. A
								// UiException at this step ends the task before sending.
								if (1 != savedMessage.conversationId) {
									draftThreadId = savedMessage.threadId;
									if (1 == draftThreadId) {
										savedMessage.conversationId = -1;
										savedMessage.threadId = -1;
										draftThreadId = manager.updateDraft(id, savedMessage, null, recipientPhones).threadId;
									}
								} else {
									savedMessage.conversationId = -1;
									savedMessage.threadId = -1;
									draftThreadId = manager.updateDraft(id, savedMessage, null, recipientPhones).threadId;
								}
							} catch (UiException exc) {
								Logger2.errorTagged("DraftUtils", "UInboxException in sendSMS ", exc);
								return;
							}
							try {
								manager.updateVoicemailSubject(id, isVoiceOrForwardVoice, savedMessage);
							} catch (UiException exc) {
								Logger2.errorTagged("DraftUtils", "UInboxException in sendSMS ", exc);
							}
							// The saved draft is handed to the sync service to be sent.
							manager.ensureInitialized();
							manager.syncRequester.sendDraft(id, savedMessage, recipientPhones, true);
						}
						// With a known thread, its id is stored under "ConvID", and the cached
						// thread is invalidated while thread 1 and the target thread are resynced,
						// so both lists reflect the moved draft.
						if (draftThreadId != -1) {
							MetaswitchSettings.INSTANCE.putValue(draftThreadId, "ConvID");
							MessageStore messageStore = MessageStore.instance;
							messageStore.messagesTable.invalidateThread(draftThreadId);
							messageStore.resyncThread(1L);
							messageStore.resyncThread(draftThreadId);
						}
					}
				}

				// Runs after the background work, and both listeners are told with true.
				@Override
				public void onPostExecute() {
					if (actionListener != null) {
						actionListener.onMessageSend(true);
					}
					if (messageSendListener != null) {
						messageSendListener.onMessageSend(true);
					}
				}
			});
			// The composer is emptied and re-enabled as soon as the task is queued, without
			// waiting for it to finish.
			clearComposer();
			hideAttachmentPanel(false);
			setControlsEnabled(true);
		}
	}

	/**
	 * Counts spans whose first character is one of the five markers, resetting the count to 0
	 * first, so null or span-free text gives 0.
	 */
	public final void updateAttachmentCounter(SpannableStringBuilder builder) {
		attachmentsCounter = 0;
		if (builder == null) {
			return;
		}
		AttachmentSpan[] spans = builder.getSpans(0, builder.length(), AttachmentSpan.class);

		if (spans == null || spans.length == 0) {
			return;
		}
		for (AttachmentSpan span : spans) {
			int pos = builder.getSpanStart(span);
			char spanType = builder.charAt(pos);
			if (spanType == IMAGE_MARKER_CHAR || spanType == AUDIO_MARKER_CHAR || spanType == VIDEO_MARKER_CHAR
					|| spanType == CALENDAR_MARKER_CHAR || spanType == CONTACT_MARKER_CHAR) {
				attachmentsCounter++;
			}
		}
		Logger2.debugTagged("MessageComposer", "setAttachmentsCounterFromSpannableString.attachmentsCounter "
				+ attachmentsCounter);
	}

	/**
	 * Attach an existing attachment to the compose message
	 * 
	 * @param data
	 */
	public final void addAttachmentFromIntent(Intent data) {
		Logger2.debugTagged("MessageComposer", "addAttachmentFromIntent");

		if (data == null) {
			Logger2.debugTagged("MessageComposer", "data is null");
			return;
		}

		Uri uri = data.getData();
		if (uri == null) {
			Logger2.debugTagged("MessageComposer", "data is empty");
			return;
		}

		updateAttachmentCounter(getTextCopy());

		int contentType = getContentType(uri);
		if (contentType == -1) {
			String fileName = getFileName(activity, uri);
			ArrayList<String> fileNamesList = new ArrayList<String>();
			fileNamesList.add(fileName);
			Bundle bundle = new Bundle(1);
			bundle.putStringArrayList("attachments_file_names", fileNamesList);
			showDialog(40, bundle);
		} else {
			Logger2.debugTagged("MessageComposer", "adding attachment: content type " + contentType + " from "
					+ uri.toString());

			CharSequence text;
			if (editText != null) {
				text = editText.getText();
			} else {
				text = draftText == null ? "" : draftText;
			}

			SpannableStringBuilder body = new SpannableStringBuilder(text);
			int mmsInsertSizeInit = getSizeOfAttachments(body);
			Logger2.debugTagged("MessageComposer", "MMS insert: total size without selected attachment: "
					+ mmsInsertSizeInit + " KB: " + mmsInsertSizeInit / 1024);
			int mmsInsertSizeWithAttachment = (int) (getAttachmentSize(contentType, uri.toString()) + mmsInsertSizeInit);
			Logger2.debugTagged("MessageComposer", "MMS insert: total size with selected attachment: "
					+ mmsInsertSizeWithAttachment + " KB: " + mmsInsertSizeWithAttachment / 1024);

			boolean sizeOk = isAttachmentSizeOk(contentType, mmsInsertSizeWithAttachment);
			if (!sizeOk) {
				Logger2.debugTagged("MessageComposer",
						"total size was too big to be send. the size of the attachment was decreased from the total size and now the total size is "
								+ mmsInsertSizeWithAttachment);
				return;
			}

			switch (contentType) {
			case 10:
			case 11:
			case 12:
				Logger2.info("MessageComposer", data.toUri(0));
				// The intent's own type is preferred, with the uri's resolver or suffix type as
				// fallback, before linkAttachments checks the file again.
				String type = data.getType();
				Uri atUri = data.getData();
				if (type == null) {
					type = getMimeType(atUri);
				}
				ArrayList<Uri> arrUri = new ArrayList<Uri>();
				arrUri.add(atUri);
				linkAttachments(type, arrUri);

				break;
			default:
				Logger2.verbose("MessageComposer", "unknown result: " + contentType);
				break;
			}
		}

	}

	/**
	 * Builds the intent for an attachment request from the ordinal of
	 * AttachmentsPopover.AttachmentType.fromRequestCode(type). Ordinals 0 and 4 open a
	 * multi-select any-type picker, 1 captures a photo, 2 picks a contact and 3 records video. The
	 * method returns null when a required permission is missing or the ordinal is none of these,
	 * so callers must handle null.
	 */
	public static Intent createAttachmentIntent(Activity activity, int type) { //NOSONAR

		// Check android permissions
		boolean writeStoragePermission = PermissionUtils
				.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE");
		boolean readContactsPermission = PermissionUtils
				.hasPermission("android.permission.READ_CONTACTS");

		// Initialize the intent for the current request
		Intent intent = null;
		int ordinal = AttachmentsPopover.AttachmentType.fromRequestCode(type).ordinal();
		if (ordinal == 0) {
			if (writeStoragePermission) {
				Intent contentIntent = new Intent();
				contentIntent.setAction(Intent.ACTION_GET_CONTENT);
				contentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
				contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
				contentIntent.setType("*/*");

				intent = Intent.createChooser(contentIntent,
						activity.getResources().getString(R.string.sms_composer_attachment_chooser_gallery));
			}
		} else if (ordinal == 1) {
			if (writeStoragePermission) {
				DisplayMetrics dm = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

				int captureOption;
				// Displays below high density put 1 as EXTRA_VIDEO_QUALITY on the capture intent,
				// and all others put 0.
				if (dm.densityDpi < DisplayMetrics.DENSITY_HIGH) {
					captureOption = 1;
				} else {
					captureOption = 0;
				}

				// The output file is named "IMG_" plus a day-month-year-hour-minute-second stamp;
				// Locale.US keeps the digits ASCII in every device locale.
				String time = new SimpleDateFormat("ddMMyyyyHHmmss", Locale.US).format(new Date());
				File file = FileUtils.getOrCreateFile(activity, File.separator + "IMG_" + time + ".jpg");
				// The camera app needs a FileProvider content uri rather than a file path to write
				// the photo; the uri is kept in imageUri.
				imageUri = FileProvider.getUriForFile(activity, "com.att.android.tablet.attmessages.fileprovider", file);
				Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, captureOption);

				intent = Intent.createChooser(captureIntent,
						activity.getResources().getString(R.string.sms_composer_attachment_chooser_new_photo));
			}
		} else if (ordinal == 2) {
			// Check android permissions
			if (readContactsPermission && writeStoragePermission) {
				intent = Intent.createChooser(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
						activity.getResources().getString(R.string.sms_composer_attachment_chooser_audio));
			}
		} else if (ordinal == 3) {
			// Check storage write permissions
			if (writeStoragePermission) {
				// build video capture intent limited to the remaining message size
				MessageComposer composer = getInstance();
				CharSequence text;
				if (composer.editText != null) {
					text = composer.editText.getText();
				} else {
					text = composer.draftText;
					if (text == null) {
						text = "";
					}
				}
				// The recording limit is what remains of the 972800-byte budget. Example:
				// attachments already totalling 300000 leave 672800 bytes.
				int attachmentsSize = composer.getSizeOfAttachments(new SpannableStringBuilder(text));
				String model = Build.MODEL;
				// One device model is sent a vendor-specific camcorder action, and all others get
				// ACTION_VIDEO_CAPTURE.
				String action = model != null && model.contains("P4100")
						? "pantech.SKYCamera.action.ATTACH_CONTENTS_CAMCORDER"
						: MediaStore.ACTION_VIDEO_CAPTURE;
				intent = new Intent(action);
				boolean motorolaCamcorder = false;
				// A matching vendor camcorder gets an
				// explicit component. The second vendor is tried only when the first is absent,
				// and only it takes max_recording_size.
				try {
					activity.getPackageManager().getApplicationInfo("com.sec.android.app.camera", PackageManager.GET_META_DATA);
					intent.setComponent(new ComponentName("com.sec.android.app.camera",
							"com.sec.android.app.camera.Camcorder"));
				} catch (PackageManager.NameNotFoundException e) {
					try {
						activity.getPackageManager().getApplicationInfo("com.motorola.Camera", PackageManager.GET_META_DATA);
						intent.setComponent(new ComponentName("com.motorola.Camera", "com.motorola.Camera.Camcorder"));
						intent.putExtra("max_recording_size", 972800L - attachmentsSize);
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
						motorolaCamcorder = true;
					} catch (PackageManager.NameNotFoundException e2) {
						Logger2.errorTagged("MessageComposer.buildNativeCameraExtra()", e2.getMessage());
					}
				}
				// Apps reached without the second vendor component get the remaining budget under
				// several size-limit extra keys, so whichever key the recording app reads, the
				// same limit applies.
				if (!motorolaCamcorder) {
					intent.putExtra("RequestedFrom", "mms");
					intent.putExtra("showfilesize", true);
					int maxFileSize = 972800 - attachmentsSize;
					intent.putExtra("maxfilesize", maxFileSize);
					intent.putExtra("mms", true);
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
					long maxBytes = maxFileSize;
					intent.putExtra("android.provider.MediaStore.extra.MAX_BYTES", maxBytes);
					intent.putExtra("android.intent.extra.sizeLimit", maxBytes);
				}
			}
		} else if (ordinal == 4) {
			if (writeStoragePermission) {
				Intent fileIntent = new Intent();
				fileIntent.setAction(Intent.ACTION_GET_CONTENT);
				fileIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
				fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
				fileIntent.setType("*/*");

				intent = Intent.createChooser(fileIntent,
						activity.getResources().getString(R.string.sms_composer_attachment_chooser_gallery));
			}
		}

		if (intent != null) {
			// The activity's pending transition animation is set to none whenever an intent was
			// built.
			activity.overridePendingTransition(0, 0);
		}

		return intent;
	}

	/**
	 * Adds a smiley to the text area
	 * 
	 * @param smiley
	 */
	public final void insertEmoticon(String smiley, EditText editText) {

		if (TextUtils.isEmpty(smiley)) {
			throw new NullPointerException("The given emoticon string is EMPTY or NULL");
		}

		if (editText == null) {
			throw new NullPointerException("The given instance of edit text is NULL");
		}

		SpannableStringBuilder str = (SpannableStringBuilder) editText.getText();
		int selectionPos = editText.getSelectionEnd();

		// Example: a caret at 2045 with a three-character smiley reaches 2048, so the size alert
		// is shown and nothing is inserted.
		if ((selectionPos + smiley.length()) >= 2048) {
			showAttachmentPanel();
			return;
		}

		if (selectionPos < 0) {
			selectionPos = str.length();
		}
		if (scrollView != null)
			measureWithinWidth(this.editText, scrollView);

		int offset = smiley.length();

		String text = str.toString();
		if (TextUtils.isEmpty(smiley)) {
			throw new NullPointerException("The given emoticon string is EMPTY or NULL");
		}
		if (text == null) {
			throw new NullPointerException("The given text is NULL");
		}
		Paint paint = editText.getPaint();
		int lastLineBreak = text.lastIndexOf(AppUtils.NEWLINE_CHAR);
		int lineStart = lastLineBreak < 0 ? 0 : lastLineBreak + 1;

		// extra width taken by image spans on the last line
		int spansExtraWidth = 0;
		SpannableStringBuilder lastLine = new SpannableStringBuilder(editText.getText().subSequence(lineStart,
				text.length()));
		ImageSpan[] spans = lastLine.getSpans(0, text.length(), ImageSpan.class);
		if (spans != null && spans.length > 0) {
			for (ImageSpan span : spans) {
				int width = (int) paint.measureText(lastLine.subSequence(lastLine.getSpanStart(span),
						lastLine.getSpanEnd(span)).toString());
				spansExtraWidth += ((span.getDrawable()).getIntrinsicWidth() - width);
			}
		}

		lastLineBreak = text.lastIndexOf(AppUtils.NEWLINE_CHAR);
		lineStart = lastLineBreak < 0 ? 0 : lastLineBreak + 1;
		SpannableStringBuilder lastLineText = new SpannableStringBuilder(editText.getText().subSequence(lineStart, text.length()));

		double lineWidth = editText.getPaint().measureText(lastLineText.toString());
		double maxWidth = editText.getMeasuredWidth();
		double emoticonWidth = editText.getPaint().measureText(smiley);
		double extraWidth = spansExtraWidth;

		boolean addNewLine;
		if (((lineWidth + emoticonWidth + extraWidth > maxWidth)
				&& ((lineWidth % maxWidth) + emoticonWidth + extraWidth > maxWidth))) {
			addNewLine = true;
		} else {
			addNewLine = false;
		}

		// A newline is also put before the smiley when the character before the caret is a marker,
		// keeping the marker alone on its line. offset grows by one for that newline so the caret
		// lands after the smiley.
		if (addNewLine) {
			str.insert(selectionPos, AppUtils.NEWLINE + smiley);
			offset++;
		} else if (!DraftUtils.isSpanMarkerAt(selectionPos - 1, str)) {
			str.insert(selectionPos, smiley);
		} else {
			str.insert(selectionPos, AppUtils.NEWLINE + smiley);
			offset++;
		}

		// The smiley spans are applied up to the new caret position, after which the caret is
		// moved there.
		SmileyUtils.getInstance(EncoreApplication.instance.getApplicationContext()).applySmileySpans(
				EncoreApplication.instance.getApplicationContext(), str, selectionPos + offset);
		editText.setSelection(selectionPos + offset);

	}

	/**
	 * Type 13 skips the check. Any other type that exceeds the limits shows the matching dialog
	 * and returns false.
	 */
	public final boolean isAttachmentSizeOk(int contentType, int size) {
		if (contentType == 13)
			return true;

		Logger2.debugTagged("MessageComposer", "==All attachments accSize==" + size);
		long totalSize = size;
		if (isAttachmentSizeExceeded(totalSize)) {
			showAttachmentSizeDialog(totalSize);
			return false;
		}
		return true;
	}

	/**
	 * setText("") fires onTextChanged, which stores the new sequence in draftText, so draftText is
	 * reset to null after it. messageId -1 makes the next save create a new draft. threadId and
	 * recipients are kept.
	 */
	public final void clearComposer() {
		if (editText != null) {
			editText.setText("");
		}
		messageId = -1;
		readOnly = false;
		isDirty = false;
		draftText = null;
		setSendButtonEnabled(false);
		if (replyArrow != null) {
			replyArrow.setEnabled(false);
		}
	}

	/**
	 * When the resolver or suffix type maps to no content type, the file name's suffix is mapped
	 * through convertSuffixToMimeType with the first type as fallback, and the result is mapped
	 * again.
	 */
	public final int getContentType(Uri uri) {
		String mimeType = getMimeType(uri);
		if (contentTypeFromMime(mimeType) == -1) {
			String fileName = getFileName(activity, uri);
			if (!TextUtils.isEmpty(fileName)) {
				String extension = fileName.substring((fileName.lastIndexOf(".") + 1));
				mimeType = MetaswitchSettings.convertSuffixToMimeType(extension, mimeType);
			}
		}
		return contentTypeFromMime(mimeType);
	}

	/**
	 * Sums getAttachmentSize over the attachment spans and counts them into attachmentsCounter.
	 * Spans that start with the contact marker are skipped by the continue, so they add to neither
	 * the sum nor the count. Text without spans returns 0 and leaves the counter unchanged.
	 */
	public final int getSizeOfAttachments(SpannableStringBuilder string) {
		int textLength = string.length();
		AttachmentSpan[] spans = string.getSpans(0, textLength, AttachmentSpan.class);

		Logger2.debugTagged("MessageComposer", "=======START getSizeAttachmentsFromSpannableString");
		if (spans == null || spans.length == 0) {
			return 0;
		}

		int strLen = string.length();
		attachmentsCounter = 0;
		int size = 0;
		int prevEnd = 0; //previous end position
		for (Object sp : spans) {
			int spStart = string.getSpanStart(sp);
			int spEnd = string.getSpanEnd(sp);
			char spanType = string.charAt(spStart);
			if (spanType != IMAGE_MARKER_CHAR && spanType != AUDIO_MARKER_CHAR && spanType != VIDEO_MARKER_CHAR
					&& spanType != CALENDAR_MARKER_CHAR) {
				continue;
			}

			if (spStart > prevEnd) {
				if (spStart > 0) {
					spStart--;
					string.charAt(spStart);
				}
				if (spEnd < strLen && string.charAt(spEnd) == AppUtils.NEWLINE_CHAR) {
					spEnd++;
				}
			}

			//================count counter from span type===================
			if (sp instanceof AttachmentSpan) {
				AttachmentSpan span = (AttachmentSpan) sp;
				attachmentsCounter++;
				int type = 10;
				if (spanType == AUDIO_MARKER_CHAR) {
					type = 11;
				} else if (spanType == VIDEO_MARKER_CHAR) {
					type = 12;
				} else if (spanType != IMAGE_MARKER_CHAR && spanType != CALENDAR_MARKER_CHAR) {
					Logger2.debugTagged("MessageComposer", "Invalid span tag: " + spanType);
					type = -1;
				}

				size += getAttachmentSize(type, span.uri.toString());
			}
			prevEnd = spEnd;
		}

		Logger2.debugTagged("MessageComposer", "END getSizeAttachmentsFromSpannableString" + "   " + size + " counter="
				+ attachmentsCounter);
		return size;
	}

	/**
	 * Returns a copy, so counting and sizing never touch the live text; it is null when no edit
	 * text is bound and draftText is null.
	 */
	public final SpannableStringBuilder getTextCopy() {
		CharSequence text;
		if (editText != null) {
			text = editText.getText();
		} else {
			text = draftText;
		}
		return (text != null) ? new SpannableStringBuilder(text) : null;
	}

	public final void setControlsEnabled(boolean enabled) {
		if (editText != null) {
			editText.setEnabled(enabled);
		}
		if (attachButton != null) {
			attachButton.setEnabled(enabled);
		}

		if (secondaryButton != null) {
			secondaryButton.setEnabled(enabled);
		}
	}

	/**
	 * Recipients are saved with the draft, so changing them marks the composer dirty.
	 */
	public final void updateRecipients(String newRecipients) {
		isDirty = true;
		recipients = newRecipients;
		int length = 0;
		if (editText != null) {
			length = editText.getText().length();
		}
		Logger2.debugTagged("MessageComposer", " updateSendAndReplyArrow: recipients = " + newRecipients
				+ " contentLength = " + length);
		updateSendState(length, newRecipients);
	}

	/**
	 * More than five attachments show dialog 35. Up to five with a total over 972800 show dialog
	 * 21, and anything else shows nothing. Example: a count of 3 with 1000000 bytes gives 21, and
	 * a count of 3 with 500000 bytes gives no dialog.
	 */
	public final void showAttachmentSizeDialog(long size) {
		int dialogId = 35;
		if (attachmentsCounter <= 5) {
			if (size > 972800) {
				dialogId = 21;
			} else {
				dialogId = 0;
			}
		}
		if (dialogId != 0) {
			showDialog(dialogId, null);
		}
		Logger2.debugTagged("MessageComposer", "==sendSMS After Dialog");
	}

	/**
	 * Builds an AlertDialog2 on the bound activity for the id and shows it; an unknown id shows
	 * nothing. Ids 29, 36, 37, 38, 39 and 42 read params without a null check, so callers must
	 * pass a bundle for them.
	 */
	public final void showDialog(int dialog, final Bundle params) {
		AlertDialog2 alertDialog = null;

		switch (dialog) {
		case 35:
			alertDialog = new AlertDialog2(activity, R.string.smsAttachmentsLimitAlertTitle,
					R.string.smsAttachmentsCountAlertMsg, 0, R.string.ok, 0, new AttachmentLimitListener());
			break;
		case 21:
			alertDialog = new AlertDialog2(activity, R.string.smsAttachmentsLimitAlertTitle,
					R.string.unableToAttachTheLastItemBecauseItIsTooLarge, 0, R.string.ok, 0,
					new AttachmentTooLargeListener());
			break;
		case 23:
			// The composer state holder is reset before the international-number dialog is built.
			ComposerStateHolder.getInstance().reset();
			alertDialog = new AlertDialog2(activity, R.string.internationalTitle, R.string.internationalBody, 0, R.string.ok, 0,
					new InternationalNumberListener());
			break;
		case 24:
			alertDialog = new AlertDialog2(activity, R.string.sms_error_title, R.string.sms_error_body, 0, R.string.ok,
					0, new SmsErrorListener());
			break;
		case 36:
			// Continue stores the never-ask choice, marks the thread of msg_id_key deleted and
			// converts the old draft of _id. For thread 1 it also clears the recipients and title,
			// then reloads the thread and refreshes the fragments. The activity must be a
			// ConversationSplitListScreen.
			final long threadIdFinal = params.getLong("thread_id");
			final long editedMessageIdFinal = params.getLong("_id");
			final long msgIdFinal = params.getLong("msg_id_key");
			alertDialog = new AlertDialog2(activity, R.string.draftAlreadyExistTitle, R.string.draftAlreadyExistBody,
					R.string.neverAskMeAgain, R.string.back, R.string.continueButton, new AlertDialogListener() {

						@Override
						public void onPrimaryClicked() {
						}

						@Override
						public void onSecondary2Clicked() {
						}

						@Override
						public void onSecondary1Clicked(boolean neverAskAgain) {

							MetaswitchSettings.INSTANCE.putValue(neverAskAgain, "dont_show_draft_exist_dialog_forward");

							try {
								MessageStore.instance.markThreadAsDeleted(msgIdFinal);
							} catch (UiException e) {
								Logger2.errorTagged("MessageComposer", e);
							}
							Message2 message = MessageStore.instance.getMessageById(editedMessageIdFinal);
							DraftUtils.convertOldDraftMessage(message);

							if (threadIdFinal == 1) {
								((ConversationSplitListScreen) activity).setRecipientsArray(null);
								((ConversationSplitListScreen) activity).setTitle(true);
							}

							getInstance().loadThread(threadIdFinal);
							MessageStore.instance.messagesTable.invalidateThread(threadIdFinal);
							((ConversationSplitListScreen) activity).updateFragments(true, true);

						}
					});
			break;
		case 37:
			final long msgIdFinal2 = params.getLong("msg_id_key");
			final CharSequence msgTextFinal = params.getCharSequence("msg_text_key");
			final String recipientsPhoneFinal = params.getString("msg_recipient_key");
			// Both messages are read when the dialog is built, not when Continue is pressed. A
			// voice or voice mail message is saved to thread 1 as a forward of its id, and
			// composerHost must be set for the notify call.
			final Message2 existingMessage = MessageStore.instance.getMessageById(msgIdFinal2);
			final Message2 newMessageDraft = MessageStore.instance.messagesTable.getDraftForThread(1);
			alertDialog = new AlertDialog2(activity, R.string.draftAlreadyExistTitle, R.string.draftAlreadyExistBody,
					R.string.neverAskMeAgain, R.string.back, R.string.continueButton, new AlertDialogListener() {

						@Override
						public void onPrimaryClicked() {
						}

						@Override
						public void onSecondary2Clicked() {
						}

						@Override
						public void onSecondary1Clicked(boolean neverAskAgain) {

							long msgToForwardId = -1;
							boolean isForwardedMsg = false;
							if (existingMessage != null
									&& (existingMessage.messageType == UMessage.MESSAGE_TYPE_VOICE_MESSAGE || existingMessage.messageType == UMessage.MESSAGE_TYPE_VOICE_MAIL)) {
								isForwardedMsg = true;
								msgToForwardId = existingMessage.messageId;

							}
							MetaswitchSettings.INSTANCE.putValue(neverAskAgain, "dont_show_draft_exist_dialog_forward");
							DraftUtils.saveDraft(1, msgToForwardId, msgTextFinal, recipientsPhoneFinal, isForwardedMsg);
							((ConversationSplitListScreen) activity).handleNewMessageOption(true);
							composerHost.composerInitialisedWithContent();
							try {
								MessageStore.instance.markThreadAsDeleted(newMessageDraft.messageId);
							} catch (UiException e) {
								Logger2.errorTagged("MessageComposer", e);
							}
						}
					});
			break;

		case 38:
			// Continue saves the text as a new draft in thread 1, opens the new-message option and
			// marks the thread of msg_id_key deleted.
			final long msgIdFinal3 = params.getLong("msg_id_key");
			final CharSequence msgTextFinal2 = params.getCharSequence("msg_text_key");
			final String recipientsPhoneFinal2 = params.getString("msg_phone_key");

			alertDialog = new AlertDialog2(activity, R.string.draftAlreadyExistTitle, R.string.draftAlreadyExistBody,
					R.string.neverAskMeAgain, R.string.back, R.string.continueButton, new AlertDialogListener() {

						@Override
						public void onPrimaryClicked() {
						}

						@Override
						public void onSecondary2Clicked() {
						}

						@Override
						public void onSecondary1Clicked(boolean neverAskAgain) {
							MetaswitchSettings.INSTANCE.putValue(neverAskAgain, "dont_show_draft_exist_dialog_forward");
							/*
							 * we pass -1 because the draft is a new message
							 * draft and has no id yet.
							 */
							DraftUtils.saveDraft(1, -1, msgTextFinal2, recipientsPhoneFinal2, false);
							((ConversationSplitListScreen) activity).handleNewMessageOption(true);

							try {
								MessageStore.instance.markThreadAsDeleted(msgIdFinal3);
							} catch (UiException e) {
								Logger2.errorTagged("MessageComposer", e);
							}
						}
					});
			break;

		case 40:
			ArrayList<String> fileNamesList = null;
			if (params != null) {
				fileNamesList = params.getStringArrayList("attachments_file_names");
			}
			alertDialog = new AlertDialog2(activity, R.string.file_not_supported_title,
					R.string.file_not_supported_body, 0, R.string.ok, 0, new FileNotSupportedListener());
			// The rejected file names replace the dialog's message text, formatted by
			// AttachmentNameFormatter.
			if (fileNamesList != null) {
				String[] fileNames = new String[fileNamesList.size()];
				fileNames = fileNamesList.toArray(fileNames);
				alertDialog.messageText = AttachmentNameFormatter.formatNames(fileNames);
			}
			break;

		case 39:
			Logger2.debugTagged("MessageComposer",
					"shortNumberArrayList is: " + params.getStringArrayList("attachments_file_names"));
			alertDialog = new AlertDialog2(activity, 0, R.string.unable_share_attachment_dlg_body, 0, R.string.ok, 0,
					new UnableToShareListener());
			break;

		case 29:
			// Send rebuilds the recipients without the short numbers, comparing normalized forms
			// and dropping entries that normalize to empty. If any recipients remain, sendMessage
			// runs again; otherwise the draft is saved with clearDraftIfEmpty. Example: a group of
			// one short code and one full number keeps only the full number and sends.
			final ArrayList<String> shortNumberArrayList = params.getStringArrayList("short_number");
			Logger2.debugTagged("MessageComposer", "shortNumberArrayList is: " + shortNumberArrayList);
			alertDialog = new AlertDialog2(activity, R.string.short_code_group_dlg_title,
					R.string.short_code_group_dlg_message, 0, R.string.dontSend, R.string.shortCodeSend,
					new AlertDialogListener() {

						@Override
						public void onPrimaryClicked() {
						}

						@Override
						public void onSecondary2Clicked() {
						}

						@Override
						public void onSecondary1Clicked(boolean neverAskAgain) {
							if (composerHost != null) {
								String[] allRecipientsFinal = composerHost.getRecipientsArray();
								ArrayList<String> numbers = new ArrayList<String>();
								for (int i = 0; i < allRecipientsFinal.length; i++) {
									String temp = ContactUtils.normalizePhoneNumber(allRecipientsFinal[i]);
									if (!shortNumberArrayList.contains(temp) && !temp.isEmpty()) {
										numbers.add(allRecipientsFinal[i]);
									}
								}
								String[] allRecipientsFinal2 = numbers.toArray(new String[numbers.size()]);
								composerHost.setRecipientsArray(allRecipientsFinal2);
								if (allRecipientsFinal2.length > 0) {
									MessageComposer.getInstance().sendMessage();
								} else {
									saveDraftIfNeeded(true);
								}
							}
							ComposerStateHolder.getInstance().reset();
						}
					});
			break;
		case 43:
			alertDialog = new AlertDialog2(activity, R.string.error_retreiving_file_title,
					R.string.error_retreiving_file_body, 0, R.string.ok, 0, new FileRetrievalErrorListener());
			break;
		case 41:
			alertDialog = new AlertDialog2(activity, R.string.accessibility_dlg_title,
					R.string.accessibility_dlg_composer_max_limit_msg, 0,
					R.string.accessibility_dlg_composer_max_limit_dismiss_btn, 0, new AccessibilityLimitListener());
			break;

		case 42:
			// Initialize the alert dialog
			alertDialog = new AlertDialog2(activity, R.string.dlg_911_header, R.string.dlg_911_body, 0,
					R.string.dlg_911_dismiss_btn, 0, new AlertDialogListener() {
						@Override
						public void onPrimaryClicked() {
							// moveFocus comes from sendMessage's bundle; the soft keyboard is
							// toggled whenever the button is pressed.
							if (params.getBoolean("moveFocus", false)) {
								ConversationSplitListScreen.IMessageComposerCallBacks callbacks = composerCallbacks;
								if (callbacks != null) {
									callbacks.messageSentTo911();
								}
							}

							((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
									.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
						}

						@Override
						public void onSecondary2Clicked() {
						}

						@Override
						public void onSecondary1Clicked(boolean neverAskAgain) {
						}
					});

			// The soft keyboard is kept hidden while the 911 dialog window is showing.
			alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			break;

		default:
			break;
		}

		if (alertDialog != null) {
			alertDialog.show();
		}

	}

	public final void refreshSendState() {
		int length = 0;
		if (editText != null) {
			length = editText.getText().length();
		}
		Logger2.debugTagged("MessageComposer", " updateSendAndReplyArrow contentLength = " + length);
		refreshSendStateForLength(length);
	}

	public final void refreshSendStateForLength(int length) {
		Logger2.debugTagged("MessageComposer", " updateSendAndReplyArrow contentLength = " + length);
		updateSendState(length, recipients);
	}

	/**
	 * Send and the reply arrow are enabled only when there are recipients and the length is not 0.
	 * Example: null recipients with length 10 disable both. The scroll view is resized on every
	 * call.
	 */
	public final void updateSendState(int length, String recipientsPhones) {

		Logger2.debugTagged("MessageComposer", " updateSendAndReplyArrow: contentLength" + length + " recipients = "
				+ recipientsPhones);
		boolean enabled = !TextUtils.isEmpty(recipientsPhones) && (length != 0);
		setSendButtonEnabled(enabled);
		if (replyArrow != null)
			replyArrow.setEnabled(enabled);

		if (scrollView != null) {
			scrollSizeHandler.sendEmptyMessage(ScrollSizeHandler.ACTION_MAX_SIZE);
		}

	}

	/**
	 * Focusability follows the enabled state, so focus navigation skips a disabled send button.
	 */
	public final void setSendButtonEnabled(boolean enabled) {
		Logger2.debugTagged("MessageComposer", " updateSendButton: enabled = " + enabled);

		if (sendButton != null) {
			sendButton.setEnabled(enabled);
			sendButton.setFocusable(enabled);
		}
	}

	/**
	 * Thread 1 with recipients counts as content even when the text is empty. Otherwise any
	 * attachment span or any text counts, and no bound edit text means no content.
	 */
	public final boolean hasDraftContent() {
		if (1 == threadId && !TextUtils.isEmpty(recipients)) {
			return true;
		}
		if (editText == null) {
			return false;
		}
		Editable text = editText.getText();
		if (text != null) {
			Object[] spans = text.getSpans(0, text.length(), AttachmentSpan.class);
			if (spans != null && spans.length > 0) {
				return true;
			}

		}
		return !TextUtils.isEmpty(text);
	}

	/**
	 * Fades the panel in over 80 ms and disables the attach button while the text is at the limit;
	 * with accessibility on, dialog 41 announces the limit.
	 */
	public final void showAttachmentPanel() {
		if (!attachmentPanelShown && (attachmentPanel != null)) {
			attachmentPanelShown = true;
			attachmentPanel.setVisibility(View.VISIBLE);
			Animation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setInterpolator(new DecelerateInterpolator());
			animation.setDuration(80L);
			attachmentPanel.setAnimation(animation);
			if (attachButton != null) {
				attachButton.setEnabled(false);
			}
			if (AccessibilityUtils.isAccessibilityActivated()) {
				showDialog(41, null);
			}
		}

	}

	/**
	 * Requires a bound panel. The optional fade-out takes 200 ms, and the attach button is enabled
	 * again.
	 */
	public final void hideAttachmentPanel(boolean animated) {
		if (animated) {
			Animation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setDuration(200L);
			attachmentPanel.setAnimation(animation);
		}
		attachmentPanel.setVisibility(View.GONE);
		attachmentPanelShown = false;
		if (attachButton != null) {
			attachButton.setEnabled(true);
		}
	}

	/**
	 * The coefficient resource is divided by 10 until it is at most 1: 85 gives 0.85, 7 gives 0.7,
	 * and 100 gives 1.0. The inner width of the edit text is scaled by it, and a result below 150
	 * is replaced by the default resource. Requires a bound edit text.
	 */
	public final int getMaxTextWidth() {
		double percent = EncoreApplication.appContext.getResources()
				.getInteger(R.integer.composer_panel_coefficient);

		do {
			percent = percent / 10;
		} while (percent > 1);

		Logger2.verbose("MessageComposer", " compose coefficient  = " + percent);

		int textMaxWidth = editText.getWidth() - editText.getPaddingLeft() - editText.getPaddingRight();

		Logger2.verbose("MessageComposer", "textMaxWidth orig " + textMaxWidth);

		textMaxWidth = (int) (textMaxWidth * percent);

		if (textMaxWidth < 150) {
			textMaxWidth = EncoreApplication.appContext.getResources()
					.getInteger(R.integer.composer_default_max_text_size);
		}
		Logger2.verbose("MessageComposer", "textMaxWidth " + textMaxWidth);

		return textMaxWidth;
	}

	/*
	 * Filters the given attachment uris (mimeContent - mime type of the
	 * content, urlMultipleContent - uris of the content) and links the rest.
	 */
	public final void handleMultipleAttachments(String mimeContent, ArrayList urlMultipleContent) { //NOSONAR

		Logger2.debugTagged("MessageComposer", "handleMultipleAttachment ");

		/* filter out all of attachments which aren't supported */
		if (!urlMultipleContent.isEmpty()) {
			for (Iterator iter = urlMultipleContent.iterator(); iter.hasNext();) {
				Uri item = (Uri) iter.next();
				int contentType = getContentType(item);
				//Remove unsupported format from list
				if (contentType == -1) {
					iter.remove();
				}
			}
		}

		/* update the attachments counter */
		updateAttachmentCounter(getTextCopy());

		/* filter out all of attachments which exceed the limitations */
		if (!urlMultipleContent.isEmpty()) {
			for (Iterator iter = urlMultipleContent.iterator(); iter.hasNext();) {
				Uri item = (Uri) iter.next();
				int contentType = getContentType(item);
				int size = (int) getAttachmentSize(contentType, item.toString());
				boolean sizeOk = isAttachmentSizeOk(contentType, size);
				//Remove attachment with unsupported size
				if (!sizeOk) {
					iter.remove();
				}
			}
		}

		Logger2.debugTagged("MessageComposer", "handleMultipleAttachment " + urlMultipleContent.size());
		Logger2.debugTagged("MessageComposer", "setTypeMessageForMultiple " + urlMultipleContent.size());
		linkAttachments(mimeContent, urlMultipleContent);
	}

	/**
	 * Requires a bound activity; without one nothing is added and true is returned. Each uri needs
	 * a file name, otherwise dialog 43 shows and false is returned. The first supported item that
	 * cannot be added stops the loop, and it fails the call only when it is the first item.
	 * Unsupported names then show dialog 40 and return true before any failed names are reported
	 * through dialog 39.
	 */
	public final boolean linkAttachments(String mimeType, ArrayList urls) { //NOSONAR
		ArrayList<String> failedFileNamesList = new ArrayList<String>();
		ArrayList<String> unsupportedFileNamesList = new ArrayList<String>();
		pendingAttachmentUris = new ArrayList<Uri>();
		boolean result = true;

		if (urls != null && activity != null) {
			int attachmentNumber = 0;

			// Verify supported media types & check size limitations
			String currentMimeType = mimeType;
			// currentMimeType, once filled from a uri, carries over to the later uris in the same
			// call.
			while (attachmentNumber < urls.size()) {
				Uri uri = (Uri) urls.get(attachmentNumber);

				int contentType = getContentType(uri);
				String fileName = getFileName(activity, uri);

				if (TextUtils.isEmpty(fileName)) {
					showDialog(43, null);
					return false;

				}
				StringBuilder fileNameBuilder = new StringBuilder(fileName);

				// fall back to the given mime type
				if (contentType == -1) {
					contentType = contentTypeFromMime(currentMimeType);
				}

				if (TextUtils.isEmpty(currentMimeType)) {
					currentMimeType = getMimeType(uri);
				}

				// File name without suffix: derive it from the mime type
				String extension = null;
				// A name without a suffix gets one from mimeToSuffix, so "photo" with a mapped
				// type becomes "photo." plus that suffix. With no mapping or no type, and likewise
				// with a suffix that maps to no type, the item is marked unsupported.
				if (fileNameBuilder.lastIndexOf(".") > -1) {
					extension = fileNameBuilder.substring((fileNameBuilder.lastIndexOf(".") + 1));
				}
				if (extension == null) {
					if (currentMimeType != null) {
						String ext = MetaswitchSettings.mimeToSuffix.get(currentMimeType.toLowerCase());
						if (!TextUtils.isEmpty(ext)) {
							fileNameBuilder.append(".");
							fileNameBuilder.append(ext);
						} else {
							contentType = -1;
						}
					} else {
						contentType = -1;
					}
				} else if (MetaswitchSettings.convertSuffixToMimeType(extension, currentMimeType) == null) {
					contentType = -1;
				}

				//Verify attachment media type 
				if (contentType != -1) {
					// attachmentNumber counts every uri handled so far, unsupported ones included.
					// Example: with seven uris, the sixth shows dialog 35 and returns true, so the
					// sixth and seventh are never added.
					int MAX_ATTACHMENTS_COUNT_TO_HANDLE = 5; //Counter that contains max attachments to handle
					if (attachmentNumber == MAX_ATTACHMENTS_COUNT_TO_HANDLE) {
						showDialog(35, null);
						return true;
					}
					boolean isAttachmentAdded = false;
					if (uri != null) {
						String attachmentURI = uri.toString();

						//Verify attachment size
						if (contentType == 13) {
							isAttachmentAdded = true;
						} else {
							long size = getAttachmentSize(contentType, attachmentURI);//check attachment for size limitations
							// A size of 0, which getAttachmentSize returns for unknown, unreadable
							// or oversized files, leaves the item unadded.
							if (size != 0) {
								CharSequence body = editText != null ? editText.getText() : draftText;
								long mmsInsertSizeWithAttachment = size
										+ getSizeOfAttachments(new SpannableStringBuilder(body));
								Logger2.debugTagged("MessageComposer", "==All attachments accSize==" + mmsInsertSizeWithAttachment);
								if (isAttachmentSizeExceeded(mmsInsertSizeWithAttachment)) {
									showAttachmentSizeDialog(mmsInsertSizeWithAttachment);
								} else {
									isAttachmentAdded = true;
								}
							}
						}
					}

					// stop at the first attachment that can't be added; failing on the first one fails the call
					if (!isAttachmentAdded) {
						if (attachmentNumber == 0) {
							result = false;
						}
						break;
					}

					String spanFileName;
					if (TextUtils.isEmpty(fileNameBuilder)) {
						spanFileName = uri.getLastPathSegment();
					} else {
						spanFileName = fileNameBuilder.toString();
					}

					// Add span for media type
					boolean spanAdded = linkPicture(uri, spanFileName, contentType, currentMimeType);

					// If cannot add span, add to failed list
					if (!spanAdded) {
						failedFileNamesList.add(fileNameBuilder.toString());
					} else {
						pendingAttachmentUris.add(uri);
					}
				} else {
					unsupportedFileNamesList.add(fileNameBuilder.toString());
				}
				attachmentNumber++;
			}
		}

		// Notify if there are any unsupported files
		if (unsupportedFileNamesList.size() > 0) {
			Bundle bundle = new Bundle(1);
			bundle.putStringArrayList("attachments_file_names", unsupportedFileNamesList);
			showDialog(40, bundle);
			return true;
		}

		// Notify if there are any files which could not be attached
		if (failedFileNamesList.size() > 0) {
			Bundle bundle = new Bundle(1);
			bundle.putStringArrayList("attachments_file_names", failedFileNamesList);
			showDialog(39, bundle);
		}

		return result;

	}

	/**
	 * A content uri must yield at least one byte within a 255-byte read before its span is
	 * inserted; an empty or unreadable stream returns false. The marker goes at the caret,
	 * starting on a fresh line and followed by a newline. Example: "hi" with the caret at 2
	 * becomes "hi", newline, marker, newline, with the caret at 5.
	 */
	private boolean linkPicture(Uri uri, String fileName, int contentType, String mimeType) { //NOSONAR

		Logger2.verbose("MessageComposer", "linkPicture");

		boolean inserted = false;

		// make sure content URIs are readable before adding them
		if (AppUtils.isContentUri(uri)) {
			InputStream input = null;
			try {
				input = activity.getContentResolver().openInputStream(uri);
				byte[] buffer = new byte[255];
				if (input.read(buffer) < 0) {
					Logger2.warn("MessageComposer",
							"Unable to read from the input stream of the attachment, it's length is less than 0. URI: "
									+ uri.toString() + ", File name: " + fileName);
					return inserted;
				}
			} catch (IOException ex) {
				Logger2.errorTagged("MessageComposer", "Could not read input stream for the span URI: "
						+ uri.toString() + ", File name: " + fileName + ": ", ex);
				return inserted;
			} catch (Exception ex) {
				Logger2.errorTagged("MessageComposer", ex);

				return inserted;
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException exception) {
						Logger2.errorTagged("MessageComposer", exception);
					}
				}
			}
		}

		Editable text = editText.getText();
		int len = text.length();
		int pos = Selection.getSelectionEnd(text);
		if (pos < 0)
			pos = len;

		String marker;

		AttachmentSpan attSp;
		switch (contentType) {
		case 10:
			marker = IMAGE_MARKER;
			attSp = new ImageAttachmentSpan(activity, uri, fileName, editText.getPaint(),
					(TextUtils.isEmpty(mimeType) ? "image/*" : mimeType));
			break;
		case 12:
			marker = VIDEO_MARKER;
			attSp = new VideoAttachmentSpan(activity, uri, fileName, editText.getPaint(),
					(TextUtils.isEmpty(mimeType) ? "video/*" : mimeType));
			break;
		case 11:
			marker = AUDIO_MARKER;
			attSp = new AudioAttachmentSpan(activity, uri, fileName, getMaxTextWidth(),
					(TextUtils.isEmpty(mimeType) ? "audio/*" : mimeType));
			break;
		case 14:
			marker = CALENDAR_MARKER;
			attSp = new VcalAttachmentSpan(activity, uri, fileName, getMaxTextWidth(), (TextUtils.isEmpty(mimeType) ? ""
					: mimeType));
			break;
		case 15:
			marker = CONTACT_MARKER;
			attSp = new VcardAttachmentSpan(activity, uri, fileName, getMaxTextWidth(), (TextUtils.isEmpty(mimeType) ? ""
					: mimeType));
			break;
		default:
			Logger2.warn("MessageComposer", "Unrecognized media type");
			marker = " ";
			attSp = null;
			break;
		}

		String ext = fileName.substring((fileName.lastIndexOf('.') + 1));
		// Prepare previews for everything but gifs
		if (attSp != null && !ext.toLowerCase(Locale.US).contains("gif")) {
			attSp.prepare();
		}

		SpannableStringBuilder msg = new SpannableStringBuilder();
		if (pos > 0) {
			char prevCh = text.charAt(pos - 1);
			if (prevCh != AppUtils.NEWLINE_CHAR) {
				// If a newline already follows the caret, the insert moves past it instead of
				// adding another newline before the marker.
				if (pos < len && text.charAt(pos) == AppUtils.NEWLINE_CHAR) {
					pos++;
				} else {
					msg.append(AppUtils.NEWLINE);
				}
			}
		}

		int start = msg.length();
		msg.append(marker);
		msg.setSpan(attSp, start, start + marker.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		msg.append(AppUtils.NEWLINE);

		try {
			text.insert(pos, msg);
			editText.setSelection(pos + msg.length());
			if (scrollSizeHandler != null) {
				scrollSizeHandler.sendEmptyMessage(ScrollSizeHandler.ACTION_SCROLL_TO_POS);
			}
			inserted = true;
		} catch (Exception ex) {
			Logger2.errorTagged("MessageComposer", ex);
			inserted = false;
		}

		return inserted;
	}

	/**
	 * The thread id is cast to int for the draft lookup.
	 */
	public final void loadThread(long threadId) {
		loadThreadDraft(threadId, MessageStore.instance.messagesTable.getDraftForThread((int) threadId));
	}

	/**
	 * Opens the thread in the composer with its draft, already read (null for none).
	 */
	public final void loadThreadDraft(long threadId, Message2 draft) {
		this.threadId = threadId;
		clearComposer();
		setControlsEnabled(true);
		if (editText != null && editText.getText().length() - 1 < 2048) {
			hideAttachmentPanel(false);
		}
		if (draft != null) {
			int messageType = draft.messageType;
			if (messageType != UMessage.MESSAGE_TYPE_VOICE_MESSAGE && messageType != UMessage.MESSAGE_TYPE_VOICE_MAIL) {
				loadDraft(draft.messageId, draft.text, false);
				ComposerStateHolder.getInstance();
				EditText et = this.editText;
				if (et != null) {
					et.requestFocus();
					et.postDelayed(new ShowKeyboardRunnable(et), 200L);
				}
			} else {
				loadDraft(draft.messageId, draft.text, true);
				setControlsEnabled(false);
			}
			if (scrollSizeHandler != null) {
				scrollSizeHandler.sendEmptyMessage(ScrollSizeHandler.ACTION_RESTORE_SIZE);
			}
			updateAttachmentCounter(getTextCopy());
		}
		refreshSendState();
		if (scrollSizeHandler != null) {
			scrollSizeHandler.sendEmptyMessage(ScrollSizeHandler.ACTION_RESTORE_SIZE);
		}
	}

	/**
	 * Sets messageId and readOnly, then fills the edit text. Drafts with attachments are rebuilt
	 * from their stored attachments, plain text gets smiley spans, and no text leaves the composer
	 * empty.
	 */
	public final void loadDraft(long draftId, String text, boolean isForwardHeader) {
		messageId = draftId;
		readOnly = isForwardHeader;

		Message2 msg = MessageStore.instance.getMessageById(draftId);
		int maxWidth;

		Attachment[] atts = MessageStore.instance.getAttachmentsByMessageId(draftId);

		if (null != atts) {
			for (Attachment a : atts) {
				Logger2.debugTagged("MessageComposer", "initDraftEditor() fileName: " + a.fileName + " mediaUri: "
						+ a.mediaId);
			}
		}

		try {
			// The try keeps an unbound button from stopping the load; the exception is only
			// logged.
			attachButton.setEnabled(!isForwardHeader);
			secondaryButton.setEnabled(!isForwardHeader);
		} catch (Exception ex) {
			Logger2.errorTagged("MessageComposer", "initDraftEditor", ex);
		}

		if (atts != null && atts.length != 0) {
			if (atts.length > 0 && editText != null) {
				maxWidth = getMaxTextWidth();
				draftText = new SpannableStringBuilder();

				if (!DraftUtils.isVoiceOrForwardVoice(draftId)) {
					((SpannableStringBuilder) draftText).append(SpansUtils.buildSmilSpannable(
									EncoreApplication.instance.currentActivity, draftId,
									atts, maxWidth, editText.getPaint()));
				} else {
					// For a voice or forwarded voice draft, a control line is built from an
					// image-span tag, a newline, the stored message text, a newline and the hint
					// in the hint color, and it is written to the edit text with the controls
					// disabled.
					String voiceMessageText = msg.text; //NOSONAR

					/* format and add control elements for body */
					String voiceMsgTag = "\ueff9";
					SpannableStringBuilder controlStr = new SpannableStringBuilder(voiceMsgTag);
					ImageSpan imgSpan = new ImageSpan(EncoreApplication.appContext,
							R.drawable.insert_audio_select,
							ImageSpan.ALIGN_BOTTOM);
					controlStr.setSpan(imgSpan, 0, voiceMsgTag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					/* insert voice control element */
					controlStr.append(AppUtils.NEWLINE);

					/* append body to control element */
					controlStr.append(voiceMessageText);
					controlStr.append(AppUtils.NEWLINE);

					/* add the hint telling the user to press the edit text in order to type */
					int start = controlStr.length();
					String hint = EncoreApplication.appContext.getString(R.string.forwardVoiceMsgHint);
					controlStr.append(hint);
					int hintColor = EncoreApplication.appContext.getResources().getColor(R.color.hint);
					ForegroundColorSpan hintColorSpan = new ForegroundColorSpan(hintColor);
					controlStr.setSpan(hintColorSpan, start, controlStr.length(), 0);
					editText.setText(controlStr);
					setControlsEnabled(false);
				}

				if (draftText != null) {
					int dlen = draftText.length();
					if ((dlen > 2048)) {
						int len = dlen;
						// Trailing markers and newlines are left out of len, so the cut at 2047
						// keeps that trailing run. Example: 2100 characters ending in a marker and
						// a newline give len 2098, and deleting from 2047 to 2098 leaves 2049.
						boolean isSpanPos = (DraftUtils.isSpanMarkerAt(len - 1, draftText) 
								|| (draftText.toString().charAt(len - 1) == AppUtils.NEWLINE_CHAR));
						while (isSpanPos) {
							len--;
							isSpanPos = (DraftUtils.isSpanMarkerAt(len - 1, draftText)
									|| (draftText.toString().charAt(len - 1) == AppUtils.NEWLINE_CHAR));
						}

						if (len > 2048) {
							((SpannableStringBuilder) draftText).delete(2047, len);
							dlen = draftText.length();
						}
					}

					// A text under the limit that ends in a marker gets a newline appended, so the
					// caret starts on a fresh line.
					if (dlen < 2048 && DraftUtils.isSpanMarkerAt(dlen - 1, draftText)) {
						((SpannableStringBuilder) draftText).append(AppUtils.NEWLINE);
						dlen++;
					}
					editText.setText(draftText);
					editText.setSelection(dlen);
				}
			}
		} else if (text != null) {
			SmileyUtils smileys = SmileyUtils.getInstance(EncoreApplication.appContext);
			CharSequence spannable = smileys.buildSmileySpannable(EncoreApplication.appContext, text, 0,
					smileys.getIconMap(3));
			draftText = new SpannableStringBuilder(spannable);
			int len = draftText.length();
			// Example: a 2100-character text draft is cut to its first 2047 characters.
			if (len > 2048) {
				((SpannableStringBuilder) draftText).delete(2047, len);
			}
			if (editText != null) {
				editText.setText(draftText);
				editText.setSelection(draftText.length());
			}
		} else {
			draftText = "";
			if (editText != null) {
				editText.setText("");
			}
		}
	}

	/**
	 * Binds the composer to the given views.
	 */
	public final void initialize(Activity activity, EditText editText, NonFocusingScrollView scrollView, View sendButton,
			View attachmentArea, View addAttachmentButton, View secondaryAttachmentButton, View replyButton) { //NOSONAR
		this.resetViews();
		this.activity = activity;
		this.editText = editText;
		this.scrollView = scrollView;
		this.sendButton = sendButton;
		this.replyArrow = replyButton;
		this.attachmentPanel = attachmentArea;
		this.attachButton = addAttachmentButton;
		this.secondaryButton = secondaryAttachmentButton;

		// retrieve the default max height from configuration
		int defaultMaxHeight = (int) EncoreApplication.appContext.getResources()
				.getDimension(R.dimen.max_composer_height);

		// The state holder is given the same edit text the composer now uses.
		ComposerStateHolder.getInstance().editText = this.editText;
		if (this.editText != null) {
			this.editText.addTextChangedListener(textWatcher);
			MaxLengthInputFilter lengthFilter = new MaxLengthInputFilter();
			lengthFilter.limitListener = new InputLimitListener(this, this.editText);
			this.editText.setFilters(new InputFilter[] { lengthFilter });
		}
		if (this.sendButton != null) {
			this.sendButton.setOnClickListener(sendClickListener);
		}
		if (this.attachmentPanel != null) {
			this.attachmentPanel.setVisibility(View.GONE);
		}

		// The resize handler exists only for a ScrollView paired with a SizeChangedEditText, whose
		// size changes are passed to ComposerSizeChangedListener.
		if (this.scrollView != null && this.scrollView instanceof ScrollView) {
			if (this.editText != null && this.editText instanceof SizeChangedEditText) {
				this.scrollSizeHandler = new ScrollSizeHandler((ScrollView) this.scrollView, this.editText,
						defaultMaxHeight);
				((SizeChangedEditText) this.editText).setOnSizeChangedListener(new ComposerSizeChangedListener(this));
			}
		}
		this.attachmentPanelShown = false;

		this.attachButton.setOnClickListener(new AttachButtonClickListener(this));
		this.secondaryButton.setOnClickListener(new SecondaryButtonClickListener(this));

		if (this.editText != null) {
			if (this.editText.length() == 2048) {
				this.showAttachmentPanel();
			}
			this.editText.setOnDragListener(new ComposerDragListener());
		}

	}

	public final boolean isAttachmentSizeExceededForTotal(long size) {
		return isAttachmentSizeExceeded(size);
	}

}
