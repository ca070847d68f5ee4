package com.att.messages.models;

import com.google.gson.annotations.SerializedName;

/**
 * A bulk flag change of its objects: by default the \Seen flag is added; setOperation makes it
 * remove the given flag instead.
 */
public final class BulkUpdate extends ObjectsHolder
{
    @SerializedName("operation")
    private String operation;

    @SerializedName("flags")
    private MessageFlags flags;

    public BulkUpdate()
    {
        resetFlags();
    }

    public void resetFlags()
    {
        operation = "AddFlag";
        flags = new MessageFlags();
        flags.markSeen();
    }

    public void setOperation(String flagToRemove)
    {
        operation = "RemoveFlag";
        flags = new MessageFlags();
        flags.getFlagList().add(flagToRemove);
    }
}
