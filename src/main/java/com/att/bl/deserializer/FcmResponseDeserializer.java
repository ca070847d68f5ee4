package com.att.bl.deserializer;

import com.att.bl.models.fcmResponse.ChannelInfo;
import com.att.bl.models.fcmResponse.NotificationData;
import com.att.bl.models.fcmResponse.ResponseBase;
import com.att.bl.models.fcmResponse.NotificationItem;
import com.google.gson.i;
import com.google.gson.l;
import com.google.gson.m;
import com.google.gson.p;

import java.util.HashMap;

/**
 * Picks the response model by which top-level key the JSON object holds.
 */
public final class FcmResponseDeserializer implements l<NotificationItem> {
    public HashMap<String, ResponseBase> handlers;
    public FcmResponseDeserializer() {
        handlers = new HashMap<>();
        // Only the class of each stored instance is used, as the deserialization target.
        handlers.put("nmsEventList", new NotificationData());


        handlers.put("largePollingNotification", new ChannelInfo());
    }
    @Override
    public final NotificationItem a(m json) {
        NotificationItem item = new NotificationItem();
        p jsonObject = json.c();
        i gson = new i();
        // HashMap order is unspecified, so if both keys appear, whichever is visited last sets
        // response. With neither key, response is not assigned here.
        for (String key : handlers.keySet()) {
            if (jsonObject.a.containsKey(key)) {
                ResponseBase notificationBase= handlers.get(key);
                item.response = gson.b((p) jsonObject.a.get(key), notificationBase.getClass());
            }
        }
        return item;
    }
}
