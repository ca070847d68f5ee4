/*
 * Handles the HTTP response to the JWKS public key request. A successful body is parsed as JSON
 * and passed with the stored context to JwtKeyUtils.processJwksJson, which caches the keys.
 * Failures and parse errors are only logged.
 */
package com.att.astb.lib.jwt;

import android.content.Context;

import com.att.astb.lib.util.LogUtil;
import com.att.halox.common.core.JwksPublicKeyResponseListener;
import com.dalvarel.YesHttp.core.HttpRequestException;

import org.json.JSONObject;

public final class JwksResponseListener implements JwksPublicKeyResponseListener {
    public final Context context;

    public JwksResponseListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onFailed(HttpRequestException exception) {
        // A null exception or a null message logs nothing.
        if (exception!=null && exception.getMessage()!=null) {
            LogUtil.LogMe(JwtKeyUtils.LOG_PREFIX + "error: " + exception.getMessage());
        }
    }

    @Override
    public final void onSuccess(String stringResponse) {
        LogUtil.LogMe(JwtKeyUtils.LOG_PREFIX + "success: " + stringResponse);
        try {
            JSONObject responseObj = new JSONObject(stringResponse);
            JwtKeyUtils.processJwksJson(responseObj, this.context);
        } catch (Exception error) {
            LogUtil.LogMe(JwtKeyUtils.LOG_PREFIX + "Exception: " + error.getMessage());
        }
    }
}
