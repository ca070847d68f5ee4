/*
 * Gets the outcome of the user-info request and passes it to the fetch task's UserInforResponse,
 * when one is set. Success is cast to UserInfor. A failure is cast to MyError and gets the
 * response-header map shared with UserInfoGetRequest before it is passed on.
 */
package com.att.halox.common.utils;

import com.att.halox.common.beans.UserInfor;
import com.att.halox.common.core.UniversalCallBack;

import java.util.HashMap;
import java.util.Map;

public final class UserInfoCallback implements UniversalCallBack {
    public final Map responseHeaders;
    public final UserInfoFetchTask fetchTask;

    public UserInfoCallback(UserInfoFetchTask fetchTask, HashMap responseHeaders) {
        this.fetchTask = fetchTask;
        this.responseHeaders = responseHeaders;
    }

    @Override
    public final void onSuccess(Object response) {
        UserInfor userInfor = (UserInfor) response;
        if (this.fetchTask.userInfoResponse != null) {
            fetchTask.userInfoResponse.onUserInforSuccess(userInfor);
        }

    }

    @Override
    public final void OnFailed(Object failed) {
        if (fetchTask.userInfoResponse != null) {
            MyError myError = (MyError) failed;
            // This is the same map UserInfoGetRequest.applyHeaders fills, so the error carries
            // whatever response headers were copied into it.
            myError.setHttpResponseHeader(this.responseHeaders);
            fetchTask.userInfoResponse.onUserInforFailed(myError);
        }
    }

}
