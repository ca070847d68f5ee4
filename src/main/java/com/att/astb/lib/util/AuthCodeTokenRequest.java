/*
 * Builds the form-encoded POST for an authorization-code grant. applyParams supplies the headers
 * and preparePost the form fields. The parsed reply goes to the AuthsvcResponseParser, and
 * transport errors go to the TokenErrorListener. Both timeouts follow the shared migration
 * timeout.
 */
package com.att.astb.lib.util;

import android.text.TextUtils;

import com.att.astb.lib.constants.Constants;
import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.ClientAppInforBean;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Form-encoded POST that exchanges authCode for tokens. clientAppInfo must be non-null, because preparePost
 * reads it without a check.
 */
public final class AuthCodeTokenRequest extends com.dalvarel.YesHttp.core.StringRequest {
    public final String authCode;
    public final Map extraHeaders;
    public final ClientAppInforBean clientAppInfo;

    public AuthCodeTokenRequest(String url, AuthsvcResponseParser successListener, TokenErrorListener errorListener, com.dalvarel.YesHttp.core.Request2.RequestListener requestLog, String authCode, ClientAppInforBean clientAppInfo, Map extraHeaders) {
        super(com.dalvarel.YesHttp.core.HttpMethod.POST, url, successListener, errorListener, requestLog, (short) 2);
        this.authCode = authCode;
        this.clientAppInfo = clientAppInfo;
        this.extraHeaders = extraHeaders;
    }

    @Override
    public final int getConnectTimeout() {
        // MIGRATION_TIMEOUT is in seconds and is scaled to milliseconds, so a value of 30 gives
        // 30000.
        return Constants.MIGRATION_TIMEOUT.intValue() * 1000;
    }

    @Override
    public final int getReadTimeout() {
        // Uses the same conversion as the connect timeout, so both limits move together.
        return Constants.MIGRATION_TIMEOUT.intValue() * 1000;
    }

    // Copies the extra headers; without a User-Agent among them the system HTTP agent is used.
    @Override
    public final void applyParams(HashMap params) {
        // This is set before the extra headers are copied, so an extra header with exactly this
        // key replaces it; HashMap keys are case-sensitive, so a lowercase variant is added
        // alongside it.
        params.put("Content-Type", "application/x-www-form-urlencoded");
        boolean hasUserAgent = false;
        if (this.extraHeaders != null && !this.extraHeaders.isEmpty()) {
            Set keys = this.extraHeaders.keySet();
            if (keys != null && !keys.isEmpty()) {
                for (String key : (Set<String>) keys) {
                    // The check ignores case, so an extra header named user-agent also suppresses
                    // the system agent; each value is cast to String, so a non-String value throws
                    // ClassCastException.
                    if ("User-Agent".equalsIgnoreCase(key)) {
                        hasUserAgent = true;
                    }
                    params.put(key, (String) this.extraHeaders.get(key));
                }
            }
        }
        if (!hasUserAgent) {
            try {
                params.put("User-Agent", System.getProperty("http.agent"));
            } catch (Exception e) {
                HaloXCommonCore.yeslog.logDebug("User-Agent property cannot be retrieved from System");
            }
        }
    }

    @Override
    public final void preparePost(HashMap params) {
        // grant_type is always sent; the other three fields are left out when empty, so a null
        // authCode gives a body with no code field.
        params.put("grant_type", "authorization_code");
        if (!TextUtils.isEmpty(this.authCode)) {
            params.put("code", this.authCode);
        }
        if (!TextUtils.isEmpty(this.clientAppInfo.getClientId_AuthorizeCode())) {
            params.put("client_id", this.clientAppInfo.getClientId_AuthorizeCode());
        }
        if (!TextUtils.isEmpty(this.clientAppInfo.getRedirect_uri())) {
            params.put("redirect_uri", this.clientAppInfo.getRedirect_uri());
        }
    }
}
