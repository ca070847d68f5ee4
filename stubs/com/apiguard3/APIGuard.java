/*
 * Stand-in for the APIGuard (Shape) client library, which no public registry serves. It keeps the
 * calls the app makes: initialization reports success to the callback, and the request headers
 * are an empty map (no bot-defence headers are added).
 */
package com.apiguard3;

import android.app.Application;

import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class APIGuard {

    private static final APIGuard sharedInstance = new APIGuard();

    public interface InitializationCallback {
        void checkCertificates(List<Certificate> certificates, String host);

        void log(String message);

        void onInitializationFailure(String reason);

        void onInitializationSuccess();
    }

    private APIGuard() {
    }

    public static APIGuard getSharedInstance() {
        return sharedInstance;
    }

    public void initialize(Application application, InitializationCallback callback, int configResource, String environment) {
        if (callback != null) {
            callback.log("APIGuard stand-in initialized for " + environment);
            callback.onInitializationSuccess();
        }
    }

    public Map<String, String> getRequestHeaders(String url, byte[] body) {
        return new HashMap<>();
    }
}
