/*
 * Form-encoded POST that revokes a token, built from the task's LogoutRequestBean and optional
 * extra headers. applyParams sets the content type, copies the caller's headers and falls back to
 * the system http.agent property for User-Agent. preparePost adds only the non-empty bean fields
 * as form parameters.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import com.dalvarel.YesHttp.core.HttpMethod;
import com.dalvarel.YesHttp.core.StringRequest;
import com.dalvarel.YesHttp.core.Request2.RequestListener;
import com.dalvarel.itool.TextUtils2;

public final class RevokeRequest extends StringRequest {
    public final RevokeTokenTask task;

    public RevokeRequest(RevokeTokenTask revokeTokenTask, String url, RevokeResponseListener revokeResponseListener, RevokeErrorListener revokeErrorListener, RequestListener requestListener) {
        super(HttpMethod. POST, url, revokeResponseListener, revokeErrorListener, requestListener, (short) 2);
        this.task = revokeTokenTask;
    }

    @Override
    public final void applyParams(HashMap headers) {
        // Put first, so a Content-Type in the task's headers replaces it.
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        // Records whether the caller supplied User-Agent in any letter case, so the default is
        // added only when it is absent. For example, a key "user-agent" suppresses the system
        // value.
        boolean hasUserAgent = false;
        if (this.task.headers != null && !this.task.headers.isEmpty()) {
            Set keySet = this.task.headers.keySet();
            if (keySet != null && !keySet.isEmpty()) {
                Iterator it = keySet.iterator();
                while (it.hasNext()) {
                    String name = (String) it.next();
                    if ("User-Agent".equalsIgnoreCase(name)) {
                        hasUserAgent = true;
                    }
                    headers.put(name, (String) this.task.headers.get(name));
                }
            }
        }
        if (!hasUserAgent) {
            try {
                // If the property is unset, getProperty returns null and that null is stored. The
                // catch covers a SecurityException from reading system properties.
                headers.put("User-Agent", System.getProperty("http.agent"));
            } catch (Exception e) {
                HaloXCommonCore.yeslog.logInfo("User-Agent property cannot be retrieved from System");
            }
        }
    }

    @Override
    public final void preparePost(HashMap jsonArray) {
        // Each field is sent only when non-empty, so a bean holding just an access token yields a
        // single parameter, token. The access token is sent under the name token, not
        // access_token.
        if (!TextUtils2.isEmpty(this.task.requestBean.getToken_type_hint())) {
            jsonArray.put("token_type_hint", this.task.requestBean.getToken_type_hint());
        }
        if (!TextUtils2.isEmpty(this.task.requestBean.getAccess_token())) {
            jsonArray.put("token", this.task.requestBean.getAccess_token());
        }
        if (!TextUtils2.isEmpty(this.task.requestBean.getClient_id())) {
            jsonArray.put("client_id", this.task.requestBean.getClient_id());
        }
        if (!TextUtils2.isEmpty(this.task.requestBean.getClient_secret())) {
            jsonArray.put("client_secret", this.task.requestBean.getClient_secret());
        }
    }
}
