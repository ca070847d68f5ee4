/*
 * Picks the next sign-in method in a fixed order, whatever order authenticationMethods holds them
 * in: native SSO first, then device auth for EAP_AUTH or SNAP, then user ID and password.
 * authenticationMethods says what is configured, and registeredItems says what has already been
 * tried. This code only adds to registeredItems, and it marks each method before launching its
 * screen. The SSO and device-auth callbacks call startAuthentication again on failure, and every
 * success goes to SystemUtil.onTokenReceived. When nothing configured is left untried, error 3001
 * is sent.
 */
package com.att.astb.lib.authentication;

import android.content.Context;
import android.util.Log;

import com.att.astb.lib.comm.util.beans.Token;
import com.att.astb.lib.comm.util.handler.ShapeSecurity;
import com.att.astb.lib.constants.AuthenticationMethod;
import com.att.astb.lib.constants.HaloCSDKInvokerID;
import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.ui.DeviceAuthActivity;
import com.att.astb.lib.ui.LoginActivity;
import com.att.astb.lib.ui.LoginSavedSelectionActivity;
import com.att.astb.lib.ui.SSOActivity;
import com.att.astb.lib.util.ConsumerSdkConfig;
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.VariableKeeper;
import com.att.astb.lib.util.SystemUtil;

/**
 * Runs the sign-in chain using static state in SdkLoginInitializer. A method already in
 * registeredItems is skipped, so the chain moves forward one method per call.
 */
public final class AuthenticationFlow {

    // Tries each configured authentication method once, falling back to the next one on failure
    public final static void startAuthentication(final Context context, final ShapeSecurity security) {

        final ConsumerSdkConfig sdkConfig = SdkLoginInitializer.sdkConfig;
        AuthCallback authCallback = null;
        // Example: with NATIVE_SSO and ID_PWD configured, the first call lands here. If SSO fails,
        // the re-entry skips this branch and the EAP/SNAP branch and shows the ID_PWD screen.
        if (SdkLoginInitializer.authenticationMethods.contains(AuthenticationMethod.NATIVE_SSO)
                && !SdkLoginInitializer.registeredItems.contains(AuthenticationMethod.NATIVE_SSO)) {
                            // SSO is recorded before the activity starts, so the re-entry from
                            // onFailed cannot pick SSO again and loop.
                            SdkLoginInitializer.registeredItems.add(AuthenticationMethod.NATIVE_SSO);

                            LogUtil.LogMe("Attempt SSO");
                            authCallback = new AuthCallback() {

                                @Override
                                public void onSuccess(Token token, Context context) {
                                    LogUtil.LogMe("SSO successful");
                                    SystemUtil.onTokenReceived(token);

                                }

                                @Override
                                public void onFailed(Object exception, AuthenticationMethod authenticationMethod) {
                                    LogUtil.LogMe("SSO unsuccessful: " + exception);
                                    // Here context is the captured method argument; only onSuccess
                                    // has its own Context parameter.
                                    startAuthentication(context, security);
                                }
                            };
                            SSOActivity.startFromAppContext(authCallback, security);

                        } else if (SdkLoginInitializer.authenticationMethods.contains(AuthenticationMethod.EAP_AUTH)
                && !SdkLoginInitializer.registeredItems.contains(AuthenticationMethod.EAP_AUTH)
            || SdkLoginInitializer.authenticationMethods.contains(AuthenticationMethod.SNAP)
                && !SdkLoginInitializer.registeredItems.contains(AuthenticationMethod.SNAP)) {

                            // Because && binds tighter than ||, this branch runs when either
                            // EAP_AUTH or SNAP is configured and untried. Both are then marked, so
                            // a list naming both gets a single device-auth attempt.
                            SdkLoginInitializer.registeredItems.add(AuthenticationMethod.EAP_AUTH);
                            SdkLoginInitializer.registeredItems.add(AuthenticationMethod.SNAP);

                            // The SIM test decides whether device auth is launched at all; both
                            // methods stay marked either way.
                            if (SystemUtil.isAttSimCard()) {
                                authCallback = new AuthCallback() {
                                    @Override
                                    public void onSuccess(com.att.astb.lib.comm.util.beans.Token token, Context context) {
                                        LogUtil.LogMe("Device auth successful");
                                        SystemUtil.onTokenReceived(token);
                                    }

                                    @Override
                                    public void onFailed(Object exception, AuthenticationMethod authenticationMethod) {
                                        LogUtil.LogMe("Device auth unsuccessful: " + exception);
                                        startAuthentication(context, security);
                                    }
                                };
                                DeviceAuthActivity.startFromAppContext(authCallback, security);
                            } else {
                                // SIM card is not detected, so device auth is skipped
                                LogUtil.LogMe("AT&T SIM not detected - device auth will not be invoked");
                                // Re-enters at once, on this thread, to move on. Example: with
                                // only EAP_AUTH configured and no matching SIM, this call finds
                                // nothing left and sends error 3001.
                                startAuthentication(context, security);
                            }


                        } else if (SdkLoginInitializer.authenticationMethods.contains(AuthenticationMethod.ID_PWD)
                && !SdkLoginInitializer.registeredItems.contains(AuthenticationMethod.ID_PWD)) {
                            SdkLoginInitializer.registeredItems.add(AuthenticationMethod.ID_PWD);
                            LogUtil.LogMe("Show ID_PWD auth");
                            // The saved-user picker is used only when the current client has at
                            // least one saved user and the invoker is MULTIPLE_ID_CLIENT. That
                            // path passes no AuthCallback.
                            if (SystemUtil.getUsersForClient(VariableKeeper.currentClientID).size() > 0
                                    && sdkConfig.getCurrentInvokerID() == HaloCSDKInvokerID.MULTIPLE_ID_CLIENT) {

                                LoginSavedSelectionActivity.startFromAppContext(security);

                            } else {
                                authCallback = new AuthCallback() {
                                    @Override
                                    public void onSuccess(com.att.astb.lib.comm.util.beans.Token token, Context context) {
                                        SystemUtil.onTokenReceived(token);
                                    }

                                    // Left empty, so a failed ID/password attempt neither moves
                                    // the chain on nor sends error 3001.
                                    @Override
                                    public void onFailed(Object exception, AuthenticationMethod authenticationMethod) {
                                    }
                                };
                                Log.d("com.att.astb.lib.authentication.f", "UserID password Auth Model");
                                LoginActivity.startMe(context, authCallback,
                                        false, false, false, false, false, false, null, false, null, security);
                            }
                        } else {
                            // Reached when every configured method is already in registeredItems,
                            // including when none is configured.
                            SystemUtil.sendErrorResponse("3001", "The authentication failed and no other authentication methods are configured");
        }
    }
}
