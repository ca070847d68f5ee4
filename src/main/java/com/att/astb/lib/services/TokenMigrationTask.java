package com.att.astb.lib.services;

import android.os.Build;
import android.text.TextUtils;

import com.att.astb.lib.comm.util.beans.TokenMigrationBean;
import com.att.astb.lib.comm.util.beans.userLogonInfo;
import com.att.astb.lib.comm.util.handler.SeamlessMigrationResponse;
import com.att.astb.lib.comm.util.handler.ShapeSecurity;
import com.att.astb.lib.constants.Constants;
import com.att.astb.lib.constants.IntentConstants;
import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.util.DeviceMetadataUtil;
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.SystemUtil;
import com.att.astb.lib.util.TokenAuthLauncher;
import com.att.astb.lib.util.VariableKeeper;
import com.att.halox.HaloCHotUpdate.utils.EndpointsManager;
import com.att.halox.common.beans.AaidPwdAuthsvcRequestBean;
import com.att.halox.common.beans.AccountTypes;
import com.att.halox.common.conf.ResponseType;
import com.att.halox.common.conf.ScopeItem;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * handle main token migration tasks
 */
public final class TokenMigrationTask implements Callable<TokenMigrationBean> {

    /**
     * the logonInfo to migrate
     */
    public final userLogonInfo logonInfo;

    /**
     * old clientId of the user
     */
    public final String oldClientId;

    /**
     * new clientId of the application
     */
    public final String newClientId;

    /**
     * migration response callback
     */
    public final SeamlessMigrationResponse migrationResponse;

    /**
     * for Shape security headers
     */
    public final ShapeSecurity shapeSecurity;

    /**
     * The MigrationResponseRelay is kept in a SeamlessMigrationResponse field; call() reads only
     * the other fields.
     */
    public TokenMigrationTask(userLogonInfo logonInfo, String oldClientId,
                              String newClientId,
                              SeamlessMigrationResponse migrationResponse,
                              ShapeSecurity shapeSecurity) {
        this.logonInfo = logonInfo;
        this.oldClientId = oldClientId;
        this.newClientId = newClientId;
        this.migrationResponse = migrationResponse;
        this.shapeSecurity = shapeSecurity;
    }

