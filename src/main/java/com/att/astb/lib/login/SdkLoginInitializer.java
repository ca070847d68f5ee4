/*
 * Initializes the login SDK in one constructor run. It builds the shared OAuthContext, stores the
 * config and authentication methods in static fields, and switches app resources to the first
 * system locale. It then reads branding and login-screen flags from the bundled asset
 * haloCSdkBuildIn.xml into VariableKeeper, settles a device identifier, and starts a background
 * JWT key fetch. The identifier is taken from SharedPreferences, else from a same-signature
 * com.att. app's content provider, else from ANDROID_ID; the latter two are saved back. appContext
 * is read throughout but never assigned here, so it must be set before construction.
 */
package com.att.astb.lib.login;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;

import com.att.astb.lib.constants.AuthenticationMethod;
import com.att.astb.lib.constants.SDKLIB_LANGUAGE;
import com.att.astb.lib.jwt.JwtKeyUtils;
import com.att.astb.lib.jwt.JwtTaskRunnable;
import com.att.astb.lib.util.ConsumerSdkConfig;
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.SystemUtil;
import com.att.astb.lib.util.VariableKeeper;
import com.att.halox.common.oauth.OAuthContext;
import com.att.halox.common.utils.HaloXCommonPlatform;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParser;

/**
 * @methodName:SdkLoginInitializer(ConsumerSdkConfig config)
 * @description:It is a constructor with input params, ConsumerSdkConfig object
 * @param:config as ConsumerSdkConfig object
 ***/
public final class SdkLoginInitializer {
    /**
     * Replaced with a new empty set on every construction, so entries from an earlier
     * initialization do not carry over.
     */
    public static HashSet registeredItems;
    public static ConsumerSdkConfig sdkConfig;
    /**
     * Never null after construction, because it falls back to an empty set when the config gives
     * none.
     */
    public static Set<AuthenticationMethod> authenticationMethods;
    /**
     * Read by this class and by HaloConfigProvider, and dereferenced by the locale step without a
     * null check, so callers set it before constructing the initializer.
     */
    public static Context appContext;
    /**
     * Recreated on each construction, overwriting any earlier context.
     */
    public static OAuthContext oAuthContext;

