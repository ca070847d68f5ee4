package com.att.billing.responses;

import com.google.gson.JsonElement;

import okhttp3.Headers;

/**
 * One server reply as the REST callers keep it: the response headers, the HTTP status code and
 * the body parsed as JSON (null when the reply had no body or it was not JSON).
 */
public final class ApiResponse {

    public final Headers headers;
    public final int statusCode;
    public final JsonElement body;

    public ApiResponse(Headers headers, int statusCode, JsonElement body) {
        this.headers = headers;
        this.statusCode = statusCode;
        this.body = body;
    }

    @Override
    public String toString() {
        return "ApiResponse{statusCode=" + statusCode + ", body=" + body + '}';
    }
}
