/*
 * Fetches a JSON Web Key Set as a Job. execute() wires a JwksRequest to a response listener and an
 * error listener that all point back to this task, then hands the request to a new HttpEngine.
 * Either the raw response text or the HTTP exception is passed to the stored listener.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.core.JwksPublicKeyResponseListener;

import java.util.Map;

import com.dalvarel.MyConveyor.core.Job;
import com.dalvarel.YesHttp.core.HttpEngine;

public final class JwksFetchTask implements Job {
    public final String url;
    public final JwksPublicKeyResponseListener listener;
    public final Map headers;

    public JwksFetchTask(String url, JwksPublicKeyResponseListener jwksPublicKeyResponseListener, Map map) {
        this.url = url;
        this.listener = jwksPublicKeyResponseListener;
        this.headers = map;
    }

    @Override // com.dalvarel.MyConveyor.core.Job
    public final void execute() {
        JwksRequest jwksRequest = new JwksRequest(this, this.url, new JwksResponseListener(this), new JwksErrorListener(this), HaloXCommonCore.yeslog);
        new HttpEngine().execute(jwksRequest);
    }
}
