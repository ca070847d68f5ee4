/*
 * Shows the biometric sign-in prompt and decides whether biometric login can be offered, reading
 * its flags from the private SharedPreferences file "BiometricTagHaloC". showBiometricPrompt
 * builds a BiometricPrompt whose results reach the caller's BiometricCallback through
 * AuthCallbackAdapter on the main thread, then records a page-tracking metric.
 * isBiometricLoginReady combines the device's canAuthenticate result with two stored values: the
 * enable flag read by isBiometricEnabled and the status label resolved by getBiometricStatus.
 * Several steps read SdkLoginInitializer.appContext directly, so it must be set before either path
 * runs.
 */
package com.att.astb.lib.login.biometric;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.biometric.BiometricManager;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.att.android.tablet.attmessages.R;
import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.ssaf.SSAFMetricsProvider;
import com.att.astb.lib.util.SystemUtil;
import com.dalvarel.itool.TextUtils2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;

public final class BiometricHelper {

    public interface BiometricCallback {
        void onAuthenticationError(int errorCode, @NonNull CharSequence errString);

        void onAuthenticationSuccessful(@NonNull BiometricPrompt.AuthenticationResult result);
    }

    public static void showBiometricPrompt(FragmentActivity activity, BiometricCallback callback) {
        Executor executor;
        // Both branches give an executor that runs callbacks on the main thread: API 28 and later
        // use the platform main executor, and older releases post each task to a Handler on the
        // activity's main looper.
        if (Build.VERSION.SDK_INT >= 28) {
            executor = ContextCompat.getMainExecutor(activity);
        } else {
            Looper mainLooper = activity.getMainLooper();
            Handler handler = new Handler(mainLooper);
            executor = handler::post;
        }
        BiometricPrompt biometricPrompt = new BiometricPrompt(
                activity,
                executor,
                new AuthCallbackAdapter(callback));
        Context appContext = SdkLoginInitializer.appContext;
        BiometricPrompt.PromptInfo.Builder promptBuilder;
        int allowedAuthenticators;
        // When the stored fallback flag is true, the builder gets no negative button text and the
        // 33023 mask; otherwise it gets a Cancel button and the 255 mask. The flag defaults to
        // false, so a missing key takes the Cancel path.
        if (appContext != null && appContext
                .getSharedPreferences("BiometricTagHaloC", Context.MODE_PRIVATE)
                .getBoolean("BiometricPasswordFallbackEnableTag", false)) {
            promptBuilder = new BiometricPrompt.PromptInfo.Builder();
            allowedAuthenticators = 33023;
        } else {
            promptBuilder = new BiometricPrompt.PromptInfo.Builder();
            promptBuilder.setNegativeButtonText(SdkLoginInitializer.appContext.getString(R.string.cancel));
            allowedAuthenticators = 255;
        }
        promptBuilder.setAllowedAuthenticators(allowedAuthenticators);
        promptBuilder.setConfirmationRequired(false);
        promptBuilder.setTitle(SdkLoginInitializer.appContext.getString(R.string.verify_your_identity));
        promptBuilder.setSubtitle("");
        promptBuilder.setDescription(SdkLoginInitializer.appContext.getString(R.string.use_your_biometric_text));
        BiometricPrompt.PromptInfo promptInfo = promptBuilder.build();
        // Uses reflection to set the private mIsPromptShowing field of the prompt's view model to
        // false before authenticate runs; if the method or field cannot be found or set, the
        // exception is ignored and authenticate is still called.
        try {
            Method method = BiometricPrompt.class.getDeclaredMethod("getViewModel", FragmentActivity.class);
            method.setAccessible(true);
            Object viewModel = method.invoke(biometricPrompt, activity);
            Field field = viewModel.getClass().getDeclaredField("mIsPromptShowing");
            field.setAccessible(true);
            field.set(viewModel, false);
        } catch (Exception e) {
        }

        biometricPrompt.authenticate(promptInfo);
        // The page view is tracked only when the Adobe MCID is not the empty string.
        if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())){
        SSAFMetricsProvider.getInstance().pageTracking("/halocsdk/virtual/login/myapptouchid/modal",
                "Common Login myApp Touch ID Modal Pg",
                "", SystemUtil.getSdkLanguageSetting().toString());
        }
    }

    /**
     * True only when all three conditions hold: canAuthenticate on the application context returns
     * BIOMETRIC_SUCCESS, the enable flag is set, and the stored status is ACCECPTED.
     * getBiometricStatus is evaluated first, even when the hardware check fails.
     */
    public static boolean isBiometricLoginReady(Context context) {
        BiometricAuthStatus biometricAuthStatus = getBiometricStatus(context);
        boolean isBiometricHardwareAvailable = (BiometricManager.from(SdkLoginInitializer.appContext).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) ? true : false;
        return isBiometricHardwareAvailable && isBiometricEnabled(context) && (biometricAuthStatus == BiometricAuthStatus.ACCECPTED);
    }

    /**
     * Returns null for a null context, NONE when TextUtils2 finds the BiometricItemTag value
     * empty, and otherwise the result of fromLabel, which is null for an unrecognized label.
     */
    public static BiometricAuthStatus getBiometricStatus(Context context) {
        if (context == null) {
            return null;
        } else {
            BiometricAuthStatus status = BiometricAuthStatus.NONE;
            String storedLabel = context
                    .getSharedPreferences("BiometricTagHaloC", Context.MODE_PRIVATE)
                    .getString("BiometricItemTag", (String)null);
            if (TextUtils2.isEmpty(storedLabel)) {
                return status;
            } else {
                status = BiometricAuthStatus.fromLabel(storedLabel);
                return status;
            }
        }
    }

    /**
     * Reads BiometricEnableTag, giving false both when the key is absent and when context is null.
     */
    public static Boolean isBiometricEnabled(Context context) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("BiometricTagHaloC", Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean("BiometricEnableTag", false);
        }
        return false;
    }
}
