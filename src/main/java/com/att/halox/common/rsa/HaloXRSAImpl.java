package com.att.halox.common.rsa;

import android.content.Context;

import com.att.halox.common.SdkConfiguration;
import com.att.halox.common.conf.ReleaseID;
import com.att.halox.common.utils.LogUtils;
import com.dalvarel.IProtocol.rsa.DecryptListener;
import com.dalvarel.IProtocol.rsa.EncryptListener;
import com.dalvarel.MyConveyor.core.Job;
import com.dalvarel.MyConveyor.util.TaskSubmitter;
import com.dalvarel.itool.TextUtils2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The String methods return null for the wrong release, empty input or any failure. The listener
 * methods run them on a TaskSubmitter job and pass the result on.
 */
public final class HaloXRSAImpl implements HaloXRSA {

    /*
     * method is used for encrypting the input String text
     *
     * @Param : inputText
     * @Param : context
     * @Return : String
     *
     */
    @Override
    public final String encrypt(String inputText, Object context) {
        if (!ReleaseID.DROID_SMART_DEVICE.equals(SdkConfiguration.make_Release)) {
            LogUtils.d("HaloXSecurityAgent", "the build is not for droid smart device in HaloXSecurityHolder A1!");
            return null;
        }
        // context is only type-checked and passed to initializeRSAEngine, which does not read it.
        if (context == null || !(context instanceof Context)) {
            LogUtils.d("HaloXSecurityAgent", "the second parameter of HaloXSecurityHolder.encrypt() is not android.content.Context type or the the second parameter is null !");
            return null;
        }
        if (TextUtils2.isEmpty(inputText)) {
            return null;
        }
        // Creates the key pair on first use so there is a public key to encrypt with; decrypt does
        // not do this.
        HaloXSecurityAgent.initializeRSAEngine((Context) context);
        String result = null;
        try {
            // getBytes() and decrypt's new String() both use the platform default charset, so a
            // round trip relies on that charset being the same.
            byte[] cipherContent = RsaKeyStoreUtils.encryptSegmented(inputText.getBytes());
            // Base64 output is about 4/3 of the input size
            ByteArrayOutputStream stream = new ByteArrayOutputStream((int) (cipherContent.length * 1.37));
            Base64EncoderStream encoderStream = new Base64EncoderStream(stream);
            try {
                encoderStream.write(cipherContent);
                encoderStream.close();
                result = stream.toString("UTF-8");
            } catch (IOException e) {
                // result stays null
            }
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    /*
     * method is used for decrypting the input String text
     *
     * @Param : inputText
     * @Param : context
     * @Return : String
     *
     */

    @Override
    public final String decrypt(String inputText, Object context) {
        if (!ReleaseID.DROID_SMART_DEVICE.equals(SdkConfiguration.make_Release)) {
            LogUtils.d("HaloXSecurityAgent", "the build is not for droid smart device in HaloXSecurityHolder A2!");
            return null;
        }
        if (TextUtils2.isEmpty(inputText)) {
            return null;
        }
        if (context == null) {
            return null;
        }
        // Unlike encrypt, a missing key pair here throws IllegalArgumentException instead of
        // returning null.
        if (!RsaKeyStoreUtils.hasKeyPair()) {
            throw new IllegalArgumentException("keyStore is not initialized,please take the decryption first !");
        }
        try {
            byte[] decryptedContent = RsaKeyStoreUtils.decryptSegmented(Base64Decoder.decode(inputText));
            return new String(decryptedContent);
        } catch (Exception e) {
            return null;
        }
    }

    /*
     * method is used for decrypting the input String text asynchronously
     *
     * @Param : inputText
     * @Param : context
     * @Param : DecryptListener
     *
     */
    @Override
    public final void decrypt(final String inputText, final Object context, final DecryptListener decryptListener) {
        // With a null listener nothing is queued.
        if (decryptListener == null) {
            return;
        }
        // The listener is called on whichever thread runs the task, and a null result means the
        // operation failed.
        TaskSubmitter.submit(new Job() {
            @Override
            public final void execute() {
                decryptListener.onDecrypt(decrypt(inputText, context));
            }
        });
    }

    /*
     * method is used for encrypting the input String text asynchronously
     *
     * @Param : inputText
     * @Param : context
     * @Param : EncryptListener
     *
     */
    @Override
    public final void encrypt(final String inputText, final Object context, final EncryptListener encryptListener) {
        if (encryptListener == null) {
            return;
        }
        TaskSubmitter.submit(new Job() {
            @Override
            public final void execute() {
                encryptListener.onEncrypt(encrypt(inputText, context));
            }
        });
    }

}
