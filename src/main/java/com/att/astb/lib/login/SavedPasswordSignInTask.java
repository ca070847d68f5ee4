/*
 * Runs one of three deferred actions chosen by variant. It either signs a saved user in again with
 * their refresh token, delivers a migration success to a SeamlessMigrationResponse, or shows a
 * tablet notification for an Intent.
 */
package com.att.astb.lib.login;

import android.content.Intent;

import com.att.astb.lib.comm.util.beans.MigrationResponse;
import com.att.astb.lib.comm.util.beans.userLogonInfo;
import com.att.astb.lib.comm.util.handler.SeamlessMigrationResponse;
import com.att.astb.lib.comm.util.handler.ShapeSecurity;
import com.att.astb.lib.util.VariableKeeper;
import com.att.ui.receiver.NotificationService;

public final class SavedPasswordSignInTask implements Runnable {
    public final int variant;
    public final Object target;
    public final Object argument;

    public SavedPasswordSignInTask(int variant, Object target, Object argument) {
        this.variant = variant;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        
        switch (this.variant) {
            case 0:
                userLogonInfo userloginInfo = (userLogonInfo) this.target;
                ShapeSecurity shapeSecurity = (ShapeSecurity) this.argument;
                // The user id is stored globally before sign-in starts, so any code reading
                // VariableKeeper.userID during sign-in sees this user.
                VariableKeeper.userID = userloginInfo.getUserid();
                // Each run builds a new SignInFlow on the app context and signs in with the saved
                // refresh token, the current client id and the given ShapeSecurity.
                new SignInFlow(SdkLoginInitializer.appContext, "User_SavedPassword", "Sign In").signIn(userloginInfo.getUserid(), VariableKeeper.currentClientID, userloginInfo.getToken().getRefresh_token(), false, shapeSecurity);
                return;
            case 1:
                ((SeamlessMigrationResponse) this.target).onSuccess((MigrationResponse) this.argument);
                return;
            default:
                NotificationService.showTabletNotification((NotificationService) this.target, (Intent) this.argument);
                return;
        }
    }
}
