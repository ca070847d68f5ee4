/*
 * Sends a self-approval push as a queued job and reports the server's answer. execute sends JSON
 * to the bean's URL, or to the environment's push endpoint when that is empty, with a bearer token
 * header and a body of mkapprvGuid and userID. A reply with status and auth_req_id yields a
 * SelfApprovalResponseBean for onSuccess. An error reply, bad JSON or a transport error yields
 * onFailure.
 */
package com.att.halox.common.utils;

import android.text.TextUtils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.SelfApprovalPushBean;
import com.att.halox.common.beans.SelfApprovalResponseBean;
import com.att.halox.common.core.SelfApprovalPushListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  sends a self approval push and reports the SelfApprovalResponseBean
 *
 */
public final class SelfApprovalPushTask implements com.dalvarel.MyConveyor.core.Job{
    private final SelfApprovalPushBean pushBean;
    /**
     * listener is called without a null check, so it must be set.
     */
    private final SelfApprovalPushListener listener;

    public SelfApprovalPushTask(SelfApprovalPushBean pushBean, SelfApprovalPushListener listener){
        this.pushBean=pushBean;
        this.listener = listener;
    }

    @Override
    public void execute() {
        String url = !TextUtils.isEmpty(pushBean.getRequestUrl()) ? pushBean.getRequestUrl()
                : EnvSelector.endPoint.EndPoint4SelfApprovalPush();
        com.dalvarel.YesHttp.core.JsonRequest request = new com.dalvarel.YesHttp.core.JsonRequest(url, new com.dalvarel.YesHttp.core.TextResponseHandler() {
            //SuccessListener
                    @Override
                    public void responseMe(String response) {
                        HaloXCommonCore.yeslog.logDebug(">>> response of sendPushApproval: " + response);

                        try{
                            JSONObject responseJO = new JSONObject(response);
                            // Both keys are needed. A status without auth_req_id makes getString
                            // throw, and the catch reports that as onFailure with the exception
                            // text.
                            if(responseJO.has("status")){
                                String approvalStatus = responseJO.getString("status");
                                String authReqId = responseJO.getString("auth_req_id");
                                // An empty status gives no callback at all, and so does a reply
                                // with neither status nor error.
                                if(!TextUtils.isEmpty(approvalStatus)){
                                    listener.onSuccess(new SelfApprovalResponseBean(approvalStatus,authReqId));
                                }
                            }else if(responseJO.has("error")){
                                // response is already a String, so the raw reply text is passed
                                // on.
                                listener.onFailure(response.toString());
                            }
                        }catch(JSONException e){
                            listener.onFailure(e.toString());
                        }


                    }
                }, new com.dalvarel.YesHttp.core.ErrorHandler() {
            @Override
            public void onError(com.dalvarel.YesHttp.core.HttpRequestException error) {
                HaloXCommonCore.yeslog.logDebug(">>> error in sendPushApproval: " + error.getMessage());
                listener.onFailure(error.toString());
            }
        }, HaloXCommonCore.yeslog, (short) 2) {
            private final JSONObject body = new JSONObject();

            @Override
            public void applyParams(HashMap headers) {
                headers.put("Content-Type", "application/json");
                // A null token still yields the header value bearer null.
                headers.put("Authorization", "bearer " + pushBean.getAccess_token());
            }

            
            @Override
			public String buildBody() {
                // Each field is skipped when it is null. With both null the body stays {} and this
                // block runs again on the next call; otherwise the text built first is reused.
                if (body.length() == 0) {
                    try {
                        if (pushBean.getMkapprvGuid() != null){
                            body.put("mkapprvGuid", pushBean.getMkapprvGuid());
                        }
                        if(pushBean.getUserID() != null){
                            body.put("userID", pushBean.getUserID());
                        }
                    } catch (JSONException e) {
                        LogUtils.e("JSONException in sendPushApproval", e.getMessage());
                    }
                    if (body == null) {
                        throw new IllegalArgumentException("parameter is null in sendPushApproval!");
                    }
                }
                return body.toString();
            }


        };
        com.dalvarel.YesHttp.core.HttpEngine httpEngine = new com.dalvarel.YesHttp.core.HttpEngine();
        httpEngine.execute(request);
    }
    
}
