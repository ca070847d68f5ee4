/*
 * Handles errors for the token-revoke call by only writing the failure message to the debug log.
 * The caller of RevokeTokenTask is not notified.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;

import com.dalvarel.YesHttp.core.ErrorHandler;
import com.dalvarel.YesHttp.core.HttpRequestException;

public final class RevokeErrorListener implements ErrorHandler {
    public RevokeErrorListener() {
    }

    @Override // com.dalvarel.YesHttp.core.ErrorHandler
    public final void onError(HttpRequestException errResponse) {
        HaloXCommonCore.yeslog.logDebug("the onErrorResponseA in Logout>>>:" + errResponse.getMessage());
    }
}
