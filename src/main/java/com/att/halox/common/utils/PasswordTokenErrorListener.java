/*
 * Turns a transport or HTTP error of the password token request into a MyError tagged loginError.
 * The error carries the exception message and the response-header map shared with the request, and
 * goes to onTokenFailed only when the task has a response.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;

import java.util.HashMap;
import java.util.Map;

/**
 * Error callback for the password token request
 */
final class PasswordTokenErrorListener implements com.dalvarel.YesHttp.core.ErrorHandler {

    private final AccessTokenByPasswordTask task;
    private final Map responseHeaders;
    PasswordTokenErrorListener(AccessTokenByPasswordTask task,HashMap responseHeaders) {
        this.task = task;
        this.responseHeaders = responseHeaders;
    }

    @Override
    public void onError(com.dalvarel.YesHttp.core.HttpRequestException e) {
        HaloXCommonCore.yeslog.logDebug("the requestGet ErrorListener.onErrorResponse:"+e.getMessage());
        if (task.response != null) {
            MyError error =new MyError("loginError",e.getMessage(),responseHeaders);
            task.response.onTokenFailed(error);
        }
    }
}
