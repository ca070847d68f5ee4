/*
 * Ignores the response body and scans the cookie manager shared with the request for the stack
 * cookie, storing its value in SSAFMetricsProvider.
 */
package com.att.astb.lib.util;

import com.att.astb.lib.ssaf.SSAFMetricsProvider;

import java.net.CookieManager;
import java.net.HttpCookie;

public final class SsafSuccessListener extends com.dalvarel.YesHttp.core.TextResponseHandler {
    public final CookieManager cookieManager;

    public SsafSuccessListener(CookieManager cookieManager) {
        this.cookieManager = cookieManager;
    }

    public final void responseMe(String response) {
        for (HttpCookie cookie : this.cookieManager.getCookieStore().getCookies()) {
            // Each matching cookie overwrites the stored value, so when there are several the last
            // one wins.
            if (cookie.getName().equals("azure_ssaf_stack")) {
                SSAFMetricsProvider.getInstance().setSSAFStack(cookie.getValue());
            }
        }
        LogUtil.LogMe("SSAF - sendSSAFAnalyticsRequest Success.");
    }
}
