package com.att.halox.common.rsa;

import com.dalvarel.IProtocol.rsa.DecryptListener;
import com.dalvarel.IProtocol.rsa.EncryptListener;

/**
 * Encrypts and decrypts texts with the app's key-store key, at once or on a worker.
 */
public interface HaloXRSA {
    String encrypt(String inputText, Object context);

    String decrypt(String inputText, Object context);

    void encrypt(String inputText, Object context, EncryptListener encryptListener);

    void decrypt(String inputText, Object context, DecryptListener decryptListener);
}
