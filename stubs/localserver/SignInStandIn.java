package localserver;

import com.att.halox.common.utils.PluginInvoker;
import com.dalvarel.IProtocol.bridge.IPlugin;
import com.dalvarel.IProtocol.bridge.PluginCallBack;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the sign-in service, which can't be had here. A plain local HTTP server on
 * 127.0.0.1 (a free port) that answers the calls the sign-in platform makes: authsvc (user ID and
 * password to a code), token (code, refresh token), revoke, user service info, the JSON web key
 * set, the client configuration and the client logs. One test user, named by the constructor or
 * by the system properties signin.user and signin.password; its phone number (the ID tokens'
 * ctn_id claim) is the system property signin.ctn (default 5551230000). ID tokens are RS256 JWTs
 * signed with a key pair made at start, whose public half the key set serves; their issuer is
 * this server's base URL.
 * <p>
 * start() sets the system property halox.host to the base URL (EndpointsManager takes every
 * domain from it) and registers the HaloXEndpointProvider plugin, which hands the platform's
 * GlobalUniqueEndpointsHolder this server's authorize, token and revoke URLs. It also installs
 * KeyStoreStandIn, the device key store that saved tokens are encrypted with.
 */
public final class SignInStandIn {

    public static final String AUTHSVC = "/mga/sps/authsvc";
    public static final String TOKEN = "/mga/sps/oauth/oauth20/token";
    public static final String REVOKE = "/mga/sps/oauth/oauth20/revoke";
    public static final String JWKS = "/mga/sps/oauth/oauth20/jwks/Consumer_Native_Public_Definition";
    public static final String CONFIG = "/hclm/v1/GetClientConfig";
    public static final String CLIENT_LOG = "/hclm/v1/CommonSaveClientLog";
    public static final String SERVICE_INFO = "/IAMAPI/V1/UserServiceInfo";
    /** Push approval: a push payload names these (with ?auth_req_id=..) as its approve and deny URLs. */
    public static final String PUSH_APPROVE = "/push/v1/approve";
    public static final String PUSH_DENY = "/push/v1/deny";

    private static final String KID = "standin-1";

    /**
     * The error table of the client configuration: code -> error name, English text, Spanish
     * text, error type (1 text under the fields, 2 dialog). 201 wrong password, 201.X near the
     * lock, 203.3 locked; 500 and 600 are the app's own codes for replies it can't read and for
     * service failures.
     */
    private static final Map<String, String[]> ERRORS = new LinkedHashMap<>();

    static {
        ERRORS.put("201", new String[]{"invalid_credentials", "The user ID or password is not right.", "El ID de usuario o la contraseña no son correctos.", "1"});
        ERRORS.put("201.X", new String[]{"nearing_lock", "A few more wrong passwords will lock this ID.", "Unas contraseñas incorrectas más bloquearán este ID.", "2"});
        ERRORS.put("203.3", new String[]{"account_locked", "This ID is locked after too many wrong passwords.", "Este ID está bloqueado por demasiadas contraseñas incorrectas.", "1"});
        ERRORS.put("205.2", new String[]{"step_up", "Finish signing in on the next page.", "Termine de iniciar sesión en la página siguiente.", "3"});
        ERRORS.put("500", new String[]{"server_error", "Something went wrong. Please try again.", "Algo salió mal. Inténtelo de nuevo.", "2"});
        ERRORS.put("600", new String[]{"service_error", "Sign-in is not available now. Please try later.", "El inicio de sesión no está disponible ahora. Inténtelo más tarde.", "2"});
    }

    private final String userId;
    private final String password;
    /** The test user's phone number, the ID tokens' ctn_id claim. */
    public final String ctn = System.getProperty("signin.ctn", "5551230000");
    /** The signing key of KID, one per run as a service keeps its key: the app keeps the key set it fetched. */
    private static final KeyPair KEYS = newKeyPair();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private String base;

    /** Seconds an access token, ID token and refresh token stay good. */
    public volatile long accessLifetime = 3600;
    public volatile long refreshLifetime = 86400;
    /** When set, the next right password is answered with this step-up code (a web step, type 3). */
    public volatile String stepUp;
    /** Wrong passwords in a row that lock an ID. */
    public volatile int lockAfter = 5;

    /** Every request that reached the server, as "METHOD path". */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /** The auth_req_id of each push request approved (with a live access token) or denied. */
    public final List<String> approved = new CopyOnWriteArrayList<>();
    public final List<String> denied = new CopyOnWriteArrayList<>();
    /** The bodies of the client logs received. */
    public final List<String> logs = new CopyOnWriteArrayList<>();
    /** Issued codes, refresh and access tokens: what each was issued for; revoked ones are removed. */
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, Grant> accessTokens = new ConcurrentHashMap<>();
    /** Wrong passwords in a row per user ID (lower case). */
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();

