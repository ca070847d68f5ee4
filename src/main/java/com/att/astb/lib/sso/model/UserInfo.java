/*
 * Holds one stored account's tokens and metadata and converts it to and from a flat JSON object
 * with fixed upper-case keys. The constructor stamps the creation time. toJson writes an empty
 * string for every null text field, while fromJson reads absent keys back as null, so a round trip
 * turns a null field into "". Both enum labels equal their constant names, so the text toJson
 * writes can be turned back into a constant by valueOf in fromJson.
 */
package com.att.astb.lib.sso.model;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.SystemUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfo {

    /**
     * The enum Auth method.
     */
    public enum AuthMethod {

        /**
         * Wifihba auth method.
         */
        WIFIHBA("WIFIHBA"),
        /**
         * Networksim auth method.
         */
        NETWORKSIM("NETWORKSIM"),
        /**
         * Networkhep auth method.
         */
        NETWORKHEP("NETWORKHEP"),
        /**
         * Ssonativeapp auth method.
         */
        SSONATIVEAPP("SSONATIVEAPP"),

        /**
         * Deviceeap auth method.
         */
        DEVICEEAP("DEVICEEAP"),

        /**
         * Ssoapple auth method.
         */
        SSOAPPLE("SSOAPPLE");

        /**
         * Matches the constant name, which is what lets fromJson pass the stored text straight to
         * valueOf.
         */
        private final String label;

        /**
         * Instantiates a new Auth method.
         *
         * @param label the label
         */
        AuthMethod(String label) {
            this.label = label;
        }

        @NonNull
        @Override
        public String toString() {
            return this.label;
        }
    }

    /**
     * The enum Auth type.
     */
    public enum AuthType {

        /**
         * Device auth type.
         */
        DEVICE("DEVICE"),

        /**
         * User auth type.
         */
        USER("USER");

        /**
         * Matches the constant name, for the same valueOf round trip as AuthMethod.
         */
        private final String label;

        /**
         * Instantiates a new Auth type.
         *
         * @param label the label
         */
        AuthType(String label) {
            this.label = label;
        }

        @NonNull
        @Override
        public String toString() {
            return this.label;
        }
    }

    public AuthMethod authMethod;
    public AuthType authType;
    public String accessToken;
    public String refreshToken;
    public String idToken;
    public String userId;
    public String dateTime;

    public String appId;
    public String friendlyAppName;

    /**
     * Written to JSON as a boolean and read back by parsing its text, so a missing key comes back
     * as false.
     */
    public Boolean usedForSso = false;
    public String accountType;

    /**
     * This default holds only for new objects; fromJson overwrites it and leaves null when
     * "VERSION" is absent.
     */
    public String appVersion = "1.0.22";
    public boolean userRemoved;
    public String appPackageName;

    public UserInfo() {
        Date date = new Date();
        // A fixed US locale keeps day and month names in English whatever the device language.
        DateFormat dateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss zz yyyy", Locale.US);
        String formattedDate;
        try {
            formattedDate = dateFormat.format(date);
        } catch (Exception e) {
            LogUtil.LogMe(e.getMessage());
            // A null timestamp is still serializable, because toJson writes it as an empty string.
            formattedDate = null;
        }
        dateTime = formattedDate;
    }


    /*
     * Decodes the id token payload and reads its "titanSvcLst" claim; failures are only logged.
     */
    public static void validateIdToken(String idToken) {

        // A missing claim or an undecodable token throws, and the exception is only logged; the
        // claim's value is read but not kept, and nothing is returned.
        try {
            JSONObject payload = SystemUtil.decodeJwtPayload(idToken);
            payload.getString("titanSvcLst");
        } catch (Exception ex) {
            Log.e("KY", ": XID_PassWordAuthentication : id_token decode exception - " + ex.toString());
        }
    }


    // region Json serialization/deserialization
    public final String toJson() throws JSONException {

        JSONObject jsonObject = new JSONObject();

        // authMethod and authType have no null guard here, so both must be set before serializing.
        jsonObject.put("AUTH_METHOD", authMethod.toString());
        jsonObject.put("AUTH_TYPE", authType.toString());
        jsonObject.put("SSO_ACCESS_TOKEN", accessToken == null ? "" : accessToken);
        jsonObject.put("SSO_REFRESH_TOKEN", getRefreshToken());
        jsonObject.put("SSO_ID_TOKEN", idToken == null ? "" : idToken);
        jsonObject.put("USER_ID", getUserId());
        jsonObject.put("DATETIME", dateTime == null ? "" : dateTime);
        jsonObject.put("APP_ID", getAppId());
        jsonObject.put("FRIENDLY_APPNAME", friendlyAppName == null ? "" : friendlyAppName);
        // The two flags are written as JSON booleans, not strings, which is what the reads in
        // fromJson expect.
        jsonObject.put("USED_FOR_SSO", usedForSso);
        jsonObject.put("VERSION", appVersion == null ? "" : appVersion);
        jsonObject.put("USER_REMOVED_FLAG", isUserRemoved());
        jsonObject.put("ACCOUNT_TYPE", accountType == null ? "" : accountType);
        jsonObject.put("APP_PACKAGE_NAME", appPackageName == null ? "" : appPackageName);

        return jsonObject.toString();
    }

    public final boolean isUserRemoved() {
        Log.e("KY", "Returing : " + userRemoved);
        return userRemoved;
    }

    @NonNull
    @Override
    public final String toString() {
        return String.format(
                "User Info : "
                        + "AuthType(%s), "
                        + "AuthMethod(%s), "
                        + "AppVersion(%s), "
                        + "AuthToken(%s), "
                        + "UserID(%s), "
                        + "DateTime(%s), "
                        + "AppID(%s), "
                        + "FriendlyName(%s), "
                        + "IsFineForSSO(%s), "
                        + "UserRemovedFlag(%s), "
                        + "AccountType(%s), "
                        + "AppPackageName(%s)",
                authType, authMethod.toString(), appVersion == null ? "" : appVersion,
                idToken == null ? "" : idToken, getUserId(), dateTime == null ? "" : dateTime, getAppId(),
                friendlyAppName == null ? "" : friendlyAppName, usedForSso, isUserRemoved(), accountType == null ? "" : accountType,
                appPackageName == null ? "" : appPackageName);
    }

    public static UserInfo fromJson(String jsonStr) throws JSONException {

        UserInfo userInfo = null;

        // Null or empty input returns null instead of throwing, so callers must handle a null
        // result.
        if (!TextUtils.isEmpty(jsonStr)) {
            userInfo = new UserInfo();

            JSONObject jsonObject = new JSONObject(jsonStr);

            userInfo.appVersion = getJsonString(jsonObject, "VERSION");
            userInfo.accessToken = getJsonString(jsonObject, "SSO_ACCESS_TOKEN");
            userInfo.refreshToken = getJsonString(jsonObject, "SSO_REFRESH_TOKEN");
            userInfo.idToken = getJsonString(jsonObject, "SSO_ID_TOKEN");
            userInfo.userId = getJsonString(jsonObject, "USER_ID");
            userInfo.dateTime = getJsonString(jsonObject, "DATETIME");
            userInfo.appId = getJsonString(jsonObject, "APP_ID");
            userInfo.friendlyAppName = getJsonString(jsonObject, "FRIENDLY_APPNAME");
            // getJsonString yields the boolean's text, "true" or "false"; parseBoolean(null) for a
            // missing key gives false.
            userInfo.usedForSso = Boolean.parseBoolean(getJsonString(jsonObject, "USED_FOR_SSO"));
            // valueOf needs an exact constant name: a missing key passes null and throws
            // NullPointerException, and an unknown name throws IllegalArgumentException.
            userInfo.authMethod = UserInfo.AuthMethod.valueOf(getJsonString(jsonObject, "AUTH_METHOD"));
            userInfo.authType = UserInfo.AuthType.valueOf(getJsonString(jsonObject, "AUTH_TYPE"));
            Log.e("KY", "User Infor STats " + jsonObject.getBoolean("USER_REMOVED_FLAG"));
            // Unlike the other fields, a missing flag throws JSONException, so a record without
            // "USER_REMOVED_FLAG" cannot be parsed at all.
            userInfo.userRemoved = jsonObject.getBoolean("USER_REMOVED_FLAG");
            userInfo.accountType = getJsonString(jsonObject, "ACCOUNT_TYPE");
            userInfo.appPackageName = getJsonString(jsonObject, "APP_PACKAGE_NAME");

        }

        return userInfo;
    }

    /**
     * Returns null for an empty key or an absent key; present values of other JSON types come back
     * as their text form.
     */
    public static String getJsonString(JSONObject jsonObject, String key) throws JSONException {

        String value = null;

        if (!TextUtils.isEmpty(key) && jsonObject.has(key)) {
            value = jsonObject.getString(key);
        }
        return value;
    }
    // endregion


    public final String getAppId() {
        // Null-safe getters: toJson and toString use them so that a null field appears as "".
        return appId == null ? "" : appId;
    }

    public final String getRefreshToken() {
        return refreshToken == null ? "" : refreshToken;
    }

    /**
     * Gets safe user id.
     *
     * @return the safe user id
     */
    public final String getUserId() {
        return userId == null ? "" : userId;
    }

}
