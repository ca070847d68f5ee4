package com.att.halox.common.utils;

import android.text.TextUtils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.AccessTokenByRTBean;
import com.att.halox.common.oauth.AccessTokenResponse;

import java.util.HashMap;
import java.util.Map;

/** 
 * this is a task that let you request  the auth system for the tokens by refresh token.
 */
public final class AccessTokenByRefreshTokenTask implements com.dalvarel.MyConveyor.core.Job {
    /**
     * bean supplies the request URL and every form field. response may be null, and then both
     * callbacks drop the outcome.
     */
    public final AccessTokenByRTBean bean;
    public final AccessTokenResponse response;
    //headers for internal request
    public final Map headers;

    /**
     * Constructor  Of AccessTokenByRefreshTokenTask
     * @param resquestBean
     *          the refresh token and client data of the request
     * @param response
     *          receives the tokens or the error
     * @param headers
     *          Map type header
     */
    public AccessTokenByRefreshTokenTask(final AccessTokenByRTBean resquestBean, final AccessTokenResponse response, final
                                             Map headers) {
        this.bean = resquestBean;
        this.response = response;
        this.headers = headers;
    }

    @Override
    public void execute() {
        // This one map is shared by the request, the success callback and the error listener, so
        // reply headers copied by the request reach whichever callback reports.
        HashMap responseHeaders = new HashMap();
        // A null or empty URL in the bean falls back to the environment's refresh-token endpoint.
        String url = !TextUtils.isEmpty(bean.getRequestUrl()) ? bean.getRequestUrl()
                : EnvSelector.endPoint.Endpoint4loadAccessTokenByRefreshToken();
        RefreshTokenRequest request = new RefreshTokenRequest(this,
                url,
                new RefreshTokenResponseHandler(new RefreshTokenCallback(this, responseHeaders)),
                new RefreshTokenErrorListener(this, responseHeaders),
                HaloXCommonCore.yeslog,responseHeaders);
        final com.dalvarel.YesHttp.core.HttpEngine httpEngine = new com.dalvarel.YesHttp.core.HttpEngine();
        httpEngine.execute(request);
    }
}
