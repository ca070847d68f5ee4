package com.att.halox.plugin.core;

/**
 * What an EAP-AKA plugin run is asked to do.
 */
public enum Action {
    DELIVERY_EAP_AKA_TOKEN
}
