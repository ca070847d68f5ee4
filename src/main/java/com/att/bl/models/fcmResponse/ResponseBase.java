/*
 * Common base for response models; each subclass constructor sets type, with 1 for
 * NotificationData and 2 for ChannelInfo.
 */
package com.att.bl.models.fcmResponse;

public class ResponseBase {
    public int type;

    public ResponseBase(int type) {
        this.type = type;
    }
}
