package com.att.halox.plugin.core;

/**
 * Runs the EAP-AKA exchange for a parameter set.
 */
public interface EapProcessor {
    void process(EapAkaParameter parameter);
}
