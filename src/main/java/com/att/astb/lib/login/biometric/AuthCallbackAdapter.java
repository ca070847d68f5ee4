/*
 * Adapts BiometricPrompt's callback to BiometricHelper.BiometricCallback, passing final errors and
 * success through unchanged, so the wrapped callback hears only the final outcome of a prompt.
 */
package com.att.astb.lib.login.biometric;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;

public final class AuthCallbackAdapter extends BiometricPrompt.AuthenticationCallback {

    public final BiometricHelper.BiometricCallback callback;

    public AuthCallbackAdapter(BiometricHelper.BiometricCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
            callback.onAuthenticationError(errorCode, errString);
    }

    @Override
    public final void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
        callback.onAuthenticationSuccessful(result);
    }

    /**
     * Left empty, so a single rejected attempt reaches no one; the prompt stays up and the user
     * may try again.
     */
    @Override
    public final void onAuthenticationFailed() {
    }
}
