/*
 * Reports a failed authorization-code request to the AuthorizeResponse as one MyError tagged
 * gainCodeErrorResponse, carrying the exception message and the headers map given at construction.
 * response must not be null, because onError calls it without a check.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.oauth.AuthorizeResponse;

import java.util.HashMap;
import java.util.Map;

public final class GainCodeErrorListener implements com.dalvarel.YesHttp.core.ErrorHandler
{
    private final AuthorizeResponse response;
    private final Map headers;
       public GainCodeErrorListener(AuthorizeResponse response,HashMap headers) {
        this.response =response;
        this.headers =headers;
    }

    @Override
    public void onError(com.dalvarel.YesHttp.core.HttpRequestException exception) {
        HaloXCommonCore.yeslog.logDebug("the requestGet ErrorListener.onErrorResponse:"+exception.getMessage());
        response.onAuthorizeFailed(new MyError("gainCodeErrorResponse", exception.getMessage(),headers));

    }
}
