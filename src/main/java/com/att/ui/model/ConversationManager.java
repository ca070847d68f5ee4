/*
 * Reads the messages of one conversation. The conversation id is fixed at construction into a
 * shared where clause, and every query method reuses that clause and an ascending modified sort.
 * Plain and id-only cursors come through the messages content provider. Aggregated cursors run
 * directly on the MessageStore database and group rows by aggregation_id. Filtered variants extend
 * the base clause through getWhereClauseForByMessagesFilter, and search goes through the free-text
 * provider.
 */
package com.att.ui.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.att.logger.Log;
import com.att.uinbox.db.FreeTextContentProvider;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.db.MessagesContentProvider;
import com.att.uinbox.db.ThreadFilterTable;
import com.att.uinbox.db.UMessage;

public class ConversationManager extends MessageManager {
	private static final String TAG = "ConversationManager";
	/**
	 * Id-only projection used by the express queries, which need nothing but row ids.
	 */
	private static String[] MESSAGE_ID_ONLY_PROJECTION = new String[] {
		"_id"};
	
	private String whereClause = null;
	private String sortingOrder = null;
	
	/**
	 * Projection for the grouped query. MAX(modified) and SUM(aggregation_counter) are computed
	 * across each aggregation_id group, and the aliases keep the plain names modified and
	 * aggregation_counter for code that reads the cursor by name.
	 */
	private static final String[] columns = {
			"messages._id", "messages.native_id",
			"messages.backend_id_prefix", "messages.backend_id_index",
			"messages.sender", "messages.sendername",
			"messages.recipients", "messages.messagetype",
			"messages.message_send_type", "messages.message_deposit_type",
			"messages.subtype",
			"messages.messagestatus", "messages.syncstatus",
			"messages.favourite", "messages.text",
			"messages.replyToAll",
			"messages.thumbnail", "messages.attchmentcount",
			"MAX(messages.modified) AS modified",
			"messages.callduration", "messages.errortype",
			"messages.updatedlastsync", "messages.thread_id",
			"messages.location_name", "messages.related_msg_id",
			"messages.retry_index", "messages.due_time",
			"messages.last_try", "messages.url_mms_location",
			"messages.aggregation_id",
			"messages.subject",
			"SUM(messages.aggregation_counter) AS aggregation_counter",
			"messages.is_spam"
		};
	
	public ConversationManager(Context context, long conversationId) {
		super(context);
		sortingOrder = "modified" + " ASC";
		// Every query here starts from this clause. It keeps the given thread's rows and drops
		// those with messagestatus 402 or 403, subtype 210, or _id 1. For conversationId 7 it
		// begins "thread_id=7 AND messagestatus <> 402".
		whereClause = "thread_id" + "=" + conversationId +
					" AND " + "messagestatus" + " <> " + 402 +
					" AND " + "messagestatus" + " <> " + 403 +
					" AND " + "_id" + " <> " + 1 +
					" AND " + "subtype" + " <> " + 210;
	}
	

	public Cursor getMessagesCursor() {
		return contentResolver.query(MessagesContentProvider.CONTENT_URI, null,
				whereClause, null, sortingOrder);
	}

	public Cursor getExpressMessagesCursor() {
		return contentResolver.query(MessagesContentProvider.CONTENT_URI,
				MESSAGE_ID_ONLY_PROJECTION, whereClause, null, sortingOrder);
	}

	/**
	 * Only the all and calls filters group rows by aggregation_id. The other filters go through
	 * the provider and return one row per message.
	 */
	public Cursor getMessagesByFilterCursor(int filterType) {
		Cursor cursor;
		if (filterType == ThreadFilterTable.THREAD_FILTER_ALL) {
			cursor = getAggregatedMessagesCursor(whereClause);
		} else {
			String addiontalWhereClause = getWhereClauseForByMessagesFilter(filterType);
			if (filterType == ThreadFilterTable.THREAD_FILTER_ONLY_CALLS) {
				cursor = getAggregatedMessagesCursor(addiontalWhereClause);
			} else {
				cursor = contentResolver.query(
						MessagesContentProvider.CONTENT_URI, null,
						addiontalWhereClause, null, sortingOrder);
			}
		}
		return cursor;
	}

	/**
	 * Id-only counterpart of getMessagesByFilterCursor; it never groups by aggregation_id.
	 */
	public Cursor getExpressMessagesByFilterCursor(int filterType) {
		Cursor cursor;
		if (filterType == ThreadFilterTable.THREAD_FILTER_ALL) {
			cursor = getExpressMessagesCursor();
		} else {
			String addiontalWhereClause = getWhereClauseForByMessagesFilter(filterType);
			cursor = contentResolver.query(
					MessagesContentProvider.CONTENT_URI,
					MESSAGE_ID_ONLY_PROJECTION, addiontalWhereClause,
					null, sortingOrder);
		}
		return cursor;
	}


