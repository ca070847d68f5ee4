/*
 * Receives the outcome of the id_token claims check, the last step of the verification chain, and
 * writes it into the shared ValidationResult. It reaches that result through the signature
 * listener and its PublicKeyListener. On failure it copies the library's error code and message,
 * refreshes iam_on from the response headers when present, and sends an error log with code 2003.
 * On success it marks the result valid, clears the error fields and stores the claims flag in
 * JwtValidator.claimsValid.
 */
package com.att.astb.lib.jwt;

import com.att.astb.lib.util.ClientLogSender;
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.VariableKeeper;
import com.att.halox.common.jwt.HaloJwtVerificationListener;
import com.att.halox.common.utils.MyError;
import com.att.astb.lib.util.ErrorTextProvider;

public final class ClaimsVerificationListener implements HaloJwtVerificationListener {
    public final SignatureVerificationListener signatureListener;

    public ClaimsVerificationListener(SignatureVerificationListener signatureListener) {
        this.signatureListener = signatureListener;
    }

    @Override
    public final void onFailure(MyError myError) {
        LogUtil.LogMe(JwtValidator.LOG_TAG + "claims verification failed!");
        // This is the same ValidationResult that JwtValidator.validateIdToken created and returns,
        // so changes here reach the caller.
        ValidationResult result = signatureListener.publicKeyListener.result;
        String errorCode = myError.getErrorCode();
        String errorMessage = myError.getErrorMsg();
        result.valid = false;
        result.errorCode = errorCode;
        result.errorMessage = errorMessage;

        // When no headers come back, the earlier VariableKeeper.iam_on value is kept and sent in
        // the log below.
        if(myError.getHttpResponseHeader() != null) {
            VariableKeeper.iam_on = myError.getHttpResponseHeader().getOrDefault("iam_on", "");
        }

        ClientLogSender.sendErrorLog("", VariableKeeper.iam_on, "ID_TOKEN_VALIDATION_FAILURE", signatureListener.publicKeyListener.userIdWithoutDomain, "2003", ErrorTextProvider.getErrorDescription("2003"), "SDK_FAILURE");
    }

    @Override
    public final void onSuccess(boolean claimsValid) {
        LogUtil.LogMe(JwtValidator.LOG_TAG + "claims verification success!");
        // JwtValidator resets this static flag to false on each call and needs it true before it
        // compares the stored and received values.
        JwtValidator.claimsValid = claimsValid;
        ValidationResult result = signatureListener.publicKeyListener.result;
        result.valid = true;
        result.errorCode = "";
        result.errorMessage = "";
    }
}
