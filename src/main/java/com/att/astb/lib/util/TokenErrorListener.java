package com.att.astb.lib.util;

import com.att.astb.lib.services.AccessTokenListener;
import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.oauth.AccessTokenResponse;
import com.att.halox.common.utils.MyError;

/**
 * Logs the request failure and hands it to tokenResponse as a MyError with code "tokenError" and
 * the exception message.
 */
public final class TokenErrorListener implements com.dalvarel.YesHttp.core.h {
    public final AccessTokenResponse tokenResponse;

    public TokenErrorListener(AccessTokenListener tokenListener) {
        this.tokenResponse = tokenListener;
    }

    @Override
    public final void a(com.dalvarel.YesHttp.core.n requestException) {
        HaloXCommonCore.yeslog.a(new StringBuilder("the onErrorResponse:").append(requestException.getMessage()).toString());
        this.tokenResponse.onTokenFailed(new MyError("tokenError", requestException.getMessage(), null));
    }
}
