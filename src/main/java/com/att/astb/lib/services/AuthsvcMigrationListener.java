package com.att.astb.lib.services;

import android.text.TextUtils;

import com.att.astb.lib.comm.util.beans.Token;
import com.att.astb.lib.comm.util.beans.TokenMigrationBean;
import com.att.astb.lib.comm.util.beans.userLogonInfo;
import com.att.astb.lib.comm.util.handler.ShapeSecurity;
import com.att.astb.lib.constants.IntentConstants;
import com.att.astb.lib.jwt.JwtValidator;
import com.att.astb.lib.jwt.ValidationResult;
import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.util.AuthCodeTokenRequest;
import com.att.astb.lib.util.AuthsvcResponseParser;
import com.att.astb.lib.util.ClientLogSender;
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.SystemUtil;
import com.att.astb.lib.util.TokenCallbackAdapter;
import com.att.astb.lib.util.TokenErrorListener;
import com.att.astb.lib.util.VariableKeeper;
import com.att.halox.HaloCHotUpdate.utils.EndpointsManager;
import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.AccountTypes;
import com.att.halox.common.beans.AuthsvcError;
import com.att.halox.common.beans.AuthsvcResponse;
import com.att.halox.common.beans.ClientAppInforBean;
import com.att.halox.common.conf.ResponseType;
import com.att.halox.common.conf.ScopeItem;
import com.att.halox.common.core.AuthsvcRequestListener;
import com.att.halox.common.oauth.AccessTokenResponse;
import com.att.halox.common.utils.MyError;
import com.att.astb.lib.util.ErrorTextProvider;
import com.dalvarel.YesHttp.core.HttpEngine;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * Handler callback for the Token Authenticator call of a token migration.
 * <p>
 * On success the authz code is exchanged at /token for a new RT and SP is updated with the new RT and ClientID.
 * On any error the user is migrated with new ClientID and RT values are removed.
 */
public final class AuthsvcMigrationListener implements AuthsvcRequestListener {

    //jwt validation values
    public final String authorizeState, authorizeNonce, newClientId;
    //user object
    public final userLogonInfo logonInfo;
    //Migration details
    public final ResponseType[] responseTypes;
    public final ScopeItem[] scopeItems;
    public final TokenMigrationBean migrationBean;
    //released once the migration of the user is done
    public final CountDownLatch latch;
    public final ShapeSecurity shapeSecurity;

    /**
     * TokenMigrationTask passes the state and nonce of its authorize request.
     */
    public AuthsvcMigrationListener(String authorizeState, String authorizeNonce,
                                    String newClientId, userLogonInfo logonInfo,
                                    ResponseType[] responseTypes, ScopeItem[] scopeItems,
                                    TokenMigrationBean migrationBean, CountDownLatch latch,
                                    ShapeSecurity shapeSecurity) {
        this.authorizeState = authorizeState;
        this.authorizeNonce = authorizeNonce;
        this.newClientId = newClientId;
        this.logonInfo = logonInfo;
        this.responseTypes = responseTypes;
        this.scopeItems = scopeItems;
        this.migrationBean = migrationBean;
        this.latch = latch;
        this.shapeSecurity = shapeSecurity;
    }

