/*
 * Builds the SQL for four database views that list message threads under a filter (voice, message,
 * call or saved), and serves read-only queries against those views. buildViewSql writes one CREATE
 * VIEW statement per filter. appendCaseComaInfo supplies the CASE expressions that let each thread
 * row show data from its latest fitting message. query maps the first path segment of the URI to a
 * view and reads it with the caller's projection, selection and sort order. onCreate must run
 * first, because it sets database.
 */
package com.att.uinbox.db;

import com.att.logger.Logger2;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

public class ThreadFilterContentProvider extends ContentProvider {

	public MessageStore database;

    public static final Uri CONTENT_URI = Uri.parse("content://com.att.uinbox.threadfilter");
    public static final Uri CONTENT_URI_VOICE = Uri.withAppendedPath(CONTENT_URI, "voice");
    public static final Uri CONTENT_URI_MESSAGE = Uri.withAppendedPath(CONTENT_URI, "message");
    public static final Uri CONTENT_URI_CALL = Uri.withAppendedPath(CONTENT_URI, "call");
    public static final Uri CONTENT_URI_SAVED = Uri.withAppendedPath(CONTENT_URI, "saved");
    
    /**
     * Filter codes matched against threadsfilter.thread_filter; these are also the only values
     * query accepts.
     */
    private static final int VOICE = 1001;
    private static final int MESSAGE = 1002;
    private static final int CALL = 1003;
    private static final int FAVOURITE = 1004;
    
    private static final String VOICES_VIEW_NAME = "VW_Voices";
    private static final String MESSAGES_VIEW_NAME = "VW_Msgs";
    private static final String CALLS_VIEW_NAME = "VW_Calls";
    private static final String FAVORITES_VIEW_NAME = "VW_Favorites";

    /**
     * Voice threads take message types 100 and 105, message threads 101 and 102, and call threads
     * 104. The favorites view passes no types, so it matches on favourite = 1 instead.
     */
    public static final StringBuilder VOICES_VIEW_SQL = buildViewSql(VOICE, VOICES_VIEW_NAME,
            new int[] { 100, 105 });
    public static final StringBuilder MESSAGES_VIEW_SQL = buildViewSql(MESSAGE, MESSAGES_VIEW_NAME,
            new int[] { 101, 102 });
    public static final StringBuilder CALLS_VIEW_SQL = buildViewSql(CALL, CALLS_VIEW_NAME, new int[] { 104 });
    public static final StringBuilder FAVORITES_VIEW_SQL = buildViewSql(FAVOURITE, FAVORITES_VIEW_NAME, null);


    /**
     * Each view row joins a threadsfilter entry carrying the given filter code to its message and
     * its thread. Thread columns are copied as they are, while message columns go through
     * appendCaseComaInfo. The thread's own ID appears as both _id and thread_id.
     */
    public static StringBuilder buildViewSql(int filter, String view_name, int[] messageTypes) {
        StringBuilder query = new StringBuilder("CREATE VIEW ").append(view_name).append(" AS ");
        query.append("SELECT threads._id AS _id");

        query.append(", CASE ").append(appendCaseComaInfo("messages.text", "messages.text", "text", messageTypes));
        query.append(", CASE ").append(appendCaseComaInfo("messages.attchmentcount", "messages.attchmentcount",
                "attchmentcount", messageTypes));
        query.append(", CASE ").append(appendCaseComaInfo("messages.recipients", "messages.recipients",
                "recipients", messageTypes));
        query.append(", CASE ").append(appendCaseComaInfo("messages.messagetype", "messages.messagetype",
                "messagetype", messageTypes));
        query.append(", CASE ").append(appendCaseComaInfo("messages._id", "messages._id", "message_id", messageTypes));
        query.append(", CASE ").append(appendCaseComaInfo("messages.messagestatus", "messages.messagestatus",
                "messagestatus", messageTypes));

        query.append(", threads.favoritemessagescount AS favoritemessagescount");
        query.append(", threads.participants AS participants");

        // the first thread gets a fixed modified value
        query.append(", CASE WHEN (threads._id = ").append(1).append(") THEN ").append(4510159200000L).append(" ");
        // This line opens its own CASE, so the helper's WHEN follows the fixed-value WHEN. With 0
        // as the fallback, a thread with no fitting message gets a modified value of 0.
        query.append(appendCaseComaInfo("messages.modified", String.valueOf(0), "modified", messageTypes));

        query.append(", CASE ").append(appendCaseComaInfo("messages.sender", "messages.sender", "sender", messageTypes));
        query.append(", CASE ").append(appendCaseComaInfo("messages.errortype", "messages.errortype",
                "errortype", messageTypes));

        query.append(", threads.unreadmessagecount AS unreadmessagecount");
        query.append(", threads.draft_new_message_key AS draft_new_message_key");

        // A thread with no fitting message falls back to subtype 210.
        query.append(", CASE ").append(appendCaseComaInfo("messages.subtype", String.valueOf(210),
                "subtype", messageTypes));

        query.append(", threads._id AS thread_id, ");
        query.append("messages.favourite AS favourite");

        query.append(", CASE ").append(appendCaseComaInfo("messages.callduration", "messages.callduration",
                "callduration", messageTypes));

        // The FROM list joins the three tables through threadsfilter, which links each message to
        // a thread under a filter code.
        query.append(" FROM messages, threadsfilter, threads ");
        query.append("WHERE messages._id = threadsfilter.message_id AND threadsfilter.thread_filter=").append(filter);
        query.append(" AND threads._id = threadsfilter.thread_id;");

        return query;
    }

