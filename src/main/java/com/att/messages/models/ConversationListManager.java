/*
 * Loads conversation threads into AttachmentMeta objects for a thread list. queryThreads pages
 * through the threads provider, or a filter-specific provider, newest first. searchThreads either
 * reuses queryThreads or runs a raw full-text join over messages that is grouped to one row per
 * thread. loadThread fetches a single thread by id. All three pass each cursor row to readThread,
 * which caches column indexes in instance fields and copies columns onto AttachmentMeta fields.
 * Because those cached indexes persist between calls, cursors of different shapes share them
 * through readThread's re-resolve check. queryThreadCursor is a separate static path that reads
 * the threads table directly.
 */
package com.att.messages.models;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.att.logger.Logger2;
import com.att.ui.data.AttachmentMeta;
import com.att.uinbox.db.MessageStore;
import com.att.ui.model.Content;
import com.att.uinbox.db.ThreadsContentProvider;
import com.att.utils.AppUtils;

import java.util.ArrayList;

public final class ConversationListManager extends MessageCursorMapper {

    private static final String TAG = "ConversationListManager";
    /**
     * readThread looks each of these columns up by name, so their order here does not matter to
     * it; a name dropped from this list resolves to index -1 on provider cursors.
     */
    public static final String[] PROJECTION = new String[]{
            "_id",
            "text",
            "participants",
            "sender",
            "recipients",
            "message_id",
            "messagetype",
            "subtype",
            "messagestatus",
            "attchmentcount",
            "favourite",
            "errortype",
            "modified",
            "unreadmessagecount",
            "favoritemessagescount",
            "draft_new_message_key"
    };
    /**
     * Column indexes cached by readThread; -1 means not yet resolved, or the column is absent from
     * the last cursor seen.
     */
    public int unreadCountIndex;
    public int favCountIndex;
    public int messageIdIndex;
    public int threadIdIndex2, recipientsIndex2, subtypeIndex, draftKeyIndex;
    public int senderIndex2, attachmentCountIndex2, textIndex2, modifiedIndex2, errorTypeIndex2, messageTypeIndex2, participantsIndex;
    public int messageStatusIndex;
    /**
     * Reads the threads table through the shared MessageStore database rather than the content
     * provider. It returns a cursor already on its first row, which the caller must close. It
     * returns null when threadId is 0 or negative (no query is run), when no row matches, or when
     * any exception is thrown, which is logged.
     */
    public static Cursor queryThreadCursor(long threadId) {

        if (threadId > 0) {
            String selection = "_id=" + threadId;
            Cursor cursor;
            try {
                MessageStore aStore = MessageStore.instance;
                SQLiteDatabase db = aStore.db;
                cursor =
                        db.query("threads", null, selection, null, null, null, null);

                // Only a non-empty cursor is handed back, so an empty one is closed here instead
                // of being leaked.
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor;
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                Logger2.errorTagged(TAG, e.getMessage());
            }

        }

        return null;
    }

    public ConversationListManager(Context context) {
        super(context);
        // Every index starts at -1, so the first readThread call resolves them all.
        participantsIndex = unreadCountIndex = favCountIndex = threadIdIndex2 = recipientsIndex2 = -1;
        subtypeIndex = senderIndex2 = attachmentCountIndex2 = textIndex2 = modifiedIndex2 = errorTypeIndex2 = -1;
        messageTypeIndex2 = messageIdIndex = messageStatusIndex = draftKeyIndex = -1;
    }

