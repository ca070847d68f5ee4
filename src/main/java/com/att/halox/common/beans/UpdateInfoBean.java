/*
 * Carries an access token together with device details and mk-prefixed client details for a
 * request, and the constructor sets all thirteen fields at once. Most of the device accessors
 * override declarations inherited through BaseRequest, so code that holds this object as a
 * BaseRequest reads and writes the fields declared here. toString adds the user agent, taken from
 * BaseRequest, after the thirteen fields.
 */
package com.att.halox.common.beans;

public class UpdateInfoBean extends BaseRequest{
    private String accessToken;
    private String deviceIMSI;
    private String deviceOS;
    private String deviceMake;
    private String deviceModel;
    private String deviceType;
    private String deviceIdentifier;
    private String deviceOSVersion;
    private String pushToken;
    private String mkUUID;
    private String mkVersion;
    private String mkSDKVersion;
    private String mkLanguage;

    /**
     * Every argument is a String taken by position. Swapping two of them, such as deviceOS and
     * deviceMake, still compiles and stores each value in the other's field.
     */
    public UpdateInfoBean(String accessToken,String deviceIMSI, String deviceOS, String deviceMake, String deviceModel, String deviceType, String deviceIdentifier, String deviceOSVersion, String pushToken, String mkUUID,
                          String mkVersion, String mkSDKVersion,String mkLanguage){
        this.accessToken = accessToken;
        this.deviceIMSI = deviceIMSI;
        this.deviceOS = deviceOS;
        this.deviceMake = deviceMake;
        this.deviceModel = deviceModel;
        this.deviceType = deviceType;
        this.deviceIdentifier = deviceIdentifier;
        this.deviceOSVersion = deviceOSVersion;
        this.pushToken = pushToken;
        this.mkUUID = mkUUID;
        this.mkVersion = mkVersion;
        this.mkSDKVersion = mkSDKVersion;
        this.mkLanguage = mkLanguage;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getDeviceIMSI() { return deviceIMSI; }

    public void setDeviceIMSI(String deviceIMSI) { this.deviceIMSI = deviceIMSI; }

    /**
     * Overrides the inherited version, so a call made through a BaseRequest reference lands here
     * and returns this class's private field, not anything BaseRequest itself may store. The
     * overridden accessors that follow work the same way.
     */
    @Override
    public String getDeviceOS() {
        return deviceOS;
    }

    @Override
    public void setDeviceOS(String deviceOS) {
        this.deviceOS = deviceOS;
    }

    @Override
    public String getDeviceMake() {
        return deviceMake;
    }

    @Override
    public void setDeviceMake(String deviceMake) {
        this.deviceMake = deviceMake;
    }

    @Override
    public String getDeviceModel() {
        return deviceModel;
    }

    @Override
    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    @Override
    public String getDeviceType() {
        return deviceType;
    }

    @Override
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    @Override
    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    @Override
    public String getDeviceOSVersion() {
        return deviceOSVersion;
    }

    @Override
    public void setDeviceOSVersion(String deviceOSVersion) {
        this.deviceOSVersion = deviceOSVersion;
    }

    @Override
    public String getPushToken() {
        return pushToken;
    }

    @Override
    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    @Override
    public String getMkUUID() {
        return mkUUID;
    }

    @Override
    public void setMkUUID(String mkUUID) {
        this.mkUUID = mkUUID;
    }

    @Override
    public String getMkVersion() {
        return mkVersion;
    }

    @Override
    public void setMkVersion(String mkVersion) {
        this.mkVersion = mkVersion;
    }

    @Override
    public String getMkSDKVersion() {
        return mkSDKVersion;
    }

    @Override
    public void setMkSDKVersion(String mkSDKVersion) {
        this.mkSDKVersion = mkSDKVersion;
    }

    public void setMkLanguage(String mkLanguage) {
        this.mkLanguage = mkLanguage;
    }

    /**
     * Wraps each String in single quotes, so a deviceOS of iOS prints as deviceOS='iOS' and an
     * unset one prints as deviceOS='null'. The final userAgent entry comes from the inherited
     * getUserAgent call.
     */
    @Override
    public String toString() {
        return "UpdateInfoBean{" +
                "accessToken='" + accessToken + '\'' +
                ", deviceIMSI='" + deviceIMSI + '\'' +
                ", deviceOS='" + deviceOS + '\'' +
                ", deviceMake='" + deviceMake + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", deviceIdentifier='" + deviceIdentifier + '\'' +
                ", deviceOSVersion='" + deviceOSVersion + '\'' +
                ", pushToken='" + pushToken + '\'' +
                ", mkUUID='" + mkUUID + '\'' +
                ", mkVersion='" + mkVersion + '\'' +
                ", mkSDKVersion='" + mkSDKVersion + '\'' +
                ", mkLanguage='" + mkLanguage + '\'' +
                ", userAgent='" + getUserAgent() + '\'' +
                '}';
    }
}
