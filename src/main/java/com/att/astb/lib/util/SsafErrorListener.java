/*
 * Logs the failure message of an analytics request; nothing else is notified, so a failed send has
 * no other effect.
 */
package com.att.astb.lib.util;

public final class SsafErrorListener implements com.dalvarel.YesHttp.core.ErrorHandler {
    @Override
    public final void onError(com.dalvarel.YesHttp.core.HttpRequestException requestException) {
        LogUtil.LogMe(new StringBuilder("SSAF - sendSSAFAnalyticsRequest Failed - ").append(requestException.getMessage()).toString());
    }
}
