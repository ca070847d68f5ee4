/*
 * Wraps a Subscription built from a notify URL and restart token under the "nmsSubscription" key,
 * which Gson writes as the request body.
 */
package com.att.billing.requests.gcm;

import com.att.bl.models.gcm.Subscription;
import com.google.gson.annotations.SerializedName;

/**
 * POJO for an NMS subscription request.
 */
public final class NmsSubscriptionRequest {
    @SerializedName("nmsSubscription")
    private Subscription nmsSubscription;

    public NmsSubscriptionRequest(String notifyUrl, String restartToken) {
        nmsSubscription = new Subscription(notifyUrl, restartToken);
    }
}
