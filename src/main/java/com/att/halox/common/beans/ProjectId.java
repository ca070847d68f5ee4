package com.att.halox.common.beans;

/**
 * The product the platform serves; it picks the flows and endpoints that apply.
 */
public enum ProjectId {
    MK_HALOC, MK_HALOE, MK_HALOFN, CCID
}