    /**
     * Every branch falls through to the countDown at the end, so the waiting task resumes.
     */
    @Override
    public void onFailed(AuthsvcError serverError) {

        LogUtil.LogMe("TokenMigration - Token Authenticator Failed: user: " + logonInfo.getUserid());
        String errorCode = "", errorDesc = "", errorMsg = "";
        // iam_on is stored globally and read by later error-log calls; a missing header stores "".
        if (serverError != null && serverError.getHttpResponseHeader() != null) {
            VariableKeeper.iam_on = serverError.getHttpResponseHeader().getOrDefault("iam_on", "");
        }
        //The migration failed in token authenticator
        //Proceed with one of the following error handler
        if (serverError != null && !TextUtils.isEmpty(serverError.getError_description())) {
            errorDesc = serverError.getError_description();
            // Descriptions containing "ERROR-->" are treated as network errors with code 600, and
            // JSON parsing is skipped.
            if (errorDesc.contains("ERROR-->")) {
                LogUtil.LogMe("TokenMigration - Network error - 600 -> Migrate ClientID: user: " + logonInfo.getUserid());
                errorCode = "600";
                errorMsg = errorCode;
            } else {
                try {
                    // Otherwise the description must be JSON. get throws if "error_description" is
                    // absent, which falls to code 500. Its value becomes both errorMsg and
                    // errorCode, and "trid" replaces the shared trId ("" when absent).
                    final JSONObject errorJson = new JSONObject(errorDesc);
                    errorMsg = errorJson.get("error_description").toString();
                    VariableKeeper.trId = errorJson.optString("trid", "");
                    errorCode = errorMsg;
                } catch (Exception ex) {
                    LogUtil.LogMe("TokenMigration - Not a valid JSON response. Server error - 500 -> Migrate ClientID: user: " + logonInfo.getUserid());
                    errorCode = "500";
                    errorMsg = errorCode;
                }
            }

            // A random trId is generated so the error log always carries one.
            if (TextUtils.isEmpty(VariableKeeper.trId)) {
                VariableKeeper.trId = SystemUtil.generateRandomString();
            }

            //bad request 902 is only reported, any other error migrates the user
            if (!TextUtils.isEmpty(errorMsg) && !errorMsg.equals("902")) {
                LogUtil.LogMe("TokenMigration - errorCode - " + errorCode + " for user: " + logonInfo.getUserid() + ". Update clientID to new one and remove RT from SP.");
                // Null token with removeRT true: the clientID moves to the new one and the RT is
                // dropped.
                TokenMigrationHelper.updateSharedPreferences(logonInfo.getUserid(), newClientId, null, true, migrationBean);

                //Error Log manager integration
                LogUtil.LogMe("TokenMigration - Report error to Error Log Manager.");
                ClientLogSender.sendErrorLog(VariableKeeper.trId, VariableKeeper.iam_on, "MIGRATION_FAILURE",
                        logonInfo.getUserid(), errorMsg, ErrorTextProvider.getErrorDescription(errorMsg), "SDK_FAILURE");
            } else {
                LogUtil.LogMe("TokenMigration - Invalid request - 902 -> user: " + logonInfo.getUserid());
                TokenMigrationHelper.reportFailure("902", ErrorTextProvider.getErrorDescription("902"), logonInfo.getUserid(), migrationBean);
            }
        } else {
            // Reached when serverError is null or has no description; this is handled as 500 and
            // the user is migrated without an RT.
            LogUtil.LogMe("TokenMigration - Server error - 500 -> Migrate ClientID: user: " + logonInfo.getUserid());
            //Server error is reported
            TokenMigrationHelper.updateSharedPreferences(logonInfo.getUserid(), newClientId, null, true, migrationBean);

            //Error Log manager integration
            LogUtil.LogMe("TokenMigration - Report error to Error Log Manager.");
            ClientLogSender.sendErrorLog(TokenMigrationHelper.trId, VariableKeeper.iam_on, "MIGRATION_FAILURE",
                    logonInfo.getUserid(), "500", ErrorTextProvider.getErrorDescription("500"), "SDK_FAILURE");
        }

        latch.countDown();
    }