    private static final class Grant {
        final String user, clientId, nonce, challenge, method;
        final long expiresAt;

        Grant(String user, String clientId, String nonce, String challenge, String method, long expiresAt) {
            this.user = user;
            this.clientId = clientId;
            this.nonce = nonce;
            this.challenge = challenge;
            this.method = method;
            this.expiresAt = expiresAt;
        }
    }

    public SignInStandIn() {
        this(System.getProperty("signin.user", "testuser@example.com"), System.getProperty("signin.password", "Passw0rd!"));
    }

    public SignInStandIn(String userId, String password) {
        this.userId = userId;
        this.password = password;
    }

    private static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public SignInStandIn start() throws IOException {
        KeyStoreStandIn.install();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("halox.host", base);
        PluginInvoker.discoveryListener.onXPluginFound(new EndpointPlugin(base));
        return this;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("halox.host");
        PluginInvoker.memoryUninstaller.uninstallPlugin(EndpointPlugin.ID);
    }

    public String baseUrl() {
        return base;
    }

    /** True while the refresh token is known to the server (issued and neither revoked nor replaced). */
    public boolean isRefreshTokenLive(String refreshToken) {
        return refreshTokens.containsKey(refreshToken);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        calls.add(ex.getRequestMethod() + " " + path);
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        try {
            switch (path) {
                case AUTHSVC: authsvc(ex, body); break;
                case TOKEN: token(ex, form(body)); break;
                case REVOKE: revoke(ex, form(body)); break;
                case JWKS: send(ex, 200, jwks().toString()); break;
                case CONFIG: send(ex, 200, clientConfig().toString()); break;
                case CLIENT_LOG: logs.add(body); send(ex, 200, "{\"status\":\"ok\"}"); break;
                case SERVICE_INFO: serviceInfo(ex, new JSONObject(body)); break;
                case PUSH_APPROVE: approve(ex); break;
                case PUSH_DENY: denied.add(String.valueOf(form(ex.getRequestURI().getRawQuery()).get("auth_req_id"))); send(ex, 200, "{}"); break;
                default: send(ex, 404, error("not_found", path));
            }
        } catch (Exception e) {
            send(ex, 400, error("invalid_request", String.valueOf(e.getMessage())));
        }
    }

    /**
     * JSON {userID, password}; the OAuth parameters come in the query. Answers 302 to redirect_uri
     * with what response_type asks for (code, id_token, token), or with error=access_denied whose
     * error_description is a JSON text: the error code (a row of the error table), the error name,
     * a transaction ID and the count of wrong passwords in a row; after lockAfter of them the ID
     * is locked (code 203.3) while this server runs.
     */
    private void authsvc(HttpExchange ex, String body) throws Exception {
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        JSONObject creds = new JSONObject(body);
        String redirect = q.getOrDefault("redirect_uri", "");
        String separator = "query".equals(q.get("response_mode")) ? "?" : "#";
        StringBuilder location = new StringBuilder(redirect).append(separator);
        String user = creds.optString("userID").toLowerCase(java.util.Locale.ROOT);
        int failed = failures.getOrDefault(user, 0);
        boolean right = failed < lockAfter && userId.equalsIgnoreCase(user) && password.equals(creds.optString("password"));
        if (right && stepUp != null) {
            JSONObject description = new JSONObject().put("error_description", stepUp).put("error", ERRORS.get(stepUp)[0]).put("trid", newToken());
            stepUp = null;
            location.append("error=access_denied&error_description=").append(enc(description.toString()));
        } else if (right) {
            failures.remove(user);
            List<String> types = java.util.Arrays.asList(q.getOrDefault("response_type", "code").split(" "));
            String clientId = q.get("client_id");
            if (types.contains("code")) {
                String code = newToken();
                codes.put(code, new Grant(userId, clientId, q.get("nonce"), q.get("code_challenge"),
                        q.get("code_challenge_method"), now() + 300));
                location.append("code=").append(code).append('&');
            }
            if (types.contains("id_token")) {
                location.append("id_token=").append(idToken(userId, clientId, q.get("nonce"))).append('&');
            }
            if (types.contains("token")) {
                String access = newToken();
                accessTokens.put(access, new Grant(userId, clientId, null, null, null, now() + accessLifetime));
                location.append("access_token=").append(access).append("&token_type=Bearer&expires_in=").append(accessLifetime).append('&');
            }
            location.setLength(location.length() - 1);
        } else {
            failures.put(user, ++failed);
            String code = failed >= lockAfter ? "203.3" : "201";
            JSONObject description = new JSONObject().put("error_description", code).put("error", ERRORS.get(code)[0])
                    .put("trid", newToken()).put("pwdLockCount", failed);
            location.append("error=access_denied&error_description=").append(enc(description.toString()));
        }
        if (q.containsKey("state")) {
            location.append("&state=").append(enc(q.get("state")));
        }
        ex.getResponseHeaders().add("Location", location.toString());
        send(ex, 302, "");
    }

