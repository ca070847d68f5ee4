/*
 * Writes a migrated user's new client id and refresh token into that user's shared preferences and
 * records the outcome on a TokenMigrationBean. AuthsvcMigrationListener and TokenMigrationTask
 * call updateSharedPreferences when a migration succeeds and when it fails. Any exception inside
 * updateSharedPreferences falls through to reportFailure with code 2001, which marks the bean as
 * failed and sends the error log. The static trId is the transaction id that reportFailure sends
 * with that log.
 */
package com.att.astb.lib.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.security.crypto.EncryptedSharedPreferences;

import com.att.astb.lib.comm.util.beans.Token;
import com.att.astb.lib.comm.util.beans.TokenMigrationBean;
import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.util.ClientLogSender;
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.SystemUtil;
import com.att.astb.lib.util.VariableKeeper;

import java.util.ArrayList;

/**
 * Helper class for token migration
 */
public final class TokenMigrationHelper {

    public static String trId;
    public static ArrayList<TokenMigrationBean> pendingUsers;

    /**
     * Update the database user property with updated clientId and refresh token.
     *
     * @param userId            id
     * @param newClientId       updated clientId
     * @param token             token object
     * @param removeRT          whether remove refresh token
     * @param tokenMigrationBean migration bean object
     */
    public static void updateSharedPreferences(String userId, String newClientId, Token token,
                                               boolean removeRT,
                                               TokenMigrationBean tokenMigrationBean) {
        try {
            Context context = SdkLoginInitializer.appContext;
            final SharedPreferences threadPref = SystemUtil.getUserPreferences(userId);
            // Only users whose preferences exist and hold a non-empty userid are updated.
            // Otherwise nothing is written and the bean's status is left as it was, so it is
            // neither success nor failure.
            if (threadPref != null && !TextUtils.isEmpty(threadPref.getString("userid", null))) {
                final SharedPreferences.Editor pref_editor = threadPref.edit();
                // EncryptedSharedPreferences encrypts values itself, so plain strings are stored
                // here. Other preference files get their values encrypted through the security
                // provider first.
                if (threadPref instanceof EncryptedSharedPreferences) {
                    pref_editor.putString("appID", newClientId);
                    if (removeRT) {
                        pref_editor.remove("haloCRefreshToken");
                        LogUtil.LogMe("TokenMigration - " + "Updated SharedPrefs: Remove RT for user if exists: " + userId);
                    } else {
                        // When removeRT is false, the token must be non-null. Otherwise the
                        // NullPointerException is caught below and reported as 2001.
                        pref_editor.putString("haloCRefreshToken", token.getRefresh_token());
                        LogUtil.LogMe("TokenMigration - " + "Updated SharedPrefs with new RT value for user: " + userId);
                    }
                } else {
                    // A null or empty client id is stored as it is, because only non-empty values
                    // are passed to encrypt.
                    pref_editor.putString("appID", (!"".equals(newClientId) && newClientId != null) ?
                            SdkLoginInitializer.oAuthContext.getSecurityProvider(context)
                                    .encrypt(newClientId, context) : newClientId);
                    if (removeRT) {
                        pref_editor.remove("haloCRefreshToken");
                        LogUtil.LogMe("TokenMigration - " + "Updated SharedPrefs: Removed RT for user: " + userId);
                    } else {
                        String refreshToken = token.getRefresh_token();
                        pref_editor.putString("haloCRefreshToken", (!"".equals(refreshToken) && refreshToken != null) ?
                                SdkLoginInitializer.oAuthContext.getSecurityProvider(context)
                                        .encrypt(refreshToken, context) : refreshToken);
                        LogUtil.LogMe("TokenMigration - " + "Updated SharedPrefs with new RT value for user: " + userId);
                    }
                }
                // apply queues the write asynchronously, so the success status set below means the
                // edit was queued, not that it reached disk.
                pref_editor.apply();
                LogUtil.LogMe("TokenMigration - " + "Updated SharedPrefs with new clientID value: " + newClientId + " for user: " + userId);
                if (tokenMigrationBean != null) {
                    tokenMigrationBean.setStatus("success");
                }
            }

        } catch (Exception e) {
            LogUtil.LogMe(new StringBuilder("TokenMigration - ").append("SharedPrefs update exception: ").append(e.getMessage()).toString());
            // Every failure here, such as an encryption error or a null token, is reported as
            // 2001, which ErrorCode2001Predicate matches.
            reportFailure("2001", "ENCRYPTION_DECRYPTION_FAIL", userId, tokenMigrationBean);
        }
    }

    /**
     * Report migration error
     *
     * @param errorCode         code
     * @param errorDesc         description
     * @param userId            id
     * @param tokenMigrationBean migration bean object
     */
    public static void reportFailure(String errorCode, String errorDesc, String userId,
                                     TokenMigrationBean tokenMigrationBean) {
        // With a null bean the error log is still sent; only the status fields are skipped.
        if (tokenMigrationBean != null) {
            tokenMigrationBean.setStatus("failure");
            tokenMigrationBean.setErrorCode(errorCode);
            tokenMigrationBean.setErrorDesc(errorDesc);
        }
        //Error Log manager integration
        LogUtil.LogMe("TokenMigration - Report error to Error Log Manager.");
        // Uses this class's static trId, not VariableKeeper.trId.
        ClientLogSender.sendErrorLog(trId, VariableKeeper.iam_on, "MIGRATION_FAILURE", userId, errorCode, errorDesc, "SDK_FAILURE");
    }
}
