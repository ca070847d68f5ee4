/*
 * Binds conversation list rows asynchronously. For each row it builds a task holding the row's
 * views and conversation and tags the info view with the conversation id. The task then either
 * runs on the serial executor or, while the list is flinging, blanks the views and waits in a
 * queue until resume(). The background step builds the snippet, classifies the last message's
 * attachments by MIME type, and looks up the avatar photo and spam flag. The UI step rechecks the
 * tag so recycled rows are not overwritten, applies icon, counter and avatar, and starts a second
 * task that fetches contact names and fills the snippet and search highlighting. The search fields
 * are instance state overwritten by each bind and read when that second task finishes.
 */
package com.att.ui.utils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.utils.PermissionUtils;
import com.att.encore.EncoreApplication;
import com.att.encore.R;
import com.att.encore.views.Avatar;
import com.att.encore.views.NamesView;
import com.att.ui.data.Attachment;
import com.att.ui.data.Conversation;
import com.att.ui.model.ContactsCacheStorage;
import com.att.ui.model.ContactsCacheStorage.ConversationContactsCacheItem;
import com.att.ui.model.ContactsManager;
import com.att.uinbox.db.MBox;
import com.att.uinbox.db.UMessage;

import java.util.Stack;
import java.util.regex.Pattern;

public class ConversationItemLoader {
	public final static String TAG = "ConversationItemLoader";
	
	// Maximum number of emoticons rendered in a conversation list snippet
	public static final int MAX_DISPLAYED_EMOTICONS = 400;

	
	/**
	 * Shared by all instances; each constructor call overwrites it from the search_term_highlight
	 * color resource.
	 */
	private static int highlightSearchTermColor;
	/**
	 * Resolver from the application context, used only for the avatar photo lookup.
	 */
	private final ContentResolver mResolver;

	public static int getHighlightSearchTermColor() {
		return highlightSearchTermColor;
	}

	public static void setHighlightSearchTermColor(int highlightSearchTermColor) {
		ConversationItemLoader.highlightSearchTermColor = highlightSearchTermColor;
	}

	/**
	 * Results computed off the UI thread by loadContactFromDatabase and applied by
	 * DisplayNameCreatorTask.onPostExecute.
	 */
	private static class ContactHolder {
		Bitmap avatarBitmap;
		String snippet;
		long lastMessageId;
		int attachmentType;
		int attachmentCount;
	}

	/**
	 * One row's views and conversation carried through a task; dataHolder stays null until the
	 * background load fills it.
	 */
	private static class PendingRequestsHolder {
		Avatar avatarView;
		TextView info;
		NamesView sender_txt;
		TextView attachmentCounter;
		ImageView iconView;
		Conversation conversation;
		ContactHolder dataHolder;

		/**
		 * Blanks a row before its data arrives, so a recycled view does not keep showing the
		 * previous conversation's name, icons, avatar or snippet.
		 */
		public void initialize() {
			sender_txt.setVisibility(View.INVISIBLE);
			attachmentCounter.setVisibility(View.INVISIBLE);
			iconView.setVisibility(View.INVISIBLE);
			avatarView.setAvatarImage((Bitmap) null);
			avatarView.setGroup(false);
			info.setText(""); // TODO Check if this reserves
			// height for TextView
		}
	}

	/**
	 * Queue of deferred tasks, with search overridden to find a task by conversation id.
	 */
	private static class NameCreatorTask extends Stack<DisplayNameCreatorTask> {

		private static final long serialVersionUID = 1L;

		public NameCreatorTask() {
			super();
		}

		@Override
		public synchronized int search(Object object) {
			// Unlike the inherited Stack.search, which returns a 1-based distance from the top,
			// this returns the 0-based index from the bottom, which is what remove(int) in
			// removeViewFromPendingRequests needs. It returns -1 when no task matches, and the
			// argument must be a Long.
			int res = -1;

			for (int i = 0, count = size(); i < count; i++) {
				DisplayNameCreatorTask foundNamesLoaderTask = get(i);
				long convId = foundNamesLoaderTask.getPendingRequest().conversation.conversationId;
				if (convId == (Long) object) {
					res = i;
					break;
				}
			}
			return res;
		}
	}

	/**
	 * Used for strings, configuration and smiley parsing.
	 */
	private Context context;
	
	//Task queue
	private Stack<DisplayNameCreatorTask> loadDisplNameStuck = new NameCreatorTask();

