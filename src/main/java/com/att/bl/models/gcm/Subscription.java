/*
 * Subscription model built from a notify URL and a restart token. The constructor wraps the URL in
 * a CallbackReference and sets duration to 32400. index and resourceUrl are not set here, so their
 * getters return null unless the instance came from JSON carrying those keys.
 */
package com.att.bl.models.gcm;

import com.google.gson.annotations.SerializedName;

public final class Subscription {
    public final CallbackReference getCallbackReference() {
        return callbackReference;
    }

    public final Integer getIndex() {
        return index;
    }

    public final String getResourceUrl() {
        return resourceUrl;
    }

    public final String getRestartToken() {
        return restartToken;
    }

    @SerializedName("callbackReference")
    private CallbackReference callbackReference;
    @SerializedName("duration")
    private Integer duration;
    @SerializedName("index")
    private Integer index;
    @SerializedName("resourceURL")
    private String resourceUrl;
    @SerializedName("restartToken")
    private String restartToken;

    public Subscription(String notifyUrl, String restartToken) {
        callbackReference = new CallbackReference(notifyUrl);
        duration = 32400;
        this.restartToken = restartToken;
    }
}
