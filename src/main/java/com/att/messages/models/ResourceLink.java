/*
 * Gson model carrying one URL under the "resourceURL" key; it is set only through the constructor.
 */
package com.att.messages.models;

import com.google.gson.annotations.SerializedName;

public final class ResourceLink
{
    @SerializedName("resourceURL")
    private String resourceURL;

    public ResourceLink(String resourceURL)
    {
        this.resourceURL = resourceURL;
    }
}
