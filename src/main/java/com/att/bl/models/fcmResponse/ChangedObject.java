/*
 * Gson model for one changed item in a notification event. It holds the item's resource URL,
 * correlation tag, modification sequence, parent folder and flag list, each read from the JSON key
 * in its annotation.
 */
package com.att.bl.models.fcmResponse;

import com.google.gson.annotations.SerializedName;

public final class ChangedObject {
    public final Flags getFlags() {
        return flags;
    }

    public final String getResourceUrl() {
        return resourceUrl;
    }

    @SerializedName("resourceURL")
    private String resourceUrl;
    @SerializedName("correlationTag")
    private String correlationTag;
    @SerializedName("lastModSeq")
    private Long lastModSeq;
    @SerializedName("parentFolder")
    private String parentFolder;
    @SerializedName("flags")
    private Flags flags;
}
