/*
 * Handles errors for the logout call by only logging the failure message at debug level. No caller
 * is notified.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;

import com.dalvarel.YesHttp.core.ErrorHandler;
import com.dalvarel.YesHttp.core.HttpRequestException;

public final class LogoutErrorListener implements ErrorHandler {
    public LogoutErrorListener() {
    }

    @Override // com.dalvarel.YesHttp.core.ErrorHandler
    public final void onError(HttpRequestException errResponse) {
        HaloXCommonCore.yeslog.logDebug("the onErrorResponseA in Logout>>>:" + errResponse.getMessage());
    }
}
