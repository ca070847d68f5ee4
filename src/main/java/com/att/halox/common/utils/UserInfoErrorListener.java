/*
 * Handles transport-level failures of the user-info request by wrapping the exception message in a
 * MyError labelled "onErrorResponse", together with the response-header map shared with the
 * request, and passing it to the fetch task's UserInforResponse. It then logs the message at error
 * level.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;

import java.util.HashMap;
import java.util.Map;

public final class UserInfoErrorListener implements com.dalvarel.YesHttp.core.ErrorHandler {
    public final Map responseHeaders;
    public final UserInfoFetchTask fetchTask;

    public UserInfoErrorListener(UserInfoFetchTask fetchTask, HashMap responseHeaders) {
        this.fetchTask = fetchTask;
        this.responseHeaders = responseHeaders;
    }

    @Override
    public final void onError(com.dalvarel.YesHttp.core.HttpRequestException error) {
        fetchTask.userInfoResponse.onUserInforFailed(new MyError("onErrorResponse", error.getMessage(), this.responseHeaders));
        HaloXCommonCore.yeslog.logError("the onErrorResponsex>>>:" + error.getMessage());
    }
}
