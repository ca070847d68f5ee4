/*
 * Picks the concrete response type of a push-notification JSON object by checking which known
 * top-level key it carries. It then parses that key's value with Gson into the class registered
 * for the key.
 */
package com.att.bl.deserializer;

import com.att.bl.models.fcmResponse.ChannelInfo;
import com.att.bl.models.fcmResponse.NotificationData;
import com.att.bl.models.fcmResponse.ResponseBase;
import com.att.bl.models.fcmResponse.NotificationItem;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.HashMap;

public final class FcmResponseDeserializer implements JsonDeserializer<NotificationItem> {
    /**
     * The values serve only as class tokens through getClass(); their field contents never reach
     * the result.
     */
    public HashMap<String, ResponseBase> handlers;
    public FcmResponseDeserializer() {
        handlers = new HashMap<>();
        handlers.put("nmsEventList", new NotificationData());


        handlers.put("largePollingNotification", new ChannelInfo());
    }
    @Override
    public final NotificationItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        NotificationItem item = new NotificationItem();
        JsonObject jsonObject = json.getAsJsonObject();
        Gson gson = new Gson();
        for (String key : handlers.keySet()) {
            if (jsonObject.has(key)) {
                ResponseBase notificationBase= handlers.get(key);
                // A fresh Gson ignores adapters registered on the outer context. If both keys
                // occur, the one HashMap visits last wins; with neither, response is not set here.
                item.response = gson.fromJson(jsonObject.get(key), notificationBase.getClass());
            }
        }
        return item;
    }
}
