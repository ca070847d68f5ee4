/*
 * Handles the result of the id_token signature check, the middle step of the chain. On failure it
 * copies the library error code and message into the shared ValidationResult, refreshes iam_on
 * from the response headers, and logs code 2002. On success it starts the claims check with the
 * same public key, the OIDC domain from EndpointsManager, and the client id, nonce, user id and
 * token held by the PublicKeyListener. The claims result goes to a ClaimsVerificationListener
 * bound to this object.
 */
package com.att.astb.lib.jwt;

import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.util.ClientLogSender;
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.VariableKeeper;
import com.att.halox.HaloCHotUpdate.utils.EndpointsManager;
import com.att.halox.common.jwt.HaloJwtVerificationListener;
import com.att.halox.common.jwt.HaloJwtVerifier;
import com.att.halox.common.utils.MyError;
import com.att.astb.lib.util.ErrorTextProvider;

import java.security.interfaces.RSAPublicKey;

public final class SignatureVerificationListener implements HaloJwtVerificationListener {
    public final PublicKeyListener publicKeyListener;
    /**
     * Kept so the claims check uses the same key that verified the signature.
     */
    public final RSAPublicKey publicKey;

    public SignatureVerificationListener(PublicKeyListener publicKeyListener, RSAPublicKey publicKey) {
        this.publicKeyListener = publicKeyListener;
        this.publicKey = publicKey;
    }

    @Override
    public final void onFailure(MyError myError) {
        LogUtil.LogMe(JwtValidator.LOG_TAG + "signature verification failed!");
        ValidationResult result = publicKeyListener.result;
        String errorCode = myError.getErrorCode();
        String errorMessage = myError.getErrorMsg();
        result.valid = false;
        result.errorCode = errorCode;
        result.errorMessage = errorMessage;

        // Without headers, the earlier iam_on value is kept and sent in the log.
        if(myError.getHttpResponseHeader() != null) {
            VariableKeeper.iam_on = myError.getHttpResponseHeader().getOrDefault("iam_on", "");
        }

        ClientLogSender.sendErrorLog("", VariableKeeper.iam_on, "ID_TOKEN_VALIDATION_FAILURE", publicKeyListener.userIdWithoutDomain, "2002", ErrorTextProvider.getErrorDescription("2002"), "SDK_FAILURE");
    }

    @Override
    public final void onSuccess(boolean signatureValid) {
        LogUtil.LogMe(JwtValidator.LOG_TAG + "signature verification success!");
        String oidcDomain = EndpointsManager.getOidcDomain();
        String clientId = publicKeyListener.clientId;
        HaloJwtVerifier haloJwtVerifier = SdkLoginInitializer.oAuthContext.getHaloJwtVerifier(SdkLoginInitializer.appContext);
        // The result is left unchanged here; ClaimsVerificationListener writes the final outcome.
        haloJwtVerifier.verifyClaims(publicKey, oidcDomain, clientId, publicKeyListener.nonce, publicKeyListener.userIdWithoutDomain, publicKeyListener.idToken, new ClaimsVerificationListener(this));
    }
}
