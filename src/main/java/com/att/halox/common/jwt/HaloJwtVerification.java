/*
 * Checks RS256 ID tokens in three steps that a caller chains. getPublicKey builds an RSAPublicKey
 * from a JSON web key's Base64url modulus and exponent. verifySignature checks the SHA256withRSA
 * signature over header.payload with that key. verifyClaims decodes the payload and tests issuer,
 * audience, expiry and nonce. Failures carry the codes 2004, 2002 and 2003, in that order of
 * steps.
 */
package com.att.halox.common.jwt;

import android.content.Context;

import com.att.halox.common.utils.MyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

/**
 * The platform's ID token checker.
 */
public final class HaloJwtVerification implements HaloJwtVerifier {

    private static final HaloJwtVerification INSTANCE = new HaloJwtVerification();

    private HaloJwtVerification() {
    }

    /**
     * The context is ignored; every call gets the one instance, which has no fields.
     */
    public static HaloJwtVerifier getInstance(Context context) {
        return INSTANCE;
    }

    @Override
    public void getPublicKey(String modulus, String exponent, HaloJwtPublicKeyListener listener) {
        RSAPublicKey key;
        try {
            // Signum 1 reads the decoded bytes as an unsigned number, so a high first bit cannot
            // make the modulus negative.
            BigInteger n = new BigInteger(1, Base64.getUrlDecoder().decode(modulus));
            BigInteger e = new BigInteger(1, Base64.getUrlDecoder().decode(exponent));
            key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n, e));
        } catch (Exception ex) {
            listener.onFailure(new MyError("2004", "invalid JSON web key: " + ex.getMessage(), null));
            return;
        }
        listener.onSuccess(key);
    }

    @Override
    public void verifySignature(RSAPublicKey publicKey, String idToken, HaloJwtVerificationListener listener) {
        boolean valid;
        try {
            // split takes a regex, so the dot is escaped. A token like "a.b." gives two parts,
            // because trailing empty strings are dropped, and so it fails here.
            String[] parts = idToken.split("\\.");
            if (parts.length != 3) {
                listener.onFailure(new MyError("2002", "ID token is not a signed JWT", null));
                return;
            }
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(publicKey);
            // The signed input is the header and payload as Base64url text, not their decoded
            // bytes.
            signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            valid = signature.verify(Base64.getUrlDecoder().decode(parts[2]));
        } catch (Exception ex) {
            listener.onFailure(new MyError("2002", "signature check failed: " + ex.getMessage(), null));
            return;
        }
        if (valid) {
            listener.onSuccess(true);
        } else {
            listener.onFailure(new MyError("2002", "ID token signature does not match", null));
        }
    }

    /**
     * Checks the issuer (when given), that clientId is an audience, that the token has not expired
     * and the nonce (when given).
     */
    @Override
    public void verifyClaims(RSAPublicKey publicKey, String issuer, String clientId, String nonce, String userId,
                             String idToken, HaloJwtVerificationListener listener) {
        String problem;
        try {
            // If there is no second part, parts[1] throws, and the catch reports that as
            // unreadable claims with code 2003.
            String[] parts = idToken.split("\\.");
            JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            problem = checkClaims(claims, issuer, clientId, nonce);
        } catch (Exception ex) {
            problem = "unreadable claims: " + ex.getMessage();
        }
        if (problem == null) {
            listener.onSuccess(true);
        } else {
            listener.onFailure(new MyError("2003", problem, null));
        }
    }

    private static String checkClaims(JSONObject claims, String issuer, String clientId, String nonce) throws JSONException {
        // A null or empty issuer skips this check. A missing iss reads as an empty string, so it
        // fails against any issuer that is given.
        if (issuer != null && !issuer.isEmpty() && !issuer.equals(claims.optString("iss"))) {
            return "issuer does not match";
        }
        Object aud = claims.opt("aud");
        boolean audienceFound = false;
        // aud may be a single value or an array; with an array, any element equal to clientId
        // passes.
        if (aud instanceof JSONArray) {
            JSONArray audiences = (JSONArray) aud;
            for (int i = 0; i < audiences.length(); i++) {
                audienceFound |= String.valueOf(clientId).equals(audiences.getString(i));
            }
        } else {
            audienceFound = String.valueOf(clientId).equals(String.valueOf(aud));
        }
        if (!audienceFound) {
            return "audience does not match";
        }
        // exp is in seconds and the clock in milliseconds. With exp 1700000000, the token fails
        // once the clock passes 1700000000000 ms; a missing exp fails at once.
        if (!claims.has("exp") || claims.getLong("exp") * 1000L < System.currentTimeMillis()) {
            return "ID token expired";
        }
        if (nonce != null && !nonce.isEmpty() && !nonce.equals(claims.optString("nonce"))) {
            return "nonce does not match";
        }
        return null;
    }
}
