package com.dalvarel.IProtocol.rsa;

/**
 * Receives the result of an asynchronous encryption; null means it failed.
 */
public interface EncryptListener {
    void onEncrypt(String encrypted);
}
