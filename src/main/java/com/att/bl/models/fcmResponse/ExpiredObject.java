/*
 * Gson model for an expired item, holding only its resource URL under the key resourceURL.
 */
package com.att.bl.models.fcmResponse;

import com.google.gson.annotations.SerializedName;

public final class ExpiredObject {
    @SerializedName("resourceURL")
    private String resourceUrl;
}