    private void token(HttpExchange ex, Map<String, String> p) throws Exception {
        String grantType = p.get("grant_type");
        Grant grant;
        if ("authorization_code".equals(grantType)) {
            grant = codes.remove(String.valueOf(p.get("code")));
            if (grant == null || grant.expiresAt < now()) {
                send(ex, 400, error("invalid_grant", "unknown or expired code"));
                return;
            }
            if (grant.challenge != null && !grant.challenge.equals(challengeOf(p.get("code_verifier"), grant.method))) {
                send(ex, 400, error("invalid_grant", "code_verifier does not match"));
                return;
            }
        } else if ("refresh_token".equals(grantType)) {
            grant = refreshTokens.remove(String.valueOf(p.get("refresh_token")));
            if (grant == null || grant.expiresAt < now()) {
                send(ex, 400, error("invalid_grant", grant == null ? "unknown refresh token" : "refresh token expired"));
                return;
            }
        } else {
            send(ex, 400, error("unsupported_grant_type", String.valueOf(grantType)));
            return;
        }
        String clientId = p.containsKey("client_id") ? p.get("client_id") : grant.clientId;
        if (grant.clientId != null && !grant.clientId.equals(clientId)) {
            send(ex, 400, error("invalid_client", "client_id does not match"));
            return;
        }
        String access = newToken();
        String refresh = newToken();
        accessTokens.put(access, new Grant(grant.user, clientId, null, null, null, now() + accessLifetime));
        refreshTokens.put(refresh, new Grant(grant.user, clientId, null, null, null, now() + refreshLifetime));
        JSONObject reply = new JSONObject()
                .put("access_token", access)
                .put("refresh_token", refresh)
                .put("token_type", "Bearer")
                .put("expires_in", accessLifetime)
                .put("scope", "openid")
                .put("id_token", idToken(grant.user, clientId, grant.nonce));
        send(ex, 200, reply.toString());
    }

    /** Approves with a bearer access token this server issued and that is still good. */
    private void approve(HttpExchange ex) throws IOException {
        String authorization = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        Grant grant = accessTokens.get(authorization.substring(authorization.indexOf(' ') + 1));
        if (grant == null || grant.expiresAt < now()) {
            send(ex, 401, error("invalid_token", "unknown or expired access token"));
            return;
        }
        approved.add(String.valueOf(form(ex.getRequestURI().getRawQuery()).get("auth_req_id")));
        send(ex, 200, "{\"status\":\"success\"}");
    }

    private void revoke(HttpExchange ex, Map<String, String> p) throws IOException {
        String token = String.valueOf(p.get("token"));
        Grant grant = refreshTokens.remove(token);
        if (grant == null) {
            grant = accessTokens.remove(token);
        }
        // Revoking a refresh token ends the access tokens issued with it too.
        if (grant != null) {
            final Grant g = grant;
            accessTokens.values().removeIf(a -> a.user.equals(g.user) && String.valueOf(a.clientId).equals(String.valueOf(g.clientId)));
        }
        send(ex, 200, "{}");
    }

    /** {clientID, refreshTokenList: ["clientId:refreshToken"]}: one entry per live token, keyed by the token. */
    private void serviceInfo(HttpExchange ex, JSONObject req) throws IOException, JSONException {
        JSONObject reply = new JSONObject();
        JSONArray list = req.optJSONArray("refreshTokenList");
        for (int i = 0; list != null && i < list.length(); i++) {
            String entry = list.getString(i);
            String token = entry.substring(entry.indexOf(':') + 1);
            Grant grant = refreshTokens.get(token);
            if (grant != null) {
                reply.put(token, new JSONObject().put("userId", grant.user).put("services", new JSONArray()));
            }
        }
        reply.put("deletedIDs", new JSONArray());
        send(ex, 200, reply.toString());
    }

