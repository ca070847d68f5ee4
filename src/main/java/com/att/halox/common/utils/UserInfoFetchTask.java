/*
 * Job that loads the user profile with a bearer access token. execute builds a UserInfoGetRequest
 * to the user-info endpoint, connects a UserInfoObjectResponse wrapping a UserInfoCallback and a
 * UserInfoErrorListener, and runs it on a new HttpEngine. The callbacks read userInfoResponse from
 * this task to report results.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.oauth.UserInforResponse;

import java.util.HashMap;

public final class UserInfoFetchTask implements com.dalvarel.MyConveyor.core.Job {
    public final String accessToken;
    public final UserInforResponse userInfoResponse;

    public UserInfoFetchTask(String accessToken, UserInforResponse userInfoResponse) {
        this.userInfoResponse = userInfoResponse;
        this.accessToken = accessToken;
    }

    @Override
    public final void execute() {
        // One map per execution, handed to the request, callback and error listener, so response
        // headers the request copies in are seen by both failure paths.
        HashMap responseHeaders = new HashMap();
        com.dalvarel.YesHttp.core.StringRequest strRequest = new UserInfoGetRequest(this,
                EnvSelector.endPoint.Endpoint4loadUserInfor(),
                new UserInfoObjectResponse(
                        new UserInfoCallback(this, responseHeaders)),
                new UserInfoErrorListener(this, responseHeaders),
                HaloXCommonCore.yeslog,responseHeaders
        );
        com.dalvarel.YesHttp.core.HttpEngine httpEngine = new com.dalvarel.YesHttp.core.HttpEngine();
        httpEngine.execute(strRequest);
    }
}
