/*
 * Asks the Native SSO endpoint which of the users saved on this device are still authorized for a
 * client ID. getUserInfoList loads the saved users from UserInfoStore, keys them by user ID and
 * passes them to getAuthorizedUsers. That method posts up to five appId-prefixed refresh tokens,
 * stores the returned REAUTH_REQUIRED flag in the "attsdk_default" preferences, and returns the
 * users whose tokens the response lists. The HTTP call blocks the calling thread; on a non-200
 * status it records the iam_on header and sends an error log. LoginDateComparator orders UserInfo
 * objects newest login first by their dateTime text.
 */
package com.att.astb.lib.sso;

import android.content.Context;
import android.util.ArrayMap;

import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.sso.model.UserInfo;
import com.att.astb.lib.util.ClientLogSender;
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.VariableKeeper;
import com.att.halox.HaloCHotUpdate.utils.EndpointsManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The Class NativeSsoHelper.
 */
public final class NativeSsoHelper {

    /**
     * The context.
     */
    public Context context;

    /**
     * The String packageName.
     */
    public String packageName;

    /**
     * The UserInfoStore manager.
     */
    public UserInfoStore ssoManager;

    /**
     * Instantiates a new native SSO helper.
     *
     * @param context       the context
     */
    public NativeSsoHelper(Context context) {
        this.context = context;
        // A null context leaves packageName null, and getAuthorizedUsers later uses this same
        // context to write preferences.
        if (context != null) {
            packageName = context.getPackageName();
        }
    }

    /**
     * The users saved for SSO on this device that Native SSO still authorizes for clientId, or null
     * when there are none.
     */
    public final ArrayList<UserInfo> getUserInfoList(String clientId) {
        // The store is created on first use and reused afterwards.
        if (ssoManager == null) {
            ssoManager = new UserInfoStore();
        }
        ArrayMap<String, UserInfo> userInfoMap = new ArrayMap<>();
        for (UserInfo info : ssoManager.loadUserList()) {
            // Users are keyed by user ID, so if the store holds two entries with the same ID, the
            // later one replaces the earlier.
            userInfoMap.put(info.getUserId(), info);
        }
        // An empty store returns null without making any network call.
        if (userInfoMap.isEmpty()) {
            return null;
        }
        return getAuthorizedUsers(clientId, userInfoMap);
    }

