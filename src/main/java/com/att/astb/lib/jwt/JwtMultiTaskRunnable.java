package com.att.astb.lib.jwt;

import com.att.astb.lib.comm.util.beans.userLogonInfo;
import com.att.astb.lib.comm.util.handler.ShapeSecurity;
import com.att.astb.lib.login.SignInFlow;
import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.room.JsonWebKeyDao;
import com.att.astb.lib.room.JsonWebKeySet;
import com.att.astb.lib.services.UserServiceInfoFetcher;
import com.att.astb.lib.util.VariableKeeper;

import java.util.List;

/**
 * A {@link Runnable} for single execution with external objects as dependencies
 * used for:
 * - Updating an existing Json Web Key Set in Room DB
 * - Signing in with the saved refresh token
 * - Delivering the fetched user service info to its callback
 */
public final class JwtMultiTaskRunnable implements Runnable {
    public final int taskType;
    public final Object target;
    public final Object argument;

    /**
     * @param taskType selects the task to run
     * @param target object the task works on
     * @param argument value handed to the target
     */
    public JwtMultiTaskRunnable(int taskType,
                         Object target,
                         Object argument) {
        this.taskType = taskType;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0: {
                JsonWebKeyDao jsonWebKeyDao = (JsonWebKeyDao) target;
                JsonWebKeySet jsonWebKeySet = (JsonWebKeySet) argument;
                jsonWebKeyDao.update(jsonWebKeySet);
                break;
            }
            case 1: {
                userLogonInfo userInfo = (userLogonInfo) target;
                ShapeSecurity shapeSecurity = (ShapeSecurity) argument;
                VariableKeeper.userID = userInfo.getUserid();
                SignInFlow spLogin = new SignInFlow(SdkLoginInitializer.appContext, "User_SavedPassword", "Sign In");
                spLogin.signIn(userInfo.getUserid(), VariableKeeper.currentClientID, userInfo.getToken().getRefresh_token(), false, shapeSecurity);
                break;
            }
            default:
                ((UserServiceInfoFetcher.UserServiceInfoCallback) target).onResponse(
                        (List) argument, null
                );
                break;
        }
    }
}
