/*
 * Handles a text reply by wrapping the body in an AuthsvcError and passing it to the request
 * listener's onFailed. The error is built from the request bean's client id and state plus the
 * stored headers. Without a listener the body is only logged.
 */
package com.att.astb.lib.util;

import android.util.Log;

import com.att.astb.lib.services.AuthsvcMigrationListener;
import com.att.halox.common.beans.AaidPwdAuthsvcRequestBean;
import com.att.halox.common.beans.AuthsvcError;
import com.att.halox.common.core.AuthsvcRequestListener;

import java.util.HashMap;
import java.util.Map;

public final class AaidPwdSuccessListener extends com.dalvarel.YesHttp.core.TextResponseHandler {
    public final Map headers;
    public final AuthsvcRequestListener requestListener;
    public final AaidPwdAuthsvcRequestBean requestBean;

    public AaidPwdSuccessListener(AuthsvcMigrationListener requestListener, AaidPwdAuthsvcRequestBean requestBean, HashMap headers) {
        this.requestListener = requestListener;
        this.requestBean = requestBean;
        this.headers = headers;
    }

    // Any response body that arrives here is reported to the listener as a failure.
    public final void responseMe(String response) {
        Log.d("HaloCHttpProvider", "In tokenAuthenticatorRequest response msg " + response);
        if (this.requestListener != null) {
            // The raw body fills both the error description and the full failed response, so the
            // listener sees it unchanged; requestBean must be non-null here.
            AuthsvcError error = new AuthsvcError(this.requestBean.getClient_id(), this.requestBean.getState(), "onErrorResponsex", response, "-1", this.headers);
            error.setFullFailedResponse(response);
            this.requestListener.onFailed(error);
        }
    }
}
