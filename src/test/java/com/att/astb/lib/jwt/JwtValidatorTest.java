package com.att.astb.lib.jwt;

import static com.att.uinbox.login.SignInTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.halox.HaloCHotUpdate.utils.EndpointsManager;
import com.att.halox.HaloCHotUpdate.utils.RemoteConfigLoader;
import com.att.ui.screen.WelcomeActivity;
import com.att.uinbox.login.SignInTestSupport;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import localserver.SignInStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 8: the ID tokens of a sign-in are checked against the key set the platform keeps. */
@RunWith(RobolectricTestRunner.class)
public class JwtValidatorTest {

    /**
     * Serves as the token audience in the accepted cases and as the client id the validator
     * expects, so a token whose aud differs is refused.
     */
    private static final String CLIENT = "YOUR_CLIENT_ID";
    private SignInStandIn standIn;
    /**
     * Made fresh in every setUp; its public half is the only key stored, under kid "test-key", and
     * its private half signs each token meant to pass.
     */
    private KeyPair keys;

    @Before
    public void setUp() throws Exception {
        SignInTestSupport.reset();
        standIn = new SignInStandIn(SignInTestSupport.USER, SignInTestSupport.PASSWORD).start();
        // The gate starts the sign-in platform, which reads the client config (JWT checks on).
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The key set is written only after the config reports JWT verification on.
        waitFor("the client config", () -> RemoteConfigLoader.isJwtVerificationEnabled(RuntimeEnvironment.getApplication()));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) keys.getPublic();
        // n and e are the modulus and exponent as unsigned big-endian bytes in unpadded base64url,
        // the JWK encoding.
        JSONObject key = new JSONObject().put("kty", "RSA").put("kid", "test-key").put("use", "sig").put("alg", "RS256")
                .put("n", b64(unsigned(pub.getModulus()))).put("e", b64(unsigned(pub.getPublicExponent())));
        // As the platform's key set fetch does: off the main thread (the key set is in Room).
        JSONObject keySet = new JSONObject().put("keys", new JSONArray().put(key));
        offMain(() -> {
            JwtKeyUtils.processJwksJson(keySet, SdkLoginInitializer.appContext);
            return true;
        });
        // The lookup runs off the main thread too; offMain turns any exception into false, so
        // waitFor keeps polling rather than failing.
        waitFor("the key in the key set", () -> offMain(() -> JwtKeyUtils.getKeySetByKid(SdkLoginInitializer.appContext, "test-key") != null));
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void tokenSignedWithTheKeySetIsAccepted() throws Exception {
        // Kid, signing key, nonce and audience all match what is stored and expected, so every
        // check passes.
        String token = token("test-key", keys.getPrivate(), "n-1", CLIENT);
        assertTrue(validate(token, "n-1").valid);
    }

    @Test
    public void badSignatureUnknownKeyAndWrongClaimsAreRefused() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // A fresh key pair under the same kid: the key is found, but the signature fails against
        // the stored modulus, giving "2002".
        ValidationResult forged = validate(token("test-key", generator.generateKeyPair().getPrivate(), "n-1", CLIENT), "n-1");
        assertFalse(forged.valid);
        assertEquals("2002", forged.errorCode);

        // Signed correctly, but no stored key carries "other-key", giving "2004".
        ValidationResult unknownKey = validate(token("other-key", keys.getPrivate(), "n-1", CLIENT), "n-1");
        assertFalse(unknownKey.valid);
        assertEquals("2004", unknownKey.errorCode);

        // Signed correctly with nonce "n-1" while "n-2" is expected, giving "2003".
        ValidationResult otherNonce = validate(token("test-key", keys.getPrivate(), "n-1", CLIENT), "n-2");
        assertFalse(otherNonce.valid);
        assertEquals("2003", otherNonce.errorCode);

        // Only refusal is asserted here, not an error code.
        ValidationResult otherClient = validate(token("test-key", keys.getPrivate(), "n-1", "another-app"), "n-1");
        assertFalse(otherClient.valid);
    }

    /** As the login screen calls it: off the main thread (the key set is in Room). */
    private static ValidationResult validate(String token, String nonce) throws Exception {
        // A new single-thread executor per call; get() blocks the test thread for the result and
        // wraps any exception from validateIdToken in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(() -> JwtValidator.validateIdToken(token, nonce, SignInTestSupport.USER, "", "", CLIENT)).get();
    }

    /**
     * Runs the check on a fresh worker thread and waits for it; any failure of the check or of the
     * wait reads as false, that is "not yet".
     */
    private static boolean offMain(Callable<Boolean> check) {
        try {
            return Executors.newSingleThreadExecutor().submit(check).get();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds a compact JWS: base64url header, '.', base64url claims, '.', base64url SHA256withRSA
     * signature over the ASCII of the first two parts. iat is now in seconds and exp 600 s later,
     * so the token stays current through the test.
     */
    private static String token(String kid, PrivateKey key, String nonce, String audience) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        JSONObject header = new JSONObject().put("alg", "RS256").put("typ", "JWT").put("kid", kid);
        JSONObject claims = new JSONObject().put("iss", EndpointsManager.getOidcDomain()).put("sub", SignInTestSupport.USER)
                .put("aud", audience).put("iat", now).put("exp", now + 600).put("nonce", nonce);
        String input = b64(header.toString().getBytes(StandardCharsets.UTF_8)) + "." + b64(claims.toString().getBytes(StandardCharsets.UTF_8));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key);
        signature.update(input.getBytes(StandardCharsets.US_ASCII));
        return input + "." + b64(signature.sign());
    }

    /**
     * URL-safe alphabet, no '=' padding and no line breaks, as the compact token form needs; plain
     * DEFAULT would insert newlines.
     */
    private static String b64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * toByteArray is two's complement and prefixes a zero byte when the top bit is set; a 2048-bit
     * modulus always has it set, so its 257 bytes are trimmed to 256.
     */
    private static byte[] unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        return bytes[0] == 0 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }
}
