/*
 * Polling options nested in ChannelData under largeDataPolling: a boxed on/off flag and a
 * notification cap, both null until set.
 */
package com.att.bl.models.gcm;

import com.google.gson.annotations.SerializedName;

public final class PollingSettings {
    @SerializedName("pollingEnabled")
    private Boolean pollingEnabled;
    @SerializedName("maxPollingNotifications")
    private Integer maxPollingNotifications;
}
