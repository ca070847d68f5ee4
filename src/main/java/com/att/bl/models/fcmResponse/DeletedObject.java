/*
 * Gson model for a deleted item in a notification event, holding its resource URL and correlation
 * tag; only the URL has a getter.
 */
package com.att.bl.models.fcmResponse;

import com.google.gson.annotations.SerializedName;

public final class DeletedObject {
    public final String getResourceUrl() {
        return resourceUrl;
    }

    @SerializedName("resourceURL")
    private String resourceUrl;
    @SerializedName("correlationTag")
    private String correlationTag;
}
