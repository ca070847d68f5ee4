/*
 * Notification channel model built from a registration token. The constructor nests a ChannelData
 * for the token and sets channelLifetime to 86400, next to the fixed channelType NativeChannel.
 * resourceUrl, callbackUrl and applicationTag are never set in this class, so their getters return
 * null unless the object was filled from JSON carrying those keys.
 */
package com.att.bl.models.gcm;

import com.google.gson.annotations.SerializedName;

public final class ChannelSubscription {
    public final String getCallbackUrl() {
        return callbackUrl;
    }

    public final Integer getChannelLifetime() {
        return channelLifetime;
    }

    public final String getResourceUrl() {
        return resourceUrl;
    }

    @SerializedName("channelType")
    private String channelType = "NativeChannel";

    @SerializedName("channelData")
    private ChannelData channelData;

    @SerializedName("channelLifetime")
    private Integer channelLifetime;

    @SerializedName("resourceURL")
    private String resourceUrl;

    @SerializedName("applicationTag")
    private String applicationTag;

    @SerializedName("callbackURL")
    private String callbackUrl;

    public ChannelSubscription(String registrationToken) {
        channelData = new ChannelData(registrationToken);
        channelLifetime = 86400;
    }
}
