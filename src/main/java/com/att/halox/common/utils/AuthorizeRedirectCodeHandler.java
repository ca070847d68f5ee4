/*
 * Turns an HTTP 302 redirect from an OAuth authorize request into a callback on the held
 * AuthorizeResponse. It does this by reading the authorization code from the query string of the
 * Location header.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.BaseResponseCodeHandler;
import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.oauth.AuthorizeResponse;

import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * all OAuth request's handler of response code
 *
 */
public final class AuthorizeRedirectCodeHandler extends BaseResponseCodeHandler {
    public final AuthorizeResponse response;
    public final Map params;
    public AuthorizeRedirectCodeHandler(AuthorizeResponse response , HashMap params){
        this.response = response;
        this.params = params;
    }

    /**
     * Any response code other than 302 returns at once, so the AuthorizeResponse gets no callback
     * of either kind in that case.
     */
    @Override
    public void onResponseCode(URLConnection connection , int responseCode)
    {
        HaloXCommonCore.yeslog.logDebug("responseCode is " + responseCode);
        if(HttpURLConnection.HTTP_MOVED_TEMP != responseCode)
            return;

        String newUrlLocation = connection.getHeaderField("Location");
        HaloXCommonCore.yeslog.logDebug("newUrlLocation is :" + newUrlLocation);
        // For a Location ending in "?code=abc&state=1", the parsed map yields "abc" and
        // onAuthorizeSuccess is called. A missing or empty code goes to onAuthorizeFailed instead,
        // carrying the params given at construction.
        Map queries = com.dalvarel.itool.TextUtils2.parseQueryString(newUrlLocation);
        String code = (String)queries.get("code");
        if(com.dalvarel.itool.TextUtils2.isEmpty(code))
            response.onAuthorizeFailed(new MyError("loginErrorD" ,"code is null in Authorization!", params));
        else
            response.onAuthorizeSuccess(code);
    }
}
