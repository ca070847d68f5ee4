/*
 * Reads messages from the messages content provider and turns cursor rows into UMessage objects,
 * with helpers for message counters, a message cache, plain-text attachment loading and
 * full-text-search selection strings. getRecentMessagesByType gets its rows from
 * getRecentMessagesByTypeAsCursor and builds each message with initMessageFromCursor.
 * initMessageFromCursor first stores the cursor's column positions in instance fields and then
 * reads the row through them. Those fields therefore belong to each MessageManager and hold the
 * layout of whichever cursor was passed last. The LRU cache is static, so every instance shares
 * it.
 */
package com.att.ui.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.LruCache;
import android.text.TextUtils;

import com.att.encore.EncoreApplication;
import com.att.logger.Log;
import com.att.utils.FileUtils;
import com.att.uinbox.db.MessagesContentProvider;
import com.att.uinbox.db.UMessage;
import com.att.uinbox.syncmanager.MessageCounters;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class MessageManager {
    protected ContentResolver contentResolver;

    /**
     * Shared by all instances and keyed by message id; with LruCache's default size of one per
     * entry it keeps at most 1000 messages and evicts the least recently used.
     */
    private static LruCache<Long, UMessage> mMessagesCache = new LruCache<Long, UMessage>(1000);

    // FTS: Search term allowed max 64 chars
    private static final int FTS_TERM_MAX_SIZE = 64;
    private static final String TAG = "MessageManager";


    public MessageManager(Context context) {
        this.contentResolver = context.getContentResolver();
    }

    /**
     * Get counter with message type as parameter
     *
     * @param context context used to read the counters
     * @param msgType message type
     */
    public int getCounterMessagesByType(Context context, int msgType) {
        return MessageCounters.getCounter(context, msgType);
    }

    public void resetCounter(Context context) {
        MessageCounters.resetCounters(context);
    }

    public void resetCounterByMessageType(Context context, int messageType) {
        MessageCounters.resetCounterByMessageType(context, messageType);
    }

    // get most recent messages by messagetype
    public Cursor getRecentMessagesByTypeAsCursor(Integer... messageTypes) {

        // Newest modification first; the column is qualified with the messages table name.
        String orderBy = "messages" + "." + "modified" + " DESC";

        // Stays null when no types are passed, so the final filter is only the status test.
        String filter = null;
        int length = messageTypes.length;
        if (length > 0) {
            filter = "";
            for (int i = 0; i < length; i++) {
                // On the first pass filter is still empty, so it opens the group with "( "; each
                // later type is joined with " OR ".
                if (!TextUtils.isEmpty(filter)) {
                    filter += " OR ";
                } else {
                    filter = "( ";
                }
                filter += "messagetype" + "=" + messageTypes[i];
            }

        }

        // The group opened in the loop is closed only when types were given. For types 1 and 3
        // this yields "( messagetype=1 OR messagetype=3) AND messagestatus=401". With no types it
        // yields just "messagestatus=401". UInboxManager.setMessageStatus maps 401 to markAsRead
        // with false.
        filter = (filter == null ? "" : filter + ") AND ") + "messagestatus" + "=" + 401;
        Cursor cursor = contentResolver.query(MessagesContentProvider.CONTENT_URI, null, filter, null, orderBy);

        return cursor;
    }

    /**
     * Returns null, not an empty array, when the query gives no cursor, no rows, or limit is 0.
     * With limit 5 and 12 matching rows it returns the 5 most recently modified.
     */
    public UMessage[] getRecentMessagesByType(int limit, Integer... messageTypes) {
        UMessage[] res = null;

        Cursor c = getRecentMessagesByTypeAsCursor(messageTypes);
        if (c != null) {
            try {
                // The array is sized to the smaller of the limit and the row count, so the loop
                // never moves past the last row.
                int real_count = Math.min(limit, c.getCount());
                if (real_count == 0)
                    return res;
                if (!c.moveToFirst())
                    return res;
                res = new UMessage[real_count];
                for (int i = 0; i < real_count; i++) {
                    UMessage msg = initMessageFromCursor(c);
                    res[i] = msg;
                    c.moveToNext();
                }
            } finally {
                // Runs on the early returns as well, so the cursor is closed on every path once it
                // was opened.
                c.close();
            }
        }

        return res;
    }

    /**
     * Column positions from the last cursor passed to initMessageColumnIndicesFromCursor; -1 means
     * not yet looked up or missing from that cursor.
     */
    private int msgIdIndex = -1;
    private int threadIdIndex = -1;
    private int nativeIdIndex = -1;
    private int backendIdPrefixIndex = -1;
    private int backendIdIndex = -1;
    private int errorTypeIndex = -1;
    private int senderIndex = -1;
    private int senderNameIndex = -1;
    private int recipientsIndex = -1;
    private int msgTypeIndex = -1;
    private int msgSubtypeIndex = -1;
    private int msgSubjectIndex = -1;
    private int favoriteIndex = -1;
    private int msgStatusIndex = -1;
    private int textIndex = -1;
    private int replyToAllIndex = -1;
    private int thumbnailIndex = -1;
    private int modifiedIndex = -1;
    private int attachmentCountIndex = -1;
    private int spamIndex = -1;
    private int aggregationId = -1;
    private int aggregationCounter = -1;

    /**
     * getColumnIndex returns -1 for a column absent from the cursor's projection; the readers
     * below depend on the names exactly as written here.
     */
    public void initMessageColumnIndicesFromCursor(Cursor c) {
        msgIdIndex = c.getColumnIndex("_id");
        threadIdIndex = c.getColumnIndex("thread_id");
        nativeIdIndex = c.getColumnIndex("native_id");
        backendIdPrefixIndex = c.getColumnIndex("backend_id_prefix");
        backendIdIndex = c.getColumnIndex("backend_id_index");
        errorTypeIndex = c.getColumnIndex("errortype");
        senderIndex = c.getColumnIndex("sender");
        senderNameIndex = c.getColumnIndex("sendername");
        recipientsIndex = c.getColumnIndex("recipients");
        msgTypeIndex = c.getColumnIndex("messagetype");
        msgSubtypeIndex = c.getColumnIndex("subtype");
        msgSubjectIndex = c.getColumnIndex("subject");

        favoriteIndex = c.getColumnIndex("favourite");
        msgStatusIndex = c.getColumnIndex("messagestatus");
        textIndex = c.getColumnIndex("text");
        replyToAllIndex = c.getColumnIndex("replyToAll");
        thumbnailIndex = c.getColumnIndex("thumbnail");
        modifiedIndex = c.getColumnIndex("modified");
        attachmentCountIndex = c.getColumnIndex("attchmentcount");
        spamIndex = c.getColumnIndex("is_spam");
        aggregationId = c.getColumnIndex("aggregation_id");
        aggregationCounter = c.getColumnIndex("aggregation_counter");
    }

    /**
     * Sets the cached positions back to -1, so the next read has to look them up again from a
     * cursor.
     */
    public void resetCursorColumnIndices() {
        msgIdIndex = -1;
        threadIdIndex = -1;
        nativeIdIndex = -1;
        backendIdPrefixIndex = -1;
        backendIdIndex = -1;
        errorTypeIndex = -1;
        senderIndex = -1;
        senderNameIndex = -1;
        recipientsIndex = -1;
        msgTypeIndex = -1;
        msgSubjectIndex = -1;
        msgSubtypeIndex = -1;
        favoriteIndex = -1;
        msgStatusIndex = -1;
        textIndex = -1;
        thumbnailIndex = -1;
        modifiedIndex = -1;
        attachmentCountIndex = -1;
        spamIndex = -1;
        aggregationId = -1;
        aggregationCounter = -1;
    }

    /**
     * Uses msgIdIndex from the last initialisation, so initMessageColumnIndicesFromCursor or
     * initMessageFromCursor must already have run on a cursor with the same columns. The id is
     * read as an int and widened to long.
     */
    public long getMessageIdFromCursor(Cursor c) {
        return c.getInt(msgIdIndex);
    }

    public static LruCache<Long, UMessage> getMessagesCache() {
        return mMessagesCache;
    }

    /**
     * put replaces any entry already cached under the same id.
     */
    public static void cacheMessage(UMessage message) {
        mMessagesCache.put(message.getId(), message);
        return;
    }

    /**
     * Returns null on a cache miss.
     */
    public static UMessage getCachedMessage(long id) {
        return mMessagesCache.get(id);
    }


    /**
     * Reads the row the cursor already points at and does not move it. Column positions are looked
     * up again on each call, so rows from cursors with different projections can be mixed.
     */
    public UMessage initMessageFromCursor(Cursor c) {
        initMessageColumnIndicesFromCursor(c);

        UMessage message = new UMessage();
        long id = c.getInt(msgIdIndex);
        message.setId(id);
        message.conversationId = c.getInt(threadIdIndex);
        message.setNativeId(c.getInt(nativeIdIndex));
        message.setBackendId(c.getString(backendIdPrefixIndex), c.getInt(backendIdIndex));
        message.setErrorType(c.getInt(errorTypeIndex));
        message.setSender(c.getString(senderIndex));
        message.setSenderName(c.getString(senderNameIndex));
        String recipients = c.getString(recipientsIndex);
        message.setRecipients(recipients);
        message.setMessagetType(c.getInt(msgTypeIndex));
        message.setSubType(c.getInt(msgSubtypeIndex));
        message.setSubject(c.getString(msgSubjectIndex));
        int fav = c.getInt(favoriteIndex);
        // Any nonzero stored value counts as a favourite.
        message.setFavourite(fav == 0 ? false : true);

        message.setMessageStatus(c.getInt(msgStatusIndex));
        message.setText(c.getString(textIndex));
        // Unlike favourite, only exactly 1 counts as true here.
        message.setReplyToAll(c.getInt(replyToAllIndex) == 1 ? true : false);

        message.setThumbnail(c.getString(thumbnailIndex));
        long modified = c.getLong(modifiedIndex);
        message.setModified(modified);

        // The spam column is optional; when the projection lacks it, the message keeps whatever
        // spam value UMessage starts with.
        if (spamIndex != -1)
            message.setSpam((c.getInt(spamIndex) == 1) ? true : false);
        message.setAttachmentCount(c.getInt(attachmentCountIndex));

        // Aggregation columns are read only for call-log entries.
        if (message.getMessagetType() == UMessage.MESSAGE_TYPE_CALL_LOG) {
            // AGGREGATION
            message.setAggregationId(c.getLong(aggregationId));
            message.setAggregationCounter(c.getInt(aggregationCounter));
        }

        return message;
    }

    /**
     * Paths starting with "content:" are read through the content resolver; anything else is
     * treated as a file-system path.
     */
    public static String getPlainTextAttachment(String path) {
        if (path.startsWith(("content:"))) {
            return getPlainTextAttachmentFromContentUri(path);
        }
        return getPlainTextAttachmentFromFile(path);
    }

    /**
     * Reads the whole file into memory and decodes it as UTF-8. An IOException does not propagate:
     * the result becomes "Read Error: " plus the path.
     */
    private static String getPlainTextAttachmentFromFile(String path) {
        FileInputStream fin = null;
        String res = "";
        try {
            fin = new FileInputStream(path);
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            FileUtils.copyFile(fin, bout);
            res = new String(bout.toByteArray(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            res = "Read Error: " + path;
        } finally {
            // fin is still null if opening the file failed, so there is nothing to close.
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    Log.e(TAG, e);
                }
            }
        }
        return res;
    }

    /**
     * Queries the URI for its text column and returns the first row's value. It returns "" when
     * the query gives no cursor or no rows.
     */
    private static String getPlainTextAttachmentFromContentUri(String path) {
        Uri uri = Uri.parse(path);
        String ret = "";
        final String[] projection = {"text"};
        Cursor c = EncoreApplication.getContext().getContentResolver().query(uri, projection, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    ret = c.getString(0);
                }
            } finally {
                c.close();
            }
        }

        return ret;
    }

    /**
     * Negative ids return -1 without a query. -1 is also the result when no message has that id.
     */
    public static long getThreadByMessageId(Context context, long msgId) {
        if (msgId < 0)
            return -1;

        String selection = "_id" + "=" + msgId;
        String[] projections = new String[]{"thread_id"};
        Cursor c = null;
        try {
            c = context.getContentResolver().query(MessagesContentProvider.CONTENT_URI, projections, selection, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    return c.getLong(0);
                }
            }
        } finally {
            if (c != null)
                c.close();
        }

        return -1;
    }

    /**
     * Builds a WHERE fragment on the freetext column. Terms shorter than 2 characters give
     * "freetext MATCH ''". Terms of 64 characters or more are cut to 64.
     */
    protected String buildFTSSelection(String basic_term) {
        String selection = "freetext";

        if (TextUtils.isEmpty(basic_term) || (basic_term.length() < 2)) {
            selection += " MATCH ''";
        } else {
            if (basic_term.length() >= FTS_TERM_MAX_SIZE) {
                // FTS: Truncate term if exceeds max size
                basic_term = basic_term.substring(0, FTS_TERM_MAX_SIZE);
            }

            // handle ' and " chars
            String temp_term = basic_term.replace("'", "''");
            // Single quotes are doubled so the term stays inside the SQL string literal. Double
            // quotes are backslash-escaped because phrase searches wrap the term in double quotes.
            temp_term = temp_term.replace("\"", "\\\"");

            StringBuilder termSelection = new StringBuilder();
            // The space test uses the term before escaping. "hello world" becomes freetext MATCH
            // '"hello world*"', a phrase with a prefix on its last word.
            if (basic_term.contains(" ")) {
                // we have full text
                selection += " MATCH '\"" + temp_term + "*\"'";
            } else if (TextUtils.isDigitsOnly(temp_term)) {
                // we have number (msisdn or subject)
                termSelection.append("((" + "freetext" + " LIKE '%" + temp_term + "%')").append(" OR ");
                // A term of only digits skips MATCH and uses two LIKE tests. For 5551234 this
                // gives ((freetext LIKE '%5551234%') OR (freetext LIKE '%+15551234%')), which also
                // matches the number stored with a +1 prefix.
                termSelection.append("(" + "freetext" + " LIKE '%+1" + temp_term + "%'))");
                selection = termSelection.toString();
            } else {
                // we have one word
                selection += " MATCH '" + temp_term + "*'";
            }
        }
        // A single word becomes a prefix match, so "hel" gives freetext MATCH 'hel*'.
        return selection;
    }

}
