/*
 * Response model carrying a channel URL and expiry. Its constructor passes 2 to ResponseBase,
 * which sets it apart from NotificationData, which passes 1.
 */
package com.att.bl.models.fcmResponse;

import com.google.gson.annotations.SerializedName;

public final class ChannelInfo extends ResponseBase {

    public ChannelInfo() {
        super(2);
    }

    public final String getChannelUrl() {
        return channelUrl;
    }

    @SerializedName("channelURL")
    private String channelUrl;
    @SerializedName("channelExpiry")
    private String channelExpiry;
}