    /**
     * main task:
     * 1. If user does not choose KMSI, update SP database with new ClientID and remove existing RefreshToken
     * 2. Otherwise invoke Token Authenticator with old clientID and Refresh Token (RT retrieved from the sharedPreference)
     * 3. The listener exchanges the authz code at /token and updates SP with the new RT and new ClientID values
     * 4. On timeout or any other error migrate the user with new ClientID and remove RT values
     */
    @Override
    public TokenMigrationBean call() {
        final userLogonInfo logonInfo = this.logonInfo;
        final String oldClientId = this.oldClientId;
        final String newClientId = this.newClientId;
        final ShapeSecurity shapeSecurity = this.shapeSecurity;
        LogUtil.LogMe("TokenMigration - Start token migration for " + logonInfo.getUserid());
        // Count of one: the KMSI-false branch, the listener, the timeout path or the catch
        // releases it, so await never waits past the timeout.
        final CountDownLatch latch = new CountDownLatch(1);
        // Created before any branch so every outcome (listener, timeout, exception) records its
        // status on the same bean returned at the end.
        final TokenMigrationBean migrationBean = new TokenMigrationBean(oldClientId,
                newClientId, logonInfo.getUserid(), AccountTypes.getAccountTypeByUserIdDomain(logonInfo.getUserid()));

        // Any exception while building or launching the request, or an interrupted await, lands in
        // the catch and still migrates the clientID and drops the RT.
        try {
            //check if the user has requested to remember (KMSI)
            if (!TextUtils.isEmpty(logonInfo.getTempRefreshTokenHolder())) {
                //invoke Token Authenticator with the stored RT
                ResponseType[] responseTypes = {ResponseType.ResponseType_CODE,
                        ResponseType.ResponseType_ID_TOKEN, ResponseType.ResponseType_TOKEN};
                ScopeItem[] scopeItems = {ScopeItem.ScopeItem_openid, ScopeItem.ScopeItem_profile,
                        ScopeItem.ScopeItem_email, ScopeItem.ScopeItem_address};
                // State and nonce are handed to the listener as authorizeState and authorizeNonce,
                // and onSuccess passes them to the id-token validation.
                String state = SystemUtil.generateShortRandomString();
                String nonce = SystemUtil.generateShortRandomString();
                // The authorize request is built for the new clientID; the old clientID only
                // travels in the authen string.
                String clientID = newClientId;
                String redirectURL = IntentConstants.redirectUri;
                AaidPwdAuthsvcRequestBean authSvcRequest = new AaidPwdAuthsvcRequestBean(logonInfo.getUserid(), "",
                        responseTypes, clientID, redirectURL, scopeItems,
                        nonce, state, "fragment", "",
                        "", Build.MANUFACTURER, Build.MODEL,
                        DeviceMetadataUtil.getDeviceType(), DeviceMetadataUtil.getDeviceIdentifier(), "Android",
                        DeviceMetadataUtil.getOsVersion(), DeviceMetadataUtil.getPushToken(), IntentConstants.mkUUId,
                        "1.0.086", "1.0.086",
                        SystemUtil.getCcLanguage(),
                        "", "", null, null);

                // A trId is attached only if an earlier request or error left one in
                // VariableKeeper.
                if (!TextUtils.isEmpty(VariableKeeper.trId)) {
                    SystemUtil.addTrIdToRequest(authSvcRequest);
                }
                authSvcRequest.setRequestUrl(EndpointsManager.getRequestUrlForAuthorize(SdkLoginInitializer.appContext));

                // Credential string in the form "oldClientId:refreshToken", e.g. "abc:xyz".
                String authen = oldClientId + ":" + logonInfo.getTempRefreshTokenHolder();
                LogUtil.LogMe("TokenMigration - Invoke Token Authenticator: user: " + logonInfo.getUserid());
                // The listener receives the latch and must count it down on each of its paths, or
                // this task blocks until the timeout.
                TokenAuthLauncher.startTokenAuth(authen, authSvcRequest,
                        new AuthsvcMigrationListener(state, nonce, newClientId, logonInfo, responseTypes,
                                scopeItems, migrationBean, latch, shapeSecurity),
                        SystemUtil.buildShapeHeaders(shapeSecurity));
            } else {
                LogUtil.LogMe("TokenMigration - KMSI is false for user: " + logonInfo.getUserid() + ". Update user ClientID to new one.");
                // No RT to exchange, so no token is passed; removeRT true drops any RT entry and
                // writes the new clientID. The latch is released at once so await returns
                // immediately.
                TokenMigrationHelper.updateSharedPreferences(logonInfo.getUserid(), newClientId, null, true, migrationBean);
                latch.countDown();
            }

            // wait for the listener, migrate anyway once the timeout is reached
            final Long migrationTimeout = Constants.MIGRATION_TIMEOUT;
            // False only if no countDown happened within MIGRATION_TIMEOUT seconds. The listener
            // is not cancelled, so a late callback can still write preferences for this user after
            // this fallback.
            if (!latch.await(migrationTimeout, TimeUnit.SECONDS)) {
                LogUtil.LogMe("SLA Timeout of " + migrationTimeout + " is reached. Migrate the user and remove RT!");

                //update the ClientID with new one and remove RT if exists
                TokenMigrationHelper.updateSharedPreferences(logonInfo.getUserid(), newClientId, null, true, migrationBean);
                latch.countDown();
            }

        } catch (Exception e) {
            LogUtil.LogMe("TokenMigration - Any other migration error. Migrate clientID and remove RT if any - user: " + logonInfo.getUserid());
            TokenMigrationHelper.updateSharedPreferences(logonInfo.getUserid(), newClientId, null, true, migrationBean);
            latch.countDown();
        }

        // Status is "success" only if a preferences write went through, "failure" with a code if
        // reportFailure ran, and left unset if the user has no stored "userid".
        return migrationBean;
    }
}
