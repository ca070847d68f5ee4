/*
 * Top-level model that reads the notificationList array into NotificationItem entries. The getter
 * returns the list itself, so changes made through it change this object.
 */
package com.att.bl.models.fcmResponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class NotificationList {
    public final List<NotificationItem> getNotifications() {
        return notifications;
    }

    @SerializedName("notificationList")
    private List<NotificationItem> notifications;
}
