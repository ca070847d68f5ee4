/*
 * Handles the error side of the key-set fetch: it logs the failure and forwards the same exception
 * object to the listener held by the owning JwksFetchTask.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;

import com.dalvarel.YesHttp.core.ErrorHandler;
import com.dalvarel.YesHttp.core.HttpRequestException;

public final class JwksErrorListener implements ErrorHandler {
    /**
     * Back-reference used only to reach that task's listener.
     */
    public final JwksFetchTask task;

    public JwksErrorListener(JwksFetchTask jwksFetchTask) {
        this.task = jwksFetchTask;
    }

    @Override // com.dalvarel.YesHttp.core.ErrorHandler
    public final void onError(HttpRequestException response) {
        HaloXCommonCore.yeslog.logInfo("getJsonWebKeySet error: " + response);
        this.task.listener.onFailed(response);
    }
}
