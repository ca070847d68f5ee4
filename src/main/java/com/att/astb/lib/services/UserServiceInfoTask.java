/*
 * Builds and sends one user service-info HTTP request each time it is run. Responses go to
 * UserServiceInfoResponseHandler and failures go to UserServiceInfoErrorListener, and both get the
 * same handler, callback and list. The client id is read from VariableKeeper.currentClientID, and
 * the endpoint from EndpointsManager, inside run. The request therefore uses the values present
 * when the task executes, not when it was built.
 */
package com.att.astb.lib.services;

import android.os.Handler;

import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.util.VariableKeeper;
import com.att.halox.HaloCHotUpdate.utils.EndpointsManager;
import com.att.halox.common.base.HaloXCommonCore;
import com.dalvarel.YesHttp.core.HttpEngine;

import java.util.List;

/**
 * UserServiceInfo invoke task.
 */
public final class UserServiceInfoTask implements Runnable {
    public final boolean refreshFlag;
    public final List serviceInfoList;
    public final boolean verifyFlag;
    public final Handler handler;
    public final UserServiceInfoFetcher.UserServiceInfoCallback callback;

    public UserServiceInfoTask(boolean refreshFlag, List serviceInfoList,
                                boolean verifyFlag, Handler handler,
                                UserServiceInfoFetcher.UserServiceInfoCallback callback) {
        this.refreshFlag = refreshFlag;
        this.serviceInfoList = serviceInfoList;
        this.verifyFlag = verifyFlag;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The refresh and verify flags go both to the request and to the response handler, so the
        // two see the same settings.
        final boolean refreshFlag = this.refreshFlag;
        final List serviceInfoList = this.serviceInfoList;
        final boolean verifyFlag = this.verifyFlag;
        final Handler handler = this.handler;
        final UserServiceInfoFetcher.UserServiceInfoCallback callback = this.callback;
        String clientAppId = VariableKeeper.currentClientID;
        String requestUrl = EndpointsManager.getRequestUrlForServiceInfo(SdkLoginInitializer.appContext);
        UserServiceInfoRequest svcInfoRequest = new UserServiceInfoRequest(requestUrl,
                new UserServiceInfoResponseHandler(refreshFlag, serviceInfoList,
                        verifyFlag, handler, callback),
                new UserServiceInfoErrorListener(handler, callback, serviceInfoList),
                HaloXCommonCore.yeslog, clientAppId, serviceInfoList, refreshFlag, verifyFlag);
        // Results reach the callback only through the response handler or the error listener, each
        // posting to the handler.
        new HttpEngine().execute(svcInfoRequest);
    }
}
