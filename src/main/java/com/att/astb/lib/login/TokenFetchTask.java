/*
 * Checks one saved user on a background thread and posts the outcome to the given handler. It sets
 * the shared token responder before any check. A user with a token saved under the current client
 * ID gets a JwtMultiTaskRunnable for the session refresh. Every other case gets an error task
 * instead.
 */
package com.att.astb.lib.login;

import android.os.Handler;
import android.text.TextUtils;

import com.att.astb.lib.comm.util.beans.userLogonInfo;
import com.att.astb.lib.comm.util.handler.SDKTokenResponser;
import com.att.astb.lib.comm.util.handler.ShapeSecurity;
import com.att.astb.lib.jwt.JwtMultiTaskRunnable;
import com.att.astb.lib.util.SystemUtil;
import com.att.astb.lib.util.VariableKeeper;

/**
 * This class retrieves user information based on a provided user ID and
 * initiates the session refresh for a valid user if found.
 * Otherwise it posts an error task to the specified Handler.
 */
public final class TokenFetchTask implements Runnable {
    public final SDKTokenResponser responser;
    public final String userId;
    public final Handler handler;
    public final ShapeSecurity security;

    public TokenFetchTask(SDKTokenResponser responser, String userId, Handler handler, ShapeSecurity security) {
        this.responser = responser;
        this.userId = userId;
        this.handler = handler;
        this.security = security;
    }

    @Override
    public void run() {
        userLogonInfo userInfo;
        // Setting the sdkTokenResponser to VariableKeeper
        VariableKeeper.sdkTokenResponser = responser;
        if (SdkLoginInitializer.appContext != null) {
            // The caller's id is first mapped to a stored user id, so only ids that match a saved
            // user go on to the token check.
            String matchedUserId = SystemUtil.findMatchingUserId(userId);
            if (!TextUtils.isEmpty(matchedUserId)) {
                userInfo = SystemUtil.getUserLogonInfo(matchedUserId);
                // A user saved for another client ID, or without a token, is rejected just like a
                // missing one.
                if (userInfo == null || userInfo.getToken() == null || userInfo.getClientID() == null ||
                        !userInfo.getClientID().equals(VariableKeeper.currentClientID)) {
                    handler.post(new SessionFailureTask(0, userId));
                } else {
                    JwtMultiTaskRunnable jwtMultiTaskRunnable = new JwtMultiTaskRunnable
                            (1, userInfo, security);

                    handler.post(jwtMultiTaskRunnable);
                }
            } else {
                // No stored id matched, which is reported with a different task than a match that
                // fails the token check.
                handler.post(new MultiActionTask(0, userId));
            }
        } else {
            handler.post(new NullContextLogTask());
        }
    }
}
