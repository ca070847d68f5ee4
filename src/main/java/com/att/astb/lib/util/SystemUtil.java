/*
 * Static helpers keep a per-device list of signed-in users and their tokens in shared preferences,
 * and turn that stored data into user records, sign-in, logout and SDK responses. Each user's data
 * lives in a preferences file named by the MD5 hex of the user id. The "attsdk_default" file holds
 * the id set, the last login id and the language and push-token settings. saveUserToken writes
 * both kinds of file, getUserPreferences and getUserLogonInfo read them back, and logoutUser and
 * removeUser undo them. State is shared through SdkLoginInitializer.appContext, which most methods
 * check first, and through VariableKeeper fields such as the current client id, the transaction id
 * and the response callback.
 */
package com.att.astb.lib.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.ImageView;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.att.astb.lib.comm.util.beans.AuthenticationType;
import com.att.astb.lib.comm.util.beans.ResponseItemBean;
import com.att.astb.lib.comm.util.beans.SDKDeliveryBean;
import com.att.astb.lib.comm.util.beans.Token;
import com.att.astb.lib.comm.util.beans.userLogonInfo;
import com.att.astb.lib.comm.util.handler.ShapeSecurity;
import com.att.astb.lib.constants.AuthenticationMethod;
import com.att.astb.lib.constants.SDKLIB_LANGUAGE;
import com.att.astb.lib.exceptions.SDKError;
import com.att.astb.lib.login.SignInFlow;
import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.sso.UserInfoStore;
import com.att.astb.lib.sso.model.UserInfo;
import com.att.astb.lib.ssaf.SSAFMetricsProvider;
import com.att.astb.lib.ui.BaseActivity;
import com.att.astb.lib.ui.FinishBaseActivityEvent;
import com.att.halox.HaloCHotUpdate.utils.EndpointsManager;
import com.att.halox.HaloCHotUpdate.utils.RemoteConfigLoader;
import com.att.halox.common.beans.BaseRequest;
import com.att.halox.common.beans.LogoutRequestBean;
import com.att.halox.common.conf.CCLanguage;
import com.att.halox.common.utils.MyError;
import com.dalvarel.itool.TextUtils2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Declares no fields, so all shared data lives in preferences files and VariableKeeper.
 */
public final class SystemUtil {

    /**
     * Opens or creates an encrypted preferences file with the given name, using a master key built
     * with the AES256_GCM scheme. Key names are encrypted with AES256_SIV, which is deterministic,
     * so lookups by name still work; values are encrypted with AES256_GCM. Any failure while
     * building the key or the file is logged and yields null, so every caller must check for null
     * before use.
     */
    public static EncryptedSharedPreferences getEncryptedPreferences(String fileName)  {
        EncryptedSharedPreferences encryptedPreferences = null;
        try {
            MasterKey.Builder builder = new MasterKey.Builder(SdkLoginInitializer.appContext);
            builder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
            MasterKey masterKeyAlias = builder.build();
            encryptedPreferences = (EncryptedSharedPreferences) EncryptedSharedPreferences.create(
                    SdkLoginInitializer.appContext,
                    fileName, masterKeyAlias,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (Exception e) {
            LogUtil.LogMe(e.getMessage());
        }
        return encryptedPreferences;
    }

    /**
     * Builds the list of remembered users for the current client. Each id from the stored id set
     * is loaded with getUserLogonInfo and kept only when keep-me-signed-in is set and its client
     * id equals VariableKeeper.currentClientID. Without a context or a stored set the list is
     * empty, never null.
     */
    public static ArrayList<userLogonInfo> getLoggedInUsers() {
        ArrayList<userLogonInfo> authorizedUsers = new ArrayList<>();
        if (SdkLoginInitializer.appContext != null) {
            Set<String> userIDSet = getStoredUserIdSet();
            if (userIDSet != null) {
                LogUtil.LogMe("User sets : " + userIDSet.toString());
                for (Object user : userIDSet) {
                    String pUserName = user.toString();
                    userLogonInfo userLogonInfo = getUserLogonInfo(pUserName);
                    if (userLogonInfo != null) {
                        // Users whose file is missing or unreadable come back null and are
                        // skipped. Once five users are collected, every later one is dropped
                        // whatever its state, so which five are kept follows the set's iteration
                        // order.
                        if (authorizedUsers.size() < 5 && userLogonInfo.isKeepMeSignedIn() && userLogonInfo.getClientID() != null
                                && userLogonInfo.getClientID().equals(VariableKeeper.currentClientID)) {
                            authorizedUsers.add(userLogonInfo);
                        }
                    }
                }
            }
        }
        return authorizedUsers;
    }

    /**
     * @return 2 letters
     */
    public static String getDeviceLanguage() {
        // Falls back to "en" when no context is set. Otherwise it returns the language of the app
        // configuration's locale, which getSdkLanguageSetting compares with "es".
        String selectedLang = "en";
        if (SdkLoginInitializer.appContext != null) {
            selectedLang = SdkLoginInitializer.appContext.getResources().getConfiguration().locale.getLanguage();
            LogUtil.LogMe("Selected Language from device : " + selectedLang);
        }
        return selectedLang;
    }

    /**
     * @param userId
     * @return sharedPreferences
     */
    public static SharedPreferences getUserPreferences(String userId) {
        // The encrypted and the plain file share one name, the MD5 hex of the user id. Whichever
        // file holds a non-empty "userid" entry is returned, and the encrypted one is checked
        // first. Null means there is no context or no file with that entry.
        SharedPreferences sharedPreferences = null;
        try {
            if (SdkLoginInitializer.appContext == null) {
                return null;
            }

            // The id is hashed exactly as given, without trimming or lowercasing. Callers must
            // pass the same trimmed, lowercased form that saveUserToken stored, or a different
            // file name results.
            String spUsername = TextUtils2.md5Hex(userId.getBytes(StandardCharsets.UTF_8));
            EncryptedSharedPreferences encryptedPreferences = getEncryptedPreferences(spUsername);

            // Only the "userid" entry decides which file is in use; a file that exists without it
            // is treated as absent.
            if (encryptedPreferences != null &&
                !TextUtils.isEmpty(encryptedPreferences.getString("userid", null))) {
                sharedPreferences = encryptedPreferences;
            } else {
                SharedPreferences userSp = SdkLoginInitializer.appContext.
                    getSharedPreferences(spUsername, Context.MODE_PRIVATE);
                if (userSp != null &&
                    !TextUtils.isEmpty(userSp.getString("userid", null))) {
                    sharedPreferences = userSp;
                }
            }
        } catch (Exception e) {
            LogUtil.LogMe(e.getMessage());
            // A SecurityException removes the user's file and set entry through removeUser. Other
            // exceptions are only logged, and the result stays null.
            if (e instanceof SecurityException) {
                // Remove shared preference..
                SystemUtil.removeUser(userId);
            }
        }
        return sharedPreferences;
    }

    /**
     * @return SdkLanguage
     */
    public static SDKLIB_LANGUAGE getSdkLanguageOrDefault() {
        // Reads the "sdkliblanguage" setting from the plain "attsdk_default" file. An exact,
        // case-sensitive match of the SP name selects SP, and any other non-empty value keeps EN.
        // Only when nothing is stored does the system's first locale decide. Example: with no
        // setting, a locale tag of es-US gives SP, while es-ES gives EN.
        SDKLIB_LANGUAGE retLang = SDKLIB_LANGUAGE.EN; // default ....
        if (SdkLoginInitializer.appContext != null) {
            try {
                SharedPreferences sharedPreferences = SdkLoginInitializer.appContext.getSharedPreferences("attsdk_default", Context.MODE_PRIVATE);

                String respLang = sharedPreferences.getString("sdkliblanguage", null);
                if (!TextUtils.isEmpty(respLang) && SDKLIB_LANGUAGE.SP.name().equals(respLang)) {
                    retLang = SDKLIB_LANGUAGE.SP;
                } else if (TextUtils.isEmpty(respLang)) {
                    // Resources.getSystem() gives the device-wide locale list, not this app's
                    // configuration, so this can differ from getDeviceLanguage.
                    String lang = Resources.getSystem().getConfiguration().getLocales().get(0).toLanguageTag();
                    if (lang.equalsIgnoreCase("es-US")) {
                        retLang = SDKLIB_LANGUAGE.SP;
                    }
                }
            } catch (Exception ex) {
                // none
            }
        }
        return retLang;
    }

    /**
     * Returns true unless a connectivity manager is reached and reports no active network that is
     * connected or connecting. A missing context or any exception leaves the default of true.
     */
    public static boolean isNetworkAvailable() {
        boolean isNetworkAvailable = true;

        if (SdkLoginInitializer.appContext == null) {
            return isNetworkAvailable;
        }

        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) SdkLoginInitializer.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            isNetworkAvailable = networkInfo != null && networkInfo.isConnectedOrConnecting();
        }
        catch (Exception ex) {
            // None
        }
        return isNetworkAvailable;
    }

