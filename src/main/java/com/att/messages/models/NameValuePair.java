package com.att.messages.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One server message attribute: a name with one or more values.
 */
public final class NameValuePair
{
    @SerializedName("name")
    private String name;

    @SerializedName("value")
    private List<String> values = new ArrayList<>();

    public String getName()
    {
        return name;
    }

    public List<String> getValues()
    {
        return values;
    }

    /**
     * The first value, or null when the attribute has none.
     */
    public String getFirstValue()
    {
        return (values == null || values.isEmpty()) ? null : values.get(0);
    }
}
