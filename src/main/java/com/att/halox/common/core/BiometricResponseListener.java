/*
 * Callbacks for a biometric prompt: success with its result, a rejected attempt, or an error with
 * its code and message.
 */
package com.att.halox.common.core;

import androidx.biometric.BiometricPrompt;

public interface BiometricResponseListener {

    void onBioAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result);

    void onBioAuthenticationFailed();

    void onBioAuthenticationErrorFailed(int errorCode, CharSequence errString);
}
