/*
 * Serves read-only cursors over the attachments table of the shared message store. A URI with no
 * path returns every row, and a URI whose single path segment is a number returns only the
 * attachments of that message. Insert, update and delete always throw SQLException. onCreate must
 * run first, since it sets up the store that query reads from.
 */
package com.att.uinbox.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Attachments content provider.
 */
public class AttachmentsContentProvider extends ContentProvider {

    private static final int ATTACHMENTS_ALL = 1;
    private static final int ATTACHMENTS_BY_MESSAGE_ID = 2;

    /**
     * Maps the bare authority to ATTACHMENTS_ALL and a single numeric segment, such as .../42, to
     * ATTACHMENTS_BY_MESSAGE_ID; anything else gives NO_MATCH.
     */
    public static final UriMatcher URI_MATCHER;

    static {
        Uri.parse("content://com.att.uinbox.attachments");

        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        URI_MATCHER.addURI("com.att.uinbox.attachments", "", ATTACHMENTS_ALL);
        URI_MATCHER.addURI("com.att.uinbox.attachments", "#", ATTACHMENTS_BY_MESSAGE_ID);
    }

    /**
     * Set in onCreate from the store's shared instance; query reads its db, so it is null until
     * onCreate has run.
     */
    public MessageStore database;

    // ContentProvider interface

    @Override
    public final boolean onCreate() {
        MessageStore.initialize(getContext());

        database = MessageStore.instance;

        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        queryBuilder.setTables("attachments");

        // The '#' pattern matches only digits, so the segment is numeric here. Unmatched URIs fall
        // through and query the whole table with the caller's selection.
        if (URI_MATCHER.match(uri) == ATTACHMENTS_BY_MESSAGE_ID) {
            String messageId = uri.getPathSegments().get(0);

            queryBuilder.appendWhere("message_id=" + messageId);
        }

        Cursor c = queryBuilder.query(database.db, projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor on the request URI so observers of that URI are told of changes.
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
        // Any URI outside the two registered patterns throws IllegalArgumentException.
        switch (URI_MATCHER.match(uri)) {
            case ATTACHMENTS_ALL: {
                contentType = "vnd.android.cursor.dir/com.att.uinbox";
                break;
            }
            case ATTACHMENTS_BY_MESSAGE_ID: {
                contentType = "vnd.android.cursor.item/attachments";
                break;
            }
            default: {
                throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
        }

        return contentType;
    }
}