    public SdkLoginInitializer(ConsumerSdkConfig config) {
        // The provider passed here answers the platform's config queries from appContext and
        // VariableKeeper, so both should already hold their values.
        oAuthContext = HaloXCommonPlatform.getOAuthContextInstance(new HaloConfigProvider());

        sdkConfig = config;

        if (config.getAuthenticationMethod() != null) {
            authenticationMethods = config.getAuthenticationMethod();
        } else {
            authenticationMethods = new HashSet<>();
        }

        registeredItems = new HashSet<>();

        // apply the system locale to the app resources
        Context localeContext = appContext;
        // Takes the first entry of the system locale list, which is the device's preferred
        // language, rather than the locale the app's resources currently use.
        Locale locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        Resources resource = localeContext.getResources();
        DisplayMetrics dm = resource.getDisplayMetrics();
        Configuration conf = resource.getConfiguration();

        // Setting conf.locale and calling updateConfiguration changes the app's Resources in
        // place, so later string lookups through appContext use this locale.
        conf.locale = locale;
        resource.updateConfiguration(conf, dm);

        InputStream iBuildInputSdkStream = null;
        try {

            // load the build in values for branding
            Context mcontext = appContext;
            AssetManager mmgr;

            // With no context there is nothing to read, and every VariableKeeper flag keeps its
            // earlier value.
            if (mcontext == null) {
                iBuildInputSdkStream = null;
            } else {
                mmgr = mcontext.getAssets();
                try {
                    // A missing asset throws IOException; it is logged and the stream stays null,
                    // which skips parsing below.
                    iBuildInputSdkStream = mmgr.open("haloCSdkBuildIn.xml");
                } catch (IOException e) {
                    LogUtil.LogMe(e.getMessage());
                    iBuildInputSdkStream = null;
                }
            }
            // Read once before the loop; only the LoginHeaderTitle branch depends on it.
            SDKLIB_LANGUAGE sdklibLanguage = SystemUtil.getSdkLanguageSetting();
            if (iBuildInputSdkStream != null) {
                String sTagName;

                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(iBuildInputSdkStream, VariableKeeper.charset);
                int eventType = parser.getEventType();

                // Overwritten for each LoginHeaderTitle tag, so when several such tags appear the
                // last one decides.
                String titleValue = "";
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // Only START_TAG events are handled; text, end tags and unrecognised tag names
                    // fall through to next().
                    if (eventType == XmlPullParser.START_TAG) {
                        int attCount = parser.getAttributeCount();
                        sTagName = parser.getName();
                        if (sTagName.equalsIgnoreCase("LoginHeaderTitle")) {
                            titleValue = parser.getAttributeValue("", "title");
                            String titleValue_sp = parser.getAttributeValue("", "title_sp");
                            // Spanish settings prefer title_sp. For example, title="Foo" and
                            // title_sp="Bar" under SP give loginTitle "Bar" and loginLabel "en
                            // Bar", while an empty title_sp falls back to "Foo" and "to Foo", as
                            // every other language does.
                            if (sdklibLanguage == SDKLIB_LANGUAGE.SP || sdklibLanguage == SDKLIB_LANGUAGE.SP_US) {
                                if (!(TextUtils.isEmpty(titleValue_sp))) {
                                    VariableKeeper.loginTitle = titleValue_sp;
                                    VariableKeeper.loginLabel = "en " + titleValue_sp;
                                } else {
                                    VariableKeeper.loginTitle = titleValue;
                                    VariableKeeper.loginLabel = "to " + titleValue;
                                }
                            } else {
                                VariableKeeper.loginTitle = titleValue;
                                VariableKeeper.loginLabel = "to " + titleValue;
                            }
                        } else if (sTagName.equalsIgnoreCase("LoginScreenBackKey")) {
                            for (int i = 0; i < attCount; i++) {
                                String attributeName = parser.getAttributeName(i);
                                String attributeValue = parser.getAttributeValue(i);
                                if (attributeName.equalsIgnoreCase("display")) {
                                    // The test is a case-insensitive substring match on TRUE, so
                                    // "true" or "True" enables the flag and "false" or "yes"
                                    // disables it.
                                    VariableKeeper.isBackKeyEnabledOnLoginPage = attributeValue.toUpperCase().contains("TRUE");
                                    break;
                                }
                            }
                        } else if (sTagName.equalsIgnoreCase("SavedUserDetails")) {
                            for (int i = 0; i < attCount; i++) {
                                String attributeName = parser.getAttributeName(i);
                                String attributeValue = parser.getAttributeValue(i);
                                if (attributeName.equalsIgnoreCase("displayBackKey")) {
                                    VariableKeeper.isBackKeyEnabledOnSavedPage = attributeValue.toUpperCase().contains("TRUE");
                                    break;
                                }
                            }
                        }  else if (sTagName.equalsIgnoreCase("LoginRegisterKey")) {
                            for (int i = 0; i < attCount; i++) {
                                String attributeName = parser.getAttributeName(i);
                                String attributeValue = parser.getAttributeValue(i);
                                if (attributeName.equalsIgnoreCase("display")) {
                                    VariableKeeper.isRegistrationLinkEnabled = attributeValue.toUpperCase().contains("TRUE");
                                }
                            }
                        } else if (sTagName.equalsIgnoreCase("LoginForgotPasswordKey")) {
                            for (int i = 0; i < attCount; i++) {
                                String attributeName = parser.getAttributeName(i);
                                String attributeValue = parser.getAttributeValue(i);
                                if (attributeName.equalsIgnoreCase("display")) {
                                    VariableKeeper.isForgotPasswordLinkEnabled = attributeValue.toUpperCase().contains("TRUE");
                                }
                            }
                        } else if (sTagName.equalsIgnoreCase("LoginForgotUserIDKey")) {
                            for (int i = 0; i < attCount; i++) {
                                String attributeName = parser.getAttributeName(i);
                                String attributeValue = parser.getAttributeValue(i);
                                if (attributeName.equalsIgnoreCase("display")) {
                                    VariableKeeper.isForgotUserIdLinkEnabled = attributeValue.toUpperCase().contains("TRUE");
                                }
                            }
                        }else if (sTagName.equalsIgnoreCase("kmsi")) {
                            // One kmsi tag carries three independent flags; each attribute that is
                            // present sets its own flag, and an absent one leaves the earlier
                            // VariableKeeper value untouched.
                            for (int i = 0; i < attCount; i++) {
                                String attributeName = parser.getAttributeName(i);
                                String attributeValue = parser.getAttributeValue(i);
                                if (attributeName.equalsIgnoreCase("display")) {
                                    VariableKeeper.isShowSavePasswordEnabled = attributeValue.toUpperCase().contains("TRUE");
                                }
                                if (attributeName.equalsIgnoreCase("checked")) {
                                    VariableKeeper.isSavePasswordCheckedAsDefault = attributeValue.toUpperCase().contains("TRUE");
                                }
                                if (attributeName.equalsIgnoreCase("modal")) {
                                    VariableKeeper.isSavePasswordModalEnabled = attributeValue.toUpperCase().contains("TRUE");
                                }
                            }
                        }else if (sTagName.equalsIgnoreCase("LoginScreenErrorDialog")) {
                            for (int i = 0; i < attCount; i++) {
                                String attributeName = parser.getAttributeName(i);
                                String attributeValue = parser.getAttributeValue(i);
                                if (attributeName.equalsIgnoreCase("display")) {
                                    VariableKeeper.showErrorDialog = attributeValue.toUpperCase().contains("TRUE");
                                }
                            }
                        }


                    }
                    // Advances to the next parse event; the loop ends at END_DOCUMENT.
                    eventType = parser.next();
                }
            }
        } catch (Exception e) {
            // nothing needs to done here
        } finally {
            // Runs on both success and failure so the asset stream is closed either way; an error
            // while closing is ignored.
            try {
                if (iBuildInputSdkStream != null)
                    iBuildInputSdkStream.close();
            } catch (Exception e) {
                // nothing needs to done here
            }
        }

