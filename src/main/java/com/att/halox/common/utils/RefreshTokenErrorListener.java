/*
 * Turns a transport or HTTP error of the refresh-token request into a MyError tagged
 * AccessTokenByRefreshTokenError. The error carries the exception message and the shared
 * response-header map, and goes to onTokenFailed only when the task has a response.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;

import java.util.HashMap;
import java.util.Map;

/**
 * Error callback for the refresh token request
 */
final class RefreshTokenErrorListener implements com.dalvarel.YesHttp.core.ErrorHandler {

    private final AccessTokenByRefreshTokenTask task;
    private final Map responseHeaders;

    RefreshTokenErrorListener(AccessTokenByRefreshTokenTask task,HashMap responseHeaders) {
        this.task = task;
        this.responseHeaders = responseHeaders;
    }

    @Override
    public void onError(com.dalvarel.YesHttp.core.HttpRequestException e) {

        HaloXCommonCore.yeslog.logDebug("AccessTokenByRefreshToken:"+e.getMessage());
        if (task.response != null) {
            MyError error =new MyError("AccessTokenByRefreshTokenError",e.getMessage(),responseHeaders);
            task.response.onTokenFailed(error);
        }
    }
}
