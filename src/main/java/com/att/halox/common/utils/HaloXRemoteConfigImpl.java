/*
 * Answers remote-configuration queries from values already stored in SharedPreferences.
 * getFullResponse reads one stored response string. The two error lookups build keys from an error
 * number plus the language code from HaloXCommonCore.mLanguage and read them from a separate
 * preferences file. The carrier, API level and app version queries throw
 * UnsupportedOperationException.
 */
package com.att.halox.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.pluginBoss.RemoteConfigurations.HaloXRemoteConfig;
import com.dorrira.OpenCarrierDetector.Carrier;
import com.dalvarel.itool.TextUtils2;

public class HaloXRemoteConfigImpl implements HaloXRemoteConfig {

    private static HaloXRemoteConfig haloXRemoteConfig;
    private static final String SP_FULL_RESPONSE = "ConfigHotUpdatePlugin_SP_FULL_RESPONSE";
    private final Context mContext;
    private static final String SP_FULL_FILENAME = "ConfigHotUpdatePlugin_SP_NAME";
    private static final String ERRORCODES_SP_FILE_NAME = "HaloXRemoteConfigErrors";

    @Override
    public String getFullResponse() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SP_FULL_FILENAME, Context.MODE_PRIVATE);
        // Returns null when nothing has been stored under the key.
        return sharedPreferences.getString(SP_FULL_RESPONSE, null);
    }

    @Override
    public String[] getCarriersMCC_MNCArrays(Carrier carrier) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Carrier[] getSupportedCarriers() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getMinimumApiLevel() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getMinimumAppVersion() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    /**
     * constructor method
     *
     * @param context
     */

    private HaloXRemoteConfigImpl(Context context) {
        mContext = context;
    }

    /**
     * Each call returns a new instance bound to the given context, since haloXRemoteConfig stays
     * null within this class.
     */
    public static HaloXRemoteConfig getInstance(Context context) {
        if (haloXRemoteConfig == null) {
            return new HaloXRemoteConfigImpl(context);
        }
        return haloXRemoteConfig;
    }


    @Override
    public String getErrorMsgByErrorNumber(String errorNumber) {

        // A null or empty error number returns null without reading preferences.
        if (TextUtils2.isEmpty(errorNumber))
            return null;

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(ERRORCODES_SP_FILE_NAME, Context.MODE_PRIVATE);

        // key: errorNumber + "_" + language code
        String errorNumber2LanguageCode = errorNumber + "_" + HaloXCommonCore.mLanguage.getValue();
        // For example, error 1001 with a language value of en reads key 1001_en, and a missing key
        // gives null.
        return sharedPreferences.getString(errorNumber2LanguageCode, null);
    }

    @Override
    public String getErrorTitleByErrorNumber(String errorNumber) {

        if (TextUtils2.isEmpty(errorNumber))
            return null;

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(ERRORCODES_SP_FILE_NAME, Context.MODE_PRIVATE);

        // key: errorNumber + "_title_" + language code
        String errorNumber2LanguageCode = errorNumber + "_title_" + HaloXCommonCore.mLanguage.getValue();

        // Same file as the messages but keyed as 1001_title_en for that example, so a message and
        // its title for one error can coexist.
        return sharedPreferences.getString(errorNumber2LanguageCode, null);
    }

}
