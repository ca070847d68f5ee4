package com.att.astb.lib.services;

import android.os.Handler;

import com.att.astb.lib.jwt.JwtMultiTaskRunnable;
import com.att.astb.lib.util.LogUtil;
import com.dalvarel.YesHttp.core.h;
import com.dalvarel.YesHttp.core.n;

import java.util.List;

public final class UserServiceInfoErrorListener implements h {
    public final Handler handler;
    public final UserServiceInfoHelper.UserServiceInfoCallback callback;
    public final List serviceInfoList;

    public UserServiceInfoErrorListener(Handler handler, UserServiceInfoHelper.UserServiceInfoCallback callback,
                                        List serviceInfoList) {
        this.handler = handler;
        this.callback = callback;
        this.serviceInfoList = serviceInfoList;
    }

    @Override
    public void a(n httpRequestException) {

        // Request failed so call error handler
        LogUtil.LogMe("UserServiceInfoHelper error: " + httpRequestException.getMessage());

        UserServiceInfoHelper.UserServiceInfoCallback callback = this.callback;
        List serviceInfoList = this.serviceInfoList;
        // Posting to the handler runs the callback on that handler's Looper thread instead of the
        // thread reporting the failure.
        this.handler.post(new JwtMultiTaskRunnable(2, callback, serviceInfoList));
    }
}
