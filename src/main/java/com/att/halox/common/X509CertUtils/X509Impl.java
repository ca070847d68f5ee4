/*
 * Supplies a client certificate from the Android KeyChain for HTTPS connections and keeps related
 * data in SharedPreferences. setForConnection builds an SSLContext whose key manager is an
 * X509Impl for the given alias; when that alias has no chain or key, it clears the saved alias and
 * opens the system certificate chooser. The chooser's answer returns through CertAliasCallback to
 * handleCertAliasSelected, which checks the leaf certificate's subject and expiry, saves the alias
 * and expiry, and passes the chain to readCertInfo. readCertInfo takes a user id from the subject
 * name and a server name from the subject alternative names and stores both encrypted.
 */
package com.att.halox.common.X509CertUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.security.KeyChainException;
import android.util.Base64;

import com.att.halox.common.rsa.HaloXSecurityAgent;
import com.att.halox.common.utils.LogUtils;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509KeyManager;

/**
 * X509KeyManager provides a way to specify the key information in the Android
 * KeyChain to be used by the key manager.
 */
public class X509Impl implements X509KeyManager {

    private static final String TAG = "X509Impl";
    /**
     * One alias with its chain and key; the key-manager methods below answer only for this alias.
     */
    private final PrivateKey privateKey;
    private final X509Certificate[] certChain;
    private final String alias;
    /**
     * Preference file and keys holding the chosen alias and its expiry, all written by
     * saveCertAlias.
     */
    private static final String SELECTED_CERT_PREF = "selected_cert_pref";
    /**
     * SaveStringPreferences writes to this file as Base64 of encrypted text, while
     * SaveStringUserPreferences writes plain encrypted text to the user file below.
     */
    public static final String CSO_MOBILE_KEY_PREF = "CSO_MOBILE_KEY_PREF";
    public static final String CSO_MOBILE_KEY_USER_PREF = "CSO_MOBILE_KEY_USER_PREF";
    private static final String SELECTED_CERT_ALIAS = "selected_cert_alias";                     // Alias of the selected cert
    private static final String SELECTED_CERT_EXPIRY = "selected_cert_expiry";                   // Cert Expiry time
    /**
     * The TLS protocol name is read from this file, which also holds remote error configuration;
     * see getAlgorithmFromSP.
     */
    private static final String ERRORCODES_SP_FILE_NAME = "HaloXRemoteConfigErrors";
    private static final String SSL_CONTEXT_ALGO = "ssl_protocol";                              // SSL protocol, defaults to TLSv1.2
    public static final String USER_ID = "userId";
    public static final String SERVER = "server";
    public static final String SAVED_USER_ID = "saved_user_id";
    /**
     * Static, so every SaveStringPreferences call overwrites the same array, leaving only the
     * bytes of the last value saved.
     */
    private static byte[] byteArray;

    public X509Impl(String alias, X509Certificate[] certChain, PrivateKey privateKey) {
        this.alias = alias;
        this.certChain = certChain;
        this.privateKey = privateKey;
    }

