/*
 * Callback target holding a notify URL and callback data. The constructor always fills
 * callbackData with the fixed text custom_data, so only the URL varies between instances it
 * builds.
 */
package com.att.bl.models.gcm;

import com.google.gson.annotations.SerializedName;

public final class CallbackReference {
    public final String getNotifyUrl() {
        return notifyUrl;
    }

    @SerializedName("notifyURL")
    private String notifyUrl;

    @SerializedName("callbackData")
    private String callbackData;

    public CallbackReference(String notifyUrl) {
        this.notifyUrl = notifyUrl;
        callbackData = "custom_data";
    }
}
