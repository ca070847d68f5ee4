/*
 * Exercises the sign-in library in process against a local HTTP server (SignInStandIn) that knows
 * one user and password. Before each test the server starts, SdkLoginInitializer is built for PROD
 * with the test client id, and the test waits for the platform's queued startup jobs and its
 * key-set fetch. Requests go out through the OAuthContext; answers come back on listeners that
 * complete a CompletableFuture, and await polls it while idling the main looper so callbacks
 * posted there can run. signIn chains the password step to the code-for-token exchange, and
 * refresh and validateOnWorker work on the tokens it returns. Some tests set static platform
 * fields such as HaloXCommonCore.xEnv directly.
 */
package com.att.halox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.att.astb.lib.comm.util.beans.userLogonInfo;
import com.att.astb.lib.constants.IntentConstants;
import com.att.astb.lib.jwt.JwtKeyUtils;
import com.att.astb.lib.jwt.JwtValidator;
import com.att.astb.lib.jwt.ValidationResult;
import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.services.UserServiceInfoFetcher;
import com.att.astb.lib.util.ConsumerSdkConfig;
import com.att.uinbox.login.SignInTestSupport;
import com.att.halox.HaloCHotUpdate.utils.EndpointsManager;
import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.AaidPwdAuthsvcRequestBean;
import com.att.halox.common.beans.AccessTokenByRTBean;
import com.att.halox.common.beans.AuthsvcError;
import com.att.halox.common.beans.AuthsvcResponse;
import com.att.halox.common.beans.ClientAppInforBean;
import com.att.halox.common.beans.LogoutRequestBean;
import com.att.halox.common.beans.XEnv;
import com.att.halox.common.conf.CCLanguage;
import com.att.halox.common.conf.ResponseType;
import com.att.halox.common.conf.ScopeItem;
import com.att.halox.common.core.AuthsvcRequestListener;
import com.att.halox.common.oauth.AccessTokenResponse;
import com.att.halox.common.oauth.OAuthContext;
import com.att.halox.common.utils.EnvSelector;
import com.att.halox.common.utils.MyError;
import com.dalvarel.MyConveyor.util.TaskSubmitter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import localserver.SignInStandIn;

