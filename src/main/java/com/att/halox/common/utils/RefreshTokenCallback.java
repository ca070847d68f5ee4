/*
 * Forwards the typed refresh-token outcome to the task's AccessTokenResponse, and does nothing
 * when that is null. Both paths attach the response-header map shared with the request. Success
 * sets it on the AuthsvcResponse unless that is null, and failure sets it on the MyError before
 * onTokenFailed.
 */
package com.att.halox.common.utils;

import com.att.halox.common.beans.AuthsvcResponse;
import com.att.halox.common.core.UniversalCallBack;

import java.util.HashMap;
import java.util.Map;

final class RefreshTokenCallback implements UniversalCallBack {

    private final AccessTokenByRefreshTokenTask task;
    private final Map responseHeaders;

    RefreshTokenCallback(AccessTokenByRefreshTokenTask task,HashMap responseHeaders) {
        this.task = task;
        this.responseHeaders = responseHeaders;
    }

    @Override
    public void onSuccess(Object obj) {

        AuthsvcResponse tokenResponse = (AuthsvcResponse)obj;
        if (task.response != null ){
            if(tokenResponse!=null)tokenResponse.setHttpResponseHeader(responseHeaders);
            task.response.onTokenSuccess(tokenResponse);
        }
    }

    @Override
    public void OnFailed(Object obj) {
        if (task.response != null) {
            MyError myError = (MyError) obj;
            myError.setHttpResponseHeader(responseHeaders);
            task.response.onTokenFailed(myError);
        }
    }
}
