package com.att.halox.common.rsa;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.att.halox.common.utils.LogUtils;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

/**
 * Static helpers around one RSA key pair in the AndroidKeyStore under keyAlias. The segmented
 * methods split data into RSA blocks separated by blockMarker.
 */
public final class RsaKeyStoreUtils {

    /**
     * Shared mutable alias. Each keystore method falls back to "AttCSOMKKey" while it is null, and
     * generateKeyPair always sets it to that value.
     */
    public static String keyAlias;

    /**
     * Written between encrypted blocks by encryptSegmented and searched for by decryptSegmented,
     * so both sides must use the same bytes. It is 14 bytes long.
     */
    public static final byte[] blockMarker = "#ATTCSOIAMRSA#".getBytes();

    /**
     * load the public key from the keyStore
     *
     * @return
     */
    public static PublicKey loadPublicKey() {
        // Stays null when the entry or certificate is missing or when any exception is thrown.
        PublicKey publicKey = null;
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            Certificate cert;
            if (ks == null) {
                return null;
            }
            // AndroidKeyStore must be loaded before any lookup; it takes no stream or password.
            ks.load(null);
            if (keyAlias == null) {
                keyAlias = "AttCSOMKKey";
            }
            // On API 28 and later the certificate is read directly by alias; earlier releases read
            // it through the private key entry.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (ks.getCertificate(keyAlias) == null) {
                    return null;
                }
                cert = ks.getCertificate(keyAlias);
            } else {
                // If the alias holds another entry type, this cast throws, and the catch below
                // turns that into a null result.
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) ks.getEntry(keyAlias, null);
                if (privateKeyEntry == null) {
                    return null;
                }
                if (privateKeyEntry.getCertificate() == null) {
                    return null;
                }
                cert = privateKeyEntry.getCertificate();
            }
            publicKey = cert.getPublicKey();

        } catch (Exception e) {
            LogUtils.d(RsaKeyStoreUtils.class.getSimpleName(), "Exception in HaloXDefaultRSAUtils: " + e.getLocalizedMessage());
        }
        return publicKey;
    }


    /**
     * Decrypts the content with the private key.
     *
     * @param encryptedContent the encrypted content.
     * @return the decrypted content.
     * @throws java.io.IOException
     * @throws java.security.InvalidKeyException
     * @throws java.security.KeyStoreException
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.UnrecoverableEntryException
     * @throws java.security.cert.CertificateException
     * @throws javax.crypto.BadPaddingException
     * @throws javax.crypto.IllegalBlockSizeException
     * @throws javax.crypto.NoSuchPaddingException
     */
    public static byte[] decryptWithPrivateKey(byte[] encryptedContent)
            throws IOException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException,
            CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // Returns null when the alias has no private key. Keystore and cipher failures propagate
        // to the caller.
        byte result[];

        KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
        PrivateKey privateKey;
        if (ks == null) {
            return null;
        }
        ks.load(null);
        if (keyAlias == null) {
            keyAlias = "AttCSOMKKey";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            privateKey = (PrivateKey) ks.getKey(keyAlias, null);
        } else {
            KeyStore.Entry entry = ks.getEntry(keyAlias, null);
            if (entry == null) {
                return null;
            }
            if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                return null;
            }
            privateKey = ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
        }

        if (privateKey == null) {
            return null;
        }
        // Uses the PKCS#1 padding allowed in generateKeyPair's spec. With a 2048-bit key each
        // ciphertext block is 256 bytes, and longer input fails with IllegalBlockSizeException.
        Cipher cipher = Cipher
                .getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        result = cipher.doFinal(encryptedContent);

        return result;
    }


    /**
     * keyAlias is reset to the default before the spec is built, so any other alias set earlier is
     * not used here.
     */
    public static void generateKeyPair()
            throws InvalidAlgorithmParameterException,
            NoSuchAlgorithmException, NoSuchProviderException {
        // Generate a key pair for encryption
        keyAlias = "AttCSOMKKey";
        Calendar start = new GregorianCalendar();
        Calendar end = new GregorianCalendar();
        // The certificate is valid from now for 30 years; for example, a pair made in year N
        // expires on the same date in year N+30.
        end.add(Calendar.YEAR, 30);

        // The 2048-bit size, together with the PKCS#1 encryption padding, fixes the 245-byte
        // plaintext block used in encryptSegmented.
        KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                keyAlias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_SIGN)
                .setKeySize(2048)
                .setUserAuthenticationRequired(false)
                .setCertificateSubject(new X500Principal("CN=" + keyAlias))
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA1)
                .setCertificateNotBefore(start.getTime())
                .setCertificateNotAfter(end.getTime())
                .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .build();

        // Naming the AndroidKeyStore provider stores the generated pair in the key store under the
        // alias.
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");

        kpg.initialize(spec);
        // The returned pair is discarded; later calls fetch the keys from the store by alias.
        kpg.generateKeyPair();
    }

    /**
     * Check if we have keyStore
     *
     * @return true if has the publicKeyStore and false if not
     */
    public static boolean hasKeyPair() {
        // Returns true only when both the certificate's public key and the private key resolve.
        PublicKey publicKey = loadPublicKey();
        PrivateKey privateKey = null;
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            if (ks != null) {
                ks.load(null);
                if (keyAlias == null) {
                    keyAlias = "AttCSOMKKey";
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    privateKey = (PrivateKey) ks.getKey(keyAlias, null);
                } else {
                    // A ClassCastException here is caught and leaves privateKey null, so the
                    // method returns false.
                    KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) ks.getEntry(keyAlias, null);
                    if (privateKeyEntry != null) {
                        privateKey = privateKeyEntry.getPrivateKey();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.d(RsaKeyStoreUtils.class.getSimpleName(), "Exception in HaloXDefaultRSAUtils: " + e.getLocalizedMessage());
        }
        return publicKey != null && privateKey != null;
    }

    /**
     * Encrypts the content with the given X.509 encoded public key
     *
     * @param inputContent
     * @param publicKeyByteArray
     * @return
     * @throws java.security.InvalidKeyException
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.spec.InvalidKeySpecException
     * @throws javax.crypto.BadPaddingException
     * @throws javax.crypto.IllegalBlockSizeException
     * @throws javax.crypto.NoSuchPaddingException
     */
    public static byte[] encryptWithPublicKey(byte[] inputContent,
                                              byte[] publicKeyByteArray)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {

        byte[] result;
        // publicKeyByteArray must be an X.509 encoding, as produced by PublicKey.getEncoded().
        // With a 2048-bit key, inputContent may be at most 245 bytes.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(
                publicKeyByteArray);
        PublicKey publicKey = KeyFactory.getInstance(KeyProperties.KEY_ALGORITHM_RSA).generatePublic(keySpec);
        Cipher cipher = Cipher
                .getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        result = cipher.doFinal(inputContent);

        return result;
    }

    /**
     * Decrypts RSA encrypted content using the private key.
     * The input content is encrypted using the public key. The decryption part will be performed
     * using the private key
     *
     * @param input the content to be decrypted
     * @return array of decrypted bytes
     * @throws java.io.IOException
     * @throws java.security.InvalidKeyException
     * @throws java.security.KeyStoreException
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.UnrecoverableEntryException
     * @throws java.security.cert.CertificateException
     * @throws javax.crypto.BadPaddingException
     * @throws javax.crypto.IllegalBlockSizeException
     * @throws javax.crypto.NoSuchPaddingException
     */
    public static byte[] decryptSegmented(byte[] input) throws IOException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException,
            CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {

        int markerLen = blockMarker.length;
        if (markerLen <= 0) {
            // not in segmented sequence mode for small data
            return decryptWithPrivateKey(input);
        }

        // general break down of the input into segments
        int inputLen = input.length;
        List<Byte> intmWrapper = new ArrayList<Byte>(1024);

        byte[] partialInput;
        int marked = 0;

        // Bytes between markers form one ciphertext block, and each block is decrypted and
        // appended in order. For example, 256 + 14 + 256 = 526 input bytes give two decryptions.
        for (int x = 0; x < inputLen; x++) {

            byte inB = input[x];
            boolean isMarked = false;

            // On the last byte, everything after the last marker is decrypted as the final block.
            // Then x moves past the end, so the loop stops.
            if (x == inputLen - 1) {
                // last one to decrypt, ending in the block marker
                partialInput = new byte[inputLen - marked];
                System.arraycopy(input, marked, partialInput, 0, inputLen - marked);

                byte[] decrBuf = decryptWithPrivateKey(partialInput);
                for (byte b : decrBuf) {
                    intmWrapper.add(b);
                }
                marked = x + markerLen;
                x = marked - 1; // loop increments
                continue;
            }
            if (inB == blockMarker[0]) {
                // would there even be cases where the block marker is only size one?
                isMarked = markerLen <= 1;
                int chk = 1;
                // A match needs x + markerLen < inputLen, so a marker counts only when at least
                // one byte follows it.
                while (!isMarked && x + markerLen < inputLen && chk < markerLen) {
                    if (blockMarker[chk] != input[x + chk]) {
                        // false marker, failed check
                        break;
                    } else {
                        if (chk == markerLen - 1) {
                            // all matched to last segment
                            isMarked = true;
                            break;
                        }
                    }
                    chk++;
                }
            }
            if (isMarked) {
                // The block runs from the end of the previous marker up to this one; the first
                // block starts at index 0.
                partialInput = new byte[x - marked];
                System.arraycopy(input, marked, partialInput, 0, partialInput.length);

                byte[] decrBuf = decryptWithPrivateKey(partialInput);
                for (byte b : decrBuf) {
                    intmWrapper.add(b);
                }
                marked = x + markerLen;
                // Skips the marker bytes so scanning resumes at the next block's first byte.
                x = marked - 1; // loop increments
            }
        }

        byte[] decryptResult = new byte[intmWrapper.size()];
        int i = 0;
        for (Byte b : intmWrapper) {
            decryptResult[i++] = b;
        }
        return decryptResult;
    }

    /**
     * Encrypts the content with the public key stored in the Android key store.
     *
     * @param content the content to be encrypted with the public key.
     * @return the encrypted content bytes.
     * @throws java.security.InvalidKeyException
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.spec.InvalidKeySpecException
     * @throws javax.crypto.BadPaddingException
     * @throws javax.crypto.IllegalBlockSizeException
     * @throws javax.crypto.NoSuchPaddingException
     */
    public static byte[] encryptSegmented(byte[] content)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {

        // A key pair must already exist. Without one, loadPublicKey gives null and getEncoded
        // throws NullPointerException.
        PublicKey pubKey = loadPublicKey();
        byte[] key = pubKey.getEncoded();
        // 245 is the 256-byte modulus of the 2048-bit key minus the 11 bytes of PKCS#1 padding
        // overhead.
        int RSA_ENCODE_BLOCK = 245;
        int inputLength = content.length;
        // Input of up to 245 bytes becomes a single block with no marker, which decryptSegmented
        // reads as one block.
        if (inputLength <= RSA_ENCODE_BLOCK) {
            return encryptWithPublicKey(content, key);
        }

        List<Byte> intmWrapper = new ArrayList<Byte>(2048);
        int markerCount = 0;
        byte[] encodeBlock = new byte[RSA_ENCODE_BLOCK];
        int currSeq = 0;
        // For example, 600 input bytes become blocks of 245, 245 and 110. The output is three
        // 256-byte ciphertexts with two 14-byte markers, 796 bytes in total.
        for (int i = 0; i < inputLength; i++, currSeq++) {
            // read by blocks

            encodeBlock[currSeq] = content[i];
            if (currSeq + 1 == RSA_ENCODE_BLOCK || i == inputLength - 1) {

                // A marker goes before every block except the first, so markers only ever separate
                // blocks.
                if (++markerCount != 1) {
                    // add the block marker between encoded bytes
                    // Since the encoded output's size is predictable, it
                    // should be possible to use its size for decryption
                    // rather than using this marker/delimiter
                    for (byte b : blockMarker) {
                        intmWrapper.add(b);
                    }
                }

                byte[] enBytes = encryptWithPublicKey(encodeBlock, key);

                for (byte b : enBytes) {
                    intmWrapper.add(b);
                }
                // Set to -1 so the loop's currSeq++ restarts filling at index 0.
                currSeq = -1;

                // The next buffer is sized to the bytes that remain, so the final block carries no
                // trailing zeros; 600 bytes leave a 110-byte buffer.
                if (i == inputLength - 1) {
                    // last block
                    encodeBlock = null;
                } else {
                    // prep for next block
                    encodeBlock = new byte[Math.min(
                            RSA_ENCODE_BLOCK,
                            inputLength - i - 1)];
                }
            }
        }

        // copy array stream into a byte array
        byte[] encryptResult = new byte[intmWrapper.size()];
        int i = 0;
        for (Byte b : intmWrapper) {
            encryptResult[i++] = b;
        }

        return encryptResult;
    }


}
