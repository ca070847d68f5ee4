/*
 * Receives a response's "nmsSubscription" object; getNmsSubscription returns it, or null when Gson
 * found no such key.
 */
package com.att.billing.responses.gcm;

import com.att.bl.models.gcm.Subscription;
import com.google.gson.annotations.SerializedName;

/**
 * POJO for an NMS subscription response.
 */
public final class NmsSubscriptionResponse {
    @SerializedName("nmsSubscription")
    private Subscription nmsSubscription;

    public Subscription getNmsSubscription() {
        return nmsSubscription;
    }
}
