package com.att.astb.lib.jwt;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.room.JsonWebKeySet;
import com.att.astb.lib.util.ClientLogSender;
import com.att.halox.HaloCHotUpdate.utils.RemoteConfigLoader;
import com.att.halox.common.beans.AccountTypes;
import com.att.astb.lib.util.ErrorTextProvider;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * This class will validate the id_token against its signature and claims
 */
public final class JwtValidator {
    public static final String LOG_TAG = JwtValidator.class.getCanonicalName() + ": ";

    public static boolean claimsValid;

    /**
     * @param idToken received id_token string that needs validation
     * @param nonce nonce passed on to the claims verification
     * @param userId user id to be matched with token claims
     * @param storedValue stored value compared with the received one
     * @param receivedValue received value compared with the stored one
     * @param clientId client id passed on to the claims verification
     * @return ValidationResult validation result
     */
    public static ValidationResult validateIdToken(String idToken, String nonce, String userId, String storedValue, String receivedValue, String clientId) {
        ValidationResult result = new ValidationResult();
        claimsValid = false;
        boolean verificationStarted = false;

        // 1. Verify the signature of Id Token with JWKS Public Key
        try {
            if(RemoteConfigLoader.isJwtVerificationEnabled(SdkLoginInitializer.appContext) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                verificationStarted = true;
                JSONObject headerJson = new JSONObject();
                try {
                    String header = idToken.split("\\.")[0];
                    byte[] decoded = Base64.decode(header, 8);
                    headerJson = new JSONObject(new String(decoded, StandardCharsets.UTF_8));
                }catch (Exception e){

                }
                String kid = headerJson.optString("kid", "");
                userId = AccountTypes.removeDummyUserIdDomain(userId);
                JsonWebKeySet currentJsonWebKeySet = JwtKeyUtils.getKeySetByKid(SdkLoginInitializer.appContext, kid);
                if(currentJsonWebKeySet != null && !TextUtils.isEmpty(currentJsonWebKeySet.getModulus()) && !TextUtils.isEmpty(currentJsonWebKeySet.getExponent()) ) {
                    SdkLoginInitializer.oAuthContext.getHaloJwtVerifier(SdkLoginInitializer.appContext).getPublicKey(currentJsonWebKeySet.getModulus(), currentJsonWebKeySet.getExponent(), new PublicKeyListener(idToken, clientId, nonce, userId, result));
                }else {
                    result.valid = false;
                    result.errorCode = "2004";
                    result.errorMessage = ErrorTextProvider.getErrorDescription("2004");
                    ClientLogSender.sendErrorLog("", "", "ID_TOKEN_VALIDATION_FAILURE", userId, "2004", ErrorTextProvider.getErrorDescription("2004"), "SDK_FAILURE");
                }

                if (claimsValid && !TextUtils.isEmpty(storedValue) && !TextUtils.isEmpty(receivedValue) && !storedValue.equals(receivedValue)) {
                    String errorMessage = ErrorTextProvider.getErrorDescription("2003");
                    result.valid = false;
                    result.errorCode = "2003";
                    result.errorMessage = errorMessage;
                    ClientLogSender.sendErrorLog("", "", "ID_TOKEN_VALIDATION_FAILURE", userId, "2003", ErrorTextProvider.getErrorDescription("2003"), "SDK_FAILURE");
                }
            }
        } catch (Exception e) {
            if (verificationStarted) {
                result.valid = false;
                result.errorCode = "2004";
                result.errorMessage = ErrorTextProvider.getErrorDescription("2004");
            }
        }
        return result;
    }
}