        String deviceIdentifierFromSharedPref;
        String deviceIdentifierFromCP;
        String message;

        Log.d("DI_CHECK","check if device identifier available in SharedPref");

        Context context = SdkLoginInitializer.appContext;
        try {
            // A missing key yields the empty default. A null context or any exception also gives
            // an empty string, so all three cases lead to the provider lookup below.
            deviceIdentifierFromSharedPref = context != null ? context.getSharedPreferences("attsdk_default", Context.MODE_PRIVATE).getString("haloCDeviceIdentifier", "") : "";
        } catch (Exception exception) {
            deviceIdentifierFromSharedPref = "";
        }

        // Only an empty stored value triggers the provider scan; a stored identifier is kept as it
        // is and nothing is rewritten.
        if (deviceIdentifierFromSharedPref == null || deviceIdentifierFromSharedPref.isEmpty()) {

            Log.d("DI_CHECK","Device identifier is NOT available in SharedPref. Check and retrieve device identifier from Content Provider");
            Log.d("DI_CHECK", "starting retrieveDeviceIdentifierFromContentProvider method");

            if (appContext != null) {

                Log.d("DI_CHECK","Get content providers");

                ArrayList<String> dynamicList;
                ArrayList<String> permissionList;
                List<ApplicationInfo> packages;


                dynamicList = new ArrayList<>();
                // Every installed app is listed; the loop keeps only those whose package name
                // starts with com.att.
                packages = appContext.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

                if (packages != null) {
                    for (int i = 0; i < packages.size(); i++) {
                        ApplicationInfo packageInfo = packages.get(i);
                        // The prefix test is case-sensitive, while the own-package test below
                        // ignores case; the app's own package is left out so it does not query
                        // itself.
                        if (packageInfo.packageName.startsWith("com.att.")) {
                            String packageName = packageInfo.packageName;
                            boolean myPackage = false;

                            if (!TextUtils.isEmpty(packageName)
                                    && !TextUtils.isEmpty(appContext.getPackageName())) {
                                if (appContext.getPackageName().equalsIgnoreCase(packageName)) {
                                    myPackage = true;
                                }
                            }

                            if (!myPackage) {
                                dynamicList.add(packageInfo.packageName);
                            }
                        }
                    }

                }

                // permissionList stays null when no other com.att. package was found, which sends
                // control to the else branch that sets an empty identifier.
                if (dynamicList.size() > 0) {
                    permissionList = new ArrayList<>();

                    for (int i = 0; i < dynamicList.size(); i++) {
                        // Each package name becomes a provider authority, e.g. com.att.x becomes
                        // com.att.x.HaloContentProvider.
                        permissionList.add(String.format("%s%s", dynamicList.get(i), ".HaloContentProvider"));
                    }

                } else {
                    permissionList = null;
                }

                if (permissionList != null && permissionList.size() > 0) {

                    String providerAuthorities;
                    deviceIdentifierFromCP = null;

                    // Providers are tried in the order the package list returned them, and the
                    // first non-empty identifier ends the scan through the break.
                    for (int i = 0; i < permissionList.size(); i++) {

                        providerAuthorities = permissionList.get(i);
                        Log.d("DI_CHECK","checking the provider : "+providerAuthorities);

                        // Reset on each pass so the value checked after the try reflects only the
                        // current provider.
                        deviceIdentifierFromCP = null;

                        try {
                            // Authorities that do not resolve, or whose provider is not signed
                            // like this app, are skipped without a query.
                            if (providerAuthorities != null && !TextUtils.isEmpty(providerAuthorities)
                                    && isProviderSignedLikeThisApp(providerAuthorities)) {
                                Cursor cursor = null;
                                Log.d("DI_CHECK","Reading from provider : "+providerAuthorities);
                                // The key name is passed as a selection argument with no selection
                                // string, and the value is read from column
                                // CURSOR_ROW_DEVICEIDENTIFIER of the first row.
                                cursor = appContext.getContentResolver()
                                        .query(
                                                Uri.parse("content://" + providerAuthorities),
                                                null, null, new String[]{"haloCDeviceIdentifier"},
                                                null);
                                Log.d("DI_CHECK","cursor from query: "+cursor);

                                if (cursor != null && cursor.moveToFirst()) {
                                    String reqColumn = "CURSOR_ROW_DEVICEIDENTIFIER";
                                    if(!TextUtils.isEmpty(reqColumn))
                                    {
                                        int index = cursor.getColumnIndex(reqColumn);
                                        deviceIdentifierFromCP = cursor.getString(index);
                                    }
                                    cursor.close();
                                }
                            }
                        } catch (Exception e) {
                            // A failing provider is only logged, and the scan moves on to the next
                            // authority.
                            Log.d("DI_CHECK", "Trying to query for string from " + appContext.getPackageName() + " Got excpetion" + e.getMessage());
                        }
                        Log.d("DI_CHECK","Device Identifier from cursor : "+deviceIdentifierFromCP);
                        if (deviceIdentifierFromCP == null || deviceIdentifierFromCP.isEmpty()) {
                            Log.d("DI_CHECK", "deviceIdentifier is not found for provider : " + providerAuthorities);
                        } else {
                            Log.d("DI_CHECK", "deviceIdentifier - " + deviceIdentifierFromCP + " , is found for provider : " + providerAuthorities);
                            break;
                        }
                    }

                } else {
                    deviceIdentifierFromCP = "";
                    Log.d("DI_CHECK","No other ATT Providers");
                }
            }else{
                deviceIdentifierFromCP = "";
            }

        // Here the value is null if the scanned providers all gave nothing, or empty if none were
        // scanned; both cases take the fallback below.
        Log.d("DI_CHECK","device identifier from content provider is: "+deviceIdentifierFromCP);

            if(deviceIdentifierFromCP == null || deviceIdentifierFromCP.isEmpty())
            {
                // Falls back to Settings.Secure.ANDROID_ID and stores it under the same preference
                // key, so the next construction finds it in the first step and skips the scan.
                deviceIdentifierFromCP = Settings.Secure.getString(appContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                Context deviceContext = appContext;
                if (deviceContext != null) {
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, without waiting.
                    deviceContext.getSharedPreferences("attsdk_default", Context.MODE_PRIVATE).edit().putString("haloCDeviceIdentifier", deviceIdentifierFromCP).apply();
                }

                message = "content provider is not returning device identifier, Generated new one and saved in SharedPref - "+Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            }else{
                Context contextSP = appContext;
                if (contextSP != null) {
                    // An identifier found in another app's provider is copied into this app's
                    // preferences so later runs read it from there.
                    contextSP.getSharedPreferences("attsdk_default", Context.MODE_PRIVATE).edit().putString("haloCDeviceIdentifier", deviceIdentifierFromCP).apply();
                }

                message = "device identifier from content provider is saved to SharedPref";
            }

        } else {
            message = "Device identifier is available in SharedPref - "+deviceIdentifierFromSharedPref;
        }

        Log.d("DI_CHECK",message);

        // Runs last, after the identifier has been settled and stored.
        fetchJwtKeyToOAuthContextTrigger(appContext);
    }

    /**
     * Returns true only when the authority resolves to an installed provider whose package has the
     * same signing certificates as this app; an authority that does not resolve gives false.
     */
    private static boolean isProviderSignedLikeThisApp(String authority) {
        PackageManager pm = appContext.getPackageManager();
        ProviderInfo providerInfo = pm.resolveContentProvider(authority, 0);
        return providerInfo != null
                && pm.checkSignatures(appContext.getPackageName(), providerInfo.packageName) == PackageManager.SIGNATURE_MATCH;
    }

    private void fetchJwtKeyToOAuthContextTrigger(Context launcherContext) {
        // A new single-thread executor is made on each call, so the JWT task runs off the calling
        // thread and the constructor returns without waiting for it.
        Executor executor = Executors.newSingleThreadExecutor();
        new Handler(Looper.getMainLooper());
        try {
            // Only failures to submit the task are caught here; exceptions thrown inside the task
            // occur on the executor's thread.
            executor.execute(new JwtTaskRunnable(0, launcherContext));
        } catch (Exception e) {
            LogUtil.LogMe(JwtKeyUtils.LOG_PREFIX + e.getMessage());
        }
    }
}
