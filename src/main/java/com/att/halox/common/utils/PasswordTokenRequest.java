/*
 * Holds the password-grant token call: a POST to the given URL whose form fields come from the
 * task's credentials. Reply headers are copied into the map that the callback and the error
 * listener also hold. Success and error go to the handler and listener passed in.
 */
package com.att.halox.common.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PasswordTokenRequest extends com.dalvarel.YesHttp.core.StringRequest {

    private final AccessTokenByPasswordTask task ;
    private final Map responseHeaders;

    PasswordTokenRequest(AccessTokenByPasswordTask task, String url, PasswordTokenResponseHandler successListener, PasswordTokenErrorListener errorListener, com.dalvarel.YesHttp.core.Request2.RequestListener logger, HashMap responseHeaders)
    {
        super(com.dalvarel.YesHttp.core.HttpMethod.POST, url, successListener, errorListener,logger, (short) 2);
        this.task=task;
        this.responseHeaders = responseHeaders;
    }


  @Override
    public void applyHeaders(Map<String, List<String>> headerfields) {
        // The field is final, so the listeners holding the same map see whatever
        // copyResponseHeaders puts into it.
        CertRequestUtils.copyResponseHeaders(headerfields, this.responseHeaders);
    }
    @Override
    public void preparePost(HashMap params) {
        // grant_type is always password. The four other fields are added only when they pass the
        // TextUtils2.isEmpty check; otherwise they are left out of the form.
        params.put("grant_type", "password");
        if(!com.dalvarel.itool.TextUtils2.isEmpty(task.clientId)) {
            params.put("client_id", task.clientId);
        }
        if(!com.dalvarel.itool.TextUtils2.isEmpty(task.clientSecret)) {
            params.put("client_secret", task.clientSecret);
        }
        if(!com.dalvarel.itool.TextUtils2.isEmpty(task.username)) {
            params.put("username", task.username);
        }
        if(!com.dalvarel.itool.TextUtils2.isEmpty(task.password)) {
            params.put("password", task.password);
        }
    }




}
