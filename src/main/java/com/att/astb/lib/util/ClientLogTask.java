/*
 * Runnable that performs one client log upload off the caller's thread. run resolves the app name
 * and URL when it executes, wraps this task in a ClientLogRequest with listeners that only log,
 * and hands it to a new HttpEngine.
 */
package com.att.astb.lib.util;

import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.halox.HaloCHotUpdate.utils.EndpointsManager;
import com.att.halox.common.base.HaloXCommonCore;
import com.dalvarel.YesHttp.core.HttpEngine;

public final class ClientLogTask implements Runnable {
    public final String trId;
    public final String iamOn;
    public final String category;
    public final String eventId;
    public final String userName;
    public final String errorCode;
    public final String errorDescription;

    @Override
    public final void run() {
        // Read at run time, so it reflects whatever ConsumerSdkConfig.buildClientId last stored,
        // or null if it was never called.
        String appName = VariableKeeper.currentClientID;
        String url = EndpointsManager.getRequestUrlForErrorLogging(SdkLoginInitializer.appContext);
        ClientLogRequest request = new ClientLogRequest(this, url, new ClientLogResponseListener(), new ClientLogErrorListener(), HaloXCommonCore.yeslog, appName);
        new HttpEngine().execute(request);
    }

    public ClientLogTask(String trId, String iamOn, String category, String eventId, String userName, String errorCode, String errorDescription) {
        this.trId = trId;
        this.iamOn = iamOn;
        this.category = category;
        this.eventId = eventId;
        this.userName = userName;
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }
}
