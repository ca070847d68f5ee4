/*
 * Gson model for one page of server messages: the "cursor" string and the "object" array of
 * ServerMessage; each getter returns null when its key is absent.
 */
package com.att.messages.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Purpose: MessageList
 */

public final class MessageList
{

    @SerializedName("cursor")
    private String cursor;

    @SerializedName("object")
    private List<ServerMessage> objects;

    public String getCursor()
    {
        return cursor;
    }

    public List<ServerMessage> getObjects()
    {
        return objects;
    }
}
