/*
 * Hands out one shared HaloXRSAImpl and creates the RSA key pair in the Android key store when
 * RsaKeyStoreUtils finds none. HaloXRSAImpl.encrypt calls initializeRSAEngine before each
 * encryption, so the pair is made on first use, while its decrypt throws if no pair exists yet. On
 * any other release both methods log and return without effect.
 */
package com.att.halox.common.rsa;

import android.content.Context;

import com.att.halox.common.SdkConfiguration;
import com.att.halox.common.conf.ReleaseID;
import com.att.halox.common.utils.LogUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * This class provides access to the HaloXRSA implementation and its key store setup
 *
 */
public class HaloXSecurityAgent {

    /**
     * Created once at class load; every caller on the matching release gets this same object.
     */
    private static HaloXRSA haloXRSA = new HaloXRSAImpl();

    /**
     * get HaloXRSA instance
     *
     * @param context
     * @return
     */
    public static HaloXRSA getHaloXRSAInstance(Context context) {
        // The context is not used here; only the build release decides, so callers must handle
        // null.
        if (!ReleaseID.DROID_SMART_DEVICE.equals(SdkConfiguration.make_Release)) {
            LogUtils.d("HaloXSecurityAgent", "the build is not for droid smart device!");
            return null;
        }
        return haloXRSA;
    }


    /**
     * initialize the keystore if the public/private key pair does not exist
     */
    public static void initializeRSAEngine(Context context) {
        if (!ReleaseID.DROID_SMART_DEVICE.equals(SdkConfiguration.make_Release)) {
            LogUtils.d("HaloXSecurityAgent", "the build is not for droid smart device in HaloXSecurityAgent!");
            return;
        }
        // Generation runs only when the public key's certificate or the private key is missing
        // under the alias.
        if (!RsaKeyStoreUtils.hasKeyPair()) {
            try {
                // Key pair doesn't exist, create a new one.
                RsaKeyStoreUtils.generateKeyPair();
                LogUtils.d("HaloXSecurityAgent", "generate the publicKey and privateKey successfully!");
            } catch (InvalidAlgorithmParameterException e) {

                LogUtils.d("HaloXSecurityAgent",
                        "InvalidAlgorithmParameterException in HaloXSecurityHolder:" + e.getLocalizedMessage());
            } catch (NoSuchProviderException e) {
                LogUtils.d("HaloXSecurityAgent",
                        "NoSuchProviderException in HaloXSecurityHolder:" + e.getLocalizedMessage());
            } catch (NoSuchAlgorithmException e) {
                LogUtils.d("HaloXSecurityAgent",
                        "NoSuchAlgorithmException in HaloXSecurityHolder:" + e.getLocalizedMessage());
            } catch (Exception e) {
                LogUtils.d("HaloXSecurityAgent",
                        "Exception in HaloXSecurityHolder:" + e.getLocalizedMessage());
            }
        }
    }

}
