/*
 * Sends push data to the redirect URI it carries. execute() builds a PushDataRequest with the bean
 * attached, plus a PushAckResponseHandler and a DeviceInfoCallback that both wrap the same
 * WebViewResponseListener, then runs it on a new HttpEngine.
 */
package com.att.halox.common.utils;

import com.att.astb.lib.login.DeviceInfoCallback;
import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.PushDataBean;
import com.att.halox.common.core.WebViewResponseListener;

import com.dalvarel.MyConveyor.core.Job;
import com.dalvarel.YesHttp.core.HttpEngine;

public final class PushRedirectTask implements Job {
    public final PushDataBean pushDataBean;
    public final WebViewResponseListener listener;

    public PushRedirectTask(PushDataBean pushData, WebViewResponseListener webResponseListener) {
        this.pushDataBean = pushData;
        this.listener = webResponseListener;
    }

    @Override // com.dalvarel.MyConveyor.core.Job
    public final void execute() {
        PushDataBean pushData = this.pushDataBean;
        WebViewResponseListener webResponseListener = this.listener;
        // The target URL is read from the bean when the job runs.
        PushDataRequest request = new PushDataRequest(pushData.getRedirect_uri(), new PushAckResponseHandler(webResponseListener), new DeviceInfoCallback(webResponseListener), HaloXCommonCore.yeslog, pushData);
        new HttpEngine().execute(request);
    }
}