    /**
     * Builds the WHEN/ELSE part of a CASE expression that takes the value from the latest
     * matching message of the thread.
     */
    public static StringBuilder appendCaseComaInfo(String field_name, String else_value, String value_name, int[] messageTypes) {
        // Only a joined message of subtype 202 or 210 is replaced; any other message keeps its own
        // field_name through the ELSE. The lookup skips both of those subtypes and statuses 402
        // and 403, and falls back to else_value when no message fits.
        StringBuilder result = new StringBuilder("WHEN (messages.subtype = ");
        result.append(202);
        result.append(") OR (messages.subtype = ");
        result.append(210);
        result.append(") THEN");

        result.append(" COALESCE((SELECT ").append(field_name).append(" FROM ").append("messages");

        result.append(" WHERE ").append("thread_id").append(" = threads._id AND (messages.subtype <> ").append(202);
        result.append(" AND messages.subtype <> ").append(210).append(") AND ").append("messagestatus");
        result.append(" <> ").append(402).append(" AND ").append("messagestatus");
        result.append(" <> ").append(403);

        result.append(" AND (");

        // For types {100, 105}, this writes 'messagetype = 100 OR messagetype = 105'. A null or
        // empty array matches favourite messages instead.
        if (messageTypes != null && messageTypes.length > 0) {
            for (int i = 0; i < messageTypes.length; i++) {
                if (i != 0) {
                    result.append(" OR ");
                }

                result.append("messagetype").append(" = ");
                result.append(messageTypes[i]);
            }
        } else {
            result.append("favourite").append(" = 1");
        }

        // Add ordering and pick the first event
        result.append(") ORDER BY messages.modified DESC LIMIT 1), ").append(else_value);
        result.append(") ELSE ").append(field_name);

        return result.append(" END AS ").append(value_name);
    }

    @Override
    public final boolean onCreate() {
        MessageStore.initialize(getContext());

        database = MessageStore.instance;

        return true;
    }

	@Override
	public final int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new SQLException("Read-only access is allowed");
	}

	@Override
	public final String getType(Uri uri) {
		// Every URI reports the same directory type; the path is not checked.
		return "vnd.android.cursor.dir/com.att.uinbox";
	}

	@Override
	public final Uri insert(Uri uri, ContentValues values) {
		throw new SQLException("Read-only access is allowed");
	}

	@Override
	public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A URI with no path segment throws SQLException before any lookup.
        if (uri.getPathSegments().size() < 1) {
            throw new SQLException("Missing thread id");
        }

        // Known words are mapped to their view and filter code. Any other segment is kept as the
        // code and checked below.
        String filterSegment = uri.getPathSegments().get(0); 
        String viewName = null;
        String filterId = filterSegment;

        if (filterSegment.equals("call")) {
            viewName = CALLS_VIEW_NAME;
            filterId = String.valueOf(CALL);
        } else if (filterSegment.equals("voice")) {
            viewName = VOICES_VIEW_NAME;
            filterId = String.valueOf(VOICE);    
        } else if (filterSegment.equals("message")) {
            viewName = MESSAGES_VIEW_NAME;
            filterId = String.valueOf(MESSAGE);
        } else if (filterSegment.equals("saved")) {
            viewName = FAVORITES_VIEW_NAME;
            filterId = String.valueOf(FAVOURITE);
        }

        // Only the four filter codes pass; anything else throws SQLException.
        if( !filterId.equals("1003") && !filterId.equals("1002") && !filterId.equals("1004") && !filterId.equals("1001")) {
            throw new SQLException("Invalid thread id:" + filterId);
	    }

        String sortSelection = TextUtils.isEmpty(sortOrder) ? "modified" : sortOrder;
		Cursor c = null;

        // If the query or the notification setup throws, the error is only logged, so the method
        // can return null.
        try {
            c = database.db.query(viewName, projection, selection, selectionArgs, null, null, sortSelection);
            c.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Throwable e) {
            Logger2.errorTagged("ThreadFilterContentProvider", "ddd", e);
        } 

        return c;
	}
	
	@Override
	public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new SQLException("Read-only access is allowed");
	}
}
