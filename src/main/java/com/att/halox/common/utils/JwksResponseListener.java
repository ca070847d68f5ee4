/*
 * Handles the success side of the key-set fetch: it logs the raw body at debug level and passes
 * the same unparsed string to the task's listener.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;


import com.dalvarel.YesHttp.core.TextResponseHandler;

public final class JwksResponseListener extends TextResponseHandler {
    public final JwksFetchTask task;

    public JwksResponseListener(JwksFetchTask jwksFetchTask) {
        this.task = jwksFetchTask;
    }

    @Override
    public final void responseMe(String response) {
        HaloXCommonCore.yeslog.logDebug("getJsonWebKeySet response: " + response);
        this.task.listener.onSuccess(response);
    }
}
