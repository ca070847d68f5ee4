package com.att.messages.models;

import com.google.gson.annotations.SerializedName;

/**
 * Selection of a message-list search: the page after the given cursor, or the first page when
 * there is none (the field is then left out).
 */
public final class CursorRequest
{
    @SerializedName("fromCursor")
    private final String fromCursor;

    public CursorRequest(String cursor)
    {
        fromCursor = cursor == null || cursor.isEmpty() ? null : cursor;
    }
}