    /**
     * Never returns null. If no row matches, the fresh AttachmentMeta comes back with its default
     * values. The cursor is closed in the finally block on every path.
     */
    public final AttachmentMeta loadThread(long threadId) {
        AttachmentMeta aMeta = new AttachmentMeta();
        Cursor cursor = null;
        String orderByClause = "";

        Uri uri = ThreadsContentProvider.CONTENT_URI;
        Uri.Builder uriBuilder = uri.buildUpon();

        Bundle args = new Bundle();
        String selection = null;
        // API 26 and later use the Bundle overload of query with sort arguments; older releases
        // use plain selection and order-by strings. Both ask for the row with this _id, sorted by
        // threads.modified descending.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            args.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
            args.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{"threads.modified"});
            args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, "_id=" + threadId);
        } else {
            selection = "_id=" + threadId;
            orderByClause = "threads.modified desc";
        }

        try {
            cursor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? contentResolver.query(uriBuilder.build(), PROJECTION, args, null)
                    : contentResolver.query(uri, PROJECTION, selection, null, orderByClause);

            if (cursor == null || !cursor.moveToFirst()) {
                return aMeta;
            }

            readThread(cursor, aMeta);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return aMeta;
    }

    /**
     * A null or empty keyword returns the first page of the plain thread list via queryThreads, 20
     * rows from offset. Any other keyword runs a full-text query. Either way the result is a list
     * of AttachmentMeta, empty when nothing matches.
     */
    public final ArrayList<AttachmentMeta> searchThreads(String keyword, int filter, int offset) {
        ArrayList<AttachmentMeta> aMessageList = new ArrayList<>();
        Cursor cursor = null;

        try {
            if (TextUtils.isEmpty(keyword)) {

                cursor = queryThreads(offset, 20, filter); //Limit = 20
            } else {
                Logger2.info(TAG, "FTS for text: " + keyword + " and type: " + filter);
                StringBuilder stringBuilder = new StringBuilder("SELECT ");
                // The inner query joins full-text rows to their messages. It aliases thread_id and
                // message_id so that readThread picks thread_id, not _id, as the thread id.
                stringBuilder.append("messagefreetext._id, messagefreetext.thread_id AS thread_id, messages._id AS message_id, messages.backend_id_prefix, messages.backend_id_index, messages.favourite, messages.messagestatus, messages.messagetype, messages.modified, messages.native_id, messages.recipients, messages.sender, messages.sendername, messages.subtype, messages.syncstatus, messages.text, messages.attchmentcount, messages.callduration, messages.thumbnail, messages.callduration, messages.errortype, messages.subject, messages.replyToAll");
                stringBuilder.append(" FROM ").append("messagefreetext").append(" INNER JOIN ");
                stringBuilder.append("messages").append(" ON (").append("messagefreetext").append(".");
                stringBuilder.append("message_id").append(" = ").append("messages").append(".");
                stringBuilder.append("_id").append(")");

                // buildSearchQuery from MessageCursorMapper supplies the match condition. Subtype
                // 210 is excluded here, as it is in MessageListManager's base selection.
                String selection = buildSearchQuery(keyword) + " AND subtype <> 210";

                // Filter 1005 adds the same unread condition that queryThreads applies for that
                // filter.
                if (filter == 1005) {
                    selection = selection + " AND (unreadmessagecount>0)";
                }

                stringBuilder.append(" WHERE ").append(selection);
                stringBuilder.append(" ORDER BY ").append("messages.modified ASC");

                // The outer query collapses the inner rows so each thread appears once. It orders
                // threads by modified descending and pages 20 at a time; for example, offset 40
                // returns the third page.
                StringBuilder finalQueryBuilder = new StringBuilder("SELECT A.* FROM (");
                finalQueryBuilder.append(stringBuilder);
                finalQueryBuilder.append(") A GROUP by A.").append("thread_id");
                finalQueryBuilder.append(" ORDER BY A.").append("modified").append(" DESC");
                finalQueryBuilder.append(" LIMIT 20"); //Limit = 20
                // Offset 0 or negative adds no OFFSET clause.
                finalQueryBuilder.append(offset > 0 ? (" OFFSET " + offset) : "");
                Logger2.verbose(TAG, "raw query to run:" + finalQueryBuilder);
                String finalQuery = finalQueryBuilder.toString();
                SQLiteDatabase messagesDB = MessageStore.instance.db;
                cursor = messagesDB.rawQuery(finalQuery, null);
            }
            if (cursor == null || !cursor.moveToFirst()) {
                return aMessageList;
            }

            // A do-while is used because moveToFirst already placed the cursor on the first row; a
            // while loop starting with moveToNext would skip that row.
            do {
                AttachmentMeta attachmentMeta = new AttachmentMeta();
                readThread(cursor, attachmentMeta);
                aMessageList.add(attachmentMeta);
            } while (cursor.moveToNext());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return aMessageList;
    }

    /**
     * The returned cursor is owned by the caller, who must close it. A limit of -1 or less means
     * no limit, and an offset of 0 or less means no offset. The filter picks the provider URI
     * through Content.getThreadFilterContentProvider, and filter 1005 also restricts rows to
     * threads with unread messages.
     */
    public final Cursor queryThreads(int offset, int limit, int filter) {

        Bundle args = new Bundle();
        String selection = null;

        // The favourites, text, voice and calls filters read their views through the thread filter
        // provider, whose rows name the date column "modified".
        Uri uri = Content.getThreadFilterContentProvider(filter);
        Uri.Builder uriBuilder = uri.buildUpon();
        // The sort column is qualified as threads.modified only when the URI is the threads
        // provider itself.
        String modified = uri.equals(ThreadsContentProvider.CONTENT_URI) ? "threads.modified" : "modified";

        String orderByClause = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            args.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
            args.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[] { modified });
            // On API 26 and later, limit and offset travel as URI query parameters instead of SQL
            // text.
            if (limit > -1) {
                uriBuilder.appendQueryParameter("limit", limit + "");
            }

            if (offset > 0) {
                uriBuilder.appendQueryParameter("offset", offset + "");
            }

            if (filter == 1005) {
                args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, "unreadmessagecount>0");
            }
        } else {
            // Older releases append LIMIT and OFFSET to the order-by string. For example, the
            // threads URI with limit 20 and offset 40 gives "threads.modified desc LIMIT 20 OFFSET
            // 40".
            String limitClause = limit > -1 ? (" LIMIT " + limit) : "";
            String offSetClause = offset > 0 ? (" OFFSET " + offset) : "";
            orderByClause = modified + " desc" + limitClause + offSetClause;

            selection = filter == 1005 ? "unreadmessagecount>0" : null;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? contentResolver.query(uriBuilder.build(), PROJECTION, args, null) :
                contentResolver.query(uri, PROJECTION, selection, null, orderByClause);
    }

    /**
     * @param cursor the cursor to read data from
     * @param meta the {@link com.att.ui.data.AttachmentMeta AttachmentMeta} object
     *             into which thread data will be loaded
     */
    public final void readThread(Cursor cursor, AttachmentMeta meta) {

        // A cursor with no rows leaves meta untouched.
        if (cursor.getCount() != 0) {
            // Indexes are re-resolved when unset, or when the cached thread id index differs from
            // the cursor's thread_id position. A search cursor with thread_id at, say, index 1
            // matches the cached 1 and is reused. A provider cursor has no thread_id column (-1),
            // while the cached index points at _id, so it is re-resolved on every row.
            if (threadIdIndex2 == -1 || threadIdIndex2 != cursor.getColumnIndex("thread_id")) {
                // Provider rows have no thread_id column, so their _id serves as the thread id.
                threadIdIndex2 = (cursor.getColumnIndex("thread_id") == -1) ? cursor.getColumnIndex("_id") : cursor.getColumnIndex("thread_id");
                participantsIndex = cursor.getColumnIndex("participants");
                unreadCountIndex = cursor.getColumnIndex("unreadmessagecount");
                favCountIndex = cursor.getColumnIndex("favoritemessagescount");
                messageIdIndex = cursor.getColumnIndex("message_id");

                recipientsIndex2 = cursor.getColumnIndex("recipients");
                subtypeIndex = cursor.getColumnIndex("subtype");
                senderIndex2 = cursor.getColumnIndex("sender");
                attachmentCountIndex2 = cursor.getColumnIndex("attchmentcount");
                textIndex2 = cursor.getColumnIndex("text");
                modifiedIndex2 = cursor.getColumnIndex("modified");
                errorTypeIndex2 = cursor.getColumnIndex("errortype");
                messageTypeIndex2 = cursor.getColumnIndex("messagetype");
                messageStatusIndex = cursor.getColumnIndex("messagestatus");
                draftKeyIndex = cursor.getColumnIndex("draft_new_message_key");
            }

            // With a null meta, the call only refreshes the cached indexes.
            if (meta == null) {
                return;
            }

            if (participantsIndex != -1) {
                meta.name = cursor.getString(participantsIndex);
            }

            // The unread count is stored in meta.kind.
            if (unreadCountIndex != -1) {
                meta.kind = cursor.getInt(unreadCountIndex);
            }

            if (favCountIndex != -1) {
                cursor.getInt(favCountIndex);
            }

            meta.size = cursor.getLong(threadIdIndex2); // size as a thread id for thread list
            // The recipients string is split into a list by AppUtils.getSplittedItemList.
            meta.parts = AppUtils.getSplittedItemList(cursor.getString(recipientsIndex2));
            // Remaining columns map onto reused AttachmentMeta fields: subtype to flags, sender to
            // hash, text to path, errortype to state, messagetype to status, and message_id to
            // timestamp.
            meta.flags = cursor.getInt(subtypeIndex);
            meta.hash = cursor.getString(senderIndex2);
            cursor.getInt(attachmentCountIndex2);
            meta.path = cursor.getString(textIndex2);
            meta.modified = cursor.getLong(modifiedIndex2);
            meta.state = cursor.getInt(errorTypeIndex2);
            meta.status = cursor.getInt(messageTypeIndex2);
            meta.timestamp = cursor.getInt(messageIdIndex);

            // The draft key column is optional. isInline becomes true only when its value is
            // exactly 1.
            if(draftKeyIndex != -1) {
            meta.isInline = (cursor.getInt(draftKeyIndex) == 1) ;
            }
            cursor.getInt(messageStatusIndex);

        }
    }
}
