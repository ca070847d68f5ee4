package com.att.halox.plugin.core;

import java.util.Map;

/**
 * One request of the EAP-AKA exchange.
 */
public interface EapAkaRequest {
    EndPointUrl loadUrl();

    void applyHeader(Map headers);

    /**
     * The JSON body; lastValue is what the step adds last (null for the first call, the AKA
     * challenge response for the second).
     */
    String buildRequestData(String lastValue);
}
