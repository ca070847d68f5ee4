package com.att.astb.lib.comm.util.handler;

/**
 * Type of AuthnContext's config-button listener field; nothing calls it.
 */
public interface ConfigButtonClickListener {
}
