/*
 * Body for restarting a subscription from a restart token. duration defaults to 86400, and index
 * stays null, so Gson omits it by default.
 */
package com.att.bl.models.gcm;

import com.google.gson.annotations.SerializedName;

public final class SubscriptionRestart {
    @SerializedName("duration")
    private Integer duration = 86400;

    @SerializedName("restartToken")
    private String restartToken;

    @SerializedName("index")
    private Long index;

    public SubscriptionRestart(String restartToken) {
        this.restartToken = restartToken;
    }
}
