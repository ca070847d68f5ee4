package com.att.halox.plugin.core;

import com.att.csoiam.mobilekey.lib.EapService;

/**
 * Told when the mobile-key app's EAP service is bound.
 */
public interface EapServiceListener {
    void onEapServiceBound(EapService service);
}