    private JSONObject jwks() throws JSONException {
        RSAPublicKey pub = (RSAPublicKey) KEYS.getPublic();
        JSONObject key = new JSONObject().put("kty", "RSA").put("kid", KID).put("use", "sig").put("alg", "RS256")
                .put("n", b64(unsigned(pub.getModulus()))).put("e", b64(unsigned(pub.getPublicExponent())));
        return new JSONObject().put("keys", new JSONArray().put(key));
    }

    /**
     * The client configuration: the error table (ERRORS), the default paths, logging and JWT
     * checks on, and the near-lock warning from two wrong passwords before the lock.
     */
    private JSONObject clientConfig() throws JSONException {
        JSONArray errors = new JSONArray();
        for (Map.Entry<String, String[]> e : ERRORS.entrySet()) {
            String[] row = e.getValue();
            errors.put(new JSONObject().put("Error", row[0]).put("Error_description", e.getKey()).put("Error_message_english", row[1])
                    .put("Error_message_spanish", row[2]).put("Error_type", row[3]));
        }
        return new JSONObject()
                .put("ErrorMessageConfig", errors)
                .put("nearing_HardLock_Count", lockAfter - 2)
                .put("HaloConsumer_GroupsConfig", new JSONArray())
                .put("HaloConsumer_TitanServicesConfig", new JSONArray())
                .put("end_point", new JSONObject().put("token", TOKEN).put("authorize", AUTHSVC).put("revoke", REVOKE)
                        .put("get_client_config", CONFIG).put("client_logging", CLIENT_LOG).put("jwks_public_key", JWKS))
                .put("error_logging", true)
                .put("enable_JWT_verification", true);
    }

    private String idToken(String user, String clientId, String nonce) throws Exception {
        long now = now();
        JSONObject header = new JSONObject().put("alg", "RS256").put("typ", "JWT").put("kid", KID);
        JSONObject claims = new JSONObject().put("iss", base).put("sub", user).put("aud", clientId)
                .put("iat", now).put("exp", now + accessLifetime).put("email", user).put("ctn_id", ctn);
        if (nonce != null) {
            claims.put("nonce", nonce);
        }
        String signingInput = b64(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + b64(claims.toString().getBytes(StandardCharsets.UTF_8));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(KEYS.getPrivate());
        signature.update(signingInput.getBytes(StandardCharsets.US_ASCII));
        return signingInput + "." + b64(signature.sign());
    }

    private static String challengeOf(String verifier, String method) throws Exception {
        if (verifier == null) {
            return null;
        }
        if (!"S256".equals(method)) {
            return verifier;
        }
        return b64(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return b64(bytes);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String error(String error, String description) {
        return "{\"error\":" + JSONObject.quote(error) + ",\"error_description\":" + JSONObject.quote(description) + "}";
    }

    private static byte[] unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        return bytes[0] == 0 ? java.util.Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    /**
     * The HaloXEndpointProvider plugin: hands the platform an object whose fields, named as in
     * GlobalUniqueEndpointsHolder, give this server's authorize, token and revoke URLs for every
     * environment.
     */
    static final class EndpointPlugin implements IPlugin {
        static final String ID = "HaloXEndpointProvider";
        private final String base;

        EndpointPlugin(String base) {
            this.base = base;
        }

        @Override
        public String PluginID() {
            return ID;
        }

        @Override
        public void installPlugin() {
        }

        @Override
        public Object runPlugin(String flag, Object context, Object callback) {
            Endpoints endpoints = new Endpoints(base);
            ((PluginCallBack) callback).loadListener().onResponse(endpoints);
            return endpoints;
        }

        @Override
        public void uninstallPlugin() {
        }
    }

    static final class Endpoints {
        String HALOC_authorize_CT, HALOC_authorize_IT, HALOC_authorize_DEV, HALOC_authorize_PREPROD, HALOC_authorize_PROD;
        String HALOC_token_CT, HALOC_token_IT, HALOC_token_ST, HALOC_token_DEV, HALOC_token_PREPROD, HALOC_token_PROD;
        String HALOC_revoke_CT, HALOC_revoke_IT, HALOC_revoke_DEV, HALOC_revoke_PREPROD, HALOC_revoke_PROD;

        Endpoints(String base) {
            for (Field f : Endpoints.class.getDeclaredFields()) {
                if (f.isSynthetic()) {
                    continue;
                }
                String kind = f.getName().split("_")[1];
                try {
                    f.set(this, base + ("authorize".equals(kind) ? AUTHSVC : "token".equals(kind) ? TOKEN : REVOKE));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
