/*
 * Gson wrapper whose only field is the "objectList" page; the getter returns null when the key is
 * absent.
 */
package com.att.messages.models;

import com.google.gson.annotations.SerializedName;

/**
 * Purpose: MessageListResponse
 */

public final class MessageListResponse
{

    @SerializedName("objectList")
    private MessageList objectList;

    public MessageList getObjectList()
    {
        return objectList;
    }
}
