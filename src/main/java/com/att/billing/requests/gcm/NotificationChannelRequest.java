package com.att.billing.requests.gcm;

import com.att.bl.models.gcm.ChannelSubscription;
import com.google.gson.annotations.SerializedName;

/**
 * POJO for a notification channel request.
 */
public final class NotificationChannelRequest {
    @SerializedName("notificationChannel")
    private ChannelSubscription notificationChannel;

    @SerializedName("applicationTag")
    private String applicationTag;

    /**
     * Only the registration token is set here; Gson nests it under "notificationChannel".
     */
    public NotificationChannelRequest(String registrationToken) {
        notificationChannel = new ChannelSubscription(registrationToken);
    }
}
