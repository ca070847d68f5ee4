/*
 * Shows an androidx BiometricPrompt for the given Activity and forwards its outcomes to a
 * BiometricResponseListener. startAuth builds a fresh prompt on every call and then authenticates.
 * Callbacks arrive on the main thread executor.
 */
package com.att.halox.common.utils;

import android.app.Activity;
import android.content.Context;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.att.halox.common.core.BiometricResponseListener;

import java.util.concurrent.Executor;

public class BiometricPromptHelper {

    private Activity mActivity;
    private Executor mExecutor;
    private BiometricPrompt mBiometricPrompt;
    private BiometricResponseListener biometricResponseListener;
    private Context context;
    /**
     * Counts failed attempts over the life of this helper; it is not reset when startAuth builds a
     * new prompt.
     */
    private int failCount = 0;

    private void displayBiometricPrompt(){
        LogUtils.d("AUTH", "initializing prompt");
        mExecutor = ContextCompat.getMainExecutor(mActivity);
        // The cast requires the Activity to be a FragmentActivity, otherwise a ClassCastException
        // is thrown here, before the try block in startAuth.
        mBiometricPrompt = new BiometricPrompt((FragmentActivity) mActivity,mExecutor,new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                biometricResponseListener.onBioAuthenticationErrorFailed(errorCode, errString);
            }

            @Override
            public void onAuthenticationFailed() {
                failCount = failCount+1;
                // give up after the fifth failed attempt
                if(failCount > 4){
                    // Counts 1 to 4 are ignored so the user can retry; at count 5 and on every
                    // later failure, the prompt is cancelled and the listener is notified again.
                    mBiometricPrompt.cancelAuthentication();
                    biometricResponseListener.onBioAuthenticationFailed();
                }
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                biometricResponseListener.onBioAuthenticationSucceeded(result);
            }
        });

    }

    public BiometricPromptHelper(Activity mActivity, BiometricResponseListener biometricResponseListener) {
        this.mActivity = mActivity;
        this.biometricResponseListener = biometricResponseListener;
        this.context = mActivity;
    }

    public void startAuth(BiometricPrompt.PromptInfo promptInfo, BiometricPrompt.CryptoObject cryptoObjectCompat){
        displayBiometricPrompt();
        try {
            // Exceptions from authenticate are only logged, so in that case the listener receives
            // no callback.
            mBiometricPrompt.authenticate(promptInfo,cryptoObjectCompat);
        }catch (Exception e){
            LogUtils.e("Auth Error", "" +e.getMessage());
        }
    }
}
