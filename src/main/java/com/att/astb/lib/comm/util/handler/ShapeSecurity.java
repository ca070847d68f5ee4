package com.att.astb.lib.comm.util.handler;

import java.util.Map;

/**
 * Supplies the security headers that the SDK adds to its requests.
 */
public interface ShapeSecurity {
    Map<String, String> getHeaders();
}
