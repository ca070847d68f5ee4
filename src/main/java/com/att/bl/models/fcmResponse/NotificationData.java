/*
 * Notification payload with an index, restart token, callback data, event list and links, each
 * read from the key in its annotation. The constructor tags it with type 1 in ResponseBase, which
 * sets it apart from ChannelInfo's 2. Both lists stay null when their keys are missing.
 */
package com.att.bl.models.fcmResponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class NotificationData extends ResponseBase {
    /**
     * Boxed, so this returns null when the JSON has no index.
     */
    public final Integer getIndex() {
        return index;
    }

    public final List<NmsEvent> getNmsEvents() {
        return nmsEvents;
    }

    public final String getRestartToken() {
        return restartToken;
    }

    public NotificationData() {
        super(1);
    }

    @SerializedName("index")
    private Integer index;
    @SerializedName("restartToken")
    private String restartToken;
    @SerializedName("callbackData")
    private String callbackData;
    @SerializedName("nmsEvent")
    private List<NmsEvent> nmsEvents = null;
    @SerializedName("link")
    private List<Object> links = null;
}
