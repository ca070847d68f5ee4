/*
 * Polls the state of a self-approval request as a queued job. execute sends a JSON request to the
 * bean's URL, or to the environment's polling endpoint when that is empty, with a bearer token
 * header and a body holding auth_req_id. The reply's status string goes to onSuccess. An error
 * reply, unparseable JSON or a transport error goes to onFailure.
 */
package com.att.halox.common.utils;

import android.text.TextUtils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.SelfApprovalPollingBean;
import com.att.halox.common.core.SelfApprovalPollingListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  polls the status of a self approval push
 *
 */
public final class SelfApprovalPollingTask implements com.dalvarel.MyConveyor.core.Job{
    private final SelfApprovalPollingBean pollingBean;
    /**
     * listener is called without a null check, so it must be set.
     */
    private final SelfApprovalPollingListener listener;

    public SelfApprovalPollingTask(SelfApprovalPollingBean pollingBean, SelfApprovalPollingListener listener){
        this.pollingBean=pollingBean;
        this.listener = listener;
    }

    @Override
    public void execute(){
        String url = !TextUtils.isEmpty(pollingBean.getRequestUrl()) ? pollingBean.getRequestUrl()
                : EnvSelector.endPoint.EndPoint4SelfPushPolling();
        com.dalvarel.YesHttp.core.JsonRequest request = new com.dalvarel.YesHttp.core.JsonRequest(url,new com.dalvarel.YesHttp.core.TextResponseHandler() {
            //SuccessListener
            @Override
            public void responseMe(String response) {
                HaloXCommonCore.yeslog.logDebug(">>> response of sendPushPolling: " + response);

                try{
                    JSONObject responseJO = new JSONObject(response);
                    // A reply with an empty status, or with neither status nor error, calls no
                    // listener method, so the caller hears nothing for that poll.
                    if(responseJO.has("status")){
                        String approvalStatus = responseJO.getString("status");
                        if(!TextUtils.isEmpty(approvalStatus)){
                            listener.onSuccess(approvalStatus);
                        }
                    }else if(responseJO.has("error")){
                        // response is already a String, so the whole raw reply text is passed on.
                        listener.onFailure(response.toString());
                    }
                }catch(JSONException e){
                    listener.onFailure(e.toString());
                }


            }
        }, new com.dalvarel.YesHttp.core.ErrorHandler() {
            @Override
            public void onError(com.dalvarel.YesHttp.core.HttpRequestException error) {
                HaloXCommonCore.yeslog.logDebug(">>> error in sendPushPolling: " + error.getMessage());
                listener.onFailure(error.toString());
            }
        }, HaloXCommonCore.yeslog, (short) 2) {
            private final JSONObject body = new JSONObject();

            @Override
            public void applyParams(HashMap headers) {
                headers.put("Content-Type", "application/json");
                // The token is put even when it is null, which gives the text bearer null.
                headers.put("Authorization", "bearer " + pollingBean.getAccess_token());
            }

            @Override
            public String buildBody() {
                // Fields are added only while the body is empty, so repeat calls reuse the same
                // text. A null auth_req_id leaves the body as {}, and this block then runs again
                // on the next call.
                if (body.length() == 0) {
                    try {
                        if (pollingBean.getAuth_req_id() != null){
                            body.put("auth_req_id", pollingBean.getAuth_req_id());
                        }
                    } catch (JSONException e) {
                        LogUtils.e("JSONException in sendPushPolling", e.getMessage());
                    }
                    if (body == null) {
                        throw new IllegalArgumentException("parameter is null in sendPushPolling!");
                    }
                }
                return body.toString();
            }


        };
        com.dalvarel.YesHttp.core.HttpEngine httpEngine = new com.dalvarel.YesHttp.core.HttpEngine();
        httpEngine.execute(request);
    }

}
