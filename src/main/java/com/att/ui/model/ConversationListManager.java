/*
 * Builds cursors that list conversations and fills Conversation objects from their rows.
 * getConversationsCursor reads the threads provider. getConversationsCursorByFTSWithFilter runs a
 * raw full-text query on the message store and reduces the matches to one row per thread.
 * initConversationFromCursor caches column indices in instance fields and reads them again when
 * the cursor layout appears to change, and resetConversationCursorColumnIndices clears that cache.
 * getConversationCursorForThreadID returns a cursor already positioned on one thread's row, or
 * null.
 */
package com.att.ui.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.att.logger.Log;
import com.att.ui.data.Conversation;
import com.att.ui.utils.Utils;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.db.ThreadFilterTable;
import com.att.uinbox.db.ThreadsContentProvider;
import com.att.uinbox.db.UMessage;

public class ConversationListManager extends MessageManager {
	private static final String TAG = "ConversationListManager";
	private static final String MESSAGE_ID_ALIAS = "message_id";
	private static final String THREAD_ID_ALIAS = "thread_id";
	/**
	 * Columns requested from the threads provider. The message_id alias, the count columns and
	 * draft_new_message_key are read back by initConversationFromCursor.
	 * getConversationsProjection hands out a clone, so callers cannot change this array.
	 */
	private static final String[] CONVERSATIONS_PROJECTION = new String[] {
			"_id", "text",
			"participants", "sender",
			"recipients",
			MESSAGE_ID_ALIAS, "messagetype",
			"subtype",
			"messagestatus",
			"attchmentcount",
			"favourite",
			"errortype",
			"modified",
			"unreadmessagecount",
			"favoritemessagescount",
			"draft_new_message_key",
	};
	/**
	 * Cached column indices for the cursor most recently passed to initConversationFromCursor. A
	 * value of -1 means the index has not been looked up yet, or the cursor has no such column.
	 */
	private int participantsIndex = -1;
	private int unreadMsgCountIndex = -1;
	private int favoriteMsgCountIndex = -1;
	private int threadIdIx =-1;
	private int messageParticipientIx = -1;
	private int msgSubtypeIX = -1;
	private int msgSenderIX = -1;
	private int attachCountIX = -1;
	private int msgTextIX = -1;
	private int msgDateIX = -1;
	private int msgErrorIX = -1;
	private int msgTypeIX = -1;
	private int msgIdIX = -1;
	private int msgStatusIX = -1;
	private int draftNewMessageIX = -1;
	
	public ConversationListManager(Context context) {
		super(context);
	}
	
	/**
	 * No selection is passed, so the result holds every row the threads provider returns, with the
	 * most recently modified thread first.
	 */
	public Cursor getConversationsCursor() {
		String sortOrder = "threads" + "." + "modified" + " DESC";
		Cursor allActiveConversationsCursor =
			contentResolver.query(ThreadsContentProvider.CONTENT_URI, CONVERSATIONS_PROJECTION, null, null, sortOrder);
		return allActiveConversationsCursor;
	}
	
	/**
	 * The inner query joins each free-text row to its message by message_id, applies the search
	 * and type conditions, and orders the matches by ascending modified. The outer query then
	 * groups them by thread.
	 */
	public Cursor getConversationsCursorByFTSWithFilter(String searchTerm, int filterType) {
		Log.i(TAG, "FTS for text: " + searchTerm + " and type: " + filterType);
		String sortOrder = "messages" + "." + "modified" + " ASC";
		StringBuilder threadQueryBuilder = new StringBuilder("SELECT ")
				.append(getPtojection())
				.append(" FROM ")
				.append("messagefreetext")
				.append(" INNER JOIN ")
				.append("messages")
				.append(" ON (")
				.append("messagefreetext")
				.append(".")
				.append("message_id")
				.append(" = ")
				.append("messages")
				.append(".")
				.append("_id")
				.append(")");

		// Looking for results that contain the supplied keyword in the message text
		String selection = buildFTSSelection(searchTerm);
		// filter out messages of subtype 210
		selection += " AND " + "subtype" + " <> " + UMessage.MESSAGE_SUBTYPE_DRAFT_NEW_MESSAGE;
		// THREAD_FILTER_ALL adds no type clause. For other filters the OR list from
		// getMessageTypeFilterSelection is wrapped in parentheses, so its ORs stay inside the AND
		// chain.
		if (filterType != ThreadFilterTable.THREAD_FILTER_ALL) {
			selection += " AND (" + getMessageTypeFilterSelection(filterType) + ")";
		}
		threadQueryBuilder.append(" WHERE ").append(selection);
		threadQueryBuilder.append(" ORDER BY ").append(sortOrder);

		// Wraps the per-message query as subquery A so its rows can be grouped by the thread_id
		// alias. This gives one row per thread with at least one match, ordered newest first by
		// modified.
		StringBuilder querytext = new StringBuilder("SELECT A.* FROM (")
		.append(threadQueryBuilder.toString())
		.append(") A GROUP by A.")
		.append(THREAD_ID_ALIAS)
		.append(" ORDER BY A.")
		.append("modified")
		.append(" DESC");

		Log.v(TAG, "raw query to run:" + querytext.toString());
		// Runs as raw SQL on the MessageStore database instead of through the content resolver, so
		// no provider URI is involved. The caller owns the returned cursor and must close it.
		Cursor threadsAssociateWithSearchResult =
			MessageStore.getInstance().getDb().rawQuery(querytext.toString(), null);

		return threadsAssociateWithSearchResult;
	}
	