    /**
     * Encrypts value with HaloXSecurityAgent, Base64-encodes the UTF-8 bytes of the result and
     * stores it under key; apply() persists asynchronously. Runs on the caller's thread, unlike
     * SaveStringUserPreferences.
     */
    public static void SaveStringPreferences(Context mContext, String key, String value) {
        SharedPreferences CSOMobilePreferences =
                mContext.getSharedPreferences(CSO_MOBILE_KEY_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor mChangeRequestEditor = CSOMobilePreferences.edit();
        byteArray = HaloXSecurityAgent.getHaloXRSAInstance(mContext).encrypt(value, mContext).getBytes(StandardCharsets.UTF_8);
        String base64String = Base64.encodeToString(byteArray, Base64.DEFAULT);
        mChangeRequestEditor.putString(key, base64String);
        mChangeRequestEditor.apply();
    }

    /**
     * Same encryption but on a new background thread that is started and not joined, so the value
     * may not be stored yet when this returns. Stores the encrypted text without Base64, and an
     * empty string when encryption returns null.
     */
    public static void SaveStringUserPreferences(final Context mContext, final String key, final String value) {
        new Thread(() -> {
            SharedPreferences CSOMobilePreferences =
                    mContext.getSharedPreferences(CSO_MOBILE_KEY_USER_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor mChangeRequestEditor = CSOMobilePreferences.edit();
            String encryptedValue = HaloXSecurityAgent.getHaloXRSAInstance(mContext).encrypt(value, mContext);
            mChangeRequestEditor.putString(key, encryptedValue != null ? encryptedValue : "");
            mChangeRequestEditor.apply();
        }).start();
    }

    /**
     * Entry point used by CertAliasCallback once the system chooser returns.
     */
    public static void onCertAliasSelected(WebServiceTask.ExceptionHandler exceptionHandler,
                                           Activity activity, String alias) {
        handleCertAliasSelected(exceptionHandler, activity, alias);
    }

    /**
     * Builds a key manager from the certificate chain and private key stored
     * under the given alias in the device key chain.
     * @param context activity context
     * @param alias The alias of the selected certificate
     * @return the key manager, or null if the chain or the key is missing
     * @throws CertificateException
     */

    public static X509Impl fromAlias(final Activity context, final String alias) throws CertificateException {

        // KeyChain lookups block until the system key store answers; interruption and key-store
        // errors are rethrown as CertificateException.
        final X509Certificate[] chain;
        final PrivateKey privateKey;
        try {
            LogUtils.i(TAG, "Accessing Cert Chain in X509Impl");
            chain= KeyChain.getCertificateChain(context, alias);
            LogUtils.i(TAG,"Cert Chain : "+chain);
            privateKey = KeyChain.getPrivateKey(context, alias);
            LogUtils.i(TAG,"Cert Chain : "+privateKey);
        } catch (KeyChainException | InterruptedException e) {
            throw new CertificateException(e);
        }
        // A null from either lookup means the alias no longer maps to a usable pair;
        // setForConnection takes a null return as the signal to prompt the user.
        if (chain == null || privateKey == null) {
            return null;
        }
        return new X509Impl(alias, chain, privateKey);
    }

    /**
     * Get the algorithm version from the sharedpreferences or the default one
     */
    private static String getAlgorithmFromSP(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ERRORCODES_SP_FILE_NAME, Context.MODE_PRIVATE);
        String algorithm = preferences.getString(SSL_CONTEXT_ALGO, "");
        // An empty stored value, also the default when the key is absent, falls back to TLSv1.2.
        if(null==algorithm || algorithm.isEmpty()) {
            return "TLSv1.2";
        }
        return algorithm;
    }

    /**
     * Extracts a user id from a comma-separated distinguished name. When any part contains CN, the
     * first part is split on '=' and its second piece is returned, so CN=jdoe,OU=Users gives jdoe.
     * If no part contains CN the result is null; a null input, or any input whose parsing throws,
     * is returned unchanged.
     */
    private static String getUserId(String tempValue) {
        if(tempValue!=null){
            try {
                String[] mValues = tempValue.split(",");
                if(mValues!=null && mValues.length>0){
                    String userId = null;
                    for (String mvalue : mValues){
                        if(mvalue.contains("CN")){
                            userId = mValues[0];
                            break;
                        }
                    }
                    if(userId != null  && userId.contains("=")){
                        String[] cnValues = userId.split("=");
                        if(cnValues!=null && cnValues.length>0){
                            userId = cnValues[1];
                        }
                    }
                    return userId;
                } else {
                    return tempValue;
                }
            } catch (PatternSyntaxException e) {
                LogUtils.i(TAG, "getUserId : PatternSyntaxException : " + e.toString());
            } catch (Exception e) {
                LogUtils.i(TAG, "getUserId : Exception : " + e.toString());
            }

        }
        return tempValue;
    }

    /**
     * Callback method called when a cert/key pair is selected on the device
     *
     * @param activity --- The activity
     * @param alias --- The alias of the selected certificate
     */
    private static void handleCertAliasSelected(final WebServiceTask.ExceptionHandler exceptionHandler,
                                                Activity activity, String alias) {
        X509Certificate[] chain = null;
        LogUtils.i(TAG, "===>Key alias is: " + alias);
        // KeyChain passes a null alias when no certificate was chosen. This path and an expired
        // certificate report through exceptionHandler.
        if (null == alias) {
            LogUtils.i(TAG, "New Alias is null");
            final CertificateException exception = new CertificateException("User denied certificate selection");
            exceptionHandler.onFailure(exception);
            return;
        }
        try {
            /*
             * Get the chain information and store the selected alias.
             * The certificate chain is ordered with the specified
             * cert at the beginning.
             */
            chain = KeyChain.getCertificateChain(activity, alias);
            final PrivateKey privateKey = KeyChain.getPrivateKey(activity, alias);
            if (chain != null && chain.length > 0) {
                final X509Certificate crt = chain[0];
                String subjectDN = crt.getSubjectX500Principal().getName();
                // Only a leaf certificate whose subject contains the expected marker is accepted;
                // any other choice is just logged, with nothing saved and no failure reported.
                if (subjectDN != null && subjectDN.contains("ATTSSO")) {

                    LogUtils.i(TAG, "User has selected the right certificate.");
                    Date expiryDate = crt.getNotAfter();
                    long expiryTime = expiryDate.getTime();
                    LogUtils.i(TAG, "User has selected the right certificate : expiryDate : " + expiryDate + ", timestamp : " + expiryTime);
                    long currentTime = System.currentTimeMillis();
                    LogUtils.i(TAG, "Key Chain is accessible : currentTime : " + currentTime);
                    // Compared in epoch milliseconds. An expired certificate clears the saved
                    // alias to an empty string with expiry 0 before failing, so the stale alias is
                    // not reused.
                    if (expiryTime < currentTime) {
                        saveCertAlias(activity, "", 0);
                        final String errorMsg = "Your certificate is expired, please launch MobileIron and reinstall the certificate to access mobile key.";
                        Message msg = new Message();
                        msg.obj = errorMsg;
                        msg.arg1 = 101;
                        exceptionHandler.onFailure(new CertificateException(errorMsg));
                        return;
                    }
                    // Alias and expiry are stored before the chain is parsed, so they are kept
                    // even when readCertInfo finds no user data.
                    saveCertAlias(activity, alias, expiryTime);
                    readCertInfo(chain, activity);
                } else {
                    LogUtils.e(TAG, "Wrong cert was selected");
                }
            }
        } catch (InterruptedException ie) {
            LogUtils.e(TAG, "Caught InterruptedException while getting CertAlias  : " + ie.toString());
        } catch (KeyChainException kce) {
            LogUtils.e(TAG, "Caught KeyChainException while getting CertAlias   : " + kce.toString());
        } catch (Exception e) {
            LogUtils.e(TAG, "Caught Exception while getting CertAlias  : " + e.toString());
        }
    }

    /**
     * Retrieve the user certificate using alias
     *
     * @param activity --- The activity
     * @param exceptionHandler --- callback on failure
     */
    private static void promptUserForCert(Activity activity, final WebServiceTask.ExceptionHandler exceptionHandler) {

        final KeyChainAliasCallback callback = new CertAliasCallback(activity, exceptionHandler);

        // Returns at once; the chosen alias, or null when the user declines, arrives later in
        // CertAliasCallback.alias, which routes to handleCertAliasSelected.
        KeyChain.choosePrivateKeyAlias(activity, callback, new String[0], null, null, -1, null);
    }

    /**
     * Read the user id and server info from the certificate and store them locally.
     */
    public static void readCertInfo(X509Certificate[] chain, Context context) {
        Collection<List<?>> listOfValues;

        if (chain != null) {
            // Only the leaf certificate, chain[0], is read.
            final X509Certificate crt = chain[0];
            try {

                Date expiryDate = crt.getNotAfter();
                Date start_date = crt.getNotBefore();
                LogUtils.i(TAG, "getNotAfter: " + expiryDate);
                LogUtils.i(TAG, "getNotBefore: " + start_date);
                String tempUserID = crt.getSubjectX500Principal().getName();
                LogUtils.i(TAG, "tempUserID: " + tempUserID);
                String userId = getUserId(tempUserID);
                // Each subject alternative name is a list of a type code and a value.
                // getSubjectAlternativeNames returns null when the extension is absent; the
                // resulting exception is caught below and nothing is saved.
                listOfValues = crt.getSubjectAlternativeNames();
                // Now Parse the values
                Iterator itr = listOfValues.iterator();
                // k numbers entries in order: entry 1 is the server name, entry 2 the first name,
                // entry 3 the last name; entry 0 and later entries are ignored. For entries
                // [email, host, Jane, Doe] this gives servername host, firstname Jane, lastname
                // Doe.
                int k = 0;
                String lastname = null;
                String firstname = null;
                String servername = null;
                while (itr.hasNext()) {
                    List list = (List) itr.next();
                    LogUtils.i(TAG,"iterarer value: " + list);
                    for (int i = 0; i < list.size(); i++) {
                        LogUtils.i(TAG,"value= " + list.get(1));
                        // Values of some name types come back as byte arrays, not Strings; such an
                        // entry throws ClassCastException, caught below, which ends the parse.
                        String value = (String) list.get(1);
                        if (k == 1) {
                            servername = value;
                        } else if (k == 2) {
                            firstname = value;
                        } else if (k == 3) {
                            lastname = value;
                        }
                    }
                    k++;
                }

                LogUtils.i(TAG, "Firstname: " + firstname + ", Lastname: " + lastname
                        + ", userid : " + userId + ", server name: " + servername);
                // The user id is saved only when both names were also found, while the server name
                // is saved on its own; the two go to different preference files with different
                // encodings.
                if (firstname != null && lastname != null && userId != null) {
                    SaveStringUserPreferences(context, USER_ID, userId);
                }
                if (servername != null) {
                    SaveStringPreferences(context, SERVER, servername);
                }

            } catch (CertificateParsingException e1) {
                LogUtils.i(TAG, "Caught CertificateParsingException with message : " + e1.getMessage());
            } catch (Exception e2) {
                LogUtils.i(TAG, "Caught Exception with message : " + e2.getMessage());
            }

        }
    }

    /**
     * Store the certificate alias info and end time
     */
    public static void saveCertAlias(Context context, String alias, long expiryTime) {
        // Called with an empty alias and 0 to clear the selection.
        SharedPreferences selectedCertPref =
                context.getSharedPreferences(SELECTED_CERT_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor changeRequestEditor = selectedCertPref.edit();
        changeRequestEditor.putString(SELECTED_CERT_ALIAS, alias);
        changeRequestEditor.putLong(SELECTED_CERT_EXPIRY, expiryTime);
        changeRequestEditor.apply();
    }

    public static SSLContext setForConnection(HttpsURLConnection connection,
                                              final Activity activity, String alias, WebServiceTask.ExceptionHandler exceptionHandler) throws KeyManagementException, CertificateException {
        SSLContext sslContext = null;

        String algorithm = getAlgorithmFromSP(activity);
        try {
            if (null != algorithm && !algorithm.isEmpty()) {
                sslContext = SSLContext.getInstance(algorithm);
            } else {
                sslContext = SSLContext.getInstance("TLSv1.2");
            }
        } catch (NoSuchAlgorithmException ex) {
            // An unsupported protocol name, including one read from preferences, surfaces as an
            // unchecked exception.
            throw new RuntimeException("Should not happen...", ex);
        }

        // KeyChain errors come back as CertificateException and propagate to the caller.
        final X509Impl savedCertificate = fromAlias(activity, alias);
        if (savedCertificate == null) {
            saveCertAlias(activity, "", 0);
            // The chooser runs asynchronously and this call returns before any choice is made; the
            // selection is handled by handleCertAliasSelected, not by this SSLContext.
            promptUserForCert(activity, exceptionHandler);
        } else {
            KeyManager[] keyManagers = new KeyManager[]{fromAlias(activity, alias)};
            // Null trust managers and random source make SSLContext use the platform defaults, so
            // server certificates are checked against the system trust store.
            sslContext.init(keyManagers, null, null);
        }
        connection.setSSLSocketFactory(sslContext.getSocketFactory());
        return sslContext;
    }


    /**
     * Choose a client alias for the chosen client certificate
     */
    @Override
    public String chooseClientAlias(final String[] keyType, final Principal[] issuers, final Socket socket) {
        // Returns the single alias whatever key types or issuers the server asks for.
        return this.alias;
    }

    /**
     * Only the client side of a handshake is supported; server-side and alias-listing queries
     * throw.
     */
    @Override
    public final String chooseServerAlias(final String keyType, final Principal[] issuers, final Socket socket) {
        throw new UnsupportedOperationException();
    }

    /**
     * Get certificate chain for the alias
     */

    @Override
    public X509Certificate[] getCertificateChain(final String requestedAlias) {
        // A request for any other alias gets null.
        if (this.alias.equals(requestedAlias)) {
            return this.certChain;
        }
        return null;
    }

    @Override
    public final String[] getClientAliases(final String keyType, final Principal[] issuers) {
        throw new UnsupportedOperationException();
    }

    /*** Returns the private key for the alias **/
    @Override
    public PrivateKey getPrivateKey(final String requestedAlias) {
        if (this.alias.equals(requestedAlias)) {
            return privateKey;
        }
        return null;
    }

    @Override
    public final String[] getServerAliases(final String keyType, final Principal[] issuers) {
        throw new UnsupportedOperationException();
    }
}
