/*
 * Builds the refresh-token POST. applyParams copies the caller's headers from the task and adds
 * the system http.agent value as User-Agent unless the caller gave one. preparePost writes the
 * refresh grant form from the task's bean, plus any extra post data. applyHeaders copies reply
 * headers into the map shared with RefreshTokenCallback and RefreshTokenErrorListener.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * POST request that asks the auth system for the tokens by refreshToken.
 */
final class RefreshTokenRequest extends com.dalvarel.YesHttp.core.StringRequest {

    private final AccessTokenByRefreshTokenTask task ;
    private final Map responseHeaders;

    /**
     * responseHeaders is the map shared with both callbacks, and applyHeaders copies the reply
     * headers into it.
     */
    RefreshTokenRequest(AccessTokenByRefreshTokenTask task,String url,RefreshTokenResponseHandler successHandler,RefreshTokenErrorListener errorListener,com.dalvarel.YesHttp.core.Request2.RequestListener logger,HashMap responseHeaders)
    {
        super(com.dalvarel.YesHttp.core.HttpMethod.POST, url, successHandler, errorListener,logger, (short) 2);
        this.task=task;
        this.responseHeaders = responseHeaders;
    }

    @Override
    public void applyParams(HashMap headers) {
        // Header names are matched case-insensitively, so a caller's user-agent also counts and
        // stops the default from being added.
        boolean hasUserAgent = false;
        // A null or empty task.headers map skips straight to the User-Agent default.
        if(task.headers!=null && !task.headers.isEmpty()){
            Set keys = task.headers.keySet();
            if(keys!=null && !keys.isEmpty()){
                // Every key and value is cast to String, so a non-String entry throws
                // ClassCastException.
                for(Object tO : keys){
                    String header = (String) tO;
                    if("User-Agent".equalsIgnoreCase(header)){
                        hasUserAgent = true;
                    }
                    headers.put(header,(String)task.headers.get(tO));
                }
            }
        }
        if (!hasUserAgent) {
            try{
                // If the property is unset, null is put under User-Agent. A SecurityException from
                // getProperty lands in the catch and only skips the header.
                String userAgent = System.getProperty("http.agent");
                headers.put("User-Agent",userAgent);
            }catch(Exception e){
                HaloXCommonCore.yeslog.logDebug("User-Agent property cannot be retrieved from System");
            }

        }

    }
    @Override
    public void applyHeaders(Map<String, List<String>> headerfields) {
        CertRequestUtils.copyResponseHeaders(headerfields, this.responseHeaders);
    }
    @Override
    public void preparePost(HashMap params) {
        // grant_type is always refresh_token. Every other standard field is added only when its
        // bean value passes the same TextUtils2.isEmpty check.
        params.put("grant_type", "refresh_token");
        if(!com.dalvarel.itool.TextUtils2.isEmpty(task.bean.getRefreshToken())) {
            params.put("refresh_token", task.bean.getRefreshToken());
        }
        if(!com.dalvarel.itool.TextUtils2.isEmpty(task.bean.getClient_id())) {
            params.put("client_id", task.bean.getClient_id());
        }
        if(!com.dalvarel.itool.TextUtils2.isEmpty(task.bean.getClient_secret())) {
            params.put("client_secret", task.bean.getClient_secret());
        }
        if(!com.dalvarel.itool.TextUtils2.isEmpty(task.bean.getCode_verifier())) {
            params.put("code_verifier", task.bean.getCode_verifier());
        }
        if(!com.dalvarel.itool.TextUtils2.isEmpty(task.bean.getCode_challenge())) {
            params.put("code_challenge", task.bean.getCode_challenge());
        }
        if(!com.dalvarel.itool.TextUtils2.isEmpty(task.bean.getCode_challenge_method())) {
            params.put("code_challenge_method", task.bean.getCode_challenge_method());
        }
        if(!com.dalvarel.itool.TextUtils2.isEmpty(task.bean.getBioInfo())) {
            params.put("bioInfo", task.bean.getBioInfo());
        }
        // getExtraPostData must not return null, because isEmpty is called on it directly.
        if(!task.bean.getExtraPostData().isEmpty()){
            Set keySet = task.bean.getExtraPostData().keySet();
            for (Object o : keySet) {
                String key = (String) o;
                // Entries with an empty key or an empty value are skipped. The rest are added
                // after the standard fields, so an extra key such as client_id replaces the bean's
                // value.
                if (com.dalvarel.itool.TextUtils2.isEmpty(key)) continue;
                String value = (String)task.bean.getExtraPostData().get(key);
                if (com.dalvarel.itool.TextUtils2.isEmpty(value)) continue;
                HaloXCommonCore.yeslog.logError("getParameter: Key Ks_" + key + "Value: " + value);
                params.put(key,value);
            }
        }
    }




}
