package com.att.astb.lib.util;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.AaidPwdAuthsvcRequestBean;
import com.att.halox.common.conf.ResponseType;
import com.att.halox.common.conf.ScopeItem;
import com.att.astb.lib.services.AuthsvcMigrationListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the authorize URL from the request bean and starts the token request.
 */
public final class TokenAuthLauncher {

    /**
     * Mutates requestBean, overwriting its policy id on every call. getRequestUrl() must not be
     * null.
     */
    public static void startTokenAuth(String refreshToken, AaidPwdAuthsvcRequestBean requestBean, AuthsvcMigrationListener authsvcListener, Map requestHeaders) {

        // Set defaults
        requestBean.setPolicyId("urn:ibm:security:authentication:asf:tokenAuthenticator");

        // receives the response headers
        HashMap headerMap = new HashMap();

        // build the query: PolicyId, response_type, client_id, redirect_uri, scope, state, response_mode, nonce
        StringBuilder responseTypes = new StringBuilder();
        // A non-null but empty list yields an empty value.
        // Values "a" and "b" give "a+b".
        if(requestBean.getResponse_types()!=null){
            for(ResponseType cntType:requestBean.getResponse_types()){
                responseTypes.append(cntType.getValue());
                responseTypes.append("+");
            }
            if (responseTypes.length() > 0) {
                responseTypes.deleteCharAt(responseTypes.length()-1); //remove last "+" char
            }
        }
        StringBuilder scopes = new StringBuilder();
        if(requestBean.getScopes()!=null){
            for(ScopeItem cntScope:requestBean.getScopes()){
                scopes.append(cntScope.getValue());
                scopes.append("+");
            }
            if (scopes.length() > 0) {
                scopes.deleteCharAt(scopes.length()-1);
            }
        }
        StringBuilder params = new StringBuilder();
        // The policy id is always set above, so the query starts with "PolicyId=" and every later
        // pair can begin with '&'.
        if (requestBean.getPolicyId() != null){
            params.append("PolicyId=");
            params.append(requestBean.getPolicyId());
        }
        if (requestBean.getResponse_types()!=null){
            params.append("&response_type=");
            params.append(responseTypes);
        }

        if (requestBean.getClient_id() != null){
            params.append("&client_id=");
            params.append(SystemUtil.urlEncode(requestBean.getClient_id(), "UTF-8"));
        }
        if (requestBean.getRedirect_uri()!=null){
            params.append("&redirect_uri=");
            params.append(SystemUtil.urlEncode(requestBean.getRedirect_uri(), "UTF-8"));
        }
        if (requestBean.getScopes() != null){
            params.append("&scope=");
            params.append(scopes);
        }
        // The caller's values are URL-encoded; the policy id and the '+'-joined names above are
        // already in query form.
        if (requestBean.getState() != null){
            params.append("&state=");
            params.append(SystemUtil.urlEncode(requestBean.getState(), "UTF-8"));
        }
        if(requestBean.getResponse_mode() != null){
            params.append("&response_mode=");
            params.append(SystemUtil.urlEncode(requestBean.getResponse_mode(), "UTF-8"));
        }
        if(requestBean.getNonce() != null){
            params.append("&nonce=");
            params.append(SystemUtil.urlEncode(requestBean.getNonce(), "UTF-8"));
        }

        // '?' is appended only when the URL does not already contain one.
        String urlString = requestBean.getRequestUrl().contains("?")? requestBean.getRequestUrl() : (requestBean.getRequestUrl() + "?");
        urlString = urlString + params;

        LogUtil.LogMe("HaloCHttpProviderurl : " + urlString);

        // The same headerMap is shared by both listeners and the request, so headers stored by applyHeaders
        // are visible to all three.
        AaidPwdSuccessListener successListener = new AaidPwdSuccessListener(authsvcListener, requestBean, headerMap);
        AaidPwdErrorListener errorListener = new AaidPwdErrorListener(authsvcListener, requestBean, headerMap);

        // define the Request
        TokenAuthRequest aaidPwdRequest = new TokenAuthRequest(urlString, successListener, errorListener,
                HaloXCommonCore.yeslog, authsvcListener, requestBean, headerMap,
                refreshToken,requestHeaders);

        // start the request
        (new com.dalvarel.YesHttp.core.HttpEngine()).execute(aaidPwdRequest);
    }

}
