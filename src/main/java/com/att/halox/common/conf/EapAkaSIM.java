package com.att.halox.common.conf;

/**
 * Which EAP-AKA server a SIM authenticates against.
 */
public enum EapAkaSIM {
    SIM_PROD, SIM_LAB
}
