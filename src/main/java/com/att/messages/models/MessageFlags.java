/*
 * Gson model for a message's flag array under the "flag" key; markSeen appends \Seen, and both
 * getters return the same live list.
 */
package com.att.messages.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Purpose: Flags
 */

public final class MessageFlags
{
    @SerializedName("flag")
    private List<String> flagList = new ArrayList<>();

    public List<String> getFlags()
    {
        return flagList;
    }

    public void markSeen()
    {
        flagList.add("\\Seen");
    }

    public List<String> getFlagList()
    {
        return flagList;
    }
}