	/**
	 * Each case starts from whereClause, so the thread and status restrictions always apply. Any
	 * other filter, including THREAD_FILTER_ALL, logs an error and returns null.
	 */
	public String getWhereClauseForByMessagesFilter(int filterType) {
		StringBuilder selectionBuilder = null;

		switch (filterType) {
		case ThreadFilterTable.THREAD_FILTER_ONLY_MESSAGES:
			selectionBuilder = new StringBuilder(whereClause)
			.append(" AND (")
			.append("messagetype").append(" = ").append(UMessage.MESSAGE_TYPE_MMS)
			.append(" OR ")
			.append("messagetype").append(" = ").append(UMessage.MESSAGE_TYPE_SMS)
			.append(" OR ")
			.append("messagetype").append(" = ").append(UMessage.MESSAGE_TYPE_MMS_BROADCAST)
			.append(" OR ")
			.append("messagetype").append(" = ").append(UMessage.MESSAGE_TYPE_MMS_GROUP)
			.append(" OR ")
			.append("messagetype").append(" = ").append(UMessage.MESSAGE_TYPE_VCAL)
			.append(" OR ")
			.append("messagetype").append(" = ").append(UMessage.MESSAGE_TYPE_VCARD)
			.append(" AND ").append("subtype").append(" <> ").append(UMessage.MESSAGE_SUBTYPE_DRAFT_NEW_MESSAGE)
			.append(")");
			break;
		case ThreadFilterTable.THREAD_FILTER_ONLY_VOICE:
			selectionBuilder = new StringBuilder(whereClause)
			.append(" AND (")
			.append("messagetype").append(" = ").append(UMessage.MESSAGE_TYPE_VOICE_MAIL)
			.append(" OR ")
			.append("messagetype").append(" = ").append(UMessage.MESSAGE_TYPE_VOICE_MESSAGE)
			.append(" AND ").append("subtype").append(" <> ").append(UMessage.MESSAGE_SUBTYPE_DRAFT_NEW_MESSAGE)
			.append(")");
			break;
		case ThreadFilterTable.THREAD_FILTER_ONLY_CALLS:
			selectionBuilder = new StringBuilder(whereClause)
			.append(" AND ").append("messagetype").append(" = ").append(UMessage.MESSAGE_TYPE_CALL_LOG);
			break;
		case ThreadFilterTable.THREAD_FILTER_ONLY_SAVED:
			selectionBuilder = new StringBuilder(whereClause)
			.append(" AND ").append("favourite").append(" = 1");
			break;
		default:
			Log.e(TAG, "invalid filter type: " + filterType);
		}
		return (selectionBuilder != null) ? selectionBuilder.toString() : null;
	}

	public Cursor getAggregatedMessagesCursor() {
		return getAggregatedMessagesCursor(whereClause);
	}


	/**
	 * Queries the messages table, grouped by aggregation_id and sorted by ascending modified. If
	 * the query throws, the error is logged and any cursor that was opened is closed.
	 */
	private Cursor getAggregatedMessagesCursor(String whereCluase) {
		Cursor conversationCursor = null;
		SQLiteDatabase mDB = MessageStore.getInstance().getDb();
		try {
			conversationCursor = mDB.query(
					"messages",
					columns,
					whereCluase,
					null,
					"aggregation_id",
					null, sortingOrder);
			// The result of moveToFirst is ignored, so an empty cursor is still returned.
			if (conversationCursor != null) {
				conversationCursor.moveToFirst();
			}
		} catch (Exception e) {
			Log.e(e);
			if (conversationCursor != null) {
				conversationCursor.close();
			}
		}

		return conversationCursor;

	}
	
	/**
	 * query for messages of the given conversation matching the search term
	 * 
	 * @param searchTerm
	 * @param conversationId
	 * @return
	 */
	public Cursor getMessagesBySearchTermCursor(String searchTerm, long conversationId) {
		// Search results are sorted newest first, unlike the ascending order used by the other
		// queries.
		String sortOrder = "messages" + "." + "modified" + " DESC";
		String selection = buildFTSSelection(searchTerm);
		selection += " AND (" + "messages" + "." + "thread_id"
				+ "=" + conversationId + ")";
		// The appended text ends one parenthesised group and starts GROUP BY (messages._id, so
		// each message appears once. For conversation 5 the tail reads "AND
		// (messages.thread_id=5)) GROUP BY (messages._id". This forms valid SQL only if the
		// free-text provider wraps the selection in parentheses.
		selection += ") GROUP BY (" + "messages" + "." + "_id";
		Log.v("Messages Selection", selection);
		Cursor allResultsAssociateWithSearchResult = contentResolver
				.query(FreeTextContentProvider.CONTENT_URI, columns, selection,
						null, sortOrder);

		return allResultsAssociateWithSearchResult;
	}
}
