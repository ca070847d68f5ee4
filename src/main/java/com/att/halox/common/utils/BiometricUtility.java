/*
 * Creates an AES key in the Android Keystore that needs user authentication, prepares an
 * encrypting Cipher with it, and shows a biometric prompt bound to that cipher. invokeAsyncTask
 * runs key and cipher setup on a background thread, then shows the prompt on the main thread in
 * onPostExecute. Setup follows a fixed order: load the keystore, replace the key, create the
 * cipher, init it and store its IV, then wrap it in a CryptoObject. The cipher, keystore, context
 * and preferences are static, so all instances share them and the most recently constructed
 * instance sets the context.
 */
package com.att.halox.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.biometric.BiometricPrompt;

import com.att.halox.common.core.BiometricResponseListener;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class BiometricUtility {
    /**
     * Keystore alias of the key; createNewKey deletes and regenerates it, while generateSecretKey
     * reuses it when present.
     */
    private static final String KEY_NAME = "attfnssobiometric";
    /**
     * Preferences key under which initCipher stores the Base64 IV of the encrypting cipher.
     */
    private static final String INIT_BIOMETRIC_ENCRYPT_CIPHER = "encrypted_biometric_cipher";

    private Activity mActivity;

    private BiometricResponseListener biometricResponseListener;
    private BiometricPromptHelper biometricPromptHelper;
    private BiometricPrompt.PromptInfo promptInfo;
    /**
     * Null until initCryptObject runs; generateBioPrompt passes whatever it holds at that moment.
     */
    private BiometricPrompt.CryptoObject cryptoObject;

    private static Cipher cipher;
    private static KeyStore keyStore;
    private static Context mContext;
    private static SharedPreferences sharedPreferences;
    private static  String cipherValue;

    public BiometricUtility(Activity mActivity, BiometricResponseListener biometricResponseListener) {

        this.mActivity = mActivity;
        this.biometricResponseListener = biometricResponseListener;
        this.mContext = mActivity;

    }

    public void generateBioPrompt(){
        biometricPromptHelper = new BiometricPromptHelper(mActivity,biometricResponseListener);
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Fingerprints authentication for Single Sign-On")
                .setSubtitle("Authenticate using Fingerprints.")
                .setNegativeButtonText("Cancel")
                .setConfirmationRequired(false)
                .build();
        biometricPromptHelper.startAuth(promptInfo,cryptoObject);
    }

    private KeyGenParameterSpec getKeyGenParameter(){
        // AES key for both encrypt and decrypt, in CBC with PKCS7 padding to match the
        // transformation built in getCipher; it can be used only after user authentication.
        KeyGenParameterSpec kpec =
                new KeyGenParameterSpec.Builder(KEY_NAME,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes( KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .setUserAuthenticationRequired(true)
                        .setInvalidatedByBiometricEnrollment(true) //Invalidate the keys if the user has registered a new biometric
                        .build();
        return kpec;

    }

    private static void initCipher() {
        try {
            // Uses the keystore set by getKeyStore, so that method must have run first.
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
            // Encrypt mode picks a random IV; it is saved because decrypting later needs the same
            // IV.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            sharedPreferences = mContext.getSharedPreferences(
                    "CSO_FN_MOBILE_KEY_PREF", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // NO_WRAP keeps the Base64 text on one line with no trailing newline.
            editor.putString(INIT_BIOMETRIC_ENCRYPT_CIPHER, Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP));
            // commit writes synchronously and returns only once the value is stored; this runs on
            // the AsyncTask background thread.
            editor.commit();
        } catch (IOException | CertificateException | NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        } catch (KeyStoreException | UnrecoverableKeyException ex) {
            Logger.getLogger(BiometricUtility.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void initCryptObject() {
        try {
            // Binds the prompt to this cipher, so after success the authenticated cipher is
            // available from the AuthenticationResult.
            cryptoObject = new BiometricPrompt.CryptoObject(cipher);
        }catch (Exception e){

        }

    }

    /**
     * Each step catches and logs its own exceptions, so a failure does not stop the later steps;
     * those then work with whatever static state the earlier steps left.
     */
    public void createKeyAndEncryptPinForBiometric(){
        try {
            getKeyStore();
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            createNewKey();
        } catch (NoSuchProviderException | NoSuchAlgorithmException | InvalidAlgorithmParameterException
                |  KeyStoreException e) {
           Logger.getLogger(BiometricUtility.class.getName()).log(Level.SEVERE, null, e);
        }

        try {
            getCipher();
        } catch (NoSuchPaddingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        initCipher();
        initCryptObject();
    }

    public void createNewKey() throws
            InvalidAlgorithmParameterException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {

        // Deleting first means every call produces a new key, so anything encrypted under the
        // previous key can no longer be decrypted with it.
        keyStore.deleteEntry(KEY_NAME);
        KeyGenParameterSpec kpec = getKeyGenParameter();
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,"AndroidKeyStore");
        keyGenerator.init(kpec);
        keyGenerator.generateKey();
    }

    /**
     * Unlike createNewKey, this keeps an existing key: it returns as soon as the alias is found
     * and generates a key only when the alias is missing.
     */
    public void generateSecretKey() throws KeyStoreException {
        KeyGenerator keyGenerator = null;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");

        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

        try {
            keyStore.load(null);
        } catch (CertificateException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }

        if (keyStore.containsAlias(KEY_NAME)) return;

        KeyGenParameterSpec kpec = getKeyGenParameter();

        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,"AndroidKeyStore");

        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            e.printStackTrace();
        }
        try {
            keyGenerator.init(kpec);

        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        keyGenerator.generateKey();

    }

    public Cipher getCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        // Builds the transformation "AES/CBC/PKCS7Padding" from the KeyProperties constants.
        cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES+"/"+KeyProperties.BLOCK_MODE_CBC+"/"+KeyProperties.ENCRYPTION_PADDING_PKCS7);
        return cipher;

    }

    public void getKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
    }

    public void invokeAsyncTask(){
        // AsyncTask must be started from the main thread; onPostExecute, which shows the prompt,
        // then also runs there.
        new BiometricRegistrationAsync().execute(null, null, null);
    }
    public class BiometricRegistrationAsync extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... params) {
            // Keystore key generation and the preference commit run off the main thread here.
            createKeyAndEncryptPinForBiometric();
            return null;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onPostExecute(Void result) {
            // Runs on the main thread after setup, so the prompt receives the CryptoObject that
            // setup built.
            generateBioPrompt();
        }
    }
}
