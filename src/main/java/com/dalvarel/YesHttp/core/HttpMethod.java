package com.dalvarel.YesHttp.core;

/**
 * The HTTP methods a request can use; getMethodName gives the name set on the connection.
 */
public enum HttpMethod {
    GET("GET"),
    POST("POST"),
    PUT("PUT");

    private final String methodName;

    HttpMethod(String methodName) {
        this.methodName = methodName;
    }

    public String getMethodName() {
        return methodName;
    }
}
