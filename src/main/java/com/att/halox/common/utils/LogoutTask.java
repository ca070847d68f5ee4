/*
 * Runs logout as a Job that returns no result. execute() posts to the endpoint EnvSelector gives
 * at run time, using the stored access token and optional extra headers. The paired listeners only
 * log the outcome, so callers learn nothing of success or failure.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;

import java.util.Map;

import com.dalvarel.MyConveyor.core.Job;
import com.dalvarel.YesHttp.core.HttpEngine;

public final class LogoutTask implements Job {
    public final String accessToken;
    public final Map headers;

    public LogoutTask(String accessToken, Map map) {
        this.accessToken = accessToken;
        this.headers = map;
    }

    @Override // com.dalvarel.MyConveyor.core.Job
    public final void execute() {
        LogoutRequest logoutRequest = new LogoutRequest(this, EnvSelector.endPoint.Endpoint4LogOut(), new LogoutResponseListener(), new LogoutErrorListener(), HaloXCommonCore.yeslog);
        new HttpEngine().execute(logoutRequest);
    }
}
