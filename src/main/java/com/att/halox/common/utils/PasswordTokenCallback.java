/*
 * Forwards the typed outcome of the password token request to the task's AccessTokenResponse, and
 * does nothing when that is null. Success passes the AuthsvcResponse as is. Failure expects a
 * MyError and attaches the shared response-header map before reporting it.
 */
package com.att.halox.common.utils;

import com.att.halox.common.beans.AuthsvcResponse;
import com.att.halox.common.core.UniversalCallBack;

import java.util.HashMap;
import java.util.Map;

final class PasswordTokenCallback implements UniversalCallBack {

    private final AccessTokenByPasswordTask task;
    private final Map responseHeaders;

    PasswordTokenCallback(AccessTokenByPasswordTask task,HashMap responseHeaders) {
        this.task = task;
        this.responseHeaders = responseHeaders;
    }

    @Override
    public void onSuccess(Object obj) {

        // A null obj passes through to onTokenSuccess unchanged.
        AuthsvcResponse tokenResponse = (AuthsvcResponse)obj;
        if (task.response != null ){
            task.response.onTokenSuccess(tokenResponse);
        }
    }

    @Override
    public void OnFailed(Object obj) {
        if (task.response != null) {
            MyError error =(MyError)obj;
            error.setHttpResponseHeader(responseHeaders);
            task.response.onTokenFailed(error);
        }
    }
}
