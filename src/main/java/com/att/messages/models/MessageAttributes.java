package com.att.messages.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The "attributes" object of a server message: a list of named attributes.
 */
public final class MessageAttributes
{
    @SerializedName("attribute")
    private List<NameValuePair> attributes = new ArrayList<>();

    public List<NameValuePair> getAttributes()
    {
        return attributes;
    }
}
