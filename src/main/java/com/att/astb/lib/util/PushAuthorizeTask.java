/*
 * Runs as a queued job that POSTs tokens from the push data bean as JSON, authorized with the
 * bean's access token. The anonymous JsonRequest supplies the headers, the body and a longer
 * connect timeout. The inline handlers call onSuccess for a status of success; any other status,
 * an unparsable body or a transport error leads to onFailed. Each execute builds a fresh request
 * and engine.
 */
package com.att.astb.lib.util;

import android.text.TextUtils;

import com.att.astb.lib.comm.util.beans.PushDataBean;
import com.att.astb.lib.comm.util.handler.PushProcessListener;
import com.att.halox.common.base.HaloXCommonCore;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushAuthorizeTask implements com.dalvarel.MyConveyor.core.Job {
    public final String pushAuthorizeUrl;
    public final PushProcessListener pushListener;
    public final PushDataBean pushDataBean;

    public PushAuthorizeTask(PushDataBean pushDataBean, PushProcessListener pushListener, String pushAuthorizeUrl) {
        this.pushAuthorizeUrl = pushAuthorizeUrl;
        this.pushListener = pushListener;
        this.pushDataBean = pushDataBean;
    }

    @Override
    public final void execute() {
        com.dalvarel.YesHttp.core.JsonRequest request = new com.dalvarel.YesHttp.core.JsonRequest(this.pushAuthorizeUrl, new com.dalvarel.YesHttp.core.TextResponseHandler() {
            public final void responseMe(String response) {
                try {
                    LogUtil.LogMe("HaloCHttpProvider" + "pushAuthorizeRequest Response: " + response);
                    // A body that is not JSON throws here and ends in the catch, so the listener
                    // still gets the raw text through onFailed.
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing status becomes the empty string, which fails the comparison; the
                    // match ignores case, so SUCCESS and Success both count.
                    String status = jsonObject.has("status") ? jsonObject.getString("status") : "";
                    if (status.equalsIgnoreCase("success")) {
                        PushAuthorizeTask.this.pushListener.onSuccess(response, null, null);
                    } else {
                        PushAuthorizeTask.this.pushListener.onFailed(response, null, null);
                    }
                } catch (Exception e) {
                    // This catch also covers an exception thrown by the listener's own onSuccess,
                    // in which case onFailed follows with the same body.
                    PushAuthorizeTask.this.pushListener.onFailed(response, null, null);
                }
            }
        }, new com.dalvarel.YesHttp.core.ErrorHandler() {
            @Override
            public final void onError(com.dalvarel.YesHttp.core.HttpRequestException requestException) {
                LogUtil.LogMe(new StringBuilder("HaloCHttpProvider").append("pushAuthorizeRequest onErrorResponse: ").append(requestException.getMessage()).toString());
                // Only the exception message reaches the listener; the other two arguments are
                // null here, as in the response paths.
                PushAuthorizeTask.this.pushListener.onFailed(requestException.getMessage(), null, null);
            }
        }, HaloXCommonCore.yeslog, (short) 2) {

            @Override
            public final int getConnectTimeout() {
                // Sixty seconds in milliseconds; the read timeout is left to the base request.
                return 60000;
            }

            @Override
            public final void applyParams(HashMap params) {
                params.put("Content-Type", "application/json");
                params.put("accept", "application/json");
                // The access token is concatenated without a check, so a null token is sent as the
                // text bearer null.
                params.put("Authorization", "bearer " + PushAuthorizeTask.this.pushDataBean.getAccessToken());
                if (!TextUtils.isEmpty(DeviceMetadataUtil.getUserAgent())) {
                    params.put("User-Agent", DeviceMetadataUtil.getUserAgent());
                }
            }

            @Override
            public final String buildBody() {
                JSONObject object = new JSONObject();
                try {
                    if (!TextUtils.isEmpty(PushAuthorizeTask.this.pushDataBean.getIdToken())) {
                        object.put("id_token", PushAuthorizeTask.this.pushDataBean.getIdToken());
                    }
                    // The EAP id token is sent only when isEAPSuccess is true and the token is
                    // non-empty.
                    if (PushAuthorizeTask.this.pushDataBean.isEAPSuccess() && !TextUtils.isEmpty(PushAuthorizeTask.this.pushDataBean.getEapIdToken())) {
                        object.put("eap_id_token", PushAuthorizeTask.this.pushDataBean.getEapIdToken());
                    }
                    if (PushAuthorizeTask.this.pushDataBean.getRefreshTokenList() != null) {
                        object.put("refresh_token_list", PushAuthorizeTask.this.pushDataBean.getRefreshTokenList());
                    }
                } catch (JSONException e) {
                    // A failing put keeps the fields added so far, and that partial object is
                    // still sent.
                    LogUtil.LogMe(new StringBuilder("pushAuthorizeRequest Error: ").append(e.getLocalizedMessage()).toString());
                }
                // Only the field names are logged; the body carries tokens.
                LogUtil.LogMe(new StringBuilder("HaloCHttpProvider").append("pushAuthorizeRequest request body keys: ").append(object.names()).toString());
                // When no field was added the body is an empty JSON object, and the key list
                // logged above is null.
                return object.toString();
            }
        };
        com.dalvarel.YesHttp.core.HttpEngine engine = new com.dalvarel.YesHttp.core.HttpEngine();
        engine.execute(request);
    }
}