	/**
	 * Singleton cache queried both for the snippet's sender name and for the names shown in the
	 * row.
	 */
	private ContactsCacheStorage contactsCache;
	
	//Search
	private Pattern searchTermPattern;
	/**
	 * Overwritten on every loadDisplayNameAndAvatar call; the snippet task reads whatever value is
	 * current when it finishes.
	 */
	private String userInputSearchTermPattern;
	
	public ConversationItemLoader(Context context) {
		this.context = context;
		this.contactsCache = ContactsCacheStorage.getInstance();

		setHighlightSearchTermColor(context.getResources().getColor(R.color.search_term_highlight));
		mResolver = EncoreApplication.getContext().getContentResolver();
	}

	public void loadDisplayNameAndAvatar(
			Avatar avatarView, 
			TextView info,
			NamesView sender_txt, 
			ImageView iconView, 
			TextView attachment_count,
			Conversation conv,
			String userInputSearchTermPattern,
			Pattern searchTermPattern, 
			int scrollingState) 
	{
		// Stored before the task starts so the later snippet task highlights with these values.
		this.searchTermPattern = searchTermPattern;
		this.userInputSearchTermPattern = userInputSearchTermPattern;
		
		DisplayNameCreatorTask displayNameCreatorTask = createContactTask(avatarView, info, sender_txt, iconView, attachment_count, conv);

		// While flinging, the row is blanked and its task deferred. resume() later runs deferred
		// tasks in LIFO order, so the most recently bound rows load first.
		if (scrollingState == OnScrollListener.SCROLL_STATE_FLING) {
			displayNameCreatorTask.getPendingRequest().initialize();
			loadDisplNameStuck.push(displayNameCreatorTask);
		}
		else if (scrollingState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollingState == -1
				|| scrollingState == OnScrollListener.SCROLL_STATE_IDLE) {
			// The -1 state skips blanking, so the row keeps its current content until new data
			// arrives. Any other scroll state value creates the task but neither runs nor queues
			// it.
			if(scrollingState != -1)
				displayNameCreatorTask.getPendingRequest().initialize();

			// With the serial executor, bound rows load one at a time in bind order.
			displayNameCreatorTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, displayNameCreatorTask.getPendingRequest());
		}
	}
	
	public DisplayNameCreatorTask createContactTask (		
			Avatar avatarView, 
			TextView info, 
			NamesView sender_txt, 
			ImageView iconView, 
			TextView attachment_count, 
			Conversation conv) {
		
		PendingRequestsHolder pendingRequest = new PendingRequestsHolder();
		pendingRequest.conversation = conv;
		pendingRequest.avatarView = avatarView;
		pendingRequest.info = info;
		pendingRequest.sender_txt = sender_txt;
		pendingRequest.iconView = iconView;
		pendingRequest.attachmentCounter = attachment_count;
		
		DisplayNameCreatorTask displayNameCreatorTask = new DisplayNameCreatorTask(pendingRequest);
		
		// The tag records the row's current owner and each later bind of this view replaces it.
		// Both task steps compare it with their own conversation id to detect recycling.
		pendingRequest.info.setTag(com.android.phone.R.style.entry_layout, conv.conversationId);
		return displayNameCreatorTask;
	}
	
	/**
	 * AsyncTask for loading from database
	 */
	class DisplayNameCreatorTask extends AsyncTask<PendingRequestsHolder, Void, PendingRequestsHolder> {
		PendingRequestsHolder pendingRequestsHolder = null;
		boolean isSpamMsg = false;
		
		public DisplayNameCreatorTask(PendingRequestsHolder pendingRequestsHolder) {
			this.pendingRequestsHolder = pendingRequestsHolder;
		}
		
		@Override
		protected PendingRequestsHolder doInBackground(PendingRequestsHolder... params) {
			PendingRequestsHolder pendingRequestsHolder = params[0];
			Long id = (Long) pendingRequestsHolder.info.getTag(com.android.phone.R.style.entry_layout);
			
			// The view was rebound before this task ran, so loading is skipped and onPostExecute
			// receives null.
			if (id != pendingRequestsHolder.conversation.conversationId) {
				return null;
			}
			
			PendingRequestsHolder result = loadContactFromDatabase(pendingRequestsHolder);
			
			// dataHolder has just been set by loadContactFromDatabase; the spam flag read here
			// lets onPostExecute prefix the snippet.
			UMessage msg = MBox.getInstance().getMessageByMessageId(pendingRequestsHolder.dataHolder.lastMessageId);
			if (msg != null) {
				isSpamMsg = msg.isSpam();
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(PendingRequestsHolder pendingRequestsHolder) {
			if (pendingRequestsHolder == null) {
				return;
			}
			
			Long id = (Long) pendingRequestsHolder.info.getTag(com.android.phone.R.style.entry_layout);
			
			// The view may have been recycled for another conversation meanwhile
			if (id == pendingRequestsHolder.conversation.conversationId) {
			  pendingRequestsHolder.sender_txt.setVisibility(View.VISIBLE);
			  
			  String snip = pendingRequestsHolder.dataHolder.snippet;
			  if(isSpamMsg){
			    // The reported_as_spam string is parsed as HTML and flattened to plain text before
			    // prefixing; dataHolder.snippet keeps the unprefixed text.
			    snip = Html.fromHtml(EncoreApplication.getContext().getResources().getString(com.att.android.tablet.attmessages.R.string.reported_as_spam)).toString() + pendingRequestsHolder.dataHolder.snippet;
			  }

			  populateSnippet(pendingRequestsHolder, snip);
			  // Without attachments, icon and counter keep their current state except for msgType
			  // 101, which hides both.
			  if (pendingRequestsHolder.conversation.mHasAttachment == true) {
			    setIcon(pendingRequestsHolder.dataHolder.attachmentType,
			        pendingRequestsHolder.dataHolder.attachmentCount, pendingRequestsHolder.iconView);
			    setCounter(pendingRequestsHolder.dataHolder.attachmentCount,
			        pendingRequestsHolder.attachmentCounter);
			  } else if (pendingRequestsHolder.conversation.msgType == 101) {
			    pendingRequestsHolder.iconView.setVisibility(View.INVISIBLE);
			    pendingRequestsHolder.attachmentCounter.setVisibility(View.INVISIBLE);
			  }
			  pendingRequestsHolder.avatarView
			      .setAvatarImage(pendingRequestsHolder.dataHolder.avatarBitmap);
			}
		}
		
		public PendingRequestsHolder getPendingRequest() {
			return pendingRequestsHolder;
		}
	}

	/**
	 * Builds the preview text from the cached sender name and conversation.mSnippet, returning an
	 * empty string for a null conversation or an unknown msgType. Example: msgType 102, subtype
	 * 201, three recipients, sender first name "Ana" and mSnippet "hi" give the decorated form of
	 * "Ana" followed by ": hi".
	 */
	private String getConversationFullSnippet(Conversation conv) {
		String snippet = "";

		if (conv != null ) {
			ConversationContactsCacheItem ContactsCacheStorage = contactsCache.getContacts(ContactsManager.getInstance(), EncoreApplication.getContext(), conv.conversationId, conv.mLastMsgid, conv.mSender, conv.recipients,conv.mSubType);
			String senderFirstNameStr = "";
			
			if (   ContactsCacheStorage != null
					&& ContactsCacheStorage.getSender() != null)
				senderFirstNameStr = ContactsCacheStorage.getSender().getFirstName();

			switch (conv.msgType) {
			case 101:
			case 102:
			case 106:
			case 107:
			case 111:
			case 112: {
				// The sender prefix is added only for subtype 201 with more than one recipient.
				// Subtype 210 starts with the no_messages string, and any stored snippet is
				// appended after it.
				if(conv.mSubType == 201 && conv.recipients.size() > 1 && senderFirstNameStr != null)
					snippet = Utils.getDecotaredName(senderFirstNameStr)+": ";
				else if(conv.mSubType == 210)
					snippet = context.getString(com.att.android.tablet.attmessages.R.string.no_messages);

				if(conv.mSnippet != null && conv.mSnippet.length() > 0 )
					snippet += conv.mSnippet;
				break;
			}
				
			// Same prefix rule but with the raw first name. An empty mSnippet falls back to the
			// voicemail string for 100 and the voice text string for 105.
			case 100:
			case 105:
				if(conv.mSubType == 201 && conv.recipients.size() > 1 && senderFirstNameStr != null)
					snippet = senderFirstNameStr+": ";
				
				if(conv.mSnippet != null && conv.mSnippet.length() > 0 )
					snippet += conv.mSnippet;
				else if(100 == conv.msgType)
					snippet += context.getString(com.att.android.tablet.attmessages.R.string.message_snippet_voicemail);
				else
					snippet += context.getString(com.att.android.tablet.attmessages.R.string.message_snippet_voicemtext);
				break;
				
			default:
				Log.e(TAG, "getConversationFullSnippet - unrecognise message type");
				break;
			}
		}
		else {
			Log.e(TAG, "getConversationFullSnippet - conversation is null!");
		}

		return snippet;

	}
		
	/**
	 * Runs on the background thread and does all database and contact lookups for one row. It
	 * stores them in a new ContactHolder on the same holder and returns that holder; null input
	 * gives null.
	 */
	private PendingRequestsHolder loadContactFromDatabase(
			PendingRequestsHolder pendingRequestsHolder) {
		
		if (pendingRequestsHolder == null) {
			return null;
		}
		
		Conversation conversation = pendingRequestsHolder.conversation;
		String snippet = getConversationFullSnippet(conversation);
		
		int attachmentType = ATTACH_TYPE_NONE;
		MutableInteger attachmentCount = new MutableInteger(0);

		//Get the attachment(s) type
		if(conversation.mHasAttachment == true) {
			Long msgId = conversation.mLastMsgid;
			Attachment[] attach = MBox.getInstance().getMessageAttachments(msgId);
			if(attach != null)
				attachmentType = getAttachmentType(attach, attachmentCount);
		}
		
		pendingRequestsHolder.dataHolder = new ContactHolder();
		Bitmap avatarBitmap;
		long contactId = -1;
		// Without READ_CONTACTS the id stays -1, and getContactPhoto is still called with it.
		if (PermissionUtils.hasPermission(Manifest.permission.READ_CONTACTS)){
			contactId = loadPhotoFromDatabase(pendingRequestsHolder);
		}
		avatarBitmap = ContactsManager.getInstance().getContactPhoto(mResolver, contactId);
		pendingRequestsHolder.dataHolder.avatarBitmap = avatarBitmap;
		pendingRequestsHolder.dataHolder.snippet = snippet;
		pendingRequestsHolder.dataHolder.lastMessageId = conversation.mLastMsgid;
		pendingRequestsHolder.dataHolder.attachmentType = attachmentType;
		pendingRequestsHolder.dataHolder.attachmentCount = attachmentCount.value;
		return pendingRequestsHolder;
	}
	
	/**
	 * return:
	 *   0 no attachments 
	 *   1 pictures
	 *   3 audio
	 *   4 video
	 *   5 SlideShow (pp,ppt)
	 *   6 VCARD
	 *   7 VCAL
	 *   9 Multiple attachments
	 */
	
	private static final String MIME_TYPE_TEXT = "text";
	/**
	 * Matched as prefixes with startsWith, except SLIDESHOW2, which is compared whole and ignoring
	 * case.
	 */
	private static final String MIME_TYPE_SMIL = "application/smil";
	private static final String MIME_TYPE_IAMGE = "image";
	private static final String MIME_TYPE_AUDIO = "audio";
	private static final String MIME_TYPE_VIDEO = "video";
	private static final String MIME_TYPE_SLIDESHOW1 = "application/vnd.ms-powerpoint"; // .ppt
	private static final String MIME_TYPE_SLIDESHOW2 = "application/vnd.openxmlformats-officedocument.presentationml.slideshow";

	private static final int ATTACH_TYPE_NONE = 0;
	private static final int ATTACH_TYPE_IMAGE = 1;
	private static final int ATTACH_TYPE_AUDIO = 3;
	private static final int ATTACH_TYPE_VIDEO = 4;
	private static final int ATTACH_TYPE_SLIDESHOW = 5;
	private static final int ATTACH_TYPE_CONTACT_CARD = 6;
	private static final int ATTACH_TYPE_CALENDAR_EVENT = 7;
	private static final int ATTACH_TYPE_MULTIPLE = 9;
	
	 
	/**
	 * Classifies each attachment by MIME type and counts the recognized ones in attachCount. Plain
	 * text and SMIL parts are skipped without counting, while text types containing "card" or
	 * "calendar" fall through to the vCard and vCal checks. Example: image/jpeg, text/plain,
	 * image/png gives IMAGE with count 2, and image/jpeg, audio/amr gives MULTIPLE with count 2.
	 */
	private int getAttachmentType(Attachment[] attachs, MutableInteger attachCount) {
		int attachmentType = ATTACH_TYPE_NONE;
		
		if (attachs == null) {
			attachmentType = ATTACH_TYPE_NONE;
		}
		else {
			for (Attachment attachment:attachs) {
				String mimeType = attachment.mimeType;
				int currentAttachmentType = ATTACH_TYPE_NONE;
				
				if ((mimeType.startsWith(MIME_TYPE_TEXT)==true &&
						   (!(mimeType.toLowerCase().contains("card") ||
						      mimeType.toLowerCase().contains("calendar")))) // Exclude text attachments from counting
						|| mimeType.startsWith(MIME_TYPE_SMIL))
					continue;
				
				else if (mimeType.startsWith(MIME_TYPE_IAMGE)==true) {
					currentAttachmentType = ATTACH_TYPE_IMAGE;
				}
				else if (mimeType.startsWith(MIME_TYPE_AUDIO)==true) {
					currentAttachmentType = ATTACH_TYPE_AUDIO;
				}
				else if (mimeType.startsWith(MIME_TYPE_VIDEO)==true) {
					currentAttachmentType = ATTACH_TYPE_VIDEO;
				}
				else if (mimeType.startsWith(MIME_TYPE_SLIDESHOW1) == true
				        || mimeType.equalsIgnoreCase(MIME_TYPE_SLIDESHOW2) == true) {
					currentAttachmentType = ATTACH_TYPE_SLIDESHOW;
				}
				else if (mimeType.toLowerCase().contains("card") == true) {
					currentAttachmentType = ATTACH_TYPE_CONTACT_CARD;
				}
				else if (mimeType.toLowerCase().contains("calendar") == true) {
					currentAttachmentType = ATTACH_TYPE_CALENDAR_EVENT;
				}
				
				// An unrecognized type counts as NONE. As the first entry it leaves the result
				// open for the next one. After a recognized type it differs and yields MULTIPLE
				// without raising the count.
				if (attachmentType == ATTACH_TYPE_NONE) {
					attachmentType = currentAttachmentType;
						
				}
				else {
					if (attachmentType != currentAttachmentType) {
						attachmentType = ATTACH_TYPE_MULTIPLE;
					}
				}
				
				if (currentAttachmentType != ATTACH_TYPE_NONE) {
					attachCount.value++;
				}
			}
		}
		return attachmentType;
	}

	/**
	 * Drops a deferred task for the given conversation and blanks its views, removing only the
	 * first match. Returns true when a task was removed.
	 */
	public boolean removeViewFromPendingRequests(Long conversationId) {
		boolean result = false; 
		
		if (!loadDisplNameStuck.empty()) {
			int searchPosition = loadDisplNameStuck.search(conversationId);
			 
			if (searchPosition != -1) {
				DisplayNameCreatorTask displayNameCreatorTask = loadDisplNameStuck.remove(searchPosition);
				displayNameCreatorTask.getPendingRequest().initialize();
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Runs every task queued during a fling on the serial executor, newest first, and leaves the
	 * queue empty.
	 */
	public void resume() {
		while(!loadDisplNameStuck.empty()){
			DisplayNameCreatorTask task = loadDisplNameStuck.pop();
			task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, task.getPendingRequest());
		}
	}
	
	/**
	 * NONE hides the icon with GONE so it takes no space. Any other value shows the view, and an
	 * unmatched type keeps whatever image it had. Image and video switch to the multi icon when
	 * count exceeds 1, so two photos give multi_photo.
	 */
	public void setIcon(int attachmentType, int count, ImageView view) {
		if (attachmentType != ATTACH_TYPE_NONE) {
			switch (attachmentType) {
				
				case ATTACH_TYPE_AUDIO:
					view.setImageResource(com.att.android.tablet.attmessages.R.drawable.conversation_list_item_attachment_audio_sel);
					break;
				case ATTACH_TYPE_CONTACT_CARD:
					view.setImageResource(com.att.android.tablet.attmessages.R.drawable.conversation_list_item_attachment_vcard_sel);
					break;
				case ATTACH_TYPE_CALENDAR_EVENT:
					view.setImageResource(com.att.android.tablet.attmessages.R.drawable.conversation_list_item_attachment_vcal_sel);
					break;
				case ATTACH_TYPE_IMAGE:
					if (count > 1) {
						view.setImageResource(com.att.android.tablet.attmessages.R.drawable.conversation_list_item_attachment_multi_photo_sel);
					} else {
						view.setImageResource(com.att.android.tablet.attmessages.R.drawable.conversation_list_item_attachment_photo_sel);
					}
					break;
				case ATTACH_TYPE_MULTIPLE:
					view.setImageResource(com.att.android.tablet.attmessages.R.drawable.conversation_list_item_attachment_multi_attachment_sel);											  
					break;
				case ATTACH_TYPE_SLIDESHOW:
					view.setImageResource(com.att.android.tablet.attmessages.R.drawable.icon_slideshow);											  
					break;
				case ATTACH_TYPE_VIDEO:
					if (count > 1) {
						view.setImageResource(com.att.android.tablet.attmessages.R.drawable.conversation_list_item_attachment_multi_video_sel);
					}
					else {
						view.setImageResource(com.att.android.tablet.attmessages.R.drawable.conversation_list_item_attachment_video_sel);
					}
					break;
				default:
					break;
			}
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	private void setCounter(int iconCount, TextView counter) {
		// A single attachment shows no number; counts of 2 or more are written out.
		if (iconCount > 1) {
			counter.setVisibility(View.VISIBLE);
			counter.setText(String.valueOf(iconCount));
		} else {
			counter.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sets the alternate snippet text for an MMS according to its attachment type
	 */
	public void setMmsAlternateText(TextView infoTxt, int attachmentCount, int iconId) {
		// Contact card and calendar map to their own labels; every other type, image or audio
		// included, gets the no-text label.
		switch(iconId) {
		case ATTACH_TYPE_CONTACT_CARD:

		    infoTxt.setText(R.string.vcard);
			break;
		case ATTACH_TYPE_CALENDAR_EVENT: {
		    infoTxt.setText(R.string.vcal);		   
			break;
		}			
		case ATTACH_TYPE_NONE: 
		default:
			infoTxt.setText(com.att.android.tablet.attmessages.R.string.message_snippet_no_text);
			break;
		}
	}

	/**
	 * Called on the UI thread from onPostExecute. It returns without touching the row when
	 * recipients or sender contain "7726" and SpamUtils knows the last message id, leaving the
	 * views as initialize() set them. Otherwise a second task fetches the row's names from the
	 * cache in the background, then applies text, group avatar and highlighting.
	 */
	private void populateSnippet(PendingRequestsHolder pendingRequestsHolder, final String snippet) {
		if ((pendingRequestsHolder.conversation.recipients.contains("7726") ||
				pendingRequestsHolder.conversation.mSender.contains("7726")) &&
				SpamUtils.isSpamMessageIdExists(pendingRequestsHolder.conversation.mLastMsgid)) {
			return;
		}

		final PendingRequestsHolder fHolder = pendingRequestsHolder;
		final Conversation conversation = pendingRequestsHolder.conversation;
		new AsyncTask<Void, Void, ConversationContactsCacheItem>(){

			@Override
			protected com.att.ui.model.ContactsCacheStorage.ConversationContactsCacheItem doInBackground(Void... arg0) {
				return contactsCache.getContacts(
						ContactsManager.getInstance(), EncoreApplication.getContext(), 
						conversation.conversationId, 
						conversation.mLastMsgid, 
						conversation.mSender,
						conversation.recipients, 
						conversation.mSubType);
			}

			protected void onPostExecute(ConversationContactsCacheItem c) {
				
				// More than one name switches the avatar to group mode.
				fHolder.avatarView.setGroup(c.getNames().length > 1);

				switch (conversation.msgType) {
				case 101:
				case 102:
				case 106:
				case 107:
				case 111:
				case 112: {

					// Landscape allows two snippet lines; portrait keeps the view's current limit.
					if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
						fHolder.info.setMaxLines(2);
					}

					// URL snippets are shown as-is; other text goes through smiley span
					// conversion, capped at MAX_DISPLAYED_EMOTICONS.
					if( URLUtil.isHttpUrl(snippet) == true ||
							URLUtil.isHttpsUrl(snippet) == true ){
						fHolder.info.setText(snippet);
					}
					else{
						fHolder.info.setText(SmileyParser.getInstance(context).addSmiley_ConvList_Spans(context, snippet, MAX_DISPLAYED_EMOTICONS));
					}
					// Must follow setText so a vCard or vCal label can replace an empty snippet.
					setVcalVcardSnippetTextIfNeeded(fHolder);
					break;
				}
				case 100: {
					if(TextUtils.isEmpty(snippet))
						fHolder.info.setText(com.att.android.tablet.attmessages.R.string.message_snippet_voicemail);
					else
						fHolder.info.setText(snippet);
					break;
				}
				case 105:{
					if(TextUtils.isEmpty(snippet))
						fHolder.info.setText(com.att.android.tablet.attmessages.R.string.message_snippet_voicemtext);
					else
						fHolder.info.setText(snippet);
					break;
				}
				default: {
					Log.v(TAG, "cant find message type "+conversation.msgType);
					break;
				}
				}
				

				// Highlighting starts at two typed characters, and shorter input clears the name
				// view's search params. With long enough input but a null pattern, the params are
				// neither set nor cleared.
				if(userInputSearchTermPattern != null && userInputSearchTermPattern.length() >= 2){

					if(searchTermPattern != null) {
						//Highlight search term in the result strings
						SpannableStringBuilder stxt = new SpannableStringBuilder(fHolder.info.getText());
						// Highlights using the raw user input string rather than the compiled
						// pattern.
						Utils.highlightTerm(stxt, stxt, userInputSearchTermPattern, getHighlightSearchTermColor());
						fHolder.info.setText(stxt);

						//Highlight search term in the sender's name string
						fHolder.sender_txt.setSearchTermHighlightColor(getHighlightSearchTermColor());
						fHolder.sender_txt.setSearchParams(searchTermPattern, userInputSearchTermPattern);
					}
				}
				else{
					fHolder.sender_txt.setSearchParams(null, null);
				}
				
				fHolder.sender_txt.setNames(c.getNames());
			}
		}.execute();
	}
	
	/**
	 * Replaces the text only when the stored snippet is empty. One card or event gives the
	 * singular label, more give the plural, and a count of 0 leaves the text unchanged.
	 */
	private void setVcalVcardSnippetTextIfNeeded(PendingRequestsHolder pendingRequestsHolder){
		switch (pendingRequestsHolder.dataHolder.attachmentType) {
		case ATTACH_TYPE_CONTACT_CARD:
			
			if(TextUtils.isEmpty(pendingRequestsHolder.dataHolder.snippet))
				if(pendingRequestsHolder.dataHolder.attachmentCount == 1 )
					pendingRequestsHolder.info.setText(R.string.vcard);
				else if(pendingRequestsHolder.dataHolder.attachmentCount > 1 )
					pendingRequestsHolder.info.setText(R.string.vcards);

			break;
		case ATTACH_TYPE_CALENDAR_EVENT:
			
			if(TextUtils.isEmpty(pendingRequestsHolder.dataHolder.snippet))
				if(pendingRequestsHolder.dataHolder.attachmentCount == 1)
					pendingRequestsHolder.info.setText(R.string.vcal);
				else if(pendingRequestsHolder.dataHolder.attachmentCount > 1)
					pendingRequestsHolder.info.setText(R.string.vcals);
				
			
			break;
		case ATTACH_TYPE_AUDIO:
		case ATTACH_TYPE_VIDEO:
		case ATTACH_TYPE_SLIDESHOW:
		case ATTACH_TYPE_IMAGE:
		case ATTACH_TYPE_MULTIPLE:
		case ATTACH_TYPE_NONE:
		default: {
			break;
		}
		}
	}
	
	/**
	 * Returns -1 for a null holder; otherwise the contact id ContactUtils picks from sender,
	 * recipients and message direction.
	 */
	private long loadPhotoFromDatabase(PendingRequestsHolder pendingRequestsHolder) {
		long contactId = -1;
		
		if (pendingRequestsHolder == null) {
			return contactId;
		}
		
		Conversation conversation = pendingRequestsHolder.conversation;
		contactId = ContactUtils.getAvatarContactId(EncoreApplication.getContext(), conversation.mSender, conversation.recipients, conversation.isIncomingDirection());
				
		return contactId;
	}
	
	/**
	 * Same classification as the background load, for callers that need only the type. It reads
	 * the message store on the calling thread and discards the count.
	 */
	public int getAttachmentType(Conversation conversation){

		int attachmentType = ATTACH_TYPE_NONE;
		MutableInteger attachmentCount = new MutableInteger(0);

		//Get the attachment(s) type
		if(conversation.mHasAttachment == true) {
			Long msgId = conversation.mLastMsgid;
			Attachment[] attach = MBox.getInstance().getMessageAttachments(msgId);
			if(attach != null)
				attachmentType = getAttachmentType(attach, attachmentCount);
		}

		return attachmentType;
	}
}
