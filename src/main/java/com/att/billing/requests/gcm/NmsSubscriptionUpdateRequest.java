package com.att.billing.requests.gcm;

import com.att.bl.models.gcm.SubscriptionRestart;
import com.google.gson.annotations.SerializedName;

/**
 * POJO for an NMS subscription update request.
 */
public final class NmsSubscriptionUpdateRequest {
    @SerializedName("nmsSubscriptionUpdate")
    private SubscriptionRestart nmsSubscriptionUpdate;

    /**
     * Only the restart token is sent, nested under the "nmsSubscriptionUpdate" key.
     */
    public NmsSubscriptionUpdateRequest(String restartToken) {
        nmsSubscriptionUpdate = new SubscriptionRestart(restartToken);
    }
}
