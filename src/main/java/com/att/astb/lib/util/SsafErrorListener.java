package com.att.astb.lib.util;

/**
 * Failures are only logged. The stored SSAF stack stays unchanged.
 */
public final class SsafErrorListener implements com.dalvarel.YesHttp.core.h {
    @Override
    public final void a(com.dalvarel.YesHttp.core.n requestException) {
        LogUtil.LogMe(new StringBuilder("SSAF - sendSSAFAnalyticsRequest Failed - ").append(requestException.getMessage()).toString());
    }
}
