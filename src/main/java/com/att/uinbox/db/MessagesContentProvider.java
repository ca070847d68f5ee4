/*
 * Serves read-only cursors over the messages table for three URI shapes: the whole table, one
 * message by numeric ID, and an aggregation path that groups rows by aggregation_id. Each branch
 * builds its own WHERE clause from the caller's selection. Every branch sorts by modified unless a
 * sort order is given. onCreate must run first so the shared store exists.
 */
package com.att.uinbox.db;

import com.att.logger.Logger2;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Messages content provider.
 */
public class MessagesContentProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.att.uinbox.messages");

    private static final int MESSAGES_ALL = 1;
    private static final int MESSAGES_BY_ID = 2;
    /**
     * oversubscribe the Messages table to support aggregation (retrieve one row for each aggregation)
     */
    private static final int MESSAGES_BY_AGGREGATION = 3;

    /**
     * Maps the bare authority, a numeric segment and the literal 'aggregation' segment to the
     * three match codes.
     */
    public static final UriMatcher URI_MATCHER;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        URI_MATCHER.addURI(CONTENT_URI.getAuthority(), "", MESSAGES_ALL);
        URI_MATCHER.addURI(CONTENT_URI.getAuthority(), "#", MESSAGES_BY_ID);
        URI_MATCHER.addURI(CONTENT_URI.getAuthority(), "aggregation", MESSAGES_BY_AGGREGATION);
    }

    // ContentProvider interface

    public static final String SELECTION = "thread_id= ? " +
                            " AND messagestatus <> 402" +
                            " AND messagestatus <> 403" +
                            " AND _id <> 1" +
                            " AND subtype <> 210";

    @Override
    public final boolean onCreate() {
        MessageStore.initialize(getContext());
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Logger2.info("MessagesContentProvider.query()", "performing a query against the Messages table");
        String orderSelect = null;
        String where;
        String sortSelection;
        
        // For .../42 with selection 'favourite=1', the clause becomes '(favourite=1) AND _id =
        // 42'; with no selection it is just '_id = 42'.
        if(URI_MATCHER.match(uri) == MESSAGES_BY_ID) {
            where = (TextUtils.isEmpty(selection) ? "" : "(" + selection + ")") + 
            		(TextUtils.isEmpty(selection) ? "" : " AND ") + "_id" + " = " + uri.getPathSegments().get(0);
        } else if (URI_MATCHER.match(uri) == MESSAGES_BY_AGGREGATION){
        	where = (selection==null) ? SELECTION : selection;
        	// Only a null selection is replaced by SELECTION, whose single placeholder takes the
        	// thread ID from selectionArgs; an empty string is kept as given. Grouping by
        	// aggregation_id returns one row per aggregation group.
        	orderSelect = "aggregation_id";
		} else {
			where = (TextUtils.isEmpty(selection) ? "" : "(" + selection + ")") + 
					(TextUtils.isEmpty(selection) ? "" : " AND ") + "_id" + " != " + 1;
		}

        sortSelection = TextUtils.isEmpty(sortOrder) ? "modified" : sortOrder;
	
		// orderSelect is passed as the GROUP BY argument and is non-null only for the aggregation
		// URI. The root URI and unmatched URIs both reach the last branch, which always excludes
		// the row whose _id is 1.
		Cursor c = MessageStore.instance.db.query("messages", projection, where, selectionArgs, orderSelect, null, sortSelection);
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
        String contentType;

        // Only the root and numeric-ID URIs have a type; the aggregation path and any other URI
        // throw IllegalArgumentException.
        switch (URI_MATCHER.match(uri)) {
            case MESSAGES_ALL: {
                contentType = "vnd.android.cursor.dir/com.att.uinbox";
                break;
            }
            case MESSAGES_BY_ID: {
                contentType = "vnd.android.cursor.item/messages";
                break;
            }
            default: {
                throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
        }

        return contentType;
    }
}
