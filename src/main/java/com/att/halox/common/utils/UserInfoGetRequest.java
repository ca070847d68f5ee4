/*
 * GET request for the user-info endpoint that adds a bearer Authorization header from the owning
 * UserInfoFetchTask's access token. It copies the response headers into the map it shares with
 * UserInfoCallback and UserInfoErrorListener, so both can attach those headers to failures.
 */
package com.att.halox.common.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UserInfoGetRequest extends com.dalvarel.YesHttp.core.StringRequest {
    public final Map responseHeaders;
    public final UserInfoFetchTask fetchTask;

    public UserInfoGetRequest(UserInfoFetchTask fetchTask, String endPoint, UserInfoObjectResponse objectResponse, UserInfoErrorListener userInfoGetErrorListener, com.dalvarel.YesHttp.core.Request2.RequestListener yesDebugger,HashMap residerHeaders) {
        super(com.dalvarel.YesHttp.core.HttpMethod.GET, endPoint, objectResponse, userInfoGetErrorListener, yesDebugger,(short) 2);
        this.fetchTask = fetchTask;
        responseHeaders = residerHeaders;
    }

    @Override
    public final void applyParams(HashMap currentHeaders) {
        // Reads the token from the task each time headers are applied; a null token is sent as
        // "Bearer null".
        currentHeaders.put("Authorization", "Bearer " + fetchTask.accessToken);

    }

    @Override
    public final void applyHeaders(Map<String, List<String>> headeFields) {
       // Fills the shared map in place rather than replacing it, because the callback and error
       // listener hold the same reference.
       CertRequestUtils.copyResponseHeaders(headeFields,this.responseHeaders);
    }
}
