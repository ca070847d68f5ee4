/*
 * Gson model of one attachment part. Gson fills the fields from the matching JSON keys, and the
 * class only exposes getters.
 */
package com.att.messages.models;

import com.google.gson.annotations.SerializedName;

/**
 * One payload part of a server message.
 */
public final class AttachmentInfo
{
    @SerializedName("contentType")
    private String contentType;

    @SerializedName("contentDisposition")
    private String contentDisposition;

    /**
     * Stays 0 when the JSON has no size, since Gson leaves a missing primitive field at its
     * default.
     */
    @SerializedName("size")
    private long size;

    @SerializedName("href")
    private String href;

    public String getContentType()
    {
        return contentType;
    }

    public String getContentDisposition()
    {
        return contentDisposition;
    }

    public long getSize()
    {
        return size;
    }

    public String getHref()
    {
        return href;
    }
}