    /**
     * @param storedUserId
     * @return
     */
    public static userLogonInfo getUserLogonInfo(final String storedUserId) {
        // Rebuilds one user's record from that user's data file. Tokens, account type, service
        // info, auth type and method, and keep-me-signed-in go into a Token; the app id and id
        // token go on the userLogonInfo; claims from the id token fill the ctn id, access id and
        // real user. Returns null when there is no context, the id is empty, no file holds a
        // "userid", or an exception occurs. A SecurityException also removes the user.
        userLogonInfo pUserInfo = null;
        try {
            if (SdkLoginInitializer.appContext != null && !TextUtils.isEmpty(storedUserId)) {

                final SharedPreferences userSp = SystemUtil.getUserPreferences(storedUserId);

                String accessToken = null;
                boolean keepMeSignedIn = false;
                String refreshToken = null;
                String accountType = null;
                String appID = null;
                String prevAuthnType = null;
                String prevAuthnMethod = null;
                String idToken = null;
                String serviceInfo = null;

                if (userSp != null) {
                    // The encrypted file holds values as stored. In the plain file, the token,
                    // service info, account type and app id pass through security.decrypt. The authn
                    // type, authn method, id token and KeepMeSignedIn are read as stored in both.
                    if (userSp instanceof EncryptedSharedPreferences) {
                        pUserInfo = new userLogonInfo();
                        accessToken = userSp.getString("haloCAccessToken", null);
                        refreshToken = userSp.getString("haloCRefreshToken", null);
                        serviceInfo = userSp.getString("haloCServiceInfo", null);
                        // A missing account type defaults to "SLID.DUM".
                        accountType = userSp.getString("accountType", "SLID.DUM");
                        appID = userSp.getString("appID", null);
                        prevAuthnMethod = userSp.getString("prevAuthnMethod", null);
                        idToken = userSp.getString("id_token", null);
                        prevAuthnType = userSp.getString("prevAuthnType", null);
                        keepMeSignedIn = userSp.getBoolean("KeepMeSignedIn", false);
                    } else {
                        SecurityCompatHelper security =
                                new SecurityCompatHelper(SdkLoginInitializer.appContext);
                        pUserInfo = new userLogonInfo();
                        accessToken = security.decrypt(userSp.getString("haloCAccessToken", null));
                        refreshToken = security.decrypt(userSp.getString("haloCRefreshToken", null));
                        serviceInfo = security.decrypt(userSp.getString("haloCServiceInfo", null));
                        accountType = security.decrypt(userSp.getString("accountType", "SLID.DUM"));
                        appID = security.decrypt(userSp.getString("appID", null));
                        prevAuthnMethod = userSp.getString("prevAuthnMethod", null);
                        idToken = userSp.getString("id_token", null);
                        prevAuthnType = userSp.getString("prevAuthnType", null);
                        keepMeSignedIn = userSp.getBoolean("KeepMeSignedIn", false);
                    }
                }

                // pUserInfo is created only when a data file was found, so an id with no file
                // returns null rather than an empty record.
                if (pUserInfo != null) {
                    final Token token =
                            new Token(accessToken, storedUserId);
                    token.setKms(keepMeSignedIn);
                    token.setRefresh_token(refreshToken);
                    token.setServiceInfo(serviceInfo);
                    token.setAccountType(accountType);

                    // Only "DEVICE" in any case selects DEVICE; every other stored value selects
                    // USER. saveUserToken stores the enum with "" appended, so an unset type is
                    // saved as the text "null" and reads back as USER. An empty value leaves the
                    // token's own default.
                    if (!TextUtils.isEmpty(prevAuthnType)) {
                        token.setAuthNType(TextUtils.isEmpty(prevAuthnType) || prevAuthnType.equalsIgnoreCase("USER") ? AuthenticationType.USER
                                : prevAuthnType.equalsIgnoreCase("DEVICE") ? AuthenticationType.DEVICE : AuthenticationType.USER);
                    }

                    // Stored text maps, ignoring case, to EAP_AUTH, NATIVE_SSO or SNAP.
                    // "USERID_PASSWORD" and any other text, including "ID_PWD" and "null", map to
                    // ID_PWD. An empty value leaves the token's default untouched.
                    if (!TextUtils.isEmpty(prevAuthnMethod)) {
                        token.setAuthNMethod(
                                TextUtils.isEmpty(prevAuthnMethod) ||
                                prevAuthnMethod.equalsIgnoreCase("USERID_PASSWORD") ?
                                        AuthenticationMethod.ID_PWD :
                                        prevAuthnMethod.equalsIgnoreCase("EAP_AUTH") ?
                                                AuthenticationMethod.EAP_AUTH : prevAuthnMethod.equalsIgnoreCase("NATIVE_SSO") ?
                                                        AuthenticationMethod.NATIVE_SSO : prevAuthnMethod.equalsIgnoreCase("SNAP") ?
                                                                AuthenticationMethod.SNAP : AuthenticationMethod.ID_PWD
                        );
                    }

                    pUserInfo.setToken(token);
                    pUserInfo.setUserid(storedUserId);
                    pUserInfo.setKeepMeSignedIn(keepMeSignedIn);
                    pUserInfo.setClientID(appID);
                    pUserInfo.setTempServiceInfoHolder(serviceInfo);
                    pUserInfo.setId_token(idToken);

                    // decode jwt and set ctnID, accessID, realUser.
                    final JSONObject idTokenJson = decodeJwtPayload(idToken);
                    // decodeJwtPayload never throws and returns an empty object for a missing or
                    // malformed token, so each claim falls back to an empty string. For example,
                    // an id token saved as the text "null" yields three empty claims.
                    pUserInfo.setCtnId(idTokenJson.optString("ctn_id", ""));
                    pUserInfo.setAccessId(idTokenJson.optString("userid", ""));
                    pUserInfo.setRealUser(idTokenJson.optString("r_user", ""));
                }
            }
        } catch (Exception e) {
            LogUtil.LogMe(e.getMessage());
            if (e instanceof SecurityException) {
                // Remove shared preference..
                SystemUtil.removeUser(storedUserId);
            }
        }
        return pUserInfo;
    }

