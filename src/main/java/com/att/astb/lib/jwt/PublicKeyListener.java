/*
 * First callback of the id_token check: receives the RSA public key built from the cached modulus
 * and exponent. It carries the token, client id, nonce, domain-stripped user id and shared
 * ValidationResult that the later listeners read. On success it starts signature verification,
 * reporting to a SignatureVerificationListener bound to itself and the key. On failure it marks
 * the result invalid with code 2004 and sends an error log.
 */
package com.att.astb.lib.jwt;

import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.util.ClientLogSender;
import com.att.astb.lib.util.LogUtil;
import com.att.halox.common.jwt.HaloJwtPublicKeyListener;
import com.att.halox.common.jwt.HaloJwtVerifier;
import com.att.halox.common.utils.MyError;

import java.security.interfaces.RSAPublicKey;

public final class PublicKeyListener implements HaloJwtPublicKeyListener {
    public final String idToken;
    public final String clientId;
    public final String nonce;
    public final String userIdWithoutDomain;
    /**
     * This is the object validateIdToken returns; both later listeners write into it through this
     * field.
     */
    public final ValidationResult result;

    public PublicKeyListener(String idToken, String clientId, String nonce, String userIdWithoutDomain, ValidationResult result) {
        this.idToken = idToken;
        this.clientId = clientId;
        this.nonce = nonce;
        this.userIdWithoutDomain = userIdWithoutDomain;
        this.result = result;
    }

    @Override
    public final void onFailure(MyError myError) {
        LogUtil.LogMe(JwtValidator.LOG_TAG + "RSAPublicKey error - " + myError.getErrorCode());
        result.valid = false;
        result.errorCode = "2004";
        // This path uses a fixed message rather than ErrorTextProvider's text for 2004.
        result.errorMessage = "RSAPublicKey generation failure";
        ClientLogSender.sendErrorLog("", "", "ID_TOKEN_VALIDATION_FAILURE", userIdWithoutDomain, "2004", "RSAPublicKey generation failure", "SDK_FAILURE");
    }

    @Override
    public final void onSuccess(RSAPublicKey rsaPublicKey) {
        LogUtil.LogMe(JwtValidator.LOG_TAG + "RSAPublicKey success - " + rsaPublicKey.toString());
        HaloJwtVerifier haloJwtVerifier = SdkLoginInitializer.oAuthContext.getHaloJwtVerifier(SdkLoginInitializer.appContext);
        haloJwtVerifier.verifySignature(rsaPublicKey, idToken, new SignatureVerificationListener(this, rsaPublicKey));
    }
}
