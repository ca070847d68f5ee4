package com.dalvarel.IProtocol.rsa;

/**
 * Receives the result of an asynchronous decryption; null means it failed.
 */
public interface DecryptListener {
    void onDecrypt(String decrypted);
}