	/**
	 * Get projections for FTS result query
	 */
	private String getPtojection() {
		// Join together and return the appropriate projections
		StringBuilder proj = new StringBuilder();

		// messagefreetext.thread_id is aliased as thread_id and messages._id as message_id, so the
		// outer GROUP BY and initConversationFromCursor can find them by those names. This
		// projection has no participants, unread or favorite count, or draft_new_message_key
		// column, so those indices stay -1 for FTS cursors.
		proj.append("messagefreetext").append(".").append("_id")
				.append(", ")
				.append("messagefreetext").append(".").append("thread_id").append(" AS ").append(THREAD_ID_ALIAS)
				.append(", ").append("messages").append(".").append("_id").append(" AS ").append(MESSAGE_ID_ALIAS)
				.append(", ").append("messages").append(".").append("backend_id_prefix").append(", ")
				.append("messages").append(".").append("backend_id_index").append(", ")
				.append("messages").append(".").append("favourite").append(", ")
				.append("messages").append(".").append("messagestatus").append(", ")
				.append("messages").append(".").append("messagetype").append(", ")
				.append("messages").append(".").append("modified").append(", ")
				.append("messages").append(".").append("native_id").append(", ")
				.append("messages").append(".").append("recipients").append(", ")
				.append("messages").append(".").append("sender").append(", ")
				.append("messages").append(".").append("sendername").append(", ")
				.append("messages").append(".").append("subtype").append(", ")
				.append("messages").append(".").append("syncstatus").append(", ")
				.append("messages").append(".").append("text").append(", ")
				.append("messages").append(".").append("attchmentcount").append(", ")
				.append("messages").append(".").append("callduration").append(", ")
				.append("messages").append(".").append("thumbnail").append(", ")
				.append("messages").append(".").append("callduration").append(", ")
				.append("messages").append(".").append("errortype").append(", ")
				.append("messages").append(".").append("subject").append(", ")
				.append("messages").append(".").append("replyToAll");

		return proj.toString();
	}
	
	/**
	 * Looks up every column by name. The thread id comes from the thread_id alias used by the FTS
	 * query and, when that alias is missing as in CONVERSATIONS_PROJECTION, from _id.
	 */
	private void initConversationColumnIndicesFromCursor(Cursor conversationsCursor) {
    	threadIdIx = conversationsCursor.getColumnIndex(THREAD_ID_ALIAS);
    	if(threadIdIx == -1){
    		threadIdIx = conversationsCursor.getColumnIndex("_id");
    	}
		participantsIndex = conversationsCursor
				.getColumnIndex("participants");
		unreadMsgCountIndex = conversationsCursor
				.getColumnIndex("unreadmessagecount");
		favoriteMsgCountIndex = conversationsCursor
				.getColumnIndex("favoritemessagescount");
		msgIdIX = conversationsCursor.getColumnIndex(MESSAGE_ID_ALIAS);
		messageParticipientIx = conversationsCursor.getColumnIndex("recipients");
		msgSubtypeIX = conversationsCursor.getColumnIndex("subtype");
		msgSenderIX = conversationsCursor.getColumnIndex("sender");
		attachCountIX =	conversationsCursor.getColumnIndex("attchmentcount");
		msgTextIX =	conversationsCursor.getColumnIndex("text");
		msgDateIX = conversationsCursor.getColumnIndex("modified");
		msgErrorIX = conversationsCursor.getColumnIndex("errortype");
		msgTypeIX =	conversationsCursor.getColumnIndex("messagetype");
		msgStatusIX = conversationsCursor.getColumnIndex("messagestatus");
		draftNewMessageIX = conversationsCursor.getColumnIndex("draft_new_message_key");
	}

	/**
	 * Makes the next initConversationFromCursor call look all indices up again.
	 */
	public void resetConversationCursorColumnIndices() {
		participantsIndex = -1;
		unreadMsgCountIndex = -1;
		favoriteMsgCountIndex = -1;
		threadIdIx = -1;
		messageParticipientIx = -1;
		msgSubtypeIX = -1;
		msgSenderIX = -1;
		attachCountIX = -1;
		msgTextIX = -1;
		msgDateIX = -1;
		msgErrorIX = -1;
		msgTypeIX = -1;
		msgIdIX = -1;
		msgStatusIX = -1;
		draftNewMessageIX = -1;
	}
	
