/*
 * Channel settings nested inside ChannelSubscription. The constructor supplies only the
 * registration token, while subtype, version and maxNotifications come from field initializers.
 * appId and largeDataPolling are not set in this class, so they stay null, and Gson leaves null
 * fields out of its output by default.
 */
package com.att.bl.models.gcm;

import com.google.gson.annotations.SerializedName;

public final class ChannelData {
    @SerializedName("channelSubType")
    private String channelSubType = "GCM";

    @SerializedName("channelSubTypeVersion")
    private String channelSubTypeVersion = "1.0";

    @SerializedName("maxNotifications")
    private Integer maxNotifications = 1;

    @SerializedName("registrationToken")
    private String registrationToken;

    @SerializedName("appId")
    private String appId;

    @SerializedName("largeDataPolling")
    private PollingSettings largeDataPolling;

    public ChannelData(String registrationToken) {
        this.registrationToken = registrationToken;
    }
}
