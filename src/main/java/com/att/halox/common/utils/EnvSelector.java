package com.att.halox.common.utils;

/**
 * Holds the endpoint resolver that the tasks fall back to when a request carries no URL.
 */
public final class EnvSelector {

    public static final EnvLogicEndPoint endPoint = new HaloXEndpointResolver();

    private EnvSelector() {
    }
}
