/*
 * Logs a transport error from the token request at error level, then forwards it to the
 * AccessTokenResponse callback through onTokenFailed.
 */
package com.att.astb.lib.util;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.oauth.AccessTokenResponse;
import com.att.halox.common.utils.MyError;

public final class TokenErrorListener implements com.dalvarel.YesHttp.core.ErrorHandler {
    public final AccessTokenResponse tokenResponse;

    public TokenErrorListener(AccessTokenResponse tokenListener) {
        this.tokenResponse = tokenListener;
    }

    @Override
    public final void onError(com.dalvarel.YesHttp.core.HttpRequestException requestException) {
        HaloXCommonCore.yeslog.logError(new StringBuilder("the onErrorResponse:").append(requestException.getMessage()).toString());
        // The MyError carries the fixed code tokenError and the exception message, with null as
        // its third argument.
        this.tokenResponse.onTokenFailed(new MyError("tokenError", requestException.getMessage(), null));
    }
}
