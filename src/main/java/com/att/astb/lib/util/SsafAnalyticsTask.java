/*
 * Posts a caller-supplied JSON analytics body to the given URL as a queued job with short
 * timeouts. When SSAFMetricsProvider holds a stack value, it is sent back as both a header and a
 * cookie. The success listener then refreshes that value from the cookies left in the manager.
 */
package com.att.astb.lib.util;

import android.text.TextUtils;

import com.att.astb.lib.ssaf.SSAFMetricsProvider;
import com.att.halox.common.base.HaloXCommonCore;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.HashMap;

public final class SsafAnalyticsTask implements com.dalvarel.MyConveyor.core.Job {
    public final String ssafRequestBody;
    public final String ssafUrl;

    public SsafAnalyticsTask(String ssafUrl, String ssafAnalyticsJson) {
        this.ssafUrl = ssafUrl;
        this.ssafRequestBody = ssafAnalyticsJson;
    }

    @Override
    public final void execute() {
        CookieManager cookieManager = new CookieManager();
        // Installing the manager as the process-wide default cookie handler replaces any earlier
        // one. The same instance goes to the success listener, which reads its store after the
        // reply.
        CookieHandler.setDefault(cookieManager);
        com.dalvarel.YesHttp.core.JsonRequest request = new com.dalvarel.YesHttp.core.JsonRequest(this.ssafUrl, new SsafSuccessListener(cookieManager), new SsafErrorListener(), HaloXCommonCore.yeslog, (short) 2) {
            @Override
            public final int getReadTimeout() {
                return 3000;
            }

            @Override
            public final int getConnectTimeout() {
                // Both limits are three seconds, given in milliseconds.
                return 3000;
            }

            @Override
            public final void applyParams(HashMap params) {
                params.put("Content-Type", "application/json");
                if (!TextUtils.isEmpty(DeviceMetadataUtil.getUserAgent())) {
                    params.put("User-Agent", DeviceMetadataUtil.getUserAgent() + " " + SSAFMetricsProvider.getInstance().getAppVersion());
                }
                // This step is skipped until a stack value has been stored, so the first call
                // sends neither the header nor the cookie.
                if (!TextUtils.isEmpty(SSAFMetricsProvider.getInstance().getSSAFStack())) {
                    params.put("azure_ssaf_stack", SSAFMetricsProvider.getInstance().getSSAFStack());
                    params.put("Cookie", SSAFMetricsProvider.getInstance().addAzureSSAFStackCookie());
                }
            }

            @Override
            public final String buildBody() {
                return SsafAnalyticsTask.this.ssafRequestBody;
            }
        };
        new com.dalvarel.YesHttp.core.HttpEngine().execute(request);
    }
}
