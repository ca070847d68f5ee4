/*
 * Entry in a notification list; response holds a ResponseBase whose type field tells
 * NotificationData (1) from ChannelInfo (2).
 */
package com.att.bl.models.fcmResponse;

public final class NotificationItem {
    public ResponseBase response;
}
