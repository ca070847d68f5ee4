/*
 * Stand-in for the native AKA agent of the mobile-key library (a device-side native library that
 * cannot be had here). It keeps the call the EAP-AKA plugin makes and answers with a 16-byte
 * response derived from its inputs (HMAC-SHA256 keyed with IK, cut to 16 bytes), so the exchange
 * can run against a local server. It is no AKA implementation.
 */
package com.att.csoiam.mobilekey.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class JNIAgent {

    private JNIAgent() {
    }

    public static byte[] getAkaChallengeRsp(String nonce, String ckHex, String ikHex, String bufferHex) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(String.valueOf(ikHex).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            mac.update(String.valueOf(nonce).getBytes(StandardCharsets.UTF_8));
            mac.update(String.valueOf(ckHex).getBytes(StandardCharsets.UTF_8));
            mac.update(String.valueOf(bufferHex).getBytes(StandardCharsets.UTF_8));
            return Arrays.copyOf(mac.doFinal(), 16);
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
