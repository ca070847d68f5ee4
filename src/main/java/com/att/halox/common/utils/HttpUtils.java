package com.att.halox.common.utils;

/**
 * HTTP helpers of the platform.
 */
public final class HttpUtils {

    private HttpUtils() {
    }

    /**
     * Marks a YesHttp request whose body goes gzip-compressed: HttpEngine sets the gzip headers and
     * the request's writeBody compresses what it writes.
     */
    public interface GzipRequest {
    }
}