    /**
     * Collects stored users whose app id equals clientID, ignoring case, and reads service info,
     * refresh token, id token, the collision flag and the save time. Unlike getLoggedInUsers, it
     * ignores keep-me-signed-in and never sets a Token on the records. At most five entries are
     * kept. An exception for one user is logged, and on a SecurityException that user is removed,
     * without stopping the loop over the rest.
     */
    public static ArrayList<userLogonInfo> getUsersForClient(final String clientID) {
        ArrayList<userLogonInfo> authorizedUserSet = new ArrayList<>();
        if (SdkLoginInitializer.appContext != null) {
            final Set<String> userIDSet = getStoredUserIdSet();
            if (userIDSet != null) {
                // One helper instance decrypts the values from every plain-format file in the
                // loop.
                final SecurityCompatHelper security =
                        new SecurityCompatHelper(SdkLoginInitializer.appContext);
                Iterator userIdIterator = userIDSet.iterator();
                while (userIdIterator.hasNext()) {
                    String pUserName = userIdIterator.next().toString();
                    try {
                        userLogonInfo anUserLogonInfo = new userLogonInfo();
                        boolean idTokenCollision = false;
                        long versionTimeStamp = 0L;
                        String id_token = "";
                        String appID = "";
                        String serviceInfo = "";
                        String refreshToken = "";

                        final SharedPreferences userSp = SystemUtil.getUserPreferences(pUserName);

                        if (userSp != null) {
                            if (userSp instanceof EncryptedSharedPreferences) {
                                id_token = userSp.getString("id_token", null);
                                serviceInfo = userSp.getString("haloCServiceInfo", null);
                                refreshToken = userSp.getString("haloCRefreshToken", null);
                                appID = userSp.getString("appID", null);
                            } else {
                                id_token = userSp.getString("id_token", null);
                                serviceInfo = security.decrypt(userSp.getString("haloCServiceInfo", null));
                                refreshToken = security.decrypt(userSp.getString("haloCRefreshToken", null));
                                appID = security.decrypt(userSp.getString("appID", null));
                            }
                            // The collision flag and save time are read the same way from both
                            // file formats; a file without "timeStamp" reports 0.
                            idTokenCollision = userSp.getBoolean("IdCollision", false);
                            versionTimeStamp = userSp.getLong("timeStamp", 0);
                        }

                        // Users without a stored app id, or with no data file at all, fail this
                        // check and are skipped.
                        if (!TextUtils.isEmpty(appID) && appID.equalsIgnoreCase(clientID)) {
                            anUserLogonInfo.setUserid(pUserName);
                            anUserLogonInfo.setTempServiceInfoHolder(serviceInfo);
                            anUserLogonInfo.setTempRefreshTokenHolder(refreshToken);
                            anUserLogonInfo.setTimeStamp(Long.toString(versionTimeStamp));
                            anUserLogonInfo.setFromIDCollision(idTokenCollision);
                            anUserLogonInfo.setClientID(appID);
                            anUserLogonInfo.setId_token(id_token);
                            // decode jwt and set ctnID, accessID, realUser.
                            final JSONObject idTokenJson = SystemUtil.decodeJwtPayload(id_token);
                            anUserLogonInfo.setCtnId(idTokenJson.optString("ctn_id", ""));
                            anUserLogonInfo.setAccessId(idTokenJson.optString("userid", ""));
                            anUserLogonInfo.setRealUser(idTokenJson.optString("r_user", ""));
                            // The list is sorted again after each insert, comparing the save times
                            // as decimal strings. For ordinary millisecond values of equal length
                            // this orders the list oldest first; for example "100" sorts before
                            // "250".
                            if (authorizedUserSet.size() < 5) {
                                authorizedUserSet.add(anUserLogonInfo);
                                Collections.sort(authorizedUserSet, new Comparator<userLogonInfo>() {
                                    @Override
                                    public int compare(userLogonInfo item1, userLogonInfo item2) {
                                        return item1.getTimeStamp().compareTo(item2.getTimeStamp());
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.LogMe(e.getMessage());
                        if (e instanceof SecurityException) {
                            // Remove shared preference..
                            SystemUtil.removeUser(pUserName);
                        }
                    }
                }
            }
        }
        return authorizedUserSet;
    }

    /**
     * Removes every local trace of a user. It deletes the data file named by the MD5 hex of the
     * id, takes the id out of the stored id set, and tells UserInfoStore the user logged out.
     * Returns true only when a context exists and all of these steps ran without an exception.
     */
    public static boolean removeUser(final String userID) {
        try {
            if (SdkLoginInitializer.appContext != null) {

                // Uses the id exactly as passed, so it must match the form used when the file was
                // created.
                final String spUsername = TextUtils2.md5Hex(userID.getBytes(StandardCharsets.UTF_8));
                // The encrypted and the plain store use this same file name, so one delete clears
                // the file in either format.
                SdkLoginInitializer.appContext.deleteSharedPreferences(spUsername);


                //lets remove the userID from attsdk_userIDset list if present
                final EncryptedSharedPreferences sharedPreferences = getEncryptedPreferences("attsdk_default");
                if (sharedPreferences != null) {
                    Set<String> userIdSet = getStoredUserIdSet();
                    if (userIdSet != null && userIdSet.size() > 0) {
                        // The key is cleared in one applied edit and the reduced set is written in
                        // a second, so the stored value ends up as exactly the remaining ids.
                        userIdSet.remove(userID);
                        SharedPreferences.Editor editor =
                                sharedPreferences.edit();
                        editor.remove("attsdk_userIDset");
                        editor.apply();
                        editor = sharedPreferences.edit();
                        editor.putStringSet("attsdk_userIDset", userIdSet);
                        editor.apply();
                    }
                }

                //Update SSO SP
                final UserInfoStore uis = new UserInfoStore();
                // Runs even when the encrypted default file could not be opened, so the shared SSO
                // record is updated whatever happened to the id set.
                uis.updateUserAfterLogout(userID);
                LogUtil.LogMe(userID + " has been removed successfully.");
                return true;
            }
        } catch (Exception e) {
            LogUtil.LogMe(e.getMessage());
        }
        return false;
    }

    /**
     * @param googlePushToken
     */
    public static void saveGooglePushToken(String googlePushToken) {
        // Stores the trimmed push token in the plain "attsdk_default" file under
        // "push_token_in_local". A null token or a missing context is ignored, while an empty
        // token is still saved.
        if (SdkLoginInitializer.appContext == null || googlePushToken == null) {
            return;
        }
        LogUtil.LogMe("let`s save the google push token:" + googlePushToken);
        SdkLoginInitializer.appContext.getSharedPreferences("attsdk_default", Context.MODE_PRIVATE)
                .edit().putString("push_token_in_local", googlePushToken.trim()).apply();
    }

	/**
	 * Records the trimmed, lowercased id as the last login in the encrypted "attsdk_default" file;
	 * nothing is written if that file cannot be opened. userId must not be null once a context
	 * exists.
	 */
	public static void saveLastLoginUserId(final String userId) {
        if (SdkLoginInitializer.appContext != null) {
            String modifiedUserId = userId.trim().toLowerCase();
            final EncryptedSharedPreferences sharedPreferences = getEncryptedPreferences("attsdk_default");
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("thelastloginuserid", modifiedUserId);
                editor.apply();
            }
        }
    }

    /**
     * Returns locale specific resources
     *
     * @param context [Context]
     * @param locale  [Locale]
     * @return [Resources]
     */
    public static Resources getLocalizedResources(Context context, Locale locale) {
        // Copies the context's configuration, sets the requested locale on the copy, and returns
        // the resources of a configuration context built from it. The caller's context keeps its
        // own configuration. Any failure is logged and returns null.
        Resources localizedResource = null;
        try {
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(locale);

            // Reassigning the parameter only changes this local reference; the caller still holds
            // its original context.
            context = context
                    .createConfigurationContext(configuration);
            localizedResource = context.getResources();
        } catch (Exception e) {
            LogUtil.LogMe(new StringBuilder("SystemUtil").append(e.getMessage()).toString());
        }
        return localizedResource;
    }

    /**
     * Decodes an image from the activity's assets by name and sets it on the view. A null activity
     * or a null name leaves the view unchanged, and an asset that cannot be opened is logged and
     * ignored.
     */
    public static void setImageFromAssets(ImageView aImageView, String aImageNameFromAssets, Activity activity) {
        Log.d("SystemUtil", "Image name from client: " + aImageNameFromAssets);
        if (activity != null) {
            AssetManager assetManager = activity.getAssets();
            Bitmap convetedBitmap = null;

            if (aImageNameFromAssets != null) {
                Log.d("SystemUtil", "Setting Image passed by client.");
                try {
                    Log.d("SystemUtil", "Reading image from assets folder.");
                    // BitmapFactory.decodeStream returns null for data it cannot decode, and the
                    // view is then given a null bitmap.
                    convetedBitmap = BitmapFactory.decodeStream(assetManager.open(aImageNameFromAssets));
                    Log.d("SystemUtil", "Converting image to bitmap.");
                    aImageView.setImageBitmap(convetedBitmap);
                } catch (IOException e) {
                    LogUtil.LogMe("SystemUtil" + e.getMessage());
                }
            }
        } else {
            Log.d("SystemUtil", "Activity null when Setting the logo from client.");
        }
    }

    /**
     * Handles a token returned by sign-in. The user id is normalized on the token, saved as the
     * last login, and the token is saved when it has a value. A delivery bean carrying the token
     * and its error code and message is then sent to the host app. Without a context nothing
     * happens, not even delivery.
     */
    public static void onTokenReceived(final Token aToken) {
        final String tokenString = aToken.toString();
        LogUtil.LogMe("Token " + tokenString);

        if (SdkLoginInitializer.appContext != null) {
            // getUserId must be non-null here. The normalized id is written back so that
            // saveUserToken and the delivered token use the same form.
            String rtnUserId = aToken.getUserId().trim().toLowerCase();
            aToken.setUserId(rtnUserId);
            saveLastLoginUserId(rtnUserId);

            // A token without a value is still delivered but never saved, so no user file or id
            // set entry is created for it.
            if (!TextUtils.isEmpty(aToken.getUserId()) && aToken.getTokenValue() != null) {
                saveUserToken(aToken, false);
            }
            final SDKDeliveryBean sdkDeliveryBean = new SDKDeliveryBean(false, aToken, null);
            sdkDeliveryBean.setError_code(aToken.getError_code());
            sdkDeliveryBean.setError_msg(aToken.getError_msg());

            deliverResponse(sdkDeliveryBean);
        }
    }

    /**
     * Saves the token of the user and adds the user to the user id set.
     *
     * @param token
     * @param isIDCollision
     */
    public static void saveUserToken(final Token token, final boolean isIDCollision) {
        // Nothing is written for a null token, an empty user id or a missing context.
        if (token == null || TextUtils.isEmpty(token.getUserId())) {
            return;
        }
        if (SdkLoginInitializer.appContext == null) {
            return;
        }

        // The normalized id names the file through its MD5 hex and is also the entry added to the
        // id set, so later reads must pass this same form.
        final String userId = token.getUserId().trim().toLowerCase();
        final String spUserName = TextUtils2.md5Hex(userId.getBytes(StandardCharsets.UTF_8));

        // Delete the unencrypted shared preference
        SharedPreferences userSp = SystemUtil.getUserPreferences(userId);
        // A plain-format file is deleted before the encrypted store opens the same file name, so
        // old plain entries do not remain beside the new encrypted ones. An existing encrypted
        // file is kept and overwritten key by key.
        if (userSp != null && !(userSp instanceof EncryptedSharedPreferences)) {
            SdkLoginInitializer.appContext.deleteSharedPreferences(spUserName);
        }

        // Create shared preference
        EncryptedSharedPreferences sharedPreferences = getEncryptedPreferences(spUserName);

        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("userid", userId);
            editor.putBoolean("KeepMeSignedIn", token.isKms());
            editor.putString("haloCAccessToken", token.getTokenValue());
            editor.putString("haloCRefreshToken", token.getRefresh_token());
            editor.putString("accountType", token.getAccountType());
            editor.putString("haloCServiceInfo", token.getServiceInfo());
            // Appending "" turns a null type, method or id token into the text "null".
            // getUserLogonInfo later reads these back as USER, ID_PWD and an empty claim set.
            editor.putString("prevAuthnType", token.getAuthNType() + "");
            editor.putString("prevAuthnMethod", token.getAuthNMethod() + "");
            editor.putString("id_token", token.getId_token()+ "");
            // The collision flag is only ever set, never cleared, so a file that once saved a
            // collision keeps true on later saves without one.
            if (isIDCollision) {
                editor.putBoolean("IdCollision", isIDCollision);
            }
            String userGroups = token.userGroups;
            if (userGroups != null) {
                editor.putString("userGroups", userGroups);
            }
            // The save time in milliseconds drives both the oldest-first sort in getUsersForClient
            // and the eviction choice below.
            editor.putLong("timeStamp", System.currentTimeMillis());
            editor.putString("appID", token.getClientID());
            // Any leftover "atsToken" entry is dropped on every save.
            editor.remove("atsToken");
            editor.apply();
        }

        final EncryptedSharedPreferences defaultPreferences = getEncryptedPreferences("attsdk_default");
        if (defaultPreferences != null) {
            // save user id to user id set ...
            Set<String> userIdSet = getStoredUserIdSet();
            // A missing set, including one lost with an unreadable default file, starts over with
            // only this user.
            if (userIdSet == null) {
                HashSet<String> newUserIdSet = new HashSet<String>();
                newUserIdSet.add(userId);
                SharedPreferences.Editor editor = defaultPreferences.edit();
                editor.putStringSet("attsdk_userIDset", newUserIdSet);
                editor.apply();
            } else {
                if (!userIdSet.contains(userId)) {
                    //the userIdSet should only contain 5 IDs as max.
                    if (userIdSet.size() > 4) {
                        //need to remove one accountid as cache
                        Iterator it = userIdSet.iterator();
                        // Eviction picks the user with the smallest non-zero save time earlier
                        // than now. Example: if three of the five ids have saved times 500, 200
                        // and 0, the one at 200 is removed. Ids without a file or a save time are
                        // never chosen this way.
                        long lastUsedTimeStamp = System.currentTimeMillis();
                        String userIdForRemove = "";
                        String uIdProcess = "";
                        while (it.hasNext()) {
                            uIdProcess = it.next().toString();
                            long timeStamp = 0L;
                            SharedPreferences userPreferences = SystemUtil.getUserPreferences(uIdProcess);
                            if (userPreferences != null
                                    && userPreferences.getLong("timeStamp", 0) != 0) {
                                timeStamp = userPreferences.getLong("timeStamp", 0);
                            }
                            if (timeStamp != 0L && timeStamp < lastUsedTimeStamp) {
                                lastUsedTimeStamp = timeStamp;
                                userIdForRemove = uIdProcess;
                            }
                        }
                        // When no id had a usable save time, the id the iterator visited last is
                        // removed instead, so the set still drops to four before this user is
                        // added.
                        if (!TextUtils.isEmpty(userIdForRemove)) {
                            userIdSet.remove(userIdForRemove);
                        } else {
                            userIdSet.remove(uIdProcess);
                        }
                    }

                    userIdSet.add(userId);
                    SharedPreferences.Editor editor = defaultPreferences.edit();
                    editor.putStringSet("attsdk_userIDset", userIdSet);
                    editor.apply();
                    LogUtil.LogMe("add new user :" + userId + " into user id set successfully....");
                } else {
                    LogUtil.LogMe(" user :" + userId + " is already there in the sharedpreferences file....");
                }
            }
            LogUtil.LogMe("total users :" + userIdSet);
        }
    }

    /**
     * @param shapeSecurity
     */
    public static void logoutAllUsers(ShapeSecurity shapeSecurity) {
        // Logs out every stored user. The id set is read first, then its key is deleted, and each
        // id in that snapshot goes through logoutUser. logoutUser then finds no set to update, but
        // still sends the logout requests and removes the user's file. Without a context or an
        // openable default file nothing happens.
        if (SdkLoginInitializer.appContext != null) {
            final EncryptedSharedPreferences sharedPreferences = getEncryptedPreferences("attsdk_default");
            if (sharedPreferences != null) {
                Set<String> userIDSet = getStoredUserIdSet();

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.remove("attsdk_userIDset");
                editor.apply();

                if (userIDSet != null && userIDSet.size() > 0) {
                    for (String userID : userIDSet) {
                        logoutUser(userID, shapeSecurity);
                    }
                }
            }
        }
    }

    /**
     * Signs a remembered user back in with the stored refresh token. When no record is passed, the
     * user named by VariableKeeper.userID is looked up among the current client's remembered
     * users. The record must have a token, keep-me-signed-in set and a client id equal to
     * VariableKeeper.currentClientID. Otherwise the dialog is dismissed, error 201.9 is delivered
     * to the host app and a USER_NOT_FOUND_ERROR log is sent.
     */
    public static void autoSignIn(BaseActivity baseActivity, ProgressDialog pd, userLogonInfo pLogonInfo, String returnTo) {
        if (pLogonInfo == null) {
            pLogonInfo = SystemUtil.findLoggedInUser(VariableKeeper.userID);
        }
        if (pLogonInfo != null && pLogonInfo.getToken() != null && pLogonInfo.isKeepMeSignedIn() && pLogonInfo.getClientID() != null
                && pLogonInfo.getClientID().equals(VariableKeeper.currentClientID)) {

            SignInFlow authResponser = new SignInFlow(SdkLoginInitializer.appContext, returnTo, "Sign In");

            String signOnUserID = pLogonInfo.getUserid();
            String signOnClientID = VariableKeeper.currentClientID;
            // The refresh token, not the access token, is handed to SignInFlow.signIn as the
            // credential.
            String tokenSP = pLogonInfo.getToken().getRefresh_token();

            // The activity and dialog are attached only when given, so SignInFlow keeps its own
            // values for any that are null.
            if (baseActivity != null) {
                authResponser.activity = baseActivity;
            }
            if (pd != null) {
                authResponser.progressDialog = pd;
            }

            authResponser.signIn(signOnUserID, signOnClientID, tokenSP, false, null);

        } else {
            SystemUtil.dismissDialogSafely(baseActivity, pd);
            SystemUtil.sendErrorResponse("201.9", ErrorTextProvider.getErrorMessage("201.9"));

            ClientLogSender.sendErrorLog("", "", "USER_NOT_FOUND_ERROR", pLogonInfo != null ? pLogonInfo.getUserid() : "",
                    "201.9", ErrorTextProvider.getErrorDescription("201.9"), "SDK_FAILURE");
        }
    }

    /**
     * Reports a login form response to the metrics provider, but only when the provider's MCID
     * value is non-empty. Both branches send the failure flag along with the caller's event detail
     * and flow values. They differ only in the page parameter: the body when it is non-empty,
     * otherwise "500".
     */
    public static void trackLoginSubmit(String body, int eventFlow, int eventDetailsFlow, String eventDetail){
        // SSAFMetrics
        if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
            String pageParameter = "";

            //response body
            if(body != null && !"".equals(body)){
                pageParameter = body;
                SSAFMetricsProvider.getInstance().eventTracking(
                        "IPW",
                        "User_IPW",
                        "formResponse",
                        "Common_Login_Submit",
                        SSAFMetricsProvider.getInstance().getAuthsvcEndPoint(),
                        "Sign In",
                        "Body",
                        VariableKeeper.savePassword,
                        pageParameter,
                        SSAFMetricsProvider.SUCCESS_FLAG_FAILURE,
                        0,
                        "",
                        eventDetail,
                        "Native",
                        "",
                        eventFlow,
                        eventDetailsFlow
                );
            }else {

                // An empty or null body is reported with "500" as the page parameter.
                pageParameter = "500";
                SSAFMetricsProvider.getInstance().eventTracking(
                        "IPW",
                        "User_IPW",
                        "formResponse",
                        "Common_Login_Submit",
                        SSAFMetricsProvider.getInstance().getAuthsvcEndPoint(),
                        "Sign In",
                        "Body",
                        VariableKeeper.savePassword,
                        pageParameter,
                        SSAFMetricsProvider.SUCCESS_FLAG_FAILURE,
                        0,
                        "",
                        eventDetail,
                        "Native",
                        "",
                        eventFlow,
                        eventDetailsFlow);
            }

        }
    }

    /**
     * Logs one user out. The id is removed from the stored set, and the access token is sent to
     * the logout endpoint. When keep-me-signed-in was set and a refresh token exists, the refresh
     * token is sent too, and removeUser then deletes the file. A user with no stored access token
     * keeps the data file but is still taken out of the id set. A SecurityException removes the
     * user.
     */
    public static void logoutUser(final String userID, ShapeSecurity shapeSecurity) {
        try{
            if (SdkLoginInitializer.appContext != null && !TextUtils.isEmpty(userID)) {
                final String clientID = VariableKeeper.currentClientID;
                final EncryptedSharedPreferences sharedPreferences = getEncryptedPreferences("attsdk_default");
                if (sharedPreferences != null) {
                    Set<String> userIDSet = getStoredUserIdSet();
                    if (userIDSet != null && userIDSet.contains(userID)) {
                        userIDSet.remove(userID);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putStringSet("attsdk_userIDset", userIDSet);
                        editor.apply();
                    }
                }

                SharedPreferences userSp = SystemUtil.getUserPreferences(userID);
                String token = "";
                boolean kms = false;
                String refreshToken = "";

                if (userSp != null) {
                    if (userSp instanceof EncryptedSharedPreferences) {
                        token = userSp.getString("haloCAccessToken", null);
                        kms = userSp.getBoolean("KeepMeSignedIn", false);
                        refreshToken = userSp.getString("haloCRefreshToken", null);
                    } else {
                        // Plain-format tokens are decrypted through the security provider from
                        // oAuthContext; when it returns null, the stored text is used as it is.
                        Context context = SdkLoginInitializer.appContext;
                        token = userSp.getString("haloCAccessToken", null);
                        if (!"".equals(token) && token != null) {
                            String decryped =
                                    SdkLoginInitializer.oAuthContext.getSecurityProvider(context).decrypt(token,
                                            context);
                            if (decryped != null) {
                                token = decryped;
                            }
                        }
                        kms = userSp.getBoolean("KeepMeSignedIn", false);

                        refreshToken = userSp.getString("haloCRefreshToken", null);
                        if (!"".equals(refreshToken) && refreshToken != null) {
                            String decryped =
                                    SdkLoginInitializer.oAuthContext.getSecurityProvider(context).decrypt(refreshToken,
                                            context);
                            if (decryped != null) {
                                refreshToken = decryped;
                            }
                        }
                    }
                }

                // The access token decides whether any logout request is sent; a refresh token
                // alone is never sent.
                if (!TextUtils.isEmpty(token)) {

                    // access token
                    LogoutRequestBean logoutBean = new LogoutRequestBean(token, clientID, "access_token", "");
                    // Each request gets the logout URL from EndpointsManager and headers from
                    // buildShapeHeaders, which are null when no shapeSecurity was passed.
                    logoutBean.setRequestUrl(EndpointsManager.getRequestUrlForLogout(SdkLoginInitializer.appContext));
                    SdkLoginInitializer.oAuthContext.LogOut4HaloC(SdkLoginInitializer.appContext, logoutBean, buildShapeHeaders(shapeSecurity));

                    if (kms) {
                        // refresh token
                        if (!TextUtils.isEmpty(refreshToken)) {
                            logoutBean = new LogoutRequestBean(refreshToken, clientID, "refresh_token", "");
                            logoutBean.setRequestUrl(EndpointsManager.getRequestUrlForLogout(SdkLoginInitializer.appContext));
                            SdkLoginInitializer.oAuthContext.LogOut4HaloC(SdkLoginInitializer.appContext, logoutBean, buildShapeHeaders(shapeSecurity));
                        }
                    }
                    LogUtil.LogMe("logout success...");
                    LogUtil.LogMe("logout : Update SSO SP");
                    // removeUser deletes the file and also removes the id from the set, which
                    // changes nothing there when the step above already did so.
                    removeUser(userID);
                } else {
                    LogUtil.LogMe("no token ,do not need to logout!");
                }

            }
        } catch (Exception e) {
            LogUtil.LogMe(e.getMessage());
            if (e instanceof SecurityException) {
                // Remove shared preference..
                SystemUtil.removeUser(userID);
            }
        }
    }

    /**
     * Compares the SIM operator code with the remote list, or with the local detector's US_ATT
     * value when the list is unusable. Only a six-character code is checked. A five-character
     * code, an empty code or a failing TelephonyManager call gives false.
     */
    public static boolean isAttSimCard() {
        boolean isAttSim = false;
        String attMCCMNCs = "";
        if (SdkLoginInitializer.appContext != null) {
            String devicemccmnc = "";
            try {
                final TelephonyManager telephonyManager =
                        (TelephonyManager) SdkLoginInitializer.appContext.getSystemService(Context.TELEPHONY_SERVICE);
                // Get SIM's operator
                devicemccmnc = telephonyManager.getSimOperator();
            } catch (Exception e) {
                LogUtil.LogMe(e.getMessage());
            }

            if (!TextUtils.isEmpty(devicemccmnc) && devicemccmnc.length() == 6) {
                // The remote list is treated as one string and searched with contains, so the code
                // matches anywhere in it regardless of separators.
                attMCCMNCs = RemoteConfigLoader.loadMccMcnForATTList(SdkLoginInitializer.appContext);
                // A list shorter than six characters cannot hold a single code, so the local
                // detector decides instead.
                if (TextUtils.isEmpty(attMCCMNCs) || attMCCMNCs.length() < 6) {
                    // No usable remote configuration, fall back to the local carrier detector.
                    final com.dorrira.OpenCarrierDetector.Carrier carrier =
                            new com.dorrira.OpenCarrierDetector.CarrierLookup().findCarrier(devicemccmnc);
                    if (com.dorrira.OpenCarrierDetector.Carrier.US_ATT.equals(carrier)) {
                        isAttSim = true;
                    }
                } else {
                    // Check if a matching MCCMNC is found in the remote list
                    if (attMCCMNCs.contains(devicemccmnc)) {
                        isAttSim = true;
                    }
                }
            }
        }
        return isAttSim;
    }

    /**
     * Saves the user info from the token for SSO.
     */
    public static void saveForSso(Token token, UserInfo.AuthType pAuthType) {
        // Copies the token's account type, tokens, app id and id token into a new UserInfo. The
        // record is marked SSONATIVEAPP, carries the given auth type, userRemoved false and this
        // app's package name, and is saved through UserInfoStore. Nothing is saved for a null
        // token or a missing context.
        if (token != null) {
            final Context context = SdkLoginInitializer.appContext;
            if (context != null) {
                context.getPackageName();
                final UserInfo userInfo = new UserInfo();

                LogUtil.LogMe("saveForSSO : pAuthType : " + pAuthType);
                LogUtil.LogMe("saveForSSO : getAccountType : " + token.getAccountType());
                // Refresh and id tokens are logged only as present or empty; the other fields are
                // logged as they are.
                LogUtil.LogMe("saveForSSO : getRefresh_token : " + (TextUtils.isEmpty(token.getRefresh_token()) ? "empty" : "present"));
                LogUtil.LogMe("saveForSSO : getUserId : " + token.getUserId());
                LogUtil.LogMe("saveForSSO : getClientID : " + token.getClientID());
                LogUtil.LogMe("saveForSSO : getAuthNMethod : " + token.getAuthNMethod());
                LogUtil.LogMe("saveForSSO : getAuthNType : " + token.getAuthNType());
                LogUtil.LogMe("saveForSSO : getId_token : " + (TextUtils.isEmpty(token.getId_token()) ? "empty" : "present"));

                userInfo.authMethod = UserInfo.AuthMethod.SSONATIVEAPP;
                userInfo.authType = pAuthType;
                userInfo.accountType = token.getAccountType();
                userInfo.refreshToken = token.getRefresh_token();
                userInfo.accessToken = token.getTokenValue();
                userInfo.appId = token.getClientID();
                userInfo.idToken = token.getId_token();

                LogUtil.LogMe("SSOHelper - SSOHelper : " + token.getUserId() + "  Flag : ");
                userInfo.userRemoved = false;
                userInfo.userId = token.getUserId();
                userInfo.idToken = token.getId_token();
                userInfo.appPackageName = context.getPackageName();
                final UserInfoStore uis = new UserInfoStore();
                uis.saveUserInfo(userInfo);
            }
        }
    }

    /**
     * @param string
     * @param encoding
     * @return
     */
    public static String urlEncode(String string, String encoding) {
        // Returns null when the named encoding is not supported. A null string or encoding is not
        // caught here and throws.
        String encodedStr;
        try {
            encodedStr = URLEncoder.encode(string, encoding);
        } catch (UnsupportedEncodingException e) {
            LogUtil.LogMe("SystemUtil" + e.getMessage());
            return null;
        }
        return encodedStr;
    }

    /**
     * @param payloadJSON
     * @return
     */
    public static String getUserIdFromJson(JSONObject payloadJSON) {
        // Picks the user id from a decoded id token. The "userid" claim is used unless it is empty
        // or "mob_user" in any case, and then "ctn_id" is used instead. Example: userid "mob_user"
        // with ctn_id "c1" gives "c1"; both claims empty gives "".
        String userId = "";
        String userIdStr = payloadJSON.optString("userid", "");
        String ctnId = payloadJSON.optString("ctn_id", "");
        if (TextUtils.isEmpty(userIdStr) || userIdStr.equalsIgnoreCase("mob_user")) {
            // get ctn id
            if (!TextUtils.isEmpty(ctnId)) {
                userId = ctnId;
            }
        } else {
            userId = userIdStr;
        }
        return userId;
    }

    /**
     * Reads the id set from the encrypted "attsdk_default" file. Null means no context, no
     * openable file, no set yet or a failure. On a SecurityException the whole default file is
     * deleted, which also loses the last login id and the plain entries kept under the same file
     * name, such as the language and push token.
     */
    public static Set<String> getStoredUserIdSet() {
        Set<String> userIDSet = null;
        try {
            if (SdkLoginInitializer.appContext != null) {
                EncryptedSharedPreferences sharedPreferences = getEncryptedPreferences("attsdk_default");
                if (sharedPreferences != null) {
                    userIDSet = sharedPreferences.getStringSet("attsdk_userIDset", null);
                }
            }
        } catch (Exception e) {
            LogUtil.LogMe(e.getMessage());
            if (e instanceof SecurityException) {
                // Remove shared preference..
                SdkLoginInitializer.appContext.deleteSharedPreferences("attsdk_default");
            }
        }
        return userIDSet;
    }

    /**
     * @return SdkLanguage
     */
    public static SDKLIB_LANGUAGE getSdkLanguageSetting() {
        // Reads the same stored setting as getSdkLanguageOrDefault, but compares the SP name
        // ignoring case. When nothing is stored, the app's locale language from getDeviceLanguage
        // decides, and "es" in any region gives SP. Example: a stored "sp" gives SP here but EN in
        // getSdkLanguageOrDefault.
        SDKLIB_LANGUAGE retLang = SDKLIB_LANGUAGE.EN; // default ....
        if (SdkLoginInitializer.appContext != null) {
            try {
                SharedPreferences sharedPreferences = SdkLoginInitializer.appContext.getSharedPreferences("attsdk_default", Context.MODE_PRIVATE);
                String respLang = sharedPreferences.getString("sdkliblanguage", null);

                if (!TextUtils.isEmpty(respLang) && SDKLIB_LANGUAGE.SP.name().equalsIgnoreCase(respLang)) {
                    retLang = SDKLIB_LANGUAGE.SP;
                } else if (TextUtils.isEmpty(respLang)) {
                    String deviceLanguage = SystemUtil.getDeviceLanguage();
                    if (!TextUtils.isEmpty(deviceLanguage) && deviceLanguage.equalsIgnoreCase("es")) {
                        retLang = SDKLIB_LANGUAGE.SP;
                    }
                }
            } catch (Exception ex) {
                // none
            }
        }
        return retLang;
    }

    /**
     * @param jwt_encoded
     * @return
     */
    public static JSONObject decodeJwtPayload(final String jwt_encoded) {
        // Returns the claims from a JWT's middle segment: the text is split on dots, the second
        // part is base64url-decoded and parsed as JSON. Null input, fewer than two segments, bad
        // base64 or non-object JSON all return an empty object, so callers can use optString
        // without null checks.
        JSONObject payloadJSON = new JSONObject();
        try {
            final String[] split = jwt_encoded.split("\\.");
            byte[] payload = Base64.decode(split[1], Base64.URL_SAFE);
            final String newPayload = new String(payload, StandardCharsets.UTF_8);
            payloadJSON = new JSONObject(newPayload);
        } catch (Exception e) {
            // Do nothing
        }
        return payloadJSON;
    }

    /**
     * Builds a 10-character string from the 62 letters and digits, each drawn with SecureRandom,
     * giving about 59.5 bits of randomness.
     */
    public static String generateShortRandomString() {
        char[] chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new SecureRandom();

        for (int i = 0; i < 10; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }

        return sb.toString();
    }

    /**
     * Works like generateShortRandomString but with 32 characters, about 190 bits; buildSdkError
     * uses it when no transaction id is set.
     */
    public static String generateRandomString() {
        char[] chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new SecureRandom();

        for (int i = 0; i < 32; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }

        return sb.toString();
    }

    /**
     * Returns the text before the first space after trimming, or the whole trimmed text when it
     * has no space. Example: " FB123 extra words" gives "FB123". Null text throws.
     */
    public static String getFirstWord(String text) {

        String[] words = text.trim().split(" ", 2);
        if (words == null || words.length == 0)
            return null;

        return words[0];
    }

    /**
     * @param accountId
     * @return
     */
    public static String findMatchingUserId(String accountId) {
        // Finds the stored user id that matches an account id, returning "" when nothing matches.
        // A substring test on the lowercased set text picks the path. If the account id is absent
        // from that text, only its part before the last "@" is tried, and only for ids with one of
        // the account domains. If it is present, an exact match ignoring case is tried first, then
        // a stored account id whose part before the "@" equals the given plain id.
        String localUserName ="";
        String storedUserIds;
        try {
            if (TextUtils.isEmpty(accountId)) {
                return localUserName;
            }
            final Set<String> userIDSet = getStoredUserIdSet();
            storedUserIds = "";
            if (userIDSet != null && userIDSet.size() > 0) {
                storedUserIds = userIDSet.toString().toLowerCase();
            }
            String testUserID = accountId.trim().toLowerCase();
            if (TextUtils.isEmpty(storedUserIds)) {
                return localUserName;
            }
            if (!storedUserIds.contains(testUserID)) {
                // Match the account id without its domain against the stored user ids
                if (isAttAccountEmail(testUserID)) {
                    String accID = testUserID.substring(0, testUserID.lastIndexOf("@"));
                    if (!TextUtils.isEmpty(accID) && storedUserIds.contains(accID)) {
                        for (String userID : userIDSet) {
                            if (!TextUtils.isEmpty(userID) && userID.equalsIgnoreCase(accID)) {
                                localUserName = userID;
                                break;
                            }
                        }
                    }
                }
                return localUserName;
            }
            // Match with userID exclusive of SLID.DUM
            for (String userID : userIDSet) {
                if (!TextUtils.isEmpty(userID) && userID.equalsIgnoreCase(testUserID)) {
                    localUserName = userID;
                    break;
                }
            }
            // Match with userID with or without SLID.DUM
            if (TextUtils.isEmpty(localUserName) && !isAttAccountEmail(testUserID)) {
                for (String userID : userIDSet) {
                    if (!TextUtils.isEmpty(userID)) {
                        String lowerUserID = userID.toLowerCase();
                        // Check if it is an account id with a known domain
                        if (isAttAccountEmail(lowerUserID)) {
                            // Check if it matches with the part of the account id before the domain.
                            String accID = lowerUserID.substring(0, lowerUserID.lastIndexOf("@"));
                            if (!TextUtils.isEmpty(accID) && accID.equalsIgnoreCase(testUserID)) {
                                localUserName = userID;
                                // An account id with slid.dum is taken at once, others may be replaced by a later match
                                if (lowerUserID.contains("@slid.dum")) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // None
        }
        return localUserName;
    }

    /**
     * Sends the host app a bean carrying "status:cancel" with didGoBack set; deliverResponse posts
     * the finish event first.
     */
    public static void sendCancelEvent() {
        final SDKDeliveryBean sdkDeliveryBean = new SDKDeliveryBean(true, "status:cancel");
        sdkDeliveryBean.setDidGoBack(true);
        deliverResponse(sdkDeliveryBean);
    }


    /**
     * @param userName
     * @return
     */
    public static userLogonInfo findLoggedInUser(String userName) {
        // Searches only the current client's remembered users from getLoggedInUsers, comparing ids
        // ignoring case, and returns null when there is no match. A null userName never matches.
        userLogonInfo aLogonInfo = null;
        ArrayList<userLogonInfo> loggedInUsers = getLoggedInUsers();
        for (Iterator<userLogonInfo> iterator = loggedInUsers.iterator(); iterator.hasNext(); ) {
            aLogonInfo = iterator.next();
            if (aLogonInfo.getUserid().equalsIgnoreCase(userName)) {
                return aLogonInfo;
            }
        }
        return null;
    }


    /**
     * Sets four cookies for the same domain and path in the WebView cookie store: a fixed
     * accessDomain value and three texts produced by the metrics provider. Each provider text is
     * followed by the same domain and path attributes.
     */
    public static void setAttCookies() {
        CookieManager mCookieManager;
        mCookieManager = android.webkit.CookieManager.getInstance();
        mCookieManager.setCookie(".portal.example", "accessDomain=native;domain=.portal.example;path=/");
        //added for SSAF metrics
        mCookieManager.setCookie(".portal.example",
                SSAFMetricsProvider.getInstance().addAdobe_mc() + ";domain=.portal.example;path=/");

        //Added for visitor cookies for SSAF
        mCookieManager.setCookie(".portal.example",
                SSAFMetricsProvider.getInstance().addVisitorCookie() + ";domain=.portal.example;path=/");

        //Added for AzureSSAF cookies
        mCookieManager.setCookie(".portal.example",
                SSAFMetricsProvider.getInstance().addAzureSSAFStackCookie() + ";domain=.portal.example;path=/");


    }

    /**
     * Converts pixels to density-independent pixels by dividing by the display density; adding 0.5
     * before truncation rounds half up. Example: 45 px at density 2.0 gives 22.5 + 0.5 = 23.
     */
    public static int pxToDp(Context context, float px) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    /**
     * Maps a MyError to an SDKError. The error text is parsed as JSON, and its "trid" field
     * becomes the transaction id. A text containing "ERROR-->" gives code 600. Otherwise, if the
     * first word of "error_description" contains "FB", that word becomes both the code and the
     * message key. Everything else, including parse failures, keeps code 500. The description is
     * the "error" field when it was reached.
     */
    public static SDKError buildSdkError(MyError pMyError) {
        String error_message;
        String error_code = "500";
        String error_description = "";
        try {
            if (pMyError.getErrorMsg() != null) {
                JSONObject jsonObj = new JSONObject(pMyError.getErrorMsg());
                VariableKeeper.trId = jsonObj.optString("trid", "");
                // getString throws when "error_description" is missing. That lands in the catch
                // with code 500 and an empty description, while the "trid" read just above is
                // kept.
                String error_msg = SystemUtil.getFirstWord(jsonObj.getString("error_description"));

                error_description = jsonObj.optString("error", "");

                if (!TextUtils.isEmpty(pMyError.getErrorMsg())
                        && pMyError.getErrorMsg().contains("ERROR-->")) {
                    error_message = ErrorTextProvider.getErrorMessage("600");
                    LogUtil.LogMe("SystemUtil" + "error_description: " + ErrorTextProvider.getErrorDescription("600") + " error_message: "
                            + ErrorTextProvider.getErrorMessage("600") + " error_code: 600");
                    error_code = "600"; //OAuth Error
                } else if (!TextUtils.isEmpty(error_msg) && error_msg.contains("FB")) {
                    error_message = ErrorTextProvider.getErrorMessage(error_msg);
                    error_code = error_msg; //Gateway Error
                } else {
                    error_message = ErrorTextProvider.getErrorMessage("500"); //Anything other than the OAuth and Gateway Errors
                }
            } else {
                error_message = ErrorTextProvider.getErrorMessage("500"); //Anything other than the OAuth and Gateway Errors
            }
        } catch (Exception err) {
            error_message = ErrorTextProvider.getErrorMessage("500"); //Anything other than the OAuth and Gateway Errors -- Exceptions
        }
        // A transaction id is always set after this call, either taken from the response or newly
        // generated.
        if(TextUtils.isEmpty(VariableKeeper.trId)){
            VariableKeeper.trId = SystemUtil.generateRandomString();
        }
        return new SDKError(error_code, error_message, error_description);
    }

    /**
     * @param pQueryParams
     * @param splitStr
     * @return
     */
    public static List parseQueryParams(String pQueryParams, String splitStr) {
        // Split the Query params and parse into the ResponseItemBean.
        // valid format into a key=value pair e.g. grant_code=<Auth
        // code>&state=<state value>
        if ("".equals(pQueryParams) || pQueryParams == null) {
            // Empty or null input returns an immutable empty list; every other path returns a new
            // mutable list.
            return Collections.emptyList();
        }
        // Takes the text after the first occurrence of splitStr, skipping one character, and
        // splits it into key=value pairs on "&". When splitStr is absent, indexOf gives -1 and the
        // whole string is parsed. Example: "cb?code=abc&state=xy" with "?" gives the beans (code,
        // abc) and (state, xy).
        int index = pQueryParams.indexOf(splitStr);
        String pParams = pQueryParams.substring(index + 1);

        if ("".equals(pParams) || pParams == null) {
            return Collections.emptyList();
        }
        List retList = new ArrayList();
        String keys = "";
        String values = "";
        if (pParams.contains("&")) {
            String[] infos = pParams.split("&");
            if (infos != null) {
                for (String info : infos) {
                    // Pieces without "=" are skipped, and a value keeps any further "="
                    // characters; for example, "a=b=c" gives key "a" and value "b=c".
                    if (!"".equals(info) && info != null) {
                        info = info.trim();
                        index = info.indexOf("=");
                        if (index != -1) {
                            keys = info.substring(0, index);
                            values = info.substring(index + 1);
                            LogUtil.LogMe("the key is:" + keys + ",the value is:" + values);
                            retList.add(new ResponseItemBean(keys, values));
                        }
                    }
                }
            } else {
                retList.add(new ResponseItemBean(
                        "error",
                        "no token come back from server")
                );
                return retList;
            }
        } else if (pParams.contains("=")) {
            index = pParams.indexOf("=");
            if (index == -1) {
                return retList;
            }
            keys = pParams.substring(0, index);
            values = pParams.substring(index + 1);
            LogUtil.LogMe("the key is:" + keys + ",the value is:" + values);
            retList.add(new ResponseItemBean(keys, values));
        } else {
            // Text with neither "&" nor "=" returns a single ("error", "no token come back from
            // server") item rather than an empty list.
            retList.add(new ResponseItemBean(
                    "error",
                    "no token come back from server")
            );
            return retList;
        }
        return retList;
    }

    /**
     * Call to safely dismiss a dialog
     *
     * @param activity
     * @param dialog
     */
    public static void dismissDialogSafely(final Activity activity, final Dialog dialog) {
        // The dialog is dismissed only while the activity is not destroyed; otherwise, or on any
        // exception, the call does nothing.
        try {
            if (activity != null && !activity.isDestroyed() && dialog != null) {
                dialog.dismiss();
            }
        } catch (final Exception e) {
            //supressed
        }
    }

    /**
     * Posts FinishBaseActivityEvent before calling the host's OnResponse, so the event always goes
     * out before the host sees the result. With no registered responder or a null bean nothing is
     * posted. Exceptions from either step are swallowed.
     */
    public static void deliverResponse(final SDKDeliveryBean sdkDeliveryBean) {
        if (VariableKeeper.sdkTokenResponser != null && sdkDeliveryBean != null) {
            try {
                postFinishActivityEvent();
                VariableKeeper.sdkTokenResponser.OnResponse(sdkDeliveryBean);
            } catch (Exception err) {
                    // suppressed
            }
        }
    }

    /**
     * @param baseRequest
     */
    public static void addTrIdToRequest(BaseRequest baseRequest) {
        // Attaches the current transaction id as "trID" to the request's extra POST data and then
        // clears it, so each id goes out with one request only. buildSdkError generates a new one
        // when it finds the field empty.
        final HashMap<String, String> trParam = new HashMap<>();
        trParam.put("trID", VariableKeeper.trId);

        baseRequest.buildExtraHttpPostDataParameters(trParam);

        VariableKeeper.trId = "";
    }

    /**
     * Takes the headers from shapeSecurity and adds OS version and SDK version entries to that
     * same map. Returns null when shapeSecurity is null or getHeaders throws. If adding an entry
     * fails, the map is returned without the entries not yet added.
     */
    public static Map<String, String> buildShapeHeaders(ShapeSecurity shapeSecurity) {
        Map<String, String> shapeHeaders = null;
        if (shapeSecurity != null) {
            try {
                shapeHeaders = shapeSecurity.getHeaders();
                shapeHeaders.put("X-DhPEeLG1-os_version", DeviceMetadataUtil.getOsVersion());
                shapeHeaders.put("X-DhPEeLG1-sdk_version", "1.0.086");
            } catch (Exception exv) {
                LogUtil.LogMe("SystemUtil - Failed generating Shape Headers");
            }
        }
        return shapeHeaders;
    }

    /**
     * Posts a FinishBaseActivityEvent on the default EventBus; deliverResponse sends one before
     * each response.
     */
    public static void postFinishActivityEvent() {
        EventBus.getDefault().post(new FinishBaseActivityEvent());
    }

    /**
     * Maps the SDK language from getSdkLanguageSetting to the common library's language: SP gives
     * SP, and everything else gives EN.
     */
    public static CCLanguage getCcLanguage() {
        CCLanguage ccLanguage = CCLanguage.EN;
        SDKLIB_LANGUAGE currentLanguage = SystemUtil.getSdkLanguageSetting();
        if (currentLanguage == SDKLIB_LANGUAGE.SP) {
            ccLanguage = CCLanguage.SP;
        }
        return ccLanguage;
    }

    /**
     * @param userName
     * @return
     */
    public static boolean isAttAccountEmail(final String userName) {
        // Checks, ignoring case and surrounding spaces, whether the name contains any of the
        // listed account domains; the "@dtv" test already covers "@dtv.dum". A null name throws.
        String localuserName = userName.trim().toLowerCase();
        return localuserName.contains("@slid.dum")
                || localuserName.contains("@dtv")
                || localuserName.contains("@dtv.dum")
                || localuserName.contains("@myaccount.legacy.example")
                || localuserName.contains("@staffmail.example");
    }

    /**
     * Delivers a failure to the host app. An empty code becomes 500 with its standard message, and
     * the description is looked up in ErrorTextProvider for the code. The code is parsed as a
     * number for SDKError, so "201.9" becomes 201.9, and callers must pass numeric text.
     */
    public static void sendErrorResponse(String pErrorCode, String pErrorMessage) {
        String pErrorDescription = "";
        if (TextUtils.isEmpty(pErrorCode)) {
            pErrorCode = "500";
            pErrorMessage = ErrorTextProvider.getErrorMessage("500");
        }
        pErrorDescription = ErrorTextProvider.getErrorDescription(pErrorCode);
        final SDKDeliveryBean sdkDeliveryBean = new SDKDeliveryBean(true, null,
                new SDKError(Double.parseDouble(pErrorCode), pErrorMessage, pErrorDescription));
        SystemUtil.deliverResponse(sdkDeliveryBean);
        LogUtil.LogMe("SystemUtil" + "error_description: " + pErrorDescription + " error_message: "
                + pErrorMessage + " error_code: " + pErrorCode);
    }

    /*
     * The origination point, or the default one.
     */
    public static String getOriginationPoint() {
        // Returns VariableKeeper.originationPoint when it is non-empty, otherwise "halocsdk".
        String originationPoint = "halocsdk";
        return (!TextUtils.isEmpty(VariableKeeper.originationPoint)) ? VariableKeeper.originationPoint : originationPoint;
    }
}