    /**
     * The id token is checked against the listener's authorizeState and authorizeNonce values, the
     * response state and newClientId before the code is used.
     */
    @Override
    public void onSuccess(AuthsvcResponse authzCodeResponse) {
        //verify the id-token and extract authz code
        final ValidationResult jwtValidationResult = JwtValidator.validateIdToken(authzCodeResponse.getId_token(),
                authorizeState, "", authorizeNonce, authzCodeResponse.getState(), newClientId);
        //proceed only if jwt verification result is valid
        if (jwtValidationResult.valid) {
            final String authzCode = authzCodeResponse.getCode();
            LogUtil.LogMe("TokenMigration - Token Authenticator authz code received");
            //use token object to build sp updater and /token listener
            final Token token = new Token(authzCodeResponse.getAccess_token(), logonInfo.getUserid());
            token.setId_token(authzCodeResponse.getId_token());
            token.setExpires_in(authzCodeResponse.getExpires_in());
            token.setKms(false);
            token.setClientID(newClientId);

            // use authz code we migrate the clientId with new one and get new RT
            if (!TextUtils.isEmpty(authzCode)) {
                LogUtil.LogMe("TokenMigration - Retrieve RT using code value!");
                String state = SystemUtil.generateShortRandomString();
                // A fresh state for the /token request, independent of the authorize state.
                ClientAppInforBean clientAppInfoBean = new ClientAppInforBean(newClientId, "", IntentConstants.redirectUri,
                        state, "", "", responseTypes, scopeItems, "");

                if (!TextUtils.isEmpty(VariableKeeper.trId)) {
                    SystemUtil.addTrIdToRequest(clientAppInfoBean);
                }
                clientAppInfoBean.setRequestUrl(EndpointsManager.getRequestUrlForToken(SdkLoginInitializer.appContext));

                // Each callback counts the latch down exactly once on every path.
                AccessTokenResponse accessTokenResponse = new AccessTokenResponse() {
                    @Override
                    public void onTokenFailed(MyError error) {
                        //update the user with new clietId and remove RT and migrate
                        LogUtil.LogMe("TokenMigration - /token call Failed - Migrate ClientID: user: " + logonInfo.getUserid());
                        // Preferences are updated before the error body is parsed, so a malformed
                        // body still migrates the user.
                        TokenMigrationHelper.updateSharedPreferences(logonInfo.getUserid(), newClientId, null, true, migrationBean);

                        String errorCode = "";
                        String errorDesc = "";
                        String errorMsg = "";

                        if (error != null && error.getHttpResponseHeader() != null) {
                            VariableKeeper.iam_on = error.getHttpResponseHeader().getOrDefault("iam_on", "");
                        }

                        //server did respond with the error message
                        if (error != null && !TextUtils.isEmpty(error.getErrorMsg())) {
                            errorMsg = error.getErrorMsg();
                            try {
                                final JSONObject errorRespnse = new JSONObject(errorMsg);
                                errorDesc = errorRespnse.optString("error");
                                // errorCode is the first word of error_description and errorDesc
                                // is the "error" field. On a parse failure both stay "" and the
                                // error is still logged.
                                errorCode = SystemUtil.getFirstWord(errorRespnse.optString("error_description"));
                                VariableKeeper.trId = errorRespnse.optString("trid", "");
                            } catch (Exception ex) {
                                // error in response parsing, just report
                            }
                        }
                        if (TextUtils.isEmpty(VariableKeeper.trId)) {
                            VariableKeeper.trId = SystemUtil.generateRandomString();
                        }
                        //Error Log manager integration
                        LogUtil.LogMe("TokenMigration - Report error to Error Log Manager.");
                        ClientLogSender.sendErrorLog(VariableKeeper.trId, VariableKeeper.iam_on, "MIGRATION_FAILURE",
                                logonInfo.getUserid(), errorCode, errorDesc, "SDK_FAILURE");

                        latch.countDown();
                    }

                    @Override
                    public void onTokenSuccess(AuthsvcResponse response) {
                        //will be used to verify the JWT returned by Auth server
                        final ValidationResult jwtValidationResult = JwtValidator.validateIdToken(response.getId_token(),
                                "", "", "", "", newClientId);
                        //if the verification result is valid, invoke callback method
                        if (jwtValidationResult.valid) {
                            //operation completed successfully
                            LogUtil.LogMe("TokenMigration - /token call Success!");
                            //set all the correct token values
                            token.setTokenValue(response.getAccess_token());
                            token.setRefresh_token(response.getRefresh_token());
                            token.setKms(true);
                            token.setId_token(response.getId_token());
                            token.setState(response.getState());
                            token.setScope(response.getScope());
                            token.setToken_type(response.getToken_type());
                            token.setExpires_in(response.getExpires_in());
                            //remember user and update new clientid
                            token.setAccountType(AccountTypes.getAccountTypeByUserIdDomain(logonInfo.getUserid()));
                            // removeRT false: the RT from this token is stored together with the
                            // new clientID.
                            TokenMigrationHelper.updateSharedPreferences(logonInfo.getUserid(), newClientId, token, false, migrationBean);
                        } else {
                            //update the user with new clietId and remove RT and migrate
                            TokenMigrationHelper.updateSharedPreferences(logonInfo.getUserid(), newClientId, null, true, migrationBean);
                        }

                        latch.countDown();
                    }
                };

                Map<String, String> shapeHeaders = SystemUtil.buildShapeHeaders(shapeSecurity);
                //call /token, the latch is released by its listener
                AuthCodeTokenRequest codeTokenRequest = new AuthCodeTokenRequest(clientAppInfoBean.getRequestUrl(),
                        new AuthsvcResponseParser(new TokenCallbackAdapter(accessTokenResponse)),
                        new TokenErrorListener(accessTokenResponse),
                        HaloXCommonCore.yeslog,
                        authzCode, clientAppInfoBean, shapeHeaders);
                new HttpEngine().execute(codeTokenRequest);
                // Skips the countDown at the end; the /token callbacks release the latch.
                return;
            } else {
                //update the user with new clientId and remove RT and migrate
                TokenMigrationHelper.updateSharedPreferences(logonInfo.getUserid(), newClientId, null, true, migrationBean);
            }
        } else {
            //update the user with new clientId and remove RT and migrate
            TokenMigrationHelper.updateSharedPreferences(logonInfo.getUserid(), newClientId, null, true, migrationBean);
            //Error Log manager integration
            LogUtil.LogMe("TokenMigration - Report jwtVerifier error to Error Log Manager.");
            // JWT failures are logged with TokenMigrationHelper.trId and an empty iam_on.
            ClientLogSender.sendErrorLog(TokenMigrationHelper.trId, "", "MIGRATION_FAILURE",
                    logonInfo.getUserid(), jwtValidationResult.errorCode, ErrorTextProvider.getErrorDescription(jwtValidationResult.errorCode), "SDK_FAILURE");
        }

        // Reached when the code is empty or the id token fails validation; both paths have already
        // migrated the user without an RT.
        latch.countDown();
    }
}