import org.json.JSONObject;
import com.att.astb.lib.util.ErrorTextProvider;
import com.att.halox.HaloCHotUpdate.utils.RemoteConfigLoader;
import com.att.halox.HaloCHotUpdate.utils.RemoteJsonErrorConfig;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The sign-in platform as the app configures and calls it (SdkLoginInitializer with the app's
 * HaloConfigProvider, then OAuthContext), against the sign-in stand-in. A plain Application keeps
 * the rest of the app's start out of these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SignInPlatformTest {

    /**
     * These must match the credentials the local server is started with; CLIENT is also the
     * audience every ID-token check expects unless a test passes another.
     */
    private static final String USER = "alice@example.com";
    private static final String PASSWORD = "s3cret";
    private static final String CLIENT = "msgclient";

    /**
     * Rebuilt for each test by initialisePlatform; platform is the OAuthContext the initializer
     * publishes.
     */
    private SignInStandIn standIn;
    private Context context;
    private OAuthContext platform;

    @Before
    public void initialisePlatform() throws Exception {
        // start() returns the running server, and the first test checks that the PROD
        // code-exchange endpoint resolves to its baseUrl.
        standIn = new SignInStandIn(USER, PASSWORD).start();
        context = RuntimeEnvironment.getApplication();
        SdkLoginInitializer.appContext = context;
        new SdkLoginInitializer(new ConsumerSdkConfig().buildServerEnvironment(context, XEnv.PROD).buildClientId(CLIENT));
        // The OAuthContext is read from a static field of the initializer after construction;
        // every request below goes through this instance.
        platform = SdkLoginInitializer.oAuthContext;
        // Lets the startup jobs already queued on the conveyor run before waiting on the key set.
        drainConveyor();
        // Its start ends when the key set it fetches (off the conveyor, written by Room's executor) is kept.
        SignInTestSupport.waitForKeySet();
    }

    @After
    public void stopStandIn() {
        // The context is torn down before the server stops.
        platform.destroyOAuthContext();
        standIn.stop();
    }

    /** The platform's jobs run one by one on the conveyor's single UI worker: a job queued last runs after them. */
    private static void drainConveyor() throws Exception {
        // Works only because the conveyor runs its jobs one at a time in queue order: this job
        // completing means every earlier one ran.
        CompletableFuture<Boolean> done = new CompletableFuture<>();
        TaskSubmitter.submit(() -> done.complete(true));
        // A job that never finishes turns into a TimeoutException after 10 seconds instead of a
        // hung test.
        done.get(10, TimeUnit.SECONDS);
    }

    /** Waits for a result, letting the main looper run what is posted to it meanwhile. */
    private static <T> T await(CompletableFuture<T> future) throws Exception {
        // Polls instead of blocking, since listeners delivered through the main looper run only
        // when this thread idles it.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!future.isDone() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // With a zero timeout, a future still open after the 10 seconds throws TimeoutException;
        // one completed exceptionally throws ExecutionException, which refresh and the tests
        // catch.
        return future.get(0, TimeUnit.SECONDS);
    }

    /**
     * Shared by the password request and the token exchange's app info, so both steps ask for the
     * same response types and scopes.
     */
    private static final ResponseType[] RESPONSE_TYPE = {ResponseType.ResponseType_CODE, ResponseType.ResponseType_ID_TOKEN, ResponseType.ResponseType_TOKEN};
    private static final ScopeItem[] SCOPES = {ScopeItem.ScopeItem_openid, ScopeItem.ScopeItem_profile, ScopeItem.ScopeItem_email};

    /** The authsvc step of LoginActivity's password sign-in: the code, or the error as reported. */
    private CompletableFuture<Object> authsvc(String user, String password) throws Exception {
        ResponseType[] responseType = RESPONSE_TYPE;
        ScopeItem[] scopes = SCOPES;
        // Positional arguments follow the bean's constructor; state1 is checked in signIn and the
        // refused-sign-in test, nonce1 in the ID-token test.
        AaidPwdAuthsvcRequestBean bean = new AaidPwdAuthsvcRequestBean(user, password, responseType, CLIENT, IntentConstants.redirectUri,
                scopes, "state1", "nonce1", "fragment", "", "", "maker", "model", "tablet", "device1", "Android", "15", "", null,
                "1.0.086", "1.0.086", CCLanguage.EN, "", "", null, null);
        // The URL comes from EndpointsManager, so it follows the set environment and any path the
        // client configuration supplied.
        bean.setRequestUrl(EndpointsManager.getRequestUrlForAuthorize(context));
        CompletableFuture<Object> result = new CompletableFuture<>();
        // Both callbacks complete the same future, so the caller receives either an
        // AuthsvcResponse or an AuthsvcError and casts to the one it expects.
        platform.XID_PassWordAuthentication(context, bean, new AuthsvcRequestListener() {
            @Override
            public void onSuccess(AuthsvcResponse response) {
                result.complete(response);
            }

            @Override
            public void onFailed(AuthsvcError error) {
                result.complete(error);
            }
        }, null);
        // Called for its looper pumping; the returned future is done, or await has already thrown.
        await(result);
        return result;
    }

    private AuthsvcResponse signIn(String user, String password) throws Exception {
        // A refused password makes this cast fail, because the future then holds an AuthsvcError.
        AuthsvcResponse code = (AuthsvcResponse) authsvc(user, password).get();
        // The state sent in the request must come back unchanged.
        assertEquals("state1", code.getState());
        ClientAppInforBean appInfo = new ClientAppInforBean(CLIENT, "", IntentConstants.redirectUri, "state2", "", "", RESPONSE_TYPE, SCOPES, "");
        appInfo.setRequestUrl(EndpointsManager.getRequestUrlForToken(context));
        CompletableFuture<AuthsvcResponse> tokens = new CompletableFuture<>();
        // The code from the password step is exchanged at the token endpoint; the app info asks
        // for the same types and scopes.
        platform.loadAccessTokenByCode(context, code.getCode(), appInfo, tokenListener(tokens));
        return await(tokens);
    }

    private static AccessTokenResponse tokenListener(CompletableFuture<AuthsvcResponse> tokens) {
        return new AccessTokenResponse() {
            @Override
            public void onTokenSuccess(AuthsvcResponse response) {
                tokens.complete(response);
            }

            @Override
            public void onTokenFailed(MyError error) {
                // The failure becomes an exception whose message is errorCode|errorMsg, so tests
                // can look for text such as invalid_grant.
                tokens.completeExceptionally(new IllegalStateException(error.getErrorCode() + "|" + error.getErrorMsg()));
            }
        };
    }

    private Throwable refresh(String refreshToken, CompletableFuture<AuthsvcResponse> tokens) throws Exception {
        AccessTokenByRTBean bean = new AccessTokenByRTBean(refreshToken, CLIENT, "", "", "", "", "");
        bean.setRequestUrl(EndpointsManager.getRequestUrlForToken(context));
        platform.loadAccessTokenByRefreshToken(context, bean, tokenListener(tokens), null);
        // Returns null on success and the listener's exception on failure; a TimeoutException
        // still escapes to the test.
        try {
            await(tokens);
            return null;
        } catch (java.util.concurrent.ExecutionException e) {
            return e.getCause();
        }
    }

    private ValidationResult validateOnWorker(String idToken) throws Exception {
        return validateOnWorker(idToken, CLIENT);
    }

    private ValidationResult validateOnWorker(String idToken, String clientId) throws Exception {
        return validateOnWorker(idToken, clientId, "");
    }

    /**
     * The lambda runs on the common fork-join pool, off the main thread; an empty nonce by
     * default, USER as the expected subject, clientId as the audience.
     */
    private ValidationResult validateOnWorker(String idToken, String clientId, String nonce) throws Exception {
        // Room refuses the main thread; the app validates on the worker that got the tokens.
        return CompletableFuture.supplyAsync(() -> JwtValidator.validateIdToken(idToken, nonce, USER, "", "", clientId)).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void initialisesWithEnvironmentEndpointsConfigurationAndKeySet() throws Exception {
        // Construction for PROD must set the global environment, point the code exchange at the
        // local server, and fetch the client configuration by POST.
        assertEquals(XEnv.PROD, HaloXCommonCore.xEnv);
        assertEquals(standIn.baseUrl() + SignInStandIn.TOKEN, EnvSelector.endPoint.Endpoint4loadAccessTokenByCode());
        assertTrue(standIn.calls.contains("POST " + SignInStandIn.CONFIG));
        assertTrue(EndpointsManager.isErrorLoggingEnabled(context));
        // The key with id standin-1 must be in the stored key set; it is read off the main thread,
        // as validation does.
        assertNotNull(CompletableFuture.supplyAsync(() -> JwtKeyUtils.getKeySetByKid(context, "standin-1")).get(10, TimeUnit.SECONDS));
    }

    @Test
    public void userIdAndPasswordGiveTokensUserInfoAndStoredEncryptedTokens() throws Exception {
        AuthsvcResponse tokens = signIn(USER, PASSWORD);
        assertNotNull(tokens.getAccess_token());
        // The server must hold the new refresh token as live.
        assertTrue(standIn.isRefreshTokenLive(tokens.getRefresh_token()));
        assertEquals(USER, tokens.loadIdToken().getSub());
        assertTrue(validateOnWorker(tokens.getId_token()).valid);

        userLogonInfo user = new userLogonInfo();
        user.setUserid(USER);
        user.setTempRefreshTokenHolder(tokens.getRefresh_token());
        List<userLogonInfo> users = new ArrayList<>();
        users.add(user);
        CompletableFuture<String> info = new CompletableFuture<>();
        // The fetch uses the refresh token held on the user object; the callback reads the service
        // info placed on the first entry, which must mention the user.
        UserServiceInfoFetcher.fetchUserServiceInfo(users, false, true, (list, header) -> info.complete(list.get(0).getTempServiceInfoHolder()));
        assertTrue(await(info).contains(USER));

        // Round trip through the platform's security provider: the stored text must differ from
        // the token and decrypt back to it.
        String sealed = platform.getSecurityProvider(context).encrypt(tokens.getRefresh_token(), context);
        SharedPreferences prefs = context.getSharedPreferences("signin-test", Context.MODE_PRIVATE);
        prefs.edit().putString("haloCRefreshToken", sealed).commit();
        assertNotEquals(tokens.getRefresh_token(), prefs.getString("haloCRefreshToken", null));
        assertEquals(tokens.getRefresh_token(), platform.getSecurityProvider(context).decrypt(prefs.getString("haloCRefreshToken", null), context));
    }

    @Test
    public void refreshTokenGivesNewTokensAndAnExpiredOrRefusedOneReportsItsError() throws Exception {
        AuthsvcResponse first = signIn(USER, PASSWORD);
        CompletableFuture<AuthsvcResponse> renewed = new CompletableFuture<>();
        // null means the refresh succeeded and renewed holds the new tokens.
        assertEquals(null, refresh(first.getRefresh_token(), renewed));
        assertNotEquals(first.getAccess_token(), renewed.get().getAccess_token());
        assertTrue(validateOnWorker(renewed.get().getId_token()).valid);

        // The used refresh token was replaced: the service refuses it now.
        Throwable refused = refresh(first.getRefresh_token(), new CompletableFuture<>());
        // The failure message carries the service's error text, invalid_grant for a reused token.
        assertTrue(refused.getMessage(), refused.getMessage().contains("invalid_grant"));

        // With a lifetime of -1 the next sign-in's refresh token is expected to be expired
        // already, and its refresh to report so.
        standIn.refreshLifetime = -1;
        AuthsvcResponse shortLived = signIn(USER, PASSWORD);
        Throwable expired = refresh(shortLived.getRefresh_token(), new CompletableFuture<>());
        assertTrue(expired.getMessage(), expired.getMessage().contains("refresh token expired"));
    }

    @Test
    public void logoutRevokesTheTokens() throws Exception {
        AuthsvcResponse tokens = signIn(USER, PASSWORD);
        LogoutRequestBean access = new LogoutRequestBean(tokens.getAccess_token(), CLIENT, "access_token", "");
        access.setRequestUrl(EndpointsManager.getRequestUrlForLogout(context));
        LogoutRequestBean refresh = new LogoutRequestBean(tokens.getRefresh_token(), CLIENT, "refresh_token", "");
        refresh.setRequestUrl(EndpointsManager.getRequestUrlForLogout(context));
        // Both revokes only queue jobs on the conveyor; the drain makes sure they ran before the
        // checks.
        platform.LogOut4HaloC(context, access, null);
        platform.LogOut4HaloC(context, refresh, null);
        drainConveyor();
        // The server must no longer hold the revoked refresh token as live.
        assertFalse(standIn.isRefreshTokenLive(tokens.getRefresh_token()));
        // A revoked refresh token is refused with the same invalid_grant as a reused one.
        assertTrue(refresh(tokens.getRefresh_token(), new CompletableFuture<>()).getMessage().contains("invalid_grant"));
    }

    @Test
    public void endpointsFollowTheEnvironment() throws Exception {
        // The resolver's fallbacks come from the endpoint plugin; for this project ST has a refresh
        // endpoint but no code exchange.
        HaloXCommonCore.xEnv = XEnv.ST;
        // In ST the refresh endpoint must resolve to the local server.
        assertEquals(standIn.baseUrl() + SignInStandIn.TOKEN, EnvSelector.endPoint.Endpoint4loadAccessTokenByRefreshToken());
        // The code-exchange lookup must throw IllegalArgumentException; fail() catches the case
        // where it returns, and the empty catch is the expected path.
        try {
            EnvSelector.endPoint.Endpoint4loadAccessTokenByCode();
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Without the halox.host setting each service takes its domain for the environment.
        System.clearProperty("halox.host");
        HaloXCommonCore.xEnv = XEnv.PREPROD;
        // In PREPROD with no host setting, the config URL comes back absolute while the
        // service-info path stays relative.
        assertEquals("https://config.example/hclm/v1/GetClientConfig", EndpointsManager.getRequestUrlForConfig(context));
        assertEquals("/IAMAPI/V1/UserServiceInfo", EndpointsManager.getRequestUrlForServiceInfo(context));
        HaloXCommonCore.xEnv = XEnv.PROD;
        assertEquals("https://messaging.example", EndpointsManager.getSMSDomain());
        // A path from the client configuration replaces the default; one it leaves out goes back to it.
        EndpointsManager.parsePathsFromConfigJSON(new JSONObject().put("token", "/oauth2/token"), context);
        // The configured token path is joined to the identity host; logout, absent from that
        // configuration, keeps its default path.
        assertEquals("https://identity.example/oauth2/token", EndpointsManager.getRequestUrlForToken(context));
        assertEquals("https://identity.example/mga/sps/oauth/oauth20/revoke", EndpointsManager.getRequestUrlForLogout(context));
    }

    @Test
    public void firstNetCallsTakeTheirOwnEndpointsAndLeaveRedirectsAsTheyWere() throws Exception {
        // Project and environment must be set before the copy, because the endpoint lookup that
        // follows reads them.
        HaloXCommonCore.mProjectId = com.att.halox.common.beans.ProjectId.MK_HALOFN;
        HaloXCommonCore.xEnv = XEnv.IT;
        // Object2BeanCopy fills the global endpoint holder from this anonymous object's fields;
        // the next assertion shows the access-token revoke path landing there.
        com.att.halox.common.utils.EndPointObject2BeanCopy.Object2BeanCopy(new Object() {
            final String HALOFN_revoke_IT = "/revoke", HALOFN_revoke_AT_IT = "/revoke-at", HALOFN_authorize_IT = standIn.baseUrl() + "/authorize";
        }, com.att.halox.common.utils.GlobalUniqueEndpointsHolder.getEndpointHolder());
        assertEquals("/revoke-at", EnvSelector.endPoint.Endpoint4FirstNetRevokeAccessToken());

        ClientAppInforBean appInfo = new ClientAppInforBean(CLIENT, "", IntentConstants.redirectUri, "s", "", "", RESPONSE_TYPE, SCOPES, "");
        // Both callbacks are empty: the test checks only the request the server logged and a
        // global setting.
        platform.loadAuthorizationCode("access", appInfo, new com.att.halox.common.oauth.AuthorizeResponse() {
            public void onAuthorizeSuccess(String code) {
            }

            public void onAuthorizeFailed(MyError error) {
            }
        });
        // The authorize request must reach the server, and afterwards HttpURLConnection's
        // process-wide follow-redirects setting must still be true.
        assertTrue(standIn.calls.contains("GET /authorize") && java.net.HttpURLConnection.getFollowRedirects());
    }

    @Test
    public void anIdentityCheckReplyHandsOnItsCodeAndMessage() {
        List<com.att.halox.common.beans.VerifiIdentityResponse> replies = new ArrayList<>();
        // The reply body is handed straight to the handler, with no network call; the task is
        // built with null as its first argument.
        new com.att.halox.common.utils.VerifyIdentityResponseHandler(new com.att.halox.common.utils.VerifyIdentityTask(null,
                new com.att.halox.common.core.VerifiIdentityListener() {
                    public void onResponse(com.att.halox.common.beans.VerifiIdentityResponse response) {
                        replies.add(response);
                    }

                    public void onError(com.att.halox.common.beans.VerifiIdentityError error) {
                    }
                })).responseMe("{\"code\":\"404\",\"message\":\"no such user\"}");
        // Code and message of the JSON body must reach the listener unchanged.
        assertEquals("404|no such user", replies.get(0).getCode() + "|" + replies.get(0).getMessage());
    }

    @Test
    public void aFiveDigitNetworkCodeFindsItsCarrier() {
        // The network code is passed as a five-character string.
        assertEquals(com.dorrira.OpenCarrierDetector.Carrier.CN_Mobile, new com.dorrira.OpenCarrierDetector.CarrierLookup().findCarrier("46000"));
    }

    @Test
    public void idTokensThatExpiredAreForeignOrTamperedAreRejected() throws Exception {
        // LoginActivity checks the ID token of the authsvc reply against the request's nonce.
        AuthsvcResponse reply = (AuthsvcResponse) authsvc(USER, PASSWORD).get();
        assertNotNull(reply.getAccess_token());
        // The nonce sent in the request validates; a different nonce must be rejected with error
        // code 2003.
        assertTrue(validateOnWorker(reply.getId_token(), CLIENT, "nonce1").valid);
        assertEquals("2003", validateOnWorker(reply.getId_token(), CLIENT, "nonce2").errorCode);

        // A negative access lifetime makes the issued ID token already expired, which must give
        // the same code 2003.
        standIn.accessLifetime = -60;
        AuthsvcResponse expired = signIn(USER, PASSWORD);
        assertEquals("2003", validateOnWorker(expired.getId_token()).errorCode);

        // Restores a normal lifetime so the next sign-in's token fails only on the audience check.
        standIn.accessLifetime = 3600;
        String idToken = signIn(USER, PASSWORD).getId_token();
        // Validating against another client id as audience must also give 2003.
        assertEquals("2003", validateOnWorker(idToken, "otherclient").errorCode);
        String[] parts = idToken.split("\\.");
        // Reversing the signature part keeps the token's three-part form but breaks its signature.
        String tampered = parts[0] + "." + parts[1] + "." + new StringBuilder(parts[2]).reverse();
        assertFalse(validateOnWorker(tampered).valid);
    }

    /**
     * A class marked for the JSON builder, holding one char field, to check how a char is written.
     */
    @com.dalvarel.IProtocol.json.JSONClass
    static class Grade {
        @com.dalvarel.IProtocol.json.JSONField
        char level = 'A';
    }

    @Test
    public void aCharFieldIsWrittenAsItsCharacter() {
        // The char must come out as a one-character JSON string, not as its numeric code.
        assertEquals("{\"level\":\"A\"}", com.dorrira.MyDroidLib.util.json.DroidJsonHandler.BuildJsonString(new Grade()));
    }

    @Test
    public void idTokenClaimsGivenAsNumberOrBooleanDoNotStopTheRead() throws Exception {
        // updated_at is a number and email_verified a boolean in an ID token; the bean holds both as text.
        java.util.Base64.Encoder b64 = java.util.Base64.getUrlEncoder().withoutPadding();
        // Header and body are URL-safe base64 without padding, as JWT parts are; the third part is
        // no real signature, since only the claims are read here.
        String header = b64.encodeToString("{\"alg\":\"RS256\",\"kid\":\"k1\"}".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        String body = b64.encodeToString(("{\"sub\":\"" + USER + "\",\"updated_at\":1700000000,\"email_verified\":true,\"exp\":1700003600}")
                .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        AuthsvcResponse tokens = new AuthsvcResponse();
        tokens.setId_token(header + "." + body + ".c2ln");
        assertEquals(USER, tokens.loadIdToken().getSub());
        // exp is read as a number even though updated_at and email_verified in the same body are
        // not text.
        assertEquals(1700003600, tokens.loadIdToken().getExp());
    }

    @Test
    public void aSnapReplyWithoutDataOrNonceIsReportedAsAFailure() throws Exception {
        // The client-log service answers {"status":"ok"}: a reply that lacks data and nonce.
        com.att.halox.common.beans.SnapApiRequestBean snap = new com.att.halox.common.beans.SnapApiRequestBean("verify", 1, CLIENT, "", "n1");
        snap.setRequestUrl(standIn.baseUrl() + SignInStandIn.CLIENT_LOG);
        CompletableFuture<Object> result = new CompletableFuture<>();
        new com.att.halox.common.utils.SnapApiTask(snap, new com.att.halox.common.beans.DeviceAuthsvcRequestBean(),
                new com.att.halox.common.core.SnapApiListener() {
                    public void onSuccess(com.att.halox.common.beans.SnapApiResponseBean response) {
                        result.complete(response);
                    }

                    public void onFailure(Object error) {
                        result.complete(error);
                    }
                }).execute();
        // getNow(null) expects execute() to have called the listener before returning; an
        // unfinished future yields null and fails the instanceof check.
        assertTrue(String.valueOf(result.getNow(null)), result.getNow(null) instanceof com.dalvarel.YesHttp.core.HttpRequestException);
    }

    /** A local server that answers every request with the given status, Location (if not null) and body. */
    private static com.sun.net.httpserver.HttpServer answering(int status, String location, String body) throws Exception {
        // Port 0 lets the system choose a free port; callers read it back through getAddress().
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            if (location != null) {
                ex.getResponseHeaders().add("Location", location);
            }
            byte[] bytes = body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            // A length of -1 tells HttpExchange to send no body, which an empty answer needs; 0
            // would mean a chunked body.
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            // Closing the exchange ends the response so the client's read returns.
            ex.close();
        });
        server.start();
        return server;
    }

    @Test
    public void aConsentRedirectWithoutLocationOrParametersIsReportedAsAFailure() throws Exception {
        // Two cases: a 302 with no Location header at all, and a Location that carries no query
        // parameters.
        for (String location : new String[] {null, "app://cb"}) {
            com.sun.net.httpserver.HttpServer server = answering(302, location, "");
            try {
                com.att.halox.common.beans.AppConsentInfoBean consent = new com.att.halox.common.beans.AppConsentInfoBean("access", "app://cb");
                // redirect_uri is sent empty in the query.
                consent.setRequestUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/consent?client_id=" + CLIENT + "&redirect_uri=");
                List<String> failures = new ArrayList<>();
                new com.att.halox.common.utils.ConsentCheckTask(consent, new com.att.halox.common.core.ConsentInfoResponseListener() {
                    public void onSuccess(com.att.halox.common.beans.ConsentCheckResponse response) {
                    }

                    public void onFailed(String error) {
                        failures.add(error);
                    }
                }).execute();
                // Each case must produce exactly one onFailed call; the Location is included in
                // the message to show which case failed.
                assertEquals("Location " + location, 1, failures.size());
            } finally {
                // Each server is stopped before the next case so no listener or port is left open.
                server.stop(0);
            }
        }
    }

    @Test
    public void anEapAkaLaunchWithoutSimIsRefusedToItsOwnListener() {
        List<String> heard = new ArrayList<>();
        // A listener already held in the static tokenListener must not receive this call's
        // failure.
        com.att.halox.common.utils.EapAkaTokenManager.tokenListener = eapListener("earlier", heard);
        platform.loadEapAkaToken(context, eapListener("this", heard), null, "user", "password");
        // Only the listener passed to this call must hear the failure, with the text null
        // arguments passed.
        assertEquals("[this: null arguments passed]", heard.toString());
    }

    private static com.att.halox.common.core.EapAkaTokenListener eapListener(String name, List<String> heard) {
        return new com.att.halox.common.core.EapAkaTokenListener() {
            public void onSuccess(com.att.halox.common.beans.EapAkaToken token) {
                heard.add(name + ": token");
            }

            public void onFailed(com.att.halox.common.beans.EapAkaError error) {
                heard.add(name + ": " + error.getError_msg());
            }
        };
    }

    @Test
    public void aPasswordChangeThatSucceedsWithNoListenerEndsQuietly() throws Exception {
        com.sun.net.httpserver.HttpServer server = answering(200, null, "{\"status\":\"success\"}");
        try {
            com.att.halox.common.beans.ChangePwdMKHaloE change = new com.att.halox.common.beans.ChangePwdMKHaloE("uid1", "n3wPass", PASSWORD, "access");
            change.setRequestUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/password");
            // No listener is given; the test passes if execute returns without throwing after a
            // success reply.
            new com.att.halox.common.utils.ChangePasswordTask(change, null).execute();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void theSignInQueryCarriesRedirectUriStateAndNonceWhole() {
        // Each value holds characters such as &, =, ? or # that split a query; parsing the built
        // URL must give every one back whole.
        AaidPwdAuthsvcRequestBean bean = new AaidPwdAuthsvcRequestBean();
        bean.setRedirect_uri("app://code?x=1&y=2");
        bean.setState("s&t=u");
        bean.setNonce("n#1");
        android.net.Uri sent = android.net.Uri.parse(bean.BuildUrlByHost(standIn.baseUrl() + SignInStandIn.AUTHSVC));
        assertEquals("app://code?x=1&y=2|s&t=u|n#1", sent.getQueryParameter("redirect_uri") + "|" + sent.getQueryParameter("state")
                + "|" + sent.getQueryParameter("nonce"));
    }

    @Test
    public void aSavedPinIsKeptEncryptedAndStillMatches() {
        com.att.halox.common.utils.CorePINHelper pins = platform.getPINHelper(context, "pins");
        // The helper is created under the name pins; the assertion below reads its stored entry
        // for the user from the preferences file pins_FNPin.
        pins.setupPINForNewUser(USER, "2580");
        // The stored entry must not be the PIN as typed.
        assertNotEquals("2580", context.getSharedPreferences("pins_FNPin", Context.MODE_PRIVATE).getString(USER, null));
        // The right PIN must still match and a wrong one must not.
        assertTrue(pins.doesPINMatchForUserKey(USER, "2580"));
        assertFalse(pins.doesPINMatchForUserKey(USER, "1357"));
    }

    @Test
    public void refusedSignInsAreReportedWithTheServiceError() throws Exception {
        // A wrong password comes back through onFailed as an AuthsvcError that keeps the request's
        // state.
        AuthsvcError wrongPassword = (AuthsvcError) authsvc(USER, "wrong").get();
        assertEquals("access_denied", wrongPassword.getError());
        assertEquals("state1", wrongPassword.getState());
        // LoginActivity reads the description as JSON; its code picks the row of the configuration's
        // error table that gives the error type and the text in the SDK's language.
        String code = new JSONObject(wrongPassword.getError_description()).getString("error_description");
        // The code picks a row of the configuration's error table; this code is expected to give
        // error type 1.
        RemoteJsonErrorConfig row = new RemoteConfigLoader().LoadValueFromNumber(code, context);
        assertEquals(1, row.getErrorType());
        // The provider's text for a known code is the row's English message; an unknown code is
        // returned as it stands.
        assertEquals(row.getErrorMessageEnglish(), ErrorTextProvider.getErrorMessage(code));
        assertEquals("no-such-code", ErrorTextProvider.getErrorMessage("no-such-code"));

        // A token reply carrying an error is a failure whose message is the error description.
        ClientAppInforBean appInfo = new ClientAppInforBean(CLIENT, "", IntentConstants.redirectUri, "s", "", "", RESPONSE_TYPE, SCOPES, "");
        appInfo.setRequestUrl(EndpointsManager.getRequestUrlForToken(context));
        CompletableFuture<AuthsvcResponse> tokens = new CompletableFuture<>();
        // An unknown code at the token endpoint must end in onTokenFailed, not in a success.
        platform.loadAccessTokenByCode(context, "no-such-code", appInfo, tokenListener(tokens));
        try {
            await(tokens);
            fail();
        } catch (java.util.concurrent.ExecutionException e) {
            // tokenListener's code|message form makes the message start with the error code
            // AccessTokenError, followed by the service's description.
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().startsWith("AccessTokenError|"));
            assertTrue(e.getCause().getMessage().contains("unknown or expired code"));
        }
    }
}
