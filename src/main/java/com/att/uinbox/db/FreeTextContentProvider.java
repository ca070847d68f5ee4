/*
 * Serves read-only cursors over free-text rows joined to their messages, and leaves out messages
 * of subtype 210. Each row of messagefreetext is paired with the message whose _id equals its
 * message_id. The caller's selection, arguments and sort order are applied on top of the fixed
 * exclusion. The request URI is used only to register change notification, and onCreate must run
 * first so the shared store exists.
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
 * Free text content provider.
 */
public class FreeTextContentProvider extends ContentProvider {

    /**
     * Base URI of this provider; query does not look at the path of the URI it receives.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.att.uinbox.freetext");

    // ContentProvider interface

    @Override
    public final boolean onCreate() {
        MessageStore.initialize(getContext());

        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Logger2.info("FreeTextContentProvider.query()", "performing a query against the Free-Text table");
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("messagefreetext INNER JOIN messages ON (messagefreetext.message_id = messages._id)");

        // The column map is set only when the projection is null, and the builder then selects
        // every mapped column. The map qualifies names such as _id and thread_id so each resolves
        // to one table of the join. An explicit projection is passed through as written, so the
        // caller must qualify any ambiguous names in it.
        if (projection == null) {
            HashMap<String, String> selectionColumns = new HashMap<String, String>();
            selectionColumns.put("_id", "messagefreetext._id");
            selectionColumns.put("thread_id", "messagefreetext.thread_id AS thread_id");
            selectionColumns.put("message_id", "messages._id AS message_id");
            selectionColumns.put("backend_id_prefix", "messages.backend_id_prefix");
            selectionColumns.put("backend_id_index", "messages.backend_id_index");
            selectionColumns.put("favourite", "messages.favourite");
            selectionColumns.put("messagestatus", "messages.messagestatus");
            selectionColumns.put("messagetype", "messages.messagetype");
            selectionColumns.put("modified", "messages.modified");
            selectionColumns.put("native_id", "messages.native_id");
            selectionColumns.put("recipients", "messages.recipients");
            selectionColumns.put("sender", "messages.sender");
            selectionColumns.put("sendername", "messages.sendername");
            selectionColumns.put("subtype", "messages.subtype");
            selectionColumns.put("syncstatus", "messages.syncstatus");
            selectionColumns.put("text", "messages.text");
            selectionColumns.put("attchmentcount", "messages.attchmentcount");
            selectionColumns.put("callduration", "messages.callduration");
            selectionColumns.put("thumbnail", "messages.thumbnail");
            selectionColumns.put("errortype", "messages.errortype");
            selectionColumns.put("subject", "messages.subject");
            selectionColumns.put("replyToAll", "messages.replyToAll");
            queryBuilder.setProjectionMap(selectionColumns);
        }
        
        StringBuilder where = new StringBuilder();
        where.append("subtype").append(" <> ").append(210);
        // The builder puts the selection in parentheses of its own after this, so an OR in it
        // can't override the exclusion, and a selection may still close them to add a GROUP BY.
        queryBuilder.appendWhere(where);

        // A null or empty sort order falls back to modified.
        String sortSelection = TextUtils.isEmpty(sortOrder) ? "modified" : sortOrder;

        // Reads the shared store's db directly, so it depends on MessageStore.initialize in
        // onCreate having set instance.
        Cursor c = queryBuilder.query(MessageStore.instance.db, projection, selection, selectionArgs, null, null, sortSelection);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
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
        // The URI is not checked; every URI reports the same directory type.
        return "vnd.android.cursor.dir/com.att.uinbox";
    }
}
