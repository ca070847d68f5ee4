package com.att.halox.common.jwt;

import java.security.interfaces.RSAPublicKey;

/**
 * Checks ID tokens (RS256 JWTs): builds the key, verifies the signature, then the claims. Each
 * call reports to its listener before it returns.
 */
public interface HaloJwtVerifier {
    /**
     * modulus and exponent are the Base64url "n" and "e" of a JSON web key.
     */
    void getPublicKey(String modulus, String exponent, HaloJwtPublicKeyListener listener);

    void verifySignature(RSAPublicKey publicKey, String idToken, HaloJwtVerificationListener listener);

    void verifyClaims(RSAPublicKey publicKey, String issuer, String clientId, String nonce, String userId,
                      String idToken, HaloJwtVerificationListener listener);
}
