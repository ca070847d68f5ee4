/*
 * Handles a failed user service-info request by logging the exception message and posting a
 * JwtMultiTaskRunnable with the value 2, the callback and the service info list to the given
 * handler. The callback therefore runs on that handler's thread rather than on the thread that
 * reports the HTTP error.
 */
package com.att.astb.lib.services;

import android.os.Handler;

import com.att.astb.lib.jwt.JwtMultiTaskRunnable;
import com.att.astb.lib.util.LogUtil;
import com.dalvarel.YesHttp.core.HttpRequestException;
import com.dalvarel.YesHttp.core.ErrorHandler;

import java.util.List;

public final class UserServiceInfoErrorListener implements ErrorHandler {
    public final Handler handler;
    public final UserServiceInfoFetcher.UserServiceInfoCallback callback;
    public final List serviceInfoList;

    public UserServiceInfoErrorListener(Handler handler, UserServiceInfoFetcher.UserServiceInfoCallback callback,
                                        List serviceInfoList) {
        this.handler = handler;
        this.callback = callback;
        this.serviceInfoList = serviceInfoList;
    }

    @Override
    public void onError(HttpRequestException httpRequestException) {

        // Request failed so call error handler
        LogUtil.LogMe("UserServiceInfoHelper error: " + httpRequestException.getMessage());

        // The same list that was given to the request goes to the runnable.
        this.handler.post(new JwtMultiTaskRunnable(2, this.callback, this.serviceInfoList));
    }
}
