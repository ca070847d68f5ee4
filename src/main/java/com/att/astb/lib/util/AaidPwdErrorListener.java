/*
 * Turns an HTTP-layer error into an AuthsvcError and passes it to the request listener's onFailed;
 * with no listener the error is only logged. The request bean supplies the client id and state,
 * and the headers map is attached to the error as given.
 */
package com.att.astb.lib.util;

import android.util.Log;

import com.att.astb.lib.services.AuthsvcMigrationListener;
import com.att.halox.common.beans.AaidPwdAuthsvcRequestBean;
import com.att.halox.common.beans.AuthsvcError;
import com.att.halox.common.core.AuthsvcRequestListener;

import java.util.HashMap;
import java.util.Map;

public final class AaidPwdErrorListener implements com.dalvarel.YesHttp.core.ErrorHandler {
    public final Map headers;
    public final AuthsvcRequestListener requestListener;
    public final AaidPwdAuthsvcRequestBean requestBean;

    /**
     * The migration listener is stored in a field of its AuthsvcRequestListener supertype, and the
     * HashMap of headers in a plain Map field.
     */
    public AaidPwdErrorListener(AuthsvcMigrationListener requestListener, AaidPwdAuthsvcRequestBean requestBean, HashMap headers) {
        this.requestListener = requestListener;
        this.requestBean = requestBean;
        this.headers = headers;
    }

    @Override
    public final void onError(com.dalvarel.YesHttp.core.HttpRequestException requestException) {
        Log.d("HaloCHttpProvider", new StringBuilder("In tokenAuthenticatorRequest ErrorListener.onErrorResponse:").append(requestException.getMessage()).toString());
        if (this.requestListener != null) {
            // requestBean must be non-null whenever a listener is set, because its getters are
            // called without a check.
            AuthsvcError authsvcError = new AuthsvcError(this.requestBean.getClient_id(), this.requestBean.getState(), "onErrorResponsex", requestException.getMessage(), "-1", this.headers);
            this.requestListener.onFailed(authsvcError);
        }
    }
}
