/*
 * Receives a response's "notificationChannel" object as a ChannelSubscription;
 * getNotificationChannel returns it, or null when Gson found no such key.
 */
package com.att.billing.responses.gcm;

import com.att.bl.models.gcm.ChannelSubscription;
import com.google.gson.annotations.SerializedName;

/**
 * POJO for a notification channel response.
 */
public final class NotificationChannelResponse {
    @SerializedName("notificationChannel")
    private ChannelSubscription notificationChannel;

    public ChannelSubscription getNotificationChannel() {
        return notificationChannel;
    }
}
