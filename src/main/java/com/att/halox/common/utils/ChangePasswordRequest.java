/*
 * Describes the change-password HTTP call: a PUT to the chosen URL. Its headers carry the bearer
 * access token and the user id from the task's bean, and its form fields carry the current and new
 * passwords. The status listener, the success handler and the error listener all report to the
 * same task listener.
 */
package com.att.halox.common.utils;

import java.util.HashMap;

import org.json.JSONObject;

final class ChangePasswordRequest extends com.dalvarel.YesHttp.core.StringRequest {

    final ChangePasswordTask task ;
    /**
     * Built from this request so it can reach task.listener. getResponseCodeHandler returns it.
     */
    private final ChangePasswordStatusListener statusListener = new ChangePasswordStatusListener(this);
    private final JSONObject body = new JSONObject();

    ChangePasswordRequest(ChangePasswordTask task, String url, ChangePasswordResponseListener successHandler, ChangePasswordErrorListener errorListener, com.dalvarel.YesHttp.core.Request2.RequestListener logger)
    {
        super(com.dalvarel.YesHttp.core.HttpMethod.PUT, url, successHandler, errorListener,logger, (short) 2);
        this.task=task;
    }
    
    //Authorization
    @Override
    public void applyParams(HashMap headers) {
    	// The scheme word is written in lower case as bearer, followed by one space and the token.
    	headers.put("Authorization", "bearer " + task.changePwdBean.getAccessToken());
    	headers.put("userGUID", task.changePwdBean.getUid());
    }
    
    @Override
    public com.dalvarel.YesHttp.core.ResponseCodeHandler getResponseCodeHandler() {
        return statusListener;
    }

    @Override
    public void preparePost(HashMap params) {
        if (body.length() == 0) {
            params.put("oldPassword", task.changePwdBean.getCurrentPassword());
            params.put("newPassword", task.changePwdBean.getNewPassword());
        }

    }
}
