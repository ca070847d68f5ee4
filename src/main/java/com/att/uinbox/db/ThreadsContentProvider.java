/*
 * Serves read-only cursors over the threads table, adds a fixed exclusion to every query, and
 * supports optional paging through URI query parameters. The limit and offset values are parsed as
 * numbers and appended to the ORDER BY text. The caller's selection is ANDed in parentheses after
 * the fixed conditions. onCreate must run first so the shared store exists.
 */
package com.att.uinbox.db;

import com.att.logger.Logger2;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Threads content provider.
 */
public class ThreadsContentProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.att.uinbox.threads");

    @Override
    public final boolean onCreate() {
        MessageStore.initialize(getContext());
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Logger2.info("ThreadsContentProvider.query()", "performing a query against the Threads table");

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        queryBuilder.setTables("threads");

        // The column map is set only when the projection is null; the builder then selects every
        // mapped column, and thread_id is an alias of threads._id.
        if (projection == null) {
            HashMap<String, String> columnsMapping = new HashMap<String, String>();
            columnsMapping.put("thread_id", "threads._id AS thread_id");
            columnsMapping.put("_id", "_id");
            columnsMapping.put("message_id", "message_id");
            columnsMapping.put("messagestatus", "messagestatus");
            columnsMapping.put("errortype", "errortype");
            columnsMapping.put("favoritemessagescount", "favoritemessagescount");
            columnsMapping.put("favourite", "favourite");
            columnsMapping.put("messagetype", "messagetype");
            columnsMapping.put("attchmentcount", "attchmentcount");
            columnsMapping.put("modified", "modified");
            columnsMapping.put("participants", "participants");
            columnsMapping.put("recipients", "recipients");
            columnsMapping.put("unreadmessagecount", "unreadmessagecount");
            columnsMapping.put("subtype", "subtype");
            columnsMapping.put("text", "text");
            columnsMapping.put("sender", "sender");

            queryBuilder.setProjectionMap(columnsMapping);
        }

        String orderBySystem = TextUtils.isEmpty(sortOrder) ? "threads.modified" : sortOrder;
        String orderBy = null;        
        
        // Paging is appended to the order clause. With no sort order, ?limit=20&offset=40 gives
        // 'threads.modified limit 20 offset 40'.
        if (!TextUtils.isEmpty(uri.getQueryParameter("limit"))) {
        	orderBy = orderBySystem + " limit " + parseNumberParameter(uri, "limit");
        } else {
        	orderBy = orderBySystem;
        }
        
        if (!TextUtils.isEmpty(uri.getQueryParameter("offset"))) {
        	orderBy = orderBy + " offset " + parseNumberParameter(uri, "offset");
        }

        Cursor c = null;
        // Always leaves out the thread and message with ID 1, and any row with status 402. A
        // caller selection 'unreadmessagecount > 0' becomes '... AND (unreadmessagecount > 0)'.
        String selectionWhere = "(_id != 1 AND message_id != 1) AND messagestatus <> 402";

        if (!TextUtils.isEmpty(selection)) {
            selectionWhere = selectionWhere + " AND (" + selection + ")";
        }
        
        c = queryBuilder.query(MessageStore.instance.db, projection, selectionWhere, selectionArgs, null, null, orderBy);

        // Registers the cursor on the full request URI, query parameters included, so observers of
        // that URI are told of changes.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        Logger2.info("ThreadsContentProvider.query()", "query against the Threads table completed");

        return c;
    }

    /**
     * Returns the trimmed parameter as a long, so only a number reaches the SQL text; any other
     * value throws IllegalArgumentException naming the parameter. Callers first check that the
     * parameter is not empty.
     */
    private static long parseNumberParameter(Uri uri, String name) {
        String value = uri.getQueryParameter(name).trim();
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid " + name + " parameter: " + value);
        }
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new SQLException("Read-only access is allowed");
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        throw new SQLException("Read-only access is allowed");
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new SQLException("Read-only access is allowed");
    }

    @Override
    public final String getType(Uri uri) {        
        return "vnd.android.cursor.dir/com.att.uinbox";
    }
}