    /**
     * This is hand to hand communication with Native SSO
     *
     * @param clientId        The client ID sent with the request.
     * @param userInfoMap     The array map containing the users to check.
     * @return List of authorized users, or null if Native SSO returned no valid user.
     */
    public final ArrayList<UserInfo> getAuthorizedUsers(String clientId, ArrayMap<String, UserInfo> userInfoMap) {

        // nativeSSOUserInfoList holds the users whose tokens are sent, validUserList those the
        // response authorizes, and list is the result that is returned.
        ArrayList<UserInfo> nativeSSOUserInfoList = new ArrayList<UserInfo>();
        ArrayList<UserInfo> validUserList = new ArrayList<UserInfo>();
        ArrayList<UserInfo> list = new ArrayList<UserInfo>();

        HttpsURLConnection urlConnection = null;

        OutputStreamWriter wr = null;
        int responseCode = 0;
        String nativeSssoUrl = EndpointsManager.getRequestUrlForSSO(SdkLoginInitializer.appContext);
        LogUtil.LogMe("SSOHelper - makeNativeSssoApiCall : nativeSssoUrl : " + nativeSssoUrl);
        try {
            URL url = new URL(nativeSssoUrl);

            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");

            JSONObject postDataParams = new JSONObject();
            JSONArray refreshTokens = new JSONArray();

            for (UserInfo info : userInfoMap.values()) {

                LogUtil.LogMe("SSOHelper - makeNativeSssoApiCall : info.getUserid : " + info.getUserId());
                // Only users with a non-empty refresh token are sent, and at most five of them;
                // once five are in the array, later users in map order are skipped and cannot
                // appear in the result. Each entry is appId:token, so app "a1" with token "r7"
                // gives "a1:r7".
                if (!info.getRefreshToken().equals("") && refreshTokens.length() < 5) {
                    refreshTokens.put(info.getAppId() + ":" + info.getRefreshToken());
                    nativeSSOUserInfoList.add(info);
                }
            }
            postDataParams.put("clientID", clientId);
            postDataParams.put("refreshTokenList", refreshTokens);

            LogUtil.LogMe("SSOHelper - Request Body : " + refreshTokens.length() + " refresh token(s)");

            wr = new OutputStreamWriter(urlConnection.getOutputStream());

            LogUtil.LogMe("SSOHelper - Request Body :" + "before write request on stream");
            wr.write(postDataParams.toString());
            LogUtil.LogMe("SSOHelper - Request Body :" + "after write request on stream");

            // The writer is closed, completing the body, before getResponseCode reads the reply.
            wr.close();

            responseCode = urlConnection.getResponseCode();
            Map<String, List<String>> headers = urlConnection.getHeaderFields();
            LogUtil.LogMe("SSOHelper - Response code : " + responseCode);
            // Only status 200 is parsed; any other code goes to the error branch, and the method
            // then returns the empty list.
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuffer responseBody = new StringBuffer();
                while ((line = br.readLine()) != null) {
                    responseBody.append(line);
                }

                br.close();

                JSONTokener jsonTokener = new JSONTokener(responseBody.toString());

                Object object = jsonTokener.nextValue();
                // A response that is not a JSON object, such as a top-level array, leaves the
                // result empty.
                if (object instanceof JSONObject) {
                    JSONObject jsonObjectRTUser = (JSONObject) object;

                    JSONArray jsonArrayRTUser = jsonObjectRTUser.optJSONArray("refreshTokenAuthorizedUser");
                    boolean reAuthRequired = jsonObjectRTUser.optBoolean("REAUTH_REQUIRED");

                    LogUtil.LogMe("SSOHelper - refreshTokenAuthorizedUser : " + jsonArrayRTUser);
                    LogUtil.LogMe("SSOHelper - reAuthRequired : " + reAuthRequired);

                    int validUserCount = jsonArrayRTUser != null ? jsonArrayRTUser.length() : 0;
                    // When the "refreshTokenAuthorizedUser" array is missing or empty, the method
                    // returns null and leaves the stored reauth flag unchanged.
                    if (validUserCount == 0) {
                        LogUtil.LogMe("SSOHelper - No Valid user for the NativeSSSO is returned");
                        return null;
                    }

                    // optBoolean yields false when REAUTH_REQUIRED is missing, so in that case the
                    // flag is written as false.
                    context.getSharedPreferences("attsdk_default", Context.MODE_PRIVATE).edit().putBoolean("SSOReAuthRequired", reAuthRequired).apply();

                    if (validUserCount > 0) {
                        for (int j = 0; j < validUserCount; j++) {
                            JSONObject authorizedUserEntry = (JSONObject) jsonArrayRTUser.get(j);
                            LogUtil.LogMe("SSOHelper - jsonObjectRT entries : " + authorizedUserEntry.length());
                            for (int i = 0; i < nativeSSOUserInfoList.size(); i++) {
                                UserInfo userInfo = nativeSSOUserInfoList.get(i);
                                String refreshToken = userInfo.getRefreshToken();
                                LogUtil.LogMe("SSOHelper - getUserIDFromJSON : key for user : " + userInfo.getUserId());
                                // Matching uses the bare refresh token as the key, not the
                                // appId-prefixed form that was sent, so a user sent as "a1:r7"
                                // matches an entry with key "r7". Every response entry is checked
                                // against every sent user.
                                boolean hasKey = authorizedUserEntry.has(refreshToken);
                                LogUtil.LogMe("SSOHelper - getUserIDFromJSON : hasKey : " + hasKey);
                                if (hasKey) {
                                    validUserList.add(userInfo);
                                }
                            }
                        }
                    }

                    // Copies validUserList into list in the same order, logging each user ID and
                    // app ID.
                    if (validUserList.size() > 0) {
                        for (UserInfo loginInfo : validUserList) {
                            LogUtil.LogMe("SSOHelper - saving data  : " + loginInfo.getUserId());
                            LogUtil.LogMe("SSOHelper - saving data  : " + loginInfo.getAppId());
                            list.add(loginInfo);
                        }
                    }
                }

            } else {
                LogUtil.LogMe("SSOHelper - Response error code is : " + responseCode);

                Set<String> key = null;
                // Header names are compared ignoring case, so "IAM_ON" also matches. The first
                // value is kept in the static VariableKeeper.iam_on and is then sent with the
                // error log.
                if (headers != null && !headers.isEmpty()) {
                    key = headers.keySet();
                    if (!key.isEmpty()) {
                        for (String headerKey : key) {
                            if ("iam_on".equalsIgnoreCase(headerKey)) {
                                List<String> value = headers.get(headerKey);
                                if (value != null && value.get(0) != null) {
                                    VariableKeeper.iam_on = value.get(0);
                                }
                            }
                        }
                    }
                }
                ClientLogSender.sendErrorLog("", VariableKeeper.iam_on, "NATIVE_SSO_FAILURE", "", "NA", "getAuthorizedUsers call status code: " + Integer.toString(responseCode), "SDK_FAILURE");
            }
            urlConnection.connect();
            LogUtil.LogMe("SSOHelper - http connection  : connect");
        } catch (Exception e) {
            // Any exception, such as a malformed URL or an I/O failure, is logged and reported as
            // NATIVE_SSO_FAILURE, and the method returns list with whatever it already held.
            LogUtil.LogMe("SSOHelper - Exception: " + e.toString());
            ClientLogSender.sendErrorLog("", "", "NATIVE_SSO_FAILURE", "", "NA", "getAuthorizedUsers call failed.", "SDK_FAILURE");
        } finally {
            // Closes the writer here when an exception came before the close above.
            try {
                if (wr != null)
                    wr.close();
            } catch (IOException ioe) {
            }
        }
        // Returns the authorized users; the result is null when the response names none, and an
        // empty list after a non-200 status or an exception before any match.
        return list;
    }

    public final class LoginDateComparator implements Comparator<Object> {

        @Override
        public final int compare(Object object1, Object object2) {
            // Anything other than a UserInfo makes these casts throw ClassCastException.
            final UserInfo ui1 = (UserInfo) object1;
            final UserInfo ui2 = (UserInfo) object2;

            // A missing or unparsable dateTime stays at Date(0), the epoch, so such users sort
            // after every user with a valid date.
            String s1 = ui1.dateTime != null ? ui1.dateTime : "";
            Date date1 = new Date(0);
            Date date2 = new Date(0);
            // The pattern expects a day name, month name, day of month, time, zone and year, with
            // US English names.
            SimpleDateFormat dateFormate1 = new SimpleDateFormat("EEE MMM d HH:mm:ss zz yyyy", Locale.US);
            try {
                date1 = dateFormate1.parse(s1);
            } catch (ParseException e) {
                LogUtil.LogMe(e.getMessage());
            }
            String s2 = ui2.dateTime != null ? ui2.dateTime : "";
            SimpleDateFormat dateFormate2 = new SimpleDateFormat("EEE MMM d HH:mm:ss zz yyyy", Locale.US);
            try {
                date2 = dateFormate2.parse(s2);
            } catch (ParseException e) {
                LogUtil.LogMe(e.getMessage());
            }
            // Comparing date2 to date1 reverses the natural order, so a later login in object1
            // gives a negative result and sorts ahead.
            return date2.compareTo(date1);
        }
    }

}
