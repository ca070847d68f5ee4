/*
 * Runs token revocation as a Job. execute() sends a RevokeRequest to the bean's own request URL
 * when that is non-empty, otherwise to the EnvSelector logout endpoint. The paired listeners only
 * log the result.
 */
package com.att.halox.common.utils;

import android.text.TextUtils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.LogoutRequestBean;

import java.util.Map;

import com.dalvarel.MyConveyor.core.Job;
import com.dalvarel.YesHttp.core.HttpEngine;

public final class RevokeTokenTask implements Job {
    public final LogoutRequestBean requestBean;
    public final Map headers;

    public RevokeTokenTask(LogoutRequestBean bean, Map map) {
        this.requestBean = bean;
        this.headers = map;
    }

    @Override // com.dalvarel.MyConveyor.core.Job
    public final void execute() {
        // Decided when the job runs. A null or empty getRequestUrl() falls back to
        // Endpoint4LogOut, since TextUtils.isEmpty treats both as empty.
        String url = !TextUtils.isEmpty(this.requestBean.getRequestUrl()) ? this.requestBean.getRequestUrl() : EnvSelector.endPoint.Endpoint4LogOut();
        RevokeRequest revokeRequest = new RevokeRequest(this, url, new RevokeResponseListener(), new RevokeErrorListener(), HaloXCommonCore.yeslog);
        new HttpEngine().execute(revokeRequest);
    }
}
