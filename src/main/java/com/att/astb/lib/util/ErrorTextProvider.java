package com.att.astb.lib.util;

import android.text.TextUtils;

import com.att.astb.lib.constants.SDKLIB_LANGUAGE;
import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.halox.HaloCHotUpdate.utils.RemoteConfigLoader;
import com.att.halox.HaloCHotUpdate.utils.RemoteJsonErrorConfig;

/**
 * Error texts of the sign-in screens, looked up by error code in the error table of the client
 * configuration (RemoteErrors, filled by HttpResourceProvider). A code with no row gives the code
 * itself.
 */
public final class ErrorTextProvider {

    private ErrorTextProvider() {
    }

    private static RemoteJsonErrorConfig find(String code) {
        if (code == null || SdkLoginInitializer.appContext == null) {
            return null;
        }
        try {
            return new RemoteConfigLoader().LoadValueFromNumber(code, SdkLoginInitializer.appContext);
        } catch (Exception e) {
            LogUtil.LogMe("ErrorTextProvider: " + e.getMessage());
            return null;
        }
    }

    /**
     * The error name of the code (such as the one a server reply carries in "error").
     */
    public static String getErrorDescription(String code) {
        RemoteJsonErrorConfig config = find(code);
        if (config == null || TextUtils.isEmpty(config.getError())) {
            return code;
        }
        return config.getError();
    }

    /**
     * The message shown to the user for the code, in the SDK's language.
     */
    public static String getErrorMessage(String code) {
        RemoteJsonErrorConfig config = find(code);
        if (config == null) {
            return code;
        }
        String message = SystemUtil.getSdkLanguageSetting() == SDKLIB_LANGUAGE.SP
                ? config.getErrorMessageSpanish() : config.getErrorMessageEnglish();
        return TextUtils.isEmpty(message) ? code : message;
    }
}
