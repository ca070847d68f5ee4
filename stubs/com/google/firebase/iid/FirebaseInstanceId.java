/*
 * Stand-in for Firebase's FirebaseInstanceId (Firebase is not served by Maven Central). No push
 * server can be reached here: a registration token is made on this device, one per sender and
 * scope, and kept for the life of the process or until a token refresh drops it.
 */
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final Map<FirebaseApp, FirebaseInstanceId> INSTANCES = new HashMap<>();

    private final Map<String, String> tokens = new HashMap<>();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance(FirebaseApp app) {
        FirebaseInstanceId instanceId = INSTANCES.get(app);
        if (instanceId == null) {
            instanceId = new FirebaseInstanceId();
            INSTANCES.put(app, instanceId);
        }
        return instanceId;
    }

    public synchronized String getToken(String senderId, String scope) throws IOException {
        if (senderId == null || scope == null) {
            throw new IOException("INVALID_PARAMETERS");
        }
        String key = senderId + "|" + scope;
        String token = tokens.get(key);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(key, token);
        }
        return token;
    }

    synchronized void dropTokens() {
        tokens.clear();
    }
}
