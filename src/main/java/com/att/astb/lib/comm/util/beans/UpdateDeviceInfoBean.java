/*
 * Holds the values of one device-info update. Every value is set once through the constructor and
 * read back through getters. No value is checked, so a null or empty argument is stored and
 * returned unchanged. The bean has no setters, so changing any value means building a new bean.
 */
package com.att.astb.lib.comm.util.beans;

import com.att.halox.common.conf.CCLanguage;

/**
 * Device details that UpdateDeviceInfoTask sends, with the access token that authorizes them.
 */
public class UpdateDeviceInfoBean {
    /**
     * Each field is final and assigned exactly once in the constructor, so a bean's values never
     * change after construction.
     */
    private final String accessToken;
    private final String eapToken;
    private final String mspToken;
    private final String clientId;
    private final String deviceMake;
    private final String deviceModel;
    private final String deviceType;
    private final String deviceIdentifier;
    private final String deviceOS;
    private final String deviceOSVersion;
    private final String pushToken;
    private final String mkUUID;
    private final String mkVersion;
    private final String mkSDKVersion;
    /**
     * The only field that is not a String; the language is carried as a CCLanguage value rather
     * than as text.
     */
    private final CCLanguage mkLanguage;

    /**
     * Argument order matters. Fourteen of the fifteen parameters are Strings, so swapping two of
     * them, for example deviceMake and deviceModel, still compiles and stores each value under the
     * wrong name. Callers must match this exact order.
     */
    public UpdateDeviceInfoBean(String accessToken, String eapToken, String mspToken, String clientId,
                                String deviceMake, String deviceModel, String deviceType,
                                String deviceIdentifier, String deviceOS, String deviceOSVersion,
                                String pushToken, String mkUUID, String mkVersion, String mkSDKVersion,
                                CCLanguage mkLanguage) {
        this.accessToken = accessToken;
        this.eapToken = eapToken;
        this.mspToken = mspToken;
        this.clientId = clientId;
        this.deviceMake = deviceMake;
        this.deviceModel = deviceModel;
        this.deviceType = deviceType;
        this.deviceIdentifier = deviceIdentifier;
        this.deviceOS = deviceOS;
        this.deviceOSVersion = deviceOSVersion;
        this.pushToken = pushToken;
        this.mkUUID = mkUUID;
        this.mkVersion = mkVersion;
        this.mkSDKVersion = mkSDKVersion;
        this.mkLanguage = mkLanguage;
    }

    /**
     * Getters return the stored references exactly as they were passed in.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public String getEapToken() {
        return eapToken;
    }

    public String getMspToken() {
        return mspToken;
    }

    public String getDeviceMake() {
        return deviceMake;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public String getDeviceOS() {
        return deviceOS;
    }

    public String getDeviceOSVersion() {
        return deviceOSVersion;
    }

    public String getPushToken() {
        return pushToken;
    }

    public String getMkUUID() {
        return mkUUID;
    }

    public String getMkVersion() {
        return mkVersion;
    }

    public String getMkSDKVersion() {
        return mkSDKVersion;
    }

    /**
     * Callers that need text must convert this value themselves.
     */
    public CCLanguage getMkLanguage() {
        return mkLanguage;
    }
}