	public void initConversationFromCursor(Cursor conversationsCursor, Conversation conv) {
		// A null or empty cursor returns at once, leaving both conv and the cached indices
		// unchanged.
		if (conversationsCursor == null || conversationsCursor.getCount() == 0) {
			return;
		}

		// The indices are looked up again when nothing is cached, or when the cached thread index
		// differs from the cursor's thread_id column. For a threads-provider cursor there is no
		// thread_id column, so getColumnIndex returns -1 while threadIdIx holds the _id index (for
		// example 0). The lookup therefore repeats on every call for such cursors.
		if(threadIdIx == -1 || threadIdIx != conversationsCursor.getColumnIndex(THREAD_ID_ALIAS)){
			initConversationColumnIndicesFromCursor(conversationsCursor);
		}
		
		// A null conv still refreshes the cached indices before returning.
		if (conv == null) {
			return;
		}
		
		// Participants and the two counts exist only in the threads projection, so they are
		// guarded against -1 and left untouched for FTS rows.
		if (participantsIndex != -1) {
			conv.participants = conversationsCursor.getString(participantsIndex);
		}
	
		if (unreadMsgCountIndex != -1) {
			conv.unreadMessageCount = conversationsCursor.getInt(unreadMsgCountIndex);
		}

		if (favoriteMsgCountIndex != -1) {
			conv.favoriteMessageCount = conversationsCursor.getInt(favoriteMsgCountIndex);
		}

		// Fill in the properties of the conversation from the message,
		// mapping the indexed values directly without transformations
		conv.conversationId = conversationsCursor.getLong(threadIdIx);
		// The columns from here on are read without a -1 check, so the cursor must contain each of
		// them; both CONVERSATIONS_PROJECTION and the FTS projection do. The recipients string is
		// split on commas into a list.
		conv.recipients = Utils.getSplittedItemList(conversationsCursor.getString(messageParticipientIx), ",");
		conv.mSubType = conversationsCursor.getInt(msgSubtypeIX);
		conv.mSender = conversationsCursor.getString(msgSenderIX);
		conv.mAttachmentCount = conversationsCursor.getInt(attachCountIX);
		// Attachment count greater than 0 and subtype not 210
		if (conv.mAttachmentCount > 0
				&& conv.mSubType != UMessage.MESSAGE_SUBTYPE_DRAFT_NEW_MESSAGE) {
			conv.mHasAttachment = true;
		}
		conv.mSnippet = conversationsCursor.getString(msgTextIX);
		conv.mDate = conversationsCursor.getLong(msgDateIX);
		conv.mErrorType = conversationsCursor.getInt(msgErrorIX);
		conv.msgType = conversationsCursor.getInt(msgTypeIX);
		conv.mLastMsgid = conversationsCursor.getInt(msgIdIX);
		// draft_new_message_key exists only in the threads projection. The flag becomes true only
		// when its value is exactly 1.
		if(draftNewMessageIX != -1)
			conv.draftNewMessage = conversationsCursor.getInt(draftNewMessageIX) == 1;
		conv.msgStatus = conversationsCursor.getInt(msgStatusIX);		
	}
	
	/**
	 * Returns an SQL fragment of OR-ed messageType tests, or a favourite test, for a single
	 * filter; the caller adds the surrounding parentheses. Any other value, including
	 * THREAD_FILTER_ALL, is logged and yields null.
	 */
	private String getMessageTypeFilterSelection(int filterType) {
		String selection;
		switch (filterType) {
			case ThreadFilterTable.THREAD_FILTER_ONLY_MESSAGES:
				selection = "messageType=102 OR messageType=101 OR messageType=106 OR messageType=107 OR messageType=112 OR messageType=111";
				break;
			case ThreadFilterTable.THREAD_FILTER_ONLY_VOICE:
				selection = "messageType=100 OR messageType=105";
				break;
			case ThreadFilterTable.THREAD_FILTER_ONLY_CALLS:
				selection = "messageType=104";
				break;
			case ThreadFilterTable.THREAD_FILTER_ONLY_SAVED:
				selection = "favourite=1";
				break;
			default:
				Log.i(TAG, "invalid filter type: " + filterType);
				selection = null;
		}
		return selection;
	}
	
	/**
	 * Returns null for a non-positive id, when no row matches, or when the query throws; the
	 * exception message is logged. Otherwise the cursor holds every column of the thread row and
	 * is already on that row.
	 */
	public Cursor getConversationCursorForThreadID(long threadID) {
		if (threadID > 0) {
			String selection = "_id" + "=" + String.valueOf(threadID);
			try {
				SQLiteDatabase db = MessageStore.getInstance().getDb();
				Cursor returnCursor = db.query("threads", null, selection, null, null, null, null);
				// return the cursor only if it is pointing to a valid row, otherwise return null
				if (returnCursor != null && returnCursor.moveToFirst()) {
					return returnCursor;
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
		return null;
	}

	/**
	 * The clone is a shallow array copy, so callers can change their copy without affecting the
	 * shared projection.
	 */
	public static String[] getConversationsProjection(){
		return CONVERSATIONS_PROJECTION.clone();
	}
}
